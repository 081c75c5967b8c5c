// Stand-in for the Paper API's Bukkit.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.StandInServer;

public final class Bukkit {
    private static StandInServer server;

    private Bukkit() {
    }

    public static void setServer(StandInServer running) {
        server = running;
    }

    public static Logger getLogger() {
        return Logger.getLogger("Minecraft");
    }

    public static PluginManager getPluginManager() {
        return server.pluginManager;
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }

    public static World getWorld(String name) {
        // Only the one server world can match here; Paper searches every loaded world.
        return server.world.getName().equals(name) ? server.world : null;
    }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The owner is dropped here; on Paper the inventory's getHolder returns it.
        return new Inventory(size, title);
    }

    public static int getCurrentTick() {
        return server.tick;
    }

    public static Player getPlayer(UUID id) {
        return server.online.get(id);
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(server.online.values());
    }

    public static OfflinePlayer getOfflinePlayer(UUID id) {
        for (Player p : server.seen.values()) {
            if (p.getUniqueId().equals(id)) {
                return p;
            }
        }
        return () -> null;
    }
}

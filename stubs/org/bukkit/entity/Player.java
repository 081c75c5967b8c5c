// Stand-in for the Paper API's Player.
package org.bukkit.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class Player implements HumanEntity, OfflinePlayer, InventoryHolder {
    private final UUID id;
    private final String name;
    private final PrintStream out;
    private final PlayerInventory inventory = new PlayerInventory();
    private Location location;
    private GameMode gameMode = GameMode.SURVIVAL;
    private InventoryView openView;

    public Player(String name, Location location, PrintStream out) {
        // Offline-mode id: the same name keeps the same id across restarts.
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.name = name;
        this.location = location.clone();
        this.out = out;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * Always returns true and fires no PlayerTeleportEvent; on Paper a cancelled teleport returns
     * false.
     */
    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode mode) {
        gameMode = mode;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /**
     * Does nothing; Paper resends the inventory to the client.
     */
    public void updateInventory() {
    }

    public InventoryView getOpenInventory() {
        return openView;
    }

    public InventoryView openInventory(Inventory opened) {
        closeInventory();
        openView = new InventoryView(opened, this);
        StringBuilder line = new StringBuilder(name + " opens '" + ChatColor.stripColor(openView.getTitle()) + "':");
        for (int slot = 0; slot < opened.getSize(); slot++) {
            if (opened.getItem(slot) != null) {
                line.append(" [").append(slot).append("] ").append(opened.getItem(slot));
            }
        }
        out.println(line);
        return openView;
    }

    public void closeInventory() {
        if (openView == null) {
            return;
        }
        InventoryView closed = openView;
        openView = null;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(closed));
    }

    @Override
    public void sendMessage(String message) {
        out.println(name + ": " + ChatColor.stripColor(message));
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) {
        out.printf("%s hears %s (pitch %.2f)%n", name, sound, pitch);
    }

    /**
     * Shows nothing, unlike Paper, which sends the particles to this player.
     */
    public void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ, double extra) {
    }

    public <T> void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent component) {
            out.println(name + " [" + position + "]: " + ChatColor.stripColor(component.toPlainText()));
        }
    }
}

/*
 * Shows every arena as a note block in a chest GUI and teleports the clicking player to that
 * arena's spawn. open sizes the inventory, fills slots in list order and records a
 * slot-to-arena-id map per viewer. The click handler recognises the menu only by its title,
 * cancels the click and resolves the raw slot through that map. The close handler drops the
 * viewer's map.
 */
package com.miverex.arenas.gui;

import com.miverex.MiveRexPlugin;
import com.miverex.arenas.Arena;
import com.miverex.arenas.ArenaManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class ArenaSelectorMenu implements Listener {

    /**
     * The title is the only thing that marks this menu, so clicks in any other inventory with the
     * same title are also cancelled here.
     */
    private static final String TITLE = "MiveRex Arenas";

    private final MiveRexPlugin plugin;
    private final ArenaManager arenaManager;

    // per viewer: one player closing the menu must not clear another's slots
    private final Map<UUID, Map<Integer, String>> slotsByViewer = new HashMap<>();

    public ArenaSelectorMenu(MiveRexPlugin plugin, ArenaManager arenaManager) {
        this.plugin = plugin;
        this.arenaManager = arenaManager;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public void open(Player player) {
        List<Arena> arenas = arenaManager.list();
        // Rounds the arena count up to whole rows and clamps it to 9..54; e.g. 10 arenas gives
        // ((10+8)/9)*9 = 18, 0 gives 9, and 60 gives 54.
        int size = Math.min(54, Math.max(9, ((arenas.size() + 8) / 9) * 9));
        Inventory inv = Bukkit.createInventory(player, size, TITLE);

        Map<Integer, String> slotToArenaId = new HashMap<>();
        // Stops at the inventory size, so arenas beyond the 54th are not shown.
        for (int i = 0; i < arenas.size() && i < size; i++) {
            Arena a = arenas.get(i);

            ItemStack item = new ItemStack(Material.NOTE_BLOCK);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(a.displayName());
                List<String> lore = new ArrayList<>();
                lore.add("ID: " + a.id());
                lore.add("World: " + a.worldName());
                lore.add("Region: " + a.worldGuardRegionId());
                meta.setLore(lore);
                item.setItemMeta(meta);
            }

            inv.setItem(i, item);
            slotToArenaId.put(i, a.id());
        }

        player.openInventory(inv);
        // Stored after openInventory, because opening closes any menu already open and its close
        // event would otherwise remove this fresh map.
        slotsByViewer.put(player.getUniqueId(), slotToArenaId);
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) {
            return;
        }
        if (e.getView().getTitle() == null || !e.getView().getTitle().equals(TITLE)) {
            return;
        }

        // Every click in the view is cancelled, including the player's own inventory, so no item
        // can be taken or moved.
        e.setCancelled(true);

        Map<Integer, String> slotToArenaId = slotsByViewer.getOrDefault(p.getUniqueId(), Map.of());
        // Raw slots 0..size-1 are the menu; clicks in the player's inventory have higher raw slots
        // and find no id.
        String arenaId = slotToArenaId.get(e.getRawSlot());
        if (arenaId == null) {
            return;
        }

        // If the arena vanished in a reload since the menu opened, nothing happens; otherwise the
        // menu is closed before the teleport.
        arenaManager.get(arenaId).ifPresent(arena -> {
            p.closeInventory();
            p.teleport(arena.spawn());
            p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1.2f);
        });
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        if (e.getView().getTitle() != null && e.getView().getTitle().equals(TITLE)) {
            slotsByViewer.remove(e.getPlayer().getUniqueId());
        }
    }

    /**
     * Unregisters the listener and forgets every viewer's slot map.
     */
    public void shutdown() {
        HandlerList.unregisterAll(this);
        slotsByViewer.clear();
    }
}

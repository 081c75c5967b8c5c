/*
 * Shows a chest menu with one note block per arena and, on a click, passes the chosen arena id to
 * the songs menu, which it creates and owns. open stores, for each viewer, a map from slot index
 * to arena id. The click handler looks up the clicked raw slot in that map, and the close handler
 * removes it. The menu is recognised only by its view title matching the localized arenas title.
 * shutdown unregisters this listener and clears the songs menu's state too.
 */
package com.miverex.rythm.gui;

import com.miverex.arenas.Arena;
import com.miverex.arenas.ArenaManager;
import com.miverex.arenas.gui.DifficultyMenu;
import com.miverex.arenas.runtime.ArenaRuntimeService;
import com.miverex.i18n.Messages;
import com.miverex.inventory.PlayerInventoryStore;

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
import org.bukkit.plugin.Plugin;

/**
 * First step: choose an arena, then the songs menu opens.
 */
public final class RythmArenaMenu implements Listener {
    private final Messages messages;
    private final ArenaManager arenas;
    private final RythmSongsMenu songsMenu;
    // per viewer: one player closing the menu must not clear another's slots
    private final Map<UUID, Map<Integer, String>> slotsByViewer = new HashMap<>();

    public RythmArenaMenu(Plugin plugin, Messages messages, ArenaManager arenas, ArenaRuntimeService runtime, PlayerInventoryStore inventoryStore, DifficultyMenu difficultyMenu) {
        this.messages = messages;
        this.arenas = arenas;
        // The songs menu registers its own listener in its constructor, so creating it here is all
        // that wires up the second step.
        this.songsMenu = new RythmSongsMenu(plugin, messages, runtime, arenas, inventoryStore, difficultyMenu);
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public Messages messages() {
        return messages;
    }

    public void open(Player player) {
        List<Arena> list = arenas.list();
        // Rounds the arena count up to whole rows of nine, clamped to 9..54. For example, 10
        // arenas give (10+8)/9*9 = 18 slots, 0 give 9, and 60 give 54, so the loop below then
        // shows only the first 54.
        int size = Math.min(54, Math.max(9, ((list.size() + 8) / 9) * 9));
        Inventory inv = Bukkit.createInventory(player, size, messages.raw("rythm.arenas_title"));

        Map<Integer, String> slotToArenaId = new HashMap<>();
        for (int i = 0; i < list.size() && i < size; i++) {
            Arena a = list.get(i);
            ItemStack item = new ItemStack(Material.NOTE_BLOCK);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(a.displayName());
                List<String> lore = new ArrayList<>();
                lore.add("ID: " + a.id());
                lore.add("World: " + a.worldName());
                meta.setLore(lore);
                item.setItemMeta(meta);
            }
            inv.setItem(i, item);
            slotToArenaId.put(i, a.id());
        }
        // The slot map is stored after opening, because opening fires a close event for any arena
        // menu the player already had open, and that event would otherwise remove the fresh map.
        player.openInventory(inv);
        slotsByViewer.put(player.getUniqueId(), slotToArenaId);
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;
        if (!e.getView().getTitle().equals(messages.raw("rythm.arenas_title"))) return;
        e.setCancelled(true);
        // Raw slots in the player's own inventory start at the menu size and never appear in the
        // map, so those clicks are cancelled but do nothing else.
        String arenaId = slotsByViewer.getOrDefault(p.getUniqueId(), Map.of()).get(e.getRawSlot());
        if (arenaId == null) return;
        p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.2f);
        songsMenu.open(p, arenaId);
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        if (!e.getView().getTitle().equals(messages.raw("rythm.arenas_title"))) return;
        slotsByViewer.remove(e.getPlayer().getUniqueId());
    }

    public void shutdown() {
        HandlerList.unregisterAll(this);
        slotsByViewer.clear();
        songsMenu.shutdown();
    }
}

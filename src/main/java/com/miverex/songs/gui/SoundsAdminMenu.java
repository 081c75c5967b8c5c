/*
 * Shows admins a chest menu of the songs from SongCatalog, one dye per song, and turns clicks into
 * toggles or deletions that are saved at once. open fills the inventory and records, per viewer,
 * which slot holds which song id; onClick looks the id up there, and onClose drops it. Both menus
 * are recognised only by their view title, compared with the localized title strings. A
 * shift-right-click opens a small confirm menu whose pending song id is kept per player until
 * Delete, Cancel or closing that menu clears it.
 */
package com.miverex.songs.gui;

import com.miverex.i18n.Messages;
import com.miverex.songs.SongCatalog;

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
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

public final class SoundsAdminMenu implements Listener {
    private final Plugin plugin;
    private final Messages messages;
    private final SongCatalog catalog;
    // per viewer: one admin closing or reopening the menu must not change another's slots
    private final Map<UUID, Map<Integer, String>> slotsByViewer = new HashMap<>();
    /**
     * Song id awaiting confirmation per player, set by openConfirm and removed by the confirm
     * buttons or by closing the confirm menu.
     */
    private final Map<UUID, String> pendingDelete = new HashMap<>();

    public SoundsAdminMenu(Plugin plugin, Messages messages, SongCatalog catalog) {
        this.plugin = plugin;
        this.messages = messages;
        this.catalog = catalog;
        // The listener registers itself here, so shutdown is needed to unregister it.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public void open(Player player) {
        List<SongCatalog.Song> songs = catalog.listAll();
        // No songs means no menu at all, only a message.
        if (songs.isEmpty()) {
            player.sendMessage(messages.raw("sounds.no_songs"));
            return;
        }

        // round up to full rows of 9, between one row and a double chest
        int size = Math.min(54, Math.max(9, ((songs.size() + 8) / 9) * 9));
        Inventory inv = Bukkit.createInventory(player, size, messages.raw("sounds.title"));
        Map<Integer, String> slotToSong = new HashMap<>();

        for (int i = 0; i < songs.size() && i < size; i++) {
            SongCatalog.Song s = songs.get(i);
            // Lime for enabled, gray for disabled, matching the [ON] or [OFF] prefix of the name.
            Material icon = s.enabled() ? Material.LIME_DYE : Material.GRAY_DYE;
            ItemStack item = new ItemStack(icon);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.setDisplayName((s.enabled() ? "[ON] " : "[OFF] ") + s.id());
                List<String> lore = new ArrayList<>();
                lore.add("File: " + s.fileName());
                lore.add("Status: " + (s.enabled() ? "Enabled" : "Disabled"));
                lore.add(" ");
                lore.add("Left click: toggle");
                lore.add("Shift + Right click: delete");
                meta.setLore(lore);
                item.setItemMeta(meta);
            }
            inv.setItem(i, item);
            slotToSong.put(i, s.id());
        }

        player.openInventory(inv);
        // after opening: closing the menu already open drops its slots
        slotsByViewer.put(player.getUniqueId(), slotToSong);
        player.sendMessage(messages.raw("sounds.hint"));
    }

    private void openConfirm(Player player, String songId) {
        // Stored before opening, because opening this menu closes the song menu, and that close
        // event clears only the song slots.
        pendingDelete.put(player.getUniqueId(), songId);
        Inventory inv = Bukkit.createInventory(player, 9, messages.raw("sounds.confirm_title"));
        inv.setItem(3, button(Material.RED_WOOL, "Delete", List.of(songId)));
        inv.setItem(5, button(Material.GREEN_WOOL, "Cancel", List.of()));
        player.openInventory(inv);
    }

    private static ItemStack button(Material mat, String name, List<String> lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player player)) return;
        String title = e.getView().getTitle();
        if (!title.equals(messages.raw("sounds.title")) && !title.equals(messages.raw("sounds.confirm_title"))) return;
        // Every click in either menu is cancelled, so no item can be taken or moved.
        e.setCancelled(true);

        if (title.equals(messages.raw("sounds.confirm_title"))) {
            // Raw slots below the menu size belong to the top inventory, so 3 and 5 are the Delete
            // and Cancel buttons.
            if (e.getRawSlot() == 3) {
                // Removed before closing, so the close event finds nothing left; null means the
                // pending id was already cleared.
                String songId = pendingDelete.remove(player.getUniqueId());
                if (songId == null) {
                    player.closeInventory();
                    return;
                }
                boolean deleted = catalog.delete(songId);
                // Saved whether or not a file was deleted.
                catalog.save();
                player.closeInventory();
                if (deleted) {
                    player.sendMessage(messages.format("sounds.deleted", Map.of("song", songId)));
                    player.playSound(player.getLocation(), Sound.ENTITY_ITEM_BREAK, 0.8F, 0.8F);
                } else {
                    player.sendMessage(messages.raw("sounds.delete_missing"));
                }
                return;
            }
            if (e.getRawSlot() == 5) {
                pendingDelete.remove(player.getUniqueId());
                player.closeInventory();
                player.sendMessage(messages.raw("sounds.delete_cancelled"));
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0F, 0.9F);
            }
            return;
        }

        // Raw slots in the player's own inventory have no entry, so those clicks are only
        // cancelled.
        String songId = slotsByViewer.getOrDefault(player.getUniqueId(), Map.of()).get(e.getRawSlot());
        if (songId == null) return;

        ClickType click = e.getClick();
        if (click == ClickType.SHIFT_RIGHT) {
            openConfirm(player, songId);
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0F, 0.8F);
            return;
        }
        // Other click types, such as a plain right click, do nothing beyond the cancel.
        if (click.isLeftClick()) {
            boolean enabled = catalog.toggle(songId);
            catalog.save();
            // Higher pitch for on, lower for off.
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0F, enabled ? 1.2F : 0.8F);
            player.sendMessage(enabled ? messages.format("sounds.toggled_on", Map.of("song", songId)) : messages.format("sounds.toggled_off", Map.of("song", songId)));
            // The menu is rebuilt on the next tick instead of inside the click event, and the
            // rebuild shows the new icon and name.
            Bukkit.getScheduler().runTask(plugin, () -> open(player));
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        // Closing the song menu, also when the confirm menu or a rebuild replaces it, drops that
        // viewer's slot map.
        if (e.getView().getTitle().equals(messages.raw("sounds.title"))) {
            slotsByViewer.remove(e.getPlayer().getUniqueId());
        }
        if (e.getView().getTitle().equals(messages.raw("sounds.confirm_title"))) {
            pendingDelete.remove(e.getPlayer().getUniqueId());
        }
    }

    public void shutdown() {
        // Stops event handling and forgets all open menus and pending deletions.
        HandlerList.unregisterAll(this);
        slotsByViewer.clear();
        pendingDelete.clear();
    }
}

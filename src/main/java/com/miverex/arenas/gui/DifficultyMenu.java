/*
 * Lets a player pick a Difficulty from four wool items and passes the choice to a per-player
 * callback. open shows the items at slots 1, 3, 5 and 7 and stores the callback under the player's
 * UUID. A click on one of those slots takes the callback out, closes the menu, confirms the choice
 * and then runs the callback. Closing without a choice discards it. The menu is recognised by its
 * localised title, and register must be called before clicks or closes reach these handlers.
 */
package com.miverex.arenas.gui;

import com.miverex.difficulty.Difficulty;
import com.miverex.i18n.Messages;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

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

public final class DifficultyMenu implements Listener {

    private final Messages messages;
    /**
     * Holds at most one pending callback per player; opening again replaces the previous one.
     */
    private final Map<UUID, BiConsumer<Player, Difficulty>> callbacks = new HashMap<>();

    public DifficultyMenu(Messages messages) {
        this.messages = messages;
    }

    public void register(Plugin plugin) {
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public void open(Player p, BiConsumer<Player, Difficulty> onPick) {
        // The same messages key is compared against the view title in both handlers.
        Inventory inv = Bukkit.createInventory(p, 9, messages.raw("difficulty.title"));

        inv.setItem(1, item(Material.LIME_WOOL, messages.raw("gui.easy")));
        inv.setItem(3, item(Material.YELLOW_WOOL, messages.raw("gui.normal")));
        inv.setItem(5, item(Material.RED_WOOL, messages.raw("gui.hard")));
        inv.setItem(7, item(Material.PURPLE_WOOL, messages.raw("gui.expert")));

        p.openInventory(inv);
        // after opening: closing a menu already open drops its callback
        callbacks.put(p.getUniqueId(), onPick);
        p.sendMessage(messages.raw("difficulty.choose"));
    }

    private static ItemStack item(Material mat, String name) {
        ItemStack it = new ItemStack(mat);
        ItemMeta meta = it.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            it.setItemMeta(meta);
        }
        return it;
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) {
            return;
        }
        if (!e.getView().getTitle().equals(messages.raw("difficulty.title"))) {
            return;
        }

        e.setCancelled(true);

        // Maps the raw slot to a difficulty, e.g. slot 5 gives HARD; any other slot, including the
        // player's own inventory, gives null, and that click stays cancelled with no effect.
        Difficulty d = switch (e.getRawSlot()) {
            case 1 -> Difficulty.EASY;
            case 3 -> Difficulty.NORMAL;
            case 5 -> Difficulty.HARD;
            case 7 -> Difficulty.EXPERT;
            default -> null;
        };
        if (d == null) {
            return;
        }

        // Taken out before closeInventory, whose close event would otherwise remove the callback
        // before it could run.
        var cb = callbacks.remove(p.getUniqueId());

        p.closeInventory();
        p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1.0f);
        // The chosen difficulty's id fills the difficulty placeholder.
        p.sendMessage(messages.format("difficulty.selected", Map.of("difficulty", d.id())));
        // Runs last, after the inventory is closed, so a callback that opens another menu is not
        // closed by this handler.
        if (cb != null) {
            cb.accept(p, d);
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        if (!(e.getPlayer() instanceof Player p)) {
            return;
        }
        if (!e.getView().getTitle().equals(messages.raw("difficulty.title"))) {
            return;
        }

        // If they closed the menu without choosing, drop the pending callback.
        callbacks.remove(p.getUniqueId());
    }

    /**
     * Pending callbacks are discarded without running.
     */
    public void shutdown() {
        HandlerList.unregisterAll(this);
        callbacks.clear();
    }
}

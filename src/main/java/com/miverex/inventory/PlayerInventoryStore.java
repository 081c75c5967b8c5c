package com.miverex.inventory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps a player's own items, in memory, while the arena kit stands in for them.
 */
public final class PlayerInventoryStore {

    private record Saved(ItemStack[] storage, ItemStack[] armor) {}

    private final Map<UUID, Saved> savedByPlayer = new HashMap<>();

    public void save(Player p) {
        savedByPlayer.put(p.getUniqueId(), new Saved(
                copy(p.getInventory().getStorageContents()),
                copy(p.getInventory().getArmorContents())));
    }

    public boolean hasSaved(Player p) {
        return savedByPlayer.containsKey(p.getUniqueId());
    }

    /** Puts the saved items back and forgets them; does nothing when none are saved. */
    public void restore(Player p) {
        Saved saved = savedByPlayer.remove(p.getUniqueId());
        if (saved == null) {
            return;
        }
        p.getInventory().setStorageContents(saved.storage());
        p.getInventory().setArmorContents(saved.armor());
        p.updateInventory();
    }

    private static ItemStack[] copy(ItemStack[] items) {
        return Arrays.stream(items).map(i -> i == null ? null : i.clone()).toArray(ItemStack[]::new);
    }
}

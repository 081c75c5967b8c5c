// Stand-in for the Paper API's Inventory.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

public class Inventory {
    private final String title;
    private final ItemStack[] slots;

    public Inventory(int size, String title) {
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public String title() {
        return title;
    }

    public int getSize() {
        return slots.length;
    }

    public ItemStack getItem(int index) {
        return slots[index];
    }

    public void setItem(int index, ItemStack item) {
        slots[index] = item;
    }

    /**
     * Never merges items into matching stacks as Bukkit does; each item needs a free slot.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int free = Arrays.asList(slots).indexOf(null);
            if (free < 0) {
                leftover.put(i, items[i]);
            } else {
                slots[free] = items[i];
            }
        }
        return leftover;
    }

    public void clear() {
        Arrays.fill(slots, null);
    }

    public ItemStack[] getStorageContents() {
        return slots.clone();
    }

    public void setStorageContents(ItemStack[] items) {
        clear();
        // An array that is too long is cut short, where Bukkit throws.
        System.arraycopy(items, 0, slots, 0, Math.min(items.length, slots.length));
    }
}

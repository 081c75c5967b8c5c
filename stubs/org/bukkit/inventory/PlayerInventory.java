// Stand-in for the Paper API's PlayerInventory.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {
    private ItemStack[] armor = new ItemStack[4];

    public PlayerInventory() {
        super(36, "Inventory");
    }

    public ItemStack[] getArmorContents() {
        return armor.clone();
    }

    /** Null empties the armour, as on Paper. */
    public void setArmorContents(ItemStack[] items) {
        armor = new ItemStack[4];
        if (items != null) {
            // Items past the fourth are dropped here, unlike Paper, which rejects a longer array.
            System.arraycopy(items, 0, armor, 0, Math.min(items.length, 4));
        }
    }
}

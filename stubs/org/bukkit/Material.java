// Stand-in for the Paper API's Material.
package org.bukkit;

import java.util.Locale;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR,
    AMETHYST_BLOCK,
    NOTE_BLOCK,
    GLASS,
    LIME_WOOL,
    YELLOW_WOOL,
    RED_WOOL,
    PURPLE_WOOL,
    GREEN_WOOL,
    LIME_DYE,
    GRAY_DYE,
    DIAMOND_PICKAXE,
    MUSIC_DISC_13;

    public boolean isAir() {
        return this == AIR;
    }

    public BlockData createBlockData() {
        return new BlockData(this);
    }

    public static Material matchMaterial(String name) {
        try {
            // Unlike Bukkit, strips no minecraft: prefix and turns no spaces into underscores.
            return valueOf(name.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}

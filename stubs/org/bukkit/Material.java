// Stand-in for the Paper API's Material: the materials the plug-in and its config.yml name.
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
        String key = name.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
        if (key.startsWith("MINECRAFT:")) {
            key = key.substring("MINECRAFT:".length());
        }
        try {
            return valueOf(key);
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}

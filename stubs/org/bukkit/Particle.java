// Stand-in for the Paper API's Particle: the kinds the plug-in spawns (the stand-in has no renderer and drops them).
package org.bukkit;

public enum Particle {
    END_ROD,
    NOTE,
    BLOCK,
    DUST;

    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }
    }
}

// Stand-in for the Paper API's Particle.
package org.bukkit;

public enum Particle {
    END_ROD,
    NOTE,
    BLOCK,
    DUST;

    /** Particles are dropped: no renderer reads these. */
    public static class DustOptions {
        public DustOptions(Color color, float size) {
        }
    }
}

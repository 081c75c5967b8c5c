/*
 * Saves block data keyed by packed coordinates and writes it back onto blocks. The Builder copies
 * each block's data into a map, and build hands the snapshot its own copy of that map. restore
 * looks up each target block by the same key.
 */
package com.miverex.arenas.snapshot;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;

public final class ArenaSnapshot {
    private final Map<Long, BlockData> blocks;

    public ArenaSnapshot(Map<Long, BlockData> blocks) {
        this.blocks = blocks;
    }

    public void restore(Iterable<Block> targets) {
        for (Block b : targets) {
            long key = key(b.getX(), b.getY(), b.getZ());
            BlockData data = blocks.get(key);
            if (data == null) {
                // Blocks missing from the snapshot become air.
                b.setType(Material.AIR, false);
            } else {
                // The false argument skips physics updates, so neighbouring blocks are not
                // re-evaluated while the area is rewritten.
                b.setBlockData(data, false);
            }
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * x and z keep their low 21 bits and y its low 22, so the three fields fill all 64 bits. For
     * example, x = -1 becomes 0x1FFFFF in the top field.
     */
    public static long key(int x, int y, int z) {
        // Pack signed ints to avoid collisions.
        long lx = x & 0x1FFFFF;
        long ly = y & 0x3FFFFF;
        long lz = z & 0x1FFFFF;
        return (lx << 43) | (ly << 21) | lz;
    }

    public static final class Builder {
        private final Map<Long, BlockData> blocks = new HashMap<>();

        public void put(Block b) {
            // Data is cloned so that later changes to the world block do not alter the stored
            // copy.
            blocks.put(key(b.getX(), b.getY(), b.getZ()), b.getBlockData().clone());
        }

        public ArenaSnapshot build() {
            return new ArenaSnapshot(new HashMap<>(blocks));
        }
    }
}

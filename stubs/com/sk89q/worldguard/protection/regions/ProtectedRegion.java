// Stand-in for WorldGuard 7's ProtectedRegion.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;

public abstract class ProtectedRegion {
    private final String id;
    protected final BlockVector3 min;
    protected final BlockVector3 max;

    protected ProtectedRegion(String id, BlockVector3 min, BlockVector3 max) {
        // The id is kept as given; WorldGuard rejects invalid ids and stores them lowercased.
        this.id = id;
        this.min = min;
        this.max = max;
    }

    public String getId() {
        return id;
    }

    public BlockVector3 getMinimumPoint() {
        return min;
    }

    public BlockVector3 getMaximumPoint() {
        return max;
    }

    public abstract boolean contains(BlockVector3 position);
}

// Stand-in for WorldEdit 7's Region.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.math.BlockVector3;

public class Region {
    private final BlockVector3 min;
    private final BlockVector3 max;

    public Region(BlockVector3 a, BlockVector3 b) {
        min = a.getMinimum(b);
        max = a.getMaximum(b);
    }

    public BlockVector3 getMinimumPoint() {
        return min;
    }

    public BlockVector3 getMaximumPoint() {
        return max;
    }
}

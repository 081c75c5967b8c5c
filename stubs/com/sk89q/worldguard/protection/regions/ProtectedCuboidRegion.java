// Stand-in for WorldGuard 7's ProtectedCuboidRegion.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;

public class ProtectedCuboidRegion extends ProtectedRegion {

    public ProtectedCuboidRegion(String id, BlockVector3 pt1, BlockVector3 pt2) {
        super(id, pt1.getMinimum(pt2), pt1.getMaximum(pt2));
    }

    @Override
    public boolean contains(BlockVector3 p) {
        return p.getMinimum(min).equals(min) && p.getMaximum(max).equals(max);
    }
}

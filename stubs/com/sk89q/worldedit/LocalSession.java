// Stand-in for WorldEdit 7's LocalSession.
package com.sk89q.worldedit;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;

public class LocalSession {
    private World world;
    private BlockVector3 first;
    private BlockVector3 second;

    /** Stand-in for //pos1 and //pos2. */
    public void selectCorner(boolean isFirst, World in, BlockVector3 pos) {
        // Here the world is replaced and the other corner kept; WorldEdit's session selector
        // clears its selection when the world changes.
        world = in;
        if (isFirst) {
            first = pos;
        } else {
            second = pos;
        }
    }

    public World getSelectionWorld() {
        return world;
    }

    public Region getSelection(World in) throws IncompleteRegionException {
        if (in == null || !in.equals(world) || first == null || second == null) {
            throw new IncompleteRegionException();
        }
        return new Region(first, second);
    }
}

// Stand-in for WorldEdit 7's Location.
package com.sk89q.worldedit.util;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;

public record Location(World world, BlockVector3 position) {
}

// Stand-in for the Paper API's Block.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Material getType() {
        return world.dataAt(x, y, z).getMaterial();
    }

    /**
     * Ignores applyPhysics, so neighbours are never updated as Paper updates them when it is true.
     */
    public void setType(Material type, boolean applyPhysics) {
        world.setData(x, y, z, type.createBlockData());
    }

    public BlockData getBlockData() {
        return world.dataAt(x, y, z).clone();
    }

    public void setBlockData(BlockData data, boolean applyPhysics) {
        world.setData(x, y, z, data.clone());
    }
}

// Stand-in for WorldEdit 7's BukkitAdapter.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.util.Location;
import com.sk89q.worldedit.world.World;

import org.bukkit.entity.Player;

public final class BukkitAdapter {
    private BukkitAdapter() {
    }

    public static BukkitPlayer adapt(Player player) {
        return new BukkitPlayer(player);
    }

    public static World adapt(org.bukkit.World world) {
        return new World(world);
    }

    public static org.bukkit.World adapt(World world) {
        return world.bukkitWorld();
    }

    /**
     * Keeps only block coordinates, unlike WorldEdit, whose Location keeps the exact position, yaw
     * and pitch.
     */
    public static Location adapt(org.bukkit.Location location) {
        return new Location(adapt(location.getWorld()),
                BlockVector3.at(location.getBlockX(), location.getBlockY(), location.getBlockZ()));
    }
}

package com.miverex.worldguard;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;

import org.bukkit.World;

public final class WorldGuardFacade {

    /** Adds or replaces a region over the floor's columns, from the bottom of the world to its top. */
    public boolean upsertArenaRegion(World world, String regionId, int minX, int minZ, int maxX, int maxZ) {
        RegionManager regions = WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(world));
        if (regions == null) return false;

        regions.addRegion(new ProtectedCuboidRegion(regionId,
                BlockVector3.at(minX, world.getMinHeight(), minZ),
                BlockVector3.at(maxX, world.getMaxHeight(), maxZ)));
        return true;
    }
}

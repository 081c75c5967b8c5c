/*
 * Tells whether a location lies inside the WorldGuard region with a given id. It walks the regions
 * that apply at that location and compares their ids without regard to case.
 */
package com.miverex.worldguard;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import org.bukkit.Location;

public final class WorldGuardQuery {

    public boolean isInRegion(Location loc, String regionId) {
        var query = WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery();
        for (ProtectedRegion region : query.getApplicableRegions(BukkitAdapter.adapt(loc))) {
            if (region.getId().equalsIgnoreCase(regionId)) return true;
        }
        return false;
    }
}

/*
 * An immutable record of one arena: names, world, spawn, region id, floor Y and the X/Z bounds of
 * its floor.
 */
package com.miverex.arenas;

import org.bukkit.Location;

public record Arena(
        String id,
        String displayName,
        String worldName,
        Location spawn,
        String worldGuardRegionId,
        int floorY,
        int minX,
        int minZ,
        int maxX,
        int maxZ
) {}

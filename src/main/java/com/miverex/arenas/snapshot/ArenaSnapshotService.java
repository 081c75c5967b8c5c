/*
 * Keeps one block snapshot per arena id in memory and writes it back on request. capture and
 * restore walk the same box: the arena's sorted x and z bounds plus a y range from the caller.
 * restore therefore only matches a capture made with the same y range, and any block in the box
 * that is missing from the snapshot becomes air. A new capture for an id replaces the previous
 * one.
 */
package com.miverex.arenas.snapshot;

import com.miverex.arenas.Arena;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.Block;

public final class ArenaSnapshotService {

    private final Map<String, ArenaSnapshot> snapshotsByArenaId = new HashMap<>();

    public Optional<ArenaSnapshot> get(String arenaId) {
        return Optional.ofNullable(snapshotsByArenaId.get(arenaId));
    }

    public void capture(Arena arena, int minY, int maxY) {
        World world = Bukkit.getWorld(arena.worldName());
        // A world that is not loaded leaves any existing snapshot for this arena untouched.
        if (world == null) return;

        int x1 = Math.min(arena.minX(), arena.maxX());
        int x2 = Math.max(arena.minX(), arena.maxX());
        int z1 = Math.min(arena.minZ(), arena.maxZ());
        int z2 = Math.max(arena.minZ(), arena.maxZ());

        // Bounds are sorted so callers may pass them in either order; minY 70 and maxY 10 scan y
        // 10 through 70.
        int y1 = Math.min(minY, maxY);
        int y2 = Math.max(minY, maxY);

        ArenaSnapshot.Builder b = ArenaSnapshot.builder();
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) {
                    b.put(world.getBlockAt(x, y, z));
                }
            }
        }

        snapshotsByArenaId.put(arena.id(), b.build());
    }

    public boolean restore(Arena arena, int minY, int maxY) {
        World world = Bukkit.getWorld(arena.worldName());
        // false tells the caller nothing was restored, either because the world is not loaded or
        // because no capture exists for this arena id.
        if (world == null) return false;
        ArenaSnapshot snap = snapshotsByArenaId.get(arena.id());
        if (snap == null) return false;

        int x1 = Math.min(arena.minX(), arena.maxX());
        int x2 = Math.max(arena.minX(), arena.maxX());
        int z1 = Math.min(arena.minZ(), arena.maxZ());
        int z2 = Math.max(arena.minZ(), arena.maxZ());

        int y1 = Math.min(minY, maxY);
        int y2 = Math.max(minY, maxY);

        // The capacity is the box volume; a 5 by 61 by 5 box reserves 1525 slots.
        List<Block> blocks = new ArrayList<>((x2 - x1 + 1) * (y2 - y1 + 1) * (z2 - z1 + 1));
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) {
                    blocks.add(world.getBlockAt(x, y, z));
                }
            }
        }
        snap.restore(blocks);
        return true;
    }
}

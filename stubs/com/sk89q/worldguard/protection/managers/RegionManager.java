// Stand-in for WorldGuard 7's RegionManager.
package com.sk89q.worldguard.protection.managers;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;

public class RegionManager {
    private final File file;
    private final Map<String, ProtectedRegion> regions = new LinkedHashMap<>();

    /** Regions outlive a restart, as WorldGuard keeps them: id: [min x, y, z, max x, y, z]. */
    public RegionManager(File file) {
        this.file = file;
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(file);
        for (String id : saved.getKeys(false)) {
            List<?> c = (List<?>) saved.get(id);
            regions.put(id.toLowerCase(Locale.ROOT), new ProtectedCuboidRegion(id,
                    BlockVector3.at((int) c.get(0), (int) c.get(1), (int) c.get(2)),
                    BlockVector3.at((int) c.get(3), (int) c.get(4), (int) c.get(5))));
        }
    }

    /** Adds the region, replacing one with the same id (ids ignore case). */
    public void addRegion(ProtectedRegion region) {
        regions.put(region.getId().toLowerCase(Locale.ROOT), region);
        YamlConfiguration out = new YamlConfiguration();
        for (ProtectedRegion r : regions.values()) {
            BlockVector3 min = r.getMinimumPoint();
            BlockVector3 max = r.getMaximumPoint();
            out.set(r.getId(), List.of(min.x(), min.y(), min.z(), max.x(), max.y(), max.z()));
        }
        // Writes the file on every add, whereas WorldGuard keeps changes in memory until the
        // manager is saved.
        try {
            out.save(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ApplicableRegionSet getApplicableRegions(BlockVector3 position) {
        return new ApplicableRegionSet(regions.values().stream().filter(r -> r.contains(position)).toList());
    }
}

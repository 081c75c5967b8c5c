// Stand-in for WorldGuard 7's RegionManager: a world's cuboid regions by id, saved to a file as WorldGuard keeps them.
package com.sk89q.worldguard.protection.managers;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class RegionManager {
    private final File file;
    private final Map<String, ProtectedRegion> regions = new LinkedHashMap<>();

    public RegionManager(File file) {
        this.file = file;
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(file);
        for (String id : saved.getKeys(false)) {
            ConfigurationSection r = saved.getConfigurationSection(id);
            regions.put(id.toLowerCase(Locale.ROOT), new ProtectedCuboidRegion(id, read(r, "min"), read(r, "max")));
        }
    }

    /** Adds the region, replacing one with the same id (ids ignore case). */
    public void addRegion(ProtectedRegion region) {
        regions.put(region.getId().toLowerCase(Locale.ROOT), region);
        YamlConfiguration out = new YamlConfiguration();
        for (ProtectedRegion r : regions.values()) {
            write(out, r.getId() + ".min", r.getMinimumPoint());
            write(out, r.getId() + ".max", r.getMaximumPoint());
        }
        try {
            out.save(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ApplicableRegionSet getApplicableRegions(BlockVector3 position) {
        List<ProtectedRegion> found = new ArrayList<>();
        for (ProtectedRegion r : regions.values()) {
            if (r.contains(position)) {
                found.add(r);
            }
        }
        return new ApplicableRegionSet(found);
    }

    private static BlockVector3 read(ConfigurationSection region, String corner) {
        return BlockVector3.at(region.getInt(corner + ".x"), region.getInt(corner + ".y"), region.getInt(corner + ".z"));
    }

    private static void write(ConfigurationSection out, String path, BlockVector3 v) {
        out.set(path + ".x", v.x());
        out.set(path + ".y", v.y());
        out.set(path + ".z", v.z());
    }
}

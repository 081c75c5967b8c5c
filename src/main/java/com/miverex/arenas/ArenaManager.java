/*
 * Holds the arenas parsed from the "arenas" section of the plugin config, keyed by their config
 * id. load rebuilds the map from a fresh read of the config file and skips, with a warning, any
 * entry missing world, region, spawn, floor y, floor min or max, or naming a world that is not
 * loaded. list and get serve read-only views to the menus and services. save only writes the
 * plugin config, and the arena map itself is never serialised.
 */
package com.miverex.arenas;

import com.miverex.MiveRexPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;

public final class ArenaManager {

    private final MiveRexPlugin plugin;
    /**
     * Insertion order follows the config keys, which fixes the slot order in ArenaSelectorMenu.
     */
    private final Map<String, Arena> arenasById = new LinkedHashMap<>();

    public ArenaManager(MiveRexPlugin plugin) {
        this.plugin = plugin;
    }

    public void load() {
        // Cleared first so arenas removed from the config disappear on reload.
        arenasById.clear();

        // Re-reads config.yml from disk, discarding any in-memory config changes not yet saved.
        plugin.reloadConfig();
        ConfigurationSection arenas = plugin.getConfig().getConfigurationSection("arenas");
        if (arenas == null) {
            return;
        }

        for (String id : arenas.getKeys(false)) {
            ConfigurationSection a = arenas.getConfigurationSection(id);
            if (a == null) {
                continue;
            }

            // The display name falls back to the id when no name is set.
            String name = a.getString("name", id);
            String world = a.getString("world");
            String region = a.getString("region");
            ConfigurationSection spawn = a.getConfigurationSection("spawn");
            ConfigurationSection floor = a.getConfigurationSection("floor");
            if (world == null || region == null || spawn == null || floor == null) {
                plugin.getLogger().warning("Arena '" + id + "' is missing required fields (world/region/spawn/floor). Skipping.");
                continue;
            }

            // Integer.MIN_VALUE is a sentinel that tells a missing y from a real y of 0; a config
            // holding exactly that value is treated as missing too.
            int floorY = floor.getInt("y", Integer.MIN_VALUE);
            ConfigurationSection min = floor.getConfigurationSection("min");
            ConfigurationSection max = floor.getConfigurationSection("max");
            if (floorY == Integer.MIN_VALUE || min == null || max == null) {
                plugin.getLogger().warning("Arena '" + id + "' is missing required floor fields (y/min/max). Skipping.");
                continue;
            }

            // A missing x or z reads as 0, and there is no check that min is below max.
            int minX = min.getInt("x");
            int minZ = min.getInt("z");
            int maxX = max.getInt("x");
            int maxZ = max.getInt("z");

            double x = spawn.getDouble("x");
            double y = spawn.getDouble("y");
            double z = spawn.getDouble("z");
            float yaw = (float) spawn.getDouble("yaw", 0.0);
            float pitch = (float) spawn.getDouble("pitch", 0.0);

            // The world must already be loaded when load runs; otherwise the arena is dropped
            // until the next load.
            World bWorld = Bukkit.getWorld(world);
            if (bWorld == null) {
                plugin.getLogger().warning("Arena '" + id + "' references unloaded world '" + world + "'. Skipping.");
                continue;
            }

            Location loc = new Location(bWorld, x, y, z, yaw, pitch);
            // Section keys are unique, so each id is stored once.
            arenasById.put(id, new Arena(id, name, world, loc, region, floorY, minX, minZ, maxX, maxZ));
        }
    }

    public void save() {
        plugin.saveConfig();
    }

    public List<Arena> list() {
        // A copied snapshot, so a later load does not change a list a caller is iterating.
        return Collections.unmodifiableList(new ArrayList<>(arenasById.values()));
    }

    public Optional<Arena> get(String id) {
        return Optional.ofNullable(arenasById.get(id));
    }
}

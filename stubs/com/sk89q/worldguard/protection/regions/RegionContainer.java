// Stand-in for WorldGuard 7's RegionContainer.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.protection.managers.RegionManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;

public class RegionContainer {
    private final Map<World, RegionManager> managers = new HashMap<>();

    /**
     * Never null here; WorldGuard returns null when a world's regions aren't loaded.
     */
    public RegionManager get(World world) {
        return managers.computeIfAbsent(world, w -> new RegionManager(new File(
                Bukkit.getPluginManager().getPlugin("WorldGuard").getDataFolder(), "worlds/" + w.getName() + "/regions.yml")));
    }

    public RegionQuery createQuery() {
        return new RegionQuery(this);
    }
}

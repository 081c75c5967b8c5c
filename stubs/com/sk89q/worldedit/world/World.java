// Stand-in for WorldEdit 7's World.
package com.sk89q.worldedit.world;

public record World(org.bukkit.World bukkitWorld) {

    public String getName() {
        return bukkitWorld.getName();
    }
}

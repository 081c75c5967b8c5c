// Stand-in for WorldEdit 7's BukkitPlayer.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.session.SessionOwner;

import org.bukkit.entity.Player;

public record BukkitPlayer(Player player) implements SessionOwner {
}

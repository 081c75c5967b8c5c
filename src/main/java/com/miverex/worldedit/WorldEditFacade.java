/*
 * Reads a player's current WorldEdit selection and returns it only when it is a single block
 * layer, given as the world, the X/Z corners and that Y. An unfinished selection gives an empty
 * result instead of an exception.
 */
package com.miverex.worldedit;

import com.sk89q.worldedit.IncompleteRegionException;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.bukkit.BukkitPlayer;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;

import java.util.Optional;

import org.bukkit.World;
import org.bukkit.entity.Player;

public final class WorldEditFacade {
    public record FlatSelection(World world, int minX, int minZ, int maxX, int maxZ, int y) {}

    public Optional<FlatSelection> getFlatSelection(Player player) {
        BukkitPlayer wePlayer = BukkitAdapter.adapt(player);
        LocalSession session = WorldEdit.getInstance().getSessionManager().get(wePlayer);

        Region region;
        try {
            // getSelection throws IncompleteRegionException when the selection's points have not
            // all been set.
            region = session.getSelection(session.getSelectionWorld());
        } catch (IncompleteRegionException e) {
            return Optional.empty();
        }

        // These are the corners of the bounding box, so the result always has minX <= maxX and
        // minZ <= maxZ.
        BlockVector3 min = region.getMinimumPoint();
        BlockVector3 max = region.getMaximumPoint();
        // only selections that are a single block layer high are accepted
        if (min.getBlockY() != max.getBlockY()) return Optional.empty();

        World world = BukkitAdapter.adapt(session.getSelectionWorld());
        return Optional.of(new FlatSelection(world, min.getBlockX(), min.getBlockZ(), max.getBlockX(), max.getBlockZ(), min.getBlockY()));
    }
}

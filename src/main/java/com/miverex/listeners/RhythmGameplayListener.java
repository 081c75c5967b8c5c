/*
 * Turns a left click into a hit when four things hold: the clicker has a session, the session's
 * arena is known, the block lies in that arena's region, and the runtime lists the block as
 * breakable. The click is then cancelled, the block is unlisted and turned to air, and the hit is
 * recorded. A quitting player is handed to the runtime's surrender. All state lives in
 * ArenaRuntimeService and ArenaManager.
 */
package com.miverex.listeners;

import com.miverex.arenas.Arena;
import com.miverex.arenas.ArenaManager;
import com.miverex.arenas.runtime.ArenaRuntimeService;
import com.miverex.arenas.runtime.ArenaSession;
import com.miverex.i18n.Messages;
import com.miverex.inventory.PlayerInventoryStore;
import com.miverex.score.ScoreService;

import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * The hit: a left click on a rhythm block of the player's arena. Players in adventure mode can left-click but not break.
 */
public final class RhythmGameplayListener implements Listener {

    private final ArenaManager arenaManager;
    private final ArenaRuntimeService runtime;
    private final boolean breakParticles;

    public RhythmGameplayListener(ArenaManager arenaManager,
                                  ArenaRuntimeService runtime,
                                  PlayerInventoryStore inventoryStore,
                                  ScoreService scoreService,
                                  Messages messages,
                                  boolean breakParticles) {
        this.arenaManager = arenaManager;
        this.runtime = runtime;
        this.breakParticles = breakParticles;
    }

    @EventHandler
    public void onHit(PlayerInteractEvent e) {
        Block b = e.getClickedBlock();
        // Right clicks and physical actions stop here, and so does a click in air, whose clicked
        // block is null.
        if (e.getAction() != Action.LEFT_CLICK_BLOCK || b == null) return;

        Player p = e.getPlayer();
        // The session gives the arena id, which is looked up in the manager; with no session or an
        // unknown id, arena stays null.
        Arena arena = runtime.session(p.getUniqueId())
                .map(ArenaSession::arenaId)
                .flatMap(arenaManager::get)
                .orElse(null);
        if (arena == null || !runtime.isInArenaRegion(b.getLocation(), arena) || !runtime.isBreakable(arena.id(), b)) return;

        e.setCancelled(true);
        runtime.removeBreakable(arena.id(), b);
        if (breakParticles) {
            // The block data is read here, before the block is set to air, so the particles show
            // the broken block. The 12 particles are centred in the block by the +0.5 on each axis
            // and spread 0.25 around.
            b.getWorld().spawnParticle(Particle.BLOCK, b.getLocation().add(0.5, 0.5, 0.5), 12, 0.25, 0.25, 0.25, 0.0, b.getBlockData());
        }
        // With applyPhysics false, neighbouring blocks get no physics update from the removal.
        b.setType(Material.AIR, false);
        runtime.recordHit(p.getUniqueId());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        // Leaving mid-run counts as giving up: score kept, player put back.
        runtime.surrender(e.getPlayer().getUniqueId());
    }
}

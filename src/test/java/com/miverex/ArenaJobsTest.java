package com.miverex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miverex.worldguard.WorldGuardQuery;

import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArenaJobsTest {

    /**
     * A fresh folder for each test. The last test starts a second server on it to read back what
     * the first one saved.
     */
    @TempDir
    Path dir;
    private TestServer server;
    private World world;

    @BeforeEach
    void arenaAndSong() throws Exception {
        server = new TestServer(dir);
        world = Bukkit.getWorld("world");
        world.getBlockAt(1, 63, 1).setType(Material.GLASS, false);
        server.arena("a1");
        server.song("demo", 60);
    }

    @Test
    void createMakesTheRegionTheArenaAndItsSnapshotFromAFlatSelection() {
        // Each expect runs its lines in turn on the same server. The selection states build on
        // each other, and the actor stays Alex from the first line.
        server.expect("Alex: Select the arena floor first", "as Alex", "/rmadmin create b1");
        // From 10 63 10 to 11 63 14 is a flat 2x5 floor, which is narrower than 3x3, so create
        // refuses it.
        server.expect("al menos de 3x3", "tp 10 63 10", "//pos1", "tp 11 63 14", "//pos2", "/rmadmin create b1");
        // A second corner two blocks higher makes the selection not flat, and that gives the same
        // reply as having no selection.
        server.expect("Alex: Select the arena floor first", "tp 14 65 14", "//pos2", "/rmadmin create b1");
        // Corners 10 63 10 and 14 63 14 make a flat 5x5 floor. The id names the region rhythm_b1,
        // and the words after the id become the name shown in the menu.
        server.expect("Alex: Arena 'b1' created with WorldGuard region 'rhythm_b1'.", "tp 14 63 14", "//pos2", "/rmadmin create b1 My Arena");
        server.expect("[0] a1 [1] My Arena\n", "/rmarenas");
        // The region spans the whole world height over x 10..14, so y 200 is inside it and x 15 is
        // outside.
        assertTrue(new WorldGuardQuery().isInRegion(new Location(world, 14, 200, 10), "rhythm_b1"));
        assertFalse(new WorldGuardQuery().isInRegion(new Location(world, 15, 64, 10), "rhythm_b1"));
        server.expect("Alex: Unknown subcommand.", "/rmadmin fly");
        server.expect("Console: Only players can use this command.", "console rmadmin create b1");
    }

    @Test
    void arenasMenuTakesThePlayerToTheSpawnThatSetspawnSets() {
        // setspawn takes the player's current position, here 3 64 1.
        server.expect("Spawn of arena 'a1' set", "tp 3 64 1", "/rmadmin setspawn a1");
        server.expect("No arena named 'nope'.", "/rmadmin setspawn nope");
        // Alex's menu is opened first, so that closing it later can be checked against Steve's
        // open one.
        server.run("as Alex", "/rmarenas", "as Steve");
        // Steve moves away first, so the later position can only come from the menu's teleport.
        server.expect("Steve opens 'MiveRex Arenas': [0] a1", "tp 50 64 50", "/rmarenas");
        // Alex closing his menu leaves Steve's answering.
        server.expect("Steve at 3.0 64.0 1.0", "as Alex", "close", "as Steve", "click 0", "me");
    }

    @Test
    void joinGivesTheKitAndLeaveGivesEverythingBack() {
        Player steve = server.player("Steve");
        steve.getInventory().setItem(4, new ItemStack(Material.GLASS));
        steve.getInventory().setArmorContents(new ItemStack[] {new ItemStack(Material.GREEN_WOOL), null, null, null});

        // Joining is refused until the arena has been started.
        server.expect("Steve: That arena is not running.", "/rmadmin join a1");
        // Slot 3 of the difficulty menu is Normal. Steve then stands at 9 64 9, which is where
        // leave must put him back.
        server.run("/rmadmin start a1 demo", "click 3", "tp 9 64 9");
        // Joining sends him to a1's spawn, 2 64 2, where the arena was created. It also sets
        // adventure mode and leaves only the kit item.
        server.expect("Steve at 2.0 64.0 2.0, ADVENTURE: [0] Rhythm Pick\n", "/rmadmin join a1", "me");
        // Leaving brings back the position, game mode, slot 4 and the first armour slot as they
        // were before the join.
        server.expect("Steve at 9.0 64.0 9.0, SURVIVAL: [4] GLASS [armour] GREEN_WOOL\n", "/rmadmin leave", "me");
        // Restore removes the saved entry, so a second leave finds nothing.
        server.expect("Steve: You have no saved inventory", "/rmadmin leave");
        // Leaving the run submits its score, here 0.
        server.expect("#1 Steve - 0", "/rmtop demo");
    }

    @Test
    void resetPutsTheSnapshotBackAndRestartEndsTheRun() {
        // One floor block is removed and one block above the floor is added. Reset has to undo
        // both.
        world.getBlockAt(1, 63, 1).setType(Material.AIR, false);
        world.getBlockAt(2, 70, 2).setType(Material.LIME_WOOL, false);

        server.expect("Arena 'a1' reset.", "/rmadmin reset a1");
        assertEquals(Material.GLASS, world.getBlockAt(1, 63, 1).getType());
        assertEquals(Material.AIR, world.getBlockAt(2, 70, 2).getType());
        server.expect("No arena named 'nope'.", "/rmadmin reset nope");

        // After Alex joins, one tick raises the first beat's rhythm block.
        server.run("/rmadmin start a1 demo", "click 3", "as Alex", "/rmadmin join a1", "tick", "as Steve");
        assertEquals(2, world.nonAirBlocks().size()); // the floor and a rhythm block
        // Restart ends the current run: stop then finds nothing running, Alex is back in survival,
        // and the rhythm block is gone, leaving only the floor glass.
        server.expect("Steve: Arena 'a1' restarted.", "/rmadmin restart a1");
        server.expect("Arena 'a1' is not running.", "/rmadmin stop a1");
        assertEquals(GameMode.SURVIVAL, server.player("Alex").getGameMode());
        assertEquals(1, world.nonAirBlocks().size());
    }

    @Test
    void aPlayerWhoQuitsWithASavedInventoryGetsItBack() {
        // Alex's glass in slot 0 is saved when he joins and swapped for the kit.
        server.run("/rmadmin start a1 demo", "click 3", "as Alex");
        server.player("Alex").getInventory().setItem(0, new ItemStack(Material.GLASS));
        // The reset ends Alex's session but his own items stay saved.
        server.run("/rmadmin join a1", "/rmadmin reset a1");

        // Quitting restores only the items. The game mode the run set stays adventure.
        server.expect(", ADVENTURE: [0] GLASS\n", "quit", "as Alex", "me");
    }

    @Test
    void arenasScoresAndSongStatesOutliveARestart() throws Exception {
        // A second song gives the toggle something to change.
        server.song("other", 60);
        // Leaving records Steve's score, clicking slot 1 in /rmsounds turns 'other' off, and stop
        // shuts the first server down.
        server.run("/rmadmin start a1 demo", "click 3", "/rmadmin join a1", "/rmadmin leave", "/rmsounds", "click 1", "stop");

        // A second server on the same folder must load the arena, the score and the song states
        // from disk.
        TestServer again = new TestServer(dir);
        again.expect("[0] a1", "/rmarenas");
        again.expect("#1 Steve - 0", "/rmtop demo");
        // Only demo is listed, because 'other' was saved as disabled.
        again.expect("Steve opens 'Rhythm: choose a song': [0] demo\n", "/rmplay", "click 0");
    }
}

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
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArenaJobsTest {

    @TempDir
    Path dir;

    private YamlConfiguration config(TestServer server) {
        return YamlConfiguration.loadConfiguration(server.data("config.yml").toFile());
    }

    @Test
    void createMakesTheRegionTheArenaAndItsSnapshotFromAFlatSelection() {
        TestServer server = new TestServer(dir);
        assertTrue(server.run("/rmadmin create a1").contains("Steve: Select the arena floor first"));
        assertTrue(server.run("tp 0 63 0", "//pos1", "tp 1 63 4", "//pos2", "/rmadmin create a1").contains("al menos de 3x3"));
        assertTrue(server.run("tp 4 65 4", "//pos2", "/rmadmin create a1").contains("Steve: Select the arena floor first"));
        assertTrue(server.run("/rmadmin fly").contains("Steve: Unknown subcommand."));
        assertTrue(server.run("console rmadmin create a1").contains("Console: Only players can use this command."));

        assertTrue(server.arena("A1 My Arena").contains("Steve: Arena 'a1' created with WorldGuard region 'rhythm_a1'."));

        World world = Bukkit.getWorld("world");
        assertTrue(new WorldGuardQuery().isInRegion(new Location(world, 4, 200, 0), "rhythm_a1"));
        assertFalse(new WorldGuardQuery().isInRegion(new Location(world, 5, 64, 0), "rhythm_a1"));
        assertEquals("My Arena", config(server).getString("arenas.a1.name"));
        assertEquals(63, config(server).getInt("arenas.a1.floor.y"));
        assertEquals(4, config(server).getInt("arenas.a1.floor.max.x"));
        assertTrue(server.run("/rmadmin reset a1").contains("Arena 'a1' reset."));
    }

    @Test
    void setSpawnMovesTheArenasSpawn() {
        TestServer server = new TestServer(dir);
        server.arena("a1");

        assertTrue(server.run("tp 3 64 1", "/rmadmin setspawn a1").contains("Spawn of arena 'a1' set"));
        assertTrue(server.run("/rmadmin setspawn nope").contains("No arena named 'nope'."));
        assertEquals(3.0, config(server).getDouble("arenas.a1.spawn.x"));
        assertEquals(1.0, config(server).getDouble("arenas.a1.spawn.z"));
    }

    @Test
    void arenasMenuTakesThePlayerToTheArena() {
        TestServer server = new TestServer(dir);
        server.arena("a1");

        assertTrue(server.run("tp 50 64 50", "/rmarenas").contains("Steve opens 'MiveRex Arenas': [0] a1"));
        server.run("click 0");

        Location at = server.player("Steve").getLocation();
        assertEquals(2.0, at.getX());
        assertEquals(2.0, at.getZ());
    }

    @Test
    void joinGivesTheKitAndLeaveGivesEverythingBack() throws Exception {
        TestServer server = new TestServer(dir);
        server.arena("a1");
        server.song("demo", 60);
        Player steve = server.player("Steve");
        steve.getInventory().setItem(4, new ItemStack(Material.GLASS));
        steve.getInventory().setArmorContents(new ItemStack[] {new ItemStack(Material.GREEN_WOOL), null, null, null});

        assertTrue(server.run("/rmadmin join a1").contains("Steve: That arena is not running."));
        server.run("/rmadmin start a1 demo", "click 3", "tp 9 64 9");
        assertTrue(server.run("/rmadmin join a1", "me").contains("Steve at 2.0 64.0 2.0, ADVENTURE: [0] Rhythm Pick\n"));
        assertTrue(server.run("/rmadmin leave", "me").contains("Steve at 9.0 64.0 9.0, SURVIVAL: [4] GLASS [armour] GREEN_WOOL\n"));
        assertTrue(server.run("/rmadmin leave").contains("Steve: You have no saved inventory"));
        assertTrue(server.run("/rmtop demo").contains("#1 Steve - 0"));
    }

    @Test
    void resetPutsTheSnapshotBackAndRestartEndsTheRun() throws Exception {
        TestServer server = new TestServer(dir);
        World world = Bukkit.getWorld("world");
        world.getBlockAt(1, 63, 1).setType(Material.GLASS, false);
        server.arena("a1");
        world.getBlockAt(1, 63, 1).setType(Material.AIR, false);
        world.getBlockAt(2, 70, 2).setType(Material.LIME_WOOL, false);

        assertTrue(server.run("/rmadmin reset a1").contains("Arena 'a1' reset."));
        assertEquals(Material.GLASS, world.getBlockAt(1, 63, 1).getType());
        assertEquals(Material.AIR, world.getBlockAt(2, 70, 2).getType());
        assertTrue(server.run("/rmadmin reset nope").contains("No arena named 'nope'."));

        server.song("demo", 60);
        server.run("/rmadmin start a1 demo", "click 3", "as Alex", "/rmadmin join a1", "tick", "as Steve");
        assertEquals(2, world.nonAirBlocks().size()); // the floor and a rhythm block

        assertTrue(server.run("/rmadmin restart a1").contains("Steve: Arena 'a1' restarted."));
        assertTrue(server.run("/rmadmin stop a1").contains("Arena 'a1' is not running."));
        assertEquals(GameMode.SURVIVAL, server.player("Alex").getGameMode());
        assertEquals(1, world.nonAirBlocks().size());
    }

    @Test
    void aPlayerWhoQuitsWithASavedInventoryGetsItBack() throws Exception {
        TestServer server = new TestServer(dir);
        server.arena("a1");
        server.song("demo", 60);
        server.run("/rmadmin start a1 demo", "click 3", "as Alex");
        server.player("Alex").getInventory().setItem(0, new ItemStack(Material.GLASS));
        // The reset ends Alex's session but his own items stay saved.
        server.run("/rmadmin join a1", "/rmadmin reset a1");

        assertTrue(server.run("quit", "as Alex", "me").contains(", ADVENTURE: [0] GLASS\n"));
    }

    @Test
    void arenasScoresAndSongStatesOutliveARestart() throws Exception {
        TestServer server = new TestServer(dir);
        server.arena("a1");
        server.song("demo", 60);
        server.song("other", 60);
        server.run("/rmadmin start a1 demo", "click 3", "/rmadmin join a1", "/rmadmin leave", "/rmsounds", "click 1", "stop");

        TestServer again = new TestServer(dir);
        assertTrue(again.run("/rmarenas").contains("[0] a1"));
        assertTrue(again.run("/rmtop demo").contains("#1 Steve - 0"));
        assertTrue(again.run("/rmplay", "click 0").contains("Steve opens 'Rhythm: choose a song': [0] demo\n"));
    }
}

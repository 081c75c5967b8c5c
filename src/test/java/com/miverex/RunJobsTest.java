package com.miverex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RunJobsTest {

    @TempDir
    Path dir;

    @Test
    void startOpensTheDifficultyMenuAndStopEndsTheRun() throws Exception {
        TestServer server = new TestServer(dir);
        server.arena("a1");
        server.song("demo", 60, 62, 64);
        World world = Bukkit.getWorld("world");

        // No file exists for that id under songs, so start refuses before any menu opens.
        server.expect("Steve: No MIDI file for 'nosong'.", "/rmadmin start a1 nosong");
        // Difficulty slots are 1, 3, 5 and 7, from Easy to Expert.
        server.expect("Steve opens 'Choose a difficulty': [1] Easy [3] Normal [5] Hard [7] Expert", "/rmadmin start a1 demo");
        server.expect("Steve: Playing 'demo' in arena 'a1'.", "click 7");
        // While a1 is playing, another start on it fails.
        server.expect("Steve: The arena could not start", "/rmadmin start a1 demo", "click 1");

        // After Alex joins, one tick raises exactly one rhythm block.
        server.run("as Alex", "/rmadmin join a1", "tick");
        assertEquals(1, world.nonAirBlocks().size());
        // Stop removes the rhythm blocks, returns Alex to survival and records his score of 0.
        server.expect("Steve: Arena 'a1' stopped.", "as Steve", "/rmadmin stop a1");
        assertEquals(List.of(), world.nonAirBlocks());
        assertEquals(GameMode.SURVIVAL, server.player("Alex").getGameMode());
        server.expect("#1 Alex - 0", "/rmtop demo");
        server.expect("Arena 'a1' is not running.", "/rmadmin stop a1");
    }

    @Test
    void beatsRaiseBlocksHitsScoreMissesBreakTheComboAndTheSongEndsTheRun() throws Exception {
        TestServer server = new TestServer(dir);
        server.arena("a1");
        // The notes fall on game ticks 0 and 10, the first beat being the higher note.
        server.song("demo", 64, 62);
        server.run("/rmadmin start a1 demo", "click 3", "as Alex", "/rmadmin join a1");
        World world = Bukkit.getWorld("world");

        // Normal: the first beat's block rises at once, 40 ticks ahead of its note.
        server.run("tick");
        // The block rises at y 64, one above the floor at 63.
        Block block = world.nonAirBlocks().get(0);
        assertEquals(64, block.getY());
        String hit = "hit " + block.getX() + " 64 " + block.getZ();
        // A hit scores 10 plus the new combo of 1, so 11.
        server.expect("Alex [ACTION_BAR]: Puntos: 11   Combo: 1", hit);
        assertEquals(Material.AIR, block.getType());
        // The block is already gone, so hitting the same spot again prints nothing.
        assertEquals("", server.run(hit));

        // By now the second beat's block has gone unhit long enough to count as a miss. The combo
        // drops to 0 while the score stays 11, and Alex hears a harp note.
        String untilMiss = server.run("tick 49");
        assertTrue(untilMiss.contains("Alex hears BLOCK_NOTE_BLOCK_HARP (pitch 1.26)"));
        assertTrue(untilMiss.contains("Alex [ACTION_BAR]: ¡Fallo!   Puntos: 11   Combo: 0"));

        // 41 more ticks take the run past the song's end, so it has already stopped itself.
        server.expect("is not running", "tick 41", "/rmadmin stop a1");
        assertEquals(List.of(), world.nonAirBlocks());
        assertEquals(GameMode.SURVIVAL, server.player("Alex").getGameMode());
        // The run that ended on its own submitted Alex's 11.
        server.expect("#1 Alex - 11", "/rmtop demo");
    }

    @Test
    void topListsTheRankingOrSaysWhyNot() throws Exception {
        Files.createDirectories(dir.resolve("plugins/MiveRex"));
        // The file stores Alex before Steve, and /rmtop has to list them highest first.
        Files.writeString(dir.resolve("plugins/MiveRex/scores.yml"), """
                songs:
                  demo:
                    top:
                    - {playerId: 36532b5e-c442-3dbb-a24c-c7e55d0f979a, playerName: Alex, score: 30}
                    - {playerId: 5627dd98-e6be-3c21-b8a8-e92344183641, playerName: Steve, score: 50}
                """);
        TestServer server = new TestServer(dir);

        server.expect("Steve: Top scores for 'demo':\nSteve: #1 Steve - 50\nSteve: #2 Alex - 30\n", "/rmtop demo");
        // A song with no entry in the file has no ranking.
        server.expect("Steve: No scores for 'other' yet.", "/rmtop other");
        // Without a song id, /rmtop answers with its usage.
        server.expect("Steve: Usage: /rmtop <song>", "/rmtop");
    }

    @Test
    void playPicksArenaSongAndDifficultyOrJoinsTheRunningArena() throws Exception {
        TestServer server = new TestServer(dir);
        server.arena("a1");
        // Clicking arena 0 with no song files reports that none are enabled.
        server.expect("Steve: No songs are enabled.", "/rmplay", "click 0");
        server.song("demo", 60);
        server.song("other", 60);

        // Alex closing his menu leaves Steve's answering.
        server.run("as Alex", "/rmplay", "as Steve", "/rmplay", "as Alex", "close", "as Steve");
        // Slot 0 picks arena a1 and opens the song menu.
        server.expect("Steve opens 'Rhythm: choose a song': [0] demo [1] other\n", "click 0");
        // Choosing 'other' and then Hard (slot 5) starts the run and puts Steve in it, in
        // adventure mode.
        server.expect("Steve: Starting 'other' in arena 'a1'...", "click 1", "click 5");
        assertEquals(GameMode.ADVENTURE, server.player("Steve").getGameMode());
        // Alex picks the same arena while it is playing, so he is joined instead of starting a
        // second run.
        server.expect("Alex: This arena is playing already: joining it.", "as Alex", "/rmplay", "click 0", "click 0");
        assertEquals(GameMode.ADVENTURE, server.player("Alex").getGameMode());

        // Quitting mid-run gives up: Alex is put back and his score counts.
        server.run("quit");
        assertEquals(GameMode.SURVIVAL, server.player("Alex").getGameMode());
        server.expect("Alex - 0", "as Steve", "/rmtop other");
    }
}

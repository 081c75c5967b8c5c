package com.miverex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SoundsJobTest {

    @Test
    void leftClicksToggleSongsAgainAndAgainAndShiftRightClickDeletesOnceConfirmed(@TempDir Path dir) throws Exception {
        TestServer server = new TestServer(dir);
        assertTrue(server.run("/rmsounds").contains("Steve: No songs in plugins/MiveRex/songs/."));
        server.song("demo", 60);
        server.song("other", 60);

        assertTrue(server.run("/rmsounds").contains("Steve opens 'Songs': [0] [ON] demo [1] [ON] other\n"));
        // The menu opens again on the next tick and must still answer.
        assertTrue(server.run("click 0", "tick").contains("Steve: Song 'demo' disabled.\nSteve opens 'Songs': [0] [OFF] demo"));
        assertTrue(server.run("click 0", "tick").contains("Steve: Song 'demo' enabled.\nSteve opens 'Songs': [0] [ON] demo"));

        assertTrue(server.run("click 1 shift_right").contains("Steve opens 'Delete this song?': [3] Delete [5] Cancel"));
        assertTrue(server.run("click 5").contains("Steve: Nothing deleted."));
        assertTrue(Files.exists(server.data("songs/other.mid")));
        assertTrue(server.run("/rmsounds", "click 1 shift_right", "click 3").contains("Steve: Song 'other' deleted."));
        assertFalse(Files.exists(server.data("songs/other.mid")));
    }
}

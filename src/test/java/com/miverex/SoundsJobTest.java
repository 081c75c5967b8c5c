/*
 * Drives /rmsounds: an empty songs folder, left clicks switching a song off and on again with the
 * menu reopening on the next tick, and a shift-right-click delete that acts only when confirmed.
 */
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
        // No song files exist yet.
        server.expect("Steve: No songs in plugins/MiveRex/songs/.", "/rmsounds");
        server.song("demo", 60);
        server.song("other", 60);

        server.expect("Steve opens 'Songs': [0] [ON] demo [1] [ON] other\n", "/rmsounds");
        // The menu opens again on the next tick and must still answer.
        server.expect("Steve: Song 'demo' disabled.\nSteve opens 'Songs': [0] [OFF] demo", "click 0", "tick");
        // A second click on the same slot must still work after the reopen.
        server.expect("Steve: Song 'demo' enabled.\nSteve opens 'Songs': [0] [ON] demo", "click 0", "tick");

        // Shift-right-click opens a confirmation instead of deleting at once.
        server.expect("Steve opens 'Delete this song?': [3] Delete [5] Cancel", "click 1 shift_right");
        // Cancel leaves the file in place.
        server.expect("Steve: Nothing deleted.", "click 5");
        assertTrue(Files.exists(server.data("songs/other.mid")));
        // The menu is reopened before confirming. Confirming removes songs/other.mid.
        server.expect("Steve: Song 'other' deleted.", "/rmsounds", "click 1 shift_right", "click 3");
        assertFalse(Files.exists(server.data("songs/other.mid")));
    }
}

package com.miverex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

    @TempDir
    Path dir;

    @Test
    void withWorldGuardAndWorldEditTheFiveCommandsAnswer() {
        TestServer server = new TestServer(dir);

        assertTrue(server.run("/rmarenas").contains("Steve opens 'MiveRex Arenas'"));
        assertTrue(server.run("/rmadmin").contains("Steve: Usage: /rmadmin"));
        assertTrue(server.run("/rmtop").contains("Steve: Usage: /rmtop <song>"));
        assertTrue(server.run("/rmplay").contains("Steve opens 'Rhythm: choose an arena'"));
        assertTrue(server.run("/rmsounds").contains("Steve: No songs in plugins/MiveRex/songs/."));
    }

    @Test
    void withoutWorldGuardOrWorldEditItLogsWhyAndDisablesItself() {
        TestServer noWorldGuard = new TestServer(dir.resolve("a"), "WorldGuard");
        assertTrue(noWorldGuard.startLog.contains("[MiveRex] SEVERE: MiveRex needs WorldGuard."));
        assertFalse(Bukkit.getPluginManager().getPlugin("MiveRex").isEnabled());
        assertTrue(noWorldGuard.run("/rmtop").contains("Unknown command"));

        TestServer noWorldEdit = new TestServer(dir.resolve("b"), "WorldEdit");
        assertTrue(noWorldEdit.startLog.contains("[MiveRex] SEVERE: MiveRex needs WorldEdit or FastAsyncWorldEdit."));
        assertFalse(Bukkit.getPluginManager().getPlugin("MiveRex").isEnabled());
    }
}

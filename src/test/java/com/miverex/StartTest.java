/*
 * Starts the plugin with and without its dependencies. With both present, each of the five
 * commands answers. With WorldGuard or WorldEdit left out, the plugin logs a SEVERE reason and
 * ends up disabled.
 */
package com.miverex;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

    @TempDir
    Path dir;

    @Test
    void withWorldGuardAndWorldEditTheFiveCommandsAnswer() {
        // Without extra arguments, WorldGuard and WorldEdit are both present.
        TestServer server = new TestServer(dir);

        server.expect("Steve opens 'MiveRex Arenas'", "/rmarenas");
        server.expect("Steve: Usage: /rmadmin", "/rmadmin");
        server.expect("Steve: Usage: /rmtop <song>", "/rmtop");
        server.expect("Steve opens 'Rhythm: choose an arena'", "/rmplay");
        server.expect("Steve: No songs in plugins/MiveRex/songs/.", "/rmsounds");
    }

    @Test
    void withoutWorldGuardOrWorldEditItLogsWhyAndDisablesItself() {
        new TestServer(dir.resolve("a"), "WorldGuard").expect("[MiveRex] SEVERE: MiveRex needs WorldGuard.");
        assertFalse(Bukkit.getPluginManager().getPlugin("MiveRex").isEnabled());

        new TestServer(dir.resolve("b"), "WorldEdit").expect("[MiveRex] SEVERE: MiveRex needs WorldEdit or FastAsyncWorldEdit.");
        assertFalse(Bukkit.getPluginManager().getPlugin("MiveRex").isEnabled());
    }
}

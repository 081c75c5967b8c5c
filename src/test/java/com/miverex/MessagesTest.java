/*
 * Writes its own messages.yml before the server starts, so Messages finds the file and loads it
 * instead of the bundled copy. The checks then cover colour codes, placeholder filling and the
 * fallback for a missing key.
 */
package com.miverex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miverex.i18n.Messages;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MessagesTest {

    @Test
    void coloursPlaceholdersAndMissingKeys(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("plugins/MiveRex/messages.yml");
        Files.createDirectories(file.getParent());
        // The text mixes an upper-case code, a spaced ampersand and a letter that is not a colour
        // code.
        Files.writeString(file, "t:\n  colour: \"&aGreen &Lbold & a &zkept\"\n  hello: \"Hi {name}, {name} has {score}\"\n");
        new TestServer(dir);

        Messages messages = ((MiveRexPlugin) Bukkit.getPluginManager().getPlugin("MiveRex")).messages();

        // Upper-case &L becomes §l, while "& a" and "&z" are left alone.
        assertEquals("§aGreen §lbold & a &zkept", messages.raw("t.colour"));
        // String.replace fills every occurrence, so both {name} become Alex.
        assertEquals("Hi Alex, Alex has 5", messages.format("t.hello", Map.of("name", "Alex", "score", "5")));
        // A key missing from the file comes back as the key itself.
        assertEquals("no.such.key", messages.raw("no.such.key"));
    }
}

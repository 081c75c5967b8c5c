package com.miverex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.bukkit.entity.Player;

import standin.StandInServer;

/** The stand-in server in a folder, driven by console lines. */
final class TestServer {

    private final Path folder;
    /**
     * Everything the server prints collects here until run takes it.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final StandInServer server;

    TestServer(Path folder, String... without) {
        this.folder = folder;
        this.server = new StandInServer(folder.toFile(), new PrintStream(printed, true, StandardCharsets.UTF_8));
        // Names in without are plugins left out of this start.
        server.start(Set.of(without));
    }

    /** What the lines printed; the first run's output begins with the start's. */
    String run(String... lines) {
        for (String line : lines) {
            server.handle(line);
        }
        String out = printed.toString(StandardCharsets.UTF_8);
        // Clearing the buffer makes each run return only its own output.
        printed.reset();
        return out;
    }

    void expect(String text, String... lines) {
        String out = run(lines);
        // The output only has to contain the text, so a fragment is enough.
        assertTrue(out.contains(text), () -> "No \"" + text + "\" in:\n" + out);
    }

    Player player(String name) {
        return server.join(name);
    }

    Path data(String file) {
        return folder.resolve("plugins/MiveRex").resolve(file);
    }

    /** Arena id on the floor x 0..4, z 0..4 at y 63, its spawn at 2 64 2; Steve acts. */
    String arena(String id) {
        // Afterwards Steve remains the acting player, standing at the spawn.
        return run("as Steve", "tp 0 63 0", "//pos1", "tp 4 63 4", "//pos2", "tp 2 64 2", "/rmadmin create " + id);
    }

    /** songs/id.mid: one note a quarter, 10 game ticks apart at the default 120 bpm. */
    void song(String id, int... notes) throws Exception {
        Sequence seq = new Sequence(Sequence.PPQ, 480);
        Track track = seq.createTrack();
        for (int i = 0; i < notes.length; i++) {
            // Velocity 100 keeps every event a note-on. At PPQ 480, i * 480 puts note i on quarter
            // i.
            track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, notes[i], 100), i * 480L));
        }
        // Creates songs/ under the plugin folder on first use.
        Files.createDirectories(data("songs"));
        MidiSystem.write(seq, 1, data("songs/" + id + ".mid").toFile());
    }
}

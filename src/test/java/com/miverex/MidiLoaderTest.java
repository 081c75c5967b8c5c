/*
 * Writes small MIDI files into a temporary songs folder and checks where MidiLoader places each
 * note. The cases are a tempo change held in a different track from the notes, several notes on
 * one tick, a velocity-0 note, SMPTE timing and a missing file.
 */
package com.miverex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.miverex.midi.MidiBeatmap;
import com.miverex.midi.MidiBeatmap.SpawnEvent;
import com.miverex.midi.MidiLoader;

import java.nio.file.Path;
import java.util.List;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MidiLoaderTest {

    @TempDir
    Path songs;

    private static void note(Track track, long tick, int key) throws Exception {
        // Key 0 is written with velocity 0, a note-off that the loader has to skip.
        track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, key, key == 0 ? 0 : 90), tick));
    }

    @Test
    void placesNotesByTheTempoMapOfEveryTrackOrBySmpteFramesAndThrowsOnAMissingFile() throws Exception {
        Sequence seq = new Sequence(Sequence.PPQ, 480);
        // 120 bpm for two quarters (20 game ticks), then 60 bpm: a quarter is 20 game ticks.
        byte[] sixtyBpm = {0x0F, 0x42, 0x40};
        // The tempo change sits in its own track at MIDI tick 960, so the notes' track alone would
        // miss it.
        seq.createTrack().add(new MidiEvent(new MetaMessage(0x51, sixtyBpm, 3), 960));
        Track notes = seq.createTrack();
        // Two notes at tick 0 test both notesAtTick, which returns both, and beatsAtTick, which
        // keeps only the higher one, 67.
        note(notes, 0, 60);
        note(notes, 0, 67);
        note(notes, 480, 62);
        // 960 ticks at 120 bpm is one second, game tick 20, and the change to 60 bpm at this same
        // tick does not move the note.
        note(notes, 960, 64);
        // 20 game ticks plus one 60 bpm quarter of 20 gives game tick 40.
        note(notes, 1440, 65);
        // This note would fall on game tick 60. Skipping it keeps totalTicks at 40.
        note(notes, 1920, 0); // velocity 0 ends a note
        MidiSystem.write(seq, 1, songs.resolve("song.mid").toFile());

        MidiBeatmap map = new MidiLoader(songs).load("song");

        assertEquals(List.of(new SpawnEvent(60, 0), new SpawnEvent(67, 0)), map.notesAtTick(0));
        assertEquals(List.of(new SpawnEvent(67, 0)), map.beatsAtTick(0));
        assertEquals(List.of(new SpawnEvent(62, 0)), map.beatsAtTick(10));
        assertEquals(List.of(new SpawnEvent(64, 0)), map.notesAtTick(20));
        // No note falls on game tick 30.
        assertEquals(List.of(), map.beatsAtTick(30));
        assertEquals(List.of(new SpawnEvent(65, 0)), map.beatsAtTick(40));
        assertEquals(40, map.totalTicks());

        // 25 frames a second at 40 ticks a frame makes 1000 ticks a second, so tick 500 is half a
        // second, game tick 10.
        Sequence smpte = new Sequence(Sequence.SMPTE_25, 40); // 1000 ticks a second
        note(smpte.createTrack(), 500, 70);
        MidiSystem.write(smpte, 1, songs.resolve("smpte.mid").toFile());

        assertEquals(List.of(new SpawnEvent(70, 0)), new MidiLoader(songs).load("smpte").beatsAtTick(10));
        // A song id with no file fails while the file is read.
        assertThrows(Exception.class, () -> new MidiLoader(songs).load("missing"));
    }
}

/*
 * Turns a song file into a MidiBeatmap of note-ons keyed by game tick. It first scans every track,
 * collecting tempo changes into a tick-ordered map and note-ons with velocity above zero into a
 * list. Only once all tempos are known does it convert each note's MIDI tick to microseconds,
 * divide by one game tick's length and round. Notes that land on the same game tick share one
 * list, and every SpawnEvent gets heightOffset 0.
 */
package com.miverex.midi;

import com.miverex.songs.SongCatalog;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * Reads songs/&lt;songId&gt;.mid (the extension in any case) and places its notes on game ticks (20 a second)
 * by the file's tempo map.
 */
public final class MidiLoader {

    /**
     * 0x51 is the standard MIDI Set Tempo meta type. Its three data bytes give microseconds per
     * quarter note.
     */
    private static final int TEMPO = 0x51;
    /**
     * One game tick at 20 a second lasts 1,000,000 / 20 = 50,000 microseconds.
     */
    private static final double MICROS_PER_GAME_TICK = 50_000.0;

    private final Path songsDir;

    public MidiLoader(Path songsDir) {
        this.songsDir = songsDir;
    }

    public Path songsDir() {
        return songsDir;
    }

    /**
     * A missing or unreadable file fails in MidiSystem.getSequence with an IOException or
     * InvalidMidiDataException, which the caller gets.
     */
    public MidiBeatmap load(String songId) throws IOException, InvalidMidiDataException {
        Sequence seq = MidiSystem.getSequence(SongCatalog.songFile(songsDir, songId).toFile());

        // MIDI tick -> microseconds per quarter note, from every track.
        TreeMap<Long, Integer> tempos = new TreeMap<>();
        // Notes are only collected here, not converted. A tempo event in a later track must
        // already be in the map before any note's time is worked out.
        List<MidiEvent> noteOns = new ArrayList<>();
        for (Track track : seq.getTracks()) {
            for (int i = 0; i < track.size(); i++) {
                MidiEvent ev = track.get(i);
                if (ev.getMessage() instanceof MetaMessage meta && meta.getType() == TEMPO) {
                    byte[] d = meta.getData();
                    // The three bytes are read big-endian, so 0x0F 0x42 0x40 gives 1,000,000
                    // microseconds, which is 60 bpm. When two tracks set a tempo at the same tick,
                    // the later track's value wins.
                    tempos.put(ev.getTick(), ((d[0] & 0xFF) << 16) | ((d[1] & 0xFF) << 8) | (d[2] & 0xFF));
                } else if (ev.getMessage() instanceof ShortMessage sm
                        && sm.getCommand() == ShortMessage.NOTE_ON && sm.getData2() > 0) {
                    // A note-on with velocity 0 is a note-off in MIDI, so the condition above
                    // drops it.
                    noteOns.add(ev);
                }
            }
        }

        TreeMap<Long, List<MidiBeatmap.SpawnEvent>> notesByGameTick = new TreeMap<>();
        for (MidiEvent ev : noteOns) {
            // At 480 ticks per quarter and the default 500,000 microseconds, MIDI tick 480 gives
            // 500,000 microseconds, and 500,000 / 50,000 = game tick 10.
            long gameTick = Math.round(micros(seq, tempos, ev.getTick()) / MICROS_PER_GAME_TICK);
            int key = ((ShortMessage) ev.getMessage()).getData1();
            // Notes within one game tick keep the scan order: track order, then event order.
            // beatsAtTick later picks the highest of them.
            notesByGameTick.computeIfAbsent(gameTick, t -> new ArrayList<>()).add(new MidiBeatmap.SpawnEvent(key, 0));
        }
        return new MidiBeatmap(notesByGameTick);
    }

    /**
     * Walks the tempo changes at or before the tick, adding each span at the tempo in force, then
     * adds the rest up to the tick.
     */
    private static double micros(Sequence seq, TreeMap<Long, Integer> tempos, long tick) {
        int resolution = seq.getResolution();
        // For SMPTE the division type is frames per second and resolution is ticks per frame. With
        // 25 fps and 40 ticks per frame, tick 500 gives 500 * 1,000,000 / 1000 = 500,000
        // microseconds.
        if (seq.getDivisionType() != Sequence.PPQ) {
            // SMPTE: a fixed number of ticks per frame, frames per second by the division type.
            return tick * 1_000_000.0 / (seq.getDivisionType() * resolution);
        }
        double micros = 0;
        long at = 0;
        int perQuarter = 500_000; // 120 bpm until a tempo event
        // The headMap is inclusive, so a change exactly at the tick is applied and leaves a
        // remainder of zero. Example: a 60 bpm change at 960 with a note at 1440 (480 PPQ) gives
        // 960 ticks at 500,000 / 480 (1,000,000 microseconds) plus 480 at 1,000,000 / 480
        // (1,000,000 more), which is game tick 40.
        for (Map.Entry<Long, Integer> change : tempos.headMap(tick, true).entrySet()) {
            micros += (change.getKey() - at) * (double) perQuarter / resolution;
            at = change.getKey();
            perQuarter = change.getValue();
        }
        return micros + (tick - at) * (double) perQuarter / resolution;
    }
}

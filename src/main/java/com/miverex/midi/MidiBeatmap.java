package com.miverex.midi;

import java.util.List;
import java.util.NavigableMap;

/**
 * A song's notes placed on game ticks.
 */
public final class MidiBeatmap {

    /** lane is the MIDI note number. */
    public record SpawnEvent(int lane, int heightOffset) {}

    private final NavigableMap<Long, List<SpawnEvent>> notesByTick;

    MidiBeatmap(NavigableMap<Long, List<SpawnEvent>> notesByTick) {
        this.notesByTick = notesByTick;
    }

    public List<SpawnEvent> notesAtTick(long tick) {
        return notesByTick.getOrDefault(tick, List.of());
    }

    /** One rhythm block for a tick with notes: its highest note. */
    public List<SpawnEvent> beatsAtTick(long tick) {
        SpawnEvent top = null;
        for (SpawnEvent ev : notesAtTick(tick)) {
            if (top == null || ev.lane() > top.lane()) {
                top = ev;
            }
        }
        return top == null ? List.of() : List.of(top);
    }

    public long totalTicks() {
        return notesByTick.isEmpty() ? 0 : notesByTick.lastKey();
    }
}

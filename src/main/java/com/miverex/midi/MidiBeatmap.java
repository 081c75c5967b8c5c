package com.miverex.midi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * A song's notes placed on game ticks.
 */
public final class MidiBeatmap {

    /** lane is the MIDI note number. */
    public record SpawnEvent(int lane, int heightOffset) {}

    private final NavigableMap<Long, List<SpawnEvent>> notesByTick = new TreeMap<>();

    MidiBeatmap(Map<Long, List<Integer>> notes) {
        notes.forEach((tick, keys) -> {
            List<SpawnEvent> events = new ArrayList<>();
            for (int key : keys) {
                events.add(new SpawnEvent(key, 0));
            }
            notesByTick.put(tick, List.copyOf(events));
        });
    }

    /** Every note that starts on that tick. */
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

    /** The tick of the last note. */
    public long totalTicks() {
        return notesByTick.isEmpty() ? 0 : notesByTick.lastKey();
    }
}

/*
 * Maps each difficulty to a tick count from the plugin config, falling back to fixed values from
 * 60 for EASY down to 20 for EXPERT.
 */
package com.miverex.difficulty;

import com.miverex.MiveRexPlugin;

/**
 * How long a rhythm block stands before it expires, per difficulty.
 */
public final class DifficultyService {

    private final MiveRexPlugin plugin;

    public DifficultyService(MiveRexPlugin plugin) {
        this.plugin = plugin;
    }

    public int ttlTicks(Difficulty difficulty) {
        // There is no default branch, so a new Difficulty constant won't compile until it gets a
        // fallback here.
        int fallback = switch (difficulty) {
            case EASY -> 60;
            case NORMAL -> 40;
            case HARD -> 30;
            case EXPERT -> 20;
        };
        // For example, HARD reads difficulty.hard.ttl_ticks and gets 30 when that key is absent or
        // not a number.
        return plugin.getConfig().getInt("difficulty." + difficulty.id() + ".ttl_ticks", fallback);
    }
}

/*
 * Holds one player's state for an arena run. The ids and the starting location and game mode are
 * fixed when the session is made. Score and combo change through hit and miss.
 */
package com.miverex.arenas.runtime;

import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;

public final class ArenaSession {
    private final UUID playerId;
    private final String arenaId;
    private final String songId;
    private final Location startLocation;
    private final GameMode startGameMode;

    private int score;
    private int combo;
    private int bestCombo;
    /**
     * -1 means no hit has been recorded yet; each hit overwrites it with the tick it was given.
     */
    private long lastHitTick = -1;

    public ArenaSession(UUID playerId, String arenaId, String songId, Location startLocation, GameMode startGameMode) {
        this.playerId = playerId;
        this.arenaId = arenaId;
        this.songId = songId;
        this.startLocation = startLocation;
        this.startGameMode = startGameMode;
    }

    public UUID playerId() {
        return playerId;
    }

    public String arenaId() {
        return arenaId;
    }

    public String songId() {
        return songId;
    }

    public Location startLocation() {
        return startLocation;
    }

    public GameMode startGameMode() {
        return startGameMode;
    }

    public int score() {
        return score;
    }

    public int combo() {
        return combo;
    }

    public int bestCombo() {
        return bestCombo;
    }

    public long lastHitTick() {
        return lastHitTick;
    }

    /**
     * Each hit raises the combo, then adds 10 plus the combo capped at 50. The first hit scores
     * 11, the tenth 20, and every hit from the 50th on scores 60. bestCombo keeps the highest
     * combo reached.
     */
    public void hit(long tick) {
        this.lastHitTick = tick;
        this.combo++;
        if (combo > bestCombo) bestCombo = combo;
        this.score += 10 + Math.min(50, combo);
    }

    /**
     * A miss only resets the running combo; score and bestCombo are kept.
     */
    public void miss() {
        this.combo = 0;
    }
}

/*
 * Checks two scoring rules. The first is ArenaSession's arithmetic for hits, the combo cap, misses
 * and the best combo. The second is ScoreService's per-song ranking, which keeps one best score
 * per player, sorts highest first and keeps at most ten.
 */
package com.miverex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miverex.arenas.runtime.ArenaSession;
import com.miverex.score.ScoreService;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.bukkit.GameMode;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScoringRulesTest {

    @Test
    void aHitScoresTenPlusTheComboAtMostFiftyMoreAndAMissResetsTheCombo() {
        ArenaSession session = new ArenaSession(UUID.randomUUID(), "a1", "demo", null, GameMode.SURVIVAL);
        // With 61 hits in a row, each hit scores 10 plus its combo, capped at 50.
        for (int i = 0; i < 61; i++) {
            session.hit(i);
        }
        // 1+2+…+50 = 1275 and 11×50 = 550, so the bonuses total 1825 and the score is 610 + 1825.
        int bonuses = 50 * 51 / 2 + 11 * 50; // combos 1..50, then 50 for the last 11
        assertEquals(610 + bonuses, session.score());
        // The miss resets the combo. The best combo stays 61, and the next hit adds only 10 + 1.
        session.miss();
        session.hit(0);
        assertEquals(61, session.bestCombo());
        assertEquals(610 + bonuses + 11, session.score());
    }

    @Test
    void theRankingKeepsEachPlayersBestHighestFirstTenAtMost(@TempDir Path dir) {
        // The server gives Steve a known name, which the ranking shows.
        TestServer server = new TestServer(dir);
        ScoreService scores = new ScoreService(dir.resolve("scores.yml").toFile());
        // Twelve players score 10 to 120, so the cap of ten drops 10, 20 and 30.
        for (int i = 1; i <= 12; i++) {
            scores.submit("demo", new UUID(0, i), i * 10);
        }
        UUID steve = server.player("Steve").getUniqueId();
        scores.submit("demo", steve, 55);
        // The lower 5 does not replace Steve's 55.
        scores.submit("demo", steve, 5);

        List<ScoreService.Entry> top = scores.top("demo");
        assertEquals(List.of(120, 110, 100, 90, 80, 70, 60, 55, 50, 40), top.stream().map(ScoreService.Entry::score).toList());
        assertEquals("Steve", top.get(7).playerName());
        assertEquals(new UUID(0, 12).toString(), top.get(0).playerName()); // never seen: no name
    }
}

package com.miverex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miverex.arenas.runtime.ArenaSession;
import com.miverex.score.ScoreService;

import java.io.File;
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
        session.hit(1);
        session.hit(2);
        assertEquals(11 + 12, session.score());

        session.miss();
        session.hit(3);
        assertEquals(23 + 11, session.score());
        assertEquals(2, session.bestCombo());

        for (int i = 0; i < 60; i++) {
            session.hit(i);
        }
        int before = session.score();
        session.hit(99);
        assertEquals(before + 60, session.score());
    }

    @Test
    void theRankingKeepsEachPlayersBestHighestFirstTenAtMost(@TempDir Path dir) {
        TestServer server = new TestServer(dir);
        File file = dir.resolve("scores.yml").toFile();
        ScoreService scores = new ScoreService(file);
        for (int i = 1; i <= 12; i++) {
            scores.submit("demo", new UUID(0, i), i * 10);
        }
        UUID steve = server.player("Steve").getUniqueId();
        scores.submit("demo", steve, 55);
        scores.submit("demo", steve, 5);

        List<ScoreService.Entry> top = scores.top("demo");
        assertEquals(List.of(120, 110, 100, 90, 80, 70, 60, 55, 50, 40), top.stream().map(ScoreService.Entry::score).toList());
        assertEquals("Steve", top.get(7).playerName());
        assertEquals(new UUID(0, 12).toString(), top.get(0).playerName()); // never seen: no name

        scores.save();
        ScoreService reloaded = new ScoreService(file);
        reloaded.load();
        assertEquals(top, reloaded.top("demo"));
    }
}

/*
 * Keeps each song's best ten scores in memory and reads and writes them as YAML lists under
 * songs.<songId>.top in one file. load replaces the whole table from the file, and save rewrites
 * the file from the table. submit changes memory only, so a save is needed to keep a submission.
 * Lists are held sorted from the highest score down.
 */
package com.miverex.score;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public final class ScoreService {
    public record Entry(UUID playerId, String playerName, int score) {}

    private final File file;
    private final Map<String, List<Entry>> topBySongId = new HashMap<>();

    public ScoreService(File file) {
        this.file = file;
    }

    public void load() {
        topBySongId.clear();
        // A missing file leaves the table empty rather than failing.
        if (!file.exists()) return;
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection songs = yml.getConfigurationSection("songs");
        if (songs == null) return;

        // a dotted song id is saved as nested sections: each section that holds a "top" list is a song
        for (String songId : songs.getKeys(true)) {
            ConfigurationSection s = songs.getConfigurationSection(songId);
            // Deep keys also include paths such as a.b.top, which hold lists rather than sections
            // and are skipped here. A song a.b is found at its own section a.b, and its parent a
            // is skipped because it has no top list.
            if (s == null || s.get("top") == null) continue;
            List<Map<?, ?>> list = s.getMapList("top");
            List<Entry> entries = new ArrayList<>();
            for (Map<?, ?> m : list) {
                Object pid = m.get("playerId");
                Object pname = m.get("playerName");
                Object score = m.get("score");
                // An entry with a missing or wrongly typed field, or an unparsable player id, is
                // dropped silently; a score is cut to an int.
                if (!(pid instanceof String ps)) continue;
                if (!(pname instanceof String pns)) continue;
                if (!(score instanceof Number n)) continue;
                try {
                    entries.add(new Entry(UUID.fromString(ps), pns, n.intValue()));
                } catch (IllegalArgumentException ignored) {}
            }
            entries.sort(Comparator.comparingInt(Entry::score).reversed());
            if (entries.size() > 10) entries = entries.subList(0, 10);
            topBySongId.put(songId, entries);
        }
    }

    public void save() {
        YamlConfiguration yml = new YamlConfiguration();
        for (var e : topBySongId.entrySet()) {
            String songId = e.getKey();
            List<Entry> entries = e.getValue();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Entry ent : entries) {
                Map<String, Object> m = new HashMap<>();
                m.put("playerId", ent.playerId().toString());
                m.put("playerName", ent.playerName());
                m.put("score", ent.score());
                out.add(m);
            }
            // Dots in a song id become nested sections here, which matches what load walks. The
            // file is written fresh, so songs no longer in the table disappear from it.
            yml.set("songs." + songId + ".top", out);
        }
        try {
            yml.save(file);
        } catch (IOException e) {
            Bukkit.getLogger().severe("Could not save the scores: " + e.getMessage());
        }
    }

    public List<Entry> top(String songId) {
        return topBySongId.getOrDefault(songId, List.of());
    }

    public void submit(String songId, UUID playerId, int score) {
        OfflinePlayer op = Bukkit.getOfflinePlayer(playerId);
        // Falls back to the UUID text when the server has no name for the player.
        String name = op.getName() != null ? op.getName() : playerId.toString();
        List<Entry> entries = new ArrayList<>(topBySongId.getOrDefault(songId, List.of()));
        entries.add(new Entry(playerId, name, score));
        entries.sort(Comparator.comparingInt(Entry::score).reversed());
        // keep best entry per player
        Map<UUID, Entry> best = new HashMap<>();
        for (Entry e : entries) {
            Entry cur = best.get(e.playerId());
            // Strict greater-than keeps the earlier of two equal scores. For example, A 500 and B
            // 300 plus a new A 700 become A 700 and B 300.
            if (cur == null || e.score() > cur.score()) best.put(e.playerId(), e);
        }
        entries = new ArrayList<>(best.values());
        // HashMap values come back in no set order, so the list is sorted again before it is cut
        // to ten.
        entries.sort(Comparator.comparingInt(Entry::score).reversed());
        if (entries.size() > 10) entries = entries.subList(0, 10);
        topBySongId.put(songId, entries);
    }
}

/*
 * Keeps an on/off flag per song id in a YAML state file and combines it with the .mid files found
 * in a songs folder. load fills the in-memory map from the file, and save writes the whole map
 * back, so toggle and delete change only memory until save is called. An id with no stored flag
 * counts as enabled everywhere. listAll reads the folder again on every call instead of caching
 * it.
 */
package com.miverex.songs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public final class SongCatalog {
    public record Song(String id, String fileName, boolean enabled) {}

    private final Path songsDir;
    private final File stateFile;
    /**
     * Holds only ids loaded from the file or toggled since; reading a missing id gives enabled.
     */
    private final Map<String, Boolean> enabledById = new HashMap<>();

    public SongCatalog(Path songsDir, File stateFile) {
        this.songsDir = songsDir;
        this.stateFile = stateFile;
    }

    public void load() {
        // Cleared first so that a reload drops flags no longer in the file; a missing file or
        // songs section leaves every song enabled.
        enabledById.clear();
        if (!stateFile.exists()) return;
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(stateFile);
        ConfigurationSection sec = yml.getConfigurationSection("songs");
        if (sec == null) return;
        // a dotted id is saved as nested sections: its key ends in ".enabled" at any depth
        for (String key : sec.getKeys(true)) {
            if (!key.endsWith(".enabled")) continue;
            // For the key "a.b.enabled" the id is "a.b"; a value that is not a boolean falls back
            // to true.
            enabledById.put(key.substring(0, key.length() - ".enabled".length()), sec.getBoolean(key, true));
        }
    }

    public void save() {
        // A fresh configuration, so the file ends up holding exactly the current map and nothing
        // else.
        YamlConfiguration yml = new YamlConfiguration();
        for (Map.Entry<String, Boolean> e : enabledById.entrySet()) {
            yml.set("songs." + e.getKey() + ".enabled", e.getValue());
        }
        try {
            yml.save(stateFile);
        } catch (IOException e) {
            // A failed write is logged and swallowed, and the in-memory flags stay as they are.
            Bukkit.getLogger().severe("Could not save the song states: " + e.getMessage());
        }
    }

    public List<Song> listAll() {
        File dir = songsDir.toFile();
        File[] files = dir.listFiles((folder, fileName) -> fileName.toLowerCase().endsWith(".mid"));
        // listFiles gives null when the folder is missing or cannot be listed, which yields an
        // empty list.
        if (files == null) return List.of();

        List<Song> out = new ArrayList<>();
        for (File file : files) {
            String name = file.getName();
            // Skips a file named just ".mid", which would give an empty id.
            if (name.length() <= 4) continue;
            // id is the file name without the ".mid" extension
            String id = name.substring(0, name.length() - 4);
            boolean enabled = enabledById.getOrDefault(id, true);
            out.add(new Song(id, name, enabled));
        }
        // Case-insensitive order, so "b" sorts between "A" and "C".
        out.sort((a, b) -> String.CASE_INSENSITIVE_ORDER.compare(a.id(), b.id()));
        return out;
    }

    public List<Song> listEnabled() {
        List<Song> all = listAll();
        List<Song> out = new ArrayList<>();
        for (Song s : all) {
            if (s.enabled()) out.add(s);
        }
        return out;
    }

    public boolean toggle(String id) {
        // An id with no flag counts as enabled, so its first toggle stores false.
        boolean next = !enabledById.getOrDefault(id, true);
        enabledById.put(id, next);
        return next;
    }

    public boolean isEnabled(String id) {
        return enabledById.getOrDefault(id, true);
    }

    public boolean delete(String id) {
        File file = songFile(songsDir, id).toFile();
        boolean existed = file.exists();
        // A file that is already gone counts as success, so its flag is still dropped; a failed
        // delete keeps the flag.
        boolean ok = !existed || file.delete();
        if (ok) enabledById.remove(id);
        // True only when a file existed and was removed.
        return ok && existed;
    }

    /** The song's file: listAll takes the ".mid" extension in any case, so every look-up does too. */
    public static Path songFile(Path songsDir, String id) {
        File[] files = songsDir.toFile().listFiles((folder, fileName) -> fileName.length() == id.length() + 4
                && fileName.startsWith(id) && fileName.toLowerCase().endsWith(".mid"));
        // Falls back to id + ".mid" in the folder when nothing matches, so delete then sees a file
        // that does not exist.
        return files == null || files.length == 0 ? songsDir.resolve(id + ".mid") : files[0].toPath();
    }

    public Path songsDir() {
        return songsDir;
    }
}

package com.miverex.i18n;

import com.miverex.MiveRexPlugin;

import java.io.File;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Player-facing texts from messages.yml in the data folder.
 */
public final class Messages {

    private final MiveRexPlugin plugin;
    private YamlConfiguration texts = new YamlConfiguration();

    public Messages(MiveRexPlugin plugin) {
        this.plugin = plugin;
    }

    public void load() {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        if (!file.exists()) {
            plugin.saveResource("messages.yml", false);
        }
        texts = YamlConfiguration.loadConfiguration(file);
    }

    /** The text at the key, coloured; the key itself when the file lacks it, so a gap shows instead of failing. */
    public String raw(String key) {
        return ChatColor.translateAlternateColorCodes('&', texts.getString(key, key));
    }

    public String format(String key, Map<String, String> values) {
        String text = raw(key);
        for (Map.Entry<String, String> e : values.entrySet()) {
            text = text.replace("{" + e.getKey() + "}", e.getValue());
        }
        return text;
    }
}

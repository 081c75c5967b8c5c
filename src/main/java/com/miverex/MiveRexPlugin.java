/*
 * Starts the plugin and wires it together. On enable it writes the default config and loads
 * messages, then refuses to start unless WorldGuard and a WorldEdit variant are enabled. Otherwise
 * it builds the shared services in dependency order and hands the same instances to every menu,
 * listener and command executor, so they all see one inventory store, one score service and one
 * runtime. On disable it stops running arenas, shuts the menus down and persists songs, scores and
 * the config. Any field whose setup was never reached stays null, which is why onDisable checks
 * each one.
 */
package com.miverex;

import com.miverex.arenas.ArenaManager;
import com.miverex.arenas.gui.ArenaSelectorMenu;
import com.miverex.arenas.gui.DifficultyMenu;
import com.miverex.arenas.runtime.ArenaRuntimeService;
import com.miverex.arenas.snapshot.ArenaSnapshotService;
import com.miverex.commands.ArenaAdminCommand;
import com.miverex.commands.ArenasCommand;
import com.miverex.commands.RythmCommand;
import com.miverex.commands.SoundsCommand;
import com.miverex.commands.TopCommand;
import com.miverex.i18n.Messages;
import com.miverex.inventory.PlayerInventoryStore;
import com.miverex.listeners.PlayerSafetyListener;
import com.miverex.listeners.RhythmGameplayListener;
import com.miverex.rythm.gui.RythmArenaMenu;
import com.miverex.score.ScoreService;
import com.miverex.songs.SongCatalog;
import com.miverex.songs.gui.SoundsAdminMenu;
import com.miverex.worldedit.WorldEditFacade;
import com.miverex.worldguard.WorldGuardFacade;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public final class MiveRexPlugin extends JavaPlugin {

    private ArenaManager arenaManager;
    private ArenaSnapshotService snapshotService;
    private PlayerInventoryStore inventoryStore;
    private ArenaRuntimeService runtimeService;
    private ScoreService scoreService;
    private Messages messages;
    private DifficultyMenu difficultyMenu;
    private RythmArenaMenu rythmArenaMenu;
        private SongCatalog songCatalog;
        private SoundsAdminMenu soundsAdminMenu;

    @Override
    public void onEnable() {
        // Writes the bundled config only when none exists yet, before anything below reads
        // configuration.
        this.saveDefaultConfig();

        // Messages are loaded before the dependency checks because the error text logged there
        // comes from them.
        this.messages = new Messages(this);
        this.messages.load();

        // Hard-require WorldGuard + WorldEdit/FAWE before the plugin starts.
        if (!isPluginPresent("WorldGuard")) {
            // Message text may carry colour codes, which are stripped for the console log.
            getLogger().severe(stripColors(messages.raw("errors.worldguard_required")));
            // After disabling, the early return leaves every later field null; onDisable relies on
            // its null checks for this case.
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }
        // Either WorldEdit or FastAsyncWorldEdit satisfies the requirement.
        if (!isPluginPresent("WorldEdit") && !isPluginPresent("FastAsyncWorldEdit")) {
            getLogger().severe(stripColors(messages.raw("errors.worldedit_required")));
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        // Arenas are loaded before the runtime service and menus that receive the manager; arenas
        // whose world is not loaded at this moment are skipped.
        this.arenaManager = new ArenaManager(this);
        this.arenaManager.load();

        this.snapshotService = new ArenaSnapshotService();
        this.inventoryStore = new PlayerInventoryStore();
        // Scores live in scores.yml in the data folder; they are read here and written back in
        // onDisable.
        this.scoreService = new ScoreService(new File(getDataFolder(), "scores.yml"));
        this.scoreService.load();
                this.runtimeService = new ArenaRuntimeService(this, arenaManager, snapshotService, scoreService, inventoryStore, messages);

                // Song catalog
                if (!getDataFolder().exists()) {
                        if (!getDataFolder().mkdirs()) {
                                getLogger().warning("Failed to create plugin data folder.");
                        }
                }
                File songs = getDataFolder().toPath().resolve("songs").toFile();
                if (!songs.exists() && !songs.mkdirs()) {
                        getLogger().warning("Failed to create songs folder: " + songs);
                }
                // The catalog reads from the songs folder and keeps its metadata in songs.yml,
                // which onDisable saves.
                this.songCatalog = new SongCatalog(getDataFolder().toPath().resolve("songs"), new File(getDataFolder(), "songs.yml"));
                this.songCatalog.load();

        // ArenaSelectorMenu registers itself as a listener in its constructor, unlike
        // DifficultyMenu, which needs an explicit register call.
        ArenaSelectorMenu menu = new ArenaSelectorMenu(this, arenaManager);
        ArenasCommand arenasCommand = new ArenasCommand(menu, messages);
        // getCommand returns null for a command not declared for this plugin; the executor is then
        // silently not set, and the same pattern repeats for every command below.
        PluginCommand arenasCmd = getCommand("rmarenas");
        if (arenasCmd != null) {
            arenasCmd.setExecutor(arenasCommand);
        }

                // Read once at enable with a default of true; a later config change needs a
                // restart to reach the listener.
                boolean breakParticles = getConfig().getBoolean("rhythm.particles.break", true);
                Bukkit.getPluginManager().registerEvents(new RhythmGameplayListener(arenaManager, runtimeService, inventoryStore, scoreService, messages, breakParticles), this);
        Bukkit.getPluginManager().registerEvents(new PlayerSafetyListener(this.inventoryStore), this);

                this.difficultyMenu = new DifficultyMenu(messages);
        // Must be registered before any difficulty menu can react to clicks or closes.
        this.difficultyMenu.register(this);

        // Receives the one DifficultyMenu instance, whose per-player callbacks are shared with the
        // admin command.
        this.rythmArenaMenu = new RythmArenaMenu(this, messages, arenaManager, runtimeService, inventoryStore, difficultyMenu);
                this.soundsAdminMenu = new SoundsAdminMenu(this, messages, songCatalog);

        ArenaAdminCommand adminCommand = new ArenaAdminCommand(
                this,
                arenaManager,
                new WorldEditFacade(),
                new WorldGuardFacade(),
                snapshotService,
                inventoryStore,
                runtimeService,
                difficultyMenu
        );
        PluginCommand adminCmd = getCommand("rmadmin");
        if (adminCmd != null) {
            adminCmd.setExecutor(adminCommand);
        }

        PluginCommand topCmd = getCommand("rmtop");
        if (topCmd != null) {
            topCmd.setExecutor(new TopCommand(scoreService, messages));
        }

        PluginCommand playCmd = getCommand("rmplay");
        if (playCmd != null) {
            playCmd.setExecutor(new RythmCommand(rythmArenaMenu));
        }

                PluginCommand soundsCmd = getCommand("rmsounds");
                if (soundsCmd != null) {
                        soundsCmd.setExecutor(new SoundsCommand(soundsAdminMenu, messages));
                }
    }

    @Override
    public void onDisable() {
                // Running arenas are stopped first, before the menus are shut down and any state
                // is written.
                if (runtimeService != null) {
                runtimeService.stopAll();
        }

        if (difficultyMenu != null) {
            difficultyMenu.shutdown();
        }

        if (rythmArenaMenu != null) {
            rythmArenaMenu.shutdown();
        }

            if (soundsAdminMenu != null) {
                soundsAdminMenu.shutdown();
            }

                // Persisted here only; the catalog, scores and config are saved just on disable.
                if (songCatalog != null) {
                        songCatalog.save();
                }

                if (scoreService != null) {
            scoreService.save();
        }

        // Writes the plugin config back to disk; ArenaManager keeps no separate arena file.
        if (arenaManager != null) {
            arenaManager.save();
        }
    }

    public Messages messages() {
        return messages;
    }

    /**
     * Used only for console logging, where colour codes would show as raw characters.
     */
    private static String stripColors(String s) {
        return ChatColor.stripColor(s);
    }

    public ArenaManager arenas() {
        return arenaManager;
    }

    /**
     * A plugin that is installed but failed to enable counts as absent.
     */
    private boolean isPluginPresent(String name) {
        Plugin p = Bukkit.getPluginManager().getPlugin(name);
        return p != null && p.isEnabled();
    }
}

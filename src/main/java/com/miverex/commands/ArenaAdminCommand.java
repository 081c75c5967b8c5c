/*
 * Handles the arena admin command, which only players may run. The first argument picks a
 * subcommand, and each handler parses the rest. Creating an arena turns the player's flat
 * selection into a region, writes the arena into the plugin config, reloads the arena list and
 * snapshots blocks from the floor up 60 blocks; reset restores that same range. Joining needs a
 * running arena, saves the inventory once and hands out a kit, while leave and restart end
 * sessions and give stored inventories back. Every path returns true.
 */
package com.miverex.commands;

import com.miverex.MiveRexPlugin;
import com.miverex.arenas.Arena;
import com.miverex.arenas.ArenaManager;
import com.miverex.arenas.gui.DifficultyMenu;
import com.miverex.arenas.runtime.ArenaRuntimeService;
import com.miverex.arenas.runtime.ArenaSession;
import com.miverex.arenas.snapshot.ArenaSnapshotService;
import com.miverex.i18n.Messages;
import com.miverex.inventory.PlayerInventoryStore;
import com.miverex.songs.SongCatalog;
import com.miverex.worldedit.WorldEditFacade;
import com.miverex.worldguard.WorldGuardFacade;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class ArenaAdminCommand implements CommandExecutor {

    private final MiveRexPlugin plugin;
    private final ArenaManager arenas;
    private final WorldEditFacade worldEdit;
    private final WorldGuardFacade worldGuard;
    private final ArenaSnapshotService snapshots;
    private final PlayerInventoryStore inventoryStore;
    private final ArenaRuntimeService runtime;
    private final Messages messages;
    private final DifficultyMenu difficultyMenu;

    public ArenaAdminCommand(MiveRexPlugin plugin,
                             ArenaManager arenas,
                             WorldEditFacade worldEdit,
                             WorldGuardFacade worldGuard,
                             ArenaSnapshotService snapshots,
                             PlayerInventoryStore inventoryStore,
                             ArenaRuntimeService runtime,
                             DifficultyMenu difficultyMenu) {
        this.plugin = plugin;
        this.arenas = arenas;
        this.worldEdit = worldEdit;
        this.worldGuard = worldGuard;
        this.snapshots = snapshots;
        this.inventoryStore = inventoryStore;
        this.runtime = runtime;
        this.messages = plugin.messages();
        this.difficultyMenu = difficultyMenu;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player p)) {
            sender.sendMessage(messages.raw("errors.players_only"));
            return true;
        }

        if (args.length == 0) {
            // The usage text lists five subcommands; restart, start and stop are also dispatched
            // below.
            p.sendMessage("Usage: /rmadmin <create|setspawn|join|leave|reset>");
            return true;
        }

        // Only the subcommand name is lowercased here; each handler lowercases arena ids itself.
        return switch (args[0].toLowerCase()) {
            case "create" -> handleCreate(p, args);
            case "setspawn" -> handleSetSpawn(p, args);
            case "join" -> handleJoin(p, args);
            case "leave" -> handleLeave(p);
            case "reset" -> handleReset(p, args);
            case "restart" -> handleRestart(p, args);
            case "start" -> handleStart(p, args);
            case "stop" -> handleStop(p, args);
            default -> {
                p.sendMessage(messages.raw("errors.unknown_subcommand"));
                yield true;
            }
        };
    }

    private boolean handleStart(Player p, String[] args) {
        if (args.length < 3) {
            p.sendMessage("Usage: /rmadmin start <arenaId> <songId>");
            p.sendMessage("MIDI path: plugins/MiveRex/songs/<songId>.mid");
            return true;
        }

        String arenaId = args[1].toLowerCase();
        // The arena id is lowercased to match how create stores it, while the song id keeps its
        // case because it names a file.
        String songId = args[2];

        // The song file is checked before the menu opens, so a missing song fails right away
        // without asking for a difficulty.
        File f = SongCatalog.songFile(runtime.songsDir(), songId).toFile();
        if (!f.exists()) {
            p.sendMessage(messages.format("errors.midi_missing", Map.of("song", songId)));
            return true;
        }

        // The run starts only once the player picks a difficulty. The callback then reports
        // failure or success to that player.
        difficultyMenu.open(p, (player, difficulty) -> {
            boolean ok = runtime.start(arenaId, songId, difficulty);
            if (!ok) {
                player.sendMessage(messages.raw("errors.start_failed"));
                return;
            }
            player.sendMessage(messages.format("arena.started",
                    Map.of("song", songId, "arena", arenaId)));
        });

        return true;
    }

    private boolean handleStop(Player p, String[] args) {
        if (args.length < 2) {
            p.sendMessage("Usage: /rmadmin stop <arenaId>");
            return true;
        }

        String arenaId = args[1].toLowerCase();
        // The boolean result picks between the stopped and not-running messages.
        boolean ok = runtime.stop(arenaId, true);
        p.sendMessage(ok
                ? messages.format("arena.stopped", Map.of("arena", arenaId))
                : messages.format("arena.not_running", Map.of("arena", arenaId)));
        return true;
    }

    private boolean handleCreate(Player p, String[] args) {
        if (args.length < 2) {
            p.sendMessage("Usage: /rmadmin create <id> [displayName...]");
            return true;
        }

        Optional<WorldEditFacade.FlatSelection> selOpt = worldEdit.getFlatSelection(p);
        if (selOpt.isEmpty()) {
            p.sendMessage(messages.raw("errors.selection_required"));
            return true;
        }

        String id = args[1].toLowerCase();
        // Every word after the id is joined with spaces to form the display name, and with no
        // extra words the id is used. For "create ring Big Ring", the name is "Big Ring".
        String displayName = args.length >= 3 ? String.join(" ", List.of(args).subList(2, args.length)) : id;

        WorldEditFacade.FlatSelection sel = selOpt.get();

        // abs plus one counts blocks inclusively whatever the corner order. Corners at x 10 and x
        // 12 give a width of 3, the smallest size accepted.
        int width = Math.abs(sel.maxX() - sel.minX()) + 1;
        int depth = Math.abs(sel.maxZ() - sel.minZ()) + 1;
        if (width < 3 || depth < 3) {
            p.sendMessage("§cLa arena debe ser al menos de 3x3 bloques. (Recomendado: 5x5 o 7x3 para un buen gameplay)");
            return true;
        }

        // The region id is the arena id with a fixed prefix, so the same arena id always yields
        // the same region id.
        String regionId = "rhythm_" + id;
        boolean ok = worldGuard.upsertArenaRegion(sel.world(), regionId, sel.minX(), sel.minZ(), sel.maxX(), sel.maxZ());
        if (!ok) {
            p.sendMessage(messages.raw("errors.wg_region_failed"));
            return true;
        }

        // The arenas section is created on first use, so a config without one still accepts the
        // first arena.
        ConfigurationSection arenasSec = plugin.getConfig().getConfigurationSection("arenas");
        if (arenasSec == null) {
            arenasSec = plugin.getConfig().createSection("arenas");
        }

        // createSection on an id that already exists replaces that arena's whole entry.
        ConfigurationSection a = arenasSec.createSection(id);
        a.set("name", displayName);
        a.set("world", sel.world().getName());
        a.set("region", regionId);
        a.set("floor.y", sel.y());
        a.set("floor.min.x", sel.minX());
        a.set("floor.min.z", sel.minZ());
        a.set("floor.max.x", sel.maxX());
        a.set("floor.max.z", sel.maxZ());

        // Spawn defaults to current player location
        a.set("spawn.x", p.getLocation().getX());
        a.set("spawn.y", p.getLocation().getY());
        a.set("spawn.z", p.getLocation().getZ());
        // Yaw and pitch are floats and are stored as doubles.
        a.set("spawn.yaw", (double) p.getLocation().getYaw());
        a.set("spawn.pitch", (double) p.getLocation().getPitch());

        // The config is saved and the arenas reloaded before the lookup below, so that the lookup
        // can find the arena just written.
        plugin.saveConfig();
        arenas.load();

        // Capture a snapshot immediately so /rmadmin reset works.
        Arena created = arenas.get(id).orElse(null);
        if (created != null) {
            // The snapshot covers the floor and the 60 blocks above it, the same range that reset
            // restores; a floor at 64 captures y 64 through 124.
            snapshots.capture(created, created.floorY(), created.floorY() + 60);
        }

        p.sendMessage(messages.format("arena.created", Map.of("arena", id, "region", regionId)));
        return true;
    }

    private boolean handleSetSpawn(Player p, String[] args) {
        if (args.length < 2) {
            p.sendMessage("Usage: /rmadmin setspawn <id>");
            return true;
        }

        String id = args[1].toLowerCase();
        // The arena is read from the config itself rather than from the loaded list. Only the
        // spawn keys change, and the rest of the entry is kept.
        ConfigurationSection a = plugin.getConfig().getConfigurationSection("arenas." + id);
        if (a == null) {
            p.sendMessage(messages.format("errors.arena_not_found", Map.of("arena", id)));
            return true;
        }

        a.set("spawn.x", p.getLocation().getX());
        a.set("spawn.y", p.getLocation().getY());
        a.set("spawn.z", p.getLocation().getZ());
        a.set("spawn.yaw", (double) p.getLocation().getYaw());
        a.set("spawn.pitch", (double) p.getLocation().getPitch());

        plugin.saveConfig();
        arenas.load();
        p.sendMessage(messages.format("arena.spawn_updated", Map.of("arena", id)));
        return true;
    }

    private boolean handleJoin(Player p, String[] args) {
        if (args.length < 2) {
            p.sendMessage("Usage: /rmadmin join <id>");
            return true;
        }

        String id = args[1].toLowerCase();
        Arena arena = arenas.get(id).orElse(null);
        if (arena == null) {
            p.sendMessage(messages.format("errors.arena_not_found", Map.of("arena", id)));
            return true;
        }

        // Make sure an arena session is running before letting players enter.
        if (runtime.running(arena.id()).isEmpty()) {
            p.sendMessage(messages.raw("errors.arena_not_running"));
            return true;
        }

        // The per-player session is set up only after the arena is known to be running. The
        // player's current location and game mode are stored as its start values.
        runtime.ensurePlayerSession(p.getUniqueId(), arena.id(), p.getLocation(), p.getGameMode());

        // Save the inventory once, then replace it with the arena kit.
        if (!inventoryStore.hasSaved(p)) {
            inventoryStore.save(p);
        }
        p.getInventory().clear();
        // Armour slots are emptied separately, since clear is followed by this explicit armour
        // reset.
        p.getInventory().setArmorContents(null);

        ItemStack pick = new ItemStack(Material.DIAMOND_PICKAXE);
        ItemMeta meta = pick.getItemMeta();
        if (meta != null) {
            meta.setDisplayName("Rhythm Pick");
            pick.setItemMeta(meta);
        }
        p.getInventory().addItem(pick);
        p.updateInventory();

        // The previous game mode was recorded in the session above before it is changed to
        // adventure here.
        p.setGameMode(GameMode.ADVENTURE);
        p.teleport(arena.spawn());

        p.sendMessage(messages.format("arena.joined", Map.of("name", arena.displayName())));
        return true;
    }

    private boolean handleLeave(Player p) {
        // Without a stored inventory nothing else happens, so the session is not surrendered
        // either.
        if (!inventoryStore.hasSaved(p)) {
            p.sendMessage(messages.raw("errors.no_saved_inventory"));
            return true;
        }

        // End the player's arena session before restoring the inventory.
        runtime.surrender(p.getUniqueId());

        inventoryStore.restore(p);
        p.sendMessage(messages.raw("arena.inventory_restored"));
        return true;
    }

    private boolean handleReset(Player p, String[] args) {
        if (args.length < 2) {
            p.sendMessage("Usage: /rmadmin reset <id>");
            return true;
        }

        String id = args[1].toLowerCase();
        Arena arena = arenas.get(id).orElse(null);
        if (arena == null) {
            p.sendMessage(messages.format("errors.arena_not_found", Map.of("arena", id)));
            return true;
        }

        // Clear the arena's runtime state first
        runtime.clearArenaState(id);

        // Restore the blocks we snapshot.
        int minY = arena.floorY();
        // This must match the height captured in handleCreate. A larger range would turn blocks
        // above the captured box into air.
        int maxY = arena.floorY() + 60;
        // The restore fails when the world is not loaded or no capture exists, but by then the
        // runtime state above has already been cleared.
        boolean ok = snapshots.restore(arena, minY, maxY);
        if (!ok) {
            p.sendMessage(messages.raw("errors.snapshot_missing"));
            return true;
        }

        p.sendMessage(messages.format("arena.reset", Map.of("arena", id)));
        return true;
    }

    private boolean handleRestart(Player p, String[] args) {
        if (args.length < 2) {
            p.sendMessage("Usage: /rmadmin restart <id>");
            return true;
        }

        String id = args[1].toLowerCase();
        Arena arena = arenas.get(id).orElse(null);
        if (arena == null) {
            p.sendMessage(messages.format("errors.arena_not_found", Map.of("arena", id)));
            return true;
        }

        // Stop the track for everyone and remove players inside this arena.
        runtime.stop(id, true);

        // Each online player is checked, and only those whose session belongs to this arena are
        // surrendered and notified.
        for (Player online : Bukkit.getOnlinePlayers()) {
            Optional<ArenaSession> sess = runtime.session(online.getUniqueId());
            if (sess.isEmpty() || !sess.get().arenaId().equals(id)) continue;

            runtime.surrender(online.getUniqueId());
            // The inventory is given back only when one was stored, so a session without a saved
            // inventory simply ends.
            if (inventoryStore.hasSaved(online)) {
                inventoryStore.restore(online);
            }
            online.sendMessage(messages.format("arena.restarted", Map.of("arena", id)));
        }

        // The sender is told as well; a sender who was inside the arena gets the message twice.
        p.sendMessage(messages.format("arena.restarted", Map.of("arena", id)));
        return true;
    }
}

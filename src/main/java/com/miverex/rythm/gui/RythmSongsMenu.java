/*
 * Lists the enabled songs from a catalog as music discs for a player who has already picked an
 * arena, then starts that arena with the clicked song and a chosen difficulty and moves the player
 * into it. open stores the arena id and a slot-to-song map per viewer; onClick reads both, and
 * onClose removes them when the songs view closes. If the arena is already running, a click joins
 * it directly without asking for a difficulty. Otherwise the difficulty menu's callback runs
 * startAndJoin, which ends in joinArena.
 */
package com.miverex.rythm.gui;

import com.miverex.arenas.Arena;
import com.miverex.arenas.ArenaManager;
import com.miverex.arenas.gui.DifficultyMenu;
import com.miverex.arenas.runtime.ArenaRuntimeService;
import com.miverex.difficulty.Difficulty;
import com.miverex.i18n.Messages;
import com.miverex.inventory.PlayerInventoryStore;
import com.miverex.songs.SongCatalog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

/**
 * Second step: choose song + difficulty; then start and join arena.
 */
public final class RythmSongsMenu implements Listener {
    private final Messages messages;
    private final ArenaRuntimeService runtime;
    private final ArenaManager arenas;
    private final PlayerInventoryStore inventoryStore;
    private final DifficultyMenu difficultyMenu;
    private final SongCatalog catalog;
    private final Map<UUID, String> arenaByViewer = new HashMap<>();
    private final Map<UUID, Map<Integer, String>> songsByViewerSlot = new HashMap<>();

    public RythmSongsMenu(Plugin plugin, Messages messages, ArenaRuntimeService runtime, ArenaManager arenas, PlayerInventoryStore inventoryStore, DifficultyMenu difficultyMenu) {
        this.messages = messages;
        this.runtime = runtime;
        this.arenas = arenas;
        this.inventoryStore = inventoryStore;
        this.difficultyMenu = difficultyMenu;
        // The catalog combines the runtime's songs directory with songs.yml in the plugin data
        // folder.
        this.catalog = new SongCatalog(runtime.songsDir(), new File(plugin.getDataFolder(), "songs.yml"));
        this.catalog.load();
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public void open(Player p, String arenaId) {
        // The catalog is reloaded on every open, so the list reflects its current state rather
        // than the one read at startup.
        catalog.load();
        List<String> songs = new ArrayList<>();
        for (SongCatalog.Song s : catalog.listEnabled()) {
            songs.add(s.id());
        }
        // With no enabled songs nothing opens: the current inventory is closed and the player is
        // told why.
        if (songs.isEmpty()) {
            p.closeInventory();
            p.sendMessage(messages.raw("rythm.no_songs"));
            return;
        }

        int size = Math.min(54, Math.max(9, ((songs.size() + 8) / 9) * 9));
        Inventory inv = Bukkit.createInventory(p, size, messages.raw("rythm.songs_title"));

        Map<Integer, String> slotMap = new HashMap<>();
        for (int i = 0; i < songs.size() && i < size; i++) {
            String songId = songs.get(i);
            ItemStack item = new ItemStack(Material.MUSIC_DISC_13);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(songId);
                List<String> lore = new ArrayList<>();
                lore.add("File: " + songId + ".mid");
                meta.setLore(lore);
                item.setItemMeta(meta);
            }
            inv.setItem(i, item);
            slotMap.put(i, songId);
        }

        // Both entries are stored before opening, because the close event for the arena view being
        // replaced carries the arenas title, and onClose ignores that title.
        arenaByViewer.put(p.getUniqueId(), arenaId);
        songsByViewerSlot.put(p.getUniqueId(), slotMap);
        p.openInventory(inv);
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;
        if (!e.getView().getTitle().equals(messages.raw("rythm.songs_title"))) return;
        // Cancelling stops the discs from being taken or moved, even when the click lands outside
        // any mapped slot.
        e.setCancelled(true);

        Map<Integer, String> map = songsByViewerSlot.get(p.getUniqueId());
        if (map == null) return;
        String songId = map.get(e.getRawSlot());
        if (songId == null) return;

        String arenaId = arenaByViewer.get(p.getUniqueId());
        if (arenaId == null) return;
        p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.2f);

        // A running arena is joined as it is, and the clicked song is not used in this case.
        if (runtime.running(arenaId).isPresent()) {
            p.closeInventory();
            p.sendMessage(messages.raw("rythm.already_running"));
            joinArena(p, arenaId);
            return;
        }

        // The callback captures this click's arena and song ids, so it does not depend on the
        // viewer's entries, which onClose removes once this view closes.
        difficultyMenu.open(p, (player, difficulty) -> startAndJoin(player, arenaId, songId, difficulty));
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        if (!(e.getPlayer() instanceof Player p)) return;
        if (!e.getView().getTitle().equals(messages.raw("rythm.songs_title"))) return;
        arenaByViewer.remove(p.getUniqueId());
        songsByViewerSlot.remove(p.getUniqueId());
    }

    private List<String> listSongs() {
        return List.of();
    }

    private void startAndJoin(Player p, String arenaId, String songId, Difficulty difficulty) {
        // Only a successful start sends the starting message and moves the player in; a false
        // result leaves the player where they are.
        boolean ok = runtime.start(arenaId, songId, difficulty);
        if (!ok) {
            p.sendMessage(messages.raw("rythm.start_failed"));
            return;
        }
        p.sendMessage(messages.format("rythm.starting", Map.of("song", songId, "arena", arenaId)));
        joinArena(p, arenaId);
    }

    private void joinArena(Player p, String arenaId) {
        Arena arena = arenas.get(arenaId).orElse(null);
        if (arena == null) {
            p.sendMessage(messages.format("errors.arena_not_found", Map.of("arena", arenaId)));
            return;
        }
        // The session is given the player's location and game mode before the teleport and
        // setGameMode below change them.
        runtime.ensurePlayerSession(p.getUniqueId(), arenaId, p.getLocation(), p.getGameMode());

        // Saving only when nothing is stored yet keeps a saved inventory from being replaced by
        // the current one, for example on a second join before a restore.
        if (!inventoryStore.hasSaved(p)) {
            inventoryStore.save(p);
        }
        p.getInventory().clear();
        p.getInventory().setArmorContents(null);
        ItemStack pick = new ItemStack(Material.DIAMOND_PICKAXE);
        ItemMeta meta = pick.getItemMeta();
        if (meta != null) {
            meta.setDisplayName("Rhythm Pick");
            pick.setItemMeta(meta);
        }
        p.getInventory().addItem(pick);
        p.updateInventory();
        p.setGameMode(GameMode.ADVENTURE);
        p.teleport(arena.spawn());
        p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.6f, 1.6f);
    }

    public void shutdown() {
        arenaByViewer.clear();
        songsByViewerSlot.clear();
    }
}

/*
 * Runs rhythm-game rounds inside arenas: start captures an arena snapshot, loads a MIDI beatmap
 * and schedules a per-tick task that plays notes, queues beat blocks ahead of their hit time,
 * places them when a lookahead slot is free, expires missed ones and draws shrinking particle
 * frames. Several maps keyed by arena id hold the shared state: the running task, active breakable
 * blocks, the spawn queue and the difficulty. Player sessions are keyed by player and point back
 * to an arena id. Breaking code outside this class checks isBreakable and removeBreakable and
 * reports recordHit. stop, stopAll, surrender and clearArenaState tear that state down in
 * different ways.
 */
package com.miverex.arenas.runtime;

import com.miverex.MiveRexPlugin;
import com.miverex.arenas.Arena;
import com.miverex.arenas.ArenaManager;
import com.miverex.arenas.snapshot.ArenaSnapshotService;
import com.miverex.difficulty.Difficulty;
import com.miverex.difficulty.DifficultyService;
import com.miverex.i18n.Messages;
import com.miverex.inventory.PlayerInventoryStore;
import com.miverex.midi.MidiBeatmap;
import com.miverex.midi.MidiLoader;
import com.miverex.score.ScoreService;
import com.miverex.worldguard.WorldGuardQuery;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Holds all live arena state in plain HashMaps with no locking, so every method is meant to be
 * called from the server main thread, which is where the scheduled task also runs.
 */
public final class ArenaRuntimeService {
    private final MiveRexPlugin plugin;
    private final ArenaManager arenas;
    private final ArenaSnapshotService snapshots;
    private final MidiLoader midiLoader;
    private final WorldGuardQuery wgQuery;
    private final ScoreService scores;
    private final PlayerInventoryStore inventoryStore;
    private final Messages messages;
    private final List<Material> spawnPalette;
    private final DifficultyService difficultyService;
    private final Sound beatSound;
    private final float beatVolume;

    public record BlockPos(int x, int y, int z) {}

    private record ActiveBlock(long spawnTick, long expiryTick, int midiNote) {}

    public record RunningArena(
            String arenaId,
            String songId,
            BukkitTask task,
            long startTick,
            MidiBeatmap beatmap
    ) {}

    /**
     * An entry exists exactly while an arena's task is scheduled; start refuses a second run for
     * an id that is present here.
     */
    private final Map<String, RunningArena> runningByArenaId = new HashMap<>();
    /**
     * Per arena, the rhythm blocks currently placed in the world, keyed by block coordinates so a
     * broken Block can be looked up by its position.
     */
    private final Map<String, Map<BlockPos, ActiveBlock>> activeByArenaId = new HashMap<>();

    private record QueuedBlock(MidiBeatmap.SpawnEvent ev, long targetHitTick) {}

    /**
     * Beats waiting to be placed, in the order the tick loop discovered them; spawnFromQueue
     * drains from the front.
     */
    private final Map<String, ArrayDeque<QueuedBlock>> queueByArenaId = new HashMap<>();

    /**
     * Written by start and removed on teardown; the tick task reads the difficulty only once,
     * through the TTL captured at start.
     */
    private final Map<String, Difficulty> difficultyByArenaId = new HashMap<>();
    /**
     * At most one session per player, each tagged with the arena it belongs to; loops filter this
     * map by arena id.
     */
    private final Map<UUID, ArenaSession> sessionByPlayer = new HashMap<>();

    public ArenaRuntimeService(
            MiveRexPlugin plugin,
            ArenaManager arenas,
            ArenaSnapshotService snapshots,
            ScoreService scores,
            PlayerInventoryStore inventoryStore,
            Messages messages
    ) {
        this.plugin = plugin;
        this.arenas = arenas;
        this.snapshots = snapshots;
        // Songs are resolved by id relative to a songs folder under the plugin data folder.
        this.midiLoader = new MidiLoader(plugin.getDataFolder().toPath().resolve("songs"));
        this.wgQuery = new WorldGuardQuery();
        this.scores = scores;
        this.inventoryStore = inventoryStore;
        this.messages = messages;
        this.spawnPalette = readPalette(plugin);
        this.difficultyService = new DifficultyService(plugin);

        // Sound played for every MIDI note, with pitch varying by note.
        this.beatSound = readSound(plugin.getConfig().getString("rhythm.sound.beat", "BLOCK_NOTE_BLOCK_HARP"));
        // Volume is read once here, so config changes need a new service instance to take effect.
        this.beatVolume = (float) plugin.getConfig().getDouble("rhythm.sound.volume", 0.9);
    }

    public java.util.Optional<RunningArena> running(String arenaId) {
        return java.util.Optional.ofNullable(runningByArenaId.get(arenaId));
    }

    public java.util.Optional<ArenaSession> session(UUID playerId) {
        return java.util.Optional.ofNullable(sessionByPlayer.get(playerId));
    }

    public boolean isBreakable(String arenaId, Block b) {
        Map<BlockPos, ActiveBlock> map = activeByArenaId.get(arenaId);
        if (map == null) return false;
        // A fresh BlockPos is built for the lookup; records compare by value, so it matches the
        // key stored by markBreakable.
        return map.containsKey(new BlockPos(b.getX(), b.getY(), b.getZ()));
    }

    public void removeBreakable(String arenaId, Block b) {
        Map<BlockPos, ActiveBlock> map = activeByArenaId.get(arenaId);
        if (map == null) return;
        // Only forgets the position; the block itself is left in the world for the caller's break
        // handling.
        map.remove(new BlockPos(b.getX(), b.getY(), b.getZ()));
    }

    public boolean start(String arenaId, String songId) {
        return start(arenaId, songId, Difficulty.NORMAL);
    }

    public boolean start(String arenaId, String songId, Difficulty difficulty) {
        // Checked before the snapshot and MIDI load so a running arena is never re-snapshotted
        // mid-game.
        if (runningByArenaId.containsKey(arenaId)) return false;

        Arena arena = arenas.get(arenaId).orElse(null);
        if (arena == null) return false;
        World world = Bukkit.getWorld(arena.worldName());
        if (world == null) return false;

        // Capture snapshot (this can be heavy; do it upfront)
        snapshots.capture(arena, arena.floorY(), arena.floorY() + 60);

        // The snapshot above is already captured when this load can fail and return false.
        MidiBeatmap beatmap;
        try {
            beatmap = midiLoader.load(songId);
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to load MIDI '" + songId + "': " + e.getMessage());
            return false;
        }

        // These three maps are reset for this arena before the task exists, so the first tick
        // never sees a null queue or active map.
        activeByArenaId.put(arenaId, new HashMap<>());
        queueByArenaId.put(arenaId, new ArrayDeque<>());
        difficultyByArenaId.put(arenaId, difficulty);

        long startTick = Bukkit.getCurrentTick();
        // Speed is implemented by advancing relative beatmap time faster.
        double speedFactor = Math.max(0.1, Math.min(4.0, plugin.getConfig().getDouble("rhythm.speed", 1.0)));

        final int ttlTicks = difficultyService.ttlTicks(difficulty);
        // Convert wall-ticks into BEATMAP-ticks so you get the same "seconds of music" time to react.
        final long leadInBeatmapTicks = (long) Math.ceil(ttlTicks * speedFactor);
        // Single-element array so the lambda can keep the last processed beatmap tick between
        // runs; starting at -lead-1 makes the first loop begin at t = -lead, whose spawnT is
        // beatmap tick 0.
        final long[] state = new long[] {(-leadInBeatmapTicks) - 1};

        BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            long nowTick = Bukkit.getCurrentTick();
            long rawElapsed = nowTick - startTick;

            // Convert real time into beatmap time using speed.
            // IMPORTANT: add a lead-in offset so blocks spawn early and the player can react
            // before the first MIDI event happens (starting tick 0).
            long elapsed = ((long) Math.floor(rawElapsed * speedFactor)) - leadInBeatmapTicks;
            // Ticks lastElapsed+1..elapsed are processed exactly once, so a server lag spike that
            // skips several ticks still replays every beat in between.
            long lastElapsed = state[0];
            state[0] = elapsed;

            // Cleanup expired blocks (and apply miss if needed)
            boolean expiredAny = cleanupExpired(arenaId, world, nowTick);
            // One miss is applied per tick in which anything expired, however many blocks expired
            // in that tick.
            if (expiredAny) {
                // Any player in this arena gets a miss (shared arena runs).
                for (ArenaSession s : sessionByPlayer.values()) {
                    if (!s.arenaId().equals(arenaId)) continue;
                    s.miss();
                    Player p = Bukkit.getPlayer(s.playerId());
                    if (p != null) {
                        p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 0.5f);
                        String msg = "§c§l¡Fallo!   §6§lPuntos: §e" + s.score() + "   §c§lCombo: §c" + s.combo();
                        p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(msg));
                    }
                }
            }

            // Shrinking frame indicators around the active blocks.
            renderIndicators(arenaId, world, nowTick);

            // Blocks are not spawned directly here: they are queued and spawned only
            // when a lookahead slot is free.

            // Walk every beatmap tick passed since the last run. elapsed is already offset,
            // so beats are queued leadInBeatmapTicks ahead of their hit time.
            ArrayDeque<QueuedBlock> q = queueByArenaId.get(arenaId);
            for (long t = lastElapsed + 1; t <= elapsed; t++) {
                // Play MIDI notes at their actual time (elapsed>=0 corresponds to MIDI event ticks)
                for (MidiBeatmap.SpawnEvent ev : beatmap.notesAtTick(t)) {
                    // Notes play when beatmap time reaches t; with the offset, beatmap tick 0
                    // sounds leadInBeatmapTicks/speed wall ticks after start.
                    playMidiNote(world, arena, ev);
                }

                // Beats are looked up one lead ahead of the note playback, so their block appears
                // while the player still has the full TTL to react.
                long spawnT = t + leadInBeatmapTicks;
                if (q != null) {
                    for (MidiBeatmap.SpawnEvent ev : beatmap.beatsAtTick(spawnT)) {
                        // The rhythm block represents the moment when the player must hit it.
                        // This beat occurs when beatmap time is t+lead.
                        long targetHitTick = startTick + Math.round((spawnT + leadInBeatmapTicks) / speedFactor);
                        q.addLast(new QueuedBlock(ev, targetHitTick));
                    }
                }
            }

            // Spawn only when a slot is free, and remove ONLY on hit/expire.
            spawnFromQueue(arenaId, arena, world);

            // Live HUD score for players in this arena (Action Bar)
            for (ArenaSession s : sessionByPlayer.values()) {
                if (!s.arenaId().equals(arenaId)) continue;
                // Checked inside the loop, so sessions are skipped on 9 of every 10 ticks; the HUD
                // updates only when the server tick is a multiple of 10.
                if ((nowTick % 10) != 0L) continue; // every 0.5s
                Player p = Bukkit.getPlayer(s.playerId());
                if (p != null) {
                    String msg = "§6§lPuntos: §e" + s.score() + "   §c§lCombo: §c" + s.combo() + "   §a§lMejor: §a" + s.bestCombo();
                    p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(msg));
                }
            }

            // 40 extra beatmap ticks after the last event let trailing notes and blocks finish
            // before stop ends the run, submits scores and restores the arena.
            if (elapsed > beatmap.totalTicks() + 40) {
                stop(arenaId, true);
            }
        }, 1L, 1L);

        // Registered after scheduling; the first run happens one tick later, by which time this
        // entry exists for stop to find.
        runningByArenaId.put(arenaId, new RunningArena(arenaId, songId, task, startTick, beatmap));
        return true;
    }

    /**
     * Returns false without placing anything when the inner area is empty or every candidate cell
     * at the event's height is occupied; the caller ignores that result and the queued beat is
     * dropped.
     */
    private boolean placeRhythmBlock(String arenaId, Arena arena, World world, MidiBeatmap.SpawnEvent ev, long expiryTick) {
        int minX = Math.min(arena.minX(), arena.maxX());
        int maxX = Math.max(arena.minX(), arena.maxX());
        int minZ = Math.min(arena.minZ(), arena.maxZ());
        int maxZ = Math.max(arena.minZ(), arena.maxZ());

        // Shrink by one on each side to keep the border out of the spawn area.
        minX += 1;
        maxX -= 1;
        minZ += 1;
        maxZ -= 1;

        int w = maxX - minX + 1;
        int d = maxZ - minZ + 1;
        if (w <= 0 || d <= 0) return false;

        // Determinístico pero "random-looking": hash depende del lane del evento MIDI.
        int idx = Math.abs((ev.lane() * 73856093) ^ (ev.lane() << 16)) % (w * d);

        Block b = null;
        int rx = 0, rz = 0;
        // intento alrededor del hash hasta encontrar un hueco libre
        for (int t = 0; t < (w * d); t++) {
            int cand = (idx + t) % (w * d);
            rx = cand % w;
            rz = cand / w;
            Block candBlock = world.getBlockAt(minX + rx, arena.floorY() + 1 + ev.heightOffset(), minZ + rz);
            if (candBlock.getType().isAir()) {
                b = candBlock;
                break;
            }
        }
        if (b == null) return false;

        // Lane picks the palette entry with floorMod, so negative lanes still index safely; an
        // empty palette falls back to amethyst.
        Material mat = spawnPalette.isEmpty()
            ? Material.AMETHYST_BLOCK
            : spawnPalette.get(Math.floorMod(ev.lane(), spawnPalette.size()));
        // Physics is off so neighbouring blocks are not updated by the placement.
        b.setType(mat, false);
        // Spawn time is the current tick, while expiry is the beat's target hit tick; the
        // indicator frame shrinks over that span.
        markBreakable(arenaId, b, Bukkit.getCurrentTick(), expiryTick, ev.lane());

        // Little spawn sparkle
        if (plugin.getConfig().getBoolean("rhythm.particles.spawn", true)) {
            Location loc = b.getLocation().add(0.5, 0.5, 0.5);
            world.spawnParticle(Particle.END_ROD, loc, 8, 0.14, 0.22, 0.14, 0.01);
        }
        return true;
    }

    private static int noteIndexFromMidi(int midiNote) {
        // Fold the MIDI note into two octaves starting at MIDI 48: 48 -> 0, 60 -> 12, 72 -> 24
        int idx = midiNote - 48;
        while (idx < 0) idx += 12;
        while (idx > 24) idx -= 12;
        if (idx < 0) idx = 0;
        if (idx > 24) idx = 24;
        return idx;
    }

    private static float pitchFromNoteIndex(int noteIndex) {
        // Map to [0.5 .. 2.0] using the MC-ish formula
        // noteIndex 12 ~ 1.0f (C5-ish centre). We map 0..24 => 0.5..2.0.
        // Use linear in exponent to be musically reasonable.
        return (float) Math.pow(2.0, (noteIndex - 12) / 12.0);
    }

    private static Sound readSound(String raw) {
        if (raw == null) return Sound.BLOCK_NOTE_BLOCK_HARP;
        try {
            // Any name that is not a Sound constant falls back to the harp sound instead of
            // failing construction.
            return Sound.valueOf(raw);
        } catch (IllegalArgumentException ignored) {
            return Sound.BLOCK_NOTE_BLOCK_HARP;
        }
    }

    private static List<Material> readPalette(MiveRexPlugin plugin) {
        List<String> raw = plugin.getConfig().getStringList("rhythm.blocks");
        if (raw == null || raw.isEmpty()) {
            // An absent or empty list yields a single-material palette.
            return List.of(Material.AMETHYST_BLOCK);
        }
        ArrayList<Material> out = new ArrayList<>();
        for (String s : raw) {
            if (s == null) continue;
            Material m = Material.matchMaterial(s);
            // Unknown names and air materials are logged and skipped; if every entry is invalid
            // the result is empty and placement uses amethyst.
            if (m != null && !m.isAir()) {
                out.add(m);
            } else {
                plugin.getLogger().warning("Unknown/invalid rhythm block material in config: " + s);
            }
        }
        return List.copyOf(out);
    }

    private void markBreakable(String arenaId, Block b, long spawnTick, long expiryTick, int midiNote) {
        activeByArenaId.computeIfAbsent(arenaId, k -> new HashMap<>())
            .put(new BlockPos(b.getX(), b.getY(), b.getZ()), new ActiveBlock(spawnTick, expiryTick, midiNote));
    }

    /**
     * Returns true if at least one block reached its expiry tick; the caller uses that to apply a
     * miss.
     */
    private boolean cleanupExpired(String arenaId, World world, long nowTick) {
        Map<BlockPos, ActiveBlock> map = activeByArenaId.get(arenaId);
        if (map == null || map.isEmpty()) return false;

        boolean expired = false;
        Iterator<Map.Entry<BlockPos, ActiveBlock>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            ActiveBlock ab = e.getValue();
            // A block expires on the tick equal to its target hit tick, so a hit must land before
            // that tick.
            if (nowTick < ab.expiryTick()) continue;
            expired = true;

            BlockPos pos = e.getKey();
            Block b = world.getBlockAt(pos.x(), pos.y(), pos.z());
            // The block may already be gone from the world; it is only set to air when something
            // is still there.
            if (!b.getType().isAir()) {
                b.setType(Material.AIR, false);
            }
            // Removed through the iterator so the map can be changed while it is being walked.
            it.remove();
        }
        return expired;
    }

    /**
     * The event's lane is treated as a MIDI note number for pitch.
     */
    private void playMidiNote(World world, Arena arena, MidiBeatmap.SpawnEvent ev) {
        int midiNote = ev.lane();
        int noteIndex = noteIndexFromMidi(midiNote);
        float pitch = pitchFromNoteIndex(noteIndex);

        // Play at the arena center (so all block notes come from the same place)
        int cx = (Math.min(arena.minX(), arena.maxX()) + Math.max(arena.minX(), arena.maxX())) / 2;
        int cz = (Math.min(arena.minZ(), arena.maxZ()) + Math.max(arena.minZ(), arena.maxZ())) / 2;
        Location loc = world.getBlockAt(cx, arena.floorY() + 2, cz).getLocation().add(0.5, 0.5, 0.5);
        world.playSound(loc, beatSound, beatVolume, pitch);

        if (plugin.getConfig().getBoolean("rhythm.particles.spawn", true)) {
            // For NOTE particles, the x offset with count 1 selects the note colour; noteIndex/24
            // spreads 0..24 over 0..1.
            world.spawnParticle(Particle.NOTE, loc, 1, noteIndex / 24.0, 0.0, 0.0, 1.0);
        }
    }

    /**
     * Shape-only indicator: a square frame around each block.
     * Size shrinks as the block gets closer to expiry.
     */
    private void renderIndicators(String arenaId, World world, long nowTick) {
        if (!plugin.getConfig().getBoolean("rhythm.indicator.enabled", true)) return;

        // Tick interval for rendering (every N ticks). Lower = smoother movement & denser outline.
        int interval = Math.max(1, plugin.getConfig().getInt("rhythm.indicator.interval_ticks", 1));
        // With interval 3, frames are drawn only on ticks divisible by 3.
        if ((nowTick % interval) != 0L) return;

        Map<BlockPos, ActiveBlock> map = activeByArenaId.get(arenaId);
        if (map == null || map.isEmpty()) return;

        double base = plugin.getConfig().getDouble("rhythm.indicator.size", 1.8);
        int steps = Math.max(4, plugin.getConfig().getInt("rhythm.indicator.steps", 16));
        int thickness = Math.max(1, plugin.getConfig().getInt("rhythm.indicator.thickness", 1));
        String particleMode = String.valueOf(plugin.getConfig().getString("rhythm.indicator.particle", "DUST"))
                .trim()
                .toUpperCase();
        boolean useBlockMode = particleMode.equals("BLOCK");

        // Any mode other than BLOCK falls back to dust particles.
        Particle particle = useBlockMode ? Particle.BLOCK : Particle.DUST;
        Object particleData;
        if (useBlockMode) {
            String blockName = String.valueOf(plugin.getConfig().getString("rhythm.indicator.block", "GLASS"))
                    .trim()
                    .toUpperCase();
            Material blockMat = Material.matchMaterial(blockName);
            if (blockMat == null) blockMat = Material.GLASS;
            particleData = blockMat.createBlockData();
        } else {
            String colorHex = plugin.getConfig().getString("rhythm.indicator.color", "#A78BFA");
            // Invalid hex text falls back to the same colour as the default string.
            org.bukkit.Color color = parseHexColor(colorHex, org.bukkit.Color.fromRGB(167, 139, 250));
            float dustSize = 1.25f;
            particleData = new Particle.DustOptions(color, dustSize);
        }

        // Only render to players inside the arena's WorldGuard region.
        ArrayList<Player> receivers = new ArrayList<>();
        for (Player p : world.getPlayers()) {
            // Region id is built as "rhythm_" plus the arena id, which can differ from the arena's
            // configured WorldGuard region used by isInArenaRegion.
            if (wgQuery.isInRegion(p.getLocation(), "rhythm_" + arenaId)) {
                receivers.add(p);
            }
        }
        if (receivers.isEmpty()) return;

        // Closest expiry among the active blocks.
        long minExpiry = Long.MAX_VALUE;
        // Blocks sharing the earliest expiry all get a frame; later blocks are not drawn.
        for (ActiveBlock ab : map.values()) {
            if (ab.expiryTick < minExpiry) minExpiry = ab.expiryTick;
        }

        for (var e : map.entrySet()) {
            BlockPos pos = e.getKey();
            ActiveBlock ab = e.getValue();

            // Only draw indicators for the next expiring block(s).
            if (ab.expiryTick > minExpiry) continue;

            // Guarded to at least 1 so a block with equal spawn and expiry ticks does not divide
            // by zero.
            long total = Math.max(1L, ab.expiryTick - ab.spawnTick);
            long remaining = Math.max(0L, ab.expiryTick - nowTick);
            double frac = (double) remaining / total; // 1 => beat start, 0 => expiry

            // Example with base 1.8: half-width is 2.35 at spawn, 1.45 halfway, and 0.55 at
            // expiry.
            double half = 0.55 + base * frac;
            double y = pos.y() + 0.12;
            double cx = pos.x() + 0.5;
            double cz = pos.z() + 0.5;

            // 4 edges of the square outline
            for (int i = 0; i <= steps; i++) {
                double tt = (double) i / steps;
                double pxA = cx - half + (2.0 * half) * tt;
                double pzA = cz - half + (2.0 * half) * tt;

                spawnIndicator(receivers, particle, particleData, pxA, y, cz - half, thickness);
                spawnIndicator(receivers, particle, particleData, pxA, y, cz + half, thickness);
                spawnIndicator(receivers, particle, particleData, cx - half, y, pzA, thickness);
                spawnIndicator(receivers, particle, particleData, cx + half, y, pzA, thickness);
            }

            // Glow cue when closing in: extra sparks at the center when remaining time is small.
            if (frac < 0.33) {
                // more sparks as it approaches expiry
                double glow = (0.33 - frac) / 0.33; // 0..1
                // Example: frac 0.1 gives glow about 0.70 and ceil(4.5) = 5 sparks; frac 0 gives 6
                // sparks.
                int sparks = (int) Math.ceil(1.0 + glow * 5.0);
                for (int i = 0; i < sparks; i++) {
                    double jx = (Math.random() - 0.5) * 0.6;
                    double jz = (Math.random() - 0.5) * 0.6;
                    for (Player rp : receivers) {
                        rp.spawnParticle(Particle.END_ROD, cx + jx, y + 0.10, cz + jz, 1, 0, 0, 0, 0);
                    }
                }
            }
        }
    }

    /**
     * The thickness value is used as the particle count at each point, with zero spread, so higher
     * values stack particles on the same spot.
     */
    private static void spawnIndicator(List<Player> receivers,
                                       Particle particle,
                                       Object particleData,
                                       double x,
                                       double y,
                                       double z,
                                       int thickness) {
        for (Player p : receivers) {
            // Data is null only if a caller passes none; renderIndicators always supplies dust
            // options or block data.
            if (particleData == null) {
                p.spawnParticle(particle, x, y, z, thickness, 0, 0, 0, 0);
            } else {
                p.spawnParticle(particle, x, y, z, thickness, 0, 0, 0, 0, particleData);
            }
        }
    }

    private static org.bukkit.Color parseHexColor(String hex, org.bukkit.Color fallback) {
        if (hex == null) return fallback;
        String h = hex.trim();
        if (h.startsWith("#")) {
            h = h.substring(1);
        }
        // Exactly six hex digits are accepted after an optional leading '#', so "#fff" falls back.
        if (h.length() != 6) return fallback;
        try {
            int rgb = Integer.parseInt(h, 16);
            // Each channel is taken from its byte of the packed value, e.g. A78BFA gives 167, 139,
            // 250.
            int r = (rgb >> 16) & 0xFF;
            int g = (rgb >> 8) & 0xFF;
            int b = (rgb) & 0xFF;
            return org.bukkit.Color.fromRGB(r, g, b);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Only notifies and plays a sound to each session's player in this arena; sessions stay in the
     * map and the task keeps running.
     */
    private void failArena(String arenaId) {
        for (Iterator<Map.Entry<UUID, ArenaSession>> it = sessionByPlayer.entrySet().iterator(); it.hasNext();) {
            var e = it.next();
            ArenaSession s = e.getValue();
            if (!s.arenaId().equals(arenaId)) continue;

            Player p = Bukkit.getPlayer(s.playerId());
            if (p != null) {
                p.sendMessage(messages.raw("gameplay.failed"));
                p.playSound(p.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 0.8f, 0.6f);
            }
        }
    }

    private void spawnFromQueue(String arenaId, Arena arena, World world) {
        ArrayDeque<QueuedBlock> q = queueByArenaId.get(arenaId);
        if (q == null) return;
        Map<BlockPos, ActiveBlock> active = activeByArenaId.get(arenaId);
        if (active == null) return;

        // Lookahead counts distinct target hit ticks, not blocks: several blocks sharing one
        // target occupy one slot.
        final int lookahead = Math.max(1, plugin.getConfig().getInt("rhythm.lookahead", 1));
        Set<Long> activeTargets = new HashSet<>();
        for (ActiveBlock ab : active.values()) {
            activeTargets.add(ab.expiryTick);
        }

        while (!q.isEmpty()) {
            QueuedBlock peek = q.peekFirst();
            if (peek == null) break;

            // A beat whose target matches an already active one is placed even when all slots are
            // full, so chords land together.
            boolean sameTarget = activeTargets.contains(peek.targetHitTick());
            // The queue is processed strictly in order; the first beat that needs a new slot when
            // none is free blocks everything behind it.
            if (!sameTarget && activeTargets.size() >= lookahead) {
                break;
            }
            // Reserve a slot for a new target tick
            if (!sameTarget) {
                activeTargets.add(peek.targetHitTick());
            }

            // The beat leaves the queue and keeps its reserved slot for this pass even if
            // placement fails.
            QueuedBlock qb = q.pollFirst();
            placeRhythmBlock(arenaId, arena, world, qb.ev(), qb.targetHitTick());
        }
    }

    public boolean stop(String arenaId, boolean reset) {
        return stop(arenaId, reset, true);
    }

    /**
     * Removing the running entry first makes a second stop for the same arena return false and do
     * nothing.
     */
    private boolean stop(String arenaId, boolean reset, boolean submitScores) {
        RunningArena state = runningByArenaId.remove(arenaId);
        if (state == null) return false;
        // Cancelling from within the arena's own task is allowed; the current run finishes, and no
        // further runs happen.
        state.task().cancel();
        activeByArenaId.remove(arenaId);
        queueByArenaId.remove(arenaId);
        difficultyByArenaId.remove(arenaId);

        // End all sessions for this arena
        for (Iterator<Map.Entry<UUID, ArenaSession>> it = sessionByPlayer.entrySet().iterator(); it.hasNext();) {
            var e = it.next();
            ArenaSession s = e.getValue();
            if (!s.arenaId().equals(arenaId)) continue;

            if (submitScores) {
                scores.submit(s.songId(), s.playerId(), s.score());
            }

            // Restore player (inventory + teleport back)
            Player p = Bukkit.getPlayer(s.playerId());
            if (p != null) {
                if (inventoryStore.hasSaved(p)) {
                    inventoryStore.restore(p);
                }
                p.teleport(s.startLocation());
                p.setGameMode(s.startGameMode());
            }

            it.remove();
        }

        if (reset) {
            // Restores the same floorY..floorY+60 range that start captured, which also clears
            // leftover rhythm blocks.
            arenas.get(arenaId).ifPresent(a -> snapshots.restore(a, a.floorY(), a.floorY() + 60));
        }
        return true;
    }

    public void stopAll() {
        // Iterates over a copy because stop removes entries from runningByArenaId while the loop
        // runs.
        for (String arenaId : Set.copyOf(runningByArenaId.keySet())) {
            // Arenas are not restored to their snapshot here; scores are still submitted and
            // players restored.
            stop(arenaId, false);
        }
        runningByArenaId.clear();
        activeByArenaId.clear();
        queueByArenaId.clear();
        difficultyByArenaId.clear();
    }

    public boolean ensurePlayerSession(UUID playerId, String arenaId, Location startLoc, GameMode startGameMode) {
        RunningArena running = runningByArenaId.get(arenaId);
        if (running == null) return false;
        // An existing session is kept as is, even one tied to another arena, and the method still
        // returns true.
        sessionByPlayer.putIfAbsent(playerId, new ArenaSession(playerId, arenaId, running.songId(), startLoc, startGameMode));
        return true;
    }

    /**
     * Drops blocks, queue, difficulty and sessions without cancelling the task or touching the
     * running entry, and without restoring the removed players.
     */
    public void clearArenaState(String arenaId) {
        activeByArenaId.remove(arenaId);
        queueByArenaId.remove(arenaId);
        difficultyByArenaId.remove(arenaId);
        Iterator<Map.Entry<UUID, ArenaSession>> it = sessionByPlayer.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            if (e.getValue().arenaId().equals(arenaId)) {
                it.remove();
            }
        }
    }

    public boolean isInArenaRegion(Location loc, Arena arena) {
        return wgQuery.isInRegion(loc, arena.worldGuardRegionId());
    }

    public void recordHit(UUID playerId) {
        ArenaSession s = sessionByPlayer.get(playerId);
        if (s == null) return;
        // The current tick is passed to the session for scoring; the block itself is not removed
        // here.
        s.hit(Bukkit.getCurrentTick());
        Player p = Bukkit.getPlayer(playerId);
        if (p != null) {
            String msg = "§6§lPuntos: §e" + s.score() + "   §c§lCombo: §c" + s.combo() + "   §a§lMejor: §a" + s.bestCombo();
            p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(msg));
        }
    }

    public void surrender(UUID playerId) {
        // Removing the session first means later miss and HUD updates skip this player while the
        // arena keeps running for others.
        ArenaSession s = sessionByPlayer.remove(playerId);
        if (s == null) return;

        // Submit the partial score to the leaderboard
        scores.submit(s.songId(), s.playerId(), s.score());

        Player p = Bukkit.getPlayer(playerId);
        if (p != null) {
            if (inventoryStore.hasSaved(p)) {
                inventoryStore.restore(p);
            }
            p.teleport(s.startLocation());
            p.setGameMode(s.startGameMode());
        }
    }

    public java.nio.file.Path songsDir() {
        // Delegates to the loader so callers see the same folder that songs are loaded from.
        return midiLoader.songsDir();
    }
}

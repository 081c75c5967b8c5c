// The stand-in server (no real API): loads the plug-in as Paper does and lets a person drive it from a console.
package standin;

import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class StandInServer {
    private static final String USAGE = "Lines (README): /<command>, console <command>, as, tp, //pos1, //pos2, click, close, hit, tick,"
            + " blocks, me, quit, stop";

    private final File folder;
    private final PrintStream out;
    // What Bukkit's static calls read.
    public final PluginManager pluginManager = new PluginManager();
    public final BukkitScheduler scheduler = new BukkitScheduler();
    public final World world = new World("world");
    public final Map<String, Player> seen = new LinkedHashMap<>();
    public final Map<UUID, Player> online = new LinkedHashMap<>();
    public int tick;
    private final CommandSender console;
    private JavaPlugin plugin;
    private Player actor;

    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        this.console = message -> out.println("Console: " + ChatColor.stripColor(message));
    }

    /** Arguments: the server folder (run/), and --without WorldGuard or WorldEdit. */
    public static void main(String[] args) throws IOException {
        File folder = new File("run");
        Set<String> without = new HashSet<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--without") && i + 1 < args.length) {
                without.add(args[++i]);
            } else {
                folder = new File(args[i]);
            }
        }
        StandInServer server = new StandInServer(folder, System.out);
        server.start(without);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                if (!server.handle(line)) {
                    return;
                }
            } catch (RuntimeException e) {
                e.printStackTrace(System.out);
            }
        }
        server.handle("stop");
    }

    public void start(Set<String> without) {
        Bukkit.setServer(this);
        for (String name : List.of("WorldGuard", "WorldEdit")) {
            if (!without.contains(name)) {
                enable(new JavaPlugin() { }, name, Set.of());
            }
        }
        InputStream yml = StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml");
        YamlConfiguration description = YamlConfiguration.loadConfiguration(new InputStreamReader(yml, StandardCharsets.UTF_8));
        try {
            JavaPlugin loaded = (JavaPlugin) Class.forName(description.getString("main")).getDeclaredConstructor().newInstance();
            plugin = enable(loaded, description.getString("name"), description.getConfigurationSection("commands").getKeys(false));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load the plug-in from plugin.yml", e);
        }
        actor = join("Steve");
    }

    private JavaPlugin enable(JavaPlugin p, String name, Set<String> commands) {
        p.init(name, new File(folder, "plugins/" + name), logger(name), commands);
        pluginManager.addPlugin(p);
        out.println("Enabling " + name);
        p.setEnabled(true);
        return p;
    }

    private Logger logger(String name) {
        return new Logger(name, null) {
            @Override
            public void log(LogRecord r) {
                out.println("[" + name + "] " + r.getLevel() + ": " + r.getMessage());
            }
        };
    }

    public boolean handle(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            switch (w[0]) {
                case "//pos1", "//pos2" -> selectCorner(w[0].equals("//pos1"));
                case "console" -> dispatch(console, line.trim().substring("console".length()).trim());
                case "as" -> actor = join(w[1]);
                case "tp" -> actor.teleport(new Location(world, Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3])));
                case "click" -> click(Integer.parseInt(w[1]), w.length > 2 ? ClickType.valueOf(w[2].toUpperCase(Locale.ROOT)) : ClickType.LEFT);
                case "close" -> actor.closeInventory();
                case "hit" -> pluginManager.callEvent(new PlayerInteractEvent(actor, Action.LEFT_CLICK_BLOCK,
                        world.getBlockAt(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]))));
                case "tick" -> {
                    for (int n = w.length > 1 ? Integer.parseInt(w[1]) : 1; n > 0; n--) {
                        scheduler.runDue(++tick);
                    }
                }
                case "blocks" -> world.nonAirBlocks().forEach(b -> out.println(b.getX() + " " + b.getY() + " " + b.getZ() + " " + b.getType()));
                case "me" -> describe(actor);
                case "quit" -> quit(actor);
                case "stop" -> {
                    if (plugin.isEnabled()) {
                        // Only the loaded plug-in is disabled, while Paper disables every plug-in
                        // on shutdown.
                        pluginManager.disablePlugin(plugin);
                    }
                    out.println("Stopped");
                    return false;
                }
                default -> {
                    if (w[0].length() > 1 && w[0].startsWith("/")) {
                        dispatch(actor, line.trim().substring(1));
                    } else {
                        out.println(USAGE);
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException badLine) {
            out.println(USAGE);
        }
        return true;
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split("\\s+");
        PluginCommand command = plugin.isEnabled() ? plugin.getCommand(parts[0].toLowerCase(Locale.ROOT)) : null;
        if (command == null) {
            sender.sendMessage("Unknown command: " + parts[0]);
            return;
        }
        command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    private void selectCorner(boolean first) {
        Location at = actor.getLocation();
        BlockVector3 pos = BlockVector3.at(at.getBlockX(), at.getBlockY(), at.getBlockZ());
        WorldEdit.getInstance().getSessionManager().get(BukkitAdapter.adapt(actor)).selectCorner(first, BukkitAdapter.adapt(world), pos);
        actor.sendMessage((first ? "First" : "Second") + " position set to (" + pos.x() + ", " + pos.y() + ", " + pos.z() + ").");
    }

    private void click(int slot, ClickType type) {
        if (actor.getOpenInventory() == null) {
            out.println(actor.getName() + " has no inventory open");
            return;
        }
        pluginManager.callEvent(new InventoryClickEvent(actor.getOpenInventory(), slot, type));
    }

    private void describe(Player p) {
        Location l = p.getLocation();
        StringBuilder line = new StringBuilder(String.format(Locale.ROOT, "%s at %.1f %.1f %.1f, %s:",
                p.getName(), l.getX(), l.getY(), l.getZ(), p.getGameMode()));
        ItemStack[] items = p.getInventory().getStorageContents();
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null) {
                line.append(" [").append(slot).append("] ").append(items[slot]);
            }
        }
        for (ItemStack armor : p.getInventory().getArmorContents()) {
            if (armor != null) {
                line.append(" [armour] ").append(armor);
            }
        }
        out.println(line);
    }

    public Player join(String name) {
        Player p = seen.computeIfAbsent(name, n -> new Player(n, new Location(world, 0.5, 64, 0.5), out));
        // No PlayerJoinEvent is fired, so listeners never see a join, unlike Paper.
        if (online.put(p.getUniqueId(), p) == null) {
            out.println(name + " joined the game");
        }
        return p;
    }

    private void quit(Player p) {
        pluginManager.callEvent(new PlayerQuitEvent(p));
        p.closeInventory();
        online.remove(p.getUniqueId());
        out.println(p.getName() + " left the game");
    }
}

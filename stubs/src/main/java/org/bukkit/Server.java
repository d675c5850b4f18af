// Stand-in for a Minecraft server: loads one plugin from its jar and plays the lines typed on standard
// input as players and the console would. See the README for the lines it takes and what it prints.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

public class Server {

    final World world = new World("world");
    final Location spawn = new Location(world, 0, 64, 0, 0, 0);
    final PluginManager pluginManager = new PluginManager();
    final ScoreboardManager scoreboardManager = new ScoreboardManager();
    final List<Player> online = new ArrayList<>();
    private final Map<String, Player> players = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<Long, List<Runnable>> tasks = new HashMap<>();
    private final File folder;
    private final PrintStream out;
    private JavaPlugin plugin;
    private long tick;

    final CommandSender console = new CommandSender() {
        public boolean hasPermission(String node) {
            return true;
        }

        public void sendMessage(String text) {
            print("[console] " + text);
        }
    };

    /** A server whose working folder is folder, printing to out. */
    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        new Server(new File("."), out).run(new File(args[0]), new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /** Enables the plugin of a jar or class folder, plays every line of in, then disables it. */
    public void run(File pluginFile, BufferedReader in) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] { pluginFile.toURI().toURL() }, getClass().getClassLoader());
        Map<String, Object> yml;
        try (InputStream stream = loader.findResource("plugin.yml").openStream()) {
            yml = new Yaml().load(stream);
        }
        PluginDescriptionFile description = new PluginDescriptionFile(yml);
        if (yml.get("commands") instanceof Map) {
            // Only the names under commands are registered; aliases from plugin.yml are ignored
            // here, unlike Bukkit.
            for (Object name : ((Map<?, ?>) yml.get("commands")).keySet()) {
                commands.put(name.toString().toLowerCase(), new PluginCommand());
            }
        }
        plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(description, new File(folder, "plugins/" + description.getName()), commands);
        plugin.onEnable();
        print("[server] enabled " + description.getName() + " " + description.getVersion());

        for (String line; (line = in.readLine()) != null;) {
            String typed = line.trim();
            safely(() -> play(typed));
            // Twenty ticks pass after every typed line, so a task scheduled up to twenty ticks
            // ahead runs before the next line; a real server ticks by the clock instead.
            for (int i = 0; i < 20; i++) {
                tick++;
                for (Runnable task : tasks.getOrDefault(tick, List.of())) {
                    safely(task);
                }
                tasks.remove(tick);
            }
        }
        safely(this::disable);
    }

    /** What the plugin throws is logged with its stack trace, as a server does, and the server goes on. */
    private static void safely(Runnable action) {
        try {
            action.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void play(String line) {
        String[] words = line.split(" ");
        String verb = words[0];
        if (verb.isEmpty()) {
            return;
        }
        if (verb.equals("console")) {
            dispatch(console, line.substring(verb.length()).trim());
            return;
        }
        if (verb.equals("disable")) {
            disable();
            return;
        }
        Player player = words.length > 1 ? players.computeIfAbsent(words[1], Player::new) : null;
        String name = words.length > 1 ? words[1] : null;
        switch (verb) {
        case "join":
            player.playedBefore = player.joined;
            player.joined = true;
            // Every join puts the player at spawn, whereas a real server restores the position
            // where the player left.
            player.location = spawn;
            player.setScoreboard(scoreboardManager.getMainScoreboard());
            online.add(player);
            announce(call(new PlayerJoinEvent(player, name + " joined the game")));
            break;
        case "kick":
            announce(call(new PlayerKickEvent(player, name + " left the game")));
            // A kicked player quits as well.
        case "quit":
            announce(call(new PlayerQuitEvent(player, name + " left the game")));
            online.remove(player);
            break;
        case "perm":
            player.permissions.add(words[2]);
            break;
        case "move":
            Location from = player.location;
            Location to = new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), from.getYaw(), from.getPitch());
            // Only where no listener cancelled the move or teleported the player meanwhile.
            if (!call(new PlayerMoveEvent(player)).isCancelled() && player.location == from) {
                player.location = to;
            }
            break;
        case "die":
            announce(call(new PlayerDeathEvent(player, name + " died")));
            break;
        case "respawn":
            player.location = spawn;
            call(new PlayerRespawnEvent(player));
            break;
        case "cmd":
            String message = line.substring(line.indexOf('/'));
            if (!call(new PlayerCommandPreprocessEvent(player, message)).isCancelled()) {
                dispatch(player, message.substring(1));
            }
            break;
        case "click":
            call(new InventoryClickEvent(player));
            break;
        case "hold":
            player.hand = new ItemStack(words[2], words.length > 3 ? Integer.parseInt(words[3]) : 1);
            break;
        case "drop":
            // One item of the held stack, as the drop key does; a cancelled drop goes back to the hand.
            ItemStack held = player.hand;
            held.amount--;
            player.hand = held.amount > 0 ? held : null;
            if (call(new PlayerDropItemEvent(player)).isCancelled()) {
                held.amount++;
                player.hand = held;
            } else {
                print("on the ground: " + held.type);
            }
            break;
        case "show":
            print(name + " at " + player.location + " holding " + (player.hand == null ? "nothing" : player.hand));
            player.getScoreboard().getTeams().forEach(team -> print("team " + team));
            break;
        default:
            print("[server] unknown verb: " + line);
        }
    }

    private <E extends Event> E call(E event) {
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            print("cancelled");
        }
        return event;
    }

    private void announce(PlayerEvent event) {
        // The message left on a join, quit, kick or death event is printed once as a server line,
        // where a real server would send it to the players.
        if (event.getMessage() != null && !event.getMessage().isEmpty()) {
            print("* " + event.getMessage());
        }
    }

    private void disable() {
        if (plugin != null) {
            plugin.onDisable();
            plugin = null;
            pluginManager.clear();
            commands.clear();
        }
    }

    /** Runs a command line as sender: the plugin's commands by name, and the server's own clear. */
    boolean dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command != null) {
            return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
        if (words[0].equalsIgnoreCase("clear") && words.length > 1) {
            players.computeIfAbsent(words[1], Player::new).hand = null;
            return true;
        }
        print("[server] unknown command: " + line);
        return false;
    }

    /** Runs task after the given ticks, at least one. */
    public void schedule(Runnable task, long ticks) {
        tasks.computeIfAbsent(tick + Math.max(ticks, 1), t -> new ArrayList<>()).add(task);
    }

    public void print(String line) {
        out.println(line);
    }

    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    public List<World> getWorlds() {
        return List.of(world);
    }

    /** An online player by name, in any case; null when none is. */
    public Player getPlayer(String name) {
        // Only an exact name match, ignoring case, is found here; Bukkit's getPlayer also accepts
        // the start of a name.
        return online.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }
}

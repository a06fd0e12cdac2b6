// Stand-in for the server: loads plug-ins from their plugin.yml, runs commands, events and tasks, and
// reads one player's actions from standard input. It prints what the player, the console and everyone
// are told, and each menu that opens, without colour codes.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bspfsystems.yamlconfiguration.file.YamlConfiguration;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Command> commands = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[console] " + message);
        }

        @Override
        public boolean hasPermission(String node) {
            return true;
        }
    };

    public Server(PrintStream out) {
        this.out = out;
        Bukkit.setServer(this);
        commands.put("say", new Command() {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                // Every sender's say shows as [Server] here; in the game a player's say shows that
                // player's name.
                broadcastMessage("[Server] " + String.join(" ", args));
                return true;
            }
        });
    }

    /** Usage: Server PLUGIN.jar...; then one action a line on standard input, see handle. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(System.out);
        for (String jar : args) {
            URL url = new File(jar).toURI().toURL();
            server.load(new URLClassLoader(new URL[] {url}, Server.class.getClassLoader()), new File("plugins"));
        }
        Player player = new Player("Speler");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                server.handle(player, line.strip());
            } catch (RuntimeException e) {
                server.print("[console] " + e + (e.getCause() == null ? "" : ": " + e.getCause()));
            }
        }
    }

    /** Loads the plug-in that the plugin.yml of this class loader names, into its folder under pluginsFolder. */
    public void load(ClassLoader loader, File pluginsFolder) throws ReflectiveOperationException {
        YamlConfiguration description = YamlConfiguration.loadConfiguration(
                new InputStreamReader(loader.getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
        for (String name : description.getConfigurationSection("commands").getKeys(false)) {
            commands.put(name.toLowerCase(), new PluginCommand());
        }
        String name = description.getString("name");
        plugin.init(this, name, new File(pluginsFolder, name));
        plugin.onEnable();
    }

    /** One line of input: /command, chat TEXT, click SLOT [right], sign L0|L1|L2|L3, or perm NODE. */
    public void handle(Player player, String line) {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "chat" -> player.chat(rest);
            case "click" -> player.click(Integer.parseInt(rest.split(" ")[0]), rest.endsWith(" right"));
            case "sign" -> {
                String[] lines = (rest + "|||").split("\\|", -1);
                player.interact(Action.RIGHT_CLICK_BLOCK, () -> (Sign) index -> lines[index]);
            }
            case "perm" -> player.setPermission(rest, true);
            default -> {
                if (line.startsWith("/")) player.performCommand(line.substring(1));
                else if (!line.isEmpty()) print("Unknown input: " + line);
            }
        }
    }

    public void print(String text) {
        out.println(ChatColor.stripColor(text));
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase()) instanceof PluginCommand command ? command : null;
    }

    /**
     * Here the owner is dropped and the size is left unchecked. Bukkit keeps the owner as the
     * inventory's holder and requires a chest size that is a multiple of 9.
     */
    public Inventory createInventory(Object owner, int size, String title) {
        return new Inventory(size, title);
    }

    public void broadcastMessage(String message) {
        print("[broadcast] " + message);
    }

    /** Runs a command line as this sender; an unknown command is answered as such. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.strip().split(" +");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}

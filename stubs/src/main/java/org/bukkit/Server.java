// Stand-in for Paper's API: the server that ExtraGreetings and bStats talk to. It holds the online
// players, plug-ins, permissions, scheduler and commands, and prints what players and the console
// are sent (standin.StandinServer drives it).
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;

import net.kyori.adventure.text.Component;

import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public class Server {
    protected final File folder;
    protected final Map<String, Player> players = new LinkedHashMap<>();
    protected final World world = new World(this, "world");
    protected final Commands commands = new Commands();
    private final List<String> output = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final GlobalRegionScheduler globalRegionScheduler = new GlobalRegionScheduler();
    private final CommandMap commandMap = new CommandMap();
    private final CommandSender console = new CommandSender(this, "CONSOLE");

    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    /** Prints one line of output and keeps it for tests to read. */
    public void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    public List<String> getOutput() {
        return output;
    }

    public File getPluginsFolder() {
        return new File(folder, "plugins");
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public GlobalRegionScheduler getGlobalRegionScheduler() {
        return globalRegionScheduler;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    public Player getPlayer(String name) {
        return players.get(name.toLowerCase());
    }

    public CommandMap getCommandMap() {
        return commandMap;
    }

    /**
     * Runs a command line: the Brigadier trees first, then the command map, then the one vanilla
     * command stood in, playsound. Anything else is unknown.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        if (commands.dispatch(sender, line)) {
            return true;
        }
        String[] words = line.split(" ");
        Command command = commandMap.getCommand(words[0]);
        if (command != null) {
            return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
        // playsound <sound> <source> <player> [x y z] [volume] [pitch]
        if (words[0].equals("playsound") && words.length > 3 && getPlayer(words[3]) != null) {
            getPlayer(words[3]).hear(words[1], words.length > 7 ? Float.parseFloat(words[7]) : 1,
                    words.length > 8 ? Float.parseFloat(words[8]) : 1);
            return true;
        }
        sender.sendMessage(Component.text("Unknown command: " + line));
        return false;
    }

    /** The completions of a partial command line: the Brigadier trees first, then the command map. */
    public List<String> complete(CommandSender sender, String partialLine) {
        List<String> completions = commands.complete(sender, partialLine);
        if (completions != null) {
            return completions;
        }
        String[] words = partialLine.split(" ", -1);
        Command command = commandMap.getCommand(words[0]);
        if (command == null || words.length < 2) {
            return List.of();
        }
        List<String> result = command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return result != null ? result : List.of();
    }

    public int getMaxPlayers() {
        return 20;
    }

    public String getName() {
        return "Paper stand-in";
    }

    public String getVersion() {
        return "stand-in (MC: 1.21.4)";
    }

    public String getBukkitVersion() {
        return "1.21.4-R0.1-SNAPSHOT";
    }

    public boolean getOnlineMode() {
        return false;
    }
}

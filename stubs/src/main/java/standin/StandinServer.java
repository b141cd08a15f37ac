// Stand-in for Paper, the Minecraft server: loads the plug-in jars in plugins/, enables them, fires
// their COMMANDS lifecycle handlers, then runs 20 ticks a second on one main thread, which takes the
// console lines and runs the due tasks in order. Tests drive it the same way, without sleeping.
//
//   java -jar paper-standin-1.0-server.jar [--placeholderapi] [--no-lifecycle]
//
// Console lines: join <name> [op] [permission ...], quit <name>, as <player> <command line>,
// tab <partial command line>, stop; any other line is a command run by the console.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class StandinServer extends Server {
    private final boolean lifecycleApi;
    private final List<LifecycleEventManager<Plugin>> lifecycleManagers = new ArrayList<>();

    public StandinServer(File folder, boolean placeholderApi, boolean lifecycleApi) {
        super(folder);
        this.lifecycleApi = lifecycleApi;
        if (placeholderApi) {
            // With --placeholderapi an empty plug-in named PlaceholderAPI is registered and
            // enabled, so lookups by that name find it, but it supplies none of PlaceholderAPI's
            // behaviour.
            JavaPlugin placeholderApiPlugin = new JavaPlugin() {
            };
            placeholderApiPlugin.init(this, new PluginDescriptionFile("PlaceholderAPI", "stand-in", null), null);
            getPluginManager().addPlugin(placeholderApiPlugin);
            placeholderApiPlugin.setEnabled(true);
        }
    }

    public static void main(String[] args) throws Exception {
        List<String> flags = Arrays.asList(args);
        StandinServer server = new StandinServer(new File("."), flags.contains("--placeholderapi"), !flags.contains("--no-lifecycle"));
        File[] jars = server.getPluginsFolder().listFiles((dir, name) -> name.endsWith(".jar"));
        List<JavaPlugin> plugins = new ArrayList<>();
        // Jars are loaded and enabled in the order listFiles gives, which Java leaves unspecified.
        // The depend and softdepend entries of plugin.yml are not read, unlike Paper, which orders
        // loading by them.
        for (File jar : jars != null ? jars : new File[0]) {
            try (JarFile jarFile = new JarFile(jar)) {
                ZipEntry pluginYml = jarFile.getEntry("plugin.yml");
                PluginDescriptionFile description = pluginYml != null ? new PluginDescriptionFile(jarFile.getInputStream(pluginYml)) : null;
                if (description != null && description.getMain() != null) {
                    ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandinServer.class.getClassLoader());
                    plugins.add(server.load(loader.loadClass(description.getMain()).asSubclass(JavaPlugin.class), description));
                }
            }
        }
        // Plug-ins are enabled right after loading with no onLoad step, where Paper first calls
        // onLoad on each.
        plugins.forEach(plugin -> plugin.setEnabled(true));
        server.fireCommands();

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            long nextTick = System.currentTimeMillis() + 50;
            for (String line; (line = lines.poll()) != null; ) {
                if (line.trim().equals("stop")) {
                    server.stop();
                    System.exit(0);
                }
                try {
                    server.run(line);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            server.tick(1);
            Thread.sleep(Math.max(0, nextTick - System.currentTimeMillis()));
        }
    }

    private JavaPlugin load(Class<? extends JavaPlugin> mainClass, PluginDescriptionFile description) throws ReflectiveOperationException {
        JavaPlugin plugin = mainClass.getDeclaredConstructor().newInstance();
        LifecycleEventManager<Plugin> lifecycleManager = lifecycleApi ? new LifecycleEventManager<>() : null;
        if (lifecycleManager != null) {
            lifecycleManagers.add(lifecycleManager);
        }
        plugin.init(this, description, lifecycleManager);
        getPluginManager().addPlugin(plugin);
        return plugin;
    }

    private void fireCommands() {
        for (LifecycleEventManager<Plugin> lifecycleManager : lifecycleManagers) {
            lifecycleManager.fire(LifecycleEvents.COMMANDS, () -> commands);
        }
        lifecycleManagers.clear();
    }

    /** Loads a plug-in class from the classpath, as its plugin.yml describes it, enables it and fires its COMMANDS handlers. */
    public <T extends JavaPlugin> T enable(Class<T> mainClass) throws ReflectiveOperationException {
        T plugin = mainClass.cast(load(mainClass, new PluginDescriptionFile(mainClass.getClassLoader().getResourceAsStream("plugin.yml"))));
        plugin.setEnabled(true);
        fireCommands();
        return plugin;
    }

    /** Runs one console line. */
    public void run(String line) {
        String[] words = line.trim().split(" +");
        if ((words[0].equals("quit") || words[0].equals("as")) && words.length > 1 && getPlayer(words[1]) == null) {
            print(words[1] + " is not online");
            return;
        }
        // These console words are handled before any command is dispatched, so a plug-in command
        // named join, quit, as, tab or stop cannot be run from this console as it could in Paper.
        switch (words[0]) {
            case "" -> {
            }
            case "join" -> join(words[1], Arrays.asList(words).subList(2, words.length));
            case "quit" -> quit(words[1]);
            case "as" -> dispatchCommand(getPlayer(words[1]), line.trim().split(" +", 3)[2]);
            case "tab" -> getConsoleSender().receive("tab", String.join(" ", complete(getConsoleSender(), line.stripLeading().substring(4))));
            case "stop" -> stop();
            default -> dispatchCommand(getConsoleSender(), line.trim());
        }
    }

    /** Makes an online player and fires PlayerJoinEvent; "op" among the words makes the player an operator. */
    public Player join(String name, List<String> opAndPermissions) {
        Player player = new Player(this, name, opAndPermissions.contains("op"), new HashSet<>(opAndPermissions), world);
        players.put(name.toLowerCase(), player);
        PlayerJoinEvent event = new PlayerJoinEvent(player, name + " joined the game");
        getPluginManager().callEvent(event);
        if (event.getJoinMessage() != null) {
            print(event.getJoinMessage());
        }
        return player;
    }

    /** Fires PlayerQuitEvent while the player is still online, then removes them. */
    public void quit(String name) {
        PlayerQuitEvent event = new PlayerQuitEvent(getPlayer(name), getPlayer(name).getName() + " left the game");
        getPluginManager().callEvent(event);
        if (event.getQuitMessage() != null) {
            print(event.getQuitMessage());
        }
        players.remove(name.toLowerCase());
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            getGlobalRegionScheduler().tick();
        }
    }

    /** Disables the plug-ins, last loaded first. */
    public void stop() {
        List<Plugin> plugins = getPluginManager().getPlugins();
        for (int i = plugins.size() - 1; i >= 0; i--) {
            ((JavaPlugin) plugins.get(i)).setEnabled(false);
        }
    }
}

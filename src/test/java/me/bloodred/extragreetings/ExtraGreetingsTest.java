/*
 * Checks what enabling the plugin writes and registers. It also checks that first joins outlive a
 * stop and a new start on the same folder, and how loading treats a config.yml carrying user
 * groups, quoted placeholders and an unknown key. Assertions read both the printed lines and the
 * files under plugins/ExtraGreetings.
 */
package me.bloodred.extragreetings;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.PluginManager;
import org.junit.jupiter.api.Test;

class ExtraGreetingsTest extends ServerTest {

    @Test
    void startWritesTheConfigAndRegistersPermissionsListenerAndCommand() throws Exception {
        start();

        // An untouched first start must write the bundled config.yml byte for byte, comments
        // included.
        assertArrayEquals(ExtraGreetings.class.getResourceAsStream("/config.yml").readAllBytes(),
                Files.readAllBytes(dataFile("config.yml").toPath()));
        PluginManager pluginManager = server.getPluginManager();
        // vip defaults to false, so even an op must be given it explicitly.
        assertEquals(PermissionDefault.OP, pluginManager.getPermission("extragreetings.admin").getDefault());
        assertEquals(PermissionDefault.FALSE, pluginManager.getPermission("extragreetings.vip").getDefault());
        assertEquals(PermissionDefault.OP, pluginManager.getPermission("extragreetings.bypass.cooldown").getDefault());
        assertTrue(server.getOutput().contains("CONSOLE chat: [ExtraGreetings] Commands registered using Paper Lifecycle API"));
        assertTrue(server.getOutput().contains("CONSOLE chat: [ExtraGreetings] ExtraGreetings v1.0.0 has been enabled!"));
        assertTrue(folder.toPath().resolve("plugins/bStats/config.yml").toFile().exists());
        assertTrue(run(0, "eg").contains("CONSOLE chat: Command Help"));
        // The vanilla message "Alex joined the game" must not be printed on a greeted join.
        assertFalse(run(0, "join Alex").contains("Alex joined the game"));
    }

    @Test
    void stopHidesBossBarsAndKeepsFirstJoinsAcrossARestart() throws Exception {
        start();
        run(20, "join Alex");

        // The 20 ticks let Alex's boss bar appear, so that stop has a bar to hide. The second
        // start on the same folder then greets Alex with Welcome back!, so his first join was
        // kept.
        List<String> stopped = run(0, "stop");

        assertTrue(stopped.contains("Alex bossbar hidden: Welcome to the server, Alex!"));
        assertTrue(stopped.contains("CONSOLE chat: [ExtraGreetings] ExtraGreetings has been disabled!"));
        start();
        assertTrue(run(20, "join Alex").contains("Alex title: Welcome back!"));
    }

    @Test
    void startKeepsUserGroupsAndPlaceholdersButRemovesUnknownKeys() throws Exception {
        // Appends an unknown key after joinDelay. It also fills the empty customPermissions and
        // placeholders with a builder group and with values that need YAML quoting.
        writeConfig("joinDelay: 1", "joinDelay: 1\n  unknownKey: 5", "customPermissions: {}", """
                customPermissions:
                  builder:
                    priority: 10
                    join:
                      firstTime:
                        message: <aqua>Builder %player% of %team%</aqua>
                        commands:
                          - say hi %player%
                          - say bye
                    quit:
                      message: <aqua>Builder %player% left</aqua>""", "placeholders: {}", """
                placeholders:
                  team: Red team
                  rank: "[Builder]"
                  answer: "yes"
                  tip: "Tip: see C:\\\\Games\\nor ask\"""");
        start();

        // After start has rewritten the file, the unknown key is gone. The group and every
        // placeholder survive as written.
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(dataFile("config.yml"));
        assertFalse(saved.contains("settings.unknownKey"));
        assertEquals(10, saved.getInt("customPermissions.builder.priority", 0));
        assertEquals(List.of("say hi %player%", "say bye"), saved.getStringList("customPermissions.builder.join.firstTime.commands"));
        assertEquals("<aqua>Builder %player% left</aqua>", saved.getString("customPermissions.builder.quit.message"));
        assertEquals("Red team", saved.getString("placeholders.team"));
        assertEquals("[Builder]", saved.getString("placeholders.rank"));
        assertEquals("yes", saved.getString("placeholders.answer"));
        // Through the text block, the YAML line becomes tip: "Tip: see C:\\Games\nor ask". YAML
        // reads that as one backslash and a line break, which is the value expected back.
        assertEquals("Tip: see C:\\Games\nor ask", saved.getString("placeholders.tip"));
        assertEquals(PermissionDefault.FALSE, server.getPluginManager().getPermission("builder").getDefault());
        // At 21 ticks, two lines have been printed. One is the group's message with %team%
        // expanded to Red team. The other is the console's answer to its first command.
        List<String> greeted = run(21, "join Alex builder");
        assertTrue(greeted.contains("CONSOLE chat: Builder Alex of Red team"));
        assertTrue(greeted.contains("CONSOLE chat: Unknown command: say hi Alex"));
    }
}

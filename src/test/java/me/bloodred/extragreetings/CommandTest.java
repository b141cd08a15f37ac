/*
 * Exercises each /extragreetings subcommand, mostly through its eg alias, from the console or as a
 * player, and checks the printed lines. Every test starts the plugin through ServerTest. run
 * executes its lines and then lets the given ticks pass, twenty to a second. The last test replays
 * one script under the Paper lifecycle registration and under the legacy registration, and expects
 * identical output.
 */
package me.bloodred.extragreetings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.permissions.PermissionDefault;
import org.junit.jupiter.api.Test;

class CommandTest extends ServerTest {

    /**
     * Bob joins with no permissions, so under the Paper registration eg reads to him as an unknown
     * command. The legacy test at the end expects a refusal instead.
     */
    @Test
    void helpAnswersNoOrAnUnknownSubcommandAndNonAdminsAreRefused() throws Exception {
        start();

        assertTrue(run(0, "eg").contains("CONSOLE chat: Command Help"));
        assertTrue(run(0, "extragreetings foo").contains("CONSOLE chat: /extragreetings reload - Reload the configuration"));
        assertEquals(List.of("Bob chat: Unknown command: eg"), run(0, "join Bob", "as Bob eg"));
    }

    @Test
    void reloadRereadsTheConfigRegistersNewGroupsAndClearsBossBars() throws Exception {
        start();
        run(20, "join Alex");
        // The file is rewritten after start, so only reload can bring in debug and the builder
        // group. The 20 ticks before it let Alex's boss bar appear. Reload must hide that bar,
        // leaving zero bars.
        writeConfig("debug: false", "debug: true", "customPermissions: {}", "customPermissions:\n  builder:\n    priority: 1");

        List<String> reloaded = run(0, "eg reload");

        assertTrue(reloaded.contains("Alex bossbar hidden: Welcome to the server, Alex!"));
        assertTrue(reloaded.contains("CONSOLE chat: ExtraGreetings configuration reloaded successfully!"));
        assertTrue(plugin.isDebugMode());
        assertEquals(PermissionDefault.FALSE, server.getPluginManager().getPermission("builder").getDefault());
        assertTrue(run(0, "eg stats").contains("CONSOLE chat: Active boss bars: 0"));
    }

    @Test
    void reloadRereadsTheCustomPlaceholders() throws Exception {
        String message = "message: <green>%player% joined for the first time! Say hello!</green>";
        writeConfig(message, "message: <green>%team% %motto%</green>", "placeholders: {}", "placeholders:\n  team: Red\n  motto: Go");
        start();
        // The rewritten file keeps team, now Blue, and drops motto. The expected Blue %motto%
        // shows that reload replaces the placeholder set rather than merging into it.
        writeConfig(message, "message: <green>%team% %motto%</green>", "placeholders: {}", "placeholders:\n  team: Blue");

        run(0, "eg reload");

        assertTrue(run(20, "join Alex").contains("CONSOLE chat: Blue %motto%"));
    }

    @Test
    void infoShowsTheSettings() throws Exception {
        start();

        // The 60-second cooldown comes from the bundled config. PlaceholderAPI shows as Disabled
        // because start() passes false for it.
        assertTrue(run(0, "eg info").containsAll(List.of("CONSOLE chat: Plugin Information", "CONSOLE chat: Author: Quillfeather",
                "CONSOLE chat: Join greetings: Enabled", "CONSOLE chat: PlaceholderAPI: Disabled", "CONSOLE chat: Cooldown: 60 seconds")));
    }

    @Test
    void statsCountJoinedPlayersLiveCooldownsAndBossBars() throws Exception {
        start();
        // Bob holds the cooldown bypass, so of the two greeted players only Alex leaves a live
        // cooldown. Both still have a boss bar.
        run(20, "join Alex", "join Bob extragreetings.bypass.cooldown");

        assertTrue(run(0, "eg stats").containsAll(List.of("CONSOLE chat: Players who have joined: 2",
                "CONSOLE chat: Active cooldowns: 1", "CONSOLE chat: Active boss bars: 2")));
    }

    @Test
    void debugSwitchesAtOnceAndIsSaved() throws Exception {
        start();
        assertTrue(run(0, "eg debug").contains("CONSOLE chat: Debug mode is currently: Disabled"));

        // The switch takes effect without a reload and is written to settings.debug in config.yml.
        // FALSE in capitals is accepted. With debug on a join is logged, and an answer such as
        // maybe prints the usage.
        run(0, "eg debug on");

        assertTrue(run(0, "eg debug").contains("CONSOLE chat: Debug mode is currently: Enabled"));
        assertTrue(run(20, "join Alex").contains("CONSOLE chat: [ExtraGreetings] Player Alex joined the server"));
        assertTrue(YamlConfiguration.loadConfiguration(dataFile("config.yml")).getBoolean("settings.debug", false));
        run(0, "eg debug FALSE");
        assertTrue(run(0, "eg debug").contains("CONSOLE chat: Debug mode is currently: Disabled"));
        assertFalse(run(20, "join Bob").contains("CONSOLE chat: [ExtraGreetings] Player Bob joined the server"));
        assertTrue(run(0, "eg debug maybe").contains("CONSOLE chat: [ExtraGreetings] Usage: /extragreetings debug [on/off]"));
    }

    @Test
    void resetClearsPlayerDataOrCooldowns() throws Exception {
        start();
        run(20, "join Alex");
        String usage = "CONSOLE chat: [ExtraGreetings] Usage: /extragreetings reset [data/cooldowns]";

        // Both resets answer at once, and stats then shows zero joined players and zero cooldowns.
        // No target, or an unknown one such as all, prints the usage.
        assertTrue(run(0, "eg reset cooldowns").contains("CONSOLE chat: [ExtraGreetings] All cooldowns have been cleared!"));
        assertTrue(run(0, "eg reset data").contains("CONSOLE chat: [ExtraGreetings] All player data has been reset!"));
        assertTrue(run(0, "eg stats").containsAll(List.of("CONSOLE chat: Players who have joined: 0", "CONSOLE chat: Active cooldowns: 0")));
        assertTrue(run(0, "eg reset").contains(usage));
        assertTrue(run(0, "eg reset all").contains(usage));
    }

    @Test
    void testReplaysThePlayersGreetingOneSecondLater() throws Exception {
        start();
        run(20, "join Alex op extragreetings.vip");

        // The replay is due 20 ticks after the command: after 19 ticks the VIP title is still
        // absent, and the next tick brings it. The console is refused, and a missing join or quit
        // prints the usage.
        List<String> asked = run(19, "as Alex eg test join");

        assertTrue(asked.contains("Alex chat: [ExtraGreetings] Triggering VIP join greeting..."));
        assertFalse(asked.contains("Alex title: VIP"));
        assertTrue(run(1).contains("Alex title: VIP"));
        assertTrue(run(20, "as Alex eg test quit").contains("CONSOLE chat: VIP Alex left the game"));
        assertTrue(run(0, "eg test join").contains("CONSOLE chat: [ExtraGreetings] This command can only be used by players!"));
        assertTrue(run(0, "as Alex eg test").contains("Alex chat: [ExtraGreetings] Usage: /extragreetings test [join/quit]"));
    }

    @Test
    void updateAddsMissingAndRemovesUnknownOptionsKeepingCommentsAndABackup() throws Exception {
        start();
        // Swapping the joinDelay line for oldOption leaves one option to add and one to drop. The
        // rewrite must keep the bundled comments and leave exactly one file in backups.
        assertTrue(run(0, "eg update").contains("CONSOLE chat: [ExtraGreetings] Configuration is already up to date."));
        writeConfig("  joinDelay: 1\n", "  oldOption: 3\n");

        List<String> updated = run(0, "eg update");

        assertTrue(updated.contains("CONSOLE chat: [ExtraGreetings] Added missing config option: settings.joinDelay"));
        assertTrue(updated.contains("CONSOLE chat: [ExtraGreetings] Removed unknown config option: settings.oldOption"));
        String text = Files.readString(dataFile("config.yml").toPath());
        assertTrue(text.contains("# Join greetings: firstTime for a new player") && text.contains("joinDelay: 1"));
        assertFalse(text.contains("oldOption"));
        assertEquals(1, dataFile("backups").list().length);
    }

    @Test
    void permissionsShowTheGroupThatAppliesAndEveryGroupHeldOrNot() throws Exception {
        writeConfig("customPermissions: {}", "customPermissions:\n  builder:\n    priority: 10\n  helper:\n    priority: 5");
        start();
        // Alex is op but holds only helper, and builder is still listed as not held, so op alone
        // gives no custom group. Helper, priority 5, is the active one. The console lookup finds
        // Alex by the lower-case alex.
        run(0, "join Alex op helper");

        assertTrue(run(0, "as Alex eg permissions").containsAll(List.of("Alex chat: Custom Permissions for Alex",
                "Alex chat: Active permission: helper (priority: 5)",
                "Alex chat: • builder (priority: 10) ✗", "Alex chat: • helper (priority: 5) ✓")));
        assertTrue(run(0, "eg permissions alex").contains("CONSOLE chat: Active permission: helper (priority: 5)"));
        assertTrue(run(0, "eg permissions Nobody").contains("CONSOLE chat: [ExtraGreetings] Player 'Nobody' not found or not online!"));
        assertTrue(run(0, "eg permissions").contains("CONSOLE chat: [ExtraGreetings] Usage: /extragreetings permissions <player>"));
    }

    @Test
    void tabCompletesSubcommandsAndTheirArgumentsForAdminsOnly() throws Exception {
        start();
        run(0, "join Alex", "join Bob");

        // Suggestions print as one space-joined line. The prefix o keeps both on and off, and Bob,
        // without admin rights, is offered nothing.
        assertEquals(List.of("CONSOLE tab: reload info stats debug reset test update permissions"), run(0, "tab eg "));
        assertEquals(List.of("CONSOLE tab: on off"), run(0, "tab eg debug o"));
        assertEquals(List.of("CONSOLE tab: data cooldowns"), run(0, "tab eg reset "));
        assertEquals(List.of("CONSOLE tab: join quit"), run(0, "tab eg test "));
        assertEquals(List.of("CONSOLE tab: Alex Bob"), run(0, "tab eg permissions "));
        assertEquals(List.of(), server.complete(server.getPlayer("Bob"), "eg "));
    }

    @Test
    void theLegacyCommandAnswersAsThePaperOneDoes() throws Exception {
        String[] lines = {"join Alex op", "extragreetings info", "extragreetings stats", "extragreetings debug",
            "extragreetings reset", "as Alex extragreetings permissions", "tab extragreetings ", "tab extragreetings test "};
        start(false, true);
        List<String> paper = run(0, lines);
        // A subfolder gives the second start a fresh data folder, so the legacy run begins from
        // the same state as the Paper one.
        folder = new File(folder, "legacy");

        start(false, false);

        // Only the refusal for a player without admin rights differs from the Paper answer.
        assertTrue(server.getOutput().contains("CONSOLE chat: [ExtraGreetings] Commands registered using Legacy API"));
        assertEquals(paper, run(0, lines));
        assertEquals(List.of("Bob chat: [ExtraGreetings] You don't have permission to use this command!"),
                run(0, "join Bob", "as Bob extragreetings"));
    }
}

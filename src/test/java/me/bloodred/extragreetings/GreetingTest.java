/*
 * Checks the greetings on join and quit: their order and their delays in ticks. It also covers how
 * placeholders and custom effects expand, and which greeting wins among custom groups, VIP,
 * first-time and recurring. The cooldown and its bypass are tested, as is how sound and particle
 * names resolve. Some tests change the live configuration with set after start.
 */
package me.bloodred.extragreetings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import me.bloodred.extragreetings.utils.GreetingUtils;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class GreetingTest extends ServerTest {

    @Test
    void joinClearsTheMessageAndSendsTheFirstTimeGreetingAfterTheDelay() throws Exception {
        start();
        set("join.firstTime.commands", List.of("say hello %player%"));
        // Bob is greeted first, so that he is online for Alex's broadcast.
        run(21, "join Bob");

        // With the 20-tick join delay, nothing shows in the first 19 ticks and the whole greeting
        // arrives in the 20th. The broadcast reaches Bob, Alex and the console, in that order.
        assertEquals(List.of(), run(19, "join Alex"));
        assertEquals(List.of("Alex title: Welcome!", "Alex subtitle: Glad to have you here, Alex",
                "Alex actionbar: This is your first visit", "Alex bossbar shown: Welcome to the server, Alex! (PINK, PROGRESS)",
                "world particle: TOTEM_OF_UNDYING x50 at 0.50 65.00 0.50", "Alex sound: UI_TOAST_CHALLENGE_COMPLETE 1.0 1.0",
                "Bob chat: Alex joined for the first time! Say hello!", "Alex chat: Alex joined for the first time! Say hello!",
                "CONSOLE chat: Alex joined for the first time! Say hello!"), run(1));
        // The join command runs one tick after the greeting, at tick 21, with %player% filled in.
        assertEquals(List.of("CONSOLE chat: Unknown command: say hello Alex"), run(1));
        // The bar shown at tick 20 must be hidden by tick 220, when these 199 ticks end.
        assertTrue(run(199).contains("Alex bossbar hidden: Welcome to the server, Alex!"));
        assertTrue(Files.readString(dataFile("playerdata.yml").toPath()).contains(server.getPlayer("Alex").getUniqueId().toString()));
        set("settings.joinDelay", 0);
        // With no delay the greeting comes within one tick. Dan quits before any tick passes and
        // is never greeted.
        assertTrue(run(1, "join Carl").contains("Carl title: Welcome!"));
        run(0, "join Dan", "quit Dan");
        assertFalse(run(20).stream().anyMatch(line -> line.contains("Dan")));
    }

    @Test
    void quitClearsTheMessageSendsTheQuitGreetingAndRemovesTheBossBar() throws Exception {
        start();
        set("quit.vip.commands", List.of("say bye %player%"));
        run(20, "join Alex extragreetings.vip");

        // Everything but the command happens during the quit itself: the VIP particle, sound and
        // message (to Alex too), then the VIP bar is hidden. The command follows a tick later.
        assertEquals(List.of("world particle: SMOKE x30 at 0.50 65.00 0.50", "Alex sound: BLOCK_NOTE_BLOCK_BASS 1.0 0.8",
                "Alex chat: VIP Alex left the game", "CONSOLE chat: VIP Alex left the game",
                "Alex bossbar hidden: VIP Alex is online"), run(0, "quit Alex"));
        assertEquals(List.of("CONSOLE chat: Unknown command: say bye Alex"), run(1));
    }

    @Test
    void placeholdersExpandBuiltInCustomAndPlaceholderApiOnes() throws Exception {
        writeConfig("message: <green>%player% joined for the first time! Say hello!</green>",
                "message: <green>%player% in %player_world% at %player_y%, %online_players%/%slots%, v%plugin_version%, %server_online% %unknown%</green>",
                "placeholders: {}", "placeholders:\n  slots: '%max_players% on %server_name%'");
        start(true, true);

        assertTrue(server.getOutput().contains("CONSOLE chat: [ExtraGreetings] PlaceholderAPI found! Placeholder support enabled."));
        // Expected: world and y 64 from the player, then 1 online of 20. The custom slots is
        // expanded along with its own placeholders. The plugin version follows, then 1 for
        // %server_online%, and %unknown% is left as it is.
        assertTrue(run(20, "join Alex").contains("CONSOLE chat: Alex in world at 64, 1/20 on Paper stand-in, v1.0.0, 1 %unknown%"));
    }

    @Test
    void customEffectsSpawnASpiralOverTimeACircleOrAnExplosion() throws Exception {
        writeConfig("      pitch: 1.0\n  recurring:\n", """
                      pitch: 1.0
                    effects:
                      spin: {type: spiral, duration: 1, radius: 1.0}
                      ring: {type: CIRCLE, particle: happy_villager, points: 4}
                      boom: {type: explosion, count: 3}
                      wave: {type: wave}
                  recurring:
                """);
        start();
        Player alex = server.join("Alex", List.of());
        GreetingUtils greetingUtils = new GreetingUtils(plugin);

        for (String effect : List.of("spin", "ring", "boom", "wave")) {
            greetingUtils.sendCustomEffect(alex, "join.firstTime", effect);
        }

        // The four ring points lie 2 blocks from the player, who stands at x 0.5, z 0.5. They sit
        // at 0, 90, 180 and 270 degrees, one block above y 64, giving x 2.5, z 2.5, x -1.5 and z
        // -1.5. happy_villager and CIRCLE match whatever their case.
        assertEquals(List.of("world particle: HAPPY_VILLAGER x1 at 2.50 65.00 0.50", "world particle: HAPPY_VILLAGER x1 at 0.50 65.00 2.50",
                "world particle: HAPPY_VILLAGER x1 at -1.50 65.00 0.50", "world particle: HAPPY_VILLAGER x1 at 0.50 65.00 -1.50"),
                server.getOutput().stream().filter(line -> line.contains("HAPPY_VILLAGER")).toList());
        assertEquals(3, server.getOutput().stream().filter(line -> line.startsWith("world particle: EXPLOSION_LARGE x1")).count());
        assertTrue(server.getOutput().contains("[ExtraGreetings] Unknown effect type: wave"));
        // Nothing of the spiral prints at once. It adds one FLAME per tick, 10 in each 10-tick
        // run, the first at radius 1 on the positive x side at y 64.
        List<String> spiral = run(10);
        assertEquals("world particle: FLAME x1 at 1.50 64.00 0.50", spiral.get(0));
        assertEquals(10, spiral.size());
        assertEquals(10, run(10).stream().filter(line -> line.startsWith("world particle: FLAME x1")).count());
    }

    @Test
    void theGreetingIsTheHighestHeldGroupsThenVipThenFirstTimeThenRecurring() throws Exception {
        // A cooldown of 0 lets Gus and Ann rejoin within 20 ticks and still be greeted.
        writeConfig("cooldownSeconds: 60", "cooldownSeconds: 0", "customPermissions: {}", """
                customPermissions:
                  low:
                    priority: 1
                    join:
                      firstTime:
                        message: <aqua>low first</aqua>
                  high:
                    priority: 5
                    join:
                      firstTime:
                        message: <aqua>high first</aqua>
                      recurring:
                        message: <aqua>high again</aqua>
                    quit:
                      message: <aqua>high bye</aqua>""");
        start();

        // Gus holds both groups and VIP. high, priority 5, wins over low and over VIP. It gives
        // its recurring message on his return and its own quit message.
        assertTrue(run(20, "join Gus low high extragreetings.vip").contains("CONSOLE chat: high first"));
        List<String> again = run(20, "quit Gus", "join Gus low high extragreetings.vip");
        assertTrue(again.containsAll(List.of("CONSOLE chat: high bye", "CONSOLE chat: high again")));
        // Vic is new, yet the VIP greeting outranks the first-time one. Ann, holding nothing, gets
        // the first-time greeting and then the plain quit and recurring messages.
        assertTrue(run(20, "join Vic extragreetings.vip").contains("CONSOLE chat: VIP Vic joined the game!"));
        assertTrue(run(20, "join Ann").contains("CONSOLE chat: Ann joined for the first time! Say hello!"));
        assertTrue(run(20, "quit Ann", "join Ann").containsAll(List.of("CONSOLE chat: Ann left the game", "CONSOLE chat: Ann joined the game")));
    }

    @Test
    void withinTheCooldownOnlyTheVanillaMessageShowsUnlessTheBypassIsHeld() throws Exception {
        start();
        // Under the 60-second default cooldown, Alex's quick rejoin keeps the vanilla message and
        // gets no greeting. Bob's bypass gets him Welcome back! instead.
        run(20, "join Alex", "join Bob extragreetings.bypass.cooldown");

        List<String> rejoined = run(20, "quit Alex", "quit Bob", "join Alex", "join Bob extragreetings.bypass.cooldown");

        assertTrue(rejoined.contains("Alex joined the game"));
        assertFalse(rejoined.contains("Alex title: Welcome back!"));
        assertFalse(rejoined.contains("Bob joined the game"));
        assertTrue(rejoined.contains("Bob title: Welcome back!"));
    }

    @Test
    void aSoundPlaysByItsNameByItsFallbackOrThroughPlaysound() throws Exception {
        start();

        set("join.firstTime.sound.effect", "entity_generic_splash");
        // A lower-case name still matches. ENTITY_PLAYER_SPLASH is expected to play as
        // ENTITY_GENERIC_SPLASH, and BLOCK_BELL_USE by the key block.bell.use.
        assertTrue(run(20, "join Ann").contains("Ann sound: ENTITY_GENERIC_SPLASH 1.0 1.0"));
        set("join.firstTime.sound.effect", "ENTITY_PLAYER_SPLASH");
        assertTrue(run(20, "join Bob").contains("Bob sound: ENTITY_GENERIC_SPLASH 1.0 1.0"));
        set("join.firstTime.sound.effect", "BLOCK_BELL_USE");
        assertTrue(run(20, "join Cid").contains("Cid sound: block.bell.use 1.0 1.0"));
    }

    @Test
    void unknownSoundAndParticleNamesAreWarnedAtLoadAndTheParticleIsSkipped() throws Exception {
        // GLITTER is warned about at load, with its config path, and again at the join. At the
        // join no particle spawns, but the sound still plays.
        writeConfig("effect: TOTEM_OF_UNDYING", "effect: GLITTER");
        start();

        assertTrue(server.getOutput().contains("CONSOLE chat: [ExtraGreetings] Invalid particle effect at join.firstTime.particles.effect: GLITTER"));
        List<String> joined = run(20, "join Alex");
        assertTrue(joined.contains("[ExtraGreetings] Invalid particle effect: GLITTER"));
        assertFalse(joined.stream().anyMatch(line -> line.startsWith("world particle")));
        assertTrue(joined.contains("Alex sound: UI_TOAST_CHALLENGE_COMPLETE 1.0 1.0"));
    }
}

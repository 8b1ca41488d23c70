/*
 * Checks the statistics counted from game events, each of which can be switched off in config.yml,
 * and the values the plugin's placeholders return through PlaceholderAPI. Each test plays events
 * such as deaths, kills, mining, moving and fishing as scripted lines, then reads the counters
 * from the player's profile or the printed placeholder output.
 */
package me.eclipse.simpleinteractions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class StatsAndPlaceholdersTest extends PluginTestBase {

    @Test
    void deathsAndPlayerKillsAreCounted() throws Exception {
        start();
        // 'kill Alice Bob' also counts a death for Bob, giving him 2 together with the plain
        // death. For Alice it counts as a player kill, not a mob kill.
        run("join Alice", "join Bob", "die Bob", "kill Alice Bob");

        assertEquals(2, profile("Bob").deaths());
        assertEquals(1, profile("Alice").playerKills());
        assertEquals(0, profile("Alice").mobKills());
    }

    @Test
    void mobKillsAreCounted() throws Exception {
        start();
        run("join Alice", "mob Alice");

        assertEquals(1, profile("Alice").mobKills());
    }

    @Test
    void blocksMinedAreCounted() throws Exception {
        start();
        run("join Alice", "mine Alice", "mine Alice");

        assertEquals(2, profile("Alice").blocksMined());
    }

    @Test
    void distanceWalkedGrowsWithTheWayMoved() throws Exception {
        start();
        // Distance grows by the straight-line length of the move; for this move the test expects
        // exactly 5.0 metres.
        run("join Alice", "move Alice 3.5 64 4.5");

        assertEquals(5.0D, profile("Alice").distanceWalkedMeters(), 1.0E-9D);
    }

    @Test
    void fishCaughtAreCounted() throws Exception {
        start();
        run("join Alice", "fish Alice");

        assertEquals(1, profile("Alice").fishCaught());
    }

    @Test
    void nothingIsCountedWhenTrackingIsSwitchedOff() throws Exception {
        start("stats-tracking:\n  player-kills: false\n  deaths: false\n  mob-kills: false\n  blocks-mined: false\n"
                + "  distance-walked: false\n  fish-caught: false\n");
        // With every counter switched off, the same events the other tests count leave all six
        // values at zero.
        run("join Alice", "join Bob", "kill Alice Bob", "mob Alice", "mine Alice", "move Alice 3 64 4", "fish Alice");

        assertEquals(List.of(0, 0, 0, 0, 0.0D, 0), List.of(profile("Alice").playerKills(), profile("Bob").deaths(),
                profile("Alice").mobKills(), profile("Alice").blocksMined(), profile("Alice").distanceWalkedMeters(), profile("Alice").fishCaught()));
    }

    @Test
    void placeholdersAnswerThroughPlaceholderApi() throws Exception {
        start();
        run("join Alice", "join Bob", "join Carol");
        friends("Bob", "Alice");
        friends("Carol", "Alice");
        // Expected, in order: likes 1 (Bob's), kills 1 (Bob), deaths 1 (die Alice), 'No bio set.',
        // badges 1, friends 2, online friends 1 since Carol quit, an empty value for the unknown
        // key, and playtime as whole seconds followed by s. The empty answer matters: a null would
        // leave the placeholder text in place instead of [].
        run("quit Carol", "Bob /profile like Alice", "kill Alice Bob", "die Alice", "console /interactionsadmin badge give Alice founder",
                "papi Alice %simpleinteractions_likes% %simpleinteractions_kills% %simpleinteractions_deaths% %simpleinteractions_bio%"
                        + " %simpleinteractions_badges_count% %simpleinteractions_friends_count% %simpleinteractions_online_friends%"
                        + " [%simpleinteractions_unknown%] %simpleinteractions_playtime%",
                "Alice /profile setbio <red>Hi", "papi Alice %simpleinteractions_bio%");

        assertTrue(printed().matches("(?s).*Alice papi: 1 1 1 No bio set\\. 1 2 1 \\[] \\d+s\n.*"), printed());
        // The later bio line prints Hi without the <red> tag.
        assertTrue(printed().contains("Alice papi: Hi\n"));
    }
}

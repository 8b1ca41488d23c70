/*
 * Checks the plugin's life cycle and its join and quit handling. This covers what enabling writes
 * to the data folder and logs, the PlaceholderAPI switch, saving on disable, stored data of every
 * kind surviving a restart, reload, join and leave alerts, and playtime and last-seen bookkeeping.
 * Tests run scripted lines against the started plugin, sometimes restarting it in between. They
 * then check the server log, the console and player messages, and the database.
 */
package me.eclipse.simpleinteractions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import me.eclipse.simpleinteractions.model.PlayerProfile;

import org.junit.jupiter.api.Test;

class ServerTest extends PluginTestBase {

    @Test
    void enableWritesTheFilesMakesTheDatabaseAndRegistersCommandsAndPlaceholders() throws Exception {
        start();

        // Enabling writes the three YAML files and the database file into the data folder.
        for (String file : List.of("config.yml", "messages.yml", "badges.yml", "simpleinteractions.db")) {
            assertTrue(Files.exists(dataFolder().resolve(file)), file);
        }
        List<String> log = console.server().log();
        assertTrue(log.contains("[INFO] [SimpleInteractions] PlaceholderAPI detected. Registered SimpleInteractions placeholders."));
        assertTrue(log.contains("[INFO] [SimpleInteractions] Detected server software: Bukkit (best-effort compatibility)"));
        assertTrue(log.contains("[INFO] [SimpleInteractions] Detected Bukkit API version: 1.21.4-R0.1-SNAPSHOT"));
        // The ready line must be the last thing enabling logs.
        assertEquals("[INFO] [SimpleInteractions] SimpleInteractions is ready.", log.get(log.size() - 1));
        // From the console, /interactions, /friends and /profile answer player-only, while
        // /interactionsadmin answers with its help, header first.
        run("console /interactions", "console /friends", "console /profile", "console /interactionsadmin");
        assertEquals(List.of(message("player-only"), message("player-only"), message("player-only")), consoleSaid().subList(0, 3));
        assertEquals(message("help-admin-header"), consoleSaid().get(3));
    }

    @Test
    void enableSkipsPlaceholderApiWhenSwitchedOff() throws Exception {
        // With PlaceholderAPI support switched off, no expansion is registered, so the placeholder
        // comes back exactly as written.
        start("placeholderapi:\n  enabled: false\n");
        run("join Alice", "papi Alice %simpleinteractions_likes%");

        assertTrue(console.server().log().contains("[INFO] [SimpleInteractions] PlaceholderAPI support is disabled in config.yml."));
        assertEquals("%simpleinteractions_likes%", me.clip.placeholderapi.PlaceholderAPI.setPlaceholders(player("Alice"), "%simpleinteractions_likes%"));
    }

    @Test
    void disableClosesPlaytimeAndSavesCachedProfiles() throws Exception {
        start();
        // Alice never quits. The restart alone must save her mined block, playtime and last-seen
        // time and leave her marked offline.
        run("join Alice", "mine Alice");
        restart();

        assertEquals(1, profile("Alice").blocksMined());
        assertTrue(profile("Alice").totalPlaytimeMillis() > 0L);
        assertTrue(profile("Alice").lastSeen() > 0L);
        assertFalse(profile("Alice").isOnline());
    }

    @Test
    void everythingStoredComesBackAfterARestart() throws Exception {
        start("likes:\n  cooldown-seconds: 0\n");
        run("join Alice op", "join Bob", "join Carol", "join Dave");
        friends("Alice", "Bob");
        // One action for each kind of stored data: friendship, favourite, a pending request from
        // Carol, block, bio, like, privacy slot 10 (last seen), Bob's friends-settings slot 11
        // (join alerts) and a badge.
        run("Alice /friends favorite Bob", "Carol /friends add Alice", "Alice /friends block Dave",
                "Alice /profile setbio Hello there", "Carol /profile like Alice", "Alice /profile privacy", "click Alice 10",
                "Bob /friends settings", "click Bob 11", "console /interactionsadmin badge give Alice founder");
        // Bob does not rejoin after the restart, so his id is taken while he is online.
        UUID bob = player("Bob").getUniqueId();
        restart();
        run("join Alice", "join Carol");

        assertEquals("Hello there", profile("Alice").bio());
        assertEquals(1, profile("Alice").likes());
        assertTrue(profile("Alice").privacySettings().hideLastSeen());
        assertTrue(profile("Alice").hasBadge("founder"));
        assertFalse(plugin.settings().joinAlertsEnabled(bob));
        assertTrue(plugin.friends().areFriends(player("Alice").getUniqueId(), bob));
        assertTrue(plugin.favorites().isFavorite(player("Alice").getUniqueId(), bob));
        assertEquals(List.of("Carol"), plugin.requests().incomingRequestNames(player("Alice").getUniqueId()));
        assertTrue(plugin.blocks().isBlocked(player("Alice").getUniqueId(), profile("Dave").uuid()));
        // The earlier like is remembered per liker, not just as a count, so Carol cannot like
        // again after the restart.
        run("Carol /profile like Alice");
        assertEquals(message("already-liked", "player", "Alice"), last("Carol"));
    }

    @Test
    void reloadReadsTheFilesAgainAndRegistersThePlaceholders() throws Exception {
        start();
        run("join Alice");
        String messages = Files.readString(dataFolder().resolve("messages.yml"));
        // Changes the reload reply in messages.yml and replaces badges.yml. The new reply and the
        // fresh badge then prove that reload read both files again.
        write("messages.yml", messages.replace("SimpleInteractions was reloaded.", "Fresh texts."));
        write("badges.yml", "badges:\n  fresh:\n    display-name: Fresh\n    material: PAPER\n");
        run("console /interactionsadmin reload", "console /interactionsadmin badge give Alice fresh");

        // The console reply carries the '[SI] ' prefix in front of the new text.
        assertEquals(List.of("[SI] Fresh texts.", message("badge-given", "player", "Alice", "badge", "Fresh")), consoleSaid());
        // The likes placeholder still answers after reload, so the expansion is registered again.
        assertEquals("0", me.clip.placeholderapi.PlaceholderAPI.setPlaceholders(player("Alice"), "%simpleinteractions_likes%"));
    }

    @Test
    void joinStoresTheProfileAndTellsOnlineFriends() throws Exception {
        start();
        run("join Alice", "join Bob");
        friends("Alice", "Bob");
        // Bob quits and rejoins so that Alice, already online and his friend, gets the join alert.
        run("quit Bob", "join Bob");

        assertTrue(plugin.database().findIdentity("Bob").isPresent());
        assertTrue(profile("Bob").isOnline());
        assertEquals(message("join-alert", "player", "Bob"), last("Alice"));
    }

    @Test
    void joinAndLeaveAlertsFollowTheFriendsSettingTheJoinersPrivacyAndTheConfig() throws Exception {
        start();
        run("join Alice", "join Bob", "join Carol");
        friends("Alice", "Bob");
        friends("Alice", "Carol");
        // Bob turns off his join alerts with slot 11 of the friends settings, and Carol flips
        // privacy slot 19; the counts are taken after that.
        run("Bob /friends settings", "click Bob 11", "Carol /profile privacy", "click Carol 19");
        int bobHeard = said("Bob").size();
        int aliceHeard = said("Alice").size();
        run("quit Alice", "join Alice", "quit Carol", "join Carol");

        // Neither count moves through Alice's and Carol's quits and rejoins: Bob's setting
        // silences alerts to him, and Carol's switch silences alerts about her to Alice.
        assertEquals(bobHeard, said("Bob").size());
        assertEquals(aliceHeard, said("Alice").size());
        stop();
        // With join-alerts disabled in config.yml, no join alert reaches Alice at all.
        start("join-alerts:\n  enabled: false\n");
        run("join Alice", "join Bob", "quit Bob", "join Bob");
        assertFalse(said("Alice").contains(message("join-alert", "player", "Bob")));
    }

    @Test
    void quitTellsFriendsAndStoresPlaytimeAndLastSeen() throws Exception {
        start();
        run("join Alice", "join Bob");
        friends("Alice", "Bob");
        run("quit Bob");

        assertEquals(message("leave-alert", "player", "Bob"), last("Alice"));
        // Read from the database, so the quit itself must have written playtime and last seen.
        PlayerProfile stored = plugin.database().loadProfile(player("Bob").getUniqueId(), "Bob", plugin.privacy().defaultSettings());
        assertTrue(stored.totalPlaytimeMillis() > 0L);
        assertTrue(stored.lastSeen() > 0L);
    }

    @Test
    void quitAddsNoPlaytimeWhenItIsNotTracked() throws Exception {
        // With playtime tracking off, a quit still records last seen but adds no playtime.
        start("stats-tracking:\n  playtime: false\n");
        run("join Alice", "quit Alice");

        assertEquals(0L, profile("Alice").totalPlaytimeMillis());
        assertTrue(profile("Alice").lastSeen() > 0L);
    }
}

/*
 * Tests the admin command end to end by running console and player lines through the shared test
 * base. It covers the info output, a full data reset, giving and removing badges, clearing friends
 * and blocks, and the help, usage, permission and tab completion replies. Each test starts a fresh
 * plugin, runs its scripted lines, then checks the messages sent and what the database stored.
 */
package me.eclipse.simpleinteractions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import me.eclipse.simpleinteractions.model.PlayerProfile;

import org.junit.jupiter.api.Test;

class AdminTest extends PluginTestBase {

    @Test
    void infoShowsAPlayersData() throws Exception {
        start();
        run("join Alice", "join Bob", "Alice /profile setbio Hi", "Bob /profile like Alice", "Alice /friends block Bob",
                "kill Alice Bob", "console /interactionsadmin info Alice");

        // The two sublists skip index 4, so the line between badges and last seen is not checked.
        List<String> info = consoleSaid();
        assertEquals(List.of(message("admin-info-header", "player", "Alice"), message("admin-info-line-bio", "bio", "Hi"),
                message("admin-info-line-likes", "likes", "1"), message("admin-info-line-badges", "badges", "0")), info.subList(0, 4));
        // Alice is still online, so last seen shows the online-now text. Her one block is of Bob,
        // and her one kill and zero deaths come from the kill Alice Bob line.
        assertEquals(List.of(message("admin-info-line-last-seen", "last_seen", plugin.messages().configuration().getString("online-now")),
                message("admin-info-line-friends", "friends", "0"), message("admin-info-line-blocks", "blocks", "1"),
                message("admin-info-line-stats", "kills", "1", "deaths", "0", "mob_kills", "0")), info.subList(5, 9));
    }

    @Test
    void resetPutsEverythingBackToTheStart() throws Exception {
        // A like cooldown of zero lets Bob like Alice again straight after the reset, which the
        // final assertion relies on.
        start("likes:\n  cooldown-seconds: 0\n");
        run("join Alice", "join Bob", "join Carol", "join Dave");
        // Before the reset, Alice gets a friend, Carol's request, a block on Dave, Bob's teleport
        // request, a like, a mined block, a bio, a privacy toggle and a badge. This way every
        // cleared field starts out non-default.
        friends("Bob", "Alice");
        run("Carol /friends add Alice", "Alice /friends block Dave", "Bob /friends tp Alice", "Bob /profile like Alice", "mine Alice",
                "Alice /profile setbio Hi", "Alice /profile privacy", "click Alice 10",
                "console /interactionsadmin badge give Alice founder", "console /interactionsadmin reset Alice");

        assertEquals(message("data-reset", "player", "Alice"), consoleSaid().get(consoleSaid().size() - 1));
        PlayerProfile stored = plugin.database().loadProfile(uuid("Alice"), "Alice", plugin.privacy().defaultSettings());
        // The cached profile and a fresh database load must both show defaults, so the reset has
        // to reach memory and storage.
        for (PlayerProfile alice : List.of(profile("Alice"), stored)) {
            assertEquals(List.of(0, 0, "", false, Set.of()), List.of(alice.likes(), alice.blocksMined(), alice.bio(),
                    alice.privacySettings().hideLastSeen(), alice.badgeIds()));
        }
        assertEquals(0, plugin.friends().friendCount(uuid("Alice")));
        assertEquals(0, plugin.blocks().blockCount(uuid("Alice")));
        assertEquals(List.of(), plugin.requests().incomingRequestNames(uuid("Alice")));
        // Bob's pending teleport request must be gone too, and his earlier like no longer stops a
        // new one.
        run("Alice /friends tpaccept Bob");
        assertEquals(message("teleport-no-request", "player", "Bob"), last("Alice"));
        run("Bob /profile like Alice");
        assertEquals(message("liked-player", "player", "Alice"), last("Bob"));
    }

    @Test
    void badgesAreGivenAndTakenFromBadgesYml() throws Exception {
        start();
        run("join Alice", "console /interactionsadmin badge give Alice founder");
        assertTrue(plugin.database().loadProfile(uuid("Alice"), "Alice", plugin.privacy().defaultSettings()).hasBadge("founder"));
        // A repeat give, an unknown badge id, a second remove, the unknown word take and a bare
        // badge give each produce one reply, checked in order below.
        run("console /interactionsadmin badge give Alice founder", "console /interactionsadmin badge give Alice nope",
                "console /interactionsadmin badge remove Alice founder", "console /interactionsadmin badge remove Alice founder",
                "console /interactionsadmin badge take Alice founder", "console /interactionsadmin badge give");

        // The id founder is shown by its display name, Founder.
        assertEquals(List.of(message("badge-given", "player", "Alice", "badge", "Founder"), message("badge-already-owned", "player", "Alice"),
                message("badge-not-found"), message("badge-removed", "player", "Alice", "badge", "Founder"),
                message("badge-not-owned", "player", "Alice"), message("usage-admin-badge"), message("usage-admin-badge")), consoleSaid());
        assertFalse(profile("Alice").hasBadge("founder"));
    }

    @Test
    void friendsAndBlocksAreCleared() throws Exception {
        start();
        run("join Alice", "join Bob", "join Carol");
        friends("Bob", "Alice");
        // Clearing Alice's friends must also drop her from Bob's side, both in memory and in the
        // database.
        run("Alice /friends block Carol", "console /interactionsadmin friends clear Alice", "console /interactionsadmin blocks clear Alice");

        assertEquals(List.of(message("friends-cleared", "player", "Alice"), message("blocks-cleared", "player", "Alice")), consoleSaid());
        assertEquals(0, plugin.friends().friendCount(uuid("Bob")));
        assertEquals(Set.of(), plugin.database().loadFriends(uuid("Bob")));
        assertEquals(Set.of(), plugin.database().loadBlocks(uuid("Alice")));
    }

    @Test
    void debugHelpPermissionUsageAndTabCompletion() throws Exception {
        start();
        // Alice joins as op, so she has admin rights for the tab completion checks; Bob joins
        // without them.
        run("join Alice op", "join Bob", "console /interactionsadmin debug", "console /interactionsadmin bogus",
                "console /interactionsadmin info Nobody", "console /interactionsadmin info", "Bob /interactionsadmin info Alice");

        assertEquals(message("debug-status", "status", "disabled"), consoleSaid().get(0));
        // Index 1 is the first help line, printed for the unknown subcommand bogus. That help runs
        // through index 8, which puts the next two replies at 9 and 10.
        assertEquals(message("help-admin-header"), consoleSaid().get(1));
        assertEquals(List.of(message("player-not-found", "player", "Nobody"), message("usage-admin-info")), consoleSaid().subList(9, 11));
        assertEquals(message("no-permission"), last("Bob"));
        assertEquals(List.of("badge", "blocks"), console.server().tabComplete(player("Alice"), "interactionsadmin b"));
        // After the player name, badge give completes the badge ids.
        assertEquals(List.of("founder", "friendly", "staff"), console.server().tabComplete(player("Alice"), "interactionsadmin badge give Alice "));
    }
}

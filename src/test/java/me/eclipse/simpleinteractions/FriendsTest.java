/*
 * Tests the friends command and its menus end to end. It covers sending, refusing, accepting and
 * denying requests, config-driven limits and expiry, removal, the paged friend list, the requests
 * menu, blocking, favourites, teleport requests and their rules, the settings menu, and help and
 * tab completion. Each test runs scripted player and console lines through the shared test base,
 * then checks the chat lines, open menu contents and stored data. friends(a, b) sends a request
 * from a and has b accept it.
 */
package me.eclipse.simpleinteractions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.junit.jupiter.api.Test;

class FriendsTest extends PluginTestBase {

    @Test
    void addSendsAClickableRequestWithASound() throws Exception {
        start();
        run("join Alice", "join Bob", "Alice /friends add Bob");

        assertEquals(message("request-sent", "player", "Bob"), last("Alice"));
        // The request arrives as the received line plus two clickable buttons, each shown as its
        // label followed by the command it runs.
        assertEquals(List.of(message("request-received", "player", "Alice"),
                message("request-accept-button") + " -> /friends accept Alice",
                message("request-deny-button") + " -> /friends deny Alice"), said("Bob"));
        // Bob hears exactly one sound, the orb pickup.
        assertEquals(List.of(Sound.ENTITY_EXPERIENCE_ORB_PICKUP), player("Bob").sounds());
    }

    @Test
    void friendRequestsAreRefusedForEachRule() throws Exception {
        start();
        run("join Alice", "join Bob", "join Carol", "join Dave", "join Erin");

        run("Alice /friends add Alice");
        assertEquals(message("cannot-friend-yourself"), last("Alice"));
        run("Alice /friends add Nobody");
        assertEquals(message("player-not-found", "player", "Nobody"), last("Alice"));
        // The second add comes within the default request cooldown, so Alice is refused. The
        // remaining time varies, so only the text around the placeholder is checked.
        run("Alice /friends add Bob", "Alice /friends add Carol");
        assertLastIs("Alice", "cooldown-message", "cooldown");
        // Bob already holds Alice's pending request, so his reverse add is refused as a duplicate
        // rather than treated as an accept.
        run("Bob /friends add Alice");
        assertEquals(message("request-already-exists", "player", "Alice"), last("Bob"));
        // Clicking slot 20 in Carol's privacy menu leaves her refusing friend requests, as Dave's
        // add shows.
        run("Carol /profile privacy", "click Carol 20", "Dave /friends add Carol");
        assertEquals(message("friend-requests-disabled", "player", "Carol"), last("Dave"));
        // A block stops requests both ways: Bob cannot add the player who blocked him, and Erin
        // cannot add the player she blocked.
        run("Erin /friends block Bob", "Bob /friends add Erin", "Erin /friends add Bob");
        assertEquals(message("blocked-interaction", "player", "Erin"), last("Bob"));
        assertEquals(message("blocked-interaction", "player", "Bob"), last("Erin"));
        // Accepting makes them friends, so a second add is refused.
        run("Bob /friends accept Alice", "Bob /friends add Alice");
        assertEquals(message("already-friends", "player", "Alice"), last("Bob"));
    }

    @Test
    void friendLimitsFollowTheConfigAndPermissions() throws Exception {
        // Sets a default limit of 1 and a vip limit of 2, with no request cooldown so several adds
        // can run back to back.
        start("friend-limits:\n  default: 1\n  vip: 2\nfriend-requests:\n  cooldown-seconds: 0\n");
        run("join Alice", "join Bob", "join Carol", "join Dave simpleinteractions.limit.vip", "join Erin");
        friends("Alice", "Bob");

        run("Alice /friends add Carol");
        assertEquals(message("friend-limit-reached", "limit", "1"), last("Alice"));
        // Carol is under her own limit but Alice is full, so Carol gets the target's limit
        // message.
        run("Carol /friends add Alice");
        assertEquals(message("target-friend-limit-reached", "player", "Alice"), last("Carol"));
        // Dave holds the vip permission, so his second friendship succeeds and his count reaches
        // 2.
        friends("Dave", "Carol");
        friends("Dave", "Erin");
        assertEquals(2, plugin.friends().friendCount(uuid("Dave")));
    }

    @Test
    void expiredRequestsCannotBeAccepted() throws Exception {
        // An expiry of zero seconds makes a request stale at once, so Bob's accept finds nothing.
        start("friend-requests:\n  expiry-seconds: 0\n");
        run("join Alice", "join Bob", "Alice /friends add Bob", "Bob /friends accept Alice");

        assertEquals(message("request-missing", "player", "Alice"), last("Bob"));
        assertFalse(plugin.friends().areFriends(uuid("Alice"), uuid("Bob")));
    }

    @Test
    void acceptMakesBothFriendsAndDenyTellsTheSender() throws Exception {
        start();
        run("join Alice", "join Bob", "join Carol", "Alice /friends add Bob", "Carol /friends add Bob",
                "Bob /friends accept Alice", "Bob /friends deny Carol", "Bob /friends accept Carol");

        assertEquals(message("request-accepted", "player", "Bob"), last("Alice"));
        assertTrue(said("Bob").containsAll(List.of(message("request-accepted", "player", "Alice"), message("request-denied", "player", "Carol"))));
        assertEquals(message("request-missing", "player", "Carol"), last("Bob"));
        assertEquals(message("request-denied-notify", "player", "Bob"), last("Carol"));
        // Friendship is stored on both sides.
        assertEquals(Set.of(uuid("Bob")), plugin.database().loadFriends(uuid("Alice")));
        assertEquals(Set.of(uuid("Alice")), plugin.database().loadFriends(uuid("Bob")));
    }

    @Test
    void removeEndsTheFriendshipAndItsFavourites() throws Exception {
        start();
        run("join Alice", "join Bob");
        friends("Alice", "Bob");
        // Both favourites are set before removal, so the checks below show that removal drops both
        // players' favourite entries too.
        run("Alice /friends favorite Bob", "Bob /friends favorite Alice", "Alice /friends remove Bob");

        assertEquals(message("friend-removed", "player", "Bob"), last("Alice"));
        assertEquals(message("friend-removed", "player", "Alice"), last("Bob"));
        assertEquals(Set.of(), plugin.database().loadFriends(uuid("Bob")));
        assertEquals(Set.of(), plugin.database().loadFavorites(uuid("Alice")));
        assertEquals(Set.of(), plugin.database().loadFavorites(uuid("Bob")));
        // A second remove fails because they are no longer friends.
        run("Alice /friends remove Bob");
        assertEquals(message("not-friends", "player", "Bob"), last("Alice"));
    }

    @Test
    void listShowsFavouritesThenOnlineThenByNameAndOpensActions() throws Exception {
        start();
        run("join Alice", "join Bob", "join Carol", "join Dave");
        friends("Carol", "Alice");
        friends("Bob", "Alice");
        friends("Dave", "Alice");
        // Carol is offline and Dave is Alice's favourite. So the list shows Dave first as the
        // favourite, then Bob, who is online, then Carol, who is offline.
        run("quit Carol", "Alice /friends favorite Dave", "Alice /friends list");

        assertEquals("Friends", title("Alice"));
        assertEquals(List.of("Dave", "Bob", "Carol"), List.of(itemName("Alice", 10), itemName("Alice", 11), itemName("Alice", 12)));
        // The favourite's lore shows Yes, and Carol's lore shows the offline text.
        assertTrue(lore("Alice", 10).contains("Yes"));
        assertTrue(lore("Alice", 12).contains(plugin.messages().configuration().getString("offline-value")));
        // Slot 10 opens Player Actions for Dave, and clicks on slots 18 and then 48 end on the
        // main menu.
        run("click Alice 10");
        assertEquals("Player Actions", title("Alice"));
        run("click Alice 18", "click Alice 48");
        assertEquals("SimpleInteractions", title("Alice"));
    }

    @Test
    void listPagesHoldTwentyOneFriends() throws Exception {
        start();
        run("join Alice");
        for (int index = 1; index <= 22; index++) {
            // Zero padding keeps the names P01 to P22 in join order.
            String name = String.format("P%02d", index);
            run("join " + name);
            friends(name, "Alice");
        }
        run("Alice /friends");

        // P21 fills slot 34, the last of the page's 21 entries, and slot 53 holds the next-page
        // button.
        assertEquals("P21", itemName("Alice", 34));
        assertEquals(message("gui.next-name"), itemName("Alice", 53));
        // The second page holds only P22, and slot 45 goes back to page one.
        run("click Alice 53");
        assertEquals("P22", itemName("Alice", 10));
        assertNull(itemName("Alice", 11));
        run("click Alice 45");
        assertEquals("P01", itemName("Alice", 10));
    }

    @Test
    void requestsMenuAcceptsOnLeftClickAndDeniesOnRightClick() throws Exception {
        start();
        run("join Alice", "join Bob", "join Carol", "Bob /friends add Alice", "Carol /friends add Alice", "Alice /friends requests");

        assertEquals("Friend Requests", title("Alice"));
        assertEquals(List.of("Bob", "Carol"), List.of(itemName("Alice", 10), itemName("Alice", 11)));
        // A left click on Bob accepts him, and Carol moves up into slot 10.
        run("click Alice 10");
        assertTrue(plugin.friends().areFriends(uuid("Alice"), uuid("Bob")));
        assertEquals("Carol", itemName("Alice", 10));
        // A right click denies Carol. With no requests left, slot 22 shows the empty placeholder
        // item.
        run("click Alice 10 right");
        assertEquals(message("request-denied-notify", "player", "Alice"), last("Carol"));
        assertEquals(message("gui.empty-name"), itemName("Alice", 22));
    }

    @Test
    void blockDropsRequestsBothWaysAndUnblockUndoesIt() throws Exception {
        start();
        run("join Alice", "join Bob", "join Carol");
        friends("Bob", "Alice");
        // Before the blocks, Alice has a friend request from Carol and a teleport request from
        // Bob.
        run("Carol /friends add Alice", "Bob /friends tp Alice", "Alice /friends block Carol", "Alice /friends block Bob");

        assertEquals(message("player-blocked", "player", "Bob"), last("Alice"));
        // Blocking removed Carol's friend request, and Bob's teleport request is gone as well.
        assertEquals(List.of(), plugin.requests().incomingRequestNames(uuid("Alice")));
        run("Alice /friends tpaccept Bob");
        assertEquals(message("teleport-no-request", "player", "Bob"), last("Alice"));
        // Carol's block still stands, so her new request is refused.
        run("Carol /friends add Alice");
        assertEquals(message("blocked-interaction", "player", "Alice"), last("Carol"));
        run("Alice /friends block Bob");
        assertEquals(message("player-already-blocked", "player", "Bob"), last("Alice"));
        run("Alice /friends block Alice");
        assertEquals(message("cannot-block-yourself"), last("Alice"));
        run("Alice /friends unblock Bob");
        assertEquals(message("player-unblocked", "player", "Bob"), last("Alice"));
        // A second unblock is refused because Bob is no longer blocked.
        run("Alice /friends unblock Bob");
        assertEquals(message("player-not-blocked", "player", "Bob"), last("Alice"));
    }

    @Test
    void favoriteTogglesForFriendsOnly() throws Exception {
        start();
        run("join Alice", "join Bob", "join Carol");
        friends("Bob", "Alice");

        // Favourite toggles: the first call adds, the second removes, and a non-friend is refused.
        run("Alice /friends favorite Bob");
        assertEquals(message("favorite-added", "player", "Bob"), last("Alice"));
        assertTrue(plugin.favorites().isFavorite(uuid("Alice"), uuid("Bob")));
        run("Alice /friends favorite Bob");
        assertEquals(message("favorite-removed", "player", "Bob"), last("Alice"));
        run("Alice /friends favorite Carol");
        assertEquals(message("not-friends", "player", "Carol"), last("Alice"));
    }

    @Test
    void teleportMovesTheSenderOntoTheGroundAtTheTargetOrIsDenied() throws Exception {
        start();
        run("join Alice", "join Bob");
        friends("Bob", "Alice");
        // Bob stands at height 80. Alice is expected at the same x and z but at height 64.
        run("move Bob 5.5 80 5.5", "Alice /friends tp Bob");

        assertEquals(message("teleport-request-sent", "player", "Bob"), last("Alice"));
        assertEquals(List.of(message("teleport-request-received", "player", "Alice"),
                message("teleport-accept-button") + " -> /friends tpaccept Alice",
                message("teleport-deny-button") + " -> /friends tpdeny Alice"), lastLines("Bob", 3));
        run("Bob /friends tpaccept Alice");
        Location at = player("Alice").getLocation();
        assertEquals(List.of(5.5D, 64.0D, 5.5D), List.of(at.getX(), at.getY(), at.getZ()));
        assertEquals(message("teleport-accepted-notify", "player", "Bob"), last("Alice"));
        // A deny is reported to the requester, here Bob.
        run("Bob /friends tp Alice", "Alice /friends tpdeny Bob");
        assertEquals(message("teleport-denied-notify", "player", "Alice"), last("Bob"));
    }

    @Test
    void teleportRequestsAreRefusedForEachRule() throws Exception {
        start();
        run("join Alice", "join Bob", "join Carol");
        friends("Bob", "Alice");

        run("Alice /friends tp Alice");
        assertEquals(message("teleport-self"), last("Alice"));
        run("Alice /friends tp Carol");
        assertEquals(message("not-friends", "player", "Carol"), last("Alice"));
        // Clicking slot 15 in Bob's friend settings stops teleport requests to him, and the next
        // click on it allows them again.
        run("Bob /friends settings", "click Bob 15", "Alice /friends tp Bob");
        assertEquals(message("teleport-not-allowed", "player", "Bob"), last("Alice"));
        // Once allowed again, the first tp goes through and the immediate second one hits the
        // cooldown.
        run("click Bob 15", "Alice /friends tp Bob", "Alice /friends tp Bob");
        assertLastIs("Alice", "cooldown-message", "cooldown");
        run("Bob /friends block Alice", "Alice /friends tp Bob");
        assertEquals(message("blocked-interaction", "player", "Bob"), last("Alice"));
        // After Bob quits, the tp cannot find him.
        run("quit Bob", "Alice /friends tp Bob");
        assertEquals(message("player-not-found", "player", "Bob"), last("Alice"));
    }

    @Test
    void teleportsFollowTheConfig() throws Exception {
        // With teleports disabled, every tp is refused at once.
        start("teleport:\n  enabled: false\n");
        run("join Alice", "join Bob", "Alice /friends tp Bob");
        assertEquals(message("teleport-disabled"), last("Alice"));
        // stop and then start give a fresh plugin with a new config.
        stop();

        // allow-non-friends lets Alice ask Bob without being friends, and an expiry of zero makes
        // the request stale before Bob accepts.
        start("teleport:\n  allow-non-friends: true\n  expiry-seconds: 0\n");
        run("join Alice", "join Bob", "Alice /friends tp Bob");
        assertEquals(message("teleport-request-sent", "player", "Bob"), last("Alice"));
        run("Bob /friends tpaccept Alice");
        assertEquals(message("teleport-no-request", "player", "Alice"), last("Bob"));
    }

    @Test
    void settingsMenuTogglesStoresAndLinksToPrivacyAndBack() throws Exception {
        start();
        run("join Alice", "Alice /friends settings");

        assertEquals("Friend Settings", title("Alice"));
        // Slot 11 turns join alerts off: its icon becomes red dye and the stored setting becomes
        // false.
        run("click Alice 11");
        assertEquals(Material.RED_DYE, item("Alice", 11).getType());
        assertFalse(plugin.database().loadSettings(uuid("Alice"), plugin.settings().defaultSettings()).joinAlerts());
        // Slot 22 opens Privacy, slot 27 there goes back to Friend Settings, and slot 18 returns
        // to the main menu.
        run("click Alice 22");
        assertEquals("Privacy", title("Alice"));
        run("click Alice 27");
        assertEquals("Friend Settings", title("Alice"));
        run("click Alice 18");
        assertEquals("SimpleInteractions", title("Alice"));
    }

    @Test
    void helpUsageNoPermissionAndTabCompletion() throws Exception {
        start();
        // Bob joins without the friends use permission. Carol's pending request gives Alice a name
        // to complete after accept.
        run("join Alice", "join Bob -simpleinteractions.friends.use", "join Carol", "Carol /friends add Alice", "Alice /friends help");

        // The help is eleven lines long and starts with its header.
        assertEquals(message("help-friends-header"), lastLines("Alice", 11).get(0));
        run("Alice /friends bogus");
        // An unknown subcommand prints the same eleven help lines again, compared here with the
        // block before it.
        assertEquals(lastLines("Alice", 11), said("Alice").subList(said("Alice").size() - 22, said("Alice").size() - 11));
        run("Alice /friends add");
        assertEquals(message("usage-friends-add"), last("Alice"));
        run("Bob /friends list");
        assertEquals(message("no-permission"), last("Bob"));
        assertEquals(List.of("accept", "add"), console.server().tabComplete(player("Alice"), "friends a"));
        // Fourteen subcommands are offered for an empty argument.
        assertEquals(14, console.server().tabComplete(player("Alice"), "friends ").size());
        // add completes online players, Alice herself included, while accept completes only
        // senders of pending requests.
        assertEquals(List.of("Alice", "Bob", "Carol"), console.server().tabComplete(player("Alice"), "friends add "));
        assertEquals(List.of("Carol"), console.server().tabComplete(player("Alice"), "friends accept "));
    }
}

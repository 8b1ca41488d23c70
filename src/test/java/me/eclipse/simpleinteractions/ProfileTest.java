/*
 * Exercises the /profile command and its menus from a player's side: one's own and another
 * player's profile view, the privacy and badges menus, bios, likes, help and tab completion. Each
 * test starts the plugin, sometimes over a config.yml fragment, and plays scripted lines such as
 * joins, slash commands and clicks on numbered inventory slots. It then checks menu titles, item
 * names and lore by slot, the messages each player got, and what the database returns. Most
 * expected texts come from message keys rather than literals.
 */
package me.eclipse.simpleinteractions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.eclipse.simpleinteractions.model.PlayerProfile;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.junit.jupiter.api.Test;

class ProfileTest extends PluginTestBase {

    /**
     * Reads a profile straight from the plugin database, passing the default privacy settings, so
     * assertions on it check what was written to storage.
     */
    private PlayerProfile stored(String name) {
        return plugin.database().loadProfile(uuid(name), name, plugin.privacy().defaultSettings());
    }

    @Test
    void ownProfileShowsEverySectionAndAPrivacyButton() throws Exception {
        start();
        run("join Alice", "join Bob");
        // Makes Bob and Alice friends while both are online; the friends item on slot 24 later
        // reports this as one friend, one of them online.
        friends("Bob", "Alice");
        run("Alice /profile");

        assertEquals("Profile", title("Alice"));
        // Slot 13 is the viewed player's own item: named after them, with lore that includes the
        // online-now text while they are online.
        assertEquals("Alice", itemName("Alice", 13));
        assertTrue(lore("Alice", 13).contains(plugin.messages().configuration().getString("online-now")));
        // Slots 20 to 24 hold, in this order, stats, bio, likes, badges and friends.
        assertEquals(List.of(message("gui.profile.stats-name"), message("gui.profile.bio-name"), message("gui.profile.likes-name"),
                message("gui.profile.badges-name"), message("gui.profile.friends-name")),
                List.of(itemName("Alice", 20), itemName("Alice", 21), itemName("Alice", 22), itemName("Alice", 23), itemName("Alice", 24)));
        assertEquals(lines("gui.profile.friends-lore", "friends", "1", "online_friends", "1"), lore("Alice", 24));
        // On one's own profile, slot 49 opens the privacy menu.
        run("click Alice 49");
        assertEquals("Privacy", title("Alice"));
    }

    @Test
    void anotherProfileHidesWhatTheTargetHidesAndActsOnTheTarget() throws Exception {
        start();
        // Alice flips privacy slots 12 and 15 before Bob looks, so Bob's view shows the hidden
        // lore on the stats and bio items (20 and 21), while likes on slot 22 stay visible.
        run("join Alice", "join Bob", "join Carol op", "Alice /profile privacy", "click Alice 12", "click Alice 15", "Bob /profile Alice");

        assertEquals("Profile", title("Bob"));
        assertEquals(lines("gui.hidden-lore"), lore("Bob", 20));
        assertEquals(lines("gui.hidden-lore"), lore("Bob", 21));
        assertEquals(lines("gui.profile.likes-lore", "likes", "0"), lore("Bob", 22));
        // On someone else's profile the buttons act on the target: after clicks on 42 and 39,
        // Alice has one like and Bob's last message is the request-sent confirmation naming her.
        run("click Bob 42", "click Bob 39");
        assertEquals(1, profile("Alice").likes());
        assertEquals(message("request-sent", "player", "Alice"), last("Bob"));
        // Slot 43 blocks the target.
        run("click Bob 43");
        assertTrue(plugin.blocks().isBlocked(uuid("Bob"), uuid("Alice")));
        // Slot 44 opens the target's badges.
        run("click Bob 44");
        assertEquals("Badges", title("Bob"));
        // Privacy slot 21 is the friends-only switch (see the privacy test). With it on, Bob, who
        // is not her friend, gets profile-private instead of a menu, while Carol, who joined as
        // operator, still sees the profile.
        run("Alice /profile privacy", "click Alice 21", "Bob /profile Alice", "Carol /profile Alice");
        assertEquals(message("profile-private", "player", "Alice"), last("Bob"));
        assertEquals("Profile", title("Carol"));
        // An unknown name answers player-not-found rather than opening anything.
        run("Bob /profile Nobody");
        assertEquals(message("player-not-found", "player", "Nobody"), last("Bob"));
    }

    @Test
    void bioIsStoredWithinTheLimitAndColoursNeedThePermission() throws Exception {
        // With max-length 12: Alice lacks colour permission, so her <red> tag is dropped and she
        // is told so before bio-set. The remaining 'Hello there' (11 characters) is kept.
        start("bio:\n  max-length: 12\n");
        run("join Alice", "join Bob op", "Alice /profile setbio <red>Hello there", "Bob /profile setbio <red>Hello there");

        assertEquals("Hello there", stored("Alice").bio());
        assertEquals(List.of(message("bio-colors-blocked"), message("bio-set")), said("Alice"));
        // Bob joined as operator and keeps the tag. The stored text is 16 characters, so, as this
        // test expects it, the limit is not measured on the raw tagged string.
        assertEquals("<red>Hello there", stored("Bob").bio());
        run("Bob /profile setbio <cl<clickick>Hi</cl</click>ick>");
        // Click tags are removed even for an operator, including this split form, which the test
        // expects to leave just '>Hi'.
        assertEquals(">Hi", stored("Bob").bio());
        // 'This is far too long' is 20 characters against the limit of 12: it is rejected with the
        // limit in the message, and the earlier bio stays.
        run("Alice /profile setbio This is far too long");
        assertEquals(message("bio-too-long", "max", "12"), last("Alice"));
        assertEquals("Hello there", profile("Alice").bio());
        run("Alice /profile clearbio");
        assertEquals(message("bio-cleared"), last("Alice"));
        // Clearing stores an empty string.
        assertEquals("", stored("Alice").bio());
        run("Alice /profile setbio");
        // setbio with no text answers the usage line instead of clearing.
        assertEquals(message("usage-profile-setbio"), last("Alice"));
    }

    @Test
    void likeCountsOncePerPlayerAndTellsTheTarget() throws Exception {
        // Cooldown 0, so the repeated like below is stopped by the duplicate rule, not by the
        // cooldown.
        start("likes:\n  cooldown-seconds: 0\n");
        run("join Alice", "join Bob", "Bob /profile like Alice");

        assertEquals(1, profile("Alice").likes());
        assertEquals(message("liked-player", "player", "Alice"), last("Bob"));
        assertEquals(message("liked-notify", "player", "Bob"), last("Alice"));
        // The liker hears exactly one level-up sound for the accepted like.
        assertEquals(List.of(Sound.ENTITY_PLAYER_LEVELUP), player("Bob").sounds());
        run("Bob /profile like Alice");
        assertEquals(message("already-liked", "player", "Alice"), last("Bob"));
        run("Bob /profile like Bob");
        assertEquals(message("cannot-like-yourself"), last("Bob"));
        run("Bob /profile like Nobody");
        assertEquals(message("player-not-found", "player", "Nobody"), last("Bob"));
        // The three rejected attempts leave the stored count at one.
        assertEquals(1, stored("Alice").likes());
    }

    @Test
    void likesWaitForTheCooldownAndRepeatWhenDuplicatesAreAllowed() throws Exception {
        start("likes:\n  prevent-duplicates: false\n");
        // Duplicates are allowed but the default cooldown is kept. Bob's second like hits it even
        // though it targets Carol, so the cooldown belongs to the liker rather than to a liker and
        // target pair.
        run("join Alice", "join Bob", "join Carol", "Bob /profile like Alice", "Bob /profile like Carol");
        assertLastIs("Bob", "cooldown-message", "cooldown");
        stop();

        // Restarted with no cooldown: Alice's like from the first run is still stored, and Bob
        // liking her again counts, giving 2.
        start("likes:\n  prevent-duplicates: false\n  cooldown-seconds: 0\n");
        run("join Alice", "join Bob", "Bob /profile like Alice");
        assertEquals(2, profile("Alice").likes());
    }

    @Test
    void privacyMenuFlipsAndStoresASwitchAndProfilesFollowIt() throws Exception {
        start();
        run("join Alice", "join Bob", "Alice /profile privacy");

        assertEquals("Privacy", title("Alice"));
        assertEquals(message("gui.privacy.friends-only-name"), itemName("Alice", 21));
        // Slot 10 is the last-seen switch. Flipping it is announced with the setting's menu name,
        // turns the item into a redstone torch and is stored at once.
        run("click Alice 10");
        assertEquals(message("privacy-updated", "setting", message("gui.privacy.last-seen-name")), last("Alice"));
        assertEquals(Material.REDSTONE_TORCH, item("Alice", 10).getType());
        assertTrue(stored("Alice").privacySettings().hideLastSeen());
        run("Bob /profile Alice");
        // Bob's view of Alice's item now ends with the hidden-value text in place of her last-seen
        // time.
        assertTrue(lore("Bob", 13).endsWith(plugin.messages().configuration().getString("hidden-value")));
    }

    @Test
    void badgesMenuShowsHeldAndPermittedBadgesUnlessHidden() throws Exception {
        start();
        // Alice joins as operator and is given founder from the console; her menu lists Founder
        // and Staff on slots 10 and 11 and nothing on 12.
        run("join Alice op", "join Bob", "console /interactionsadmin badge give Alice founder", "Alice /profile badges");

        assertEquals("Badges", title("Alice"));
        assertEquals(List.of("Founder", "Staff"), List.of(itemName("Alice", 10), itemName("Alice", 11)));
        assertNull(itemName("Alice", 12));
        run("Bob /profile badges Alice");
        assertEquals(List.of("Founder", "Staff"), List.of(itemName("Bob", 10), itemName("Bob", 11)));
        // Bob has no badges, so his own menu shows the empty item on slot 22.
        run("Bob /profile badges");
        assertEquals(message("gui.badges.empty-name"), itemName("Bob", 22));
        // Privacy slot 14 hides badges: Bob then sees Alice's badges menu as empty.
        run("Alice /profile privacy", "click Alice 14", "Bob /profile badges Alice");
        assertEquals(message("gui.badges.empty-name"), itemName("Bob", 22));
    }

    @Test
    void badgesMenuPagesHoldTwentyOne() throws Exception {
        // Builds 22 badges, b01 to b22, each needing simpleinteractions.profile, which a joined
        // player holds unless the join line removes it, as Bob's does in the help test.
        StringBuilder badges = new StringBuilder("badges:\n");
        for (int index = 1; index <= 22; index++) {
            badges.append(String.format("  b%02d:%n    permission: simpleinteractions.profile%n", index));
        }
        write("badges.yml", badges.toString());
        start();
        run("join Alice", "Alice /profile badges");

        // Page one ends with the 21st badge on slot 34. Slot 53 moves to the next page, and page
        // two holds only b22 on slot 10.
        assertEquals("b21", itemName("Alice", 34));
        run("click Alice 53");
        assertEquals("b22", itemName("Alice", 10));
        assertNull(itemName("Alice", 11));
    }

    @Test
    void helpNoPermissionAndTabCompletion() throws Exception {
        start();
        // Bob joins without simpleinteractions.profile, so /profile answers no-permission.
        run("join Alice", "join Bob -simpleinteractions.profile", "Alice /profile help", "Bob /profile");

        // The help answer is seven lines, header first.
        assertEquals(message("help-profile-header"), lastLines("Alice", 7).get(0));
        assertEquals(message("no-permission"), last("Bob"));
        // Completions for the first argument mix online names with subcommands, sorted
        // alphabetically without regard to case.
        assertEquals(List.of("Alice", "badges", "Bob", "clearbio", "help", "like", "privacy", "setbio"),
                console.server().tabComplete(player("Alice"), "profile "));
        // After like, only online names matching the typed prefix are offered.
        assertEquals(List.of("Bob"), console.server().tabComplete(player("Alice"), "profile like B"));
    }
}

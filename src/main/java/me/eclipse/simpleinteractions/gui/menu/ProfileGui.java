/*
 * Builds and opens a 54-slot profile view of one player for a viewer, after a privacy check that
 * can refuse it with a message instead. The centre head and the info row (slots 20 to 24) are
 * built by the private helper methods; each helper asks the privacy service and shows a hidden
 * variant when the viewer may not see that section. The bottom area depends on whether the viewer
 * is looking at their own profile: a privacy button for themselves, or a row of player actions for
 * others. Every click handler closes over the same PlayerProfile passed to open, so actions act on
 * that snapshot.
 */
package me.eclipse.simpleinteractions.gui.menu;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;
import me.eclipse.simpleinteractions.gui.GuiManager;
import me.eclipse.simpleinteractions.gui.GuiType;
import me.eclipse.simpleinteractions.gui.InteractionGuiHolder;
import me.eclipse.simpleinteractions.model.PlayerProfile;
import me.eclipse.simpleinteractions.util.ItemFactory;
import me.eclipse.simpleinteractions.util.TimeUtil;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class ProfileGui {

    private final SimpleInteractionsPlugin plugin;
    private final GuiManager guiManager;

    public ProfileGui(SimpleInteractionsPlugin plugin, GuiManager guiManager) {
        this.plugin = plugin;
        this.guiManager = guiManager;
    }

    /**
     * Entry point for showing a profile; nothing is built or opened when the privacy gate fails,
     * so callers need not check access themselves.
     */
    public void open(Player viewer, PlayerProfile target) {
        // The refusal message fills its "player" placeholder with the target's name, and the early
        // return means no inventory or menu sound reaches the viewer.
        if (!plugin.privacy().canOpenProfile(viewer, target)) {
            plugin.messages().send(viewer, "profile-private", "player", target.name());
            return;
        }

        // A 54-slot holder (six rows of nine) tagged PROFILE and keyed by the target's UUID, at
        // page 0 with an empty extra argument, since a profile has no pages.
        InteractionGuiHolder holder = guiManager.holder(
                54,
                plugin.getConfig().getString("gui.titles.profile", "<aqua><bold>Profile</bold>"),
                GuiType.PROFILE,
                target.uuid(),
                0,
                ""
        );
        // Runs before any setItem call, so every button placed afterwards is set after the border
        // fill, including those on the grid's outer edge (44, 45, 53).
        guiManager.fillBorder(holder, 54);

        // Decides which bottom section is built further down: the privacy button when true, the
        // action row when false.
        boolean self = viewer.getUniqueId().equals(target.uuid());
        // Both labels come from the messages configuration with built-in fallbacks, so a missing
        // key still yields "Online now" or "Offline".
        String status = target.isOnline()
                ? plugin.messages().configuration().getString("online-now", "Online now")
                : plugin.messages().configuration().getString("offline-value", "Offline");
        String firstJoin = TimeUtil.formatDate(
                target.firstJoin(),
                plugin.getConfig().getString("time-format.date-pattern", "yyyy-MM-dd HH:mm")
        );
        // Last seen is gated separately from opening the profile; a viewer allowed to open it can
        // still get the configured "Hidden" value here.
        String lastSeen = plugin.privacy().canViewLastSeen(viewer, target)
                ? plugin.profiles().lastSeenLabel(target)
                : plugin.messages().configuration().getString("hidden-value", "Hidden");

        // The name key is chosen by online state, and status, first join and last seen fill the
        // lore placeholders; slot 13 is the centre of the second row.
        holder.setItem(13, ItemFactory.playerHead(
                target.uuid(),
                plugin.messages().message(
                        target.isOnline() ? "gui.profile.head-name-online" : "gui.profile.head-name-offline",
                        "player", target.name()
                ),
                plugin.messages().messageList(
                        "gui.profile.head-lore",
                        "status", status,
                        "first_join", firstJoin,
                        "last_seen", lastSeen
                )
        ), null);

        // Slots 20 to 24 form the info row; only the badges entry gets a click handler, which
        // opens the badge menu at page 0.
        holder.setItem(20, statsItem(viewer, target), null);
        holder.setItem(21, bioItem(viewer, target), null);
        holder.setItem(22, likesItem(viewer, target), null);
        holder.setItem(23, badgesItem(viewer, target), (clicker, click) -> guiManager.openBadges(clicker, target, 0));
        holder.setItem(24, friendsItem(target), null);

        // The owner gets only the privacy-settings button at slot 49, the middle of the bottom
        // row, and none of the player actions.
        if (self) {
            holder.setItem(49, ItemFactory.item(
                    guiManager.configuredMaterial("gui.items.privacy", Material.REDSTONE),
                    plugin.messages().message("gui.profile.privacy-name"),
                    plugin.messages().messageList("gui.profile.privacy-lore")
            ), (clicker, click) -> guiManager.openPrivacy(clicker, target));
        } else {
            // Slots 39 to 44 hold the actions on another player; friend request, teleport and like
            // pass the target's name, while remove friend and block pass the profile itself.
            holder.setItem(39, ItemFactory.item(
                    guiManager.configuredMaterial("gui.items.add-friend", Material.LIME_DYE),
                    plugin.messages().message("gui.player-actions.add-friend-name"),
                    plugin.messages().messageList("gui.player-actions.add-friend-lore")
            ), (clicker, click) -> plugin.interactions().sendFriendRequest(clicker, target.name()));
            holder.setItem(40, ItemFactory.item(
                    guiManager.configuredMaterial("gui.items.remove-friend", Material.RED_DYE),
                    plugin.messages().message("gui.player-actions.remove-friend-name"),
                    plugin.messages().messageList("gui.player-actions.remove-friend-lore")
            ), (clicker, click) -> plugin.interactions().removeFriend(clicker, target));
            holder.setItem(41, ItemFactory.item(
                    guiManager.configuredMaterial("gui.items.teleport", Material.ENDER_PEARL),
                    plugin.messages().message("gui.player-actions.teleport-name"),
                    plugin.messages().messageList("gui.player-actions.teleport-lore")
            ), (clicker, click) -> plugin.interactions().sendTeleportRequest(clicker, target.name()));
            holder.setItem(42, ItemFactory.item(
                    guiManager.configuredMaterial("gui.items.likes", Material.HONEY_BOTTLE),
                    plugin.messages().message("gui.player-actions.like-name"),
                    plugin.messages().messageList("gui.player-actions.like-lore")
            ), (clicker, click) -> plugin.interactions().likeProfile(clicker, target.name()));
            holder.setItem(43, ItemFactory.item(
                    guiManager.configuredMaterial("gui.items.block", Material.BARRIER),
                    plugin.messages().message("gui.player-actions.block-name"),
                    plugin.messages().messageList("gui.player-actions.block-lore")
            ), (clicker, click) -> plugin.interactions().blockPlayer(clicker, target));
            holder.setItem(44, ItemFactory.item(
                    guiManager.configuredMaterial("gui.items.badges", Material.NAME_TAG),
                    plugin.messages().message("gui.player-actions.badges-name"),
                    plugin.messages().messageList("gui.player-actions.badges-lore")
            ), (clicker, click) -> guiManager.openBadges(clicker, target, 0));
        }

        // Slot 45 (bottom-left) returns to the main menu and slot 53 (bottom-right) closes the
        // inventory.
        holder.setItem(45, guiManager.backItem(), (clicker, click) -> guiManager.openMainMenu(clicker));
        holder.setItem(53, guiManager.closeItem(), (clicker, click) -> clicker.closeInventory());
        // The inventory is opened only after every slot is set, then the configured open sound
        // plays.
        viewer.openInventory(holder.getInventory());
        plugin.playConfiguredSound(viewer, "sounds.menu-open");
    }

    /**
     * Full stats show when the privacy service allows it or when the viewer is the target;
     * otherwise it returns the same material and name with the shared hidden lore.
     */
    private ItemStack statsItem(Player viewer, PlayerProfile target) {
        if (!plugin.privacy().canViewStats(viewer, target) && !viewer.getUniqueId().equals(target.uuid())) {
            return ItemFactory.item(
                    guiManager.configuredMaterial("gui.items.stats", Material.BOOK),
                    plugin.messages().message("gui.profile.stats-name"),
                    plugin.messages().messageList("gui.hidden-lore")
            );
        }

        // Playtime is decided by canViewPlaytime alone, without the self exemption above; it is
        // computed against the clock at open time, so the lore stays fixed while the menu is open.
        String playtime = plugin.privacy().canViewPlaytime(viewer, target)
                ? TimeUtil.formatDurationMillis(target.currentPlaytimeMillis(System.currentTimeMillis()))
                : plugin.messages().configuration().getString("hidden-value", "Hidden");
        // Counters are rendered with String.valueOf, and distance goes through
        // TimeUtil.formatDistance using the value in meters.
        return ItemFactory.item(
                guiManager.configuredMaterial("gui.items.stats", Material.BOOK),
                plugin.messages().message("gui.profile.stats-name"),
                plugin.messages().messageList(
                        "gui.profile.stats-lore",
                        "playtime", playtime,
                        "kills", String.valueOf(target.playerKills()),
                        "deaths", String.valueOf(target.deaths()),
                        "mob_kills", String.valueOf(target.mobKills()),
                        "blocks_mined", String.valueOf(target.blocksMined()),
                        "distance_walked", TimeUtil.formatDistance(target.distanceWalkedMeters()),
                        "fish_caught", String.valueOf(target.fishCaught())
                )
        );
    }

    /**
     * Same gate pattern as statsItem: privacy permission or viewing one's own profile shows the
     * real bio.
     */
    private ItemStack bioItem(Player viewer, PlayerProfile target) {
        if (!plugin.privacy().canViewBio(viewer, target) && !viewer.getUniqueId().equals(target.uuid())) {
            return ItemFactory.item(
                    guiManager.configuredMaterial("gui.items.profile", Material.WRITABLE_BOOK),
                    plugin.messages().message("gui.profile.bio-name"),
                    plugin.messages().messageList("gui.hidden-lore")
            );
        }

        // isBlank treats an empty or whitespace-only bio, such as "   ", as unset and substitutes
        // the configured "No bio set." text.
        String bio = target.bio().isBlank()
                ? plugin.messages().configuration().getString("no-bio", "No bio set.")
                : target.bio();
        return ItemFactory.item(
                guiManager.configuredMaterial("gui.items.profile", Material.WRITABLE_BOOK),
                plugin.messages().message("gui.profile.bio-name"),
                plugin.messages().messageList("gui.profile.bio-lore", "bio", bio)
        );
    }

    /**
     * Shows the like count only when permitted or for the owner; the hidden variant keeps the same
     * material and name.
     */
    private ItemStack likesItem(Player viewer, PlayerProfile target) {
        if (!plugin.privacy().canViewLikes(viewer, target) && !viewer.getUniqueId().equals(target.uuid())) {
            return ItemFactory.item(
                    guiManager.configuredMaterial("gui.items.likes", Material.HONEY_BOTTLE),
                    plugin.messages().message("gui.profile.likes-name"),
                    plugin.messages().messageList("gui.hidden-lore")
            );
        }

        return ItemFactory.item(
                guiManager.configuredMaterial("gui.items.likes", Material.HONEY_BOTTLE),
                plugin.messages().message("gui.profile.likes-name"),
                plugin.messages().messageList("gui.profile.likes-lore", "likes", String.valueOf(target.likes()))
        );
    }

    /**
     * The number shown is the size of the target's badge ID collection, for example 3 for three
     * badge IDs.
     */
    private ItemStack badgesItem(Player viewer, PlayerProfile target) {
        if (!plugin.privacy().canViewBadges(viewer, target) && !viewer.getUniqueId().equals(target.uuid())) {
            return ItemFactory.item(
                    guiManager.configuredMaterial("gui.items.badges", Material.NAME_TAG),
                    plugin.messages().message("gui.profile.badges-name"),
                    plugin.messages().messageList("gui.hidden-lore")
            );
        }

        return ItemFactory.item(
                guiManager.configuredMaterial("gui.items.badges", Material.NAME_TAG),
                plugin.messages().message("gui.profile.badges-name"),
                plugin.messages().messageList("gui.profile.badges-lore", "badges", String.valueOf(target.badgeIds().size()))
        );
    }

    /**
     * Takes no viewer and makes no privacy check, so every viewer sees the total and online friend
     * counts, both looked up by the target's UUID.
     */
    private ItemStack friendsItem(PlayerProfile target) {
        return ItemFactory.item(
                guiManager.configuredMaterial("gui.items.friends", Material.PLAYER_HEAD),
                plugin.messages().message("gui.profile.friends-name"),
                plugin.messages().messageList(
                        "gui.profile.friends-lore",
                        "friends", String.valueOf(plugin.friends().friendCount(target.uuid())),
                        "online_friends", String.valueOf(plugin.friends().onlineFriendsCount(target.uuid()))
                )
        );
    }
}

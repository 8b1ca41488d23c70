/*
 * Turns player actions (friend requests, removals, blocks, favorites, teleport requests, likes and
 * join/quit events) into calls on the plugin's services, then maps each returned result to
 * configured chat messages. Most action methods check the result's flags one at a time and stop at
 * the first that is set, so the order of these checks decides which message a player sees when
 * several flags hold. Only when no failure flag matched does a method send the success message. It
 * may then play a sound, or notify the other player if a player with that exact name or UUID is
 * online.
 */
package me.eclipse.simpleinteractions.manager;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;
import me.eclipse.simpleinteractions.model.PlayerIdentity;
import me.eclipse.simpleinteractions.model.PlayerProfile;
import me.eclipse.simpleinteractions.util.TimeUtil;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Facade over the domain services.
 */
public final class InteractionManager {
    /**
     * The only state held here; every service, the config and the message sender are fetched
     * through it on each call rather than stored in this class.
     */
    private final SimpleInteractionsPlugin plugin;

    /**
     * @param plugin active plugin
     */
    public InteractionManager(SimpleInteractionsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Opens the player's main interaction menu.
     *
     * @param player viewer
     */
    public void openMainMenu(Player player) {
        // Delegates straight to the GUI service, with no checks here.
        plugin.guis().openMainMenu(player);
    }

    /**
     * Sends join alerts to online friends when enabled.
     *
     * @param profile joining player profile
     */
    public void handleJoin(PlayerProfile profile) {
        // The global switch defaults to true when the key is absent from config.yml; the second
        // test uses the joining player's own privacy flag, so a hidden player sends no alert to
        // anyone.
        if (!plugin.getConfig().getBoolean("join-alerts.enabled", true) || !plugin.privacy().showOnlineAlerts(profile)) {
            return;
        }
        // Iterates every friend of the joining player, online or not; offline friends are filtered
        // out below.
        for (PlayerProfile friendProfile : plugin.friends().sortedFriends(profile.uuid())) {
            // Bukkit.getPlayer returns null for a UUID with no online player, which the null check
            // below relies on.
            Player friendPlayer = Bukkit.getPlayer(friendProfile.uuid());
            // Each friend must also have alerts switched on in their own settings, looked up by
            // that friend's UUID.
            if (friendPlayer != null
                    && friendPlayer.isOnline()
                    && plugin.settings().joinAlertsEnabled(friendPlayer.getUniqueId())) {
                // The pair "player", name fills the <player> placeholder in the join-alert text
                // with the joining profile's name.
                plugin.messages().send(friendPlayer, "join-alert", "player", profile.name());
            }
        }
    }

    /**
     * Sends leave alerts to online friends when enabled.
     *
     * @param profile leaving player profile
     */
    public void handleQuit(PlayerProfile profile) {
        // Leave alerts use the same "join-alerts.enabled" key and the same privacy flag as join
        // alerts, so turning either off silences both.
        if (!plugin.getConfig().getBoolean("join-alerts.enabled", true) || !plugin.privacy().showOnlineAlerts(profile)) {
            return;
        }
        for (PlayerProfile friendProfile : plugin.friends().sortedFriends(profile.uuid())) {
            Player friendPlayer = Bukkit.getPlayer(friendProfile.uuid());
            if (friendPlayer != null
                    && friendPlayer.isOnline()
                    && plugin.settings().joinAlertsEnabled(friendPlayer.getUniqueId())) {
                plugin.messages().send(friendPlayer, "leave-alert", "player", profile.name());
            }
        }
    }

    /**
     * Sends a friend request to a player by name.
     *
     * @param sender command sender
     * @param targetName target player name
     */
    public void sendFriendRequest(Player sender, String targetName) {
        // The request service does the validation and state change; this method only chooses the
        // message from the returned flags.
        RequestManager.RequestResult result = plugin.requests().sendRequest(sender, targetName);
        // Self-targeting is reported before the lookup result, so it wins even if other flags are
        // also set.
        if (result.self()) {
            plugin.messages().send(sender, "cannot-friend-yourself");
            return;
        }
        if (result.targetNotFound()) {
            plugin.messages().send(sender, "player-not-found", "player", targetName);
            return;
        }
        if (result.alreadyFriends()) {
            // The result's resolved name is preferred when present; if it is null, the name as
            // typed by the sender is shown instead.
            plugin.messages().send(sender, "already-friends", "player", result.targetName() == null ? targetName : result.targetName());
            return;
        }
        if (result.alreadyPending()) {
            plugin.messages().send(sender, "request-already-exists", "player", targetName);
            return;
        }
        if (result.blocked()) {
            plugin.messages().send(sender, "blocked-interaction", "player", result.targetName() == null ? targetName : result.targetName());
            return;
        }
        if (result.requestsDisabled()) {
            plugin.messages().send(sender, "friend-requests-disabled", "player", result.targetName() == null ? targetName : result.targetName());
            return;
        }
        if (result.friendLimitReached()) {
            // The numeric limit is turned into text because placeholders are strings; a limit of
            // 50 replaces <limit> with "50".
            plugin.messages().send(sender, "friend-limit-reached", "limit", String.valueOf(result.limit()));
            return;
        }
        if (result.targetLimitReached()) {
            // Unlike the cases above, this uses the result's target name with no fallback to the
            // typed name.
            plugin.messages().send(sender, "target-friend-limit-reached", "player", result.targetName());
            return;
        }
        // Any unsuccessful result that matched none of the flags above is reported as a cooldown,
        // using the remaining time carried in the result.
        if (!result.success()) {
            plugin.messages().send(sender, "cooldown-message", "cooldown", TimeUtil.formatDurationMillis(result.cooldownMillis()));
            return;
        }
        // The success message and sound are reached only when every earlier branch was skipped.
        plugin.messages().send(sender, "request-sent", "player", result.targetName());
        plugin.playConfiguredSound(sender, "sounds.request-sent");
    }

    /**
     * Accepts a friend request and notifies both players.
     *
     * @param player accepting player
     * @param senderName requester name
     */
    public void acceptFriendRequest(Player player, String senderName) {
        // The accept checks run in order: missing player, missing request, expiry, existing
        // friendship, then the accepter's and the requester's friend limits.
        RequestManager.AcceptResult result = plugin.requests().acceptRequest(player, senderName);
        if (result.targetNotFound()) {
            plugin.messages().send(player, "player-not-found", "player", senderName);
            return;
        }
        if (result.noRequest()) {
            plugin.messages().send(player, "request-missing", "player", senderName);
            return;
        }
        if (result.expired()) {
            // This message takes no placeholders, so the requester's name is not shown.
            plugin.messages().send(player, "request-expired");
            return;
        }
        if (result.alreadyFriends()) {
            plugin.messages().send(player, "already-friends", "player", senderName);
            return;
        }
        if (result.limitReached()) {
            plugin.messages().send(player, "friend-limit-reached", "limit", String.valueOf(result.limit()));
            return;
        }
        if (result.targetLimitReached()) {
            plugin.messages().send(player, "target-friend-limit-reached", "player", result.playerName());
            return;
        }
        // The accepting player is told first, using the name resolved by the request service.
        plugin.messages().send(player, "request-accepted", "player", result.playerName());
        // The requester is found by exact name; if they are offline, getPlayerExact returns null
        // and only the accepter is told.
        Player senderPlayer = Bukkit.getPlayerExact(result.playerName());
        if (senderPlayer != null) {
            plugin.messages().send(senderPlayer, "request-accepted", "player", player.getName());
        }
    }

    /**
     * Denies a friend request and notifies both players.
     *
     * @param player receiver
     * @param senderName requester name
     */
    public void denyFriendRequest(Player player, String senderName) {
        // Denial has only two failure cases; any other result counts as a successful denial.
        RequestManager.DenyResult result = plugin.requests().denyRequest(player, senderName);
        if (result.targetNotFound()) {
            plugin.messages().send(player, "player-not-found", "player", senderName);
            return;
        }
        if (result.noRequest()) {
            plugin.messages().send(player, "request-missing", "player", senderName);
            return;
        }
        plugin.messages().send(player, "request-denied", "player", result.playerName());
        // The requester hears of the denial only if they are online under exactly the name in the
        // result.
        Player senderPlayer = Bukkit.getPlayerExact(result.playerName());
        if (senderPlayer != null) {
            plugin.messages().send(senderPlayer, "request-denied-notify", "player", player.getName());
        }
    }

    /**
     * Removes a friendship between two players.
     *
     * @param player initiating player
     * @param target profile to remove
     */
    public void removeFriend(Player player, PlayerProfile target) {
        // Friendship is checked before removal, so removing a non-friend only sends a message and
        // changes nothing.
        if (!plugin.friends().areFriends(player.getUniqueId(), target.uuid())) {
            plugin.messages().send(player, "not-friends", "player", target.name());
            return;
        }
        plugin.friends().removeFriend(player.getUniqueId(), target.uuid());
        plugin.messages().send(player, "friend-removed", "player", target.name());
        // The removed friend is found by UUID rather than by name, and told only if online; both
        // sides get the same "friend-removed" key with each other's name.
        Player targetPlayer = Bukkit.getPlayer(target.uuid());
        if (targetPlayer != null) {
            plugin.messages().send(targetPlayer, "friend-removed", "player", player.getName());
        }
    }

    /**
     * Blocks another player.
     *
     * @param player initiating player
     * @param target profile to block
     */
    public void blockPlayer(Player player, PlayerProfile target) {
        BlockManager.BlockResult result = plugin.blocks().block(player, target);
        // Only the three listed outcomes send a message; the switch has no default branch.
        switch (result) {
            case SELF -> plugin.messages().send(player, "cannot-block-yourself");
            case ALREADY_BLOCKED -> plugin.messages().send(player, "player-already-blocked", "player", target.name());
            case SUCCESS -> plugin.messages().send(player, "player-blocked", "player", target.name());
        }
    }

    /**
     * Removes a block entry.
     *
     * @param player initiating player
     * @param target identity to unblock
     */
    public void unblockPlayer(Player player, PlayerIdentity target) {
        // A false return from unblock is reported as the target not being blocked, and no success
        // message follows.
        if (!plugin.blocks().unblock(player.getUniqueId(), target.uuid())) {
            plugin.messages().send(player, "player-not-blocked", "player", target.name());
            return;
        }
        plugin.messages().send(player, "player-unblocked", "player", target.name());
    }

    /**
     * Toggles the favorite status of a friend.
     *
     * @param player initiating player
     * @param target favorite candidate
     */
    public void toggleFavorite(Player player, PlayerProfile target) {
        // Only current friends can be marked as favorites; for anyone else the toggle is never
        // called.
        if (!plugin.friends().areFriends(player.getUniqueId(), target.uuid())) {
            plugin.messages().send(player, "not-friends", "player", target.name());
            return;
        }
        // The returned flag is the state after the toggle: true means the friend is now a
        // favorite, which selects "favorite-added".
        boolean nowFavorite = plugin.favorites().toggleFavorite(player.getUniqueId(), target.uuid());
        plugin.messages().send(player, nowFavorite ? "favorite-added" : "favorite-removed", "player", target.name());
    }

    /**
     * Sends a teleport request to a friend.
     *
     * @param sender command sender
     * @param targetName target name
     */
    public void sendTeleportRequest(Player sender, String targetName) {
        TeleportManager.TeleportResult result = plugin.teleports().sendRequest(sender, targetName);
        // A disabled teleport feature is reported before any other check, even when the sender
        // targets themselves.
        if (result.disabled()) {
            plugin.messages().send(sender, "teleport-disabled");
            return;
        }
        if (result.self()) {
            plugin.messages().send(sender, "teleport-self");
            return;
        }
        if (result.targetNotFound()) {
            plugin.messages().send(sender, "player-not-found", "player", targetName);
            return;
        }
        if (result.notFriends()) {
            plugin.messages().send(sender, "not-friends", "player", result.targetName());
            return;
        }
        if (result.blocked()) {
            plugin.messages().send(sender, "blocked-interaction", "player", result.targetName());
            return;
        }
        if (result.notAllowed()) {
            plugin.messages().send(sender, "teleport-not-allowed", "player", result.targetName());
            return;
        }
        // As with friend requests, any remaining unsuccessful result is shown as a cooldown
        // message.
        if (!result.success()) {
            plugin.messages().send(sender, "cooldown-message", "cooldown", TimeUtil.formatDurationMillis(result.cooldownMillis()));
            return;
        }
        plugin.messages().send(sender, "teleport-request-sent", "player", result.targetName());
    }

    /**
     * Accepts an incoming teleport request.
     *
     * @param player accepting player
     * @param senderName requester name
     */
    public void acceptTeleportRequest(Player player, String senderName) {
        // The teleport service handles the acceptance; this method only reports a missing player
        // or a missing request, and otherwise confirms it.
        TeleportManager.TeleportAcceptResult result = plugin.teleports().accept(player, senderName);
        if (result.targetNotFound()) {
            plugin.messages().send(player, "player-not-found", "player", senderName);
            return;
        }
        if (result.noRequest()) {
            plugin.messages().send(player, "teleport-no-request", "player", senderName);
            return;
        }
        plugin.messages().send(player, "teleport-accepted", "player", result.playerName());
        // The requester is told only if online under the exact name in the result.
        Player senderPlayer = Bukkit.getPlayerExact(result.playerName());
        if (senderPlayer != null) {
            plugin.messages().send(senderPlayer, "teleport-accepted-notify", "player", player.getName());
        }
    }

    /**
     * Denies an incoming teleport request.
     *
     * @param player denying player
     * @param senderName requester name
     */
    public void denyTeleportRequest(Player player, String senderName) {
        // As with friend denials, any result without the two failure flags is treated as a
        // successful denial.
        TeleportManager.TeleportDenyResult result = plugin.teleports().deny(player, senderName);
        if (result.targetNotFound()) {
            plugin.messages().send(player, "player-not-found", "player", senderName);
            return;
        }
        if (result.noRequest()) {
            plugin.messages().send(player, "teleport-no-request", "player", senderName);
            return;
        }
        plugin.messages().send(player, "teleport-denied", "player", result.playerName());
        Player senderPlayer = Bukkit.getPlayerExact(result.playerName());
        if (senderPlayer != null) {
            plugin.messages().send(senderPlayer, "teleport-denied-notify", "player", player.getName());
        }
    }

    /**
     * Likes a target profile and notifies the target when online.
     *
     * @param player initiating player
     * @param targetName target player name
     */
    public void likeProfile(Player player, String targetName) {
        // The profile service checks in this order: self-like, missing target, repeat like, then
        // cooldown.
        ProfileManager.LikeResult result = plugin.profiles().likeProfile(player, targetName);
        if (result.selfLike()) {
            plugin.messages().send(player, "cannot-like-yourself");
            return;
        }
        if (result.targetNotFound()) {
            plugin.messages().send(player, "player-not-found", "player", targetName);
            return;
        }
        if (result.alreadyLiked()) {
            // This message shows the name as typed by the player, not a name resolved by the
            // service.
            plugin.messages().send(player, "already-liked", "player", targetName);
            return;
        }
        if (!result.success()) {
            plugin.messages().send(player, "cooldown-message", "cooldown", TimeUtil.formatDurationMillis(result.cooldownMillis()));
            return;
        }
        plugin.messages().send(player, "liked-player", "player", result.targetName());
        // The like sound plays only for the player who gave the like, after the success message.
        plugin.playConfiguredSound(player, "sounds.like-success");
        // The liked player is found by exact name from the result and told only if online.
        Player targetPlayer = Bukkit.getPlayerExact(result.targetName());
        if (targetPlayer != null) {
            plugin.messages().send(targetPlayer, "liked-notify", "player", player.getName());
        }
    }
}

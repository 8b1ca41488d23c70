/*
 * Runs the friend request lifecycle of sending, accepting, denying and listing. Requests are
 * stored through the database manager, and only the per-sender cooldown is kept in memory. Each
 * operation checks its conditions in a fixed order and returns the first failure as a result
 * record whose flags the caller inspects. Side effects happen only after every check passes.
 * Profiles, friendships, blocks and privacy are reached through the plugin's other managers. A
 * request carries an expiry time, which is enforced here only when accepting.
 */
package me.eclipse.simpleinteractions.manager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;
import me.eclipse.simpleinteractions.model.FriendRequest;
import me.eclipse.simpleinteractions.model.PlayerProfile;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class RequestManager {
    private final SimpleInteractionsPlugin plugin;
    private final DatabaseManager databaseManager;
    /**
     * Absolute deadline per sender UUID, written only after a successful send and never pruned
     * here.
     */
    private final ConcurrentMap<UUID, Long> cooldowns = new ConcurrentHashMap<>();

    public RequestManager(final SimpleInteractionsPlugin plugin, final DatabaseManager databaseManager) {
        this.plugin = plugin;
        this.databaseManager = databaseManager;
    }

    /**
     * The self check compares names before any lookup. findByName may load the target's profile
     * into the cache even if the send later fails. The cooldown is checked after the friendship,
     * block and privacy checks, so a sender on cooldown still sees those more specific refusals
     * first.
     */
    public RequestResult sendRequest(final Player sender, final String targetName) {
        if (sender.getName().equalsIgnoreCase(targetName)) {
            return RequestResult.selfResult();
        }

        final Optional<PlayerProfile> optionalTarget = this.plugin.profiles().findByName(targetName);
        if (optionalTarget.isEmpty()) {
            return RequestResult.targetNotFoundResult();
        }

        final PlayerProfile target = optionalTarget.get();
        final PlayerProfile senderProfile = this.plugin.profiles().loadOrCreate(sender);
        final long now = System.currentTimeMillis();

        // The sender's own limit result carries the numeric limit from friendLimit(sender). The
        // target's limit result carries only the target's name, since the target may be offline.
        if (!this.plugin.friends().hasSpace(senderProfile)) {
            return RequestResult.limit(this.plugin.friends().friendLimit(sender));
        }

        if (!this.plugin.friends().hasSpace(target)) {
            return RequestResult.targetLimit(target.name());
        }

        if (this.plugin.friends().areFriends(sender.getUniqueId(), target.uuid())) {
            return RequestResult.alreadyFriendsResult();
        }

        if (this.plugin.blocks().isEitherBlocked(sender.getUniqueId(), target.uuid())) {
            return RequestResult.blocked(target.name());
        }

        if (!this.plugin.privacy().canReceiveFriendRequests(sender, target)) {
            return RequestResult.requestsDisabled(target.name());
        }

        final long cooldownUntil = this.cooldowns.getOrDefault(sender.getUniqueId(), 0L);
        if (cooldownUntil > now) {
            return RequestResult.cooldown(cooldownUntil - now);
        }

        // Checks both directions, so a request the target already sent to this player also counts
        // as pending. This prevents a second request from being created in the opposite direction.
        if (this.databaseManager.findRequest(sender.getUniqueId(), target.uuid()).isPresent()
                || this.databaseManager.findRequest(target.uuid(), sender.getUniqueId()).isPresent()) {
            return RequestResult.alreadyPendingResult();
        }

        // Expiry defaults to 300 seconds. A request made at 1,000,000 gets an expiry of 1,300,000.
        final FriendRequest request = new FriendRequest(
                sender.getUniqueId(),
                target.uuid(),
                sender.getName(),
                target.name(),
                now,
                now + this.plugin.getConfig().getLong("friend-requests.expiry-seconds", 300L) * 1000L
        );
        // The write is queued before the cooldown is set and the target is notified. The cooldown
        // defaults to 30 seconds, converted to milliseconds.
        this.databaseManager.createOrReplaceRequestAsync(request);
        this.cooldowns.put(
                sender.getUniqueId(),
                now + this.plugin.getConfig().getLong("friend-requests.cooldown-seconds", 30L) * 1000L
        );
        notifyTarget(request);
        return RequestResult.success(target.name());
    }

    /**
     * Here targetPlayer is the player accepting, and senderName is the player who sent the
     * request. Only the sender-to-acceptor direction is looked up. Expired requests and requests
     * between existing friends are deleted. Friend-limit failures leave the request stored so it
     * can be accepted later.
     */
    public AcceptResult acceptRequest(final Player targetPlayer, final String senderName) {
        final Optional<PlayerProfile> optionalSender = this.plugin.profiles().findByName(senderName);
        if (optionalSender.isEmpty()) {
            return AcceptResult.targetNotFoundResult();
        }

        final PlayerProfile senderProfile = optionalSender.get();
        final PlayerProfile targetProfile = this.plugin.profiles().loadOrCreate(targetPlayer);
        final Optional<FriendRequest> optionalRequest = this.databaseManager.findRequest(
                senderProfile.uuid(),
                targetPlayer.getUniqueId()
        );

        if (optionalRequest.isEmpty()) {
            return AcceptResult.noRequestResult();
        }

        final FriendRequest request = optionalRequest.get();
        final long now = System.currentTimeMillis();
        if (request.isExpired(now)) {
            this.databaseManager.deleteRequestAsync(request.senderUuid(), request.targetUuid());
            return AcceptResult.expiredResult();
        }

        if (this.plugin.friends().areFriends(senderProfile.uuid(), targetProfile.uuid())) {
            this.databaseManager.deleteRequestAsync(request.senderUuid(), request.targetUuid());
            return AcceptResult.alreadyFriendsResult();
        }

        // Mirrors sendRequest. The other party's full list reports their name, while the caller's
        // own full list reports the caller's numeric limit.
        if (!this.plugin.friends().hasSpace(senderProfile)) {
            return AcceptResult.targetLimit(senderProfile.name());
        }

        if (!this.plugin.friends().hasSpace(targetProfile)) {
            return AcceptResult.limit(this.plugin.friends().friendLimit(targetPlayer));
        }

        // clearBetween deletes both directions, so a crossed request from the acceptor to the
        // sender is removed as well.
        this.plugin.friends().addFriends(senderProfile, targetProfile);
        clearBetween(request.senderUuid(), request.targetUuid());
        return AcceptResult.success(senderProfile.name());
    }

    /**
     * There is no expiry check here, so denying an expired but still stored request reports
     * success and deletes it.
     */
    public DenyResult denyRequest(final Player targetPlayer, final String senderName) {
        final Optional<PlayerProfile> optionalSender = this.plugin.profiles().findByName(senderName);
        if (optionalSender.isEmpty()) {
            return DenyResult.targetNotFoundResult();
        }

        final Optional<FriendRequest> optionalRequest = this.databaseManager.findRequest(
                optionalSender.get().uuid(),
                targetPlayer.getUniqueId()
        );
        if (optionalRequest.isEmpty()) {
            return DenyResult.noRequestResult();
        }

        this.databaseManager.deleteRequestAsync(optionalRequest.get().senderUuid(), optionalRequest.get().targetUuid());
        return DenyResult.success(optionalSender.get().name());
    }

    public List<FriendRequest> incomingRequests(final UUID targetUuid) {
        return this.databaseManager.loadIncomingRequests(targetUuid);
    }

    /**
     * Sender names are taken from the names stored when each request was made, in the order the
     * database manager returns them.
     */
    public List<String> incomingRequestNames(final UUID targetUuid) {
        final List<String> names = new ArrayList<>();
        for (final FriendRequest request : incomingRequests(targetUuid)) {
            names.add(request.senderName());
        }
        return names;
    }

    /**
     * Requests are stored per direction, so removing all traffic between two players takes two
     * deletes.
     */
    public void clearBetween(final UUID first, final UUID second) {
        this.databaseManager.deleteRequestAsync(first, second);
        this.databaseManager.deleteRequestAsync(second, first);
    }

    public void clearAllForPlayer(final UUID playerUuid) {
        this.databaseManager.deleteRequestsForPlayerAsync(playerUuid);
    }

    /**
     * Only online targets are notified; an offline target finds the request only through the
     * stored list. The text message is followed by one line of clickable accept and deny buttons.
     * The buttons run the friends commands with the sender name stored in the request, then the
     * configured sound plays.
     */
    private void notifyTarget(final FriendRequest request) {
        final Player targetPlayer = Bukkit.getPlayer(request.targetUuid());
        if (targetPlayer == null) {
            return;
        }

        this.plugin.messages().send(targetPlayer, "request-received", "player", request.senderName());
        final TextComponent accept = new TextComponent(this.plugin.messages().message("request-accept-button"));
        accept.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/friends accept " + request.senderName()));
        accept.setHoverEvent(new HoverEvent(
                HoverEvent.Action.SHOW_TEXT,
                new ComponentBuilder(this.plugin.messages().message("request-accept-hover")).create()
        ));

        final TextComponent spacer = new TextComponent(" ");
        final TextComponent deny = new TextComponent(this.plugin.messages().message("request-deny-button"));
        deny.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/friends deny " + request.senderName()));
        deny.setHoverEvent(new HoverEvent(
                HoverEvent.Action.SHOW_TEXT,
                new ComponentBuilder(this.plugin.messages().message("request-deny-hover")).create()
        ));

        // Sending the three components as one array keeps both buttons on the same chat line.
        targetPlayer.spigot().sendMessage(new BaseComponent[]{accept, spacer, deny});
        this.plugin.playConfiguredSound(targetPlayer, "sounds.request-received");
    }

    /**
     * At most one outcome flag is true. A cooldown result has none set and uses cooldownMillis
     * instead. limit is filled only with friendLimitReached. targetName is filled for success,
     * targetLimit, blocked and requestsDisabled.
     */
    public record RequestResult(
            boolean success,
            boolean self,
            boolean targetNotFound,
            boolean alreadyFriends,
            boolean alreadyPending,
            boolean blocked,
            boolean requestsDisabled,
            boolean friendLimitReached,
            boolean targetLimitReached,
            long cooldownMillis,
            int limit,
            String targetName
    ) {
        public static RequestResult success(final String targetName) {
            return new RequestResult(true, false, false, false, false, false, false, false, false, 0L, 0, targetName);
        }

        public static RequestResult cooldown(final long cooldownMillis) {
            return new RequestResult(false, false, false, false, false, false, false, false, false, cooldownMillis, 0, null);
        }

        public static RequestResult limit(final int limit) {
            return new RequestResult(false, false, false, false, false, false, false, true, false, 0L, limit, null);
        }

        public static RequestResult targetLimit(final String targetName) {
            return new RequestResult(false, false, false, false, false, false, false, false, true, 0L, 0, targetName);
        }

        public static RequestResult blocked(final String targetName) {
            return new RequestResult(false, false, false, false, false, true, false, false, false, 0L, 0, targetName);
        }

        public static RequestResult requestsDisabled(final String targetName) {
            return new RequestResult(false, false, false, false, false, false, true, false, false, 0L, 0, targetName);
        }

        public static RequestResult selfResult() {
            return new RequestResult(false, true, false, false, false, false, false, false, false, 0L, 0, null);
        }

        public static RequestResult targetNotFoundResult() {
            return new RequestResult(false, false, true, false, false, false, false, false, false, 0L, 0, null);
        }

        public static RequestResult alreadyFriendsResult() {
            return new RequestResult(false, false, false, true, false, false, false, false, false, 0L, 0, null);
        }

        public static RequestResult alreadyPendingResult() {
            return new RequestResult(false, false, false, false, true, false, false, false, false, 0L, 0, null);
        }
    }

    /**
     * playerName is the other party, filled only for success and targetLimit. limit is filled only
     * with limitReached, and then holds the acceptor's own limit.
     */
    public record AcceptResult(
            boolean success,
            boolean noRequest,
            boolean expired,
            boolean targetNotFound,
            boolean alreadyFriends,
            boolean limitReached,
            boolean targetLimitReached,
            int limit,
            String playerName
    ) {
        public static AcceptResult success(final String playerName) {
            return new AcceptResult(true, false, false, false, false, false, false, 0, playerName);
        }

        public static AcceptResult noRequestResult() {
            return new AcceptResult(false, true, false, false, false, false, false, 0, null);
        }

        public static AcceptResult expiredResult() {
            return new AcceptResult(false, false, true, false, false, false, false, 0, null);
        }

        public static AcceptResult targetNotFoundResult() {
            return new AcceptResult(false, false, false, true, false, false, false, 0, null);
        }

        public static AcceptResult alreadyFriendsResult() {
            return new AcceptResult(false, false, false, false, true, false, false, 0, null);
        }

        public static AcceptResult limit(final int limit) {
            return new AcceptResult(false, false, false, false, false, true, false, limit, null);
        }

        public static AcceptResult targetLimit(final String playerName) {
            return new AcceptResult(false, false, false, false, false, false, true, 0, playerName);
        }
    }

    /**
     * playerName is filled only on success.
     */
    public record DenyResult(boolean success, boolean noRequest, boolean targetNotFound, String playerName) {
        public static DenyResult success(final String playerName) {
            return new DenyResult(true, false, false, playerName);
        }

        public static DenyResult noRequestResult() {
            return new DenyResult(false, true, false, null);
        }

        public static DenyResult targetNotFoundResult() {
            return new DenyResult(false, false, true, null);
        }
    }
}

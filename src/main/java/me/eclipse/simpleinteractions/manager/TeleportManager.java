/*
 * Keeps pending teleport requests in memory, keyed first by the target's UUID and then by the
 * sender's UUID, together with a per-sender cooldown deadline. sendRequest runs a fixed chain of
 * checks (config switch, self, profile lookup, online target, friendship, blocks, target setting,
 * cooldown) before it stores a request, starts the cooldown and sends the target clickable accept
 * and deny buttons. Those buttons run the tpaccept and tpdeny commands, which call accept or deny.
 * Both first purge expired requests, then find the one request from the named sender. Accept
 * teleports the sender to the target, optionally moved to a safe spot.
 */
package me.eclipse.simpleinteractions.manager;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;
import me.eclipse.simpleinteractions.model.PlayerProfile;
import me.eclipse.simpleinteractions.model.TeleportRequest;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public final class TeleportManager {

    private final SimpleInteractionsPlugin plugin;
    /**
     * Outer key is the target UUID and inner key is the sender UUID, so a sender has at most one
     * pending request per target. Inner maps that become empty are removed by clearBetween,
     * clearAllForPlayer and cleanupExpired.
     */
    private final ConcurrentMap<UUID, Map<UUID, TeleportRequest>> requestsByTarget = new ConcurrentHashMap<>();
    /**
     * Sender UUID mapped to the epoch millisecond until which that sender may not send again. This
     * class only overwrites entries and never removes them; a deadline in the past simply fails
     * the comparison in sendRequest.
     */
    private final ConcurrentMap<UUID, Long> cooldowns = new ConcurrentHashMap<>();

    public TeleportManager(SimpleInteractionsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns the result of the first check that fails, so the order decides what the caller
     * reports: a disabled feature wins over every other case. The self check compares names
     * case-insensitively before any lookup.
     */
    public TeleportResult sendRequest(Player sender, String targetName) {
        if (!plugin.getConfig().getBoolean("teleport.enabled", true)) {
            return TeleportResult.disabledResult();
        }

        if (sender.getName().equalsIgnoreCase(targetName)) {
            return TeleportResult.selfResult();
        }

        Optional<PlayerProfile> optionalTarget = plugin.profiles().findByName(targetName);
        if (optionalTarget.isEmpty()) {
            return TeleportResult.targetNotFoundResult();
        }

        PlayerProfile targetProfile = optionalTarget.get();
        // A stored profile can belong to an offline player; getPlayer then returns null, and that
        // case is reported the same way as an unknown name.
        Player targetPlayer = plugin.getServer().getPlayer(targetProfile.uuid());
        if (targetPlayer == null) {
            return TeleportResult.targetNotFoundResult();
        }

        // Friendship is required unless teleport.allow-non-friends is set to true, and it defaults
        // to false.
        if (!plugin.getConfig().getBoolean("teleport.allow-non-friends", false)
                && !plugin.friends().areFriends(sender.getUniqueId(), targetProfile.uuid())) {
            return TeleportResult.notFriends(targetProfile.name());
        }

        if (plugin.blocks().isEitherBlocked(sender.getUniqueId(), targetProfile.uuid())) {
            return TeleportResult.blocked(targetProfile.name());
        }

        if (!plugin.settings().teleportRequestsEnabled(targetProfile.uuid())) {
            return TeleportResult.notAllowed(targetProfile.name());
        }

        // The cooldown is checked only after every target check passes. Example: a deadline of
        // 1,000,000 with now at 970,000 returns cooldown(30,000), the milliseconds left.
        long now = System.currentTimeMillis();
        long cooldownUntil = cooldowns.getOrDefault(sender.getUniqueId(), 0L);
        if (cooldownUntil > now) {
            return TeleportResult.cooldown(cooldownUntil - now);
        }

        // expiresAt is now plus teleport.expiry-seconds times 1000. The default of 120 gives now +
        // 120,000.
        TeleportRequest request = new TeleportRequest(
                sender.getUniqueId(),
                targetProfile.uuid(),
                sender.getName(),
                targetProfile.name(),
                now,
                now + (plugin.getConfig().getLong("teleport.expiry-seconds", 120L) * 1000L)
        );

        // computeIfAbsent creates the target's inner map on the first request. put replaces any
        // earlier pending request from the same sender, which also resets its expiry.
        requestsByTarget.computeIfAbsent(targetProfile.uuid(), ignored -> new ConcurrentHashMap<>())
                .put(sender.getUniqueId(), request);
        // The cooldown starts only here, on success, so a failed attempt does not block the
        // sender. The default is 60 seconds.
        cooldowns.put(sender.getUniqueId(), now + (plugin.getConfig().getLong("teleport.cooldown-seconds", 60L) * 1000L));

        notifyTarget(targetPlayer, request);
        return TeleportResult.success(targetProfile.name());
    }

    /**
     * targetPlayer is the one accepting and senderName names the requester. Expired requests are
     * purged first, so a stale request reports noRequest instead of teleporting.
     */
    public TeleportAcceptResult accept(Player targetPlayer, String senderName) {
        cleanupExpired();
        Optional<PlayerProfile> optionalSenderProfile = plugin.profiles().findByName(senderName);
        if (optionalSenderProfile.isEmpty()) {
            return TeleportAcceptResult.targetNotFoundResult();
        }

        TeleportRequest request = request(targetPlayer.getUniqueId(), optionalSenderProfile.get().uuid()).orElse(null);
        if (request == null) {
            return TeleportAcceptResult.noRequestResult();
        }

        // If the requester has gone offline, the request is discarded and the result reports
        // targetNotFound.
        Player senderPlayer = plugin.getServer().getPlayer(request.senderUuid());
        if (senderPlayer == null) {
            clearBetween(request.senderUuid(), request.targetUuid());
            return TeleportAcceptResult.targetNotFoundResult();
        }

        // The destination is resolved before anything is removed. The request is cleared before
        // the teleport, so a repeated accept finds no request.
        Location destination = resolveDestination(targetPlayer.getLocation());
        clearBetween(request.senderUuid(), request.targetUuid());
        senderPlayer.teleport(destination);
        return TeleportAcceptResult.success(senderPlayer.getName());
    }

    /**
     * Follows the same lookup path as accept but only removes the request. The sender does not
     * need to be online, and the returned name comes from the stored profile.
     */
    public TeleportDenyResult deny(Player targetPlayer, String senderName) {
        cleanupExpired();
        Optional<PlayerProfile> optionalSenderProfile = plugin.profiles().findByName(senderName);
        if (optionalSenderProfile.isEmpty()) {
            return TeleportDenyResult.targetNotFoundResult();
        }

        TeleportRequest request = request(targetPlayer.getUniqueId(), optionalSenderProfile.get().uuid()).orElse(null);
        if (request == null) {
            return TeleportDenyResult.noRequestResult();
        }

        clearBetween(request.senderUuid(), request.targetUuid());
        return TeleportDenyResult.success(optionalSenderProfile.get().name());
    }

    /**
     * Purges expired requests, then returns the remaining senders' names sorted
     * case-insensitively. When the target has no bucket, it returns an immutable empty list.
     */
    public List<String> incomingSenderNames(UUID targetUuid) {
        cleanupExpired();
        Map<UUID, TeleportRequest> requests = requestsByTarget.get(targetUuid);
        if (requests == null) {
            return List.of();
        }
        return requests.values().stream()
                .map(TeleportRequest::senderName)
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .toList();
    }

    /**
     * Removes one sender's request to one target and drops the target's bucket once it is empty.
     * Missing entries are a no-op, and cooldowns are not touched.
     */
    public void clearBetween(UUID senderUuid, UUID targetUuid) {
        Map<UUID, TeleportRequest> requests = requestsByTarget.get(targetUuid);
        if (requests != null) {
            requests.remove(senderUuid);
            if (requests.isEmpty()) {
                requestsByTarget.remove(targetUuid);
            }
        }
    }

    /**
     * Removes requests both to and from the player: first the whole bucket where the player is the
     * target, then the player's entry in every other bucket, then any buckets that became empty.
     */
    public void clearAllForPlayer(UUID playerUuid) {
        requestsByTarget.remove(playerUuid);
        for (Map<UUID, TeleportRequest> requests : requestsByTarget.values()) {
            requests.remove(playerUuid);
        }
        requestsByTarget.entrySet().removeIf(entry -> entry.getValue().isEmpty());
    }

    /**
     * Two-level lookup that returns empty when either the target bucket or the sender entry is
     * missing.
     */
    private Optional<TeleportRequest> request(UUID targetUuid, UUID senderUuid) {
        Map<UUID, TeleportRequest> requests = requestsByTarget.get(targetUuid);
        if (requests == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(requests.get(senderUuid));
    }

    /**
     * Expiry is judged against a single now. Because isExpired requires expiresAt > 0, a request
     * with a zero expiry stays.
     */
    private void cleanupExpired() {
        long now = System.currentTimeMillis();
        for (Map<UUID, TeleportRequest> requests : requestsByTarget.values()) {
            requests.values().removeIf(request -> request.isExpired(now));
        }
        requestsByTarget.entrySet().removeIf(entry -> entry.getValue().isEmpty());
    }

    /**
     * Sends the configured text line, then one chat line made of the accept button, a space and
     * the deny button. Each button runs the friends tpaccept or tpdeny command with the sender's
     * name. Last, it plays the configured sound.
     */
    private void notifyTarget(Player targetPlayer, TeleportRequest request) {
        plugin.messages().send(targetPlayer, "teleport-request-received", "player", request.senderName());

        TextComponent accept = new TextComponent(plugin.messages().message("teleport-accept-button"));
        accept.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/friends tpaccept " + request.senderName()));
        accept.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(
                plugin.messages().message("teleport-accept-hover")).create()));

        TextComponent spacer = new TextComponent(" ");

        TextComponent deny = new TextComponent(plugin.messages().message("teleport-deny-button"));
        deny.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/friends tpdeny " + request.senderName()));
        deny.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(
                plugin.messages().message("teleport-deny-hover")).create()));

        targetPlayer.spigot().sendMessage(new BaseComponent[]{accept, spacer, deny});
        plugin.playConfiguredSound(targetPlayer, "sounds.teleport-request");
    }

    /**
     * With teleport.require-safe-location false (it defaults to true), returns an exact copy of
     * the target's location. Otherwise it keeps that copy when isSafe passes and otherwise moves
     * to the top of the block column.
     */
    private Location resolveDestination(Location targetLocation) {
        if (!plugin.getConfig().getBoolean("teleport.require-safe-location", true)) {
            return targetLocation.clone();
        }

        Location base = targetLocation.clone();
        if (isSafe(base)) {
            return base;
        }

        // With no world, the column cannot be queried, so the unchanged copy is returned even
        // though isSafe reported it as unsafe.
        World world = targetLocation.getWorld();
        if (world == null) {
            return base;
        }

        // Centre on the block column whose highest block was looked up
        int highestY = world.getHighestBlockYAt(targetLocation);
        // Example: a target at x = -3.7 has getBlockX -4, giving x = -3.5. A highest block at y =
        // 70 gives y = 71, one above it. Yaw and pitch are kept.
        return new Location(world, targetLocation.getBlockX() + 0.5D, highestY + 1D, targetLocation.getBlockZ() + 0.5D,
                targetLocation.getYaw(), targetLocation.getPitch());
    }

    /**
     * A spot is safe when both the feet and head blocks are passable and the block below is
     * neither air nor passable, so there is something solid to stand on.
     */
    private boolean isSafe(Location location) {
        World world = location.getWorld();
        if (world == null) {
            return false;
        }

        Block feet = world.getBlockAt(location);
        Block head = world.getBlockAt(location.clone().add(0D, 1D, 0D));
        Block below = world.getBlockAt(location.clone().add(0D, -1D, 0D));
        return feet.isPassable() && head.isPassable() && below.getType() != Material.AIR && !below.isPassable();
    }

    /**
     * Each factory sets at most one flag. The cooldown result sets none, and callers tell it apart
     * by all flags being false with a positive cooldownMillis. targetName is null for disabled,
     * self, not-found and cooldown results.
     */
    public record TeleportResult(boolean success, boolean disabled, boolean self, boolean targetNotFound,
                                 boolean notFriends, boolean blocked, boolean notAllowed,
                                 long cooldownMillis, String targetName) {
        public static TeleportResult success(String targetName) { return new TeleportResult(true, false, false, false, false, false, false, 0L, targetName); }
        public static TeleportResult disabledResult() { return new TeleportResult(false, true, false, false, false, false, false, 0L, null); }
        public static TeleportResult selfResult() { return new TeleportResult(false, false, true, false, false, false, false, 0L, null); }
        public static TeleportResult targetNotFoundResult() { return new TeleportResult(false, false, false, true, false, false, false, 0L, null); }
        public static TeleportResult notFriends(String targetName) { return new TeleportResult(false, false, false, false, true, false, false, 0L, targetName); }
        public static TeleportResult blocked(String targetName) { return new TeleportResult(false, false, false, false, false, true, false, 0L, targetName); }
        public static TeleportResult notAllowed(String targetName) { return new TeleportResult(false, false, false, false, false, false, true, 0L, targetName); }
        public static TeleportResult cooldown(long cooldownMillis) { return new TeleportResult(false, false, false, false, false, false, false, cooldownMillis, null); }
    }

    /**
     * playerName is set only on success and holds the requester's name.
     */
    public record TeleportAcceptResult(boolean success, boolean noRequest, boolean targetNotFound, String playerName) {
        public static TeleportAcceptResult success(String playerName) { return new TeleportAcceptResult(true, false, false, playerName); }
        public static TeleportAcceptResult noRequestResult() { return new TeleportAcceptResult(false, true, false, null); }
        public static TeleportAcceptResult targetNotFoundResult() { return new TeleportAcceptResult(false, false, true, null); }
    }

    /**
     * playerName is set only on success and holds the name from the requester's stored profile.
     */
    public record TeleportDenyResult(boolean success, boolean noRequest, boolean targetNotFound, String playerName) {
        public static TeleportDenyResult success(String playerName) { return new TeleportDenyResult(true, false, false, playerName); }
        public static TeleportDenyResult noRequestResult() { return new TeleportDenyResult(false, true, false, null); }
        public static TeleportDenyResult targetNotFoundResult() { return new TeleportDenyResult(false, false, true, null); }
    }
}

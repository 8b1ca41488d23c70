/*
 * Holds each player's friend UUIDs in lazily loaded concurrent sets backed by the database, and
 * keeps both sides of a friendship in step. Adding or removing a friend changes both players' sets
 * in memory and queues one asynchronous pair write. Removing also clears favourites between the
 * pair. Limits come from config by permission tier. Sorted lists resolve friend UUIDs to profiles
 * for display.
 */
package me.eclipse.simpleinteractions.manager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;
import me.eclipse.simpleinteractions.model.PlayerIdentity;
import me.eclipse.simpleinteractions.model.PlayerProfile;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class FriendManager {
    private final SimpleInteractionsPlugin plugin;
    private final DatabaseManager databaseManager;
    private final ConcurrentMap<UUID, Set<UUID>> cache = new ConcurrentHashMap<>();

    public FriendManager(SimpleInteractionsPlugin plugin, DatabaseManager databaseManager) {
        this.plugin = plugin;
        this.databaseManager = databaseManager;
    }

    public boolean areFriends(UUID first, UUID second) {
        return friendIds(first).contains(second);
    }

    public int friendCount(UUID playerUuid) {
        return friendIds(playerUuid).size();
    }

    /**
     * Counts only friends who currently resolve to an online Player.
     */
    public int onlineFriendsCount(UUID playerUuid) {
        int total = 0;
        for (UUID friendUuid : friendIds(playerUuid)) {
            Player online = Bukkit.getPlayer(friendUuid);
            if (online != null && online.isOnline()) {
                total++;
            }
        }
        return total;
    }

    /**
     * Tiers are checked from highest to lowest, so a player with both the elite and vip
     * permissions gets the elite limit (120 unless configured).
     */
    public int friendLimit(Player player) {
        if (player.hasPermission("simpleinteractions.limit.elite")) {
            return plugin.getConfig().getInt("friend-limits.elite", 120);
        }
        if (player.hasPermission("simpleinteractions.limit.vip")) {
            return plugin.getConfig().getInt("friend-limits.vip", 60);
        }
        return plugin.getConfig().getInt("friend-limits.default", 30);
    }

    /**
     * Permissions can only be checked on an online player, so an offline profile gets the default
     * limit.
     */
    public int friendLimit(PlayerProfile profile) {
        Player online = Bukkit.getPlayer(profile.uuid());
        if (online != null) {
            return friendLimit(online);
        }
        return plugin.getConfig().getInt("friend-limits.default", 30);
    }

    public boolean hasSpace(PlayerProfile profile) {
        // The check is strictly less than. With the default of 30, a player who has 30 friends has
        // no space.
        return friendCount(profile.uuid()) < friendLimit(profile);
    }

    /**
     * Neither limits nor existing friendship are checked here. Repeated adds leave the sets
     * unchanged because sets ignore duplicates.
     */
    public void addFriends(PlayerProfile first, PlayerProfile second) {
        friendIds(first.uuid()).add(second.uuid());
        friendIds(second.uuid()).add(first.uuid());
        databaseManager.addFriendPairAsync(first.uuid(), second.uuid(), System.currentTimeMillis());
    }

    public boolean removeFriend(UUID firstUuid, UUID secondUuid) {
        boolean removed = friendIds(firstUuid).remove(secondUuid);
        friendIds(secondUuid).remove(firstUuid);
        plugin.favorites().removePair(firstUuid, secondUuid);
        databaseManager.removeFriendPairAsync(firstUuid, secondUuid);
        // Returns whether the first player's set held the second. The reverse set and the
        // favourites are cleared either way.
        return removed;
    }

    public void clearFriends(PlayerProfile profile) {
        // Each former friend's set drops this player, and favourites are removed both ways. Then
        // this player's set is emptied and a single database clear is queued.
        List<UUID> friendIds = new ArrayList<>(friendIds(profile.uuid()));
        for (UUID friendUuid : friendIds) {
            friendIds(friendUuid).remove(profile.uuid());
            plugin.favorites().removePair(profile.uuid(), friendUuid);
        }
        friendIds(profile.uuid()).clear();
        databaseManager.clearFriendsAsync(profile.uuid());
    }

    /**
     * Comparing negated flags puts favourites and online friends first, because false sorts before
     * true. Names then break ties without regard to case.
     */
    public List<PlayerProfile> sortedFriends(UUID playerUuid) {
        List<PlayerProfile> profiles = new ArrayList<>();
        for (UUID friendUuid : friendIds(playerUuid)) {
            // Friends with no known identity are skipped, so the list can be shorter than
            // friendCount.
            Optional<PlayerIdentity> identity = plugin.profiles().findIdentity(friendUuid);
            if (identity.isEmpty()) {
                continue;
            }
            profiles.add(plugin.profiles().loadOrCreate(identity.get().uuid(), identity.get().name()));
        }
        // Favorites first, then online friends, then by name.
        profiles.sort(Comparator.comparing((PlayerProfile profile) -> !plugin.favorites().isFavorite(playerUuid, profile.uuid()))
                .thenComparing(profile -> !profile.isOnline())
                .thenComparing(PlayerProfile::name, String.CASE_INSENSITIVE_ORDER));
        return profiles;
    }

    public List<String> friendNames(UUID playerUuid) {
        List<String> names = new ArrayList<>();
        for (PlayerProfile profile : sortedFriends(playerUuid)) {
            names.add(profile.name());
        }
        return names;
    }

    public Set<UUID> friendIds(UUID playerUuid) {
        // The first call for a UUID loads from the database on the calling thread. The returned
        // set is the live cached one, so a caller's edits change the cache.
        return cache.computeIfAbsent(playerUuid, ignored -> {
            Set<UUID> values = ConcurrentHashMap.newKeySet();
            values.addAll(databaseManager.loadFriends(playerUuid));
            return values;
        });
    }
}

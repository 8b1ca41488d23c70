/*
 * Tracks each player's favourite targets in lazily loaded, database-backed concurrent sets.
 * Toggles and pair removals change the sets in memory and repeat each change to the database
 * asynchronously.
 */
package me.eclipse.simpleinteractions.manager;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;

public final class FavoriteManager {
    private final SimpleInteractionsPlugin plugin;
    private final DatabaseManager databaseManager;
    private final ConcurrentMap<UUID, Set<UUID>> cache = new ConcurrentHashMap<>();

    public FavoriteManager(SimpleInteractionsPlugin plugin, DatabaseManager databaseManager) {
        this.plugin = plugin;
        this.databaseManager = databaseManager;
    }

    public boolean isFavorite(UUID playerUuid, UUID targetUuid) {
        return favorites(playerUuid).contains(targetUuid);
    }

    /**
     * Returns the new state: false when the target was removed, true when it was added.
     */
    public boolean toggleFavorite(UUID playerUuid, UUID targetUuid) {
        Set<UUID> favorites = favorites(playerUuid);
        if (favorites.remove(targetUuid)) {
            databaseManager.removeFavoriteAsync(playerUuid, targetUuid);
            return false;
        }
        favorites.add(targetUuid);
        databaseManager.addFavoriteAsync(playerUuid, targetUuid, System.currentTimeMillis());
        return true;
    }

    /**
     * Removes favourites in both directions. FriendManager calls this when a friendship ends or is
     * cleared.
     */
    public void removePair(UUID first, UUID second) {
        favorites(first).remove(second);
        favorites(second).remove(first);
        databaseManager.removeFavoriteAsync(first, second);
        databaseManager.removeFavoriteAsync(second, first);
    }

    private Set<UUID> favorites(UUID playerUuid) {
        return cache.computeIfAbsent(playerUuid, ignored -> {
            Set<UUID> values = ConcurrentHashMap.newKeySet();
            values.addAll(databaseManager.loadFavorites(playerUuid));
            return values;
        });
    }
}

/*
 * Caches each player's friend settings for join alerts and teleport requests. A player's settings
 * are loaded from the database manager on first access, using defaults from the plugin config.
 * Toggles put the toggled value back into the cache and persist it asynchronously. Reads go
 * through the same cache.
 */
package me.eclipse.simpleinteractions.manager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;
import me.eclipse.simpleinteractions.model.FriendSettings;

import org.bukkit.entity.Player;

public final class SettingsManager {
    private final SimpleInteractionsPlugin plugin;
    private final DatabaseManager databaseManager;
    private final Map<UUID, FriendSettings> cache = new ConcurrentHashMap<>();

    public SettingsManager(final SimpleInteractionsPlugin plugin, final DatabaseManager databaseManager) {
        this.plugin = plugin;
        this.databaseManager = databaseManager;
    }

    /**
     * Config is read on every call, so changed defaults affect only players whose settings are not
     * yet cached or stored.
     */
    public FriendSettings defaultSettings() {
        return new FriendSettings(
                this.plugin.getConfig().getBoolean("settings-defaults.join-alerts", true),
                this.plugin.getConfig().getBoolean("settings-defaults.teleport-requests", true)
        );
    }

    public FriendSettings loadOrCreate(final Player player) {
        return loadOrCreate(player.getUniqueId());
    }

    public FriendSettings loadOrCreate(final UUID uuid) {
        // computeIfAbsent performs the database load only when the UUID is missing. Later reads
        // return the cached value.
        return this.cache.computeIfAbsent(uuid, ignored -> this.databaseManager.loadSettings(uuid, defaultSettings()));
    }

    public FriendSettings toggleJoinAlerts(final UUID uuid) {
        // The toggled value is put back explicitly because the cache would otherwise keep the
        // value read before the toggle.
        final FriendSettings updated = loadOrCreate(uuid).toggleJoinAlerts();
        this.cache.put(uuid, updated);
        this.databaseManager.saveFriendSettingsAsync(uuid, updated);
        return updated;
    }

    public FriendSettings toggleTeleportRequests(final UUID uuid) {
        final FriendSettings updated = loadOrCreate(uuid).toggleTeleportRequests();
        this.cache.put(uuid, updated);
        this.databaseManager.saveFriendSettingsAsync(uuid, updated);
        return updated;
    }

    /**
     * Reading a setting for an uncached UUID loads it from the database and caches it.
     */
    public boolean joinAlertsEnabled(final UUID uuid) {
        return loadOrCreate(uuid).joinAlerts();
    }

    public boolean teleportRequestsEnabled(final UUID uuid) {
        return loadOrCreate(uuid).teleportRequests();
    }
}

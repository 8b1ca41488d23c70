/*
 * Keeps a set of blocked UUIDs for each player. Each set is loaded lazily from the database on
 * first access, edited in memory afterwards, and every change is written to the database
 * asynchronously. Blocking is one-way, but a new block also clears requests between the pair and
 * clears teleports in each direction.
 */
package me.eclipse.simpleinteractions.manager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;
import me.eclipse.simpleinteractions.model.PlayerProfile;

import org.bukkit.entity.Player;

public final class BlockManager {
    private final SimpleInteractionsPlugin plugin;
    private final DatabaseManager databaseManager;
    /**
     * Maps a blocker's UUID to the concurrent set of UUIDs they have blocked. This class removes
     * no entries from the map.
     */
    private final ConcurrentMap<UUID, Set<UUID>> cache = new ConcurrentHashMap<>();

    public BlockManager(SimpleInteractionsPlugin plugin, DatabaseManager databaseManager) {
        this.plugin = plugin;
        this.databaseManager = databaseManager;
    }

    public boolean isBlocked(UUID blockerUuid, UUID blockedUuid) {
        return blockedPlayers(blockerUuid).contains(blockedUuid);
    }

    public boolean isEitherBlocked(UUID first, UUID second) {
        // True if either player has blocked the other. This can load both players' sets from the
        // database.
        return isBlocked(first, second) || isBlocked(second, first);
    }

    public int blockCount(UUID playerUuid) {
        return blockedPlayers(playerUuid).size();
    }

    public BlockResult block(Player actor, PlayerProfile target) {
        if (actor.getUniqueId().equals(target.uuid())) {
            return BlockResult.SELF;
        }
        Set<UUID> blocked = blockedPlayers(actor.getUniqueId());
        // Set.add returns false for a UUID already present, so a repeat block returns before any
        // cleanup or database write.
        if (!blocked.add(target.uuid())) {
            return BlockResult.ALREADY_BLOCKED;
        }
        // Cleanup and the database write happen only for a new block, after the in-memory set
        // already holds the target.
        plugin.requests().clearBetween(actor.getUniqueId(), target.uuid());
        plugin.teleports().clearBetween(actor.getUniqueId(), target.uuid());
        plugin.teleports().clearBetween(target.uuid(), actor.getUniqueId());
        databaseManager.addBlockAsync(actor.getUniqueId(), target.uuid(), System.currentTimeMillis());
        return BlockResult.SUCCESS;
    }

    public boolean unblock(UUID actorUuid, UUID targetUuid) {
        Set<UUID> blocked = blockedPlayers(actorUuid);
        if (!blocked.remove(targetUuid)) {
            return false;
        }
        databaseManager.removeBlockAsync(actorUuid, targetUuid);
        return true;
    }

    public void clearBlocks(UUID actorUuid) {
        blockedPlayers(actorUuid).clear();
        databaseManager.clearBlocksAsync(actorUuid);
    }

    public List<UUID> blockedList(UUID actorUuid) {
        return new ArrayList<>(blockedPlayers(actorUuid));
    }

    private Set<UUID> blockedPlayers(UUID playerUuid) {
        // computeIfAbsent loads from the database on the calling thread the first time a UUID is
        // seen. Later calls reuse the cached set.
        return cache.computeIfAbsent(playerUuid, ignored -> {
            Set<UUID> values = ConcurrentHashMap.newKeySet();
            values.addAll(databaseManager.loadBlocks(playerUuid));
            return values;
        });
    }

    public enum BlockResult {
        SUCCESS,
        SELF,
        ALREADY_BLOCKED
    }
}

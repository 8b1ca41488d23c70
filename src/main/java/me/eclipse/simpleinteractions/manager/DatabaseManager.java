/*
 * Stores a player social system's data in one SQLite file: profiles with stats, privacy flags and
 * badges, friend settings, likes, friendships, friend requests, blocks and favorites. initialize
 * must run first, because it resolves the file from config, sets the JDBC URL every other method
 * uses and creates the schema. Reads and purgeExpiredRequests run synchronously on the caller's
 * thread, and each opens a fresh connection. Every method returning a CompletableFuture queues its
 * write on one daemon thread, so those writes apply one at a time in submission order. Synchronous
 * calls report failures as IllegalStateException, while queued ones log the failure and complete
 * their future exceptionally.
 */
package me.eclipse.simpleinteractions.manager;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;
import me.eclipse.simpleinteractions.model.FriendRequest;
import me.eclipse.simpleinteractions.model.FriendSettings;
import me.eclipse.simpleinteractions.model.PlayerIdentity;
import me.eclipse.simpleinteractions.model.PlayerProfile;
import me.eclipse.simpleinteractions.model.PrivacySettings;
import me.eclipse.simpleinteractions.model.ProfileSnapshot;

/**
 * Holds no open connection between calls, because each operation opens and closes its own. The
 * only state shared between calls is the URL and the write queue.
 */
public final class DatabaseManager {

    /**
     * Source of the data folder, the configuration and the logger.
     */
    private final SimpleInteractionsPlugin plugin;
    /**
     * Single-thread executor, so queued tasks run one after another in submission order and a
     * later write never overtakes an earlier one.
     */
    private final ExecutorService executor;
    /**
     * Null until initialize sets it. connection() passes it straight to DriverManager, so no
     * database call works before initialize.
     */
    private String databaseUrl;

    /**
     * Creates the executor at once; shutdown is the matching call that stops it.
     */
    public DatabaseManager(SimpleInteractionsPlugin plugin) {
        this.plugin = plugin;
        this.executor = Executors.newSingleThreadExecutor(new DatabaseThreadFactory());
    }

    /**
     * Can run against an existing file, because every CREATE uses IF NOT EXISTS and leaves present
     * tables and indexes, including their columns, as they are. Any SQL failure here is rethrown
     * as IllegalStateException.
     */
    public void initialize() {
        File dataFolder = plugin.getDataFolder();
        // mkdirs also creates missing parent folders. The exception is thrown only when the folder
        // is absent and could not be made.
        if (!dataFolder.exists() && !dataFolder.mkdirs()) {
            throw new IllegalStateException("Could not create the plugin data folder.");
        }

        // Any other type only logs a warning, because the code below always builds an SQLite URL.
        String type = plugin.getConfig().getString("database.type", "SQLITE");
        if (!"SQLITE".equalsIgnoreCase(type)) {
            plugin.getLogger().warning("SimpleInteractions currently supports SQLite only. Falling back to SQLite.");
        }

        String fileName = plugin.getConfig().getString("database.file", "simpleinteractions.db");
        // Resolved inside the data folder. With the default name, the URL becomes "jdbc:sqlite:"
        // followed by the absolute path ending in simpleinteractions.db.
        File databaseFile = new File(dataFolder, fileName);
        databaseUrl = "jdbc:sqlite:" + databaseFile.getAbsolutePath();

        try (Connection connection = connection(); Statement statement = connection.createStatement()) {
            // WAL mode is stored in the database file, so later connections, including the queue
            // thread's, keep using it. In WAL mode, readers do not wait on the writer.
            statement.execute("PRAGMA journal_mode = WAL");
            statement.execute("PRAGMA synchronous = NORMAL");
            // One row per player, keyed by the UUID string. Because lower_name is UNIQUE, saving a
            // second UUID whose name lowercases to an already stored one fails with a constraint
            // error.
            statement.execute("""
                CREATE TABLE IF NOT EXISTS players (
                    uuid TEXT PRIMARY KEY,
                    name TEXT NOT NULL,
                    lower_name TEXT NOT NULL UNIQUE,
                    first_join INTEGER NOT NULL,
                    last_seen INTEGER NOT NULL,
                    total_playtime INTEGER NOT NULL,
                    player_kills INTEGER NOT NULL,
                    deaths INTEGER NOT NULL,
                    mob_kills INTEGER NOT NULL,
                    blocks_mined INTEGER NOT NULL,
                    distance_walked REAL NOT NULL,
                    fish_caught INTEGER NOT NULL,
                    bio TEXT NOT NULL,
                    likes INTEGER NOT NULL
                )
                """);
            // Nine visibility flags per player, stored as 1 or 0.
            statement.execute("""
                CREATE TABLE IF NOT EXISTS privacy (
                    player_uuid TEXT PRIMARY KEY,
                    hide_last_seen INTEGER NOT NULL,
                    hide_playtime INTEGER NOT NULL,
                    hide_stats INTEGER NOT NULL,
                    hide_likes INTEGER NOT NULL,
                    hide_badges INTEGER NOT NULL,
                    hide_bio INTEGER NOT NULL,
                    hide_online_alerts INTEGER NOT NULL,
                    hide_friend_requests INTEGER NOT NULL,
                    friends_only_profile INTEGER NOT NULL
                )
                """);
            // Per-player toggles read by loadSettings; when a player has no row, the caller's
            // defaults apply.
            statement.execute("""
                CREATE TABLE IF NOT EXISTS player_settings (
                    player_uuid TEXT PRIMARY KEY,
                    join_alerts INTEGER NOT NULL,
                    teleport_requests INTEGER NOT NULL
                )
                """);
            // The composite key allows each badge id once per player. saveProfile replaces a
            // player's whole set on every save.
            statement.execute("""
                CREATE TABLE IF NOT EXISTS profile_badges (
                    player_uuid TEXT NOT NULL,
                    badge_id TEXT NOT NULL,
                    created_at INTEGER NOT NULL,
                    PRIMARY KEY(player_uuid, badge_id)
                )
                """);
            // Not unique per pair: each addLikeRecordAsync call adds a row, and hasLikeRecord only
            // checks whether at least one exists.
            statement.execute("""
                CREATE TABLE IF NOT EXISTS likes_history (
                    id INTEGER PRIMARY KEY AUTOINCREMENT,
                    liker_uuid TEXT NOT NULL,
                    target_uuid TEXT NOT NULL,
                    created_at INTEGER NOT NULL
                )
                """);
            // Directed rows: a friendship is two rows, A to B and B to A, written by
            // addFriendPairAsync and queried by player_uuid.
            statement.execute("""
                CREATE TABLE IF NOT EXISTS friends (
                    player_uuid TEXT NOT NULL,
                    friend_uuid TEXT NOT NULL,
                    created_at INTEGER NOT NULL,
                    PRIMARY KEY(player_uuid, friend_uuid)
                )
                """);
            // One pending request per ordered sender-target pair, so a request in the other
            // direction is a separate row. The names are stored with the request and returned as
            // saved.
            statement.execute("""
                CREATE TABLE IF NOT EXISTS friend_requests (
                    sender_uuid TEXT NOT NULL,
                    target_uuid TEXT NOT NULL,
                    sender_name TEXT NOT NULL,
                    target_name TEXT NOT NULL,
                    created_at INTEGER NOT NULL,
                    expires_at INTEGER NOT NULL,
                    PRIMARY KEY(sender_uuid, target_uuid)
                )
                """);
            // Directed: a row for blocker A and blocked B does not imply the reverse.
            statement.execute("""
                CREATE TABLE IF NOT EXISTS blocks (
                    blocker_uuid TEXT NOT NULL,
                    blocked_uuid TEXT NOT NULL,
                    created_at INTEGER NOT NULL,
                    PRIMARY KEY(blocker_uuid, blocked_uuid)
                )
                """);
            // Directed like blocks, and a player's favorites are read by player_uuid.
            statement.execute("""
                CREATE TABLE IF NOT EXISTS favorites (
                    player_uuid TEXT NOT NULL,
                    favorite_uuid TEXT NOT NULL,
                    created_at INTEGER NOT NULL,
                    PRIMARY KEY(player_uuid, favorite_uuid)
                )
                """);
            // These indexes cover the columns the queries below filter on.
            statement.execute("CREATE INDEX IF NOT EXISTS idx_players_lower_name ON players(lower_name)");
            statement.execute("CREATE INDEX IF NOT EXISTS idx_likes_target_uuid ON likes_history(target_uuid)");
            statement.execute("CREATE INDEX IF NOT EXISTS idx_likes_liker_uuid ON likes_history(liker_uuid)");
            statement.execute("CREATE INDEX IF NOT EXISTS idx_friends_player_uuid ON friends(player_uuid)");
            statement.execute("CREATE INDEX IF NOT EXISTS idx_requests_target_uuid ON friend_requests(target_uuid)");
            statement.execute("CREATE INDEX IF NOT EXISTS idx_blocks_blocker_uuid ON blocks(blocker_uuid)");
            statement.execute("CREATE INDEX IF NOT EXISTS idx_favorites_player_uuid ON favorites(player_uuid)");
        } catch (SQLException exception) {
            throw new IllegalStateException("Unable to initialize the SQLite database.", exception);
        }
    }

    /**
     * Runs synchronously on the caller's thread and builds the profile from uuid, name, now and
     * defaults before reading anything. Each of the three reads overwrites only what it finds:
     * with no players row the stats stay as the constructor set them, and with no privacy row the
     * defaults stand. The stored name column is selected but not read, so the name passed in is
     * kept and later written back by the save at the end.
     */
    public PlayerProfile loadProfile(UUID uuid, String name, PrivacySettings defaults) {
        long now = System.currentTimeMillis();
        PlayerProfile profile = new PlayerProfile(uuid, name, now, defaults);

        // One connection serves all three reads; loadBadgeIds borrows it without closing it.
        try (Connection connection = connection()) {
            try (PreparedStatement statement = connection.prepareStatement("""
                SELECT name, first_join, last_seen, total_playtime, player_kills, deaths, mob_kills, blocks_mined,
                       distance_walked, fish_caught, bio, likes
                FROM players WHERE uuid = ?
                """)) {
                statement.setString(1, uuid.toString());
                try (ResultSet resultSet = statement.executeQuery()) {
                    // There is at most one row, since uuid is the primary key.
                    if (resultSet.next()) {
                        profile.setFirstJoin(resultSet.getLong("first_join"));
                        profile.setLastSeen(resultSet.getLong("last_seen"));
                        profile.setTotalPlaytimeMillis(resultSet.getLong("total_playtime"));
                        profile.setPlayerKills(resultSet.getInt("player_kills"));
                        profile.setDeaths(resultSet.getInt("deaths"));
                        profile.setMobKills(resultSet.getInt("mob_kills"));
                        profile.setBlocksMined(resultSet.getInt("blocks_mined"));
                        profile.setDistanceWalkedMeters(resultSet.getDouble("distance_walked"));
                        profile.setFishCaught(resultSet.getInt("fish_caught"));
                        profile.setBio(resultSet.getString("bio"));
                        profile.setLikes(resultSet.getInt("likes"));
                    }
                }
            }

            try (PreparedStatement statement = connection.prepareStatement("""
                SELECT hide_last_seen, hide_playtime, hide_stats, hide_likes, hide_badges, hide_bio, hide_online_alerts,
                       hide_friend_requests, friends_only_profile
                FROM privacy WHERE player_uuid = ?
                """)) {
                statement.setString(1, uuid.toString());
                try (ResultSet resultSet = statement.executeQuery()) {
                    if (resultSet.next()) {
                        // Each flag is true only when it is stored as exactly 1; any other integer
                        // reads as false.
                        profile.setPrivacySettings(new PrivacySettings(
                            resultSet.getInt("hide_last_seen") == 1,
                            resultSet.getInt("hide_playtime") == 1,
                            resultSet.getInt("hide_stats") == 1,
                            resultSet.getInt("hide_likes") == 1,
                            resultSet.getInt("hide_badges") == 1,
                            resultSet.getInt("hide_bio") == 1,
                            resultSet.getInt("hide_online_alerts") == 1,
                            resultSet.getInt("hide_friend_requests") == 1,
                            resultSet.getInt("friends_only_profile") == 1
                        ));
                    }
                }
            }

            // Badges are replaced with the stored set, which is empty when the player has none.
            profile.replaceBadges(loadBadgeIds(connection, uuid));
        } catch (SQLException exception) {
            throw new IllegalStateException("Unable to load profile data for " + uuid, exception);
        }

        // A first_join of 0 or less counts as unset. For example, a stored 0 becomes now, the
        // millisecond time taken at the top of this method.
        if (profile.firstJoin() <= 0L) {
            profile.setFirstJoin(now);
        }
        // The save is queued, not awaited, so the returned profile does not wait for the write.
        // For a first-time player, this write creates the players and privacy rows that
        // findIdentity and listKnownIdentities read later.
        saveProfileAsync(profile.createSnapshot(now));
        return profile;
    }

    /**
     * Returns the given defaults object itself when no row exists and does not store it; only
     * saveFriendSettingsAsync writes this table.
     */
    public FriendSettings loadSettings(UUID uuid, FriendSettings defaults) {
        try (Connection connection = connection();
             PreparedStatement statement = connection.prepareStatement("SELECT join_alerts, teleport_requests FROM player_settings WHERE player_uuid = ?")) {
            statement.setString(1, uuid.toString());
            try (ResultSet resultSet = statement.executeQuery()) {
                if (!resultSet.next()) {
                    return defaults;
                }
                // As with privacy, 1 reads as true and any other value reads as false.
                return new FriendSettings(resultSet.getInt("join_alerts") == 1, resultSet.getInt("teleport_requests") == 1);
            }
        } catch (SQLException exception) {
            throw new IllegalStateException("Unable to load friend settings for " + uuid, exception);
        }
    }

    /**
     * Case-insensitive lookup: the argument is lowercased with Locale.ROOT, the same way
     * saveProfile fills lower_name. So "Steve", "STEVE" and "steve" all match a player saved as
     * Steve.
     */
    public Optional<PlayerIdentity> findIdentity(String playerName) {
        try (Connection connection = connection();
             PreparedStatement statement = connection.prepareStatement("SELECT uuid, name FROM players WHERE lower_name = ? LIMIT 1")) {
            statement.setString(1, playerName.toLowerCase(Locale.ROOT));
            try (ResultSet resultSet = statement.executeQuery()) {
                if (!resultSet.next()) {
                    return Optional.empty();
                }
                // Returns the stored spelling of the name, not the argument.
                return Optional.of(new PlayerIdentity(UUID.fromString(resultSet.getString("uuid")), resultSet.getString("name")));
            }
        } catch (SQLException exception) {
            throw new IllegalStateException("Unable to find player identity for " + playerName, exception);
        }
    }

    /**
     * Finds only players whose profile has already been written; a player whose save is still
     * queued reads as empty.
     */
    public Optional<PlayerIdentity> findIdentity(UUID uuid) {
        try (Connection connection = connection();
             PreparedStatement statement = connection.prepareStatement("SELECT uuid, name FROM players WHERE uuid = ? LIMIT 1")) {
            statement.setString(1, uuid.toString());
            try (ResultSet resultSet = statement.executeQuery()) {
                if (!resultSet.next()) {
                    return Optional.empty();
                }
                return Optional.of(new PlayerIdentity(UUID.fromString(resultSet.getString("uuid")), resultSet.getString("name")));
            }
        } catch (SQLException exception) {
            throw new IllegalStateException("Unable to find player identity for " + uuid, exception);
        }
    }

    /**
     * Ordering uses SQLite's default binary comparison, so upper-case names sort before lower-case
     * ones, for example "Zed" before "alex". Returns an empty list when no players are stored.
     */
    public List<PlayerIdentity> listKnownIdentities() {
        List<PlayerIdentity> identities = new ArrayList<>();
        try (Connection connection = connection();
             PreparedStatement statement = connection.prepareStatement("SELECT uuid, name FROM players ORDER BY name ASC");
             ResultSet resultSet = statement.executeQuery()) {
            while (resultSet.next()) {
                identities.add(new PlayerIdentity(UUID.fromString(resultSet.getString("uuid")), resultSet.getString("name")));
            }
        } catch (SQLException exception) {
            throw new IllegalStateException("Unable to list SimpleInteractions identities.", exception);
        }
        return identities;
    }

    /**
     * Reads only rows where this player is player_uuid. Because addFriendPairAsync writes both
     * directions, these rows give the full friend list.
     */
    public Set<UUID> loadFriends(UUID uuid) {
        return loadUuidSet("SELECT friend_uuid FROM friends WHERE player_uuid = ?", "friend_uuid", uuid);
    }

    /**
     * Returns the players this one has blocked, not those who blocked them.
     */
    public Set<UUID> loadBlocks(UUID uuid) {
        return loadUuidSet("SELECT blocked_uuid FROM blocks WHERE blocker_uuid = ?", "blocked_uuid", uuid);
    }

    public Set<UUID> loadFavorites(UUID uuid) {
        return loadUuidSet("SELECT favorite_uuid FROM favorites WHERE player_uuid = ?", "favorite_uuid", uuid);
    }

    /**
     * Returns live requests addressed to this player, oldest created_at first, or an empty list
     * when there are none. The join below blocks the calling thread until the queue reaches the
     * empty task.
     */
    public List<FriendRequest> loadIncomingRequests(UUID targetUuid) {
        // Writes queued before this read, such as a request just accepted or denied, land first.
        runAsync(() -> { }).join();
        // Runs after the wait and deletes expired rows here on the caller's thread, so a request
        // whose expires_at equals the current time is already gone.
        purgeExpiredRequests();
        List<FriendRequest> requests = new ArrayList<>();
        try (Connection connection = connection();
             PreparedStatement statement = connection.prepareStatement("""
                SELECT sender_uuid, target_uuid, sender_name, target_name, created_at, expires_at
                FROM friend_requests WHERE target_uuid = ? ORDER BY created_at ASC
                """)) {
            statement.setString(1, targetUuid.toString());
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    requests.add(new FriendRequest(
                        UUID.fromString(resultSet.getString("sender_uuid")),
                        UUID.fromString(resultSet.getString("target_uuid")),
                        resultSet.getString("sender_name"),
                        resultSet.getString("target_name"),
                        resultSet.getLong("created_at"),
                        resultSet.getLong("expires_at")
                    ));
                }
            }
        } catch (SQLException exception) {
            throw new IllegalStateException("Unable to load incoming friend requests for " + targetUuid, exception);
        }
        return requests;
    }

    /**
     * Unlike loadIncomingRequests, this does not wait for queued writes, so a request from
     * createOrReplaceRequestAsync that has not yet been written reads as absent. Expired requests
     * are purged first, so only a live one can be returned.
     */
    public Optional<FriendRequest> findRequest(UUID senderUuid, UUID targetUuid) {
        purgeExpiredRequests();
        try (Connection connection = connection();
             PreparedStatement statement = connection.prepareStatement("""
                SELECT sender_uuid, target_uuid, sender_name, target_name, created_at, expires_at
                FROM friend_requests WHERE sender_uuid = ? AND target_uuid = ? LIMIT 1
                """)) {
            statement.setString(1, senderUuid.toString());
            statement.setString(2, targetUuid.toString());
            try (ResultSet resultSet = statement.executeQuery()) {
                if (!resultSet.next()) {
                    return Optional.empty();
                }
                return Optional.of(new FriendRequest(
                    UUID.fromString(resultSet.getString("sender_uuid")),
                    UUID.fromString(resultSet.getString("target_uuid")),
                    resultSet.getString("sender_name"),
                    resultSet.getString("target_name"),
                    resultSet.getLong("created_at"),
                    resultSet.getLong("expires_at")
                ));
            }
        } catch (SQLException exception) {
            throw new IllegalStateException("Unable to find friend request.", exception);
        }
    }

    /**
     * Synchronous read that sees only written rows, so a like queued by addLikeRecordAsync but not
     * yet run reads as absent.
     */
    public boolean hasLikeRecord(UUID likerUuid, UUID targetUuid) {
        try (Connection connection = connection();
             PreparedStatement statement = connection.prepareStatement("SELECT 1 FROM likes_history WHERE liker_uuid = ? AND target_uuid = ? LIMIT 1")) {
            statement.setString(1, likerUuid.toString());
            statement.setString(2, targetUuid.toString());
            try (ResultSet resultSet = statement.executeQuery()) {
                return resultSet.next();
            }
        } catch (SQLException exception) {
            throw new IllegalStateException("Unable to query likes history.", exception);
        }
    }

    /**
     * Each call inserts a new row, even for a pair that already has one; the id column numbers
     * itself.
     */
    public CompletableFuture<Void> addLikeRecordAsync(UUID likerUuid, UUID targetUuid, long createdAt) {
        return runAsync(() -> {
            try (Connection connection = connection();
                 PreparedStatement statement = connection.prepareStatement("INSERT INTO likes_history(liker_uuid, target_uuid, created_at) VALUES(?, ?, ?)")) {
                statement.setString(1, likerUuid.toString());
                statement.setString(2, targetUuid.toString());
                statement.setLong(3, createdAt);
                statement.executeUpdate();
            }
        });
    }

    /**
     * Writes the snapshot through saveProfile on the queue thread, using that task's own
     * connection.
     */
    public CompletableFuture<Void> saveProfileAsync(ProfileSnapshot snapshot) {
        return runAsync(() -> {
            try (Connection connection = connection()) {
                saveProfile(connection, snapshot);
            }
        });
    }

    /**
     * Upsert: the first call inserts the row and later calls overwrite both flags. True is stored
     * as 1 and false as 0.
     */
    public CompletableFuture<Void> saveFriendSettingsAsync(UUID uuid, FriendSettings settings) {
        return runAsync(() -> {
            try (Connection connection = connection();
                 PreparedStatement statement = connection.prepareStatement("""
                    INSERT INTO player_settings(player_uuid, join_alerts, teleport_requests)
                    VALUES(?, ?, ?)
                    ON CONFLICT(player_uuid) DO UPDATE SET
                        join_alerts = excluded.join_alerts,
                        teleport_requests = excluded.teleport_requests
                    """)) {
                statement.setString(1, uuid.toString());
                statement.setInt(2, settings.joinAlerts() ? 1 : 0);
                statement.setInt(3, settings.teleportRequests() ? 1 : 0);
                statement.executeUpdate();
            }
        });
    }

    /**
     * Deletes every like the player gave or received, then writes the snapshot as a full save on
     * the same connection. The delete runs before the save.
     */
    public CompletableFuture<Void> resetProfileAsync(ProfileSnapshot snapshot) {
        return runAsync(() -> {
            try (Connection connection = connection()) {
                try (PreparedStatement deleteLikes = connection.prepareStatement("DELETE FROM likes_history WHERE liker_uuid = ? OR target_uuid = ?")) {
                    deleteLikes.setString(1, snapshot.uuid().toString());
                    deleteLikes.setString(2, snapshot.uuid().toString());
                    deleteLikes.executeUpdate();
                }
                saveProfile(connection, snapshot);
            }
        });
    }

    /**
     * Writes both directed rows in one batch. Because of INSERT OR REPLACE, an existing friendship
     * keeps its rows but takes the new createdAt. If first equals second, both rows share one key
     * and only one row remains.
     */
    public CompletableFuture<Void> addFriendPairAsync(UUID first, UUID second, long createdAt) {
        return runAsync(() -> {
            try (Connection connection = connection();
                 PreparedStatement statement = connection.prepareStatement("INSERT OR REPLACE INTO friends(player_uuid, friend_uuid, created_at) VALUES(?, ?, ?)")) {
                statement.setString(1, first.toString());
                statement.setString(2, second.toString());
                statement.setLong(3, createdAt);
                statement.addBatch();

                statement.setString(1, second.toString());
                statement.setString(2, first.toString());
                statement.setLong(3, createdAt);
                statement.addBatch();
                statement.executeBatch();
            }
        });
    }

    /**
     * Removes both directions in one statement; for a pair that is not friends, nothing is
     * deleted.
     */
    public CompletableFuture<Void> removeFriendPairAsync(UUID first, UUID second) {
        return runAsync(() -> {
            try (Connection connection = connection();
                 PreparedStatement statement = connection.prepareStatement("DELETE FROM friends WHERE (player_uuid = ? AND friend_uuid = ?) OR (player_uuid = ? AND friend_uuid = ?)")) {
                statement.setString(1, first.toString());
                statement.setString(2, second.toString());
                statement.setString(3, second.toString());
                statement.setString(4, first.toString());
                statement.executeUpdate();
            }
        });
    }

    /**
     * Removes the player from every friendship in either direction. It also deletes every favorite
     * the player set and every favorite that points at the player.
     */
    public CompletableFuture<Void> clearFriendsAsync(UUID playerUuid) {
        return runAsync(() -> {
            try (Connection connection = connection()) {
                // Read before the delete below through loadFriends, which opens its own connection
                // on this same queue thread.
                List<UUID> existingFriends = new ArrayList<>(loadFriends(playerUuid));
                try (PreparedStatement statement = connection.prepareStatement("DELETE FROM friends WHERE player_uuid = ? OR friend_uuid = ?")) {
                    statement.setString(1, playerUuid.toString());
                    statement.setString(2, playerUuid.toString());
                    statement.executeUpdate();
                }
                try (PreparedStatement statement = connection.prepareStatement("DELETE FROM favorites WHERE player_uuid = ? OR favorite_uuid = ?")) {
                    statement.setString(1, playerUuid.toString());
                    statement.setString(2, playerUuid.toString());
                    statement.executeUpdate();
                }
                for (UUID friendUuid : existingFriends) {
                    try (PreparedStatement statement = connection.prepareStatement("DELETE FROM favorites WHERE player_uuid = ? AND favorite_uuid = ?")) {
                        statement.setString(1, friendUuid.toString());
                        statement.setString(2, playerUuid.toString());
                        statement.executeUpdate();
                    }
                }
            }
        });
    }

    /**
     * Sender and target form the primary key, so resending to the same player replaces the old row
     * and resets createdAt and expiresAt.
     */
    public CompletableFuture<Void> createOrReplaceRequestAsync(FriendRequest request) {
        return runAsync(() -> {
            try (Connection connection = connection();
                 PreparedStatement statement = connection.prepareStatement("""
                    INSERT OR REPLACE INTO friend_requests(sender_uuid, target_uuid, sender_name, target_name, created_at, expires_at)
                    VALUES(?, ?, ?, ?, ?, ?)
                    """)) {
                statement.setString(1, request.senderUuid().toString());
                statement.setString(2, request.targetUuid().toString());
                statement.setString(3, request.senderName());
                statement.setString(4, request.targetName());
                statement.setLong(5, request.createdAt());
                statement.setLong(6, request.expiresAt());
                statement.executeUpdate();
            }
        });
    }

    /**
     * Deletes only the request in this direction; one from target to sender stays.
     */
    public CompletableFuture<Void> deleteRequestAsync(UUID senderUuid, UUID targetUuid) {
        return runAsync(() -> {
            try (Connection connection = connection();
                 PreparedStatement statement = connection.prepareStatement("DELETE FROM friend_requests WHERE sender_uuid = ? AND target_uuid = ?")) {
                statement.setString(1, senderUuid.toString());
                statement.setString(2, targetUuid.toString());
                statement.executeUpdate();
            }
        });
    }

    /**
     * Removes the requests the player sent and the ones they received.
     */
    public CompletableFuture<Void> deleteRequestsForPlayerAsync(UUID playerUuid) {
        return runAsync(() -> {
            try (Connection connection = connection();
                 PreparedStatement statement = connection.prepareStatement("DELETE FROM friend_requests WHERE sender_uuid = ? OR target_uuid = ?")) {
                statement.setString(1, playerUuid.toString());
                statement.setString(2, playerUuid.toString());
                statement.executeUpdate();
            }
        });
    }

    /**
     * Synchronous, on whatever thread calls it. Deletes each request whose expires_at is at or
     * before now. For example, with now at 1000, requests expiring at 999 and 1000 are deleted and
     * one expiring at 1001 stays.
     */
    public void purgeExpiredRequests() {
        long now = System.currentTimeMillis();
        try (Connection connection = connection();
             PreparedStatement statement = connection.prepareStatement("DELETE FROM friend_requests WHERE expires_at <= ?")) {
            statement.setLong(1, now);
            statement.executeUpdate();
        } catch (SQLException exception) {
            throw new IllegalStateException("Unable to purge expired friend requests.", exception);
        }
    }

    /**
     * Adding a block for a pair that is already blocked replaces that row and updates created_at.
     */
    public CompletableFuture<Void> addBlockAsync(UUID blockerUuid, UUID blockedUuid, long createdAt) {
        return runAsync(() -> {
            try (Connection connection = connection();
                 PreparedStatement statement = connection.prepareStatement("INSERT OR REPLACE INTO blocks(blocker_uuid, blocked_uuid, created_at) VALUES(?, ?, ?)")) {
                statement.setString(1, blockerUuid.toString());
                statement.setString(2, blockedUuid.toString());
                statement.setLong(3, createdAt);
                statement.executeUpdate();
            }
        });
    }

    public CompletableFuture<Void> removeBlockAsync(UUID blockerUuid, UUID blockedUuid) {
        return runAsync(() -> {
            try (Connection connection = connection();
                 PreparedStatement statement = connection.prepareStatement("DELETE FROM blocks WHERE blocker_uuid = ? AND blocked_uuid = ?")) {
                statement.setString(1, blockerUuid.toString());
                statement.setString(2, blockedUuid.toString());
                statement.executeUpdate();
            }
        });
    }

    /**
     * Clears only the blocks this player made; blocks that others placed on them stay.
     */
    public CompletableFuture<Void> clearBlocksAsync(UUID blockerUuid) {
        return runAsync(() -> {
            try (Connection connection = connection();
                 PreparedStatement statement = connection.prepareStatement("DELETE FROM blocks WHERE blocker_uuid = ?")) {
                statement.setString(1, blockerUuid.toString());
                statement.executeUpdate();
            }
        });
    }

    /**
     * Re-adding an existing favorite replaces the row and updates its created_at.
     */
    public CompletableFuture<Void> addFavoriteAsync(UUID playerUuid, UUID favoriteUuid, long createdAt) {
        return runAsync(() -> {
            try (Connection connection = connection();
                 PreparedStatement statement = connection.prepareStatement("INSERT OR REPLACE INTO favorites(player_uuid, favorite_uuid, created_at) VALUES(?, ?, ?)")) {
                statement.setString(1, playerUuid.toString());
                statement.setString(2, favoriteUuid.toString());
                statement.setLong(3, createdAt);
                statement.executeUpdate();
            }
        });
    }

    public CompletableFuture<Void> removeFavoriteAsync(UUID playerUuid, UUID favoriteUuid) {
        return runAsync(() -> {
            try (Connection connection = connection();
                 PreparedStatement statement = connection.prepareStatement("DELETE FROM favorites WHERE player_uuid = ? AND favorite_uuid = ?")) {
                statement.setString(1, playerUuid.toString());
                statement.setString(2, favoriteUuid.toString());
                statement.executeUpdate();
            }
        });
    }

    /**
     * Runs the purge on the queue thread after all earlier writes. An IllegalStateException from
     * the purge is logged and fails the returned future.
     */
    public CompletableFuture<Void> shutdownCleanupAsync() {
        return runAsync(this::purgeExpiredRequests);
    }

    /**
     * Lets queued tasks finish, waiting up to 15 seconds; the queue thread is a daemon, so it does
     * not hold the JVM open. After this call, the Async methods throw RejectedExecutionException
     * because the executor no longer accepts tasks.
     */
    public void shutdown() {
        executor.shutdown();
        try {
            if (!executor.awaitTermination(15, TimeUnit.SECONDS)) {
                plugin.getLogger().warning("Database tasks did not finish before shutdown.");
            }
        } catch (InterruptedException exception) {
            // Restores the interrupt flag so the caller can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Uses the caller's connection and leaves it open. The HashSet drops duplicate ids, and the
     * set is empty when the player has no badge rows.
     */
    private Set<String> loadBadgeIds(Connection connection, UUID uuid) throws SQLException {
        Set<String> badgeIds = new HashSet<>();
        try (PreparedStatement statement = connection.prepareStatement("SELECT badge_id FROM profile_badges WHERE player_uuid = ?")) {
            statement.setString(1, uuid.toString());
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    badgeIds.add(resultSet.getString("badge_id"));
                }
            }
        }
        return badgeIds;
    }

    /**
     * Writes a whole profile in four steps on the given connection: upsert the players row, upsert
     * the privacy row, delete all badge rows, then insert the snapshot's badges. It runs only on
     * the queue thread, through saveProfileAsync and resetProfileAsync.
     */
    private void saveProfile(Connection connection, ProfileSnapshot snapshot) throws SQLException {
        // ON CONFLICT on uuid updates every other column, so an existing row ends up matching the
        // snapshot. A lower_name conflict with a different uuid is not covered by this clause.
        try (PreparedStatement playerStatement = connection.prepareStatement("""
                INSERT INTO players(uuid, name, lower_name, first_join, last_seen, total_playtime, player_kills,
                                    deaths, mob_kills, blocks_mined, distance_walked, fish_caught, bio, likes)
                VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
                ON CONFLICT(uuid) DO UPDATE SET
                    name = excluded.name,
                    lower_name = excluded.lower_name,
                    first_join = excluded.first_join,
                    last_seen = excluded.last_seen,
                    total_playtime = excluded.total_playtime,
                    player_kills = excluded.player_kills,
                    deaths = excluded.deaths,
                    mob_kills = excluded.mob_kills,
                    blocks_mined = excluded.blocks_mined,
                    distance_walked = excluded.distance_walked,
                    fish_caught = excluded.fish_caught,
                    bio = excluded.bio,
                    likes = excluded.likes
                """)) {
            playerStatement.setString(1, snapshot.uuid().toString());
            playerStatement.setString(2, snapshot.name());
            // Uses the same Locale.ROOT lowercasing as findIdentity, so a lookup by any case of
            // the name finds this row.
            playerStatement.setString(3, snapshot.name().toLowerCase(Locale.ROOT));
            playerStatement.setLong(4, snapshot.firstJoin());
            playerStatement.setLong(5, snapshot.lastSeen());
            playerStatement.setLong(6, snapshot.totalPlaytimeMillis());
            playerStatement.setInt(7, snapshot.playerKills());
            playerStatement.setInt(8, snapshot.deaths());
            playerStatement.setInt(9, snapshot.mobKills());
            playerStatement.setInt(10, snapshot.blocksMined());
            playerStatement.setDouble(11, snapshot.distanceWalkedMeters());
            playerStatement.setInt(12, snapshot.fishCaught());
            playerStatement.setString(13, snapshot.bio());
            playerStatement.setInt(14, snapshot.likes());
            playerStatement.executeUpdate();
        }

        try (PreparedStatement privacyStatement = connection.prepareStatement("""
                INSERT INTO privacy(player_uuid, hide_last_seen, hide_playtime, hide_stats, hide_likes,
                                    hide_badges, hide_bio, hide_online_alerts, hide_friend_requests, friends_only_profile)
                VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
                ON CONFLICT(player_uuid) DO UPDATE SET
                    hide_last_seen = excluded.hide_last_seen,
                    hide_playtime = excluded.hide_playtime,
                    hide_stats = excluded.hide_stats,
                    hide_likes = excluded.hide_likes,
                    hide_badges = excluded.hide_badges,
                    hide_bio = excluded.hide_bio,
                    hide_online_alerts = excluded.hide_online_alerts,
                    hide_friend_requests = excluded.hide_friend_requests,
                    friends_only_profile = excluded.friends_only_profile
                """)) {
            privacyStatement.setString(1, snapshot.uuid().toString());
            // Booleans become 1 or 0, matching the == 1 test in loadProfile.
            privacyStatement.setInt(2, snapshot.privacySettings().hideLastSeen() ? 1 : 0);
            privacyStatement.setInt(3, snapshot.privacySettings().hidePlaytime() ? 1 : 0);
            privacyStatement.setInt(4, snapshot.privacySettings().hideStats() ? 1 : 0);
            privacyStatement.setInt(5, snapshot.privacySettings().hideLikes() ? 1 : 0);
            privacyStatement.setInt(6, snapshot.privacySettings().hideBadges() ? 1 : 0);
            privacyStatement.setInt(7, snapshot.privacySettings().hideBio() ? 1 : 0);
            privacyStatement.setInt(8, snapshot.privacySettings().hideOnlineAlerts() ? 1 : 0);
            privacyStatement.setInt(9, snapshot.privacySettings().hideFriendRequests() ? 1 : 0);
            privacyStatement.setInt(10, snapshot.privacySettings().friendsOnlyProfile() ? 1 : 0);
            privacyStatement.executeUpdate();
        }

        // Deleting before reinserting makes the stored badges exactly the snapshot's set, so a
        // badge removed from the profile disappears on the next save.
        try (PreparedStatement deleteStatement = connection.prepareStatement("DELETE FROM profile_badges WHERE player_uuid = ?")) {
            deleteStatement.setString(1, snapshot.uuid().toString());
            deleteStatement.executeUpdate();
        }

        try (PreparedStatement insertStatement = connection.prepareStatement("INSERT INTO profile_badges(player_uuid, badge_id, created_at) VALUES(?, ?, ?)")) {
            for (String badgeId : snapshot.badgeIds()) {
                insertStatement.setString(1, snapshot.uuid().toString());
                insertStatement.setString(2, badgeId);
                // Each save stamps every badge with the current time, so created_at records the
                // latest save, not when the badge was first stored.
                insertStatement.setLong(3, System.currentTimeMillis());
                insertStatement.addBatch();
            }
            // With no badges the batch is empty and nothing is inserted, which leaves the player
            // with no badge rows.
            insertStatement.executeBatch();
        }
    }

    /**
     * The query must have exactly one placeholder, which is bound to key, and must select the
     * named column holding UUID strings. Duplicates collapse in the set, and no rows give an empty
     * set.
     */
    private Set<UUID> loadUuidSet(String query, String column, UUID key) {
        Set<UUID> results = new HashSet<>();
        try (Connection connection = connection();
             PreparedStatement statement = connection.prepareStatement(query)) {
            statement.setString(1, key.toString());
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    results.add(UUID.fromString(resultSet.getString(column)));
                }
            }
        } catch (SQLException exception) {
            throw new IllegalStateException("Unable to load UUID set for " + key, exception);
        }
        return results;
    }

    /**
     * Each call opens a new connection to the file, and callers close it with try-with-resources.
     */
    private Connection connection() throws SQLException {
        return DriverManager.getConnection(databaseUrl);
    }

    /**
     * Any exception from the task, checked or not, is logged at SEVERE and rethrown wrapped in
     * CompletionException, so the future completes exceptionally. A caller that ignores the future
     * sees the failure only in the log, and the queue thread goes on to the next task.
     */
    private CompletableFuture<Void> runAsync(SqlRunnable runnable) {
        return CompletableFuture.runAsync(() -> {
            try {
                runnable.run();
            } catch (Exception exception) {
                plugin.getLogger().log(Level.SEVERE, "A database task failed.", exception);
                throw new CompletionException(exception);
            }
        }, executor);
    }

    /**
     * Lets queued task bodies throw checked exceptions such as SQLException, which runAsync then
     * catches.
     */
    @FunctionalInterface
    private interface SqlRunnable {
        void run() throws Exception;
    }

    /**
     * Names threads "SimpleInteractions-Database-1", then 2 and so on, and marks each one as a
     * daemon so it does not keep the JVM alive.
     */
    private static final class DatabaseThreadFactory implements ThreadFactory {
        private final AtomicInteger counter = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "SimpleInteractions-Database-" + counter.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}

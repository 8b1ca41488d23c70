/*
 * Keeps one in-memory PlayerProfile per UUID, loaded from the database manager on first access
 * with the privacy manager's default settings. It changes those cached profiles for bio edits,
 * likes and resets. Name lookups try the online player first and fall back to stored identities.
 * They then go through loadOrCreate, so the profile a caller gets back is always the cached
 * instance. Changes reach storage only when saveAsync hands a timestamped snapshot to the database
 * manager. Like cooldowns live only in memory.
 */
package me.eclipse.simpleinteractions.manager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;
import me.eclipse.simpleinteractions.model.PlayerIdentity;
import me.eclipse.simpleinteractions.model.PlayerProfile;
import me.eclipse.simpleinteractions.model.PrivacySettings;
import me.eclipse.simpleinteractions.util.TextUtil;
import me.eclipse.simpleinteractions.util.TimeUtil;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class ProfileManager {
    private final SimpleInteractionsPlugin plugin;
    private final DatabaseManager databaseManager;
    private final PrivacyManager privacyManager;
    /**
     * One profile object per UUID, shared by every caller. Entries are added by loadOrCreate and
     * nothing in this class removes them.
     */
    private final ConcurrentMap<UUID, PlayerProfile> cache = new ConcurrentHashMap<>();
    /**
     * Holds an absolute epoch-millisecond deadline per liker, not a duration. For example, a like
     * at 1,000,000 with the default 60-second cooldown stores 1,060,000. Entries are written only
     * on a successful like and are never pruned here.
     */
    private final ConcurrentMap<UUID, Long> likeCooldowns = new ConcurrentHashMap<>();

    public ProfileManager(
            final SimpleInteractionsPlugin plugin,
            final DatabaseManager databaseManager,
            final PrivacyManager privacyManager
    ) {
        this.plugin = plugin;
        this.databaseManager = databaseManager;
        this.privacyManager = privacyManager;
    }

    /**
     * computeIfAbsent runs the database load only when the UUID is not yet cached. Later calls
     * return the same object. The name is reassigned on every call, so a renamed player's cached
     * profile picks up the current name.
     */
    public PlayerProfile loadOrCreate(final Player player) {
        final PlayerProfile profile = this.cache.computeIfAbsent(
                player.getUniqueId(),
                ignored -> this.databaseManager.loadProfile(
                        player.getUniqueId(),
                        player.getName(),
                        this.privacyManager.defaultSettings()
                )
        );
        profile.setName(player.getName());
        return profile;
    }

    /**
     * Offline variant used with stored identities. The given name overwrites the cached name just
     * as the online player's name does above.
     */
    public PlayerProfile loadOrCreate(final UUID uuid, final String name) {
        final PlayerProfile profile = this.cache.computeIfAbsent(
                uuid,
                ignored -> this.databaseManager.loadProfile(uuid, name, this.privacyManager.defaultSettings())
        );
        profile.setName(name);
        return profile;
    }

    public Optional<PlayerProfile> getCached(final UUID uuid) {
        return Optional.ofNullable(this.cache.get(uuid));
    }

    /**
     * An exact online match wins and is loaded into the cache. Otherwise the stored identity is
     * used. Either way a found profile ends up cached, even when the caller only needed to read
     * it.
     */
    public Optional<PlayerProfile> findByName(final String playerName) {
        final Player online = Bukkit.getPlayerExact(playerName);
        if (online != null) {
            return Optional.of(loadOrCreate(online));
        }

        return this.databaseManager.findIdentity(playerName)
                .map(identity -> loadOrCreate(identity.uuid(), identity.name()));
    }

    /**
     * Unlike findByName, this never touches the profile cache. It only builds or fetches an
     * identity.
     */
    public Optional<PlayerIdentity> findIdentity(final String playerName) {
        final Player online = Bukkit.getPlayerExact(playerName);
        if (online != null) {
            return Optional.of(new PlayerIdentity(online.getUniqueId(), online.getName()));
        }
        return this.databaseManager.findIdentity(playerName);
    }

    public Optional<PlayerIdentity> findIdentity(final UUID uuid) {
        final Player online = Bukkit.getPlayer(uuid);
        if (online != null) {
            return Optional.of(new PlayerIdentity(online.getUniqueId(), online.getName()));
        }
        return this.databaseManager.findIdentity(uuid);
    }

    /**
     * The bio is sanitized first, and the length limit (default 160) is then measured on the text
     * with formatting removed, so color codes do not count toward it. An over-long bio sends an
     * error and leaves the stored bio unchanged.
     */
    public void setBio(final Player player, final String rawBio) {
        final PlayerProfile profile = loadOrCreate(player);
        final int maxLength = this.plugin.getConfig().getInt("bio.max-length", 160);
        final boolean allowFormatting = player.hasPermission("simpleinteractions.profile.bio.color");
        final String sanitized = TextUtil.sanitizeBio(rawBio, allowFormatting);

        if (TextUtil.stripFormatting(sanitized).length() > maxLength) {
            this.plugin.messages().send(player, "bio-too-long", "max", String.valueOf(maxLength));
            return;
        }

        profile.setBio(sanitized);
        saveAsync(profile);
        // Without the color permission, any difference between the sanitized text and the trimmed
        // input means the sanitizer removed something. The player then gets this notice as well as
        // the normal confirmation.
        if (!allowFormatting && !sanitized.equals(rawBio.trim())) {
            this.plugin.messages().send(player, "bio-colors-blocked");
        }
        this.plugin.messages().send(player, "bio-set");
    }

    public void clearBio(final Player player) {
        final PlayerProfile profile = loadOrCreate(player);
        profile.setBio("");
        saveAsync(profile);
        this.plugin.messages().send(player, "bio-cleared");
    }

    /**
     * Checks run in a fixed order: self-like by case-insensitive name, target lookup, cooldown,
     * then duplicate record. Only after all pass are the count, cooldown and records changed, so a
     * failed attempt never starts a cooldown. The lookup may still load an offline target into the
     * cache.
     */
    public LikeResult likeProfile(final Player liker, final String targetName) {
        if (liker.getName().equalsIgnoreCase(targetName)) {
            return LikeResult.CANNOT_LIKE_SELF;
        }

        final Optional<PlayerProfile> optionalTarget = findByName(targetName);
        if (optionalTarget.isEmpty()) {
            return LikeResult.TARGET_NOT_FOUND;
        }

        final PlayerProfile target = optionalTarget.get();
        final long now = System.currentTimeMillis();
        final long cooldownUntil = this.likeCooldowns.getOrDefault(liker.getUniqueId(), 0L);

        // The remaining time is returned in milliseconds. A deadline of 1,060,000 checked at
        // 1,030,000 yields 30,000.
        if (cooldownUntil > now) {
            return LikeResult.cooldown(cooldownUntil - now);
        }

        // The duplicate check is skipped entirely when likes.prevent-duplicates is false. The
        // records it checks are the ones written by addLikeRecordAsync further down.
        if (this.plugin.getConfig().getBoolean("likes.prevent-duplicates", true)
                && this.databaseManager.hasLikeRecord(liker.getUniqueId(), target.uuid())) {
            return LikeResult.ALREADY_LIKED;
        }

        target.incrementLikes();
        // Cooldown seconds are converted to milliseconds and added to the same now used for the
        // check above.
        this.likeCooldowns.put(
                liker.getUniqueId(),
                now + this.plugin.getConfig().getLong("likes.cooldown-seconds", 60L) * 1000L
        );
        this.databaseManager.addLikeRecordAsync(liker.getUniqueId(), target.uuid(), now);
        saveAsync(target);
        return LikeResult.success(target.name());
    }

    /**
     * An online player is first marked offline so the running session is closed before totals are
     * zeroed. They are marked online again at the same timestamp so session tracking restarts from
     * the reset. The profile is changed in memory only; the caller must call saveAsync to persist
     * it.
     */
    public void resetProfile(final PlayerProfile profile) {
        final PrivacySettings defaults = this.privacyManager.defaultSettings();
        final long now = System.currentTimeMillis();
        final boolean wasOnline = profile.isOnline();

        if (wasOnline) {
            profile.markOffline(now);
        }

        profile.setFirstJoin(now);
        profile.setLastSeen(now);
        profile.setTotalPlaytimeMillis(0L);
        profile.setPlayerKills(0);
        profile.setDeaths(0);
        profile.setMobKills(0);
        profile.setBlocksMined(0);
        profile.setDistanceWalkedMeters(0.0D);
        profile.setFishCaught(0);
        profile.setBio("");
        profile.setLikes(0);
        profile.setPrivacySettings(defaults);
        profile.replaceBadges(Set.of());

        if (wasOnline) {
            profile.markOnline(now);
        }
    }

    /**
     * The snapshot is created on the calling thread with the current time before it is handed to
     * the database manager.
     */
    public void saveAsync(final PlayerProfile profile) {
        this.databaseManager.saveProfileAsync(profile.createSnapshot(System.currentTimeMillis()));
    }

    public void saveAllAsync() {
        for (final PlayerProfile profile : this.cache.values()) {
            saveAsync(profile);
        }
    }

    /**
     * Returns a copy so callers can iterate while profiles are added to the cache.
     */
    public Collection<PlayerProfile> cachedProfiles() {
        return new ArrayList<>(this.cache.values());
    }

    /**
     * Merges online players, cached profiles and stored identities. Duplicates are filtered with
     * List.contains, which compares case-sensitively, so names differing only in case can both
     * appear. The final sort ignores case.
     */
    public List<String> knownPlayerNames() {
        final List<String> names = new ArrayList<>();

        for (final Player player : Bukkit.getOnlinePlayers()) {
            names.add(player.getName());
        }

        for (final PlayerProfile profile : this.cache.values()) {
            if (!names.contains(profile.name())) {
                names.add(profile.name());
            }
        }

        for (final PlayerIdentity identity : this.databaseManager.listKnownIdentities()) {
            if (!names.contains(identity.name())) {
                names.add(identity.name());
            }
        }

        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    /**
     * Online players get the configurable online-now message. Otherwise the label is either the
     * elapsed time since lastSeen plus " ago" or an absolute date in the configured pattern,
     * depending on time-format.use-relative-last-seen.
     */
    public String lastSeenLabel(final PlayerProfile profile) {
        if (profile.isOnline()) {
            return this.plugin.messages().configuration().getString("online-now", "Online now");
        }

        if (this.plugin.getConfig().getBoolean("time-format.use-relative-last-seen", true)) {
            return TimeUtil.formatDurationMillis(System.currentTimeMillis() - profile.lastSeen()) + " ago";
        }

        return TimeUtil.formatDate(
                profile.lastSeen(),
                this.plugin.getConfig().getString("time-format.date-pattern", "yyyy-MM-dd HH:mm")
        );
    }

    /**
     * At most one outcome flag is true. A cooldown result has none set and carries the remaining
     * milliseconds instead. targetName is filled only on success.
     */
    public record LikeResult(
            boolean success,
            boolean alreadyLiked,
            boolean selfLike,
            boolean targetNotFound,
            long cooldownMillis,
            String targetName
    ) {
        public static LikeResult success(final String targetName) {
            return new LikeResult(true, false, false, false, 0L, targetName);
        }

        public static LikeResult cooldown(final long cooldownMillis) {
            return new LikeResult(false, false, false, false, cooldownMillis, null);
        }

        /**
         * Outcomes with no per-call data are shared constants rather than built per call.
         */
        public static final LikeResult ALREADY_LIKED = new LikeResult(false, true, false, false, 0L, null);
        public static final LikeResult CANNOT_LIKE_SELF = new LikeResult(false, false, true, false, 0L, null);
        public static final LikeResult TARGET_NOT_FOUND = new LikeResult(false, false, false, true, 0L, null);
    }
}

/*
 * Mutable per-player record of name, join and last-seen times, playtime, counters, bio, likes,
 * privacy settings, badge ids and online state. Playtime is tracked as a stored total plus an open
 * session: markOnline opens the session, markOffline folds it into the total, and
 * currentPlaytimeMillis adds the running session without storing it. createSnapshot copies the
 * values, with the badge set copied, into a ProfileSnapshot.
 */
package me.eclipse.simpleinteractions.model;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public final class PlayerProfile {

    private final UUID uuid;
    /**
     * addBadge, removeBadge and hasBadge lowercase their argument with Locale.ROOT. replaceBadges
     * stores ids exactly as given.
     */
    private final Set<String> badgeIds = new HashSet<>();
    private String name;
    private long firstJoin;
    private long lastSeen;
    private long totalPlaytimeMillis;
    private int playerKills;
    private int deaths;
    private int mobKills;
    private int blocksMined;
    private double distanceWalkedMeters;
    private int fishCaught;
    private String bio;
    private int likes;
    private PrivacySettings privacySettings;
    private boolean online;
    /**
     * Zero means no open session. markOffline resets it to zero.
     */
    private long sessionStartMillis;

    public PlayerProfile(UUID uuid, String name, long firstJoin, PrivacySettings privacySettings) {
        this.uuid = uuid;
        this.name = name;
        this.firstJoin = firstJoin;
        this.lastSeen = 0L;
        this.totalPlaytimeMillis = 0L;
        this.bio = "";
        this.privacySettings = privacySettings;
    }

    public UUID uuid() {
        return uuid;
    }

    public String name() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long firstJoin() {
        return firstJoin;
    }

    public void setFirstJoin(long firstJoin) {
        this.firstJoin = firstJoin;
    }

    public long lastSeen() {
        return lastSeen;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public long totalPlaytimeMillis() {
        return totalPlaytimeMillis;
    }

    public void setTotalPlaytimeMillis(long totalPlaytimeMillis) {
        this.totalPlaytimeMillis = totalPlaytimeMillis;
    }

    public int playerKills() {
        return playerKills;
    }

    public void setPlayerKills(int playerKills) {
        this.playerKills = playerKills;
    }

    public int deaths() {
        return deaths;
    }

    public void setDeaths(int deaths) {
        this.deaths = deaths;
    }

    public int mobKills() {
        return mobKills;
    }

    public void setMobKills(int mobKills) {
        this.mobKills = mobKills;
    }

    public int blocksMined() {
        return blocksMined;
    }

    public void setBlocksMined(int blocksMined) {
        this.blocksMined = blocksMined;
    }

    public double distanceWalkedMeters() {
        return distanceWalkedMeters;
    }

    public void setDistanceWalkedMeters(double distanceWalkedMeters) {
        this.distanceWalkedMeters = distanceWalkedMeters;
    }

    public int fishCaught() {
        return fishCaught;
    }

    public void setFishCaught(int fishCaught) {
        this.fishCaught = fishCaught;
    }

    public String bio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public int likes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public PrivacySettings privacySettings() {
        return privacySettings;
    }

    public void setPrivacySettings(PrivacySettings privacySettings) {
        this.privacySettings = privacySettings;
    }

    /**
     * Read-only view of the live set, so it shows later badge changes.
     */
    public Set<String> badgeIds() {
        return Collections.unmodifiableSet(badgeIds);
    }

    public void replaceBadges(Set<String> badgeIds) {
        this.badgeIds.clear();
        this.badgeIds.addAll(badgeIds);
    }

    public boolean addBadge(String badgeId) {
        return badgeIds.add(badgeId.toLowerCase(Locale.ROOT));
    }

    public boolean removeBadge(String badgeId) {
        return badgeIds.remove(badgeId.toLowerCase(Locale.ROOT));
    }

    public boolean hasBadge(String badgeId) {
        return badgeIds.contains(badgeId.toLowerCase(Locale.ROOT));
    }

    public boolean isOnline() {
        return online;
    }

    /**
     * A second call while a session is open keeps the first start time, so the session is not
     * restarted.
     */
    public void markOnline(long now) {
        this.online = true;
        if (sessionStartMillis <= 0L) {
            sessionStartMillis = now;
        }
    }

    /**
     * Adds elapsed time only for an open online session, with negative spans clamped to zero.
     * Example: a session start of 10,000 and now of 70,000 adds 60,000. It always closes the
     * session and records lastSeen, even when the player is already offline.
     */
    public void markOffline(long now) {
        if (online && sessionStartMillis > 0L) {
            totalPlaytimeMillis += Math.max(0L, now - sessionStartMillis);
        }
        this.online = false;
        this.sessionStartMillis = 0L;
        this.lastSeen = now;
    }

    /**
     * Uses the same formula as markOffline but changes nothing. Example: a total of 5,000 plus an
     * open session of 60,000 returns 65,000.
     */
    public long currentPlaytimeMillis(long now) {
        if (online && sessionStartMillis > 0L) {
            return totalPlaytimeMillis + Math.max(0L, now - sessionStartMillis);
        }
        return totalPlaytimeMillis;
    }

    public void incrementPlayerKills() {
        playerKills++;
    }

    public void incrementDeaths() {
        deaths++;
    }

    public void incrementMobKills() {
        mobKills++;
    }

    public void incrementBlocksMined() {
        blocksMined++;
    }

    public void addDistance(double distance) {
        distanceWalkedMeters += distance;
    }

    public void incrementFishCaught() {
        fishCaught++;
    }

    public void incrementLikes() {
        likes++;
    }

    /**
     * The snapshot's playtime includes the open session. The badge set is a fresh copy, so later
     * badge changes do not reach it.
     */
    public ProfileSnapshot createSnapshot(long now) {
        return new ProfileSnapshot(
                uuid,
                name,
                firstJoin,
                lastSeen,
                currentPlaytimeMillis(now),
                playerKills,
                deaths,
                mobKills,
                blocksMined,
                distanceWalkedMeters,
                fishCaught,
                bio,
                likes,
                privacySettings,
                new HashSet<>(badgeIds)
        );
    }
}

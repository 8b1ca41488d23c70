/*
 * Point-in-time copy of a PlayerProfile as built by createSnapshot, with playtime that includes
 * the open session and a badge set of its own.
 */
package me.eclipse.simpleinteractions.model;

import java.util.Set;
import java.util.UUID;

public record ProfileSnapshot(UUID uuid, String name, long firstJoin, long lastSeen, long totalPlaytimeMillis,
                              int playerKills, int deaths, int mobKills, int blocksMined,
                              double distanceWalkedMeters, int fishCaught, String bio, int likes,
                              PrivacySettings privacySettings, Set<String> badgeIds) {
}

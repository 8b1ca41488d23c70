/*
 * Immutable pair of per-player switches for join alerts and teleport requests. Each toggle returns
 * a new instance with one flag flipped and leaves the original unchanged, so callers must store
 * the returned value.
 */
package me.eclipse.simpleinteractions.model;

public final class FriendSettings {

    private final boolean joinAlerts;
    private final boolean teleportRequests;

    public FriendSettings(boolean joinAlerts, boolean teleportRequests) {
        this.joinAlerts = joinAlerts;
        this.teleportRequests = teleportRequests;
    }

    public boolean joinAlerts() {
        return joinAlerts;
    }

    public boolean teleportRequests() {
        return teleportRequests;
    }

    public FriendSettings toggleJoinAlerts() {
        return new FriendSettings(!joinAlerts, teleportRequests);
    }

    public FriendSettings toggleTeleportRequests() {
        return new FriendSettings(joinAlerts, !teleportRequests);
    }
}

/*
 * Immutable set of nine privacy flags. toggle returns a new instance with exactly the flag named
 * by a PrivacyType flipped and all others carried over unchanged, so callers must store the
 * returned value.
 */
package me.eclipse.simpleinteractions.model;

public final class PrivacySettings {

    private final boolean hideLastSeen;
    private final boolean hidePlaytime;
    private final boolean hideStats;
    private final boolean hideLikes;
    private final boolean hideBadges;
    private final boolean hideBio;
    private final boolean hideOnlineAlerts;
    private final boolean hideFriendRequests;
    private final boolean friendsOnlyProfile;

    public PrivacySettings(boolean hideLastSeen, boolean hidePlaytime, boolean hideStats, boolean hideLikes,
                           boolean hideBadges, boolean hideBio, boolean hideOnlineAlerts, boolean hideFriendRequests,
                           boolean friendsOnlyProfile) {
        this.hideLastSeen = hideLastSeen;
        this.hidePlaytime = hidePlaytime;
        this.hideStats = hideStats;
        this.hideLikes = hideLikes;
        this.hideBadges = hideBadges;
        this.hideBio = hideBio;
        this.hideOnlineAlerts = hideOnlineAlerts;
        this.hideFriendRequests = hideFriendRequests;
        this.friendsOnlyProfile = friendsOnlyProfile;
    }

    public boolean hideLastSeen() {
        return hideLastSeen;
    }

    public boolean hidePlaytime() {
        return hidePlaytime;
    }

    public boolean hideStats() {
        return hideStats;
    }

    public boolean hideLikes() {
        return hideLikes;
    }

    public boolean hideBadges() {
        return hideBadges;
    }

    public boolean hideBio() {
        return hideBio;
    }

    public boolean hideOnlineAlerts() {
        return hideOnlineAlerts;
    }

    public boolean hideFriendRequests() {
        return hideFriendRequests;
    }

    public boolean friendsOnlyProfile() {
        return friendsOnlyProfile;
    }

    /**
     * The switch covers every PrivacyType constant without a default, so adding a constant fails
     * to compile until a case is added. Every case must pass the arguments in constructor order,
     * with only its own flag negated.
     */
    public PrivacySettings toggle(PrivacyType type) {
        return switch (type) {
            case HIDE_LAST_SEEN -> new PrivacySettings(!hideLastSeen, hidePlaytime, hideStats, hideLikes, hideBadges, hideBio, hideOnlineAlerts, hideFriendRequests, friendsOnlyProfile);
            case HIDE_PLAYTIME -> new PrivacySettings(hideLastSeen, !hidePlaytime, hideStats, hideLikes, hideBadges, hideBio, hideOnlineAlerts, hideFriendRequests, friendsOnlyProfile);
            case HIDE_STATS -> new PrivacySettings(hideLastSeen, hidePlaytime, !hideStats, hideLikes, hideBadges, hideBio, hideOnlineAlerts, hideFriendRequests, friendsOnlyProfile);
            case HIDE_LIKES -> new PrivacySettings(hideLastSeen, hidePlaytime, hideStats, !hideLikes, hideBadges, hideBio, hideOnlineAlerts, hideFriendRequests, friendsOnlyProfile);
            case HIDE_BADGES -> new PrivacySettings(hideLastSeen, hidePlaytime, hideStats, hideLikes, !hideBadges, hideBio, hideOnlineAlerts, hideFriendRequests, friendsOnlyProfile);
            case HIDE_BIO -> new PrivacySettings(hideLastSeen, hidePlaytime, hideStats, hideLikes, hideBadges, !hideBio, hideOnlineAlerts, hideFriendRequests, friendsOnlyProfile);
            case HIDE_ONLINE_ALERTS -> new PrivacySettings(hideLastSeen, hidePlaytime, hideStats, hideLikes, hideBadges, hideBio, !hideOnlineAlerts, hideFriendRequests, friendsOnlyProfile);
            case HIDE_FRIEND_REQUESTS -> new PrivacySettings(hideLastSeen, hidePlaytime, hideStats, hideLikes, hideBadges, hideBio, hideOnlineAlerts, !hideFriendRequests, friendsOnlyProfile);
            case FRIENDS_ONLY_PROFILE -> new PrivacySettings(hideLastSeen, hidePlaytime, hideStats, hideLikes, hideBadges, hideBio, hideOnlineAlerts, hideFriendRequests, !friendsOnlyProfile);
        };
    }
}

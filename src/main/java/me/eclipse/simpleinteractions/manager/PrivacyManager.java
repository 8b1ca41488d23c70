package me.eclipse.simpleinteractions.manager;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;
import me.eclipse.simpleinteractions.model.PlayerProfile;
import me.eclipse.simpleinteractions.model.PrivacySettings;
import me.eclipse.simpleinteractions.model.PrivacyType;

import org.bukkit.entity.Player;

/**
 * Applies privacy settings to profile visibility checks.
 */
public final class PrivacyManager {
    private final SimpleInteractionsPlugin plugin;

    /**
     * @param plugin active plugin
     */
    public PrivacyManager(SimpleInteractionsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * @return default privacy settings for new profiles
     */
    public PrivacySettings defaultSettings() {
        return new PrivacySettings(
                plugin.getConfig().getBoolean("privacy-defaults.hide-last-seen", false),
                plugin.getConfig().getBoolean("privacy-defaults.hide-playtime", false),
                plugin.getConfig().getBoolean("privacy-defaults.hide-stats", false),
                plugin.getConfig().getBoolean("privacy-defaults.hide-likes", false),
                plugin.getConfig().getBoolean("privacy-defaults.hide-badges", false),
                plugin.getConfig().getBoolean("privacy-defaults.hide-bio", false),
                plugin.getConfig().getBoolean("privacy-defaults.hide-online-alerts", false),
                plugin.getConfig().getBoolean("privacy-defaults.hide-friend-requests", false),
                plugin.getConfig().getBoolean("privacy-defaults.friends-only-profile", false)
        );
    }

    /**
     * Toggles one privacy flag.
     *
     * @param profile target profile
     * @param type toggled privacy type
     * @return updated settings
     */
    public PrivacySettings toggle(PlayerProfile profile, PrivacyType type) {
        PrivacySettings updated = profile.privacySettings().toggle(type);
        profile.setPrivacySettings(updated);
        return updated;
    }

    /**
     * Checks whether a viewer can inspect the target profile.
     *
     * @param viewer requesting player
     * @param profile target profile
     * @return {@code true} when the profile may be shown
     */
    public boolean canOpenProfile(Player viewer, PlayerProfile profile) {
        if (isSelf(viewer, profile) || viewer.hasPermission("simpleinteractions.admin")) {
            return true;
        }
        if (!profile.privacySettings().friendsOnlyProfile()) {
            return true;
        }
        return plugin.friends().areFriends(viewer.getUniqueId(), profile.uuid());
    }

    /**
     * @param viewer requester
     * @param target receiver
     * @return {@code true} when the target may receive friend requests
     */
    public boolean canReceiveFriendRequests(Player viewer, PlayerProfile target) {
        return isSelf(viewer, target) || !target.privacySettings().hideFriendRequests();
    }

    /**
     * @param viewer requesting player
     * @param profile target profile
     * @return {@code true} when last-seen may be displayed
     */
    public boolean canViewLastSeen(Player viewer, PlayerProfile profile) {
        return isSelf(viewer, profile) || !profile.privacySettings().hideLastSeen();
    }

    /**
     * @param viewer requesting player
     * @param profile target profile
     * @return {@code true} when playtime may be displayed
     */
    public boolean canViewPlaytime(Player viewer, PlayerProfile profile) {
        return isSelf(viewer, profile) || !profile.privacySettings().hidePlaytime();
    }

    /**
     * @param viewer requesting player
     * @param profile target profile
     * @return {@code true} when stats may be displayed
     */
    public boolean canViewStats(Player viewer, PlayerProfile profile) {
        return isSelf(viewer, profile) || !profile.privacySettings().hideStats();
    }

    /**
     * @param viewer requesting player
     * @param profile target profile
     * @return {@code true} when likes may be displayed
     */
    public boolean canViewLikes(Player viewer, PlayerProfile profile) {
        return isSelf(viewer, profile) || !profile.privacySettings().hideLikes();
    }

    /**
     * @param viewer requesting player
     * @param profile target profile
     * @return {@code true} when badges may be displayed
     */
    public boolean canViewBadges(Player viewer, PlayerProfile profile) {
        return isSelf(viewer, profile) || !profile.privacySettings().hideBadges();
    }

    /**
     * @param viewer requesting player
     * @param profile target profile
     * @return {@code true} when the bio may be displayed
     */
    public boolean canViewBio(Player viewer, PlayerProfile profile) {
        return isSelf(viewer, profile) || !profile.privacySettings().hideBio();
    }

    /**
     * @param profile player whose alert state is being evaluated
     * @return {@code true} when join and leave alerts may be sent
     */
    public boolean showOnlineAlerts(PlayerProfile profile) {
        return !profile.privacySettings().hideOnlineAlerts();
    }

    private boolean isSelf(Player viewer, PlayerProfile profile) {
        return viewer.getUniqueId().equals(profile.uuid());
    }
}

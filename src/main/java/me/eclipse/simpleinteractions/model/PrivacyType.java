/*
 * Names each PrivacySettings flag that toggle can flip.
 */
package me.eclipse.simpleinteractions.model;

public enum PrivacyType {
    HIDE_LAST_SEEN,
    HIDE_PLAYTIME,
    HIDE_STATS,
    HIDE_LIKES,
    HIDE_BADGES,
    HIDE_BIO,
    HIDE_ONLINE_ALERTS,
    HIDE_FRIEND_REQUESTS,
    FRIENDS_ONLY_PROFILE
}

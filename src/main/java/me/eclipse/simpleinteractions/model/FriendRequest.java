/*
 * Holds one friend request between two players, with creation and expiry times.
 */
package me.eclipse.simpleinteractions.model;

import java.util.UUID;

public record FriendRequest(UUID senderUuid, UUID targetUuid, String senderName, String targetName, long createdAt,
                            long expiresAt) {

    /**
     * An expiresAt of zero or less never expires. Otherwise the request is expired from that
     * instant on.
     */
    public boolean isExpired(long now) {
        return expiresAt > 0L && now >= expiresAt;
    }
}

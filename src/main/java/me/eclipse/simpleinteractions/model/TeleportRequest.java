/*
 * One teleport request from a sender to a target, with creation and expiry times.
 */
package me.eclipse.simpleinteractions.model;

import java.util.UUID;

public record TeleportRequest(UUID senderUuid, UUID targetUuid, String senderName, String targetName, long createdAt,
                              long expiresAt) {

    /**
     * An expiresAt of zero or less never expires.
     */
    public boolean isExpired(long now) {
        return expiresAt > 0L && now >= expiresAt;
    }
}

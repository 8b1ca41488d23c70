/*
 * Pairs a player's UUID with a name.
 */
package me.eclipse.simpleinteractions.model;

import java.util.UUID;

public record PlayerIdentity(UUID uuid, String name) {
}

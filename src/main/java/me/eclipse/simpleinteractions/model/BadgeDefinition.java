/*
 * Describes a badge by id, display name, material name, lore lines and an optional permission.
 */
package me.eclipse.simpleinteractions.model;

import java.util.List;

public record BadgeDefinition(String id, String displayName, String materialName, List<String> lore, String permission) {
    /**
     * A null or blank permission means no permission is needed.
     */
    public boolean hasPermissionRequirement() {
        return permission != null && !permission.isBlank();
    }
}

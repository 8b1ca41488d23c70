/*
 * Turns config strings into Bukkit enums and classifies the running server. Lookups upper-case the
 * name with Locale.ROOT and swallow unknown names, so bad config degrades to a fallback instead of
 * throwing.
 */
package me.eclipse.simpleinteractions.util;

import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Sound;

public final class CompatUtil {

    private CompatUtil() {
    }

    /**
     * Case-insensitive, so "stone" resolves to STONE; null, blank or unknown names return
     * fallback.
     */
    public static Material material(String configured, Material fallback) {
        if (configured == null || configured.isBlank()) {
            return fallback;
        }
        try {
            return Material.valueOf(configured.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }

    /**
     * Returns null for null, blank or unknown names, so callers must null-check before playing the
     * sound.
     */
    public static Sound sound(String configured) {
        if (configured == null || configured.isBlank()) {
            return null;
        }
        try {
            return Sound.valueOf(configured.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    public static String serverFamily(Server server) {
        String name = server.getName();
        String lower = name.toLowerCase(Locale.ROOT);
        // First match wins, so a name containing both "purpur" and "paper" reports Purpur. Names
        // that match nothing come back unchanged.
        if (lower.contains("purpur")) {
            return "Purpur";
        }
        if (lower.contains("pufferfish")) {
            return "Pufferfish";
        }
        if (lower.contains("paper")) {
            return "Paper";
        }
        if (lower.contains("spigot")) {
            return "Spigot";
        }
        if (lower.contains("bukkit")) {
            return "Bukkit";
        }
        return name;
    }

    /**
     * Expects a family as returned by serverFamily. Bukkit and unrecognised names count as
     * unsupported, and a null family throws.
     */
    public static boolean isOfficiallySupportedServer(String family) {
        String lower = family.toLowerCase(Locale.ROOT);
        return lower.equals("paper")
            || lower.equals("purpur")
            || lower.equals("pufferfish")
            || lower.equals("spigot");
    }

    public static String serverSupportLabel(String family) {
        return isOfficiallySupportedServer(family) ? "officially supported" : "best-effort compatibility";
    }
}

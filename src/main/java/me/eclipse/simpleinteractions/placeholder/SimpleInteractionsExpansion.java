/*
 * Exposes a player's interaction stats to PlaceholderAPI. Each request first resolves the player's
 * profile: it prefers the cached copy and falls back to loading or creating it. It then maps the
 * lower-cased parameter to one stat rendered as text. Friend counts come from the plugin's friend
 * service rather than from the profile, and an unknown parameter or a null player yields an empty
 * string.
 */
package me.eclipse.simpleinteractions.placeholder;

import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;
import me.eclipse.simpleinteractions.model.PlayerProfile;
import me.eclipse.simpleinteractions.util.TextUtil;
import me.eclipse.simpleinteractions.util.TimeUtil;

import org.bukkit.OfflinePlayer;

public final class SimpleInteractionsExpansion extends PlaceholderExpansion {

    private final SimpleInteractionsPlugin plugin;

    public SimpleInteractionsExpansion(SimpleInteractionsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        // Becomes the prefix of every placeholder, so %simpleinteractions_likes% reaches onRequest
        // with params "likes".
        return "simpleinteractions";
    }

    @Override
    public String getAuthor() {
        return "Ravenwood";
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Keeps the expansion registered when PlaceholderAPI reloads its expansions.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        if (player == null) {
            return "";
        }
        // A missing name is only used if the profile has to be loaded or created below.
        String playerName = player.getName() == null ? "Unknown" : player.getName();
        // A cache miss falls through to loadOrCreate, so the placeholder still resolves for
        // players who are not currently cached.
        PlayerProfile profile = plugin.profiles().getCached(player.getUniqueId())
            .orElseGet(() -> plugin.profiles().loadOrCreate(player.getUniqueId(), playerName));

        // Parameters are matched case-insensitively, so "Likes" and "LIKES" both hit the likes
        // case.
        return switch (params.toLowerCase(Locale.ROOT)) {
            case "likes" -> String.valueOf(profile.likes());
            case "kills" -> String.valueOf(profile.playerKills());
            case "deaths" -> String.valueOf(profile.deaths());
            // Playtime is measured against the current time on each request, so the value grows
            // while the player is online.
            case "playtime" -> TimeUtil.formatDurationMillis(profile.currentPlaytimeMillis(System.currentTimeMillis()));
            // Stored bios may hold formatting tags, which are stripped so the placeholder yields
            // plain text; a blank bio uses the configured no-bio message.
            case "bio" -> profile.bio().isBlank() ? plugin.messages().configuration().getString("no-bio", "No bio set.") : TextUtil.stripFormatting(profile.bio());
            case "badges_count" -> String.valueOf(profile.badgeIds().size());
            case "friends_count" -> String.valueOf(plugin.friends().friendCount(profile.uuid()));
            case "online_friends" -> String.valueOf(plugin.friends().onlineFriendsCount(profile.uuid()));
            default -> "";
        };
    }
}

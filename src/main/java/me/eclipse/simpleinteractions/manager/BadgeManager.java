/*
 * Loads badge definitions from badges.yml in the data folder into an ordered map keyed by
 * lower-cased id, and answers which badges a player may see. The constructor loads the file once.
 * reload copies the bundled default file when none exists and then replaces the map's contents. A
 * badge is visible when the profile has it assigned, or when the badge needs a permission that the
 * online player holds. Permission-only badges are therefore not shown for offline players.
 */
package me.eclipse.simpleinteractions.manager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;
import me.eclipse.simpleinteractions.model.BadgeDefinition;
import me.eclipse.simpleinteractions.model.PlayerProfile;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public final class BadgeManager {
    private final SimpleInteractionsPlugin plugin;
    /**
     * Order follows the keys in the file, so definitions, badgeIds and visibleBadges list badges
     * in that order. A later entry with the same id replaces the value but keeps the first
     * position.
     */
    private final Map<String, BadgeDefinition> badges = new LinkedHashMap<>();

    public BadgeManager(SimpleInteractionsPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        File file = new File(plugin.getDataFolder(), "badges.yml");
        if (!file.exists()) {
            plugin.saveResource("badges.yml", false);
        }
        YamlConfiguration configuration = new YamlConfiguration();
        try {
            configuration.load(file);
        } catch (IOException | InvalidConfigurationException exception) {
            // A failed load is raised as an unchecked exception and leaves the existing badges in
            // place, because the map is cleared only after a successful load.
            throw new IllegalStateException("Unable to load badges.yml", exception);
        }

        badges.clear();
        ConfigurationSection section = configuration.getConfigurationSection("badges");
        if (section == null) {
            return;
        }
        for (String key : section.getKeys(false)) {
            ConfigurationSection badgeSection = section.getConfigurationSection(key);
            if (badgeSection == null) {
                continue;
            }
            // The id falls back to the section key and is lower-cased. For example, key VIP with
            // no id entry gives id vip and the display name <white>vip.
            String id = badgeSection.getString("id", key).toLowerCase(Locale.ROOT);
            BadgeDefinition definition = new BadgeDefinition(
                    id,
                    badgeSection.getString("display-name", "<white>" + id),
                    badgeSection.getString("material", "PAPER"),
                    badgeSection.getStringList("lore"),
                    badgeSection.getString("permission", "")
            );
            badges.put(id, definition);
        }
    }

    public Collection<BadgeDefinition> definitions() {
        // A read-only live view, so badges loaded by a later reload show through it.
        return Collections.unmodifiableCollection(badges.values());
    }

    public List<String> badgeIds() {
        return new ArrayList<>(badges.keySet());
    }

    public Optional<BadgeDefinition> definition(String badgeId) {
        if (badgeId == null) {
            return Optional.empty();
        }
        // Lookups ignore case because reload stored every key lower-cased.
        return Optional.ofNullable(badges.get(badgeId.toLowerCase(Locale.ROOT)));
    }

    public List<BadgeDefinition> visibleBadges(PlayerProfile profile, Player onlinePlayer) {
        List<BadgeDefinition> visible = new ArrayList<>();
        for (BadgeDefinition definition : badges.values()) {
            boolean assigned = profile.hasBadge(definition.id());
            // onlinePlayer may be null, and then only an assigned badge counts.
            boolean permitted = definition.hasPermissionRequirement()
                    && onlinePlayer != null
                    && onlinePlayer.hasPermission(definition.permission());
            if (!assigned && !permitted) {
                continue;
            }
            visible.add(definition);
        }
        return visible;
    }

    /**
     * getPlayer returns null for an offline player, which leaves only the assigned badges.
     */
    public List<BadgeDefinition> visibleBadges(PlayerProfile profile) {
        return visibleBadges(profile, plugin.getServer().getPlayer(profile.uuid()));
    }
}

/*
 * Shows a 36-slot menu of nine privacy switches for one profile and flips them on click. open lays
 * out the switches in slots 10 to 15 and 19 to 21, with back and close buttons in the bottom
 * corners. toggle builds each switch from the profile's current flag. Its handler changes the
 * setting through the privacy service, saves the profile asynchronously, confirms with a message
 * and a sound, then calls open again so every icon reflects the current settings.
 */
package me.eclipse.simpleinteractions.gui.menu;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;
import me.eclipse.simpleinteractions.gui.GuiManager;
import me.eclipse.simpleinteractions.gui.GuiType;
import me.eclipse.simpleinteractions.gui.InteractionGuiHolder;
import me.eclipse.simpleinteractions.model.PlayerProfile;
import me.eclipse.simpleinteractions.model.PrivacyType;
import me.eclipse.simpleinteractions.util.ItemFactory;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Privacy toggle menu.
 */
public final class PrivacyGui {

    private final SimpleInteractionsPlugin plugin;
    private final GuiManager guiManager;

    public PrivacyGui(SimpleInteractionsPlugin plugin, GuiManager guiManager) {
        this.plugin = plugin;
        this.guiManager = guiManager;
    }

    /** Opens the privacy page. */
    public void open(Player player, PlayerProfile profile) {
        // Four rows of 9 make 36 slots, so slots 27 and 35 are the bottom-left and bottom-right
        // corners used for back and close.
        InteractionGuiHolder holder = guiManager.holder(36,
                plugin.getConfig().getString("gui.titles.privacy", "<aqua><bold>Privacy</bold>"),
                GuiType.PRIVACY, profile.uuid(), 0, "");
        guiManager.fillBorder(holder, 36);

        toggle(holder, 10, profile, PrivacyType.HIDE_LAST_SEEN, "gui.privacy.last-seen-name");
        toggle(holder, 11, profile, PrivacyType.HIDE_PLAYTIME, "gui.privacy.playtime-name");
        toggle(holder, 12, profile, PrivacyType.HIDE_STATS, "gui.privacy.stats-name");
        toggle(holder, 13, profile, PrivacyType.HIDE_LIKES, "gui.privacy.likes-name");
        toggle(holder, 14, profile, PrivacyType.HIDE_BADGES, "gui.privacy.badges-name");
        toggle(holder, 15, profile, PrivacyType.HIDE_BIO, "gui.privacy.bio-name");
        toggle(holder, 19, profile, PrivacyType.HIDE_ONLINE_ALERTS, "gui.privacy.online-alerts-name");
        toggle(holder, 20, profile, PrivacyType.HIDE_FRIEND_REQUESTS, "gui.privacy.friend-requests-name");
        toggle(holder, 21, profile, PrivacyType.FRIENDS_ONLY_PROFILE, "gui.privacy.friends-only-name");

        holder.setItem(27, guiManager.backItem(), (clicker, click) -> guiManager.openSettings(clicker));
        holder.setItem(35, guiManager.closeItem(), (clicker, click) -> clicker.closeInventory());

        player.openInventory(holder.getInventory());
        plugin.playConfiguredSound(player, "sounds.menu-open");
    }

    /**
     * Builds one switch button: the icon and state text come from the flag for type, and a click
     * toggles that flag. The switch covers every PrivacyType constant without a default, so adding
     * a constant forces a new arm here before the code compiles.
     */
    private void toggle(InteractionGuiHolder holder, int slot, PlayerProfile profile, PrivacyType type, String namePath) {
        boolean enabled = switch (type) {
            case HIDE_LAST_SEEN -> profile.privacySettings().hideLastSeen();
            case HIDE_PLAYTIME -> profile.privacySettings().hidePlaytime();
            case HIDE_STATS -> profile.privacySettings().hideStats();
            case HIDE_LIKES -> profile.privacySettings().hideLikes();
            case HIDE_BADGES -> profile.privacySettings().hideBadges();
            case HIDE_BIO -> profile.privacySettings().hideBio();
            case HIDE_ONLINE_ALERTS -> profile.privacySettings().hideOnlineAlerts();
            case HIDE_FRIEND_REQUESTS -> profile.privacySettings().hideFriendRequests();
            case FRIENDS_ONLY_PROFILE -> profile.privacySettings().friendsOnlyProfile();
        };

        // An enabled setting shows a redstone torch and a disabled one shows lime dye. The state
        // placeholder is read from the raw messages configuration, with English defaults.
        holder.setItem(slot, ItemFactory.item(
                enabled ? Material.REDSTONE_TORCH : Material.LIME_DYE,
                plugin.messages().message(namePath),
                plugin.messages().messageList("gui.privacy.setting-lore",
                        "state", enabled
                                ? plugin.messages().configuration().getString("gui.privacy.state-enabled", "Enabled")
                                : plugin.messages().configuration().getString("gui.privacy.state-disabled", "Disabled"))),
                (clicker, click) -> {
                    // The steps run in order: change the setting, request an async save, notify,
                    // then rebuild. open reads the same profile object, so the new state shows
                    // without waiting for the save to finish.
                    plugin.privacy().toggle(profile, type);
                    plugin.profiles().saveAsync(profile);
                    // The setting placeholder gets the resolved display name of the switch, not
                    // its message key.
                    plugin.messages().send(clicker, "privacy-updated", "setting", plugin.messages().message(namePath));
                    plugin.playConfiguredSound(clicker, "sounds.privacy-toggle");
                    open(clicker, profile);
                });
    }
}

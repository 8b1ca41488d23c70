/*
 * Shows a 27-slot menu with the viewer's two friend settings, join alerts and teleport requests,
 * as lime or red dye toggles. Settings are loaded, or created, before building, and each toggle
 * click changes the stored setting and then calls open again, so the menu always reflects the
 * stored state. It also links to the privacy menu for the clicker's own profile, and back to the
 * main menu.
 */
package me.eclipse.simpleinteractions.gui.menu;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;
import me.eclipse.simpleinteractions.gui.GuiManager;
import me.eclipse.simpleinteractions.gui.GuiType;
import me.eclipse.simpleinteractions.gui.InteractionGuiHolder;
import me.eclipse.simpleinteractions.model.FriendSettings;
import me.eclipse.simpleinteractions.util.ItemFactory;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public final class SettingsGui {

    private final SimpleInteractionsPlugin plugin;
    private final GuiManager guiManager;

    public SettingsGui(SimpleInteractionsPlugin plugin, GuiManager guiManager) {
        this.plugin = plugin;
        this.guiManager = guiManager;
    }

    public void open(Player viewer) {
        // loadOrCreate ensures a settings record exists, so the toggles below always have a state
        // to show.
        FriendSettings settings = plugin.settings().loadOrCreate(viewer);
        InteractionGuiHolder holder = guiManager.holder(
                27,
                plugin.getConfig().getString("gui.titles.settings", "<aqua><bold>Friend Settings</bold>"),
                GuiType.SETTINGS,
                viewer.getUniqueId(),
                0,
                ""
        );
        guiManager.fillBorder(holder, 27);

        // Lime dye means enabled and red means disabled; the "state" placeholder uses the literal
        // words "Enabled" or "Disabled" rather than configured messages.
        holder.setItem(
                11,
                ItemFactory.item(
                        settings.joinAlerts() ? Material.LIME_DYE : Material.RED_DYE,
                        plugin.messages().message("gui.settings.join-alerts-name"),
                        plugin.messages().messageList(
                                "gui.settings.join-alerts-lore",
                                "state", settings.joinAlerts() ? "Enabled" : "Disabled"
                        )
                ),
                (clicker, click) -> {
                    // Toggling is keyed by the clicker's UUID, and the following open call
                    // rebuilds the whole menu so the dye colour and lore show the new value.
                    plugin.settings().toggleJoinAlerts(clicker.getUniqueId());
                    open(clicker);
                }
        );

        holder.setItem(
                15,
                ItemFactory.item(
                        settings.teleportRequests() ? Material.LIME_DYE : Material.RED_DYE,
                        plugin.messages().message("gui.settings.teleport-requests-name"),
                        plugin.messages().messageList(
                                "gui.settings.teleport-requests-lore",
                                "state", settings.teleportRequests() ? "Enabled" : "Disabled"
                        )
                ),
                (clicker, click) -> {
                    plugin.settings().toggleTeleportRequests(clicker.getUniqueId());
                    open(clicker);
                }
        );

        // In the three-row grid, slot 18 is bottom-left (back), 22 bottom-centre (privacy) and 26
        // bottom-right (close).
        holder.setItem(18, guiManager.backItem(), (clicker, click) -> guiManager.openMainMenu(clicker));
        // The privacy menu receives the clicker's profile, loaded or created when the click
        // happens rather than when this menu was built.
        holder.setItem(22, ItemFactory.item(
                guiManager.configuredMaterial("gui.items.privacy", Material.REDSTONE),
                plugin.messages().message("gui.profile.privacy-name"),
                plugin.messages().messageList("gui.profile.privacy-lore")
        ), (clicker, click) -> guiManager.openPrivacy(clicker, plugin.profiles().loadOrCreate(clicker)));
        holder.setItem(26, guiManager.closeItem(), (clicker, click) -> clicker.closeInventory());
        viewer.openInventory(holder.getInventory());
        plugin.playConfiguredSound(viewer, "sounds.menu-open");
    }
}

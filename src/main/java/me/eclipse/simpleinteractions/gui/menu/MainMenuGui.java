/*
 * Builds the 27-slot hub menu that routes a player to the other menus through GuiManager. open
 * loads or creates the player's profile once, then places one button per feature in slots 10 to 16
 * and a close button in the bottom-right corner. Each handler receives the clicking player and
 * either opens another menu, sends a message, or runs a command. The holder is tagged MAIN_MENU
 * and keyed to the player's uuid, with page 0.
 */
package me.eclipse.simpleinteractions.gui.menu;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;
import me.eclipse.simpleinteractions.gui.GuiManager;
import me.eclipse.simpleinteractions.gui.GuiType;
import me.eclipse.simpleinteractions.gui.InteractionGuiHolder;
import me.eclipse.simpleinteractions.model.PlayerProfile;
import me.eclipse.simpleinteractions.util.ItemFactory;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Main interaction menu.
 */
public final class MainMenuGui {

    private final SimpleInteractionsPlugin plugin;
    private final GuiManager guiManager;

    public MainMenuGui(SimpleInteractionsPlugin plugin, GuiManager guiManager) {
        this.plugin = plugin;
        this.guiManager = guiManager;
    }

    /** Opens the main menu. */
    public void open(Player player) {
        // The profile is fetched on every open and captured by the profile button's handler, so
        // that button shows this instance as it was when the menu was built.
        PlayerProfile profile = plugin.profiles().loadOrCreate(player);
        InteractionGuiHolder holder = guiManager.holder(27,
                plugin.getConfig().getString("gui.titles.interactions", "<aqua><bold>SimpleInteractions</bold>"),
                GuiType.MAIN_MENU, player.getUniqueId(), 0, "");
        guiManager.fillBorder(holder, 27);

        // The profile button shows the viewer's own head.
        holder.setItem(10, ItemFactory.playerHead(player.getUniqueId(),
                plugin.messages().message("gui.interactions.profile-name"),
                plugin.messages().messageList("gui.interactions.profile-lore")),
                (clicker, clickType) -> guiManager.openProfile(clicker, profile));

        // The friends and requests buttons always open at page 0.
        holder.setItem(11, ItemFactory.item(
                guiManager.configuredMaterial("gui.items.friends", Material.PLAYER_HEAD),
                plugin.messages().message("gui.interactions.friends-name"),
                plugin.messages().messageList("gui.interactions.friends-lore")),
                (clicker, clickType) -> guiManager.openFriends(clicker, 0));

        holder.setItem(12, ItemFactory.item(
                guiManager.configuredMaterial("gui.items.requests", Material.WRITABLE_BOOK),
                plugin.messages().message("gui.interactions.requests-name"),
                plugin.messages().messageList("gui.interactions.requests-lore")),
                (clicker, clickType) -> guiManager.openRequests(clicker, 0));

        // The search button opens no menu; clicking it sends the help-profile-open message to the
        // clicker.
        holder.setItem(13, ItemFactory.item(
                guiManager.configuredMaterial("gui.items.search", Material.COMPASS),
                plugin.messages().message("gui.interactions.search-name"),
                plugin.messages().messageList("gui.interactions.search-lore")),
                (clicker, clickType) -> clicker.sendMessage(plugin.messages().message("help-profile-open")));

        holder.setItem(14, ItemFactory.item(
                guiManager.configuredMaterial("gui.items.settings", Material.COMPARATOR),
                plugin.messages().message("gui.interactions.settings-name"),
                plugin.messages().messageList("gui.interactions.settings-lore")),
                (clicker, clickType) -> guiManager.openSettings(clicker));

        holder.setItem(15, ItemFactory.item(
                guiManager.configuredMaterial("gui.items.leaderboards", Material.PAPER),
                plugin.messages().message("gui.interactions.leaderboards-name"),
                plugin.messages().messageList("gui.interactions.leaderboards-lore")),
                null);

        // The admin button is added only for holders of this permission. Without it, this method
        // never sets slot 16.
        if (player.hasPermission("simpleinteractions.admin")) {
            holder.setItem(16, ItemFactory.item(
                    guiManager.configuredMaterial("gui.items.admin", Material.COMMAND_BLOCK),
                    plugin.messages().message("gui.interactions.admin-name"),
                    plugin.messages().messageList("gui.interactions.admin-lore")),
                    (clicker, clickType) -> clicker.performCommand("interactionsadmin help"));
        }

        holder.setItem(26, guiManager.closeItem(), (clicker, clickType) -> clicker.closeInventory());
        player.openInventory(holder.getInventory());
        plugin.playConfiguredSound(player, "sounds.menu-open");
    }
}

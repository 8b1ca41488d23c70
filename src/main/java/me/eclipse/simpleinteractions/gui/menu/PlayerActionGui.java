/*
 * Builds a 27-slot action menu that one player uses on one target profile. open reads whether the
 * player has blocked or favorited the target once, and uses those values to label the two toggle
 * buttons. Every action is delegated to plugin.interactions() or to another menu through
 * GuiManager. The block and favorite handlers call open again after acting, so the labels are
 * rebuilt from the new state. The holder is tagged PLAYER_ACTIONS and keyed to the target's uuid
 * rather than the viewer's.
 */
package me.eclipse.simpleinteractions.gui.menu;

import java.util.List;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;
import me.eclipse.simpleinteractions.gui.GuiManager;
import me.eclipse.simpleinteractions.gui.GuiType;
import me.eclipse.simpleinteractions.gui.InteractionGuiHolder;
import me.eclipse.simpleinteractions.model.PlayerProfile;
import me.eclipse.simpleinteractions.util.ItemFactory;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Per-player action menu.
 */
public final class PlayerActionGui {

    private final SimpleInteractionsPlugin plugin;
    private final GuiManager guiManager;

    public PlayerActionGui(SimpleInteractionsPlugin plugin, GuiManager guiManager) {
        this.plugin = plugin;
        this.guiManager = guiManager;
    }

    /** Opens the player actions page. */
    public void open(Player player, PlayerProfile target) {
        // Both flags are snapshots taken when the menu is built. They stay stale until the menu is
        // reopened, and the block handler branches on this value rather than on a fresh lookup.
        boolean blocked = plugin.blocks().isBlocked(player.getUniqueId(), target.uuid());
        boolean favorite = plugin.favorites().isFavorite(player.getUniqueId(), target.uuid());

        InteractionGuiHolder holder = guiManager.holder(27,
                plugin.getConfig().getString("gui.titles.player-actions", "<aqua><bold>Player Actions</bold>"),
                GuiType.PLAYER_ACTIONS, target.uuid(), 0, "");
        guiManager.fillBorder(holder, 27);

        // Friend requests, teleport requests and likes are sent by the target's name, while
        // removing a friend and blocking take the profile itself.
        holder.setItem(10, ItemFactory.item(
                guiManager.configuredMaterial("gui.items.add-friend", Material.LIME_DYE),
                plugin.messages().message("gui.player-actions.add-friend-name"),
                plugin.messages().messageList("gui.player-actions.add-friend-lore")),
                (clicker, click) -> plugin.interactions().sendFriendRequest(clicker, target.name()));

        holder.setItem(11, ItemFactory.item(
                guiManager.configuredMaterial("gui.items.remove-friend", Material.RED_DYE),
                plugin.messages().message("gui.player-actions.remove-friend-name"),
                plugin.messages().messageList("gui.player-actions.remove-friend-lore")),
                (clicker, click) -> plugin.interactions().removeFriend(clicker, target));

        holder.setItem(12, ItemFactory.item(
                guiManager.configuredMaterial("gui.items.teleport", Material.ENDER_PEARL),
                plugin.messages().message("gui.player-actions.teleport-name"),
                plugin.messages().messageList("gui.player-actions.teleport-lore")),
                (clicker, click) -> plugin.interactions().sendTeleportRequest(clicker, target.name()));

        holder.setItem(13, ItemFactory.item(
                guiManager.configuredMaterial("gui.items.likes", Material.HONEY_BOTTLE),
                plugin.messages().message("gui.player-actions.like-name"),
                plugin.messages().messageList("gui.player-actions.like-lore")),
                (clicker, click) -> plugin.interactions().likeProfile(clicker, target.name()));

        // When the target is already blocked, the name and lore are fixed English text; otherwise
        // they come from the message templates.
        holder.setItem(14, ItemFactory.item(
                guiManager.configuredMaterial("gui.items.block", Material.BARRIER),
                blocked ? "<green>Unblock Player" : plugin.messages().message("gui.player-actions.block-name"),
                blocked ? List.of("<gray>Remove this player from your blocked list.") : plugin.messages().messageList("gui.player-actions.block-lore")),
                (clicker, click) -> {
                    if (blocked) {
                        // Unblocking needs an identity looked up by uuid. If the lookup is empty,
                        // nothing is unblocked, but the menu is still reopened below.
                        plugin.profiles().findIdentity(target.uuid()).ifPresent(identity -> plugin.interactions().unblockPlayer(clicker, identity));
                    } else {
                        plugin.interactions().blockPlayer(clicker, target);
                    }
                    // Reopening rereads isBlocked, so the button switches between Block and
                    // Unblock after the action.
                    open(clicker, target);
                });

        // The favorite label is chosen from the build-time flag, and its lore is fixed text.
        holder.setItem(15, ItemFactory.item(
                guiManager.configuredMaterial("gui.items.favorite", Material.GOLD_NUGGET),
                favorite ? "<gold>Unfavorite Friend" : "<gold>Favorite Friend",
                List.of("<gray>Toggle this friend as a favorite.")),
                (clicker, click) -> {
                    plugin.interactions().toggleFavorite(clicker, target);
                    // Reopening rereads isFavorite so the label reflects the toggle.
                    open(clicker, target);
                });

        // Badges open at page 0 for the target, and the badges view then applies its own privacy
        // check against the clicker.
        holder.setItem(16, ItemFactory.item(
                guiManager.configuredMaterial("gui.items.badges", Material.NAME_TAG),
                plugin.messages().message("gui.player-actions.badges-name"),
                plugin.messages().messageList("gui.player-actions.badges-lore")),
                (clicker, click) -> guiManager.openBadges(clicker, target, 0));

        // Back always returns to friends page 0, however this menu was reached.
        holder.setItem(18, guiManager.backItem(), (clicker, click) -> guiManager.openFriends(clicker, 0));
        holder.setItem(22, ItemFactory.item(
                guiManager.configuredMaterial("gui.items.profile", Material.PLAYER_HEAD),
                plugin.messages().message("gui.interactions.profile-name"),
                List.of("<gray>Open this player's full profile.")),
                (clicker, click) -> guiManager.openProfile(clicker, target));

        holder.setItem(26, guiManager.closeItem(), (clicker, click) -> clicker.closeInventory());
        player.openInventory(holder.getInventory());
        plugin.playConfiguredSound(player, "sounds.menu-open");
    }
}

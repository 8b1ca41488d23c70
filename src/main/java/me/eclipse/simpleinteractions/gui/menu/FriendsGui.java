/*
 * Lists the player's friends as player heads across paged 54-slot views, and each head opens the
 * action menu for that friend. open takes the friend list in the order sortedFriends returns,
 * clamps the page, and builds a FRIENDS holder keyed to the player's own uuid. Each entry's name
 * and lore are filled from message templates, with the online state, last-seen label and favorite
 * flag read at build time. The navigation handlers reopen this menu on the neighbouring page, and
 * back returns to the main menu.
 */
package me.eclipse.simpleinteractions.gui.menu;

import java.util.List;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;
import me.eclipse.simpleinteractions.gui.GuiManager;
import me.eclipse.simpleinteractions.gui.GuiType;
import me.eclipse.simpleinteractions.gui.InteractionGuiHolder;
import me.eclipse.simpleinteractions.model.PlayerProfile;
import me.eclipse.simpleinteractions.util.ItemFactory;

import org.bukkit.entity.Player;

/**
 * Friend list menu.
 */
public final class FriendsGui {

    /**
     * The 21-slot inner grid of rows 1 to 3. Its length is the page size.
     */
    private static final int[] CONTENT_SLOTS = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34
    };

    private final SimpleInteractionsPlugin plugin;
    private final GuiManager guiManager;

    public FriendsGui(SimpleInteractionsPlugin plugin, GuiManager guiManager) {
        this.plugin = plugin;
        this.guiManager = guiManager;
    }

    /** Opens the friend menu. */
    public void open(Player player, int requestedPage) {
        List<PlayerProfile> friends = plugin.friends().sortedFriends(player.getUniqueId());
        int pageSize = CONTENT_SLOTS.length;
        // For example, 43 friends give ceil(43 / 21.0) = 3 pages. An empty list still counts as
        // one page, so the clamp below yields 0.
        int pages = friends.isEmpty() ? 1 : (int) Math.ceil((double) friends.size() / pageSize);
        // Out-of-range requests are clamped to between 0 and the last page.
        int page = Math.max(0, Math.min(requestedPage, pages - 1));

        InteractionGuiHolder holder = guiManager.holder(54,
                plugin.getConfig().getString("gui.titles.friends", "<aqua><bold>Friends</bold>"),
                GuiType.FRIENDS, player.getUniqueId(), page, "");
        guiManager.fillBorder(holder, 54);

        if (friends.isEmpty()) {
            // With no friends, only the centre slot gets an item, and it has no click handler.
            holder.setItem(22, guiManager.emptyItem(), null);
        } else {
            int start = page * pageSize;
            int end = Math.min(friends.size(), start + pageSize);
            for (int index = start; index < end; index++) {
                PlayerProfile friend = friends.get(index);
                // The status text is read straight from the messages configuration, so a missing
                // key falls back to the English defaults shown here.
                String status = friend.isOnline()
                        ? plugin.messages().configuration().getString("online-now", "Online now")
                        : plugin.messages().configuration().getString("offline-value", "Offline");
                // The favorite flag goes into the lore as the literal "Yes" or "No".
                String favorite = plugin.favorites().isFavorite(player.getUniqueId(), friend.uuid()) ? "Yes" : "No";
                // The display name is chosen by online state and fills the player placeholder. The
                // handler captures the friend profile as it was when the page was built, and
                // passes it to the action menu.
                holder.setItem(CONTENT_SLOTS[index - start], ItemFactory.playerHead(
                        friend.uuid(),
                        plugin.messages().message(
                                friend.isOnline() ? "gui.friends.entry-online" : "gui.friends.entry-offline",
                                "player", friend.name()),
                        plugin.messages().messageList("gui.friends.entry-lore",
                                "status", status,
                                "last_seen", plugin.profiles().lastSeenLabel(friend),
                                "favorite", favorite)), (clicker, clickType) -> guiManager.openPlayerActions(clicker, friend));
            }
        }

        if (page > 0) {
            holder.setItem(45, guiManager.previousItem(), (clicker, clickType) -> open(clicker, page - 1));
        }
        // On the last page, slot 53 becomes a second close button alongside the one in slot 50.
        if (page < pages - 1) {
            holder.setItem(53, guiManager.nextItem(), (clicker, clickType) -> open(clicker, page + 1));
        } else {
            holder.setItem(53, guiManager.closeItem(), (clicker, clickType) -> clicker.closeInventory());
        }

        holder.setItem(48, guiManager.backItem(), (clicker, clickType) -> guiManager.openMainMenu(clicker));
        holder.setItem(50, guiManager.closeItem(), (clicker, clickType) -> clicker.closeInventory());

        player.openInventory(holder.getInventory());
        plugin.playConfiguredSound(player, "sounds.menu-open");
    }
}

/*
 * Lists the viewer's incoming friend requests as player heads across pages of 21 entries in a
 * 54-slot menu. The open method clamps the requested page to the existing ones, fills the content
 * slots for that page and adds previous, next, back and close buttons. Clicking an entry goes
 * through handleAction, which accepts or denies the request and then rebuilds the menu by calling
 * open again on the same page.
 */
package me.eclipse.simpleinteractions.gui.menu;

import java.util.List;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;
import me.eclipse.simpleinteractions.gui.GuiManager;
import me.eclipse.simpleinteractions.gui.GuiType;
import me.eclipse.simpleinteractions.gui.InteractionGuiHolder;
import me.eclipse.simpleinteractions.model.FriendRequest;
import me.eclipse.simpleinteractions.util.ItemFactory;
import me.eclipse.simpleinteractions.util.TimeUtil;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

public final class RequestsGui {

    /**
     * 21 slots covering columns 2 to 8 of rows 2 to 4 in the 9-wide grid; list position index maps
     * to CONTENT_SLOTS[index - start].
     */
    private static final int[] CONTENT_SLOTS = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};

    private final SimpleInteractionsPlugin plugin;
    private final GuiManager guiManager;

    public RequestsGui(SimpleInteractionsPlugin plugin, GuiManager guiManager) {
        this.plugin = plugin;
        this.guiManager = guiManager;
    }

    public void open(Player viewer, int requestedPage) {
        List<FriendRequest> requests = plugin.requests().incomingRequests(viewer.getUniqueId());
        // The last page index is ceil(count / 21) - 1. For example, 22 requests give ceil(22/21) -
        // 1 = 1, while exactly 21 give 0; an empty list is pinned to 0.
        int maxPage = requests.isEmpty() ? 0 : Math.max(0, (int) Math.ceil((double) requests.size() / CONTENT_SLOTS.length) - 1);
        // Keeps out-of-range requests valid: asking for page 5 with maxPage 1 yields 1, and -3
        // yields 0.
        int page = Math.max(0, Math.min(requestedPage, maxPage));
        InteractionGuiHolder holder = guiManager.holder(
                54,
                plugin.getConfig().getString("gui.titles.requests", "<aqua><bold>Friend Requests</bold>"),
                GuiType.REQUESTS,
                viewer.getUniqueId(),
                page,
                ""
        );
        guiManager.fillBorder(holder, 54);

        // With no requests the single empty placeholder takes slot 22, the centre of the content
        // area.
        if (requests.isEmpty()) {
            holder.setItem(22, guiManager.emptyItem(), null);
        } else {
            // On page 1, for example, start is 21 and end is min(size, 42), so a short final page
            // fills only its first slots.
            int start = page * CONTENT_SLOTS.length;
            int end = Math.min(requests.size(), start + CONTENT_SLOTS.length);
            for (int index = start; index < end; index++) {
                FriendRequest request = requests.get(index);
                // Expiry time is clamped at 0 so an already-expired request shows zero rather than
                // a negative duration. The click handler captures this request's sender name and
                // the current page.
                holder.setItem(
                        CONTENT_SLOTS[index - start],
                        ItemFactory.playerHead(
                                request.senderUuid(),
                                plugin.messages().message("gui.requests.entry-name", "player", request.senderName()),
                                plugin.messages().messageList(
                                        "gui.requests.entry-lore",
                                        "sent_at", TimeUtil.formatDate(request.createdAt(), plugin.getConfig().getString("time-format.date-pattern", "yyyy-MM-dd HH:mm")),
                                        "expires_in", TimeUtil.formatDurationMillis(Math.max(0L, request.expiresAt() - System.currentTimeMillis()))
                                )
                        ),
                        (clicker, click) -> handleAction(clicker, click, request.senderName(), page)
                );
            }
        }

        // Slot 45 goes back a page only when there is one; on page 0 it keeps whatever the border
        // fill put there.
        if (page > 0) {
            holder.setItem(45, guiManager.previousItem(), (clicker, click) -> open(clicker, page - 1));
        }
        // Slot 53 is the next-page button when more pages follow, and otherwise doubles as a close
        // button.
        if (page < maxPage) {
            holder.setItem(53, guiManager.nextItem(), (clicker, click) -> open(clicker, page + 1));
        } else {
            holder.setItem(53, guiManager.closeItem(), (clicker, click) -> clicker.closeInventory());
        }

        holder.setItem(48, guiManager.backItem(), (clicker, click) -> guiManager.openMainMenu(clicker));
        holder.setItem(50, guiManager.closeItem(), (clicker, click) -> clicker.closeInventory());
        viewer.openInventory(holder.getInventory());
        plugin.playConfiguredSound(viewer, "sounds.menu-open");
    }

    // Right click denies the request, any other click accepts it.
    private void handleAction(Player viewer, ClickType click, String senderName, int page) {
        if (click == ClickType.RIGHT) {
            plugin.interactions().denyFriendRequest(viewer, senderName);
        } else {
            plugin.interactions().acceptFriendRequest(viewer, senderName);
        }
        // Reopening re-reads the request list, so after the last entry on the final page is
        // handled, the page clamp in open moves the viewer to the new last page.
        open(viewer, page);
    }
}

/*
 * Builds a paged 54-slot chest view of one profile's visible badges and opens it for a viewer.
 * open hides the badges behind a privacy check, clamps the requested page, then asks GuiManager
 * for a holder tagged BADGES with the profile's uuid and the page. It draws the border, fills the
 * inner grid, and wires the navigation buttons. The previous and next handlers call open again
 * with the neighbouring page, so every page turn rebuilds the inventory from fresh badge data.
 */
package me.eclipse.simpleinteractions.gui.menu;

import java.util.List;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;
import me.eclipse.simpleinteractions.gui.GuiManager;
import me.eclipse.simpleinteractions.gui.GuiType;
import me.eclipse.simpleinteractions.gui.InteractionGuiHolder;
import me.eclipse.simpleinteractions.model.BadgeDefinition;
import me.eclipse.simpleinteractions.model.PlayerProfile;
import me.eclipse.simpleinteractions.util.CompatUtil;
import me.eclipse.simpleinteractions.util.ItemFactory;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Badge collection menu.
 */
public final class BadgesGui {

    /**
     * The 21 inner slots of rows 1 to 3 (columns 1 to 7), which leaves the outer columns and rows
     * 0, 4 and 5 for the border and the button row. The array length is the page size, and the
     * entry at index i - start is the slot for the badge at list index i.
     */
    private static final int[] CONTENT_SLOTS = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34
    };

    private final SimpleInteractionsPlugin plugin;
    private final GuiManager guiManager;

    public BadgesGui(SimpleInteractionsPlugin plugin, GuiManager guiManager) {
        this.plugin = plugin;
        this.guiManager = guiManager;
    }

    /** Opens the badge page. */
    public void open(Player viewer, PlayerProfile profile, int requestedPage) {
        List<BadgeDefinition> badges = plugin.badges().visibleBadges(profile);
        // The owner always sees their own badges, even when canViewBadges refuses. For anyone
        // else, a refusal empties the list, so a hidden collection shows the same empty-state item
        // as a profile with no badges.
        boolean privacyHidden = !plugin.privacy().canViewBadges(viewer, profile)
                && !viewer.getUniqueId().equals(profile.uuid());
        if (privacyHidden) {
            badges = List.of();
        }

        int pageSize = CONTENT_SLOTS.length;
        // An empty list still counts as one page, which keeps pages - 1 at zero for the clamp.
        // Examples: 22 badges give ceil(22 / 21.0) = 2 pages, and 21 badges give 1 page.
        int pages = badges.isEmpty() ? 1 : (int) Math.ceil((double) badges.size() / pageSize);
        // Negative requests become 0, and a page past the end becomes the last page. For example,
        // a request for page 5 with 2 pages opens page 1, which also covers a stale page number
        // left after the list shrank.
        int page = Math.max(0, Math.min(requestedPage, pages - 1));

        InteractionGuiHolder holder = guiManager.holder(54,
                plugin.getConfig().getString("gui.titles.badges", "<aqua><bold>Badges</bold>"),
                GuiType.BADGES, profile.uuid(), page, "");
        guiManager.fillBorder(holder, 54);

        if (badges.isEmpty()) {
            holder.setItem(22, ItemFactory.item(
                    guiManager.configuredMaterial("gui.items.badges", Material.NAME_TAG),
                    plugin.messages().message("gui.badges.empty-name"),
                    plugin.messages().messageList("gui.badges.empty-lore")), null);
        } else {
            // With 22 badges on page 1, start is 21 and end is min(22, 42) = 22, so only badge 21
            // is drawn, in CONTENT_SLOTS[0] = slot 10.
            int start = page * pageSize;
            int end = Math.min(badges.size(), start + pageSize);
            for (int i = start; i < end; i++) {
                BadgeDefinition badge = badges.get(i);
                // NAME_TAG is passed as the fallback material for the badge's configured name.
                Material material = CompatUtil.material(badge.materialName(), Material.NAME_TAG);
                holder.setItem(CONTENT_SLOTS[i - start], ItemFactory.item(material, badge.displayName(), badge.lore()), null);
            }
        }

        if (page > 0) {
            holder.setItem(45, guiManager.previousItem(), (player, click) -> open(player, profile, page - 1));
        }
        // Slot 53 carries the next arrow on every page but the last, and a close button on the
        // last. A single-page view therefore shows close in both 53 and 50.
        if (page < pages - 1) {
            holder.setItem(53, guiManager.nextItem(), (player, click) -> open(player, profile, page + 1));
        } else {
            holder.setItem(53, guiManager.closeItem(), (player, click) -> player.closeInventory());
        }
        // Back reopens the profile view of the profile whose badges are shown, not the viewer's
        // own profile.
        holder.setItem(48, guiManager.backItem(), (player, click) -> guiManager.openProfile(player, profile));
        holder.setItem(50, guiManager.closeItem(), (player, click) -> player.closeInventory());

        viewer.openInventory(holder.getInventory());
        plugin.playConfiguredSound(viewer, "sounds.menu-open");
    }
}

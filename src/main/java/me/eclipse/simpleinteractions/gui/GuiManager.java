/*
 * Runs the plugin's chest menus: it builds holders and shared items, routes clicks, and keeps menu
 * items out of the player's own inventory. Every item placed through a holder is tagged under
 * guiItemKey by markGuiItem. The click, drag, close and drop handlers cancel the event, strip
 * tagged items from the player's inventory and cursor with cleanGuiItems, and resend the inventory
 * to the client through forceInventorySync. Only a plain left or right click in the top inventory
 * reaches the GuiAction the holder stores for that raw slot. Each open method hands off to one
 * menu object built in the constructor with a reference back to this manager.
 */
package me.eclipse.simpleinteractions.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;
import me.eclipse.simpleinteractions.gui.menu.BadgesGui;
import me.eclipse.simpleinteractions.gui.menu.FriendsGui;
import me.eclipse.simpleinteractions.gui.menu.MainMenuGui;
import me.eclipse.simpleinteractions.gui.menu.PlayerActionGui;
import me.eclipse.simpleinteractions.gui.menu.PrivacyGui;
import me.eclipse.simpleinteractions.gui.menu.ProfileGui;
import me.eclipse.simpleinteractions.gui.menu.RequestsGui;
import me.eclipse.simpleinteractions.gui.menu.SettingsGui;
import me.eclipse.simpleinteractions.model.PlayerProfile;
import me.eclipse.simpleinteractions.util.CompatUtil;
import me.eclipse.simpleinteractions.util.ItemFactory;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public final class GuiManager {
    /**
     * The outer ring of a six-row, nine-column inventory: top row 0-8, bottom row 45-53, and the
     * first and last column of rows 1-4 (9/17, 18/26, 27/35, 36/44). That is 26 slots, the same
     * set the computed ring in fillBorder gives for six rows.
     */
    private static final int[] BORDER_54 = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 17, 18, 26, 27, 35, 36, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53};

    private final SimpleInteractionsPlugin plugin;
    /**
     * Key whose presence marks an item as a menu item; isGuiItem checks only that the key exists
     * with BYTE type and never reads the stored value.
     */
    private final NamespacedKey guiItemKey;
    private final MainMenuGui mainMenuGui;
    private final ProfileGui profileGui;
    private final FriendsGui friendsGui;
    private final RequestsGui requestsGui;
    private final SettingsGui settingsGui;
    private final PrivacyGui privacyGui;
    private final BadgesGui badgesGui;
    private final PlayerActionGui playerActionGui;

    /**
     * Each menu receives this manager while the constructor is still running, so manager fields
     * assigned below a menu's line are still null at the moment that menu is built.
     */
    public GuiManager(SimpleInteractionsPlugin plugin) {
        this.plugin = plugin;
        this.guiItemKey = new NamespacedKey(plugin, "gui_item");
        this.mainMenuGui = new MainMenuGui(plugin, this);
        this.profileGui = new ProfileGui(plugin, this);
        this.friendsGui = new FriendsGui(plugin, this);
        this.requestsGui = new RequestsGui(plugin, this);
        this.settingsGui = new SettingsGui(plugin, this);
        this.privacyGui = new PrivacyGui(plugin, this);
        this.badgesGui = new BadgesGui(plugin, this);
        this.playerActionGui = new PlayerActionGui(plugin, this);
    }

    public void openMainMenu(Player player) { mainMenuGui.open(player); }
    public void openProfile(Player player, PlayerProfile profile) { profileGui.open(player, profile); }
    public void openFriends(Player player, int page) { friendsGui.open(player, page); }
    public void openRequests(Player player, int page) { requestsGui.open(player, page); }
    public void openSettings(Player player) { settingsGui.open(player); }
    public void openPrivacy(Player player, PlayerProfile targetProfile) { privacyGui.open(player, targetProfile); }
    public void openBadges(Player player, PlayerProfile targetProfile, int page) { badgesGui.open(player, targetProfile, page); }
    public void openPlayerActions(Player player, PlayerProfile targetProfile) { playerActionGui.open(player, targetProfile); }

    /**
     * Null-safe; an inventory counts as a plugin menu by the type of its holder alone, not by its
     * title or size.
     */
    public boolean isPluginGui(Inventory inventory) {
        return inventory != null && inventory.getHolder() instanceof InteractionGuiHolder;
    }

    /**
     * Null, air and items without meta are never menu items, so ordinary items drop out before the
     * persistent-data lookup.
     */
    public boolean isGuiItem(ItemStack item) {
        if (item == null || item.getType() == Material.AIR || !item.hasItemMeta()) {
            return false;
        }
        var meta = item.getItemMeta();
        return meta != null && meta.getPersistentDataContainer().has(guiItemKey, PersistentDataType.BYTE);
    }

    /**
     * Mutates and returns the same stack so it can wrap an item inline; null, air or meta-less
     * items come back unchanged and stay unmarked.
     */
    public ItemStack markGuiItem(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) {
            return item;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }
        meta.getPersistentDataContainer().set(guiItemKey, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Clears every tagged item from each slot of the player inventory and from the cursor; the
     * return value tells callers whether anything was removed, which they use to decide on a
     * resync.
     */
    public boolean cleanGuiItems(Player player) {
        boolean changed = false;
        PlayerInventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (isGuiItem(item)) {
                inventory.setItem(slot, null);
                changed = true;
            }
        }
        if (isGuiItem(player.getItemOnCursor())) {
            player.setItemOnCursor(new ItemStack(Material.AIR));
            changed = true;
        }
        return changed;
    }

    /**
     * Events whose top inventory is not a plugin menu pass through untouched; for menus the click
     * is always cancelled, so no item moves even when an action runs.
     */
    public void handleClick(Player player, InventoryClickEvent event) {
        Inventory top = event.getView().getTopInventory();
        if (!(top.getHolder() instanceof InteractionGuiHolder holder)) {
            return;
        }

        event.setCancelled(true);
        event.setResult(Event.Result.DENY);

        // Cleanup runs before any action, catching menu items that reached the player's slots, the
        // cursor or the clicked bottom slot.
        boolean touchedGuiItem = cleanGuiItems(player);
        if (isGuiItem(event.getCursor())) {
            event.setCursor(new ItemStack(Material.AIR));
            touchedGuiItem = true;
        }
        // Only a slot outside the menu is cleared, so the menu's own buttons stay; a click outside
        // the window has a null clicked inventory and is skipped.
        if (event.getClickedInventory() != null && event.getClickedInventory() != top && isGuiItem(event.getCurrentItem())) {
            event.setCurrentItem(null);
            touchedGuiItem = true;
        }

        // Number-key and hotbar swaps can move a menu item into the hotbar on the client, so any
        // of them forces a resync later.
        boolean hotbarInteraction = event.getHotbarButton() >= 0
                || event.getClick() == ClickType.NUMBER_KEY
                || event.getAction() == InventoryAction.HOTBAR_SWAP
                || event.getAction() == InventoryAction.HOTBAR_MOVE_AND_READD;
        boolean clickedTopInventory = event.getClickedInventory() == top;
        // Only a plain LEFT or RIGHT in the top inventory with no hotbar key counts. Example: a
        // shift-left on slot 10 is not actionable, requiresInventorySync matches SHIFT_LEFT, and
        // the inventory is resynced with no action run.
        boolean actionableClick = clickedTopInventory
                && event.getHotbarButton() < 0
                && (event.getClick() == ClickType.LEFT || event.getClick() == ClickType.RIGHT);

        // Non-actionable clicks never run an action; they resync when something was removed, a
        // hotbar key was involved, or the click or action matches requiresInventorySync.
        if (!actionableClick) {
            if (touchedGuiItem || hotbarInteraction || requiresInventorySync(event)) {
                forceInventorySync(player);
            }
            return;
        }

        // The raw slot is used as the key; top-inventory raw slots start at 0, so for the menu
        // they equal the slot index given to setItem.
        GuiAction action = holder.action(event.getRawSlot());
        if (action != null) {
            action.execute(player, event.getClick());
        }
        // A normal button click with nothing removed sends no resync, because the cancelled click
        // left both sides unchanged.
        if (touchedGuiItem) {
            forceInventorySync(player);
        }
    }

    /**
     * Any drag over a plugin menu is cancelled; it resyncs when items were removed or the drag
     * covered at least one slot, since the client may already show the dragged items placed.
     */
    public void handleDrag(Player player, InventoryDragEvent event) {
        if (!isPluginGui(event.getView().getTopInventory())) {
            return;
        }
        event.setCancelled(true);
        event.setResult(Event.Result.DENY);
        boolean changed = cleanGuiItems(player);
        // The old cursor is the stack held before the drag started, so a dragged menu item is
        // caught even after the event has split it.
        if (isGuiItem(event.getOldCursor())) {
            event.setCursor(new ItemStack(Material.AIR));
            changed = true;
        }
        if (changed || !event.getRawSlots().isEmpty()) {
            forceInventorySync(player);
        }
    }

    /**
     * Cleanup waits one tick so it runs after the server has finished closing the menu and handing
     * back the cursor; it sends a single update instead of calling forceInventorySync.
     */
    public void handleClose(Player player) {
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            cleanGuiItems(player);
            player.updateInventory();
        }, 1L);
    }

    /**
     * Only cleans and resyncs; cancelling the drop itself is left to the caller.
     */
    public void handleProtectedDrop(Player player) {
        cleanGuiItems(player);
        forceInventorySync(player);
    }

    /**
     * Sends the inventory now and again on the next tick, so the client is corrected both right
     * away and after the cancelled event's own processing.
     */
    public void forceInventorySync(Player player) {
        player.updateInventory();
        plugin.getServer().getScheduler().runTask(plugin, player::updateInventory);
    }

    public InteractionGuiHolder holder(int size, String title, GuiType type, UUID target, int page, String context) {
        return new InteractionGuiHolder(this, size, title, type, target, page, context);
    }

    /**
     * Size 54 uses the fixed table; other sizes take every slot in the first or last row or
     * column. Example for 27: rows is 3, slot 13 (row 1, column 4) is skipped, slot 9 (column 0)
     * is kept, giving 0-8, 9, 17 and 18-26, 20 slots. Panes get a null action, which removes any
     * action bound to those slots before.
     */
    public void fillBorder(InteractionGuiHolder holder, int size) {
        Material material = configuredMaterial("gui.items.border", Material.LIGHT_BLUE_STAINED_GLASS_PANE);
        List<Integer> slots = new ArrayList<>();
        if (size == 54) {
            for (int slot : BORDER_54) {
                slots.add(slot);
            }
        } else {
            int rows = size / 9;
            for (int slot = 0; slot < size; slot++) {
                int row = slot / 9;
                int column = slot % 9;
                if (row == 0 || row == rows - 1 || column == 0 || column == 8) {
                    slots.add(slot);
                }
            }
        }
        for (int slot : slots) {
            holder.setItem(slot, ItemFactory.item(material, " ", List.of()), null);
        }
    }

    /**
     * The config string is resolved through CompatUtil, and the fallback is passed in for when it
     * cannot be used.
     */
    public Material configuredMaterial(String path, Material fallback) {
        return CompatUtil.material(plugin.getConfig().getString(path), fallback);
    }

    public ItemStack backItem() {
        return ItemFactory.item(
                configuredMaterial("gui.items.back", Material.ARROW),
                plugin.messages().message("gui.back-name"),
                plugin.messages().messageList("gui.back-lore")
        );
    }

    public ItemStack closeItem() {
        return ItemFactory.item(
                configuredMaterial("gui.items.close", Material.BARRIER),
                plugin.messages().message("gui.close-name"),
                plugin.messages().messageList("gui.close-lore")
        );
    }

    /**
     * Previous and next use the back item's material key and differ from it only in their message
     * keys.
     */
    public ItemStack previousItem() {
        return ItemFactory.item(
                configuredMaterial("gui.items.back", Material.ARROW),
                plugin.messages().message("gui.previous-name"),
                plugin.messages().messageList("gui.previous-lore")
        );
    }

    public ItemStack nextItem() {
        return ItemFactory.item(
                configuredMaterial("gui.items.back", Material.ARROW),
                plugin.messages().message("gui.next-name"),
                plugin.messages().messageList("gui.next-lore")
        );
    }

    /**
     * The placeholder for empty lists takes its material from the requests item key.
     */
    public ItemStack emptyItem() {
        return ItemFactory.item(
                configuredMaterial("gui.items.requests", Material.BOOK),
                plugin.messages().message("gui.empty-name"),
                plugin.messages().messageList("gui.empty-lore")
        );
    }

    /**
     * Any listed click type returns true whatever the action; in handleClick this runs only for
     * non-actionable clicks, so for example a plain left click in the player's own inventory still
     * triggers a resync.
     */
    private boolean requiresInventorySync(InventoryClickEvent event) {
        ClickType click = event.getClick();
        if (click == ClickType.NUMBER_KEY
                || click == ClickType.SHIFT_LEFT
                || click == ClickType.SHIFT_RIGHT
                || click == ClickType.DOUBLE_CLICK
                || click == ClickType.DROP
                || click == ClickType.CONTROL_DROP
                || click == ClickType.SWAP_OFFHAND
                || click == ClickType.WINDOW_BORDER_LEFT
                || click == ClickType.WINDOW_BORDER_RIGHT
                || click == ClickType.LEFT
                || click == ClickType.RIGHT
                || click == ClickType.MIDDLE
                || click == ClickType.CREATIVE
                || click == ClickType.UNKNOWN) {
            return true;
        }

        InventoryAction action = event.getAction();
        return action == InventoryAction.HOTBAR_SWAP
                || action == InventoryAction.HOTBAR_MOVE_AND_READD
                || action == InventoryAction.MOVE_TO_OTHER_INVENTORY
                || action == InventoryAction.COLLECT_TO_CURSOR
                || action == InventoryAction.DROP_ALL_CURSOR
                || action == InventoryAction.DROP_ONE_CURSOR
                || action == InventoryAction.DROP_ALL_SLOT
                || action == InventoryAction.DROP_ONE_SLOT
                || action == InventoryAction.PLACE_ALL
                || action == InventoryAction.PLACE_ONE
                || action == InventoryAction.PLACE_SOME
                || action == InventoryAction.PICKUP_ALL
                || action == InventoryAction.PICKUP_HALF
                || action == InventoryAction.PICKUP_ONE
                || action == InventoryAction.PICKUP_SOME
                || action == InventoryAction.SWAP_WITH_CURSOR
                || action == InventoryAction.CLONE_STACK
                || action == InventoryAction.UNKNOWN;
    }
}

/*
 * Owns one plugin menu inventory and the click action bound to each of its slots. The inventory is
 * created with this object as its holder, which is how GuiManager recognizes plugin menus and
 * finds their actions. The type, target UUID, page and context fields carry per-menu state for the
 * menu code to read back.
 */
package me.eclipse.simpleinteractions.gui;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.eclipse.simpleinteractions.util.TextUtil;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public final class InteractionGuiHolder implements InventoryHolder {
    private final GuiManager guiManager;
    private final Inventory inventory;
    private final GuiType guiType;
    private final UUID targetUuid;
    private final int page;
    private final String context;
    /**
     * Keyed by slot index; GuiManager looks entries up with the event's raw slot.
     */
    private final Map<Integer, GuiAction> actions = new HashMap<>();

    public InteractionGuiHolder(GuiManager guiManager, int size, String title, GuiType guiType, UUID targetUuid, int page, String context) {
        this.guiManager = guiManager;
        this.inventory = Bukkit.createInventory(this, size, TextUtil.colorize(title));
        this.guiType = guiType;
        this.targetUuid = targetUuid;
        this.page = page;
        // A null context becomes an empty string, so context() never returns null.
        this.context = context == null ? "" : context;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public GuiType guiType() {
        return guiType;
    }

    public UUID targetUuid() {
        return targetUuid;
    }

    public int page() {
        return page;
    }

    public String context() {
        return context;
    }

    /**
     * Each placed item is tagged as a menu item first; a null action removes any earlier binding
     * so a reused slot does not keep an old action.
     */
    public void setItem(int slot, ItemStack item, GuiAction action) {
        inventory.setItem(slot, guiManager.markGuiItem(item));
        if (action != null) {
            actions.put(slot, action);
        } else {
            actions.remove(slot);
        }
    }

    /**
     * Returns null for slots with no action, which handleClick treats as a click that does
     * nothing.
     */
    public GuiAction action(int slot) {
        return actions.get(slot);
    }
}

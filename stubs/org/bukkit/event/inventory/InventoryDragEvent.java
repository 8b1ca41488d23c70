/* Stand-in for the server API (Bukkit/Spigot/Paper): only the members the plugin calls. */
package org.bukkit.event.inventory;

import java.util.Set;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends InventoryInteractEvent {
    private final ItemStack oldCursor;
    private final Set<Integer> rawSlots;
    private ItemStack cursor;

    public InventoryDragEvent(InventoryView view, ItemStack oldCursor, Set<Integer> rawSlots) {
        super(view);
        this.oldCursor = oldCursor;
        // This starts as the old cursor; in Bukkit it is what remains on the cursor after the
        // drag.
        this.cursor = oldCursor;
        this.rawSlots = Set.copyOf(rawSlots);
    }

    public ItemStack getOldCursor() {
        return oldCursor;
    }

    public ItemStack getCursor() {
        return cursor;
    }

    public void setCursor(ItemStack cursor) {
        this.cursor = cursor;
    }

    public Set<Integer> getRawSlots() {
        return rawSlots;
    }
}

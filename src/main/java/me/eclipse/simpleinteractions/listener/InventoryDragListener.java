/*
 * Forwards drag events to the plugin's GUI handler, but only when a player drags while the top
 * inventory of the open view is one the GUI manager recognises; drags by other entities or in
 * other inventories are left alone.
 */
package me.eclipse.simpleinteractions.listener;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryDragEvent;

public final class InventoryDragListener implements Listener {
    private final SimpleInteractionsPlugin plugin;

    public InventoryDragListener(SimpleInteractionsPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        if (!plugin.guis().isPluginGui(event.getView().getTopInventory())) {
            return;
        }
        plugin.guis().handleDrag(player, event);
    }
}

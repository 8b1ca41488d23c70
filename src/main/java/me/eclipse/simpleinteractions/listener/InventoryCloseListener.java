/*
 * Tells the GUI service when a player closes an inventory, but only when isPluginGui recognises
 * that inventory as one of the plugin's menus.
 */
package me.eclipse.simpleinteractions.listener;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;

public final class InventoryCloseListener implements Listener {
    private final SimpleInteractionsPlugin plugin;

    public InventoryCloseListener(SimpleInteractionsPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // getPlayer returns a HumanEntity, so a closer that is not a Player is ignored.
        if (!(event.getPlayer() instanceof Player player)) {
            return;
        }
        if (!plugin.guis().isPluginGui(event.getInventory())) {
            return;
        }
        plugin.guis().handleClose(player);
    }
}

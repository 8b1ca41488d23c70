/*
 * Forwards every inventory click made by a player to the GUI service's handleClick. Unlike the
 * close listener, it makes no plugin-menu check here, so that method receives all clicks.
 */
package me.eclipse.simpleinteractions.listener;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

public final class InventoryClickListener implements Listener {
    private final SimpleInteractionsPlugin plugin;

    public InventoryClickListener(SimpleInteractionsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Without ignoreCancelled, clicks already cancelled elsewhere are forwarded too.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        plugin.guis().handleClick(player, event);
    }
}

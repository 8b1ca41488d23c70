/*
 * Stops items that the GUI manager flags as GUI items from being dropped into the world. It runs
 * at highest priority so its cancellation follows lower-priority listeners.
 */
package me.eclipse.simpleinteractions.listener;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerDropItemEvent;

public final class PlayerDropItemListener implements Listener {
    private final SimpleInteractionsPlugin plugin;

    public PlayerDropItemListener(SimpleInteractionsPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        if (!plugin.guis().isGuiItem(event.getItemDrop().getItemStack())) {
            return;
        }
        // Cancelling keeps the item with the player. The spawned item entity is also removed
        // before the GUI manager is told of the blocked drop.
        event.setCancelled(true);
        event.getItemDrop().remove();
        plugin.guis().handleProtectedDrop(event.getPlayer());
    }
}

/*
 * Records a caught fish in the player's stats.
 */
package me.eclipse.simpleinteractions.listener;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerFishEvent;

public final class PlayerFishListener implements Listener {
    private final SimpleInteractionsPlugin plugin;

    public PlayerFishListener(SimpleInteractionsPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerFish(PlayerFishEvent event) {
        // A fishing event fires for several states, such as casting and reeling in. Only
        // CAUGHT_FISH counts, so casts and misses never add to the stat.
        if (event.getState() == PlayerFishEvent.State.CAUGHT_FISH) {
            plugin.stats().addFishCaught(event.getPlayer());
        }
    }
}

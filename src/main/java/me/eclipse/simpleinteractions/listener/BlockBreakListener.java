/*
 * Counts each block a player breaks toward that player's stats, through the plugin's stats
 * service.
 */
package me.eclipse.simpleinteractions.listener;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

public final class BlockBreakListener implements Listener {
    private final SimpleInteractionsPlugin plugin;

    public BlockBreakListener(SimpleInteractionsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * ignoreCancelled skips breaks that another listener cancelled, so blocks that stay in place
     * are not counted.
     */
    @EventHandler(ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        plugin.stats().addBlockMined(event.getPlayer());
    }
}

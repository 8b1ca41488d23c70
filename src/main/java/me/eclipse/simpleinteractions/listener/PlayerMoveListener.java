/*
 * Adds the straight-line distance of each player move to that player's distance stat.
 */
package me.eclipse.simpleinteractions.listener;

import java.util.Objects;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;

import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

public final class PlayerMoveListener implements Listener {
    private final SimpleInteractionsPlugin plugin;

    public PlayerMoveListener(SimpleInteractionsPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent event) {
        Location from = event.getFrom();
        Location to = event.getTo();
        // getTo can be null, and Location.distance throws when the two worlds differ, so a move
        // across worlds adds nothing.
        if (to == null || !Objects.equals(from.getWorld(), to.getWorld())) {
            return;
        }
        plugin.stats().addDistance(event.getPlayer(), from.distance(to));
    }
}

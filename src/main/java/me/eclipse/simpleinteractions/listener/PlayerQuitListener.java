/*
 * When a player quits, passes their cached profile to the interactions and stats managers and then
 * saves it asynchronously. If no profile is cached for the UUID, nothing runs.
 */
package me.eclipse.simpleinteractions.listener;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;
import me.eclipse.simpleinteractions.model.PlayerProfile;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public final class PlayerQuitListener implements Listener {
    private final SimpleInteractionsPlugin plugin;

    public PlayerQuitListener(SimpleInteractionsPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        plugin.profiles().getCached(event.getPlayer().getUniqueId()).ifPresent(profile -> {
            plugin.interactions().handleQuit(profile);
            plugin.stats().handleQuit(profile);
            // The save runs after both quit handlers so that their changes to the profile are
            // included.
            plugin.profiles().saveAsync(profile);
        });
    }
}

/*
 * Prepares a joining player's data. The profile is loaded or created first because both the stats
 * and interactions handlers take it, settings are loaded beside it, and the profile is then saved
 * asynchronously.
 */
package me.eclipse.simpleinteractions.listener;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;
import me.eclipse.simpleinteractions.model.PlayerProfile;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public final class PlayerJoinListener implements Listener {
    private final SimpleInteractionsPlugin plugin;

    public PlayerJoinListener(SimpleInteractionsPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        PlayerProfile profile = plugin.profiles().loadOrCreate(event.getPlayer());
        plugin.settings().loadOrCreate(event.getPlayer());
        plugin.stats().handleJoin(profile);
        plugin.interactions().handleJoin(profile);
        // Saving last stores whatever the join handlers changed on the profile.
        plugin.profiles().saveAsync(profile);
    }
}

/*
 * Records death statistics. The victim always has a death counted, and a player kill is credited
 * only when the death has a player killer.
 */
package me.eclipse.simpleinteractions.listener;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public final class PlayerDeathListener implements Listener {
    private final SimpleInteractionsPlugin plugin;

    public PlayerDeathListener(SimpleInteractionsPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        plugin.stats().addDeath(event.getEntity());
        Player killer = event.getEntity().getKiller();
        // getKiller is null when no player caused the death, so no kill is counted then.
        if (killer != null) {
            plugin.stats().addPlayerKill(killer);
        }
    }
}

/*
 * Credits a player with a mob kill when a non-player entity dies and the server names a player as
 * its killer.
 */
package me.eclipse.simpleinteractions.listener;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;

public final class EntityKillListener implements Listener {
    private final SimpleInteractionsPlugin plugin;

    public EntityKillListener(SimpleInteractionsPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        // Player deaths return early, so PvP kills never reach the mob kill count.
        if (event.getEntity() instanceof Player) {
            return;
        }
        Player killer = event.getEntity().getKiller();
        // Deaths with no player killer are not counted.
        if (killer != null) {
            plugin.stats().addMobKill(killer);
        }
    }
}

/*
 * Applies gameplay events to player profiles: join and quit mark a profile online or offline, and
 * the other methods bump counters. Each counter is gated by its own stats-tracking config flag,
 * which defaults to true. Counters change only for players whose profile is already cached. Events
 * for uncached players are dropped rather than triggering a load.
 */
package me.eclipse.simpleinteractions.manager;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;
import me.eclipse.simpleinteractions.model.PlayerProfile;

import org.bukkit.entity.Player;

public final class StatsManager {
    private final SimpleInteractionsPlugin plugin;

    public StatsManager(final SimpleInteractionsPlugin plugin) {
        this.plugin = plugin;
    }

    public void handleJoin(final PlayerProfile profile) {
        profile.markOnline(System.currentTimeMillis());
    }

    /**
     * Playtime is captured before markOffline and restored when playtime tracking is off,
     * discarding what the session added. For example, 3,600,000 before quit, raised by the session
     * to 4,200,000, is set back to 3,600,000. The online status and last-seen changes from
     * markOffline are kept.
     */
    public void handleQuit(final PlayerProfile profile) {
        final long playtimeBeforeQuit = profile.totalPlaytimeMillis();
        profile.markOffline(System.currentTimeMillis());

        if (!this.plugin.getConfig().getBoolean("stats-tracking.playtime", true)) {
            profile.setTotalPlaytimeMillis(playtimeBeforeQuit);
        }
    }

    public void addPlayerKill(final Player player) {
        if (!this.plugin.getConfig().getBoolean("stats-tracking.player-kills", true)) {
            return;
        }
        this.plugin.profiles().getCached(player.getUniqueId()).ifPresent(PlayerProfile::incrementPlayerKills);
    }

    public void addDeath(final Player player) {
        if (!this.plugin.getConfig().getBoolean("stats-tracking.deaths", true)) {
            return;
        }
        this.plugin.profiles().getCached(player.getUniqueId()).ifPresent(PlayerProfile::incrementDeaths);
    }

    public void addMobKill(final Player player) {
        if (!this.plugin.getConfig().getBoolean("stats-tracking.mob-kills", true)) {
            return;
        }
        this.plugin.profiles().getCached(player.getUniqueId()).ifPresent(PlayerProfile::incrementMobKills);
    }

    public void addBlockMined(final Player player) {
        if (!this.plugin.getConfig().getBoolean("stats-tracking.blocks-mined", true)) {
            return;
        }
        this.plugin.profiles().getCached(player.getUniqueId()).ifPresent(PlayerProfile::incrementBlocksMined);
    }

    /**
     * Zero or negative distances are ignored along with a disabled flag, so only positive movement
     * is added.
     */
    public void addDistance(final Player player, final double distanceMeters) {
        if (!this.plugin.getConfig().getBoolean("stats-tracking.distance-walked", true) || distanceMeters <= 0.0D) {
            return;
        }
        this.plugin.profiles().getCached(player.getUniqueId()).ifPresent(profile -> profile.addDistance(distanceMeters));
    }

    public void addFishCaught(final Player player) {
        if (!this.plugin.getConfig().getBoolean("stats-tracking.fish-caught", true)) {
            return;
        }
        this.plugin.profiles().getCached(player.getUniqueId()).ifPresent(PlayerProfile::incrementFishCaught);
    }
}

/* Stand-in for the server API (Bukkit/Spigot/Paper): only the members the plugin calls. */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Tasks run on the server's thread: runTask on the next tick, runTaskLater after delay ticks. */
public interface BukkitScheduler {
    BukkitTask runTask(Plugin plugin, Runnable task);

    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);
}

/* Stand-in for the server API (Bukkit/Spigot/Paper): only the members the plugin calls. */
package org.bukkit.entity;

public interface LivingEntity extends Entity {
    Player getKiller();
}

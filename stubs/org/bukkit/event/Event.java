/* Stand-in for the server API (Bukkit/Spigot/Paper): only the members the plugin calls. */
package org.bukkit.event;

public abstract class Event {
    public enum Result {
        DENY,
        DEFAULT,
        ALLOW
    }
}

/* Stand-in for the server API (Bukkit/Spigot/Paper): only the members the plugin calls. */
package org.bukkit.block;

import org.bukkit.Material;

public interface Block {
    Material getType();

    boolean isPassable();
}

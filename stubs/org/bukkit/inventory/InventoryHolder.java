/* Stand-in for the server API (Bukkit/Spigot/Paper): only the members the plugin calls. */
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}

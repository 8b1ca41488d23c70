/* Stand-in for the server API (Bukkit/Spigot/Paper): only the members the plugin calls. */
package org.bukkit;

/** The materials the plugin, its configuration and its badges name; the stand-in world is stone and air. */
public enum Material {
    AIR, STONE, ARROW, BARRIER, BOOK, COMMAND_BLOCK, COMPARATOR, COMPASS, DIAMOND, EMERALD, ENDER_PEARL,
    GOLD_NUGGET, HONEY_BOTTLE, LIGHT_BLUE_STAINED_GLASS_PANE, LIME_DYE, NAME_TAG, NETHER_STAR, PAPER,
    PLAYER_HEAD, RED_DYE, REDSTONE, REDSTONE_TORCH, WRITABLE_BOOK
}

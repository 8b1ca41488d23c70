/*
 * Builds menu items. item sets a colourised display name and lore on a new stack, and playerHead
 * builds on it and then sets the skull's owner to the given player.
 */
package me.eclipse.simpleinteractions.util;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public final class ItemFactory {

    private ItemFactory() {
    }

    public static ItemStack item(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Materials such as AIR have no meta, so the bare stack is returned and name and lore are
        // dropped. lore must be non-null because it is streamed.
        if (meta == null) {
            return item;
        }
        meta.setDisplayName(TextUtil.colorize(name));
        meta.setLore(lore.stream().map(TextUtil::colorize).toList());
        item.setItemMeta(meta);
        return item;
    }

    public static ItemStack playerHead(UUID owner, String name, List<String> lore) {
        ItemStack item = item(Material.PLAYER_HEAD, name, lore);
        // The meta read here already holds the name and lore that item applied, so setting it back
        // keeps them.
        if (item.getItemMeta() instanceof SkullMeta meta) {
            meta.setOwningPlayer(Bukkit.getOfflinePlayer(owner));
            item.setItemMeta(meta);
        }
        return item;
    }
}

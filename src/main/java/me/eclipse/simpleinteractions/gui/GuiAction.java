/*
 * Callback a menu slot runs with the clicking player and click type.
 */
package me.eclipse.simpleinteractions.gui;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

@FunctionalInterface
public interface GuiAction {
    void execute(Player player, ClickType click);
}

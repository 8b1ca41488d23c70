/*
 * Handles the interactions command: a player sender gets the main menu through the plugin's
 * interaction service, and any other sender gets the player-only message. Tab completion always
 * returns an empty list.
 */
package me.eclipse.simpleinteractions.command;

import java.util.List;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

public final class InteractionsCommand implements TabExecutor {

    private final SimpleInteractionsPlugin plugin;

    public InteractionsCommand(SimpleInteractionsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-player senders such as the console have no menu to open. Returning true still marks
        // the command as handled, so Bukkit prints no usage text.
        if (!(sender instanceof Player player)) {
            plugin.messages().send(sender, "player-only");
            return true;
        }

        plugin.interactions().openMainMenu(player);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return List.of();
    }
}

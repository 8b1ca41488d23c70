/*
 * Handles the /friends command for players. It checks the base permission, opens the friends GUI
 * when there are no arguments or the argument is "list", and otherwise switches on the lowercased
 * first argument. Most subcommands check their own permission and require a target name in the
 * second argument. Some pass that name straight to the interaction manager, while others first
 * resolve it to a profile or identity and report when it is not found. Tab completion suggests
 * subcommands for the first argument and, for the second, names drawn from the manager that fits
 * the subcommand, filtered by prefix.
 */
package me.eclipse.simpleinteractions.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;
import me.eclipse.simpleinteractions.model.PlayerIdentity;
import me.eclipse.simpleinteractions.model.PlayerProfile;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

public final class FriendsCommand implements TabExecutor {

    /**
     * Used only to complete the first argument. Dispatch happens in the switch in onCommand, so
     * adding a subcommand means changing both places.
     */
    private static final List<String> SUBCOMMANDS = List.of(
            "add", "accept", "deny", "remove", "list", "requests", "block", "unblock",
            "tp", "tpaccept", "tpdeny", "favorite", "settings", "help"
    );

    private final SimpleInteractionsPlugin plugin;

    public FriendsCommand(SimpleInteractionsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and other non-player senders get the player-only message. Returning true keeps
        // Bukkit from printing the usage text.
        if (!(sender instanceof Player player)) {
            plugin.messages().send(sender, "player-only");
            return true;
        }

        // This base permission gates every subcommand, including help and the GUI screens.
        // Subcommand permissions are checked on top of it.
        if (!player.hasPermission("simpleinteractions.friends.use")) {
            plugin.messages().send(player, "no-permission");
            return true;
        }

        // "list" is handled here, before the switch, which therefore has no case for it. For
        // example, "/friends LIST" opens page 0 of the friends GUI.
        if (args.length == 0 || args[0].equalsIgnoreCase("list")) {
            plugin.guis().openFriends(player, 0);
            return true;
        }

        switch (args[0].toLowerCase(Locale.ROOT)) {
            // The raw name typed by the player is handed over without being resolved to a profile
            // here.
            case "add" -> {
                if (!player.hasPermission("simpleinteractions.friends.add")) {
                    plugin.messages().send(player, "no-permission");
                    return true;
                }
                if (args.length < 2) {
                    plugin.messages().send(player, "usage-friends-add");
                    return true;
                }
                plugin.interactions().sendFriendRequest(player, args[1]);
            }
            // Accept and deny use the same friends.add permission as sending a request.
            case "accept" -> {
                if (!player.hasPermission("simpleinteractions.friends.add")) {
                    plugin.messages().send(player, "no-permission");
                    return true;
                }
                if (args.length < 2) {
                    plugin.messages().send(player, "usage-friends-accept");
                    return true;
                }
                plugin.interactions().acceptFriendRequest(player, args[1]);
            }
            case "deny" -> {
                if (!player.hasPermission("simpleinteractions.friends.add")) {
                    plugin.messages().send(player, "no-permission");
                    return true;
                }
                if (args.length < 2) {
                    plugin.messages().send(player, "usage-friends-deny");
                    return true;
                }
                plugin.interactions().denyFriendRequest(player, args[1]);
            }
            // The name has to resolve to a profile through withTargetProfile before removeFriend
            // runs. Otherwise the player gets player-not-found.
            case "remove" -> {
                if (!player.hasPermission("simpleinteractions.friends.remove")) {
                    plugin.messages().send(player, "no-permission");
                    return true;
                }
                if (args.length < 2) {
                    plugin.messages().send(player, "usage-friends-remove");
                    return true;
                }
                withTargetProfile(player, args[1], target -> plugin.interactions().removeFriend(player, target));
            }
            // Needs only the base permission, and any extra arguments are ignored.
            case "requests" -> plugin.guis().openRequests(player, 0);
            case "block" -> {
                if (!player.hasPermission("simpleinteractions.friends.block")) {
                    plugin.messages().send(player, "no-permission");
                    return true;
                }
                if (args.length < 2) {
                    plugin.messages().send(player, "usage-friends-block");
                    return true;
                }
                withTargetProfile(player, args[1], target -> plugin.interactions().blockPlayer(player, target));
            }
            // Resolves the name to a PlayerIdentity through findIdentity rather than to a full
            // profile, and passes that identity to unblockPlayer.
            case "unblock" -> {
                if (!player.hasPermission("simpleinteractions.friends.block")) {
                    plugin.messages().send(player, "no-permission");
                    return true;
                }
                if (args.length < 2) {
                    plugin.messages().send(player, "usage-friends-unblock");
                    return true;
                }
                withTargetIdentity(player, args[1], target -> plugin.interactions().unblockPlayer(player, target));
            }
            // tp, tpaccept and tpdeny all share the friends.teleport permission and pass the raw
            // name on.
            case "tp" -> {
                if (!player.hasPermission("simpleinteractions.friends.teleport")) {
                    plugin.messages().send(player, "no-permission");
                    return true;
                }
                if (args.length < 2) {
                    plugin.messages().send(player, "usage-friends-tp");
                    return true;
                }
                plugin.interactions().sendTeleportRequest(player, args[1]);
            }
            case "tpaccept" -> {
                if (!player.hasPermission("simpleinteractions.friends.teleport")) {
                    plugin.messages().send(player, "no-permission");
                    return true;
                }
                if (args.length < 2) {
                    plugin.messages().send(player, "usage-friends-tpaccept");
                    return true;
                }
                plugin.interactions().acceptTeleportRequest(player, args[1]);
            }
            case "tpdeny" -> {
                if (!player.hasPermission("simpleinteractions.friends.teleport")) {
                    plugin.messages().send(player, "no-permission");
                    return true;
                }
                if (args.length < 2) {
                    plugin.messages().send(player, "usage-friends-tpdeny");
                    return true;
                }
                plugin.interactions().denyTeleportRequest(player, args[1]);
            }
            case "favorite" -> {
                if (!player.hasPermission("simpleinteractions.friends.favorite")) {
                    plugin.messages().send(player, "no-permission");
                    return true;
                }
                if (args.length < 2) {
                    plugin.messages().send(player, "usage-friends-favorite");
                    return true;
                }
                withTargetProfile(player, args[1], target -> plugin.interactions().toggleFavorite(player, target));
            }
            case "settings" -> {
                if (!player.hasPermission("simpleinteractions.friends.settings")) {
                    plugin.messages().send(player, "no-permission");
                    return true;
                }
                plugin.guis().openSettings(player);
            }
            // Both an explicit "help" and any unrecognised subcommand show the help lines.
            case "help" -> {
                sendHelp(player);
            }
            default -> sendHelp(player);
        }

        // Always true, so Bukkit never falls back to the usage line from plugin.yml.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!(sender instanceof Player player)) {
            return List.of();
        }

        if (args.length == 1) {
            return filter(SUBCOMMANDS, args[0]);
        }

        if (args.length == 2) {
            // The source list depends on the lowercased subcommand, so "TP" completes the same as
            // "tp". Subcommands without a name argument get an empty list.
            List<String> suggestions = switch (args[0].toLowerCase(Locale.ROOT)) {
                case "add", "block", "tp" -> plugin.profiles().knownPlayerNames();
                case "accept", "deny" -> plugin.requests().incomingRequestNames(player.getUniqueId());
                case "remove", "favorite" -> plugin.friends().friendNames(player.getUniqueId());
                case "unblock" -> blockedPlayerNames(player.getUniqueId());
                case "tpaccept", "tpdeny" -> plugin.teleports().incomingSenderNames(player.getUniqueId());
                default -> List.of();
            };
            return filter(suggestions, args[1]);
        }

        return List.of();
    }

    /**
     * Maps each blocked UUID to a name through findIdentity. UUIDs that have no known identity are
     * skipped, and the result is sorted without regard to case.
     */
    private List<String> blockedPlayerNames(UUID playerUuid) {
        List<String> names = new ArrayList<>();
        for (UUID blockedUuid : plugin.blocks().blockedList(playerUuid)) {
            plugin.profiles().findIdentity(blockedUuid).map(PlayerIdentity::name).ifPresent(names::add);
        }
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    /**
     * Sends a fixed sequence of message keys, one chat line for each key, in this order.
     */
    private void sendHelp(Player player) {
        plugin.messages().send(player, "help-friends-header");
        plugin.messages().send(player, "help-friends-add");
        plugin.messages().send(player, "help-friends-accept");
        plugin.messages().send(player, "help-friends-deny");
        plugin.messages().send(player, "help-friends-remove");
        plugin.messages().send(player, "help-friends-list");
        plugin.messages().send(player, "help-friends-requests");
        plugin.messages().send(player, "help-friends-block");
        plugin.messages().send(player, "help-friends-unblock");
        plugin.messages().send(player, "help-friends-tp");
        plugin.messages().send(player, "help-friends-settings");
    }

    /**
     * The consumer runs only when findByName finds a profile. Otherwise player-not-found is sent
     * with its "player" placeholder set to the name as typed.
     */
    private void withTargetProfile(Player player, String targetName, Consumer<PlayerProfile> consumer) {
        plugin.profiles().findByName(targetName).ifPresentOrElse(consumer,
                () -> plugin.messages().send(player, "player-not-found", "player", targetName));
    }

    /**
     * Works the same as withTargetProfile, but looks the name up through findIdentity and hands
     * the consumer a PlayerIdentity.
     */
    private void withTargetIdentity(Player player, String targetName, Consumer<PlayerIdentity> consumer) {
        plugin.profiles().findIdentity(targetName).ifPresentOrElse(consumer,
                () -> plugin.messages().send(player, "player-not-found", "player", targetName));
    }

    /**
     * Compares lowercased prefixes, so an empty input matches every value. distinct removes only
     * exact duplicates: "Alex" and "alex" are both kept. The result is a mutable list sorted
     * without regard to case. For example, ["Bob","alice","Alex"] filtered with "AL" gives
     * ["Alex","alice"].
     */
    private List<String> filter(List<String> values, String input) {
        String lower = input.toLowerCase(Locale.ROOT);
        return values.stream()
                .filter(value -> value.toLowerCase(Locale.ROOT).startsWith(lower))
                .distinct()
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .collect(Collectors.toCollection(ArrayList::new));
    }
}

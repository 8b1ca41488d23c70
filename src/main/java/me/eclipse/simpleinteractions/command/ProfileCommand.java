/*
 * Handles the profile command for players only: with no arguments it opens the sender's own
 * profile screen, recognised subcommands edit the bio, like a profile, open the privacy or badge
 * screens or list help, and any other first word is treated as a player name whose profile is
 * opened. Each subcommand checks its own permission node after the base profile node. Opening
 * another player's profile or badges resolves the name with findByName and passes a privacy check
 * before any screen opens. Tab completion offers subcommand words and known player names together
 * in the first position.
 */
package me.eclipse.simpleinteractions.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

public final class ProfileCommand implements TabExecutor {

    /**
     * Used only for tab completion; the switch in onCommand has its own literals, so a word added
     * here gets no handler by itself.
     */
    private static final List<String> SUBCOMMANDS = List.of("setbio", "clearbio", "like", "privacy", "badges", "help");

    private final SimpleInteractionsPlugin plugin;

    public ProfileCommand(SimpleInteractionsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-player senders are rejected up front because every branch needs a Player to open
        // screens or change the sender's own profile.
        if (!(sender instanceof Player player)) {
            plugin.messages().send(sender, "player-only");
            return true;
        }

        if (!player.hasPermission("simpleinteractions.profile")) {
            plugin.messages().send(player, "no-permission");
            return true;
        }

        if (args.length == 0) {
            // loadOrCreate guarantees the sender has a profile before the screen opens.
            plugin.guis().openProfile(player, plugin.profiles().loadOrCreate(player));
            return true;
        }

        String subcommand = args[0].toLowerCase(Locale.ROOT);
        switch (subcommand) {
            case "setbio" -> {
                if (!player.hasPermission("simpleinteractions.profile.bio")) {
                    plugin.messages().send(player, "no-permission");
                    return true;
                }

                if (args.length < 2) {
                    plugin.messages().send(player, "usage-profile-setbio");
                    return true;
                }

                // The bio is every word after "setbio" joined by single spaces, e.g. args [setbio,
                // likes, building] gives "likes building".
                plugin.profiles().setBio(player, String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
            }
            case "clearbio" -> {
                if (!player.hasPermission("simpleinteractions.profile.bio")) {
                    plugin.messages().send(player, "no-permission");
                    return true;
                }

                plugin.profiles().clearBio(player);
            }
            case "like" -> {
                if (!player.hasPermission("simpleinteractions.profile.like")) {
                    plugin.messages().send(player, "no-permission");
                    return true;
                }

                if (args.length < 2) {
                    plugin.messages().send(player, "usage-profile-like");
                    return true;
                }

                // The target name is passed on as typed; resolving it is left to likeProfile.
                plugin.interactions().likeProfile(player, args[1]);
            }
            case "privacy" -> {
                if (!player.hasPermission("simpleinteractions.profile.privacy")) {
                    plugin.messages().send(player, "no-permission");
                    return true;
                }

                plugin.guis().openPrivacy(player, plugin.profiles().loadOrCreate(player));
            }
            case "badges" -> {
                if (!player.hasPermission("simpleinteractions.profile.badges")) {
                    plugin.messages().send(player, "no-permission");
                    return true;
                }

                // "badges" alone opens the sender's own badges at page 0; with a name it goes
                // through the view-permission and privacy checks in openTargetBadges.
                if (args.length == 1) {
                    plugin.guis().openBadges(player, plugin.profiles().loadOrCreate(player), 0);
                    return true;
                }

                openTargetBadges(player, args[1]);
            }
            case "help" -> sendHelp(player);
            // Any other first word is taken as a player name, so a name equal to a subcommand word
            // reaches that subcommand instead.
            default -> openTargetProfile(player, args[0]);
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Non-players get no suggestions, matching the rejection in onCommand.
        if (!(sender instanceof Player)) {
            return List.of();
        }

        if (args.length == 1) {
            // Copied into an ArrayList because List.of is immutable and addAll on it would throw.
            List<String> values = new ArrayList<>(SUBCOMMANDS);
            values.addAll(plugin.profiles().knownPlayerNames());
            return filter(values, args[0]);
        }

        if (args.length == 2) {
            String subcommand = args[0].toLowerCase(Locale.ROOT);
            // Only like and badges take a player name second; setbio text and every other case get
            // no suggestions.
            if (subcommand.equals("like") || subcommand.equals("badges")) {
                return filter(plugin.profiles().knownPlayerNames(), args[1]);
            }
        }

        return List.of();
    }

    private void openTargetProfile(Player viewer, String targetName) {
        if (!viewer.hasPermission("simpleinteractions.profile.view")) {
            plugin.messages().send(viewer, "no-permission");
            return;
        }

        // The loading message goes out before the lookup, so it is shown even when the player is
        // then not found or private.
        plugin.messages().send(viewer, "profile-loading", "player", targetName);
        plugin.profiles().findByName(targetName).ifPresentOrElse(target -> {
            // Privacy is judged on the resolved profile, and a denial returns before any screen
            // opens.
            if (!plugin.privacy().canOpenProfile(viewer, target)) {
                plugin.messages().send(viewer, "profile-private", "player", target.name());
                return;
            }

            plugin.guis().openProfile(viewer, target);
            plugin.messages().send(viewer, "profile-opened", "player", target.name());
        }, () -> plugin.messages().send(viewer, "player-not-found", "player", targetName));
    }

    /**
     * Same permission, lookup and privacy steps as openTargetProfile, without the loading and
     * opened messages, opening the target's badges at page 0.
     */
    private void openTargetBadges(Player viewer, String targetName) {
        if (!viewer.hasPermission("simpleinteractions.profile.view")) {
            plugin.messages().send(viewer, "no-permission");
            return;
        }

        plugin.profiles().findByName(targetName).ifPresentOrElse(target -> {
            if (!plugin.privacy().canOpenProfile(viewer, target)) {
                plugin.messages().send(viewer, "profile-private", "player", target.name());
                return;
            }

            plugin.guis().openBadges(viewer, target, 0);
        }, () -> plugin.messages().send(viewer, "player-not-found", "player", targetName));
    }

    private void sendHelp(Player player) {
        plugin.messages().send(player, "help-profile-header");
        plugin.messages().send(player, "help-profile-open");
        plugin.messages().send(player, "help-profile-setbio");
        plugin.messages().send(player, "help-profile-clearbio");
        plugin.messages().send(player, "help-profile-like");
        plugin.messages().send(player, "help-profile-privacy");
        plugin.messages().send(player, "help-profile-badges");
    }

    /**
     * Case-insensitive prefix match, duplicates removed, case-insensitive sort, mutable result;
     * because names and subcommands are merged first, a player named "help" shows up once.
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

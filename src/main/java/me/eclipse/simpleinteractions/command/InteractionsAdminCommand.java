/*
 * Handles the admin command by checking the admin permission, then dispatching on the first
 * argument, compared case-insensitively, to reload, info, reset, debug, badge, friends or blocks
 * actions, and it completes each argument position on tab. Each action goes through services
 * reached from the plugin object, usually looking up a profile by name and answering with a
 * message key, or with player-not-found when the lookup is empty. onCommand returns true on every
 * path, so Bukkit never prints the command's usage line; unknown words fall back to the help
 * listing.
 */
package me.eclipse.simpleinteractions.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;
import me.eclipse.simpleinteractions.model.PlayerProfile;
import me.eclipse.simpleinteractions.util.TimeUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;

public final class InteractionsAdminCommand implements TabExecutor {

    /**
     * Single handle to the plugin's services (messages, profiles, friends, blocks, requests,
     * teleports, badges, database); every action and completion reads through it.
     */
    private final SimpleInteractionsPlugin plugin;

    public InteractionsAdminCommand(SimpleInteractionsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Checked before anything else, including help, so a sender without the admin node only
        // ever sees the no-permission message.
        if (!sender.hasPermission("simpleinteractions.admin")) {
            plugin.messages().send(sender, "no-permission");
            return true;
        }

        // An empty argument list or "help" in any case shows help here; other unrecognised words
        // reach help through the default branch.
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            sendHelp(sender);
            return true;
        }

        // Locale.ROOT keeps matching independent of the server locale; under a Turkish default
        // locale "INFO".toLowerCase() would not equal "info".
        String subcommand = args[0].toLowerCase(Locale.ROOT);
        switch (subcommand) {
            case "reload" -> {
                // Reload needs this extra node on top of the admin node checked earlier.
                if (!sender.hasPermission("simpleinteractions.reload")) {
                    plugin.messages().send(sender, "no-permission");
                    return true;
                }

                plugin.reloadPluginData();
                plugin.messages().send(sender, "reload-complete");
            }
            case "info" -> {
                if (args.length < 2) {
                    plugin.messages().send(sender, "usage-admin-info");
                    return true;
                }

                // A missing profile is reported with the name exactly as typed in args[1].
                plugin.profiles().findByName(args[1]).ifPresentOrElse(
                    profile -> sendInfo(sender, profile),
                    () -> plugin.messages().send(sender, "player-not-found", "player", args[1])
                );
            }
            case "reset" -> {
                if (args.length < 2) {
                    plugin.messages().send(sender, "usage-admin-reset");
                    return true;
                }

                // Relations held by other services (friends, blocks, pending requests, teleports)
                // are cleared first, then the profile is reset, and only after that is a snapshot
                // stamped with the current time taken, so resetProfileAsync receives the already
                // reset state.
                plugin.profiles().findByName(args[1]).ifPresentOrElse(profile -> {
                    plugin.friends().clearFriends(profile);
                    plugin.blocks().clearBlocks(profile.uuid());
                    plugin.requests().clearAllForPlayer(profile.uuid());
                    plugin.teleports().clearAllForPlayer(profile.uuid());
                    plugin.profiles().resetProfile(profile);
                    plugin.database().resetProfileAsync(profile.createSnapshot(System.currentTimeMillis()));
                    plugin.messages().send(sender, "data-reset", "player", profile.name());
                }, () -> plugin.messages().send(sender, "player-not-found", "player", args[1]));
            }
            // Only reports the current debug flag; nothing here changes it.
            case "debug" -> plugin.messages().send(sender, "debug-status", "status", plugin.debugEnabled() ? "enabled" : "disabled");
            case "badge" -> {
                // Needs action, player and badge id, e.g. "badge give <player> <id>" gives
                // args.length 4; extra words beyond the fourth are ignored.
                if (args.length < 4) {
                    plugin.messages().send(sender, "usage-admin-badge");
                    return true;
                }

                handleBadgeCommand(sender, args[1], args[2], args[3]);
            }
            case "friends" -> {
                // Only "clear" is accepted as the second word, so a wrong second word and a
                // missing player name both produce the usage message.
                if (args.length < 3 || !args[1].equalsIgnoreCase("clear")) {
                    plugin.messages().send(sender, "usage-admin-friends-clear");
                    return true;
                }

                plugin.profiles().findByName(args[2]).ifPresentOrElse(profile -> {
                    plugin.friends().clearFriends(profile);
                    plugin.messages().send(sender, "friends-cleared", "player", profile.name());
                }, () -> plugin.messages().send(sender, "player-not-found", "player", args[2]));
            }
            case "blocks" -> {
                if (args.length < 3 || !args[1].equalsIgnoreCase("clear")) {
                    plugin.messages().send(sender, "usage-admin-blocks-clear");
                    return true;
                }

                plugin.profiles().findByName(args[2]).ifPresentOrElse(profile -> {
                    plugin.blocks().clearBlocks(profile.uuid());
                    plugin.messages().send(sender, "blocks-cleared", "player", profile.name());
                }, () -> plugin.messages().send(sender, "player-not-found", "player", args[2]));
            }
            default -> sendHelp(sender);
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // args.length counts the word currently being typed, so length 1 means the subcommand
        // itself is being completed.
        if (args.length == 1) {
            return filter(List.of("help", "reload", "info", "reset", "debug", "badge", "friends", "blocks"), args[0]);
        }

        if (args.length == 2) {
            return switch (args[0].toLowerCase(Locale.ROOT)) {
                // Position 2 is a player name for info and reset, but the action word for badge
                // and the literal "clear" for friends and blocks.
                case "info", "reset" -> filter(plugin.profiles().knownPlayerNames(), args[1]);
                case "badge" -> filter(List.of("give", "remove"), args[1]);
                case "friends", "blocks" -> filter(List.of("clear"), args[1]);
                default -> List.of();
            };
        }

        if (args.length == 3) {
            return switch (args[0].toLowerCase(Locale.ROOT)) {
                case "badge" -> filter(plugin.profiles().knownPlayerNames(), args[2]);
                case "friends", "blocks" -> filter(plugin.profiles().knownPlayerNames(), args[2]);
                default -> List.of();
            };
        }

        // The fourth word only exists for badge, where it completes from the registered badge ids.
        if (args.length == 4 && args[0].equalsIgnoreCase("badge")) {
            return filter(plugin.badges().badgeIds(), args[3]);
        }

        return List.of();
    }

    /**
     * The badge id is resolved first, then the player, then the action, so an unknown badge
     * reports badge-not-found even if the player is unknown too, and a bad action word is only
     * noticed once both lookups succeed. Only a give or remove that changed the profile falls
     * through to saveAsync; every other outcome returns without saving.
     */
    private void handleBadgeCommand(CommandSender sender, String action, String playerName, String badgeId) {
        plugin.badges().definition(badgeId).ifPresentOrElse(definition -> plugin.profiles().findByName(playerName).ifPresentOrElse(profile -> {
            if (action.equalsIgnoreCase("give")) {
                boolean changed = profile.addBadge(definition.id());
                // A false result from addBadge is reported as already owned and skips the save.
                if (!changed) {
                    plugin.messages().send(sender, "badge-already-owned", "player", profile.name());
                    return;
                }

                plugin.messages().send(sender, "badge-given", "player", profile.name(), "badge", definition.displayName());
            } else if (action.equalsIgnoreCase("remove")) {
                boolean changed = profile.removeBadge(definition.id());
                // A false result from removeBadge is reported as not owned and skips the save.
                if (!changed) {
                    plugin.messages().send(sender, "badge-not-owned", "player", profile.name());
                    return;
                }

                plugin.messages().send(sender, "badge-removed", "player", profile.name(), "badge", definition.displayName());
            } else {
                plugin.messages().send(sender, "usage-admin-badge");
                return;
            }

            plugin.profiles().saveAsync(profile);
        }, () -> plugin.messages().send(sender, "player-not-found", "player", playerName)), () -> plugin.messages().send(sender, "badge-not-found"));
    }

    private void sendInfo(CommandSender sender, PlayerProfile profile) {
        plugin.messages().send(sender, "admin-info-header", "player", profile.name());
        // A blank bio (empty or whitespace only) is replaced by the configured no-bio text,
        // defaulting to "No bio set." when that key is absent.
        plugin.messages().send(sender, "admin-info-line-bio", "bio", profile.bio().isBlank() ? plugin.messages().configuration().getString("no-bio", "No bio set.") : profile.bio());
        plugin.messages().send(sender, "admin-info-line-likes", "likes", String.valueOf(profile.likes()));
        // Shows how many badges the profile holds, not their names.
        plugin.messages().send(sender, "admin-info-line-badges", "badges", String.valueOf(profile.badgeIds().size()));
        // The current time is passed in so playtime is computed as of this moment, then formatted
        // for display.
        plugin.messages().send(sender, "admin-info-line-playtime", "playtime", TimeUtil.formatDurationMillis(profile.currentPlaytimeMillis(System.currentTimeMillis())));
        plugin.messages().send(sender, "admin-info-line-last-seen", "last_seen", plugin.profiles().lastSeenLabel(profile));
        plugin.messages().send(sender, "admin-info-line-friends", "friends", String.valueOf(plugin.friends().friendCount(profile.uuid())));
        plugin.messages().send(sender, "admin-info-line-blocks", "blocks", String.valueOf(plugin.blocks().blockCount(profile.uuid())));
        plugin.messages().send(sender, "admin-info-line-stats", "kills", String.valueOf(profile.playerKills()), "deaths", String.valueOf(profile.deaths()), "mob_kills", String.valueOf(profile.mobKills()));
    }

    private void sendHelp(CommandSender sender) {
        plugin.messages().send(sender, "help-admin-header");
        plugin.messages().send(sender, "help-admin-reload");
        plugin.messages().send(sender, "help-admin-info");
        plugin.messages().send(sender, "help-admin-reset");
        plugin.messages().send(sender, "help-admin-debug");
        plugin.messages().send(sender, "help-admin-badge");
        plugin.messages().send(sender, "help-admin-friends");
        plugin.messages().send(sender, "help-admin-blocks");
    }

    /**
     * Case-insensitive prefix match, then duplicates removed, then a case-insensitive sort,
     * returned as a mutable ArrayList; an empty input matches every value. Example: values [reset,
     * reload, Reset] with input "RE" become lower "re", all three match, distinct keeps both
     * "reset" and "Reset" since it is case-sensitive, and the sort yields [reload, reset, Reset]
     * because the stable sort keeps equal-ignoring-case entries in their original order.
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

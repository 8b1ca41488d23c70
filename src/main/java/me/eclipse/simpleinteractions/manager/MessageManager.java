package me.eclipse.simpleinteractions.manager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;
import me.eclipse.simpleinteractions.util.TextUtil;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Loads and renders configured messages from {@code messages.yml}.
 */
public final class MessageManager {
    private final SimpleInteractionsPlugin plugin;
    private FileConfiguration messages;

    /**
     * @param plugin active plugin
     */
    public MessageManager(SimpleInteractionsPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    /** Reloads the messages file from disk. */
    public void reload() {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        if (!file.exists()) {
            plugin.saveResource("messages.yml", false);
        }
        YamlConfiguration configuration = new YamlConfiguration();
        try {
            configuration.load(file);
        } catch (IOException | InvalidConfigurationException exception) {
            throw new IllegalStateException("Unable to load messages.yml", exception);
        }
        messages = configuration;
    }

    /**
     * @return raw YAML configuration backing this manager
     */
    public FileConfiguration configuration() {
        return messages;
    }

    /**
     * Sends a configured message to a sender.
     *
     * @param sender command sender
     * @param path message path
     * @param placeholders optional alternating placeholder key/value pairs
     */
    public void send(CommandSender sender, String path, String... placeholders) {
        sender.sendMessage(message(path, placeholders));
    }

    /**
     * Builds a single configured message.
     *
     * @param path message path
     * @param placeholders optional alternating placeholder key/value pairs
     * @return colorized text
     */
    public String message(String path, String... placeholders) {
        String raw = messages.getString(path, "<red>Missing message: " + path);
        String prefix = messages.getString("prefix", "");
        raw = raw.replace("<prefix>", prefix);
        if (placeholders.length % 2 != 0) {
            throw new IllegalArgumentException("Placeholders must be provided as key/value pairs.");
        }
        for (int index = 0; index < placeholders.length; index += 2) {
            raw = raw.replace("<" + placeholders[index] + ">", placeholders[index + 1]);
        }
        return TextUtil.colorize(raw);
    }

    /**
     * Builds a configured string list, applying the same prefix and placeholder replacement as
     * {@link #message(String, String...)}.
     *
     * @param path message list path
     * @param placeholders optional alternating placeholder key/value pairs
     * @return colorized lines
     */
    public List<String> messageList(String path, String... placeholders) {
        List<String> rawList = messages.getStringList(path);
        List<String> lines = new ArrayList<>(rawList.size());
        for (String raw : rawList) {
            String prefix = messages.getString("prefix", "");
            String line = raw.replace("<prefix>", prefix);
            for (int index = 0; index < placeholders.length; index += 2) {
                line = line.replace("<" + placeholders[index] + ">", placeholders[index + 1]);
            }
            lines.add(TextUtil.colorize(line));
        }
        return lines;
    }
}

package me.eclipse.simpleinteractions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import me.eclipse.simpleinteractions.model.PlayerProfile;

import org.bukkit.ChatColor;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;
import standin.StandInPlayer;

/** Loads and enables the plugin on the stand-in server and drives it with console lines. */
abstract class PluginTestBase {
    @TempDir
    Path folder;
    Console console;
    SimpleInteractionsPlugin plugin;
    ByteArrayOutputStream output = new ByteArrayOutputStream();

    /** Starts the server; config holds only the config.yml keys a test changes, the rest are the code's defaults. */
    void start(String config) throws Exception {
        if (config != null) {
            write("config.yml", config);
        }
        console = new Console(folder.toFile(), new PrintStream(output, true));
        plugin = (SimpleInteractionsPlugin) console.server().plugin();
    }

    void start() throws Exception {
        start(null);
    }

    void restart() throws Exception {
        stop();
        start();
    }

    @AfterEach
    void stop() {
        if (console != null) {
            console.stop();
            assertEquals(List.of(), console.server().log().stream().filter(line -> line.startsWith("[SEVERE]")).toList());
            assertEquals(List.of(), printed().lines().filter(line -> line.contains("Missing message") || line.startsWith("Cannot run")).toList());
            console = null;
        }
    }

    void write(String file, String text) throws Exception {
        Files.createDirectories(dataFolder());
        Files.writeString(dataFolder().resolve(file), text);
    }

    Path dataFolder() {
        return folder.resolve("plugins/SimpleInteractions");
    }

    /** Runs each line with its tick, then waits until the database writes it queued have landed. */
    void run(String... lines) {
        for (String line : lines) {
            console.line(line);
            // A task queued on the plugin's single database thread runs after every write before it.
            plugin.database().shutdownCleanupAsync().join();
        }
    }

    void friends(String first, String second) {
        run(first + " /friends add " + second, second + " /friends accept " + first);
    }

    /** What the console printed so far. */
    String printed() {
        return output.toString();
    }

    StandInPlayer player(String name) {
        return console.server().player(name);
    }

    PlayerProfile profile(String name) {
        return plugin.profiles().findByName(name).orElseThrow();
    }

    List<String> said(String name) {
        return player(name).messages();
    }

    String last(String name) {
        List<String> messages = said(name);
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    List<String> consoleSaid() {
        return console.server().console().messages();
    }

    String message(String key, String... placeholders) {
        return ChatColor.stripColor(plugin.messages().message(key, placeholders));
    }

    /** The player's last line is that message, whatever value its placeholder took. */
    void assertLastIs(String name, String key, String placeholder) {
        String[] around = message(key, placeholder, "\n").split("\n", -1);
        String line = last(name);
        assertTrue(line.startsWith(around[0]) && line.endsWith(around[1]), line);
    }

    /** A list of messages.yml as the player reads it, one line each. */
    String lines(String key, String... placeholders) {
        return ChatColor.stripColor(String.join("\n", plugin.messages().messageList(key, placeholders)));
    }

    List<String> lastLines(String name, int count) {
        return said(name).subList(said(name).size() - count, said(name).size());
    }

    UUID uuid(String name) {
        return player(name).getUniqueId();
    }

    String title(String name) {
        return player(name).getOpenInventory() == null ? null : ChatColor.stripColor(player(name).getOpenInventory().getTitle());
    }

    ItemStack item(String name, int slot) {
        return player(name).getOpenInventory().getTopInventory().getItem(slot);
    }

    /** The name of the item in that slot of the player's open menu, or null for an empty slot. */
    String itemName(String name, int slot) {
        ItemStack item = item(name, slot);
        return item == null ? null : ChatColor.stripColor(item.getItemMeta().getDisplayName());
    }

    String lore(String name, int slot) {
        ItemMeta meta = item(name, slot).getItemMeta();
        return ChatColor.stripColor(String.join("\n", meta.getLore()));
    }
}

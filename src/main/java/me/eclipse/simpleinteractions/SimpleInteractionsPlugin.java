/*
 * Starts the plugin and holds the shared manager instances that commands, listeners and GUIs reach
 * through the accessor methods. onEnable writes missing resource files first. It then builds the
 * managers in dependency order, initializing the database before any manager that receives it,
 * registers commands and listeners, and loads state for players who were already online. onDisable
 * runs the reverse path: it unregisters placeholders, closes stats for cached online profiles,
 * saves profiles, then shuts the database down. reloadPluginData refreshes only the config-driven
 * parts and leaves the database-backed managers as they are.
 */
package me.eclipse.simpleinteractions;

import java.io.File;
import java.util.Objects;

import me.eclipse.simpleinteractions.command.FriendsCommand;
import me.eclipse.simpleinteractions.command.InteractionsAdminCommand;
import me.eclipse.simpleinteractions.command.InteractionsCommand;
import me.eclipse.simpleinteractions.command.ProfileCommand;
import me.eclipse.simpleinteractions.gui.GuiManager;
import me.eclipse.simpleinteractions.listener.BlockBreakListener;
import me.eclipse.simpleinteractions.listener.EntityKillListener;
import me.eclipse.simpleinteractions.listener.InventoryClickListener;
import me.eclipse.simpleinteractions.listener.InventoryCloseListener;
import me.eclipse.simpleinteractions.listener.InventoryDragListener;
import me.eclipse.simpleinteractions.listener.PlayerDeathListener;
import me.eclipse.simpleinteractions.listener.PlayerDropItemListener;
import me.eclipse.simpleinteractions.listener.PlayerFishListener;
import me.eclipse.simpleinteractions.listener.PlayerJoinListener;
import me.eclipse.simpleinteractions.listener.PlayerMoveListener;
import me.eclipse.simpleinteractions.listener.PlayerQuitListener;
import me.eclipse.simpleinteractions.manager.BadgeManager;
import me.eclipse.simpleinteractions.manager.BlockManager;
import me.eclipse.simpleinteractions.manager.DatabaseManager;
import me.eclipse.simpleinteractions.manager.FavoriteManager;
import me.eclipse.simpleinteractions.manager.FriendManager;
import me.eclipse.simpleinteractions.manager.InteractionManager;
import me.eclipse.simpleinteractions.manager.MessageManager;
import me.eclipse.simpleinteractions.manager.PlaceholderHook;
import me.eclipse.simpleinteractions.manager.PrivacyManager;
import me.eclipse.simpleinteractions.manager.ProfileManager;
import me.eclipse.simpleinteractions.manager.RequestManager;
import me.eclipse.simpleinteractions.manager.SettingsManager;
import me.eclipse.simpleinteractions.manager.StatsManager;
import me.eclipse.simpleinteractions.manager.TeleportManager;
import me.eclipse.simpleinteractions.util.CompatUtil;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class SimpleInteractionsPlugin extends JavaPlugin {

    /**
     * These fields stay null until onEnable assigns them, and the accessors below return them
     * directly, so a caller that runs before enabling finishes, or after it fails, gets null.
     */
    private MessageManager messageManager;
    private DatabaseManager databaseManager;
    private PrivacyManager privacyManager;
    private BadgeManager badgeManager;
    private ProfileManager profileManager;
    private SettingsManager settingsManager;
    private BlockManager blockManager;
    private FavoriteManager favoriteManager;
    private FriendManager friendManager;
    private RequestManager requestManager;
    private TeleportManager teleportManager;
    private StatsManager statsManager;
    private PlaceholderHook placeholderHook;
    private GuiManager guiManager;
    private InteractionManager interactionManager;

    @Override
    public void onEnable() {
        // Writes config.yml only when it is absent, as the helper calls do for the other two
        // files, so edited copies are kept. All three run before any manager is constructed, so
        // the files are on disk by then.
        saveDefaultConfig();
        saveResourceIfMissing("messages.yml");
        saveResourceIfMissing("badges.yml");

        this.messageManager = new MessageManager(this);
        this.databaseManager = new DatabaseManager(this);
        // The database is initialized before it is passed to the profile, settings, block,
        // favorite, friend and request managers.
        this.databaseManager.initialize();
        this.privacyManager = new PrivacyManager(this);
        this.badgeManager = new BadgeManager(this);
        // The profile manager receives the privacy manager, so the privacy manager has to be
        // created on the line above.
        this.profileManager = new ProfileManager(this, databaseManager, privacyManager);
        this.settingsManager = new SettingsManager(this, databaseManager);
        this.blockManager = new BlockManager(this, databaseManager);
        this.favoriteManager = new FavoriteManager(this, databaseManager);
        this.friendManager = new FriendManager(this, databaseManager);
        this.requestManager = new RequestManager(this, databaseManager);
        this.teleportManager = new TeleportManager(this);
        this.statsManager = new StatsManager(this);
        this.placeholderHook = new PlaceholderHook(this);
        this.guiManager = new GuiManager(this);
        this.interactionManager = new InteractionManager(this);

        // Commands and listeners are registered only after every manager exists, because each
        // handler receives the plugin and reaches managers through its accessors.
        registerCommands();
        registerListeners();

        // Players already online when the plugin enables, such as after a server reload, are not
        // joining at that point. Their settings and profiles are loaded here, and each loaded
        // profile is passed to statsManager.handleJoin.
        for (Player player : Bukkit.getOnlinePlayers()) {
            settingsManager.loadOrCreate(player);
            statsManager.handleJoin(profileManager.loadOrCreate(player));
        }

        // The placeholder hook is registered last, once the managers that placeholders read from
        // are built.
        placeholderHook.registerIfAvailable();
        logStartupCompatibility();
        getLogger().info("SimpleInteractions is ready.");
    }

    @Override
    public void onDisable() {
        // Every step is null-guarded because onDisable can run after an onEnable that stopped
        // partway and left later fields unassigned.
        if (placeholderHook != null) {
            placeholderHook.unregister();
        }
        if (profileManager != null && statsManager != null) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                // Only profiles that are currently cached get handleQuit, and this happens for
                // each online player before saveAllAsync is called.
                profileManager.getCached(player.getUniqueId()).ifPresent(statsManager::handleQuit);
            }
            profileManager.saveAllAsync();
        }
        if (databaseManager != null) {
            // The cleanup is started before shutdown is called on the same manager, so it is
            // queued while the database is still open.
            databaseManager.shutdownCleanupAsync();
            databaseManager.shutdown();
        }
    }

    /**
     * Rereads config.yml and makes the message and badge managers reload. It then unregisters the
     * placeholder hook and registers it again, so the hook is refreshed after the config has
     * changed. The managers are not rebuilt.
     */
    public void reloadPluginData() {
        reloadConfig();
        messageManager.reload();
        badgeManager.reload();
        placeholderHook.unregister();
        placeholderHook.registerIfAvailable();
    }

    /**
     * The path is a config key whose string value names a sound. The method does nothing when
     * sounds.enabled is false (true if the key is missing) or when CompatUtil.sound returns null
     * for that value. Volume and pitch are both fixed at 1.0.
     */
    public void playConfiguredSound(Player player, String path) {
        if (!getConfig().getBoolean("sounds.enabled", true)) {
            return;
        }
        Sound sound = CompatUtil.sound(getConfig().getString(path));
        if (sound == null) {
            return;
        }
        player.playSound(player.getLocation(), sound, 1.0F, 1.0F);
    }

    /**
     * Reads the config on every call, so logDebug follows a reload at once. The default is false
     * when the key is missing.
     */
    public boolean debugEnabled() {
        return getConfig().getBoolean("debug.enabled", false);
    }

    public void logDebug(String message) {
        if (debugEnabled()) {
            getLogger().info("[debug] " + message);
        }
    }

    public MessageManager messages() {
        return messageManager;
    }

    public DatabaseManager database() {
        return databaseManager;
    }

    public PrivacyManager privacy() {
        return privacyManager;
    }

    public BadgeManager badges() {
        return badgeManager;
    }

    public ProfileManager profiles() {
        return profileManager;
    }

    public SettingsManager settings() {
        return settingsManager;
    }

    public BlockManager blocks() {
        return blockManager;
    }

    public FavoriteManager favorites() {
        return favoriteManager;
    }

    public FriendManager friends() {
        return friendManager;
    }

    public RequestManager requests() {
        return requestManager;
    }

    public TeleportManager teleports() {
        return teleportManager;
    }

    public StatsManager stats() {
        return statsManager;
    }

    public PlaceholderHook placeholders() {
        return placeholderHook;
    }

    public GuiManager guis() {
        return guiManager;
    }

    public InteractionManager interactions() {
        return interactionManager;
    }

    /**
     * Each command object is set as both the executor and the tab completer of its command.
     * requireNonNull throws NullPointerException when getCommand returns null, which is the case
     * for a name that plugin.yml does not declare, and that aborts onEnable.
     */
    private void registerCommands() {
        InteractionsCommand interactionsCommand = new InteractionsCommand(this);
        FriendsCommand friendsCommand = new FriendsCommand(this);
        ProfileCommand profileCommand = new ProfileCommand(this);
        InteractionsAdminCommand adminCommand = new InteractionsAdminCommand(this);

        Objects.requireNonNull(getCommand("interactions")).setExecutor(interactionsCommand);
        Objects.requireNonNull(getCommand("interactions")).setTabCompleter(interactionsCommand);
        Objects.requireNonNull(getCommand("friends")).setExecutor(friendsCommand);
        Objects.requireNonNull(getCommand("friends")).setTabCompleter(friendsCommand);
        Objects.requireNonNull(getCommand("profile")).setExecutor(profileCommand);
        Objects.requireNonNull(getCommand("profile")).setTabCompleter(profileCommand);
        Objects.requireNonNull(getCommand("interactionsadmin")).setExecutor(adminCommand);
        Objects.requireNonNull(getCommand("interactionsadmin")).setTabCompleter(adminCommand);
    }

    private void registerListeners() {
        PluginManager pluginManager = getServer().getPluginManager();
        pluginManager.registerEvents(new PlayerJoinListener(this), this);
        pluginManager.registerEvents(new PlayerQuitListener(this), this);
        pluginManager.registerEvents(new PlayerDeathListener(this), this);
        pluginManager.registerEvents(new BlockBreakListener(this), this);
        pluginManager.registerEvents(new EntityKillListener(this), this);
        pluginManager.registerEvents(new PlayerMoveListener(this), this);
        pluginManager.registerEvents(new PlayerFishListener(this), this);
        pluginManager.registerEvents(new InventoryClickListener(this), this);
        pluginManager.registerEvents(new InventoryDragListener(this), this);
        pluginManager.registerEvents(new InventoryCloseListener(this), this);
        pluginManager.registerEvents(new PlayerDropItemListener(this), this);
    }

    /**
     * Logs three informational lines: the server family with its support label from CompatUtil,
     * the Bukkit version string, and whether PlaceholderAPI is enabled.
     */
    private void logStartupCompatibility() {
        String serverFamily = CompatUtil.serverFamily(getServer());
        getLogger().info("Detected server software: " + serverFamily + " (" + CompatUtil.serverSupportLabel(serverFamily) + ")");
        getLogger().info("Detected Bukkit API version: " + Bukkit.getBukkitVersion());
        getLogger().info("PlaceholderAPI support: " + (getServer().getPluginManager().isPluginEnabled("PlaceholderAPI") ? "available" : "not installed"));
    }

    /**
     * Bukkit's saveResource logs a warning when replace is false and the file already exists. The
     * existence check skips the call in that case, and a user's edited file is never touched.
     */
    private void saveResourceIfMissing(String resourcePath) {
        File file = new File(getDataFolder(), resourcePath);
        if (!file.exists()) {
            saveResource(resourcePath, false);
        }
    }
}

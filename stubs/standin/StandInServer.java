/*
 * Stand-in server, not a real one: the part of a Bukkit server that the plugin needs. It loads the
 * plugin from plugin.yml, dispatches commands and events, runs scheduled tasks tick by tick, checks
 * permissions against plugin.yml's defaults, keeps a flat world, and prints what players see.
 */
package standin;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server, PluginManager, BukkitScheduler {
    private final File folder;
    private final PrintStream out;
    private final StandInWorld world = new StandInWorld();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<RegisteredHandler> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    private final ConsoleSender console = new ConsoleSender();
    private final Logger logger = logger("Server");
    private long currentTick;
    private JavaPlugin plugin;

    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        plugins.put("PlaceholderAPI", new PresentPlugin("PlaceholderAPI"));
    }

    /** Creates the main class that plugin.yml names, with its commands and permissions, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin start() throws ReflectiveOperationException {
        Map<String, Object> yml;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            yml = new Yaml().load(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (java.io.IOException exception) {
            throw new IllegalStateException("Cannot read plugin.yml", exception);
        }
        PluginDescriptionFile description = new PluginDescriptionFile(
                String.valueOf(yml.get("name")), String.valueOf(yml.get("version")), String.valueOf(yml.get("main")));
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()), logger(description.getName()));
        // Commands are registered by name only, and plugin.yml's aliases, usage and per-command
        // permissions are not read, nor are the children of each permission.
        for (String name : ((Map<String, Object>) yml.getOrDefault("commands", Map.of())).keySet()) {
            commands.put(name.toLowerCase(Locale.ROOT), new PluginCommand(name, plugin));
        }
        ((Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of())).forEach((node, settings) ->
                permissionDefaults.put(node, String.valueOf(settings.getOrDefault("default", "op")).toLowerCase(Locale.ROOT)));
        plugins.put(description.getName(), plugin);
        Bukkit.setServer(this);
        logger.info("Enabling " + description.getName() + " v" + description.getVersion());
        plugin.setEnabled(true);
        return plugin;
    }

    /**
     * Only the plugin is disabled, and its scheduled tasks and event handlers stay registered,
     * whereas Bukkit cancels a disabled plugin's tasks and unregisters its listeners.
     */
    public void stop() {
        logger.info("Disabling " + plugin.getName());
        plugin.setEnabled(false);
    }

    /** One tick: the tasks that are due run, and about 50 ms pass. */
    public void tick() {
        currentTick++;
        List<Task> due = tasks.stream().filter(task -> task.due() <= currentTick).toList();
        tasks.removeAll(due);
        due.forEach(task -> task.runnable().run());
        try {
            Thread.sleep(50L);
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
        }
    }

    public StandInPlayer join(String name, boolean op, Collection<String> permissions) {
        StandInPlayer player = players.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new StandInPlayer(this,
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
        if (!player.isOnline()) {
            player.setRights(op, permissions);
            player.setOnline(true);
            print(player.getName() + " joined the game");
            callEvent(new PlayerJoinEvent(player));
        }
        return player;
    }

    public void quit(StandInPlayer player) {
        player.closeInventory();
        callEvent(new PlayerQuitEvent(player));
        player.setOnline(false);
        print(player.getName() + " left the game");
    }

    /** A player who joined since this server started, online or not. */
    public StandInPlayer player(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    public JavaPlugin plugin() {
        return plugin;
    }

    public ConsoleSender console() {
        return console;
    }

    public List<String> log() {
        return log;
    }

    public StandInWorld world() {
        return world;
    }

    boolean permitsByDefault(String node, boolean op) {
        return switch (permissionDefaults.getOrDefault(node, "op")) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "!op" -> !op;
            default -> op;
        };
    }

    Location spawn() {
        return new Location(world, 0.5D, 64.0D, 0.5D);
    }

    void print(String line) {
        out.println(line);
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException exception) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "'", exception);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
    }

    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand command = getPluginCommand(parts[0]);
        return command == null ? List.of() : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    @Override
    public String getName() {
        return "Bukkit stand-in";
    }

    @Override
    public String getBukkitVersion() {
        return "1.21.4-R0.1-SNAPSHOT";
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(StandInPlayer::isOnline).toList();
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.values().stream().filter(player -> player.isOnline() && player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayerExact(String name) {
        StandInPlayer player = player(name);
        return player != null && player.isOnline() ? player : null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst()
                .orElseGet(() -> new StandInPlayer(this, id, null));
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StandInInventory(owner, size, title);
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // Only public methods are found here and the owner argument is ignored, while Bukkit also
        // registers handlers declared non-public in the listener's own class.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new RegisteredHandler(listener, method, annotation.priority(), annotation.ignoreCancelled()));
            }
        }
        handlers.sort(Comparator.comparing(RegisteredHandler::priority));
    }

    /** Runs each handler whose event type fits, by priority; ignoreCancelled handlers skip cancelled events. */
    @Override
    public void callEvent(Event event) {
        for (RegisteredHandler handler : List.copyOf(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)
                    || handler.ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException exception) {
                logger.log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName(), exception.getCause());
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin found = getPlugin(name);
        return found != null && found.isEnabled();
    }

    @Override
    public BukkitTask runTask(Plugin owner, Runnable task) {
        return runTaskLater(owner, task, 1L);
    }

    /**
     * Tasks wait for calls to tick and run on the thread that calls it, and unlike Bukkit's, the
     * returned task offers no way to cancel it.
     */
    @Override
    public BukkitTask runTaskLater(Plugin owner, Runnable task, long delay) {
        tasks.add(new Task(currentTick + Math.max(1L, delay), task));
        return new BukkitTask() {
        };
    }

    private Logger logger(String name) {
        Logger named = Logger.getAnonymousLogger();
        named.setUseParentHandlers(false);
        named.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String line = "[" + record.getLevel() + "] [" + name + "] " + record.getMessage();
                log.add(line);
                print(line);
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(out);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return named;
    }

    private record RegisteredHandler(Listener listener, Method method, EventPriority priority, boolean ignoreCancelled) {
    }

    private record Task(long due, Runnable runnable) {
    }

    /** Another plugin that is present and enabled, known by name only. */
    private record PresentPlugin(String getName) implements Plugin {
        @Override
        public boolean isEnabled() {
            return true;
        }
    }

    /** The server console: may do everything, and keeps what it is told. */
    public final class ConsoleSender implements CommandSender {
        private final List<String> messages = new ArrayList<>();

        @Override
        public void sendMessage(String message) {
            String plain = org.bukkit.ChatColor.stripColor(message);
            messages.add(plain);
            print("console: " + plain);
        }

        /**
         * Every node is granted, even one whose plugin.yml default is false or not op, which
         * Bukkit's console, being op, would be refused.
         */
        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        public List<String> messages() {
            return messages;
        }
    }
}

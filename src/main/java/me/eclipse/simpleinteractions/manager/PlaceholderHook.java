package me.eclipse.simpleinteractions.manager;

import java.lang.reflect.Method;

import me.eclipse.simpleinteractions.SimpleInteractionsPlugin;
import me.eclipse.simpleinteractions.placeholder.SimpleInteractionsExpansion;

import org.bukkit.plugin.Plugin;

/**
 * Registers and unregisters the optional PlaceholderAPI bridge.
 *
 * <p>The expansion is registered and unregistered reflectively, and a missing
 * PlaceholderAPI class is caught so the plugin keeps running without it.</p>
 */
public final class PlaceholderHook {
    private final SimpleInteractionsPlugin plugin;
    private Object expansion;

    /**
     * @param plugin active plugin
     */
    public PlaceholderHook(SimpleInteractionsPlugin plugin) {
        this.plugin = plugin;
    }

    /** Registers the placeholder expansion when supported and enabled. */
    public void registerIfAvailable() {
        if (!plugin.getConfig().getBoolean("placeholderapi.enabled", true)) {
            plugin.getLogger().info("PlaceholderAPI support is disabled in config.yml.");
            return;
        }
        Plugin placeholderApi = plugin.getServer().getPluginManager().getPlugin("PlaceholderAPI");
        if (placeholderApi == null || !placeholderApi.isEnabled()) {
            plugin.getLogger().info("PlaceholderAPI not found. SimpleInteractions placeholders are disabled.");
            return;
        }
        try {
            expansion = new SimpleInteractionsExpansion(plugin);
            Method registerMethod = expansion.getClass().getMethod("register");
            registerMethod.invoke(expansion);
            plugin.getLogger().info("PlaceholderAPI detected. Registered SimpleInteractions placeholders.");
        } catch (ReflectiveOperationException | NoClassDefFoundError exception) {
            expansion = null;
            plugin.getLogger().warning("PlaceholderAPI was detected, but SimpleInteractions could not register its placeholders.");
        }
    }

    /** Unregisters the placeholder expansion when present. */
    public void unregister() {
        if (expansion == null) {
            return;
        }
        try {
            Method unregisterMethod = expansion.getClass().getMethod("unregister");
            unregisterMethod.invoke(expansion);
        } catch (ReflectiveOperationException ignored) {
        } finally {
            expansion = null;
        }
    }
}

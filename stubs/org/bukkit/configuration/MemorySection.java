/* Stand-in for the server API (Bukkit/Spigot/Paper): only the members the plugin calls. */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Values of a YAML mapping read by dotted paths. A getter with its own default returns that default
 * when the path is unset; one without asks the defaults section, where one is set.
 */
public class MemorySection implements ConfigurationSection {
    protected Map<String, Object> values = new LinkedHashMap<>();
    protected ConfigurationSection defaults;

    protected MemorySection() {
    }

    private MemorySection(Map<String, Object> values) {
        this.values = values;
    }

    /**
     * Unlike Bukkit's get, this never falls back to the defaults section; only the getters above
     * that check defaults do.
     */
    public Object get(String path) {
        Object current = values;
        for (String part : path.split("\\.")) {
            if (!(current instanceof Map<?, ?> map)) {
                return null;
            }
            current = map.get(part);
        }
        return current;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            keys.add(entry.getKey());
            if (deep && getConfigurationSection(entry.getKey()) != null) {
                for (String child : getConfigurationSection(entry.getKey()).getKeys(true)) {
                    keys.add(entry.getKey() + "." + child);
                }
            }
        }
        return keys;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        // Gives null when only the defaults hold the path, and the section made here has no
        // defaults; Bukkit returns a section that still reads the defaults.
        return get(path) instanceof Map<?, ?> map ? new MemorySection((Map<String, Object>) map) : null;
    }

    @Override
    public String getString(String path) {
        return get(path) == null && defaults != null ? defaults.getString(path) : getString(path, null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof Map ? def : value.toString();
    }

    @Override
    public List<String> getStringList(String path) {
        Object value = get(path);
        if (value == null && defaults != null) {
            return defaults.getStringList(path);
        }
        List<String> list = new ArrayList<>();
        if (value instanceof List<?> items) {
            for (Object item : items) {
                if (item != null && !(item instanceof Map) && !(item instanceof List)) {
                    list.add(item.toString());
                }
            }
        }
        return list;
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    @Override
    public int getInt(String path, int def) {
        return get(path) instanceof Number value ? value.intValue() : def;
    }

    @Override
    public long getLong(String path, long def) {
        return get(path) instanceof Number value ? value.longValue() : def;
    }
}

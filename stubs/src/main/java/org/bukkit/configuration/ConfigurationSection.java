// Stand-in for Paper's API: a section of a YAML configuration. Keys keep file order, paths use '.',
// nested maps are sections, and getX(path, def) gives def when the value is missing or of another
// type.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    protected final Map<String, Object> values = new LinkedHashMap<>();

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        values.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof ConfigurationSection section) {
                section.getKeys(true).forEach(child -> keys.add(key + "." + child));
            }
        });
        return keys;
    }

    public Object get(String path) {
        return get(path, null);
    }

    /**
     * An empty path looks up the key "" here, whereas Bukkit returns the section itself for an
     * empty path.
     */
    public Object get(String path, Object def) {
        ConfigurationSection section = this;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(section.values.get(keys[i]) instanceof ConfigurationSection child)) {
                return def;
            }
            section = child;
        }
        Object value = section.values.get(keys[keys.length - 1]);
        return value != null ? value : def;
    }

    /** Sets a value, creating the sections on its path; null removes it, and a map becomes a section. */
    public void set(String path, Object value) {
        ConfigurationSection section = this;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = section.values.get(keys[i]);
            if (!(next instanceof ConfigurationSection)) {
                if (value == null) {
                    return;
                }
                next = new ConfigurationSection();
                section.values.put(keys[i], next);
            }
            section = (ConfigurationSection) next;
        }
        String key = keys[keys.length - 1];
        if (value == null) {
            section.values.remove(key);
        } else if (value instanceof Map<?, ?> map) {
            ConfigurationSection child = new ConfigurationSection();
            map.forEach((childKey, childValue) -> child.set(String.valueOf(childKey), childValue));
            section.values.put(key, child);
        } else {
            section.values.put(key, value);
        }
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public boolean isSet(String path) {
        return contains(path);
    }

    public String getString(String path) {
        return getString(path, null);
    }

    /**
     * A value that is not a String gives def here, whereas Bukkit returns the toString of any
     * non-null value, so a number 5 reads as "5" there.
     */
    public String getString(String path, String def) {
        return get(path) instanceof String value ? value : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number value ? value.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number value ? value.doubleValue() : def;
    }

    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    public List<?> getList(String path) {
        return get(path) instanceof List<?> value ? value : null;
    }

    public List<String> getStringList(String path) {
        List<String> strings = new ArrayList<>();
        if (get(path) instanceof List<?> value) {
            for (Object item : value) {
                // Any non-null item is kept here, including maps and lists, whereas Bukkit keeps
                // only strings and primitive wrappers.
                if (item != null) {
                    strings.add(String.valueOf(item));
                }
            }
        }
        return strings;
    }

    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    /** Nested LinkedHashMaps of this section, for dumping. */
    protected Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> map.put(key, value instanceof ConfigurationSection section ? section.toMap() : value));
        return map;
    }
}

// Stand-in for the Bukkit API's FileConfiguration: a configuration over a map, with dotted paths,
// that is saved to a file. Its sections are configurations too.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;

@SuppressWarnings("unchecked")
public abstract class FileConfiguration implements ConfigurationSection {

    protected final Map<String, Object> map;

    protected FileConfiguration(Map<String, Object> map) {
        this.map = map;
    }

    public abstract void save(File file) throws IOException;

    /**
     * Defaults are never consulted, whereas Bukkit's get falls back to the default configuration.
     */
    public Object get(String path) {
        Object value = map;
        for (String key : path.split("\\.")) {
            value = value instanceof Map<?, ?> section ? section.get(key) : null;
        }
        return value;
    }

    @Override
    public void set(String path, Object value) {
        int dot = path.lastIndexOf('.');
        if (dot >= 0) {
            ConfigurationSection parent = getConfigurationSection(path.substring(0, dot));
            (parent != null ? parent : createSection(path.substring(0, dot))).set(path.substring(dot + 1), value);
        } else if (value == null) {
            map.remove(path);
        } else {
            map.put(path, value);
        }
    }

    /** Only the section's own keys. */
    @Override
    public Set<String> getKeys(boolean deep) {
        // The deep flag is ignored; in Bukkit, true also returns every nested path.
        return map.keySet();
    }

    public boolean isSet(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            values.forEach(value -> list.add(String.valueOf(value)));
        }
        return list;
    }

    public boolean getBoolean(String path) {
        return get(path) instanceof Boolean value && value;
    }

    public long getLong(String path) {
        return get(path) instanceof Number value ? value.longValue() : 0;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> section ? new YamlConfiguration((Map<String, Object>) section) : null;
    }

    public ConfigurationSection createSection(String path) {
        set(path, new LinkedHashMap<String, Object>());
        return getConfigurationSection(path);
    }
}

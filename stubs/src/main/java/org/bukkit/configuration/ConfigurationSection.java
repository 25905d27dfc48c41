// Stand-in for the Paper server API, written for the plug-in's tests and the stand-in server; not part of the plug-in jar.
package org.bukkit.configuration;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A section of a YAML document, answering dotted paths such as "Queue.Title.StayTicks". */
public class ConfigurationSection {

    private final Map<?, ?> values;

    public ConfigurationSection(Map<?, ?> values) {
        this.values = values;
    }

    /** The keys of this section; deep adds the dotted paths of everything below. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        values.forEach((key, value) -> {
            keys.add(String.valueOf(key));
            if (deep && value instanceof Map<?, ?> section) {
                new ConfigurationSection(section).getKeys(true).forEach(sub -> keys.add(key + "." + sub));
            }
        });
        return keys;
    }

    /**
     * An empty path looks up the key "" here, which usually gives null, whereas Bukkit returns the
     * section itself.
     */
    public Object get(String path) {
        Object current = values;
        for (String part : path.split("\\.")) {
            if (!(current instanceof Map<?, ?> section)) {
                return null;
            }
            current = section.get(part);
        }
        return current;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> section ? new ConfigurationSection(section) : null;
    }

    public boolean isString(String path) {
        return get(path) instanceof String;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof Map ? def : value.toString();
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean bool ? bool : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number number ? number.doubleValue() : def;
    }

    public List<String> getStringList(String path) {
        return list(path).stream()
                .filter(value -> value != null && !(value instanceof Map) && !(value instanceof List))
                .map(String::valueOf)
                .toList();
    }

    public List<Integer> getIntegerList(String path) {
        // Only numeric entries are kept, whereas Bukkit also parses string and character entries
        // into integers.
        return list(path).stream().filter(Number.class::isInstance).map(value -> ((Number) value).intValue()).toList();
    }

    private List<?> list(String path) {
        return get(path) instanceof List<?> list ? list : List.of();
    }
}

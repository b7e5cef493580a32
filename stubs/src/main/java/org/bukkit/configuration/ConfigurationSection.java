// Stand-in for Bukkit's ConfigurationSection, not the real one: a view of one YAML mapping.
package org.bukkit.configuration;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ConfigurationSection {

    private final Map<?, ?> values;

    public ConfigurationSection(Map<?, ?> values) {
        this.values = values;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return values.get(path) instanceof Map<?, ?> map ? new ConfigurationSection(map) : null;
    }

    /** The top-level keys only: the plugin asks for no deeper ones. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Object key : values.keySet()) keys.add(String.valueOf(key));
        return keys;
    }

    public List<String> getStringList(String path) {
        return values.get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }
}

// Stand-in for the Bukkit server API: a section of a YAML configuration.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigurationSection
{

    protected final Map<String, Object> map;

    public ConfigurationSection(Map<String, Object> map)
    {
        this.map = map;
    }

    /**
     * Paths are single keys here; Bukkit's sections split dotted paths such as auto.delay into
     * nested sections.
     */
    public Object get(String path)
    {
        return this.map.get(path);
    }

    public boolean getBoolean(String path)
    {
        return Boolean.TRUE.equals(get(path));
    }

    public int getInt(String path)
    {
        return get(path) instanceof Number ? ((Number) get(path)).intValue() : 0;
    }

    public void set(String path, Object value)
    {
        this.map.put(path, value);
    }

    public ConfigurationSection createSection(String path)
    {
        Map<String, Object> section = new LinkedHashMap<String, Object>();
        this.map.put(path, section);
        return new ConfigurationSection(section);
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path)
    {
        return get(path) instanceof Map ? new ConfigurationSection((Map<String, Object>) get(path)) : null;
    }
}

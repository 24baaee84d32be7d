// Stand-in for the Bukkit server API: a configuration read from and written to a YAML file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection
{

    private FileConfiguration(Map<String, Object> map)
    {
        super(map);
    }

    /**
     * An empty configuration when the file does not exist yet.
     */
    public static FileConfiguration load(File file) throws IOException
    {
        Map<String, Object> map = null;
        if (file.exists())
        {
            try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8))
            {
                map = new Yaml().load(in);
            }
        }
        return new FileConfiguration(map != null ? map : new LinkedHashMap<String, Object>());
    }

    public void save(File file) throws IOException
    {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8))
        {
            new Yaml(options).dump(this.map, out);
        }
    }
}

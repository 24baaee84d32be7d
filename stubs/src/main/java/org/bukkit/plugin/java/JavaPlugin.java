// Stand-in for the Bukkit server API: the base of a plug-in, with its server, config.yml and commands.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;

public class JavaPlugin
{

    private Server server;
    private File configFile;
    private FileConfiguration config;
    private boolean enabled;

    /**
     * The server hands in itself and the plug-in's data folder when it loads the plug-in.
     */
    public void init(Server server, File dataFolder)
    {
        this.server = server;
        this.configFile = new File(dataFolder, "config.yml");
    }

    public void onEnable()
    {
    }

    public void onDisable()
    {
    }

    public Server getServer()
    {
        return this.server;
    }

    public boolean isEnabled()
    {
        return this.enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public Command getCommand(String name)
    {
        return this.server.getCommand(name);
    }

    /**
     * Bukkit also sets the config.yml packed in the plug-in jar as defaults here; this stub reads
     * only the file in the data folder.
     */
    public FileConfiguration getConfig()
    {
        if (this.config == null)
        {
            reloadConfig();
        }
        return this.config;
    }

    public void reloadConfig()
    {
        try
        {
            this.config = FileConfiguration.load(this.configFile);
        } catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public void saveConfig()
    {
        try
        {
            getConfig().save(this.configFile);
        } catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }
}

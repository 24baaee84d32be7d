// Stand-in for the Bukkit server API: a server with one flat world that loads one plug-in from plugin.yml.
package org.bukkit;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.block.Biome;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.block.BlockEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server
{

    private final Logger logger = Logger.getAnonymousLogger();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Command> commands = new HashMap<String, Command>();
    private final File folder;
    private final String version;
    private final World world;
    private JavaPlugin plugin;

    /**
     * The server keeps its plugins/ folder in the given folder.
     */
    public Server(File folder, String version, Biome biome)
    {
        this.folder = folder;
        this.version = version;
        this.world = new World(biome);
    }

    public Logger getLogger()
    {
        return this.logger;
    }

    public PluginManager getPluginManager()
    {
        return this.pluginManager;
    }

    public BukkitScheduler getScheduler()
    {
        return this.scheduler;
    }

    public String getBukkitVersion()
    {
        return this.version;
    }

    /**
     * Bukkit has no getWorld() without a name; this stub keeps a single world.
     */
    public World getWorld()
    {
        return this.world;
    }

    public Command getCommand(String name)
    {
        return this.commands.get(name);
    }

    /**
     * Reads plugin.yml from the class path, creates its main class and its commands, and enables it.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin() throws ReflectiveOperationException
    {
        Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
        for (String name : declared.keySet())
        {
            this.commands.put(name, new Command(String.valueOf(declared.get(name).get("usage"))));
        }
        this.plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        this.plugin.init(this, new File(this.folder, "plugins/" + description.get("name")));
        this.pluginManager.enablePlugin(this.plugin);
        return this.plugin;
    }

    /**
     * Runs a command line as the sender typed it, without the slash.
     */
    public boolean dispatchCommand(CommandSender sender, String line)
    {
        String[] words = line.trim().split("\\s+");
        Command command = this.plugin.isEnabled() ? this.commands.get(words[0]) : null;
        if (command == null)
        {
            sender.sendMessage("Unknown command");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * Passes a break or burn to the listeners; unless one cancels it, the block turns to air.
     */
    public void destroy(BlockEvent event)
    {
        this.pluginManager.callEvent(event);
        if (!event.isCancelled())
        {
            event.getBlock().setTypeId(0);
        }
    }
}

package ObbeVia;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * The foregen command: regrows every recorded tree now, or with "reload" reads config.yml again.
 */
public class ForestGenerate implements CommandExecutor
{

    private final ObbeVia_2 plugin;

    public ForestGenerate(ObbeVia_2 plugin)
    {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
    {
        if (args.length == 1 && args[0].equalsIgnoreCase("reload"))
        {
            this.plugin.reload();
            sender.sendMessage("ObbeVia reloaded.");
            return true;
        }
        // Any other arguments give false, and the server then shows the command's usage.
        if (args.length > 0)
        {
            return false;
        }
        // As in the timed task, the entries stay in the map after generation.
        int grown = 0;
        for (Location l : this.plugin.TreesToRevive.keySet())
        {
            // generateTree gives false where no tree can grow, so grown can be less than the map's
            // size.
            if (l.getWorld().generateTree(l, this.plugin.TreesToRevive.get(l)))
            {
                grown++;
            }
        }
        sender.sendMessage(grown + " of " + this.plugin.TreesToRevive.size() + " trees regrown.");
        return true;
    }
}

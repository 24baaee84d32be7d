// Stand-in for the Bukkit server API: a command from plugin.yml, with its usage and executor.
package org.bukkit.command;

public class Command
{

    private final String usage;
    private CommandExecutor executor;

    public Command(String usage)
    {
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor)
    {
        this.executor = executor;
    }

    public boolean execute(CommandSender sender, String label, String[] args)
    {
        // A missing executor throws here; Bukkit falls back to the plug-in.
        if (this.executor.onCommand(sender, this, label, args))
        {
            return true;
        }
        sender.sendMessage(this.usage.replace("<command>", label));
        return false;
    }
}

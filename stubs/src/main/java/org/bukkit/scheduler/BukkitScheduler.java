// Stand-in for the Bukkit server API: runs plug-in tasks as server ticks pass, 20 a second.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler
{

    private static class Task
    {
        JavaPlugin plugin;
        Runnable task;
        long next, period;
    }

    private final List<Task> tasks = new ArrayList<Task>();
    private long tick;

    public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period)
    {
        Task t = new Task();
        t.plugin = plugin;
        t.task = task;
        t.next = this.tick + delay;
        t.period = period;
        this.tasks.add(t);
        // The id is the list size, so it can repeat after cancelTasks; Bukkit's task ids are
        // unique.
        return this.tasks.size();
    }

    public void cancelTasks(JavaPlugin plugin)
    {
        this.tasks.removeIf(t -> t.plugin == plugin);
    }

    /**
     * Lets the ticks pass one by one, running each task that is due.
     */
    public void runTicks(long ticks)
    {
        for (long end = this.tick + ticks; this.tick < end;)
        {
            this.tick++;
            for (Task t : new ArrayList<Task>(this.tasks))
            {
                if (t.next <= this.tick && this.tasks.contains(t))
                {
                    t.next += t.period;
                    t.task.run();
                }
            }
        }
    }
}

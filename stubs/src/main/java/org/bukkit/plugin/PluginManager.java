// Stand-in for the Bukkit server API: enables and disables plug-ins and passes events to their listeners.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager
{

    private static class Handler
    {
        JavaPlugin plugin;
        Listener listener;
        Method method;
    }

    private final List<Handler> handlers = new ArrayList<Handler>();

    public void registerEvents(Listener listener, JavaPlugin plugin)
    {
        // Bukkit also checks that each handler takes exactly one event parameter; here any
        // annotated public method counts.
        for (Method m : listener.getClass().getMethods())
        {
            if (m.isAnnotationPresent(EventHandler.class))
            {
                Handler h = new Handler();
                h.plugin = plugin;
                h.listener = listener;
                h.method = m;
                this.handlers.add(h);
            }
        }
        this.handlers.sort(Comparator.comparing(h -> h.method.getAnnotation(EventHandler.class).priority()));
    }

    /**
     * Runs the handlers that take this kind of event, from LOWEST to MONITOR.
     */
    public void callEvent(BlockEvent event)
    {
        for (Handler h : new ArrayList<Handler>(this.handlers))
        {
            if (h.method.getParameterTypes()[0].isInstance(event))
            {
                try
                {
                    h.method.invoke(h.listener, event);
                } catch (IllegalAccessException | InvocationTargetException e)
                {
                    // A handler's exception is thrown on here, whereas Bukkit logs it and goes on
                    // with the remaining handlers.
                    throw new IllegalStateException("Could not pass event to " + h.method, e);
                }
            }
        }
    }

    public void enablePlugin(JavaPlugin plugin)
    {
        if (!plugin.isEnabled())
        {
            plugin.setEnabled(true);
            plugin.onEnable();
        }
    }

    /**
     * Drops the plug-in's listeners and tasks, so that enabling it again does not double them.
     */
    public void disablePlugin(JavaPlugin plugin)
    {
        if (plugin.isEnabled())
        {
            plugin.setEnabled(false);
            plugin.onDisable();
            this.handlers.removeIf(h -> h.plugin == plugin);
            plugin.getServer().getScheduler().cancelTasks(plugin);
        }
    }
}

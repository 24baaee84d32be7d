// Stand-in for a Minecraft server's console: starts the stand-in server with the plug-in and plays
// the world's events from lines of standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Console
{

    public static void main(String[] args) throws Exception
    {
        Server server = new Server(new File("."), args.length > 0 ? args[0] : "1.2.5-R4.0",
                Biome.valueOf(args.length > 1 ? args[1] : "PLAINS"));
        JavaPlugin plugin = server.loadPlugin();
        World world = server.getWorld();
        CommandSender console = System.out::println;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");)
        {
            String[] w = line.trim().split("\\s+");
            try
            {
                switch (w[0])
                {
                    case "":
                        break;
                    case "tree":
                        int x = Integer.parseInt(w[1]), z = Integer.parseInt(w[2]), y = world.getMaxHeight();
                        while (y > 0 && world.getBlockAt(x, y - 1, z).getTypeId() == 0)
                        {
                            y--;
                        }
                        TreeType type = TreeType.valueOf(w.length > 3 ? w[3] : "TREE");
                        System.out.println(world.generateTree(new Location(world, x, y, z), type) ? "Tree grew" : "No tree grew");
                        break;
                    case "break":
                        server.destroy(new BlockBreakEvent(block(world, w)));
                        break;
                    case "burn":
                        server.destroy(new BlockBurnEvent(block(world, w)));
                        break;
                    case "wait":
                        server.getScheduler().runTicks(Long.parseLong(w[1]) * 1200);
                        break;
                    case "blocks":
                        List<Block> blocks = world.getChangedBlocks();
                        for (Block b : blocks)
                        {
                            System.out.println(b.getX() + " " + b.getY() + " " + b.getZ() + " " + b.getTypeId() + ":" + b.getData());
                        }
                        System.out.println(blocks.size() + " blocks");
                        break;
                    default:
                        server.dispatchCommand(console, line);
                }
            } catch (IllegalArgumentException | IndexOutOfBoundsException e)
            {
                System.out.println("Bad line: " + line);
            }
        }
        server.getPluginManager().disablePlugin(plugin);
    }

    private static Block block(World world, String[] w)
    {
        return world.getBlockAt(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
    }
}

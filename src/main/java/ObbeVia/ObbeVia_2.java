/*
 * Fells and regrows trees on a Bukkit server. When a log with two logs above it is broken,
 * OnTryTreeCut counts the logs and leaves nearby. It then gathers the connected tree with
 * searchBlock, clears it, rotates each captured block with block.fall toward a random side and
 * places it again, optionally dropping or scattering leaves. Separately, OnBlockBreak and
 * OnBlockBurn store the location of a broken or burnt base log with a tree type in TreesToRevive,
 * and a repeating task started in onEnable generates a tree at every stored location. Settings are
 * copied from the config once per enable, so changes need reload.
 */
package ObbeVia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.bukkit.Location;
import org.bukkit.TreeType;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class ObbeVia_2 extends JavaPlugin implements Listener
{

    /**
     * Shared by the break and burn listeners, which add entries, and the repeating task, which
     * reads them; all run on the server thread because the task is scheduled synchronously. Keys
     * are block locations, so a second record at the same spot replaces the stored type.
     */
    public HashMap<Location, TreeType> TreesToRevive = new HashMap<Location, TreeType>();
    /**
     * Copied from the config in onEnable; these flags keep their values until the plugin is
     * enabled again.
     */
    private boolean treefall;
    private boolean phisic;
    private boolean leafs;
    private boolean cut;
    private boolean remove;
    private boolean alert;
    
    /**
     * Block type ids that isAir counts as free space and that getAirBlock may stop on when
     * leaf-cut is on.
     */
    private final List<Integer> cutable = Arrays.asList(
            6, 18, 30, 31, 32, 37, 38, 39, 40, 50, 51, 55, 59,75, 79, 77, 78, 92, 104, 105, 106, 111, 115, 127, 131, 132);

    @Override
    public void onEnable()
    {
        FileConfiguration config = getConfig();
        // A missing enable key means there is no config yet, so defaults are written and the
        // plugin carries on enabled. An explicit false disables it and returns before any
        // listener, task or command is set up.
        if (config.get("enable") == null)
        {
            defaultConfig();
        } else
        {
            if (!config.getBoolean("enable"))
            {
                this.getServer().getPluginManager().disablePlugin(this);
                return;
            }
        }
        ConfigurationSection c;
        // Both sections are read without a null check, so a saved config must contain treefall and
        // auto.
        c = config.getConfigurationSection("treefall");
        this.treefall = c.getBoolean("enable");
        this.phisic = c.getBoolean("phisic");
        this.leafs = c.getBoolean("leaf-random");
        this.cut = c.getBoolean("leaf-cut");
        this.remove = c.getBoolean("leaf-remove");
        c = config.getConfigurationSection("auto");
        this.alert = c.getBoolean("server-alert");
        if (c.getBoolean("enable"))
        {
            // The delay is multiplied by 1200 ticks, one minute at 20 ticks per second, so the
            // default 30 gives 36000 ticks before the first run and between runs. The task does
            // not remove entries, so every stored location is passed to generateTree on each run.
            this.getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable()
            {

                @Override
                public void run()
                {
                    for (Location l : ObbeVia_2.this.TreesToRevive.keySet())
                    {
                        l.getWorld().generateTree(l, ObbeVia_2.this.TreesToRevive.get(l));
                    }
                }
            }, c.getInt("delay") * 1200, c.getInt("delay") * 1200);
        }
        this.getServer().getPluginManager().registerEvents(this, this);
        // getCommand returns null unless foregen is declared in the plugin description.
        getCommand("foregen").setExecutor(new ForestGenerate(this));
        this.getServer().getLogger().severe("ObbeVia enabled!");
    }

    @Override
    public void onDisable()
    {
        this.getServer().getLogger().severe("ObbeVia disabled!");
    }

    /**
     * Rereads the file, then disables and enables the plugin so onEnable runs again and copies the
     * new values into the flags.
     */
    public void reload()
    {
        reloadConfig();
        this.getServer().getPluginManager().disablePlugin(this);
        this.getServer().getPluginManager().enablePlugin(this);
    }

    /**
     * Builds the default layout in memory and writes it to disk; onEnable calls it only when the
     * enable key is absent and then reads these same values back.
     */
    private void defaultConfig()
    {
        FileConfiguration config = getConfig();
        config.set("enable", true);
        ConfigurationSection c;
        c = config.createSection("auto");
        c.set("enable", false);
        c.set("server-alert", true);
        c.set("delay", 30);
        c = config.createSection("treefall");
        c.set("enable", true);
        c.set("phisic", true);
        c.set("leaf-random", true);
        c.set("leaf-cut", true);
        c.set("leaf-remove", true);
        saveConfig();
    }

    // True if any log or leaf lies in the 15x15 layer around the block
    private boolean layerHasTree(Block b)
    {
        boolean found = false;
        r1:
        for (int x = -7; x <= 7; x++)
        {
            for (int z = -7; z <= 7; z++)
            {
                if (b.getRelative(x, 0, z).getTypeId() == 17 || b.getRelative(x, 0, z).getTypeId() == 18)
                {
                    found = true;
                    break r1;
                }
            }
        }
        return found;
    }

    /**
     * Picks the regrowth tree from the log's data. Data 0 depends on the biome (SWAMPLAND gives
     * SWAMP, RAINFOREST gives BIG_TREE, otherwise TREE). Data 1 and 3 each choose between two
     * types with a fresh Random, 2 gives BIRCH and any other value gives TREE.
     */
    private TreeType getTree(Block b)
    {
        switch (b.getData())
        {
            case 0:
                switch (b.getBiome())
                {
                    case SWAMPLAND:
                        return TreeType.SWAMP;
                    case RAINFOREST:
                        return TreeType.BIG_TREE;
                    default:
                        return TreeType.TREE;
                }
            case 1:
                if (new Random().nextBoolean())
                {
                    return TreeType.REDWOOD;
                } else
                {
                    return TreeType.TALL_REDWOOD;
                }
            case 2:
                return TreeType.BIRCH;
            case 3:
                if (new Random().nextBoolean())
                {
                    return TreeType.SMALL_JUNGLE;
                } else
                {
                    return TreeType.JUNGLE_BUSH;
                }
            default:
                return TreeType.TREE;
        }
    }

    /**
     * Maps the block's biome straight to a tree type without looking at block data; biomes not
     * listed give TREE.
     */
    private TreeType getBiomTree(Block b)
    {
        switch (b.getBiome())
        {
            case SWAMPLAND:
                return TreeType.SWAMP;
            case RAINFOREST:
                return TreeType.BIG_TREE;
            case BEACH:
                return TreeType.JUNGLE_BUSH;
            case DESERT:
                return TreeType.JUNGLE_BUSH;
            case DESERT_HILLS:
                return TreeType.JUNGLE_BUSH;
            case EXTREME_HILLS:
                return TreeType.TREE;
            case FOREST_HILLS:
                return TreeType.TREE;
            case PLAINS:
                return TreeType.TREE;
            case RIVER:
                return TreeType.TREE;
            case SMALL_MOUNTAINS:
                return TreeType.TREE;
            case SEASONAL_FOREST:
                return TreeType.BIG_TREE;
            case FOREST:
                return TreeType.BIG_TREE;
            case FROZEN_OCEAN:
                return TreeType.REDWOOD;
            case FROZEN_RIVER:
                return TreeType.REDWOOD;
            case ICE_DESERT:
                return TreeType.REDWOOD;
            case TAIGA_HILLS:
                return TreeType.REDWOOD;
            case TUNDRA:
                return TreeType.REDWOOD;
            case ICE_MOUNTAINS:
                return TreeType.TALL_REDWOOD;
            case ICE_PLAINS:
                return TreeType.TALL_REDWOOD;
            case TAIGA:
                return TreeType.TALL_REDWOOD;
            case JUNGLE_HILLS:
                return TreeType.SMALL_JUNGLE;
            case JUNGLE:
                return TreeType.JUNGLE;
            case HELL:
                return TreeType.RED_MUSHROOM;
            case MUSHROOM_ISLAND:
                return TreeType.BROWN_MUSHROOM;
            case MUSHROOM_SHORE:
                return TreeType.BROWN_MUSHROOM;
            case OCEAN:
                return TreeType.SWAMP;
            case SHRUBLAND:
                return TreeType.SWAMP;
            case SKY:
                return TreeType.SWAMP;
            default:
                return TreeType.TREE;
        }
    }

    /**
     * Wraps b as an offset from start, so bl.contains compares positions relative to the cut log
     * rather than world coordinates.
     */
    private static block toblock(Block b, Block start)
    {
        return new block(start, b);
    }

    /**
     * Euclidean distance rounded down: a difference of (3, 4, 0) gives 5, and (1, 1, 1) gives
     * floor(1.73) = 1.
     */
    private static int distans(Block a, Block b)
    {
        return (int) Math.floor(Math.sqrt((a.getX() - b.getX()) * (a.getX() - b.getX()) + (a.getY() - b.getY()) * (a.getY() - b.getY()) + (a.getZ() - b.getZ()) * (a.getZ() - b.getZ())));
    }

    // Collects the connected logs and leaves of the tree, relative to start
    private void searchBlock(Block start, Block current, Block LastLog, List<block> bl, boolean[] abort)
    {
        // The flag is a one-element array so that a stop found deep in the recursion is seen by
        // every pending branch and by the caller.
        if (abort[0])
        {
            return;
        }
        // Non-log blocks are kept only near the last log on the current path: closer than 5, or
        // closer than 7 when the cut log has data 3 and stands in the 3x3 columns around LastLog.
        if (current.getTypeId() != 17)
        {
            if (start.getData() == 3 && ((start.getZ() == LastLog.getZ() - 1 || start.getZ() == LastLog.getZ() || start.getZ() == LastLog.getZ() + 1)) && ((start.getX() == LastLog.getX() - 1 || start.getX() == LastLog.getX() || start.getX() == LastLog.getX() + 1)))
            {
                if (distans(current, LastLog) >= 7)
                {
                    return;
                }
            } else if (distans(current, LastLog) >= 5)
            {
                return;
            }
        }
        // Leaves must match the cut log's data in their low two bits, and logs must match it
        // exactly, so touching trees with other data are not gathered. Example: leaf data 6 next
        // to a log of data 2 gives 6 % 4 = 2 and is kept.
        if ((current.getTypeId() == 18 && current.getData() % 4 != start.getData()) || (current.getTypeId() == 17 && current.getData() != start.getData()))
        {
            return;
        }
        if (!bl.contains(toblock(current, start)))
        {
            bl.add(toblock(current, start));
        }
        // LastLog is a parameter, so this update only affects this call and the branches started
        // from it.
        if (current.getTypeId() == 17)
        {
            LastLog = current;
        }
        // A log off the trunk column that has two more logs stacked under it is treated as a
        // neighbouring trunk: the search stops there and the tree is not felled.
        if (current.getTypeId() == 17 && (start.getX() != current.getX() || start.getZ() != current.getZ()))
        {
            boolean cont = true;
            if (current.getData() == 3 && ((start.getZ() == current.getZ() - 1 || start.getZ() == current.getZ() || start.getZ() == current.getZ() + 1)) && ((start.getX() == current.getX() - 1 || start.getX() == current.getX() || start.getX() == current.getX() + 1)))
            {
                cont = false;
            }
            if (current.getRelative(0, -1, 0).getTypeId() == 17 && current.getRelative(0, -2, 0).getTypeId() == 17 && cont)
            {
                abort[0] = true;
                return;
            }
        }
        // Recursion follows the four horizontal neighbours and the one above, never downward, and
        // only into logs or leaves not yet in bl. Stack depth grows with the number of blocks
        // reached along one path.
        int x, y, z;
        x = -1;
        y = 0;
        z = 0;
        if (!bl.contains(toblock(current.getRelative(x, y, z), start)) && (current.getRelative(x, y, z).getTypeId() == 17 || current.getRelative(x, y, z).getTypeId() == 18))
        {
            searchBlock(start, current.getRelative(x, y, z), LastLog, bl, abort);
        }
        x = 1;
        y = 0;
        z = 0;
        if (!bl.contains(toblock(current.getRelative(x, y, z), start)) && (current.getRelative(x, y, z).getTypeId() == 17 || current.getRelative(x, y, z).getTypeId() == 18))
        {
            searchBlock(start, current.getRelative(x, y, z), LastLog, bl, abort);
        }
        x = 0;
        y = 0;
        z = -1;
        if (!bl.contains(toblock(current.getRelative(x, y, z), start)) && (current.getRelative(x, y, z).getTypeId() == 17 || current.getRelative(x, y, z).getTypeId() == 18))
        {
            searchBlock(start, current.getRelative(x, y, z), LastLog, bl, abort);
        }
        x = 0;
        y = 0;
        z = 1;
        if (!bl.contains(toblock(current.getRelative(x, y, z), start)) && (current.getRelative(x, y, z).getTypeId() == 17 || current.getRelative(x, y, z).getTypeId() == 18))
        {
            searchBlock(start, current.getRelative(x, y, z), LastLog, bl, abort);
        }
        x = 0;
        y = 1;
        z = 0;
        if (!bl.contains(toblock(current.getRelative(x, y, z), start)) && (current.getRelative(x, y, z).getTypeId() == 17 || current.getRelative(x, y, z).getTypeId() == 18))
        {
            searchBlock(start, current.getRelative(x, y, z), LastLog, bl, abort);
        }
    }

    private void delLeafs(List<block> bl)
    {
        for (block b : bl)
        {
            if (b.getId() != 17)
            {
                bl.remove(b);
            }
        }
    }

    /**
     * Type 0 and every id in cutable count as free; used to decide where rotated blocks can be
     * placed.
     */
    private boolean isAir(Block b)
    {
        if (b.getTypeId() == 0)
        {
            return true;
        }
        if (cutable.contains(b.getTypeId()))
        {
            return true;
        }
        return false;
    }

    /**
     * Climbs from b to the first type 0 block, or with leaf-cut on also to a cutable id, and stops
     * once y passes 256. Example: with b at y 64, and 64 and 65 filled, the block at y 66 is
     * returned; a free b is returned as is.
     */
    private Block getAirBlock(Block b)
    {
        Block r = b;
        if (!cut)
        {
            while (r.getTypeId() != 0 && r.getY() <= 256)
            {
                r = r.getRelative(0, 1, 0);
            }
        } else
        {
            while (r.getTypeId() != 0 && !cutable.contains(r.getTypeId()) && r.getY() <= 256)
            {
                r = r.getRelative(0, 1, 0);
            }
        }
        return r;
    }

    /**
     * Fells the tree the broken log belongs to. It runs at MONITOR priority, after other listeners
     * have decided whether to cancel.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void OnTryTreeCut(BlockBreakEvent e)
    {
        if (e.getBlock().getTypeId() != 17)
        {
            return;
        }
        if (e.isCancelled())
        {
            return;
        }
        if (!treefall)
        {
            return;
        }
        // The broken log must stand on type 3, 2 or another log and have two logs straight above
        // it; otherwise the break stays a plain break.
        if (e.getBlock().getRelative(0, -1, 0).getTypeId() != 3 && e.getBlock().getRelative(0, -1, 0).getTypeId() != 2 && e.getBlock().getRelative(0, -1, 0).getTypeId() != 17)
        {
            return;
        }
        if (e.getBlock().getRelative(0, 1, 0).getTypeId() != 17)
        {
            return;
        }
        if (e.getBlock().getRelative(0, 2, 0).getTypeId() != 17)
        {
            return;
        }
        // Counts over the 15x15 area centred on the cut log. Every (x, z) column climbs to the
        // same height, because the layer test always looks at the layer around the trunk column.
        int leaf = 0;
        int log = 0;
        for (int x = -7; x <= 7; x++)
        {
            for (int z = -7; z <= 7; z++)
            {
                // The scan climbs from the cut block for as long as layerHasTree finds any log or
                // leaf in the layer. It stops at the first empty 15x15 layer, so a gap in the
                // canopy cuts the count short.
                for (int y = 0; layerHasTree(e.getBlock().getRelative(0, y, 0)); y++)
                {
                    if (e.getBlock().getRelative(x, y, z).getTypeId() == 17)
                    {
                        log++;
                    } else if (e.getBlock().getRelative(x, y, z).getTypeId() == 18)
                    {
                        leaf++;
                    }
                }
            }
        }
        List<block> tree = new ArrayList<block>();
        // At least 3 logs and 30 leaves are needed; smaller growths are left standing.
        if (log >= 3 && leaf >= 30)
        {
            BlockFace bf;
            // nextInt() % 4 lies in -3..3, so its absolute value is 0..3.
            switch (Math.abs(new Random().nextInt() % 4))
            {
                case 0:
                    bf = BlockFace.EAST;
                    break;
                case 1:
                    bf = BlockFace.NORTH;
                    break;
                case 2:
                    bf = BlockFace.WEST;
                    break;
                case 3:
                    bf = BlockFace.SOUTH;
                    break;
                default:
                    bf = BlockFace.NORTH;
            }
            // Data of the cut log; it gets orientation bits below and is used for every placed log
            // and for the scattered leaves.
            byte logType = e.getBlock().getData();
            boolean[] stop = {false};
            // The search runs before any block changes, so an abort leaves the world untouched.
            searchBlock(e.getBlock(), e.getBlock(), e.getBlock(), tree, stop);
            if (stop[0])
            {
                return;
            }

            // Sideways log orientation bits, not used by 1.1 and 1.2 servers
            if (bf == BlockFace.SOUTH || bf == BlockFace.NORTH)
            {
                if (!this.getServer().getBukkitVersion().startsWith("1.2") && !this.getServer().getBukkitVersion().startsWith("1.1"))
                {
                    // Example: data 2 becomes 6 here, and 10 in the branch below.
                    logType += 4;
                }
            } else
            {
                if (!this.getServer().getBukkitVersion().startsWith("1.2") && !this.getServer().getBukkitVersion().startsWith("1.1"))
                {
                    logType += 8;
                }
            }
            // Each block is cleared through its unrotated offset, which still points at its
            // original spot, and only then rotated.
            for (block b : tree)
            {
                b.fromthis(e.getBlock()).setTypeId(0);
            }
            for (block b : tree)
            {
                b.fall(bf);
            }
            // Either leaf option drops leaves from the list, so only logs are set down again.
            if (remove || leafs)
            {
                List<block> tmp = new ArrayList<block>();
                for (block b : tree)
                {
                    if (b.getId() == 17)
                    {
                        tmp.add(b);
                    }
                }
                tree = tmp;
            }
            // With physics each rotated block is placed on its own: a free spot drops to rest on
            // the first non-free block beneath, and a filled spot climbs to the first free one
            // above. A column that is free all the way down to y 0 is skipped.
            if (phisic)
            {
                for (block b : tree)
                {
                    Block bl = b.fromthis(e.getBlock());
                    if (isAir(bl))
                    {
                        while (isAir(bl) && bl.getY() > 0)
                        {
                            bl = bl.getRelative(0, -1, 0);
                        }
                        if (bl.getY() == 0)
                        {
                            continue;
                        }
                        bl = bl.getRelative(0, 1, 0);
                    } else
                    {
                        bl = getAirBlock(bl);
                    }
                    // The false argument sets the block without a physics update on its
                    // neighbours.
                    bl.setTypeIdAndData(b.getId(), b.getId() == 17 ? logType : b.getData(), false);
                }
            } else
            {
                // Without physics the rotated shape moves as one piece: its base rises a block at
                // a time until every offset lands on free space.
                Block start = e.getBlock();
                for (int i = 0; i < tree.size(); i++)
                {
                    if (start.getY() < start.getWorld().getMaxHeight())
                    {
                        if (!isAir(tree.get(i).fromthis(start)))
                        {
                            start = start.getRelative(0, 1, 0);
                            // Every block is checked again against the raised base.
                            i = -1;
                        }
                    } else
                    {
                        // At the world's max height the method returns without placing the tree.
                        return;
                    }
                }
                for (block b : tree)
                {
                    if (isAir(b.fromthis(start)))
                    {
                        b.fromthis(start).setTypeIdAndData(b.getId(), b.getId() == 17 ? logType : b.getData(), false);
                    }
                }
            }
            // Scatters as many leaves as were counted, each at a random offset around the cut log:
            // first raised to the first type 0 block, then lowered while the block beneath is type
            // 0.
            if (leafs && !remove)
            {
                Random rand = new Random();
                // The spread is quartered for data 3 with 13 or more logs: 20 logs give 20 / 4 =
                // 5, so the range below is 5 + 5 = 10.
                if ((logType & 3) == 3 && log >= 13)
                {
                    log = log / 4;
                }
                for (int i = 0; i < leaf; i++)
                {
                    // nextInt() % (log + 5) can be negative, so with a range of 10 each horizontal
                    // offset lies in -9..9.
                    Location loc = e.getBlock().getRelative(rand.nextInt() % (log + 5), 0, rand.nextInt() % (log + 5)).getLocation();
                    while (loc.getBlock().getTypeId() != 0)
                    {
                        loc.setY(loc.getY() + 1);
                    }
                    while (loc.getBlock().getRelative(0, -1, 0).getTypeId() == 0)
                    {
                        loc.setY(loc.getY() - 1);
                    }
                    // Leaves take the low two bits of the log's data, the same species test
                    // searchBlock uses, and are set with physics applied.
                    loc.getBlock().setTypeIdAndData(18, (byte) (logType & 3), true);
                }
            }
        }
    }

    /**
     * Records a stump for regrowth: the broken log must sit on type 3, and each of the two blocks
     * above must be a log or type 0. It runs at LOW priority and checks neither cancellation nor
     * the treefall flag.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void OnBlockBreak(BlockBreakEvent e)
    {
        if (e.getBlock().getTypeId() != 17)
        {
            return;
        }
        // getLocation returns a new Location, so moving its y leaves the event block alone.
        Location b = e.getBlock().getLocation();
        b.setY(e.getBlock().getY() - 1);
        if (e.getBlock().getWorld().getBlockAt(b).getTypeId() != 3)
        {
            return;
        }
        b.setY(b.getY() + 2);
        if (e.getBlock().getWorld().getBlockAt(b).getTypeId() != 17 && e.getBlock().getWorld().getBlockAt(b).getTypeId() != 0)
        {
            return;
        }
        b.setY(b.getY() + 1);
        if (e.getBlock().getWorld().getBlockAt(b).getTypeId() != 17 && e.getBlock().getWorld().getBlockAt(b).getTypeId() != 0)
        {
            return;
        }
        if (alert)
        {
            this.getServer().getLogger().severe("Tree cuted at " + e.getBlock().getX() + " " + e.getBlock().getY() + " " + e.getBlock().getZ());
        }
        TreesToRevive.put(e.getBlock().getLocation(), getTree(e.getBlock()));
    }

    /**
     * Uses the same stump test as OnBlockBreak for burnt logs, but always stores TreeType.TREE;
     * LOWEST priority runs it before other burn listeners.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void OnBlockBurn(BlockBurnEvent e)
    {
        if (e.getBlock().getTypeId() != 17)
        {
            return;
        }
        Location b = e.getBlock().getLocation();
        b.setY(e.getBlock().getY() - 1);
        if (e.getBlock().getWorld().getBlockAt(b).getTypeId() != 3)
        {
            return;
        }
        b.setY(b.getY() + 2);
        if (e.getBlock().getWorld().getBlockAt(b).getTypeId() != 17 && e.getBlock().getWorld().getBlockAt(b).getTypeId() != 0)
        {
            return;
        }
        b.setY(b.getY() + 1);
        if (e.getBlock().getWorld().getBlockAt(b).getTypeId() != 17 && e.getBlock().getWorld().getBlockAt(b).getTypeId() != 0)
        {
            return;
        }
        if (alert)
        {
            this.getServer().getLogger().severe("Tree Burned at " + e.getBlock().getX() + " " + e.getBlock().getY() + " " + e.getBlock().getZ());
        }
        TreesToRevive.put(e.getBlock().getLocation(), TreeType.TREE);
    }
}

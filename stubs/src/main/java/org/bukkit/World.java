// Stand-in for the Bukkit server API: a flat world of grass at y 63 and dirt below, with one biome.
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;

public class World
{

    /**
     * Blocks that differ from the flat ground, keyed by x, y, z, as {id, data}.
     */
    private final Map<List<Integer>, int[]> changed = new HashMap<List<Integer>, int[]>();
    private final Biome biome;

    public World(Biome biome)
    {
        this.biome = biome;
    }

    private static int[] ground(int y)
    {
        return new int[] {y == 63 ? 2 : (y >= 0 && y < 63 ? 3 : 0), 0};
    }

    public int[] get(int x, int y, int z)
    {
        int[] b = this.changed.get(Arrays.asList(x, y, z));
        return b != null ? b : ground(y);
    }

    public void set(int x, int y, int z, int id, int data)
    {
        if (y < 0 || y >= getMaxHeight())
        {
            return;
        }
        if (Arrays.equals(ground(y), new int[] {id, data}))
        {
            this.changed.remove(Arrays.asList(x, y, z));
        } else
        {
            this.changed.put(Arrays.asList(x, y, z), new int[] {id, data});
        }
    }

    /**
     * Every block that differs from the flat ground, sorted by y, x, z.
     */
    public List<Block> getChangedBlocks()
    {
        List<Block> list = new ArrayList<Block>();
        for (List<Integer> k : this.changed.keySet())
        {
            list.add(getBlockAt(k.get(0), k.get(1), k.get(2)));
        }
        list.sort(Comparator.comparingInt(Block::getY).thenComparingInt(Block::getX).thenComparingInt(Block::getZ));
        return list;
    }

    public Biome getBiome()
    {
        return this.biome;
    }

    public int getMaxHeight()
    {
        return 256;
    }

    public Block getBlockAt(int x, int y, int z)
    {
        return new Block(this, x, y, z);
    }

    public Block getBlockAt(Location l)
    {
        return getBlockAt((int) Math.floor(l.x), (int) Math.floor(l.y), (int) Math.floor(l.z));
    }

    /**
     * Grows a trunk of 5 logs and a canopy of leaves into the air around its upper part, where the
     * spot is air on grass or dirt. The block below turns to dirt, as in the game.
     */
    public boolean generateTree(Location l, TreeType type)
    {
        // Unlike Bukkit, every type grows this one shape, mushrooms too; the type only sets the
        // data.
        Block base = getBlockAt(l);
        Block below = base.getRelative(0, -1, 0);
        if (base.getTypeId() != 0 || (below.getTypeId() != 2 && below.getTypeId() != 3))
        {
            return false;
        }
        below.setTypeId(3);
        for (int y = 0; y < 5; y++)
        {
            base.getRelative(0, y, 0).setTypeIdAndData(17, type.data, false);
        }
        for (int y = 2; y < 6; y++)
        {
            int r = y < 4 ? 2 : 1;
            for (int x = -r; x <= r; x++)
            {
                for (int z = -r; z <= r; z++)
                {
                    if (base.getRelative(x, y, z).getTypeId() == 0)
                    {
                        base.getRelative(x, y, z).setTypeIdAndData(18, type.data, false);
                    }
                }
            }
        }
        return true;
    }
}

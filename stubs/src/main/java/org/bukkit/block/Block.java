// Stand-in for the Bukkit server API: a block of the world at a position.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.World;

public class Block
{

    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z)
    {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX()
    {
        return this.x;
    }

    public int getY()
    {
        return this.y;
    }

    public int getZ()
    {
        return this.z;
    }

    public World getWorld()
    {
        return this.world;
    }

    public int getTypeId()
    {
        return this.world.get(this.x, this.y, this.z)[0];
    }

    public byte getData()
    {
        return (byte) this.world.get(this.x, this.y, this.z)[1];
    }

    public Biome getBiome()
    {
        return this.world.getBiome();
    }

    public Block getRelative(int x, int y, int z)
    {
        return this.world.getBlockAt(this.x + x, this.y + y, this.z + z);
    }

    public Location getLocation()
    {
        return new Location(this.world, this.x, this.y, this.z);
    }

    public boolean setTypeId(int id)
    {
        return setTypeIdAndData(id, (byte) 0, true);
    }

    /**
     * This stub ignores the physics flag, whereas Bukkit runs block physics when the flag is true.
     */
    public boolean setTypeIdAndData(int id, byte data, boolean physics)
    {
        this.world.set(this.x, this.y, this.z, id, data);
        return true;
    }
}

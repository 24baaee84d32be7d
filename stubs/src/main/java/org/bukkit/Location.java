// Stand-in for the Bukkit server API: a position in a world.
package org.bukkit;

import java.util.Objects;

import org.bukkit.block.Block;

public class Location
{

    private final World world;
    double x, y, z;

    public Location(World world, double x, double y, double z)
    {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld()
    {
        return this.world;
    }

    public double getY()
    {
        return this.y;
    }

    public void setY(double y)
    {
        this.y = y;
    }

    public Block getBlock()
    {
        return this.world.getBlockAt(this);
    }

    /**
     * Bukkit's Location also compares yaw and pitch in equals; this one has neither.
     */
    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof Location && ((Location) obj).world == this.world && ((Location) obj).x == this.x
                && ((Location) obj).y == this.y && ((Location) obj).z == this.z;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(this.world, this.x, this.y, this.z);
    }
}

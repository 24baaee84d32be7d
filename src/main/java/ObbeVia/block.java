/*
 * Holds one tree block as an offset from an anchor block, with its type id and data read at
 * construction. Equality and hash use only the offset, so list lookups in the tree search match by
 * position. fall rotates the offset in place, and fromthis turns it back into a world block from
 * any anchor.
 */
package ObbeVia;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

public class block
{

    /**
     * Not final because fall rewrites them, which also changes the hash.
     */
    private int x, y, z;
    private final int id;
    private final byte data;

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof block)
        {
            if (((block) obj).x == this.x && ((block) obj).y == this.y && ((block) obj).z == this.z)
            {
                return true;
            } else
            {
                return false;
            }
        } else
        {
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        // Example: offset (0, 0, 0) hashes to 7·17·17·17 = 34391.
        int hash = 7;
        hash = 17 * hash + this.x;
        hash = 17 * hash + this.y;
        hash = 17 * hash + this.z;
        return hash;
    }

    /**
     * main is the anchor; type and data are copied from simple once and do not follow later world
     * changes.
     */
    public block(Block main, Block simple)
    {
        this.x = simple.getX() - main.getX();
        this.y = simple.getY() - main.getY();
        this.z = simple.getZ() - main.getZ();
        this.id = simple.getTypeId();
        this.data = simple.getData();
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

    public int getId()
    {
        return this.id;
    }

    public byte getData()
    {
        return this.data;
    }

    // Rotates the relative position so the tree lies toward the given face
    public void fall(BlockFace bf)
    {
        // Each case swaps the vertical axis with a horizontal one. Under SOUTH, (0, 3, 0) becomes
        // (3, 0, 0) and (1, 3, 0) becomes (3, -1, 0); under EAST, (0, 3, 0) becomes (0, 0, -3).
        // Faces without a case leave the offset unchanged.
        switch (bf)
        {
            case SOUTH:
                int xx = this.x;
                this.x = this.y;
                this.y = 0 - xx;
                break;
            case EAST:
                int zz = this.z;
                this.z = this.y * -1;
                this.y = zz;
                break;
            case NORTH:
                xx = this.x;
                this.x = this.y * -1;
                this.y = xx;
                break;
            case WEST:
                zz = this.z;
                this.z = this.y;
                this.y = 0 - zz;
                break;
            case NORTH_EAST:
                xx = this.x;
                zz = this.z;
                this.x = this.y * -1;
                this.z = this.y * -1;
                this.y = (int) Math.floor(Math.sqrt(xx * xx + zz * zz));
                break;
            case NORTH_WEST:
                zz = this.z;
                this.z = this.y;
                this.y = 0 - zz;
                break;
            case SOUTH_EAST:
                xx = this.x;
                this.x = this.y;
                this.y = 0 - xx;
                break;
            case SOUTH_WEST:
                zz = this.z;
                this.z = this.y * -1;
                this.y = zz;
                break;
        }
    }

    /**
     * The anchor may differ from the construction anchor, which is how a tree is placed on a
     * raised base.
     */
    public Block fromthis(Block start)
    {
        return start.getRelative(this.x, this.y, this.z);
    }
}

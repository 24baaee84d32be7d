// Stand-in for the Bukkit server API: the kinds of tree, each with the data of its logs and leaves.
package org.bukkit;

public enum TreeType
{
    TREE(0), BIG_TREE(0), REDWOOD(1), TALL_REDWOOD(1), BIRCH(2), JUNGLE(3), SMALL_JUNGLE(3), JUNGLE_BUSH(3),
    RED_MUSHROOM(0), BROWN_MUSHROOM(0), SWAMP(0);

    /**
     * Bukkit's TreeType has no data field; this stub adds one.
     */
    final byte data;

    TreeType(int data)
    {
        this.data = (byte) data;
    }
}

// Stand-in for the Bukkit server API: the faces of a block.
package org.bukkit.block;

public enum BlockFace
{
    /**
     * Bukkit also has UP, DOWN, SELF and other faces.
     */
    NORTH, EAST, SOUTH, WEST, NORTH_EAST, NORTH_WEST, SOUTH_EAST, SOUTH_WEST
}

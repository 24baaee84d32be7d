// Stand-in for the Bukkit server API: an event that happens to a block, which a handler may cancel.
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class BlockEvent
{

    private final Block block;
    /**
     * In Bukkit, cancelling belongs to subclasses, not BlockEvent.
     */
    private boolean cancelled;

    public BlockEvent(Block block)
    {
        this.block = block;
    }

    public Block getBlock()
    {
        return this.block;
    }

    public boolean isCancelled()
    {
        return this.cancelled;
    }

    public void setCancelled(boolean cancelled)
    {
        this.cancelled = cancelled;
    }
}

// Stand-in for Paper's org.bukkit.Chunk.
package org.bukkit;

import org.bukkit.block.Block;

public interface Chunk {
    World getWorld();

    Block getBlock(int x, int y, int z);

    long getChunkKey();
}

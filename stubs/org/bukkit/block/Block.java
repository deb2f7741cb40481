// Stand-in for Paper's org.bukkit.block.Block.
package org.bukkit.block;

import java.util.Collection;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

public interface Block {
    Material getType();

    void setType(Material type);

    BlockData getBlockData();

    void setBlockData(BlockData data);

    boolean isLiquid();

    boolean breakNaturally(ItemStack tool, boolean triggerEffect, boolean dropExperience);

    Collection<ItemStack> getDrops(ItemStack tool);

    BlockState getState();

    Chunk getChunk();

    Location getLocation();
}

// Stand-in for Paper's org.bukkit.block.data.Waterlogged.
package org.bukkit.block.data;

public interface Waterlogged extends BlockData {
    void setWaterlogged(boolean waterlogged);
}

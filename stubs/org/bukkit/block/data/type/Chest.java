// Stand-in for Paper's org.bukkit.block.data.type.Chest.
package org.bukkit.block.data.type;

import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Waterlogged;

public interface Chest extends Waterlogged {
    void setFacing(BlockFace facing);

    void setType(Type type);

    enum Type {
        SINGLE,
        LEFT,
        RIGHT
    }
}

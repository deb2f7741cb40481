// Stand-in for Paper's org.bukkit.World.
package org.bukkit;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {
    int getMaxHeight();

    int getMinHeight();

    boolean createExplosion(Location loc, float power, boolean setFire, boolean breakBlocks);

    Item dropItem(Location location, ItemStack item);
}

// Stand-in for Paper's org.bukkit.Material: the materials the plug-in names and those of the stand-in world.
package org.bukkit;

public enum Material {
    AIR,
    BEDROCK,
    STONE,
    COBBLESTONE,
    DIRT,
    GRASS_BLOCK,
    WATER,
    CHEST,
    TRAPPED_CHEST,
    BARREL,
    END_PORTAL_FRAME,
    SPAWNER,
    TRIAL_SPAWNER,
    VAULT,
    DIAMOND_PICKAXE,
    HOPPER;

    public int getMaxStackSize(){
        return this == DIAMOND_PICKAXE ? 1 : 64;
    }
}

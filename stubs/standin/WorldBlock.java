// Stand-in for a block of a Paper server's world: one position of the flat world, read and changed through it.
package standin;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

record WorldBlock(FlatWorld world, int x, int y, int z) implements Block {
    /** Blocks with 27 slots of their own. */
    static final Set<Material> CONTAINERS = EnumSet.of(Material.CHEST, Material.TRAPPED_CHEST, Material.BARREL, Material.HOPPER);
    /** The data and state of every block that has none of its own to keep. */
    static final BlockData PLAIN_DATA = new BlockData(){
    };
    static final BlockState PLAIN_STATE = new BlockState(){
    };

    /**
     * The state of a container, which holds its inventory.
     */
    interface ContainerState extends BlockState, InventoryHolder {
    }

    @Override
    public Material getType(){
        FlatWorld.Stored stored = world.changed.get(this);
        return stored == null ? world.generated(y) : stored.type();
    }

    /**
     * Starts fresh data; a container keeps its inventory only while its type stays the same.
     */
    @Override
    public void setType(Material type){
        FlatWorld.Stored old = world.changed.get(this);
        SlotInventory inventory = old != null && old.type() == type ? old.inventory()
                : CONTAINERS.contains(type) ? new SlotInventory(27) : null;
        BlockData data = type == Material.CHEST || type == Material.TRAPPED_CHEST ? new ChestData() : PLAIN_DATA;
        world.changed.put(this, new FlatWorld.Stored(type, data, inventory));
    }

    @Override
    public BlockData getBlockData(){
        FlatWorld.Stored stored = world.changed.get(this);
        if(stored == null) return PLAIN_DATA;
        return stored.data() instanceof ChestData chest ? chest.copy() : stored.data();
    }

    @Override
    public void setBlockData(BlockData data){
        // A block that never changed has no entry yet to hold the data.
        if(!world.changed.containsKey(this)) setType(getType());
        FlatWorld.Stored stored = world.changed.get(this);
        BlockData copy = data instanceof ChestData chest ? chest.copy() : data;
        world.changed.put(this, new FlatWorld.Stored(stored.type(), copy, stored.inventory()));
    }

    @Override
    public boolean isLiquid(){
        // Lava is a liquid too in Paper.
        return getType() == Material.WATER;
    }

    @Override
    public boolean breakNaturally(ItemStack tool, boolean triggerEffect, boolean dropExperience){
        // The effect and experience flags are ignored; Paper plays the effect and drops experience
        // when asked.
        if(getType() == Material.AIR) return false;
        for(ItemStack drop : getDrops(tool)){
            world.dropItem(getLocation(), drop);
        }
        setType(Material.AIR);
        return true;
    }

    /**
     * @return nothing for air and liquids; else the block itself with silk touch, and without it
     * cobblestone for stone, dirt for grass and the block itself for the rest
     */
    @Override
    public Collection<ItemStack> getDrops(ItemStack tool){
        Material type = getType();
        if(type == Material.AIR || isLiquid()) return List.of();
        // Any tool drops here; in Paper, stone mined without a pickaxe drops nothing.
        if(!tool.containsEnchantment(Enchantment.SILK_TOUCH)){
            if(type == Material.STONE) type = Material.COBBLESTONE;
            if(type == Material.GRASS_BLOCK) type = Material.DIRT;
        }
        return List.of(new ItemStack(type));
    }

    @Override
    public BlockState getState(){
        FlatWorld.Stored stored = world.changed.get(this);
        if(stored == null || stored.inventory() == null) return PLAIN_STATE;
        return (ContainerState) stored::inventory;
    }

    @Override
    public Chunk getChunk(){
        return new FlatChunk(world, x >> 4, z >> 4);
    }

    @Override
    public Location getLocation(){
        return new Location(world, x, y, z);
    }
}

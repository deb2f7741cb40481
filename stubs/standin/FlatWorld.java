// Stand-in for a Paper server's world: flat terrain from -64 to 320 that stores only the blocks that changed.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public final class FlatWorld implements World {
    /**
     * A block that changed: its type, its data and, for a container, its inventory.
     */
    record Stored(Material type, BlockData data, SlotInventory inventory) {
    }

    final Map<WorldBlock, Stored> changed = new HashMap<>();
    /** Items dropped into the world, which lie there for good as nothing picks them up. */
    final List<ItemStack> dropped = new ArrayList<>();

    @Override
    public int getMaxHeight(){
        return 320;
    }

    @Override
    public int getMinHeight(){
        return -64;
    }

    /**
     * @param y height of a block that never changed
     * @return the terrain there: bedrock at the bottom, stone, three layers of dirt, grass, and air
     * above it and outside the world's heights
     */
    Material generated(int y){
        if(y == getMinHeight()) return Material.BEDROCK;
        if(y < getMinHeight() || y > 63) return Material.AIR;
        if(y < 60) return Material.STONE;
        return y < 63 ? Material.DIRT : Material.GRASS_BLOCK;
    }

    /**
     * Turns every block within power of the location into air, but bedrock; it drops nothing
     * and lights no fire.
     */
    @Override
    public boolean createExplosion(Location loc, float power, boolean setFire, boolean breakBlocks){
        if(!breakBlocks) return true;
        // Clears a whole ball and ignores setFire; on Paper, rays weakened by each block's blast
        // resistance pick what breaks, and setFire lights fires.
        int minY = Math.max(getMinHeight(), (int) Math.floor(loc.getY() - power));
        int maxY = Math.min(getMaxHeight() - 1, (int) Math.floor(loc.getY() + power));
        for(int x = (int) Math.floor(loc.getX() - power); x <= loc.getX() + power; x++){
            for(int y = minY; y <= maxY; y++){
                for(int z = (int) Math.floor(loc.getZ() - power); z <= loc.getZ() + power; z++){
                    double dx = x - loc.getX(), dy = y - loc.getY(), dz = z - loc.getZ();
                    WorldBlock block = new WorldBlock(this, x, y, z);
                    if(dx * dx + dy * dy + dz * dz <= power * power && block.getType() != Material.BEDROCK)
                        block.setType(Material.AIR);
                }
            }
        }
        return true;
    }

    // A stack beyond its material's maximum is no valid item: the world keeps only that maximum.
    @Override
    public Item dropItem(Location location, ItemStack item){
        item.setAmount(Math.min(item.getAmount(), item.getType().getMaxStackSize()));
        dropped.add(item);
        return new Item(){
        };
    }
}

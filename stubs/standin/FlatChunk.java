// Stand-in for a chunk of a Paper server's world: the 16 x 16 columns at chunk coordinates x, z.
package standin;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.Block;

record FlatChunk(FlatWorld world, int x, int z) implements Chunk {
    @Override
    public World getWorld(){
        return world;
    }

    @Override
    public Block getBlock(int x, int y, int z){
        return new WorldBlock(world, this.x * 16 + x, y, this.z * 16 + z);
    }

    /**
     * @return x in the low 32 bits and z in the high ones, so each chunk has its own key
     */
    @Override
    public long getChunkKey(){
        return (x & 0xffffffffL) | (z & 0xffffffffL) << 32;
    }
}

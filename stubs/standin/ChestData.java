// Stand-in for a chest's block data on a Paper server: waterlogged, facing and which half of a pair.
package standin;

import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Chest;

final class ChestData implements Chest {
    boolean waterlogged;
    BlockFace facing;
    Type type = Type.SINGLE;

    @Override
    public void setWaterlogged(boolean waterlogged){
        this.waterlogged = waterlogged;
    }

    @Override
    public void setFacing(BlockFace facing){
        this.facing = facing;
    }

    @Override
    public void setType(Type type){
        this.type = type;
    }

    /**
     * @return data of its own with the same values, as block data is handed out and stored by copy
     */
    ChestData copy(){
        ChestData copy = new ChestData();
        copy.waterlogged = waterlogged;
        copy.facing = facing;
        copy.type = type;
        return copy;
    }
}

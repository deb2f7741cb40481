// Stand-in for Paper's org.bukkit.Location.
package org.bukkit;

public class Location {
    // The world is not kept: nothing in the stand-in asks a location for it.
    private final double x;
    private final double y;
    private final double z;

    public Location(World world, double x, double y, double z){
        this.x = x;
        this.y = y;
        this.z = z;
    }

    // The three getters are Paper's too; the stand-in world reads them for explosions.
    public double getX(){
        return x;
    }

    public double getY(){
        return y;
    }

    public double getZ(){
        return z;
    }
}

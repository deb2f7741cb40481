// Stand-in for Paper's org.bukkit.Bukkit: the static access to the one running server.
package org.bukkit;

import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit(){
    }

    public static BukkitScheduler getScheduler(){
        return server.getScheduler();
    }

    public static Server getServer(){
        return server;
    }

    public static void setServer(Server server){
        // Replaces any earlier server; Paper's throws once one is set.
        Bukkit.server = server;
    }
}

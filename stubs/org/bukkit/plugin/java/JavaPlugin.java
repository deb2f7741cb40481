// Stand-in for Paper's org.bukkit.plugin.java.JavaPlugin.
package org.bukkit.plugin.java;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    public void onEnable(){
    }

    public void onDisable(){
    }

    // As on Paper: the server's command of that name from plugin.yml, or null.
    public PluginCommand getCommand(String name){
        return getServer().getPluginCommand(name);
    }

    public Server getServer(){
        return Bukkit.getServer();
    }
}

// Stand-in for Paper's org.bukkit.entity.Player.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends CommandSender {
    Chunk getChunk();

    PlayerInventory getInventory();

    UUID getUniqueId();

    double getY();

    World getWorld();

    Location getLocation();
}

// Stand-in for a player on a Paper server: Steve, standing still in chunk 0, 0, whose messages print as plain text.
package standin;

import java.io.PrintStream;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.PlayerInventory;

final class ConsolePlayer implements Player {
    /**
     * These coordinates are fixed: location, height and chunk all come from them, so this player
     * stays in chunk 0, 0, unlike a Paper player, whose position follows its movement.
     */
    static final double X = 8.5, Y = 64, Z = 8.5;

    final FlatWorld world;
    final SlotInventory inventory = new SlotInventory(36);
    private final UUID uniqueId = UUID.randomUUID();
    private final PrintStream out;

    ConsolePlayer(FlatWorld world, PrintStream out){
        this.world = world;
        this.out = out;
    }

    /**
     * @return the text of the component, without colours
     */
    static String plain(Component component){
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    @Override
    public void sendMessage(Component message){
        out.println(plain(message));
    }

    @Override
    public void sendActionBar(Component message){
        out.println("[action bar] " + plain(message));
    }

    @Override
    public Chunk getChunk(){
        return new WorldBlock(world, (int) X, (int) Y, (int) Z).getChunk();
    }

    @Override
    public PlayerInventory getInventory(){
        return inventory;
    }

    @Override
    public UUID getUniqueId(){
        return uniqueId;
    }

    @Override
    public double getY(){
        return Y;
    }

    @Override
    public World getWorld(){
        return world;
    }

    @Override
    public Location getLocation(){
        return new Location(world, X, Y, Z);
    }
}

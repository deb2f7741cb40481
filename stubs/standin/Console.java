// Stand-in for a Paper server's console: one player plays the plug-in's jobs, a typed line at a time.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.block.data.Waterlogged;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public final class Console {
    final StandinServer server;
    private final PrintStream out;

    /**
     * Starts the server, which loads and enables the plug-in.
     *
     * @param out where everything the player sees is printed
     */
    public Console(PrintStream out) throws Exception {
        this.out = out;
        this.server = new StandinServer(out);
    }

    /**
     * Reads lines from standard input until "stop" or the end, then disables the plug-in.
     */
    public static void main(String[] args) throws Exception {
        Console console = new Console(System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for(String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()){
            console.run(line);
        }
        console.server.plugin.onDisable();
    }

    /**
     * Carries out one line: "/command args", "tab /command args", "tick N", "break X Y Z",
     * "fill X1 Y1 Z1 X2 Y2 Z2 MATERIAL [waterlogged]", "put X Y Z MATERIAL N" or "status".
     */
    public void run(String line) throws ReflectiveOperationException {
        String[] words = line.split(" ");
        if(line.startsWith("/")){
            server.command(line, false);
            return;
        }
        switch(words[0]){
            case "tab" -> out.println(String.join(", ", server.command(line.substring("tab ".length()), true)));
            case "tick" -> {
                int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for(int tick = 0; tick < ticks; tick++){
                    server.tick();
                }
            }
            case "break" -> server.breakBlock(new WorldBlock(server.world, Integer.parseInt(words[1]),
                    Integer.parseInt(words[2]), Integer.parseInt(words[3])));
            case "fill" -> fill(words);
            case "put" -> ((InventoryHolder) new WorldBlock(server.world, Integer.parseInt(words[1]),
                    Integer.parseInt(words[2]), Integer.parseInt(words[3])).getState()).getInventory()
                    .addItem(new ItemStack(Material.valueOf(words[4]), Integer.parseInt(words[5])));
            case "status" -> status();
            default -> out.println("Unknown command");
        }
    }

    /**
     * Sets every block of the box between two corners, waterlogged when asked and the block can be.
     */
    void fill(String[] words){
        int[] corners = new int[6];
        for(int i = 0; i < 6; i++){
            corners[i] = Integer.parseInt(words[i + 1]);
        }
        Material material = Material.valueOf(words[7]);
        boolean waterlogged = words.length > 8 && words[8].equals("waterlogged");
        for(int x = Math.min(corners[0], corners[3]); x <= Math.max(corners[0], corners[3]); x++){
            for(int y = Math.min(corners[1], corners[4]); y <= Math.max(corners[1], corners[4]); y++){
                for(int z = Math.min(corners[2], corners[5]); z <= Math.max(corners[2], corners[5]); z++){
                    WorldBlock block = new WorldBlock(server.world, x, y, z);
                    block.setType(material);
                    if(waterlogged && block.getBlockData() instanceof Waterlogged data){
                        data.setWaterlogged(true);
                        block.setBlockData(data);
                    }
                }
            }
        }
    }

    /**
     * Prints the player's chunk: its blocks by material, each container with its contents, the
     * items lying in the world and the player's inventory.
     */
    void status(){
        Chunk chunk = server.player.getChunk();
        Map<Material, Integer> blocks = new EnumMap<>(Material.class);
        List<String> containers = new ArrayList<>();
        for(int y = server.world.getMinHeight(); y < server.world.getMaxHeight(); y++){
            for(int x = 0; x < 16; x++){
                for(int z = 0; z < 16; z++){
                    WorldBlock block = (WorldBlock) chunk.getBlock(x, y, z);
                    blocks.merge(block.getType(), 1, Integer::sum);
                    if(block.getState() instanceof InventoryHolder holder){
                        boolean waterlogged = block.getBlockData() instanceof ChestData data && data.waterlogged;
                        containers.add(block.getType() + " at " + block.x() + " " + block.y() + " " + block.z()
                                + (waterlogged ? " waterlogged" : "") + ": "
                                + tally(((SlotInventory) holder.getInventory()).slots));
                    }
                }
            }
        }
        out.println("blocks: " + tally(blocks));
        containers.forEach(out::println);
        out.println("items in the world: " + tally(server.world.dropped.toArray(new ItemStack[0])));
        ItemStack[] slots = server.player.inventory.slots;
        for(int slot = 0; slot < slots.length; slot++){
            if(slots[slot] != null) out.println("slot " + slot + ": " + describe(slots[slot]));
        }
    }

    /**
     * @return the amounts of the stacks added up by material, as "MATERIAL n, ..."
     */
    static String tally(ItemStack[] stacks){
        Map<Material, Integer> amounts = new EnumMap<>(Material.class);
        for(ItemStack stack : stacks){
            if(stack != null) amounts.merge(stack.getType(), stack.getAmount(), Integer::sum);
        }
        return tally(amounts);
    }

    static String tally(Map<Material, Integer> amounts){
        if(amounts.isEmpty()) return "none";
        return amounts.entrySet().stream().map(e -> e.getKey() + " " + e.getValue()).collect(Collectors.joining(", "));
    }

    /**
     * @return material and amount, then the name in quotes, the lore in brackets, and whether it
     * is unbreakable and glints
     */
    static String describe(ItemStack item){
        StringBuilder text = new StringBuilder(item.getType() + " " + item.getAmount());
        if(item.getItemMeta() instanceof SimpleItemMeta meta){
            if(meta.displayName != null) text.append(" \"").append(ConsolePlayer.plain(meta.displayName)).append('"');
            if(meta.lore != null)
                text.append(meta.lore.stream().map(ConsolePlayer::plain).collect(Collectors.joining(" / ", " [", "]")));
            if(meta.unbreakable) text.append(" unbreakable");
            if(Boolean.TRUE.equals(meta.glintOverride)) text.append(" glint");
        }
        return text.toString();
    }
}

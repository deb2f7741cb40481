package dev.huey.chunkcleaner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Waterlogged;
import org.bukkit.block.data.type.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public final class ChunkCleaner extends JavaPlugin implements Listener, CommandExecutor, TabCompleter {
    int cleanTaskId = -1;
    int y;
    ItemStack silkTouchTool;

    public ChunkCleaner() {
        this.silkTouchTool = new ItemStack(Material.DIAMOND_PICKAXE);
        this.lastProgress = 0;
        this.chatPrefix = Component.text("[")
                .color(NamedTextColor.GRAY)
                .append(Component.text("Chunk").color(NamedTextColor.YELLOW))
                .append(Component.text("Cleaner").color(NamedTextColor.GOLD))
                .append(Component.text("] ").color(NamedTextColor.GRAY));
    }

    /**
     * Plugin startup logic
     */
    @Override
    public void onEnable(){
        PluginCommand command = getCommand("chunkcleaner");
        if(command != null) command.setExecutor(this);

        getServer().getPluginManager().registerEvents(this, this);


        // The enchantment is applied here rather than in the constructor. addUnsafeEnchantment
        // skips level and item checks.
        silkTouchTool.addUnsafeEnchantment(Enchantment.SILK_TOUCH, 1);
    }

    /**
     * Plugin shutdown logic
     */
    @Override
    public void onDisable(){
    }


    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias,
                                      @NotNull String[] args){
        // Suggest the subcommands for the first argument
        if(args.length == 1){
            var completions = List.of("mine", "explode", "vanish", "getpickaxe");
            // Matching is by prefix on the lowercased argument. The subcommand switch in onCommand
            // compares case-sensitively.
            return completions.stream().filter(s -> s.startsWith(args[0].toLowerCase())).toList();
        }
        // Otherwise show an empty tabcompletion
        return List.of();
    }


    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label,
                             @NotNull String[] args){
        if(args.length >= 1){
            switch(args[0]){
                case "mine" -> {
                    if(sender instanceof Player pl){
                        this.cleanChunkCommand(pl);
                    } else {
                        // Senders that are not players are ignored. The command still returns
                        // true, so no usage message is shown.
                        return true;
                    }
                }
                case "vanish" -> {
                    if(sender instanceof Player pl){
                        this.vanishChunkCommand(pl);
                    } else {
                        return true;
                    }
                }
                case "explode" -> {
                    if(sender instanceof Player pl){
                        this.explodeChunkCommand(pl);
                    } else {
                        return true;
                    }
                }
                case "getpickaxe" -> {
                    if(sender instanceof Player pl){
                        pl.getInventory().addItem(this.getPickaxe());
                    } else {
                        return true;
                    }
                }
            }
        }
        return true;
    }

    /**
     * These materials are never broken by any of the clearing modes. Air is included so empty
     * blocks neither count as a layer with content nor get processed.
     */
    Set<Material> blacklist = Set.of(Material.BEDROCK,
            Material.AIR,
            Material.CHEST,
            Material.TRAPPED_CHEST,
            Material.BARREL,
            Material.END_PORTAL_FRAME,
            Material.SPAWNER,
            Material.TRIAL_SPAWNER,
            Material.VAULT);

    int lastProgress;

    TextComponent chatPrefix;

    /**
     * Builds one segment of a progress bar.
     *
     * @param times Amount of '=' characters; negative values give an empty string.
     * @return a {@link String} made of the given amount of '='
     */
    String progressBar(int times){
        // Math.max keeps repeat from throwing on a negative count.
        return "=".repeat(Math.max(0, times));
    }

    /**
     * Command to clean up a chunk.
     *
     * @param pl Player that executed the command and will receive error messages.
     */
    void cleanChunkCommand(Player pl){
        // Check if player can clean up during the process of cleaning up another chunk.
        if(cleanTaskId != -1){
            pl.sendMessage(Component.text("Currently cleaning another chunk!").color(NamedTextColor.RED));
            return;
        }

        final Chunk chunk = pl.getChunk();
        // y is a shared field and not a local, so the repeating lambda can move it down across
        // ticks. The other commands also reset it, which is why only one chunk job runs at a time.
        y = chunk.getWorld().getMaxHeight() - 1;

        // Each scheduler tick removes one layer that holds something to break. Layers where every
        // block is blacklisted are skipped within the same tick, so empty air at the top does not
        // cost a tick per layer.
        Runnable cleanSingleFloor = () -> {
            // Set once a block in the current layer has been removed
            boolean hasAnyBlock = false;

            // If hasAnyBlock is false, run another scanning cycle
            while(!hasAnyBlock){

                // If we hit the last level, cancel now.
                if(y < chunk.getWorld().getMinHeight()){
                    // The task cancels itself and resets the id to -1. This id is what lets the
                    // three chunk commands start again.
                    Bukkit.getScheduler().cancelTask(cleanTaskId);
                    cleanTaskId = -1;
                    return;
                }

                // Get current progress
                int worldHeight = chunk.getWorld().getMaxHeight() - chunk.getWorld().getMinHeight();
                // Fraction of layers done, scaled to 40 bar segments. With max height 320 and min
                // height -64 the span is 384, so y = 319 gives 40 * 1 / 384 = 0 and y = -64 gives
                // 40 * 384 / 384 = 40. Integer division keeps the result in 0..40.
                int progress = 40 * (chunk.getWorld().getMaxHeight() - y) / worldHeight;

                // If current progress differs from last progress, send a new progress bar through the actionbar.
                if(lastProgress != progress)
                    pl.sendActionBar(
                            chatPrefix.append(Component.text(" <"))
                                    .append(Component.text(progressBar(progress)).color(NamedTextColor.GREEN))
                                    .append(Component.text(progressBar(40 - progress)).color(NamedTextColor.DARK_GRAY))
                                    .append(Component.text(">")));
                lastProgress = progress;

                // Scan every row first.
                for(int x = 0; x < 16; x++){
                    for(int z = 0; z < 16; z++){
                        Block block = chunk.getBlock(x, y, z);

                        // Ignore certain blocks that shouldn't be broken (containers / spawner / etc)
                        if(blacklist.contains(block.getType())){

                            // If the blocks have waterlogged properties, then make them not waterlogged.
                            if(block.getBlockData() instanceof Waterlogged data){
                                // Blacklisted blocks stay in place, but their water is removed.
                                // This keeps water from being left behind once everything around
                                // them is cleared.
                                data.setWaterlogged(false);
                                block.setBlockData(data);
                            }
                            continue;
                        }

                        // Preserve any non-liquid items, if its not a liquid, use a silk-touch tool to help to prevent losing some item's drops.
                        hasAnyBlock = true;
                        // Liquids are set to air because they give no drops. Other blocks break
                        // with the silk-touch tool so the block itself drops, not its processed
                        // drop. The two false flags are passed straight to breakNaturally.
                        if(block.isLiquid())
                            block.setType(Material.AIR);
                        else
                            block.breakNaturally(silkTouchTool, false, false);
                    }
                }
                y--;
            }
        };

        // cleanTaskId is -1 here, since the guard above returned otherwise. Cancelling an unknown
        // id has no effect, so this call only clears a stale task.
        Bukkit.getScheduler().cancelTask(cleanTaskId);
        // Starts after 2 ticks and then repeats every 2 ticks. The returned id becomes the busy
        // flag checked at the top of each chunk command.
        cleanTaskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, cleanSingleFloor, 2, 2);
    }


    /**
     * Tries to put a certain material to an inventory holder if it can fit, behaves like {@link org.bukkit.inventory.Inventory#addItem(ItemStack...)}
     *
     * @param material Material type that we will try to put to the inventory holder.
     * @param count Count of the item type we try to add.
     * @param holder Inventory holder to which we add the items.
     *
     * @return How many items have not been added to the inventory.
     */
    public int putToHolder(final Material material, final int count, final InventoryHolder holder){
        HashMap<Integer, ItemStack> leftover = holder.getInventory().addItem(new ItemStack(material, count));
        // addItem returns whatever did not fit. Summing those amounts gives the count still to
        // place, and 0 means everything fit.
        return leftover.values().stream().mapToInt(ItemStack::getAmount).sum();
    }


    /**
     * Command to remove the chunk and place all the drops inside the containers near the player's height.
     *
     * @param pl Player that executed the command and will receive error messages.
     */
    void vanishChunkCommand(Player pl){
        // Check if we can't clean multiple chunks
        if(cleanTaskId != -1){
            pl.sendMessage(Component.text("Currently cleaning another chunk!").color(NamedTextColor.RED));
            return;
        }

        final Chunk chunk = pl.getChunk();
        final Map<Material, Integer> drops = new HashMap<>();
        this.y = chunk.getWorld().getMaxHeight() - 1;


        // The whole chunk is cleared in one call, with no scheduled task. So cleanTaskId stays -1,
        // and the progress bar only shows the last value once the loop ends.
        while(this.y >= chunk.getWorld().getMinHeight()){

            // Get current progress
            int worldHeight = chunk.getWorld().getMaxHeight() - chunk.getWorld().getMinHeight();
            int progress = 40 * (chunk.getWorld().getMaxHeight() - y) / worldHeight;

            // If current progress differs from last progress, send a new progress bar through the actionbar.
            if(lastProgress != progress)
                pl.sendActionBar(
                        chatPrefix.append(Component.text(" <"))
                                .append(Component.text(progressBar(progress)).color(NamedTextColor.GREEN))
                                .append(Component.text(progressBar(40 - progress)).color(NamedTextColor.DARK_GRAY))
                                .append(Component.text(">")));
            lastProgress = progress;

            // Scan every row first.
            for(int x = 0; x < 16; x++){
                for(int z = 0; z < 16; z++){
                    Block block = chunk.getBlock(x, y, z);

                    // Ignore certain blocks that shouldn't be broken (containers / spawner / etc)
                    if(blacklist.contains(block.getType())){

                        // If the blocks have waterlogged properties, then make them not waterlogged.
                        if(block.getBlockData() instanceof Waterlogged data){
                            data.setWaterlogged(false);
                            block.setBlockData(data);
                        }
                        continue;
                    }

                    // Preserve any non-liquid items, if its not a liquid, use a silk-touch tool to help to prevent losing some item's drops.
                    if(!block.isLiquid()){
                        // Drops are counted per material here, not spawned in the world. They are
                        // placed afterwards into containers.
                        for(ItemStack item : block.getDrops(this.silkTouchTool)){
                            drops.put(item.getType(), drops.getOrDefault(item.getType(), 0) + item.getAmount());
                        }
                        // A container that is not kept loses its contents when set to air.
                        if(block.getState() instanceof InventoryHolder holder){
                            for(ItemStack item : holder.getInventory().getContents()){
                                if(item != null)
                                    drops.put(item.getType(), drops.getOrDefault(item.getType(), 0) + item.getAmount());
                            }
                        }
                    }
                    // Blocks are set to air rather than broken, so nothing drops in the world.
                    // Liquids are removed without adding to drops.
                    block.setType(Material.AIR);
                }
            }
            y--;
        }

        // The label lets the search move on to the next material as soon as the current one is
        // fully stored.
        fit:
        for(Material material : drops.keySet()){
            int count = drops.get(material);

            // The search covers four layers, from two below the player's block height up to one
            // above it, across the whole chunk. Containers there survived the clearing because
            // they are blacklisted.
            for(int y = (int) pl.getY() - 2; y < (int) pl.getY() + 2; y++){
                for(int x = 0; x < 16; x++){
                    for(int z = 0; z < 16; z++){
                        Block block = chunk.getBlock(x, y, z);
                        if(block.getState() instanceof InventoryHolder holder){
                            count = putToHolder(material, count, holder);
                            // A count of 0 or less means the material is fully stored. The
                            // remaining containers are then not touched for this material.
                            if(count <= 0) continue fit;
                        }
                    }
                }
            }

            // Item can't be added anymore, so just drop them at the player.
            if(count <= 0) continue;
            // Whatever did not fit in any container is dropped at the player in stacks of at most
            // the material's maximum, as a larger stack is no valid item.
            for(; count > 0; count -= material.getMaxStackSize())
                pl.getWorld().dropItem(pl.getLocation(), new ItemStack(material, Math.min(count, material.getMaxStackSize())));
        }
    }

    /**
     * Explodes the chunk.
     *
     * @param pl Player to report any issues to if they occur.
     */
    void explodeChunkCommand(Player pl){

        // If we're trying to clean another chunk, prevent it from starting until the previous ends.
        if(cleanTaskId != -1){
            pl.sendMessage(Component.text("Currently cleaning another chunk!").color(NamedTextColor.RED));
            return;
        }

        final Chunk chunk = pl.getChunk();
        y = chunk.getWorld().getMaxHeight() - 1;

        // Each tick looks at every third layer, starting at the top. Layers with only blacklisted
        // blocks are skipped within the same tick. A layer that has something to break gets a 6 by
        // 6 grid of explosions at x and z = 0, 3, 6, 9, 12, 15.
        Runnable cleanSingleFloor = () -> {
            // Set once a non-blacklisted block is found in the current layer
            boolean hasAnyBlock = false;

            // If hasAnyBlock is false, run another scanning cycle
            while(!hasAnyBlock){

                // If we hit the last level, cancel now.
                if(y < chunk.getWorld().getMinHeight()){
                    Bukkit.getScheduler().cancelTask(cleanTaskId);
                    cleanTaskId = -1;
                    return;
                }

                // Get current progress
                int worldHeight = chunk.getWorld().getMaxHeight() - chunk.getWorld().getMinHeight();
                int progress = 40 * (chunk.getWorld().getMaxHeight() - y) / worldHeight;

                // If current progress differs from last progress, send a new progress bar through the actionbar.
                if(lastProgress != progress)
                    pl.sendActionBar(
                            chatPrefix.append(Component.text(" <"))
                                    .append(Component.text(progressBar(progress)).color(NamedTextColor.GREEN))
                                    .append(Component.text(progressBar(40 - progress)).color(NamedTextColor.DARK_GRAY))
                                    .append(Component.text(">")));
                lastProgress = progress;

                // Scan every row first.
                for(int x = 0; x < 16; x++){
                    for(int z = 0; z < 16; z++){
                        Block block = chunk.getBlock(x, y, z);

                        // Ignore blacklisted blocks (containers / spawner / etc)
                        if(blacklist.contains(block.getType()))
                            continue;

                        // This layer has something to blow up
                        hasAnyBlock = true;
                    }
                }

                // Now create the explosion depending on hasAnyBlock
                if(hasAnyBlock){
                    for(int x = 0; x < 16; x += 3){
                        for(int z = 0; z < 16; z += 3){
                            // The explosion has power 5. The false means no fire. The true lets
                            // the explosion break blocks. Blacklisted blocks can still be hit by
                            // the blast.
                            chunk.getWorld().createExplosion(chunk.getBlock(x, y, z).getLocation(), 5, false, true);
                        }
                    }
                }
                // The scan moves down three layers per step, matching the spacing of the explosion
                // grid.
                y -= 3;
            }
        };

        Bukkit.getScheduler().cancelTask(cleanTaskId);
        // The first run is after 2 ticks and then every 10 ticks, leaving time between blasts on
        // successive layers.
        this.cleanTaskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, cleanSingleFloor, 2, 10);
    }

    /*


    Pickaxe functionality.


     */

    String pickDesc = "Mines a whole chunk";
    /**
     * For each player, this maps a chunk key to the number of blocks broken in that chunk with the
     * chunk pickaxe.
     */
    Map<UUID, Map<Long, Integer>> pickProgress = new HashMap<>();

    // A break that a protection cancelled, at normal priority or below, does not count.
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent ev){
        Chunk chunk = ev.getBlock().getChunk();
        Player pl = ev.getPlayer();
        long chunkKey = chunk.getChunkKey();
        UUID playerId = pl.getUniqueId();

        List<Component> lore = pl.getInventory().getItemInMainHand().lore();

        // Check if there's any lore and if any of its lines equals the pickDesc
        if(lore == null || lore.stream().noneMatch(c -> c instanceof TextComponent tc && tc.content().equals(pickDesc)))
            return;

        // A player with no entry gets a fresh map, which is stored at the end of the method.
        Map<Long, Integer> chunkMap = pickProgress.getOrDefault(playerId, new HashMap<>());
        int count = chunkMap.getOrDefault(chunkKey, 0) + 1;

        pl.sendActionBar(
                chatPrefix.append(Component.text("Mining the chunk: "))
                        .append(Component.text(count).color(NamedTextColor.GOLD))
                        .append(Component.text("/4"))
        );
        // The fourth break in the same chunk clears that chunk at once and resets its count to 0.
        if(count >= 4){
            this.vanishByPickaxe(chunk, pl);
            // Reset the counter for this chunk
            count = 0;
        }

        // Clearing the map first means only the latest chunk is tracked per player. Breaking a
        // block in another chunk restarts the count there from 1.
        chunkMap.clear();
        chunkMap.put(chunkKey, count);
        pickProgress.put(playerId, chunkMap);
    }

    ItemStack getPickaxe(){
        ItemStack pick = new ItemStack(Material.DIAMOND_PICKAXE);
        pick.editMeta(meta -> {
            meta.displayName(Component.text("Chunk Pickaxe").color(NamedTextColor.RED));
            // This lore text must stay equal to the check in onBlockBreak, or the item stops
            // working as the chunk pickaxe.
            meta.lore(List.of(Component.text(this.pickDesc).color(NamedTextColor.GOLD)));
            meta.setUnbreakable(true);
            meta.setEnchantmentGlintOverride(true);
        });
        return pick;
    }


    /**
     * Removes the chunk and stores all the drops in double chests placed inside the chunk.
     *
     * @param chunk Chunk to remove.
     * @param pl Player that receives the progress bar.
     */
    void vanishByPickaxe(Chunk chunk, Player pl){
        final Map<Material, Integer> drops = new HashMap<>();
        // Not the shared y, which a running mine or explode task moves down.
        int layer = chunk.getWorld().getMaxHeight() - 1;


        while(layer >= chunk.getWorld().getMinHeight()){

            // Get current progress
            int worldHeight = chunk.getWorld().getMaxHeight() - chunk.getWorld().getMinHeight();
            int progress = 40 * (chunk.getWorld().getMaxHeight() - layer) / worldHeight;

            // If current progress differs from last progress, send a new progress bar through the actionbar.
            if(lastProgress != progress)
                pl.sendActionBar(
                        chatPrefix.append(Component.text(" <"))
                                .append(Component.text(progressBar(progress)).color(NamedTextColor.GREEN))
                                .append(Component.text(progressBar(40 - progress)).color(NamedTextColor.DARK_GRAY))
                                .append(Component.text(">")));
            lastProgress = progress;

            // Scan every row first.
            for(int x = 0; x < 16; x++){
                for(int z = 0; z < 16; z++){
                    Block block = chunk.getBlock(x, layer, z);

                    // Ignore certain blocks that shouldn't be broken (containers / spawner / etc)
                    if(blacklist.contains(block.getType())){

                        // If the blocks have waterlogged properties, then make them not waterlogged.
                        if(block.getBlockData() instanceof Waterlogged data){
                            data.setWaterlogged(false);
                            block.setBlockData(data);
                        }
                        continue;
                    }

                    // Preserve any non-liquid items, if its not a liquid, use a silk-touch tool to help to prevent losing some item's drops.
                    if(!block.isLiquid()){
                        for(ItemStack item : block.getDrops(this.silkTouchTool)){
                            drops.put(item.getType(), drops.getOrDefault(item.getType(), 0) + item.getAmount());
                        }
                        if(block.getState() instanceof InventoryHolder holder){
                            for(ItemStack item : holder.getInventory().getContents()){
                                if(item != null)
                                    drops.put(item.getType(), drops.getOrDefault(item.getType(), 0) + item.getAmount());
                            }
                        }
                    }
                    block.setType(Material.AIR);
                }
            }
            layer--;
        }

        fit:
        for(Material material : drops.keySet()){
            int count = drops.get(material);

            // Drops are stored starting five layers above the world minimum. Chests are placed in
            // pairs along x, so the loop steps by 2 to keep x + 1 within 0..15.
            for(int y = chunk.getWorld().getMinHeight() + 5; y < chunk.getWorld().getMaxHeight(); y++){
                for(int x = 0; x < 16; x += 2){
                    for(int z = 0; z < 16; z++){
                        Block blockOne = chunk.getBlock(x, y, z);
                        Block blockTwo = chunk.getBlock(x + 1, y, z);

                        // A pair holding a kept block other than a chest stays as it is.
                        if(!List.of(Material.AIR, Material.CHEST).containsAll(List.of(blockOne.getType(), blockTwo.getType())))
                            continue;

                        // Blocks are replaced by chests only where no chest stands yet, so a chest
                        // placed for an earlier material is reused.
                        if(!blockOne.getType().equals(Material.CHEST)){
                            blockOne.setType(Material.CHEST);
                        }

                        if(!blockTwo.getType().equals(Material.CHEST)){
                            blockTwo.setType(Material.CHEST);
                        }
                        Chest chestOne = (Chest) blockOne.getBlockData();
                        Chest chestTwo = (Chest) blockTwo.getBlockData();

                        chestOne.setFacing(BlockFace.SOUTH);
                        chestTwo.setFacing(BlockFace.SOUTH);

                        chestOne.setType(Chest.Type.RIGHT);
                        chestTwo.setType(Chest.Type.LEFT);

                        blockOne.setBlockData(chestOne);
                        blockTwo.setBlockData(chestTwo);

                        // Each chest is filled until the material is used up. The count that did
                        // not fit carries over to the next chest.
                        count = putToHolder(material, count, (InventoryHolder) blockOne.getState());

                        if(count <= 0) continue fit;
                    }
                }
            }
        }
    }

}

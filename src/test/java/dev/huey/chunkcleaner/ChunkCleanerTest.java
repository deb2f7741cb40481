package dev.huey.chunkcleaner;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.junit.jupiter.api.Test;

import standin.Console;

/**
 * Each test starts the stand-in server, which loads ChunkCleaner from plugin.yml, and plays
 * console lines as the player would type them.
 */
class ChunkCleanerTest {
    /**
     * The action bar with all forty cells of its bar filled; the mine test expects it among the
     * printed lines.
     */
    static final String FULL_BAR = "[action bar] [ChunkCleaner]  <" + "=".repeat(40) + ">";

    /**
     * @return every line the server printed while the console lines ran
     */
    static List<String> play(String... lines) throws Exception {
        return play(null, lines);
    }

    /**
     * @param listener another plug-in's listener, registered after ChunkCleaner's, or null
     */
    static List<String> play(Listener listener, String... lines) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Console console = new Console(new PrintStream(out, true, UTF_8));
        // This must follow the Console's construction, which starts the server that
        // Bukkit.getServer returns and enables ChunkCleaner, so this listener comes after the
        // plug-in's.
        if(listener != null) Bukkit.getServer().getPluginManager().registerEvents(listener, null);
        for(String line : lines){
            console.run(line);
        }
        // The PrintStream flushes on every println, so the buffer already holds every line here.
        return out.toString(UTF_8).lines().toList();
    }

    static void assertPrinted(List<String> printed, String... expected){
        for(String line : expected){
            // Checks presence only, not order or count; tests that care about those count or index
            // the lines themselves.
            assertTrue(printed.contains(line), "not printed: " + line);
        }
    }

    /** A protection plug-in's listener, which forbids every break. */
    public static class Protection implements Listener {
        @EventHandler
        public void onBlockBreak(BlockBreakEvent ev){
            // Cancelling every break lets the last pickaxe test check that ChunkCleaner neither
            // counts nor clears a cancelled break.
            ev.setCancelled(true);
        }
    }

    @Test
    void enableSetsExecutorListenerAndSilkTouch() throws Exception {
        // The progress line shows the break listener is registered, with no setup beyond the
        // pickaxe.
        var printed = play("/chunkcleaner getpickaxe", "break 1 63 1");
        PluginCommand command = Bukkit.getServer().getPluginCommand("chunkcleaner");
        assertTrue(command.getExecutor() instanceof ChunkCleaner plugin
                && plugin.silkTouchTool.containsEnchantment(Enchantment.SILK_TOUCH));
        assertPrinted(printed, "[action bar] [ChunkCleaner] Mining the chunk: 1/4");
    }

    @Test
    void mineClearsLayerByLayerKeepsBlacklistedWithoutWaterAndFreesTheBusyGuard() throws Exception {
        // The pickaxe clears chunk 1 while the task runs, which must not end it.
        var printed = play("fill 2 63 2 2 63 2 CHEST waterlogged", "/chunkcleaner mine", "/chunkcleaner vanish",
                "tick 3", "status", "/chunkcleaner getpickaxe", "break 20 63 1", "break 21 63 1", "break 22 63 1",
                "break 23 63 1", "tick 300", "status", "/chunkcleaner explode");
        // After tick 3 only the top layer is gone: 65536 + 255 air, the grass less the chest's
        // block. After tick 300 every block but bedrock and the chest is air. The chest has lost
        // its water and is still empty, and the mined blocks lie in the world.
        assertPrinted(printed, "Currently cleaning another chunk!", FULL_BAR,
                "blocks: AIR 65791, BEDROCK 256, STONE 31488, DIRT 768, CHEST 1",
                "blocks: AIR 98047, BEDROCK 256, CHEST 1", "CHEST at 2 63 2: none",
                "items in the world: STONE 31488, DIRT 771, GRASS_BLOCK 255");
        // Only the vanish sent while the mine ran is refused; the final explode, after the mine
        // ended, prints no refusal.
        assertEquals(1, printed.stream().filter("Currently cleaning another chunk!"::equals).count());
    }

    @Test
    void vanishStoresDropsInContainersNearThePlayerAndDropsTheRest() throws Exception {
        var printed = play("fill 0 -63 0 15 63 15 STONE", "fill 2 65 2 2 65 2 CHEST", "fill 3 62 3 3 62 3 BARREL",
                "fill 4 61 4 4 61 4 CHEST", "fill 5 66 5 5 66 5 CHEST", "/chunkcleaner vanish", "status");
        // Stone fills -63 to 63 (127 × 256 = 32512), less the barrel and the lower chest, for
        // 32510. Only the barrel at 62 and the chest at 65, near the player's height of 64, are
        // filled, each with 1728 (27 stacks of 64). The chests at 61 and 66 stay empty, and 32510
        // - 3456 = 29054 lie in the world.
        assertPrinted(printed, "blocks: AIR 98044, BEDROCK 256, CHEST 3, BARREL 1", "CHEST at 4 61 4: none",
                "BARREL at 3 62 3: STONE 1728", "CHEST at 2 65 2: STONE 1728", "CHEST at 5 66 5: none",
                "items in the world: STONE 29054");
        // A new play starts from plain terrain. 31488 stone less the hopper's block gives 31487,
        // the hopper's 10 dirt join the 768 dirt blocks for 778, and the hopper itself drops as an
        // item.
        assertPrinted(play("fill 6 0 6 6 0 6 HOPPER", "put 6 0 6 DIRT 10", "/chunkcleaner vanish", "status"),
                "items in the world: STONE 31487, DIRT 778, GRASS_BLOCK 256, HOPPER 1");
    }

    @Test
    void explodeBlowsUpLayersFromTheTopWithoutDrops() throws Exception {
        var printed = play("/chunkcleaner explode", "tick 1", "status", "tick 10", "/chunkcleaner mine", "status",
                "tick 1500", "status");
        // The first line is the status after tick 1, still unchanged, since the explode command
        // prints nothing.
        assertEquals("blocks: AIR 65536, BEDROCK 256, STONE 31488, DIRT 768, GRASS_BLOCK 256", printed.get(0));
        // After 11 ticks the grass and dirt are gone, and 31488 - 30684 = 804 stone with them.
        // Mine is refused while the explode runs, and after 1500 more ticks only bedrock remains.
        assertPrinted(printed, "blocks: AIR 67364, BEDROCK 256, STONE 30684", "Currently cleaning another chunk!",
                "blocks: AIR 98048, BEDROCK 256");
        // Every items line ends in none, so nothing was dropped at any stage.
        assertTrue(printed.stream().filter(line -> line.startsWith("items")).allMatch(line -> line.endsWith("none")));
    }

    @Test
    void getpickaxeGivesTheChunkPickaxe() throws Exception {
        assertPrinted(play("/chunkcleaner getpickaxe", "status"),
                "slot 0: DIAMOND_PICKAXE 1 \"Chunk Pickaxe\" [Mines a whole chunk] unbreakable glint");
    }

    @Test
    void fourthPickaxeBreakStoresTheChunkInChests() throws Exception {
        var printed = play("fill 0 -63 0 15 63 15 STONE", "fill 1 -59 0 1 -59 0 BARREL", "put 1 -59 0 DIRT 5",
                "/chunkcleaner getpickaxe", "break 1 60 1",
                "break 2 60 1", "break 3 60 1", "break 4 60 1", "status");
        // The barrel keeps its 5 dirt. The first three breaks drop COBBLESTONE 3 and leave 32508
        // stone. 18 chests of 1728 hold 31104 and a nineteenth holds the other 1404, and the
        // status counts 38 chests, twice those 19.
        assertPrinted(printed, "[action bar] [ChunkCleaner] Mining the chunk: 4/4",
                "blocks: AIR 98009, BEDROCK 256, CHEST 38, BARREL 1", "BARREL at 1 -59 0: DIRT 5",
                "CHEST at 0 -59 1: STONE 1728", "CHEST at 1 -59 1: none", "CHEST at 2 -59 3: STONE 1404",
                "items in the world: COBBLESTONE 3");
    }

    @Test
    void pickaxeCountRestartsInAnotherChunkAndOtherItemsOrCancelledBreaksCountNothing() throws Exception {
        var printed = play("break 1 63 1", "/chunkcleaner getpickaxe", "break 1 62 1", "break 2 62 1",
                "break 3 62 1", "break 20 63 1", "break 4 62 1");
        // The first break, made without the pickaxe, prints nothing. The break at x 20 lies in
        // chunk 1 and restarts the count, and the next break, back in chunk 0, restarts it again.
        assertEquals(List.of("1/4", "2/4", "3/4", "1/4", "1/4"), printed.stream()
                .map(line -> line.replace("[action bar] [ChunkCleaner] Mining the chunk: ", "")).toList());
        // With every break cancelled, the first printed line is the untouched tally: no progress
        // line was printed and nothing was cleared after four breaks.
        assertEquals("blocks: AIR 65536, BEDROCK 256, STONE 31488, DIRT 768, GRASS_BLOCK 256", play(new Protection(),
                "/chunkcleaner getpickaxe", "break 1 63 1", "break 2 63 1", "break 3 63 1", "break 4 63 1", "status").get(0));
    }

    @Test
    void tabCompletesTheFirstArgumentByLowercasedPrefix() throws Exception {
        // An empty first argument lists all four subcommands, and E matches explode after
        // lowercasing. A second argument gets an empty list, which joins to an empty line.
        assertEquals(List.of("mine, explode, vanish, getpickaxe", "explode", ""),
                play("tab /chunkcleaner ", "tab /chunkcleaner E", "tab /chunkcleaner mine "));
    }

    @Test
    void unknownMissingOrMiscasedSubcommandsAndOtherSendersDoNothing() throws Exception {
        var printed = play("/chunkcleaner", "/chunkcleaner Mine", "/chunkcleaner clean");
        ChunkCleaner plugin = (ChunkCleaner) Bukkit.getServer().getPluginCommand("chunkcleaner").getExecutor();
        CommandSender console = new CommandSender(){
        };
        for(String subcommand : List.of("mine", "vanish", "explode", "getpickaxe")){
            // Each subcommand from a sender that is not a player still returns true.
            assertTrue(plugin.onCommand(console, null, "chunkcleaner", new String[]{subcommand}));
        }
        // The missing, miscased and unknown subcommands print nothing, and -1 shows that none of
        // the calls started a task.
        assertEquals(List.of(), printed);
        assertEquals(-1, plugin.cleanTaskId);
    }
}

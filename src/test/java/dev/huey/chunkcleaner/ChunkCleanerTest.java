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
import org.junit.jupiter.api.Test;

import standin.Console;

/**
 * Each test starts the stand-in server, which loads ChunkCleaner from plugin.yml, and plays
 * console lines as the player would type them.
 */
class ChunkCleanerTest {
    static final String FULL_BAR = "[action bar] [ChunkCleaner]  <" + "=".repeat(40) + ">";

    /**
     * @return every line the server printed while the console lines ran
     */
    static List<String> play(String... lines) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Console console = new Console(new PrintStream(out, true, UTF_8));
        for(String line : lines){
            console.run(line);
        }
        return out.toString(UTF_8).lines().toList();
    }

    static void assertPrinted(List<String> printed, String... expected){
        for(String line : expected){
            assertTrue(printed.contains(line), "not printed: " + line);
        }
    }

    @Test
    void enableSetsExecutorListenerAndSilkTouch() throws Exception {
        var printed = play("/chunkcleaner getpickaxe", "break 1 63 1");
        PluginCommand command = Bukkit.getServer().getPluginCommand("chunkcleaner");
        assertTrue(command.getExecutor() instanceof ChunkCleaner plugin
                && plugin.silkTouchTool.containsEnchantment(Enchantment.SILK_TOUCH));
        assertPrinted(printed, "[action bar] [ChunkCleaner] Mining the chunk: 1/4");
    }

    @Test
    void mineClearsLayerByLayerKeepsBlacklistedWithoutWaterAndFreesTheBusyGuard() throws Exception {
        var printed = play("fill 2 63 2 2 63 2 CHEST waterlogged", "/chunkcleaner mine", "/chunkcleaner vanish",
                "tick 3", "status", "tick 300", "status", "/chunkcleaner explode");
        assertPrinted(printed, "Currently cleaning another chunk!", FULL_BAR,
                "blocks: AIR 65791, BEDROCK 256, STONE 31488, DIRT 768, CHEST 1",
                "blocks: AIR 98047, BEDROCK 256, CHEST 1", "CHEST at 2 63 2: none",
                "items in the world: STONE 31488, DIRT 768, GRASS_BLOCK 255");
        assertEquals(1, printed.stream().filter("Currently cleaning another chunk!"::equals).count());
    }

    @Test
    void vanishStoresDropsInContainersNearThePlayerAndDropsTheRest() throws Exception {
        var printed = play("fill 0 -63 0 15 63 15 STONE", "fill 2 65 2 2 65 2 CHEST", "fill 3 62 3 3 62 3 BARREL",
                "fill 4 61 4 4 61 4 CHEST", "fill 5 66 5 5 66 5 CHEST", "/chunkcleaner vanish", "status");
        assertPrinted(printed, "blocks: AIR 98044, BEDROCK 256, CHEST 3, BARREL 1", "CHEST at 4 61 4: none",
                "BARREL at 3 62 3: STONE 1728", "CHEST at 2 65 2: STONE 1728", "CHEST at 5 66 5: none",
                "items in the world: STONE 29054");
    }

    @Test
    void explodeBlowsUpLayersFromTheTopWithoutDrops() throws Exception {
        var printed = play("/chunkcleaner explode", "tick 1", "status", "tick 10", "/chunkcleaner mine", "status",
                "tick 1500", "status");
        assertEquals("blocks: AIR 65536, BEDROCK 256, STONE 31488, DIRT 768, GRASS_BLOCK 256", printed.get(0));
        assertPrinted(printed, "blocks: AIR 67364, BEDROCK 256, STONE 30684", "Currently cleaning another chunk!",
                "blocks: AIR 98048, BEDROCK 256");
        assertTrue(printed.stream().filter(line -> line.startsWith("items")).allMatch(line -> line.endsWith("none")));
    }

    @Test
    void getpickaxeGivesTheChunkPickaxe() throws Exception {
        assertPrinted(play("/chunkcleaner getpickaxe", "status"),
                "slot 0: DIAMOND_PICKAXE 1 \"Chunk Pickaxe\" [Mines a whole chunk] unbreakable glint");
    }

    @Test
    void fourthPickaxeBreakStoresTheChunkInChests() throws Exception {
        var printed = play("fill 0 -63 0 15 63 15 STONE", "/chunkcleaner getpickaxe", "break 1 60 1",
                "break 2 60 1", "break 3 60 1", "break 4 60 1", "status");
        assertPrinted(printed, "[action bar] [ChunkCleaner] Mining the chunk: 4/4",
                "blocks: AIR 98010, BEDROCK 256, CHEST 38", "CHEST at 0 -59 0: STONE 1728", "CHEST at 1 -59 0: none",
                "CHEST at 2 -59 2: STONE 1405", "items in the world: COBBLESTONE 3");
    }

    @Test
    void pickaxeCountRestartsInAnotherChunkAndOtherItemsCountNothing() throws Exception {
        var printed = play("break 1 63 1", "/chunkcleaner getpickaxe", "break 1 62 1", "break 2 62 1",
                "break 3 62 1", "break 20 63 1", "break 4 62 1");
        assertEquals(List.of("1/4", "2/4", "3/4", "1/4", "1/4"), printed.stream()
                .map(line -> line.replace("[action bar] [ChunkCleaner] Mining the chunk: ", "")).toList());
    }

    @Test
    void tabCompletesTheFirstArgumentByLowercasedPrefix() throws Exception {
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
            assertTrue(plugin.onCommand(console, null, "chunkcleaner", new String[]{subcommand}));
        }
        assertEquals(List.of(), printed);
        assertEquals(-1, plugin.cleanTaskId);
    }
}

// Stand-in for a Paper server: loads the plug-in that plugin.yml names, hands it commands and block breaks, runs its tasks.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class StandinServer implements Server, PluginManager, BukkitScheduler {
    /**
     * A scheduled task and the tick of its next run.
     */
    private record Task(Runnable runnable, long period, long nextTick) {
    }

    final FlatWorld world = new FlatWorld();
    final ConsolePlayer player;
    final JavaPlugin plugin;
    private final PrintStream out;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private int lastTaskId;
    private long currentTick;

    /**
     * Starts the server as Paper loads a plug-in: reads plugin.yml from the class path, makes
     * each command it lists, creates its main class and enables it.
     *
     * @param out where the player's messages are printed
     */
    public StandinServer(PrintStream out) throws IOException, ReflectiveOperationException {
        this.out = out;
        this.player = new ConsolePlayer(world, out);
        Bukkit.setServer(this);
        Map<String, Object> description;
        try(InputStream in = StandinServer.class.getClassLoader().getResourceAsStream("plugin.yml")){
            description = new Yaml().load(in);
        }
        for(Object name : ((Map<?, ?>) description.getOrDefault("commands", Map.of())).keySet()){
            commands.put((String) name, new PluginCommand());
        }
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        // Paper calls onLoad before this; here it never runs.
        plugin.onEnable();
    }

    @Override
    public PluginManager getPluginManager(){
        return this;
    }

    @Override
    public BukkitScheduler getScheduler(){
        return this;
    }

    @Override
    public PluginCommand getPluginCommand(String name){
        return commands.get(name);
    }

    /**
     * The player types "/label args...", split on single spaces as a client sends it, and sends it
     * or presses Tab at its end.
     *
     * @return the executor's completions on Tab when it completes, else none
     */
    List<String> command(String line, boolean tab){
        String[] words = line.substring(1).split(" ", -1);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        PluginCommand command = commands.get(words[0]);
        CommandExecutor executor = command == null ? null : command.getExecutor();
        if(tab) return executor instanceof TabCompleter completer
                ? completer.onTabComplete(player, command, words[0], args) : List.of();
        if(executor == null) out.println("Unknown command");
        else executor.onCommand(player, command, words[0], args);
        return List.of();
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin){
        // Public methods only; Bukkit also registers the listener's declared non-public handlers.
        for(Method method : listener.getClass().getMethods()){
            if(method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1)
                handlers.add(Map.entry(listener, method));
        }
        // From the lowest priority to the highest, in the order registered within one.
        handlers.sort(Comparator.comparing(handler -> handler.getValue().getAnnotation(EventHandler.class).priority()));
    }

    /**
     * The player breaks a block: the handlers of the break hear of it first, but those that ignore
     * a cancelled break once one cancelled it; then, unless cancelled, the block breaks naturally
     * with the item in the player's main hand.
     */
    void breakBlock(WorldBlock block) throws ReflectiveOperationException {
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        for(Map.Entry<Listener, Method> handler : handlers){
            boolean skipped = event.isCancelled() && handler.getValue().getAnnotation(EventHandler.class).ignoreCancelled();
            if(!skipped && handler.getValue().getParameterTypes()[0].isAssignableFrom(BlockBreakEvent.class))
                handler.getValue().invoke(handler.getKey(), event);
        }
        // setDropItems(false) is ignored here; in Paper it stops the drops.
        if(!event.isCancelled()) block.breakNaturally(player.getInventory().getItemInMainHand(), true, true);
    }

    @Override
    public void cancelTask(int taskId){
        tasks.remove(taskId);
    }

    @Override
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period){
        // A delay or period of 0 never fires here; Bukkit runs it next tick, then every tick.
        tasks.put(++lastTaskId, new Task(task, period, currentTick + delay));
        return lastTaskId;
    }

    /**
     * One tick passes: each task whose turn it is runs, in the order they were scheduled.
     */
    void tick(){
        currentTick++;
        for(int id : List.copyOf(tasks.keySet())){
            Task task = tasks.get(id);
            // The next run is booked before this one, so a task that cancels itself stays cancelled.
            if(task != null && task.nextTick() == currentTick){
                tasks.put(id, new Task(task.runnable(), task.period(), currentTick + task.period()));
                task.runnable().run();
            }
        }
    }
}

// Stand-in for Paper's org.bukkit.command.PluginCommand.
package org.bukkit.command;

public final class PluginCommand extends Command {
    /**
     * Null until set; Paper's starts as the owning plug-in.
     */
    private CommandExecutor executor;

    // Paper's too; the stand-in server reads it to hand a typed command on.
    public CommandExecutor getExecutor(){
        return executor;
    }

    public void setExecutor(CommandExecutor executor){
        this.executor = executor;
    }
}

// Stand-in for the Paper API's PluginCommand.
package org.bukkit.command;

public final class PluginCommand extends Command {
    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // A null executor gives false here; Paper's command defaults to the owning plugin.
        return executor != null && executor.onCommand(sender, this, label, args);
    }
}

// Stand-in for the Paper API's CommandExecutor: what a plug-in sets to answer its command.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}

// Stand-in for the Paper API's CommandSender.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}

/*
 * Lets only players open the selector menu. Console and other non-player senders get the
 * players-only message instead. The command always returns true, so no usage text is shown.
 */
package com.miverex.commands;

import com.miverex.arenas.gui.ArenaSelectorMenu;
import com.miverex.i18n.Messages;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Opens the arena selection menu for players.
 */
public final class ArenasCommand implements CommandExecutor {

    private final ArenaSelectorMenu menu;
    private final Messages messages;

    public ArenasCommand(ArenaSelectorMenu menu, Messages messages) {
        this.menu = menu;
        this.messages = messages;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player p)) {
            sender.sendMessage(messages.raw("errors.players_only"));
            return true;
        }
        // Any arguments after the command name are ignored.
        menu.open(p);
        return true;
    }
}

/*
 * Opens the menu for players only and sends every other sender the players-only message. It always
 * returns true.
 */
package com.miverex.commands;

import com.miverex.rythm.gui.RythmArenaMenu;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Opens the rhythm arena menu for players.
 */
public final class RythmCommand implements CommandExecutor {

    private final RythmArenaMenu menu;

    public RythmCommand(RythmArenaMenu menu) {
        this.menu = menu;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player p)) {
            // The players-only text comes from the menu's own messages, since this command is
            // given no Messages of its own.
            sender.sendMessage(menu.messages().raw("errors.players_only"));
            return true;
        }
        menu.open(p);
        return true;
    }
}

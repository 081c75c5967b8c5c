/*
 * Prints the top scores for one song to any sender, console included. It asks the score service
 * for the ranked entries, then sends a header and one line per entry, or a single no-scores
 * message when the list is empty.
 */
package com.miverex.commands;

import com.miverex.i18n.Messages;
import com.miverex.score.ScoreService;

import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public final class TopCommand implements CommandExecutor {

    private final ScoreService scores;
    private final Messages messages;

    public TopCommand(ScoreService scores, Messages messages) {
        this.scores = scores;
        this.messages = messages;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 1) {
            sender.sendMessage(messages.raw("top.usage"));
            return true;
        }

        // The song id is passed to the score service exactly as typed, without lowercasing.
        String songId = args[0];
        List<ScoreService.Entry> top = scores.top(songId);

        if (top.isEmpty()) {
            sender.sendMessage(messages.format("top.none", Map.of("song", songId)));
            return true;
        }

        sender.sendMessage(messages.format("top.header", Map.of("song", songId)));
        // Positions are the list index plus one, so the first entry prints as 1; the ordering is
        // whatever scores.top returns.
        for (int i = 0; i < top.size(); i++) {
            ScoreService.Entry e = top.get(i);
            sender.sendMessage(messages.format(
                    "top.line",
                    Map.of(
                            "pos", Integer.toString(i + 1),
                            "name", e.playerName(),
                            "score", Integer.toString(e.score())
                    )
            ));
        }
        return true;
    }
}

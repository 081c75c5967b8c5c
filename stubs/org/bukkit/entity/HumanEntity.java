// Stand-in for the Paper API's HumanEntity.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;

public interface HumanEntity extends CommandSender {
    UUID getUniqueId();
}

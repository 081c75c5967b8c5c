// Stand-in for the Paper API's OfflinePlayer.
package org.bukkit;

public interface OfflinePlayer {
    /** The name, or null for a player never seen. */
    String getName();
}

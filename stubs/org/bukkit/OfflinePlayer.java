// Stand-in for the Paper API's OfflinePlayer: a player the server may have seen.
package org.bukkit;

public interface OfflinePlayer {
    /** The name, or null for a player never seen. */
    String getName();
}

// Stand-in for the Paper API's GameMode: the modes a stand-in player is in.
package org.bukkit;

public enum GameMode {
    SURVIVAL,
    ADVENTURE
}

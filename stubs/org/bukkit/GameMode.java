// Stand-in for the Paper API's GameMode.
package org.bukkit;

public enum GameMode {
    SURVIVAL,
    ADVENTURE
}

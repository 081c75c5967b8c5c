// Stand-in for the Paper API's Sound.
package org.bukkit;

public enum Sound {
    UI_BUTTON_CLICK,
    BLOCK_NOTE_BLOCK_HARP,
    BLOCK_NOTE_BLOCK_BASS,
    ENTITY_ENDERMAN_TELEPORT,
    ENTITY_PLAYER_LEVELUP,
    ENTITY_ITEM_BREAK
}

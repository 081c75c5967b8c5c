// Stand-in for the Paper API's Action: how a player interacts; the stand-in's players only left-click blocks.
package org.bukkit.event.block;

public enum Action {
    LEFT_CLICK_BLOCK
}

// Stand-in for the Paper API's Action.
package org.bukkit.event.block;

public enum Action {
    LEFT_CLICK_BLOCK
}

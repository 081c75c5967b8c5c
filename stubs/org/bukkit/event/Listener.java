// Stand-in for the Paper API's Listener: a class with event handlers.
package org.bukkit.event;

public interface Listener {
}

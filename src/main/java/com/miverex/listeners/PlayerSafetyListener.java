package com.miverex.listeners;

import com.miverex.inventory.PlayerInventoryStore;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * A player who quits with a saved inventory gets it back, so nothing is lost with the arena kit.
 */
public final class PlayerSafetyListener implements Listener {

    private final PlayerInventoryStore inventoryStore;

    public PlayerSafetyListener(PlayerInventoryStore inventoryStore) {
        this.inventoryStore = inventoryStore;
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        inventoryStore.restore(e.getPlayer());
    }
}

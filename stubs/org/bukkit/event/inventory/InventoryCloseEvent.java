// Stand-in for Bukkit's API: a player closes an inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class InventoryCloseEvent {

    private final Player player;
    private final Inventory view;

    public InventoryCloseEvent(Player player, Inventory view) {
        this.player = player;
        this.view = view;
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * Bukkit's getView gives an InventoryView, not an Inventory.
     */
    public Inventory getView() {
        return view;
    }
}

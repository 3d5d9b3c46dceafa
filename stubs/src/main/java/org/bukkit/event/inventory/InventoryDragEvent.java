// Stand-in for the Paper API: a player drags items across an open inventory.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;

import standin.ServerEvent;

public class InventoryDragEvent extends ServerEvent {
    private final Inventory inventory;

    public InventoryDragEvent(Inventory inventory) {
        this.inventory = inventory;
    }

    public Inventory getInventory() {
        return inventory;
    }
}

// Stand-in for the Paper API: a player clicks a slot of an open inventory.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;

import standin.ServerEvent;

public class InventoryClickEvent extends ServerEvent {
    private final Inventory inventory;

    public InventoryClickEvent(Inventory inventory) {
        this.inventory = inventory;
    }

    public Inventory getInventory() {
        return inventory;
    }
}

// Stand-in for the Paper API: a world by name; dropped items are printed.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

import standin.Server;

public class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        Server.current.print("[drop " + name + "] " + item);
    }
}

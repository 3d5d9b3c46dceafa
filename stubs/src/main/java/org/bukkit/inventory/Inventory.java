// Stand-in for the Paper API: slots that stack items and hand back what did not fit.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import net.kyori.adventure.text.Component;

public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final Component title;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public Component getTitle() {
        return title;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null ? null : item.clone();
    }

    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack rest = stacks[i].clone();
            for (int pass = 0; pass < 2 && rest.getAmount() > 0; pass++) {
                for (int slot = 0; slot < items.length && rest.getAmount() > 0; slot++) {
                    ItemStack here = items[slot];
                    if (pass == 1 && here == null) {
                        items[slot] = rest.clone();
                        items[slot].setAmount(0);
                        here = items[slot];
                    }
                    if (here != null && here.isSimilar(rest)) {
                        int moved = Math.min(rest.getAmount(), rest.getType().getMaxStackSize() - here.getAmount());
                        here.setAmount(here.getAmount() + moved);
                        rest.setAmount(rest.getAmount() - moved);
                    }
                }
            }
            if (rest.getAmount() > 0) {
                left.put(i, rest);
            }
        }
        return left;
    }

    /**
     * contents is not a Paper method; Paper's getContents returns an array the size of the
     * inventory with null for empty slots, while this map holds only filled slots, in slot order.
     */
    public Map<Integer, ItemStack> contents() {
        Map<Integer, ItemStack> contents = new TreeMap<>();
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null) {
                contents.put(slot, items[slot]);
            }
        }
        return contents;
    }
}

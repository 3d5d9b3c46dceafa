// Stand-in for the Paper API: an online player whose messages and sounds are printed.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

import standin.Server;

public class Player extends OfflinePlayer implements CommandSender {
    private final PlayerInventory inventory = new PlayerInventory();
    private final World world;
    private boolean online;
    private Inventory openInventory;
    private Block targetBlock;

    public Player(UUID uniqueId, String name, World world) {
        super(uniqueId, name);
        this.world = world;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        // Always 0, 64, 0, wherever the player is; Bukkit returns the player's actual position.
        return new Location(world, 0, 64, 0);
    }

    public void openInventory(Inventory inventory) {
        openInventory = inventory;
    }

    public InventoryView getOpenInventory() {
        return new InventoryView(openInventory != null ? openInventory : new Inventory(null, 5, Component.text("Crafting")));
    }

    public void closeInventory() {
        openInventory = null;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
        if (!online) {
            openInventory = null;
        }
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        Server.current.print("[sound " + getName() + "] " + sound.key());
    }

    @Override
    public void sendMessage(Component message) {
        Server.current.print("[" + getName() + "] " + Server.plain(message));
    }

    public Block getTargetBlockExact(int maxDistance) {
        // maxDistance is ignored and the set block comes back; Bukkit ray-traces and gives null
        // past that distance.
        return targetBlock;
    }

    public void setTargetBlock(Block block) {
        targetBlock = block;
    }
}

// Stand-in for the Paper API: static access to the running stand-in server.
package org.bukkit;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.Server;

public final class Bukkit {
    private Bukkit() {
    }

    public static PluginManager getPluginManager() {
        return Server.current.pluginManager;
    }

    public static ServicesManager getServicesManager() {
        return Server.current.servicesManager;
    }

    public static BukkitScheduler getScheduler() {
        return Server.current.scheduler;
    }

    /**
     * Any size works here; Paper throws IllegalArgumentException unless it is a multiple of 9 from
     * 9 to 54.
     */
    public static Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return new Inventory(holder, size, title);
    }

    public static Player getPlayer(UUID id) {
        return Server.current.players.values().stream()
                .filter(p -> p.isOnline() && p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public static Player getPlayerExact(String name) {
        Player player = Server.current.players.get(name);
        return player != null && player.isOnline() ? player : null;
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return Server.current.dispatch(sender, commandLine);
    }

    public static ConsoleCommandSender getConsoleSender() {
        return Server.current.console;
    }

    public static void broadcast(Component message) {
        Server.current.print("[broadcast] " + Server.plain(message));
    }
}

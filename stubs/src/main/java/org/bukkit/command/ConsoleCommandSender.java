// Stand-in for the Paper API: the server console; what it is sent is printed.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

import standin.Server;

public class ConsoleCommandSender implements CommandSender {
    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public void sendMessage(Component message) {
        Server.current.print("[console] " + Server.plain(message));
    }
}

// Stand-in for the Paper API: a plugin known to the server by name.
package org.bukkit.plugin;

public class Plugin {
    protected String name;

    public Plugin(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

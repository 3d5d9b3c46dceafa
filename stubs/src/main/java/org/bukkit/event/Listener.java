// Stand-in for the Paper API: marks a class with event handlers.
package org.bukkit.event;

public interface Listener {
}

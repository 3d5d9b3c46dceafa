// Stand-in for the Paper API: a sound event, known by its key.
package org.bukkit;

public record Sound(NamespacedKey key) {
}

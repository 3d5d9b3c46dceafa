// Stand-in for the Paper API: a namespace:key pair.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

public record NamespacedKey(String namespace, String key) {
    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    public static NamespacedKey fromString(String text) {
        String[] parts = text.split(":", -1);
        if (parts.length > 2) {
            return null;
        }
        // ":key" gives null here; Bukkit reads its empty namespace as minecraft.
        String namespace = parts.length == 2 ? parts[0] : "minecraft";
        String key = parts[parts.length - 1];
        return namespace.matches("[a-z0-9._-]+") && key.matches("[a-z0-9/._-]+") ? new NamespacedKey(namespace, key) : null;
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}

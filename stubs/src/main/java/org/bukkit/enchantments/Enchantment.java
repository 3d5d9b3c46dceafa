// Stand-in for the Paper API: an enchantment, known by its key.
package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

public record Enchantment(NamespacedKey key) {
}

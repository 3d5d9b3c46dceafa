// Stand-in for the Paper API: names a registry; the enchantments know a fixed list of vanilla keys.
package io.papermc.paper.registry;

import org.bukkit.Registry;
import org.bukkit.enchantments.Enchantment;

public final class RegistryKey<T> {
    public static final RegistryKey<Enchantment> ENCHANTMENT = new RegistryKey<>(new Registry<>(Enchantment::new,
            "sharpness", "unbreaking", "efficiency", "fortune", "looting", "mending", "protection"));

    final Registry<T> registry;

    private RegistryKey(Registry<T> registry) {
        this.registry = registry;
    }
}

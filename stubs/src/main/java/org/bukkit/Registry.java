// Stand-in for the Paper API: a registry that knows a fixed list of vanilla keys.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public final class Registry<T> {
    public static final Registry<Sound> SOUND_EVENT = new Registry<>(Sound::new,
            "block.note_block.hat", "block.note_block.pling", "entity.player.levelup", "entity.experience_orb.pickup",
            "ui.button.click");

    private final Map<NamespacedKey, T> entries = new HashMap<>();

    public Registry(Function<NamespacedKey, T> factory, String... keys) {
        for (String key : keys) {
            NamespacedKey namespaced = NamespacedKey.fromString(key);
            entries.put(namespaced, factory.apply(namespaced));
        }
    }

    /**
     * Keys outside the fixed list give null here, though the game's registry would hold them.
     */
    public T get(NamespacedKey key) {
        return entries.get(key);
    }
}

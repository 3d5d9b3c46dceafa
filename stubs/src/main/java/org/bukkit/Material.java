// Stand-in for the Paper API: the materials the plugin and its default config name.
package org.bukkit;

import java.util.Locale;

/**
 * Only these materials exist in this stub, so matchMaterial gives null for any other vanilla name.
 */
public enum Material {
    AIR(64), STONE(64), CHEST(64), TRIPWIRE_HOOK(64), DIAMOND(64), EMERALD(64), GOLD_INGOT(64), IRON_INGOT(64),
    BREAD(64), NETHER_STAR(64), EXPERIENCE_BOTTLE(64), ENDER_PEARL(16), DIAMOND_SWORD(1), DIAMOND_PICKAXE(1),
    GRAY_STAINED_GLASS_PANE(64), BLACK_STAINED_GLASS_PANE(64), LIME_STAINED_GLASS_PANE(64);

    private final int maxStackSize;

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public static Material matchMaterial(String name) {
        String upper = name.trim().toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("[ -]", "_");
        try {
            return valueOf(upper);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}

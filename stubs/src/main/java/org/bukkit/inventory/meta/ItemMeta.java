// Stand-in for the Paper API: an item's name, lore, enchantments, flags and stored data.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

import standin.Server;

public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore = List.of();
    private Boolean glintOverride;
    private boolean hideTooltip;
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private PersistentDataContainer data = new PersistentDataContainer();

    public void displayName(Component name) {
        displayName = name;
    }

    public void lore(List<Component> lines) {
        lore = lines == null ? List.of() : new ArrayList<>(lines);
    }

    public void setEnchantmentGlintOverride(Boolean glint) {
        glintOverride = glint;
    }

    public void setHideTooltip(boolean hide) {
        hideTooltip = hide;
    }

    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(Arrays.asList(itemFlags));
    }

    /**
     * The ignoreLevelRestriction flag is ignored and any level is stored. Paper, when the flag is
     * false, refuses levels outside the enchantment's range and returns false.
     */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return !Integer.valueOf(level).equals(enchants.put(enchantment, level));
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    private List<Object> state() {
        return Arrays.asList(displayName, lore, glintOverride, hideTooltip, flags, enchants, data);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemMeta meta && state().equals(meta.state());
    }

    @Override
    public int hashCode() {
        return state().hashCode();
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.flags = EnumSet.copyOf(flags);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    @Override
    public String toString() {
        return (displayName != null ? " \"" + Server.plain(displayName) + "\"" : "")
                + (lore.isEmpty() ? "" : " " + lore.stream().map(Server::plain).collect(Collectors.joining(" | ", "[", "]")))
                + (enchants.isEmpty() ? "" : " " + enchants.entrySet().stream()
                        .map(e -> e.getKey().key().key() + "=" + e.getValue()).collect(Collectors.joining(", ", "{", "}")));
    }
}

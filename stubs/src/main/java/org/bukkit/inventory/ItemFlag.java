// Stand-in for the Paper API: item tooltip flags.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ATTRIBUTES
}

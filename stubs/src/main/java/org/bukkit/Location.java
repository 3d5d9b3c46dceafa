// Stand-in for the Paper API: a position in a world.
package org.bukkit;

public record Location(World world, double x, double y, double z) {
}

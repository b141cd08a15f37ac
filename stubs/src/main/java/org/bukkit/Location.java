// Stand-in for Paper's API: a position in a world. add changes this location and returns it.
package org.bukkit;

import java.util.Locale;

public class Location implements Cloneable {
    private final World world;
    private double x;
    private double y;
    private double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public Location add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    @Override
    public Location clone() {
        return new Location(world, x, y, z);
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    /**
     * Bukkit's toString also names world, pitch and yaw; this prints only the coordinates, to two
     * decimals.
     */
    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%.2f %.2f %.2f", x, y, z);
    }
}

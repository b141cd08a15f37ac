// Stand-in for Paper's API: the one world of the stand-in server; particles are printed.
package org.bukkit;

public class World {
    private final Server server;
    private final String name;

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void spawnParticle(Particle particle, Location location, int count) {
        spawnParticle(particle, location, count, 0, 0, 0, 0);
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double speed) {
        server.print(name + " particle: " + particle + " x" + count + " at " + location);
    }
}

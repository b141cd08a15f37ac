// Stand-in for Paper's API: the particle names that ExtraGreetings' code and bundled config.yml use.
package org.bukkit;

public enum Particle {
    FLAME,
    EXPLOSION_LARGE,
    HAPPY_VILLAGER,
    TOTEM_OF_UNDYING,
    SMOKE,
    END_ROD,
    NOTE
}

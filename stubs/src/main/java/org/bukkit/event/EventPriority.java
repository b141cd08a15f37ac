// Stand-in for Paper's API: handlers are called from LOWEST to MONITOR.
package org.bukkit.event;

public enum EventPriority {
    LOWEST,
    LOW,
    NORMAL,
    HIGH,
    HIGHEST,
    MONITOR
}

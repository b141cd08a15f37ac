// Stand-in for Paper's API: the one lifecycle event stood in, COMMANDS, fired after the plug-ins
// are enabled so that they register their Brigadier commands.
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;

import org.bukkit.plugin.Plugin;

public final class LifecycleEvents {
    public static final LifecycleEventType<Plugin, ReloadableRegistrarEvent<Commands>> COMMANDS = new LifecycleEventType<>();

    private LifecycleEvents() {
    }
}

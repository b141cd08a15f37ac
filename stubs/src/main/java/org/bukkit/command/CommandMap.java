// Stand-in for Paper's API: the commands registered by name, by alias and as fallbackPrefix:name.
package org.bukkit.command;

import java.util.HashMap;
import java.util.Map;

public class CommandMap {
    private final Map<String, Command> knownCommands = new HashMap<>();

    public boolean register(String fallbackPrefix, Command command) {
        knownCommands.put(fallbackPrefix + ":" + command.getName(), command);
        knownCommands.putIfAbsent(command.getName(), command);
        for (String alias : command.getAliases()) {
            knownCommands.putIfAbsent(alias, command);
        }
        return true;
    }

    public Command getCommand(String label) {
        return knownCommands.get(label.toLowerCase());
    }
}

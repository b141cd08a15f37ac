// Stand-in for Paper's API: whoever runs commands and is sent messages. This class is the console,
// which holds every permission; Player extends it. Each thing sent prints one line, prefixed by the
// receiver's name.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Server;

public class CommandSender implements Audience {
    protected final Server server;
    private final String name;

    public CommandSender(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean hasPermission(String permission) {
        return true;
    }

    public void sendRichMessage(String message) {
        sendMessage(MiniMessage.miniMessage().deserialize(message));
    }

    @Override
    public void sendMessage(Component message) {
        receive("chat", plain(message));
    }

    /** Prints what this sender received, e.g. "Alex title: Welcome!". */
    public void receive(String kind, String text) {
        server.print(name + " " + kind + ": " + text);
    }

    protected static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }
}

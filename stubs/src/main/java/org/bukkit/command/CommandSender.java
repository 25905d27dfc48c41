// Stand-in for the Paper server API, written for the plug-in's tests and the stand-in server; not part of the plug-in jar.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

/** Whoever can send commands; what it is sent is printed naming it, and kept for tests to read. */
public abstract class CommandSender {

    private final List<String> messages = new ArrayList<>();

    public abstract String getName();

    public abstract boolean hasPermission(String permission);

    public void sendMessage(Component message) {
        receive(plain(message));
    }

    public List<String> getMessages() {
        return messages;
    }

    protected void receive(String text) {
        messages.add(text);
        System.out.println("[" + getName() + "] " + text);
    }

    protected static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }
}

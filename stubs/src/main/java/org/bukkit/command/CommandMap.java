// Stand-in for the Paper server API, written for the plug-in's tests and the stand-in server; not part of the plug-in jar.
package org.bukkit.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;

public class CommandMap {

    private final Map<String, Command> knownCommands = new HashMap<>();

    /** Records "label" (unless taken) and "prefix:label"; false when the plain label was taken. */
    public boolean register(String fallbackPrefix, Command command) {
        String label = command.getName().toLowerCase(Locale.ROOT);
        knownCommands.put(fallbackPrefix.toLowerCase(Locale.ROOT) + ":" + label, command);
        command.commandMap = this;
        return knownCommands.putIfAbsent(label, command) == null;
    }

    public Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase(Locale.ROOT));
    }

    /** The live map of every label to its command. */
    public Map<String, Command> getKnownCommands() {
        return knownCommands;
    }

    /** Runs a command line (without its slash) as the sender. */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        Command command = getCommand(words[0]);
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command: " + words[0]));
            return false;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }
}

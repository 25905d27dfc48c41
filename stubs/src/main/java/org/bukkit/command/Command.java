// Stand-in for the Paper server API, written for the plug-in's tests and the stand-in server; not part of the plug-in jar.
package org.bukkit.command;

import java.util.List;

public abstract class Command {

    private final String name;
    /** Kept as set; the stand-in sends no command tree to clients, where it would filter. */
    private String permission;
    /** The map it is registered with, or null. */
    CommandMap commandMap;

    protected Command(String name, String description, String usageMessage, List<String> aliases) {
        this.name = name;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return List.of();
    }

    public String getName() {
        return name;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    /** Lets go of the map it was registered with; the map's known commands are left as they are. */
    public boolean unregister(CommandMap commandMap) {
        if (this.commandMap != commandMap) {
            return false;
        }
        this.commandMap = null;
        return true;
    }
}

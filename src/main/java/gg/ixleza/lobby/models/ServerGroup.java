/*
 * Immutable description of a server group: its name, enabled flag, command, optional permission,
 * queue limit and hotbar items. The shorter constructor starts with a new empty ArrayList, and
 * getHotbarItems returns the stored list itself, so callers see and change that same list.
 */
package gg.ixleza.lobby.models;

import java.util.ArrayList;
import java.util.List;

public class ServerGroup {
    
    private final String name;
    private final boolean enabled;
    private final String command;
    private final String permission;
    private final int maxQueue;
    private final List<HotbarItem> hotbarItems;
    
    public ServerGroup(String name, boolean enabled, String command, String permission, int maxQueue) {
        this(name, enabled, command, permission, maxQueue, new ArrayList<>());
    }

    public ServerGroup(String name, boolean enabled, String command, String permission, int maxQueue, List<HotbarItem> hotbarItems) {
        this.name = name;
        this.enabled = enabled;
        this.command = command;
        this.permission = permission;
        this.maxQueue = maxQueue;
        this.hotbarItems = hotbarItems;
    }

    public String getName() { return name; }
    public boolean isEnabled() { return enabled; }
    public String getCommand() { return command; }
    public String getPermission() { return permission; }
    public int getMaxQueue() { return maxQueue; }
    /**
     * Null and the empty string both count as no permission.
     */
    public boolean hasPermission() { return permission != null && !permission.isEmpty(); }
    public List<HotbarItem> getHotbarItems() { return hotbarItems; }
}

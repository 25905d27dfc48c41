// Stand-in for the Paper server API, written for the plug-in's tests and the stand-in server; not part of the plug-in jar.
package org.bukkit;

import com.destroystokyo.paper.profile.PlayerProfile;

import java.util.Collection;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** Static access to the one running server. */
public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    /**
     * Replaces any server already set, whereas Bukkit throws when a server is set a second time.
     */
    public static void setServer(Server running) {
        server = running;
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static CommandMap getCommandMap() {
        return server.getCommandMap();
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static Player getPlayer(UUID id) {
        return server.getPlayer(id);
    }

    public static Player getPlayerExact(String name) {
        return server.getPlayerExact(name);
    }

    public static PlayerProfile createProfile(UUID id) {
        return new PlayerProfile(id, null);
    }

    public static PlayerProfile createProfile(String name) {
        return new PlayerProfile(null, name);
    }

    public static int broadcast(Component message) {
        return server.broadcast(message);
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return server.getCommandMap().dispatch(sender, commandLine);
    }

    public static ConsoleCommandSender getConsoleSender() {
        return server.getConsoleSender();
    }
}

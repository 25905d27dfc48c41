// Stand-in for the Paper server API, written for the plug-in's tests and the stand-in server; not part of the plug-in jar.
package org.bukkit;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandMap;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.bukkit.scheduler.BukkitScheduler;

/** The server: its players, commands, events, tasks and plugin channels, advanced one tick at a time. */
public class Server {

    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager(scheduler);
    private final CommandMap commandMap = new CommandMap();
    private final Messenger messenger = new Messenger();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    /** Work of the host itself (the proxy's answers), run at the start of the next tick. */
    private final Queue<Runnable> hostTasks = new ConcurrentLinkedQueue<>();
    /** The other end of the players' connections, which receives their outgoing plugin messages. */
    private PluginMessageListener proxy;

    public Server() {
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public CommandMap getCommandMap() {
        return commandMap;
    }

    public Messenger getMessenger() {
        return messenger;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public Collection<Player> getOnlinePlayers() {
        return Collections.unmodifiableCollection(players.values());
    }

    public Player getPlayer(UUID id) {
        return players.get(id);
    }

    public Player getPlayerExact(String name) {
        return players.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public int broadcast(Component message) {
        players.values().forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
        return players.size();
    }

    /** A player joins: online from now on, then PlayerJoinEvent. */
    public Player connect(String name, boolean op) {
        Player player = new Player(name, op);
        player.setOnline(true);
        players.put(player.getUniqueId(), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** A player leaves: PlayerQuitEvent, then offline. */
    public void disconnect(Player player) {
        if (players.containsKey(player.getUniqueId())) {
            pluginManager.callEvent(new PlayerQuitEvent(player));
            players.remove(player.getUniqueId());
            player.setOnline(false);
        }
    }

    public void setProxy(PluginMessageListener proxy) {
        this.proxy = proxy;
    }

    /** Hands a player's outgoing plugin message to the other end of their connection. */
    public void sendToProxy(Player player, String channel, byte[] message) {
        if (proxy != null) {
            proxy.onPluginMessageReceived(channel, player, message);
        }
    }

    public void runNextTick(Runnable task) {
        hostTasks.add(task);
    }

    /** One server tick: the host's own work first, then the plug-ins' due tasks. */
    public void tick() {
        for (int pending = hostTasks.size(); pending > 0; pending--) {
            hostTasks.remove().run();
        }
        scheduler.tick();
    }
}

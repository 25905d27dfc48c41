// Stand-in for the Paper server API, written for the plug-in's tests and the stand-in server; not part of the plug-in jar.
package org.bukkit.entity;

import com.destroystokyo.paper.profile.PlayerProfile;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;

public class Player extends HumanEntity {

    private final UUID uniqueId;
    private final String name;
    private final boolean op;
    private final Set<String> permissions = new HashSet<>();
    private final PlayerInventory inventory = new PlayerInventory();
    private final PlayerProfile profile;
    private volatile boolean online;

    /** An offline-mode player: the UUID follows from the name. */
    public Player(String name, boolean op) {
        this.name = name;
        this.op = op;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.profile = new PlayerProfile(uniqueId, name);
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isOp() {
        return op;
    }

    /** An op holds every permission; others hold those granted to them. */
    @Override
    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    public PlayerProfile getPlayerProfile() {
        return profile;
    }

    public boolean performCommand(String command) {
        return Bukkit.dispatchCommand(this, command);
    }

    /** The client's command list is not modelled here. */
    public void updateCommands() {
    }

    public void showTitle(Title title) {
        receive("title: " + plain(title.title()) + " / " + plain(title.subtitle()));
    }

    public void sendActionBar(Component message) {
        receive("action bar: " + plain(message));
    }

    /** Sends through this player's connection; the plug-in must have registered the channel as outgoing. */
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (!Bukkit.getServer().getMessenger().isOutgoingChannelRegistered(source, channel)) {
            throw new IllegalArgumentException("Plugin " + source.getName() + " has not registered " + channel + " for outgoing messages");
        }
        Bukkit.getServer().sendToProxy(this, channel, message);
    }
}

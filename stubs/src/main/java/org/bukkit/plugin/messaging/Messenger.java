// Stand-in for the Paper server API, written for the plug-in's tests and the stand-in server; not part of the plug-in jar.
package org.bukkit.plugin.messaging;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** The plugin channels each plug-in has registered, outgoing and incoming. */
public class Messenger {

    private record Registration(Plugin plugin, String channel, PluginMessageListener listener) {
    }

    private final Set<Registration> outgoing = new LinkedHashSet<>();
    private final Set<Registration> incoming = new LinkedHashSet<>();

    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        outgoing.add(new Registration(plugin, channel, null));
    }

    public void unregisterOutgoingPluginChannel(Plugin plugin, String channel) {
        outgoing.remove(new Registration(plugin, channel, null));
    }

    public void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        incoming.add(new Registration(plugin, channel, listener));
    }

    public void unregisterIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        incoming.remove(new Registration(plugin, channel, listener));
    }

    public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        return outgoing.contains(new Registration(plugin, channel, null));
    }

    /** A message arriving from a player's connection goes to each listener registered for its channel. */
    public void dispatchIncomingMessage(Player source, String channel, byte[] message) {
        for (Registration registration : List.copyOf(incoming)) {
            if (registration.channel().equals(channel)) {
                registration.listener().onPluginMessageReceived(channel, source, message);
            }
        }
    }
}

/*
 * Exchanges route requests and responses with the proxy over one plugin messaging channel.
 * registerChannels must run before sending or receiving. requestRoute writes a fixed sequence of
 * UTF strings and returns a request id for matching the response. onPluginMessageReceived reads a
 * response in a fixed field order and passes it to the shutdown or queue manager depending on its
 * reason.
 */
package gg.ixleza.lobby.managers;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import gg.ixleza.lobby.IxlezaLobbyPlugin;
import gg.ixleza.lobby.protocol.ProxyProtocol;
import gg.ixleza.lobby.protocol.RouteRequestReason;
import gg.ixleza.lobby.protocol.RouteResponse;
import gg.ixleza.lobby.protocol.RouteResponseStatus;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;

public class ProxyBridgeManager implements PluginMessageListener {

    private final IxlezaLobbyPlugin plugin;

    public ProxyBridgeManager(IxlezaLobbyPlugin plugin) {
        this.plugin = plugin;
    }

    public void registerChannels() {
        plugin.getServer().getMessenger().registerOutgoingPluginChannel(plugin, ProxyProtocol.CHANNEL);
        plugin.getServer().getMessenger().registerIncomingPluginChannel(plugin, ProxyProtocol.CHANNEL, this);
    }

    public void unregisterChannels() {
        plugin.getServer().getMessenger().unregisterOutgoingPluginChannel(plugin, ProxyProtocol.CHANNEL);
        plugin.getServer().getMessenger().unregisterIncomingPluginChannel(plugin, ProxyProtocol.CHANNEL, this);
    }

    /**
     * Returns null if the player is null or offline, or if sending fails; the message travels over
     * the player's connection, so an online player is required. The field order must match the
     * proxy's reader, and a null group or exclude server is sent as an empty string.
     */
    public UUID requestRoute(Player player, String targetGroup, RouteRequestReason reason, String excludeServer) {
        if (player == null || !player.isOnline()) {
            return null;
        }
        try {
            // The caller keeps this id to match the later RouteResponse.
            UUID requestId = UUID.randomUUID();
            ByteArrayDataOutput out = ByteStreams.newDataOutput();
            out.writeUTF(ProxyProtocol.ROUTE_REQUEST);
            out.writeUTF(requestId.toString());
            out.writeUTF(player.getUniqueId().toString());
            out.writeUTF(targetGroup == null ? "" : targetGroup);
            out.writeUTF(plugin.getConfigManager().getCurrentServerName());
            out.writeUTF(reason.name());
            out.writeUTF(excludeServer == null ? "" : excludeServer);
            player.sendPluginMessage(plugin, ProxyProtocol.CHANNEL, out.toByteArray());
            return requestId;
        } catch (Exception e) {
            plugin.getLogger().warning("发送代理路由请求失败: " + e.getMessage());
            return null;
        }
    }

    @Override
    public void onPluginMessageReceived(String channel, Player player, byte[] message) {
        if (!ProxyProtocol.CHANNEL.equals(channel)) {
            return;
        }

        try {
            ByteArrayDataInput in = ByteStreams.newDataInput(message);
            String action = in.readUTF();
            // Actions other than a route response are ignored.
            if (!ProxyProtocol.ROUTE_RESPONSE.equals(action)) {
                return;
            }

            UUID requestId = UUID.fromString(in.readUTF());
            UUID playerUniqueId = UUID.fromString(in.readUTF());
            String requestedGroup = in.readUTF();
            String resolvedGroup = in.readUTF();
            String targetServer = in.readUTF();
            RouteRequestReason reason = RouteRequestReason.valueOf(in.readUTF());
            RouteResponseStatus status = RouteResponseStatus.valueOf(in.readUTF());
            String fallbackRaw = in.readUTF();
            // An empty string gives an empty list.
            List<String> fallbackPath = parseFallbackPath(fallbackRaw);

            RouteResponse response = new RouteResponse(
                    requestId,
                    playerUniqueId,
                    emptyToNull(requestedGroup),
                    emptyToNull(resolvedGroup),
                    emptyToNull(targetServer),
                    reason,
                    status,
                    fallbackPath
            );

            // SHUTDOWN responses go to the shutdown manager, and every other reason goes to the
            // queue manager.
            if (reason == RouteRequestReason.SHUTDOWN) {
                plugin.getShutdownManager().handleRouteResponse(response);
            } else {
                plugin.getQueueManager().handleRouteResponse(response);
            }
        } catch (Exception e) {
            plugin.getLogger().warning("解析代理响应失败: " + e.getMessage());
        }
    }

    /**
     * Splits on ">", trims the parts and drops blanks, so "lobby-1 > lobby-2 >" gives [lobby-1,
     * lobby-2]; the list returned is unmodifiable.
     */
    private List<String> parseFallbackPath(String raw) {
        if (raw == null || raw.isEmpty()) {
            return Collections.emptyList();
        }
        return Arrays.stream(raw.split(">"))
                .map(String::trim)
                .filter(value -> !value.isEmpty())
                .toList();
    }

    /**
     * Turns the empty strings that stand for absent values back into null.
     */
    private String emptyToNull(String value) {
        return value == null || value.isEmpty() ? null : value;
    }
}

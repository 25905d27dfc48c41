// Stand-in for the proxy in front of the servers: it answers the plug-in's route requests on
// ixleza:lobby from its own route table (stubs/proxy.yml). Written for the tests and tries; not part of the plug-in jar.
package standin;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;

public final class StandInProxy implements PluginMessageListener {

    private final Server server;
    private final YamlConfiguration routeTable;

    public StandInProxy(Server server, File routeTable) {
        this.server = server;
        this.routeTable = YamlConfiguration.loadConfiguration(routeTable);
    }

    /** A route request from the player's connection, answered to the plug-in on the next tick. */
    @Override
    public void onPluginMessageReceived(String channel, Player player, byte[] message) {
        ByteArrayDataInput in = ByteStreams.newDataInput(message);
        if (!in.readUTF().equals("route_request")) {
            return;
        }
        String requestId = in.readUTF();
        String playerId = in.readUTF();
        String group = in.readUTF();
        String fromServer = in.readUTF();
        String reason = in.readUTF();
        String exclude = in.readUTF();
        System.out.println("[proxy] <- route_request " + String.join(" ", requestId, player.getName(), group, fromServer, reason, exclude));

        List<String> path = new ArrayList<>();
        String target = route(group, exclude, path);
        List<String> answer = target == null
                ? List.of("route_response", requestId, playerId, group, "", "", reason, "NO_ROUTE", "")
                : List.of("route_response", requestId, playerId, group, path.get(path.size() - 1), target, reason, "SUCCESS", String.join(">", path));
        System.out.println("[proxy] -> " + String.join(" ", answer));
        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        answer.forEach(out::writeUTF);
        server.runNextTick(() -> {
            if (player.isOnline()) {
                server.getMessenger().dispatchIncomingMessage(player, channel, out.toByteArray());
                if (target != null) {
                    // The player is moved to the target server, and so leaves this one.
                    server.disconnect(player);
                }
            }
        });
    }

    /**
     * The first server of the group, other than the excluded one; where there is none, the same in
     * the group it falls back to, never a group twice. The groups walked are added to path.
     */
    private String route(String group, String exclude, List<String> path) {
        ConfigurationSection groups = routeTable.getConfigurationSection("Groups");
        for (String name = find(groups, group); name != null && !path.contains(name); name = find(groups, groups.getString(name + ".Fallback", ""))) {
            path.add(name);
            for (String candidate : groups.getStringList(name + ".Servers")) {
                if (!candidate.equals(exclude)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    private static String find(ConfigurationSection groups, String group) {
        return groups == null ? null : groups.getKeys(false).stream().filter(key -> key.equalsIgnoreCase(group)).findFirst().orElse(null);
    }
}

package gg.ixleza.lobby;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Starts the stand-in server with the plug-in loaded from its plugin.yml, and drives it. */
abstract class LobbyTestBase {

    @TempDir
    File folder;
    StandInServer host;
    Server server;
    IxlezaLobbyPlugin plugin;

    /** Files are (name, content) pairs written into plugins/FotiaLobby/ before the start. */
    void start(String... files) throws Exception {
        for (int i = 0; i < files.length; i += 2) {
            write(files[i], files[i + 1]);
        }
        host = new StandInServer(folder);
        server = host.getServer();
        plugin = (IxlezaLobbyPlugin) host.getPlugin();
    }

    void write(String name, String content) throws IOException {
        File file = new File(folder, "plugins/FotiaLobby/" + name);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), content);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }

    /** The player joins, and the hotbar (heads included, which load off the main thread) is in place. */
    Player connect(String name, boolean op) throws InterruptedException {
        Player player = server.connect(name, op);
        server.getScheduler().awaitAsyncTasks();
        tick(1);
        return player;
    }

    void as(Player player, String line) {
        host.handle("as " + player.getName() + " " + line);
    }

    boolean cancelled(Event event) {
        return server.getPluginManager().callEvent(event).isCancelled();
    }

    static String last(CommandSender sender) {
        return sender.getMessages().get(sender.getMessages().size() - 1);
    }

    /** A prefixed message as a player reads it. */
    String text(String key, Object... placeholders) {
        return PlainTextComponentSerializer.plainText().serialize(plugin.getLanguageManager().getPrefixed(key, placeholders));
    }

    /** Replaces the proxy by one that only records the route requests' fields. */
    List<String[]> captureRequests() {
        List<String[]> requests = new ArrayList<>();
        server.setProxy((channel, player, message) -> {
            ByteArrayDataInput in = ByteStreams.newDataInput(message);
            String[] fields = new String[7];
            for (int i = 0; i < fields.length; i++) {
                fields[i] = in.readUTF();
            }
            requests.add(fields);
        });
        return requests;
    }

    /** A route_response with these fields arrives through the player's connection. */
    void respond(Player player, String... fields) {
        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        out.writeUTF("route_response");
        for (String field : fields) {
            out.writeUTF(field);
        }
        server.getMessenger().dispatchIncomingMessage(player, "ixleza:lobby", out.toByteArray());
    }
}

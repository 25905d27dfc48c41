// Stand-in for a Paper server, the host program: it loads the plug-in from its plugin.yml, runs
// 20 ticks a second and reads console lines. Written for the tests and tries; not part of the plug-in jar.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Only the one plug-in whose plugin.yml is on the class path is loaded, unlike Paper, which loads
 * each plug-in jar found in its plugins folder.
 */
public final class StandInServer {

    private final Server server = new Server();
    private final JavaPlugin plugin;
    private volatile boolean running = true;

    /** Loads the plug-in named by plugin.yml, its data folder under plugins/ in the server folder, and enables it. */
    public StandInServer(File folder) throws IOException, ReflectiveOperationException {
        server.setProxy(new StandInProxy(server, new File("stubs/proxy.yml")));
        PluginDescriptionFile description;
        try (Reader reader = new InputStreamReader(
                StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8)) {
            description = new PluginDescriptionFile(reader);
        }
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(server, description, new File(folder, "plugins/" + description.getName()));
        for (String name : description.getCommands()) {
            server.getCommandMap().register(description.getName(), new PluginCommand(name, plugin));
        }
        server.getCommandMap().register("minecraft", new Command("stop", "Stops the server", "/stop", List.of()) {
            @Override
            public boolean execute(CommandSender sender, String commandLabel, String[] args) {
                stop(sender);
                return true;
            }
        });
        plugin.onLoad();
        // Enabling follows onLoad at once and fires no PluginEnableEvent, and an exception from
        // onLoad or onEnable ends this constructor, whereas Paper logs such a failure and goes on
        // starting.
        plugin.setEnabled(true);
    }

    public Server getServer() {
        return server;
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public boolean isRunning() {
        return running;
    }

    /** The stop command: disables the plug-in, disconnects the players and ends the server. */
    private void stop(CommandSender sender) {
        if (!sender.hasPermission("minecraft.command.stop")) {
            sender.sendMessage(Component.text("You do not have permission to stop the server"));
            return;
        }
        server.getConsoleSender().sendMessage(Component.text("Stopping the server"));
        server.getPluginManager().disablePlugin(plugin);
        List.copyOf(server.getOnlinePlayers()).forEach(server::disconnect);
        running = false;
    }

    /** One console line: connect, disconnect, as, use, inv, or else a console command. */
    public void handle(String line) {
        String[] words = line.trim().split(" +", 3);
        String rest = words.length > 2 ? words[2] : "";
        if (words[0].isEmpty()) {
            return;
        }
        if (words[0].equals("connect") && words.length > 1) {
            server.connect(words[1], rest.equals("op"));
        } else if (List.of("disconnect", "as", "use", "inv").contains(words[0]) && words.length > 1) {
            Player player = server.getPlayerExact(words[1]);
            if (player == null) {
                System.out.println("No player online named " + words[1]);
            } else {
                handlePlayer(player, words[0], rest);
            }
        } else {
            ServerCommandEvent event = server.getPluginManager().callEvent(new ServerCommandEvent(server.getConsoleSender(), line.trim()));
            if (!event.isCancelled()) {
                server.getCommandMap().dispatch(server.getConsoleSender(), event.getCommand());
            }
        }
    }

    private void handlePlayer(Player player, String action, String text) {
        switch (action) {
            case "disconnect" -> server.disconnect(player);
            case "as" -> {
                if (!text.startsWith("/")) {
                    // Chat goes straight to the broadcast, so plug-ins see no chat event, unlike
                    // Paper, which fires AsyncChatEvent first.
                    server.broadcast(Component.text("<" + player.getName() + "> " + text));
                    return;
                }
                PlayerCommandPreprocessEvent event = server.getPluginManager().callEvent(new PlayerCommandPreprocessEvent(player, text));
                if (!event.isCancelled()) {
                    server.getCommandMap().dispatch(player, event.getMessage().substring(1));
                }
            }
            case "use" -> {
                // No PlayerItemHeldEvent fires for this slot change, unlike Paper, and the slot is
                // not held to 0-8 as Paper's setHeldItemSlot holds it.
                player.getInventory().setHeldItemSlot(Integer.parseInt(text.trim()));
                ItemStack held = player.getInventory().getItem(player.getInventory().getHeldItemSlot());
                server.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, held));
            }
            default -> {
                for (int slot = 0; slot < 9; slot++) {
                    System.out.println("[" + player.getName() + "] slot " + slot + ": " + describe(player.getInventory().getItem(slot)));
                }
            }
        }
    }

    /** An item as plain text: material, display name, lore, model data and the head's owner. */
    static String describe(ItemStack item) {
        if (item == null) {
            return "empty";
        }
        StringBuilder text = new StringBuilder(item.getType().name());
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return text.toString();
        }
        PlainTextComponentSerializer plain = PlainTextComponentSerializer.plainText();
        if (meta.displayName() != null) {
            text.append(" \"").append(plain.serialize(meta.displayName())).append('"');
        }
        if (meta.lore() != null) {
            meta.lore().forEach(line -> text.append(" | ").append(plain.serialize(line)));
        }
        if (meta.getCustomModelData() != null) {
            text.append(" model=").append(meta.getCustomModelData());
        }
        if (meta instanceof SkullMeta skull && skull.getPlayerProfile() != null) {
            text.append(" head=").append(skull.getPlayerProfile().getName());
        }
        return text.toString();
    }

    /** Starts the server in the folder given (default target/server) and runs it until it stops. */
    public static void main(String[] args) throws Exception {
        StandInServer host = new StandInServer(new File(args.length > 0 ? args[0] : "target/server"));
        Queue<String> lines = new ConcurrentLinkedQueue<>();
        AtomicBoolean inputEnded = new AtomicBoolean();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            inputEnded.set(true);
        }, "Console reader");
        console.setDaemon(true);
        console.start();
        while (host.running) {
            long tickStart = System.currentTimeMillis();
            for (String line = lines.poll(); line != null && host.running; line = lines.poll()) {
                try {
                    host.handle(line);
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }
            }
            // End of input ends the server as the stop command does, once every line before it ran.
            if (inputEnded.get() && lines.isEmpty() && host.running) {
                host.stop(host.server.getConsoleSender());
            }
            host.server.tick();
            Thread.sleep(Math.max(0, 50 - (System.currentTimeMillis() - tickStart)));
        }
    }
}

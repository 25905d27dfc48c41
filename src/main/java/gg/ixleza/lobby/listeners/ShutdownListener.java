/*
 * Stops the plain stop command, typed by a player or at the console, and hands it to the shutdown
 * manager's countdown instead. When the manager allows a native stop, both handlers step aside.
 * Both run at HIGHEST priority and ignore events that are already cancelled.
 */
package gg.ixleza.lobby.listeners;

import gg.ixleza.lobby.IxlezaLobbyPlugin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.ServerCommandEvent;

public class ShutdownListener implements Listener {

  private final IxlezaLobbyPlugin plugin;

  public ShutdownListener(IxlezaLobbyPlugin plugin) {
    this.plugin = plugin;
  }

  @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
  public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
    if (plugin.getShutdownManager().isAllowNativeStop()) {
      return;
    }

    String commandLine = event.getMessage();
    if (!isStopCommand(commandLine)) {
      return;
    }

    // Players who are not op and hold neither stop permission are not intercepted; their event
    // continues unchanged.
    Player player = event.getPlayer();
    if (!player.isOp()
        && !player.hasPermission("bukkit.command.stop")
        && !player.hasPermission("minecraft.command.stop")) {
      return;
    }

    event.setCancelled(true);
    plugin.getShutdownManager().startShutdown(player);
  }

  @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
  public void onServerCommand(ServerCommandEvent event) {
    if (plugin.getShutdownManager().isAllowNativeStop()) {
      return;
    }
    if (!isStopCommand(event.getCommand())) {
      return;
    }
    // Console senders get no permission check, so every console stop is redirected.
    event.setCancelled(true);
    plugin.getShutdownManager().startShutdown(event.getSender());
  }

  private boolean isStopCommand(String raw) {
    if (raw == null || raw.isBlank()) {
      return false;
    }
    // Example: "  /Minecraft:STOP now" trims to "/Minecraft:STOP now" and loses one slash. Its
    // first word, "Minecraft:STOP", then matches case-insensitively. "//stop" keeps a slash and
    // does not match.
    String normalized = raw.trim();
    if (normalized.startsWith("/")) {
      normalized = normalized.substring(1);
    }
    int splitIndex = normalized.indexOf(' ');
    String baseCommand = splitIndex >= 0 ? normalized.substring(0, splitIndex) : normalized;
    return baseCommand.equalsIgnoreCase("stop") || baseCommand.equalsIgnoreCase("minecraft:stop");
  }
}

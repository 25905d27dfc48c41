package gg.ixleza.lobby.listeners;

import gg.ixleza.lobby.IxlezaLobbyPlugin;

import java.util.UUID;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/** 玩家进服时发放 Hotbar 物品，离开时移出队列。 */
public class PlayerListener implements Listener {

  private final IxlezaLobbyPlugin plugin;

  public PlayerListener(IxlezaLobbyPlugin plugin) {
    this.plugin = plugin;
  }

  /** HotbarManager decides whether anything is given: hotbar off, no group or an unknown group give nothing. */
  @EventHandler
  public void onPlayerJoin(PlayerJoinEvent event) {
    plugin.getHotbarManager().giveHotbarItems(event.getPlayer());
  }

  /** A player who leaves the server no longer holds a place in a queue. */
  @EventHandler
  public void onPlayerQuit(PlayerQuitEvent event) {
    UUID uuid = event.getPlayer().getUniqueId();
    if (plugin.getQueueManager().isInQueue(uuid)) {
      plugin.getQueueManager().removeFromQueue(uuid);
    }
  }
}

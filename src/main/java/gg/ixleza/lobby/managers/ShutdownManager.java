/*
 * Runs a staged server stop: an optional countdown, then a migration that asks the proxy bridge to
 * route every online player to this server's group, passing this server's name, and finally the
 * configured console command. startShutdown drives the countdown task. beginMigration sends the
 * routes and starts a per-tick monitor and a force-close timer, and handleRouteResponse reports
 * each player's result. Whichever first sees no players online, or the timer expiring, calls
 * executeShutdownCommand. allowNativeStop lets that command run at most once until
 * cancelShutdownState resets all state.
 */
package gg.ixleza.lobby.managers;

import gg.ixleza.lobby.IxlezaLobbyPlugin;
import gg.ixleza.lobby.models.ShutdownSettings;
import gg.ixleza.lobby.protocol.RouteRequestReason;
import gg.ixleza.lobby.protocol.RouteResponse;
import gg.ixleza.lobby.protocol.RouteResponseStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ShutdownManager {

    private final IxlezaLobbyPlugin plugin;
    /**
     * UUIDs of players whose shutdown route request is still unanswered; only these players get
     * result messages.
     */
    private final Set<UUID> pendingMigrations;

    private boolean shutdownInProgress;
    private boolean migrationStarted;
    /**
     * Set when the stop command is dispatched and checked first in executeShutdownCommand, so
     * later triggers do nothing.
     */
    private boolean allowNativeStop;

    /**
     * -1 means no task is scheduled; the cancel helpers test for this value and restore it.
     */
    private int countdownTaskId = -1;
    private int forceCloseTaskId = -1;
    private int migrationMonitorTaskId = -1;

    public ShutdownManager(IxlezaLobbyPlugin plugin) {
        this.plugin = plugin;
        this.pendingMigrations = ConcurrentHashMap.newKeySet();
    }

    public boolean isShutdownInProgress() {
        return shutdownInProgress;
    }

    public boolean shouldBlockNewQueueRequests() {
        // Blocks joins only while a shutdown runs and the setting asks for it.
        return shutdownInProgress && plugin.getConfigManager().getShutdownSettings().isBlockNewQueueRequests();
    }

    public boolean isAllowNativeStop() {
        return allowNativeStop;
    }

    public void startShutdown(CommandSender initiator) {
        ShutdownSettings settings = plugin.getConfigManager().getShutdownSettings();
        // With the feature disabled, the stop command runs at once, with no countdown, no
        // migration and no in-progress flag.
        if (!settings.isEnabled()) {
            executeShutdownCommand();
            return;
        }

        if (shutdownInProgress) {
            if (initiator != null) {
                initiator.sendMessage(plugin.getLanguageManager().getPrefixed("Shutdown.AlreadyRunning"));
            }
            return;
        }

        shutdownInProgress = true;
        migrationStarted = false;
        pendingMigrations.clear();

        // A negative countdown is clamped to 0, which skips the countdown and migrates at once.
        int countdownSeconds = Math.max(0, settings.getCountdownSeconds());
        if (initiator != null) {
            initiator.sendMessage(plugin.getLanguageManager().getPrefixed(
                    "Shutdown.Started",
                    "{seconds}",
                    String.valueOf(countdownSeconds)
            ));
        }

        if (countdownSeconds == 0) {
            beginMigration();
            return;
        }

        // A one-element array so the lambda can decrement it. With 10 seconds, 10 is announced
        // now, each later run (every 20 ticks, one second) announces 9 down to 1, and the run that
        // reaches 0 cancels itself and starts migration.
        final int[] remaining = {countdownSeconds};
        broadcastCountdown(remaining[0]);
        countdownTaskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> {
            remaining[0]--;
            if (remaining[0] <= 0) {
                cancelCountdownTask();
                beginMigration();
                return;
            }
            broadcastCountdown(remaining[0]);
        }, 20L, 20L);
    }

    public void handleRouteResponse(RouteResponse response) {
        if (!shutdownInProgress || !migrationStarted) {
            return;
        }
        // Set.remove returns false for players not awaiting migration, so queue replies and
        // duplicate replies are ignored here.
        if (!pendingMigrations.remove(response.playerUniqueId())) {
            return;
        }

        Player player = Bukkit.getPlayer(response.playerUniqueId());
        if (player != null && player.isOnline()) {
            if (response.status() == RouteResponseStatus.SUCCESS) {
                if (response.isFallback()) {
                    player.sendMessage(plugin.getLanguageManager().getPrefixed(
                            "Shutdown.Fallback",
                            "{from}", response.requestedGroup(),
                            "{to}", response.resolvedGroup(),
                            "{path}", String.join(" -> ", response.fallbackPath())
                    ));
                }
                player.sendMessage(plugin.getLanguageManager().getPrefixed(
                        "Shutdown.Redirected",
                        "{server}", response.targetServer()
                ));
            } else {
                player.sendMessage(plugin.getLanguageManager().getPrefixed("Shutdown.RouteFailed"));
            }
        }

        // Once the last player has left, the stop runs without waiting for the force-close timer.
        if (Bukkit.getOnlinePlayers().isEmpty()) {
            executeShutdownCommand();
        }
    }

    /**
     * Also clears allowNativeStop, so a later shutdown can dispatch the command again.
     */
    public void cancelShutdownState() {
        shutdownInProgress = false;
        migrationStarted = false;
        allowNativeStop = false;
        pendingMigrations.clear();
        cancelCountdownTask();
        cancelForceCloseTask();
        cancelMigrationMonitorTask();
    }

    private void beginMigration() {
        migrationStarted = true;
        String currentGroup = plugin.getConfigManager().getCurrentServerGroup();
        String currentServer = plugin.getConfigManager().getCurrentServerName();
        // Copied so the loop works on a fixed list of players.
        List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());

        if (players.isEmpty()) {
            executeShutdownCommand();
            return;
        }

        // The monitor starts before the requests go out, so the server stops on the first tick
        // after the last player disconnects.
        startMigrationMonitor();

        for (Player player : players) {
            UUID requestId = plugin.getProxyBridgeManager().requestRoute(
                    player,
                    currentGroup,
                    RouteRequestReason.SHUTDOWN,
                    currentServer
            );
            // A player whose request could not be sent is told at once and is not tracked, so they
            // get no later message.
            if (requestId != null) {
                pendingMigrations.add(player.getUniqueId());
            } else {
                player.sendMessage(plugin.getLanguageManager().getPrefixed("Shutdown.RouteFailed"));
            }
        }

        Bukkit.broadcast(plugin.getLanguageManager().getPrefixed("Shutdown.Redirecting"));

        // Clamped to at least one second; 30 seconds becomes a delay of 600 ticks, after which the
        // stop runs whether or not players remain.
        int waitSeconds = Math.max(1, plugin.getConfigManager().getShutdownSettings().getForceCloseDelaySeconds());
        forceCloseTaskId = Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, this::executeShutdownCommand, waitSeconds * 20L);
    }

    private void startMigrationMonitor() {
        cancelMigrationMonitorTask();
        migrationMonitorTaskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> {
            if (!shutdownInProgress || !migrationStarted) {
                return;
            }
            if (Bukkit.getOnlinePlayers().isEmpty()) {
                executeShutdownCommand();
            }
        }, 1L, 1L);
    }

    private void broadcastCountdown(int seconds) {
        List<Integer> broadcastSeconds = plugin.getConfigManager().getShutdownSettings().getBroadcastSeconds();
        // An empty list announces every second; otherwise only the listed seconds are announced.
        if (broadcastSeconds.isEmpty() || broadcastSeconds.contains(seconds)) {
            Bukkit.broadcast(plugin.getLanguageManager().getPrefixed(
                    "Shutdown.Countdown",
                    "{seconds}",
                    String.valueOf(seconds)
            ));
        }
    }

    private void executeShutdownCommand() {
        if (allowNativeStop) {
            return;
        }
        allowNativeStop = true;
        cancelCountdownTask();
        cancelForceCloseTask();
        cancelMigrationMonitorTask();

        String command = plugin.getConfigManager().getShutdownSettings().getExecuteCommand();
        // A missing or blank setting falls back to stop, and a leading slash is removed because
        // console dispatch takes the command without it.
        if (command == null || command.isBlank()) {
            command = "stop";
        }
        if (command.startsWith("/")) {
            command = command.substring(1);
        }
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
    }

    /**
     * Each cancel helper cancels only when an id is stored, then resets the id to -1.
     */
    private void cancelCountdownTask() {
        if (countdownTaskId != -1) {
            Bukkit.getScheduler().cancelTask(countdownTaskId);
            countdownTaskId = -1;
        }
    }

    private void cancelForceCloseTask() {
        if (forceCloseTaskId != -1) {
            Bukkit.getScheduler().cancelTask(forceCloseTaskId);
            forceCloseTaskId = -1;
        }
    }

    private void cancelMigrationMonitorTask() {
        if (migrationMonitorTaskId != -1) {
            Bukkit.getScheduler().cancelTask(migrationMonitorTaskId);
            migrationMonitorTaskId = -1;
        }
    }
}

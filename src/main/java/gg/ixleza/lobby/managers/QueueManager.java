/*
 * Keeps a waiting line of player UUIDs per server group and sends each line's head through the
 * proxy bridge for routing. joinQueue adds a player to a line and records their group in
 * playerQueueMap. startQueueTask schedules a repeating main-thread task that, for each enabled
 * group, sends a route request for the head and stores it in pendingRouteRequests.
 * handleRouteResponse matches a reply to that stored request, then removes the player on success
 * or failure, or leaves them waiting. Group names are lowercased on entry, and each removal method
 * clears the queue, group and pending maps together so they stay in step.
 */
package gg.ixleza.lobby.managers;

import gg.ixleza.lobby.IxlezaLobbyPlugin;
import gg.ixleza.lobby.models.ServerGroup;
import gg.ixleza.lobby.protocol.RouteRequestReason;
import gg.ixleza.lobby.protocol.RouteResponse;

import java.time.Duration;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class QueueManager {

    private final IxlezaLobbyPlugin plugin;
    /**
     * Keyed by lowercased group name; each queue holds player UUIDs in join order, so the head is
     * the next player to route.
     */
    private final Map<String, Queue<UUID>> queues;
    /**
     * Reverse index from player to the lowercased group they wait in; a player sits in at most one
     * queue because joinQueue rejects anyone already present here.
     */
    private final Map<UUID, String> playerQueueMap;
    /**
     * The route request sent for a queue head, if any. While it is present, the timer sends no
     * other request for that player until it is answered or times out.
     */
    private final Map<UUID, PendingRoute> pendingRouteRequests;

    public QueueManager(IxlezaLobbyPlugin plugin) {
        this.plugin = plugin;
        this.queues = new ConcurrentHashMap<>();
        this.playerQueueMap = new ConcurrentHashMap<>();
        this.pendingRouteRequests = new ConcurrentHashMap<>();

        // Creates an empty queue for each configured group so the timer and size lookups see it
        // before anyone joins; joinQueue still creates missing ones on demand.
        for (String groupName : plugin.getConfigManager().getServerGroups().keySet()) {
            queues.put(groupName.toLowerCase(), new ConcurrentLinkedQueue<>());
        }
    }

    public void startQueueTask() {
        // The interval is in server ticks and serves as both the first delay and the period.
        int interval = plugin.getConfigManager().getQueueInterval();

        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (!plugin.getConfigManager().isPluginEnabled() || !plugin.getConfigManager().isQueueEnabled()) {
                return;
            }
            if (plugin.getShutdownManager().isShutdownInProgress()) {
                return;
            }

            // Each run sends at most one request per group: only the head is routed, and everyone
            // behind it waits until the head leaves the queue.
            for (Map.Entry<String, Queue<UUID>> entry : queues.entrySet()) {
                String groupName = entry.getKey();
                Queue<UUID> queue = entry.getValue();
                if (queue == null || queue.isEmpty()) {
                    continue;
                }

                // A missing or disabled group keeps its queue intact; its players just stop
                // advancing until it is enabled again.
                ServerGroup group = plugin.getConfigManager().getServerGroup(groupName);
                if (group == null || !group.isEnabled()) {
                    continue;
                }

                UUID head = queue.peek();
                if (head == null) {
                    continue;
                }

                // Timeout example: with 5 route-timeout seconds the limit is 5000 ms. A request
                // sent 3000 ms ago blocks this run, while one sent 6000 ms ago is discarded and a
                // fresh request is sent below.
                PendingRoute pending = pendingRouteRequests.get(head);
                if (pending != null) {
                    long timeoutMillis = plugin.getConfigManager().getRouteTimeoutSeconds() * 1000L;
                    if (System.currentTimeMillis() - pending.sentAtMillis() < timeoutMillis) {
                        continue;
                    }
                    pendingRouteRequests.remove(head);
                }

                // An offline head would block the whole group, so it is dropped and the next
                // player becomes head on the following run.
                Player player = Bukkit.getPlayer(head);
                if (player == null || !player.isOnline()) {
                    removeFromQueue(head);
                    continue;
                }

                UUID requestId = plugin.getProxyBridgeManager().requestRoute(
                        player,
                        groupName,
                        RouteRequestReason.QUEUE,
                        ""
                );
                // A null id records nothing, so the same head is tried again on the next run.
                if (requestId != null) {
                    pendingRouteRequests.put(head, new PendingRoute(requestId, System.currentTimeMillis()));
                }
            }
        }, interval, interval);
    }

    public void handleRouteResponse(RouteResponse response) {
        UUID playerUniqueId = response.playerUniqueId();
        // Replies whose request id does not match the stored one are ignored, such as a late reply
        // to a request that timed out and was replaced.
        PendingRoute pending = pendingRouteRequests.get(playerUniqueId);
        if (pending == null || !pending.requestId().equals(response.requestId())) {
            return;
        }
        // The pending entry is cleared before the switch. For statuses that fall to the default
        // branch the player stays queued, and the timer sends a new request on its next run.
        pendingRouteRequests.remove(playerUniqueId);

        Player player = Bukkit.getPlayer(playerUniqueId);
        switch (response.status()) {
            case SUCCESS -> handleRouteSuccess(player, response);
            case NO_ROUTE, PLAYER_NOT_FOUND, ERROR -> {
                removeFromQueue(playerUniqueId);
                if (player != null && player.isOnline()) {
                    sendMessage(player, "Queue.Error.NoServer", "{group}", response.requestedGroup());
                }
            }
            default -> {
            }
        }
    }

    private void handleRouteSuccess(Player player, RouteResponse response) {
        // The player is removed even when offline, so a successful route never leaves a stale
        // head.
        removeFromQueue(response.playerUniqueId());
        if (player == null || !player.isOnline()) {
            return;
        }
        if (response.isFallback()) {
            sendMessage(player,
                    "Queue.Fallback",
                    "{from}", response.requestedGroup(),
                    "{to}", response.resolvedGroup(),
                    "{path}", String.join(" -> ", response.fallbackPath()));
        }
        sendMessage(player, "Queue.Teleporting", "{server}", response.targetServer());
    }

    /**
     * The checks run in this order: global switches, shutdown blocking, group existence, group
     * enabled, duplicate membership, then capacity. The first failure sends its message and
     * returns false.
     */
    public boolean joinQueue(Player player, String groupName) {
        groupName = groupName.toLowerCase();

        if (!plugin.getConfigManager().isPluginEnabled() || !plugin.getConfigManager().isQueueEnabled()) {
            sendMessage(player, "Queue.Error.Disabled");
            return false;
        }
        if (plugin.getShutdownManager().shouldBlockNewQueueRequests()) {
            sendMessage(player, "Queue.Error.ServerStopping");
            return false;
        }

        ServerGroup group = plugin.getConfigManager().getServerGroup(groupName);
        if (group == null) {
            sendMessage(player, "Queue.Error.GroupNotFound", "{group}", groupName);
            return false;
        }
        if (!group.isEnabled()) {
            sendMessage(player, "Queue.Error.GroupDisabled", "{group}", groupName);
            return false;
        }
        if (playerQueueMap.containsKey(player.getUniqueId())) {
            sendMessage(player, "Queue.Error.AlreadyInQueue", "{group}", playerQueueMap.get(player.getUniqueId()));
            return false;
        }

        Queue<UUID> queue = queues.computeIfAbsent(groupName, key -> new ConcurrentLinkedQueue<>());
        // With a maximum of 10 and 10 players already waiting, the join is refused.
        if (queue.size() >= group.getMaxQueue()) {
            sendMessage(player, "Queue.Error.QueueFull", "{group}", groupName);
            return false;
        }

        queue.add(player.getUniqueId());
        playerQueueMap.put(player.getUniqueId(), groupName);
        // The position is computed after adding, so joining a queue of 2 gives position 3 and
        // total 3.
        int position = getQueuePosition(player.getUniqueId(), groupName);

        sendMessage(player,
                "Queue.Joined",
                "{group}", group.getName(),
                "{position}", String.valueOf(position),
                "{total}", String.valueOf(queue.size()));
        sendTitle(player, "Queue.Title.Joined", "{group}", group.getName(), "{position}", String.valueOf(position));
        sendActionBar(player, "Queue.ActionBar.Joined", "{group}", group.getName(), "{position}", String.valueOf(position));
        return true;
    }

    public boolean leaveQueue(Player player) {
        UUID uuid = player.getUniqueId();
        if (!playerQueueMap.containsKey(uuid)) {
            sendMessage(player, "Queue.Error.NotInQueue");
            return false;
        }
        String groupName = playerQueueMap.remove(uuid);
        Queue<UUID> queue = queues.get(groupName);
        if (queue != null) {
            queue.remove(uuid);
        }
        pendingRouteRequests.remove(uuid);
        sendMessage(player, "Queue.Left", "{group}", groupName);
        return true;
    }

    /**
     * Positions count from 1 at the head and are found by walking the queue; -1 means the group
     * has no queue or the player is not in it.
     */
    public int getQueuePosition(UUID uuid, String groupName) {
        Queue<UUID> queue = queues.get(groupName.toLowerCase());
        if (queue == null) {
            return -1;
        }
        int position = 1;
        for (UUID current : queue) {
            if (current.equals(uuid)) {
                return position;
            }
            position++;
        }
        return -1;
    }

    /**
     * Returns the lowercased group name, or null when the player waits nowhere.
     */
    public String getPlayerQueue(UUID uuid) {
        return playerQueueMap.get(uuid);
    }

    public boolean isInQueue(UUID uuid) {
        return playerQueueMap.containsKey(uuid);
    }

    /**
     * Only removes map entries, so it can be called for any UUID, queued or not. Unlike
     * leaveQueue, it sends no message.
     */
    public void removeFromQueue(UUID uuid) {
        String groupName = playerQueueMap.remove(uuid);
        pendingRouteRequests.remove(uuid);
        if (groupName != null) {
            Queue<UUID> queue = queues.get(groupName);
            if (queue != null) {
                queue.remove(uuid);
            }
        }
    }

    public int getQueueSize(String groupName) {
        Queue<UUID> queue = queues.get(groupName.toLowerCase());
        return queue != null ? queue.size() : 0;
    }

    public void clearAllQueues() {
        for (Queue<UUID> queue : queues.values()) {
            queue.clear();
        }
        playerQueueMap.clear();
        pendingRouteRequests.clear();
    }

    /**
     * Each member's group mapping and pending request are dropped before the queue is emptied, so
     * no map still points into the emptied queue.
     */
    public void clearQueue(String groupName) {
        Queue<UUID> queue = queues.get(groupName.toLowerCase());
        if (queue != null) {
            for (UUID uuid : queue) {
                playerQueueMap.remove(uuid);
                pendingRouteRequests.remove(uuid);
            }
            queue.clear();
        }
    }

    private void sendMessage(Player player, String key, Object... args) {
        player.sendMessage(plugin.getLanguageManager().getPrefixed(key, args));
    }

    /**
     * Looks up key.Title and key.Subtitle. A raw value equal to its own key counts as a missing
     * entry and becomes an empty component; when both are missing, no title is shown.
     */
    private void sendTitle(Player player, String key, Object... args) {
        String titleKey = key + ".Title";
        String subtitleKey = key + ".Subtitle";
        String titleRaw = plugin.getLanguageManager().getRaw(titleKey, args);
        String subtitleRaw = plugin.getLanguageManager().getRaw(subtitleKey, args);
        if (titleRaw.equals(titleKey) && subtitleRaw.equals(subtitleKey)) {
            return;
        }

        // Tick settings become durations at 50 ms per tick, so 20 fade-in ticks give 1000 ms.
        player.showTitle(Title.title(
                titleRaw.equals(titleKey) ? Component.empty() : plugin.getLanguageManager().get(titleKey, args),
                subtitleRaw.equals(subtitleKey) ? Component.empty() : plugin.getLanguageManager().get(subtitleKey, args),
                Title.Times.times(
                        Duration.ofMillis(plugin.getConfigManager().getTitleFadeInTicks() * 50L),
                        Duration.ofMillis(plugin.getConfigManager().getTitleStayTicks() * 50L),
                        Duration.ofMillis(plugin.getConfigManager().getTitleFadeOutTicks() * 50L)
                )
        ));
    }

    private void sendActionBar(Player player, String key, Object... args) {
        String raw = plugin.getLanguageManager().getRaw(key, args);
        // Nothing is sent when the entry is empty or missing, again detected by the raw value
        // equalling the key.
        if (raw.isEmpty() || raw.equals(key)) {
            return;
        }
        player.sendActionBar(plugin.getLanguageManager().get(key, args));
    }

    /**
     * Pairs the request id used to match replies with the send time used for the timeout check.
     */
    private record PendingRoute(UUID requestId, long sentAtMillis) {
    }
}

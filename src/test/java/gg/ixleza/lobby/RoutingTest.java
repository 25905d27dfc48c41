/*
 * Covers how queued players are routed: on each queue interval a route request goes out through
 * the plug-in channel, and a route_response moves the player or reports a failure. captureRequests
 * replaces the proxy with a recorder and respond injects answers, so tests control both sides of
 * the exchange.
 */
package gg.ixleza.lobby;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.ixleza.lobby.managers.QueueManager;

import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class RoutingTest extends LobbyTestBase {

    /**
     * Steve is still online after the 18th tick and leaves on the 19th; Alex's skywars place falls
     * back to bedwars, and the path is shown in chat.
     */
    @Test
    void queueHeadsAreRoutedThroughTheProxy() throws Exception {
        start();
        Player steve = connect("Steve", false);
        Player alex = connect("Alex", true);
        as(steve, "/bedwars");
        as(alex, "/skywars");
        tick(18);
        assertTrue(steve.isOnline());
        tick(1);
        assertEquals(text("Queue.Teleporting", "{server}", "bedwars-1"), last(steve));
        assertEquals(List.of(
                text("Queue.Fallback", "{from}", "skywars", "{to}", "bedwars", "{path}", "skywars -> bedwars"),
                text("Queue.Teleporting", "{server}", "bedwars-1")), alex.getMessages().subList(3, 5));
        assertFalse(steve.isOnline());
        assertEquals(0, plugin.getQueueManager().getQueueSize("bedwars"));
    }

    /**
     * A group with no server ends the player's place in the queue with NoServer, but leaves the
     * player connected.
     */
    @Test
    void noRouteDropsThePlayerWithAMessage() throws Exception {
        start("server-groups.yml", "Groups:\n  arcade: {}\n");
        Player steve = connect("Steve", false);
        as(steve, "/arcade");
        tick(21);
        assertEquals(text("Queue.Error.NoServer", "{group}", "arcade"), last(steve));
        assertFalse(plugin.getQueueManager().isInQueue(steve.getUniqueId()));
        assertTrue(steve.isOnline());
    }

    /**
     * Interval and timeout are both 1. Ghost never connected, so the first tick drops it and sends
     * nothing; the second tick sends Steve's request.
     */
    @Test
    void requestsAreResentOnlyWhenTheirAnswerCannotCome() throws Exception {
        start("config.yml", "Queue:\n  Interval: 1\n  RouteTimeoutSeconds: 1\n");
        List<String[]> requests = captureRequests();
        QueueManager queues = plugin.getQueueManager();
        Player steve = connect("Steve", false);
        Player ghost = new Player("Ghost", false);
        queues.joinQueue(ghost, "bedwars");
        as(steve, "/bedwars");
        tick(1);
        assertFalse(queues.isInQueue(ghost.getUniqueId()));
        assertEquals(List.of(), requests);
        tick(1);
        String steveId = steve.getUniqueId().toString();
        assertEquals(List.of("route_request", steveId, "bedwars", "QUEUE", ""),
                List.of(requests.get(0)[0], requests.get(0)[2], requests.get(0)[3], requests.get(0)[5], requests.get(0)[6]));

        // An answer with an unknown request id is ignored even though it reports SUCCESS; the
        // right id with GROUP_FULL keeps Steve queued and clears the way for a new request on the
        // next tick.
        respond(steve, UUID.randomUUID().toString(), steveId, "bedwars", "bedwars", "bedwars-1", "QUEUE", "SUCCESS", "bedwars");
        respond(steve, requests.get(0)[1], steveId, "bedwars", "", "", "QUEUE", "GROUP_FULL", "");
        assertTrue(queues.isInQueue(steve.getUniqueId()));
        tick(1);
        assertEquals(2, requests.size());

        // The second request gets no answer, so the third waits for the one-second timeout,
        // measured in wall-clock time with a 5-second cap on the loop.
        long sent = System.currentTimeMillis();
        while (requests.size() == 2 && System.currentTimeMillis() - sent < 5000) {
            tick(1);
        }
        assertEquals(3, requests.size());
        assertTrue(System.currentTimeMillis() - sent >= 900);
    }

    @Test
    void malformedAnswersAreDroppedAndFallbackPathsParsed() throws Exception {
        start();
        List<String[]> requests = captureRequests();
        Player steve = connect("Steve", false);
        as(steve, "/bedwars");
        tick(20);
        String requestId = requests.get(0)[1];
        String steveId = steve.getUniqueId().toString();
        // An answer with a non-UUID request id, one with an unknown status and one with only three
        // fields are each dropped, so Steve stays queued.
        respond(steve, "not-a-uuid", steveId, "bedwars", "bedwars", "bedwars-1", "QUEUE", "SUCCESS", "bedwars");
        respond(steve, requestId, steveId, "bedwars", "bedwars", "bedwars-1", "QUEUE", "MAYBE", "bedwars");
        respond(steve, requestId, steveId, "bedwars");
        assertTrue(plugin.getQueueManager().isInQueue(steve.getUniqueId()));

        // The ">" separators, with or without spaces and doubled ones included, all become " -> ";
        // the fallback line is followed by one more message, so it is second to last.
        respond(steve, requestId, steveId, "bedwars", "lobby", "lobby-2", "QUEUE", "SUCCESS", "a > b>>c");
        assertEquals(text("Queue.Fallback", "{from}", "bedwars", "{to}", "lobby", "{path}", "a -> b -> c"),
                steve.getMessages().get(steve.getMessages().size() - 2));
        assertFalse(plugin.getQueueManager().isInQueue(steve.getUniqueId()));
    }
}

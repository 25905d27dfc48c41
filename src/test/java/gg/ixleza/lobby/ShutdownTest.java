/*
 * Tests the stop countdown: who may start it, how it counts down, and how it moves players on and
 * stops the server once it is empty or after the force-close delay.
 */
package gg.ixleza.lobby;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class ShutdownTest extends LobbyTestBase {

    /**
     * 300 ticks cover the default 15 seconds; the last countdown line has arrived, but the players
     * stay until one more tick redirects both to lobby-2, after which the empty server stops.
     */
    @Test
    void stopCountsDownMovesEveryoneAndStopsOnceEmpty() throws Exception {
        start();
        Player steve = connect("Steve", false);
        Player alex = connect("Alex", false);
        host.handle("stop");
        tick(300);
        assertEquals(text("Shutdown.Countdown", "{seconds}", "1"), alex.getMessages().get(6));
        assertTrue(steve.isOnline());
        tick(1);
        for (Player player : List.of(steve, alex)) {
            assertEquals(text("Shutdown.Redirected", "{server}", "lobby-2"), last(player));
            assertFalse(player.isOnline());
        }
        assertFalse(host.isRunning());
    }

    @Test
    void stopRequestsDependOnWhoAsksAndWhatRuns() throws Exception {
        start();
        Player steve = connect("Steve", false);
        Player admin = connect("Admin", true);
        ConsoleCommandSender console = server.getConsoleSender();
        as(steve, "/stop");
        assertEquals("You do not have permission to stop the server", last(steve));
        // The namespaced stop from an op starts the countdown just as the plain stop does.
        as(admin, "/minecraft:stop");
        assertEquals(text("Shutdown.Started", "{seconds}", "15"), admin.getMessages().get(0));
        host.handle("stop");
        assertEquals(text("Shutdown.AlreadyRunning"), last(console));

        write("shutdown.yml", "Shutdown:\n  Enabled: false\n");
        host.handle("fotialobby reload");
        // With shutdown switched off, stop takes effect at once.
        host.handle("stop");
        assertFalse(host.isRunning());
    }

    /**
     * captureRequests makes the proxy only record, so Steve is never moved; the server stops after
     * 3 + 2 seconds, which is 100 ticks, and only seconds 3 and 1 are announced.
     */
    @Test
    void countdownAndForceCloseFollowTheSettings() throws Exception {
        start("shutdown.yml", "Shutdown:\n  CountdownSeconds: 3\n  ForceCloseDelaySeconds: 2\n  BroadcastSeconds: [3, 1]\n");
        captureRequests();
        Player steve = connect("Steve", false);
        host.handle("stop");
        tick(99);
        assertEquals(List.of(text("Shutdown.Countdown", "{seconds}", "3"), text("Shutdown.Countdown", "{seconds}", "1"),
                text("Shutdown.Redirecting")), steve.getMessages());
        assertTrue(host.isRunning());
        tick(1);
        assertFalse(host.isRunning());
    }
}

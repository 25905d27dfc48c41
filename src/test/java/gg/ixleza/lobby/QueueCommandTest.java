/*
 * Exercises the fotialobby subcommands, the per-group commands and queue removal on quit. Most
 * tests run commands as connected players and compare the last chat line with the prefixed
 * language text. Group sets come from a server-groups.yml written before start; where none is
 * written, the defaults include bedwars and skywars, with skywars behind a permission.
 */
package gg.ixleza.lobby;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class QueueCommandTest extends LobbyTestBase {

    /**
     * A non-op gets five help lines without the reload one; an unknown subcommand adds its error
     * and the same five lines again, so 5 + 1 + 5 gives 11. The console sees six lines, ending
     * with reload.
     */
    @Test
    void helpShowsTheReloadLineOnlyToThoseAllowed() throws Exception {
        start();
        Player steve = connect("Steve", false);
        as(steve, "/fotialobby");
        assertEquals(5, steve.getMessages().size());
        as(steve, "/fotialobby nonsense");
        assertEquals(text("Error.UnknownCommand"), steve.getMessages().get(5));
        assertEquals(11, steve.getMessages().size());
        host.handle("fotialobby help");
        assertEquals(6, server.getConsoleSender().getMessages().size());
        assertTrue(last(server.getConsoleSender()).startsWith("/fotialobby reload"));
    }

    /**
     * Alex types BedWars yet joins the same bedwars queue as Steve, and is told position 2 of 2 by
     * chat, title and action bar, with nothing else.
     */
    @Test
    void joinTellsPositionByChatTitleAndActionBar() throws Exception {
        start();
        Player steve = connect("Steve", false);
        Player alex = connect("Alex", false);
        as(steve, "/fotialobby join bedwars");
        as(alex, "/fotialobby join BedWars");
        assertEquals(List.of(
                text("Queue.Joined", "{group}", "bedwars", "{position}", "2", "{total}", "2"),
                "title: 已加入队列 / bedwars - 位置 2",
                "action bar: bedwars 队列位置: 2"), alex.getMessages());
    }

    /**
     * Each refusal in turn: console sender, missing argument, unknown group, missing permission,
     * disabled group, already queued, full queue, a stop in progress and the queue switched off.
     */
    @Test
    void joinRefusals() throws Exception {
        start("server-groups.yml", """
                Groups:
                  lobby: {MaxQueue: 5}
                  bedwars: {MaxQueue: 1}
                  skywars: {Permission: fotialobby.group.skywars}
                  arcade: {Enabled: false}
                """);
        Player steve = connect("Steve", false);
        Player alex = connect("Alex", false);
        host.handle("fotialobby join bedwars");
        assertEquals(text("Error.PlayerOnly"), last(server.getConsoleSender()));
        as(steve, "/fotialobby join");
        assertEquals(text("Error.Usage.Join"), last(steve));
        as(steve, "/fotialobby join Nope");
        assertEquals(text("Queue.Error.GroupNotFound", "{group}", "Nope"), last(steve));
        as(steve, "/fotialobby join skywars");
        assertEquals(text("Error.NoPermission"), last(steve));
        as(steve, "/fotialobby join arcade");
        assertEquals(text("Queue.Error.GroupDisabled", "{group}", "arcade"), last(steve));
        as(steve, "/fotialobby join bedwars");
        as(steve, "/fotialobby join lobby");
        // The refusal names the queue Steve is already in, bedwars, not the lobby he asked for.
        assertEquals(text("Queue.Error.AlreadyInQueue", "{group}", "bedwars"), last(steve));
        as(alex, "/fotialobby join bedwars");
        // MaxQueue 1 is reached by Steve alone, so Alex is turned away.
        assertEquals(text("Queue.Error.QueueFull", "{group}", "bedwars"), last(alex));
        host.handle("stop");
        as(alex, "/fotialobby join lobby");
        assertEquals(text("Queue.Error.ServerStopping"), last(alex));

        // This config has no CurrentServerGroup; only the Queue switch matters for the refusal.
        write("config.yml", "Queue:\n  Enabled: false\n");
        host.handle("fotialobby reload");
        as(alex, "/fotialobby join lobby");
        assertEquals(text("Queue.Error.Disabled"), last(alex));
    }

    @Test
    void leaveLeavesTheQueue() throws Exception {
        start();
        Player steve = connect("Steve", false);
        as(steve, "/fotialobby join bedwars");
        as(steve, "/fotialobby leave");
        assertEquals(text("Queue.Left", "{group}", "bedwars"), last(steve));
        as(steve, "/fotialobby leave");
        assertEquals(text("Queue.Error.NotInQueue"), last(steve));
    }

    @Test
    void statusTellsGroupPositionAndTotal() throws Exception {
        start();
        Player steve = connect("Steve", false);
        Player alex = connect("Alex", false);
        as(alex, "/fotialobby status");
        assertEquals(text("Queue.Error.NotInQueue"), last(alex));
        as(steve, "/bedwars");
        as(alex, "/bedwars");
        as(alex, "/fotialobby status");
        assertEquals(text("Queue.Status", "{group}", "bedwars", "{position}", "2", "{total}", "2"), last(alex));
    }

    /**
     * Only enabled groups are listed, as name, command and count/limit; Steve joined through the
     * custom /bw, giving 1/8, and no lobby line appears because this file defines no lobby group.
     */
    @Test
    void listShowsEnabledGroupsWithCountAndLimit() throws Exception {
        start("server-groups.yml", """
                Groups:
                  bedwars: {Command: bw, MaxQueue: 8}
                  arcade: {Enabled: false}
                """);
        Player steve = connect("Steve", false);
        as(steve, "/bw");
        host.handle("fotialobby list");
        assertEquals(List.of("===== 服务器组 =====", "bedwars (/bw) 1/8"), server.getConsoleSender().getMessages());
    }

    /**
     * An op's reload rereads server-groups.yml: the bedwars commands go, the duels command
     * arrives, the lobby compass moves from slot 0 to slot 2, and Steve's place in bedwars is
     * gone.
     */
    @Test
    void reloadRereadsFilesAndReplacesGroupCommands() throws Exception {
        start();
        Player steve = connect("Steve", false);
        Player admin = connect("Admin", true);
        as(steve, "/fotialobby reload");
        assertEquals(text("Error.NoPermission"), last(steve));
        as(steve, "/bedwars");
        write("server-groups.yml", """
                Groups:
                  lobby: {Hotbar: {compass: 2}}
                  duels: {}
                """);
        as(admin, "/fotialobby reload");
        assertEquals(text("Admin.Reloaded"), last(admin));
        assertNull(server.getCommandMap().getCommand("bedwars"));
        assertNull(server.getCommandMap().getCommand("fotialobby:bedwars"));
        assertNotNull(server.getCommandMap().getCommand("fotialobby:duels"));
        assertNull(steve.getInventory().getItem(0));
        assertNotNull(steve.getInventory().getItem(2));
        as(steve, "/fotialobby status");
        assertEquals(text("Queue.Error.NotInQueue"), last(steve));
    }

    /**
     * Matching ignores case, hides reload from non-op Steve, offers skywars although Steve lacks
     * its permission, and gives no group names after leave.
     */
    @Test
    void tabCompletesSubcommandsAndGroups() throws Exception {
        start();
        Player steve = connect("Steve", false);
        ConsoleCommandSender console = server.getConsoleSender();
        PluginCommand command = plugin.getCommand("fotialobby");
        assertEquals(List.of("status"), command.tabComplete(steve, "fotialobby", new String[] {"ST"}));
        assertEquals(List.of(), command.tabComplete(steve, "fotialobby", new String[] {"re"}));
        assertEquals(List.of("reload"), command.tabComplete(console, "fotialobby", new String[] {"re"}));
        assertEquals(List.of("skywars"), command.tabComplete(steve, "fotialobby", new String[] {"join", "Sky"}));
        assertEquals(List.of(), command.tabComplete(steve, "fotialobby", new String[] {"leave", "s"}));
    }

    /**
     * The default skywars group requires fotialobby.group.skywars; once that is granted, the
     * namespaced label joins the queue.
     */
    @Test
    void groupCommandsJoinWithTheGroupsPermission() throws Exception {
        start();
        Player steve = connect("Steve", false);
        as(steve, "/skywars");
        assertEquals(text("Error.NoPermission"), last(steve));
        steve.addPermission("fotialobby.group.skywars");
        as(steve, "/fotialobby:skywars");
        assertEquals("skywars", plugin.getQueueManager().getPlayerQueue(steve.getUniqueId()));
    }

    /**
     * A command clashing with fotialobby leaves the plug-in's own command in place, a command
     * containing a space is not registered, and Duel-1 is registered in lower case.
     */
    @Test
    void clashingOrInvalidGroupCommandsAreSkipped() throws Exception {
        start("server-groups.yml", """
                Groups:
                  clash: {Command: fotialobby}
                  spaced: {Command: "bed wars"}
                  duels: {Command: Duel-1}
                """);
        assertInstanceOf(PluginCommand.class, server.getCommandMap().getCommand("fotialobby"));
        assertFalse(server.getCommandMap().getKnownCommands().keySet().stream().anyMatch(label -> label.contains("bed")));
        assertNotNull(server.getCommandMap().getCommand("duel-1"));
    }

    /**
     * The quit listener removes Steve, which leaves the bedwars queue empty.
     */
    @Test
    void quittingLeavesTheQueue() throws Exception {
        start();
        Player steve = connect("Steve", false);
        as(steve, "/bedwars");
        host.handle("disconnect Steve");
        assertFalse(plugin.getQueueManager().isInQueue(steve.getUniqueId()));
        assertEquals(0, plugin.getQueueManager().getQueueSize("bedwars"));
    }
}

/*
 * Covers the plug-in's start and stop, language selection and fallback, legacy colour conversion,
 * and the defaults that replace out-of-range settings. Tests drive the plug-in through console
 * commands, commands run as players and config files rewritten before a reload. They then read
 * state back through the plug-in's managers and the server's command map and messenger.
 */
package gg.ixleza.lobby;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.ixleza.lobby.managers.ConfigManager;
import gg.ixleza.lobby.managers.LanguageManager;
import gg.ixleza.lobby.models.HotbarItem;
import gg.ixleza.lobby.util.LegacyColorConverter;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.command.CommandMap;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.junit.jupiter.api.Test;

class PluginLifecycleTest extends LobbyTestBase {

    /**
     * Enabling writes six default files, registers the ixleza:lobby outgoing channel and registers
     * group commands under both plain and fotialobby: labels; disabling must undo both and also
     * end the countdown that stop began.
     */
    @Test
    void enablingSetsEverythingUpAndDisablingUndoesIt() throws Exception {
        start();
        for (String name : List.of("config.yml", "hotbar-items.yml", "server-groups.yml", "shutdown.yml", "Language/zh_CN.yml", "Language/en_US.yml")) {
            assertTrue(new File(folder, "plugins/FotiaLobby/" + name).isFile(), name);
        }
        CommandMap commands = server.getCommandMap();
        assertTrue(plugin.isFullyLoaded());
        assertTrue(server.getMessenger().isOutgoingChannelRegistered(plugin, "ixleza:lobby"));
        assertNotNull(plugin.getCommand("fotialobby"));
        for (String label : List.of("lobby", "bedwars", "skywars", "fotialobby:bedwars")) {
            assertNotNull(commands.getCommand(label), label);
        }
        Player steve = connect("Steve", false);
        assertNotNull(steve.getInventory().getItem(0));
        assertTrue(cancelled(new PlayerDropItemEvent(steve, new Item(steve.getInventory().getItem(0)))));
        // Within 20 ticks the queued Steve is routed away and goes offline; Alex joins afterwards,
        // so he is still online when the countdown is cut short.
        as(steve, "/bedwars");
        tick(20);
        assertFalse(steve.isOnline());
        Player alex = connect("Alex", false);
        host.handle("stop");
        assertTrue(server.getConsoleSender().getMessages().contains(text("Shutdown.Started", "{seconds}", "15")));

        server.getPluginManager().disablePlugin(plugin);
        assertFalse(server.getMessenger().isOutgoingChannelRegistered(plugin, "ixleza:lobby"));
        assertNull(commands.getCommand("bedwars"));
        assertNull(commands.getCommand("fotialobby:bedwars"));
        // 600 ticks outlast the 15-second countdown, yet the server keeps running and Alex stays,
        // so disabling ended the countdown.
        tick(600);
        assertTrue(host.isRunning());
        assertTrue(alex.isOnline());

        // Enabling again without the fotialobby command fails a step, which disables the plug-in.
        commands.getKnownCommands().remove("fotialobby:fotialobby");
        plugin.setEnabled(true);
        assertFalse(plugin.isEnabled());
    }

    /**
     * The default language is zh_CN; after the config switches to en_US, even the reload reply is
     * already English, so the language is swapped before that reply is sent.
     */
    @Test
    void languageFollowsConfigAndMessagesRenderColours() throws Exception {
        start();
        host.handle("fotialobby help");
        assertTrue(last(server.getConsoleSender()).contains("重载"));
        write("config.yml", "General:\n  Language: en_US\n  CurrentServerGroup: lobby\n");
        host.handle("fotialobby reload");
        assertEquals("[Lobby] Configuration reloaded.", last(server.getConsoleSender()));
        host.handle("fotialobby help");
        assertEquals("/fotialobby reload - reload the configuration", last(server.getConsoleSender()));

        Component reloaded = plugin.getLanguageManager().getPrefixed("Admin.Reloaded");
        // colours walks the whole component tree, because the prefix and the message each add
        // their own coloured parts.
        assertTrue(colours(reloaded).containsAll(Set.of(NamedTextColor.DARK_GRAY, NamedTextColor.AQUA, NamedTextColor.GREEN)));
        assertEquals(TextDecoration.State.FALSE, reloaded.decoration(TextDecoration.ITALIC));
    }

    /**
     * fr_FR has no file, so lookups fall back to the Chinese text; an en_US file holding only
     * Prefix keeps that prefix, while every missing key is still answered in English.
     */
    @Test
    void missingLanguageFilesAndKeysFallBack() throws Exception {
        start("config.yml", "General:\n  Language: fr_FR\n");
        LanguageManager language = plugin.getLanguageManager();
        assertEquals("&a配置已重载。", language.getRaw("Admin.Reloaded"));

        write("config.yml", "General:\n  Language: en_US\n");
        write("Language/en_US.yml", "Prefix: \"[Mine] \"\n");
        host.handle("fotialobby reload");
        assertEquals("[Mine] Configuration reloaded.", text("Admin.Reloaded"));
        assertEquals("&cThe {group} queue is full.", language.getRaw("Queue.Error.QueueFull"));
    }

    /**
     * Traced: "&a" and "§l" become tags, "&#FF8800" becomes a hex tag, and "&R" works because the
     * code is lower-cased first; the lone "& ", the unknown "&z" and the existing "<gold>" are
     * left untouched.
     */
    @Test
    void legacyCodesBecomeMiniMessageTags() {
        assertEquals("<green>a<bold>b<#FF8800>c <dark_red><reset>& &z <gold>",
                LegacyColorConverter.convertToMiniMessage("&aa§lb&#FF8800c §4&R& &z <gold>"));
        assertEquals("<obfuscated><underlined><strikethrough><italic><light_purple>",
                LegacyColorConverter.convertToMiniMessage("&k&n&m&o&D"));
        assertNull(LegacyColorConverter.convertToMiniMessage(null));
    }

    /**
     * Out-of-range values fall back: interval 0 becomes 20, timeout -5 becomes 10, stay -1 becomes
     * 60 and countdown -3 becomes 15, while force-close 7 is kept.
     */
    @Test
    void badSettingsFallBackToDefaults() throws Exception {
        start("config.yml", """
                General:
                  CurrentServerGroup: lobby
                Queue:
                  Interval: 0
                  RouteTimeoutSeconds: -5
                  Title:
                    FadeInTicks: 0
                    StayTicks: -1
                    FadeOutTicks: 3
                """,
                "shutdown.yml", "Shutdown:\n  CountdownSeconds: -3\n  ForceCloseDelaySeconds: 7\n",
                "server-groups.yml", """
                Groups:
                  lobby:
                    Hotbar:
                      compass: 9
                      profile: 1
                      bedwars: 1
                      missing: 2
                """);
        ConfigManager config = plugin.getConfigManager();
        assertEquals(20, config.getQueueInterval());
        assertEquals(10, config.getRouteTimeoutSeconds());
        // Fade-out 3 also comes back as 10, so a positive value on its own does not keep a title
        // timing.
        assertEquals(List.of(10, 60, 10), List.of(config.getTitleFadeInTicks(), config.getTitleStayTicks(), config.getTitleFadeOutTicks()));
        assertEquals(15, config.getShutdownSettings().getCountdownSeconds());
        assertEquals(7, config.getShutdownSettings().getForceCloseDelaySeconds());
        List<HotbarItem> items = config.getServerGroup("lobby").getHotbarItems();
        // Of the four entries only profile at slot 1 survives; compass at slot 9, bedwars on
        // profile's slot and missing are all dropped.
        assertEquals(List.of("profile@1"), items.stream().map(item -> item.getId() + "@" + item.getSlot()).toList());
    }

    /**
     * Collects colours depth-first from the component and every descendant, skipping components
     * that carry no colour of their own.
     */
    private static Set<TextColor> colours(Component component) {
        Set<TextColor> colours = new HashSet<>();
        if (component.color() != null) {
            colours.add(component.color());
        }
        component.children().forEach(child -> colours.addAll(colours(child)));
        return colours;
    }
}

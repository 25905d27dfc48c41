/*
 * Turns each enabled server group from the config into its own top-level command that puts the
 * player into that group's queue. registerAll walks the groups and adds a DynamicQueueCommand to
 * the server's CommandMap, remembering each instance by lowercase name. unregisterAll removes
 * exactly those instances again. Both end by resending the command list to online players so their
 * client-side suggestions match.
 */
package gg.ixleza.lobby.commands;

import gg.ixleza.lobby.IxlezaLobbyPlugin;
import gg.ixleza.lobby.models.ServerGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * 为每个服务器组注册独立命令。
 */
public class DynamicCommandManager {
    
    private final IxlezaLobbyPlugin plugin;
    /**
     * Keyed by lowercase command name. It holds only commands this manager added, and it also
     * serves as the duplicate check when two groups share a command.
     */
    private final Map<String, Command> registeredCommands;
    
    public DynamicCommandManager(IxlezaLobbyPlugin plugin) {
        this.plugin = plugin;
        this.registeredCommands = new HashMap<>();
    }
    
    /**
     * 注册所有服务器组命令
     */
    public void registerAll() {
        Map<String, ServerGroup> groups = plugin.getConfigManager().getServerGroups();
        
        for (ServerGroup group : groups.values()) {
            if (group.isEnabled()) {
                registerCommand(group);
            }
        }
        
        plugin.getLogger().info("已注册 " + registeredCommands.size() + " 个动态队列命令");
        refreshPlayerCommands();
    }
    
    /**
     * 注册单个命令
     */
    private void registerCommand(ServerGroup group) {
        // Names that differ only in case collapse to one key, so a second group using "BedWars"
        // after "bedwars" is skipped.
        String commandName = group.getCommand().toLowerCase();
        
        if (registeredCommands.containsKey(commandName)) {
            return;
        }
        
        try {
            // Checked after lowercasing: "BedWars" becomes "bedwars" and passes, "bed-wars_1"
            // passes, and "bed wars" is rejected and logged.
            if (!commandName.matches("[a-z0-9_-]+")) {
                plugin.getLogger().severe("动态命令名称无效: " + commandName);
                return;
            }

            CommandMap commandMap = Bukkit.getCommandMap();
            Command existing = commandMap.getCommand(commandName);
            // A command that already exists, from the server or another plugin, keeps its name;
            // the group then gets no command rather than replacing it.
            if (existing != null) {
                plugin.getLogger().warning("动态命令与已有命令冲突，已跳过: /" + commandName);
                return;
            }
            
            // 创建命令处理器
            DynamicQueueCommand command = new DynamicQueueCommand(plugin, group);
            // The lowercased plugin name is the fallback prefix, so the command is reachable both
            // as /name and as /prefix:name.
            commandMap.register(plugin.getName().toLowerCase(Locale.ROOT), command);

            registeredCommands.put(commandName, command);
            
            if (plugin.getConfigManager().isDebugMode()) {
                plugin.getLogger().info("已注册动态命令: /" + commandName + " -> " + group.getName());
            }
        } catch (Exception ex) {
            plugin.getLogger().severe("注册命令失败: " + commandName + " - " + ex.getMessage());
            ex.printStackTrace();
        }
    }
    
    /**
     * 注销所有命令
     */
    public void unregisterAll() {
        try {
            CommandMap commandMap = Bukkit.getCommandMap();
            Map<String, Command> knownCommands = commandMap.getKnownCommands();
            
            for (Command command : registeredCommands.values()) {
                List<String> commandKeys = new ArrayList<>();
                // One instance can sit under several keys, such as its plain name and its prefixed
                // form. Keys are matched by identity and collected first, so removal does not
                // happen while the map is being iterated.
                for (Map.Entry<String, Command> entry : knownCommands.entrySet()) {
                    if (entry.getValue() == command) {
                        commandKeys.add(entry.getKey());
                    }
                }
                // remove(key, command) deletes a key only while it still maps to this instance,
                // leaving any entry that another command has since taken.
                commandKeys.forEach(key -> knownCommands.remove(key, command));
                command.unregister(commandMap);
            }
            
            registeredCommands.clear();
            refreshPlayerCommands();
        } catch (Exception ex) {
            plugin.getLogger().severe("注销命令失败: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * updateCommands resends the server's command tree to each client, so added or removed
     * commands appear in tab completion without a relog.
     */
    private void refreshPlayerCommands() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.updateCommands();
        }
    }

    /**
     * Bound to a group by name only. The group is looked up again on every run, so permission
     * changes from a reload apply.
     */
    private static final class DynamicQueueCommand extends Command {

        private final IxlezaLobbyPlugin plugin;
        private final String groupName;

        private DynamicQueueCommand(IxlezaLobbyPlugin plugin, ServerGroup group) {
            super(group.getCommand().toLowerCase(Locale.ROOT),
                    "加入 " + group.getName() + " 队列",
                    "/" + group.getCommand().toLowerCase(Locale.ROOT),
                    Collections.emptyList());
            this.plugin = plugin;
            this.groupName = group.getName();
            // Groups without a permission leave the command's permission unset.
            if (group.hasPermission()) {
                setPermission(group.getPermission());
            }
        }

        @Override
        public boolean execute(CommandSender sender, String commandLabel, String[] args) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(plugin.getLanguageManager().getPrefixed("Error.PlayerOnly"));
                return true;
            }

            Player player = (Player) sender;
            ServerGroup group = plugin.getConfigManager().getServerGroup(groupName);
            // When the name no longer resolves to a group, the permission check is skipped and the
            // name is still passed to joinQueue.
            if (group != null && group.hasPermission() && !player.hasPermission(group.getPermission())) {
                player.sendMessage(plugin.getLanguageManager().getPrefixed("Error.NoPermission"));
                return true;
            }

            plugin.getQueueManager().joinQueue(player, groupName);
            return true;
        }

        @Override
        public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
            // An empty list stops Bukkit's default suggestion of online player names.
            return Collections.emptyList();
        }
    }
}

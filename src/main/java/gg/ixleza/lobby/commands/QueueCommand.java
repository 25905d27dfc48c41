/*
 * Handles the plugin's main command, where the first argument picks a subcommand (help, reload,
 * join, leave, status or list). Each handler checks the sender type and permissions before handing
 * off to QueueManager, ConfigManager or the plugin's reload. All player-facing text comes from
 * LanguageManager keys, with placeholders passed as alternating token and value arguments. Tab
 * completion offers the subcommands and, after join, the names of enabled groups.
 */
package gg.ixleza.lobby.commands;

import gg.ixleza.lobby.IxlezaLobbyPlugin;
import gg.ixleza.lobby.models.ServerGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * 队列命令处理器
 */
public class QueueCommand implements CommandExecutor, TabCompleter {
    
    private final IxlezaLobbyPlugin plugin;
    
    public QueueCommand(IxlezaLobbyPlugin plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }
        
        // The subcommand is matched case-insensitively, so "JOIN" acts like "join"; the group name
        // argument keeps its case.
        String subCommand = args[0].toLowerCase();
        
        switch (subCommand) {
            case "help" -> sendHelp(sender);
            case "reload" -> handleReload(sender);
            case "join" -> handleJoin(sender, args);
            case "leave" -> handleLeave(sender);
            case "status" -> handleStatus(sender);
            case "list" -> handleList(sender);
            // Unknown subcommands get an error followed by the help text. onCommand returns true
            // on every path, so Bukkit never prints the plugin.yml usage line.
            default -> {
                sender.sendMessage(plugin.getLanguageManager().getPrefixed("Error.UnknownCommand"));
                sendHelp(sender);
            }
        }
        
        return true;
    }
    
    /**
     * 发送帮助信息
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage(plugin.getLanguageManager().get("Help.Header"));
        sender.sendMessage(plugin.getLanguageManager().get("Help.Join"));
        sender.sendMessage(plugin.getLanguageManager().get("Help.Leave"));
        sender.sendMessage(plugin.getLanguageManager().get("Help.Status"));
        sender.sendMessage(plugin.getLanguageManager().get("Help.List"));
        
        // The reload line appears only for senders holding fotialobby.reload, the same permission
        // handleReload checks.
        if (sender.hasPermission("fotialobby.reload")) {
            sender.sendMessage(plugin.getLanguageManager().get("Help.Reload"));
        }
    }
    
    /**
     * 处理重载命令
     */
    private void handleReload(CommandSender sender) {
        if (!sender.hasPermission("fotialobby.reload")) {
            sender.sendMessage(plugin.getLanguageManager().getPrefixed("Error.NoPermission"));
            return;
        }
        
        // The confirmation is read after reloadPlugin has reloaded the language data.
        plugin.reloadPlugin();
        sender.sendMessage(plugin.getLanguageManager().getPrefixed("Admin.Reloaded"));
    }
    
    /**
     * 处理加入队列命令
     */
    private void handleJoin(CommandSender sender, String[] args) {
        // Console and command blocks cannot queue. The bound variable player is reused for the
        // permission check.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getLanguageManager().getPrefixed("Error.PlayerOnly"));
            return;
        }
        
        if (args.length < 2) {
            sender.sendMessage(plugin.getLanguageManager().getPrefixed("Error.Usage.Join"));
            return;
        }
        
        // For "/fotialobby join Skywars", "Skywars" is looked up exactly as typed and echoed in
        // the not-found message.
        String groupName = args[1];
        ServerGroup group = plugin.getConfigManager().getServerGroup(groupName);
        
        if (group == null) {
            sender.sendMessage(plugin.getLanguageManager().getPrefixed(
                "Queue.Error.GroupNotFound", "{group}", groupName));
            return;
        }
        
        // Same check as the per-group dynamic command, so both ways into a queue enforce the group
        // permission.
        if (group.hasPermission() && !player.hasPermission(group.getPermission())) {
            sender.sendMessage(plugin.getLanguageManager().getPrefixed("Error.NoPermission"));
            return;
        }
        
        plugin.getQueueManager().joinQueue(player, groupName);
    }
    
    /**
     * 处理离开队列命令
     */
    private void handleLeave(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getLanguageManager().getPrefixed("Error.PlayerOnly"));
            return;
        }
        
        plugin.getQueueManager().leaveQueue(player);
    }
    
    /**
     * 处理状态查询命令
     */
    private void handleStatus(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getLanguageManager().getPrefixed("Error.PlayerOnly"));
            return;
        }
        
        // A null queue name is answered with NotInQueue before any position lookup.
        String queueName = plugin.getQueueManager().getPlayerQueue(player.getUniqueId());
        
        if (queueName == null) {
            sender.sendMessage(plugin.getLanguageManager().getPrefixed("Queue.Error.NotInQueue"));
            return;
        }
        
        // Position and total come from two separate calls and are inserted into Queue.Status
        // unchanged.
        int position = plugin.getQueueManager().getQueuePosition(player.getUniqueId(), queueName);
        int total = plugin.getQueueManager().getQueueSize(queueName);
        
        sender.sendMessage(plugin.getLanguageManager().getPrefixed(
            "Queue.Status", "{group}", queueName, "{position}", String.valueOf(position), "{total}", String.valueOf(total)));
    }
    
    /**
     * 处理列表命令
     */
    private void handleList(CommandSender sender) {
        // Header and entries use get rather than getPrefixed, so list lines carry no message
        // prefix.
        sender.sendMessage(plugin.getLanguageManager().get("Queue.List.Header"));
        
        // Disabled groups are left out. Each line shows the current queue size against the group's
        // maximum, for example {count}=3 and {max}=20.
        for (ServerGroup group : plugin.getConfigManager().getServerGroups().values()) {
            if (!group.isEnabled()) {
                continue;
            }
            
            int size = plugin.getQueueManager().getQueueSize(group.getName());
            sender.sendMessage(plugin.getLanguageManager().get(
                "Queue.List.Entry", "{group}", group.getName(), "{command}", "/" + group.getCommand(), "{count}", String.valueOf(size), "{max}", String.valueOf(group.getMaxQueue())));
        }
    }
    
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Starts empty, so any other argument position returns an empty list rather than null,
        // which keeps Bukkit from suggesting player names.
        List<String> completions = new ArrayList<>();
        
        if (args.length == 1) {
            List<String> subCommands = new ArrayList<>(Arrays.asList("help", "join", "leave", "status", "list"));
            if (sender.hasPermission("fotialobby.reload")) {
                subCommands.add("reload");
            }
            
            // Prefix filter: typing "l" yields leave and list, and "re" yields reload only for
            // permitted senders.
            String input = args[0].toLowerCase();
            completions = subCommands.stream()
                .filter(sub -> sub.startsWith(input))
                .collect(Collectors.toList());
        } else if (args.length == 2 && args[0].equalsIgnoreCase("join")) {
            // Group names and input are both lowercased, so "sky" and "SKY" both match a group
            // named SkyWars and suggest "skywars".
            String input = args[1].toLowerCase();
            completions = plugin.getConfigManager().getServerGroups().values().stream()
                .filter(ServerGroup::isEnabled)
                .map(ServerGroup::getName)
                .map(String::toLowerCase)
                .filter(group -> group.startsWith(input))
                .collect(Collectors.toList());
        }
        
        return completions;
    }
}

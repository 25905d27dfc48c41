/*
 * Bukkit entry point that brings the lobby up in a fixed sequence (config, language, managers,
 * proxy channels, commands, listeners, then the queue task) and tears it down again on disable or
 * on an in-game reload. Most steps report success as a boolean, and the first failure logs a
 * reason and asks Bukkit to disable the plugin, so later steps never run. Commands and listeners
 * reach the shared managers through the getters and the static instance. reloadPlugin keeps the
 * same manager objects and only stops, reloads and restarts them.
 */
package gg.ixleza.lobby;

import gg.ixleza.lobby.commands.DynamicCommandManager;
import gg.ixleza.lobby.commands.QueueCommand;
import gg.ixleza.lobby.listeners.HotbarListener;
import gg.ixleza.lobby.listeners.PlayerListener;
import gg.ixleza.lobby.listeners.ShutdownListener;
import gg.ixleza.lobby.managers.ConfigManager;
import gg.ixleza.lobby.managers.HotbarManager;
import gg.ixleza.lobby.managers.LanguageManager;
import gg.ixleza.lobby.managers.ProxyBridgeManager;
import gg.ixleza.lobby.managers.QueueManager;
import gg.ixleza.lobby.managers.ShutdownManager;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * IxlezaLobby 主插件类
 */
public class IxlezaLobbyPlugin extends JavaPlugin {
    
    /**
     * Returned by getInstance. It is assigned in onLoad so it is set before onEnable runs, and
     * onEnable assigns it again.
     */
    private static IxlezaLobbyPlugin instance;
    private Logger logger;
    private ConfigManager configManager;
    private LanguageManager languageManager;
    private QueueManager queueManager;
    private HotbarManager hotbarManager;
    private DynamicCommandManager dynamicCommandManager;
    private ProxyBridgeManager proxyBridgeManager;
    private ShutdownManager shutdownManager;
    /**
     * Both flags become true together only after every enable step finishes, and onDisable clears
     * both in its finally block.
     */
    private boolean fullyLoaded;
    private boolean initSuccess;
    
    public static IxlezaLobbyPlugin getInstance() {
        return instance;
    }
    
    @Override
    public void onLoad() {
        instance = this;
        this.logger = getLogger();
    }
    
    @Override
    public void onEnable() {
        // Steps without their own try, such as registerProxyChannels and startTasks, can still
        // throw; the catch below then disables the plugin.
        try {
            // 初始化实例
            instance = this;
            logger = getLogger();
            
            // 加载配置
            if (!initConfig()) {
                disablePlugin("配置初始化失败");
                return;
            }

            // 初始化语言
            if (!initLanguage()) {
                disablePlugin("语言初始化失败");
                return;
            }
            
            // 初始化管理器
            if (!initManagers()) {
                disablePlugin("管理器初始化失败");
                return;
            }
            
            registerProxyChannels();
            
            // 注册命令
            if (!registerCommands()) {
                disablePlugin("命令注册失败");
                return;
            }
            
            // 注册监听器
            if (!registerListeners()) {
                disablePlugin("监听器注册失败");
                return;
            }
            
            // 启动任务
            startTasks();
            
            // Reached only after startTasks; an enable that returns early leaves both flags false.
            initSuccess = true;
            fullyLoaded = true;
            
            logger.info("IxlezaLobby 已启用，版本: " + getDescription().getVersion());
        } catch (Exception ex) {
            logger.severe("插件启用失败: " + ex.getMessage());
            ex.printStackTrace();
            disablePlugin("启用过程中发生异常");
        }
    }
    
    @Override
    public void onDisable() {
        // Cleanup runs only after a complete enable. When onEnable bails out, disablePlugin makes
        // Bukkit call this method while initSuccess is still false, so it returns here without
        // touching partly built managers.
        if (!initSuccess) {
            return;
        }
        
        // Tasks are cancelled before the queues they work on are emptied. The queues, dynamic
        // commands, proxy channels and shutdown state are then released in that order.
        try {
            // 停止任务
            stopTasks();
            
            // 清理数据
            if (queueManager != null) {
                queueManager.clearAllQueues();
            }
            
            if (dynamicCommandManager != null) {
                dynamicCommandManager.unregisterAll();
            }
            
            if (proxyBridgeManager != null) {
                proxyBridgeManager.unregisterChannels();
            }

            if (shutdownManager != null) {
                shutdownManager.cancelShutdownState();
            }
            
        } catch (Exception ex) {
            logger.severe("插件停用时发生错误: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            // Cleared even when cleanup throws, so a second onDisable call returns early.
            fullyLoaded = false;
            initSuccess = false;
        }
    }
    
    /**
     * 初始化配置
     */
    private boolean initConfig() {
        try {
            // saveDefaultConfig writes the bundled config.yml into the data folder only when no
            // file exists there yet, so a first start still has a file to load.
            saveDefaultConfig();
            configManager = new ConfigManager(this);
            configManager.load();
            return true;
        } catch (Exception ex) {
            logger.severe("加载配置失败: " + ex.getMessage());
            ex.printStackTrace();
            return false;
        }
    }

    private boolean initLanguage() {
        try {
            languageManager = new LanguageManager(this);
            languageManager.load();
            return true;
        } catch (Exception ex) {
            logger.severe("加载语言失败: " + ex.getMessage());
            ex.printStackTrace();
            return false;
        }
    }
    
    /**
     * 初始化管理器
     */
    private boolean initManagers() {
        // If a constructor throws, the fields assigned before it stay set; enable is then aborted
        // and onDisable skips them.
        try {
            proxyBridgeManager = new ProxyBridgeManager(this);
            queueManager = new QueueManager(this);
            hotbarManager = new HotbarManager(this);
            shutdownManager = new ShutdownManager(this);
            dynamicCommandManager = new DynamicCommandManager(this);
            return true;
        } catch (Exception ex) {
            logger.severe("初始化管理器失败: " + ex.getMessage());
            ex.printStackTrace();
            return false;
        }
    }

    private void registerProxyChannels() {
        proxyBridgeManager.registerChannels();
    }
    
    /**
     * 注册命令
     */
    private boolean registerCommands() {
        try {
            QueueCommand queueCommand = new QueueCommand(this);
            
            // getCommand returns null when the name is not declared in plugin.yml. Checking first
            // turns that into a logged failure instead of a NullPointerException on setExecutor.
            if (getCommand("fotialobby") == null) {
                logger.severe("fotialobby 主命令未在 plugin.yml 中定义");
                return false;
            }
            
            getCommand("fotialobby").setExecutor(queueCommand);
            getCommand("fotialobby").setTabCompleter(queueCommand);
            
            // Group commands go through the DynamicCommandManager built in initManagers, so
            // initManagers must have succeeded before this runs.
            dynamicCommandManager.registerAll();
            
            return true;
        } catch (Exception ex) {
            logger.severe("注册命令失败: " + ex.getMessage());
            ex.printStackTrace();
            return false;
        }
    }
    
    /**
     * 注册监听器
     */
    private boolean registerListeners() {
        try {
            Bukkit.getPluginManager().registerEvents(new PlayerListener(this), this);
            Bukkit.getPluginManager().registerEvents(new HotbarListener(this), this);
            Bukkit.getPluginManager().registerEvents(new ShutdownListener(this), this);
            return true;
        } catch (Exception ex) {
            logger.severe("注册监听器失败: " + ex.getMessage());
            ex.printStackTrace();
            return false;
        }
    }
    
    /**
     * 启动任务
     */
    private void startTasks() {
        queueManager.startQueueTask();
    }
    
    /**
     * 停止任务
     */
    private void stopTasks() {
        // cancelTasks removes every scheduler task owned by this plugin, not only the queue task
        // that startTasks starts.
        Bukkit.getScheduler().cancelTasks(this);
    }
    
    /**
     * 禁用插件
     */
    private void disablePlugin(String reason) {
        logger.severe("插件禁用原因: " + reason);
        Bukkit.getPluginManager().disablePlugin(this);
    }
    
    /**
     * 重载插件
     */
    public void reloadPlugin() {
        // 停止任务
        stopTasks();
        
        // 清理队列
        queueManager.clearAllQueues();
        // No null checks here, so this relies on a completed enable; QueueCommand, which calls it,
        // is only registered after the managers exist. Commands are unregistered before the config
        // reloads and registered again afterwards, so groups removed from the config lose their
        // command and new groups gain one.
        dynamicCommandManager.unregisterAll();
        shutdownManager.cancelShutdownState();
        proxyBridgeManager.unregisterChannels();
        
        // 重新加载配置
        reloadConfig();
        // Reload order is Bukkit's cached config, then ConfigManager, language and hotbar.
        // Listeners registered in onEnable are kept and are not registered again.
        configManager.reload();
        languageManager.reload();
        hotbarManager.reload();

        // Channels and commands return only after the reload, and startTasks restarts the queue
        // task that stopTasks cancelled at the top.
        proxyBridgeManager.registerChannels();
        dynamicCommandManager.registerAll();
        
        // 重启任务
        startTasks();
    }
    
    // Getters
    public ConfigManager getConfigManager() {
        return configManager;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }
    
    public QueueManager getQueueManager() {
        return queueManager;
    }
    
    public HotbarManager getHotbarManager() {
        return hotbarManager;
    }
    
    public DynamicCommandManager getDynamicCommandManager() {
        return dynamicCommandManager;
    }

    public ProxyBridgeManager getProxyBridgeManager() {
        return proxyBridgeManager;
    }

    public ShutdownManager getShutdownManager() {
        return shutdownManager;
    }
    
    /**
     * True only between a full enable and the next disable; reloadPlugin does not change it.
     */
    public boolean isFullyLoaded() {
        return fullyLoaded;
    }
}

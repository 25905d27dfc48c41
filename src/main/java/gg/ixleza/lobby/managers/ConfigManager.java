/*
 * Reads four YAML files from the plugin data folder, copying the bundled default for any file that
 * is missing. It then caches typed settings, hotbar item templates and server groups in memory.
 * load and reload run the same fixed sequence: ensure the files, parse them, fill the cache, then
 * validate. Validation corrects some out-of-range numbers in place and only warns about the
 * others. Templates are cached before groups, because each group's Hotbar section refers to
 * templates by id. Both maps are keyed by lowercased name and are cleared and refilled on every
 * reload.
 */
package gg.ixleza.lobby.managers;

import gg.ixleza.lobby.IxlezaLobbyPlugin;
import gg.ixleza.lobby.models.HotbarItem;
import gg.ixleza.lobby.models.ServerGroup;
import gg.ixleza.lobby.models.ShutdownSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/** 统一读取四份 YAML，并把运行所需的数据固化到内存缓存里。 */
public class ConfigManager {

  private final IxlezaLobbyPlugin plugin;
  private final File configFile;
  private final File hotbarItemsFile;
  private final File serverGroupsFile;
  private final File shutdownFile;

  private FileConfiguration config;
  private FileConfiguration hotbarItemsConfig;
  private FileConfiguration serverGroupsConfig;
  private FileConfiguration shutdownConfig;

  /**
   * These cached values hold Java defaults (false, 0, null) until load() has run.
   */
  private boolean pluginEnabled;
  private boolean debugMode;
  private String language;
  private boolean queueEnabled;
  private int queueInterval;
  private int routeTimeoutSeconds;
  private int titleFadeInTicks;
  private int titleStayTicks;
  private int titleFadeOutTicks;
  private boolean hotbarEnabled;
  private String currentServerGroup;
  private String currentServerName;
  private ShutdownSettings shutdownSettings;
  /**
   * The two map instances last for the object's lifetime; reload refills them rather than
   * replacing them, so references obtained earlier see the new contents.
   */
  private final Map<String, HotbarItem> hotbarItems;
  private final Map<String, ServerGroup> serverGroups;

  public ConfigManager(IxlezaLobbyPlugin plugin) {
    this.plugin = plugin;
    this.configFile = new File(plugin.getDataFolder(), "config.yml");
    this.hotbarItemsFile = new File(plugin.getDataFolder(), "hotbar-items.yml");
    this.serverGroupsFile = new File(plugin.getDataFolder(), "server-groups.yml");
    this.shutdownFile = new File(plugin.getDataFolder(), "shutdown.yml");
    this.hotbarItems = new HashMap<>();
    this.serverGroups = new HashMap<>();
  }

  /**
   * Order matters: loadCache reads the parsed configurations, and validateConfig corrects values
   * that loadCache has just set.
   */
  public void load() {
    ensureDefaultFiles();
    loadConfigurations();
    loadCache();
    validateConfig();
  }

  /**
   * Existing files are never overwritten, so a reload picks up whatever is currently on disk.
   */
  public void reload() {
    ensureDefaultFiles();
    loadConfigurations();
    loadCache();
    validateConfig();
  }

  private void ensureDefaultFiles() {
    if (!configFile.exists()) {
      plugin.saveDefaultConfig();
    }
    saveDefaultResource("hotbar-items.yml");
    saveDefaultResource("server-groups.yml");
    saveDefaultResource("shutdown.yml");
  }

  private void saveDefaultResource(String resourcePath) {
    File targetFile = new File(plugin.getDataFolder(), resourcePath);
    if (!targetFile.exists()) {
      // Checking existence first means saveResource is only asked to write files that are absent,
      // never to replace one.
      plugin.saveResource(resourcePath, false);
    }
  }

  private void loadConfigurations() {
    // Bukkit's loadConfiguration yields an empty configuration for a missing or unparsable file
    // instead of throwing. Every lookup below then falls back to its default.
    config = YamlConfiguration.loadConfiguration(configFile);
    hotbarItemsConfig = YamlConfiguration.loadConfiguration(hotbarItemsFile);
    serverGroupsConfig = YamlConfiguration.loadConfiguration(serverGroupsFile);
    shutdownConfig = YamlConfiguration.loadConfiguration(shutdownFile);
  }

  private void loadCache() {
    pluginEnabled = config.getBoolean("General.Enabled", true);
    debugMode = config.getBoolean("General.Debug", false);
    language = config.getString("General.Language", "zh_CN");
    queueEnabled = config.getBoolean("Queue.Enabled", true);
    queueInterval = config.getInt("Queue.Interval", 20);
    routeTimeoutSeconds = config.getInt("Queue.RouteTimeoutSeconds", 10);
    titleFadeInTicks = config.getInt("Queue.Title.FadeInTicks", 10);
    titleStayTicks = config.getInt("Queue.Title.StayTicks", 60);
    titleFadeOutTicks = config.getInt("Queue.Title.FadeOutTicks", 10);
    hotbarEnabled = config.getBoolean("Hotbar.Enabled", true);
    currentServerGroup = config.getString("General.CurrentServerGroup", "").trim();
    currentServerName = config.getString("General.CurrentServerName", "").trim();

    // Stop behaviour comes from shutdown.yml, not config.yml. An absent BroadcastSeconds key gives
    // an empty list.
    shutdownSettings = new ShutdownSettings(
        shutdownConfig.getBoolean("Shutdown.Enabled", true),
        shutdownConfig.getInt("Shutdown.CountdownSeconds", 15),
        shutdownConfig.getString("Shutdown.ExecuteCommand", "stop"),
        shutdownConfig.getBoolean("Shutdown.BlockNewQueueRequests", true),
        shutdownConfig.getInt("Shutdown.ForceCloseDelaySeconds", 5),
        shutdownConfig.getIntegerList("Shutdown.BroadcastSeconds"));

    // Templates must be filled first, since loadGroupHotbarItems looks them up by id.
    loadHotbarItems();
    loadServerGroups();
  }

  private void loadHotbarItems() {
    hotbarItems.clear();
    ConfigurationSection section = hotbarItemsConfig.getConfigurationSection("Items");
    if (section == null) {
      return;
    }

    for (String itemId : section.getKeys(false)) {
      ConfigurationSection itemSection = section.getConfigurationSection(itemId);
      if (itemSection == null) {
        continue;
      }

      String material = itemSection.getString("Material", "COMPASS");
      String skullOwner = itemSection.getString("SkullOwner", "");
      String skullTexture = itemSection.getString("SkullTexture", "");
      // PlayerHead defaults to true when the material is PLAYER_HEAD in any case, or when a skull
      // owner or texture is given. For example, Material COMPASS with a non-empty SkullOwner
      // defaults to true. An explicit PlayerHead value in the file always wins.
      boolean playerHead = itemSection.getBoolean(
          "PlayerHead", isPlayerHeadMaterial(material) || !skullOwner.isEmpty() || !skullTexture.isEmpty());

      HotbarItem item = new HotbarItem(
          itemId,
          material,
          itemSection.getString("Name", "&f物品"),
          itemSection.getStringList("Lore"),
          itemSection.getString("ItemModel", ""),
          itemSection.getInt("CustomModelData", 0),
          itemSection.getString("TooltipStyle", ""),
          itemSection.getString("Command", ""),
          playerHead,
          skullOwner,
          skullTexture);

      // Ids are stored lowercased, so two ids differing only in case collide, and the later one
      // overwrites the earlier.
      hotbarItems.put(itemId.toLowerCase(), item);
      if (debugMode) {
        plugin.getLogger().info("已加载 Hotbar 模板: " + itemId);
      }
    }
  }

  private boolean isPlayerHeadMaterial(String material) {
    return material != null && material.equalsIgnoreCase("PLAYER_HEAD");
  }

  private void loadServerGroups() {
    serverGroups.clear();
    ConfigurationSection section = serverGroupsConfig.getConfigurationSection("Groups");
    if (section == null) {
      return;
    }

    for (String groupName : section.getKeys(false)) {
      ConfigurationSection groupSection = section.getConfigurationSection(groupName);
      if (groupSection == null) {
        continue;
      }

      boolean enabled = groupSection.getBoolean("Enabled", true);
      // When no Command is configured, the group's own name is used as its command.
      String command = groupSection.getString("Command", groupName);
      String permission = groupSection.getString("Permission", "");
      int maxQueue = groupSection.getInt("MaxQueue", 100);
      List<HotbarItem> groupHotbarItems = loadGroupHotbarItems(groupName, groupSection);

      ServerGroup group = new ServerGroup(groupName, enabled, command, permission, maxQueue, groupHotbarItems);
      serverGroups.put(groupName.toLowerCase(), group);
      if (debugMode) {
        plugin.getLogger().info("已加载服务器组功能配置: " + groupName);
      }
    }
  }

  private List<HotbarItem> loadGroupHotbarItems(String groupName, ConfigurationSection groupSection) {
    List<HotbarItem> groupHotbarItems = new ArrayList<>();
    // With the hotbar switched off, every group gets an empty item list and the Hotbar sections
    // are not read.
    if (!hotbarEnabled) {
      return groupHotbarItems;
    }

    ConfigurationSection hotbarSection = groupSection.getConfigurationSection("Hotbar");
    if (hotbarSection == null) {
      return groupHotbarItems;
    }

    Set<Integer> usedSlots = new HashSet<>();
    // Each key here is a template id and its value is a hotbar slot. For example, "selector: 4"
    // places the selector template in slot 4.
    for (String itemId : hotbarSection.getKeys(false)) {
      HotbarItem template = hotbarItems.get(itemId.toLowerCase());
      if (template == null) {
        plugin.getLogger().warning("服务器组 " + groupName + " 引用了不存在的 Hotbar 物品: " + itemId);
        continue;
      }

      // A missing or non-numeric value gives -1 and is rejected. Only 0 to 8, the nine hotbar
      // slots, are accepted.
      int slot = hotbarSection.getInt(itemId, -1);
      if (slot < 0 || slot > 8) {
        plugin.getLogger().warning("服务器组 " + groupName + " 的 Hotbar 槽位无效: " + itemId + " -> " + slot);
        continue;
      }
      // The first id to claim a slot keeps it. With "a: 0" and "b: 0", b is skipped with a
      // warning.
      if (!usedSlots.add(slot)) {
        plugin.getLogger().warning("服务器组 " + groupName + " 存在重复的 Hotbar 槽位: " + slot);
        continue;
      }
      groupHotbarItems.add(template.withSlot(slot));
    }
    return groupHotbarItems;
  }

  private void validateConfig() {
    // A non-positive interval, such as 0, is reset to 20 with a warning.
    if (queueInterval < 1) {
      plugin.getLogger().warning("队列间隔无效，已回退到默认值 20");
      queueInterval = 20;
    }

    if (routeTimeoutSeconds < 1) {
      plugin.getLogger().warning("路由请求超时时间无效，已回退到默认值 10");
      routeTimeoutSeconds = 10;
    }

    // One negative timing resets all three. For example, 5/-1/5 becomes 10/60/10.
    if (titleFadeInTicks < 0 || titleStayTicks < 0 || titleFadeOutTicks < 0) {
      plugin.getLogger().warning("Title 显示时间无效，已回退到默认值 10/60/10");
      titleFadeInTicks = 10;
      titleStayTicks = 60;
      titleFadeOutTicks = 10;
    }

    if (shutdownSettings.getCountdownSeconds() < 0) {
      plugin.getLogger().warning("停服倒计时无效，已回退到默认值 15");
      // ShutdownSettings is rebuilt with only the countdown replaced, keeping every other value as
      // read.
      shutdownSettings = new ShutdownSettings(
          shutdownSettings.isEnabled(),
          15,
          shutdownSettings.getExecuteCommand(),
          shutdownSettings.isBlockNewQueueRequests(),
          shutdownSettings.getForceCloseDelaySeconds(),
          shutdownSettings.getBroadcastSeconds());
    }

    // An unknown current group is only reported; the configured name is kept as it is.
    if (currentServerGroup != null && !currentServerGroup.isEmpty()
        && !serverGroups.containsKey(currentServerGroup.toLowerCase())) {
      plugin.getLogger().warning("当前服务器组不存在: " + currentServerGroup);
    }
    if (currentServerName == null || currentServerName.isEmpty()) {
      plugin.getLogger().warning("General.CurrentServerName 为空，停服迁移时无法排除当前服务器");
    }
  }

  public boolean isPluginEnabled() {
    return pluginEnabled;
  }

  public boolean isDebugMode() {
    return debugMode;
  }

  public String getLanguage() {
    return language;
  }

  public boolean isQueueEnabled() {
    return queueEnabled;
  }

  public int getQueueInterval() {
    return queueInterval;
  }

  public int getRouteTimeoutSeconds() {
    return routeTimeoutSeconds;
  }

  public int getTitleFadeInTicks() {
    return titleFadeInTicks;
  }

  public int getTitleStayTicks() {
    return titleStayTicks;
  }

  public int getTitleFadeOutTicks() {
    return titleFadeOutTicks;
  }

  public boolean isHotbarEnabled() {
    return hotbarEnabled;
  }

  public String getCurrentServerGroup() {
    return currentServerGroup;
  }

  public String getCurrentServerName() {
    return currentServerName;
  }

  public ShutdownSettings getShutdownSettings() {
    return shutdownSettings;
  }

  /**
   * The live cache map is returned, not a copy. Callers' changes alter it, and the next reload
   * clears it.
   */
  public Map<String, HotbarItem> getHotbarItems() {
    return hotbarItems;
  }

  /**
   * Lookups lowercase the id to match the stored keys; a null id returns null.
   */
  public HotbarItem getHotbarItem(String id) {
    if (id == null) {
      return null;
    }
    return hotbarItems.get(id.toLowerCase());
  }

  public Map<String, ServerGroup> getServerGroups() {
    return serverGroups;
  }

  public ServerGroup getServerGroup(String name) {
    if (name == null) {
      return null;
    }
    return serverGroups.get(name.toLowerCase());
  }

  /**
   * These pass-through readers query config.yml only, not the other three files.
   */
  public String getString(String path, String def) {
    return config.getString(path, def);
  }

  public int getInt(String path, int def) {
    return config.getInt(path, def);
  }

  public boolean getBoolean(String path, boolean def) {
    return config.getBoolean(path, def);
  }

  public double getDouble(String path, double def) {
    return config.getDouble(path, def);
  }

  public List<String> getStringList(String path) {
    return config.getStringList(path);
  }
}

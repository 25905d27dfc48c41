/*
 * Loads the configured language YAML from the Language folder into a flat cache of string values
 * keyed by dotted path, with the bundled defaults underneath, and renders lookups as Adventure
 * components. load must run before any lookup; until then the cache is empty and every key
 * resolves to itself. Prefixed variants join the raw prefix and message before converting colors
 * and deserializing.
 */
package gg.ixleza.lobby.managers;

import gg.ixleza.lobby.IxlezaLobbyPlugin;
import gg.ixleza.lobby.util.LegacyColorConverter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class LanguageManager {

    private final IxlezaLobbyPlugin plugin;
    private final MiniMessage miniMessage;
    private FileConfiguration langConfig;
    private File langFile;
    private String currentLanguage;
    /**
     * Flat map from dotted paths to raw strings; loadCache rebuilds it on every load.
     */
    private final Map<String, String> messageCache;

    public LanguageManager(IxlezaLobbyPlugin plugin) {
        this.plugin = plugin;
        this.miniMessage = MiniMessage.miniMessage();
        this.messageCache = new HashMap<>();
    }

    /**
     * Copies the bundled zh_CN and en_US files if they are missing, then opens the configured
     * file. If that file is missing, it falls back to zh_CN; for example, ja_JP with no file loads
     * zh_CN.yml.
     */
    public void load() {
        currentLanguage = plugin.getConfigManager().getLanguage();

        File langDir = new File(plugin.getDataFolder(), "Language");
        if (!langDir.exists()) {
            langDir.mkdirs();
        }

        saveDefaultLanguage("zh_CN");
        saveDefaultLanguage("en_US");

        langFile = new File(langDir, currentLanguage + ".yml");
        if (!langFile.exists()) {
            plugin.getLogger().warning("语言文件 " + currentLanguage + ".yml 不存在，使用 zh_CN.yml");
            currentLanguage = "zh_CN";
            langFile = new File(langDir, "zh_CN.yml");
        }

        langConfig = YamlConfiguration.loadConfiguration(langFile);
        loadCache();
    }

    public void reload() {
        load();
    }

    private void saveDefaultLanguage(String lang) {
        File file = new File(plugin.getDataFolder(), "Language/" + lang + ".yml");
        if (!file.exists()) {
            try {
                plugin.saveResource("Language/" + lang + ".yml", false);
            } catch (IllegalArgumentException e) {
                plugin.getLogger().severe("无法保存语言文件 " + lang + ".yml: " + e.getMessage());
            }
        }
    }

    /**
     * Bundled defaults go in first and the file's values overwrite them, so keys missing from the
     * user's file still resolve. Only string values are cached; sections and lists are skipped.
     */
    private void loadCache() {
        messageCache.clear();
        cacheBundledDefaults();
        for (String key : langConfig.getKeys(true)) {
            if (langConfig.isString(key)) {
                messageCache.put(key, langConfig.getString(key));
            }
        }
    }

    /**
     * Reads the bundled resource for the current language, or zh_CN if there is none, as UTF-8.
     */
    private void cacheBundledDefaults() {
        java.io.InputStream stream = plugin.getResource("Language/" + currentLanguage + ".yml");
        if (stream == null) {
            stream = plugin.getResource("Language/zh_CN.yml");
        }
        if (stream == null) {
            return;
        }

        try (java.io.InputStreamReader reader = new java.io.InputStreamReader(stream, java.nio.charset.StandardCharsets.UTF_8)) {
            FileConfiguration bundled = YamlConfiguration.loadConfiguration(reader);
            for (String key : bundled.getKeys(true)) {
                if (bundled.isString(key)) {
                    messageCache.put(key, bundled.getString(key));
                }
            }
        } catch (java.io.IOException e) {
            plugin.getLogger().warning("读取内置语言文件失败: " + e.getMessage());
        }
    }
    
    /**
     * An unknown key returns the key itself as the message.
     */
    public String getRaw(String key) {
        return messageCache.getOrDefault(key, key);
    }

    /**
     * Placeholders are pairs of search text and value; an odd count skips every replacement. For
     * example, ("{name}", "Steve") replaces every "{name}". Pairs are applied in order, so later
     * pairs also see text that earlier values inserted.
     */
    public String getRaw(String key, Object... placeholders) {
        String message = getRaw(key);

        if (placeholders.length > 0 && placeholders.length % 2 == 0) {
            for (int i = 0; i < placeholders.length; i += 2) {
                String placeholder = String.valueOf(placeholders[i]);
                String value = String.valueOf(placeholders[i + 1]);
                message = message.replace(placeholder, value);
            }
        }

        return message;
    }

    public Component get(String key) {
        String rawMessage = getRaw(key);
        return deserialize(rawMessage);
    }

    public Component get(String key, Object... placeholders) {
        String rawMessage = getRaw(key, placeholders);
        return deserialize(rawMessage);
    }

    public String getPrefix() {
        return getRaw("Prefix");
    }

    public Component getPrefixed(String key) {
        String prefix = getPrefix();
        String message = getRaw(key);
        // The prefix and message are joined as raw text, so formatting left open in the prefix
        // also applies to the message.
        String combined = prefix + message;
        return deserialize(combined);
    }

    public Component getPrefixed(String key, Object... placeholders) {
        String prefix = getPrefix();
        String message = getRaw(key, placeholders);
        String combined = prefix + message;
        return deserialize(combined);
    }
    
    // 公共的反序列化和颜色修正逻辑
    private Component deserialize(String text) {
        String converted = LegacyColorConverter.convertToMiniMessage(text);
        // 默认移除斜体
        return miniMessage.deserialize("<!i>" + (converted != null ? converted : ""));
    }
}

/*
 * Builds the hotbar items configured for the current server group, puts them in each player's
 * inventory slots, and tags every item with its config id so it can be found and removed later.
 * giveHotbarItems first removes tagged items from slots 0 to 8, then builds plain items right
 * away. Player heads are also placed right away when a texture or a profile with textures is on
 * hand; otherwise the profile is resolved on an async task and the head is placed later on the
 * main thread. Skin lookups make two HTTP calls to the Mojang profile services and are cached by
 * lowercased name. The lookup methods map a tagged stack back to its entry in the current group,
 * and executeCommand runs that entry's command as the player.
 */
package gg.ixleza.lobby.managers;

import com.destroystokyo.paper.profile.PlayerProfile;

import gg.ixleza.lobby.IxlezaLobbyPlugin;
import gg.ixleza.lobby.models.HotbarItem;
import gg.ixleza.lobby.models.ServerGroup;
import gg.ixleza.lobby.util.LegacyColorConverter;

import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.ResolvableProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;

public class HotbarManager {

    private final IxlezaLobbyPlugin plugin;
    private final MiniMessage miniMessage;
    /**
     * The presence of a STRING value under this key is what marks a stack as a hotbar item, and
     * the value is the HotbarItem id.
     */
    private final NamespacedKey hotbarKey;
    /**
     * Maps a lowercased player name to the textures property value from the session server. Only
     * successful lookups are stored, and entries are written from async tasks, hence the
     * concurrent map.
     */
    private final java.util.concurrent.ConcurrentHashMap<String, String> skinCache = new java.util.concurrent.ConcurrentHashMap<>();

    public HotbarManager(IxlezaLobbyPlugin plugin) {
        this.plugin = plugin;
        this.miniMessage = MiniMessage.miniMessage();
        this.hotbarKey = new NamespacedKey(plugin, "hotbar_item");
    }

    /**
     * Gives items again to every online player; each call clears old tagged items first, so a
     * changed config replaces the old items.
     */
    public void reload() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            giveHotbarItems(player);
        }
    }

    /**
     * If the hotbar is disabled this returns before clearing, so tagged items already in the
     * hotbar stay. If the group is missing, the old items are cleared and nothing new is given.
     */
    public void giveHotbarItems(Player player) {
        // 首先检查热键栏是否启用
        if (!plugin.getConfigManager().isHotbarEnabled()) {
            return; // 如果热键栏禁用，直接返回
        }

        // Clearing happens before the group lookup, so items from a previous group are removed
        // even when no current group resolves.
        clearAllHotbarItems(player);

        String currentGroupName = plugin.getConfigManager().getCurrentServerGroup();
        if (currentGroupName == null || currentGroupName.isEmpty()) {
            return;
        }

        ServerGroup currentGroup = plugin.getConfigManager().getServerGroup(currentGroupName);
        if (currentGroup == null) {
            return;
        }

        // Head items built on the async path land in their slot a few ticks after the other items.
        for (HotbarItem hotbarItem : currentGroup.getHotbarItems()) {
            if (hotbarItem.isPlayerHead()) {
                giveHeadItem(hotbarItem, player);
            } else {
                ItemStack item = createItem(hotbarItem, player);
                player.getInventory().setItem(hotbarItem.getSlot(), item);
            }
        }
    }

    /**
     * Only the nine hotbar slots are scanned; tagged items elsewhere in the inventory are left in
     * place.
     */
    private void clearAllHotbarItems(Player player) {
        for (int i = 0; i < 9; i++) {
            ItemStack item = player.getInventory().getItem(i);
            if (item != null && isHotbarItem(item)) {
                player.getInventory().setItem(i, null);
            }
        }
    }

    /**
     * Chooses a head profile in this order: a configured texture, then the viewer's own profile,
     * then an online player with that name, then a profile resolved asynchronously. For example,
     * skull owner "{player}" for player Steve gives targetName "Steve", which takes the
     * own-profile path.
     */
    private void giveHeadItem(HotbarItem hotbarItem, Player player) {
        if (hotbarItem.hasSkullTexture()) {
            setHeadItem(player, hotbarItem, createTextureProfile(hotbarItem.getSkullTexture()));
            return;
        }

        // With no skull owner configured, the head defaults to the viewer's own name.
        final String targetName = hotbarItem.hasSkullOwner() ? hotbarItem.getSkullOwner().replace("{player}", player.getName()) : player.getName();
        
        // The comparison ignores case, so an owner of "steve" still matches the player Steve.
        if (targetName.equalsIgnoreCase(player.getName())) {
            // 本人头颅
            PlayerProfile profile = player.getPlayerProfile();
            if (profile.hasTextures()) {
                setHeadItem(player, hotbarItem, profile);
            } else {
                // 如果本人 Profile 没有皮肤数据，异步补全
                applyHeadAsync(player, hotbarItem, () -> {
                    profile.complete(); // 尝试完成
                    return profile; 
                });
            }
        } else {
            // 其他玩家头颅
            // 1. 尝试寻找本地在线玩家 (如果对方也在同服)
            Player targetPlayer = Bukkit.getPlayerExact(targetName);
            if (targetPlayer != null) {
                PlayerProfile profile = targetPlayer.getPlayerProfile();
                if (profile.hasTextures()) {
                    setHeadItem(player, hotbarItem, profile);
                    return;
                }
            }

            // 2. 异步解析 (缓存/Mojang API 或创建 Profile)
            applyHeadAsync(player, hotbarItem, () -> {
                String textureValue = getSkinTexture(targetName);
                if (textureValue != null) {
                    return createTextureProfile(textureValue);
                }
                PlayerProfile p = Bukkit.createProfile(targetName);
                p.complete(); // 尝试补全 Profile
                return p;
            });
        }
    }

    /**
     * 异步解析头颅并切回主线程应用
     */
    private void applyHeadAsync(Player player, HotbarItem hotbarItem, java.util.function.Supplier<PlayerProfile> profileSupplier) {
         Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            PlayerProfile profile = null;
            try {
                profile = profileSupplier.get();
            } catch (Exception ex) {
                plugin.getLogger().warning("解析头颅皮肤失败: " + ex.getMessage());
            }
            
            if (profile == null) {
                return;
            }
            
            // The lambda below needs an effectively final variable, so the result is copied here.
            final PlayerProfile finalProfile = profile;
            
            Bukkit.getScheduler().runTask(plugin, () -> {
                setHeadItem(player, hotbarItem, finalProfile);
            });
        });
    }
    
    /**
     * The random UUID is not tied to any account; the profile exists only to carry the textures
     * property.
     */
    private PlayerProfile createTextureProfile(String textureValue) {
        PlayerProfile profile = Bukkit.createProfile(UUID.randomUUID());
        profile.setProperty(new com.destroystokyo.paper.profile.ProfileProperty("textures", textureValue));
        return profile;
    }

    /**
     * The async path can finish after the player has left, so the online check guards every
     * placement.
     */
    private void setHeadItem(Player player, HotbarItem hotbarItem, PlayerProfile profile) {
        // 再次检查玩家是否在线
        if (!player.isOnline()) {
            return;
        }

        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        // If the meta is not a SkullMeta, the bare head is still placed in the slot, without name,
        // lore or tag.
        if (item.getItemMeta() instanceof SkullMeta skullMeta) {
            skullMeta.setPlayerProfile(profile);
            applyCommonMeta(skullMeta, hotbarItem, player);
            item.setItemMeta(skullMeta);

            // The PROFILE data component is written onto the stack after its meta has been set.
            applyResolvableProfile(item, profile);
        }
        
        player.getInventory().setItem(hotbarItem.getSlot(), item);
    }

    /**
     * Copies the id, name and properties into a ResolvableProfile and skips null fields. A
     * texture-only profile from createTextureProfile has a random id and no name, so only its uuid
     * and properties are set. Failures are logged, and the stack keeps the profile set through
     * SkullMeta.
     */
    private void applyResolvableProfile(ItemStack item, PlayerProfile profile) {
        try {
            ResolvableProfile.Builder profileBuilder = ResolvableProfile.resolvableProfile();
            if (profile.getId() != null) {
                profileBuilder.uuid(profile.getId());
            }
            if (profile.getName() != null) {
                profileBuilder.name(profile.getName());
            }
            profileBuilder.addProperties(profile.getProperties());
            item.setData(DataComponentTypes.PROFILE, profileBuilder.build());
        } catch (Exception ex) {
            plugin.getLogger().warning("DataComponentTypes.PROFILE 设置失败: " + ex.getMessage());
        }
    }

    /**
     * The material name is uppercased, so "diamond" becomes DIAMOND; an unknown name logs a
     * warning and falls back to COMPASS. A stack with null meta is returned untagged.
     */
    private ItemStack createItem(HotbarItem hotbarItem, Player player) {
        Material material;
        try {
            material = Material.valueOf(hotbarItem.getMaterial().toUpperCase());
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("无效的物品材质: " + hotbarItem.getMaterial());
            material = Material.COMPASS;
        }

        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        
        if (meta == null) {
            return item;
        }

        applyCommonMeta(meta, hotbarItem, player);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Shared by plain items and heads. Legacy color codes are converted to MiniMessage, and the
     * name and each lore line get a leading <!i> to turn off default italics. Lore is set only
     * when the list is non-empty.
     */
    private void applyCommonMeta(ItemMeta meta, HotbarItem hotbarItem, Player player) {
        String name = hotbarItem.getName().replace("{player}", player.getName());
        
        // 使用统一的颜色转换，转换为 MiniMessage 后再反序列化
        String converted = LegacyColorConverter.convertToMiniMessage(name);
        // 加上 <!i> 确保 Item 名字不会有多余的斜体 (除非用户显式指定)
        meta.displayName(miniMessage.deserialize("<!i>" + converted));

        if (hotbarItem.getLore() != null && !hotbarItem.getLore().isEmpty()) {
            List<Component> lore = new ArrayList<>();
            for (String line : hotbarItem.getLore()) {
                // Lore 中的颜色代码也转换
                String convertedLine = LegacyColorConverter.convertToMiniMessage(line);
                lore.add(miniMessage.deserialize("<!i>" + convertedLine));
            }
            meta.lore(lore);
        }
        
        if (hotbarItem.hasCustomModelData()) {
            meta.setCustomModelData(hotbarItem.getCustomModelData());
        }
        if (hotbarItem.hasItemModel()) {
            try {
                // fromString returns null for a string it cannot parse, and that case is skipped
                // silently; only thrown exceptions are logged.
                NamespacedKey modelKey = NamespacedKey.fromString(hotbarItem.getItemModel());
                if (modelKey != null) {
                    meta.setItemModel(modelKey);
                }
            } catch (Exception ex) {
                plugin.getLogger().warning("无效的 ItemModel: " + hotbarItem.getItemModel());
            }
        }
        if (hotbarItem.hasTooltipStyle()) {
            try {
                NamespacedKey styleKey = NamespacedKey.fromString(hotbarItem.getTooltipStyle());
                if (styleKey != null) {
                    meta.setTooltipStyle(styleKey);
                }
            } catch (Exception ex) {
                plugin.getLogger().warning("无效的 TooltipStyle: " + hotbarItem.getTooltipStyle());
            }
        }

        // The id tag is written last and is what isHotbarItem and clearAllHotbarItems look for.
        meta.getPersistentDataContainer().set(hotbarKey, PersistentDataType.STRING, hotbarItem.getId());
    }

    /**
     * Called only from async tasks. It makes a name-to-UUID request and then a UUID-to-profile
     * request, each with 5 second timeouts. A non-200 status or any exception returns null, and
     * null is not cached, so a failed name is looked up again next time.
     */
    private String getSkinTexture(String playerName) {
        // Lowercasing lets "Steve" and "steve" share one cache entry.
        String cacheKey = playerName.toLowerCase();
        String cached = skinCache.get(cacheKey);
        if (cached != null) return cached;

        try {
            // 1. 获取 UUID
            java.net.URI uuidUri = new java.net.URI("https://api.mojang.com/users/profiles/minecraft/" + playerName);
            java.net.HttpURLConnection uuidConn = (java.net.HttpURLConnection) uuidUri.toURL().openConnection();
            uuidConn.setConnectTimeout(5000);
            uuidConn.setReadTimeout(5000);
            if (uuidConn.getResponseCode() != 200) { uuidConn.disconnect(); return null; }
            
            String uuid;
            try (java.io.InputStreamReader reader = new java.io.InputStreamReader(uuidConn.getInputStream())) {
                com.google.gson.JsonObject uuidJson = com.google.gson.JsonParser.parseReader(reader).getAsJsonObject();
                // The "id" field from the first response is the UUID string used in the second
                // URL.
                uuid = uuidJson.get("id").getAsString();
            }

            // 2. 获取 Texture
            java.net.URI profileUri = new java.net.URI("https://sessionserver.mojang.com/session/minecraft/profile/" + uuid);
            java.net.HttpURLConnection profileConn = (java.net.HttpURLConnection) profileUri.toURL().openConnection();
            profileConn.setConnectTimeout(5000);
            profileConn.setReadTimeout(5000);
            if (profileConn.getResponseCode() != 200) { profileConn.disconnect(); return null; }
            
            try (java.io.InputStreamReader reader = new java.io.InputStreamReader(profileConn.getInputStream())) {
                com.google.gson.JsonObject profileJson = com.google.gson.JsonParser.parseReader(reader).getAsJsonObject();
                // Scans the properties for the first one named "textures"; that value is cached
                // and returned.
                if (profileJson.has("properties")) {
                    for (com.google.gson.JsonElement prop : profileJson.getAsJsonArray("properties")) {
                        com.google.gson.JsonObject propObj = prop.getAsJsonObject();
                        if ("textures".equals(propObj.get("name").getAsString())) {
                            String textureValue = propObj.get("value").getAsString();
                            skinCache.put(cacheKey, textureValue);
                            return textureValue;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // 查询失败时返回 null
        }
        return null; 
    }

    /**
     * Checks only that the tag is present, not which group the item belongs to.
     */
    public boolean isHotbarItem(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return false;
        }
        ItemMeta meta = item.getItemMeta();
        return meta.getPersistentDataContainer().has(hotbarKey, PersistentDataType.STRING);
    }

    /**
     * True only when the stored id matches an item of the current group whose configured slot
     * equals slot. For example, a tagged item found in slot 3 whose config slot is 4 gives false.
     */
    public boolean isCurrentGroupHotbarItem(ItemStack item, int slot) {
        if (!isHotbarItem(item)) {
            return false;
        }

        String itemId = getHotbarItemId(item);
        if (itemId == null) {
            return false;
        }

        HotbarItem hotbarItem = getHotbarItemById(itemId);
        return hotbarItem != null && hotbarItem.getSlot() == slot;
    }

    /**
     * Same as the slot version but without the slot check.
     */
    public boolean isCurrentGroupHotbarItem(ItemStack item) {
        if (!isHotbarItem(item)) {
            return false;
        }

        String itemId = getHotbarItemId(item);
        if (itemId == null) {
            return false;
        }

        HotbarItem hotbarItem = getHotbarItemById(itemId);
        return hotbarItem != null;
    }

    /**
     * Returns null for a stack without the tag.
     */
    public String getHotbarItemId(ItemStack item) {
        if (!isHotbarItem(item)) {
            return null;
        }
        ItemMeta meta = item.getItemMeta();
        return meta.getPersistentDataContainer().get(hotbarKey, PersistentDataType.STRING);
    }

    /**
     * Linear search of the current group's items by id. It returns null when no group resolves or
     * no id matches, so items tagged under another group's config are not recognized.
     */
    public HotbarItem getHotbarItemById(String id) {
        String currentGroupName = plugin.getConfigManager().getCurrentServerGroup();
        if (currentGroupName == null || currentGroupName.isEmpty()) {
            return null;
        }

        ServerGroup currentGroup = plugin.getConfigManager().getServerGroup(currentGroupName);
        if (currentGroup == null) {
            return null;
        }

        for (HotbarItem item : currentGroup.getHotbarItems()) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Replaces {player} and {uuid} and strips one leading slash, since performCommand takes the
     * command without it. For example, "/server {player}" for Steve runs "server Steve" with the
     * player's own permissions.
     */
    public void executeCommand(Player player, HotbarItem hotbarItem) {
        if (!hotbarItem.hasCommand()) {
            return;
        }

        String command = hotbarItem.getCommand()
                .replace("{player}", player.getName())
                .replace("{uuid}", player.getUniqueId().toString());

        if (command.startsWith("/")) {
            command = command.substring(1);
        }

        player.performCommand(command);
    }
}

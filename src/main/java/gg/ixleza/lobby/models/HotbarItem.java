/*
 * Immutable configuration for one hotbar item: its material, name, lore, model, tooltip style,
 * click command and player-head data. A slot of -1 marks the item as not yet placed, and withSlot
 * returns a placed copy. The has* checks treat null and empty strings alike as absent, and custom
 * model data counts only when it is positive.
 */
package gg.ixleza.lobby.models;

import java.util.List;

public class HotbarItem {

    private final String id;
    private final String material;
    private final int slot;
    private final String name;
    private final List<String> lore;
    private final String itemModel;
    private final int customModelData;
    private final String tooltipStyle;
    private final String command;
    private final boolean playerHead;
    private final String skullOwner;
    private final String skullTexture;

    /**
     * Passes -1 as the slot, so hasSlot stays false until withSlot gives the item a position.
     */
    public HotbarItem(String id, String material, String name, List<String> lore, String itemModel, int customModelData, String tooltipStyle, String command, boolean playerHead, String skullOwner, String skullTexture) {
        this(id, material, -1, name, lore, itemModel, customModelData, tooltipStyle, command, playerHead, skullOwner, skullTexture);
    }

    public HotbarItem(String id, String material, int slot, String name, List<String> lore, String itemModel, int customModelData, String tooltipStyle, String command, boolean playerHead, String skullOwner, String skullTexture) {
        this.id = id;
        this.material = material;
        this.slot = slot;
        this.name = name;
        this.lore = lore;
        this.itemModel = itemModel;
        this.customModelData = customModelData;
        this.tooltipStyle = tooltipStyle;
        this.command = command;
        this.playerHead = playerHead;
        this.skullOwner = skullOwner;
        this.skullTexture = skullTexture;
    }

    /**
     * Builds a new instance instead of changing this one, copying every other field; the copy
     * holds the same lore list reference.
     */
    public HotbarItem withSlot(int slot) {
        return new HotbarItem(this.id, this.material, slot, this.name, this.lore, this.itemModel, this.customModelData, this.tooltipStyle, this.command, this.playerHead, this.skullOwner, this.skullTexture);
    }

    public String getId() {
        return id;
    }

    public String getMaterial() {
        return material;
    }

    public int getSlot() {
        return slot;
    }

    /**
     * Any negative slot, such as the -1 default, counts as unplaced, while 0 is a valid slot.
     */
    public boolean hasSlot() {
        return slot >= 0;
    }

    public String getName() {
        return name;
    }

    public List<String> getLore() {
        return lore;
    }

    public String getItemModel() {
        return itemModel;
    }

    public int getCustomModelData() {
        return customModelData;
    }

    public String getTooltipStyle() {
        return tooltipStyle;
    }

    public String getCommand() {
        return command;
    }

    public boolean hasItemModel() {
        return itemModel != null && !itemModel.isEmpty();
    }

    /**
     * A value of 0 or below means no custom model data, so 0 can never be used as a real value.
     */
    public boolean hasCustomModelData() {
        return customModelData > 0;
    }

    public boolean hasTooltipStyle() {
        return tooltipStyle != null && !tooltipStyle.isEmpty();
    }

    public boolean hasCommand() {
        return command != null && !command.isEmpty();
    }

    public boolean isPlayerHead() {
        return playerHead;
    }

    public String getSkullOwner() {
        return skullOwner;
    }

    public String getSkullTexture() {
        return skullTexture;
    }

    /**
     * Null and the empty string are both treated as having no skull owner.
     */
    public boolean hasSkullOwner() {
        return skullOwner != null && !skullOwner.isEmpty();
    }

    /**
     * Null and the empty string are both treated as having no skull texture.
     */
    public boolean hasSkullTexture() {
        return skullTexture != null && !skullTexture.isEmpty();
    }
}

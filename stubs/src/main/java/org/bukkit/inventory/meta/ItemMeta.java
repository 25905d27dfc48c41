// Stand-in for the Paper server API, written for the plug-in's tests and the stand-in server; not part of the plug-in jar.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta implements Cloneable {

    private Component displayName;
    private List<Component> lore;
    private Integer customModelData;
    private NamespacedKey itemModel;
    private NamespacedKey tooltipStyle;
    private PersistentDataContainer container = new PersistentDataContainer();

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    public List<Component> lore() {
        return lore;
    }

    public void lore(List<Component> lore) {
        this.lore = lore;
    }

    public Integer getCustomModelData() {
        return customModelData;
    }

    public void setCustomModelData(Integer data) {
        this.customModelData = data;
    }

    public void setItemModel(NamespacedKey itemModel) {
        this.itemModel = itemModel;
    }

    public void setTooltipStyle(NamespacedKey tooltipStyle) {
        this.tooltipStyle = tooltipStyle;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }

    /** A copy of the same kind of meta, as an item stack hands out and stores. */
    public ItemMeta copy() {
        try {
            ItemMeta copy = (ItemMeta) clone();
            copy.container = container.copy();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }
}

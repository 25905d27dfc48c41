// Stand-in for the Paper server API, written for the plug-in's tests and the stand-in server; not part of the plug-in jar.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/** A click in an inventory: on a slot, with an item on the cursor, perhaps with a number key. */
public class InventoryClickEvent extends Event implements Cancellable {

    private final HumanEntity whoClicked;
    private final int slot;
    private final ClickType click;
    private final ItemStack currentItem;
    private final ItemStack cursor;
    private final int hotbarButton;

    public InventoryClickEvent(HumanEntity whoClicked, int slot, ClickType click, ItemStack currentItem, ItemStack cursor, int hotbarButton) {
        this.whoClicked = whoClicked;
        this.slot = slot;
        this.click = click;
        this.currentItem = currentItem;
        this.cursor = cursor;
        this.hotbarButton = hotbarButton;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public int getSlot() {
        return slot;
    }

    public ClickType getClick() {
        return click;
    }

    public ItemStack getCurrentItem() {
        return currentItem;
    }

    public ItemStack getCursor() {
        return cursor;
    }

    /** The number key pressed (0-8), or -1. */
    public int getHotbarButton() {
        return hotbarButton;
    }
}

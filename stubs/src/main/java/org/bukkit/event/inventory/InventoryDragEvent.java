// Stand-in for the Paper server API, written for the plug-in's tests and the stand-in server; not part of the plug-in jar.
package org.bukkit.event.inventory;

import java.util.Set;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** The cursor's item spread over several raw slots of a view. */
public class InventoryDragEvent extends Event implements Cancellable {

    private final HumanEntity whoClicked;
    private final ItemStack oldCursor;
    private final Set<Integer> rawSlots;
    private final InventoryView view;

    public InventoryDragEvent(HumanEntity whoClicked, ItemStack oldCursor, Set<Integer> rawSlots, InventoryView view) {
        this.whoClicked = whoClicked;
        this.oldCursor = oldCursor;
        this.rawSlots = rawSlots;
        this.view = view;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public ItemStack getOldCursor() {
        return oldCursor;
    }

    public Set<Integer> getRawSlots() {
        return rawSlots;
    }

    public InventoryView getView() {
        return view;
    }
}

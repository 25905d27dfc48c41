// Stand-in for the Paper server API, written for the plug-in's tests and the stand-in server; not part of the plug-in jar.
package org.bukkit.inventory;

/**
 * An open inventory above the player's own. Raw slots count the top first, then the player's
 * slots 9-35, then the hotbar 0-8.
 */
public class InventoryView {

    private final Inventory top;
    private final PlayerInventory bottom;

    public InventoryView(Inventory top, PlayerInventory bottom) {
        this.top = top;
        this.bottom = bottom;
    }

    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= top.getSize() + bottom.getSize()) {
            return null;
        }
        return rawSlot < top.getSize() ? top : bottom;
    }

    /** The raw slot as an index into the inventory that holds it. */
    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) {
            return rawSlot;
        }
        int slot = rawSlot - top.getSize();
        return slot < 27 ? slot + 9 : slot - 27;
    }
}

// Stand-in for the Paper server API, written for the plug-in's tests and the stand-in server; not part of the plug-in jar.
package org.bukkit.inventory;

import org.bukkit.Material;

/** 36 slots (0-8 the hotbar), the offhand and the held hotbar slot. */
public class PlayerInventory extends Inventory {

    private ItemStack offHand;
    private int heldSlot;

    public PlayerInventory() {
        super(36);
    }

    public int getHeldItemSlot() {
        return heldSlot;
    }

    public void setHeldItemSlot(int slot) {
        heldSlot = slot;
    }

    public ItemStack getItemInOffHand() {
        return offHand != null ? offHand : new ItemStack(Material.AIR);
    }

    public void setItemInOffHand(ItemStack item) {
        offHand = item;
    }
}

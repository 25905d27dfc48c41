/*
 * Keeps the lobby's hotbar items in place and turns right-clicks on them into the item's
 * configured command. Every handler runs at HIGH priority and first returns untouched when the
 * plugin or the hotbar feature is switched off. Otherwise it asks the hotbar manager whether the
 * item involved is a hotbar item, and cancels the event when it is. Some checks pass a slot to
 * match against the current group. Others use the slot-less check, which matches a hotbar item of
 * any group. The listener keeps no state of its own beyond the plugin reference.
 */
package gg.ixleza.lobby.listeners;

import gg.ixleza.lobby.IxlezaLobbyPlugin;
import gg.ixleza.lobby.models.HotbarItem;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** 拦截 Hotbar 物品的移动、丢弃与交换，并把右键动作转为执行物品配置的命令。 */
public class HotbarListener implements Listener {

  private final IxlezaLobbyPlugin plugin;

  public HotbarListener(IxlezaLobbyPlugin plugin) {
    this.plugin = plugin;
  }

  /**
   * Both the global switch and the hotbar switch must be on; if either is off, every handler
   * leaves the event alone.
   */
  private boolean isHotbarFeatureEnabled() {
    return plugin.getConfigManager().isPluginEnabled() && plugin.getConfigManager().isHotbarEnabled();
  }

  /** 右键命中当前热栏物品时取消交互并执行命令。 */
  @EventHandler(priority = EventPriority.HIGH)
  public void onPlayerInteract(PlayerInteractEvent event) {
    if (!isHotbarFeatureEnabled()) {
      return;
    }

    // Left clicks and physical actions pass through, so only right clicks, in the air or on a
    // block, can fire a command.
    if (event.getAction() != Action.RIGHT_CLICK_AIR
        && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
      return;
    }

    Player player = event.getPlayer();
    ItemStack item = event.getItem();
    int heldSlot = player.getInventory().getHeldItemSlot();

    if (item != null && plugin.getHotbarManager().isCurrentGroupHotbarItem(item, heldSlot)) {
      // The interaction is cancelled before the command runs, so the item's normal right-click use
      // does not also happen.
      event.setCancelled(true);

      String itemId = plugin.getHotbarManager().getHotbarItemId(item);
      HotbarItem hotbarItem = plugin.getHotbarManager().getHotbarItemById(itemId);
      // An id with no matching template runs nothing, but the interaction stays cancelled.
      if (hotbarItem != null) {
        plugin.getHotbarManager().executeCommand(player, hotbarItem);
      }
    }
  }

  /** 防止当前热栏物品被丢弃。 */
  @EventHandler(priority = EventPriority.HIGH)
  public void onPlayerDropItem(PlayerDropItemEvent event) {
    if (!isHotbarFeatureEnabled()) {
      return;
    }

    Player player = event.getPlayer();
    ItemStack item = event.getItemDrop().getItemStack();
    int heldSlot = player.getInventory().getHeldItemSlot();

    if (plugin.getHotbarManager().isCurrentGroupHotbarItem(item, heldSlot)) {
      event.setCancelled(true);
    }
  }

  /** 阻止当前热栏物品被移动、交换或拿到鼠标上。 */
  @EventHandler(priority = EventPriority.HIGH)
  public void onInventoryClick(InventoryClickEvent event) {
    if (!isHotbarFeatureEnabled()) {
      return;
    }

    if (!(event.getWhoClicked() instanceof Player player)) {
      return;
    }

    ItemStack currentItem = event.getCurrentItem();
    ItemStack cursorItem = event.getCursor();
    int slot = event.getSlot();

    // The off-hand swap key inside an open inventory is blocked in both directions. It is blocked
    // when the clicked slot holds a current-group hotbar item. It is also blocked when the off
    // hand holds a hotbar item of any group, which the swap would move into the clicked slot.
    if (event.getClick() == ClickType.SWAP_OFFHAND) {
      if (currentItem != null && plugin.getHotbarManager().isCurrentGroupHotbarItem(currentItem, slot)) {
        event.setCancelled(true);
        return;
      }

      ItemStack offhandItem = player.getInventory().getItemInOffHand();
      // The off-hand getter returns air rather than null when the hand is empty, so air is ruled
      // out explicitly.
      if (!offhandItem.getType().isAir() && plugin.getHotbarManager().isHotbarItem(offhandItem)) {
        event.setCancelled(true);
        return;
      }
    }

    // A number-key press exchanges the clicked slot with hotbar slot getHotbarButton(). That slot
    // is checked too, even when the clicked slot itself is empty.
    if (event.getClick() == ClickType.NUMBER_KEY) {
      int hotbarSlot = event.getHotbarButton();
      ItemStack hotbarItem = player.getInventory().getItem(hotbarSlot);
      if (hotbarItem != null && plugin.getHotbarManager().isCurrentGroupHotbarItem(hotbarItem, hotbarSlot)) {
        event.setCancelled(true);
        return;
      }
    }

    if (currentItem != null && plugin.getHotbarManager().isCurrentGroupHotbarItem(currentItem, slot)) {
      event.setCancelled(true);
      return;
    }

    // The cursor check takes no slot, because an item already on the cursor no longer sits in any
    // slot.
    if (cursorItem != null && plugin.getHotbarManager().isCurrentGroupHotbarItem(cursorItem)) {
      event.setCancelled(true);
    }
  }

  /** 阻止拖拽热栏物品，或拖拽覆盖玩家物品栏中的当前热栏物品。 */
  @EventHandler(priority = EventPriority.HIGH)
  public void onInventoryDrag(InventoryDragEvent event) {
    if (!isHotbarFeatureEnabled()) {
      return;
    }

    if (!(event.getWhoClicked() instanceof Player player)) {
      return;
    }

    // The dragged stack is the old cursor; any hotbar item there, from any group, cancels the
    // whole drag.
    if (plugin.getHotbarManager().isHotbarItem(event.getOldCursor())) {
      event.setCancelled(true);
      return;
    }

    for (int rawSlot : event.getRawSlots()) {
      // Raw slots belonging to the top inventory are skipped; only slots of the player's own
      // inventory are examined.
      Inventory targetInventory = event.getView().getInventory(rawSlot);
      if (targetInventory == null || !targetInventory.equals(player.getInventory())) {
        continue;
      }

      // Raw view slots are converted to player-inventory indices. For example, in a view with a
      // 27-slot chest on top, raw slot 54 becomes hotbar index 0.
      int slot = event.getView().convertSlot(rawSlot);
      ItemStack existing = player.getInventory().getItem(slot);
      if (existing != null && plugin.getHotbarManager().isCurrentGroupHotbarItem(existing, slot)) {
        event.setCancelled(true);
        return;
      }
    }
  }

  /** 阻止通过交换副手把热栏物品换走。 */
  @EventHandler(priority = EventPriority.HIGH)
  public void onPlayerSwapHandItems(PlayerSwapHandItemsEvent event) {
    if (!isHotbarFeatureEnabled()) {
      return;
    }

    Player player = event.getPlayer();
    ItemStack mainHandItem = event.getMainHandItem();
    ItemStack offHandItem = event.getOffHandItem();
    int heldSlot = player.getInventory().getHeldItemSlot();

    // The main-hand item is matched against the held slot. The off-hand item is checked without a
    // slot, so a hotbar item of any group there blocks the swap.
    if (mainHandItem != null && plugin.getHotbarManager().isCurrentGroupHotbarItem(mainHandItem, heldSlot)) {
      event.setCancelled(true);
      return;
    }

    if (offHandItem != null && plugin.getHotbarManager().isHotbarItem(offHandItem)) {
      event.setCancelled(true);
    }
  }
}

/*
 * Checks that joining players receive their group's hotbar items, that using one runs its command
 * as the player, and that moving one is refused only for hotbar items and only while the hotbar is
 * on. Players join through connect, which waits for off-thread head loading and one tick before
 * the inventory is read. The protection helper turns one slot into six events and reports which of
 * them were cancelled, so a test compares a whole row of outcomes at once.
 */
package gg.ixleza.lobby;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.junit.jupiter.api.Test;

class HotbarTest extends LobbyTestBase {

    /**
     * With no files written, the default lobby group applies; a reload must then leave a player's
     * own items alone and hand out the head again.
     */
    @Test
    void joiningPlayersGetTheGroupsItems() throws Exception {
        start();
        Player steve = connect("Steve", false);
        PlayerInventory inventory = steve.getInventory();
        ItemMeta compass = inventory.getItem(0).getItemMeta();
        assertEquals(Material.COMPASS, inventory.getItem(0).getType());
        // The expected name sets italic to false explicitly, and Component equality compares
        // decorations, so a name with italic left unset would not match.
        assertEquals(Component.text("服务器列表", NamedTextColor.GREEN, TextDecoration.BOLD).decoration(TextDecoration.ITALIC, false),
                compass.displayName());
        assertEquals("右键查看所有队列", PlainTextComponentSerializer.plainText().serialize(compass.lore().get(0)));
        assertEquals(1001, compass.getCustomModelData());
        SkullMeta head = assertInstanceOf(SkullMeta.class, inventory.getItem(4).getItemMeta());
        assertEquals("Steve", head.getPlayerProfile().getName());
        assertEquals("Steve 的队列状态", plain(head));
        assertEquals(TextColor.color(0xFF8800), head.displayName().color());
        assertEquals(Material.RED_BED, inventory.getItem(8).getType());

        // This compass shares the hotbar compass's material, so a reload that cleared every
        // compass would fail the assertSame below, which demands the very same instance.
        ItemStack own = new ItemStack(Material.COMPASS);
        inventory.setItem(1, own);
        host.handle("fotialobby reload");
        // Heads are built off the main thread, so async tasks are awaited and one tick is run
        // before slot 4 is read.
        server.getScheduler().awaitAsyncTasks();
        tick(1);
        assertSame(own, inventory.getItem(1));
        assertEquals(Material.PLAYER_HEAD, inventory.getItem(4).getType());
    }

    /**
     * Running the command as Steve makes the join fail with GroupNotFound naming "Steve/<uuid>",
     * which shows that both placeholders were filled in for that player.
     */
    @Test
    void usingAnItemRunsItsCommandAsThePlayer() throws Exception {
        start("hotbar-items.yml", "Items:\n  whoami: {Command: \"/fotialobby join {player}/{uuid}\"}\n",
                "server-groups.yml", "Groups:\n  lobby: {Hotbar: {whoami: 3}}\n");
        Player steve = connect("Steve", false);
        host.handle("use Steve 3");
        assertEquals(text("Queue.Error.GroupNotFound", "{group}", "Steve/" + steve.getUniqueId()), last(steve));
        // Only the right-click is cancelled; a left-click in the air with the same item passes.
        assertFalse(cancelled(new PlayerInteractEvent(steve, Action.LEFT_CLICK_AIR, steve.getInventory().getItem(3))));
        assertTrue(cancelled(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_BLOCK, steve.getInventory().getItem(3))));
    }

    @Test
    void hotbarItemsCannotBeMoved() throws Exception {
        start();
        Player steve = connect("Steve", false);
        assertEquals(List.of(true, true, true, true, true, true), protection(steve, 0));
    }

    @Test
    void protectionSparesOrdinaryItemsAndFollowsTheSwitch() throws Exception {
        start();
        Player steve = connect("Steve", false);
        PlayerInventory inventory = steve.getInventory();
        ItemStack hotbarItem = inventory.getItem(0);
        ItemStack ordinary = new ItemStack(Material.COMPASS);
        inventory.setItem(1, ordinary);
        assertEquals(List.of(false, false, false, false, false, false), protection(steve, 1));

        // Hotbar items held in the offhand or on the cursor are refused whatever the slot.
        inventory.setItemInOffHand(hotbarItem);
        // Slot and item are ordinary here; the swap is refused because the offhand it would
        // exchange holds the hotbar item.
        assertTrue(cancelled(new InventoryClickEvent(steve, 1, ClickType.SWAP_OFFHAND, ordinary, null, -1)));
        assertTrue(cancelled(new InventoryClickEvent(steve, 20, ClickType.LEFT, null, hotbarItem, -1)));
        assertTrue(cancelled(new PlayerSwapHandItemsEvent(steve, ordinary, hotbarItem)));
        // Raw slot 3 lies outside the hotbar, so the hotbar item being dragged is what causes the
        // refusal.
        assertTrue(cancelled(new InventoryDragEvent(steve, hotbarItem, Set.of(3), new InventoryView(new Inventory(27), inventory))));
        inventory.setItemInOffHand(null);

        // CurrentServerGroup is kept so the player still belongs to lobby, and only the hotbar
        // switch changes.
        write("config.yml", "General:\n  CurrentServerGroup: lobby\nHotbar:\n  Enabled: false\n");
        host.handle("fotialobby reload");
        // Items already given stay in place but now move freely, so the switch is checked when
        // each event arrives.
        assertSame(hotbarItem, inventory.getItem(0));
        assertEquals(List.of(false, false, false, false, false, false), protection(steve, 0));
    }

    /** Whether drop, click, number key, offhand swap, drag over and hand swap are cancelled for the item in the slot. */
    private List<Boolean> protection(Player player, int slot) {
        PlayerInventory inventory = player.getInventory();
        ItemStack item = inventory.getItem(slot);
        inventory.setHeldItemSlot(slot);
        // The number-key click sets the hotbar button to slot, so it would pull that slot's item
        // into slot 20; the drag covers raw slot 54 + slot, which is 54 for slot 0.
        List<Event> events = List.of(
                new PlayerDropItemEvent(player, new Item(item)),
                new InventoryClickEvent(player, slot, ClickType.LEFT, item, null, -1),
                new InventoryClickEvent(player, 20, ClickType.NUMBER_KEY, null, null, slot),
                new InventoryClickEvent(player, slot, ClickType.SWAP_OFFHAND, item, null, -1),
                new InventoryDragEvent(player, new ItemStack(Material.COMPASS), Set.of(54 + slot), new InventoryView(new Inventory(27), inventory)),
                new PlayerSwapHandItemsEvent(player, item, null));
        return events.stream().map(this::cancelled).toList();
    }

    private static String plain(ItemMeta meta) {
        return PlainTextComponentSerializer.plainText().serialize(meta.displayName());
    }
}

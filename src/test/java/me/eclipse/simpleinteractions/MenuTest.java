/*
 * Tests the main menu. Each button opens its menu or prints its help line, and the admin button
 * shows only to operators. Clicks, drags, drops and closes never let a marked menu item stay with
 * the player.
 */
package me.eclipse.simpleinteractions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class MenuTest extends PluginTestBase {

    @Test
    void mainMenuButtonsEachDoTheirPart() throws Exception {
        start();
        run("join Alice op", "join Bob", "Alice /interactions");

        assertEquals("SimpleInteractions", title("Alice"));
        // Slot 16 holds the admin button because Alice joined as op; the check on Bob at the end
        // shows it missing without op.
        assertEquals(message("gui.interactions.admin-name"), itemName("Alice", 16));
        run("click Alice 10");
        assertEquals("Profile", title("Alice"));
        List<String> opened = List.of("Friends", "Friend Requests");
        // Slots 11 and 12 open Friends and Friend Requests, with the main menu reopened before
        // each click.
        for (int slot = 11; slot <= 12; slot++) {
            run("Alice /interactions", "click Alice " + slot);
            assertEquals(opened.get(slot - 11), title("Alice"));
        }
        // Slot 13 prints a help line rather than opening a menu, so the main menu stays open for
        // the click on slot 14.
        run("Alice /interactions", "click Alice 13");
        assertEquals(message("help-profile-open"), last("Alice"));
        run("click Alice 14");
        assertEquals("Friend Settings", title("Alice"));
        // Slot 15 also prints the profile help and keeps the main menu open.
        run("Alice /interactions", "click Alice 15");
        assertEquals("SimpleInteractions", title("Alice"));
        assertEquals(message("help-profile-open"), last("Alice"));
        run("click Alice 16");
        assertEquals(message("help-admin-blocks"), last("Alice"));
        // Slot 26 closes the menu.
        run("click Alice 26");
        assertNull(title("Alice"));
        run("Bob /interactions");
        assertNull(itemName("Bob", 16));
    }

    @Test
    void menuClicksAreCancelledAndMenuItemsNeverStayWithThePlayer() throws Exception {
        start();
        run("join Alice", "Alice /interactions");
        ItemStack border = item("Alice", 0);

        // A plain click and a shift click are both cancelled: the border stays the same object and
        // nothing reaches the cursor.
        run("click Alice 0", "click Alice 11 shift");
        assertSame(border, item("Alice", 0));
        assertEquals(Material.AIR, player("Alice").getItemOnCursor().getType());
        assertEquals("SimpleInteractions", title("Alice"));
        // A right click still opens Friends, and dragging onto slot 48 leaves that slot's item in
        // place.
        run("click Alice 11 right", "drag Alice 48");
        assertEquals("Friends", title("Alice"));
        assertNotNull(item("Alice", 48));
        // An item marked by markGuiItem in the player's own inventory is removed when the menu
        // closes.
        player("Alice").getInventory().setItem(0, plugin.guis().markGuiItem(new ItemStack(Material.PAPER)));
        run("close Alice");
        assertNull(player("Alice").getInventory().getItem(0));
        player("Alice").getInventory().setItem(1, plugin.guis().markGuiItem(new ItemStack(Material.PAPER)));
        player("Alice").getInventory().setItem(2, new ItemStack(Material.PAPER));
        // Dropping a marked item is cancelled and the item removed, while an unmarked one drops as
        // usual.
        run("drop Alice 1", "drop Alice 2");
        assertNull(player("Alice").getInventory().getItem(1));
        assertTrue(printed().contains("Alice drop PAPER cancelled, the item is gone"));
        assertTrue(printed().contains("Alice drop PAPER went through"));
    }
}

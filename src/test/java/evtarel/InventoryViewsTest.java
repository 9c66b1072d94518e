/*
 * Checks the /invsee, /endersee and /backsee windows by the packet lines the Console prints for
 * the viewer: an OpenWindow or WindowItems line lists the title, the 90 slots, the filled slots
 * and the locked ones. Clicks and shift-clicks move items, and a closed and reopened view must
 * show the result. For an offline player the edits are written to evtarel/offline-edits.dat, kept
 * over a restart and merged when that player joins, and the viewer's open window is closed then.
 */
package evtarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** /invsee, /endersee, /backsee, online and offline, and offline edits merged at the next login. */
class InventoryViewsTest {

    @Test
    void invseeShowsAndEditsTheLiveInventory() throws Exception {
        try (Console c = new Console()) {
            c.run("join Alice", "op Alice", "join Bob", "give Bob diamond 5", "give Alice iron_helmet", "give Alice baubles:ring");
            // shift Alice 0 shift-moves Bob's diamonds from slot 0, and the WindowItems line then
            // shows them at 89.
            List<String> out = c.run("Alice: /invsee Bob", "shift Alice 0");
            // assertEquals also proves that only these two lines were printed.
            assertEquals(Arrays.asList("[Alice] >> OpenWindow 1 \"Inventory: Bob\" 90 slots | 0: 5x minecraft:diamond | 81: 1x minecraft:iron_helmet"
                    + " | 82: 1x baubles:ring | locked 41-44, 52-53",
                    "[Alice] >> WindowItems 1 90 slots | 81: 1x minecraft:iron_helmet | 82: 1x baubles:ring | 89: 5x minecraft:diamond"
                    + " | locked 41-44, 52-53"), out);
            // armour and bauble slots take only what fits them
            out = c.run("click Alice 82", "click Alice 37", "click Alice 45", "click Alice 46", "click Alice 81", "click Alice 37", "click Alice 36");
            // One line per click: the ring stays on the cursor through the clicks on 37 and 45 and
            // lands on 46; the helmet stays on the cursor after 37 and lands on 36.
            assertTrue(out.get(2).contains("| cursor: 1x baubles:ring") && out.get(3).contains("46: 1x baubles:ring")
                    && out.get(5).contains("cursor: 1x minecraft:iron_helmet") && out.get(6).contains("36: 1x minecraft:iron_helmet"), out.toString());
            // Reopening reads the inventory again, so the moved items show where they were put.
            out = c.run("close Alice", "Alice: /invsee Bob");
            assertTrue(out.get(0).endsWith("90 slots | 36: 1x minecraft:iron_helmet | 46: 1x baubles:ring | 89: 5x minecraft:diamond | locked 41-44, 52-53"),
                    out.toString());
        }
    }

    @Test
    void invseeRefusesOneselfTheConsoleAndUnknownNames() throws Exception {
        try (Console c = new Console()) {
            c.run("join Alice", "op Alice", "join Carl");
            // Four refusals in order: viewing oneself, the console, a name that never joined, and
            // Carl, who is not opped.
            List<String> out = c.run("Alice: /invsee Alice", "/invsee Alice", "Alice: /invsee Nobody", "Carl: /invsee Alice");
            assertEquals(Arrays.asList("[Alice] That is you - press your inventory key to see your own inventory.",
                    "[Server] Only a player can open another player's inventory.",
                    "[Alice] Usage: No player called 'Nobody' has joined this server. Usage: /invsee <player>",
                    "[Carl] You do not have permission to use this command"), out);
        }
    }

    @Test
    void enderseeShowsTheEnderChestAlsoOfOneself() throws Exception {
        try (Console c = new Console()) {
            c.run("join Alice", "op Alice", "join Bob");
            // Unlike /invsee, /endersee opens for the sender too; the window id counts up from 1
            // to 2.
            List<String> out = c.run("Alice: /endersee Bob", "Alice: /endersee Alice");
            assertTrue(Console.has(out, "[Alice] >> OpenWindow 1 \"Ender Chest: Bob\" 90 slots | locked 27-53",
                    "[Alice] >> OpenWindow 2 \"Ender Chest: Alice\" 90 slots | locked 27-53"), out.toString());
        }
    }

    @Test
    void offlineEditsAreKeptAndMergedAtTheNextLogin() throws Exception {
        try (Console c = new Console()) {
            c.run("join Alice", "op Alice", "join Bob", "give Bob diamond 5", "give Bob stone 3", "wear Bob 9x7",
                    "give Alice baubles:ring", "give Alice dirt 7", "leave Bob");
            // Alice shift-moves Bob's diamonds to her side at 89 and places her ring from 81 into
            // Bob's slot 46.
            List<String> out = c.run("Alice: /invsee Bob", "shift Alice 0", "click Alice 81", "click Alice 46", "close Alice");
            assertTrue(Console.has(out, "[Alice] Bob is offline - any changes you make are applied when they next log in."), out.toString());
            assertTrue(out.get(0).startsWith("[Alice] >> OpenWindow 1 \"Inventory: Bob (offline)\" 90 slots | 0: 5x minecraft:diamond"), out.get(0));
            // Alice's dirt goes into Bob's backpack, and the diamonds at 89 go into Bob's ender
            // chest.
            c.run("Alice: /backsee Bob", "shift Alice 82", "close Alice", "Alice: /endersee Bob", "shift Alice 89", "close Alice");
            // The edits are kept in this file while Bob is offline, so the restart below must not
            // lose them.
            assertTrue(new File(c.folder, "evtarel/offline-edits.dat").isFile());
            c.restart();
            c.run("join Alice", "Alice: /invsee Bob");
            // Bob's join closes Alice's open offline view of him and starts applying the edits.
            out = c.run("join Bob", "give Bob bow");
            assertTrue(Console.has(out, "[Alice] >> CloseWindow 1",
                    "[Alice] Bob logged in - your changes are being applied to them and the window was closed."), out.toString());
            // Merges count down once per server tick, so time passes before the views are read
            // again.
            c.run("wait 6");
            out = c.run("Alice: /invsee Bob", "close Alice", "Alice: /backsee Bob", "close Alice", "Alice: /endersee Bob");
            // Bob's own stone and the bow given after login stay beside the ring; the diamonds sit
            // in the ender chest and the dirt in the backpack.
            assertTrue(Console.has(out,
                    "[Alice] >> OpenWindow 2 \"Inventory: Bob\" 90 slots | 1: 3x minecraft:stone | 2: 1x minecraft:bow | 46: 1x baubles:ring"
                            + " | locked 41-44, 52-53",
                    "[Alice] >> OpenWindow 3 \"Backpack: Bob 1/2\" 90 slots | 0: 7x minecraft:dirt",
                    "[Alice] >> OpenWindow 4 \"Ender Chest: Bob\" 90 slots | 0: 5x minecraft:diamond | locked 27-53"), out.toString());
        }
    }

    @Test
    void offlineViewsNeedSavedData() throws Exception {
        // The account exists but has never played here, so there is nothing to open offline.
        try (Console c = Console.withAccounts("[{\"name\":\"Notch\",\"id\":\"069a79f444e94726a5befca90e38aaf5\"}]")) {
            c.run("join Alice", "op Alice");
            assertEquals(Arrays.asList("[Alice] Notch has no saved player data on this server."), c.run("Alice: /invsee Notch"));
        }
    }

    @Test
    void backseeShowsTheWornBackpackByPages() throws Exception {
        try (Console c = new Console()) {
            c.run("join Alice", "op Alice", "join Bob", "wear Bob 9x7", "join Carol");
            // Page 1 and 2 open, 3 is past the end, 0 gets the usage, Carol has no backpack; after
            // logging out, Bob's page 2 opens marked offline and Carol's refusal names the logout.
            List<String> out = c.run("Alice: /backsee Bob", "Alice: /backsee Bob 2", "Alice: /backsee Bob 3", "Alice: /backsee Bob 0",
                    "Alice: /backsee Carol", "close Alice", "leave Bob", "Alice: /backsee Bob 2", "leave Carol", "Alice: /backsee Carol");
            assertTrue(Console.has(out, "[Alice] >> OpenWindow 1 \"Backpack: Bob 1/2\" 90 slots",
                    "[Alice] >> OpenWindow 2 \"Backpack: Bob 2/2\" 90 slots | locked 9-53",
                    "[Alice] That backpack only has 2 pages.", "[Alice] Usage: /backsee <player> [page]",
                    "[Alice] Carol is not wearing a backpack.",
                    "[Alice] >> OpenWindow 3 \"Backpack: Bob 2/2 (offline)\" 90 slots | locked 9-53",
                    "[Alice] Carol was not wearing a backpack when they logged out."), out.toString());
        }
    }
}

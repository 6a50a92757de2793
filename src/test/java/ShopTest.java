/*
 * Drives the shop screen through the Play harness from a new game on each test: openEntry walks
 * the shop cursor down to an entry, pay confirms the purchase and waits on the SMS worker thread,
 * and the test then checks the game fields the purchase changed. Most purchase tests also call
 * GameCore.loadProfile(1) to show the change was written to the profile, not only set in memory.
 * The last three tests call ShopScreen and Item directly to check the free-slot search, the random
 * ranges of new items and the save and load round trip.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 18: the shop's four purchases, and the item rules they rest on. */
public class ShopTest {
    @BeforeClass
    public static void start() throws Exception {
        Play.start();
    }

    /** A new game on map 2, then -7 opens the shop on entry n. */
    static void openEntry(int entry) {
        Play.onMap(1);
        Play.press(Play.SOFT_RIGHT);
        // State 11 is the shop, so a failed key press stops the test here rather than sending keys
        // to another screen.
        assertEquals(11, GameCore.state);
        // The shop cursor is zeroed first so that the count of DOWN presses equals the entry
        // number; a cursor left by an earlier test would otherwise shift the pick.
        Play.set(ShopScreen.class, "mainIndex", 0);
        Play.set(ShopScreen.class, "mainRow", 0);
        for (int i = 0; i < entry; i++) {
            Play.press(Play.DOWN);
        }
        Play.press(Play.FIRE);
    }

    /** Confirms, waits for the SMS to go, then closes the result. */
    static void pay() throws Exception {
        Play.press(Play.FIRE);
        // Joining the worker makes sure the purchase has finished before the second FIRE closes
        // the result and before any assertion reads the fields it sets.
        SmsPurchase.worker.join();
        Play.press(Play.FIRE);
    }

    @Test
    public void goldIsDoubledOnceAndSaved() throws Exception {
        openEntry(0);
        pay();
        assertTrue(GameCore.goldDoubled);
        assertTrue(Game.inventory[3].level > 0);
        GameCore.loadProfile(1);
        assertTrue(GameCore.goldDoubled);
        // Buying the same entry again after the reload is expected to lead to shop state 14, and
        // FIRE then returns the shop to state 0.
        Play.press(Play.FIRE);
        assertEquals(14, Play.field(ShopScreen.class, "state"));
        Play.press(Play.FIRE);
        assertEquals(0, Play.field(ShopScreen.class, "state"));
        Play.press(Play.SOFT_RIGHT);
        // One frame lets the exit take effect, so the game reaches state 9, the map.
        Play.frames(1);
        assertEquals(9, GameCore.state);
    }

    @Test
    public void resetRestoresTheAttributesAndReturnsFivePointsALevel() throws Exception {
        openEntry(1);
        Game.level = 4;
        Game.strength = 9;
        Game.spirit = 7;
        pay();
        assertEquals(2, Game.strength);
        assertEquals(3, Game.spirit);
        // With level 4, the refund is five points for each level past the first: (4 - 1) * 5 = 15,
        // while strength and spirit drop back to 2 and 3.
        assertEquals(15, Game.potential);
        GameCore.loadProfile(1);
        assertEquals(15, Game.potential);
    }

    @Test
    public void theBagGrowsByAPageAndKeepsItsItems() throws Exception {
        openEntry(2);
        Item first = Game.inventory[0];
        pay();
        assertEquals(32, GameCore.bagSize);
        assertEquals(32, Game.inventory.length);
        // The same object must sit in slot 0, so the grown bag keeps the old items rather than
        // copies.
        assertSame(first, Game.inventory[0]);
        // Every one of the 32 slots is filled, so the added page holds items and not nulls.
        for (int i = 0; i < 32; i++) {
            assertTrue(Game.inventory[i] != null);
        }
        GameCore.loadProfile(1);
        assertEquals(32, Game.inventory.length);
    }

    @Test
    public void aRerolledItemGetsANewExtraStatAndTheGameGoesBackToTheMap() throws Exception {
        openEntry(3);
        Item weapon = Game.equipment[0];
        assertEquals(0, weapon.extraSlot);
        // The stats are cloned before paying because the reroll changes the weapon's own array.
        byte[] base = weapon.statValues.clone();
        pay();
        assertEquals(9, GameCore.state);
        assertTrue(weapon.extraSlot >= 5 && weapon.extraSlot <= 13);
        assertTrue(weapon.statValues[weapon.extraSlot] > 0);
        for (int i = 0; i < 5; i++) {
            assertEquals(base[i], weapon.statValues[i]);
        }
        // The attack bonus is recomputed from the weapon's stat 0 plus stat 5 after the reroll.
        assertEquals(base[0] + weapon.statValues[5], Game.physAttackBonus);
    }

    @Test
    public void theRerollListOpensAtItsTopWhenTheBagHasShrunk() {
        openEntry(3);
        Play.press(Play.UP);
        Play.press(Play.SOFT_RIGHT);
        for (int i = 0; i < Game.inventory.length; i++) {
            Game.inventory[i] = null;
        }
        // The bag is emptied after the cursor has moved, so the three-entry list must reopen at
        // index 0 and not at a stale position.
        Play.press(Play.FIRE);
        assertEquals(3, ShopScreen.rerollItems.length);
        assertEquals(0, Play.field(ShopScreen.class, "equipIndex"));
        Play.press(Play.SOFT_RIGHT);
    }

    @Test
    public void theFirstFreeSlotIsTheFirstEmptyOneOrNone() {
        Play.onMap(1);
        Game.inventory[1] = new Item();
        // The expected 1 shows that slot 0 holds an item in a new game and that a bare new Item in
        // slot 1 still counts as free.
        assertEquals(1, ShopScreen.findEmptySlot());
        for (int i = 0; i < Game.inventory.length; i++) {
            Game.inventory[i] = Item.createRandom();
        }
        assertEquals(-1, ShopScreen.findEmptySlot());
    }

    @Test
    public void newItemsTakeTheirLevelAndStatsFromTheirRanges() {
        Play.onMap(1);
        // Fifty rounds are run because the levels, types and stats are random.
        for (int n = 0; n < 50; n++) {
            Item item = new Item();
            item.generateDefault();
            assertTrue(item.level >= DropTable.levelRanges[0][3] && item.level <= DropTable.levelRanges[0][4]);
            Item stone = Item.createRandom();
            assertEquals(15, stone.level);
            assertTrue(stone.type >= 8 && stone.type <= 16);
            // A stone's one stat sits at index type - 3; for type 8 that is stat 5, checked
            // against row 5 of statRanges.
            byte[] range = Item.statRanges[stone.type - 3];
            byte value = stone.statValues[stone.type - 3];
            assertTrue(value >= range[0] && value <= range[1]);
        }
    }

    @Test
    public void aSavedItemLoadsWithItsNameLevelAndStats() throws Exception {
        Play.onMap(1);
        for (int type = 1; type <= 16; type++) {
            Item item = new Item();
            item.initItem((byte) type, 7, 15);
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            item.save(new java.io.DataOutputStream(bytes));
            Item loaded = new Item();
            loaded.load(new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())));
            // A separate object shows the values came from the bytes, not from a shared reference.
            assertNotSame(item, loaded);
            assertEquals(item.displayName, loaded.displayName);
            assertEquals(item.extraName, loaded.extraName);
            assertEquals(item.level, loaded.level);
            for (int i = 0; i < 14; i++) {
                assertEquals(item.statValues[i], loaded.statValues[i]);
            }
        }
    }
}

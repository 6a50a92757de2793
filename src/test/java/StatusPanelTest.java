/*
 * Drives the status panel's four tabs by key presses on a new game and checks the hero, pet,
 * equipment and inventory fields each action changes. openPanel zeroes the panel's remembered tab,
 * modes and pet cursor before opening it, and each test navigates from there. LEFT and RIGHT move
 * between tabs with wraparound: from tab 0, LEFT once gives tab 3, LEFT twice gives tab 2, and
 * RIGHT gives tab 1. Cursors inside a tab are moved by polling Play.field until the wanted entry
 * is reached. The last test leaves GameCore.instance null and puts the harness core back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 14, 15, 16 and 17: status, equipment, items and system tabs. */
public class StatusPanelTest {
    @BeforeClass
    public static void start() throws Exception {
        Play.start();
    }

    /** A new game on map 2, then -6 opens the panel, here on its first tab with nothing open. */
    static void openPanel() {
        Play.onMap(2);
        // These fields are zeroed because the panel reopens on whatever tab and mode an earlier
        // test left.
        String[] kept = new String[]{"tabIndex", "mode", "dialogMode", "pageMode", "shownPet", "petIndex"};
        for (int i = 0; i < kept.length; i++) {
            Play.set(StatusPanel.class, kept[i], 0);
        }
        Play.press(Play.SOFT_LEFT);
        // State 7 confirms the panel opened before any tab keys are sent.
        assertEquals(7, GameCore.state);
    }

    @Test
    public void theHeroSpendsPotentialAndThePetEatsItsFood() {
        openPanel();
        Game.potential = 2;
        int attack = Game.physAttack;
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        assertEquals(3, Game.strength);
        // One strength point raises physical attack by 2.
        assertEquals(attack + 2, Game.physAttack);
        assertEquals(1, Game.potential);
        Play.press(Play.UP);
        Play.press(Play.FIRE);
        assertEquals(4, Game.spirit);
        // Potential is now 0, so this press spends nothing and spirit stays 4.
        Play.press(Play.FIRE);
        assertEquals(4, Game.spirit);
        assertEquals(0, Game.potential);

        Play.press(Play.SOFT_RIGHT);
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        // Feeding the first food clears its entry in foodItems and leaves pet strength 4 and
        // hunger 40.
        assertEquals(4, Pet.strength);
        assertEquals(40, Pet.hunger);
        assertEquals(0, Pet.foodItems[0][0]);
        // The last food would take hunger past its limit: the full badge, and nothing eaten.
        for (int i = 0; i < 3; i++) {
            Play.press(Play.DOWN);
        }
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        assertEquals(3, Play.field(StatusPanel.class, "mode"));
        assertEquals(40, Pet.hunger);
        assertEquals(4, Pet.foodItems[3][0]);
        Play.press(Play.FIRE);
        // Release empties the second food.
        Play.press(Play.UP);
        Play.press(Play.UP);
        Play.press(Play.FIRE);
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        assertEquals(0, Pet.foodItems[1][0]);
        // Releasing food does not change hunger.
        assertEquals(40, Pet.hunger);
    }

    @Test
    public void feedingClampsAttributesAtOneAndMayFillHungerExactly() {
        openPanel();
        Pet.strength = 1;
        Pet.hunger = 10;
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        // The loop moves the cursor down to the fourth food, index 3.
        while (Play.field(StatusPanel.class, "petIndex") < 3) {
            Play.press(Play.DOWN);
        }
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        // The food would lower strength below 1, so it is held at 1.
        assertEquals(1, Pet.strength);
        // Hunger ends at exactly 100, so a food that reaches the limit without passing it is still
        // eaten.
        assertEquals(100, Pet.hunger);
        assertEquals(0, Pet.foodItems[3][0]);
    }

    @Test
    public void theEquipmentTabPicksOneOfThreeSlots() {
        openPanel();
        Play.press(Play.RIGHT);
        assertEquals(1, Play.field(StatusPanel.class, "tabIndex"));
        for (int i = 0; i < 3; i++) {
            assertTrue(Game.equipment[i].displayName.length() > 0);
        }
        int slot = Play.field(StatusPanel.class, "equipSlot");
        Play.press(Play.DOWN);
        assertEquals((slot + 1) % 3, Play.field(StatusPanel.class, "equipSlot"));
        Play.press(Play.UP);
        Play.press(Play.UP);
        // The slot wraps modulo 3: from slot 0, DOWN gives 1, and UP twice gives 2.
        assertEquals((slot + 2) % 3, Play.field(StatusPanel.class, "equipSlot"));
    }

    @Test
    public void equipSwapsWithTheSlotOfItsTypeAndDiscardEmptiesTheSlot() {
        openPanel();
        Play.press(Play.LEFT);
        Play.press(Play.LEFT);
        assertEquals(2, Play.field(StatusPanel.class, "tabIndex"));
        while (Play.field(StatusPanel.class, "itemCursor") != 0) {
            Play.press(Play.DOWN);
        }
        byte[] types = new byte[]{3, 5, 7};
        for (int slot = 0; slot < 3; slot++) {
            Item item = new Item();
            // Types 3, 5 and 7 belong to equipment slots 0, 1 and 2, so each item swaps with the
            // slot of its own index.
            item.initItem(types[slot], 12, 0);
            Game.inventory[0] = item;
            Item old = Game.equipment[slot];
            Play.press(Play.FIRE);
            Play.press(Play.FIRE);
            assertSame(item, Game.equipment[slot]);
            assertSame(old, Game.inventory[0]);
        }
        // Swapping the weapon recomputes the attack bonus from its stats 0 and 5.
        assertEquals(Game.equipment[0].statValues[0] + Game.equipment[0].statValues[5], Game.physAttackBonus);
        // A stone cannot be equipped: the menu stays open.
        Game.inventory[0] = Item.createRandom();
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        assertEquals(1, Play.field(StatusPanel.class, "dialogMode"));
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        Play.frames(1);
        // After the discard and one frame, slot 0 holds an item of level 0.
        assertEquals(0, Game.inventory[0].level);
        assertEquals(0, Play.field(StatusPanel.class, "dialogMode"));
        Play.press(Play.UP);
        // UP from the first item wraps the cursor to the last slot of the bag.
        assertEquals(Game.inventory.length - 1, Play.field(StatusPanel.class, "itemCursor"));
    }

    @Test
    public void theSystemTabShowsHelpAndSettingsAndGoesBackToTheMap() {
        openPanel();
        int x = Game.heroX;
        Play.press(Play.LEFT);
        assertEquals(3, Play.field(StatusPanel.class, "tabIndex"));
        while (Play.field(StatusPanel.class, "menuCursor") != 1) {
            Play.press(Play.DOWN);
        }
        // Menu entry 1 opens page 1, and entry 2 opens page 2, where LEFT switches the sound on.
        Play.press(Play.FIRE);
        assertEquals(1, Play.field(StatusPanel.class, "pageMode"));
        Play.press(Play.SOFT_RIGHT);
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        assertEquals(2, Play.field(StatusPanel.class, "pageMode"));
        GameCore.soundOn = false;
        Play.press(Play.LEFT);
        assertTrue(GameCore.soundOn);
        Play.press(Play.SOFT_RIGHT);
        Play.press(Play.UP);
        Play.press(Play.UP);
        Play.press(Play.FIRE);
        Play.frames(1);
        assertEquals(9, GameCore.state);
        // Leaving through menu entry 0 keeps the hero where he stood.
        assertEquals(x, Game.heroX);
        Play.press(Play.SOFT_LEFT);
        Play.press(Play.RIGHT);
        // The panel reopens on the remembered tab 3, so RIGHT wraps it to tab 0.
        assertEquals(0, Play.field(StatusPanel.class, "tabIndex"));
        Play.press(Play.SOFT_RIGHT);
        Play.frames(1);
        assertEquals(9, GameCore.state);
    }

    @Test
    public void quitFromTheSystemTabClosesTheMidlet() {
        openPanel();
        Play.press(Play.LEFT);
        while (Play.field(StatusPanel.class, "menuCursor") != 3) {
            Play.press(Play.UP);
        }
        gameMIDlet.exitRequested = false;
        Play.press(Play.FIRE);
        assertTrue(gameMIDlet.exitRequested);
        assertNull(GameCore.instance);
        // The harness core is put back so later tests still have a GameCore instance.
        GameCore.instance = Play.core;
    }
}

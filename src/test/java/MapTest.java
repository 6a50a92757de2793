/*
 * Plays whole games through Play: a new game's opening roll, saving and continuing, walking into
 * walls and edges, quest talks and chats, the full-version payment and the ending. Each test
 * starts from a freshly built slot of its own, so saves from one test do not feed another. The
 * constants pick DropTable rows, and GameScene.activeNpc reports such a row as its index plus one.
 * buyAtTheGate is the shared route to a bought full version: it raises the quest to step 4, then
 * makes the talk that would pass step 4 open the payment.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 3, 4, 10, 11, 12 and 13: new game, continue, walk, talk, full version, ending. */
public class MapTest {
    /** DropTable rows of the NPC types used here. */
    static final int CHAT = 0;
    static final int TYPE_1 = 1;
    static final int TYPE_4 = 3;
    static final int TYPE_5 = 4;
    static final int TYPE_11 = 10;

    @BeforeClass
    public static void start() throws Exception {
        Play.start();
    }

    /** Pays for the full version at the gate: the talk past step 4, then 5 twice. */
    static void buyAtTheGate() throws Exception {
        // Closing the type-5 talk (-10) sets step 4; the type-1 talk after it would pass step 4,
        // so it opens the payment, shown as sceneState 2.
        Play.talkTo(TYPE_5);
        Play.press(Play.FIRE);
        Play.talkTo(TYPE_1);
        Play.press(Play.FIRE);
        assertEquals(2, GameScene.sceneState);
        Play.press(Play.FIRE);
        // Waits for the purchase thread, so that the last press sees the purchase done.
        SmsPurchase.worker.join();
        Play.press(Play.FIRE);
    }

    @Test
    public void newGameRollsTheOpeningThenTheIntroOnMap2() {
        Play.newGame(5);
        assertEquals(5, GameCore.state);
        assertEquals(GameCore.text.get("rollRes.start"), Play.text(RollScene.class, "rollText"));
        // Holding DOWN only speeds up the roll, and then FIRE leaves it for map 2.
        Play.hold(Play.DOWN, 3);
        Play.press(Play.FIRE);
        assertEquals(9, GameCore.state);
        assertEquals(2, GameCore.map.mapId);
        // The intro talk, state 1, is open at step 1, and closing it sets step 2.
        assertEquals(1, StepController.state);
        assertEquals(1, GameCore.questStep);
        assertEquals(GameCore.map.startX, Game.heroX);
        assertEquals(GameCore.map.startY, Game.heroY);
        Play.press(Play.FIRE);
        assertEquals(0, StepController.state);
        assertEquals(2, GameCore.questStep);
    }

    @Test
    public void theOpeningEndsOnItsOwnAfterScrolling() {
        Play.newGame(5);
        int y = Play.field(RollScene.class, "rollY");
        Play.frames(10);
        // The roll moves one pixel a frame, so ten frames lower rollY by exactly 10.
        assertEquals(y - 10, Play.field(RollScene.class, "rollY"));
        Play.hold(Play.DOWN, 10);
        // Four times faster while held: ten frames and the one that hands the release on.
        assertEquals(y - 10 - 11 * 4, Play.field(RollScene.class, "rollY"));
        // 300 frames are enough for the rest of the roll, after which the game is on the map.
        Play.frames(300);
        assertEquals(9, GameCore.state);
    }

    @Test
    public void continueResumesTheSavedGame() {
        Play.onMap(4);
        Play.walkTo(Game.heroX + 32, Game.heroY - 48);
        Play.talkTo(CHAT);
        Play.press(Play.FIRE);
        Play.talkTo(TYPE_5);
        // Closing the type-5 talk sets step 4 and saves, with the hero at x, y and the current
        // inventory and food.
        Play.press(Play.FIRE);
        int x = Game.heroX;
        int y = Game.heroY;
        String item = Game.inventory[0].displayName;
        int food = Pet.foodItems[0][0];
        // Everything changed from here on is unsaved, so continuing must bring back the values
        // saved above.
        Play.walkTo(x, y + 32);
        Game.inventory[0] = new Item();
        Pet.foodItems[0][0] = 0;
        Play.toMenu();
        Play.press(Play.FIRE);
        Play.frames(1);
        assertEquals(9, GameCore.state);
        assertEquals(2, GameCore.map.mapId);
        assertEquals(4, GameCore.questStep);
        assertEquals(x, Game.heroX);
        assertEquals(y, Game.heroY);
        assertEquals(item, Game.inventory[0].displayName);
        assertEquals(food, Pet.foodItems[0][0]);
    }

    @Test
    public void theHeroWalksWhileAKeyIsHeldAndWallsAndEdgesStopHim() {
        Play.onMap(5);
        int x = Game.heroX;
        Play.hold(Play.RIGHT, 5);
        // Five frames held move the hero 20 pixels, which is 4 pixels a frame.
        assertEquals(x + 20, Game.heroX);
        assertEquals(Game.heroX, GameCore.map.playerX);
        // 80 frames would climb 320 pixels, but the hero stops at y 16.
        Play.hold(Play.UP, 80);
        assertEquals(16, Game.heroY);
        Play.hold(Play.LEFT, 3);
        Play.frames(10);
        assertTrue(GameCore.distance(Game.petX, Game.petY, Game.heroX, Game.heroY) <= 20);
        // The wall at tiles 12..15 of row 11.
        Play.walkTo(13 * 16 + 8, 12 * 16 + 8);
        Play.hold(Play.UP, 5);
        // He starts at y 200, and five frames would take him to 180, inside row 11 (176..191), so
        // he stops at 192, just below that row.
        assertEquals(12 * 16, Game.heroY);
        assertEquals(0, GameScene.goldAnimation.activeAnim);
        Play.paint();
    }

    @Test
    public void questTalksMoveTheQuestAndChatsDoNot() {
        Play.onMap(5);
        Play.talkTo(TYPE_1);
        // At step 2 the type-1 NPC only chats (-2), so closing it leaves the step at 2.
        assertEquals(-2, StepController.state);
        Play.press(Play.FIRE);
        assertEquals(2, GameCore.questStep);
        Play.talkTo(TYPE_5);
        assertEquals(TYPE_5 + 1, GameScene.activeNpc);
        assertEquals(-10, StepController.state);
        Play.press(Play.FIRE);
        assertEquals(0, StepController.state);
        assertEquals(4, GameCore.questStep);
        // The quest talk saved slot 5.
        assertNotNull(ProfileStore.read(5));
        // Type 5 is gone once step 4 is reached.
        Play.frames(1);
        assertEquals(0, GameScene.activeNpc);
        Play.talkTo(TYPE_4);
        // The type-4 NPC gives the chat -3.
        assertEquals(-3, StepController.state);
    }

    @Test
    public void pastStep4TheGameAsksForTheFullVersion() throws Exception {
        Play.onMap(6);
        buyAtTheGate();
        assertTrue(GameCore.isFullVersion());
        assertEquals(0, GameScene.sceneState);
        // Paying does not move the quest: the talk that opened the payment is spent, so step 4
        // stays until the type-1 NPC is talked to again, which sets step 6.
        assertEquals(4, GameCore.questStep);
        assertTrue(Game.inventory[3].level > 0);
        Play.talkTo(TYPE_1);
        Play.press(Play.FIRE);
        assertEquals(6, GameCore.questStep);
        // Reloading the slot shows that the full version was saved with it.
        GameCore.loadProfile(6);
        assertTrue(GameCore.isFullVersion());
    }

    @Test
    public void refusingToPayGoesBackToTheMenu() {
        Play.onMap(5);
        Play.talkTo(TYPE_5);
        Play.press(Play.FIRE);
        Play.talkTo(TYPE_1);
        Play.press(Play.FIRE);
        assertFalse(GameCore.isFullVersion());
        assertEquals(2, GameScene.sceneState);
        // SOFT_RIGHT refuses, which leads to the menu (state 2) with the quest left at step 4.
        Play.press(Play.SOFT_RIGHT);
        assertEquals(2, GameCore.state);
        assertEquals(4, GameCore.questStep);
    }

    @Test
    public void theLastTalkRollsTheEndingThenTheMenu() throws Exception {
        Play.onMap(6);
        buyAtTheGate();
        // Jumps straight to step 12, where the type-11 NPC gives the last talk, -9.
        GameCore.questStep = 12;
        Play.talkTo(TYPE_11);
        assertEquals(-9, StepController.state);
        Play.press(Play.FIRE);
        // Closing -9 queues the move to the roll (state 5), with the ending text in place of the
        // opening.
        Play.frames(1);
        assertEquals(5, GameCore.state);
        assertEquals(GameCore.text.get("rollRes.end"), Play.text(RollScene.class, "rollText"));
        Play.frames(300);
        assertEquals(2, GameCore.state);
    }
}

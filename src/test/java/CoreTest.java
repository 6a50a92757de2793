/*
 * Checks the rules beneath the player's jobs, using the game that Play starts once for all tests.
 * One test shows that ActionQueue keeps only its newest entry, runs it once, and runs nothing
 * after a clear. The other moves the hero around the NPC rows of DropTable and reads
 * GameScene.activeNpc, which is the row index plus one, or 0 when no NPC is in reach.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules under the jobs: transitions and the NPCs' reach. */
public class CoreTest {
    @BeforeClass
    public static void start() throws Exception {
        Play.start();
    }

    @Test
    public void onlyTheLatestQueuedActionRunsAndOnlyOnce() {
        Play.toMenu();
        // The second add replaces the first, so only its target 7 is reached and the recorded
        // previous state is the menu's 2.
        ActionQueue.add(2, 0, 5, 0);
        ActionQueue.add(2, 9, 7, 0);
        ActionQueue.process();
        assertEquals(7, GameCore.state);
        assertEquals(2, GameCore.previousState);
        ActionQueue.process();
        assertEquals(7, GameCore.state);
        ActionQueue.add(7, 0, 2, 0);
        // Clearing drops the pending action, so the next frame leaves state 7 alone.
        ActionQueue.clear();
        Play.frames(1);
        assertEquals(7, GameCore.state);
    }

    @Test
    public void anNpcIsNearWithinSixteenPixelsAndTypes5And10HidePastTheirSteps() {
        Play.onMap(1);
        int[] type0 = DropTable.rows[0];
        Game.heroX = type0[2] * 16 + 8;
        // The NPC's tile centre plus 16 pixels down, which is still in reach; one pixel more is
        // out of reach.
        Game.heroY = type0[3] * 16 + 24;
        Play.frames(1);
        assertEquals(1, GameScene.activeNpc);
        Game.heroY++;
        Play.frames(1);
        assertEquals(0, GameScene.activeNpc);
        // Pairs {DropTable row, quest step from which that NPC hides}: two steps earlier it still
        // answers.
        int[][] hidden = new int[][]{{4, 4}, {9, 12}};
        for (int i = 0; i < hidden.length; i++) {
            int[] row = DropTable.rows[hidden[i][0]];
            Game.heroX = row[2] * 16 + 8;
            Game.heroY = row[3] * 16 + 8;
            GameCore.questStep = hidden[i][1] - 2;
            Play.frames(1);
            assertEquals(hidden[i][0] + 1, GameScene.activeNpc);
            GameCore.questStep = hidden[i][1];
            Play.frames(1);
            assertEquals(0, GameScene.activeNpc);
        }
    }
}

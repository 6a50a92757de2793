import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules under the jobs: transitions, text, the map's walls and the NPCs' reach. */
public class CoreTest {
    @BeforeClass
    public static void start() throws Exception {
        Play.start();
    }

    @Test
    public void onlyTheLatestQueuedActionRunsAndOnlyOnce() {
        Play.toMenu();
        ActionQueue.add(2, 0, 5, 0);
        ActionQueue.add(2, 9, 7, 0);
        ActionQueue.process();
        assertEquals(7, GameCore.state);
        assertEquals(2, GameCore.previousState);
        ActionQueue.process();
        assertEquals(7, GameCore.state);
        ActionQueue.add(7, 0, 2, 0);
        ActionQueue.clear();
        Play.frames(1);
        assertEquals(7, GameCore.state);
    }

    @Test
    public void textBreaksAtDollarsAndAfterItsLineLength() {
        Image image = Image.createImage(Screen.width, Screen.height);
        assertEquals(2, GameCore.drawText(image.getGraphics(), "ab$cdefg", 3, 0, 0, 0, 1, 0, false, 0));
        assertEquals(0, GameCore.drawText(image.getGraphics(), "abc", 3, 0, 0, 0, 1, 0, false, 0));
        assertEquals("x-y-", GameCore.replaceText("x+y+", "+", "-"));
        String[] entries = new TextResource("/store.txt").getStrings("mainSelection");
        assertEquals(4, entries.length);
        assertEquals("装备洗炼", entries[3]);
        assertTrue(GameCore.text.get("help.1").indexOf('$') > 0);
    }

    @Test
    public void randomIncludesBothEnds() {
        boolean low = false;
        boolean high = false;
        for (int i = 0; i < 500; i++) {
            int n = GameCore.random(1, 3);
            assertTrue(n >= 1 && n <= 3);
            low |= n == 1;
            high |= n == 3;
        }
        assertTrue(low && high);
    }

    @Test
    public void wallsTreesAndTheMapEdgeBlockTheHero() {
        Play.onMap(1);
        GameMap map = GameCore.map;
        assertTrue(map.blocked(8, 8));
        assertTrue(map.blocked(3 * 16 + 8, 2 * 16 + 8));
        assertTrue(map.blocked(5 * 16, 5 * 16 + 15));
        assertFalse(map.blocked(16, 16));
        assertTrue(map.blocked(-1, 100));
        assertTrue(map.blocked(100, map.originY));
        assertTrue(map.blocked(map.originX + 1, 100));
    }

    @Test
    public void anNpcIsNearWithinSixteenPixelsAndTypes5And10HidePastTheirSteps() {
        Play.onMap(1);
        int[] type0 = DropTable.rows[0];
        Game.heroX = type0[2] * 16 + 8;
        Game.heroY = type0[3] * 16 + 24;
        Play.frames(1);
        assertEquals(1, GameScene.activeNpc);
        Game.heroY++;
        Play.frames(1);
        assertEquals(0, GameScene.activeNpc);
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

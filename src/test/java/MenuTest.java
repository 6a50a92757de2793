/*
 * Walks the main menu and its screens by keys through Play: splash, cursor limits, the profile
 * list, help, settings, about, quit, and pausing the MIDlet. The menu's entries open screens whose
 * screenState equals their entry number from 2 to 5, and entry 6 quits. Each test begins by
 * sending the game to the menu, because all tests share the one MIDlet that Play starts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 1, 2, 5, 6, 7, 8, 9 and 19: start, menu, profiles, help, settings, about, quit, pause. */
public class MenuTest {
    @BeforeClass
    public static void start() throws Exception {
        Play.start();
    }

    @Test
    public void splashShowsTwoLogosThenTheMenu() {
        Play.toMenu();
        // As the canvas starts.
        GameCore.state = 0;
        SplashScreen.load();
        // After 12 frames the splash is still showing, and by frame 26 the menu is up.
        Play.frames(12);
        assertEquals(0, GameCore.state);
        Play.frames(14);
        assertEquals(2, GameCore.state);
        assertNotNull(GameCore.text.get("menu.cool"));
    }

    @Test
    public void menuStopsAtBothEnds() {
        Play.toMenu();
        for (int i = 0; i < 8; i++) {
            // Eight presses go past the bottom and the cursor stays on entry 6, so two UPs land on
            // entry 4, settings.
            Play.press(Play.DOWN);
        }
        Play.press(Play.UP);
        Play.press(Play.UP);
        Play.press(Play.FIRE);
        assertEquals(4, MainMenu.screenState);
        Play.press(Play.SOFT_RIGHT);
        for (int i = 0; i < 8; i++) {
            // Likewise the top holds at entry 1, and two DOWNs give entry 3, help.
            Play.press(Play.UP);
        }
        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        assertEquals(3, MainMenu.screenState);
    }

    /** Opens menu entry n from the top of the list. */
    static void open(int entry) {
        Play.toMenu();
        // Entry n takes n - 1 DOWN presses from the top.
        for (int i = 1; i < entry; i++) {
            Play.press(Play.DOWN);
        }
        Play.press(Play.FIRE);
    }

    @Test
    public void buildEmptiesTheSlotReadLoadsAUsedOneAndEntersTheGame() {
        // The intro's talk moves the quest on and saves slot 3.
        Play.onMap(3);
        String name = GameCore.playerName;
        open(2);
        assertEquals(2, MainMenu.screenState);
        // profileNames and profileCursor count from 0, so slot 3 sits at index 2; optionCursor 1
        // is Read and 0 is Build.
        assertEquals(name, MainMenu.profileNames[2]);
        while (Play.field(MainMenu.class, "profileCursor") != 2) {
            Play.press(Play.DOWN);
        }
        Play.press(Play.FIRE);
        assertEquals(1, MainMenu.profileMenuState);
        while (Play.field(MainMenu.class, "optionCursor") != 1) {
            Play.press(Play.DOWN);
        }
        Play.press(Play.FIRE);
        Play.frames(1);
        assertEquals(9, GameCore.state);
        assertEquals(name, GameCore.playerName);

        open(2);
        Play.press(Play.FIRE);
        // The option cursor is still on Read, so one UP picks Build, which deletes slot 3 and
        // shows the notice, screenState 7.
        Play.press(Play.UP);
        Play.press(Play.FIRE);
        assertEquals(7, MainMenu.screenState);
        assertNull(MainMenu.profileNames[2]);
        assertNull(ProfileStore.read(3));
        // FIRE closes the notice and goes back to the profile list.
        Play.press(Play.FIRE);
        assertEquals(2, MainMenu.screenState);
        // Read on the empty slot does nothing.
        Play.press(Play.FIRE);
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        Play.frames(1);
        assertEquals(2, GameCore.state);
        assertEquals(2, MainMenu.screenState);
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        Play.press(Play.SOFT_RIGHT);
        // Backing out of the list ends at the menu, screenState 0.
        assertEquals(0, MainMenu.screenState);
    }

    @Test
    public void helpTurnsPagesAndLeaves() {
        open(3);
        assertEquals(3, MainMenu.screenState);
        assertEquals(0, Play.field(MainMenu.class, "helpPage"));
        Play.press(Play.LEFT);
        // LEFT on the first page stays there.
        assertEquals(0, Play.field(MainMenu.class, "helpPage"));
        for (int i = 0; i < 5; i++) {
            Play.press(Play.RIGHT);
        }
        // RIGHT stops at the last page, help.sum - 1, which five presses must reach.
        assertEquals(GameCore.text.getInt("help.sum") - 1, Play.field(MainMenu.class, "helpPage"));
        Play.press(Play.SOFT_RIGHT);
        assertEquals(0, MainMenu.screenState);
    }

    @Test
    public void settingsTurnSoundOnAndOffAndEnterTheGame() {
        GameCore.soundOn = false;
        open(4);
        assertEquals(4, MainMenu.screenState);
        Play.press(Play.LEFT);
        // LEFT turns sound on and creates the music player; RIGHT turns it off again.
        assertTrue(GameCore.soundOn);
        assertNotNull(MainMenu.bgmPlayer);
        Play.press(Play.RIGHT);
        assertFalse(GameCore.soundOn);
        Play.press(Play.SOFT_LEFT);
        assertEquals(0, MainMenu.screenState);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        Play.frames(1);
        // Entry 1 either rolls the opening (5) or goes straight to a map (9), and the test accepts
        // both.
        assertTrue(GameCore.state == 5 || GameCore.state == 9);
    }

    @Test
    public void aboutShowsTheCreditsAndLeaves() {
        open(5);
        assertEquals(5, MainMenu.screenState);
        Play.press(Play.SOFT_RIGHT);
        assertEquals(0, MainMenu.screenState);
    }

    @Test
    public void pauseStopsTheMusicAndResumeKeepsTheScreen() {
        GameCore.soundOn = true;
        Play.toMenu();
        assertTrue(GameCore.soundOn);
        gameMIDlet.instance.pauseApp();
        // Pausing stops the music; resuming shows the same canvas again and keeps the menu state.
        assertFalse(MainMenu.bgmPlayer.playing);
        gameMIDlet.instance.startApp();
        assertSame(Play.core, gameMIDlet.display.getCurrent());
        assertEquals(2, GameCore.state);
    }

    @Test
    public void quitClosesTheMidlet() {
        open(6);
        Play.frames(1);
        // Quit sets state 3, asks the MIDlet to exit and clears GameCore.instance.
        assertEquals(3, GameCore.state);
        assertTrue(gameMIDlet.exitRequested);
        assertNull(GameCore.instance);
        // Puts the instance back, because later tests keep using the one game that Play started.
        GameCore.instance = Play.core;
    }
}

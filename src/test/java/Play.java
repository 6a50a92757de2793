import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Starts gameMIDlet once in MicroEmulator's headless host, then runs the game's frames on the
 * test's thread: its own loop is stopped, and each key reaches the canvas as the host hands it on.
 */
public class Play {
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;
    public static final int FIRE = -5;
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static GameCore core;

    public static synchronized GameCore start() throws Exception {
        if (core == null) {
            org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "gameMIDlet"});
            for (int i = 0; i < 100 && gameMIDlet.gameScreen == null; i++) {
                Thread.sleep(50);
            }
            core = gameMIDlet.gameScreen;
            GameCore.instance = null;
            core.thread.join();
            GameCore.instance = core;
        }
        return core;
    }

    public static void frames(int n) {
        for (int i = 0; i < n; i++) {
            core.tick();
        }
        paint();
    }

    /** One press and release, each in a frame of its own. */
    public static void press(int code) {
        core.keyPressed(code);
        core.tick();
        core.keyReleased(code);
        core.tick();
        paint();
    }

    public static void hold(int code, int n) {
        core.keyPressed(code);
        frames(n);
        core.keyReleased(code);
        core.tick();
    }

    public static void paint() {
        Image screen = Image.createImage(Screen.width, Screen.height);
        core.paint(screen.getGraphics());
    }

    /** From any screen to the main menu, the way the game's own screens queue it. */
    public static void toMenu() {
        ActionQueue.add(GameCore.state, 0, 2, 0);
        core.tick();
    }

    /** Builds slot n afresh from the profile list, then starts a new game: the opening rolls. */
    public static void newGame(int slot) {
        toMenu();
        press(DOWN);
        press(FIRE);
        while (field(MainMenu.class, "profileCursor") != slot - 1) {
            press(DOWN);
        }
        press(FIRE);
        while (field(MainMenu.class, "optionCursor") != 0) {
            press(UP);
        }
        press(FIRE);
        press(FIRE);
        press(SOFT_RIGHT);
        press(UP);
        press(FIRE);
        frames(1);
    }

    /** Walks to the pixel x, y on map 2, by its column 9, which no wall crosses. */
    public static void walkTo(int x, int y) {
        if (y != Game.heroY && Game.heroX != 152) {
            hold(152 < Game.heroX ? LEFT : RIGHT, Math.abs(152 - Game.heroX) / 4);
        }
        if (y != Game.heroY) {
            hold(y < Game.heroY ? UP : DOWN, Math.abs(y - Game.heroY) / 4);
        }
        if (x != Game.heroX) {
            hold(x < Game.heroX ? LEFT : RIGHT, Math.abs(x - Game.heroX) / 4);
        }
    }

    /** Walks to the right of NPC row i of DropTable and talks to it. */
    public static void talkTo(int i) {
        walkTo(DropTable.rows[i][2] * 16 + 24, DropTable.rows[i][3] * 16 + 8);
        press(FIRE);
    }

    /** A static field that a screen keeps private. */
    private static Object value(Class c, String name) {
        try {
            java.lang.reflect.Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static int field(Class c, String name) {
        return ((Number) value(c, name)).intValue();
    }

    public static String text(Class c, String name) {
        return (String) value(c, name);
    }

    /** Sets a field that a screen keeps between visits. */
    public static void set(Class c, String name, int value) {
        try {
            java.lang.reflect.Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            if (f.getType() == byte.class) {
                f.setByte(null, (byte) value);
            } else {
                f.setInt(null, value);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A new game in slot n, on map 2 with the intro closed. */
    public static void onMap(int slot) {
        newGame(slot);
        press(FIRE);
        press(FIRE);
    }
}

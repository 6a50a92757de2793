import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The map's dialog. A non-zero state shows the /story.txt text "talk" + state until a confirm key
 * closes it. Closing a quest talk moves the quest on and saves; chats change nothing.
 */
public class StepController {
    public static int state;
    /** {dialog state, quest step after it}: the intro, then the talks GameScene guards by step. */
    private static final int[][] questTalks = new int[][]{{1, 2}, {-10, 4}, {5, 6}, {7, 8}, {9, 10}, {-8, 12}};

    public static void setState(int s) {
        state = s;
    }

    /**
     * Runs before the map reads its keys, and takes the confirm key that closes the dialog, so the
     * same key does not open the next one.
     */
    public static void update() {
        if (state != 0 && (GameCore.pressedKey == Canvas.FIRE || GameCore.pressedKey == Canvas.KEY_NUM5)) {
            GameCore.pressedKey = 0;
            close();
        }
    }

    /**
     * A talk that would take the quest past step 4 opens the payment instead while the full
     * version is not bought, and the quest stays. The last talk (-9) rolls the ending.
     */
    private static void close() {
        int closed = state;
        state = 0;
        if (closed == -9) {
            ActionQueue.add(6, 0, 5, 0);
        }
        for (int i = 0; i < questTalks.length; i++) {
            if (questTalks[i][0] == closed) {
                if (questTalks[i][1] > 4 && !GameCore.isFullVersion()) {
                    GameScene.beginPayment();
                    return;
                }
                GameCore.questStep = questTalks[i][1];
                GameCore.saveGame();
            }
        }
    }

    public static void paint(Graphics g) {
        if (state == 0) {
            return;
        }
        int h = Screen.lineHeight * 4 + 4;
        int y = Screen.height - h - Screen.lineHeight - 2;
        GameCore.drawBox(g, 4, y, Screen.width - 8, h);
        GameCore.drawText(g, GameCore.storyText.get("talk" + state), (Screen.width - 12) / Screen.charWidth, 0, 6, y + 2,
                0, 5916720, false, 0);
    }
}

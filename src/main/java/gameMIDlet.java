/*
 * Entry point of the MIDlet. The constructor records the single instance and builds the GameCore
 * canvas. startApp shows the canvas only when nothing is shown yet, and pauseApp releases its
 * resources if it is on screen. exit ends the application only after exitRequested has been set.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class gameMIDlet extends MIDlet {

    public static gameMIDlet instance;
    public static GameCore gameScreen;
    public String serviceUrl = "http://portal.example/center/index.jsp";
    public static TextBox wapTextBox = new TextBox("wap", "", 100, TextField.UNEDITABLE);
    public static boolean exitRequested;
    public static Display display;

    public gameMIDlet() {
        instance = this;
        exitRequested = false;
        gameScreen = new GameCore();
    }

    public void destroyApp(boolean unconditional) {
        GameCore.instance = null;
    }

    public void pauseApp() {
        display = Display.getDisplay(this);
        if (display.getCurrent() == gameScreen) {
            gameScreen.release();
        }
    }

    public void startApp() {
        display = Display.getDisplay(this);
        // On resume after a pause the current displayable is kept, so the canvas is set only on
        // first start.
        if (display.getCurrent() == null) {
            display.setCurrent(gameScreen);
        }
    }

    public static void exit() {
        if (exitRequested) {
            GameCore.instance = null;
            System.gc();
            instance.notifyDestroyed(); // 真正的退出
        }
    }
}

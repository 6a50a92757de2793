import javax.microedition.lcdui.Graphics;

/**
 * A small text label: the menu's header line and the status panel's popup text.
 */
public class TextLabel {
    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public void draw(int x, int y, Graphics g) {
        GameCore.drawText(g, text, 99, 20, x, y, 0, 0xFFFFFF, true, 0);
    }
}

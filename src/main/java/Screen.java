/**
 * Screen metrics shared by every screen. GameCore sets them once, from the full-screen canvas and
 * its font, before any screen class is first used.
 */
public class Screen {
    public static int width;
    public static int height;
    public static int screenWidth;
    public static int screenHeight;
    public static int left;
    public static int top;
    public static int contentX;
    public static int contentY;
    public static int contentWidth;
    public static int contentHeight;
    public static int lineHeight;
    public static int charWidth;
    public static boolean useBuffer;
}

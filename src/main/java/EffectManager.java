import javax.microedition.lcdui.Graphics;

/**
 * Ambient particles: kind 1 falling leaves, 2 snow, 3 rising sparks. Each spawn replaces the
 * particles before it.
 */
public class EffectManager {
    private static final int[] colours = new int[]{0, 0x9ACD32, 0xFFFFFF, 0xFFE066};
    private static int kind;
    private static boolean looping;
    private static boolean onMap;
    private static int areaX;
    private static int areaY;
    private static int areaW;
    private static int areaH;
    private static int[] px = new int[0];
    private static int[] py;
    private static int[] vx;
    private static int[] vy;
    private static boolean[] alive;

    /**
     * Makes count particles of the kind inside the area x, y, w, h, in map coordinates when onMap
     * is set, else on the screen. A looping particle that leaves the area comes back at its other
     * side; others die there. The four ints before the area are not used by these kinds.
     */
    public static void spawn(int kind, int count, boolean looping, boolean onMap, int unused1, int unused2,
            int unused3, int unused4, int x, int y, int w, int h) {
        EffectManager.kind = kind;
        EffectManager.looping = looping;
        EffectManager.onMap = onMap;
        areaX = x;
        areaY = y;
        areaW = Math.max(w, 1);
        areaH = Math.max(h, 1);
        px = new int[count];
        py = new int[count];
        vx = new int[count];
        vy = new int[count];
        alive = new boolean[count];
        for (int i = 0; i < count; i++) {
            px[i] = x + GameCore.random(0, areaW - 1);
            py[i] = y + GameCore.random(0, areaH - 1);
            vx[i] = kind == 2 ? 0 : GameCore.random(-1, 1);
            vy[i] = kind == 3 ? -GameCore.random(1, 2) : GameCore.random(1, kind + 1);
            alive[i] = true;
        }
    }

    public static void update() {
        for (int i = 0; i < px.length; i++) {
            px[i] += vx[i];
            py[i] += vy[i];
            if (px[i] < areaX || px[i] >= areaX + areaW || py[i] < areaY || py[i] >= areaY + areaH) {
                alive[i] = alive[i] && looping;
                px[i] = areaX + (px[i] - areaX + areaW) % areaW;
                py[i] = areaY + (py[i] - areaY + areaH) % areaH;
            }
        }
    }

    public static void paint(Graphics g) {
        int left = onMap ? GameCore.map.playerX - Screen.screenWidth / 2 : 0;
        int top = onMap ? GameCore.map.playerY - Screen.screenHeight / 2 : 0;
        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        g.setColor(colours[kind]);
        for (int i = 0; i < px.length; i++) {
            if (alive[i]) {
                g.fillRect(px[i] - left, py[i] - top, 2, 2);
            }
        }
    }
}

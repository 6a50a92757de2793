/*
 * Shows two logo images in turn on a white screen. load() prepares them, update() counts ticks,
 * and draw() shows image frameTick / 12, so each lasts 12 ticks. From tick 25 on, every update()
 * queues ActionQueue.add(0, 0, 2, 0).
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen {
    public static SplashScreen instance;
    private static Image[] splashImages;
    private static int frameTick;
    private static int logoY;

    public SplashScreen() {
        instance = this;
    }

    public static void load() {
        splashImages = new Image[2];
        splashImages[0] = ImageLoader.loadImage("/logo.png");
        splashImages[1] = ImageLoader.loadImage("/logo_a.png");
        frameTick = 0;
        logoY = Screen.width;
    }

    public static void unload() {
        splashImages = null;
        System.out.println("splash Cleaned");
        frameTick = 0;
    }

    public static void draw(Graphics g) {
        g.setClip(0, 0, Screen.width, Screen.height);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, Screen.width, Screen.height);
        // Index 0 for ticks 0 to 11, 1 for 12 to 23, and only the white fill after that.
        if (SplashScreen.frameTick / 12 < splashImages.length) {
            // Anchor 3 is HCENTER | VCENTER, so the logo is centred on the screen.
            g.drawImage(splashImages[SplashScreen.frameTick / 12], Screen.width / 2, Screen.height / 2, 3);
        }
    }

    public static void update() {
        ++frameTick;
        if (SplashScreen.frameTick <= 13) {
            // For the first 13 ticks logoY drops by width / 2 / 12, which is 10 per tick on a
            // 240-wide screen.
            logoY -= Screen.width / 2 / 12;
        }
        if (SplashScreen.frameTick > 24) {
            ActionQueue.add(0, 0, 2, 0);
        }
    }

    public static void onPause() {
    }

    public static void onResume() {
    }
}

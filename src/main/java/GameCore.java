import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game canvas. Its thread runs one frame every FRAME_MS: the queued transition, this frame's
 * key for the current state, the state's update, then a repaint. States: 0 splash, 2 main menu,
 * 3 exit, 5 scrolling story, 7 status panel, 8 and 9 map scene, 11 shop.
 */
public class GameCore extends Canvas implements Runnable {
    public static GameCore instance;
    public static gameMIDlet midlet;
    public static Font font;
    private static final int FRAME_MS = 80;
    private static final Random rnd = new Random();

    public static TextResource text;
    public static TextResource storyText;
    public static TextResource tacticText;
    public static TextLabel textBox;
    public static TextLabel popupLabel;

    public static Image alphaSelectedImage;
    public static Image selectTriImage;
    public static Image bufferImage;
    public static Graphics bufferGraphics;
    public static int bufferWidth;
    public static int bufferHeight;
    public static boolean bufferDirty;
    public static int cameraX;
    public static int cameraY;
    public static GameMap map;
    public static Game hero;
    public static SmsPurchase smsPurchase;
    public static SmsPurchase purchase;
    public static boolean purchasePending;
    public static boolean soundOn = true;

    /** This frame's key: the game action when the key has one, else the key code. */
    public static int pressedKey;
    /** This frame's raw key code (soft keys are -6 and -7). */
    public static int pressedRawKey;
    /** The direction key held down, 0 when none. */
    public static int heldKey;
    private static int nextKey;
    private static int nextRawKey;
    private static int releasedKey;

    public static int state;
    public static int previousState;
    /** The map the map scene last had. */
    public static int mapId;
    public static int currentProfile;
    public static String playerName;
    public static int playerStage;
    public static int questStep;
    public static boolean goldDoubled;
    public static int bagPages = 1;
    public static int bagSize = 16;
    /** 0 when the profile in memory holds no saved game. */
    public static int loadResult;
    /** Set by a successful payment (confirmPurchase) and by a saved game, nothing else. */
    private static boolean fullVersion;
    public Thread thread;

    public GameCore() {
        instance = this;
        midlet = gameMIDlet.instance;
        setFullScreenMode(true);
        font = Font.getDefaultFont();
        Screen.width = Screen.screenWidth = getWidth();
        Screen.height = Screen.screenHeight = getHeight();
        Screen.left = Screen.contentX = 2;
        Screen.top = Screen.contentY = 2;
        Screen.contentWidth = Screen.width - 4;
        Screen.contentHeight = Screen.height - 4;
        Screen.lineHeight = font.getHeight();
        Screen.charWidth = font.charWidth('\u4e2d');
        Screen.useBuffer = true;
        text = new TextResource("/text.txt");
        textBox = new TextLabel();
        popupLabel = new TextLabel();
        map = new GameMap();
        hero = new Game();
        Game.clearProfile();
        state = 0;
        SplashScreen.load();
        thread = new Thread(this);
        thread.start();
    }

    public void run() {
        while (instance == this) {
            long start = System.currentTimeMillis();
            try {
                tick();
                repaint();
                serviceRepaints();
            } catch (Exception e) {
                e.printStackTrace();
            }
            long rest = FRAME_MS - (System.currentTimeMillis() - start);
            if (rest > 0) {
                try {
                    Thread.sleep(rest);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * One frame: the queued transition, then this frame's key and update for the current state. A
     * key released during the frame is handed on after the update, then the keys are cleared.
     */
    public synchronized void tick() {
        ActionQueue.process();
        pressedKey = nextKey;
        pressedRawKey = nextRawKey;
        nextKey = nextRawKey = 0;
        int released = releasedKey;
        releasedKey = 0;
        boolean pressed = pressedKey != 0;
        switch (state) {
        case 0:
            SplashScreen.update();
            break;
        case 2:
            if (pressed) {
                MainMenu.updateState();
            }
            MainMenu.update();
            MainMenu.updateExit();
            break;
        case 5:
            if (pressed) {
                RollScene.handleKey();
            }
            RollScene.updateScroll();
            break;
        case 7:
            // On a key only: the full badge stays until the next key.
            if (pressed) {
                StatusPanel.updateTab();
            }
            StatusPanel.update();
            break;
        case 8:
        case 9:
            StepController.update();
            GameScene.update();
            GameScene.updateWorld();
            GameScene.updateFrame();
            break;
        case 11:
            ShopScreen.handleInput();
            ShopScreen.tick();
            break;
        }
        if (released != 0) {
            pressedKey = released;
            if (state == 2) {
                MainMenu.onKeyReleased();
            } else if (state == 5) {
                RollScene.handleKeyRelease();
            }
        }
        pressedKey = 0;
        pressedRawKey = 0;
    }

    protected synchronized void paint(Graphics g) {
        switch (state) {
        case 0:
            SplashScreen.draw(g);
            break;
        case 2:
            MainMenu.render(g);
            break;
        case 5:
            RollScene.paint(g);
            break;
        case 7:
            StatusPanel.paint(g);
            break;
        case 8:
        case 9:
            GameScene.paint(g);
            break;
        case 11:
            ShopScreen.paint(g);
            break;
        }
    }

    private int keyOf(int code) {
        int action = 0;
        try {
            action = getGameAction(code);
        } catch (IllegalArgumentException e) {
        }
        return action != 0 ? action : code;
    }

    protected void keyPressed(int code) {
        nextKey = keyOf(code);
        nextRawKey = code;
        heldKey = nextKey;
    }

    protected void keyReleased(int code) {
        int key = keyOf(code);
        if (heldKey == key) {
            heldKey = 0;
        }
        releasedKey = key;
    }

    /**
     * Leaves the current state and enters the next one. from and fromArg are handed to the state
     * entered: the story tells the opening (from 2) from the ending (from 6) by it, the panel and
     * the shop keep them to queue the way back.
     */
    public static void changeState(int from, int fromArg, int to, int toArg) {
        switch (state) {
        case 0:
            SplashScreen.unload();
            break;
        case 2:
            MainMenu.release();
            break;
        case 5:
            RollScene.release();
            break;
        case 8:
        case 9:
            GameScene.release();
            break;
        }
        previousState = state;
        state = to;
        switch (to) {
        case 2:
            MainMenu.initialize();
            break;
        case 3:
            exitGame(midlet);
            break;
        case 5:
            RollScene.setup(from);
            break;
        case 7:
            StatusPanel.open(from, fromArg);
            break;
        case 8:
        case 9:
            // The profile in memory is now a game in play, on this map.
            mapId = toArg;
            hero.resumeMapId = toArg;
            loadResult = 1;
            GameScene.enter(toArg, from, fromArg, 0);
            break;
        case 11:
            ShopScreen.init(from, fromArg);
            break;
        }
    }

    /** Goes to state s at once, with the map the map scene last had. */
    public static void setState(int s) {
        changeState(state, 0, s, mapId);
    }

    /**
     * Queues the way into the game for the profile in memory: the opening story when it holds no
     * game, else the map scene on its map.
     */
    public static void enterGame() {
        if (loadResult == 0) {
            ActionQueue.add(state, 0, 5, 0);
        } else if (hero.resumeMapId == 1) {
            ActionQueue.add(state, 0, 8, 1);
        } else {
            ActionQueue.add(state, 0, 9, hero.resumeMapId);
        }
    }

    /** Stops the music that plays; the host calls it when it pauses the MIDlet. */
    public void release() {
        if (MainMenu.bgmPlayer != null) {
            MainMenu.bgmPlayer.stop();
        }
        if (GameScene.bgmPlayer != null) {
            GameScene.bgmPlayer.stop();
        }
    }

    public static void freeResources() {
        if (MainMenu.bgmPlayer != null) {
            MainMenu.bgmPlayer.close();
        }
        if (GameScene.bgmPlayer != null) {
            GameScene.bgmPlayer.close();
        }
        alphaSelectedImage = null;
        selectTriImage = null;
        bufferImage = null;
        bufferGraphics = null;
        GameScene.bubbleImage = null;
        GameScene.goldAnimation = null;
    }

    public static void exitGame(gameMIDlet m) {
        gameMIDlet.exitRequested = true;
        gameMIDlet.exit();
    }

    public static boolean isFullVersion() {
        return fullVersion;
    }

    /** Called after a successful payment, with purchasePending set: unlocks the game and saves. */
    public static void confirmPurchase() {
        if (purchasePending) {
            purchasePending = false;
            fullVersion = true;
            saveGame();
        }
    }

    /** Writes the current profile: name, map, hero, items, pet, bag and purchases. */
    public static void saveGame() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeUTF(playerName);
            out.writeInt(hero.resumeMapId);
            int[] values = new int[]{Game.heroX, Game.heroY, questStep, Game.level, Game.hp, Game.mp,
                Game.strength, Game.agility, Game.stamina, Game.intellect, Game.spirit, Game.potential,
                Pet.hunger, Pet.strength, Pet.agility, Pet.stamina, Pet.intellect, Pet.spirit, bagPages};
            for (int i = 0; i < values.length; i++) {
                out.writeInt(values[i]);
            }
            for (int i = 0; i < 3; i++) {
                Game.equipment[i].save(out);
            }
            for (int i = 0; i < Game.inventory.length; i++) {
                Game.inventory[i].save(out);
            }
            out.writeInt(Pet.foodItems.length);
            for (int i = 0; i < Pet.foodItems.length; i++) {
                for (int j = 0; j < 7; j++) {
                    out.writeInt(Pet.foodItems[i][j]);
                }
            }
            out.writeBoolean(goldDoubled);
            out.writeBoolean(fullVersion);
            ProfileStore.write(currentProfile, bytes.toByteArray());
        } catch (IOException e) {
            System.out.println("save error " + e);
        }
    }

    /**
     * Loads slot n into the game. loadResult is 1 when the slot held a save, else 0 and the game
     * in memory is a new one.
     */
    public static void loadProfile(int n) {
        byte[] data = ProfileStore.read(n);
        if (data == null) {
            Game.clearProfile();
            fullVersion = false;
            loadResult = 0;
            return;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            playerName = in.readUTF();
            hero.resumeMapId = in.readInt();
            Game.heroX = in.readInt();
            Game.heroY = in.readInt();
            questStep = in.readInt();
            Game.level = in.readInt();
            Game.hp = in.readInt();
            Game.mp = in.readInt();
            Game.strength = in.readInt();
            Game.agility = in.readInt();
            Game.stamina = in.readInt();
            Game.intellect = in.readInt();
            Game.spirit = in.readInt();
            Game.potential = in.readInt();
            Pet.hunger = in.readInt();
            Pet.strength = in.readInt();
            Pet.agility = in.readInt();
            Pet.stamina = in.readInt();
            Pet.intellect = in.readInt();
            Pet.spirit = in.readInt();
            bagPages = in.readInt();
            bagSize = bagPages * 16;
            for (int i = 0; i < 3; i++) {
                Game.equipment[i] = new Item();
                Game.equipment[i].load(in);
            }
            Game.inventory = new Item[bagSize];
            for (int i = 0; i < bagSize; i++) {
                Game.inventory[i] = new Item();
                Game.inventory[i].load(in);
            }
            Pet.foodItems = new int[in.readInt()][7];
            for (int i = 0; i < Pet.foodItems.length; i++) {
                for (int j = 0; j < 7; j++) {
                    Pet.foodItems[i][j] = in.readInt();
                }
            }
            goldDoubled = in.readBoolean();
            fullVersion = in.readBoolean();
            Game.updateEquipment();
            Pet.recalcStats();
            loadResult = 1;
        } catch (IOException e) {
            System.out.println("load error " + e);
        }
    }

    /** Fills the menu's entry for slot n: the saved name and map, or a null name when empty. */
    public static void loadProfileSlot(int n) {
        byte[] data = ProfileStore.read(n);
        MainMenu.profileNames[n - 1] = null;
        if (data != null) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            try {
                MainMenu.profileNames[n - 1] = in.readUTF();
                MainMenu.profileTypes[n - 1] = (byte) in.readInt();
            } catch (IOException e) {
                System.out.println("slot error " + e);
            }
        }
    }

    /** Each used slot's name is drawn on one line: its length is its characters per line. */
    public static void refreshSlots() {
        for (int i = 0; i < 6; i++) {
            if (MainMenu.profileNames[i] != null) {
                MainMenu.profileFontSizes[i] = (byte) MainMenu.profileNames[i].length();
            }
        }
    }

    /** Inclusive of both ends. */
    public static int random(int a, int b) {
        return a + (rnd.nextInt() & 0x7FFFFFFF) % (b - a + 1);
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        int dx = x1 - x2;
        int dy = y1 - y2;
        int d = 0;
        while ((d + 1) * (d + 1) <= dx * dx + dy * dy) {
            d++;
        }
        return d;
    }

    /** Replaces every occurrence of from in s. */
    public static String replaceText(String s, String from, String to) {
        StringBuffer out = new StringBuffer();
        int start = 0;
        int at;
        while ((at = s.indexOf(from, start)) >= 0) {
            out.append(s.substring(start, at)).append(to);
            start = at + from.length();
        }
        return out.append(s.substring(start)).toString();
    }

    /**
     * The text routine behind every text helper. The text breaks at each '$' and after perLine
     * characters; lines are lineHeight + spacing apart. Returns the number of lines less one.
     */
    public static int drawText(Graphics g, String s, int perLine, int anchor, int x, int y, int spacing, int clipX,
            int clipY, int clipW, int clipH, int colour, boolean outline, int outlineColour) {
        g.setClip(clipX, clipY, clipW, clipH);
        g.setFont(font);
        if (anchor == 0) {
            anchor = Graphics.LEFT | Graphics.TOP;
        }
        int line = 0;
        int start = 0;
        while (start <= s.length()) {
            int end = s.indexOf('$', start);
            if (end < 0) {
                end = s.length();
            }
            int from = start;
            do {
                int to = Math.min(from + perLine, end);
                int lineY = y + line * (Screen.lineHeight + spacing);
                String part = s.substring(from, to);
                if (outline) {
                    g.setColor(outlineColour);
                    g.drawString(part, x - 1, lineY, anchor);
                    g.drawString(part, x + 1, lineY, anchor);
                    g.drawString(part, x, lineY - 1, anchor);
                    g.drawString(part, x, lineY + 1, anchor);
                }
                g.setColor(colour);
                g.drawString(part, x, lineY, anchor);
                line++;
                from = to;
            } while (from < end);
            start = end + 1;
        }
        return line - 1;
    }

    public static int drawText(Graphics g, String s, int perLine, int anchor, int x, int y, int spacing, int colour,
            boolean outline, int outlineColour) {
        return drawText(g, s, perLine, anchor, x, y, spacing, 0, 0, Screen.width, Screen.height, colour, outline,
                outlineColour);
    }

    /** Left-aligned outlined text clipped to width. */
    public static int drawText(Graphics g, String s, int perLine, int x, int y, int width, int colour, int spacing,
            int outlineColour) {
        return drawText(g, s, perLine, 0, x, y, spacing, x, 0, width, Screen.height, colour, true, outlineColour);
    }

    /** A light box with a dark border; every box helper draws through it. */
    public static void drawBox(Graphics g, int x, int y, int w, int h) {
        g.setClip(0, 0, Screen.width, Screen.height);
        g.setColor(StatusPanel.bgColors[0]);
        g.fillRect(x, y, w, h);
        drawFrame(g, x, y, w, h, null);
    }

    public static void drawBox(Graphics g, int x, int y, int w, int h, String name) {
        drawBox(g, x, y, w, h);
    }

    /** A border only; name is the frame's name in the callers, not drawn. */
    public static void drawFrame(Graphics g, int x, int y, int w, int h, String name) {
        g.setClip(0, 0, Screen.width, Screen.height);
        g.setColor(StatusPanel.bgColors[1]);
        g.drawRect(x, y, w, h);
    }

    /** A box centred on cx, cy. */
    public static void drawPanel(Graphics g, int cx, int cy, int w, int h, boolean framed) {
        drawBox(g, cx - w / 2, cy - h / 2, w, h);
    }

    /** A box with its corner at x, y. */
    public static void drawDialog(Graphics g, int x, int y, int w, int h) {
        drawBox(g, x, y, w, h);
    }

    public static void closeDialog(Graphics g) {
        g.setClip(0, 0, Screen.width, Screen.height);
    }

    /** The selection bar of a list. */
    public static void fillRect(Graphics g, int x, int y, int w, int h) {
        drawSelection(g, x, y, w, h, 0, 0, true, false);
    }

    public static void drawSelection(Graphics g, int x, int y, int w, int h, int state, int style, boolean solid,
            boolean framed) {
        g.setClip(0, 0, Screen.width, Screen.height);
        g.setColor(StatusPanel.colorPairs[style][0]);
        g.fillRect(x, y, w, h);
        if (framed) {
            g.setColor(StatusPanel.colorPairs[style][1]);
            g.drawRect(x, y, w - 1, h - 1);
        }
    }

    public static void drawScrollBar(Graphics g, int x, int y, int h) {
        drawLine(g, x, y, x, y + h);
    }

    public static void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
        g.setClip(0, 0, Screen.width, Screen.height);
        g.setColor(StatusPanel.bgColors[1]);
        g.drawLine(x1, y1, x2, y2);
    }

    public static void drawNumber(Graphics g, int x, int y, int n, int anchor, int colour) {
        drawText(g, String.valueOf(n), 99, anchor, x, y, 0, colour, false, 0);
    }

    public static void drawBackground(Graphics g, int w, int h) {
        g.setClip(0, 0, w, h);
        g.setColor(StatusPanel.bgColors[0]);
        g.fillRect(0, 0, w, h);
    }

    /** The panel's soft-key labels. */
    public static void paintForeground(Graphics g) {
        drawLeftKey(g);
        drawRightKey(g);
    }

    public static void drawMessage(Graphics g, String s) {
        int w = font.stringWidth(s) + 8;
        drawPanel(g, Screen.width / 2, Screen.height / 2, w, Screen.lineHeight + 4, true);
        drawText(g, s, 99, Graphics.HCENTER | Graphics.TOP, Screen.width / 2, Screen.height / 2 - Screen.lineHeight / 2,
                0, 5916720, false, 0);
    }

    private static void drawSoftKey(Graphics g, String label, boolean left) {
        drawText(g, label, 99, left ? Graphics.LEFT | Graphics.BOTTOM : Graphics.RIGHT | Graphics.BOTTOM,
                left ? 2 : Screen.width - 2, Screen.height - 1, 0, 0xFFFFFF, true, 0);
    }

    /** The left soft key's label: confirm. */
    public static void drawLeftKey(Graphics g) {
        drawSoftKey(g, "确定", true);
    }

    /** The right soft key's label: back. */
    public static void drawRightKey(Graphics g) {
        drawSoftKey(g, "返回", false);
    }

    /** The map's HUD: life and mana, the soft keys (status panel, shop) and the open dialog. */
    public static void render(Graphics g) {
        int barW = Screen.width / 3;
        drawBox(g, 2, 2, barW + 2, 10);
        g.setColor(0xD02020);
        g.fillRect(3, 3, barW * Game.hp / Game.maxHp, 4);
        g.setColor(0x2040D0);
        g.fillRect(3, 7, barW * Game.mp / Game.maxMp, 4);
        drawSoftKey(g, "状态", true);
        drawSoftKey(g, "商城", false);
        StepController.paint(g);
    }
}

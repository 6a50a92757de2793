import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The hero: position, walking, attributes, equipment and bag. All static but the two fields of
 * the object GameCore holds as hero.
 */
public class Game {
    /** The map the saved game resumes on. */
    public int resumeMapId;
    /** The row of DropTable.levelRanges that new items take their level from. */
    public int difficulty;

    private static final int STEP = 4;
    public static int heroX;
    public static int heroY;
    public static int petX;
    public static int petY;
    private static boolean walking;
    private static int walkFrame;

    public static int level;
    public static int hp;
    public static int maxHp;
    public static int mp;
    public static int maxMp;
    public static int strength;
    public static int agility;
    public static int stamina;
    public static int intellect;
    public static int spirit;
    /** No item stat raises an attribute (see Item.statIndexes), so these stay 0. */
    public static int strengthBonus;
    public static int agilityBonus;
    public static int staminaBonus;
    public static int intellectBonus;
    public static int spiritBonus;
    public static int physAttack;
    public static int physDefense;
    public static int magicAttack;
    public static int magicDefense;
    public static int physAttackBonus;
    public static int physDefenseBonus;
    public static int magicAttackBonus;
    public static int magicDefenseBonus;
    private static int hpBonus;
    private static int mpBonus;
    /** Points to spend on the attributes. */
    public static int potential;
    public static Item[] inventory;
    public static Item[] equipment = new Item[3];

    /**
     * Makes the game in memory a new one: a level 1 hero with a weapon, an armour and an
     * accessory, a few items in a one-page bag, and a pet with a few foods.
     */
    public static void clearProfile() {
        level = 1;
        strength = 2;
        agility = 2;
        stamina = 3;
        intellect = 2;
        spirit = 3;
        potential = 0;
        GameCore.questStep = 0;
        GameCore.goldDoubled = false;
        GameCore.bagPages = 1;
        GameCore.bagSize = 16;
        byte[] types = new byte[]{1, 4, 6};
        for (int i = 0; i < 3; i++) {
            equipment[i] = new Item();
            equipment[i].initItem(types[i], 1, 0);
        }
        inventory = new Item[GameCore.bagSize];
        for (int i = 0; i < inventory.length; i++) {
            inventory[i] = new Item();
            if (i < 3) {
                inventory[i].generateDefault();
            }
        }
        Pet.hunger = 20;
        Pet.strength = Pet.agility = Pet.stamina = Pet.intellect = Pet.spirit = 2;
        // {food, +strength, +agility, +stamina, +intellect, +spirit, +hunger}
        Pet.foodItems = new int[][]{
            {1, 2, 0, 1, 0, 0, 20},
            {2, 0, 2, 1, 0, 0, 30},
            {3, 0, 0, 0, 2, 1, 40},
            {4, -1, 1, 0, 1, 2, 90}
        };
        Pet.recalcStats();
        Pet.hp = Pet.maxHp;
        Pet.mp = Pet.maxMp;
        updateEquipment();
        hp = maxHp;
        mp = maxMp;
    }

    /**
     * Places the hero on entering the map: at the map's start when coming from the opening
     * story (a new game), else where he was. The pet starts at his side.
     */
    public static void setInput(int from, int fromArg, int unused) {
        if (from == 5) {
            heroX = GameCore.map.startX;
            heroY = GameCore.map.startY;
        }
        petX = heroX;
        petY = heroY;
        stopMove();
    }

    /** Walks one step in the direction of the key held down, unless a wall or the edge is there. */
    public static void handleMove() {
        int dx = 0;
        int dy = 0;
        switch (GameCore.heldKey) {
        case Canvas.UP:
        case Canvas.KEY_NUM2:
            dy = -STEP;
            break;
        case Canvas.DOWN:
        case Canvas.KEY_NUM8:
            dy = STEP;
            break;
        case Canvas.LEFT:
        case Canvas.KEY_NUM4:
            dx = -STEP;
            break;
        case Canvas.RIGHT:
        case Canvas.KEY_NUM6:
            dx = STEP;
            break;
        }
        walking = dx != 0 || dy != 0;
        if (walking && !GameCore.map.blocked(heroX + dx, heroY + dy)) {
            heroX += dx;
            heroY += dy;
        }
    }

    /** Steps the walking animation. */
    public static void updateHero() {
        if (walking) {
            walkFrame++;
        }
    }

    public static void stopMove() {
        walking = false;
        GameCore.heldKey = 0;
    }

    /** The pet closes in on the hero until it is within 20 pixels of him. */
    public static void updateAi() {
        if (GameCore.distance(petX, petY, heroX, heroY) > 20) {
            petX += sign(heroX - petX) * Math.min(STEP - 1, Math.abs(heroX - petX));
            petY += sign(heroY - petY) * Math.min(STEP - 1, Math.abs(heroY - petY));
        }
    }

    private static int sign(int n) {
        return n > 0 ? 1 : n < 0 ? -1 : 0;
    }

    public static void release() {
        stopMove();
    }

    /** Recomputes the derived stats after an attribute changed. */
    public static void updateAttributes() {
        physAttack = (strength + strengthBonus) * 2 + level;
        physDefense = (stamina + staminaBonus) * 2 + level;
        magicAttack = (intellect + intellectBonus) * 2 + level;
        magicDefense = (spirit + spiritBonus) * 2 + level;
        maxHp = 40 + (stamina + staminaBonus) * 10 + level * 10 + hpBonus;
        maxMp = 20 + (intellect + intellectBonus + spirit + spiritBonus) * 5 + mpBonus;
        hp = Math.min(hp, maxHp);
        mp = Math.min(mp, maxMp);
    }

    /**
     * Recomputes the equipment bonuses after the equipment changed. Stats 0..3 and 5..8 add to
     * the four derived stats, 9 to life and 10 to mana (Item.statIndexes).
     */
    public static void updateEquipment() {
        physAttackBonus = physDefenseBonus = magicAttackBonus = magicDefenseBonus = hpBonus = mpBonus = 0;
        for (int i = 0; i < 3; i++) {
            byte[] s = equipment[i].statValues;
            physAttackBonus += s[0] + s[5];
            physDefenseBonus += s[1] + s[6];
            magicAttackBonus += s[2] + s[7];
            magicDefenseBonus += s[3] + s[8];
            hpBonus += s[9];
            mpBonus += s[10];
        }
        updateAttributes();
    }

    /** Placeholder portrait: a block and the hero's name and level. */
    public static void paintPortrait(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        g.setColor(0xC04030);
        g.fillRect(x + 4, y + 4, 24, h - 8);
        GameCore.drawText(g, GameCore.playerName + " Lv." + level, 99, 0, x + 32, y + 4, 0, 5916720, false, 0);
    }

    /** The hero and his pet as placeholder blocks, the hero at the centre of the view. */
    static void paint(Graphics g, int viewX, int viewY) {
        g.setColor(0x4060C0);
        g.fillRect(petX - viewX - 4, petY - viewY - 8, 8, 8);
        g.setColor(0xC04030);
        g.fillRect(heroX - viewX - 6, heroY - viewY - 20 - (walkFrame & 2) / 2, 12, 20);
    }
}

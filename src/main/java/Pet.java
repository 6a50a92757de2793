import javax.microedition.lcdui.Graphics;

/**
 * The hero's pet: hunger, the food it carries, its attributes and the stats derived from them.
 */
public class Pet {
    public static int hunger;
    public static int maxHunger = 100;
    /** Rows {food index (1-based into PetSkill.keys, 0 = empty), +str, +agi, +sta, +int, +spi, +hunger}. */
    public static int[][] foodItems;
    public static int strength;
    public static int agility;
    public static int stamina;
    public static int intellect;
    public static int spirit;
    public static int hp;
    public static int maxHp;
    public static int mp;
    public static int maxMp;
    public static int physAttack;
    public static int physDefense;
    public static int magicAttack;
    public static int magicDefense;

    /** Recomputes life, mana and the derived stats from the attributes. */
    public static void recalcStats() {
        maxHp = 30 + stamina * 8;
        maxMp = 10 + (intellect + spirit) * 4;
        physAttack = strength * 2 + agility;
        physDefense = stamina * 2 + agility;
        magicAttack = intellect * 2 + spirit;
        magicDefense = spirit * 2 + intellect;
        hp = Math.min(hp, maxHp);
        mp = Math.min(mp, maxMp);
    }

    /** Placeholder portrait: a block and the pet's hunger. */
    public static void paintPortrait(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        g.setColor(0x4060C0);
        g.fillRect(x + 4, y + 4, 24, h - 8);
        GameCore.drawText(g, hunger + "/" + maxHunger, 99, 0, x + 32, y + 4, 0, 5916720, false, 0);
    }
}

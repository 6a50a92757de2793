/*
 * Models one item: a type code, a level that the range formulas treat on a 1-to-15 scale, a tier
 * of three levels each, fourteen signed stat bytes, and an optional bonus stat at extraSlot.
 * initItem rolls each stat from statRanges narrowed by level, and each type pushes certain stats
 * toward the low or high end of that band. updateColors then grades every stat into one of five
 * colour bands. save and load move the same 17-byte record, and load rebuilds names, tier and
 * colours from it. Display names are cut from GameCore.text strings in fixed-width pieces.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Item {
    public byte type;
    /**
     * Indexed by type - 1; types 8 to 11 share one text key and 12 to 16 another, each taking its
     * own slice of that text.
     */
    public static final String[] itemNames = new String[]{"sword", "axe", "hammer", "robe", "armor", "shoe", "boot", "stone", "stone", "stone", "stone", "word", "word", "word", "word", "word", "notebook"};
    /**
     * Stat slot of the bonus stat, 0 when there is none; bonus slots run from 5 to 13.
     */
    public byte extraSlot;
    public byte level;
    /**
     * (level - 1) / 3 + 1, so levels 1 to 3 give tier 1 and 13 to 15 give tier 5.
     */
    public byte tier;
    public String displayName;
    public String extraName;
    /**
     * Slots 0 to 4 are rolled by the type rules in initItem, slots 5 to 13 by stones, words and
     * bonus stats; slot 4 is stored negated for types 1 to 3.
     */
    public byte[] statValues = new byte[14];
    public static byte[] statIndexes = new byte[]{1, 2, 3, 4, 6, 1, 2, 3, 4, 7, 8, 6, 9, 5};
    /**
     * {low, high} per stat slot; the level formulas narrow each to a band of about 1/15 of its
     * width.
     */
    public static final byte[][] statRanges = new byte[][]{{10, 125}, {5, 75}, {10, 125}, {5, 75}, {10, 50}, {10, 125}, {5, 75}, {10, 125}, {5, 75}, {25, Byte.MAX_VALUE}, {25, Byte.MAX_VALUE}, {10, 50}, {4, 40}, {2, 20}, {0, 0}};
    /**
     * Colour per stat set by updateColors; 0xF27109 marks the bonus stat.
     */
    public int[] statColors = new int[14];

    /**
     * Type 0, level 0 and quality 15 make the type, the level and the chance of a bonus all
     * random.
     */
    public void generateDefault() {
        this.initItem((byte)0, 0, 15);
    }

    public static Item createRandom() {
        Item item = new Item();
        // Types from GameCore.random(8, 16) are stones and words at level 15; quality 0 would give
        // bonus slot 4, which is outside 5 to 13, and types above 7 get no bonus anyway.
        item.initItem((byte)GameCore.random(8, 16), 15, 0);
        return item;
    }

    /**
     * Swaps the bonus for a different slot: clears the old one, then draws from GameCore.random(5,
     * 13) until a slot differs from the old one and holds zero. The loop has no other exit, so at
     * least one such empty slot must exist.
     */
    public static Item rerollStat(Item item) {
        if (item.extraSlot != 0) {
            item.statValues[item.extraSlot] = 0;
            item.statColors[item.extraSlot] = 0;
        }
        int stat = 0;
        do {
            int n;
            // extraSlot still holds the old slot here, which keeps the new pick from matching it.
            if (item.extraSlot != (n = GameCore.random(5, 13)) && item.statValues[n] == 0) {
                stat = n;
                break;
            }
        } while (true);
        if (stat > 4 && stat < 14) {
            item.extraSlot = (byte)stat;
            // Level banding example for slot 9, {25, 127}: level 1 gives 25 to 127 - 102 * 14 / 15
            // = 32, and level 15 gives 25 + 95 = 120 to 127.
            int minRange = statRanges[stat][0] + (statRanges[stat][1] - statRanges[stat][0]) * (item.level - 1) / 15;
            int maxRange = statRanges[stat][1] - (statRanges[stat][1] - statRanges[stat][0]) * (15 - item.level) / 15;
            item.statValues[stat] = (byte)GameCore.random(minRange, maxRange);
            item.statColors[stat] = 0xF27109;
            // The extra.name text holds two characters per bonus slot from slot 5, so slot 7 takes
            // characters 4 and 5.
            item.extraName = GameCore.text.get("extra.name").substring((stat - 5) * 2, (stat - 5 + 1) * 2);
        }
        return item;
    }

    /**
     * level 0 draws a level from columns 3 and 4 of the DropTable row for the hero's difficulty.
     * quality 15 gives a random bonus chance, and any other quality picks bonus slot quality + 4.
     */
    public void initItem(byte type, int level, int quality) {
        if (level == 0) {
            this.level = (byte)GameCore.random(DropTable.levelRanges[GameCore.hero.difficulty][3], DropTable.levelRanges[GameCore.hero.difficulty][4]);
            level = this.level;
        } else {
            this.level = (byte)level;
        }
        this.tier = (byte)((level - 1) / 3 + 1);
        if (type == 0) {
            // The text value acts as a percentage threshold against GameCore.random(0, 99): under
            // it the item becomes a stone or word type 8 to 16, otherwise equipment type 1 to 7.
            if (GameCore.random(0, 99) < GameCore.text.getInt("ballance.drop_Stone")) {
                this.type = type = (byte)GameCore.random(8, 16);
            } else {
                this.type = type = (byte)GameCore.random(1, 7);
            }
        } else {
            this.type = type;
        }
        // Types 2 and 3 are stored as 1, but the local type keeps 2 or 3, so the name and stat
        // rules below still follow the original type.
        if (type == 2 || type == 3) {
            this.type = 1;
        }
        if (type <= 7) {
            // Equipment names use three characters per tier: level 4 gives (3 / 3) * 3 = 3, so
            // characters 3 to 5.
            this.displayName = GameCore.text.get(itemNames[type - 1] + ".name").substring((level - 1) / 3 * 3, (level - 1) / 3 * 3 + 3);
        } else if (type <= 11) {
            // Types 8 to 11 take four characters each, so type 9 takes characters 4 to 7.
            this.displayName = GameCore.text.get(itemNames[type - 1] + ".name").substring((type - 8) * 4, (type - 8) * 4 + 4);
        } else if (type <= 16) {
            // Types 12 to 16 take three characters each from their shared text.
            this.displayName = GameCore.text.get(itemNames[type - 1] + ".name").substring((type - 12) * 3, (type - 12) * 3 + 3);
        } else {
            this.displayName = GameCore.text.get(itemNames[type - 1] + ".name");
        }
        switch (type) {
            case 1: {
                // Type 1 takes slot 0 from the low third of its band. At level 15 the band is 117
                // to 125, so it draws from 117 to 125 - 8 * 2 / 3 = 120, and slot 2 from the high
                // third.
                int minRange = statRanges[0][0] + (statRanges[0][1] - statRanges[0][0]) * (level - 1) / 15;
                int maxRange = statRanges[0][1] - (statRanges[0][1] - statRanges[0][0]) * (15 - level) / 15;
                this.statValues[0] = (byte)GameCore.random(minRange, maxRange - (maxRange - minRange) * 2 / 3);
                minRange = statRanges[2][0] + (statRanges[2][1] - statRanges[2][0]) * (level - 1) / 15;
                maxRange = statRanges[2][1] - (statRanges[2][1] - statRanges[2][0]) * (15 - level) / 15;
                this.statValues[2] = (byte)GameCore.random(minRange + (maxRange - minRange) * 2 / 3, maxRange);
                minRange = statRanges[4][0];
                maxRange = statRanges[4][1] - (statRanges[4][1] - statRanges[4][0]) * 2 / 3;
                // The slot 4 band shrinks toward the low end as level rises. For type 1 the band
                // is 10 to 24: level 15 draws 10 to 11 and level 1 draws 23 to 24, and the result
                // is stored negated.
                this.statValues[4] = (byte)(0 - GameCore.random(minRange + (maxRange - minRange) * (15 - level) / 15, maxRange - (maxRange - minRange) * (level - 1) / 15));
                break;
            }
            // Type 2 keeps slots 0 and 2 in the middle third of their bands and slot 4 in the
            // middle third of its range, negated.
            case 2: {
                int minRange = statRanges[0][0] + (statRanges[0][1] - statRanges[0][0]) * (level - 1) / 15;
                int maxRange = statRanges[0][1] - (statRanges[0][1] - statRanges[0][0]) * (15 - level) / 15;
                this.statValues[0] = (byte)GameCore.random(minRange + (maxRange - minRange) * 1 / 3, maxRange - (maxRange - minRange) * 1 / 3);
                minRange = statRanges[2][0] + (statRanges[2][1] - statRanges[2][0]) * (level - 1) / 15;
                maxRange = statRanges[2][1] - (statRanges[2][1] - statRanges[2][0]) * (15 - level) / 15;
                this.statValues[2] = (byte)GameCore.random(minRange + (maxRange - minRange) * 1 / 3, maxRange - (maxRange - minRange) * 1 / 3);
                minRange = statRanges[4][0] + (statRanges[4][1] - statRanges[4][0]) * 1 / 3;
                maxRange = statRanges[4][1] - (statRanges[4][1] - statRanges[4][0]) * 1 / 3;
                this.statValues[4] = (byte)(0 - GameCore.random(minRange + (maxRange - minRange) * (15 - level) / 15, maxRange - (maxRange - minRange) * (level - 1) / 15));
                break;
            }
            // Type 3 mirrors type 1: slot 0 high third, slot 2 low third, and slot 4 from the top
            // third of its range, negated.
            case 3: {
                int minRange = statRanges[0][0] + (statRanges[0][1] - statRanges[0][0]) * (level - 1) / 15;
                int maxRange = statRanges[0][1] - (statRanges[0][1] - statRanges[0][0]) * (15 - level) / 15;
                this.statValues[0] = (byte)GameCore.random(minRange + (maxRange - minRange) * 2 / 3, maxRange);
                minRange = statRanges[2][0] + (statRanges[2][1] - statRanges[2][0]) * (level - 1) / 15;
                maxRange = statRanges[2][1] - (statRanges[2][1] - statRanges[2][0]) * (15 - level) / 15;
                this.statValues[2] = (byte)GameCore.random(minRange, maxRange - (maxRange - minRange) * 2 / 3);
                minRange = statRanges[4][0] + (statRanges[4][1] - statRanges[4][0]) * 2 / 3;
                maxRange = statRanges[4][1];
                this.statValues[4] = (byte)(0 - GameCore.random(minRange + (maxRange - minRange) * (15 - level) / 15, maxRange - (maxRange - minRange) * (level - 1) / 15));
                break;
            }
            // Types 4 and 5 roll only slots 1 and 3, in opposite halves of their bands.
            case 4: {
                int minRange = statRanges[1][0] + (statRanges[1][1] - statRanges[1][0]) * (level - 1) / 15;
                int maxRange = statRanges[1][1] - (statRanges[1][1] - statRanges[1][0]) * (15 - level) / 15;
                this.statValues[1] = (byte)GameCore.random(minRange, maxRange - (maxRange - minRange) * 1 / 2);
                minRange = statRanges[3][0] + (statRanges[3][1] - statRanges[3][0]) * (level - 1) / 15;
                maxRange = statRanges[3][1] - (statRanges[3][1] - statRanges[3][0]) * (15 - level) / 15;
                this.statValues[3] = (byte)GameCore.random(minRange + (maxRange - minRange) * 1 / 2, maxRange);
                break;
            }
            case 5: {
                int minRange = statRanges[1][0] + (statRanges[1][1] - statRanges[1][0]) * (level - 1) / 15;
                int maxRange = statRanges[1][1] - (statRanges[1][1] - statRanges[1][0]) * (15 - level) / 15;
                this.statValues[1] = (byte)GameCore.random(minRange + (maxRange - minRange) * 1 / 2, maxRange);
                minRange = statRanges[3][0] + (statRanges[3][1] - statRanges[3][0]) * (level - 1) / 15;
                maxRange = statRanges[3][1] - (statRanges[3][1] - statRanges[3][0]) * (15 - level) / 15;
                this.statValues[3] = (byte)GameCore.random(minRange, maxRange - (maxRange - minRange) * 1 / 2);
                break;
            }
            // Type 6 keeps slots 1 and 3 in the bottom quarter and adds a positive slot 4 from 20
            // to 30, pulled toward 20 as level rises: level 15 draws 20 to 21.
            case 6: {
                int minRange = statRanges[1][0] + (statRanges[1][1] - statRanges[1][0]) * (level - 1) / 15;
                int maxRange = statRanges[1][1] - (statRanges[1][1] - statRanges[1][0]) * (15 - level) / 15;
                this.statValues[1] = (byte)GameCore.random(minRange, maxRange - (maxRange - minRange) * 3 / 4);
                minRange = statRanges[3][0] + (statRanges[3][1] - statRanges[3][0]) * (level - 1) / 15;
                maxRange = statRanges[3][1] - (statRanges[3][1] - statRanges[3][0]) * (15 - level) / 15;
                this.statValues[3] = (byte)GameCore.random(minRange, maxRange - (maxRange - minRange) * 3 / 4);
                minRange = statRanges[4][0] + (statRanges[4][1] - statRanges[4][0]) * 1 / 4;
                maxRange = statRanges[4][0] + (statRanges[4][1] - statRanges[4][0]) * 1 / 2;
                this.statValues[4] = (byte)GameCore.random(minRange + (maxRange - minRange) * (15 - level) / 15, maxRange - (maxRange - minRange) * (level - 1) / 15);
                break;
            }
            // Type 7 keeps slots 1 and 3 between a quarter and a half of their bands, and slot 4
            // from 10 to 20.
            case 7: {
                int minRange = statRanges[1][0] + (statRanges[1][1] - statRanges[1][0]) * (level - 1) / 15;
                int maxRange = statRanges[1][1] - (statRanges[1][1] - statRanges[1][0]) * (15 - level) / 15;
                this.statValues[1] = (byte)GameCore.random(minRange + (maxRange - minRange) * 1 / 4, maxRange - (maxRange - minRange) * 1 / 2);
                minRange = statRanges[3][0] + (statRanges[3][1] - statRanges[3][0]) * (level - 1) / 15;
                maxRange = statRanges[3][1] - (statRanges[3][1] - statRanges[3][0]) * (15 - level) / 15;
                this.statValues[3] = (byte)GameCore.random(minRange + (maxRange - minRange) * 1 / 4, maxRange - (maxRange - minRange) * 1 / 2);
                minRange = statRanges[4][0];
                maxRange = statRanges[4][0] + (statRanges[4][1] - statRanges[4][0]) * 1 / 4;
                this.statValues[4] = (byte)GameCore.random(minRange + (maxRange - minRange) * (15 - level) / 15, maxRange - (maxRange - minRange) * (level - 1) / 15);
                break;
            }
            case 8: 
            case 9: 
            case 10: 
            case 11: 
            case 12: 
            case 13: 
            case 14: 
            case 15: 
            case 16: {
                // Stones and words roll a single slot, type - 3, over its full level band, so type
                // 8 fills slot 5 and type 16 fills slot 13.
                int minRange = statRanges[type - 3][0] + (statRanges[type - 3][1] - statRanges[type - 3][0]) * (level - 1) / 15;
                int maxRange = statRanges[type - 3][1] - (statRanges[type - 3][1] - statRanges[type - 3][0]) * (15 - level) / 15;
                this.statValues[type - 3] = (byte)GameCore.random(minRange, maxRange);
                break;
            }
            default: {
                break;
            }
        }
        if (type <= 7) {
            int statIndex = 0;
            if (quality == 15) {
                // Only draws from 5 to 13 give a bonus; larger draws leave the item without one.
                statIndex = GameCore.random(5, 45);
            } else {
                statIndex = quality + 4;
            }
            if (statIndex > 4 && statIndex < 14) {
                this.extraSlot = (byte)statIndex;
                int minRange = statRanges[statIndex][0] + (statRanges[statIndex][1] - statRanges[statIndex][0]) * (level - 1) / 15;
                int maxRange = statRanges[statIndex][1] - (statRanges[statIndex][1] - statRanges[statIndex][0]) * (15 - level) / 15;
                this.statValues[statIndex] = (byte)GameCore.random(minRange, maxRange);
                this.statColors[statIndex] = 0xF27109;
                this.extraName = GameCore.text.get("extra.name").substring((statIndex - 5) * 2, (statIndex - 5 + 1) * 2);
            }
        }
        this.updateColors();
    }

    /**
     * Bands are fifths of the level band, cut with integer division. At level 15 slot 0 spans 117
     * to 125, giving white up to 118, then up to 120, 121, 123, and the top colour above. Zero and
     * negated stats sit at or below the band's low end, so they come out white.
     */
    public void updateColors() {
        // Colour each stat by the fifth of its level range it falls into
        for (int i = 0; i < 14; ++i) {
            int maxRange;
            int minRange;
            // The bonus slot keeps its marker colour whatever its value.
            if (i == this.extraSlot && this.extraSlot != 0) {
                this.statColors[i] = 0xF27109;
                continue;
            }
            minRange = statRanges[i][0] + (statRanges[i][1] - statRanges[i][0]) * (this.level - 1) / 15;
            maxRange = statRanges[i][1] - (statRanges[i][1] - statRanges[i][0]) * (15 - this.level) / 15;
            if (this.statValues[i] <= minRange + (maxRange - minRange) / 5) {
                this.statColors[i] = 0xFFFFFF;
                continue;
            }
            if (this.statValues[i] <= minRange + (maxRange - minRange) * 2 / 5) {
                this.statColors[i] = 65526;
                continue;
            }
            if (this.statValues[i] <= minRange + (maxRange - minRange) * 3 / 5) {
                this.statColors[i] = 5984978;
                continue;
            }
            if (this.statValues[i] <= minRange + (maxRange - minRange) * 4 / 5) {
                this.statColors[i] = 3266055;
                continue;
            }
            this.statColors[i] = 11010303;
        }
    }

    /**
     * Writes 17 bytes: type, extraSlot, level, then the 14 stats. Tier, names and colours are not
     * stored and are rebuilt by load. IO errors are only printed.
     */
    public void save(DataOutputStream dataOut) {
        try {
            dataOut.writeByte(this.type);
            dataOut.writeByte(this.extraSlot);
            dataOut.writeByte(this.level);
            for (int i = 0; i < 14; ++i) {
                dataOut.writeByte(this.statValues[i]);
            }
        } catch (IOException e) {
            System.out.println(e);
        }
    }

    /**
     * Reads back the 17 bytes in the order save writes them.
     */
    public void load(DataInputStream dataIn) {
        try {
            this.type = dataIn.readByte();
            this.extraSlot = dataIn.readByte();
            this.level = dataIn.readByte();
            for (int i = 0; i < 14; ++i) {
                this.statValues[i] = dataIn.readByte();
            }
            // Type 0 or below is treated as an empty slot, so names and colours are not rebuilt.
            if (this.type > 0) {
                this.tier = (byte)((this.level - 1) / 3 + 1);
                if (this.type <= 7) {
                    // The stored type is used here, so items rolled as type 2 or 3, which are
                    // stored as 1, get the type 1 name.
                    this.displayName = GameCore.text.get(itemNames[this.type - 1] + ".name").substring((this.level - 1) / 3 * 3, (this.level - 1) / 3 * 3 + 3);
                } else if (this.type <= 11) {
                    this.displayName = GameCore.text.get(itemNames[this.type - 1] + ".name").substring((this.type - 8) * 4, (this.type - 8) * 4 + 4);
                } else if (this.type <= 16) {
                    this.displayName = GameCore.text.get(itemNames[this.type - 1] + ".name").substring((this.type - 12) * 3, (this.type - 12) * 3 + 3);
                } else {
                    this.displayName = GameCore.text.get(itemNames[this.type - 1] + ".name");
                }
                if (this.extraSlot != 0) {
                    this.extraName = GameCore.text.get("extra.name").substring((this.extraSlot - 5) * 2, (this.extraSlot - 5 + 1) * 2);
                }
                this.updateColors();
            }
        } catch (IOException e) {
            System.out.println(e);
        } catch (Exception e) {
            System.out.println(e);
        }
    }
}

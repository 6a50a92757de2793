/**
 * NPC placement and item level bounds.
 */
public class DropTable {
    /**
     * {map id, NPC type, tile x, tile y, flag}; a zero flag hides the row. One NPC of each type
     * that GameScene talks to, all on map 2, where the story begins.
     */
    public static final int[][] rows = new int[][]{
        {2, 0, 3, 3, 1},
        {2, 1, 7, 3, 1},
        {2, 2, 11, 3, 1},
        {2, 4, 15, 3, 1},
        {2, 5, 3, 8, 1},
        {2, 6, 7, 8, 1},
        {2, 7, 11, 8, 1},
        {2, 8, 15, 8, 1},
        {2, 9, 3, 13, 1},
        {2, 10, 7, 13, 1},
        {2, 11, 11, 13, 1}
    };

    /**
     * One row per difficulty (the game has one); Item reads the lowest and highest item level at
     * indexes 3 and 4.
     */
    public static final int[][] levelRanges = new int[][]{
        {0, 0, 0, 1, 5}
    };
}

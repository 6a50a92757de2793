import javax.microedition.lcdui.Graphics;

/**
 * One map of 16-pixel tiles, read from /map<id>.txt: key "rows" gives the row count and keys 0..
 * the rows, where '#' is a wall, 'T' a tree (a wall whose crown is drawn over the sprites), '.'
 * ground and '@' ground where a new game starts.
 */
public class GameMap {
    public static final int TILE = 16;
    public int mapId;
    /** The hero's position, which the view is centred on. */
    public int playerX;
    public int playerY;
    /** The map's size in pixels. */
    public int originX;
    public int originY;
    public int startX;
    public int startY;
    private String[] tiles;

    public void enter(int mapId, int viewW, int viewH, int viewCX, int viewCY, int layers) {
        this.mapId = mapId;
        TextResource data = new TextResource("/map" + mapId + ".txt");
        tiles = new String[data.getInt("rows")];
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = data.get(String.valueOf(i));
            int at = tiles[i].indexOf('@');
            if (at >= 0) {
                startX = at * TILE + TILE / 2;
                startY = i * TILE + TILE / 2;
            }
        }
        originX = tiles[0].length() * TILE;
        originY = tiles.length * TILE;
    }

    private char tile(int tx, int ty) {
        if (ty < 0 || ty >= tiles.length || tx < 0 || tx >= tiles[ty].length()) {
            return '#';
        }
        return tiles[ty].charAt(tx);
    }

    /** True where the hero cannot stand: walls, trees and off the map. */
    public boolean blocked(int x, int y) {
        char c = tile(x < 0 ? -1 : x / TILE, y < 0 ? -1 : y / TILE);
        return c == '#' || c == 'T';
    }

    /** Takes the hero's position as the view's centre. */
    public void refresh() {
        playerX = Game.heroX;
        playerY = Game.heroY;
    }

    public void update() {
        refresh();
    }

    public void release() {
        tiles = null;
    }

    /** The ground, with the hero's position at the centre of the screen, shifted by x, y. */
    public void paint(Graphics g, int x, int y) {
        int left = playerX - Screen.screenWidth / 2 - x;
        int top = playerY - Screen.screenHeight / 2 - y;
        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        for (int ty = top / TILE - 1; ty <= (top + Screen.screenHeight) / TILE; ty++) {
            for (int tx = left / TILE - 1; tx <= (left + Screen.screenWidth) / TILE; tx++) {
                char c = tile(tx, ty);
                g.setColor(c == '#' ? 0x707070 : ((tx + ty) & 1) == 0 ? 0x4C9A3C : 0x448C36);
                g.fillRect(tx * TILE - left, ty * TILE - top, TILE, TILE);
            }
        }
    }

    /** The NPCs of this map that show at this quest step, then the hero and his pet. */
    public void paintOverlay(Graphics g, int x, int y) {
        int left = playerX - Screen.screenWidth / 2 - x;
        int top = playerY - Screen.screenHeight / 2 - y;
        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        for (int i = 0; i < DropTable.rows.length; i++) {
            int[] row = DropTable.rows[i];
            boolean gone = row[1] == 5 && GameCore.questStep >= 4 || row[1] == 10 && GameCore.questStep >= 12;
            if (row[0] == mapId && row[4] != 0 && !gone) {
                g.setColor(0xE0C040 - row[1] * 0x100810);
                g.fillRect(row[2] * TILE + 2 - left, row[3] * TILE - 4 - top, TILE - 4, TILE + 4);
            }
        }
        Game.paint(g, left, top);
    }

    /** Tree crowns, over the sprites. */
    public void paintTop(Graphics g) {
        int left = playerX - Screen.screenWidth / 2;
        int top = playerY - Screen.screenHeight / 2;
        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        g.setColor(0x206020);
        for (int ty = 0; ty < tiles.length; ty++) {
            for (int tx = tiles[ty].indexOf('T'); tx >= 0; tx = tiles[ty].indexOf('T', tx + 1)) {
                g.fillRect(tx * TILE - 4 - left, ty * TILE - 12 - top, TILE + 8, TILE + 4);
            }
        }
    }
}

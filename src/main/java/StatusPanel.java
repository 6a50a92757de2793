/*
 * Runs a four-tab menu screen: status of the player and pet, equipment, inventory, and a system
 * menu with help, settings and exit. All state is static, so the selected tab and cursors carry
 * over from one opening to the next. open() saves the caller's coordinates and loads the sprite
 * sheets, and paint() draws the active tab every frame. updateTab() sends the pressed key to the
 * active tab's handler, which moves cursors and changes small mode fields. update() does per-frame
 * work: it eases the food-list scroll and carries out the equip or discard requests that the item
 * handlers record in dialogMode.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StatusPanel {
    /**
     * Vertical strip of four tab icons, each 11 px tall. Loaded once and kept for later openings,
     * unlike the other images, which open() reloads every time.
     */
    static private Image statusIcon;
    /**
     * Active tab, 0 to 3 (status, equipment, items, system). handleCursorKeys wraps it at both
     * ends, and paint and updateTab switch on it.
     */
    static private byte tabIndex;
    /**
     * Status-tab state: 0 chooses between player and pet, 1 shows the detail dialog, 2 shows the
     * feed/release menu, 3 shows the "full" badge for one input step.
     */
    static private byte mode;
    static private byte subTab;
    /**
     * Item-tab state: 0 browsing, 1 action menu open, 2 equip requested, 3 discard requested.
     * States 2 and 3 are consumed by update().
     */
    static private byte dialogMode;
    /**
     * System-tab page: 0 main menu, 1 help screen, 2 settings screen. Pages 1 and 2 are drawn and
     * driven by MainMenu.
     */
    static private byte pageMode;
    static public int[] bgColors = new int[]{ 15658734, 9671571 };
    static public int[][] colorPairs = new int[][]{ new int[]{ 9671368, 5591699 }, new int[]{ 16556404, 9519643 } };
    
    /**
     * 0 selects the player half of the status tab and 1 selects the pet half. Left/right or
     * up/down toggle it, depending on mode.
     */
    static private byte shownPet;
    /**
     * Highlighted attribute row in the player detail dialog, 0 to 4, wrapping. Selects which
     * attribute a potential point raises.
     */
    static private byte statRow;
    /**
     * Highlighted equipment slot, 0 to 2, which indexes Game.equipment for both the highlight and
     * the detail area.
     */
    static private byte equipSlot;
    static private byte menuCursor;
    /**
     * Index into Game.inventory of the selected item. It is shared by the list, the detail view,
     * equipItem and clearItemSlot.
     */
    static private byte itemCursor;
    /**
     * Screen row of the selected item within the visible window, so the window starts at
     * itemCursor - scrollOffset.
     */
    static private byte scrollOffset;
    static private byte confirmCursor;
    static private byte useCursor;
    /**
     * Recomputed on every paint. handleItemInput reads the value left by the most recent paint to
     * cap scrollOffset.
     */
    static private int visibleRows;
    /**
     * Scroll target for the food list. updateScroll moves it one line at a time toward 46 -
     * petIndex * lineHeight.
     */
    static private int scrollTarget;
    /**
     * Scroll value actually drawn. It eases toward scrollTarget by half the remaining gap per
     * update, at least 1 pixel.
     */
    static private int scrollPos;
    /**
     * Selected row of Pet.foodItems. handlePetInput clamps it to 0 .. length-1, and it drives the
     * stat markers and the scrolling list.
     */
    static private int petIndex;
    /**
     * Feed-menu choice: 0 feeds the selected food, 1 releases it. Wraps between the two.
     */
    static private int feedCursor;
    static private int detailScroll;
    /**
     * Coordinates saved by open() and passed back to ActionQueue when the panel is closed or
     * "return to game" is picked.
     */
    static private int lastX;
    static private int lastY;
    // Draws the slot caption above each equipment box
    static private boolean showHeaders = true;
    static public Image statusBadge;
    static public Image equipImage;
    static public Image equipShadow;
    static public Image stoneIcon;
    static public Image equipIcon;
    /**
     * Per-row flags for the pet's combat values. Indices 2 to 5 are drawn beside the four rows;
     * loadPetStats fills them from the selected food.
     */
    static private int[] statDelta;
    /**
     * Direction for each statDelta entry: positive draws the plus glyph, negative the minus glyph,
     * zero draws nothing.
     */
    static private int[] statDeltaSign;

    /**
     * Must run before the panel is painted, because paintItemSlot, paintIconRow and
     * paintStatDeltas draw the images loaded here. Resets the stat markers, and sets both scroll
     * values to 46, which is the resting position when petIndex is 0.
     */
    public static void open(int x, int y) {
        StatusPanel.lastX = x;
        StatusPanel.lastY = y;
        // The queued actions are processed before and after the first image load.
        ActionQueue.process();
        if (statusIcon == null) {
            statusIcon = ImageLoader.loadImage("/statusIcon.png");
        }
        ActionQueue.process();
        statusBadge = ImageLoader.loadImage("/status_Icon.png");
        equipImage = ImageLoader.loadImage("/equip.png");
        equipIcon = ImageLoader.loadImage("/equip_Icon.png");
        equipShadow = ImageLoader.loadImage("/equip_Shadow.png");
        stoneIcon = ImageLoader.loadImage("/stone_Small.png");
        statDelta = new int[6];
        statDeltaSign = new int[6];
        // Starting target and position are equal, so the list does not animate on open when
        // petIndex is 0.
        scrollTarget = 46;
        scrollPos = 46;
    }
    
    public static void reset() {
    }
    
    /**
     * Each frame draws the shared background, lays out the active tab, then GameCore's foreground
     * layer on top.
     */
    public static void paint(final Graphics graphics) {
        GameCore.drawBackground(graphics, Screen.screenWidth, Screen.screenHeight);
        final int contentY = Screen.contentY;
        // Subtracts the 24-pixel tab header plus one line, and five lines plus 2 for the detail
        // area, leaving the height available for the item list. Example: contentHeight 180,
        // lineHeight 14 gives 180 - 38 - 72 = 70, so visibleRows is 5.
        final int availH = Screen.contentHeight - (contentY + 24 + Screen.lineHeight - Screen.contentY) - (Screen.lineHeight * 5 + 2);
        visibleRows = availH / Screen.lineHeight;
        switch (tabIndex) {
            case 0: {
                paintStatus(graphics, contentY);
                break;
            }
            case 1: {
                paintEquipment(graphics, contentY);
                break;
            }
            case 2: {
                paintItems(graphics, contentY);
                break;
            }
            case 3: {
                paintSystem(graphics, contentY);
                break;
            }
        }
        GameCore.paintForeground(graphics);
    }
    
    /**
     * Draws one item's sprite with gem markers, then its stat text in columns to the right.
     * Returns early when type is outside 1 to 16, so an empty slot shows nothing. statValues is
     * read up to index 13. Both callers pass the width as offset and three line heights as
     * slotIndex.
     */
    public static void paintItemSlot(final Graphics g, final int x, final int y, final int offset, final int slotIndex, final Item item, final int anchor) {
        int slotX = x;
        int slotY = y;
        // Slot indices 1/7 shift the box 52 pixels left and 2/8 shift it 26 pixels left. Indices 7
        // to 9 also move it down by 45 + offset, so 1 to 9 form a three-column grid.
        switch (slotIndex) {
            case 1:
            case 7: {
                slotX = x - 52;
                break;
            }
            case 2:
            case 8: {
                slotX = x - 26;
                break;
            }
        }
        switch (slotIndex) {
            case 7:
            case 8:
            case 9: {
                slotY = y + 45 + offset;
                break;
            }
        }
        if (item.type != 0) {
            // Clips to one 32x25 cell, so offsetting the whole equipImage sheet left and up
            // exposes only the wanted tile.
            g.setClip(slotX + 2, slotY + 2, 32, 25);
            switch (item.type) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                // Types 1 to 7 use sheet row type-1 and column tier-1. Example: type 3, tier 2
                // draws the sheet at (slotX+2-32, slotY+2-50), showing the tile at (32, 50). The
                // shadow sheet is drawn first, with the same offsets, underneath.
                case 7: {
                    g.drawImage(StatusPanel.equipShadow, slotX + 2 - (item.tier - 1) * 32, slotY + 2 - (item.type - 1) * 25, 0);
                    g.drawImage(StatusPanel.equipImage, slotX + 2 - (item.tier - 1) * 32, slotY + 2 - (item.type - 1) * 25, 0);
                    break;
                }
                case 8:
                case 9:
                case 10:
                // Types 8 to 11 come from sheet row 7, columns 0 to 3.
                case 11: {
                    g.drawImage(StatusPanel.equipShadow, slotX + 2 - ((item.type - 8) % 5) * 32, slotY + 2 - (7 + (item.type - 8) / 5) * 25, 0);
                    g.drawImage(StatusPanel.equipImage, slotX + 2 - ((item.type - 8) % 5) * 32, slotY + 2 - (7 + (item.type - 8) / 5) * 25, 0);
                    break;
                }
                case 12:
                case 13:
                case 14:
                case 15:
                // Types 12 to 16 come from sheet row 8, columns 0 to 4. The /5 term is 0 for each
                // of them.
                case 16: {
                    g.drawImage(StatusPanel.equipShadow, slotX + 2 - ((item.type - 12) % 5) * 32, slotY + 2 - (8 + (item.type - 12) / 5) * 25, 0);
                    g.drawImage(StatusPanel.equipImage, slotX + 2 - ((item.type - 12) % 5) * 32, slotY + 2 - (8 + (item.type - 12) / 5) * 25, 0);
                    break;
                }
            }
            if (item.type <= 7) {
                // For equipment, each nonzero stat in indices 5 to 8 that is not the extraSlot
                // draws a 13x13 gem from stoneIcon column i-5 into one marker box under the
                // sprite. Later hits overwrite earlier ones.
                for (int i = 5; i <= 8; ++i) {
                    if (item.statValues[i] > 0 && item.extraSlot != i) {
                        g.setClip(slotX + 4, slotY + 29, 13, 13);
                        g.drawImage(StatusPanel.stoneIcon, slotX + 4 - (i - 5) * 13, slotY + 29, 0);
                    }
                }
            }
            if (item.type <= 7) {
                // Second marker box, 15 pixels to the right, for stat indices 9 to 13, again
                // skipping extraSlot.
                for (int i = 9; i <= 13; ++i) {
                    if (item.statValues[i] > 0 && item.extraSlot != i) {
                        g.setClip(slotX + 19, slotY + 29, 13, 13);
                        g.drawImage(StatusPanel.stoneIcon, slotX + 19 - (i - 5) * 13, slotY + 29, 0);
                    }
                }
            }
        }
        if ((item.type < 1) || (item.type > 16)) {
            return;
        }
        int n = 0;
        // Nine stat labels. Item.statIndexes maps each stat position to a 1-based index into this
        // array, hence the -1.
        final String[] array = { "物攻", "物防", "法攻", "法防", "重击", "速度", "生命", "法力", "命中" };
        // The first five stats form a column at slotX+38, one line per nonzero value, with n
        // counting the lines used.
        for (int j = 0; j < 5; ++j) {
            if (item.statValues[j] != 0) {
                GameCore.drawText(g, array[Item.statIndexes[j] - 1] + item.statValues[j], 99, 0, slotX + 26 + 12, slotY + 1 + n * Screen.lineHeight, 0, 5916720, false, 0);
                ++n;
            }
        }
        int n2 = 0;
        // The extraSlot stat goes one line down in a second column, four characters further right.
        if (item.extraSlot != 0) {
            GameCore.drawText(g, array[Item.statIndexes[item.extraSlot] - 1] + item.statValues[item.extraSlot], 99, 0, slotX + 26 + 12 + Screen.charWidth * 4, slotY + 1 + Screen.lineHeight, 0, 5916720, false, 0);
            ++n2;
        }
        for (int k = 5; k < 14; ++k) {
            if (item.statValues[k] != 0 && item.extraSlot != k) {
                GameCore.drawText(g, array[Item.statIndexes[k] - 1] + item.statValues[k], 99, 0, slotX + 26 + 12 + Screen.charWidth * 4, slotY + 1 + Screen.lineHeight * 2 + n2 * Screen.lineHeight, 0, 5916720, false, 0);
                ++n2;
            }
        }
    }
    
    /**
     * Splits the content width into four cells and highlights the active tab's cell before drawing
     * the frames. Each cell's icon is picked from the vertical strip by shifting it up i*11 inside
     * an 11-pixel clip.
     */
    private static void paintIconRow(final Graphics graphics, final int y, final int state, final int style) {
        final int cellW = Screen.contentWidth / 4;
        final int cellH = 13;
        GameCore.drawSelection(graphics, Screen.contentX + tabIndex * cellW, y, cellW - 1, cellH, state, style, true, false);
        for (int i = 0; i <= 3; ++i) {
            GameCore.drawFrame(graphics, Screen.contentX + i * cellW, y, cellW - 1, cellH, "");
            graphics.setClip(0, y + 1, Screen.screenWidth, 11);
            // Centres the 16-pixel-wide icon horizontally (cellW/2 - 8) and shifts the strip so
            // icon i lands in the clipped row.
            graphics.drawImage(StatusPanel.statusIcon, Screen.contentX + cellW / 2 - 8 + i * cellW, y + cellH / 2 - 5 - i * 11, 0);
        }
    }
    
    private static void paintSystem(final Graphics g, int y) {
        switch (pageMode) {
            case 0: {
                // Only page 0 uses the panel layout. The help and settings pages replace the whole
                // tab content.
                paintIconRow(g, y, pageMode, 0);
                y += 20;
                paintMainMenu(g, y);
                break;
            }
            case 1: {
                MainMenu.renderHelp(g);
                break;
            }
            case 2: {
                MainMenu.renderSoundToggle(g);
                break;
            }
        }
    }
    
    /**
     * Four menu rows, each lineHeight tall and spaced lineHeight+1 apart. The menu is centred in
     * the height left below y using menuH, which allows lineHeight+2 per row.
     */
    private static void paintMainMenu(final Graphics g, int y) {
        final int itemCount = 4;
        final int menuW = Screen.charWidth * 7;
        final int menuH = (Screen.lineHeight + 2) * itemCount;
        // Example: contentHeight 180, y 40, lineHeight 14 gives menuH 64, so startY = 40 +
        // (180-40-64)/2 = 78.
        final int startY = y + (Screen.contentHeight - y - menuH) / 2;
        GameCore.drawSelection(g, Screen.screenWidth / 2 - menuW / 2, startY + menuCursor * (Screen.lineHeight + 1), menuW, Screen.lineHeight, pageMode, 0, false, true);
        GameCore.drawFrame(g, Screen.screenWidth / 2 - menuW / 2, startY + 0 * (Screen.lineHeight + 1), menuW, Screen.lineHeight, "System");
        GameCore.drawText(g, "回到游戏", 99, 17, Screen.screenWidth / 2, startY + 0 * (Screen.lineHeight + 1) + 1, 0, 5916720, false, 0);
        GameCore.drawFrame(g, Screen.screenWidth / 2 - menuW / 2, startY + 1 * (Screen.lineHeight + 1), menuW, Screen.lineHeight, "");
        GameCore.drawText(g, "游戏帮助", 99, 17, Screen.screenWidth / 2, startY + 1 * (Screen.lineHeight + 1) + 1, 0, 5916720, false, 0);
        GameCore.drawFrame(g, Screen.screenWidth / 2 - menuW / 2, startY + 2 * (Screen.lineHeight + 1), menuW, Screen.lineHeight, "");
        GameCore.drawText(g, "游戏设定", 99, 17, Screen.screenWidth / 2, startY + 2 * (Screen.lineHeight + 1) + 1, 0, 5916720, false, 0);
        GameCore.drawFrame(g, Screen.screenWidth / 2 - menuW / 2, startY + 3 * (Screen.lineHeight + 1), menuW, Screen.lineHeight, "");
        GameCore.drawText(g, "退出游戏", 99, 17, Screen.screenWidth / 2, startY + 3 * (Screen.lineHeight + 1) + 1, 0, 5916720, false, 0);
    }
    
    /**
     * Lays out three equipment slot boxes, spaced evenly, then a separator and the full stats of
     * the slot picked by equipSlot. The bottom three lines are kept for that detail area.
     */
    private static void paintEquipment(final Graphics g, int y) {
        paintIconRow(g, y, subTab, 0);
        y += 20;
        int x = Screen.contentX;
        GameCore.drawFrame(g, x, y, Screen.contentWidth - (x - Screen.contentX), Screen.contentHeight - (y - Screen.contentY), "");
        final int availH = Screen.contentHeight - (y - Screen.contentY) - Screen.lineHeight * 3;
        int slotH = Screen.lineHeight + 6;
        if (showHeaders) {
            // When captions are shown, each slot is one line taller, which reduces the gap between
            // slots.
            slotH += Screen.lineHeight;
        }
        // Splits the leftover height into four equal gaps: above, between and below the three
        // slots. Example: availH 150, slotH 34 gives gap (150-102)/4 = 12.
        final int gap = (availH - slotH * 3) / 4;
        for (int i = 0; i < 3; ++i) {
            paintEquipSlot(g, i, x, y, Screen.contentWidth - (x - Screen.contentX));
            y = y + slotH + gap;
        }
        GameCore.drawLine(g, x + 1, y, x + Screen.contentWidth - (x - Screen.contentX) - 2, y);
        y += 2;
        paintItemSlot(g, x, y, Screen.contentWidth - (x - Screen.contentX), Screen.lineHeight * 3, Game.equipment[equipSlot], 20);
    }
    
    private static void paintEquipSlot(final Graphics g, final int slot, final int contentX, final int contentY, final int boxW) {
        // Box width: six characters plus 12, and 6 more padding. textX centres that box inside
        // boxW.
        final int headerW = 12 + Screen.charWidth * 6;
        final int lineH = Screen.lineHeight;
        int textX = contentX + (boxW - (headerW + 6)) / 2;
        int y = contentY;
        if (showHeaders) {
            String slotName = null;
            switch (slot) {
                case 0: {
                    slotName = "武器";
                    break;
                }
                case 1: {
                    slotName = "防具";
                    break;
                }
                case 2: {
                    slotName = "饰物";
                    break;
                }
            }
            GameCore.drawText(g, slotName, 99, 0, textX, y, 0, 5916720, false, 0);
            y += lineH;
        }
        final String[] slotNames = { "Weapon", "Armor", "Accessory" };
        GameCore.drawFrame(g, textX, y, headerW + 6, lineH, slotNames[slot]);
        // Only the slot that equipSlot points at gets the highlight.
        if (equipSlot == slot) {
            GameCore.drawSelection(g, textX, y, headerW + 6, lineH, subTab, 1, false, true);
        }
        y += 1;
        textX += 1;
        String prefix;
        // An optional extraName is shown in front of displayName. A null extraName adds nothing.
        if (Game.equipment[slot].extraName == null) {
            prefix = "";
        }
        else {
            prefix = Game.equipment[slot].extraName;
        }
        GameCore.drawText(g, prefix + Game.equipment[slot].displayName, 99, 0, textX, y, 0, 5916720, false, 0);
    }
    
    /**
     * Draws a counter row, a scrolling name list beside a narrow side column, the selected item's
     * stats, and any open dialog on top.
     */
    private static void paintItems(final Graphics g, int y) {
        paintIconRow(g, y, dialogMode, 0);
        y += 20;
        GameCore.drawFrame(g, Screen.contentX, y, Screen.contentWidth, Screen.lineHeight, "");
        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        // Shows a 1-based position over the inventory size, e.g. "3/20". The value 24 is the MIDP
        // RIGHT|TOP anchor sum, matching x at the frame's right edge.
        GameCore.drawText(g, itemCursor + 1 + "/" + Game.inventory.length, 99, 24, Screen.contentX + Screen.contentWidth - 1, y, 0, 5916720, false, 0);
        y += Screen.lineHeight + 1;
        GameCore.drawFrame(g, Screen.contentX, y, Screen.contentWidth - 8, visibleRows * Screen.lineHeight, "");
        GameCore.drawFrame(g, Screen.contentX + (Screen.contentWidth - 7), y, 7, visibleRows * Screen.lineHeight, "");
        // The highlight sits at scrollOffset rows down, which is where the selected item is drawn.
        GameCore.drawSelection(g, Screen.contentX, y + scrollOffset * Screen.lineHeight, Screen.contentWidth - 8, Screen.lineHeight, dialogMode, 0, false, true);
        for (byte row = 0; row < visibleRows; ++row) {
            // Row r shows inventory[itemCursor - scrollOffset + r]. Example: itemCursor 7,
            // scrollOffset 3 shows items 4 onward, with item 7 on row 3. Rows past the end or
            // holding null stay blank.
            if (row + (itemCursor - scrollOffset) < Game.inventory.length && Game.inventory[row + (itemCursor - scrollOffset)] != null) {
                final String displayName = Game.inventory[row + (itemCursor - scrollOffset)].displayName;
                if (displayName != null) {
                    GameCore.drawText(g, displayName, 99, 0, Screen.contentX + 1, y + row * Screen.lineHeight, 0, 5916720, false, 0);
                }
            }
        }
        y += visibleRows * Screen.lineHeight + 1;
        GameCore.drawFrame(g, Screen.contentX, y, Screen.contentWidth, Screen.contentHeight - (y - Screen.contentY), "");
        y += 1;
        paintItemSlot(g, Screen.contentX + 1, y, Screen.contentWidth, Screen.lineHeight * 3, Game.inventory[itemCursor], 20);
        // States 1 and 3 draw a dialog over the list. State 2 draws nothing, because update()
        // performs the equip.
        switch (dialogMode) {
            case 1: {
                paintItemActions(g);
                break;
            }
            case 2: {
                paintEmpty(g);
                break;
            }
            case 3: {
                paintAbandonConfirm(g);
                break;
            }
        }
    }
    
    /**
     * Centred box for the discard prompt, five characters wide and one line tall. The text comes
     * from GameCore.text.
     */
    private static void paintAbandonConfirm(final Graphics g) {
        final int dlgW = Screen.charWidth * 5;
        final int dlgH = Screen.lineHeight;
        final int dlgX = Screen.screenWidth / 2 - dlgW / 2;
        final int dlgY = Screen.screenHeight / 2 - dlgH / 2;
        GameCore.drawDialog(g, dlgX, dlgY, dlgW, dlgH);
        GameCore.drawText(g, GameCore.text.get("status.abandonConfirm"), 99, 0, dlgX, dlgY, 0, 12582912, false, 0);
        GameCore.closeDialog(g);
    }
    
    /**
     * Shared centred option menu. It is sized to the widest option plus 4 and one line per option,
     * with a 4-pixel dialog border around it. Example: option widths 24 and 30 give maxW 34 and a
     * 42-pixel-wide dialog.
     */
    public static void paintOptionMenu(final Graphics g, final String[] options, final int selected, final int state, final int style) {
        int maxW = 0;
        for (int i = 0; i < options.length; ++i) {
            final int w = GameCore.font.stringWidth(options[i]) + 4;
            if (w > maxW) {
                maxW = w;
            }
        }
        final int h = Screen.lineHeight * options.length;
        final int x = Screen.screenWidth / 2 - maxW / 2;
        final int y = Screen.screenHeight / 2 - h / 2;
        GameCore.drawDialog(g, x - 4, y - 4, maxW + 8, h + 8);
        GameCore.drawFrame(g, x, y, maxW, h, "");
        GameCore.drawSelection(g, x, y + selected * Screen.lineHeight, maxW, Screen.lineHeight, state, style, false, true);
        for (int j = 0; j < options.length; ++j) {
            GameCore.drawText(g, options[j], 99, 17, x + maxW / 2, y + j * Screen.lineHeight, 0, 5916720, false, 0);
        }
    }
    
    private static void paintEmpty(final Graphics g) {
    }
    
    private static void paintItemActions(final Graphics g) {
        // Item action menu: equip or discard. confirmCursor selects between them.
        paintOptionMenu(g, new String[] { "装备", "丢弃" }, confirmCursor, dialogMode, 1);
    }
    
    /**
     * Splits the remaining height into two equal frames, player portrait on top and pet portrait
     * below. The highlight is on the half chosen by shownPet.
     */
    private static void paintStatus(final Graphics g, int y) {
        paintIconRow(g, y, mode, 0);
        y += 20;
        final int h2 = (Screen.contentHeight - (y - Screen.contentY)) / 2;
        GameCore.drawSelection(g, Screen.contentX, y + shownPet * h2, Screen.contentWidth, h2 - 1, mode, 0, false, true);
        for (int i = 0; i < 2; ++i) {
            GameCore.drawFrame(g, Screen.contentX, y + i * h2, Screen.contentWidth, h2 - 1, "");
        }
        Game.paintPortrait(g, Screen.contentX + 1, y + 1, Screen.contentWidth - 2, h2 - 3);
        Pet.paintPortrait(g, Screen.contentX + 1, y + h2 + 1, Screen.contentWidth - 2, h2 - 3);
        // Modes 1 to 3 keep the detail dialog visible, so the feed menu and the badge appear on
        // top of it. Mode 0 shows a bottom-left hint to press confirm.
        if (mode == 1 || mode == 2 || mode == 3) {
            paintStatusDetail(g);
        }
        else {
            GameCore.drawText(g, "点确认键进入", 99, 36, 1, Screen.screenHeight - 3, 0, 5916720, false, 0);
        }
        switch (mode) {
            case 2: {
                paintFeedMenu(g);
                break;
            }
            case 3: {
                paintFullBadge(g, Screen.screenWidth / 2, Screen.screenHeight / 2);
                break;
            }
        }
    }
    
    /**
     * Draws a fixed 78x13 badge centred on (cx, cy), with the text from GameCore.text.
     */
    private static void paintFullBadge(final Graphics g, final int cx, final int cy) {
        final int w = 78;
        final int h = 13;
        final int x = cx - w / 2;
        final int y = cy - h / 2;
        GameCore.drawPanel(g, cx, cy, w, h, true);
        GameCore.popupLabel.setText(GameCore.text.get("statusRes.full"));
        GameCore.popupLabel.draw(x, y, g);
    }
    
    private static void paintFeedMenu(final Graphics g) {
        // Feed-menu options: feed and release, chosen by feedCursor.
        paintOptionMenu(g, new String[] { "喂食", "放生" }, feedCursor, dialogMode, 1);
    }
    
    /**
     * Plus glyph for a stat marker, clipped to a 5x7 cell. It uses a different colour argument
     * from the minus glyph below.
     */
    private static void paintPlusSign(final Graphics g, final int x, final int y) {
        g.setClip(x, y, 5, 7);
        GameCore.drawText(g, "增", 99, 0, x, y, 0, 65280, false, 0);
    }
    
    private static void paintMinusSign(final Graphics g, final int x, final int y) {
        g.setClip(x, y, 5, 7);
        GameCore.drawText(g, "减", 99, 0, x, y, 0, 16711680, false, 0);
    }
    
    /**
     * Draws the detail dialog for the player or the pet. The width is ten characters plus 4 and
     * the natural height is eleven lines plus 4. visibleLines sets the length of the vertical
     * divider.
     */
    private static void paintStatusDetail(final Graphics g) {
        int w = Screen.charWidth * 10 + 4;
        int h = Screen.lineHeight * 11 + 4;
        int visibleLines = 6;
        // When the natural height exceeds Screen.screenWidth, h is capped to it and visibleLines
        // becomes (h-4)/lineHeight - 3. Example: lineHeight 14 gives h 158; with a 128 cap,
        // visibleLines = 124/14 - 3 = 5.
        if (h > Screen.screenWidth) {
            h = Screen.screenWidth;
            visibleLines = (h - 4) / Screen.lineHeight - 3;
        }
        final int x = Screen.screenWidth / 2 - w / 2;
        final int y = Screen.screenHeight / 2 - h / 2;
        GameCore.drawDialog(g, x, y, w, h);
        // The arrows at both ends of the title bar mark that left/right switches between player
        // and pet.
        GameCore.drawText(g, "<", 99, 0, x, y, 0, 5916720, false, 0);
        String name;
        if (shownPet == 0) {
            name = GameCore.playerName;
            // Both a null name and the literal text "null" fall back to a fixed default name. The
            // pet branch always uses a fixed name.
            if (name == null) {
                name = "杨戬";
            }
            if (name.equals("null")) {
                name = "杨戬";
            }
        }
        else {
            name = "啸天犬";
        }
        GameCore.drawText(g, name, 99, 17, x + w / 2, y, 0, 5916720, false, 0);
        GameCore.drawText(g, ">", 99, 24, x + w - 1, y, 0, 5916720, false, 0);
        int contentY = y + Screen.lineHeight;
        GameCore.drawLine(g, x, contentY, x + w - 1, contentY);
        contentY += 2;
        if (shownPet == 0) {
            GameCore.drawText(g, "生命 " + Game.hp + "/" + Game.maxHp, 99, 0, x, contentY, 0, 5916720, false, 0);
            contentY += Screen.lineHeight;
            GameCore.drawText(g, "法力 " + Game.mp + "/" + Game.maxMp, 99, 0, x, contentY, 0, 5916720, false, 0);
            contentY += Screen.lineHeight;
            GameCore.drawLine(g, x, contentY, x + w - 1, contentY);
            contentY += 2;
            // Each combat value prints its base, then its bonus at the measured end of that text,
            // using a different colour argument.
            String s = "物攻 " + Game.physAttack;
            GameCore.drawText(g, s, 99, 0, x, contentY + 0 * Screen.lineHeight, 0, 5916720, false, 0);
            int sW = GameCore.font.stringWidth(s);
            GameCore.drawText(g, "+" + Game.physAttackBonus, 99, 0, x + sW, contentY + 0 * Screen.lineHeight, 0, 37888, false, 0);
            s = "物防 " + Game.physDefense;
            GameCore.drawText(g, s, 99, 0, x, contentY + 1 * Screen.lineHeight, 0, 5916720, false, 0);
            sW = GameCore.font.stringWidth(s);
            GameCore.drawText(g, "+" + Game.physDefenseBonus, 99, 0, x + sW, contentY + 1 * Screen.lineHeight, 0, 37888, false, 0);
            s = "法攻 " + Game.magicAttack;
            GameCore.drawText(g, s, 99, 0, x, contentY + 2 * Screen.lineHeight, 0, 5916720, false, 0);
            sW = GameCore.font.stringWidth(s);
            GameCore.drawText(g, "+" + Game.magicAttackBonus, 99, 0, x + sW, contentY + 2 * Screen.lineHeight, 0, 37888, false, 0);
            s = "法防 " + Game.magicDefense;
            GameCore.drawText(g, s, 99, 0, x, contentY + 3 * Screen.lineHeight, 0, 5916720, false, 0);
            sW = GameCore.font.stringWidth(s);
            GameCore.drawText(g, "+" + Game.magicDefenseBonus, 99, 0, x + sW, contentY + 3 * Screen.lineHeight, 0, 37888, false, 0);
            // The attribute column starts seven characters in, past a vertical divider. Each value
            // shown is base plus bonus, and statRow's row is highlighted.
            int statsX = x + Screen.charWidth * 7;
            GameCore.drawLine(g, statsX, contentY, statsX, contentY + Screen.lineHeight * visibleLines);
            statsX += 2;
            GameCore.drawSelection(g, statsX, contentY + statRow * Screen.lineHeight, Screen.charWidth * 3 + 1, Screen.lineHeight + 1, mode, 1, false, true);
            GameCore.drawText(g, "力量 " + (Game.strength + Game.strengthBonus), 99, 0, statsX + 1, contentY + 1 + 0 * Screen.lineHeight, 0, 5916720, false, 0);
            GameCore.drawText(g, "敏捷 " + (Game.agility + Game.agilityBonus), 99, 0, statsX + 1, contentY + 1 + 1 * Screen.lineHeight, 0, 5916720, false, 0);
            GameCore.drawText(g, "体力 " + (Game.stamina + Game.staminaBonus), 99, 0, statsX + 1, contentY + 1 + 2 * Screen.lineHeight, 0, 5916720, false, 0);
            GameCore.drawText(g, "智力 " + (Game.intellect + Game.intellectBonus), 99, 0, statsX + 1, contentY + 1 + 3 * Screen.lineHeight, 0, 5916720, false, 0);
            GameCore.drawText(g, "精神 " + (Game.spirit + Game.spiritBonus), 99, 0, statsX + 1, contentY + 1 + 4 * Screen.lineHeight, 0, 5916720, false, 0);
            // Moves below the five attribute rows to show the unspent potential points that
            // handleStatInput consumes.
            contentY += Screen.lineHeight * 5 + 1;
            GameCore.drawLine(g, statsX, contentY, x + w - 1, contentY);
            contentY += 2;
            GameCore.drawText(g, "潜力 " + Game.potential, 99, 0, statsX, contentY, 0, 5916720, false, 0);
        }
        else {
            GameCore.drawText(g, "宠物饥饿度 " + Pet.hunger + "/" + Pet.maxHunger, 99, 0, x, contentY, 0, 5916720, false, 0);
            contentY += Screen.lineHeight;
            GameCore.drawText(g, "宠物生命 " + Pet.hp + "/" + Pet.maxHp, 99, 0, x, contentY, 0, 5916720, false, 0);
            contentY += Screen.lineHeight;
            GameCore.drawText(g, "宠物法力 " + Pet.mp + "/" + Pet.maxMp, 99, 0, x, contentY, 0, 5916720, false, 0);
            contentY += Screen.lineHeight;
            GameCore.drawLine(g, x, contentY, x + w - 1, contentY);
            contentY += 2;
            GameCore.drawText(g, "物攻 " + Pet.physAttack, 99, 0, x, contentY + 0 * Screen.lineHeight, 0, 5916720, false, 0);
            GameCore.drawText(g, "物防 " + Pet.physDefense, 99, 0, x, contentY + 1 * Screen.lineHeight, 0, 5916720, false, 0);
            GameCore.drawText(g, "法攻 " + Pet.magicAttack, 99, 0, x, contentY + 2 * Screen.lineHeight, 0, 5916720, false, 0);
            GameCore.drawText(g, "法防 " + Pet.magicDefense, 99, 0, x, contentY + 3 * Screen.lineHeight, 0, 5916720, false, 0);
            // The pet column divider is four characters in. paintStatDeltas draws the marker
            // labels and the food list to its right.
            final int diffX = x + Screen.charWidth * 4;
            GameCore.drawLine(g, diffX, contentY, diffX, contentY + Screen.lineHeight * visibleLines);
            final int diffX2 = diffX + 2;
            paintStatDeltas(g, diffX2 + 1, contentY);
        }
    }
    
    /**
     * Redraws the four combat labels with plus/minus markers from statDeltaSign, which appear only
     * in mode 1. It then draws a bevelled 49x20 window that scrolls through the food names, and a
     * "selected / total" count.
     */
    private static void paintStatDeltas(final Graphics g, int x, final int y) {
        int y2 = y + 1;
        // Because h is 0, every statDelta[...] * h term is zero. Labels sit at x+5 and markers at
        // x+3 plus three characters.
        final int h = 0;
        GameCore.drawText(g, "物攻", 99, 0, x + 5 - StatusPanel.statDelta[2] * h - StatusPanel.statDelta[3] * h, y2, 0, 5916720, false, 0);
        if (mode == 1) {
            if (StatusPanel.statDeltaSign[2] < 0) {
                paintMinusSign(g, x + 3 + Screen.charWidth * 3 - h - StatusPanel.statDelta[3] * h, y2);
            }
            else if (StatusPanel.statDeltaSign[2] > 0) {
                paintPlusSign(g, x + 3 + Screen.charWidth * 3 - StatusPanel.statDelta[3] * h, y2);
            }
        }
        y2 += Screen.lineHeight;
        GameCore.drawText(g, "物防", 99, 0, x + 5 - StatusPanel.statDelta[3] * h, y2, 0, 5916720, false, 0);
        if (mode == 1) {
            if (StatusPanel.statDeltaSign[3] < 0) {
                paintMinusSign(g, x + 3 + Screen.charWidth * 3 - h, y2);
            }
            else if (StatusPanel.statDeltaSign[3] > 0) {
                paintPlusSign(g, x + 3 + Screen.charWidth * 3 - h, y2);
            }
        }
        y2 += Screen.lineHeight;
        GameCore.drawText(g, "法攻", 99, 0, x + 5 - StatusPanel.statDelta[4] * h - StatusPanel.statDelta[5] * h, y2, 0, 5916720, false, 0);
        if (mode == 1) {
            if (StatusPanel.statDeltaSign[4] < 0) {
                paintMinusSign(g, x + 3 + Screen.charWidth * 3 - h - StatusPanel.statDelta[5] * h, y2);
            }
            else if (StatusPanel.statDeltaSign[4] > 0) {
                paintPlusSign(g, x + 3 + Screen.charWidth * 3 - h - StatusPanel.statDelta[5] * h, y2);
            }
        }
        y2 += Screen.lineHeight;
        GameCore.drawText(g, "法防", 99, 0, x + 5 - StatusPanel.statDelta[5] * h, y2, 0, 5916720, false, 0);
        if (mode == 1) {
            if (StatusPanel.statDeltaSign[5] < 0) {
                paintMinusSign(g, x + 3 + Screen.charWidth * 3 - h, y2);
            }
            else if (StatusPanel.statDeltaSign[5] > 0) {
                paintPlusSign(g, x + 3 + Screen.charWidth * 3 - h, y2);
            }
        }
        y2 += Screen.lineHeight;
        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        g.setColor(0);
        g.drawLine(x + 1, y2, x + 63, y2);
        final int butY = y + Screen.lineHeight * 2;
        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        g.setColor(16777215);
        // White 49x20 food-list window at (x+14, butY+44), with one-pixel edge lines in two
        // colours forming the bevel.
        g.fillRect(x + 14, butY + 44, 49, 20);
        g.setColor(6842472);
        g.drawLine(x + 13, butY + 43, x + 63, butY + 43);
        g.drawLine(x + 13, butY + 44, x + 13, butY + 63);
        g.setColor(16777215);
        g.drawLine(x + 63, butY + 44, x + 63, butY + 64);
        g.drawLine(x + 13, butY + 64, x + 62, butY + 64);
        // Food i is drawn at butY + scrollPos + i*lineHeight, clipped to the window. scrollPos
        // settles at 46 - petIndex*lineHeight, so the selected food lands at butY+46. Empty rows
        // (id 0) are skipped, but they still take up a line.
        for (int i = 0; i < Pet.foodItems.length; ++i) {
            if (Pet.foodItems[i][0] > 0) {
                // The name key is PetSkill.keys[id-1] plus ".name", looked up in GameCore.text.
                // Column 0 holds the 1-based id.
                GameCore.drawText(g, GameCore.text.get(PetSkill.keys[Pet.foodItems[i][0] - 1] + ".name"), 5, 20, x + 15, butY + StatusPanel.scrollPos + Screen.lineHeight * i, 1, x + 14, butY + 44, 49, 20, 8947848, false, 0);
            }
        }
        // Shows the selected position (petIndex+1) above a short line and the total
        // foodItems.length below it, as a fraction.
        GameCore.drawNumber(g, x - 7, butY + 46, StatusPanel.petIndex + 1, 0, 0);
        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        g.setColor(0);
        g.drawLine(x + 3, butY + 53, x + 10, butY + 53);
        GameCore.drawNumber(g, x - 4, butY + 54, Pet.foodItems.length, 0, 0);
    }
    
    /**
     * Per-frame work that does not depend on a key press. It performs the equip or discard
     * requested in dialogMode 2 or 3.
     */
    public static void update() {
        updateScroll();
        switch (dialogMode) {
            case 2: {
                // equipItem resets dialogMode only for types 1 to 7. For any other type,
                // dialogMode stays 2 and this runs again on each update.
                equipItem();
                break;
            }
            case 3: {
                clearItemSlot();
                break;
            }
        }
    }
    
    /**
     * Steps scrollTarget one line per call until scrollTarget + petIndex*lineHeight falls in [46,
     * 46+lineHeight). Each position value then closes half its gap, at least 1 pixel. Example:
     * lineHeight 14, petIndex 1, scrollPos 46 gives target 32, and scrollPos goes 39, 36, 34, 33,
     * 32.
     */
    private static void updateScroll() {
        if (scrollTarget + StatusPanel.petIndex * Screen.lineHeight < 46) {
            scrollTarget += Screen.lineHeight;
        }
        if (scrollTarget + StatusPanel.petIndex * Screen.lineHeight >= 46 + Screen.lineHeight) {
            scrollTarget -= Screen.lineHeight;
        }
        if (scrollPos < scrollTarget) {
            int diff = (scrollTarget - scrollPos) / 2;
            if (diff < 1) {
                diff = 1;
            }
            scrollPos += diff;
        }
        if (scrollPos > scrollTarget) {
            int diff = (scrollPos - scrollTarget) / 2;
            if (diff < 1) {
                diff = 1;
            }
            scrollPos -= diff;
        }
        // detailScroll eases toward feedCursor*14 in the same way.
        if (detailScroll < feedCursor * 14) {
            int diff = (feedCursor * 14 - detailScroll) / 2;
            if (diff < 1) {
                diff = 1;
            }
            detailScroll += diff;
        }
        if (detailScroll > feedCursor * 14) {
            int diff = (detailScroll - feedCursor * 14) / 2;
            if (diff < 1) {
                diff = 1;
            }
            detailScroll -= diff;
        }
    }
    
    /**
     * Input entry point: the active tab's handler reads GameCore.pressedKey and pressedRawKey and
     * changes this class's static state.
     */
    public static void updateTab() {
        switch (tabIndex) {
            case 0: {
                handleStatusTab();
                break;
            }
            case 1: {
                handleEquipTab();
                break;
            }
            case 2: {
                handleItemTab();
                break;
            }
            case 3: {
                handleSystemTab();
                break;
            }
        }
    }
    
    /**
     * Rebuilds the stat markers from the selected food. Column 1 marks row 2. Column 3 marks rows
     * 0, 3 and 5. Column 4 marks row 4. Column 5 marks row 1. Each sign follows the sign of its
     * column. Column 2 sets no marker. Fresh arrays clear the markers of the previous food.
     */
    private static void loadPetStats() {
        StatusPanel.statDelta = new int[6];
        StatusPanel.statDeltaSign = new int[6];
        if (Pet.foodItems[StatusPanel.petIndex][1] > 0) {
            StatusPanel.statDelta[2] = 1;
            StatusPanel.statDeltaSign[2] = 1;
        }
        else if (Pet.foodItems[StatusPanel.petIndex][1] < 0) {
            StatusPanel.statDelta[2] = 1;
            StatusPanel.statDeltaSign[2] = -1;
        }
        if (Pet.foodItems[StatusPanel.petIndex][3] > 0) {
            StatusPanel.statDelta[0] = 1;
            StatusPanel.statDeltaSign[0] = 1;
            StatusPanel.statDelta[3] = 1;
            StatusPanel.statDeltaSign[3] = 1;
            StatusPanel.statDelta[5] = 1;
            StatusPanel.statDeltaSign[5] = 1;
        }
        else if (Pet.foodItems[StatusPanel.petIndex][3] < 0) {
            StatusPanel.statDelta[0] = 1;
            StatusPanel.statDeltaSign[0] = -1;
            StatusPanel.statDelta[3] = 1;
            StatusPanel.statDeltaSign[3] = -1;
            StatusPanel.statDelta[5] = 1;
            StatusPanel.statDeltaSign[5] = -1;
        }
        if (Pet.foodItems[StatusPanel.petIndex][4] > 0) {
            StatusPanel.statDelta[4] = 1;
            StatusPanel.statDeltaSign[4] = 1;
        }
        else if (Pet.foodItems[StatusPanel.petIndex][4] < 0) {
            StatusPanel.statDelta[4] = 1;
            StatusPanel.statDeltaSign[4] = -1;
        }
        if (Pet.foodItems[StatusPanel.petIndex][5] > 0) {
            StatusPanel.statDelta[1] = 1;
            StatusPanel.statDeltaSign[1] = 1;
        }
        else if (Pet.foodItems[StatusPanel.petIndex][5] < 0) {
            StatusPanel.statDelta[1] = 1;
            StatusPanel.statDeltaSign[1] = -1;
        }
    }
    
    /**
     * Pet detail input. Fire opens the feed menu only when the selected food row has a nonzero id.
     * Left/right toggle shownPet, which hands input to handleStatInput on the next call. Up/down
     * move through the foods and refresh the markers.
     */
    private static void handlePetInput() {
        switch (GameCore.pressedKey) {
            case 8:
            case 53: {
                if (Pet.foodItems[StatusPanel.petIndex][0] > 0) {
                    mode = 2;
                    feedCursor = 0;
                    detailScroll = 0;
                    break;
                }
                break;
            }
            case 5:
            case 54: {
                ++shownPet;
                if (shownPet > 1) {
                    shownPet = 0;
                    break;
                }
                break;
            }
            case 2:
            case 52: {
                --shownPet;
                if (shownPet < 0) {
                    shownPet = 1;
                    break;
                }
                break;
            }
            case 6:
            case 56: {
                // petIndex is clamped, not wrapped. loadPetStats still runs at either end and
                // rebuilds the same markers.
                if (StatusPanel.petIndex < Pet.foodItems.length - 1) {
                    ++StatusPanel.petIndex;
                }
                loadPetStats();
                break;
            }
            case 1:
            case 50: {
                if (StatusPanel.petIndex > 0) {
                    --StatusPanel.petIndex;
                }
                loadPetStats();
                break;
            }
        }
        switch (GameCore.pressedRawKey) {
            // The right soft key clears the markers before returning to the player/pet chooser.
            case -7: {
                StatusPanel.statDelta = new int[6];
                StatusPanel.statDeltaSign = new int[6];
                mode = 0;
                break;
            }
        }
    }
    
    /**
     * Routes input by mode. Mode 3 just returns to mode 1 on the next call, so the "full" badge
     * stays for a single input step.
     */
    private static void handleStatusTab() {
        switch (mode) {
            case 0: {
                handleCategoryInput();
                break;
            }
            case 1: {
                if (shownPet == 0) {
                    handleStatInput();
                    break;
                }
                handlePetInput();
                break;
            }
            case 2: {
                handleFeedInput();
                break;
            }
            case 3: {
                cancel();
                break;
            }
        }
    }
    
    private static void cancel() {
        mode = 1;
    }
    
    /**
     * Feed menu. Confirm either applies the selected food or releases it, and both return to mode
     * 1. Up/down wrap between the two options, and the right soft key cancels.
     */
    private static void handleFeedInput() {
        switch (GameCore.pressedKey) {
            case 8:
            case 53: {
                switch (feedCursor) {
                    case 0: {
                        // Feeding would exceed the pet's hunger limit
                        if (Pet.hunger + Pet.foodItems[StatusPanel.petIndex][6] > Pet.maxHunger) {
                            mode = 3;
                            break;
                        }
                        System.out.println("petSprite.strength = " + Pet.strength);
                        // Columns 1 to 5 add to strength, agility, stamina, intellect and spirit.
                        // Each add is printed to standard output before and after.
                        Pet.strength += Pet.foodItems[StatusPanel.petIndex][1];
                        System.out.println("strength_Added = " + Pet.foodItems[StatusPanel.petIndex][1]);
                        System.out.println("petSprite.strength = " + Pet.strength + "\n");
                        System.out.println("petSprite.agility = " + Pet.agility);
                        Pet.agility += Pet.foodItems[StatusPanel.petIndex][2];
                        System.out.println("agility_Added = " + Pet.foodItems[StatusPanel.petIndex][2]);
                        System.out.println("petSprite.agility = " + Pet.agility + "\n");
                        System.out.println("petSprite.stamina = " + Pet.stamina);
                        Pet.stamina += Pet.foodItems[StatusPanel.petIndex][3];
                        System.out.println("stamina_Added = " + Pet.foodItems[StatusPanel.petIndex][3]);
                        System.out.println("petSprite.stamina = " + Pet.stamina + "\n");
                        System.out.println("petSprite.intellect = " + Pet.intellect);
                        Pet.intellect += Pet.foodItems[StatusPanel.petIndex][4];
                        System.out.println("intellect_Added = " + Pet.foodItems[StatusPanel.petIndex][4]);
                        System.out.println("petSprite.intellect = " + Pet.intellect + "\n");
                        System.out.println("petSprite.spirit = " + Pet.spirit);
                        Pet.spirit += Pet.foodItems[StatusPanel.petIndex][5];
                        System.out.println("spirit_Added = " + Pet.foodItems[StatusPanel.petIndex][5]);
                        System.out.println("petSprite.spirit = " + Pet.spirit + "\n");
                        // Negative food values can lower an attribute. Each one is clamped to a
                        // floor of 1.
                        if (Pet.strength < 1) {
                            Pet.strength = 1;
                        }
                        if (Pet.agility < 1) {
                            Pet.agility = 1;
                        }
                        if (Pet.stamina < 1) {
                            Pet.stamina = 1;
                        }
                        if (Pet.intellect < 1) {
                            Pet.intellect = 1;
                        }
                        if (Pet.spirit < 1) {
                            Pet.spirit = 1;
                        }
                        // Column 6 is the hunger cost. The whole row is then zeroed, including the
                        // id, so the food disappears from the list. Pet.recalcStats derives the
                        // pet's values from the new attributes.
                        Pet.hunger += Pet.foodItems[StatusPanel.petIndex][6];
                        for (int i = 0; i < Pet.foodItems[StatusPanel.petIndex].length; ++i) {
                            Pet.foodItems[StatusPanel.petIndex][i] = 0;
                        }
                        Pet.recalcStats();
                        mode = 1;
                        break;
                    }
                    case 1: {
                        // Releasing zeroes columns 0 to 5 only. The id goes to 0, so the row is
                        // skipped when drawn, but column 6 keeps its value.
                        for (int i = 0; i < 6; ++i) {
                            Pet.foodItems[StatusPanel.petIndex][i] = 0;
                        }
                        mode = 1;
                        break;
                    }
                }
                break;
            }
            case 1:
            case 50: {
                --feedCursor;
                if (feedCursor < 0) {
                    feedCursor = 1;
                }
                break;
            }
            case 6:
            case 56: {
                ++feedCursor;
                if (feedCursor > 1) {
                    feedCursor = 0;
                }
                break;
            }
        }
        switch (GameCore.pressedRawKey) {
            case -7: {
                mode = 1;
                break;
            }
        }
    }
    
    /**
     * Player attribute input: up/down wrap over the five rows. Confirm spends one potential point
     * on the selected attribute, and the right soft key returns to mode 0.
     */
    private static void handleStatInput() {
        switch (GameCore.pressedKey) {
            case 6:
            case 56: {
                ++statRow;
                if (statRow > 4) {
                    statRow = 0;
                    break;
                }
                break;
            }
            case 1:
            case 50: {
                --statRow;
                if (statRow < 0) {
                    statRow = 4;
                    break;
                }
                break;
            }
            case 8:
            case 53: {
                if (Game.potential > 0) {
                    switch (statRow) {
                        case 0: {
                            if (Game.potential > 0) {
                                // The attribute is raised and Game.updateAttributes runs before
                                // the point is deducted. The outer and inner potential checks
                                // together ensure no point is spent below zero.
                                ++Game.strength;
                                Game.updateAttributes();
                                --Game.potential;
                                break;
                            }
                            break;
                        }
                        case 1: {
                            if (Game.potential > 0) {
                                ++Game.agility;
                                Game.updateAttributes();
                                --Game.potential;
                                break;
                            }
                            break;
                        }
                        case 2: {
                            if (Game.potential > 0) {
                                ++Game.stamina;
                                Game.updateAttributes();
                                --Game.potential;
                                break;
                            }
                            break;
                        }
                        case 3: {
                            if (Game.potential > 0) {
                                ++Game.intellect;
                                Game.updateAttributes();
                                --Game.potential;
                                break;
                            }
                            break;
                        }
                        case 4: {
                            if (Game.potential > 0) {
                                ++Game.spirit;
                                Game.updateAttributes();
                                --Game.potential;
                                break;
                            }
                            break;
                        }
                    }
                    break;
                }
                break;
            }
        }
        switch (GameCore.pressedRawKey) {
            case -7: {
                mode = 0;
                break;
            }
        }
    }
    
    /**
     * Chooser input. handleCursorKeys runs first, so left/right change tabs and the soft key
     * closes the panel. Up/down toggle between player and pet, and fire opens the detail dialog
     * for the chosen one.
     */
    private static void handleCategoryInput() {
        handleCursorKeys();
        switch (GameCore.pressedKey) {
            case 6:
            case 56: {
                ++shownPet;
                if (shownPet > 1) {
                    shownPet = 0;
                    break;
                }
                break;
            }
            case 1:
            case 50: {
                --shownPet;
                if (shownPet < 0) {
                    shownPet = 1;
                    break;
                }
                break;
            }
            case 8:
            case 53: {
                mode = 1;
                break;
            }
        }
    }
    
    /**
     * Only subTab 0 has a handler. For any other value, keys on this tab do nothing.
     */
    private static void handleEquipTab() {
        switch (subTab) {
            case 0: {
                handleEquipSlotInput();
                break;
            }
        }
    }
    
    /**
     * Equipment tab input: tab switching and closing through handleCursorKeys, plus up/down
     * wrapping over the three slots.
     */
    private static void handleEquipSlotInput() {
        handleCursorKeys();
        switch (GameCore.pressedKey) {
            case 6:
            case 56: {
                ++equipSlot;
                if (equipSlot > 2) {
                    equipSlot = 0;
                    break;
                }
                break;
            }
            case 1:
            case 50: {
                --equipSlot;
                if (equipSlot < 0) {
                    equipSlot = 2;
                    break;
                }
                break;
            }
        }
    }
    
    private static void handleItemTab() {
        switch (dialogMode) {
            case 0: {
                handleItemInput();
                break;
            }
            case 1: {
                handleConfirmInput();
                break;
            }
        }
    }
    
    private static void clearItemSlot() {
        // Puts a new empty Item in the slot instead of null, so the list and detail painting still
        // find an object there.
        Game.inventory[itemCursor] = new Item();
        dialogMode = 0;
    }
    
    /**
     * List navigation moves itemCursor and scrollOffset together, and scrollOffset stays between 0
     * and visibleRows-1. Confirm opens the action menu only for a non-null item with level above
     * 0.
     */
    private static void handleItemInput() {
        handleCursorKeys();
        switch (GameCore.pressedKey) {
            case 8:
            case 53: {
                if (Game.inventory[itemCursor] != null && Game.inventory[itemCursor].level > 0) {
                    setDialog(1);
                    break;
                }
                break;
            }
            case 6:
            case 56: {
                // Example: visibleRows 5, scrollOffset 4. Pressing down moves itemCursor only, so
                // the window scrolls by one. Passing the last item resets both values to 0.
                ++itemCursor;
                if (scrollOffset < visibleRows - 1) {
                    ++scrollOffset;
                }
                if (itemCursor >= Game.inventory.length) {
                    itemCursor = 0;
                    scrollOffset = 0;
                    break;
                }
                break;
            }
            case 1:
            case 50: {
                --itemCursor;
                if (scrollOffset > 0) {
                    --scrollOffset;
                }
                // Wrapping up from the first item selects the last one and puts it on the bottom
                // row, showing the last visibleRows items.
                if (itemCursor < 0) {
                    itemCursor = (byte)(Game.inventory.length - 1);
                    scrollOffset = (byte)(visibleRows - 1);
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Action menu input: up/down wrap over the two options, and the right soft key closes the
     * menu. Confirm records the request in dialogMode, and update() carries it out.
     */
    private static void handleConfirmInput() {
        switch (GameCore.pressedKey) {
            case 6:
            case 56: {
                ++confirmCursor;
                if (confirmCursor > 1) {
                    confirmCursor = 0;
                    break;
                }
                break;
            }
            case 1:
            case 50: {
                --confirmCursor;
                if (confirmCursor < 0) {
                    confirmCursor = 1;
                    break;
                }
                break;
            }
            case 8:
            case 53: {
                switch (confirmCursor) {
                    case 0: {
                        // Equip is offered only for types up to 7. Other items leave the menu
                        // open.
                        if (Game.inventory[itemCursor].type <= 7) {
                            setDialog(2);
                        }
                        break;
                    }
                    case 1: {
                        setDialog(3);
                        break;
                    }
                }
                break;
            }
        }
        switch (GameCore.pressedRawKey) {
            case -7: {
                dialogMode = 0;
                break;
            }
        }
    }
    
    /**
     * Swaps the selected inventory item with the equipped item in its slot: types 1 to 3 go to
     * slot 0, 4 and 5 to slot 1, 6 and 7 to slot 2. The previous equipment lands in the same
     * inventory cell. Game.updateEquipment then runs and the dialog closes.
     */
    private static void equipItem() {
        final Item item = Game.inventory[itemCursor];
        Item item2 = null;
        switch (item.type) {
            case 1:
            case 2:
            case 3: {
                item2 = Game.equipment[0];
                Game.equipment[0] = Game.inventory[itemCursor];
                Game.inventory[itemCursor] = item2;
                Game.updateEquipment();
                dialogMode = 0;
                break;
            }
            case 4:
            case 5: {
                item2 = Game.equipment[1];
                Game.equipment[1] = Game.inventory[itemCursor];
                Game.inventory[itemCursor] = item2;
                Game.updateEquipment();
                System.out.println("exchange item down: name:" + Game.inventory[itemCursor].displayName);
                dialogMode = 0;
                break;
            }
            case 6:
            case 7: {
                item2 = Game.equipment[2];
                Game.equipment[2] = Game.inventory[itemCursor];
                Game.inventory[itemCursor] = item2;
                Game.updateEquipment();
                dialogMode = 0;
                break;
            }
        }
    }
    
    /**
     * Central way into the item dialogs. Entering state 1 resets confirmCursor and entering state
     * 2 resets useCursor, so a menu always opens on its first option.
     */
    private static void setDialog(final int mode) {
        switch (mode) {
            case 0: {
                dialogMode = 0;
                break;
            }
            case 1: {
                dialogMode = 1;
                confirmCursor = 0;
                break;
            }
            case 2: {
                dialogMode = 2;
                useCursor = 0;
                break;
            }
            case 3: {
                dialogMode = 3;
                break;
            }
        }
    }
    
    private static void handleSystemTab() {
        switch (pageMode) {
            case 0: {
                handleSystemInput();
                break;
            }
            case 1: {
                handleHelpInput();
                break;
            }
            case 2: {
                handleSettingsInput();
                break;
            }
        }
    }
    
    /**
     * While help is shown, every key except the right soft key goes to MainMenu.updateHelp. The
     * soft key returns to the system menu.
     */
    private static void handleHelpInput() {
        switch (GameCore.pressedRawKey) {
            case -7: {
                pageMode = 0;
                break;
            }
            default: {
                MainMenu.updateHelp();
                break;
            }
        }
    }
    
    /**
     * System menu: tab keys through handleCursorKeys, up/down wrapping over four rows, and confirm
     * to pick one.
     */
    private static void handleSystemInput() {
        handleCursorKeys();
        switch (GameCore.pressedKey) {
            case 6:
            case 56: {
                ++menuCursor;
                if (menuCursor > 3) {
                    menuCursor = 0;
                    break;
                }
                break;
            }
            case 1:
            case 50: {
                --menuCursor;
                if (menuCursor < 0) {
                    menuCursor = 3;
                    break;
                }
                break;
            }
            case 8:
            case 53: {
                switch (menuCursor) {
                    case 0: {
                        // "Return to game" queues the same action that the soft key uses in
                        // handleCursorKeys, with the coordinates saved by open().
                        ActionQueue.add(7, 0, lastX, lastY);
                        break;
                    }
                    case 1: {
                        pageMode = 1;
                        break;
                    }
                    case 2: {
                        pageMode = 2;
                        break;
                    }
                    case 3: {
                        // Exit: runs the garbage collector, frees GameCore resources and exits
                        // through the midlet, ignoring any exception. It then queues action 7 with
                        // arguments 2 and 0, also ignoring failures.
                        try {
                            System.gc();
                            GameCore.freeResources();
                            GameCore.exitGame(GameCore.midlet);
                        }
                        catch (Exception ex) {}
                        try {
                            ActionQueue.add(7, 0, 2, 0);
                            break;
                        }
                        catch (Exception ex2) {
                            break;
                        }
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Same pattern as the help page: the right soft key returns to page 0, and every other key
     * goes to MainMenu.updateSettings.
     */
    private static void handleSettingsInput() {
        switch (GameCore.pressedRawKey) {
            case -7: {
                pageMode = 0;
                break;
            }
            default: {
                MainMenu.updateSettings();
                break;
            }
        }
    }
    
    // Left/right (or keys 4/6) switch tabs; the right soft key (-7) closes the panel
    private static void handleCursorKeys() {
        // Called only from the top-level handlers (chooser, equipment slots, item list, system
        // menu), so tab switching and closing are unavailable while a detail dialog, option menu
        // or sub-page is open.
        switch (GameCore.pressedKey) {
            case 5:
            case 54: {
                ++tabIndex;
                // tabIndex is a signed byte, so decrementing from 0 gives -1, which the check
                // below wraps to 3.
                if (tabIndex > 3) {
                    tabIndex = 0;
                    break;
                }
                break;
            }
            case 2:
            case 52: {
                --tabIndex;
                if (tabIndex < 0) {
                    tabIndex = 3;
                    break;
                }
                break;
            }
        }
        switch (GameCore.pressedRawKey) {
            case -7: {
                ActionQueue.add(7, 0, lastX, lastY);
                break;
            }
        }
    }
}

/*
 * Runs the in-game shop as a static state machine that the game loop drives through three entry
 * points: paint draws, tick dispatches per-frame updates and handleInput reacts to the last key.
 * The top-level state selects the main menu, one of four paid flows or a notice. Each paid flow
 * has its own sub-state, and it moves from a confirm or list view to a paying view once a new
 * SmsPurchase is stored in GameCore.purchase and starts sending. While paying, any confirm or soft
 * key polls that purchase. At state 2 the flow applies its effect, resets the purchase, returns to
 * the main menu and puts Item.createRandom() into the first free bag slot. At state 3 it only
 * resets and returns. init must run before painting, because it loads the text resource that the
 * main menu and confirm dialogs read.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 商城界面控制器。
 *
 * 提供四个选项：购买金币、重置属性点、扩大包裹、重新随机装备属性。
 * 每个选项都通过 {@link SmsPurchase} 完成短信扣费，扣费成功后执行对应效果，
 * 并在背包的第一个空位放入一件 {@link Item#createRandom()} 生成的物品。
 *
 * <p>Shop UI surface with four paid options (gold, attribute point reset,
 * bag expansion, stat re-roll). Each option runs an SMS payment through
 * {@link GameCore#purchase}; a cancelled payment returns to the shop main menu.</p>
 */
public class ShopScreen {
    // 状态机常量 / state-machine constants
    static final byte STATE_MAIN = 0;
    static final byte STATE_BUY = 1;
    /**
     * Sub-state values restart at 0 for every flow, so a value only has meaning together with the
     * top-level state that owns it.
     */
    static final byte buyState_CONFIRM = 0;
    static final byte buyState_PAYING = 1;
    static final byte buyState_SUCCESS = 2;
    static final byte STATE_RESET = 4;
    static final byte resetState_CONFIRM = 0;
    static final byte resetState_PAYING = 1;
    static final byte resetState_SUCCESS = 2;
    static final byte STATE_EXPAND = 5;
    static final byte expandState_CONFIRM = 0;
    static final byte expandState_PAYING = 1;
    static final byte expandState_SUCCESS = 2;
    static final byte STATE_EQUIP = 6;
    static final byte equipState_LIST = 0;
    static final byte equipState_PAYING = 1;
    static final byte equipState_SUCCESS = 2;
    static final byte STATE_DOUBLE_NOTICE = 14;

    // 通用 UI 状态 / generic UI state
    private static byte state;
    /**
     * Only the sub-state that matches the current top-level state is read, and each open method
     * resets its own sub-state to its first value.
     */
    private static byte resetState;
    private static byte expandState;
    private static byte equipState;
    private static byte buyState;

    // 离开商城时传回的参数 / arguments passed back when leaving the shop
    private static int originX;
    private static int originY;

    // 重新随机属性列表的光标 / cursor of the re-roll item list
    private static byte equipPick;
    private static byte equipIndex;
    private static byte equipRow;

    // 主菜单光标 / main menu cursor
    private static byte mainIndex;
    private static byte mainRow;

    /**
     * Recomputed on every paint from the screen metrics. Cursor code reads the last painted value,
     * so input that arrives before the first paint sees the default 0.
     */
    private static int visibleRows;
    private static TextResource text;
    /**
     * Captured by openExpand before payment: the current size and the size one 16-slot page
     * larger.
     */
    private static int newBagSize;
    private static int oldBagSize;
    /**
     * Built by openReroll with the three equipment slots first, which may be null, followed by the
     * qualifying bag items.
     */
    public static Item[] rerollItems;
    /**
     * Item chosen when the payment starts; on success it is replaced by the value that
     * Item.rerollStat returns.
     */
    private static Item rerollTarget;
    private static String shopInfo;

    /**
     * Saves the return coordinates, then loads the gold animation, the shop text and the equipment
     * images that StatusPanel uses for item slots.
     */
    public static void init(int scrX, int scrY) {
        originX = scrX;
        originY = scrY;
        ActionQueue.process();
        // The animation is created only when absent, so later visits reuse the shared instance.
        if (GameScene.goldAnimation == null) {
            GameScene.goldAnimation = new AniAnimation("/gold.ani");
        }
        // Reloaded on every call. drawMain, drawInfo, drawConfirm and the gold success popup all
        // read from it.
        text = new TextResource("/store.txt");
        ActionQueue.process();
        ActionQueue.process();
        shopInfo = "这里所有令人心动的商品，只需花费少量金币即可购买，现在还有优惠哦～，买100金币立即就加送20，只要2元钱！只需发送1条短信，2元/条，共2元(不含通讯费)。立即行动吧!客服电话：010-55501234";
        // localize returns its argument unchanged, so the text stays exactly as written above.
        shopInfo = localize(shopInfo);
        StatusPanel.equipImage = ImageLoader.loadImage("/equip.png");
        StatusPanel.equipIcon = ImageLoader.loadImage("/equip_Icon.png");
        StatusPanel.equipShadow = ImageLoader.loadImage("/equip_Shadow.png");
        StatusPanel.stoneIcon = ImageLoader.loadImage("/stone_Small.png");
    }

    /**
     * Scans from index 0 and returns the first slot that is null or holds an item of level 0 or
     * less, or -1 when no slot qualifies. Example: a bag of [level 3, level 0, null] gives 1.
     * Level 0 or less counts as free, which is the inverse of the filter openReroll uses for real
     * items.
     */
    public static int findEmptySlot() {
        int result = -1;
        for (int index = 0; index < Game.inventory.length; index++) {
            if (Game.inventory[index] == null) {
                result = index;
                break;
            }
            if (Game.inventory[index].level <= 0) {
                result = index;
                break;
            }
        }
        return result;
    }

    private static void openReset() {
        state = STATE_RESET;
        resetState = resetState_CONFIRM;
    }

    private static void openExpand() {
        // Example: a bagSize of 32 gives an oldBagSize of 32 and a newBagSize of 48.
        oldBagSize = GameCore.bagSize;
        newBagSize = GameCore.bagSize + 16;
        state = STATE_EXPAND;
        expandState = expandState_CONFIRM;
    }

    private static void openBuy() {
        state = STATE_BUY;
        buyState = buyState_CONFIRM;
    }

    /** 列出三件已装备物品和背包中类型不超过 7 的物品。 */
    private static void openReroll() {
        // Makes two passes: the first counts qualifying bag items so the array can be sized
        // exactly, and the second fills it. Example: 5 bag items of level above 0 and type 7 or
        // less give an array of 8, with equipment at 0 to 2 and bag items at 3 to 7 in bag order.
        int count = 0;
        int next = 0;
        for (int indexA = 0; indexA < Game.inventory.length; indexA++) {
            if (Game.inventory[indexA] != null && Game.inventory[indexA].level > 0 && Game.inventory[indexA].type <= 7) {
                count++;
            }
        }
        // Three entries are always added for the equipment slots, even when a slot is empty, so
        // list entries can be null.
        count += 3;
        rerollItems = new Item[count];
        for (int indexB = 0; indexB < 3; indexB++) {
            rerollItems[next] = Game.equipment[indexB];
            next++;
        }
        for (int indexC = 0; indexC < Game.inventory.length; indexC++) {
            if (Game.inventory[indexC] != null && Game.inventory[indexC].level > 0 && Game.inventory[indexC].type <= 7) {
                rerollItems[next] = Game.inventory[indexC];
                next++;
            }
        }
        state = STATE_EQUIP;
        equipState = equipState_LIST;
        // The cursor starts at the top and ItemDetail.scroll returns to 0 each time the list
        // opens.
        equipPick = 0;
        equipIndex = 0;
        equipRow = 0;
        ItemDetail.scroll = 0;
    }

    public static void paint(Graphics g) {
        GameCore.drawBackground(g, Screen.width, Screen.height);
        int startY = Screen.top;
        // startY equals Screen.top, so this reduces to (contentHeight - 24 - lineHeight - 5 *
        // lineHeight - 2) / lineHeight. Example: a contentHeight of 200 and a lineHeight of 16
        // give 78 / 16 = 4 rows. Integer division rounds down, so a short screen can give 0 or
        // fewer rows.
        visibleRows = (Screen.contentHeight - (startY + 24 + Screen.lineHeight - Screen.top)
                - (Screen.lineHeight * 5 + 2)) / Screen.lineHeight;
        // drawTitle returns the y just below the title bar plus a 6-pixel gap. drawMain starts
        // there, popups centre themselves on the screen and the re-roll list starts from
        // Screen.top.
        int startY2 = drawTitle(g, startY);
        switch (state) {
            case STATE_MAIN:
                drawMain(g, startY2);
                break;
            case STATE_BUY:
                drawBuy(g);
                break;
            case STATE_RESET:
                drawReset(g);
                break;
            case STATE_EXPAND:
                drawExpand(g);
                break;
            case STATE_EQUIP:
                drawReroll(g, startY2);
                break;
            case STATE_DOUBLE_NOTICE:
                drawDoubleNotice(g);
                break;
        }
    }

    /**
     * 已双倍提示弹窗。
     * Notice shown when trying to buy gold while gold is already doubled.
     *
     * @param g Graphics context / 图形上下文
     */
    private static void drawDoubleNotice(Graphics g) {
        // The box is 7 characters wide and 2 lines tall, centred on the screen. Example: a width
        // of 240 and a charWidth of 12 give w = 84 and x = 120 - 42 = 78.
        int w = Screen.charWidth * 7;
        int h = Screen.lineHeight * 2;
        int x = Screen.width / 2 - w / 2;
        int y = Screen.height / 2 - h / 2;
        GameCore.drawBox(g, x, y, w, h);
        GameCore.drawText(g, "已经是双倍啦$不能再次双倍~", 99, 0, x + 1, y + 1, 0, 5916720, false, 0);
        GameCore.drawLeftKey(g);
        GameCore.drawRightKey(g);
    }

    private static void drawBuy(Graphics g) {
        switch (buyState) {
            case buyState_CONFIRM:
                drawConfirm(g);
                break;
            case buyState_PAYING:
                GameCore.purchase.drawStatus(g);
                break;
            case buyState_SUCCESS:
                int w = Screen.charWidth * 6;
                int h = Screen.lineHeight * 2;
                int x = Screen.width / 2 - w / 2;
                int y = Screen.height / 2 - h / 2;
                GameCore.drawBox(g, x, y, w, h);
                // mainIndex names the bought option, and it cannot change inside this flow because
                // only handleMain moves it.
                GameCore.drawText(g, "恭喜获得$" + text.getStrings("mainSelection")[mainIndex], 99, 0, x + 1, y + 1, 0, 5916720, false, 0);
                GameCore.drawLeftKey(g);
                GameCore.drawRightKey(g);
                break;
        }
    }

    private static void drawExpand(Graphics g) {
        switch (expandState) {
            case expandState_CONFIRM:
                drawConfirm(g);
                break;
            case expandState_PAYING:
                GameCore.purchase.drawStatus(g);
                break;
            case expandState_SUCCESS:
                int w = Screen.charWidth * 6;
                int h = Screen.lineHeight * 2;
                int x = Screen.width / 2 - w / 2;
                int y = Screen.height / 2 - h / 2;
                GameCore.drawBox(g, x, y, w, h);
                // The box is 6 characters wide, while the text limit passed to drawText is 4.
                GameCore.drawText(g, "恭喜获得扩大包裹", 4, 0, x + 1, y + 1, 0, 5916720, false, 0);
                GameCore.drawLeftKey(g);
                GameCore.drawRightKey(g);
                break;
        }
    }

    private static void drawReset(Graphics g) {
        switch (resetState) {
            case resetState_CONFIRM:
                drawConfirm(g);
                break;
            case resetState_PAYING:
                GameCore.purchase.drawStatus(g);
                break;
            case resetState_SUCCESS:
                GameCore.drawMessage(g, "已成功重置属性点");
                GameCore.drawLeftKey(g);
                GameCore.drawRightKey(g);
                break;
        }
    }

    /** 购买确认弹窗，显示当前选中的主菜单项。 */
    private static void drawConfirm(Graphics g) {
        int w = Screen.charWidth * 7;
        int h = Screen.lineHeight * 2;
        int x = Screen.width / 2 - w / 2;
        int y = Screen.height / 2 - h / 2;
        GameCore.drawBox(g, x, y, w, h);
        GameCore.drawText(g, text.get("confirm"), 5, 0, x + 1, y + 1, 0, 5916720, false, 0);
        // mainIndex must stay within 0 to 3, the range handleMain keeps, to index mainSelection.
        GameCore.drawText(g, text.getStrings("mainSelection")[mainIndex], 99, 0, x + 1, y + 1 + Screen.lineHeight, 0, 5916720, false, 0);
        GameCore.drawLeftKey(g);
        GameCore.drawRightKey(g);
    }

    private static void drawInfo(Graphics g, int id, int scrX, int scrY, int interval) {
        // The key is built from the option index, so main option 2 reads "info2". The pixel width
        // is divided by charWidth to give drawText a character count.
        String str = text.get("info" + id);
        GameCore.drawText(g, str, interval / Screen.charWidth, 0, scrX, scrY, 0, 5916720, false, 0);
    }

    public static String localize(String in) {
        return in;
    }

    private static int drawTitle(Graphics g, int startY) {
        GameCore.drawBox(g, Screen.left, startY, Screen.contentWidth, Screen.lineHeight, "");
        GameCore.drawText(g, "商城", 99, 0, Screen.left + 1, startY, 0, 5916720, false, 0);
        // Resets the clip to the whole screen before the content below is drawn.
        g.setClip(0, 0, Screen.width, Screen.height);
        return startY + Screen.lineHeight + 6;
    }

    private static void drawMain(Graphics g, int startY) {
        // The left box holds visibleRows option rows, and the 7-pixel box beside it holds the
        // scroll bar.
        GameCore.drawBox(g, Screen.left, startY, Screen.contentWidth - 8, visibleRows * Screen.lineHeight, "");
        GameCore.drawBox(g, Screen.left + (Screen.contentWidth - 7), startY, 7, visibleRows * Screen.lineHeight, "");
        GameCore.drawScrollBar(g, Screen.left + (Screen.contentWidth - 7) + 3, startY + 2, visibleRows * Screen.lineHeight - 4);
        GameCore.drawSelection(g, Screen.left, startY + mainRow * Screen.lineHeight, Screen.contentWidth - 8, Screen.lineHeight, state, 0, false, true);
        String[] mainSelection = text.getStrings("mainSelection");
        for (int row = 0; row < visibleRows; row++) {
            // Rows past the fourth option stay blank. The top row shows option mainIndex -
            // mainRow.
            if (row + (mainIndex - mainRow) < mainSelection.length) {
                drawMainEntry(g, row + (mainIndex - mainRow), mainSelection[row + (mainIndex - mainRow)], startY + row * Screen.lineHeight);
            }
        }
        // The info box fills the space from just under the list to the bottom of the content area.
        startY += visibleRows * Screen.lineHeight + 1;
        GameCore.drawBox(g, Screen.left, startY, Screen.contentWidth, Screen.contentHeight - (startY - Screen.top), "");
        startY++;
        drawInfo(g, mainIndex, Screen.left + 1, startY, Screen.contentWidth - 6);
        GameCore.drawRightKey(g);
    }

    private static void drawMainEntry(Graphics g, int recordID, String label, int scrY) {
        GameCore.drawText(g, label, 99, 20, Screen.left + 2, scrY, 0, 5916720, false, 0);
    }

    private static void drawReroll(Graphics g, int startY) {
        switch (equipState) {
            case equipState_LIST:
                // The list is positioned from Screen.top rather than from the startY received from
                // paint.
                drawRerollList(g, Screen.top);
                break;
            case equipState_PAYING:
                GameCore.purchase.drawStatus(g);
                break;
            case equipState_SUCCESS:
                int w = Screen.charWidth * 8;
                int h = Screen.lineHeight * 2;
                int x = Screen.width / 2 - w / 2;
                int y = Screen.height / 2 - h / 2;
                GameCore.drawBox(g, x, y, w, h);
                GameCore.drawText(g, "恭喜获得", 4, 0, x + 1, y + 1, 0, 5916720, false, 0);
                GameCore.drawLeftKey(g);
                GameCore.drawRightKey(g);
                break;
        }
    }

    private static void drawRerollList(Graphics g, int startY) {
        // A height of 20 moves the list down from the top, and the same value is handed to
        // StatusPanel.paintItemSlot.
        int height = 20;
        startY += height;
        GameCore.drawBox(g, Screen.left, startY, Screen.contentWidth, Screen.lineHeight, "");
        g.setClip(0, 0, Screen.width, Screen.height);
        // The numeric addition runs before the string join, so an equipIndex of 2 in an 8-item
        // list prints 3/8.
        GameCore.drawText(g, equipIndex + 1 + "/" + rerollItems.length, 99, 24, Screen.left + Screen.contentWidth - 1, startY, 0, 5916720, false, 0);
        startY += Screen.lineHeight + 1;
        GameCore.drawBox(g, Screen.left, startY, Screen.contentWidth - 8, visibleRows * Screen.lineHeight, "");
        GameCore.drawBox(g, Screen.left + (Screen.contentWidth - 7), startY, 7, visibleRows * Screen.lineHeight, "");
        GameCore.drawSelection(g, Screen.left, startY + equipRow * Screen.lineHeight, Screen.contentWidth - 8, Screen.lineHeight, equipState, 0, false, true);
        for (int row = 0; row < visibleRows; row++) {
            if (row + (equipIndex - equipRow) < rerollItems.length) {
                // Empty equipment slots and items without a displayName leave their row blank.
                if (rerollItems[row + (equipIndex - equipRow)] != null) {
                    String result = rerollItems[row + (equipIndex - equipRow)].displayName;
                    if (result != null) {
                        GameCore.drawText(g, result, 99, 0, Screen.left + 1, startY + row * Screen.lineHeight, 0, 5916720, false, 0);
                    }
                }
            }
        }
        startY += visibleRows * Screen.lineHeight + 1;
        GameCore.drawBox(g, Screen.left, startY, Screen.contentWidth, Screen.contentHeight - (startY - Screen.top), "");
        startY++;
        // The detail panel shows the entry under equipIndex, which is null when that entry is an
        // empty equipment slot.
        StatusPanel.paintItemSlot(g, Screen.left + 1, startY, Screen.contentWidth, Screen.contentHeight - (startY - Screen.top), rerollItems[equipIndex], height);
    }

    public static void tick() {
        // Per-frame work exists only for the reset, expand and re-roll flows; the main menu, buy
        // and notice views change only on input.
        switch (state) {
            case STATE_RESET:
                updateReset();
                break;
            case STATE_EXPAND:
                updateExpand();
                break;
            case STATE_EQUIP:
                updateReroll();
                break;
        }
    }

    private static void updateExpand() {
    }

    private static void updateReset() {
    }

    private static void updateReroll() {
    }

    public static void handleInput() {
        // Every handler reads GameCore.pressedKey for game actions and keypad keys, and
        // GameCore.pressedRawKey for soft keys, so either kind can trigger the same action.
        switch (state) {
            case STATE_MAIN:
                handleMain();
                break;
            case STATE_BUY:
                handleBuy();
                break;
            case STATE_RESET:
                handleReset();
                break;
            case STATE_EXPAND:
                handleExpand();
                break;
            case STATE_EQUIP:
                handleReroll();
                break;
            case STATE_DOUBLE_NOTICE:
                handleDoubleNotice();
                break;
        }
    }

    // 软键：-6 确认，-7 返回 / soft keys: -6 confirms, -7 goes back
    private static void handleDoubleNotice() {
        // Any confirm key or either soft key closes the notice and returns to the main menu.
        switch (GameCore.pressedKey) {
            case Canvas.FIRE:
            case Canvas.KEY_NUM5:
                state = STATE_MAIN;
                break;
        }
        switch (GameCore.pressedRawKey) {
            case -7:
            case -6:
                state = STATE_MAIN;
                break;
        }
    }

    private static void handleBuy() {
        switch (buyState) {
            case buyState_CONFIRM:
                handleBuyConfirm();
                break;
            case buyState_PAYING:
                // In the paying view, FIRE, 5 and both soft keys only poll the purchase. Nothing
                // changes until the purchase state reaches 2 or 3.
                boolean isPay = false;
                switch (GameCore.pressedKey) {
                    case Canvas.FIRE:
                    case Canvas.KEY_NUM5:
                        isPay = true;
                        break;
                }
                switch (GameCore.pressedRawKey) {
                    case -7:
                    case -6:
                        isPay = true;
                        break;
                }
                // On state 2, goldDoubled is set and the game is saved, and the random item is
                // placed only after that save.
                if (isPay) if (GameCore.purchase.state == 2) {
                    GameCore.goldDoubled = true;
                    GameCore.saveGame();
                    state = STATE_MAIN;
                    GameCore.purchase.resetState();
                    // Both calls return the same index because nothing changes between them. When
                    // the bag has no free slot, no item is added.
                    if (findEmptySlot() > -1) Game.inventory[findEmptySlot()] = Item.createRandom();
                } else if (GameCore.purchase.state == 3) {
                    state = STATE_MAIN;
                    GameCore.purchase.resetState();
                }
                break;
        }
    }

    private static void handleReroll() {
        switch (equipState) {
            case equipState_LIST:
                handleRerollList();
                break;
            case equipState_PAYING:
                boolean isPay = false;
                switch (GameCore.pressedKey) {
                    case Canvas.FIRE:
                    case Canvas.KEY_NUM5:
                        isPay = true;
                        break;
                }
                switch (GameCore.pressedRawKey) {
                    case -7:
                    case -6:
                        isPay = true;
                        break;
                }
                // On state 2, the chosen item is passed through Item.rerollStat, equipment is
                // updated, and GameCore goes back to its previous state while this screen resets
                // to the main menu.
                if (isPay) if (GameCore.purchase.state == 2) {
                    rerollTarget = Item.rerollStat(rerollTarget);
                    for (int i = 0; i < 3; i++) Game.updateEquipment();
                    GameCore.setState(GameCore.previousState);
                    state = STATE_MAIN;
                    GameCore.purchase.resetState();
                    if (findEmptySlot() > -1) Game.inventory[findEmptySlot()] = Item.createRandom();
                } else if (GameCore.purchase.state == 3) {
                    state = STATE_MAIN;
                    GameCore.purchase.resetState();
                }
                break;
        }
    }

    private static void handleRerollList() {
        // The cursor moves first, and then the same key press is checked for confirm or back.
        moveRerollCursor();
        switch (GameCore.pressedKey) {
            case Canvas.FIRE:
            case Canvas.KEY_NUM5:
                // The pick is checked again with the level and type filter that openReroll applied
                // only to bag items, so empty equipment slots are rejected here.
                if (rerollItems[equipPick] != null && rerollItems[equipPick].level > 0 && rerollItems[equipPick].type <= 7) {
                    equipState = equipState_PAYING;
                    // A new SmsPurchase replaces any earlier one before sending starts, so polling
                    // always sees this payment.
                    GameCore.purchase = new SmsPurchase();
                    GameCore.purchase.startSending();
                    rerollTarget = rerollItems[equipPick];
                    equipState = equipState_PAYING;
                }
                break;
        }
        switch (GameCore.pressedRawKey) {
            case -7:
                state = STATE_MAIN;
                break;
            case -6:
                if (rerollItems[equipPick] != null && rerollItems[equipPick].level > 0 && rerollItems[equipPick].type <= 7) {
                    equipState = equipState_PAYING;
                    GameCore.purchase = new SmsPurchase();
                    GameCore.purchase.startSending();
                    rerollTarget = rerollItems[equipPick];
                    equipState = equipState_PAYING;
                }
                break;
        }
    }

    private static void moveRerollCursor() {
        // Both ends wrap. Example with 8 items and 4 visible rows: up from index 0 goes to index 7
        // on row 3, and down from index 7 goes to index 0 on row 0.
        switch (GameCore.pressedKey) {
            case Canvas.UP:
            case Canvas.KEY_NUM2:
                equipIndex--;
                equipPick--;
                if (equipPick < 0) equipPick = (byte) (rerollItems.length - 1);
                // The row moves only while it can stay on screen. Once it reaches an edge,
                // equipIndex keeps changing while equipRow stays put, so the window scrolls.
                if (equipRow > 0) equipRow--;
                if (equipIndex < 0) {
                    equipIndex = (byte) (rerollItems.length - 1);
                    if (visibleRows < rerollItems.length) equipRow = (byte) (visibleRows - 1);
                    else equipRow = (byte) (rerollItems.length - 1);
                }
                break;
            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
                equipIndex++;
                equipPick++;
                if (equipPick >= rerollItems.length) equipPick = 0;
                if (equipRow < visibleRows - 1) equipRow++;
                if (equipIndex >= rerollItems.length) {
                    equipIndex = 0;
                    equipRow = 0;
                }
                break;
        }
    }

    private static void handleExpand() {
        switch (expandState) {
            case expandState_CONFIRM:
                handleExpandConfirm();
                break;
            case expandState_PAYING:
                boolean isPay = false;
                switch (GameCore.pressedKey) {
                    case Canvas.FIRE:
                    case Canvas.KEY_NUM5:
                        isPay = true;
                        break;
                }
                switch (GameCore.pressedRawKey) {
                    case -7:
                    case -6:
                        isPay = true;
                        break;
                }
                if (isPay) if (GameCore.purchase.state == 2) {
                    // 背包扩大一页（16 格），原有物品保留
                    GameCore.bagPages++;
                    GameCore.bagSize = GameCore.bagPages * 16;
                    Item[] oldItems = Game.inventory;
                    // The new array holds bagPages * 16 slots. Old entries are copied by index and
                    // every other slot gets new Item(). Example: going from 2 to 3 pages turns 32
                    // slots into 48, and slots 32 to 47 get placeholders.
                    Game.inventory = new Item[GameCore.bagSize];
                    for (int i = 0; i < GameCore.bagSize; i++) {
                        if (i < oldItems.length && oldItems[i] != null) Game.inventory[i] = oldItems[i];
                        if (Game.inventory[i] == null) Game.inventory[i] = new Item();
                    }
                    expandState = expandState_SUCCESS;
                    GameCore.saveGame();
                    state = STATE_MAIN;
                    GameCore.purchase.resetState();
                    // No slot is null after the copy, so findEmptySlot can only choose a slot
                    // whose item has level 0 or less.
                    if (findEmptySlot() > -1) Game.inventory[findEmptySlot()] = Item.createRandom();
                } else if (GameCore.purchase.state == 3) {
                    state = STATE_MAIN;
                    GameCore.purchase.resetState();
                }
                break;
        }
    }

    /**
     * FIRE, 5 or soft key -6 starts the SMS payment and opens the paying view. Soft key -7 returns
     * to the menu without paying.
     */
    private static void handleExpandConfirm() {
        switch (GameCore.pressedKey) {
            case Canvas.FIRE:
            case Canvas.KEY_NUM5:
                GameCore.purchase = new SmsPurchase();
                GameCore.purchase.startSending();
                expandState = expandState_PAYING;
                break;
        }
        switch (GameCore.pressedRawKey) {
            case -7:
                state = STATE_MAIN;
                break;
            case -6:
                GameCore.purchase = new SmsPurchase();
                GameCore.purchase.startSending();
                expandState = expandState_PAYING;
                break;
        }
    }

    /**
     * buyState switches to paying before startSending runs, and the new purchase is stored first
     * so the paying view has something to draw.
     */
    private static void handleBuyConfirm() {
        switch (GameCore.pressedKey) {
            case Canvas.FIRE:
            case Canvas.KEY_NUM5:
                GameCore.purchase = new SmsPurchase();
                buyState = buyState_PAYING;
                GameCore.purchase.startSending();
                break;
        }
        switch (GameCore.pressedRawKey) {
            case -7:
                state = STATE_MAIN;
                break;
            case -6:
                GameCore.purchase = new SmsPurchase();
                buyState = buyState_PAYING;
                GameCore.purchase.startSending();
                break;
        }
    }

    private static void handleReset() {
        switch (resetState) {
            case resetState_CONFIRM:
                handleResetConfirm();
                break;
            case resetState_PAYING:
                boolean isPay = false;
                switch (GameCore.pressedKey) {
                    case Canvas.FIRE:
                    case Canvas.KEY_NUM5:
                        isPay = true;
                        break;
                }
                switch (GameCore.pressedRawKey) {
                    case -7:
                    case -6:
                        isPay = true;
                        break;
                }
                if (isPay) if (GameCore.purchase.state == 2) {
                    // 属性恢复初始值，可分配点数按等级返还
                    Game.strength = 2;
                    Game.agility = 2;
                    Game.stamina = 3;
                    Game.intellect = 2;
                    Game.spirit = 3;
                    // Example: level 6 returns (6 - 1) * 5 = 25 points. The result fits in a byte
                    // up to level 26.
                    Game.potential = (byte) ((Game.level - 1) * 5);
                    GameCore.saveGame();
                    state = STATE_MAIN;
                    GameCore.purchase.resetState();
                    if (findEmptySlot() > -1) Game.inventory[findEmptySlot()] = Item.createRandom();
                } else if (GameCore.purchase.state == 3) {
                    state = STATE_MAIN;
                    GameCore.purchase.resetState();
                }
                break;
            case resetState_SUCCESS:
                // In the success view, any confirm or soft key restores GameCore's previous state
                // and resets this screen to the main menu.
                switch (GameCore.pressedKey) {
                    case Canvas.FIRE:
                    case Canvas.KEY_NUM5:
                        GameCore.setState(GameCore.previousState);
                        state = STATE_MAIN;
                        break;
                }
                switch (GameCore.pressedRawKey) {
                    case -7:
                    case -6:
                        GameCore.setState(GameCore.previousState);
                        state = STATE_MAIN;
                        break;
                }
                break;
        }
    }

    /**
     * Same key mapping as the other confirm handlers. The sub-state changes before the purchase is
     * created.
     */
    private static void handleResetConfirm() {
        switch (GameCore.pressedKey) {
            case Canvas.FIRE:
            case Canvas.KEY_NUM5:
                resetState = resetState_PAYING;
                GameCore.purchase = new SmsPurchase();
                GameCore.purchase.startSending();
                break;
        }
        switch (GameCore.pressedRawKey) {
            case -7:
                state = STATE_MAIN;
                break;
            case -6:
                resetState = resetState_PAYING;
                GameCore.purchase = new SmsPurchase();
                GameCore.purchase.startSending();
                break;
        }
    }

    /**
     * Moves the cursor over four fixed options with wrap-around, opens the chosen flow on FIRE or
     * 5, and leaves the shop on soft key -7.
     */
    private static void handleMain() {
        switch (GameCore.pressedKey) {
            case Canvas.UP:
            case Canvas.KEY_NUM2:
                mainIndex--;
                if (mainRow > 0) mainRow--;
                // Up from option 0 wraps to option 3. It lands on the last visible row when fewer
                // than four rows fit, so 2 visible rows put it on row 1.
                if (mainIndex < 0) {
                    mainIndex = 3;
                    if (visibleRows < 4) mainRow = (byte) (visibleRows - 1);
                    else mainRow = 3;
                }
                break;
            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
                mainIndex++;
                if (mainRow < visibleRows - 1) mainRow++;
                // Down past option 3 wraps to option 0 at the top row.
                if (mainIndex >= 4) {
                    mainIndex = 0;
                    mainRow = 0;
                }
                break;
            case Canvas.FIRE:
            case Canvas.KEY_NUM5:
                // The outer switch has only a default branch, so the inner switch alone decides
                // which flow opens.
                switch (mainIndex) {
                    default:
                        switch (mainIndex) {
                            case 0:
                                // Once goldDoubled is set, the gold option shows the notice
                                // instead of starting a purchase.
                                if (GameCore.goldDoubled) state = STATE_DOUBLE_NOTICE;
                                else openBuy();
                                break;
                            case 1:
                                openReset();
                                break;
                            case 2:
                                openExpand();
                                break;
                            case 3:
                                openReroll();
                                break;
                        }
                        break;
                }
                break;
        }
        switch (GameCore.pressedRawKey) {
            case -7:
                // Queues action 11 with the coordinates saved by init. The shop state is left
                // unchanged, so the next visit resumes on the main menu with the same cursor.
                ActionQueue.add(11, 0, originX, originY);
                break;
        }
    }
}

/*
 * Runs an inventory menu over three item categories (equipment, drugs and materials), each held as
 * an array snapshot that equip(), drug() and stuff() rebuild from dsWorld.bags. The owner forwards
 * key events into boolean flags, calls run() once per tick to advance a state machine, and calls
 * paint(Graphics) to draw the current step. The top-level state is either 0 (showing) or 1
 * (closing). In state 0, mode selects one of three flows: a full KNASPACK flow whose subState
 * walks through tab choice, grid browsing, an option box, a character picker, a message and a sell
 * confirmation; an EQUIP browse flow that only reports a pick through itemSelected; or a message
 * panel. Every action reads the item at scrollRow*4 + cursor, then deletes it from the bag and
 * rebuilds the arrays so later indices stay valid.
 */
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGPaintEngin;
import MG.Engin.J2ME.MGWorld;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 背包菜单类
 *
 * 负责游戏中背包系统的显示和交互，包括：
 * - 物品分类管理（装备、丹药、材料）
 * - 物品信息显示
 * - 物品使用和装备功能
 * - 物品属性显示
 * - 角色选择功能
 */
public class MenuGoods {
    /** UI图片资源ID */
    private int dialogImage, frameImage, panelImage, bgImage, tabImage, selectImage,
               gridImage, iconImage, barImage, boxImage, tabSubImage, renImage, titleImage;

    /** 按键状态标志 */
    private boolean upPressed, downPressed, leftPressed, rightPressed, firePressed,
                    rightSoftPressed;

    /**
     * Values of mode. The switches in run() and paint() use a literal 2 for the message panel;
     * that literal equals DRUG.
     */
    public final byte KNASPACK = 0;                   // 背包模式
    public final byte EQUIP = 1;                      // 装备模式
    public final byte DRUG = 2;                       // 丹药模式
    public final byte STUFF = 3;                      // 材料模式
    
    /**
     * Defaults to 0 (KNASPACK), so the player-array constructor starts in the full flow, while the
     * tab constructor and initial() set EQUIP.
     */
    byte mode;
    /**
     * Selects the category array: 0 equipment, 1 drugs, 2 materials; choose() and Icon() also test
     * for 4.
     */
    private byte tab;
    /**
     * Step of the KNASPACK flow: 0 choose tab, 1 browse grid, 2 option box, 3 pick character, 4
     * show message, 5 confirm sale. The materials tab never enters 3.
     */
    private byte subState;
    /**
     * Cell inside the visible 4x4 grid, 0..15; column is cursor % 4 and row is cursor / 4.
     */
    private byte cursor;                              // 光标位置
    /**
     * First visible grid row; together with cursor it gives the item index through getIndex().
     */
    private byte scrollRow;                           // 滚动行
    /**
     * closed is set once run() sees state 1. itemSelected is set in EQUIP mode when fire lands on
     * an occupied cell, and this class never clears it.
     */
    boolean closed, itemSelected;
    /**
     * Cleared on every direction press; set again once time(500, 0) reports 500 ms, after which
     * held keys repeat every tick.
     */
    private boolean repeatReady;
    /**
     * Row in the three-entry option box drawn by kuang1(); it wraps from 2 to 0 and back.
     */
    private byte optionCursor;
    /**
     * Index into players for the character picker; it wraps at both ends.
     */
    private byte renCursor;

    // 面板参数
    private int centerX = MGConfig.SW / 2;            // 中心X坐标
    /**
     * Screen centre taken from MGConfig at construction time; ShareUI.BJ and the title frames are
     * positioned from it.
     */
    private int centerY = MGConfig.SH / 2;            // 中心Y坐标
    /**
     * Panel size; paint() derives the top-left corner as SW/2 - 80 and SH/2 - 88 from these
     * values.
     */
    private int panelWidth = 160;                     // 面板总宽度
    private int panelHeight = 176;                    // 面板总高度

    /**
     * Measured on a CJK glyph so skillJS() can lay text out in fixed-width cells, one character
     * per cell.
     */
    public int fontHeight, fontWidth;
    /**
     * Vertical offset where the scrolling description starts. Cursor moves reset textY to it, and
     * fontMove() lowers it 2 px per tick.
     */
    private int textStartY = 40;
    private int textY = textStartY;
    
    /**
     * Helper that draws backgrounds, boxes, dialogs and the masked tooltip image.
     */
    private ShareUI shareUi;
    /**
     * Snapshots of the three bag lists. Any delete or add must be followed by the matching
     * rebuild, or these arrays go stale.
     */
    GameItems[] equipItems, drugItems, stuffItems;
    /**
     * Text for the description box, set by indexArr(); null draws nothing.
     */
    private String description = null;
    /**
     * Order matches tab values 0..2 and the label rows in tabSubImage.
     */
    private String[] tabNames = new String[]{"装备", "药品", "材料"};
    /**
     * Party members; the picker indexes them with renCursor, and mainIndex picks the one that
     * receives money and pays the exp2 cost.
     */
    private PlayAttribute[] players;
    /**
     * Text shown in subState 4 or in mode 2; set by the action handlers.
     */
    String message;
    private byte mainIndex;
    /**
     * 0 while the menu shows; 1 makes run() set closed.
     */
    private byte state;
    /**
     * Tab that was active when EQUIP mode recorded a pick; mode 2 restores it on dismissal.
     */
    private byte savedTab;
    /**
     * Size of the last tooltip image built; equipSx() builds a new one only when the size changes.
     */
    private int cacheWidth;
    private int cacheHeight;
    /**
     * Length in characters of the longest tooltip line, used for the tooltip width.
     */
    private int maxTextLength;
    /**
     * Translucent tooltip background cached between frames.
     */
    private Image tooltipImage;
    /**
     * Timer slots for time(delay, id): the start time, and whether a timer is running. Only slot 0
     * is used here.
     */
    private long[] timeStamps = new long[2];
    private boolean[] timeFlags = new boolean[2];

    /**
     * 构造函数
     *
     * @param playerArray 玩家属性数组
     */
    public MenuGoods(PlayAttribute[] playerArray) {
        // mainIndex ends up as the last player whose job is 0; if no player has job 0 it stays 0.
        players = playerArray;
        for (byte i = 0; i < playerArray.length; i++) {
            if (players[i].job == 0) {
                mainIndex = i;
            }
        }
        // Builds all three snapshots, so dsWorld.bags must already hold a GameBeiBao.
        equip();
        drug();
        stuff();
        // Font metrics must be set before any text layout in skillJS() or fontMove().
        fontHeight = MGPaintEngin.defaultFont.getHeight();
        fontWidth = MGPaintEngin.defaultFont.charWidth('兵');
        closed = false;
        // Image handles must be loaded before paint(); DisposeImage() releases the same handles.
        AddImage();
        shareUi = new ShareUI();
    }

    /**
     * 构造函数（指定标签页）
     *
     * @param tabIndex 标签页索引
     */
    public MenuGoods(int tabIndex) {
        // Only the array for tabIndex is built and the other two stay null. paint() relies on this
        // in EQUIP mode, where it picks whichever array is non-null.
        tab = (byte) tabIndex;
        // Starts in the browse-only flow driven by equipRun().
        mode = EQUIP;
        switch (tabIndex) {
            case 0:
                equip();
                break;
            case 1:
                drug();
                break;
            case 2:
                stuff();
                break;
        }
        fontHeight = MGPaintEngin.defaultFont.getHeight();
        fontWidth = MGPaintEngin.defaultFont.charWidth('兵');
        closed = false;
        AddImage();
        shareUi = new ShareUI();
    }

    /**
     * 初始化装备物品列表
     */
    public void equip() {
        // Array length equals the size of itemsType0 at this moment. An empty list gives an empty
        // array, so every cell reads as empty.
        equipItems = new GameItems[((GameBeiBao)dsWorld.bags).itemsType0.size()];
        for (int i = 0; i < equipItems.length; i++) {
            equipItems[i] = ((GameBeiBao)dsWorld.bags).getItems(i, 0);
        }
    }

    /**
     * 初始化丹药物品列表
     */
    public void drug() {
        // Same rebuild for category 1 (drugs), read through getItems(i, 1).
        drugItems = new GameItems[((GameBeiBao)dsWorld.bags).itemsType1.size()];
        for (int i = 0; i < drugItems.length; i++) {
            drugItems[i] = ((GameBeiBao)dsWorld.bags).getItems(i, 1);
        }
    }

    /**
     * 初始化材料物品列表
     */
    public void stuff() {
        // Same rebuild for category 2 (materials), read through getItems(i, 2).
        stuffItems = new GameItems[((GameBeiBao)dsWorld.bags).itemsType2.size()];
        for (int i = 0; i < stuffItems.length; i++) {
            stuffItems[i] = ((GameBeiBao)dsWorld.bags).getItems(i, 2);
        }
    }

    /**
     * 初始化指定标签页
     *
     * @param tabIndex 标签页索引
     */
    public void initial(int tabIndex) {
        // Reuses the menu: it rebuilds only the chosen category and reopens it in EQUIP mode. tab,
        // cursor and scrollRow keep their old values.
        switch (tabIndex) {
            case 0:
                equip();
                break;
            case 1:
                drug();
                break;
            case 2:
                stuff();
                break;
        }
        state = 0;
        closed = false;
        mode = EQUIP;
    }

    /**
     * 加载图片资源
     */
    public void AddImage() {
        // Stores resource handles that every drawing method reads; the order must mirror
        // DisposeImage().
        dialogImage = MGPaintEngin.addImageToSource("UI08");
        frameImage = MGPaintEngin.addImageToSource("UI09");
        panelImage = MGPaintEngin.addImageToSource("UI10");
        bgImage = MGPaintEngin.addImageToSource("UI20");
        tabImage = MGPaintEngin.addImageToSource("UI13");
        selectImage = MGPaintEngin.addImageToSource("UI14");
        gridImage = MGPaintEngin.addImageToSource("UI15");
        iconImage = MGPaintEngin.addImageToSource("UI16");
        barImage = MGPaintEngin.addImageToSource("UI17");
        boxImage = MGPaintEngin.addImageToSource("UI19");
        renImage = MGPaintEngin.addImageToSource("font1");
        tabSubImage = MGPaintEngin.addImageToSource("font2");
        titleImage = MGPaintEngin.addImageToSource("font4");
    }

    /**
     * 释放图片资源
     */
    public void DisposeImage() {
        // Releases every handle taken in AddImage(); paint() must not run afterwards until
        // AddImage() is called again.
        MGPaintEngin.disposeImageDataSource(dialogImage);
        MGPaintEngin.disposeImageDataSource(frameImage);
        MGPaintEngin.disposeImageDataSource(panelImage);
        MGPaintEngin.disposeImageDataSource(bgImage);
        MGPaintEngin.disposeImageDataSource(tabImage);
        MGPaintEngin.disposeImageDataSource(selectImage);
        MGPaintEngin.disposeImageDataSource(gridImage);
        MGPaintEngin.disposeImageDataSource(iconImage);
        MGPaintEngin.disposeImageDataSource(barImage);
        MGPaintEngin.disposeImageDataSource(boxImage);
        MGPaintEngin.disposeImageDataSource(renImage);
        MGPaintEngin.disposeImageDataSource(tabSubImage);
        MGPaintEngin.disposeImageDataSource(titleImage);
        // Drops the cached tooltip. cacheWidth and cacheHeight keep their old values.
        tooltipImage = null;
    }
    
    /**
     * 按键按下事件处理
     *
     * @param keyCode 按键码
     */
    public void keyPressed(int keyCode) {
        // Direction keys (arrows or keypad 2, 8, 4, 6) set their flag, stop the repeat timer and
        // clear repeatReady. The next step therefore happens at once, followed by a 500 ms pause
        // before repeats.
        if (keyCode == MGConfig.G_UP || keyCode == MGConfig.G_KEY_NUM2) {
            upPressed = true;
            timeFlags[0] = false;
            repeatReady = false;
        } else if (keyCode == MGConfig.G_DOWN || keyCode == MGConfig.G_KEY_NUM8) {
            downPressed = true;
            timeFlags[0] = false;
            repeatReady = false;
        } else if (keyCode == MGConfig.G_LEFT || keyCode == MGConfig.G_KEY_NUM4) {
            leftPressed = true;
            timeFlags[0] = false;
            repeatReady = false;
        } else if (keyCode == MGConfig.G_RIGHT || keyCode == MGConfig.G_KEY_NUM6) {
            rightPressed = true;
            timeFlags[0] = false;
            repeatReady = false;
        } else if (keyCode == MGConfig.G_FIRE || keyCode == MGConfig.G_KEY_NUM5 ||
                   keyCode == MGConfig.G_LEFT_SOFT) {
            firePressed = true;
        } else if (keyCode == MGConfig.G_RIGHT_SOFT) {
            rightSoftPressed = true;
        }
    }

    /**
     * 按键释放事件处理
     *
     * @param keyCode 按键码
     */
    public void keyRelease(int keyCode) {
        // Releases clear the flags. zMove() also clears direction flags itself, so grid moves
        // happen once per press, while tab, option and character moves repeat while a key is held.
        if (keyCode == MGConfig.G_UP || keyCode == MGConfig.G_KEY_NUM2) {
            upPressed = false;
        } else if (keyCode == MGConfig.G_DOWN || keyCode == MGConfig.G_KEY_NUM8) {
            downPressed = false;
        } else if (keyCode == MGConfig.G_LEFT || keyCode == MGConfig.G_KEY_NUM4) {
            leftPressed = false;
        } else if (keyCode == MGConfig.G_RIGHT || keyCode == MGConfig.G_KEY_NUM6) {
            rightPressed = false;
        } else if (keyCode == MGConfig.G_FIRE || keyCode == MGConfig.G_KEY_NUM5 ||
                   keyCode == MGConfig.G_LEFT_SOFT) {
            firePressed = false;
        } else if (keyCode == MGConfig.G_RIGHT_SOFT) {
            rightSoftPressed = false;
        }
    }

    /**
     * 绘制方法
     *
     * @param g 图形对象
     */
    public void paint(Graphics g) {
        // Draws nothing unless state is 0.
        switch (state) {
            case 0:
                // 计算面板位置
                int cx = MGConfig.SW / 2 - panelWidth / 2;
                // Top-left corner of the panel. With a 240x320 screen, cx = 120 - 80 = 40 and cy =
                // 160 - 88 = 72.
                int cy = MGConfig.SH / 2 - panelHeight / 2;

                // 使用ShareUI的BJ()方法绘制带边框的背景
                shareUi.BJ(g, centerX, centerY, panelWidth, panelHeight, bgImage,
                        frameImage, panelImage, 1);

                // 绘制面板底部左右两侧的文字
                MGPaintEngin.drawFrame(titleImage, 0, centerX - panelWidth / 2 + 5,
                        centerY + panelHeight / 2 - dsWorld.getHeight(titleImage) / 2 - 5,
                        dsWorld.getWidth(titleImage), dsWorld.getHeight(titleImage) / 2, 0, g);
                // The two bottom title frames come from a one-column, two-row sheet: row 0 sits at
                // the left corner and row 1 at the right.
                MGPaintEngin.drawFrame(titleImage, 0, centerX + panelWidth / 2 - dsWorld.getWidth(titleImage) - 5,
                        centerY + panelHeight / 2 - dsWorld.getHeight(titleImage) / 2 - 5,
                        dsWorld.getWidth(titleImage), dsWorld.getHeight(titleImage) / 2, 1, g);
                // Tab buttons, item grid and icons, anchored 10 px right of and 23 px below the
                // panel corner.
                choose(g, cx + 10, cy + 23);

                // Description box centred horizontally, 113 px below the panel top.
                wuPinJS(g, MGConfig.SW / 2, cy + 113, description);

                switch (mode) {
                    case KNASPACK:
                        paint1(g);
                        break;
                    case EQUIP:
                        // Redraws the active tab in column 0 of tabImage over the inactive
                        // column-1 button that choose() drew.
                        rectk(g, cx + 10, cy + 23 + tab * (dsWorld.getHeight(tabImage) + 1),
                              tabNames[tab], 0, tab);
                        // Scroll bar range is slotCapacity*4 - 4 rows, the same limit zMove()
                        // wraps at.
                        jinDuTiao(g, cx + 142, cy + 37, scrollRow,
                                (((GameBeiBao)dsWorld.bags).slotCapacity << 2) - 4);
                        chooseKuang(g, cx, cy);
                        // The null checks select the single array built by the tab constructor.
                        if (equipItems != null) {
                            if (getIndex() < equipItems.length) {
                                // Anchors the tooltip at the cursor cell plus one grid cell;
                                // equipSx() draws it above this point.
                                equipSx(g,
                                        cx + 10 + cursor % 4 * (dsWorld.getWidth(iconImage) / 10 + 2) +
                                        dsWorld.getWidth(tabImage) / 2 + 2 + dsWorld.getHeight(gridImage),
                                        cy + 23 + cursor / 4 * (dsWorld.getHeight(iconImage) / 11 + 2) +
                                        dsWorld.getHeight(gridImage),
                                        equipItems[getIndex()]);
                            }
                        } else {
                            if (drugItems != null) {
                                if (getIndex() < drugItems.length) {
                                    equipSx(g,
                                            cx + 10 + cursor % 4 * (dsWorld.getWidth(iconImage) / 10 + 2) +
                                            dsWorld.getWidth(tabImage) / 2 + 2 + dsWorld.getHeight(gridImage),
                                            cy + 23 + cursor / 4 * (dsWorld.getHeight(iconImage) / 11 + 2) +
                                            dsWorld.getHeight(gridImage),
                                            drugItems[getIndex()]);
                                }
                            } else {
                                if (getIndex() < stuffItems.length) {
                                    equipSx(g,
                                            cx + 10 + cursor % 4 * (dsWorld.getWidth(iconImage) / 10 + 2) +
                                            dsWorld.getWidth(tabImage) / 2 + 2 + dsWorld.getHeight(gridImage),
                                            cy + 23 + cursor / 4 * (dsWorld.getHeight(iconImage) / 11 + 2) +
                                            dsWorld.getHeight(gridImage),
                                            stuffItems[getIndex()]);
                                }
                            }
                        }
                        break;
                    // Message panel for mode 2; run() closes it on fire.
                    case 2:
                        // 使用ShareUI的tankuang()方法绘制弹框
                        shareUi.tankuang(g, centerX, centerY, panelWidth, message);
                        break;
                }
                break;
        }
    }

    /**
     * Draws the KNASPACK overlay for the current tab and subState on top of what paint() already
     * drew.
     */
    public void paint1(Graphics g) {
        int cx = MGConfig.SW / 2 - panelWidth / 2;
        int cy = MGConfig.SH / 2 - panelHeight / 2;

        switch (tab) {
            case 0:
                rectk(g, cx + 10, cy + 23 + tab * (dsWorld.getHeight(tabImage) + 1),
                      tabNames[tab], 0, tab);
                jinDuTiao(g, cx + 142, cy + 37, scrollRow,
                        (((GameBeiBao)dsWorld.bags).slotCapacity << 2) - 4);
                // In subState 0 only the tab highlight and scroll bar show; the grid has no cursor
                // yet.
                switch (subState) {
                    case 0:
                        return;
                    case 1:
                        chooseKuang(g, cx, cy);
                        // Cells past the end of the array are empty and show no tooltip.
                        if (getIndex() < equipItems.length) {
                            equipSx(g,
                                    cx + 10 + cursor % 4 * (dsWorld.getWidth(iconImage) / 10 + 2) +
                                    dsWorld.getWidth(tabImage) / 2 + 2 + dsWorld.getHeight(gridImage),
                                    cy + 23 + cursor / 4 * (dsWorld.getHeight(iconImage) / 11 + 2) +
                                    dsWorld.getHeight(gridImage),
                                    equipItems[getIndex()]);
                        }
                        return;
                    case 2:
                        // Option box for use, refine and sell.
                        kuang1(g, MGConfig.SW / 2, MGConfig.SH / 2);
                        return;
                    case 3:
                        // Equipment is always aimed at one character, so only the renCursor row is
                        // highlighted.
                        renXuan(g, MGConfig.SW / 2, MGConfig.SH / 2, false);
                        return;
                    case 4:
                        shareUi.tankuang(g, MGConfig.SW / 2, MGConfig.SH / 2,
                                MGConfig.SW, message);
                        return;
                    case 5:
                        biaoti(g, equipItems);
                        return;
                }
                return;
            case 1:
                rectk(g, cx + 10, cy + 23 + tab * (dsWorld.getHeight(tabImage) + 1),
                      tabNames[tab], 0, tab);
                jinDuTiao(g, cx + 142, cy + 37, scrollRow,
                        (((GameBeiBao)dsWorld.bags).slotCapacity << 2) - 4);
                switch (subState) {
                    case 0:
                        return;
                    case 1:
                        chooseKuang(g, cx, cy);
                        if (getIndex() < drugItems.length) {
                            equipSx(g,
                                    cx + 10 + cursor % 4 * (dsWorld.getWidth(iconImage) / 10 + 2) +
                                    dsWorld.getWidth(tabImage) / 2 + 2 + dsWorld.getHeight(gridImage),
                                    cy + 23 + cursor / 4 * (dsWorld.getHeight(iconImage) / 11 + 2) +
                                    dsWorld.getHeight(gridImage),
                                    drugItems[getIndex()]);
                        }
                        return;
                    case 2:
                        kuang1(g, MGConfig.SW / 2, MGConfig.SH / 2);
                        return;
                    case 3:
                        // When getUseObj() is 0, every row is drawn highlighted; otherwise only
                        // the renCursor row is.
                        if (drugItems[getIndex()].getUseObj() == 0) {
                            renXuan(g, MGConfig.SW / 2, MGConfig.SH / 2, true);
                        } else {
                            renXuan(g, MGConfig.SW / 2, MGConfig.SH / 2, false);
                        }
                        return;
                    case 4:
                        shareUi.tankuang(g, MGConfig.SW / 2, MGConfig.SH / 2,
                                MGConfig.SW, message);
                        return;
                    case 5:
                        biaoti(g, drugItems);
                        return;
                }
                return;
            // The materials tab has no case 3, because xuan() refuses "use" on tab 2.
            case 2:
                rectk(g, cx + 10, cy + 23 + tab * (dsWorld.getHeight(tabImage) + 1),
                      tabNames[tab], 0, tab);
                jinDuTiao(g, cx + 142, cy + 37, scrollRow,
                        (((GameBeiBao)dsWorld.bags).slotCapacity << 2) - 4);
                switch (subState) {
                    case 0:
                        return;
                    case 1:
                        chooseKuang(g, cx, cy);
                        if (getIndex() < stuffItems.length) {
                            equipSx(g,
                                    cx + 10 + cursor % 4 * (dsWorld.getWidth(iconImage) / 10 + 2) +
                                    dsWorld.getWidth(tabImage) / 2 + 2 + dsWorld.getWidth(gridImage),
                                    cy + 23 + cursor / 4 * (dsWorld.getHeight(iconImage) / 11 + 2) +
                                    dsWorld.getHeight(gridImage),
                                    stuffItems[getIndex()]);
                        }
                        return;
                    case 2:
                        kuang1(g, MGConfig.SW / 2, MGConfig.SH / 2);
                        return;
                    case 4:
                        shareUi.tankuang(g, MGConfig.SW / 2, MGConfig.SH / 2,
                                MGConfig.SW, message);
                        return;
                    case 5:
                        biaoti(g, stuffItems);
                        return;
                }
        }
    }

    /**
     * Cell step is one icon cell plus 2 px: the icon sheet is 10 columns wide and 11 rows high.
     * With 16 px icons the step is 18 px, matching the grid in choose().
     */
    public void chooseKuang(Graphics g, int cx, int cy) {
        MGPaintEngin.drawMGImage(selectImage,
                cx + 10 + cursor % 4 * (dsWorld.getWidth(iconImage) / 10 + 2) +
                dsWorld.getWidth(tabImage) / 2 + 2,
                cy + 23 + cursor / 4 * (dsWorld.getHeight(iconImage) / 11 + 2),
                g);
    }

    /**
     * Sale price is rate / 10 with integer division, so a rate of 255 offers 25. Text is white
     * (0xFFFFFF) with yes/no buttons.
     */
    public void biaoti(Graphics g, GameItems[] items) {
        shareUi.tankuang(g, MGConfig.SW / 2, MGConfig.SH / 2,
                "是否出售换取" + items[getIndex()].getRate() / 10 + "灵石",
                16777215, "是", "否");
    }

    /**
     * Confirming a sale credits the price to the main player and switches to the message step. It
     * then removes the item from bag category tab and rebuilds all three arrays, since the removal
     * shifts later indices. The caller handles cancelling through the right soft key.
     */
    public void biaotiMove() {
        if (firePressed) {
            firePressed = false;
            int rate = 0;
            switch (tab) {
                case 0:
                    rate = equipItems[getIndex()].getRate() / 10;
                    break;
                case 1:
                    rate = drugItems[getIndex()].getRate() / 10;
                    break;
                case 2:
                    rate = stuffItems[getIndex()].getRate() / 10;
                    break;
            }
            players[mainIndex].pro.addMoney(rate);
            message = "获得金钱" + rate;
            subState = 4;
            ((GameBeiBao)dsWorld.bags).delete(getIndex(), tab);
            // All three arrays are rebuilt even though only one category changed.
            equip();
            drug();
            stuff();
        }
    }

    /**
     * Draws a 60 px wide box with 25 px per player; with three players it is 75 px tall and its
     * top sits 37 px above cy. Each name is a cell of renImage (three columns by two rows): row 1
     * is the plain form and row 0 the highlighted form.
     */
    public void renXuan(Graphics g, int cx, int cy, boolean selectAll) {
        int height = players.length * 25;

        // 绘制选择背景框
        shareUi.rect(g, cx - 30, cy - height / 2, 60, height, 14972438, 7558946, 1);

        // 绘制玩家名字选项
        for (int i = 0; i < players.length; i++) {
            // The sheet column is chosen by comparing the player's name with three fixed names;
            // any other name draws nothing in that row.
            if (players[i].name.equals("花轻扬")) {
                MGPaintEngin.drawFrame(renImage, 0,
                        cx - 30 + (60 - dsWorld.getWidth(renImage) / 3) / 2,
                        cy + i * 25 - height / 2 + 7,
                        dsWorld.getWidth(renImage) / 3,
                        dsWorld.getHeight(renImage) / 2,
                        1, g);
            } else if (players[i].name.equals("花思语")) {
                MGPaintEngin.drawFrame(renImage, 1,
                        cx - 30 + (60 - dsWorld.getWidth(renImage) / 3) / 2,
                        cy + i * 25 - height / 2 + 7,
                        dsWorld.getWidth(renImage) / 3,
                        dsWorld.getHeight(renImage) / 2,
                        1, g);
            } else if (players[i].name.equals("蓝泪儿")) {
                MGPaintEngin.drawFrame(renImage, 2,
                        cx - 30 + (60 - dsWorld.getWidth(renImage) / 3) / 2,
                        cy + i * 25 - height / 2 + 7,
                        dsWorld.getWidth(renImage) / 3,
                        dsWorld.getHeight(renImage) / 2,
                        1, g);
            }
        }

        // 绘制选中效果
        if (!selectAll) {
            // Draws the highlighted form over the single row at renCursor.
            if (players[renCursor].name.equals("花轻扬")) {
                MGPaintEngin.drawFrame(renImage, 0,
                        cx - 30 + (60 - dsWorld.getWidth(renImage) / 3) / 2,
                        cy + renCursor * 25 - height / 2 + 7,
                        dsWorld.getWidth(renImage) / 3,
                        dsWorld.getHeight(renImage) / 2,
                        0, g);
            } else if (players[renCursor].name.equals("花思语")) {
                MGPaintEngin.drawFrame(renImage, 1,
                        cx - 30 + (60 - dsWorld.getWidth(renImage) / 3) / 2,
                        cy + renCursor * 25 - height / 2 + 7,
                        dsWorld.getWidth(renImage) / 3,
                        dsWorld.getHeight(renImage) / 2,
                        0, g);
            } else if (players[renCursor].name.equals("蓝泪儿")) {
                MGPaintEngin.drawFrame(renImage, 2,
                        cx - 30 + (60 - dsWorld.getWidth(renImage) / 3) / 2,
                        cy + renCursor * 25 - height / 2 + 7,
                        dsWorld.getWidth(renImage) / 3,
                        dsWorld.getHeight(renImage) / 2,
                        0, g);
            }
        } else {
            // In selectAll mode every row gets the highlighted form.
            for (int i = 0; i < players.length; i++) {
                if (players[i].name.equals("花轻扬")) {
                    MGPaintEngin.drawFrame(renImage, 0,
                            cx - 30 + (60 - dsWorld.getWidth(renImage) / 3) / 2,
                            cy + i * 25 - height / 2 + 7,
                            dsWorld.getWidth(renImage) / 3,
                            dsWorld.getHeight(renImage) / 2,
                            0, g);
                } else if (players[i].name.equals("花思语")) {
                    MGPaintEngin.drawFrame(renImage, 1,
                            cx - 30 + (60 - dsWorld.getWidth(renImage) / 3) / 2,
                            cy + i * 25 - height / 2 + 7,
                            dsWorld.getWidth(renImage) / 3,
                            dsWorld.getHeight(renImage) / 2,
                            0, g);
                } else if (players[i].name.equals("蓝泪儿")) {
                    MGPaintEngin.drawFrame(renImage, 2,
                            cx - 30 + (60 - dsWorld.getWidth(renImage) / 3) / 2,
                            cy + i * 25 - height / 2 + 7,
                            dsWorld.getWidth(renImage) / 3,
                            dsWorld.getHeight(renImage) / 2,
                            0, g);
                }
            }
        }
    }

    /**
     * Moves renCursor through players with wrap-around. With three players, up from 0 goes to 2
     * and down from 2 goes to 0.
     */
    public void renMove() {
        // A step happens only when no repeat timer is running.
        if (!timeFlags[0]) {
            if (upPressed) {
                if (renCursor == 0)
                    renCursor = (byte) (players.length - 1);
                else
                    renCursor--;
            } else {
                if (downPressed) {
                    if (renCursor == players.length - 1)
                        renCursor = 0;
                    else
                        renCursor++;
                }
            }
        }
        // The first call starts the 500 ms timer. When it expires, timeFlags[0] returns to false
        // and stays there, so a held key then steps every tick.
        if (!repeatReady) {
            if (time(500, 0))
                repeatReady = true;
        }
    }
    
    /**
     * 主运行逻辑
     */
    public void run() {
        // State 0 dispatches on mode. State 1 only raises closed, leaving teardown to the owner.
        switch (state) {
            case 0:
                switch (mode) {
                    case KNASPACK:
                        Run1();
                        return;
                    case EQUIP:
                        equipRun();
                        return;
                    case 2:
                        // Dismissing the message returns to EQUIP browsing on the tab saved when
                        // the pick was made.
                        if (firePressed) {
                            firePressed = false;
                            mode = EQUIP;
                            tab = savedTab;
                            return;
                        }
                        return;
                }
                return;
            case 1:
                closed = true;
                return;
        }
    }

    /**
     * 装备运行逻辑
     */
    public void equipRun() {
        // Browse-only flow: moves the cursor, refreshes the description, and on fire over an
        // occupied cell records the tab and raises itemSelected for the owner. The right soft key
        // closes the menu.
        zMove();
        switch (tab) {
            case 0:
                indexArr(equipItems);
                if (firePressed) {
                    firePressed = false;
                    // Fire on an empty cell is consumed with no effect.
                    if (getIndex() < equipItems.length) {
                        savedTab = 0;
                        itemSelected = true;
                    }
                }
                break;
            case 1:
                indexArr(drugItems);
                if (firePressed) {
                    firePressed = false;
                    if (getIndex() < drugItems.length) {
                        savedTab = 1;
                        itemSelected = true;
                    }
                }
                break;
            case 2:
                indexArr(stuffItems);
                if (firePressed) {
                    firePressed = false;
                    if (getIndex() < stuffItems.length) {
                        savedTab = 2;
                        itemSelected = true;
                    }
                }
                break;
        }
        // Scrolls the description every tick while browsing.
        fontMove();
        if (rightSoftPressed) {
            rightSoftPressed = false;
            state = 1;
        }
    }

    /**
     * Routes the KNASPACK flow to the handler for the current tab. A tab change made in
     * chooseState() takes effect on the next tick.
     */
    public void Run1() {
        switch (tab) {
            case 0:
                iniState1();
                return;
            case 1:
                iniState2();
                return;
            case 2:
                iniState3();
        }
    }

    /**
     * Moves through the three options with wrap-around, using the same 500 ms repeat gate as the
     * other pickers.
     */
    public void state2Move() {
        if (!timeFlags[0]) {
            if (upPressed) {
                if (optionCursor == 0)
                    optionCursor = 2;
                else
                    optionCursor--;

            } else if (downPressed) {
                if (optionCursor == 2)
                    optionCursor = 0;
                else
                    optionCursor++;
            }
        }
        if (!repeatReady) {
            if (time(500, 0))
                repeatReady = true;
        }
    }

    /**
     * Equipment flow: tab choice, grid, options, character pick, message and sale, keyed by
     * subState.
     */
    public void iniState1() {
        switch (subState) {
            case 0:
                // Up and down may change tab here; fire enters the grid of whichever tab is
                // current.
                chooseState();
                if (firePressed) {
                    subState++;
                    firePressed = false;
                }
                break;
            case 1:
                zMove();
                indexArr(equipItems);
                fontMove();
                // Backing out to the tab list resets the scroll, cursor and description position.
                if (rightSoftPressed) {
                    rightSoftPressed = false;
                    subState = 0;
                    scrollRow = 0;
                    cursor = 0;
                    textY = textStartY;
                }
                // Only an occupied cell opens the option box; fire is consumed either way.
                if (firePressed) {
                    if (getIndex() < equipItems.length) {
                        subState = 2;
                        textY = textStartY;
                    }
                    firePressed = false;
                    return;
                }
                break;
            case 2:
                // xuan() consumes fire before the right-soft check, so a confirm and a back in the
                // same tick resolve as the confirm.
                state2Move();
                xuan();
                if (rightSoftPressed) {
                    subState = 1;
                    optionCursor = 0;
                    rightSoftPressed = false;
                    return;
                }
                break;
            case 3:
                // The message returned by equipPosi is shown. The bag entry is removed and the
                // array rebuilt only when that message is the completion text.
                renMove();
                if (firePressed) {
                    firePressed = false;
                    message = players[renCursor]
                            .equipPosi(equipItems[getIndex()]);
                    if (message == "装备完成") {
                        ((GameBeiBao)dsWorld.bags).delete(getIndex(), 0);
                        equip();
                    }
                    subState = 4;
                }
                if (rightSoftPressed) {
                    rightSoftPressed = false;
                    subState = 2;
                    return;
                }
                break;
            case 4:
                // Dismissing the message returns to the grid with both option and character
                // cursors reset.
                if (firePressed) {
                    subState = 1;
                    optionCursor = 0;
                    renCursor = 0;
                    firePressed = false;
                    return;
                }
                break;
            case 5:
                // Sale confirmation; the right soft key returns to the option box without selling.
                biaotiMove();
                if (rightSoftPressed) {
                    rightSoftPressed = false;
                    subState = 2;
                }
                break;
        }
    }

    /**
     * Draws a 60x60 box with three labels 20 px apart, taken from boxImage (two columns by three
     * rows). Column 1 is plain and column 0 is highlighted at the optionCursor row.
     */
    public void kuang1(Graphics g, int cx, int cy) {
        shareUi.rect(g, cx - 30, cy - 30, 60, 60, 14972438, 7558946, 1);
        for (int i = 0; i < 3; i++) {
            MGPaintEngin
                    .drawFrame(
                            boxImage,
                            1,
                            cx - 30 + (60 - dsWorld.getWidth(boxImage) / 2)
                                    / 2,
                            cy + i * 20 - 30 + 2,
                            dsWorld.getWidth(boxImage) / 2,
                            dsWorld.getHeight(boxImage) / 3, i, g);
        }
        MGPaintEngin
                .drawFrame(
                        boxImage,
                        0,
                        cx - 30 + (60 - dsWorld.getWidth(boxImage) / 2)
                                / 2,
                        cy + optionCursor * 20 - 30 + 2,
                        dsWorld.getWidth(boxImage) / 2,
                        dsWorld.getHeight(boxImage) / 3, optionCursor, g);
    }

    /**
     * Handles fire in the option box. Option 0 (use) is refused on materials and otherwise goes to
     * the character pick. Option 1 (refine) works only for equipment whose getAllowThrow() is
     * true. Option 2 (sell) goes to confirmation when getAllowThrow() is true and otherwise shows
     * a refusal.
     */
    public void xuan() {
        if (firePressed) {
            firePressed = false;
            if (optionCursor == 0) {
                if (tab == 2) {
                    subState = 4;
                    message = "不能使用";
                } else {
                    subState = 3;
                }
            } else if (optionCursor == 1) {
                if (tab == 0 && equipItems[getIndex()].getAllowThrow()) {
                    // The refine outcome depends on the random number passed in; lianHua() splits
                    // it into bands of width 5.
                    lianHua(MGWorld.getRandomNumber(1, 101));
                } else {
                    subState = 4;
                    message = "不能炼化";
                }
            } else if (optionCursor == 2) {
                switch (tab) {
                    case 0:
                        if (equipItems[getIndex()].getAllowThrow()) {
                            subState = 5;
                        } else {
                            subState = 4;
                            message = "不能出售";
                        }
                        break;

                    case 1:
                        if (drugItems[getIndex()].getAllowThrow()) {
                            subState = 5;
                        } else {
                            subState = 4;
                            message = "不能出售";
                        }
                        break;

                    case 2:
                        if (stuffItems[getIndex()].getAllowThrow()) {
                            subState = 5;
                        } else {
                            subState = 4;
                            message = "不能出售";
                        }
                        break;
                }
            }
        }
    }

    /**
     * Removes the current equipment, then grants a reward by band: below 6 money 100, below 11 one
     * exp2 point, below 16 a random item from ids 69..91, below 21 one from 91..96, below 26 item
     * 103, otherwise nothing. For example, n = 12 falls in the third band.
     */
    public void lianHua(int n) {
        ((GameBeiBao)dsWorld.bags).delete(getIndex(), 0);
        if (n < 6) {
            message = "获得金钱100";
            players[mainIndex].pro.addMoney(100);
            subState = 4;
        } else {
            if (n < 11) {
                message = "获得仙元1点";
                players[mainIndex].pro.addExp2(1);
                subState = 4;
            } else {
                if (n < 16) {
                    // Both GameItems are built from the same id, so the name shown matches the
                    // item added.
                    int ID = MGWorld.getRandomNumber(69, 91);
                    message = "获得" + new GameItems(ID).getName();
                    dsWorld.bags.addItem(new GameItems(ID));
                    subState = 4;
                    // Rebuilds the array of the category that gained an item; equip() at the end
                    // covers the removal.
                    drug();
                } else {
                    if (n < 21) {
                        int ID = MGWorld.getRandomNumber(91, 96);
                        message = "获得" + new GameItems(ID).getName();
                        dsWorld.bags.addItem(new GameItems(ID));
                        subState = 4;
                        stuff();
                    } else {
                        if (n < 26) {
                            GameItems item = new GameItems(103);
                            message = "获得神识印";
                            dsWorld.bags.addItem(item);
                            subState = 4;
                            stuff();
                        } else {
                            message = "没有得到物品";
                            subState = 4;
                        }
                    }
                }
            }
        }
        // Always runs, since the refined equipment was removed at the start.
        equip();
    }

    /**
     * Drug flow. bj, xh, bfb and sfb are scratch values reused inside case 3.
     */
    public void iniState2() {
        int bj = 0, xh = 0, bfb = 0, sfb = 0;
        switch (subState) {
            case 0:
                chooseState();
                if (firePressed) {
                    subState++;
                    firePressed = false;
                }
                break;
            case 1:
                zMove();
                indexArr(drugItems);
                fontMove();
                if (rightSoftPressed) {
                    subState = 0;
                    rightSoftPressed = false;
                    scrollRow = 0;
                    cursor = 0;
                    textY = textStartY;
                }
                if (firePressed) {
                    if (getIndex() < drugItems.length) {
                        subState = 2;
                        textY = textStartY;
                    }
                    firePressed = false;
                    return;
                }
                break;
            case 2:
                state2Move();

                if (rightSoftPressed) {
                    subState = 1;
                    optionCursor = 0;
                    rightSoftPressed = false;
                    return;
                }
                if (firePressed) {
                    firePressed = false;
                    // drugjc() both moves subState to 3 or 4 and supplies the message; a null
                    // result clears message. Refining drugs is always refused, and selling goes
                    // straight to confirmation.
                    if (optionCursor == 0) {
                        message = drugjc();
                    } else if (optionCursor == 1) {
                        message = "不能炼化";
                        subState = 4;
                    } else {
                        subState = 5;
                    }
                    return;
                }
                break;
            case 3:
                bj = 0;
                // Item 79 restores SP, then HP, for every player by its flat amount plus scale
                // percent of that player's maximum, capped at the maximum. For example, scale 20,
                // maxHP 500 and addHp 50 give 150; at 400 HP the total 550 is capped to 500.
                if (drugItems[getIndex()].getId() == 79) {
                    if (firePressed) {
                        firePressed = false;
                        for (int i = 0; i < players.length; i++) {
                            bfb = (int) (drugItems[getIndex()].getScale() / 100.0F * players[i]
                                    .getMaxSP());
                            bj = drugItems[getIndex()].getAddSp() + bfb;
                            if (players[i].pro.getSp() + bj > players[i]
                                    .getMaxSP()) {
                                players[i].pro.setSp(players[i].getMaxSP());
                            } else {
                                players[i]
                                        .pro
                                        .setSp(players[i].pro.getSp()
                                                + bj);
                            }

                            bfb = (int) (drugItems[getIndex()].getScale() / 100.0F * players[i]
                                    .getMaxHP());
                            bj = drugItems[getIndex()].getAddHp() + bfb;

                            if (players[i].pro.getHp() + bj > players[i]
                                    .getMaxHP()) {
                                players[i].pro.setHp(players[i].getMaxHP());
                            } else {
                                players[i]
                                        .pro
                                        .setHp(players[i].pro.getHp()
                                                + bj);
                            }
                            subState = 4;
                            message = "全体生命和真气已得到回复";
                        }
                        ((GameBeiBao)dsWorld.bags).delete(getIndex(), 1);
                        drug();
                    }
                } else if (drugItems[getIndex()].getId() >= 75
                        && drugItems[getIndex()].getId() <= 78) {
                    // Items 75..78 apply quenti() to each non-null player, then use up one item.
                    if (firePressed) {
                        firePressed = false;
                        for (int i = 0; i < players.length; i++) {
                            if (players[i] != null) {
                                quenti(i);
                            }
                        }
                        ((GameBeiBao)dsWorld.bags).delete(getIndex(), 1);
                        drug();
                        subState = 4;
                    }
                } else {
                    // Other drugs target the renCursor character. On fire, the first nonzero
                    // effect in this order applies: item 71 full HP, item 74 full SP, HP restore,
                    // SP restore, then permanent max HP, max SP, defence, damage, crit and dodge.
                    renMove();
                    if (firePressed) {
                        firePressed = false;

                        // HP amount is flat addHp plus scale percent of the target's max HP; the
                        // SP amount is built the same way from max SP.
                        bfb = (int) (drugItems[getIndex()].getScale() / 100.0F * players[renCursor]
                                .getMaxHP());

                        bj = drugItems[getIndex()].getAddHp() + bfb;
                        bfb = (int) (drugItems[getIndex()].getScale() / 100.0F * players[renCursor]
                                .getMaxSP());

                        sfb = drugItems[getIndex()].getAddSp() + bfb;
                        int addMaxHp = drugItems[getIndex()].getAddMaxHp();

                        int addMaxSp = drugItems[getIndex()].getAddMaxSp();

                        // Negative cost, so addExp2(xh) takes the exp2 price from the main player;
                        // drugjc() already checked there is enough.
                        xh = -drugItems[getIndex()].getDeleteExp2();
                        if (drugItems[getIndex()].getId() == 71) {
                            players[renCursor].addHp(99999);
                            subState = 4;
                            message = "血量全满";
                            ((GameBeiBao)dsWorld.bags).delete(getIndex(), 1);
                        } else if (drugItems[getIndex()].getId() == 74) {
                            players[renCursor].addSp(99999);
                            subState = 4;
                            message = "真气全满";
                            ((GameBeiBao)dsWorld.bags).delete(getIndex(), 1);
                        } else if (bj != 0) {
                            players[renCursor].addHp(bj);
                            subState = 4;
                            message = "回复生命" + bj;
                            ((GameBeiBao)dsWorld.bags).delete(getIndex(), 1);
                        } else if (sfb != 0) {
                            players[renCursor].addSp(sfb);
                            subState = 4;
                            message = "回复真气" + sfb;
                            ((GameBeiBao)dsWorld.bags).delete(getIndex(), 1);
                        } else if (addMaxHp != 0) {
                            // Permanent boosts refuse one named character and keep the item.
                            // subState still becomes 4 at the end, so the refusal is shown.
                            if (players[renCursor].name.equals("花轻扬")) {
                                message = "男主角不能使用";
                            } else {
                                players[renCursor].hpExtra += addMaxHp;
                                subState = 4;
                                message = "生命永久上限"
                                        + addMaxHp;
                                players[mainIndex].pro.addExp2(xh);
                                ((GameBeiBao)dsWorld.bags).delete(
                                        getIndex(), 1);
                            }
                        } else if (addMaxSp != 0) {
                            if (players[renCursor].name.equals("花轻扬")) {
                                message = "男主角不能使用";
                            } else {
                                players[renCursor].spExtra += addMaxSp;
                                subState = 4;
                                message = "真气永久上限"
                                        + addMaxSp;
                                players[mainIndex].pro.addExp2(xh);
                                ((GameBeiBao)dsWorld.bags).delete(
                                        getIndex(), 1);
                            }
                        } else if (drugItems[getIndex()].getAddDef() != 0) {
                            if (players[renCursor].name.equals("花轻扬")) {
                                message = "男主角不能使用";
                            } else {
                                players[renCursor].defExtra += drugItems[getIndex()]
                                        .getAddDef();
                                message = "防御永久上限"
                                        + drugItems[getIndex()].getAddDef();
                                players[mainIndex].pro.addExp2(xh);
                                ((GameBeiBao)dsWorld.bags).delete(
                                        getIndex(), 1);
                            }
                        } else if (drugItems[getIndex()].getAddMaxAct() != 0) {
                            if (players[renCursor].name.equals("花轻扬")) {
                                message = "男主角不能使用";
                            } else {
                                players[renCursor].actExtra += drugItems[getIndex()]
                                        .getAddMaxAct();
                                message = "伤害永久上限"
                                        + drugItems[getIndex()]
                                                .getAddMaxAct();
                                players[mainIndex].pro.addExp2(xh);
                                ((GameBeiBao)dsWorld.bags).delete(
                                        getIndex(), 1);
                            }
                        } else if (drugItems[getIndex()].getAddCrit() != 0) {
                            if (players[renCursor].name.equals("花轻扬")) {
                                message = "男主角不能使用";
                            } else {
                                players[renCursor].critExtra += drugItems[getIndex()]
                                        .getAddCrit();
                                message = "会心永久上限"
                                        + drugItems[getIndex()].getAddCrit();
                                players[mainIndex].pro.addExp2(xh);
                                ((GameBeiBao)dsWorld.bags).delete(
                                        getIndex(), 1);
                            }
                        } else if (drugItems[getIndex()].getAddDuck() != 0) {
                            if (players[renCursor].name.equals("花轻扬")) {
                                message = "男主角不能使用";
                            } else {
                                players[renCursor].dodgeExtra += drugItems[getIndex()]
                                        .getAddDuck();
                                message = "闪避永久上限"
                                        + drugItems[getIndex()].getAddDuck();
                                players[mainIndex].pro.addExp2(xh);
                                ((GameBeiBao)dsWorld.bags).delete(
                                        getIndex(), 1);
                            }
                        }
                        // Items 82 and 83 return to the grid and remove one item here; every other
                        // drug ends in the message step.
                        if (drugItems[getIndex()].getId() == 82
                                || drugItems[getIndex()].getId() == 83) {
                            subState = 1;
                            ((GameBeiBao)dsWorld.bags).delete(getIndex(), 1);
                        } else {
                            subState = 4;
                        }
                        // Rebuilds the snapshot after any removal above, so the next getIndex()
                        // read is valid.
                        drug();
                    }
                }
                // The right soft key backs out to the option box without using the drug.
                if (rightSoftPressed) {
                    rightSoftPressed = false;
                    subState = 2;
                    return;
                }
                break;
            case 4:
                // Dismissing the message returns to the grid with both option and character
                // cursors reset.
                if (firePressed) {
                    subState = 1;
                    optionCursor = 0;
                    renCursor = 0;
                    firePressed = false;
                    return;
                }
                break;
            case 5:
                biaotiMove();
                if (rightSoftPressed) {
                    rightSoftPressed = false;
                    subState = 2;
                }
                break;
        }
    }

    /**
     * Applies a whole-party drug to player i. If addHp is positive it heals scale percent of max
     * HP plus addHp. Otherwise it restores SP by addSp plus scale percent of max SP, and only when
     * that sum is nonzero.
     */
    public void quenti(int i) {
        int bj, bfb, sfb, xh;
        boolean Hp = false;
        bj = 0;
        bfb = 0;
        sfb = 0;
        if (drugItems[getIndex()].getAddHp() > 0)
            Hp = true;
        bj = (int) (drugItems[getIndex()].getScale() / 100.0F * players[i].getMaxHP())
                + drugItems[getIndex()].getAddHp();
        bfb = drugItems[getIndex()].getAddMaxHp();
        sfb = drugItems[getIndex()].getAddMaxSp();
        xh = -drugItems[getIndex()].getDeleteExp2();
        if (Hp) {
            players[i].addHp(bj);
            subState = 4;
            message = "全体回复生命";
        } else {
            int n = drugItems[getIndex()].getAddSp()
                    + (int) (drugItems[getIndex()].getScale() / 100.0F * players[i]
                            .getMaxSP());
            if (n != 0) {
                players[i].addSp(n);
                subState = 4;
                message = "全体回复真气";
            }
        }
    }

    /**
     * Decides whether a drug may be used outside battle. getAllowUse() equal to 1 or an exp2 cost
     * above the main player's exp2 leads to subState 4 with a refusal; otherwise subState 3 and
     * null are returned.
     */
    public String drugjc() {
        String string = null;
        if (drugItems[getIndex()].getAllowUse() == 1) {
            subState = 4;
            string = "只能战斗中使用";
        } else if (drugItems[getIndex()].getDeleteExp2() > players[mainIndex].pro
                .getExp2()) {
            subState = 4;
            string = "仙元不足";
        } else {
            subState = 3;
            string = null;
        }
        return string;
    }

    /**
     * Materials flow. It matches the equipment flow without a character step, and dismissing a
     * message here leaves optionCursor where it was.
     */
    public void iniState3() {
        switch (subState) {
            case 0:
                chooseState();
                if (firePressed) {
                    subState++;
                    firePressed = false;
                }
                break;
            case 1:
                zMove();
                indexArr(stuffItems);
                fontMove();
                if (rightSoftPressed) {
                    subState = 0;
                    rightSoftPressed = false;
                    scrollRow = 0;
                    cursor = 0;
                    textY = textStartY;
                }
                if (firePressed) {
                    if (getIndex() < stuffItems.length) {
                        subState = 2;
                        textY = textStartY;
                    }
                    firePressed = false;
                    return;
                }
                break;
            case 2:
                state2Move();
                xuan();
                if (rightSoftPressed) {
                    rightSoftPressed = false;
                    subState = 1;
                    return;
                }
                break;
            case 4:
                if (firePressed) {
                    firePressed = false;
                    subState = 1;
                    return;
                }
                break;
            case 5:
                biaotiMove();
                if (rightSoftPressed) {
                    rightSoftPressed = false;
                    subState = 2;
                }
                break;
        }
    }

    /**
     * Draws the scroll bar. The thumb travels 52 px, and its offset is 52 / maxIndex *
     * currentIndex; with maxIndex 12 and currentIndex 3 it is 13. Equal values pin the thumb at
     * the bottom.
     */
    public void jinDuTiao(Graphics g, int x, int y, float currentIndex,
            float maxIndex) {
        int dtHeight = 52;
        int jdHeight = (int) (dtHeight / maxIndex * currentIndex);
        if (maxIndex == currentIndex)
            jdHeight = dtHeight;
        // The track is the 7x59 area at the top of barImage, and the thumb is the 5x5 area below
        // it.
        MGPaintEngin.clipDrawFrame(barImage, 0, 0, x, y, 7, 59,
                g);
        MGPaintEngin.clipDrawFrame(barImage, 0, 59, x + 1, y + 1 + jdHeight,
                5, 5, g);
    }

    public void wuPinJS(Graphics g, int cx, int cy, String wupinjs) {
        // 对话框左上角X坐标
        cx = cx - 68;
        // The 136x40 box is centred on cx. Clipping keeps the scrolling text inside it, and the
        // text starts textY below the box top.
        MGPaintEngin.drawDialog(g, cx, cy, 136, 40, dialogImage);
        MGPaintEngin.saveClip(g);
        g.setClip(cx, cy, 136, 40);
        skillJS(wupinjs, cx + 68, cy + textY, 136, g, 1);
        MGPaintEngin.restoreClip(g);
    }

    /**
     * Draws one character per fixed cell, with r = width / fontWidth characters per line. For
     * width 136 and fontWidth 12, r is 11. Anchor 1 shifts x left by half of r*fontWidth to centre
     * the block. A null string draws nothing.
     */
    public void skillJS(String string, int x, int y, int width, Graphics g,
            int anchor) {
        if (string == null)
            return;
        int r = width / fontWidth;
        switch (anchor) {
            case 1:
                x -= r * fontWidth / 2;
                break;
        }
        g.setColor(16777215);
        for (int i = 0; i < string.length(); i++) {
            g.drawString(String.valueOf(string.charAt(i)), x + i % r
                    * fontWidth, y + i / r * fontHeight, 0);
        }
    }

    public void choose(Graphics g, int cx, int cy) {
        // Tab buttons are skipped only when tab is 4; otherwise each is drawn in its inactive
        // column 1.
        if (tab != 4) {
            for (int i = 0; i < tabNames.length; i++) {
                rectk(g, cx, cy + i
                        * (dsWorld.getHeight(tabImage) + 1), tabNames[i],
                        1, i);
            }
        }
        g.setColor(16479593);
        // Frames the 4x4 grid to the right of the tab buttons; the clip trims the cells to 75 px
        // of height.
        g.drawRoundRect(cx + dsWorld.getWidth(tabImage) / 2, cy,
                91, 85, 6, 6);
        MGPaintEngin.saveClip(g);
        g.setClip(cx + dsWorld.getWidth(tabImage) / 2, cy + 5, 91,
                75);
        for (int i = 0; i < 16; i++) {
            MGPaintEngin.drawMGImage(gridImage, cx + i % 4 * 18 + dsWorld.getWidth(tabImage) / 2 + 8, cy + i / 4 * 18 + 6, g);
        }
        MGPaintEngin.restoreClip(g);

        // Shifts the icon origin up by scrollRow*18, so item i lands on visible row i/4 -
        // scrollRow. With scrollRow 2, item 8 is drawn at cy + 6, the top row.
        Icon(g, cx + dsWorld.getWidth(tabImage) / 2 + 8, cy + 6 - scrollRow * 18);
    }

    /**
     * Icons come from a 10-column sheet with a 1-based imageId: id 23 maps to column 2, row 2.
     * Each loop draws at most 16 items, starting at scrollRow*4.
     */
    public void Icon(Graphics g, int cx, int cy) {
        switch (tab) {
            case 0:
                for (int i = scrollRow << 2; i < equipItems.length
                        && i < (scrollRow << 2) + 16; i++) {
                    MGPaintEngin.drawFrame(iconImage, (equipItems[i]
                            .getImageId() - 1) % 10, cx + i % 4 * 18, cy + i
                            / 4 * 18, dsWorld.getWidth(iconImage) / 10,
                            dsWorld.getHeight(iconImage) / 11,
                            (equipItems[i].getImageId() - 1) / 10, g);
                }
                return;
            case 1:
                for (int i = scrollRow << 2; i < drugItems.length
                        && i < (scrollRow << 2) + 16; i++) {
                    MGPaintEngin.drawFrame(iconImage, (drugItems[i]
                            .getImageId() - 1) % 10, cx + i % 4 * 18, cy + i
                            / 4 * 18, dsWorld.getWidth(iconImage) / 10,
                            dsWorld.getHeight(iconImage) / 11,
                            (drugItems[i].getImageId() - 1) / 10, g);
                }
                return;
            case 2:
                for (int i = scrollRow << 2; i < stuffItems.length
                        && i < (scrollRow << 2) + 16; i++) {
                    MGPaintEngin.drawFrame(iconImage, (stuffItems[i]
                            .getImageId() - 1) % 10, cx + i % 4 * 18, cy + i
                            / 4 * 18, dsWorld.getWidth(iconImage) / 10,
                            dsWorld.getHeight(iconImage) / 11,
                            (stuffItems[i].getImageId() - 1) / 10, g);
                }
                return;
            // Tab value 4 draws drug icons.
            case 4:
                for (int i = scrollRow << 2; i < drugItems.length
                        && i < (scrollRow << 2) + 16; i++) {
                    MGPaintEngin.drawFrame(iconImage, (drugItems[i]
                            .getImageId() - 1) % 10, cx + i % 4 * 18, cy + i
                            / 4 * 18, dsWorld.getWidth(iconImage) / 10,
                            dsWorld.getHeight(iconImage) / 11,
                            (drugItems[i].getImageId() - 1) / 10, g);
                }
                return;
        }
    }

    /**
     * Button background is a two-column tabImage (frame 0 active, 1 inactive). The label is a cell
     * of tabSubImage (two columns by three rows) whose row is the tab index, centred on the
     * button.
     */
    public void rectk(Graphics g, int cx, int cy, String button, int frame, int index) {
        MGPaintEngin.drawFrame(tabImage, frame, cx, cy, dsWorld.getWidth(tabImage) / 2, dsWorld.getHeight(tabImage), 0, g);
        MGPaintEngin.drawFrame(tabSubImage, frame, cx + dsWorld.getWidth(tabImage)/4-dsWorld.getWidth(tabSubImage)/4, cy + dsWorld.getHeight(tabImage)/2-dsWorld.getHeight(tabSubImage)/6, dsWorld.getWidth(tabSubImage)/2, dsWorld.getHeight(tabSubImage)/3, index, g);
    }

    /**
     * 根据当前光标位置更新物品描述文字
     * @param arr 当前标签页的物品数组
     */
    public void indexArr(GameItems[] arr) {
        // Same index as getIndex(). Cells past the end clear the description, and the sale price
        // is rate / 10 as in biaoti().
        if ((scrollRow << 2) + cursor < arr.length) {
            description = arr[getIndex()].getDescription() +
                          ";出售价格:" +
                          arr[getIndex()].getRate() / 10 +
                          "灵石";
        } else {
            description = null;
        }
    }

    /**
     * Builds the tooltip in two passes over the same 13 cases: the first counts lines to size the
     * array, the second fills it. Both passes must test the same conditions, or the array ends up
     * with too many or too few slots. Cases 3 and 12 add nothing.
     */
    public void equipSx(Graphics g, int x, int y, GameItems item) {
        if (item == null)
            return;
        int num = 0;
        for (int i = 0; i < 13; i++) {
            switch (i) {
                case 0:
                    num = item.getName() != null ? num + 1 : num;
                    break;
                case 1:
                    // The level line is always counted, so every item has at least one line.
                    num++;
                    break;
                case 2:
                    num = item.getAddMaxAct() != 0 ? num + 1 : num;
                    break;
                case 4:
                    num = item.getAddDef() != 0 ? num + 1 : num;
                    break;
                case 5:
                    num = item.getAddMaxHp() != 0 ? num + 1 : num;
                    break;
                case 6:
                    num = item.getAddMaxSp() != 0 ? num + 1 : num;
                    break;
                case 7:
                    num = item.getAddCrit() != 0 ? num + 1 : num;
                    break;
                case 8:
                    num = item.getAddDuck() != 0 ? num + 1 : num;
                    break;
                case 9:
                    num = item.other1 != 0 ? num + 1 : num;
                    break;
                case 10:
                    num = item.other2 != 0 ? num + 1 : num;
                    break;
                case 11:
                    // A set line is added only when both enhancement slots hold the same nonzero
                    // id.
                    num = ((item.other1 != 0) && (item.other1 == item.other2))
                            ? num + 1 : num;
                    break;

            }
        }

        String[] str = new String[num];
        int j = 0;

        // Reset each call so the width reflects only this item's lines.
        maxTextLength = 0;
        for (int i = 0; i < 13; i++) {
            switch (i) {
                case 0:
                    if (item.getName() != null) {
                        str[j] = item.getName();
                        if (str[j].length() > maxTextLength)
                            maxTextLength = str[j].length();
                        j++;
                    }
                    break;
                case 1:
                    str[j] = "需要等级:" + item.getNeedLv();
                    if (str[j].length() > maxTextLength)
                        maxTextLength = str[j].length();
                    j++;
                    break;
                case 2:
                    String text = null;
                    if (item.getAddMaxAct() != 0) {
                        // Items with id 14 or less get the first damage label; all others get the
                        // second.
                        if (item.getId() <= 14) {
                            text = "物伤";
                        } else {
                            text = "仙伤";
                        }
                        str[j] = text + ":" + item.getAddMaxAct();
                        if (str[j].length() > maxTextLength)
                            maxTextLength = str[j].length();
                        j++;
                    }
                    break;
                case 4:
                    if (item.getAddDef() != 0) {
                        str[j] = "防御:+" + item.getAddDef();
                        if (str[j].length() > maxTextLength)
                            maxTextLength = str[j].length();
                        j++;
                    }
                    break;
                case 5:
                    if (item.getAddMaxHp() != 0) {
                        str[j] = "命脉:+" + item.getAddMaxHp();
                        if (str[j].length() > maxTextLength)
                            maxTextLength = str[j].length();
                        j++;
                    }
                    break;
                case 6:
                    if (item.getAddMaxSp() != 0) {
                        str[j] = "真气:+" + item.getAddMaxSp();
                        if (str[j].length() > maxTextLength)
                            maxTextLength = str[j].length();
                        j++;
                    }
                    break;
                case 7:
                    if (item.getAddCrit() != 0) {
                        str[j] = "会心:+" + item.getAddCrit();
                        if (str[j].length() > maxTextLength)
                            maxTextLength = str[j].length();
                        j++;
                    }
                    break;
                case 8:
                    if (item.getAddDuck() != 0) {
                        str[j] = "躲闪:+" + item.getAddDuck();
                        if (str[j].length() > maxTextLength)
                            maxTextLength = str[j].length();
                        j++;
                    }
                    break;
                case 9:
                    if (item.other1 != 0) {
                        // Enhancement lines use the bonus text from fuwen(); the set line in case
                        // 11 uses fuweny().
                        str[j] = "强化1:" + fuwen(item.other1);
                        if (str[j].length() > maxTextLength)
                            maxTextLength = str[j].length();
                        j++;
                    }
                    break;
                case 10:
                    if (item.other2 != 0) {
                        str[j] = "强化2:" + fuwen(item.other2);
                        if (str[j].length() > maxTextLength)
                            maxTextLength = str[j].length();
                        j++;
                    }
                    break;
                case 11:
                    if ((item.other1 != 0) && (item.other1 == item.other2)) {
                        str[j] = fuweny(item.other1);
                        if (str[j].length() > maxTextLength)
                            maxTextLength = str[j].length();
                        j++;
                    }
                    break;
            }
        }
        // Width comes from the longest line and is at least 96 px; height is one font row per
        // line. Eight characters at 12 px give exactly 96.
        int w = maxTextLength * dsWorld.fontWidth;
        int h = str.length * dsWorld.fontHeight;
        if (w < 96) {
            w = 96;
        }
        // Builds a new translucent background only when the size changes. It is 3 px smaller than
        // the border and drawn 2 px inside it.
        if (cacheWidth != w || cacheHeight != h) {
            cacheWidth = w;
            cacheHeight = h;
            tooltipImage = ShareUI.createMaskedImage(w -3, h -3, 0x719A6C, 200);
        }
        // The box sits above the anchor point, is pushed left until it fits the screen width, and
        // is clamped to the top edge.
        int yy = y - h;
        if (x + w > MGConfig.SW) {
            x -= x + w - MGConfig.SW;
        }
        if (yy < 0) {
            yy = 0;
        }
        // Two rounded borders: a dark outer one and a light inner one 1 px inside.
        g.setColor(0x395748);
        g.drawRoundRect(x, yy, w, h, 3, 3);
        g.setColor(0xE1EBC7);
        g.drawRoundRect(x + 1, yy + 1, w - 2, h - 2, 3, 3);

        if (x + w > MGConfig.SW) {
            x -= x + w - MGConfig.SW;
        }
        // The bottom clamp happens after the borders are drawn, so it moves only the background
        // and text.
        if (yy + h > MGConfig.SH) {
            yy -= yy + h - MGConfig.SH;
        }
        // 使用ShareUI的createMaskedImage()方法生成的图片绘制装备提示框背景
        g.drawImage(tooltipImage, x + 2, yy + 2, 0);

        // getColor() values 0..4 select the name colour: white, green, blue, purple or orange. Any
        // other value keeps the inner border colour.
        switch (item.getColor()) {
            case 0:
                g.setColor(16777215);
                break;
            case 1:
                g.setColor(65280);
                break;
            case 2:
                g.setColor(255);
                break;
            case 3:
                g.setColor(8388736);
                break;
            case 4:
                g.setColor(16753920);
                break;
        }
        // The name is centred by its character count times dsWorld.fontWidth.
        g.drawString(str[0], x + 5 + w / 2 - str[0].length() * dsWorld.fontWidth / 2, yy + 3, 0);
        g.setColor(65535);
        // The level line is drawn in cyan (0x00FFFF).
        g.drawString(str[1], x + 5, yy + dsWorld.fontHeight, 0);
        g.setColor(14329120);
        // The remaining attribute lines follow one font row apart in a single colour.
        for (int i = 2; i < str.length; i++) {
            g.drawString(str[i], x + 5, yy + dsWorld.fontHeight * i, 0);
        }
    }

    /**
     * Maps enhancement ids 91..95 to their bonus text; any other id gives null.
     */
    public String fuwen(int id) {
        switch (id) {
            case 91:
                return "伤害+50";
            case 92:
                return "躲闪+1%";
            case 93:
                return "命脉+100";
            case 94:
                return "全心+1%";
            case 95:
                return "防御+50";
        }
        return null;
    }

    /**
     * Maps the same ids 91..95 to the set name shown when both slots match; any other id gives
     * null.
     */
    public String fuweny(int id) {
        switch (id) {
            case 91:
                return "金金语";
            case 92:
                return "木木语";
            case 93:
                return "水水语";
            case 94:
                return "火火语";
            case 95:
                return "土土语";
        }
        return null;
    }

    /**
     * The grid is four columns wide: scrollRow 3 and cursor 6 give index 18.
     */
    public int getIndex() {
        return (scrollRow << 2) + cursor;
    }

    
    /**
     * 文字移动方法
     *
     * 用于处理描述文字的滚动显示
     */
    public void fontMove() {
        // Scrolls the description up 2 px per tick and restarts it below a limit derived from the
        // font. For fontWidth 12 and fontHeight 14: 80/12 = 6, 29/6 = 4, and (4+1)*14 = 70, so it
        // restarts at -70.
        textY -= 2;
        if (textY <= -1 * ((29 / (80 / fontWidth)) + 1) * fontHeight) {
            textY = textStartY;
        }
    }

    /**
     * Cycles tab through 0..2 with the repeat gate. Fire or right also resets scrollRow, and the
     * right soft key closes the menu through state 1; cursor is left unchanged.
     */
    public void chooseState() {
        if (!timeFlags[0]) {
            if (upPressed) {
                tab--;
                if (tab == -1)
                    tab = 2;
            }

            if (downPressed) {
                tab++;
                if (tab == 3)
                    tab = 0;
            }
        }
        if (!repeatReady) {
            if (time(500, 0))
                repeatReady = true;
        }
        if (rightPressed || firePressed) {
            scrollRow = 0;
        }
        if (rightSoftPressed) {
            state = 1;
        }
    }

    /**
     * 光标在二维数组中移动
     */
    public void zMove() {
        // Moves the cursor one cell per press and clears the flag, so holding a key does not
        // repeat. Up from the top row scrolls; at scrollRow 0 it wraps to the last scroll position
        // and the bottom row. With slotCapacity 4 that is scrollRow 12, and cursor 1 becomes 13.
        if (upPressed) {
            if (cursor < 4) {
                if (scrollRow == 0) {
                    scrollRow = (byte)(4 * ((GameBeiBao)dsWorld.bags).slotCapacity - 4);
                    cursor += 3 * 4;
                } else {
                    scrollRow--;
                }
            } else {
                cursor -= 4;
            }
            textY = textStartY;
            upPressed = false;

        } else if (downPressed) {
            // Down from the bottom row scrolls until the last position, then wraps to scrollRow 0
            // and the top row.
            if (cursor > 11) {
                if (scrollRow == 4 * ((GameBeiBao)dsWorld.bags).slotCapacity - 4) {
                    scrollRow = 0;
                    cursor -= 3 * 4;
                } else {
                    scrollRow++;
                }
            } else {
                cursor += 4;
            }
            textY = textStartY;
            downPressed = false;

        } else if (leftPressed) {
            // Left and right wrap inside the current row without scrolling: left from column 0
            // jumps to column 3.
            if (cursor % 4 == 0) {
                cursor += 3;
            } else {
                cursor--;
            }
            textY = textStartY;
            leftPressed = false;

        } else if (rightPressed) {
            if (cursor % 4 == 3) {
                cursor -= 3;
            } else {
                cursor++;
            }
            textY = textStartY;
            rightPressed = false;
        }
    }

    /**
     * A one-shot timer per slot. The first call records the start time. It returns true once delay
     * ms have passed, disarming itself so the next call starts over.
     */
    public boolean time(int delay, int id) {
        boolean next = false;
        if (!timeFlags[id]) {
            timeStamps[id] = System.currentTimeMillis();
            timeFlags[id] = true;
        }
        if (System.currentTimeMillis() - timeStamps[id] >= delay) {
            timeFlags[id] = false;
            next = true;
        }
        return next;
    }

}

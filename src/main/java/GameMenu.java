/*
 * Drives the in-game menu as a state machine on menuState. In the icon-row state, left and right
 * presses set flags that Run consumes through move to shift the highlight among six icons. Fire
 * opens the chosen submenu or a tip and changes the state, and the right soft key ends the menu on
 * the next Run. In a submenu state, key, paint and run calls are passed to that submenu until Run
 * sees its close flag. Run then disposes the submenu's images, drops it and returns to the icon
 * row.
 */
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGPaintEngin;
import MG.Engin.J2ME.MGShowTip;

import javax.microedition.lcdui.Graphics;

public class GameMenu {

    /**
     * Set only together with finished, when the training icon is chosen while world.openSH is
     * true.
     */
    public boolean toOther;
    private MenuAttribute attributeMenu; // 菜单人物属性
    private MenuGoods goodsMenu; // 菜单物品
    private MenuSkill skillMenu; // 剑术
    private MenuSystematic systemMenu; // 菜单系统
    private MenuTask taskMenu; // 菜单任务
    private MGShowTip tipDialog;
    private PlayAttribute[] attributes;
    private int bgImage; // 背景图
    private int gridImage; // 图标栏3空的图
    private int frameImage; // 图标栏3中选择的图
    private int barImage; // 底部的名称图
    /**
     * Icon i in the row maps to constant i+1, so the six icons run from ATTRIBUTE to SYSTEM.
     */
    public static final byte MENUCHOOSE = 0; // 菜单选择
    public static final byte ATTRIBUTE = 1; // 人物属性
    public static final byte GOODS = 2; // 物品
    public static final byte SKILL = 3; // 剑术
    public static final byte TRAIN = 4; // 历练修炼
    public static final byte TASK = 5; // 任务
    public static final byte SYSTEM = 6; // 系统(暂时未用)
    public static final byte TIP = 7; // 提示
    /**
     * Besides the constants above, choosing the system icon stores 101, which no switch here
     * handles. From then on the menu ignores keys, paint and run.
     */
    private byte menuState; // 状态值
    private int selectedIndex; // 图标栏中选择项的序数
    private boolean leftPressed; // 左键按下
    private boolean rightPressed; // 右键按下
    private boolean softKeyPressed; // 软键按下
    /**
     * Cleared by each left or right press and set once a time(500) check in move returns true.
     */
    private boolean moveReady; // 移动就绪
    /**
     * Set by the right soft key in the icon row, or when the training icon is chosen while
     * world.openSH is true.
     */
    boolean finished; // 页面显示结束标志

    /**
     * Keeps only the non-null entries of p, in order, by counting them first and then copying; for
     * example, {a, null, b} becomes {a, b}. The submenus receive this compacted array.
     */
    public GameMenu(PlayAttribute[] p, dsWorld w) {
        world = w;
        int j = 0;
        for (int i = 0; i < p.length; ++i) {
            if (p[i] != null) {
                ++j;
            }
        }
        attributes = new PlayAttribute[j];
        j = 0;
        for (int i = 0; i < p.length; ++i) {
            if (p[i] != null) {
                attributes[j] = p[i];
                ++j;
            }
        }

        AddImage(); // 加载图源
    }

    private dsWorld world;

    /**
     * Loads the four images used by drawChoose and keeps their handles; DisposeImage releases the
     * same four.
     */
    public void AddImage() {
      
        bgImage = MGPaintEngin.addImageToSource("UI07");
        frameImage = MGPaintEngin.addImageToSource("UI18");
        gridImage = MGPaintEngin.addImageToSource("UI08");
        barImage = MGPaintEngin.addImageToSource("UI10");
       
    }

    public void DisposeImage() {
        MGPaintEngin.disposeImageDataSource(bgImage);
        MGPaintEngin.disposeImageDataSource(gridImage);
        MGPaintEngin.disposeImageDataSource(frameImage);
        MGPaintEngin.disposeImageDataSource(barImage);
    }
    /**
     * True while time() is measuring an interval. A new left or right press clears it, so the next
     * move call steps the highlight.
     */
    private boolean timing;

    public void KeyPressed(int code) {
        switch (menuState) {
            case MENUCHOOSE:
                if (code == MGConfig.G_LEFT
                        || code == MGConfig.G_KEY_NUM4) {
                    // 左键
                    moveReady = false;
                    timing = false;
                    leftPressed = true;

                } else if (code == MGConfig.G_RIGHT
                        || code == MGConfig.G_KEY_NUM6) {
                    // 右键
                    moveReady = false;
                    timing = false;
                    rightPressed = true;
                } else if (code == MGConfig.G_FIRE) {
                    // 开火键
                    switch (selectedIndex + 1) {
                        // selectedIndex runs 0–5, so adding one lines it up with the state
                        // constants; for example, index 3 gives TRAIN.
                        case GameMenu.ATTRIBUTE:
                            // Each submenu is built fresh when it opens and dropped again in Run
                            // when it closes.
                            attributeMenu = new MenuAttribute(attributes);
                            menuState = GameMenu.ATTRIBUTE;
                            break;
                        case GameMenu.GOODS:
                         
                            goodsMenu = new MenuGoods(attributes);
                            menuState = GameMenu.GOODS;
                           
                            break;
                        case GameMenu.SKILL:
                            skillMenu = new MenuSkill(attributes);
                            menuState = GameMenu.SKILL;
                            break;
                        case GameMenu.TRAIN:
                            if (world.openSH) {
                                this.toOther = true;
                                finished = true;
                            } else {
                                // When training is not open, a tip dialog is shown instead, and
                                // its state takes the keys until it is dismissed.
                                tipDialog = new MGShowTip("UI06", "此功能尚未开启",
                                        0xffffff);
                                menuState = GameMenu.TIP;
                            }
                            break;
                                 
                        case GameMenu.TASK:
                            taskMenu = new MenuTask();
                            menuState = GameMenu.TASK;
                            // The task menu loads its images through a separate call after
                            // construction.
                            taskMenu.AddImage();
                            break;
                        case GameMenu.SYSTEM:
                     
                            menuState = 101;

                            // The icon images are released here because state 101 never reaches a
                            // path in Run that would release them.
                            DisposeImage();
                            world.changeState(dsWorld.SYSTEM);
                           
                            break;
                    }
                } else if (code == MGConfig.G_RIGHT_SOFT) {
                    // 右软键
                    softKeyPressed = true;
                }
                break;
            case GameMenu.ATTRIBUTE:
                attributeMenu.keyPressed(code);
                break;
            case GameMenu.GOODS:
                goodsMenu.keyPressed(code);
                break;
            case GameMenu.SKILL:
                skillMenu.keyPressed(code);
                break;
            case GameMenu.TRAIN:
                break;
            case GameMenu.TASK:
                taskMenu.keyPressed(code);
                break;
            case GameMenu.SYSTEM:
                systemMenu.keyPressed(code);
                break;
            case GameMenu.TIP:
                tipDialog.KeyPressed(code);
                break;
        }
    }

    /**
     * Only the icon row clears its own flags here. Submenus get the release, and the tip state
     * ignores releases.
     */
    public void KeyRelease(int code) {
        switch (menuState) {
            case GameMenu.MENUCHOOSE:
                if (code == MGConfig.G_LEFT
                        || code == MGConfig.G_KEY_NUM4) {
                    // 左键
                    leftPressed = false;
                } else if (code == MGConfig.G_RIGHT
                        || code == MGConfig.G_KEY_NUM6) {
                    // 右键
                    rightPressed = false;
                }
                break;
            case GameMenu.ATTRIBUTE:
                attributeMenu.keyRelease(code);
                break;
            case GameMenu.GOODS:
                goodsMenu.keyRelease(code);
                break;
            case GameMenu.SKILL:
                skillMenu.keyRelease(code);
                break;
            case GameMenu.TRAIN:
                break;
            case GameMenu.TASK:
                taskMenu.keyRelease(code);
                break;
            case GameMenu.SYSTEM:
                systemMenu.keyRelease(code);
                break;
        }
    }

    public void Paint(Graphics g) {
        switch (menuState) {
            case GameMenu.MENUCHOOSE:
                // The row is centered on the screen's horizontal middle, 10 pixels from the top.
                drawChoose(g, MGConfig.SW >>1, 10);
                break;
            case GameMenu.ATTRIBUTE:
                attributeMenu.paint(g);
                break;
            case GameMenu.GOODS:
                goodsMenu.paint(g);
                break;
            case GameMenu.SKILL:
                skillMenu.paint(g);
                break;
            case GameMenu.TRAIN:
                break;
            case GameMenu.TASK:
                taskMenu.paint(g);
                break;
            case GameMenu.SYSTEM:
                systemMenu.paint(g);
                break;
            case GameMenu.TIP:
                tipDialog.Paint(g);
                break;
        }
    }

    public void Run() {
        switch (menuState) {
            case GameMenu.MENUCHOOSE:
                // Pending left or right presses are applied first; a soft-key press then ends the
                // menu on this same tick.
                move();
                if (softKeyPressed) {
                    finished = true;
                }
                break;
            case GameMenu.ATTRIBUTE:
                attributeMenu.Run();
                // When a submenu reports closed, its images are released, its reference is dropped
                // and the icon row is shown again. The task menu signals with finished and the
                // system menu with ready instead of closed.
                if (attributeMenu.closed) {
                    attributeMenu.DisposeImage();
                    attributeMenu = null;
                    menuState = GameMenu.MENUCHOOSE;
                    System.gc();
                }
                break;
            case GameMenu.GOODS:
                goodsMenu.run();
                if (goodsMenu.closed) {
                    goodsMenu.DisposeImage();
                    goodsMenu = null;
                    menuState = GameMenu.MENUCHOOSE;
                    System.gc();
                }
                break;
            case GameMenu.SKILL:
                skillMenu.run();
                if (skillMenu.closed) {
                    skillMenu.DisposeImage();
                    skillMenu = null;
                    menuState = GameMenu.MENUCHOOSE;
                    System.gc();
                }
                break;
            case GameMenu.TRAIN:
              
                break;
            case GameMenu.TASK:
                taskMenu.run();
                if (taskMenu.finished) {
                    taskMenu.DisposeImage();
                    taskMenu = null;
                    menuState = GameMenu.MENUCHOOSE;
                    System.gc();
                }
                break;
            case GameMenu.SYSTEM:
                systemMenu.run();
                if (systemMenu.ready) {
                    systemMenu.DisposeImage();
                    systemMenu=null;
                    menuState = GameMenu.MENUCHOOSE;
                    System.gc();
                }
                break;
            case GameMenu.TIP:
                tipDialog.Run();
                if (tipDialog.isBack) {
                    // The tip is disposed but its reference is kept; the next tip replaces it.
                    tipDialog.Dispose();
                    menuState = GameMenu.MENUCHOOSE;
                }
                break;
        }
    }
    private static final int[] CHARM = {
        10, 20, 30
    };
    private static final String[] CHARMTYPE = {
        "出窍", "元婴", "分神"
    };

    public void drawChoose(Graphics g, int xPos, int yPos) { // 绘图

        // The dialog is 176 wide and starts at xPos-88, so it is centered on xPos.
        MGPaintEngin.drawDialog(g, xPos - (88), yPos, 176, 48, bgImage);
        int wid = 25;
        g.setColor(0xFB7569);
        // Cells are 25 wide with 2-pixel gaps starting at xPos-80, so cell i starts at xPos-80+27i
        // and the sixth ends at xPos+80. With xPos 120 they start at 40, 67, 94, 121, 148 and 175.
        // Each cell is clipped to 25×28 from yPos+10, and the grid image is drawn 3 pixels up and
        // left inside it.
        int gridStartX = xPos - 80;
        for (int i = 0; i < 6; ++i) {
            MGPaintEngin.saveClip(g);
            g.setClip(gridStartX + (i * (wid + 2)), yPos + 24 - (28 >> 1), wid, 28);
            MGPaintEngin.drawMGImage(gridImage, gridStartX + (i * (wid + 2)) - 3, yPos + 24 - (28 >> 1) - 3, g);
            MGPaintEngin.restoreClip(g);
        }
      

        // Frame
        MGPaintEngin.drawFrame(frameImage, 0, gridStartX, yPos + 24 - (dsWorld.getHeight(frameImage) >> 2), dsWorld.getWidth(frameImage), dsWorld.getHeight(frameImage) >> 1, 0, g);
        // The highlight uses frame 1 at a sixth of the frame image's width and half its height. It
        // is shifted 27 pixels per selected index, minus (width/12-12).
        MGPaintEngin.drawFrame(frameImage, selectedIndex, gridStartX + (selectedIndex * (wid + 2)) - ((dsWorld.getWidth(frameImage) / 12) - 12), yPos + 24 - (dsWorld.getHeight(frameImage) >> 2), dsWorld.getWidth(frameImage) / (5 + 1), dsWorld.getHeight(frameImage) >> 1, 1, g);
      
        // The name bar shares the highlight's x, and its top sits 5 pixels above the highlight's
        // bottom. It uses a ninth of barImage's height and passes selectedIndex where the two
        // calls above pass 0 and 1.
        MGPaintEngin.drawFrame(barImage, 0, gridStartX + (selectedIndex * (wid + 2)) - ((dsWorld.getWidth(frameImage) / 12) - 12), yPos + 24 - (dsWorld.getHeight(frameImage) >> 2) + (dsWorld.getHeight(frameImage) >> 1) - 5, dsWorld.getWidth(barImage), (dsWorld.getHeight(barImage)) / (5 + 4), selectedIndex, g);
       
    }

    /**
     * Each press moves the highlight exactly one cell, wrapping 0 to 5 and 5 to 0. The press flag
     * is cleared at the end, so holding a key does not repeat. The time(500) call only starts a
     * timer, which leaves timing true until the next press clears it.
     */
    public void move() {
        if (leftPressed) {
            if (!timing) {
                if (selectedIndex == 0) {
                    selectedIndex = 5;
                } else {
                    --selectedIndex;
                }
            }
            if (!moveReady) {
                if (time(500)) {
                    moveReady = true;
                }
            }
            leftPressed = false;
        }
        if (rightPressed) {
            if (!timing) {
                if (selectedIndex == 5) {
                    selectedIndex = 0;
                } else {
                    ++selectedIndex;
                }
            }
            if (!moveReady) {
                if (time(500)) {
                    moveReady = true;
                }
            }
            rightPressed = false;
        }
    }
    private long lastTime;

    /**
     * The first call with timing false records the current time and sets timing. Later calls
     * return true, and clear timing, once d milliseconds have passed since that start. For
     * example, with d 500 and a start at 1000, a call at 1300 returns false and one at 1500
     * returns true.
     */
    public boolean time(int d) {
        if (!timing) {
            lastTime = System.currentTimeMillis();
            timing = true;
        }
        if (System.currentTimeMillis() - lastTime >= d) {
            timing = false;
            return true;
        }
        return false;
    }
}

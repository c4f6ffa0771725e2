/*
 * Runs an in-game menu as a state machine, where state picks which screen keyPressed, keyRelease,
 * paint and run serve. The CHOOSE screen lists seven entries; the cursor maps them to two
 * purchases, saving, loading, settings, returning to the title and quitting. Each entry opens a
 * sub-screen object or a confirm prompt that hands control back to CHOOSE. Leaving the menu goes
 * through state 1010, where run sets the package-visible ready flag.
 */
import MG.Engin.J2ME.MGCanvas;
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGMidlet;
import MG.Engin.J2ME.MGPaintEngin;
import MG.Engin.J2ME.MGShowTip;

import javax.microedition.lcdui.Graphics;

public class MenuSystematic
{
  public static final int CHOOSE = 0;
  public static final int BUYMONEY = 1;
  public static final int BUYFLY = 2;
  public static final int SAVEGAME = 5;
  public static final int READGAME = 6;
  public static final int SETUP = 7;
  public static final int ASKEXIT = 8;
  public static final int TIP = 9;
  public static final int ASKBACK = 10;
  public static final int BACK = 11;
  private ShareUI shareUI;
  /**
   * Set on the second run() call in state 1010; frameCounter is never reset, so this happens at
   * most once per instance.
   */
  boolean ready;
  private LoadAndSave loadSave;
  private int backgroundImage;
  private int frameImage;
  private int buttonImage;
  private int dialogImage;
  private int smallFont;
  private int largeFont;
  private int centerX = MGConfig.SW / 2;
  private int centerY = MGConfig.SH / 2;
  private int panelWidth = 160;
  private int panelHeight = 176;
  private byte cursor;
  /**
   * Set on press and cleared on release; chooseMove moves while either is set, with up taking
   * precedence.
   */
  private boolean upHeld;
  private boolean downHeld;
  private boolean transitionRequested;
  /**
   * Becomes true once the first 500 ms hold delay has passed.
   */
  private boolean repeatReady;
  private Set setup;
  /**
   * Holds one of the constants, or 1010 while leaving or 1110 after quit or back; no case in paint
   * handles either of those two values.
   */
  private int state = CHOOSE;
  private MGShowTip tip;
  private dsWorld world;
  private int frameCounter = 0;
  private long startTime;
  private boolean timing;

  public MenuSystematic(dsWorld world)
  {
    this.world = world;
    this.shareUI = new ShareUI();
    this.ready = false;
    AddImage();
  }

  public void AddImage() {
    this.backgroundImage = MGPaintEngin.addImageToSource("UI20");
    this.frameImage = MGPaintEngin.addImageToSource("UI09");
    this.buttonImage = MGPaintEngin.addImageToSource("UI10");
    this.dialogImage = MGPaintEngin.addImageToSource("UI08");
    this.smallFont = MGPaintEngin.addImageToSource("font4");
    this.largeFont = MGPaintEngin.addImageToSource("font6");
  }

  public void DisposeImage() {
    MGPaintEngin.disposeImageDataSource(this.backgroundImage);
    MGPaintEngin.disposeImageDataSource(this.frameImage);
    MGPaintEngin.disposeImageDataSource(this.buttonImage);
    MGPaintEngin.disposeImageDataSource(this.dialogImage);
    MGPaintEngin.disposeImageDataSource(this.smallFont);
    MGPaintEngin.disposeImageDataSource(this.largeFont);
  }

  public void keyPressed(int key) {
    switch (this.state) {
      case CHOOSE:
        // Each press resets the repeat state, so the first chooseMove step happens at once and the
        // 500 ms delay starts over.
        if (key == MGConfig.G_UP || key == MGConfig.G_KEY_NUM2) {
          this.upHeld = true;
          this.repeatReady = false;
          this.timing = false;
        } else if (key == MGConfig.G_DOWN || key == MGConfig.G_KEY_NUM8) {
          this.downHeld = true;
          this.repeatReady = false;
          this.timing = false;
        } else if ((key == MGConfig.G_FIRE) || (key == MGConfig.G_LEFT_SOFT)) {
          System.out.println("LLLLLLLLLLLLL");
          switch (this.cursor) {
            case 0:
              dsWorld.showShop("立即获得50仙元和3000灵石可以用来提升能力和装备。只需信息费2元，需发送1条短信，2元/条（不含通信费）", 3, 2, 0);
              break;
            case 1:
              // buyFly 0 shows an unavailable tip, 1 opens the shop, and any other value shows an
              // already-bought tip; both tips use state 9, TIP.
              if (MessageShop.buyFly == 0) {
                this.tip = new MGShowTip("UI06", "暂时无法购买", 16777215);
                this.state = 9;
              } else if (MessageShop.buyFly == 1) {
                dsWorld.showShop("获得御剑飞行能和双倍经验，物超所值轻松游戏。只需信息费2元，需发送1条短信，2元/条（不含通信费）", 2, 2, 0);
              } else {
                this.tip = new MGShowTip("UI06", "该特技已购买", 16777215);
                this.state = 9;
              }
              break;
            case 2:
              // The SaveObj is built from the current world, so the slots screen writes a snapshot
              // taken when this entry is chosen.
              this.loadSave = new LoadAndSave(new SaveObj(this.world));
              this.state = SAVEGAME;
              break;
            case 3:
              this.loadSave = new LoadAndSave();
              this.state = READGAME;
              break;
            case 4:
              this.setup = new Set();
              this.state = SETUP;
              break;
            case 5:
              this.state = ASKBACK;
              break;
            case 6:
              this.state = ASKEXIT;
              break;
          }
        } else if (key == MGConfig.G_RIGHT_SOFT)
          this.transitionRequested = true;
        break;
      case SAVEGAME:
        this.loadSave.KeyPressed(key);
        if (key == MGConfig.G_RIGHT_SOFT) {
          this.state = CHOOSE;
          this.loadSave.DisposeImage();
          this.loadSave = null;
        }
        break;
      case READGAME:
        this.loadSave.KeyPressed(key);
        if (key == MGConfig.G_RIGHT_SOFT) {
          this.state = CHOOSE;
          this.loadSave.DisposeImage();
          this.loadSave = null;
        }
        // This runs after LoadAndSave.KeyPressed has copied the selected slot into save, so an
        // empty slot (null) is ignored. The key test is evaluated first, so loadSave is
        // dereferenced only for confirm keys.
        if (((key == MGConfig.G_LEFT_SOFT) || (key == MGConfig.G_FIRE)) && (this.loadSave.save != null)) {
          this.world.save = this.loadSave.save;
          this.state = 1010;
          this.world.changeState(0);
          this.world.startLoadGame();
        }
        break;
      case SETUP:
        this.setup.KeyPressed(key);
        break;
      case ASKEXIT:
        // All registered images are released and music is stopped before the MIDlet quits.
        if (key == MGConfig.G_LEFT_SOFT) {
          this.state = 1110;
          MGPaintEngin.disposeImageDataSource();
          MGCanvas.ps.stopBgMusic();
          MGMidlet.quitApp();
        } else if (key == MGConfig.G_RIGHT_SOFT) {
          this.state = CHOOSE;
        }
        break;
      case TIP:
        this.tip.KeyPressed(key);
        break;
      case ASKBACK:
        if (key == MGConfig.G_LEFT_SOFT) {
          this.state = 1110;
          MGPaintEngin.disposeImageDataSource();
          MGCanvas.ps.stopBgMusic();
          this.world.changeState(dsWorld.GAMESTART);
        } else if (key == MGConfig.G_RIGHT_SOFT) {
          this.state = CHOOSE;
        }
        break;
    }
  }

  /**
   * Only CHOOSE tracks releases; a release ends the held-key repeat in chooseMove.
   */
  public void keyRelease(int key)
  {
    switch (this.state) {
      case CHOOSE:
        if (key == MGConfig.G_UP || key == MGConfig.G_KEY_NUM2)
          this.upHeld = false;
        else if (key == MGConfig.G_DOWN || key == MGConfig.G_KEY_NUM8)
          this.downHeld = false;
        break;
    }
  }

  public void paint(Graphics g) {
    switch (this.state) {
      case CHOOSE:
        this.shareUI.BJ(g, this.centerX, this.centerY, this.panelWidth, this.panelHeight, this.backgroundImage, this.frameImage, this.buttonImage, 5);
        // The two smallFont cells are half the image's height and sit 5 px inside the panel's
        // bottom-left and bottom-right corners.
        MGPaintEngin.drawFrame(this.smallFont, 0, this.centerX - this.panelWidth / 2 + 5, this.centerY + this.panelHeight / 2 - dsWorld.getHeight(this.smallFont) / 2 - 5, dsWorld.getWidth(this.smallFont), dsWorld.getHeight(this.smallFont) / 2, 0, g);

        MGPaintEngin.drawFrame(this.smallFont, 0, this.centerX + this.panelWidth / 2 - dsWorld.getWidth(this.smallFont) - 5, this.centerY + this.panelHeight / 2 - dsWorld.getHeight(this.smallFont) / 2 - 5, dsWorld.getWidth(this.smallFont), dsWorld.getHeight(this.smallFont) / 2, 1, g);

        // The 88x144 dialog is centred on screen. The 74-wide list starts 7 px right of it and 6
        // px below its top, and its seven 20 px rows span 6 * 20 + 12 = 132 px.
        MGPaintEngin.drawDialog(g, MGConfig.SW / 2 - 88 / 2, MGConfig.SH / 2 - 144 / 2, 88, 144, this.dialogImage);

        draw(g, MGConfig.SW / 2 - 74 / 2, MGConfig.SH / 2 - 132 / 2);
        break;
      case SAVEGAME:
      case READGAME:
        this.loadSave.Paint(g);
        break;
      case SETUP:
        this.setup.Paint(g);
        break;
      case ASKEXIT:
        MGPaintEngin.rushScreen(0, g);
        g.setColor(0xffffff);
        // The prompt label is at (50, 50); 是 sits bottom-left for the left soft key and 否 sits
        // bottom-right for the right soft key.
        MGPaintEngin.drawMGString("是否退出游戏", 0 + 50, 50, g, 0);
        MGPaintEngin.drawMGString("是", 0, MGConfig.SH, g, 1);
        MGPaintEngin.drawMGString("否", MGConfig.SW, MGConfig.SH, g, 1);
        break;
      case TIP:
        this.tip.Paint(g);
        break;
      case ASKBACK:
        MGPaintEngin.rushScreen(0, g);
        g.setColor(0xffffff);
        MGPaintEngin.drawMGString("是否返回主菜单", 0 + 50, 50, g, 0);
        MGPaintEngin.drawMGString("是", 0, MGConfig.SH, g, 1);
        MGPaintEngin.drawMGString("否", MGConfig.SW, MGConfig.SH, g, 1);
        break;
    }
  }

  public void run() {
    switch (this.state) {
      case CHOOSE:
        chooseMove();
        if (this.transitionRequested) {
          this.state = 1010;
          this.transitionRequested = false;
        }
        break;
      case SAVEGAME:
      case READGAME:
        this.loadSave.Run();
        break;
      case SETUP:
        this.setup.Run();
        // The settings screen raises isBack itself; run frees its images and returns to the list.
        if (this.setup.isBack) {
          this.setup.DisposeImage();
          this.state = CHOOSE;
        }
        break;
      case TIP:
        this.tip.Run();
        if (this.tip.isBack) {
          this.tip.Dispose();
          this.state = CHOOSE;
        }
        break;
      case 1010:
        // ready flips when the counter reaches 2; later frames keep counting without changing it.
        this.frameCounter += 1;
        if (this.frameCounter == 2)
          this.ready = true;
        break;
    }
  }

  /**
   * Moves one step with wraparound (up from 0 to 6, down from 6 to 0) whenever timing is off. For
   * a held key, the first frame moves and time(500) starts the clock, and frames within 500 ms do
   * not move. After that, timing is cleared and repeatReady is set, time is no longer called, and
   * the cursor moves once per frame until release.
   */
  public void chooseMove()
  {
    if (this.upHeld) {
      if (!this.timing)
      {
        if (this.cursor == 0)
          this.cursor = 6;
        else
          this.cursor = (byte)(this.cursor - 1);
      }
      if (!this.repeatReady) {
        if (time(500))
          this.repeatReady = true;
      }
    }
    else if (this.downHeld) {
      if (!this.timing)
      {
        if (this.cursor == 6)
          this.cursor = 0;
        else
          this.cursor = (byte)(this.cursor + 1);
      }
      if (!this.repeatReady)
        if (time(500))
          this.repeatReady = true;
    }
  }

  /**
   * Each of the seven rows is a 74x12 kuang box holding frame i of largeFont. Cells are half that
   * image's width and a seventh of its height. For a 96 px wide image the cell is 48 px wide and
   * sits (74 - 48) / 2 = 13 px in.
   */
  public void draw(Graphics g, int x, int y)
  {
    for (int i = 0; i < 7; i++) {
      this.shareUI.kuang(g, x, y + i * 20, 74, 12, 0xB80741, 0x91052F);
      MGPaintEngin.drawFrame(this.largeFont, 0, x + (74 - dsWorld.getWidth(this.largeFont) / 2) / 2, y + i * 20 + (12 - dsWorld.getHeight(this.largeFont) / 7) / 2, dsWorld.getWidth(this.largeFont) / 2, dsWorld.getHeight(this.largeFont) / 7, i, g);
    }

    // Drawn after the list, so the cursor box, 3 px wider on each side and 1 px taller at top and
    // bottom, covers its row. It redraws that row's label with second argument 1 instead of 0.
    this.shareUI.kuang(g, x - 3, y + this.cursor * 20 - 1, 80, 14, 0xFA434E, 0xD54A4B);
    MGPaintEngin.drawFrame(this.largeFont, 1, x + (74 - dsWorld.getWidth(this.largeFont) / 2) / 2, y + this.cursor * 20 + (12 - dsWorld.getHeight(this.largeFont) / 7) / 2, dsWorld.getWidth(this.largeFont) / 2, dsWorld.getHeight(this.largeFont) / 7, this.cursor, g);
  }

  /**
   * The first call after timing is cleared records startTime. The call that finds t ms elapsed
   * returns true and clears timing, so the next call starts a new interval.
   */
  public boolean time(int t)
  {
    if (!this.timing) {
      this.startTime = System.currentTimeMillis();
      this.timing = true;
    }
    if (System.currentTimeMillis() - this.startTime >= t) {
      this.timing = false;
      return true;
    }
    return false;
  }
}

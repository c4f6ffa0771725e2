/*
 * Runs a skill menu: an animated stacked list of skills for one selected PlayAttribute entry, a
 * row of name tabs, and a description box that scrolls. The owner calls keyPressed and keyRelease
 * on input, run once per tick and paint once per frame. The key handlers mostly set flags, indices
 * and the list layout; run advances the animations, held-key repeat, learning and the close
 * sequence. In cast mode (the first constructor with castable true), fire checks the front skill's
 * cost and sets castReady. In skill-table mode (the third constructor), fire buys the next tier of
 * a skill from fixed per-name tables and pays from one shared entry's money; closing passes
 * through phase 1 for one tick and then sets closed.
 */
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGPaintEngin;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuSkill {
  /**
   * Engine image-source handles obtained in AddImage; DisposeImage releases every one of them.
   */
  private int uiBgImageId;
  private int dialogImageId;
  private int panelImageId;
  private int slotImageId;
  private int tabImageId;
  private int fontImage4Id;
  private int fontImage1Id;
  /**
   * Translucent 130x26 row images that Rect draws for list entries at depth 2 and depth 3;
   * AddImage rebuilds them.
   */
  private Image highlightImage;
  private Image dimImage;
  /**
   * Set once the 500 ms held-key delay has run out, after which left and right repeat on every
   * tick; each key press clears it.
   */
  private boolean tickDone;
  /**
   * Set by run at the end of the exit phase so the owner can see that the menu has finished.
   */
  boolean closed;
  /**
   * Set when fire is pressed on an affordable skill in state 0; this class only ever sets it to
   * true.
   */
  boolean castReady;
  /**
   * 0 browsing or casting, 1 popup after a failed cost check, 2 skill-table browsing, 3 popup
   * showing a learning result.
   */
  private byte state;
  byte selectedIndex;
  /**
   * 0 while the menu is active; 1 for the single run tick in which closed is set.
   */
  private byte phase;
  /**
   * Index of the front list entry; it moves by one for each up or down press and wraps at both
   * ends.
   */
  byte skillIndex;
  /**
   * Starting y offset of the description inside its 56-pixel box, so the text starts below the
   * visible area and scrolls in; scrollY goes back to this value on every up or down press and
   * after each full scroll.
   */
  private int scrollStart = 72;
  private int scrollY;
  /**
   * True from press to release of left or right; chooseMove turns these into selection steps.
   */
  private boolean leftHeld;
  private boolean rightHeld;
  /**
   * Set by right soft in state 0; run consumes it by switching to phase 1.
   */
  private boolean exitRequested;
  private int centerX = MGConfig.SW / 2;
  private int centerY = MGConfig.SH / 2;
  private int panelWidth = 160;
  private int panelHeight = 176;
  /**
   * Gates the fire key in keyPressed; only the single-entry constructor sets it, so the other
   * modes never run the cost check.
   */
  private boolean canCast;
  PlayAttribute[] attributes;
  /**
   * Set when an 8-tick scroll animation starts; keyPressed ignores up and down until move clears
   * the flag.
   */
  private boolean movingDown;
  private boolean movingUp;
  public int fontHeight;
  public int fontWidth;
  /**
   * Chooses the source of list entries: false uses the selected entry's skills2, true uses the
   * fixed per-name tables built by the third constructor.
   */
  private boolean skillTableMode;
  private String message;
  private ShareUI shareUI;
  private String description;
  private Skill[] siYuSkills;
  private Skill[] qingYangSkills;
  private Skill[] leiErSkills;
  /**
   * Index of the entry whose money pays for every skill learned. The third constructor finds it by
   * name and leaves it at 0 if no entry has that name.
   */
  private int qingYangIndex;
  /**
   * The key currently held, or 0 after any release; run reads it for fire and right soft in states
   * 2 and 3.
   */
  private int lastKey;
  /**
   * Per list entry: layers holds draw depth (1 front, 2 and 3 behind, 0 or 4 and up not drawn),
   * offsetY the vertical shift from the list centre, offsetX the width change (negative narrows),
   * and animFrame the tick count, 0 to 8, of the current scroll.
   */
  private int[] layers;
  private int[] offsetX;
  private int[] offsetY;
  private int[] animFrame;
  /**
   * Row height matching the 26-pixel overlays; it is used to centre names vertically in a row.
   */
  private int rowHeight = 26;
  /**
   * Start time of the one-shot timer in time(); timing tells whether that timer is running.
   */
  private long startTime;
  private boolean timing;

  /**
   * Single-entry mode, with castable enabling the cost check on fire. initial sizes the layout
   * arrays from attribute.skills2, so skills2 must be non-null here.
   */
  public MenuSkill(PlayAttribute attribute, boolean castable) {
    this.scrollY = this.scrollStart;
    this.canCast = castable;
    this.fontHeight = MGPaintEngin.defaultFont.getHeight();
    this.fontWidth = MGPaintEngin.defaultFont.charWidth('好');
    this.attributes = new PlayAttribute[1];
    this.attributes[0] = attribute;
    this.closed = false;
    initial(attribute);
    this.shareUI = new ShareUI();
    AddImage();
  }

  /**
   * Browsing mode for several entries. selectedIndex starts at 0, so attributes[0] must be
   * non-null and must have skills2 for initial.
   */
  public MenuSkill(PlayAttribute[] attributes) {
    this.shareUI = new ShareUI();
    this.scrollY = this.scrollStart;
    this.fontHeight = MGPaintEngin.defaultFont.getHeight();
    this.fontWidth = MGPaintEngin.defaultFont.charWidth('好');
    this.attributes = attributes;
    this.closed = false;
    initial(this.attributes[this.selectedIndex]);
    AddImage();
  }

  public MenuSkill(PlayAttribute[] allAttributes, int mode) {
    // Counts the non-null entries so the stored array has no gaps; for example [A, null, B]
    // becomes [A, B], which keeps the tab positions contiguous.
    int count = 0;
    for (int i = 0; i < allAttributes.length; i++)
      if (allAttributes[i] != null)
        count++;
    this.attributes = new PlayAttribute[count];
    int next = 0;
    for (int i = 0; i < allAttributes.length; i++)
      if (allAttributes[i] != null) {
        this.attributes[next] = allAttributes[i];
        next++;
      }
    this.selectedIndex = 0;
    this.shareUI = new ShareUI();
    this.scrollY = this.scrollStart;
    this.fontHeight = MGPaintEngin.defaultFont.getHeight();
    this.fontWidth = MGPaintEngin.defaultFont.charWidth('好');
    this.closed = false;
    AddImage();
    // Table mode starts in state 2, where run handles fire and right soft through ShouMove.
    this.state = 2;
    for (int i = 0; i < this.attributes.length; i++)
      if ((this.attributes[i] != null) && (this.attributes[i].name.equals("花轻扬"))) {
        this.qingYangIndex = i;
        break;
      }
    // Builds the fixed learnable table for each recognised name that is present; a name missing
    // from attributes leaves its table null.
    for (int i = 0; i < this.attributes.length; i++) {
      if ((this.attributes[i] != null) && (this.attributes[i].name.equals("花思语"))) {
        // Ids come in runs that XueSkill treats as tiers of one line; here those runs are 12 to
        // 15, 30 to 35 and 36 to 39.
        this.siYuSkills = new Skill[14];
        this.siYuSkills[0] = new Skill(12);
        this.siYuSkills[1] = new Skill(13);
        this.siYuSkills[2] = new Skill(14);
        this.siYuSkills[3] = new Skill(15);
        this.siYuSkills[4] = new Skill(30);
        this.siYuSkills[5] = new Skill(31);
        this.siYuSkills[6] = new Skill(32);
        this.siYuSkills[7] = new Skill(33);
        this.siYuSkills[8] = new Skill(34);
        this.siYuSkills[9] = new Skill(35);
        this.siYuSkills[10] = new Skill(36);
        this.siYuSkills[11] = new Skill(37);
        this.siYuSkills[12] = new Skill(38);
        this.siYuSkills[13] = new Skill(39);
      }
      if ((this.attributes[i] != null) && (this.attributes[i].name.equals("花轻扬"))) {
        this.qingYangSkills = new Skill[11];
        this.qingYangSkills[0] = new Skill(55);
        this.qingYangSkills[1] = new Skill(56);
        this.qingYangSkills[2] = new Skill(57);
        this.qingYangSkills[3] = new Skill(60);
        this.qingYangSkills[4] = new Skill(61);
        this.qingYangSkills[5] = new Skill(62);
        this.qingYangSkills[6] = new Skill(64);
        this.qingYangSkills[7] = new Skill(65);
        this.qingYangSkills[8] = new Skill(66);
        this.qingYangSkills[9] = new Skill(68);
        this.qingYangSkills[10] = new Skill(69);
      }
      if ((this.attributes[i] != null) && (this.attributes[i].name.equals("蓝泪儿"))) {
        this.leiErSkills = new Skill[16];
        this.leiErSkills[0] = new Skill(42);
        this.leiErSkills[1] = new Skill(43);
        this.leiErSkills[2] = new Skill(44);
        this.leiErSkills[3] = new Skill(45);
        this.leiErSkills[4] = new Skill(46);
        this.leiErSkills[5] = new Skill(24);
        this.leiErSkills[6] = new Skill(25);
        this.leiErSkills[7] = new Skill(26);
        this.leiErSkills[8] = new Skill(27);
        this.leiErSkills[9] = new Skill(28);
        this.leiErSkills[10] = new Skill(2);
        this.leiErSkills[11] = new Skill(3);
        this.leiErSkills[12] = new Skill(4);
        this.leiErSkills[13] = new Skill(5);
        this.leiErSkills[14] = new Skill(7);
        this.leiErSkills[15] = new Skill(8);
      }
    }
    // Must be set before initial, which sizes the layout arrays from the per-name tables only in
    // table mode; those tables must already exist for the same reason.
    this.skillTableMode = true;
    initial(this.attributes[0]);
  }

  /**
   * Reuses the menu for one entry. selectedIndex must already be 0, because the new array holds a
   * single entry.
   */
  public void initialBat(PlayAttribute attribute) {
    this.attributes = new PlayAttribute[1];
    this.attributes[0] = attribute;
    this.closed = false;
    initial(this.attributes[this.selectedIndex]);
  }

  public void initial(PlayAttribute attribute) {
    // Resets to the first entry and cancels any scroll in progress, because the arrays below are
    // replaced with fresh zeroed ones.
    this.skillIndex = 0;
    this.movingDown = false;
    this.movingUp = false;
    // Non-table mode sizes the arrays from the given attribute's skills2. Table mode instead picks
    // the table by the selected entry's name, and any name other than the first two uses the third
    // table.
    if (!this.skillTableMode) {
      this.layers = new int[attribute.skills2.length];
      this.offsetY = new int[attribute.skills2.length];
      this.offsetX = new int[attribute.skills2.length];
      this.animFrame = new int[attribute.skills2.length];
    } else if (this.attributes[this.selectedIndex] != null) {
      if (this.attributes[this.selectedIndex].name.equals("花轻扬")) {
        this.layers = new int[this.qingYangSkills.length];
        this.offsetY = new int[this.qingYangSkills.length];
        this.offsetX = new int[this.qingYangSkills.length];
        this.animFrame = new int[this.qingYangSkills.length];
      } else if (this.attributes[this.selectedIndex].name.equals("花思语")) {
        this.layers = new int[this.siYuSkills.length];
        this.offsetY = new int[this.siYuSkills.length];
        this.offsetX = new int[this.siYuSkills.length];
        this.animFrame = new int[this.siYuSkills.length];
      } else {
        this.layers = new int[this.leiErSkills.length];
        this.offsetY = new int[this.leiErSkills.length];
        this.offsetX = new int[this.leiErSkills.length];
        this.animFrame = new int[this.leiErSkills.length];
      }
    }
    // Starting stack: entry 0 sits at the centre on depth 1, and entries 1 and 2 sit 8 and 16
    // pixels lower on depths 2 and 3, narrowed by 8 and 16. The rest sit i*8 lower on depth i+1
    // and are not drawn; for 5 entries, entry 4 gets depth 5, offsetY 32 and offsetX -20.
    for (int i = 0; i < this.layers.length; i++)
      if (i == 0) {
        this.layers[i] = 1;
      } else if (i == 1) {
        this.layers[i] = 2;
        this.offsetY[i] = 8;
        this.offsetX[i] = (-8);
      } else if (i == 2) {
        this.layers[i] = 3;
        this.offsetY[i] = 16;
        this.offsetX[i] = (-16);
      } else {
        this.layers[i] = (i + 1);
        this.offsetY[i] = (i << 3);
        this.offsetX[i] = (-20);
      }
  }

  /**
   * Loads the engine images and builds the two row overlays. It must run before paint, and again
   * after DisposeImage.
   */
  public void AddImage() {
    this.uiBgImageId = MGPaintEngin.addImageToSource("UI20");
    this.dialogImageId = MGPaintEngin.addImageToSource("UI08");
    this.highlightImage = createTintedImage(130, 26, 12469573, 230);
    this.dimImage = createTintedImage(130, 26, 8728625, 200);
    this.panelImageId = MGPaintEngin.addImageToSource("UI09");
    this.slotImageId = MGPaintEngin.addImageToSource("UI10");
    this.tabImageId = MGPaintEngin.addImageToSource("UI13");
    this.fontImage4Id = MGPaintEngin.addImageToSource("font4");
    this.fontImage1Id = MGPaintEngin.addImageToSource("font1");
  }

  /**
   * Releases every handle AddImage obtained and drops the overlays. Rect reads the overlays, so
   * paint must not run again until AddImage has been called.
   */
  public void DisposeImage() {
    this.highlightImage = null;
    this.dimImage = null;
    MGPaintEngin.disposeImageDataSource(this.uiBgImageId);
    MGPaintEngin.disposeImageDataSource(this.dialogImageId);
    MGPaintEngin.disposeImageDataSource(this.panelImageId);
    MGPaintEngin.disposeImageDataSource(this.slotImageId);
    MGPaintEngin.disposeImageDataSource(this.tabImageId);
    MGPaintEngin.disposeImageDataSource(this.fontImage4Id);
    MGPaintEngin.disposeImageDataSource(this.fontImage1Id);
  }

  /**
   * Records the key for run, then handles it by kind. Up and down change skillIndex at once and
   * start an animation; at either end they instead rebuild the stack for the wrapped position
   * immediately, with no animation. Left and right only set held flags for chooseMove.
   */
  public void keyPressed(int key) {
    this.lastKey = key;
    if ((key == MGConfig.G_UP) || (key == MGConfig.G_KEY_NUM2)) {
      // Every navigation key restarts the held-key repeat timing.
      this.timing = false;
      this.tickDone = false;
      // move shifts each entry one pixel per tick for 8 ticks, which is one 8-pixel row. Accepting
      // a press mid-way would change skillIndex without a matching full row shift.
      if ((!this.movingUp) && (!this.movingDown)) {
        if (this.skillIndex == 0) {
          // wrap to the last skill: rebuild the layer stack from the bottom
          for (int i = this.layers.length - 1; i >= 0; i--)
            if (i == this.layers.length - 1) {
              // Mirror of initial: the last entry goes to the centre on depth 1 and earlier
              // entries stack above it with negative offsets. For 5 entries, entry 1 gets depth 4
              // and offsetY -((5-1-1)<<3) = -24.
              this.layers[i] = 1;
              this.offsetY[i] = 0;
              this.offsetX[i] = 0;
            } else if (i == this.layers.length - 2) {
              this.layers[i] = 2;
              this.offsetY[i] = (-8);
              this.offsetX[i] = (-8);
            } else if (i == this.layers.length - 3) {
              this.layers[i] = 3;
              this.offsetY[i] = (-16);
              this.offsetX[i] = (-16);
            } else {
              this.layers[i] = (this.layers.length - i);
              this.offsetY[i] = (-1 * (this.layers.length - 1 - i << 3));
              this.offsetX[i] = (-20);
            }
          this.skillIndex = (byte)(this.layers.length - 1);
        } else {
          this.movingUp = true;
          this.skillIndex--;
        }
      }
      // Restarts the description scroll for the newly selected entry.
      this.scrollY = this.scrollStart;
    } else if ((key == MGConfig.G_DOWN) || (key == MGConfig.G_KEY_NUM8)) {
      this.timing = false;
      this.tickDone = false;
      if ((!this.movingUp) && (!this.movingDown)) {
        if (this.skillIndex == this.layers.length - 1) {
          // wrap to the first skill: rebuild the layer stack from the top
          for (int i = 0; i < this.layers.length; i++)
            if (i == 0) {
              this.layers[i] = 1;
              this.offsetY[i] = 0;
              this.offsetX[i] = 0;
            } else if (i == 1) {
              this.layers[i] = 2;
              this.offsetY[i] = 8;
              this.offsetX[i] = (-8);
            } else if (i == 2) {
              this.layers[i] = 3;
              this.offsetY[i] = 16;
              this.offsetX[i] = (-16);
            } else {
              this.layers[i] = (i + 1);
              this.offsetY[i] = (i << 3);
              this.offsetX[i] = (-20);
            }
          this.skillIndex = 0;
        } else {
          this.movingDown = true;
          this.skillIndex++;
        }
      }
      this.scrollY = this.scrollStart;
    } else {
      if ((key == MGConfig.G_LEFT) || (key == MGConfig.G_KEY_NUM4)) {
        this.leftHeld = true;
        this.timing = false;
        this.tickDone = false;
        return;
      }if ((key == MGConfig.G_RIGHT) || (key == MGConfig.G_KEY_NUM6)) {
        this.rightHeld = true;
        this.timing = false;
        this.tickDone = false;
        return;
      }if ((key == MGConfig.G_FIRE) || (key == MGConfig.G_KEY_NUM5) || (key == MGConfig.G_LEFT_SOFT)) {
        // Without canCast the fire key does nothing here; table mode handles fire in run instead.
        if (!this.canCast)
          return;
        switch (this.state) {
        case 0:
          // A skill with a non-zero sp cost is checked against sp; a skill with zero sp cost is
          // checked against pow. Having enough only raises castReady, and nothing is deducted
          // here.
          if (this.attributes[this.selectedIndex].skills2[this.skillIndex].getSp() != 0) {
            if (this.attributes[this.selectedIndex].skills2[this.skillIndex].getSp() <= this.attributes[this.selectedIndex].pro.getSp()) {
              this.castReady = true;
              return;
            }
            // A shortfall stores the message and shows the popup by entering state 1.
            this.message = "真气不够";
            this.state = 1;
          } else {
            if (this.attributes[this.selectedIndex].skills2[this.skillIndex].getPow() <= this.attributes[this.selectedIndex].pro.getPow()) {
              this.castReady = true;
              return;
            }
            this.message = "怒气不够";
            this.state = 1;
          }break;
        // Fire in state 1 dismisses the popup; cases 2 and 3 fall through with nothing to do.
        case 1:
          this.state = 0;
        case 2:
        case 3:
        }

      }
      else if ((key == MGConfig.G_RIGHT_SOFT) && (this.state == 0)) {
        // Only flags the exit; run switches to phase 1 on its next tick in state 0.
        this.exitRequested = true;
      } else if ((key == MGConfig.G_RIGHT_SOFT) && (this.state == 1)) {
        // Right soft in state 1 dismisses the popup and, through initial, resets the list to its
        // first entry.
        this.state = 0;
        initial(this.attributes[this.selectedIndex]);
      }
    }
  }

  /**
   * Clears lastKey on any release, so run sees fire and right soft only while the key is held. Up
   * and down need no release handling because their effect is immediate.
   */
  public void keyRelease(int key) {
    this.lastKey = 0;
    if ((key == MGConfig.G_UP) || (key == MGConfig.G_KEY_NUM2)) {
      return;
    }if ((key == MGConfig.G_DOWN) || (key == MGConfig.G_KEY_NUM8))
      return;
    // Releasing left or right stops the held-key repeat in chooseMove.
    if ((key == MGConfig.G_LEFT) || (key == MGConfig.G_KEY_NUM4))
      this.leftHeld = false;
    else if ((key == MGConfig.G_RIGHT) || (key == MGConfig.G_KEY_NUM6))
      this.rightHeld = false;
  }

  /**
   * Draws only in phase 0; phase 1 lasts a single run tick and draws nothing. The panel and tabs
   * come first, then the list and description, and any popup last so it covers them.
   */
  public void paint(Graphics graphics) {
    switch (this.phase) {
    case 0:
      this.shareUI.BJ(graphics, this.centerX, this.centerY, this.panelWidth, this.panelHeight, this.uiBgImageId, this.panelImageId, this.slotImageId, 2);
      // The two soft-key labels are the half-height frames 0 and 1 of the font4 image, placed 5
      // pixels inside the panel's bottom-left and bottom-right corners.
      MGPaintEngin.drawFrame(this.fontImage4Id, 0, this.centerX - this.panelWidth / 2 + 5, this.centerY + this.panelHeight / 2 - dsWorld.getHeight(this.fontImage4Id) / 2 - 5, dsWorld.getWidth(this.fontImage4Id), dsWorld.getHeight(this.fontImage4Id) / 2, 0, graphics);
      MGPaintEngin.drawFrame(this.fontImage4Id, 0, this.centerX + this.panelWidth / 2 - dsWorld.getWidth(this.fontImage4Id) - 5, this.centerY + this.panelHeight / 2 - dsWorld.getHeight(this.fontImage4Id) / 2 - 5, dsWorld.getWidth(this.fontImage4Id), dsWorld.getHeight(this.fontImage4Id) / 2, 1, graphics);
      choose(graphics, this.centerX - this.panelWidth / 2 + 9, this.centerY - this.panelHeight / 2 + 10);
      graphics.setColor(9325643);
      // Fixed frame spanning y 97 to 154, around the list that is centred at y 126.
      graphics.drawRoundRect(50, 97, 140, 57, 6, 6);
      zhuandon(graphics, MGConfig.SW / 2, 126);
      wuPinJS(graphics, MGConfig.SW / 2, 165, this.description);
      // States 1 and 3 pass the current message to the popup; states 0 and 2 draw no popup.
      switch (this.state) {
      case 1:
        this.shareUI.tankuang(graphics, MGConfig.SW / 2, MGConfig.SH / 2, MGConfig.SW, this.message);
        break;
      case 2:
        break;
      case 3:
        this.shareUI.tankuang(graphics, MGConfig.SW / 2, MGConfig.SH / 2, MGConfig.SW, this.message);
      }
      break;
    default:
      break;
    }
  }

  /**
   * Draws the 136x56 description box centred on x and scrolls the text inside it. The text
   * argument is read before skillDes refreshes description, so a changed description appears from
   * the next frame.
   */
  public void wuPinJS(Graphics graphics, int x, int y, String text)
  {
    int left = x - 68;
    skillDes();
    graphics.setColor(16777215);
    MGPaintEngin.drawDialog(graphics, left, y, 136, 56, this.dialogImageId);
    // Clipping to the box hides text scrolled past its edges; restoring the saved clip keeps later
    // drawing from being cut.
    MGPaintEngin.saveClip(graphics);
    graphics.setClip(left, y, 136, 56);
    // skillJS centres the text on left + 68, the box centre, and offsets it by scrollY, which
    // fontMove lowers each tick.
    skillJS(text, left + 68, y + this.scrollY, 136, graphics, 1);
    MGPaintEngin.restoreClip(graphics);
  }

  /**
   * Sets description for the front entry and keeps the previous one when the skill list or its
   * text is missing. In table mode it appends the skill's rate, the same amount skill() takes from
   * money.
   */
  public void skillDes() {
    if (!this.skillTableMode) {
      if ((this.attributes[this.selectedIndex].skills2 == null) || (this.attributes[this.selectedIndex].skills2[this.skillIndex].des == null))
        return;
      this.description = this.attributes[this.selectedIndex].skills2[this.skillIndex].des;
    } else {
      if (this.attributes[this.selectedIndex].name.equals("花思语")) {
        if ((this.siYuSkills == null) || (this.siYuSkills[this.skillIndex].des == null))
          return;
        this.description = (this.siYuSkills[this.skillIndex].des + ";学习技能需要" + this.siYuSkills[this.skillIndex].getRate() + "灵石");
        return;
      }if (this.attributes[this.selectedIndex].name.equals("花轻扬")) {
        if ((this.qingYangSkills == null) || (this.qingYangSkills[this.skillIndex].des == null))
          return;
        this.description = (this.qingYangSkills[this.skillIndex].des + ";学习技能需要" + this.qingYangSkills[this.skillIndex].getRate() + "灵石");
        return;
      }if ((this.leiErSkills == null) || (this.leiErSkills[this.skillIndex].des == null))
        return;
      this.description = (this.leiErSkills[this.skillIndex].des + ";学习技能需要" + this.leiErSkills[this.skillIndex].getRate() + "灵石");
    }
  }

  /**
   * Draws each non-null tab in frame 1, spaced by half the tab image width plus one pixel. It then
   * draws the selected tab again in frame 0.
   */
  public void choose(Graphics graphics, int x, int y) {
    for (int i = 0; i < this.attributes.length; i++) {
      if (this.attributes[i] == null)
        continue;
      rectk(graphics, x + i * (dsWorld.getWidth(this.tabImageId) / 2 + 1), y, this.attributes[i].name, 1);
    }
    // Drawn last so the selected tab overlaps its neighbours.
    rectk(graphics, x + this.selectedIndex * (dsWorld.getWidth(this.tabImageId) / 2 + 1), y, this.attributes[this.selectedIndex].name, 0);
  }

  /**
   * The tab image is cut into two frames of half its width, and the name image into cells of a
   * third of its width and half its height. nameFrame picks the cell for the name, and any
   * unrecognised name falls back to 0; frame picks the selected or unselected variant for both.
   */
  public void rectk(Graphics graphics, int x, int y, String name, int frame) {
    int nameFrame = 0;
    if (name.equals("花轻扬"))
      nameFrame = 0;
    else if (name.equals("花思语"))
      nameFrame = 1;
    else if (name.equals("蓝泪儿"))
      nameFrame = 2;
    MGPaintEngin.drawFrame(this.tabImageId, frame, x, y, dsWorld.getWidth(this.tabImageId) / 2, dsWorld.getHeight(this.tabImageId), 0, graphics);
    // A quarter of the tab image width is half of one tab frame, so this centres the name cell
    // inside the tab.
    MGPaintEngin.drawFrame(this.fontImage1Id, nameFrame, x + dsWorld.getWidth(this.tabImageId) / 4 - dsWorld.getWidth(this.fontImage1Id) / 6, y + dsWorld.getHeight(this.tabImageId) / 2 - dsWorld.getHeight(this.fontImage1Id) / 4, dsWorld.getWidth(this.fontImage1Id) / 3, dsWorld.getHeight(this.fontImage1Id) / 2, frame, graphics);
  }

  /**
   * Per-tick update. In phase 0 the description scroll and the left/right handling always run
   * first, then state decides what else happens: 0 animates the list and honours exit, 1 does
   * nothing, 2 animates and handles learning, 3 waits for a fresh fire press. Phase 1 sets closed
   * and returns to phase 0, so the object can be shown again.
   */
  public void run()
  {
    switch (this.phase) {
    case 0:
      fontMove();
      chooseMove();
      switch (this.state) {
      case 0:
        if (this.movingUp) {
          // All drawn entries shift together and depth-0 entries are skipped; each move call
          // advances one entry by one tick, and the flag clears on tick 8.
          for (int i = 0; i < this.offsetY.length; i++)
            if (this.layers[i] != 0)
              move(i, false);
        }
        else if (this.movingDown) {
          for (int j = 0; j < this.offsetY.length; j++) {
            if (this.layers[j] != 0)
              move(j, true);
          }
        }

        if (this.exitRequested) {
          this.exitRequested = false;
          this.phase = 1;
          return;
        }
        break;
      case 1:
        return;
      case 2:
        if (this.movingUp) {
          for (int i = 0; i < this.offsetY.length; i++)
            if (this.layers[i] != 0)
              move(i, false);
        } else if (this.movingDown) {
          for (int i = 0; i < this.offsetY.length; i++) {
            if (this.layers[i] != 0) {
              move(i, true);
            }
          }
        }
        ShouMove();
        break;
      case 3:
        // ShouMove cleared lastKey when it set state 3, so only a new fire press returns to
        // browsing.
        if (this.lastKey == MGConfig.G_FIRE) {
          this.lastKey = 0;
          this.state = 2;
        }
        break;
      }

      break;
    case 1:
      this.closed = true;
      this.phase = 0;
    }
  }

  /**
   * Handles table-mode keys through lastKey. Right soft starts closing; fire tries to learn the
   * front entry of the selected name's table and shows the result in state 3.
   */
  public void ShouMove() {
    if (this.lastKey == MGConfig.G_RIGHT_SOFT) {
      this.exitRequested = false;
      this.phase = 1;
    } else if (this.lastKey == MGConfig.G_FIRE) {
      if (this.attributes[this.selectedIndex].name.equals("花思语"))
        XueSkill(this.siYuSkills[this.skillIndex].id, this.attributes[this.selectedIndex]);
      else if (this.attributes[this.selectedIndex].name.equals("花轻扬"))
        XueSkill(this.qingYangSkills[this.skillIndex].id, this.attributes[this.selectedIndex]);
      else
        XueSkill(this.leiErSkills[this.skillIndex].id, this.attributes[this.selectedIndex]);
      this.state = 3;
      // Clearing lastKey stops the same held press from being handled again on the next tick, here
      // or in state 3.
      this.lastKey = 0;
    }
  }

  /**
   * Maps a table skill id to its tier line (an inclusive id range) and the level that tier needs,
   * then stores the text from skill() in message. For example, id 14 checks range 11 to 15 with
   * level 32. It returns the text only on the path that appends id 36, and null otherwise,
   * including for ids with no case.
   */
  public String XueSkill(int skillId, PlayAttribute attribute) {
    switch (skillId) {
    case 2:
      this.message = skill(attribute, this.leiErSkills, 1, 5, 30);
      break;
    case 3:
      this.message = skill(attribute, this.leiErSkills, 1, 5, 40);
      break;
    case 4:
      this.message = skill(attribute, this.leiErSkills, 1, 5, 50);
      break;
    case 5:
      this.message = skill(attribute, this.leiErSkills, 1, 5, 60);
      break;
    case 7:
      this.message = skill(attribute, this.leiErSkills, 6, 8, 35);
      break;
    case 8:
      this.message = skill(attribute, this.leiErSkills, 6, 8, 50);
      break;
    case 12:
      this.message = skill(attribute, this.siYuSkills, 11, 15, 8);
      break;
    case 13:
      this.message = skill(attribute, this.siYuSkills, 11, 15, 16);
      break;
    case 14:
      this.message = skill(attribute, this.siYuSkills, 11, 15, 32);
      break;
    case 15:
      this.message = skill(attribute, this.siYuSkills, 11, 15, 40);
      break;
    case 24:
      this.message = skill(attribute, this.leiErSkills, 23, 28, 15);
      break;
    case 25:
      this.message = skill(attribute, this.leiErSkills, 23, 28, 25);
      break;
    case 26:
      this.message = skill(attribute, this.leiErSkills, 23, 28, 35);
      break;
    case 27:
      this.message = skill(attribute, this.leiErSkills, 23, 28, 45);
      break;
    case 28:
      this.message = skill(attribute, this.leiErSkills, 23, 28, 55);
      break;
    case 30:
      this.message = skill(attribute, this.siYuSkills, 29, 35, 10);
      break;
    case 31:
      this.message = skill(attribute, this.siYuSkills, 29, 35, 20);
      break;
    case 32:
      this.message = skill(attribute, this.siYuSkills, 29, 35, 30);
      break;
    case 33:
      this.message = skill(attribute, this.siYuSkills, 29, 35, 40);
      break;
    case 34:
      this.message = skill(attribute, this.siYuSkills, 29, 35, 50);
      break;
    case 35:
      this.message = skill(attribute, this.siYuSkills, 29, 35, 60);
      break;
    case 36:
      // 36 starts its line: when no skill of that line is known yet, it is added instead of
      // refused.
      this.message = skill(attribute, this.siYuSkills, 36, 39, 25);
      if (this.message.equals("未领悟该技能")) {
        // the first skill of this line is appended as a new entry
        if (this.attributes[this.qingYangIndex].pro.getMoney() >= this.siYuSkills[this.skillIndex].getRate()) {
          // Grows skills2 by one, copying the old entries and placing the new skill last, then
          // takes the skill's rate from the payer's money.
          Skill[] oldSkills = attribute.skills2;
          attribute.skills2 = new Skill[oldSkills.length + 1];
          for (int i = 0; i < attribute.skills2.length; i++)
            if (i == attribute.skills2.length - 1)
              attribute.skills2[i] = new Skill(this.siYuSkills[this.skillIndex].id);
            else
              attribute.skills2[i] = oldSkills[i];
          this.attributes[this.qingYangIndex].pro.addMoney(-1 * this.siYuSkills[this.skillIndex].getRate());
          this.message = "学习技能成功";
          return "学习技能成功";
        }
        this.message = "灵石不够";
        return "灵石不够";
      }
      break;
    case 37:
      this.message = skill(attribute, this.siYuSkills, 36, 39, 35);
      break;
    case 38:
      this.message = skill(attribute, this.siYuSkills, 36, 39, 45);
      break;
    case 39:
      this.message = skill(attribute, this.siYuSkills, 36, 39, 55);
      break;
    case 42:
      this.message = skill(attribute, this.leiErSkills, 41, 46, 10);
      break;
    case 43:
      this.message = skill(attribute, this.leiErSkills, 41, 46, 20);
      break;
    case 44:
      this.message = skill(attribute, this.leiErSkills, 41, 46, 30);
      break;
    case 45:
      this.message = skill(attribute, this.leiErSkills, 41, 46, 40);
      break;
    case 46:
      this.message = skill(attribute, this.leiErSkills, 41, 46, 50);
      break;
    case 55:
      this.message = skill(attribute, this.qingYangSkills, 54, 57, 10);
      break;
    case 56:
      this.message = skill(attribute, this.qingYangSkills, 54, 57, 20);
      break;
    case 57:
      this.message = skill(attribute, this.qingYangSkills, 54, 57, 40);
      break;
    case 60:
      this.message = skill(attribute, this.qingYangSkills, 59, 62, 15);
      break;
    case 61:
      this.message = skill(attribute, this.qingYangSkills, 59, 62, 25);
      break;
    case 62:
      this.message = skill(attribute, this.qingYangSkills, 59, 62, 35);
      break;
    case 64:
      this.message = skill(attribute, this.qingYangSkills, 63, 66, 45);
      break;
    case 65:
      this.message = skill(attribute, this.qingYangSkills, 63, 66, 60);
      break;
    case 66:
      this.message = skill(attribute, this.qingYangSkills, 63, 66, 75);
      break;
    case 68:
      this.message = skill(attribute, this.qingYangSkills, 67, 69, 30);
      break;
    case 69:
      this.message = skill(attribute, this.qingYangSkills, 67, 69, 50);
      break;
    default:
      break;
    }
    return null;
  }

  /**
   * Learns one tier. A level below requiredLevel returns a message with requiredLevel appended.
   * Otherwise the first known skill in the same range decides: an equal id, a higher id, or a gap
   * of more than one each return their own message, and a next tier replaces the known one in
   * place and charges its rate. Knowing 13 and asking for 14 in 11 to 15 upgrades; knowing 12 and
   * asking for 14 is refused.
   */
  public String skill(PlayAttribute attribute, Skill[] skills, int minId, int maxId, int requiredLevel) {
    if (attribute.pro.getLv() >= requiredLevel) {
      for (int i = 0; i < attribute.skills2.length; i++)
        if ((skills[this.skillIndex].id >= minId) && (skills[this.skillIndex].id <= maxId) && (attribute.skills2[i].id >= minId) && (attribute.skills2[i].id <= maxId)) {
          if (attribute.skills2[i].id == skills[this.skillIndex].id)
            return "技能已学";
          if (attribute.skills2[i].id > skills[this.skillIndex].id)
            return "已超过该等级";
          if (skills[this.skillIndex].id - attribute.skills2[i].id > 1)
            return "请先学前一重技能";
          // Money is read from and charged to the qingYangIndex entry, not to attribute, so all
          // entries share one purse.
          if (this.attributes[this.qingYangIndex].pro.getMoney() >= skills[this.skillIndex].getRate()) {
            attribute.skills2[i] = null;
            attribute.skills2[i] = new Skill(skills[this.skillIndex].id);
            this.attributes[this.qingYangIndex].pro.addMoney(-1 * skills[this.skillIndex].getRate());
            return "学习技能成功";
          }return "灵石不足";
        }
      // Reached when no known skill falls in the range; XueSkill checks for this text for id 36.
      return "未领悟该技能";
    }
    return "等级不够" + requiredLevel;
  }

  /**
   * Turns a held left or right into selection changes with key repeat. The first tick after a
   * press changes the selection at once, then time(500) blocks further changes for 500 ms. After
   * that, tickDone stops the calls to time, so timing stays false and the selection changes on
   * every tick until release. initial resets the list only when there is more than one entry.
   */
  public void chooseMove()
  {
    if (this.leftHeld) {
      if (!this.timing) {
        if (this.selectedIndex == 0) {
          this.selectedIndex = (byte)(this.attributes.length - 1);
          if (this.attributes.length > 1)
            initial(this.attributes[this.selectedIndex]);
        } else {
          this.selectedIndex -= 1;
          if (this.attributes.length > 1)
            initial(this.attributes[this.selectedIndex]);
        }
      }
      if ((!this.tickDone) && 
        (time(500))) {
        this.tickDone = true;
        return;
      }
    } else if (this.rightHeld) {
      if (!this.timing) {
        if (this.selectedIndex == this.attributes.length - 1) {
          this.selectedIndex = 0;
          if (this.attributes.length > 1)
            initial(this.attributes[this.selectedIndex]);
        } else {
          this.selectedIndex += 1;
          if (this.attributes.length > 1)
            initial(this.attributes[this.selectedIndex]);
        }
      }
      if ((!this.tickDone) && 
        (time(500)))
        this.tickDone = true;
    }
  }

  /**
   * Scrolls the description up 2 pixels per tick and restarts it at scrollStart once it has passed
   * the text height, estimated as des length / (80 / fontWidth) + 1 lines. With fontWidth 12 and
   * fontHeight 14, a 30-character text gives 30/6 + 1 = 6 lines and a limit of -84, reached 78
   * ticks after starting from 72.
   */
  public void fontMove()
  {
    if (!this.skillTableMode) {
      // In non-table mode a missing skill list or text leaves the scroll where it is.
      if ((this.attributes[this.selectedIndex].skills2 == null) || (this.attributes[this.selectedIndex].skills2[this.skillIndex].des == null))
        return;
      this.scrollY -= 2;
      if (this.scrollY > -1 * (this.attributes[this.selectedIndex].skills2[this.skillIndex].des.length() / (80 / this.fontWidth) + 1) * this.fontHeight)
        return;
      this.scrollY = this.scrollStart;
    } else if (this.attributes[this.selectedIndex].name.equals("花思语")) {
      this.scrollY -= 2;
      if (this.scrollY > -1 * (this.siYuSkills[this.skillIndex].des.length() / (80 / this.fontWidth) + 1) * this.fontHeight)
        return;
      this.scrollY = this.scrollStart;
    } else if (this.attributes[this.selectedIndex].name.equals("花轻扬")) {
      this.scrollY -= 2;
      if (this.scrollY > -1 * (this.qingYangSkills[this.skillIndex].des.length() / (80 / this.fontWidth) + 1) * this.fontHeight)
        return;
      this.scrollY = this.scrollStart;
    } else {
      this.scrollY -= 2;
      if (this.scrollY <= -1 * (this.leiErSkills[this.skillIndex].des.length() / (80 / this.fontWidth) + 1) * this.fontHeight)
        this.scrollY = this.scrollStart;
    }
  }

  /**
   * Draws the text one character per cell on a grid of width / fontWidth columns, wrapping by
   * index, so each character takes fontWidth. Align 1 shifts x left by half the grid: width 136
   * with fontWidth 12 gives 11 columns and a shift of 66. Null text draws nothing.
   */
  public void skillJS(String text, int x, int y, int width, Graphics graphics, int align) {
    if (text == null)
      return;
    int charsPerLine = width / this.fontWidth;
    switch (align) {
    case 1:
      x -= charsPerLine * this.fontWidth / 2;
    }
    for (int j = 0; j < text.length(); j++)
      graphics.drawString(String.valueOf(text.charAt(j)), x + j % charsPerLine * this.fontWidth, y + j / charsPerLine * this.fontHeight, 0);
  }

  /**
   * Advances one entry by one tick of an 8-tick scroll: offsetY moves one pixel up when down is
   * true and one pixel down otherwise, one 8-pixel row in all. Entries below depth 4 also change
   * offsetX by one, and on tick 4 the depth steps by one in a direction set by the sign of
   * offsetY. On tick 8 the counter resets and the matching moving flag clears.
   */
  public void move(int index, boolean down)
  {
    if (down) {
      this.animFrame[index] += 1;
      this.offsetY[index] -= 1;
      if ((this.offsetY[index] < 0) || (this.layers[index] >= 4)) {
        if (this.layers[index] < 4)
          this.offsetX[index] -= 1;
      }
      else this.offsetX[index] += 1;

      if ((this.offsetY[index] >= 0) || (this.animFrame[index] != 4)) {
        if (this.animFrame[index] == 4)
          this.layers[index] += 1;
      }
      else this.layers[index] -= 1;

      if (this.animFrame[index] == 8) {
        this.animFrame[index] = 0;
        this.movingDown = false;
      }
    } else {
      this.animFrame[index] += 1;
      this.offsetY[index] += 1;
      if ((this.offsetY[index] <= 0) || (this.layers[index] >= 4)) {
        if (this.layers[index] < 4)
          this.offsetX[index] += 1;
      }
      else this.offsetX[index] -= 1;

      if ((this.offsetY[index] <= 0) || (this.animFrame[index] != 4)) {
        if (this.animFrame[index] == 4)
          this.layers[index] -= 1;
      }
      else this.layers[index] += 1;

      if (this.animFrame[index] == 8) {
        this.animFrame[index] = 0;
        this.movingUp = false;
      }
    }
  }

  /**
   * Paints the list back to front, depth 3 then 2 then 1, so the front entry covers the others;
   * depth 0 and depths of 4 and up are skipped. Each name's colour is set just before drawStr.
   */
  public void zhuandon(Graphics graphics, int x, int y) {
    for (int i = 0; i < this.layers.length; i++) {
      if (this.layers[i] != 3)
        continue;
      Rect(graphics, x, y, 0, this.layers[i], i);
      graphics.setColor(12483119);
      drawStr(graphics, x, y + this.rowHeight / 2 - this.fontHeight / 2, 0, i);
    }
    for (int i = 0; i < this.layers.length; i++) {
      if (this.layers[i] != 2)
        continue;
      Rect(graphics, x, y, 0, this.layers[i], i);
      graphics.setColor(15176778);
      drawStr(graphics, x, y + this.rowHeight / 2 - this.fontHeight / 2, 0, i);
    }
    for (int i = 0; i < this.layers.length; i++) {
      if (this.layers[i] != 1)
        continue;
      Rect(graphics, x, y, 0, this.layers[i], i);
      graphics.setColor(16708494);
      drawStr(graphics, x, y + this.rowHeight / 2 - this.fontHeight / 2, 0, i);
    }
  }

  /**
   * Draws one row centred on x and y with width 130 + offsetX, kept centred by moving the left
   * edge by -offsetX / 2; with offsetX -16 it spans x - 57 to x + 57. Depth 1 is a filled rounded
   * box with an outline one pixel in; depths 2 and 3 draw their overlay through a clip of that
   * width, so narrowing crops it.
   */
  public void Rect(Graphics graphics, int x, int y, int mode, int layer, int index) {
    switch (layer) {
    case 1:
      graphics.setColor(16663118);
      graphics.fillRoundRect(x - 65 - this.offsetX[index] / 2, y - 13 + this.offsetY[index], 130 + this.offsetX[index], 26, 6, 6);
      graphics.setColor(14174283);
      graphics.drawRect(x - 65 + 1 - this.offsetX[index] / 2, y - 13 + 1 + this.offsetY[index], 130 + this.offsetX[index] - 3, 23);
      break;
    case 2:
      MGPaintEngin.saveClip(graphics);
      graphics.setClip(x - 65 - this.offsetX[index] / 2, y - 13 + this.offsetY[index], this.highlightImage.getWidth() + this.offsetX[index], 26);
      graphics.drawImage(this.highlightImage, x - this.highlightImage.getWidth() / 2, y - this.highlightImage.getHeight() / 2 + this.offsetY[index], 0);
      MGPaintEngin.restoreClip(graphics);
      break;
    case 3:
      MGPaintEngin.saveClip(graphics);
      graphics.setClip(x - 65 - this.offsetX[index] / 2, y - 13 + this.offsetY[index], this.dimImage.getWidth() + this.offsetX[index], 26);
      graphics.drawImage(this.dimImage, x - this.dimImage.getWidth() / 2, y - this.dimImage.getHeight() / 2 + this.offsetY[index], 0);
      MGPaintEngin.restoreClip(graphics);
      break;
    default:
      break;
    }
  }

  /**
   * Draws the entry's name centred on x, taking fontWidth per character, and shifted by its
   * offsetY so it moves with its row. The name comes from the same source initial chose: skills2
   * or the table matching the selected name.
   */
  public void drawStr(Graphics graphics, int x, int y, int mode, int index) {
    if (!this.skillTableMode) {
      graphics.drawString(this.attributes[this.selectedIndex].skills2[index].name, x - this.attributes[this.selectedIndex].skills2[index].name.length() * this.fontWidth / 2, y - this.fontHeight / 2 + this.offsetY[index], 0);
    }
    else if (this.attributes[this.selectedIndex].name.equals("花轻扬"))
      graphics.drawString(this.qingYangSkills[index].name, x - this.qingYangSkills[index].name.length() * this.fontWidth / 2, y - this.fontHeight / 2 + this.offsetY[index], 0);
    else if (this.attributes[this.selectedIndex].name.equals("花思语"))
      graphics.drawString(this.siYuSkills[index].name, x - this.siYuSkills[index].name.length() * this.fontWidth / 2, y - this.fontHeight / 2 + this.offsetY[index], 0);
    else
      graphics.drawString(this.leiErSkills[index].name, x - this.leiErSkills[index].name.length() * this.fontWidth / 2, y - this.fontHeight / 2 + this.offsetY[index], 0);
  }

  /**
   * Builds a solid-colour translucent row image. A new mutable MIDP image is opaque white, so
   * ANDing with mask leaves the mask colour, and the second pass puts alpha in the top byte, which
   * createRGBImage keeps because processAlpha is true. The result is always 130 by 26, the row
   * size Rect uses.
   */
  private static Image createTintedImage(int width, int height, int mask, int alpha)
  {
    Image blank = Image.createImage(130, 26);
    int[] pixels = new int[130 * 26];
    blank.getRGB(pixels, 0, 130, 0, 0, 130, 26);
    for (int j = 0; j < pixels.length; j++)
      pixels[j] &= mask;
    for (int k = 0; k < pixels.length; k++)
      pixels[k] = (pixels[k] & 0xFFFFFF | alpha << 24);
    Image tinted = Image.createRGBImage(pixels, 130, 26, true);
    System.gc();
    return tinted;
  }

  /**
   * One-shot timer. The first call after a reset records the start time; later calls return true
   * once delay milliseconds have passed and clear timing, so the next call starts a new interval.
   * keyPressed restarts it by clearing timing on each navigation key.
   */
  public boolean time(int delay)
  {
    if (!this.timing) {
      this.startTime = System.currentTimeMillis();
      this.timing = true;
    }
    if (System.currentTimeMillis() - this.startTime >= delay) {
      this.timing = false;
      return true;
    }

    return false;
  }
}

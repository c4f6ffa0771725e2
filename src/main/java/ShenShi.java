/*
 * Realm advancement screen. It lists ten realms two rows at a time, shows the selected realm's
 * scrolling description, and spends the player's exp2 to raise dsSprite.shenshi one realm at a
 * time. The key callbacks only set flags. While state is 0, Run consumes those flags each tick
 * through zMove and fontMove; in state 1 it waits for fire to close the result message. Paint
 * reads the same cursor, scroll and state fields to draw the panel, the list, the scrollbar and
 * the message box over them. AddImage runs in the constructor, and once DisposeImage has run,
 * Paint draws nothing.
 */
import MG.Engin.J2ME.MGCanvas;
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGPaintEngin;

import javax.microedition.lcdui.Graphics;

public class ShenShi {
	private ShareUI shareUI;
	/**
	 * Screen centre, used as the centre of the frameWidth by frameHeight panel.
	 */
	private int centerX = MGConfig.SW / 2;
	private int centerY = MGConfig.SH / 2;
	private int frameWidth = 160;
	private int frameHeight = 176;
	/**
	 * Handles returned by MGPaintEngin.addImageToSource in AddImage; DisposeImage releases the
	 * same seven.
	 */
	private int bgImage;
	private int topImage;
	private int frameImage;
	private int dialogImage;
	private int fontImage4;
	private int fontImage6;
	private int sliderImage;
	/**
	 * First entry in the two-row visible window, from 0 to realmNames.length - 2 (8). cursorRow (0
	 * or 1) picks one of the two visible rows, so the selected entry is topIndex + cursorRow.
	 */
	private int topIndex;
	private int cursorRow;
	/**
	 * 0 while browsing, 1 while the result message of a fire press is shown.
	 */
	private byte state;
	private String message;
	/**
	 * Set by the right soft key in zMove and only reset in the constructor.
	 */
	boolean exitRequested;
	/**
	 * Up and down stay true until keyRelease, while fire and right soft are one-shot flags cleared
	 * when consumed. holdFired becomes true once a key has been held 500 ms, after which the
	 * cursor moves every tick.
	 */
	private boolean upKeyDown;
	private boolean downKeyDown;
	private boolean rightSoftPressed;
	private boolean fireKeyPressed;
	private boolean holdFired;
	/**
	 * Start offset of the description text inside its box; fontMove scrolls it upward from here
	 * and each cursor move resets it.
	 */
	private int scrollStart = 40;
	private int scrollY = scrollStart;
	PlayAttribute playAttr;
	private dsWorld world;
	private boolean disposed;
	/**
	 * realmNames, realmDescs and expCosts are parallel: entry i holds the name, description and
	 * exp2 cost of realm i, and i is the value stored in dsSprite.shenshi.
	 */
	private String[] realmNames = new String[] { "筑基前期", "筑基中期", "筑基后期", "结丹前期", "结丹中期", "结丹后期", "元婴前期",
		"元婴中期", "元婴后期", "化神期" };
	private String[] realmDescs = new String[] { "消耗15仙元,升级到筑基前期,提高命脉200,真气150,伤害80,防御10。",
		"消耗25仙元,升级到筑基中期,提高命脉200,真气150,伤害100,防御15。",
		"消耗30仙元,升级到筑基后期,提高命脉200,真气200,伤害125,防御15。",
		"消耗35仙元,升级到结丹前期,提高命脉200,真气200,伤害125,防御20,暴击3.00%,躲闪2.00%。",
		"消耗40仙元,升级到结丹中期,提高命脉200,真气225,伤害150,防御25,暴击4.00%,躲闪3.00%。",
		"消耗40仙元,升级到结丹后期,提高命脉300,真气225,伤害200,防御30,暴击6.00%,躲闪4.00%。",
		"消耗45仙元,升级到元婴前期,提高命脉400,真气300,伤害225,防御35,暴击7.00%。",
		"消耗50仙元,升级到元婴中期,提高命脉500,真气350,伤害275,防御40,躲闪4.50%。",
		"消耗55仙元,升级到元婴后期,提高命脉550,真气450,伤害325,防御45,躲闪5.00%。",
		"消耗60仙元,升级到化神期,提高命脉600,真气500,伤害375,防御45,暴击5.00%,躲闪5.00%。" };
	private int[] expCosts = new int[] { 15, 25, 30, 35, 40, 40, 45, 50, 55, 60 };
	/**
	 * startTime and timing belong to time(); keyPressed clears timing so that a fresh press moves
	 * at once.
	 */
	private long startTime;
	private boolean timing;
	

	/**
	 * Keeps the world and attribute references, creates the shared message box helper and loads
	 * the images at once, so the screen can be painted right after construction.
	 */
	public ShenShi(PlayAttribute playAttr, dsWorld world) {
		int[] hpBonusTable = new int[] { 200, 200, 200, 200, 200, 300, 400, 500, 550, 600 };
		int[] spBonusTable = new int[] { 150, 150, 200, 200, 225, 225, 300, 350, 450, 500 };
		int[] actBonusTable = new int[] { 80, 100, 125, 125, 150, 200, 225, 275, 325, 375 };
		int[] defBonusTable = new int[] { 10, 15, 15, 20, 25, 30, 35, 40, 45, 45 };
		float[] critBonusTable = new float[] { 0F, 0F, 0F, 3F, 4F, 6F, 7F, 0F, 0F, 5F };
		float[] dodgeBonusTable = new float[] { 0F, 0F, 0F, 2F, 3F, 4F, 0F, 4.5F, 5F, 5F };

		this.world = world;
		this.playAttr = playAttr;
		shareUI = new ShareUI();
		exitRequested = false;

		AddImage();

	}

	public void AddImage() {
		bgImage = MGPaintEngin.addImageToSource("UI20");
		topImage = MGPaintEngin.addImageToSource("UI09");
		frameImage = MGPaintEngin.addImageToSource("UI23");
		dialogImage = MGPaintEngin.addImageToSource("UI08");
		fontImage4 = MGPaintEngin.addImageToSource("font4");
		fontImage6 = MGPaintEngin.addImageToSource("font6");
		sliderImage = MGPaintEngin.addImageToSource("UI17");
	}

	/**
	 * Frees every handle loaded by AddImage and sets disposed, so that Paint no longer draws with
	 * freed handles.
	 */
	public void DisposeImage() {
		MGPaintEngin.disposeImageDataSource(bgImage);
		MGPaintEngin.disposeImageDataSource(topImage);
		MGPaintEngin.disposeImageDataSource(frameImage);
		MGPaintEngin.disposeImageDataSource(dialogImage);

		MGPaintEngin.disposeImageDataSource(fontImage4);
		MGPaintEngin.disposeImageDataSource(fontImage6);
		MGPaintEngin.disposeImageDataSource(sliderImage);
		disposed = true;
	}

	/**
	 * Only records flags; movement and purchase happen in Run. A new up or down press clears
	 * holdFired and timing, so zMove steps once immediately and restarts the 500 ms hold delay.
	 */
	public void keyPressed(int keyCode) {

		if (keyCode == MGConfig.G_UP || keyCode == MGConfig.G_KEY_NUM2) {
			upKeyDown = true;
			holdFired = false;
			timing = false;
		} else if (keyCode == MGConfig.G_DOWN || keyCode == MGConfig.G_KEY_NUM8) {
			downKeyDown = true;
			holdFired = false;
			timing = false;
		} else if (keyCode == MGConfig.G_FIRE || keyCode == MGConfig.G_KEY_NUM5) {
			fireKeyPressed = true;
		} else if (keyCode == MGConfig.G_RIGHT_SOFT) {

			rightSoftPressed = true;
		}

	}

	/**
	 * Only up and down are held keys; fire and right soft stay set until zMove or Run consumes
	 * them.
	 */
	public void keyRelease(int keyCode) {
		if (keyCode == MGConfig.G_UP || keyCode == MGConfig.G_KEY_NUM2) {
			upKeyDown = false;
		} else if (keyCode == MGConfig.G_DOWN || keyCode == MGConfig.G_KEY_NUM8) {
			downKeyDown = false;
		}
	}

	public void Paint(Graphics g) {
		if(disposed) return;
		BJ(g, centerX, centerY, frameWidth, frameHeight, bgImage, topImage, frameImage, 0);
		choose(g, centerX, centerY - frameHeight / 2 + 10);

		// Two half-height frames of fontImage4 sit in the bottom corners, each inset 5 px: frame 0
		// on the left and frame 1 on the right.
		MGPaintEngin.drawFrame(fontImage4, 0, centerX - frameWidth / 2 + 5, centerY + frameHeight / 2
				- dsWorld.getHeight(fontImage4) / 2 - 5, dsWorld.getWidth(fontImage4), dsWorld.getHeight(fontImage4) / 2, 0,
				g);
		MGPaintEngin.drawFrame(fontImage4, 0, centerX + frameWidth / 2 - dsWorld.getWidth(fontImage4) - 5, centerY
				+ frameHeight / 2 - dsWorld.getHeight(fontImage4) / 2 - 5, dsWorld.getWidth(fontImage4),
				dsWorld.getHeight(fontImage4) / 2, 1, g);

	}

	public void Run() {
		// On the first call, while world.shTip4 is false, flips it and starts event 112 once.
		if(world.shTip4==false){
			world.shTip4 = true;
			MGCanvas.startEventById((short) 112);
		}
		switch(this.state){
			case 0:
				fontMove();
				this.zMove();
				break;
			case 1:
				// In state 1 only fire is handled, and it returns to browsing; up, down and right
				// soft flags stay set until zMove runs again.
				if(this.fireKeyPressed){
					this.fireKeyPressed = false;
					this.state = 0;
				}
				break;
		}
	}

	/**
	 * Draws a three-row box centred on centerX, each row fontHeight + 4 high and fontWidth * 7
	 * wide. Row 0 shows the current realm, or the fallback text when dsSprite.shenshi is -1, and
	 * rows 1 and 2 show the two visible list entries.
	 */
	public void choose(Graphics g, int centerX, int top) {

		g.setColor(0xBE4545);
		g.fillRoundRect(centerX - dsWorld.fontWidth * 7 / 2, top + 1 * 2, dsWorld.fontWidth * 7, dsWorld.fontHeight + 1 * 2,
				6, 6);
		g.setColor(0x000000);
		if (dsSprite.shenshi != -1) {
			g.drawString("当前:" + realmNames[dsSprite.shenshi], centerX - dsWorld.fontWidth * 7 / 2, top + 1, 0);
		} else {
			g.drawString("当前:普通修士", centerX - dsWorld.fontWidth * 7 / 2, top + 1, 0);
		}
		g.setColor(0xBE4545);
		g.fillRoundRect(centerX - dsWorld.fontWidth * 7 / 2, top + 1 * 2 + dsWorld.fontHeight + 4, dsWorld.fontWidth * 7,
				dsWorld.fontHeight + 1 * 2, 6, 6);
		g.setColor(0xBE4545);
		g.fillRoundRect(centerX - dsWorld.fontWidth * 7 / 2, top + 1 * 2 + (dsWorld.fontHeight + 4) * 2, dsWorld.fontWidth * 7,
				dsWorld.fontHeight + 1 * 2, 6, 6);
		g.setColor(0xFB7569);
		g.drawRoundRect(centerX - (dsWorld.fontWidth * 7 + 6) / 2, top, dsWorld.fontWidth * 7 + 6, (dsWorld.fontHeight + 4)
				* 3 + 1 * 2, 6, 6);
		// The scrollbar plots topIndex against its maximum of 8, so the thumb marks the window
		// position rather than the cursor.
		jinDuTiao(g, centerX - (dsWorld.fontWidth * 7 + 6) / 2 + dsWorld.fontWidth * 7 + 16, top + 10, topIndex,
				realmNames.length - 2);

		// The description box sits 5 px below the three rows and shows the selected entry's text.
		wuPinJS(g, centerX, top + (dsWorld.fontHeight + 4) * 3 + 1 * 2 + 5, realmDescs[topIndex + cursorRow]);
		g.setColor(0xFFFFFF);
		// White highlight on list row cursorRow + 1, drawn before the names so that they stay on
		// top.
		g.fillRoundRect(centerX - dsWorld.fontWidth * 7 / 2, top + 1 * 2 + cursorRow * (dsWorld.fontHeight + 4) + dsWorld.fontHeight
				+ 4, dsWorld.fontWidth * 7, dsWorld.fontHeight + 1 * 2, 6, 6);

		// Draws at most two names; subtracting topIndex rows puts entry topIndex on row 1.
		// Example: topIndex 3 draws entries 3 and 4 on rows 1 and 2.
		for (int i = topIndex; i < realmNames.length && i < topIndex + 2; i++) {
			g.setColor(0x000000);
			g.drawString(realmNames[i], centerX - dsWorld.fontWidth * 7 / 2, top + 1 * 2 + i * (dsWorld.fontHeight + 4)
					+ dsWorld.fontHeight + 4 - topIndex * (dsWorld.fontHeight + 4), 0);
		}
		// The message box is drawn last so it covers the list.
		switch (state) {
			case 1:
				shareUI.tankuang(g, MGConfig.SW / 2, MGConfig.SH / 2, MGConfig.SW, message);
		}

	}

	/**
	 * Handles one tick of input. Up and down wrap over all ten entries: up from entry 0 (topIndex
	 * 0, cursorRow 0) jumps to topIndex 8, cursorRow 1, which is entry 9, and down from entry 9
	 * returns to 0,0. The cursor first moves between the two rows, and the window scrolls only
	 * when the cursor is already on the edge row.
	 */
	public void zMove() {
		if (upKeyDown) {
			// A step happens only while timing is off. That is true on the first tick after a
			// press, and on every tick once holdFired is set, because time() is no longer called
			// and timing stays off. In between, time(500) keeps timing on until 500 ms pass.
			if (!timing) {
				if (cursorRow < 1) {
					if (topIndex == 0) {
						topIndex = realmNames.length - 2;
						cursorRow = 1;
					} else {
						topIndex--;
					}
				} else {
					cursorRow--;
				}
				scrollY = scrollStart;
			}
			if (!holdFired) {
				if (time(500)) {
					holdFired = true;
				}
			}
		} else if (downKeyDown) {
			if (!timing) {
				if (cursorRow > 0) {
					if (topIndex == realmNames.length - 2) {
						topIndex = 0;
						cursorRow = 0;
					} else {
						topIndex++;
					}
				} else {
					cursorRow++;
				}
				scrollY = scrollStart;
			}
			if (!holdFired) {
				if (time(500)) {
					holdFired = true;
				}
			}
		} else if (rightSoftPressed) {
			rightSoftPressed = false;
			exitRequested = true;
		} else if (fireKeyPressed) {
			this.fireKeyPressed = false;
			if(getIndex()<dsSprite.shenshi){
				this.message = "已经超过该境界";
			}
			else if (getIndex() == dsSprite.shenshi) {
				this.message = "已经达到该境界";
			}else if(getIndex()-dsSprite.shenshi>1){
				this.message = "请先修练前一层境界";
			}
			else if (playAttr.pro.getExp2() < expCosts[getIndex()]) {
				this.message = "仙元不够了";
			} else {
				playAttr.pro.addExp2(-1 * expCosts[getIndex()]);
				this.message = "境界提高";
				tigao();
			}
			// Every fire press ends in state 1, so the message stays up until the next fire.
			this.state = 1;
		}
	}

	/**
	 * Stores the selected entry as the new realm; zMove only calls this when the selection is
	 * exactly one above the current realm.
	 */
	public void tigao() {
		dsSprite.shenshi = (byte) getIndex();
	}

	public int getIndex() {
		return cursorRow + topIndex;
	}

	/**
	 * Draws a 104 by 40 dialog centred on centerX and clips to it, so text scrolled past its edges
	 * by scrollY is cut off; the previous clip is restored afterwards.
	 */
	public void wuPinJS(Graphics g, int centerX, int top, String msg) {

		int left = centerX - 52;
		MGPaintEngin.drawDialog(g, left, top, 104, 40, dialogImage);
		MGPaintEngin.saveClip(g);
		g.setClip(left, top, 104, 40);
		// 绘制文字及文字滚动

		shareUI.drawStr(msg, left + 52, top + scrollY, 104, g, 1);

		MGPaintEngin.restoreClip(g);
	}

	/**
	 * Called once per browsing tick. It moves the description up 2 px, and once the text passes a
	 * limit computed from the font size with integer division, it restarts at scrollStart.
	 * Example: fontWidth 12 and fontHeight 12 give 80/12 = 6 and 29/6 = 4, so the reset comes at
	 * -(4 + 1) * 12 = -60. fontWidth must be at most 80 so that the inner divisor is not zero.
	 */
	public void fontMove() {
		scrollY -= 2;

		if (scrollY <= -1 * (29 / (80 / dsWorld.fontWidth) + 1) * dsWorld.fontHeight) {
			scrollY = scrollStart;
		}
	}

	/**
	 * Maps cur out of total onto 52 px of travel: total 8 and cur 4 give 26. The check forces the
	 * full 52 when cur equals total. The 7 by 59 track comes from the top of sliderImage and the 5
	 * by 5 thumb from y 59, drawn 1 px inside the track.
	 */
	public void jinDuTiao(Graphics g, int x, int y, float cur, float total) {

		int len = (int) (52 / total * cur);
		if (total == cur) {
			len = 52;
		}
		MGPaintEngin.clipDrawFrame(sliderImage, 0, 0, x, y, 7, 59, g);
		MGPaintEngin.clipDrawFrame(sliderImage, 0, 59, x + 1, y + 1 + len, 5, 5, g);
	}

	/**
	 * Draws the background with its top-left at (x - width/2, y - height/2). The top image and the
	 * frame strip are centred on the screen horizontally rather than on x. The top image overlaps
	 * the panel top by 8 px, and the frame strip, one third of iFram's height and chosen by
	 * frameNum, ends at the panel top.
	 */
	public void BJ(Graphics g, int x, int y, int width, int height, int iBg, int iTop, int iFram, int frameNum) {

		MGPaintEngin.drawMGImage(iBg, x - width / 2, y - height / 2, g);

		MGPaintEngin.drawMGImage(iTop, MGConfig.SW / 2 - dsWorld.getWidth(iTop) / 2, MGConfig.SH / 2 - height / 2
				- dsWorld.getHeight(iTop) + 8, g);
		MGPaintEngin.drawFrame(iFram, 0, MGConfig.SW / 2 - dsWorld.getWidth(iFram) / 2, MGConfig.SH / 2 - height / 2
				- dsWorld.getHeight(iFram) / 3, dsWorld.getWidth(iFram), dsWorld.getHeight(iFram) / 3, frameNum, g);

	}

	/**
	 * Returns true once i ms have passed since the first call of a timing run, then ends the run
	 * so that the next call starts a new one; keyPressed also ends a run by clearing timing.
	 */
	public boolean time(int i) {
		if (!timing) {
			startTime = System.currentTimeMillis();
			timing = true;
		}
		if (System.currentTimeMillis() - startTime >= i) {
			timing = false;
			return true;
		}
		return false;
	}

	
}

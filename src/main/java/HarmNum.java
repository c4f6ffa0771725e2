/*
 * Shows a floating damage number or a "miss" frame that rises from its spawn point. paint draws it
 * at the current offset and Run moves it up, returning true once its display time is over.
 */
import MG.Engin.J2ME.MGPaintEngin;

import javax.microedition.lcdui.Graphics;

public class HarmNum {
	private int x;
	private int y;
	private int showNumY = 0;
	private int value;
	private int type;
	/**
	 * 0 draws a number, 2 draws the miss frame.
	 */
	private byte selectType = 0;
	private boolean isHitShowFlag;
	private long tl1;
	private boolean nn1;

	public HarmNum(int value, int x, int y, int type) {
		this.type = type;
		// Number popups are shifted 10 pixels right of the given x; the miss constructor keeps x
		// as given.
		this.x = x + 10;
		this.y = y;
		this.value = value;
		this.selectType = 0;
		if (type == 2) {
			isHitShowFlag = true;
		}
	}

	public HarmNum(int value, int x, int y) {
		type = 2;
		this.x = x + 10;
		this.y = y;
		this.value = value;
		this.selectType = 0;

	}

	public HarmNum(int x, int y) {
		this.x = x;
		this.y = y;
		this.selectType = 2;

	}

	public void paint(Graphics g, int numberImageId, int missImageId) {
		switch (selectType) {
		case 0:
			MGPaintEngin
					.drawHcenterNum(g, numberImageId, 16, 18, type * 18, value, x,
							y - showNumY);
			if (isHitShowFlag)
				return;
			break;

		case 2:
			MGPaintEngin
					.drawFrame(missImageId, 0, x, y - showNumY, 31, 17, 0, g);
			break;
		}
	}

	/**
	 * The offset grows by Speed per call but stops at stopMoveHeight. Because time1 starts its
	 * clock on the first Run call, true is returned about 800 ms after that call.
	 */
	public boolean Run(int Speed, int stopMoveHeight) {
		switch (selectType) {
		case 0:
			showNumY += Speed;
			if (showNumY >= stopMoveHeight) {
				showNumY = stopMoveHeight;
			}
			if (time1(800)) {
				showNumY = stopMoveHeight;
				return true;

			}
			break;

		case 2:
			showNumY += Speed;
			if (showNumY >= stopMoveHeight) {
				showNumY = stopMoveHeight;
			}

			if (time1(800)) {
				showNumY = stopMoveHeight;
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * One-shot timer with its own state, so each popup times itself.
	 */
	public boolean time1(int t) {
		if (!nn1) {
			tl1 = System.currentTimeMillis();
			nn1 = true;
		}
		if (System.currentTimeMillis() - tl1 >= t) {
			nn1 = false;
			return true;
		}
		return false;
	}
}

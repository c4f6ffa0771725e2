/*
 * Shows a mission list screen: two rows of mission names with a highlight, a scroll bar, and a
 * clipped box where the selected mission's description scrolls upward. keyPressed and keyRelease
 * only set flags. run applies them each tick through chooseMove and time, advances scrollPos, and
 * sets finished after the right soft key. paint draws from the same listOffset, visibleCursor and
 * scrollPos. The constructor loads the six images that paint uses, and DisposeImage releases them.
 */
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGMission;
import MG.Engin.J2ME.MGPaintEngin;
import MG.Engin.J2ME.MGWorld;

import javax.microedition.lcdui.Graphics;

public class MenuTask {
	private ShareUI shareUI;
	private boolean repeatReady;
	private boolean upPressed;
	private boolean downPressed;
	private boolean softKeyPressed;
	private int dialogImage;
	private int uiImage09;
	private int uiImage10;
	private int uiImage20;
	private int barImage;
	private int fontImage;
	private int centerX = MGConfig.SW / 2;
	private int centerY = MGConfig.SH / 2;
	private int dialogWidth = 160;
	private int dialogHeight = 176;
	boolean finished;
	/**
	 * Row of the highlight among the two visible rows; the selected mission is missions[listOffset
	 * + visibleCursor].
	 */
	private byte visibleCursor;
	private byte listOffset;
	/**
	 * Offset of the description below screen center; it starts at scrollStart, 48, and falls by
	 * one on each run call.
	 */
	private int scrollPos;
	private int scrollStart = 48;
	private MGMission[] missions;
	private long lastTime;
	private boolean timing;

	public MenuTask() {
		shareUI = new ShareUI();
		// 添加图片
		AddImage();
		missions = new MGMission[MGWorld.getMission().size()];
		for (int i = 0; i < MGWorld.getMission().size(); i++) {
			System.out.println(MGWorld.getMission().elementAt(i).toString());
			missions[i] = (MGMission) MGWorld.getMission().elementAt(i);
		}
	}

	public void AddImage() {
		uiImage09 = MGPaintEngin.addImageToSource("UI09");
		uiImage10 = MGPaintEngin.addImageToSource("UI10");
		uiImage20 = MGPaintEngin.addImageToSource("UI20");
		dialogImage = MGPaintEngin.addImageToSource("UI08");
		barImage = MGPaintEngin.addImageToSource("UI17");
		fontImage = MGPaintEngin.addImageToSource("font4");
	}

	public void DisposeImage() {
		MGPaintEngin.disposeImageDataSource(uiImage09);
		MGPaintEngin.disposeImageDataSource(uiImage10);
		MGPaintEngin.disposeImageDataSource(uiImage20);
		MGPaintEngin.disposeImageDataSource(dialogImage);
		MGPaintEngin.disposeImageDataSource(barImage);
		MGPaintEngin.disposeImageDataSource(fontImage);

	}

	public void keyPressed(int key) {
		// Clearing both flags lets the next chooseMove call step at once and restarts the 500 ms
		// repeat delay.
		repeatReady = false;
		timing = false;
		if (key == MGConfig.G_UP || key == MGConfig.G_KEY_NUM2) {
			upPressed = true;
			scrollPos = scrollStart;
		} else if (key == MGConfig.G_DOWN || key == MGConfig.G_KEY_NUM8) {
			downPressed = true;
			scrollPos = scrollStart;
		} else if (key == MGConfig.G_LEFT || key == MGConfig.G_KEY_NUM4) {
		} else if (key == MGConfig.G_RIGHT || key == MGConfig.G_KEY_NUM6) {
		} else if (key == MGConfig.G_RIGHT_SOFT) {
			softKeyPressed = true;
		}
	}

	public void keyRelease(int key) {
		if (key == MGConfig.G_UP || key == MGConfig.G_KEY_NUM2) {
			upPressed = false;
		} else if (key == MGConfig.G_KEY_NUM8 || key == MGConfig.G_DOWN) {
			downPressed = false;
		}
	}

	public void paint(Graphics g) {
		// 画背景
		shareUI.BJ(g, centerX, centerY, dialogWidth, dialogHeight, uiImage20,
				uiImage09, uiImage10, 4);
		// 画标题文字
		MGPaintEngin.drawFrame(fontImage, 0, centerX - dialogWidth / 2 + 5,
				centerY + dialogHeight / 2 - dsWorld.getHeight(fontImage) / 2
						- 5, dsWorld.getWidth(fontImage),
				dsWorld.getHeight(fontImage) / 2, 0, g);
		MGPaintEngin.drawFrame(fontImage, 0, centerX + dialogWidth / 2
				- dsWorld.getWidth(fontImage) - 5, centerY + dialogHeight / 2
				- dsWorld.getHeight(fontImage) / 2 - 5, dsWorld
				.getWidth(fontImage), dsWorld.getHeight(fontImage) / 2, 1, g);
		g.setColor(0x8e4c4b);
		g.drawRoundRect(53, 96, 135, 70, 6, 6);
		MGPaintEngin.drawDialog(g, MGConfig.SW / 2 - 60, 170, 120, 48,
				dialogImage);

		MGPaintEngin.drawDialog(g, 60, 99, 104, 64, dialogImage);
		task(g, 67, 107);
		jinDuTiao(g, 173, 104, visibleCursor + listOffset, missions.length - 1);

		g.setColor(0x000000 | 0xffffff);

		MGPaintEngin.saveClip(g);
		g.setClip(MGConfig.SW / 2 - 60, 170, 120, 48);
		skillJS(missions[listOffset + visibleCursor].getMissionDes(),
				MGConfig.SW / 2, MGConfig.SH / 2 + scrollPos, 120, 48, g, 1);
		MGPaintEngin.restoreClip(g);
	}

	public void task(Graphics g, int x, int y) {
		int listSize = 2;
		for (int i = 0; i < missions.length && i < listSize; i++) {
			// 画小方框（多个）
			shareUI.kuang(g, x, y + i * (dsWorld.fontHeight + 4),
					dsWorld.fontWidth * 5, dsWorld.fontHeight, 0xB40540,
					0x900631);
		}

		// Draws up to two names starting at listOffset and stops at the list end: 5 missions at
		// offset 3 draw indices 3 and 4.
		int endNum = missions.length;
		if (listOffset + listSize <= missions.length) {
			endNum = listOffset + listSize;
		}
		for (int i = listOffset; i < endNum; i++) {
			// 书写名字
			g.setColor(0x00fd9871);
			// The name is centered in a box five characters wide: fontWidth 12 and a 3-character
			// name give (60 - 36) / 2 = 12 px. Subtracting listOffset rows puts the first visible
			// mission in row 0.
			g.drawString(
					missions[i].getMissionName(),
					x
							+ (dsWorld.fontWidth * 5 - missions[i].getMissionName()
									.length()
									* dsWorld.fontWidth) / 2,
					y + i * (dsWorld.fontHeight + 4) - listOffset
							* (dsWorld.fontHeight + 4) + 2, 0);
		}
		// The highlight box frames the plain box: it is 3 px further left, 1 px higher and 6 px
		// wider. The selected name is then redrawn over it in the highlight color.
		x -= 3;
		y -= 1;
		shareUI.kuang(g, x, y + visibleCursor * (dsWorld.fontHeight + 4),
				dsWorld.fontWidth * 5 + 6, dsWorld.fontHeight + 1, 0xF8424C,
				0xD1484C);
		// 书写名字
		g.setColor(0x00fed86d);
		g.drawString(missions[listOffset + visibleCursor].getMissionName(), x
				+ (dsWorld.fontWidth * 5 - missions[listOffset + visibleCursor]
						.getMissionName().length()
						* dsWorld.fontWidth) / 2, y + visibleCursor
				* (dsWorld.fontHeight + 4) + 2, 0);
	}

	/**
	 * 显示进度条
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param doneTimes
	 *            已完成
	 * @param allTimes
	 *            全部
	 */
	public void jinDuTiao(Graphics g, int x, int y, float doneTimes,
			float allTimes) {

		// Maps the index to 0..52 px of knob travel, so done 1 of 3 gives 17. The equality check
		// pins the last item to 52. With one mission both values are 0; the float division gives
		// NaN, which casts to 0, and the check then sets 52.
		int y1 = (int) ((52 / allTimes) * doneTimes);
		if (allTimes == doneTimes) {
			y1 = 52;
		}
		MGPaintEngin.clipDrawFrame(barImage, 0, 0, x, y, 7, 59, g);
		MGPaintEngin.clipDrawFrame(barImage, 0, 59, x + 1, y + 1 + y1, 5, 5, g);
	}
	public void skillJS(String info, int x, int y, int width, int height,
			Graphics g, int pos) {
		// Wraps the text one character at a time into rows of width / fontWidth characters: 120 /
		// 12 gives 10, so character 13 lands in column 3 of row 1.
		int charLength = width / dsWorld.fontWidth;
		switch (pos) {
		case 1:
			x = x - charLength * dsWorld.fontWidth / 2;
			break;
		case 2:
			break;
		}
		for (int i = 0; i < info.length(); i++) {
			g.drawString(String.valueOf(info.charAt(i)), x + i % charLength
					* dsWorld.fontWidth, y + i / charLength * dsWorld.fontHeight, 0);
		}
	}

	public void run() {
		chooseMove();
		scrollPos--;
		// Resets once the text has risen by (length / (80 / fontWidth) + 1) lines. With fontWidth
		// 12, fontHeight 12 and 20 characters this is (20 / 6 + 1) * 12 = 48, so the reset comes
		// at -48.
		if (scrollPos <= -1
				* (missions[listOffset + visibleCursor].getMissionDes().length()
						/ (80 / dsWorld.fontWidth) + 1)
				* dsWorld.fontHeight) {
			scrollPos = scrollStart;
		}
		if (softKeyPressed) {
			finished = true;
		}
	}

	public void chooseMove() {
		if (upPressed) {
			if (!timing) {
				// At the top row the list scrolls instead of the highlight. From index 0 it wraps
				// to the last mission, shown in the bottom row (offset length - 2, cursor 1).
				if (visibleCursor == 0) {
					if (missions.length > 1) {
						if (listOffset == 0) {
							listOffset = (byte) (missions.length - 2);
							visibleCursor = 1;
						} else {
							listOffset--;
						}

					} else if (missions.length < 2) {
						visibleCursor = (byte) (missions.length - 1);
					} else {
						visibleCursor = 1;
					}
				} else {
					visibleCursor--;
				}
			}
			// The first call starts the delay. After 500 ms repeatReady is set and time is no
			// longer called, so timing stays false and every later call steps.
			if (!repeatReady && time(500)) {
				repeatReady = true;
			}
		} else if (downPressed) {
			if (!timing) {
				// At the bottom row the list scrolls, and from the last mission it wraps to 0, 0.
				// With 4 missions, starting from the top: cursor 1, then offsets 1 and 2, then
				// back to the top.
				if (visibleCursor == missions.length - 1 || visibleCursor == 1) {
					if (missions.length > 1) {
						if (listOffset + visibleCursor == missions.length - 1) {
							listOffset = 0;
							visibleCursor = 0;
						} else {
							listOffset++;
						}

					} else {
						visibleCursor = 0;
					}

				} else {
					visibleCursor++;
				}
			}
			if (!repeatReady && time(500)) {
				repeatReady = true;
			}
		}
	}

	/**
	 * Returns true once time1 ms have passed since the call that started timing. A true result
	 * clears timing, so a later call starts a new wait.
	 */
	public boolean time(int time1) {
		if (!timing) {
			lastTime = System.currentTimeMillis();
			timing = true;
		}

		if (System.currentTimeMillis() - lastTime >= time1) {
			timing = false;
			return true;
		}

		return false;
	}

}

/*
 * Runs a boss-challenge menu that shows two of six boss names at a time, scrolls the highlighted
 * boss's description and checks whether the chosen fight may start. Key handlers only set flags,
 * which Run reads and clears each frame while it moves between choosing, a message popup and the
 * ready state. Paint draws the same state: the background, the list, and the popup while a message
 * is up. Once a challenge passes every check, Run removes the required items, frees this screen's
 * images and starts the event that belongs to the chosen boss.
 */
import MG.Engin.J2ME.MGCanvas;
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGPaintEngin;

import javax.microedition.lcdui.Graphics;

//挑战蛋疼的BOSS
public class TiaoZhan {
	private int centerX = MGConfig.SW / 2;
	private int centerY = MGConfig.SH / 2;
	private int dialogWidth = 160;
	private int dialogHeight = 176;
	private int bgImage;
	private int frameImage;
	private int bannerImage;
	private int dialogImage;
	private int smallFontImage;
	private int largeFontImage;
	private int buttonImage;
	private int arrowImage;
	private int iconImage;

	/**
	 * The description is drawn textScroll pixels below the centre. Starting at 72 puts it at the
	 * bottom edge of the 72-pixel clip box, so fontMove scrolls it upward into view.
	 */
	private int scrollStart = 72;
	private int textScroll = scrollStart;

	boolean exitRequested;
	private boolean upPressed;
	private boolean downPressed;
	private boolean softKeyPressed;
	private boolean firePressed;
	private boolean moveReady;

	/**
	 * cursorRow is 0 or 1 within the two visible rows and topIndex is the first visible boss.
	 * zMove keeps selectedIndex equal to topIndex + cursorRow, which is why choose and fontMove
	 * can use that sum in place of selectedIndex.
	 */
	private int cursorRow;
	private int selectedIndex;
	private int topIndex;

	/**
	 * Holds CHOOSE, KUANG or READY and starts at CHOOSE (0).
	 */
	private int state;
	private ShareUI shareUI;
	private String message;

	public final byte CHOOSE = 0;
	public final byte KUANG = 1;
	public final byte READY = 2;
	private dsWorld world;
	
	//BOSS名、说明和所需神识印数量
	private String[] bossNames = { "血幡魔尊", "幽冥王", "白幽", "孤明河","天南三妖", "合欢宗宗主" };
	private String[] bossDescriptions = {
			"魔宗前任长老的神识魂魄，挑战成功花轻扬可获得法术气剑轮。消耗5点神识印。",
			"幽冥洞中千年元婴老鬼，挑战成功花思语可获得法术幽冥鬼爪。消耗5点神识印。",
			"白幽谷谷主幻像，挑战成功蓝泪儿可获得法术普渡众生。消耗5点神识印。",
			"试剑堂堂主幻象，挑战成功蓝泪儿可获得法术天神指。消耗5点神识印。",
			"天南三妖修幻象，挑战成功花思语可获得武器日月星环。消耗15点神识印。",
			"合欢宗宗主残影，挑战成功蓝泪儿可获得武器夜琳琅。消耗15点神识印。" };
	/**
	 * Matched to bossNames by index, so the fifth and sixth bosses need 15 items and the others
	 * need 5.
	 */
	private int[] requiredCounts = { 5, 5, 5, 5, 15, 15 };

	/**
	 * Shared by time() and zMove. timerRunning marks a 500 ms hold delay that is in progress.
	 */
	private long startTime;
	private boolean timerRunning;

	public TiaoZhan(dsWorld world) {
		this.world = world;
		shareUI = new ShareUI();
		AddImage();
	}

	public void AddImage() {
		bgImage = MGPaintEngin.addImageToSource("UI20");
		frameImage = MGPaintEngin.addImageToSource("UI09");
		bannerImage = MGPaintEngin.addImageToSource("UI23");
		dialogImage = MGPaintEngin.addImageToSource("UI08");
		smallFontImage = MGPaintEngin.addImageToSource("font4");
		largeFontImage = MGPaintEngin.addImageToSource("font6");
		buttonImage = MGPaintEngin.addImageToSource("UI17");
		arrowImage = MGPaintEngin.addImageToSource("UI14");
		iconImage = MGPaintEngin.addImageToSource("UI16");
	}

	public void DisposeImage() {
		MGPaintEngin.disposeImageDataSource(bgImage);
		MGPaintEngin.disposeImageDataSource(frameImage);
		MGPaintEngin.disposeImageDataSource(bannerImage);
		MGPaintEngin.disposeImageDataSource(dialogImage);
		MGPaintEngin.disposeImageDataSource(smallFontImage);
		MGPaintEngin.disposeImageDataSource(largeFontImage);
		MGPaintEngin.disposeImageDataSource(buttonImage);
		MGPaintEngin.disposeImageDataSource(arrowImage);
		MGPaintEngin.disposeImageDataSource(iconImage);
	}

	/**
	 * Clearing moveReady and timerRunning on up or down lets the next zMove step at once, whatever
	 * delay was running before.
	 */
	public void keyPressed(int keyCode) {
		if (keyCode == MGConfig.G_UP || keyCode == MGConfig.G_KEY_NUM2) {
			upPressed = true;
			moveReady = false;
			timerRunning = false;
		} else if (keyCode == MGConfig.G_DOWN || keyCode == MGConfig.G_KEY_NUM8) {
			downPressed = true;
			moveReady = false;
			timerRunning = false;
		} else if (keyCode == MGConfig.G_LEFT_SOFT || keyCode == MGConfig.G_FIRE || keyCode == MGConfig.G_KEY_NUM5) {
			firePressed = true;
		} else if (keyCode == MGConfig.G_RIGHT_SOFT) {
			softKeyPressed = true;
		}
	}

	/**
	 * Only G_FIRE clears firePressed here. Run clears the flag itself once it has acted on it.
	 */
	public void keyRelease(int keyCode) {
		if (keyCode == MGConfig.G_UP || keyCode == MGConfig.G_KEY_NUM2) {
			upPressed = false;
		} else if (keyCode == MGConfig.G_DOWN || keyCode == MGConfig.G_KEY_NUM8) {
			downPressed = false;
		} else if (keyCode == MGConfig.G_FIRE) {
			firePressed = false;
		} else if (keyCode == MGConfig.G_RIGHT_SOFT) {
			softKeyPressed = false;
		}
	}

	public void Paint(Graphics graphics) {
		BJ(graphics, centerX, centerY, dialogWidth, dialogHeight, bgImage, frameImage, bannerImage, 2);
		// Draws frame 0 and frame 1 of smallFontImage in the bottom-left and bottom-right corners
		// of the dialog. Each frame is half the image's height.
		MGPaintEngin.drawFrame(smallFontImage, 0, centerX - dialogWidth / 2 + 5,
				centerY + dialogHeight / 2 - dsWorld.getHeight(smallFontImage) / 2 - 5,
				dsWorld.getWidth(smallFontImage), dsWorld.getHeight(smallFontImage) / 2, 0, graphics);
		MGPaintEngin.drawFrame(smallFontImage, 0,
				centerX + dialogWidth / 2 - dsWorld.getWidth(smallFontImage) - 5,
				centerY + dialogHeight / 2 - dsWorld.getHeight(smallFontImage) / 2 - 5,
				dsWorld.getWidth(smallFontImage), dsWorld.getHeight(smallFontImage) / 2, 1, graphics);
		choose(graphics, centerX, centerY);
		
		switch (state) {
		case KUANG:
			shareUI.tankuang(graphics, centerX, centerY, MGConfig.SW, message);
			break;

		default:
			break;
		}	
	}

	/**
	 * Called once per frame. The tutorial event runs only the first time, because world.shTip2
	 * stays true after that.
	 */
	public void Run() {
		
		//判断是否进入过此教程
		if(!world.shTip2){
			world.shTip2 = true;
			MGCanvas.startEventById((short)111);
			}
		
		switch (state) {
		case CHOOSE:
			zMove();
			fontMove();
			if (softKeyPressed) {
				exitRequested = true;
				softKeyPressed = false;
			}
			if (firePressed) {
				firePressed = false;
				int count = 0;
				// 统计背包中的神识印(物品id 103)
				for (int i = 0; i < ((GameBeiBao) dsWorld.bags).itemsType2.size(); i++) {
					if (((GameBeiBao) dsWorld.bags).getItems(i, 2).getId() == 103) {
						count++;
					}
				}
				// The item count is checked before the other rules, so having too few items always
				// gives the shortage message first.
				if (count >= requiredCounts[selectedIndex]) {
					// 挑战白幽需要蓝泪儿在队伍中
					if (selectedIndex == 2 && world.allRole[2] == null) {
						message = "必须要蓝泪儿才能挑战";
						state = KUANG;
						return;
					}
					// 当前boss已经挑战成功
					if (selectedIndex < world.tBoss) {
						message = "该BOSS已挑战成功";
						state = KUANG;
						return;
					}
					// 前面一个boss未挑战成功
					if (selectedIndex > world.tBoss) {
						message = "必须先战胜上一个BOSS";
						state = KUANG;
						return;
					}
					// 扣除神识印并开始挑战
					for (int i = 0; i < requiredCounts[selectedIndex]; i++) {
						dsWorld.bags.deleteItemById(103);
					}
					state = READY;
					return;
				} else {
					message = "神识印不足";
					state = KUANG;
					return;
				}
			}
			break;
		case KUANG:
			if (firePressed) {
				firePressed = false;
				state = CHOOSE;
			}
			break;
		// Frees the images and hands control to the world before starting the boss's event. Each
		// index maps to its own event id.
		case READY:
			DisposeImage();
			world.changeState(0);
			switch (selectedIndex) {
			case 0:
				MGCanvas.startEventById((short) 97);
				break;
			case 1:
				MGCanvas.startEventById((short) 99);
				break;
			case 2:
				MGCanvas.startEventById((short) 101);
				break;
			case 3:
				MGCanvas.startEventById((short) 103);
				break;
			case 4:
				MGCanvas.startEventById((short) 105);
				break;
			case 5:
				MGCanvas.startEventById((short) 107);
				break;

			default:
				break;
			}
			break;
		}
	}

	/**
	 * Draws the description box and the two-row name list, centred on (x, y).
	 */
	public void choose(Graphics graphics, int x, int y) {
		MGPaintEngin.drawDialog(graphics, MGConfig.SW / 2 - 44, MGConfig.SH / 2, 88, 72, dialogImage);
		graphics.setColor(0xffffff);
		MGPaintEngin.saveClip(graphics);
		// The clip limits the scrolling description to the 88x72 box drawn just above, and
		// restoreClip returns the clip that was set before.
		graphics.setClip(MGConfig.SW / 2 - 44, MGConfig.SH / 2, 88, 72);
		shareUI.drawStr(bossDescriptions[topIndex + cursorRow], x, y + textScroll, 80, graphics, 1);
		MGPaintEngin.restoreClip(graphics);

		// Two red row backgrounds are drawn first, then the white one at cursorRow is painted over
		// one of them. The row pitch is fontHeight + 4.
		for (int j = 0; j < 2; j++) {
			graphics.setColor(0xbe4545);
			graphics.fillRoundRect(x - dsWorld.fontWidth * 3,
					y - dialogHeight / 2 + 10 + j * (dsWorld.fontHeight + 4),
					dsWorld.fontWidth * 6, dsWorld.fontHeight + 2, 6, 6);
		}
		graphics.setColor(0xffffff);
		graphics.fillRoundRect(x - dsWorld.fontWidth * 3,
				y - dialogHeight / 2 + 10 + cursorRow * (dsWorld.fontHeight + 4),
				dsWorld.fontWidth * 6, dsWorld.fontHeight + 2, 6, 6);
		// Only topIndex and topIndex + 1 are drawn. Subtracting topIndex rows puts them in rows 0
		// and 1.
		for (int i = topIndex; i < bossNames.length; i++) {
			if (i >= topIndex + 2)
				break;
			graphics.setColor(0x000000);
			graphics.drawString(bossNames[i],
					x - StrLength(bossNames[i]) / 2,
					y - dialogHeight / 2 + 10 + i * (dsWorld.fontHeight + 4) - topIndex * (dsWorld.fontHeight + 4), 0);
		}
	}

	/**
	 * Estimates a string's pixel width as its character count times dsWorld.fontWidth, and returns
	 * 0 for null.
	 */
	public int StrLength(String str) {
		if (str == null)
			return 0;
		else
			return str.length() * dsWorld.fontWidth;
	}

	/**
	 * A press moves one step at once. While the key is held, time(500) turns moveReady true after
	 * 500 ms. From then on the guard skips the timer, so the cursor steps every frame until the
	 * key is pressed again.
	 */
	public void zMove() {
		if (upPressed) {
			if (!timerRunning) {
				// Wraps around: moving up from the first boss shows the last two with the cursor
				// on the bottom row, and moving down from the last boss goes back to the top.
				if (cursorRow < 1) {
					if (topIndex == 0) {
						topIndex = bossNames.length - 2;
						cursorRow = 1;
					} else
						topIndex--;
				} else {
					cursorRow--;
				}
				selectedIndex--;
				if (selectedIndex < 0)
					selectedIndex = bossNames.length - 1;
				textScroll = scrollStart;
			}
			if (moveReady == false && time(500)) {
				moveReady = true;
			} else {
				return;
			}
		} else if (downPressed) {
			if (!timerRunning) {
				if (cursorRow > 0) {
					if (topIndex == bossNames.length - 2) {
						topIndex = 0;
						cursorRow = 0;
					} else
						topIndex++;
				} else {
					cursorRow++;

				}
				selectedIndex++;
				if (selectedIndex >= bossNames.length)
					selectedIndex = 0;

				textScroll = scrollStart;
			}
			if (moveReady == false && time(500)) {
				moveReady = true;
			}
		}
	}

	/**
	 * Scrolls the description up 2 pixels per frame and restarts it once its estimated height has
	 * passed. With fontWidth 12 (6 characters per 80-pixel line), a 36-character text counts as 7
	 * lines. With fontHeight 12, it resets once textScroll reaches -84.
	 */
	public void fontMove() {
		textScroll -= 2;
		if (textScroll <= -1
				* (bossDescriptions[topIndex + cursorRow].length() / (80 / dsWorld.fontWidth) + 1)
				* dsWorld.fontHeight) {
			textScroll = scrollStart;
		}
	}

	/**
	 * Draws the background centred on (x, y) and the frame image just above it. The banner image
	 * is split into three vertical frames, and frameType selects which one is shown.
	 */
	public void BJ(Graphics graphics, int x, int y, int width, int height, int bgImage, int frameImage,
			int bannerImage, int frameType) {
		MGPaintEngin.drawMGImage(bgImage, x - width / 2, y - height / 2, graphics);
		MGPaintEngin.drawMGImage(frameImage, MGConfig.SW / 2 - dsWorld.getWidth(frameImage) / 2,
				MGConfig.SH / 2 - height / 2 - dsWorld.getHeight(frameImage) + 8, graphics);
		MGPaintEngin.drawFrame(bannerImage, 0, MGConfig.SW / 2 - dsWorld.getWidth(bannerImage) / 2,
				MGConfig.SH / 2 - height / 2 - dsWorld.getHeight(bannerImage) / 3, dsWorld.getWidth(bannerImage),
				dsWorld.getHeight(bannerImage) / 3, frameType, graphics);
	}

	/**
	 * The first call after a reset records the start time. When millisecond has passed, the method
	 * returns true and stops the timer, so the next call starts a new wait.
	 */
	public boolean time(int millisecond) {
		if (!timerRunning) {
			startTime = System.currentTimeMillis();
			timerRunning = true;
		}
		long elapsedTime = System.currentTimeMillis() - startTime;

		if (elapsedTime >= millisecond) {
			timerRunning = false;
			return true;
		}
		return false;
	}
}

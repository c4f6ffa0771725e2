/*
 * Runs a shop screen that lists items in a scrolling 4-by-4 grid, shows the price and a scrolling
 * description for the selected slot, and buys the item into the player's bag. Key events only set
 * flags. The owner calls Run each tick to act on those flags through a three-state machine
 * (browse, confirm, result message), and Paint to draw the same state. The selected item is
 * items[scrollRow*4 + cursor], which drawing, describing and buying all use. AddImage runs in the
 * constructor, and DisposeImage releases the same image ids.
 */
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGPaintEngin;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MyShangDian {
	private PlayAttribute playAttr;
	private GameItems[] items;
	private ShareUI uiHelper;
	private int dialogImageId;
	private int panelImageId;
	private int cornerImageId;
	private int tileImageId;
	private int slotImageId;
	private int gridImageId;
	private int cellImageId;
	private int itemIconImageId;
	private int progressImageId;
	private int extraImageId;
	private int font2ImageId;
	private int font1ImageId;
	private int font4ImageId;
	private int font5ImageId;
	private int numImageId;
	// 按键状态
	private boolean upPressed;
	private boolean downPressed;
	private boolean leftPressed;
	private boolean rightPressed;
	private boolean firePressed;
	private boolean softKeyRightPressed;
	/**
	 * Set by Run when the right soft key is pressed while browsing; nothing here clears it, so the
	 * owner reads it to close the shop.
	 */
	boolean exitRequested;
	/**
	 * 0 browses the grid, 1 shows the purchase confirmation, 2 shows the result message until fire
	 * is pressed.
	 */
	int state;
	private int centerX = MGConfig.SW / 2;
	private int centerY = MGConfig.SH / 2;
	private int panelWidth = 160;
	private int panelHeight = 176;
	/**
	 * Slot within the visible 4-by-4 window, 0 to 15; its column is cursor % 4 and its row is
	 * cursor / 4.
	 */
	private byte cursor;
	/**
	 * Grid row shown at the top of the window, 0 to 4*pageCount-4, so a four-row window can reach
	 * the last row of the last page.
	 */
	private byte scrollRow;
	private int scrollStart = 40;
	/**
	 * Vertical offset of the description text inside its clipped box; fontMove lowers it by 2 each
	 * browse tick, and every cursor move resets it to scrollStart.
	 */
	private int scrollY = scrollStart;
	private String description;
	private String message;
	private int pageCount = 2;
	/**
	 * Selects which bag list (itemsType0, 1 or 2) is checked for room when buying.
	 */
	private byte bagType;
	/**
	 * Size the cached tooltip background was built for, so equipSx rebuilds it only when the box
	 * size changes.
	 */
	private int cachedWidth;
	private int cachedHeight;
	private int maxTextLen;
	private Image cachedBackground;
	// 按住方向键后是否已触发连续移动
	private boolean repeatTimerFired;
	/**
	 * Start time and running flag for each timer slot of time(); the slot is its count argument.
	 */
	private long[] timestamps = new long[2];
	private boolean[] timerActive = new boolean[2];

	public MyShangDian(Vector itemIds, int type, PlayAttribute player) {
        playAttr = player;
        bagType = (byte)type;
        uiHelper = new ShareUI();
        state = 0;
        // Number of 16-slot pages, rounded up: 16 ids give 1 page, 20 give 2, 33 give 3.
        if (itemIds.size() % 16 != 0) {
            pageCount = itemIds.size() / 16 + 1;
        } else {
            pageCount = itemIds.size() / 16;
        }
        items = new GameItems[itemIds.size()];
        for (int j = 0; j < items.length; j++) { 
            // Each element is read through toString and parsed as an int id, so an element whose
            // text is not an integer throws NumberFormatException here.
            items[j] = new GameItems(Integer.parseInt(itemIds.elementAt(j).toString()));
        }
        AddImage();
    }

	public void AddImage() {
		dialogImageId = MGPaintEngin.addImageToSource("UI08");
		panelImageId = MGPaintEngin.addImageToSource("UI09");
		cornerImageId = MGPaintEngin.addImageToSource("UI10");
		tileImageId = MGPaintEngin.addImageToSource("UI20");
		slotImageId = MGPaintEngin.addImageToSource("UI13");
		gridImageId = MGPaintEngin.addImageToSource("UI14");
		cellImageId = MGPaintEngin.addImageToSource("UI15");
		itemIconImageId = MGPaintEngin.addImageToSource("UI16");
		progressImageId = MGPaintEngin.addImageToSource("UI17");
		extraImageId = MGPaintEngin.addImageToSource("UI19");
		font1ImageId = MGPaintEngin.addImageToSource("font1");
		font2ImageId = MGPaintEngin.addImageToSource("font2");
		font4ImageId = MGPaintEngin.addImageToSource("font4");
		font5ImageId = MGPaintEngin.addImageToSource("font5");
		numImageId = MGPaintEngin.addImageToSource("UINum1");
	}

	public void DisposeImage() {
		MGPaintEngin.disposeImageDataSource(dialogImageId);
		MGPaintEngin.disposeImageDataSource(panelImageId);
		MGPaintEngin.disposeImageDataSource(cornerImageId);
		MGPaintEngin.disposeImageDataSource(tileImageId);
		MGPaintEngin.disposeImageDataSource(slotImageId);
		MGPaintEngin.disposeImageDataSource(gridImageId);
		MGPaintEngin.disposeImageDataSource(cellImageId);
		MGPaintEngin.disposeImageDataSource(itemIconImageId);
		MGPaintEngin.disposeImageDataSource(progressImageId);
		MGPaintEngin.disposeImageDataSource(extraImageId);
		MGPaintEngin.disposeImageDataSource(font1ImageId);
		MGPaintEngin.disposeImageDataSource(font2ImageId);
		MGPaintEngin.disposeImageDataSource(font4ImageId);
		MGPaintEngin.disposeImageDataSource(font5ImageId);
		MGPaintEngin.disposeImageDataSource(numImageId);
	}

	// keypressed
	public void keyPressed(int keyCode) {

		// Each direction press clears the repeat timer and its flag, so the next zMove moves at
		// once and then waits 500 ms before repeating.
		if (keyCode == MGConfig.G_UP || keyCode == MGConfig.G_KEY_NUM2)// 上
		{
			upPressed = true;
			// 初始化定时器
			timerActive[0] = false;
			// 定义键移动标志
			repeatTimerFired = false;
		} else if (keyCode == MGConfig.G_DOWN || keyCode == MGConfig.G_KEY_NUM8)// 下
		{
			downPressed = true;
			// 初始化定时器
			timerActive[0] = false;
			// 定义键移动标志
			repeatTimerFired = false;
		} else if (keyCode == MGConfig.G_LEFT || keyCode == MGConfig.G_KEY_NUM4)// 左
		{
			leftPressed = true;
			// 初始化定时器
			timerActive[0] = false;
			// 定义键移动标志
			repeatTimerFired = false;
		} else if (keyCode == MGConfig.G_RIGHT || keyCode == MGConfig.G_KEY_NUM6)// 右
		{
			rightPressed = true;
			// 初始化定时器
			timerActive[0] = false;
			// 定义键移动标志
			repeatTimerFired = false;
		} else if (keyCode == MGConfig.G_FIRE || keyCode == MGConfig.G_KEY_NUM5// 确定
				|| keyCode == MGConfig.G_LEFT_SOFT) {
			firePressed = true;
		} else if (keyCode == MGConfig.G_RIGHT_SOFT)// 退出
		{
			softKeyRightPressed = true;
		}
	}

	// keyrelease
	public void keyRelease(int keyCode) {
		// Releases only clear flags, so a key pressed and released between two Run calls is never
		// acted on.
		if (keyCode == MGConfig.G_UP || keyCode == MGConfig.G_KEY_NUM2)// 上
		{
			upPressed = false;
		} else if (keyCode == MGConfig.G_DOWN || keyCode == MGConfig.G_KEY_NUM8)// 下
		{
			downPressed = false;
		} else if (keyCode == MGConfig.G_LEFT || keyCode == MGConfig.G_KEY_NUM4)// 左
		{
			leftPressed = false;
		} else if (keyCode == MGConfig.G_RIGHT || keyCode == MGConfig.G_KEY_NUM6)// 右
		{
			rightPressed = false;
		} else if (keyCode == MGConfig.G_FIRE || keyCode == MGConfig.G_KEY_NUM5// 确定
				|| keyCode == MGConfig.G_LEFT_SOFT) {
			firePressed = false;
		} else if (keyCode == MGConfig.G_RIGHT_SOFT)// 退出
		{
			softKeyRightPressed = false;
		}
	}

	// paint()
	public void Paint(Graphics con) {
		// Draws the panel, then a half-height frame of font4 in each of its bottom-left and
		// bottom-right corners.
		uiHelper.BJ(con, centerX, centerY, panelWidth, panelHeight,
				tileImageId, panelImageId, cornerImageId, 6);
		MGPaintEngin.drawFrame(font4ImageId, 0, centerX - panelWidth / 2 + 5,
				centerY + panelHeight / 2 - dsWorld.getHeight(font4ImageId)
						/ 2 - 5, dsWorld.getWidth(font4ImageId),
				dsWorld.getHeight(font4ImageId) / 2, 0, con);
		MGPaintEngin.drawFrame(font4ImageId, 0, centerX + panelWidth / 2
				- dsWorld.getWidth(font4ImageId) - 5, centerY + panelHeight / 2
				- dsWorld.getHeight(font4ImageId) / 2 - 5, dsWorld
				.getWidth(font4ImageId), dsWorld.getHeight(font4ImageId) / 2,
				1, con);
		ZBK(con, centerX - 45, centerY - panelHeight / 2 + 25);
		// Icons start scrollRow rows above the grid origin so the row at index scrollRow lands in
		// the first visible cell row, because Icon places each item by its absolute index.
		Icon(con, centerX - 45 + 8, centerY - panelHeight / 2 + 25 + 6
				- scrollRow
				* (dsWorld.getHeight(cellImageId) + 2));
		wuPinJS(con, MGConfig.SW / 2, centerY - panelHeight / 2 + 113,
				description);
		// Highlight over the selected slot, placed by the column and row of cursor within the
		// window.
		MGPaintEngin.drawMGImage(gridImageId, centerX - 45 + cursor % 4
				* (dsWorld.getWidth(itemIconImageId) / 10 + 3) + 2, centerY
				- panelHeight / 2 + 25 + cursor / 4
				* (dsWorld.getHeight(itemIconImageId) / 11 + 3), con);
		// 进度条
		jinDuTiao(con, centerX - 45 + 100, centerY - panelHeight / 2 + 38,
				scrollRow, (pageCount << 2) - 4);
		// 绘制装备属性
		if (getIndex() < items.length) {
			// The tooltip is anchored just right of and below the selected cell; equipSx then
			// lifts it by its own height and moves it left to fit the screen.
			equipSx(con,
					MGConfig.SW / 2 - panelWidth / 2
							+ 10
							+ cursor % 4
							* (dsWorld.getWidth(itemIconImageId) / 10 + 2)
							+ dsWorld.getWidth(slotImageId) / 2 + 2
							+ dsWorld.getHeight(cellImageId),
					MGConfig.SH / 2
							- panelHeight / 2
							+ 23
							+ cursor / 4
							* (dsWorld.getHeight(itemIconImageId) / 11 + 2)
							+ dsWorld.getHeight(cellImageId), items[getIndex()]);
		}
		// 提示框
		switch (state) {
		case 1:
			// The prompt reads the price of the selected item; Run enters state 1 only when
			// getIndex() is inside the list.
			uiHelper.tankuang(con, MGConfig.SW / 2, MGConfig.SH / 2, "是否花费"
					+ items[getIndex()].getRate() + "灵石购买", 0xffffff, "是",
					"否");
			break;
		case 2:
			uiHelper.tankuang(con, MGConfig.SW / 2, MGConfig.SH / 2,
					MGConfig.SW, message);
			break;
		}
		// 灵石图片标
		MGPaintEngin.drawFrame(font5ImageId, 0, MGConfig.SW / 2
				- dsWorld.getWidth(font5ImageId) - 20, centerY - panelHeight
				/ 2 + 10, dsWorld.getWidth(font5ImageId), dsWorld
				.getHeight(font5ImageId) / 11, 10, con);
		// 灵石数量
		uiHelper.drawNum(con, playAttr.pro.getMoney(), MGConfig.SW / 2 - 17,
				centerY - panelHeight / 2 + 15,
				dsWorld.getWidth(numImageId) / 13,
				dsWorld.getHeight(numImageId), 0, numImageId);

	}

	// run()
	public void Run() {
		// Press flags are cleared as they are consumed, so one press acts once even though Run is
		// called every tick.
		switch (state) {
		// 显示物品
		case 0:
			// The description is rebuilt every browse tick from the current slot, or set to null
			// on an empty slot.
			indexArr(items);
			zMove();
			fontMove();
			if (firePressed) {
				firePressed = false;
				// Fire on an empty slot past the end of the list is consumed without opening the
				// prompt.
				if (getIndex() < items.length) {
					state = 1;
				}
			}
			if (softKeyRightPressed) {
				softKeyRightPressed = false;
				exitRequested = true;
				return;
			}
			break;
		//购买
		case 1:
			if (firePressed) {
				firePressed = false;
				// 判断游戏币是否充足
				if (playAttr.pro.getMoney() >= items[getIndex()].getRate()) {
					message = "购买道具成功";
					playAttr.pro.addMoney(-items[getIndex()].getRate()); // 将从游戏币减去所得数值
					// Room is checked in the list chosen by bagType against slotCapacity << 4,
					// which is 16 per capacity unit: with capacity 3 the list may hold 48 items
					// before buying is refused.
					switch (bagType) {
					case 0:
						// 背包满处理方法
						if (((GameBeiBao) dsWorld.bags).itemsType0.size() < ((GameBeiBao) dsWorld.bags).slotCapacity << 4) {
							((GameBeiBao) dsWorld.bags).addItem(items[getIndex()]);
						} else {
							playAttr.pro.addMoney(items[getIndex()].getRate());
							message = "背包已满";
						}
						break;
					case 1:
						// 背包满处理方法
						if (((GameBeiBao) dsWorld.bags).itemsType1.size() < ((GameBeiBao) dsWorld.bags).slotCapacity << 4) {
							((GameBeiBao) dsWorld.bags).addItem(items[getIndex()]);
						} else {
							playAttr.pro.addMoney(items[getIndex()].getRate());
							message = "背包已满";
						}
						break;
					case 2:
						// 背包满处理方法
						if (((GameBeiBao) dsWorld.bags).itemsType2.size() < ((GameBeiBao) dsWorld.bags).slotCapacity << 4) {
							((GameBeiBao) dsWorld.bags).addItem(items[getIndex()]);
						} else {
							playAttr.pro.addMoney(items[getIndex()].getRate());
							message = "背包已满";
						}
						break;
					}
				} else {
					message = "金钱不够";
				}
				// Every confirm ends in the message state, whether the purchase succeeded, the bag
				// was full or there was too little money.
				state = 2;
			}
			// The right soft key returns to browsing; it is checked after fire, so if both flags
			// are set on one tick the purchase goes through and state 2 is replaced by 0.
			if (softKeyRightPressed) {
				softKeyRightPressed = false;
				state = 0;
				return;
			}
			break;
		// 提示框，处理中的实现
		case 2:
			// Fire dismisses the message; this state handles no other key.
			if (firePressed) {
				firePressed = false;
				// 处理完后状态
				state = 0;
			}
			break;
		}
	}

	/**
	 * Absolute item index with four slots per row: scrollRow 2 and cursor 5 give 13.
	 */
	public int getIndex() {
		return (scrollRow << 2) + cursor;
	}

	/**
	 * Draws a 7x59 track from the top of the progress image and a 5x5 knob cut from y 59 beneath
	 * it, moved down by currentIndex/maxIndex of 52 pixels: with max 4 and current 2 the knob is
	 * 26 pixels down. At the end it is pinned to 52. With one page, max is 0, the float division
	 * gives NaN and the cast gives 0, but current is also 0, so the equality check sets 52.
	 */
	public void jinDuTiao(Graphics con, int x, int y, float currentIndex, float maxIndex) {
		int len;
		len = (int) (52f / maxIndex * currentIndex);
		if (maxIndex == currentIndex) {
			len = 52;
		}
		MGPaintEngin.clipDrawFrame(progressImageId, 0, 0, x, y, 7, 59, con);
		MGPaintEngin.clipDrawFrame(progressImageId, 0, 59, x + 1, y + 1 + len,
				5, 5, con);
	}

	/**
	 * Draws the 91x85 rounded frame and 16 empty cells, four per row, each step being the cell
	 * size plus 2 pixels, starting 8 right and 6 down from the frame corner.
	 */
	public void ZBK(Graphics con, int x, int y) {
		// 绘制边框
		con.setColor(0xFB7569);
		con.drawRoundRect(x, y, 91, 85, 6, 6);
		// 绘制格子
		for (int i = 0; i < 16; i++) {
			MGPaintEngin.drawMGImage(cellImageId, x + i % 4
					* (dsWorld.getWidth(cellImageId) + 2) + 8, y + i / 4
					* (dsWorld.getHeight(cellImageId) + 2) + 6,
					con);
		}

	}

	/**
	 * Builds the tooltip lines in two passes over the same cases: the first counts lines to size
	 * the array, and the second fills it in the same order, so any new attribute has to be added
	 * to both switches. The name comes first when it is present, the level line always follows,
	 * and each stat line appears only when its value is nonzero.
	 */
	public void equipSx(Graphics con, int x, int y, GameItems item) {
		if (item == null) {
			return;
		}
		int num = 0;
		for (int i = 0; i < 10; i++) {
			switch (i) {
			// 名字
			case 0:
				if (item.getName() != null) {
					num++;
				}
				break;
			// 等级
			case 1:
				num++;
				break;
			// 攻击
			case 2:
				if (item.getAddMaxAct() != 0) {
					num++;
				}
				break;
			// 防御
			case 4:
				if (item.getAddDef() != 0) {
					num++;
				}
				break;
			// 命脉
			case 5:
				if (item.getAddMaxHp() != 0) {
					num++;
				}
				break;
			// 真气
			case 6:
				if (item.getAddMaxSp() != 0) {
					num++;
				}
				break;
			// 会心
			case 7:
				if (item.getAddCrit() != 0) {
					num++;
				}
				break;
			// 躲闪
			case 8:
				if (item.getAddDuck() != 0) {
					num++;
				}
				break;
			}
		}
		String[] str = new String[num];
		int index = 0;
		// Longest line in characters, reset for each item and used to set the box width.
		maxTextLen = 0;
		for (int i = 0; i < 10; i++) {
			switch (i) {
			case 0:
				if (item.getName() != null) {
					str[index] = item.getName();
					if (str[index].length() > maxTextLen) {
						maxTextLen = str[index].length();
					}
					index++;
				}
				break;
			case 1:
				str[index] = "需要等级:" + item.getNeedLv();
				if (str[index].length() > maxTextLen) {
					maxTextLen = str[index].length();
				}
				index++;
				break;
			case 2:
				String ad = null;
				if (item.getAddMaxAct() != 0) {
					// Ids up to 14 get the first damage label and higher ids the second.
					if (item.getId() <= 14) {
						ad = "物伤";
					} else {
						ad = "仙伤";
					}
					str[index] = ad + ":" + item.getAddMaxAct();
					if (str[index].length() > maxTextLen) {
						maxTextLen = str[index].length();
					}
					index++;
				}
				break;
			case 4:
				if (item.getAddDef() != 0) {
					str[index] = "防御:+" + item.getAddDef();
					if (str[index].length() > maxTextLen) {
						maxTextLen = str[index].length();
					}
					index++;
				}
				break;
			case 5:
				if (item.getAddMaxHp() != 0) {
					str[index] = "命脉:+" + item.getAddMaxHp();
					if (str[index].length() > maxTextLen) {
						maxTextLen = str[index].length();
					}
					index++;
				}
				break;
			case 6:
				if (item.getAddMaxSp() != 0) {
					str[index] = "真气:+" + item.getAddMaxSp();
					if (str[index].length() > maxTextLen) {
						maxTextLen = str[index].length();
					}
					index++;
				}
				break;
			case 7:
				if (item.getAddCrit() != 0) {
					str[index] = "会心:+" + item.getAddCrit();
					if (str[index].length() > maxTextLen) {
						maxTextLen = str[index].length();
					}
					index++;
				}
				break;
			case 8:
				if (item.getAddDuck() != 0) {
					str[index] = "躲闪:+" + item.getAddDuck();
					if (str[index].length() > maxTextLen) {
						maxTextLen = str[index].length();
					}
					index++;
				}
				break;
			}
		}
		// Width is the longest line times the font width, with a floor of 96; each line adds
		// fontHeight+2 to the height. For example, 6 characters at a 12-pixel font give 72, which
		// is raised to 96.
		int width = (maxTextLen) * dsWorld.fontWidth;
		int height = str.length * (dsWorld.fontHeight + 2);
		if (width < 32*3) {
			width = 32*3;
		}
		// 绘制透明的框
		if (cachedWidth != width || cachedHeight != height) {
			cachedWidth = width;
			cachedHeight = height;
			this.cachedBackground = ShareUI.createMaskedImage(width - 3, height - 3, 0x719A6C, 200);
		}
		// The box sits above the anchor, with its top at y - height clamped to 0: y 120 with
		// height 60 puts the top at 60, and y 40 puts it at 0. Any part past the screen width is
		// taken off x.
		int downTextHeigth = 0;
		if ((y - height) > 0) {
			downTextHeigth = y - height;
		}
		if (x + width > MGConfig.SW) {
			x -= (x + width) - MGConfig.SW;
		}
		if (downTextHeigth <= 0) {
			downTextHeigth = 0;
		}
		con.setColor(0x395748);
		con.drawRoundRect(x, downTextHeigth, width, height, 3, 3);
		con.setColor(0xE1EBC7);
		con.drawRoundRect(x + 1, downTextHeigth + 1, width - 2, height - 2, 3, 3);
		if ((x + width) > MGConfig.SW) {
			x -= (x + width) - MGConfig.SW;
		}
		if ((downTextHeigth + height) > MGConfig.SH) {
			downTextHeigth -= (downTextHeigth + height) - MGConfig.SH;
		}
		con.drawImage(this.cachedBackground, x + 2, downTextHeigth + 2, 0);
		// Title colour follows the item's colour value 0 to 4; any other value keeps the inner
		// border colour set just before.
		switch (item.getColor()) {
		// 白
		case 0:
			con.setColor(0xffffff);
			break;
		// 绿
		case 1:
			con.setColor(0x00ff00);
			break;
		// 蓝
		case 2:
			con.setColor(0x0000ff);
			break;
		// 紫
		case 3:
			con.setColor(0x800080);
			break;
		// 金
		case 4:
			con.setColor(0xFFA500);
			break;
		}
		// Centres the first line by subtracting half its width in font pixels from the middle of
		// the box.
		int wt = str[0].length() * dsWorld.fontWidth / 2;
		con.drawString(str[0], x + 5 + width/2- wt,
				downTextHeigth + 3, 0);

		con.setColor(0x00ffff);
		con.drawString(str[1], x + 5, downTextHeigth + dsWorld.fontHeight, 0);

		con.setColor(0xDAA520);
		// The remaining lines start at index 2, each one fontHeight lower than the one before.
		for (int i = 2; i < str.length; i++) {
			con.drawString(str[i], x + 5, downTextHeigth
					+ dsWorld.fontHeight * i, 0);
		}
	}

	public void indexArr(GameItems[] arr) {
		// The price and description of the selected item become the scrolling text; an empty slot
		// clears it to null so nothing is shown.
		if ((scrollRow << 2) + cursor < arr.length) {
			description = "价格:" + arr[getIndex()].getRate() + "灵石;"
					+ arr[(scrollRow << 2) + cursor].getDescription();
		} else {
			description = null;
		}
	}

	/**
	 * Draws the icons of up to 16 items starting at the top visible row, 19 pixels apart. Each id
	 * minus one is split into (id-1)%10 and (id-1)/10 as the two frame arguments, matching a sheet
	 * cut 10 wide and 11 high: id 23 gives 2 and 2.
	 */
	public void Icon(Graphics con, int x, int y) {
		int row = scrollRow << 2; // scrollRow*4;
		for (int i = row; i < items.length && i < (row + 16); i++) {
			MGPaintEngin.drawFrame(itemIconImageId,
					(items[i].getImageId() - 1)%10, x + i % 4 * 19, y + i / 4 * 19,
					dsWorld.getWidth(itemIconImageId) / 10,
					dsWorld.getHeight(itemIconImageId) / 11, 
					(items[i].getImageId() - 1)/10,
					con);
		}
	}

	/**
	 * Draws a 104x40 dialog centred on x and clips to it, so the text drawn at y+scrollY shows
	 * only inside the box while scrollY moves it upward.
	 */
	public void wuPinJS(Graphics con, int x, int y, String str) {
		int start = x - 52;
		MGPaintEngin.drawDialog(con, start, y, 104, 40, dialogImageId);
		MGPaintEngin.saveClip(con);
		con.setClip(start, y, 104, 40);
		uiHelper.drawStr(str, start + 52, y + scrollY, 104, con,1);
		MGPaintEngin.restoreClip(con);
	}

	/**
	 * Scrolls the text up 2 pixels per call and restarts it at scrollStart once it passes a limit
	 * set by the font, using integer division. With a 12-pixel font width, 80/12 is 6 and 29/6 is
	 * 4, so the limit is -5 font heights.
	 */
	public void fontMove() {
		scrollY -= 2;
		if (scrollY <= -1 * (29 / (80 / dsWorld.fontWidth) + 1)
				* dsWorld.fontHeight) {
			scrollY = scrollStart;
		}
	}

	/**
	 * The first tick of a press moves once and time() starts a 500 ms timer. Movement waits while
	 * that timer runs. When it expires, repeatTimerFired is set, time() is no longer called, and
	 * the timer stays inactive, so every later tick moves one step until a new press resets both.
	 */
	public void zMove() {
		if (upPressed) {
			if (!timerActive[0]) {
				if (cursor < 4) {
					// At the top row, up either scrolls one row or, at row 0, wraps to the last
					// window with the cursor in its bottom row: with 2 pages and cursor 1 this
					// gives scrollRow 4 and cursor 13, index 29.
					if (scrollRow == 0) {
						scrollRow = (byte) (4 * pageCount - 4);
						cursor += 4 * 3;
					} else {
						scrollRow--;
					}
				} else {
					cursor -= 4;
				}
				// 滚动字体初始化
				scrollY = scrollStart;
			}

			if (!repeatTimerFired) {
				if (time(500, 0)) {
					repeatTimerFired = true;
					return;
				}
			}

		} else if (downPressed) {
			if (!timerActive[0]) {
				// At the bottom row, down scrolls one row or, at the last window, wraps to
				// scrollRow 0 with the cursor moved into the top row.
				if (cursor > 11) {
					if (scrollRow == 4 * pageCount - 4) {
						scrollRow = 0;
						cursor -= 4 * 3;
					} else {
						scrollRow++;
					}
				} else {
					cursor += 4;
				}
				// 字体初始化
				scrollY = scrollStart;
			}
			if (!repeatTimerFired) {
				if (time(500, 0)) {
					repeatTimerFired = true;
					return;
				}
			}

		} else if (leftPressed) {
			if (!timerActive[0]) {
				// Left and right wrap within the same row: cursor 4 moving left becomes 7, and
				// cursor 7 moving right becomes 4.
				if (cursor % 4 == 0) {
					cursor += 3;
				} else {
					cursor--;
				}
				// 字体初始化
				scrollY = scrollStart;
			}
			if (!repeatTimerFired) {
				if (time(500, 0)) {
					repeatTimerFired = true;
					return;
				}
			}

		} else if (rightPressed) {
			if (!timerActive[0]) {
				if (cursor % 4 == 3) {
					cursor -= 3;
				} else {
					cursor++;
				}
				// 字体初始化
				scrollY = scrollStart;
			}
			if (!repeatTimerFired) {
				if (time(500, 0)) {
					repeatTimerFired = true;
					return;
				}
			}
		}
	}

	/**
	 * One-shot timer in slot count: the first call records the start time, and the first call at
	 * least timer ms later returns true and disarms the slot so the next call starts over.
	 */
	public boolean time(int timer, int count) {
		if (!timerActive[count]) {
			// 定时初始条件
			timestamps[count] = System.currentTimeMillis();
			timerActive[count] = true;
		}
		// 定时结束条件
		if ((System.currentTimeMillis() - timestamps[count]) >= timer) {
			timerActive[count] = false;
			return true;
		}
		// 定时循环的状态
		return false;
	}

}

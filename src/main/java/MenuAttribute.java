/*
 * Runs a character attribute and equipment screen. The constructor places each party member and
 * loads twelve image sources. keyPressed and keyRelease turn keys into held flags. Run advances
 * the selected character and the menu state machine, and paint draws the panel for the current
 * state. mode drives the inner flow: character tabs (0), equipment slot selection (1), unload
 * confirmation (2) and a result message (3). Back in mode 0 sets state 1, after which paint raises
 * closed on its second call. Timer slot 0 gives navigation a 500 ms hold delay, and slot 2 paces
 * the scrolling description in the equipment tooltip.
 */
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGPaintEngin;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All menu state lives in fields shared by the per-frame Run and paint calls. closed is set here
 * but never read in this class, so checking it is left to the owning code.
 */
public class MenuAttribute {
	/**
	 * The caller's own array, not a copy; the constructor writes position and state into each
	 * element.
	 */
	private PlayAttribute[] players;
	private ShareUI ui;
	/**
	 * Set once a held direction has waited 500 ms. While it is true, the navigation methods stop
	 * calling time, so timerActive[0] stays false and the selection steps once per frame. Each new
	 * direction press clears it.
	 */
	private boolean repeatReady;
	boolean closed;
	/**
	 * 0 while the panel is shown, 1 after back is pressed in mode 0; in state 1 paint draws
	 * nothing.
	 */
	private int state;
	/**
	 * Counts paint calls in state 1 only. closed turns true on the second such call, because
	 * frameCount already reads 1 by then.
	 */
	private int frameCount;
	private int ui09ImageId, ui10ImageId, ui13ImageId, ui14ImageId, ui15ImageId, ui16ImageId, uiNumImageId, uiNum1ImageId,
			ui20ImageId,font1ImageId,font4ImageId,font5ImageId;
	/**
	 * Masked tooltip background, rebuilt only when cachedWidth or cachedHeight differ from the new
	 * tooltip size.
	 */
	private Image cachedImage;
	/**
	 * tipWidth keeps the width of the last drawn tooltip; xuanRun uses it as the restart offset
	 * for the scrolling description. maxTextLength is the longest tooltip line in characters, not
	 * counting the description.
	 */
	private int tipWidth, maxTextLength;
	private byte selectedIndex;
	/**
	 * 0 to 3 are the slot column; 4 is the extra box left of slot 3's row.
	 */
	private byte selectedSlot = 0;
	/**
	 * 0 = tab selection, 1 = slot selection with tooltip, 2 = unload confirmation, 3 = message
	 * dialog.
	 */
	private byte mode;
	/**
	 * Text shown by the mode 3 dialog; xuanRun sets it before entering that mode.
	 */
	private String message = null;
	private int centerX = MGConfig.SW / 2;
	private int centerY = MGConfig.SH / 2;
	private int panelWidth = 160;
	private int panelHeight = 176;
	private boolean upPressed, downPressed, leftPressed, rightPressed, confirmPressed, backPressed;
	private String[] attrNames = { "体力", "真气", "攻击", "防御", "会心", "躲闪" };
	private String[] equipNames = { "等级", "称号", "悟性", "金钱" };
	/**
	 * Horizontal offset of the description line. It drops by 2 each frame while scrolling and
	 * resets to 0 whenever the slot changes.
	 */
	private int scrollOffset;
	private boolean scrolling;
	/**
	 * Stays 0 if no player's name matches the string tested in the constructor. level reads exp2
	 * and money from this player, whichever tab is selected.
	 */
	private byte mainIndex;
	private int cachedWidth;
	private int cachedHeight;
	/**
	 * One start time per time() id, paired with the timerActive flag of the same index.
	 */
	private long[] timestamps = new long[3];
	private boolean[] timerActive = new boolean[3];

	/**
	 * Puts every player at (50, 168) and switches each to state 1 before the first Run. It then
	 * creates the ShareUI helper and loads the images.
	 */
	public MenuAttribute(PlayAttribute[] players) {
		this.players = players;
		for (int i = 0; i < players.length; i++) {
			this.players[i] = players[i];
			this.players[i].X = 50;
			this.players[i].Y = 168;
			this.players[i].changeState(1, true);
			if (this.players[i].name.equals("花轻扬")) {
				mainIndex = (byte) i;
			}
		}
		ui = new ShareUI();
		AddImage();
	}

	/**
	 * Stores each loaded source id in a field so paint and DisposeImage can refer to it; each call
	 * here must be matched by one DisposeImage.
	 */
	public void AddImage() {
		ui09ImageId = MGPaintEngin.addImageToSource("UI09");
		ui10ImageId = MGPaintEngin.addImageToSource("UI10");
		ui13ImageId = MGPaintEngin.addImageToSource("UI13");
		ui14ImageId = MGPaintEngin.addImageToSource("UI14");
		ui15ImageId = MGPaintEngin.addImageToSource("UI15");
		uiNumImageId = MGPaintEngin.addImageToSource("UINum");
		uiNum1ImageId = MGPaintEngin.addImageToSource("UINum1");
		ui20ImageId = MGPaintEngin.addImageToSource("UI20");
		ui16ImageId = MGPaintEngin.addImageToSource("UI16");
		font1ImageId=MGPaintEngin.addImageToSource("font1");
		font4ImageId=MGPaintEngin.addImageToSource("font4");
		font5ImageId=MGPaintEngin.addImageToSource("font5");
	}

	/**
	 * Releases the same twelve sources AddImage loaded.
	 */
	public void DisposeImage() {
		MGPaintEngin.disposeImageDataSource(ui20ImageId);
		MGPaintEngin.disposeImageDataSource(ui09ImageId);
		MGPaintEngin.disposeImageDataSource(ui10ImageId);
		MGPaintEngin.disposeImageDataSource(ui13ImageId);
		MGPaintEngin.disposeImageDataSource(ui14ImageId);
		MGPaintEngin.disposeImageDataSource(ui15ImageId);
		MGPaintEngin.disposeImageDataSource(uiNumImageId);
		MGPaintEngin.disposeImageDataSource(uiNum1ImageId);
		MGPaintEngin.disposeImageDataSource(ui16ImageId);
		MGPaintEngin.disposeImageDataSource(font1ImageId);
		MGPaintEngin.disposeImageDataSource(font4ImageId);
		MGPaintEngin.disposeImageDataSource(font5ImageId);
		// ui becomes null here, so paint must not run after this call.
		ui = null;
		cachedImage = null;
	}

	/**
	 * Direction presses clear repeatReady and timerActive[0], so the next Run steps the selection
	 * at once. Trace: press left, the first frame steps and starts timer 0, no step for 500 ms,
	 * then time returns true and a step follows every frame while left is held.
	 */
	public void keyPressed(int keyCode) {
		if ((keyCode == MGConfig.G_UP) || (keyCode == MGConfig.G_KEY_NUM2)) {
			upPressed = true;
			repeatReady = false;
			timerActive[0] = false;
		} else if ((keyCode == MGConfig.G_DOWN) || (keyCode == MGConfig.G_KEY_NUM8)) {
			downPressed = true;
			repeatReady = false;
			timerActive[0] = false;
		} else if ((keyCode == MGConfig.G_LEFT) || (keyCode == MGConfig.G_KEY_NUM4)) {
			leftPressed = true;
			repeatReady = false;
			timerActive[0] = false;
		} else if ((keyCode == MGConfig.G_RIGHT) || (keyCode == MGConfig.G_KEY_NUM6)) {
			rightPressed = true;
			repeatReady = false;
			timerActive[0] = false;
		} else if ((keyCode == MGConfig.G_FIRE) || (keyCode == MGConfig.G_KEY_NUM5) || (keyCode == MGConfig.G_LEFT_SOFT)) {
			confirmPressed = true;
		} else if (keyCode == MGConfig.G_RIGHT_SOFT) {
			backPressed = true;
		}
	}

	/**
	 * Only clears held flags. A quick press and release between frames can still leave a direction
	 * that Run never sees.
	 */
	public void keyRelease(int keyCode) {
		if ((keyCode == MGConfig.G_UP) || (keyCode == MGConfig.G_KEY_NUM2)) {
			upPressed = false;
		} else if ((keyCode == MGConfig.G_DOWN) || (keyCode == MGConfig.G_KEY_NUM8)) {
			downPressed = false;
		} else if ((keyCode == MGConfig.G_LEFT) || (keyCode == MGConfig.G_KEY_NUM4)) {
			leftPressed = false;
		} else if ((keyCode == MGConfig.G_RIGHT) || (keyCode == MGConfig.G_KEY_NUM6)) {
			rightPressed = false;
		} else if ((keyCode == MGConfig.G_FIRE) || (keyCode == MGConfig.G_KEY_NUM5) || (keyCode == MGConfig.G_LEFT_SOFT)) {
			confirmPressed = false;
		}
	}

	/**
	 * State 0 draws the whole panel in painter's order: frame, soft-key labels, bars, tabs, slot
	 * boxes, level box, sprite, then the mode overlay on top.
	 */
	public void paint(Graphics g) {
		switch (state) {
		case 0:
			ui.BJ(g, centerX, centerY, panelWidth, panelHeight, ui20ImageId, ui09ImageId, ui10ImageId, 0);
			// font4 holds two rows; row 0 goes in the bottom-left corner and row 1 in the
			// bottom-right.
			MGPaintEngin.drawFrame(font4ImageId, 0, centerX - panelWidth / 2 + 5,
					centerY + panelHeight / 2 - dsWorld.getHeight(font4ImageId) / 2 - 5, dsWorld.getWidth(font4ImageId), dsWorld.getHeight(font4ImageId) / 2, 0, g);
			MGPaintEngin.drawFrame(font4ImageId, 0, centerX + panelWidth / 2 - dsWorld.getWidth(font4ImageId) - 5,
					centerY + panelHeight / 2 - dsWorld.getHeight(font4ImageId) / 2 - 5, dsWorld.getWidth(font4ImageId), dsWorld.getHeight(font4ImageId) / 2, 1, g);
			AttributeTiao(g, centerX + 70 - 84,
					centerY - panelHeight / 2 + 10 + dsWorld.getHeight(ui13ImageId) + 2);
			AttributeTiao1(g, centerX - 68, centerY - panelHeight / 2 + 112);
			choose(g, centerX - panelWidth / 2 + 10, centerY - panelHeight / 2 + 7);
			g.setColor(0x825045);
			g.drawRoundRect(centerX - 70, centerY - panelHeight / 2 + 7 + dsWorld.getHeight(ui13ImageId), 140, 132, 6, 6);
			zbk(g, centerX - 70 + 34, centerY - panelHeight / 2 + 10 + dsWorld.getHeight(ui13ImageId) + 14);
			level(g, centerX + 18, centerY - panelHeight / 2 + 10 + dsWorld.getHeight(ui13ImageId) + 2 + 70);
			players[selectedIndex].drawSprite(g, true);
			// Drawn last so dialogs and the tooltip cover everything else.
			xuanzb(g);
			break;
		case 1:
			if (frameCount == 1) {
				closed = true;
			}
			frameCount++;
			break;
		}
	}

	/**
	 * Animates the selected player first, then handles input for the current mode.
	 */
	public void Run() {
		players[selectedIndex].Run();
		xuanRun();
	}

	/**
	 * Builds the tooltip lines in two passes that must agree case by case. The first pass counts
	 * lines to size the array and the second fills it, so any new line needs a matching case in
	 * both loops.
	 */
	public void equipSx(Graphics g, int x, int y) {
		int i = 0;
		// Case 3 has no branch in either loop. Cases 1 and 12 always count, so the array holds at
		// least two lines.
		for (int m = 0; m < 13; m++) {
			switch (m) {
			case 0:
				if (players[selectedIndex].equipment[selectedSlot].getName() != null) {
					i++;
				}
				break;
			case 1:
				i++;
				break;
			case 2:
				if (players[selectedIndex].equipment[selectedSlot].getAddMaxAct() != 0) {
					i++;
				}
				break;
			case 4:
				if (players[selectedIndex].equipment[selectedSlot].getAddDef() != 0) {
					i++;
				}
				break;
			case 5:
				if (players[selectedIndex].equipment[selectedSlot].getAddMaxHp() != 0) {
					i++;
				}
				break;
			case 6:
				if (players[selectedIndex].equipment[selectedSlot].getAddMaxSp() != 0) {
					i++;
				}
				break;
			case 7:
				if (players[selectedIndex].equipment[selectedSlot].getAddCrit() != 0) {
					i++;
				}
				break;
			case 8:
				if (players[selectedIndex].equipment[selectedSlot].getAddDuck() != 0) {
					i++;
				}
				break;
			case 9:
				if (players[selectedIndex].equipment[selectedSlot].other1 != 0) {
					i++;
				}
				break;
			case 10:
				if (players[selectedIndex].equipment[selectedSlot].other2 != 0) {
					i++;
				}
				break;
			case 11:
				if (players[selectedIndex].equipment[selectedSlot].other1 != 0 && players[selectedIndex].equipment[selectedSlot].other1 == players[selectedIndex].equipment[selectedSlot].other2) {
					i++;
				}
				break;
			case 12:
				i++;
				break;
			}
		}
		// j walks str in the same order the counting pass checked, ending equal to i.
		String[] str = new String[i];
		int j = 0;
		maxTextLength = 0;
		for (int n = 0; n < 13; n++) {
			switch (n) {
			case 0:
				if (players[selectedIndex].equipment[selectedSlot].getName() != null) {
					str[j] = players[selectedIndex].equipment[selectedSlot].getName();
					if (str[j].length() > maxTextLength) {
						maxTextLength = str[j].length();
					}
					j++;
				}
				break;
			case 1:
				str[j] = "需要等级:" + players[selectedIndex].equipment[selectedSlot].getNeedLv();
				if (str[j].length() > maxTextLength) {
					maxTextLength = str[j].length();
				}
				j++;
				break;
			case 2:
				// The label for this line depends on whether the selected player's name matches
				// the string also tested in the constructor.
				String text = null;
				if (players[selectedIndex].equipment[selectedSlot].getAddMaxAct() != 0) {
					if (players[selectedIndex].name.equals("花轻扬")) {
						text = "物伤";
					} else
						text = "仙伤";
					
					str[j] = text + ":" + players[selectedIndex].equipment[selectedSlot].getAddMaxAct();
					if (str[j].length() > maxTextLength) {
						maxTextLength = str[j].length();
					}
					j++;
				}
				break;
			case 4:
				if (players[selectedIndex].equipment[selectedSlot].getAddDef() != 0) {
					str[j] = "防御" + ":+" + players[selectedIndex].equipment[selectedSlot].getAddDef();
					if (str[j].length() > maxTextLength) {
						maxTextLength = str[j].length();
					}
					j++;
				}
				break;
			case 5:
				if (players[selectedIndex].equipment[selectedSlot].getAddMaxHp() != 0) {
					str[j] = "命脉" + ":+" + players[selectedIndex].equipment[selectedSlot].getAddMaxHp();
					if (str[j].length() > maxTextLength) {
						maxTextLength = str[j].length();
					}
					j++;
				}
				break;
			case 6:
				if (players[selectedIndex].equipment[selectedSlot].getAddMaxSp() != 0) {
					str[j] = "真气" + ":+" + players[selectedIndex].equipment[selectedSlot].getAddMaxSp();
					if (str[j].length() > maxTextLength) {
						maxTextLength = str[j].length();
					}
					j++;
				}
				break;
			case 7:
				if (players[selectedIndex].equipment[selectedSlot].getAddCrit() != 0) {
					str[j] = "会心" + ":+" + players[selectedIndex].equipment[selectedSlot].getAddCrit();
					if (str[j].length() > maxTextLength) {
						maxTextLength = str[j].length();
					}
					j++;
				}
				break;
			case 8:
				if (players[selectedIndex].equipment[selectedSlot].getAddDuck() != 0) {
					str[j] = "躲闪" + ":+" + players[selectedIndex].equipment[selectedSlot].getAddDuck();
					if (str[j].length() > maxTextLength) {
						maxTextLength = str[j].length();
					}
					j++;
				}
				break;
			case 9:
				if (players[selectedIndex].equipment[selectedSlot].other1 != 0) {
					str[j] = "强化1" + ":" + fuwen(players[selectedIndex].equipment[selectedSlot].other1);
					if (str[j].length() > maxTextLength) {
						maxTextLength = str[j].length();
					}
					j++;
				}
				break;
			case 10:
				if (players[selectedIndex].equipment[selectedSlot].other2 != 0) {
					str[j] = "强化2" + ":" + fuwen(players[selectedIndex].equipment[selectedSlot].other2);
					if (str[j].length() > maxTextLength) {
						maxTextLength = str[j].length();
					}
					j++;
				}
				break;
			case 11:
				if (players[selectedIndex].equipment[selectedSlot].other1 != 0 && players[selectedIndex].equipment[selectedSlot].other1 == players[selectedIndex].equipment[selectedSlot].other2) {
					str[j] = fuweny(players[selectedIndex].equipment[selectedSlot].other1);
					if (str[j].length() > maxTextLength) {
						maxTextLength = str[j].length();
					}
					j++;
				}
				break;
			case 12:
				// The description is left out of maxTextLength because it scrolls inside a clip
				// instead of widening the box.
				str[j] = players[selectedIndex].equipment[selectedSlot].getDescription();
				j++;
				break;
			}
		}
		// Example with fontWidth 12: a longest line of 10 characters gives 120, while 6 characters
		// gives 72, which is raised to the 96 minimum.
		int rw = maxTextLength * dsWorld.fontWidth;
		int rh = str.length * dsWorld.fontHeight;
		if (rw < 96) {
			rw = 96;
		}
		tipWidth = rw;
		// Building the image is the expensive step, so it runs only when the box size changes
		// between frames.
		if (cachedWidth != rw || cachedHeight != rh) {
			cachedWidth = rw;
			cachedHeight = rh;
			cachedImage = ShareUI.createMaskedImage(rw - 3, rh - 3, 0x719a6c, 200);
		}
		// Shifts the box back on screen. Example with SW 240, x 200, rw 96: x becomes 200 - 56 =
		// 144. The bottom edge works the same way.
		if (x + rw > MGConfig.SW) {
			x -= x + rw - MGConfig.SW;
		}
		if (y + rh > MGConfig.SH) {
			y -= y + rh - MGConfig.SH;
		}
		g.setColor(0x395748);
		g.drawRoundRect(x, y, rw, rh, 3, 3);
		g.setColor(0xe1ebc7);
		g.drawRoundRect(x + 1, y + 1, rw - 2, rh - 2, 3, 3);
		g.drawImage(cachedImage, x + 2, y + 2, 0);
		// Colour of the first line by getColor 0 to 4. Any other value keeps the last colour set,
		// 0xe1ebc7.
		switch (players[selectedIndex].equipment[selectedSlot].getColor()) {
		case 0:
			g.setColor(0xffffff);
			break;
		case 1:
			g.setColor(0x00ff00);
			break;
		case 2:
			g.setColor(0x0000ff);
			break;
		case 3:
			g.setColor(0x800080);
			break;
		case 4:
			g.setColor(0xffa500);
			break;
		}
		// Centres the first line. Example with rw 96, fontWidth 12 and 4 characters: x + 5 + 48 -
		// 24.
		g.drawString(str[0], x + 5 + rw / 2 - str[0].length() * dsWorld.fontWidth / 2, y + 3, 0);
		g.setColor(0x00ffff);
		g.drawString(str[1], x + 5, y + dsWorld.fontHeight, 0);
		g.setColor(0xdaa520);
		for (int r = 2; r < str.length - 1; r++) {
			g.drawString(str[r], x + 5, y + dsWorld.fontHeight * r, 0);
		}
		// Clips to the last row, less 5 px on each side, so the offset description only shows
		// inside the box.
		MGPaintEngin.saveClip(g);
		g.setClip(x + 5, y + dsWorld.fontHeight * (str.length - 1), rw - 10, dsWorld.fontHeight);
		g.setColor(0xe6f318);
		g.drawString(str[str.length - 1], x + 5 + scrollOffset, y + dsWorld.fontHeight * (str.length - 1), 0);
		g.setClip(0, 0, MGConfig.SW, MGConfig.SH);
		MGPaintEngin.restoreClip(g);
	}

	/**
	 * Bonus text for ids 91 to 95; any other id gives null.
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
		default:
			return null;
		}
	}

	/**
	 * Text for ids 91 to 95, used when both enhancement ids are equal; other ids give null.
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
		default:
			return null;
		}
	}

	/**
	 * Draws the overlay for the current mode. Mode 0 adds nothing.
	 */
	public void xuanzb(Graphics g) {
		switch (mode) {
		case 0:
			break;
		case 1:
			xuanZhe(g, centerX - 70 + 34, centerY - panelHeight / 2 + 10 + dsWorld.getHeight(ui13ImageId) + 14);
			if (selectedSlot < 4) {
				if (players[selectedIndex].equipment[selectedSlot] != null) {
					// For slots 0 to 3, the tooltip starts at the right edge of the slot column,
					// level with the chosen slot.
					equipSx(g, centerX - 70 + 34 + dsWorld.getWidth(ui15ImageId),
							centerY - panelHeight / 2 + 10 + dsWorld.getHeight(ui13ImageId) + 14 + selectedSlot * (dsWorld.getHeight(ui15ImageId) + 1));
				}
			} else {
				if (players[selectedIndex].equipment[selectedSlot] != null) {
					// For slot 4, the tooltip starts one box width left of slot 4's own box, on
					// row 3.
					equipSx(g, centerX - 70 + 34 - (dsWorld.getWidth(ui15ImageId) << 1) - 1,
							centerY - panelHeight / 2 + 10 + dsWorld.getHeight(ui13ImageId) + 14 + 3 * (dsWorld.getHeight(ui15ImageId) + 1));
				}
			}
			break;
		case 2:
			ui.tankuang(g, MGConfig.SW / 2, MGConfig.SH / 2, "是否卸下", 0xffffff, "是", "否");
			break;
		case 3:
			ui.tankuang(g, MGConfig.SW / 2, MGConfig.SH / 2, MGConfig.SW, message);
			break;
		}
	}

	/**
	 * Runs the mode state machine once per frame. Each consumed confirm or back flag is cleared so
	 * one press acts only once.
	 */
	public void xuanRun() {
		switch (mode) {
		case 0:
			chooseMove();
			if (confirmPressed) {
				confirmPressed = false;
				mode = 1;
			}
			if (backPressed) {
				backPressed = false;
				state = 1;
			}
			break;
		case 1:
			chooseZb();
			// Timer 2 fires about every 1000 ms while in mode 1. A slot change clears scrolling
			// but not the timer, so scrolling restarts at the next firing, 0 to 1000 ms later.
			if (time(1000, 2)) {
				scrolling = true;
			}
			if (players[selectedIndex].equipment[selectedSlot] != null) {
				if (scrolling) {
					scrollOffset -= 2;
					// Wraps once the text has fully left the clip. Example with 10 characters and
					// fontWidth 12: below -132 the offset jumps to tipWidth and enters again from
					// the right.
					if (scrollOffset < -1 * (players[selectedIndex].equipment[selectedSlot].getDescription().length() + 1) * dsWorld.fontWidth) {
						scrollOffset = tipWidth;
					}
				}
			}
			if (backPressed) {
				backPressed = false;
				mode = 0;
			}
			if (confirmPressed) {
				confirmPressed = false;
				if (players[selectedIndex].equipment[selectedSlot] != null) {
					mode = 2;
				}
			}
			break;
		case 2:
			if (confirmPressed) {
				confirmPressed = false;
				// There is room only while the first item list holds fewer than slotCapacity * 16
				// entries. Either way the dialog shows a message, and the item is removed only
				// when there is room.
				if (((GameBeiBao)dsWorld.bags).itemsType0.size() < (((GameBeiBao)dsWorld.bags).slotCapacity<<4)) {
					mode = 3;
					players[selectedIndex].unload(selectedSlot);
					message = "装备已卸下";
				} else {
					message = "背包已满";
					mode = 3;
				}
			}
			// Back returns to slot selection without unloading.
			if (backPressed) {
				mode = 1;
				backPressed = false;
			}
			break;
		case 3:
			if (confirmPressed) {
				confirmPressed = false;
				mode = 1;
			}
			break;
		}
	}

	/**
	 * Draws every tab unselected (frame 1), then redraws the selected tab with frame 0 on top.
	 * Tabs are half the width of ui13 plus 1 px apart.
	 */
	public void choose(Graphics g, int x, int y) {
		for (int i = 0; i < players.length; i++) {
			rectk(g, x + i * (dsWorld.getWidth(ui13ImageId) / 2 + 1), y, players[i].name, 1);
		}
		rectk(g, x + selectedIndex * (dsWorld.getWidth(ui13ImageId) / 2 + 1), y, players[selectedIndex].name, 0);
	}

	/**
	 * font1 is cut into 3 columns and 2 rows. The column comes from the name, and any other name
	 * falls back to column 0. The row follows frame, so the selected tab uses the other row.
	 */
	public void rectk(Graphics g, int x, int y, String player, int frame) {
		int nameFrame=0;
		if (player.equals("花轻扬")) {
			nameFrame=0;
		} else if (player.equals("花思语")) {
			nameFrame=1;
		} else {
			if (player.equals("蓝泪儿")) {
				nameFrame=2;
			}
		}
		// ui13 holds two tab images side by side; frame picks one.
		MGPaintEngin.drawFrame(ui13ImageId, frame, x, y, dsWorld.getWidth(ui13ImageId) / 2, dsWorld.getHeight(ui13ImageId), 0, g);
		MGPaintEngin.drawFrame(font1ImageId, nameFrame, x + dsWorld.getWidth(ui13ImageId) / 4 - dsWorld.getWidth(font1ImageId) / 6,
				y + dsWorld.getHeight(ui13ImageId) / 2 - dsWorld.getHeight(font1ImageId) / 4, dsWorld.getWidth(font1ImageId) / 3, dsWorld.getHeight(font1ImageId)/2, frame, g);
	}

	/**
	 * Row 0 is a wider bar shifted 54 px left that shows experience against the amount needed for
	 * the current level. Rows 1 to 4, 14 px apart, show current against maximum values.
	 */
	public void AttributeTiao(Graphics g, int x, int y) {
		for (int i = 0; i < 5; i++) {
			if (i == 0) {
				ui.kuang(g, x - 54, y - 2, 136, 13, 0xc24741, 0x964236);
				ui.rect(g, x + 28 - 54, y, 107, 9, 0x593c40, 0x181911, 1);
				// font5 is cut into 11 label rows, and row i names this bar.
				MGPaintEngin.drawFrame(font5ImageId, 0, x + 3 - 54, y - 2 + 8 + i * 14 - dsWorld.getHeight(font5ImageId)/16,
						dsWorld.getWidth(font5ImageId), dsWorld.getHeight(font5ImageId) / 11, i, g);
			} else {
				rect(g, x, y + i * 14);
				MGPaintEngin.drawFrame(font5ImageId, 0, x + 3, y + 8 + i * 14 - dsWorld.getHeight(font5ImageId)/16,
						dsWorld.getWidth(font5ImageId), dsWorld.getHeight(font5ImageId) / 11, i, g);
			}
			switch (i) {
			case 0:
				MGPaintEngin.drawMaxOrMinNum(g, players[selectedIndex].pro.getExp(), x + 32 - 54,
						y + 7 - dsWorld.fontHeight / 2 + i * 14 + (8 - dsWorld.getHeight(uiNum1ImageId) / 2), dsWorld.getWidth(uiNum1ImageId) / 14,
						dsWorld.getHeight(uiNum1ImageId), uiNum1ImageId, players[selectedIndex].pro.EXP(players[selectedIndex].pro.getLv()));
				break;
			case 1:
				MGPaintEngin.drawMaxOrMinNum(g, players[selectedIndex].pro.getHp(), x + 32,
						y + 9 - dsWorld.fontHeight / 2 + i * 14 + (8 - dsWorld.getHeight(uiNum1ImageId) / 2), dsWorld.getWidth(uiNum1ImageId) / 14,
						dsWorld.getHeight(uiNum1ImageId), uiNum1ImageId, players[selectedIndex].getMaxHP());
				break;
			case 2:
				MGPaintEngin.drawMaxOrMinNum(g, players[selectedIndex].pro.getSp(), x + 32,
						y + 9 - dsWorld.fontHeight / 2 + i * 14 + (8 - dsWorld.getHeight(uiNum1ImageId) / 2), dsWorld.getWidth(uiNum1ImageId) / 14,
						dsWorld.getHeight(uiNum1ImageId), uiNum1ImageId, players[selectedIndex].getMaxSP());
				break;
			case 3:
				MGPaintEngin.drawMaxOrMinNum(g, players[selectedIndex].getACT_S(), x + 32,
						y + 9 - dsWorld.fontHeight / 2 + i * 14 + (8 - dsWorld.getHeight(uiNum1ImageId) / 2), dsWorld.getWidth(uiNum1ImageId) / 14,
						dsWorld.getHeight(uiNum1ImageId), uiNum1ImageId, players[selectedIndex].getACT_L());
				break;
			case 4:
				MGPaintEngin.drawMaxOrMinNum(g, players[selectedIndex].getMagic_S(), x + 32,
						y + 9 - dsWorld.fontHeight / 2 + i * 14 + (8 - dsWorld.getHeight(uiNum1ImageId) / 2), dsWorld.getWidth(uiNum1ImageId) / 14,
						dsWorld.getHeight(uiNum1ImageId), uiNum1ImageId, players[selectedIndex].getMagic_L());
				break;
			}
		}
	}

	/**
	 * Three value rows using font5 labels 5 to 7. Each number is centred on x + 57 by subtracting
	 * half its text width.
	 */
	public void AttributeTiao1(Graphics g, int x, int y) {
		int x1 = 0;
		float value;
		String s;
		for (int i = 0; i < 3; i++) {
			rect(g, x, y + i * 14);
			MGPaintEngin.drawFrame(font5ImageId, 0, x + 3, y + 8 + i * 14 - dsWorld.getHeight(font5ImageId)/16,
					dsWorld.getWidth(font5ImageId), dsWorld.getHeight(font5ImageId) / 11, i + 5, g);
			switch (i) {
			case 0:
				s = String.valueOf(Math.abs(players[selectedIndex].getDEFE()));
				// Measures the absolute value, so a minus sign is left out of the width. Example:
				// 120 with a 98 px strip gives 3 * 98 / 14 / 2 = 10, so it starts at x + 47.
				x1 = s.length() * dsWorld.getWidth(uiNum1ImageId) / 14 / 2;
				ui.drawNum(g, players[selectedIndex].getDEFE(), x + 30 + 27 - x1, y + 7 - dsWorld.fontHeight / 2 + (8 - dsWorld.getHeight(uiNum1ImageId) / 2),
						dsWorld.getWidth(uiNum1ImageId) / 14, dsWorld.getHeight(uiNum1ImageId), 0, uiNum1ImageId);
				break;
			case 1:
				value = players[selectedIndex].getCrit();
				// For the float rows the width comes from String.valueOf, so a fractional part
				// such as ".0" adds to the length.
				s = String.valueOf(value);
				x1 = s.length() * dsWorld.getWidth(uiNum1ImageId) / 14 / 2;
				ui.drawNum(g, value, x + 30 + 27 - x1, y + 7 - dsWorld.fontHeight / 2 + 14 + (8 - dsWorld.getHeight(uiNum1ImageId) / 2),
						dsWorld.getWidth(uiNum1ImageId) / 14, dsWorld.getHeight(uiNum1ImageId), 0, uiNum1ImageId);
				break;
			case 2:
				value = players[selectedIndex].getMiss();
				s = String.valueOf(value);
				x1 = s.length() * dsWorld.getWidth(uiNum1ImageId) / 14 / 2;
				ui.drawNum(g, value, x + 30 + 27 - x1, y + 7 - dsWorld.fontHeight / 2 + 28 + (8 - dsWorld.getHeight(uiNum1ImageId) / 2),
						dsWorld.getWidth(uiNum1ImageId) / 14, dsWorld.getHeight(uiNum1ImageId), 0, uiNum1ImageId);
				break;
			}
		}
	}

	/**
	 * One bar slot: an 83 x 13 frame with a 54 x 9 inner bar starting 28 px in, after the label.
	 */
	public void rect(Graphics g, int x, int y) {
		ui.kuang(g, x, y, 83, 13, 0xc24741, 0x964236);
		ui.rect(g, x + 28, y + 2, 54, 9, 0x593c40, 0x181911, 1);
	}

	/**
	 * Draws four boxes in a column and a fifth to the left of row 3. Each icon comes from a 10 x
	 * 11 grid in ui16.
	 */
	public void zbk(Graphics g, int x, int y) {
		for (int i = 0; i < 4; i++) {
			MGPaintEngin.drawMGImage(ui15ImageId, x, y + i * (dsWorld.getHeight(ui15ImageId) + 1), g);
		}
		MGPaintEngin.drawMGImage(ui15ImageId, x - dsWorld.getWidth(ui15ImageId) - 1, y + 3 * (dsWorld.getHeight(ui15ImageId) + 1), g);
		for (int i = 0; i < 5; i++) {
			if (i < 4) {
				if (players[selectedIndex].equipment[i] != null) {
					// getImageId starts at 1. Example: id 23 gives column (23 - 1) % 10 = 2 and
					// row (23 - 1) / 10 = 2.
					MGPaintEngin.drawFrame(ui16ImageId, (players[selectedIndex].equipment[i].getImageId() - 1) % 10, x, y + i * (dsWorld.getHeight(ui15ImageId) + 1),
							dsWorld.getWidth(ui16ImageId) / 10, dsWorld.getHeight(ui16ImageId) / 11, (players[selectedIndex].equipment[i].getImageId() - 1) / 10, g);
				}
			} else if (players[selectedIndex].equipment[i] != null) {
				MGPaintEngin.drawFrame(ui16ImageId, (players[selectedIndex].equipment[i].getImageId() - 1) % 10, x - dsWorld.getWidth(ui15ImageId) - 1,
						y + 3 * (dsWorld.getHeight(ui15ImageId) + 1), dsWorld.getWidth(ui16ImageId) / 10, dsWorld.getHeight(ui16ImageId) / 11,
						(players[selectedIndex].equipment[i].getImageId() - 1) / 10, g);
			}
		}
	}

	/**
	 * Centres the larger ui14 highlight over the chosen box by subtracting half the size
	 * difference.
	 */
	public void xuanZhe(Graphics g, int x, int y) {
		if (selectedSlot != 4) {
			MGPaintEngin.drawMGImage(ui14ImageId, x - (dsWorld.getWidth(ui14ImageId) - dsWorld.getWidth(ui15ImageId)) / 2,
					y + selectedSlot * (dsWorld.getHeight(ui15ImageId) + 1) - (dsWorld.getHeight(ui14ImageId) - dsWorld.getHeight(ui15ImageId)) / 2, g);
		} else {
			// Slot 4 sits one box width plus 1 px to the left, on row selectedSlot - 1, which is
			// 3.
			MGPaintEngin.drawMGImage(ui14ImageId,
					x - (((dsWorld.getWidth(ui14ImageId) - dsWorld.getWidth(ui15ImageId)) / 2) + dsWorld.getWidth(ui15ImageId) + 1),
					y + (selectedSlot - 1) * (dsWorld.getHeight(ui15ImageId) + 1) - (dsWorld.getHeight(ui14ImageId) - dsWorld.getHeight(ui15ImageId)) / 2, g);
		}
	}

	/**
	 * Level box: the selected player's level on top, then the values of player mainIndex read by
	 * getExp2 and getMoney below, labelled with font5 rows 8 to 10.
	 */
	public void level(Graphics g, int x, int y) {
		g.setColor(0x6f4d2f);
		g.fillRoundRect(x, y, 47, 18, 6, 6);
		g.fillRoundRect(x, y + 19, 47, 36, 6, 6);
		for (int i = 0; i < 3; i++) {
			MGPaintEngin.drawFrame(font5ImageId, 0, x + 2, y + i * (dsWorld.getHeight(font5ImageId) / 11 + 5) + 3, dsWorld.getWidth(font5ImageId),
					dsWorld.getHeight(font5ImageId) / 11, i + 8, g);
			switch (i) {
			case 0:
				ui.drawNum(g, players[selectedIndex].pro.getLv(), x + 5 + dsWorld.getWidth(font5ImageId), y + 4, dsWorld.getWidth(uiNumImageId) / 16,
						dsWorld.getHeight(uiNumImageId), 0, uiNumImageId);
				break;
			case 1:
				ui.drawNum(g, players[mainIndex].pro.getExp2(), x + dsWorld.getWidth(font5ImageId) + 3, y + 6 + 1 * (dsWorld.getHeight(font5ImageId) / 11 + 6),
						dsWorld.getWidth(uiNum1ImageId) / 13, dsWorld.getHeight(uiNum1ImageId), 0, uiNum1ImageId);
				break;
			default:
				ui.drawNum(g, players[mainIndex].pro.getMoney(), x + dsWorld.getWidth(font5ImageId) + 3, y + 6 + 2 * (dsWorld.getHeight(font5ImageId) / 11 + 6),
						dsWorld.getWidth(uiNum1ImageId) / 13, dsWorld.getHeight(uiNum1ImageId), 0, uiNum1ImageId);
				break;
			}
		}
	}

	/**
	 * Left and right wrap around. Example with 3 players: left at 0 gives 2, right at 2 gives 0.
	 */
	public void chooseMove() {
		if (leftPressed) {
			if (!timerActive[0]) {
				System.out.println("----");
				if (selectedIndex == 0) {
					selectedIndex = (byte) (players.length - 1);
				} else {
					selectedIndex--;
				}
			}
			if (!repeatReady) {
				if (time(500, 0)) {
					repeatReady = true;
				}
			}
		} else if (rightPressed) {
			if (!timerActive[0]) {
				if (selectedIndex == players.length - 1) {
					selectedIndex = 0;
				} else {
					selectedIndex++;
				}
			}
			if (!repeatReady) {
				if (time(500, 0)) {
					repeatReady = true;
				}
			}
		}
	}

	/**
	 * Up and down cycle slots 0 to 3 with wrap; up or down from 4 gives 3. Left or right only
	 * toggles between 3 and 4. Each change restarts the description scroll from 0.
	 */
	public void chooseZb() {
		if (upPressed) {
			if (!timerActive[0]) {
				if (selectedSlot == 0) {
					selectedSlot = 3;
					scrollOffset = 0;
					scrolling = false;
				} else {
					selectedSlot--;
					scrollOffset = 0;
					scrolling = false;
				}
			}
			if (!repeatReady) {
				if (time(500, 0)) {
					repeatReady = true;
				}
			}
		} else if (downPressed) {
			if (!timerActive[0]) {
				if (selectedSlot == 3) {
					selectedSlot = 0;
					scrollOffset = 0;
					scrolling = false;
				} else if (selectedSlot == 4) {
					selectedSlot = 3;
					scrollOffset = 0;
					scrolling = false;
				} else {
					selectedSlot++;
					scrollOffset = 0;
					scrolling = false;
				}
			}
			if (!repeatReady) {
				if (time(500, 0)) {
					repeatReady = true;
				}
			}
		} else if (leftPressed | rightPressed) {
			if (!timerActive[0]) {
				if (selectedSlot == 3) {
					selectedSlot = 4;
					scrollOffset = 0;
					scrolling = false;
				} else if (selectedSlot == 4) {
					selectedSlot = 3;
					scrollOffset = 0;
					scrolling = false;
				}
			}
			if (!repeatReady) {
				if (time(500, 0)) {
					repeatReady = true;
				}
			}
		}
	}

	/**
	 * One-shot timer per id. The first call records the start, and the call that sees time ms
	 * elapsed returns true and disarms it, so the next call starts a new period.
	 */
	public boolean time(int time, int id) {
		if (!timerActive[id]) {
			timestamps[id] = System.currentTimeMillis();
			timerActive[id] = true;
		}
		long elapsed = System.currentTimeMillis() - timestamps[id];
		if (elapsed >= time) {
			timerActive[id] = false;
			return true;
		}
		return false;
	}
}

/*
 * Runs a two-slot inlay screen. The player puts a piece of equipment in the first slot and a rune
 * in the second, then chooses the third row to write the rune's id into the equipment. Run, Paint
 * and both key handlers branch on state: 0 is the slot panel, 1 and 2 pass input and drawing to a
 * MenuGoods picker for the equipment or the rune slot, and 3 is a message box. Key handlers only
 * set flags, and Run and move read and clear those flags once per frame. Items placed in slots
 * leave the bag and return to it when swapped out or when the back key leaves the screen. After a
 * successful inlay the equipment goes back to the bag and the rune is used up.
 */
import MG.Engin.J2ME.MGCanvas;
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGPaintEngin;

import javax.microedition.lcdui.Graphics;

public class QiangHua
{

	/**
	 * Screen centre; the panel and all three rows are laid out around it.
	 */
	private int centerX;
	private int centerY;


	/**
	 * Panel size in pixels passed to BJ; height also fixes where the soft-key labels sit along the
	 * bottom edge.
	 */
	private int width, height;
	private int imgBack;
	private int imgTitle;
	private int imgPanel;

	private int imgDialog;

	private int fontSmall;
	private int fontLarge;

	private int imgBar;
	private int imgSlotBox;
	private int imgArrow;
	private int imgItems;

	/**
	 * Set once the back key has returned both slot items to the bag; nothing in this class clears
	 * it again.
	 */
	boolean finished;

	private boolean moveUpHeld;
	private boolean moveDownHeld;
	private boolean backPressed;
	private boolean selectPressed; //确认选择
	private boolean repeatReady; // 是否可以重复按键动作
	/**
	 * Ranges from 0 to 2 and wraps at both ends: 0 is the equipment slot, 1 the rune slot, 2 the
	 * inlay bar.
	 */
	private int cursorIndex; // 选择的索引

	/**
	 * Screen mode: 0 slot panel, 1 equipment picker, 2 rune picker, 3 message box.
	 */
	private int state;

	/**
	 * Index 0 holds the equipment and index 1 the rune; null means the slot is empty.
	 */
	private GameItems[] slotItems = new GameItems[2];
	private MenuGoods subMenu; //子物品单
	private ShareUI tipDialog;

	/**
	 * Text shown by the state-3 box; it is set each time the inlay row is chosen.
	 */
	private String message;

	private dsWorld world;

	/**
	 * Images are loaded at once, and DisposeImage releases them.
	 */
	public QiangHua(dsWorld world)
	{
		centerX = MGConfig.SW / 2;
		centerY = MGConfig.SH / 2;
		width = 160;
		height = 176;

		this.world = world;
		tipDialog = new ShareUI();

		AddImage();
	}

	public void AddImage()
	{
		imgBack = MGPaintEngin.addImageToSource("UI20");
		imgTitle = MGPaintEngin.addImageToSource("UI09");
		imgPanel = MGPaintEngin.addImageToSource("UI23");
		imgDialog = MGPaintEngin.addImageToSource("UI08");
		fontSmall = MGPaintEngin.addImageToSource("font4");
		fontLarge = MGPaintEngin.addImageToSource("font6");
		imgBar = MGPaintEngin.addImageToSource("UI17");
		imgSlotBox = MGPaintEngin.addImageToSource("UI15");
		imgArrow = MGPaintEngin.addImageToSource("UI14");
		imgItems = MGPaintEngin.addImageToSource("UI16");

	}

	public void DisposeImage()
	{
		MGPaintEngin.disposeImageDataSource(imgBack);
		MGPaintEngin.disposeImageDataSource(imgTitle);
		MGPaintEngin.disposeImageDataSource(imgPanel);
		MGPaintEngin.disposeImageDataSource(imgDialog);
		MGPaintEngin.disposeImageDataSource(fontSmall);
		MGPaintEngin.disposeImageDataSource(fontLarge);
		MGPaintEngin.disposeImageDataSource(imgBar);
		MGPaintEngin.disposeImageDataSource(imgSlotBox);
		MGPaintEngin.disposeImageDataSource(imgArrow);
		MGPaintEngin.disposeImageDataSource(imgItems);
	}

	/**
	 * 处理按下事件
	 * @param kcode int
	 */
	public void keyPressed(int kcode)
	{
		System.out.println("state = " + state);
		switch (state)
		{
			// In the panel and the message box, up and down also clear repeatReady and timing, so
			// move takes one step at once and restarts the 500 ms hold delay.
			case 0:
			case 3:
				if (kcode == MGConfig.G_UP || kcode == MGConfig.G_KEY_NUM2)
				{
					moveUpHeld = true;
					repeatReady = false;
					timing = false;
				}
				else if (kcode == MGConfig.G_DOWN || kcode == MGConfig.G_KEY_NUM8)
				{
					moveDownHeld = true;
					repeatReady = false;
					timing = false;
				}
				else if (kcode == MGConfig.G_LEFT_SOFT || kcode == MGConfig.G_FIRE ||
						 kcode == MGConfig.G_KEY_NUM5)
					selectPressed = true;
				else if (kcode == MGConfig.G_RIGHT_SOFT)
					backPressed = true;
				break;
			// Pickers receive the raw key code; this class only watches their closed and
			// itemSelected flags in Run.
			case 1:
				subMenu.keyPressed(kcode);
				break;
			case 2:
				subMenu.keyPressed(kcode);
				break;
		}

	}

	/**
	 * 处理释放事件
	 * @param kcode int
	 */
	public void keyRelease(int kcode)
	{
		// Flags are cleared in every state, so a key released while a picker is open does not stay
		// held when the panel returns.
		if (kcode == MGConfig.G_UP|| kcode == MGConfig.G_KEY_NUM2)
			moveUpHeld = false;
		else if (kcode == MGConfig.G_DOWN|| kcode == MGConfig.G_KEY_NUM8)
			moveDownHeld = false;
		else if (kcode == MGConfig.G_LEFT_SOFT|| kcode == MGConfig.G_KEY_NUM5)
			selectPressed = false;
		else if (kcode == MGConfig.G_RIGHT_SOFT)
			backPressed = false;
		switch (state)
		{
			case 1:
				subMenu.keyRelease(kcode);
				break;
			case 2:
				subMenu.keyRelease(kcode);
				break;
		}
	}

	public void Paint(Graphics g)
	{
		switch (state)
		{
			case 0:
				//选择框
				BJ(g, centerX, centerY, width, height, imgBack, imgTitle, imgPanel, 1);
				//选择框文字
				MGPaintEngin.drawFrame(fontSmall, 0, centerX - width / 2 + 5,
									   centerY + height / 2 -
									   dsWorld.getHeight(fontSmall) / 2 - 5,
									   dsWorld.getWidth(fontSmall),
									   dsWorld.getHeight(fontSmall) / 2, 0, g);
				MGPaintEngin.drawFrame(fontSmall, 0,
									   centerX + width / 2 -
									   dsWorld.getWidth(fontSmall) - 5,
									   centerY + height / 2 -
									   dsWorld.getHeight(fontSmall) / 2 - 5,
									   dsWorld.getWidth(fontSmall),
									   dsWorld.getHeight(fontSmall) / 2, 1, g);

				// The origin centres the block of slot box plus five-character bar horizontally,
				// and centres its three rows of fontHeight+2 vertically.
				choose(g, centerX - (dsWorld.fontWidth * 5 + dsWorld.getWidth(imgSlotBox) + 4) / 2,
					   centerY - (dsWorld.fontHeight + 2) * 3 / 2);
				break;
			case 1:
				// Exceptions raised while painting the equipment picker are swallowed, so the
				// frame still completes.
				try
				{
					subMenu.paint(g);
				}
				catch (Exception ex)
				{
				}
				break;
			case 2:
				subMenu.paint(g);
				break;
			case 3:
				tipDialog.tankuang(g, centerX, centerY, MGConfig.SW, message);
				break;
		}
	}

	public void Run()
	{
		// Runs on the first visit only: it sets shTip3 and starts event 110. SaveObj writes the
		// flag into save data.
		if (!world.shTip3){
			world.shTip3=true;
			MGCanvas.startEventById((short)110);
		}
		switch (state)
		{
			case 0:
				move();
				if (backPressed)
				{
					backPressed = false;
					// Leaving hands both slot items back to the bag, so nothing placed here is
					// lost.
					if (slotItems[0] != null)
					{
						dsWorld.bags.addItem(slotItems[0]);
					}
					if (slotItems[1] != null)
					{
						dsWorld.bags.addItem(slotItems[1]);
					}
					finished = true;
				}
				break;
			case 1:
				subMenu.run();
				if (subMenu.closed) //返回
				{
					state = 0;
					subMenu.DisposeImage();
					subMenu = null;
				}
				else if (subMenu.itemSelected) //后续操作
				{
					// The old slot item is kept before being overwritten so it can go back to the
					// bag. For example, swapping equipment A for B leaves B in the slot and A back
					// in the bag, and B is deleted from bag category 0.
					GameItems temp = slotItems[0];
					slotItems[0] = subMenu.equipItems[subMenu.getIndex()];
					((GameBeiBao)dsWorld.bags).delete(subMenu.getIndex(), 0);
					if (temp != null)
					{
						dsWorld.bags.addItem(temp);
					}
					state = 0;
					subMenu.DisposeImage();
					subMenu = null;
				}

				break;
			case 2:
				subMenu.run();
				if (subMenu.closed) //返回
				{
					state = 0;
					subMenu.DisposeImage();
					subMenu = null;
				}
				else if (subMenu.itemSelected) //后续操作
				{
					GameItems temp = slotItems[1];
					// Same swap for the rune slot, taking the item from stuffItems and removing it
					// from bag category 2.
					slotItems[1] = subMenu.stuffItems[subMenu.getIndex()];
					((GameBeiBao)dsWorld.bags).delete(subMenu.getIndex(), 2);
					if (temp != null)
					{
						dsWorld.bags.addItem(temp);
					}
					state = 0;
					subMenu.DisposeImage();
					subMenu = null;
				}
				break;
			case 3:
				// Only select dismisses the message box; it returns to the panel with the slots
				// unchanged.
				if (selectPressed)
				{
					selectPressed = false;
					state = 0;
				}
				break;
		}
	}

	/**
	 * Cursor auto-repeat works like this. The first frame after a press moves one row and starts a
	 * 500 ms interval through time. While timing is true the cursor stays put. When the interval
	 * expires, repeatReady is set, time is no longer called, timing stays false, and the cursor
	 * then moves one row every frame until release. Example: holding down from row 1 goes to row 2
	 * at once, wraps to 0 after about 500 ms, then 1, 2, 0 on the following frames.
	 */
	public void move()
	{
		if (moveUpHeld)
		{

			if (!timing)
			{
				if (cursorIndex == 0)
				{
					cursorIndex = 2;
				}
				else
				{
					cursorIndex--;
				}
			}

			// 已经到达按键间隔时间
			if (!repeatReady && time(500))
			{
				repeatReady = true;
			}
		}
		else if (moveDownHeld)
		{
			if (!timing)
			{
				if (cursorIndex == 2)
				{
					cursorIndex = 0;
				}
				else
				{
					cursorIndex++;
				}
			}

			// 已经到达按键间隔时间
			if (!repeatReady && time(500))
			{
				repeatReady = true;
			}

		}
		// Select acts on the row under the cursor. Rows 0 and 1 open a picker on bag category 0 or
		// 2, and row 2 checks the pair and always ends in state 3.
		if (selectPressed)
		{
			selectPressed = false;
			//弹出选择列表
			switch (cursorIndex)
			{
				case 0:
					subMenu = new MenuGoods(0);
					state = 1;
					break;
				case 1:
					subMenu = new MenuGoods(2);
					state = 2;
					break;
				case 2:
					//弹出小提示
					state = 3;

					if (slotItems[0] == null)
					{
						message = "请放入装备";
					}
					else if (slotItems[1] == null)
					{
						message = "请放入符文";
					}
					else
					{
						// The rune must match the equipment id range. Ids up to 36 need rune 91,
						// 37 to 61 take 93 or 95, and 62 to 68 take 92 or 94. Example: equipment
						// 40 with rune 95 is inlaid, but with rune 91 it gets the mismatch
						// message.
						if (slotItems[0].getId() <= 36)
						{
							if(slotItems[1].getId()==91)
							qiangHua();
							else
								message="材料不符";
						}
						else if (slotItems[0].getId() > 36 &&
								 slotItems[0].getId() <=61)
						{
						if(slotItems[1].getId()==93)
							qiangHua();
							else if(slotItems[1].getId()==95)
								qiangHua();
							else
						message="材料不符";
						}
						else if (slotItems[0].getId() > 61 &&
								 slotItems[0].getId() <= 68)
						{
							if(slotItems[1].getId()!=92 && slotItems[1].getId()!=94)
						message="材料不符";
							else
								qiangHua();
						}

					}

					break;
			}
		}

	}

	/**
	 * Writes the rune id into the first free socket, other1 before other2. It then returns the
	 * equipment to the bag and empties both slots, so the rune is consumed. Example: with other1 =
	 * 91 and other2 = 0, other2 takes the rune id. When both sockets are filled only the message
	 * changes and both items stay in their slots.
	 */
	public void qiangHua()
	{
		if (slotItems[0].other1 == 0)
		{

				slotItems[0].other1 = slotItems[1].getId();
				dsWorld.bags.addItem(slotItems[0]);
				slotItems[0] = null;
				slotItems[1] = null;
				state = 3;
				message = "强化成功";
			return;
		}
		else if (slotItems[0].other2 == 0)
		{

				slotItems[0].other2 = slotItems[1].getId();
				dsWorld.bags.addItem(slotItems[0]);
				slotItems[0] = null;
				slotItems[1] = null;
				state = 3;
				message = "强化成功";
			return;
		}
		else
		{
			message = "装备已不能在强化";
		}
	}

	/**
	 * Draws two rows of slot box plus red name bar, the icons of filled slots, and the inlay bar
	 * as a third row. It then draws the arrow on the selected slot, or a darker fill on the bar
	 * when row 2 is selected. Rows are fontHeight+4 apart.
	 */
	public void choose(Graphics g, int x, int y)
	{
		for (int i = 0; i < 2; i++)
		{
			MGPaintEngin.drawMGImage(imgSlotBox, x, y + i * (dsWorld.fontHeight + 4), g);
			g.setColor(0xbe4545);
			g.fillRoundRect(x + dsWorld.getWidth(imgSlotBox) + 4,
							y + dsWorld.getHeight(imgSlotBox) / 2 -
							(dsWorld.fontHeight + 2) / 2
							+ i * (dsWorld.fontHeight + 4), dsWorld.fontWidth * 5,
							dsWorld.fontHeight + 2, 6, 6);
		}

		for (int i = 0; i < slotItems.length; i++)
		{
			if (slotItems[i] != null)
			{
				// The icon sheet is a 10 by 11 grid and image ids start at 1. For example, id 23
				// gives index 22, which is column 2, row 2.
				MGPaintEngin.drawFrame(imgItems, (slotItems[i].getImageId() - 1) % 10, x,
									   y + i * (4 + dsWorld.fontHeight),
									   dsWorld.getWidth(imgItems) / 10,
									   dsWorld.getHeight(imgItems) / 11,
									   (slotItems[i].getImageId() - 1) / 10, g);
			}
		}


		// The inlay bar is drawn with the red still set from the loop; selecting row 2 repaints it
		// darker below.
		g.fillRoundRect(x, y + 2 + 2 * (dsWorld.fontHeight + 4),
						dsWorld.fontWidth * 5 + dsWorld.getWidth(imgSlotBox) + 4,
						dsWorld.fontHeight + 2, 6, 6);

		if (cursorIndex < 2)
		{
			MGPaintEngin.drawMGImage(imgArrow, x + dsWorld.getWidth(imgSlotBox) / 2 - dsWorld.getWidth(imgArrow) / 2,
									 y + dsWorld.getHeight(imgSlotBox) / 2 - dsWorld.getHeight(imgArrow) / 2 +
									 cursorIndex * (dsWorld.fontHeight + 4), g);
		}
		else
		{
			g.setColor(0xb1341b);
			g.fillRoundRect(x, y + 2 + 2 * (dsWorld.fontHeight + 4),
							dsWorld.fontWidth * 5 + dsWorld.getWidth(imgSlotBox) + 4,
							dsWorld.fontHeight + 2, 6, 6);
		}

		g.setColor(0xfff711);
		// The x offset centres a four-character label in the five-character bar, assuming each
		// character is fontWidth wide. The inlay label centres two characters over the full width.
		g.drawString("放入装备",
					 x + dsWorld.getWidth(imgSlotBox) + 4 +
					 dsWorld.fontWidth * 5 / 2 - (dsWorld.fontWidth << 1), y, 0);
		g.drawString("放入符文",
					 x + dsWorld.getWidth(imgSlotBox) + 4 +
					 dsWorld.fontWidth * 5 / 2 - (dsWorld.fontWidth << 1),
					 y + dsWorld.fontHeight + 4, 0);
		g.drawString("镶嵌",
					 x +
					 (dsWorld.fontWidth * 5 + 4 + dsWorld.getWidth(imgSlotBox) + 4) / 2 -
					 dsWorld.fontWidth, y + 2 * (dsWorld.fontHeight + 4), 0);
	}

	/**
	 * 背景框
	 * @param g Graphics
	 * @param drawX int 中心X
	 * @param drawY int 中心Y
	 * @param x int 宽度
	 * @param y int 高度
	 * @param back int
	 * @param title int
	 * @param panel int
	 * @param type int 按键文字框
	 */
	public void BJ(Graphics g, int drawX, int drawY, int x, int y, int back,
				   int title, int panel, int type)
	{
		// The background is centred on drawX,drawY. The title and panel are centred on the screen
		// and sit just above the background's top edge, with the title overlapping it by 8 pixels.
		// The panel strip is one third of its image's height, is picked by type, and ends at that
		// edge.
		MGPaintEngin.drawMGImage(back, drawX - x / 2, drawY - y / 2, g);
		MGPaintEngin.drawMGImage(title, MGConfig.SW / 2 - dsWorld.getWidth(title) / 2,
								 MGConfig.SH / 2 - y / 2 - dsWorld.getHeight(title) + 8, g);
		MGPaintEngin.drawFrame(panel, 0, MGConfig.SW / 2 - dsWorld.getWidth(panel) / 2,
							   MGConfig.SH / 2 - y / 2 - dsWorld.getHeight(panel) / 3,
							   dsWorld.getWidth(panel), dsWorld.getHeight(panel) / 3, type, g);
	}

	/**
	 * Start time of the running interval; it only has meaning while timing is true.
	 */
	private long lastTimeMillis;
	private boolean timing;

	/**
	 * The first call after a reset starts the clock. Once at least times ms have passed, the
	 * method returns true a single time and clears timing, so the next call starts a new interval;
	 * keyPressed also clears timing to restart it.
	 */
	public boolean time(int times)
	{
		if (!timing)
		{
			lastTimeMillis = System.currentTimeMillis();
			timing = true;
		}

		if (System.currentTimeMillis() - lastTimeMillis >= times)
		{
			timing = false;
			return true;
		}
		else
		{
			return false;
		}
	}


}

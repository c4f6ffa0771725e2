/*
 * Runs the title flow: a logo screen, a seven-entry main menu, and the load, settings, help, about
 * and exit screens it opens, all chosen by the integer `state`. The caller drives it by calling
 * Run for logic, Paint for drawing and KeyPressed for input each frame. The menu's move and
 * highlight animations are spread across these calls and share flags, so a key press only starts
 * an animation and later Run and Paint calls finish it. Choosing play or a save sets `state` to
 * 1010, frees the images, and leaves the result in `reState` and `save`.
 */
import MG.Engin.J2ME.MGCanvas;
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGMidlet;
import MG.Engin.J2ME.MGPaintEngin;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameStart {
	/**
	 * Screen selector: 0 logo, 1 menu, 2 load/save, 3 help, 4 settings, 5 about, 6 quit prompt, 7
	 * leave for the game centre, 8 leave prompt; 1010 matches no case, so every handler goes idle.
	 */
	private int state;
	private Set sets;
	private Help help;
	private LoadAndSave las;
	public SaveObj save;

	/**
	 * Set to 1 when the first menu entry is confirmed and to 2 when a save is chosen in the load
	 * screen.
	 */
	public int reState;
	/**
	 * Run-tick counters: five Run calls must pass before a pending menu move is applied.
	 */
	private int upindex;
	private int downindex;

	// 菜单
	private About about;
	/**
	 * Selected menu row, 0 to 6, which is also the frame row drawn from the menu strip.
	 */
	private int menuIndex;

	private int bg2;

	private Image bg;
	private Image menu;
	private int light2;
	private int frameIndex;
	private int menuFrameIndex;
	private int menuFrameIndex2;

	/**
	 * Set by up/left and down/right respectively; at most one is set at a time because each key
	 * checks the other flag first.
	 */
	private boolean cursor1;

	private boolean cursor2;

	/**
	 * Only the lengths are read here, so each move animation lasts 8 Paint calls.
	 */
	private int[] menuIndexs = { 5, 4, 3, 2, 1, 0, 1, 0 };// 菜单切换的帧数逆序
	private int[] menuIndexs1 = { 0, 1, 2, 3, 4, 5, 4, 5 };// 菜单切换

	/**
	 * Move animation in progress for cursor1 (paint) or cursor2 (paint2); menu() counts its frames
	 * and clears the flags at the end.
	 */
	private boolean paint;
	private boolean paint2;
	private boolean moved, moved2;
	/**
	 * rs marks the highlight sweep running and blocks new moves; rs2 marks its second, mirrored
	 * half.
	 */
	private boolean rs, rs2;

	private int mindex2;
	/**
	 * ARGB copy of the logo pixels, replaced by the menu strip's pixels when the logo is left.
	 */
	private int pc[];
	private int iw, ih;
	/**
	 * State for time(): start of the current interval and whether one is running.
	 */
	private long startTime;
	private boolean timing;

	/**
	 * Starts the looping menu music before loading images; state 0 opens on the logo, state 1 on
	 * the menu.
	 */
	public GameStart(int state) {
		MGCanvas.ps.startBgMusic("Mainbgm.mid", true);
		this.state = state;
		AddImage();
	}

	public void AddImage() {

		bg = null;

		bg2 = MGPaintEngin.addImageToSource("UI101");
		light2 = MGPaintEngin.addImageToSource("UI104");

		try {
			menu = Image.createImage("/Image/UI103.png");
			bg = Image.createImage("/Image/UI102.png");
			Image.createImage("/Image/UI105.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		iw = bg.getWidth();
		ih = bg.getHeight();
		// Buffer sized width*height so getRGB can write one full image with scanlength equal to
		// its width.
		pc = new int[bg.getWidth() * bg.getHeight()];
		bg.getRGB(pc, 0, bg.getWidth(), 0, 0, bg.getWidth(), bg.getHeight());

		// Mirrored copy of the highlight sheet, drawn in the second half of the sweep.
		light2_ = flipHorizontal(MGPaintEngin.getImageFromSource(light2));
	}

	public void DisposeImage() {
		MGPaintEngin.disposeImageDataSource(bg2);
		MGPaintEngin.disposeImageDataSource(light2);
		menu = null;
		bg = null;
	}

	private Image light2_;

	// 水平翻转图片
	public Image flipHorizontal(Image image) {

		int width = image.getWidth();
		int height = image.getHeight();
		int[] pixels = new int[width * height];
		image.getRGB(pixels, 0, width, 0, 0, width, height);

		// Swaps pixel k with width-1-k in each row; for width 5 it swaps 0↔4 and 1↔3 and leaves
		// column 2 in place. The result keeps alpha because processAlpha is true.
		for (int j = 0; j < height; j++) {
			for (int k = 0; k < width / 2; k++) {
				int t = pixels[j * width + k];
				pixels[j * width + k] = pixels[j * width + width - 1 - k];
				pixels[j * width + width - 1 - k] = t;
			}
		}

		return Image.createRGBImage(pixels, width, height, true);
	}

	/**
	 * Draws one frame of a vertical strip: the clip is limited to the frame and the image is
	 * shifted up by index frames. The engine's clip stack is saved and restored around this.
	 */
	private static void drawClippedImage(Image img, int x0, int x, int y,
			int frameWidth, int frameHeight, int index, Graphics graphics) {
		int clipX = graphics.getClipX(), clipY = graphics.getClipY();
		int clipWidth = MGConfig.SW, clipHeight = MGConfig.SH;
		MGPaintEngin.saveClip(graphics);
		graphics.setClip(x, y, frameWidth, frameHeight);
		// With a frame height of 30 and index 2, the image is drawn 60 pixels higher, so only the
		// third row shows inside the clip.
		graphics.drawImage(img, x - frameWidth * 0, y - index * frameHeight,
				Graphics.LEFT | Graphics.TOP);

		// Widens the clip to the full screen before the engine restores its saved clip.
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		MGPaintEngin.restoreClip(graphics);
	}

	/**
	 * States 2–5 hand drawing to the sub-screen object created by KeyPressed. The logo and menu
	 * states draw the UI101 background first.
	 */
	public void Paint(Graphics g) {
		switch (state) {
		case 0:
			MGPaintEngin.drawMGImage(bg2, 0, 0, g);
			logo(g);
			break;
		case 1:
			MGPaintEngin.drawMGImage(bg2, 0, 0, g);
			menu(g);
			break;
		case 2:
			las.Paint(g);

			break;
		case 3:
			help.Paint(g);
			break;
		case 4:
			sets.Paint(g);
			break;

		case 5:
			about.Paint(g);
			break;
		case 6:
			MGPaintEngin.rushScreen(0, g);

			g.setColor(0xffffff);
			MGPaintEngin.drawMGString("是否退出游戏", 50, 50, g, 0);
			MGPaintEngin.drawMGString("是", 0, MGConfig.SH, g, 1);
			MGPaintEngin.drawMGString("否", MGConfig.SW, MGConfig.SH, g,
					1);
			break;

		case 8:
			MGPaintEngin.rushScreen(0, g);
			g.setColor(0xffffff);
			MGPaintEngin.drawMGString("进入QQ游戏中心会关闭游戏", 50, 50, g, 0);
			g.drawString("是否继续", (MGConfig.SW2 - MGPaintEngin.defaultFont
					.stringWidth("是否继续")) / 2, 180, 0);
			MGPaintEngin.drawMGString("是", 0, MGConfig.SH, g, 1);
			MGPaintEngin.drawMGString("否", MGConfig.SW, MGConfig.SH, g, 1);

			break;
		}

	}

	/**
	 * The menu strip is split into 7 equal rows and drawn centred at three logo heights above the
	 * bottom edge.
	 */
	public void menu(Graphics g) {
		drawClippedImage(menu, 0, (MGConfig.SW - menu.getWidth()) / 2,
				MGConfig.SH - bg.getHeight() * 3, menu.getWidth(), menu
						.getHeight() / 7, menuIndex, g);

		// The sweep draws frames 0–3 of the highlight sheet while rs2 is false, then frames 3 down
		// to 0 of the mirrored copy.
		if (rs) {
			if (!rs2) {
				MGPaintEngin.drawFrame(light2, 0,
						(MGConfig.SW - dsWorld.getWidth(light2)) / 2,
						MGConfig.SH - bg.getHeight() * 3, dsWorld
								.getWidth(light2),dsWorld.getHeight(light2) / 4, frameIndex,
						g);
			}
			if (rs2) {
				drawClippedImage(light2_, 0,
						(MGConfig.SW - dsWorld.getWidth(light2)) / 2,
						MGConfig.SH - bg.getHeight() * 3, dsWorld
								.getWidth(light2),dsWorld.getHeight(light2) / 4, mindex2, g);
			}
		}

		// Once 8 Paint calls have passed, the move is complete and a new up/left press can start
		// another.
		if (paint) {
			menuFrameIndex++;
			if (menuFrameIndex == menuIndexs.length) {
				menuFrameIndex = 0;
				paint = false;
				cursor1 = false;
				moved = false;
			}
		}

		if (paint2) {
			menuFrameIndex2++;
			if (menuFrameIndex2 == menuIndexs1.length) {
				menuFrameIndex2 = 0;
				paint2 = false;
				cursor2 = false;
				moved2 = false;
			}
		}

	}

	/**
	 * In states 3–5 the sub-screen sets isBack, then it is disposed and control returns to the
	 * menu.
	 */
	public void Run() {
		switch (state) {
		case 0:
			break;
		case 1:
			move();
			menuTeiXiao();
			break;
		case 2:
			las.Run();
			break;
		case 3:
			help.Run();
			if (help.isBack) {
				help.DisposeImage();
				state = 1;
			}
			break;
		case 4:
			sets.Run();
			if (sets.isBack) {
				sets.DisposeImage();
				state = 1;
			}
			break;
		case 5:
			about.Run();
			if (about.isBack) {
				about.DisposeImage();
				state = 1;
			}
			break;
		case 7:
			// Any exception from the platform request is printed and the app quits anyway.
			try {
				MIDlet1.instance
						.platformRequest(MessageShop.QQGameCenter);
			} catch (Exception e) {
				e.printStackTrace();
			}
			MGMidlet.quitApp();
			break;
		default:
			break;
		}
	}

	public void logo(Graphics g) {
		g.drawImage(bg, (MGConfig.SW - bg.getWidth()) / 2, MGConfig.SH
				- bg.getHeight() * 3 + 5, 0);
	}

	/**
	 * A move waits five Run ticks, then changes menuIndex exactly once, guarded by moved/moved2.
	 * Up wraps 0 to 6 and down wraps 6 to 0.
	 */
	public void move() {
		if (cursor1) {
			if (!paint) {
				downindex++;
				if (downindex == 5) {
					downindex = 0;
					paint = true;
				}
			}
			if (paint && !moved) {
				if (menuIndex == 0)
					menuIndex = 6;
				else
					menuIndex--;
				moved = true;
		
			}
		} else if (cursor2) {
			if (!paint2) {
				upindex++;
				if (upindex == 5) {
					upindex = 0;
					paint2 = true;
				}
			}
			if (paint2 && !moved2) {
				if (menuIndex == 6)
					menuIndex = 0;
				else
					menuIndex++;
				// cursor2 is cleared here, as soon as the index changes, while cursor1 is only
				// cleared after the move animation ends in menu().
				cursor2 = false;
				moved2 = true;
			}
		}

	}

	/**
	 * Advances the highlight sweep one step each time 20 ms have passed: four forward frames, then
	 * four mirrored ones, after which rs clears and keys are accepted again.
	 */
	public void menuTeiXiao() {
		if (rs) {
			if (time(20)) {
				if (!rs2) {
					frameIndex++;
					if (frameIndex == 4) {
						rs2 = true;
						frameIndex = 0;
						mindex2 = 3;
					}
				} else {
					mindex2--;
					if (mindex2 == -1) {
						mindex2 = 3;
						rs = false;
						rs2 = false;
					}
				}
			}
		}
	}

	public void KeyPressed(int k) {
		switch (state) {
		// Any key leaves the logo. iw, ih and pc switch from the logo image to the menu strip.
		case 0:
			state = 1;
			iw = menu.getWidth();
			ih = menu.getHeight();
			pc = new int[iw * ih];
			menu.getRGB(pc, 0, menu.getWidth(), 0, 0, menu.getWidth(), menu
					.getHeight());
			break;
		case 1:
			if(k == MGConfig.G_UP || k == MGConfig.G_LEFT){///上
				// A new move starts only when no sweep is running and no move in the other
				// direction is pending.
				if(!cursor2 && !rs){
					cursor1 = true;
					rs = true;
				}
			}else if(k == MGConfig.G_DOWN || k == MGConfig.G_RIGHT){
				if(!cursor1 && !rs){
					cursor2 = true;
					rs = true;
				}
			}else if(k == MGConfig.G_FIRE){
				// Each of the seven rows opens its screen; only rows 1–4 create a new sub-screen
				// object.
				switch (menuIndex) {
				case 0:
					state = 1010;
					DisposeImage();
					reState = 1;
					break;
				case 1:
					las = new LoadAndSave();
					state = 2;
					break;
				case 2:
					sets = new Set();
					state = 4;
					break;
				case 3:
					help = new Help();
					state = 3;
					break;
				case 4:
					about = new About();
					state = 5;
					break;
				case 5:
					state = 8;
					break;
				case 6:
					state = 6;
					break;
				}
			}
			break;
		case 2:
			las.KeyPressed(k);
			if(k == MGConfig.G_RIGHT_SOFT){
				state = 1;
				las.DisposeImage();
				las = null;
			}
			// Leaves the title flow only when the load screen holds a save; otherwise the key is
			// just passed on to it.
			if(k == MGConfig.G_LEFT_SOFT || k == MGConfig.G_FIRE){
				if(las.save!=null){
					save = las.save;
					state = 1010;
					las.DisposeImage();
					DisposeImage();
					reState = 2;
					
				}
			}	
			break;
		case 3:
			help.KeyPressed(k);
			break;
		case 4:
			sets.KeyPressed(k);
			break;
		case 5:
			about.KeyPressed(k);
			break;
		case 6:
			if(k == MGConfig.G_RIGHT_SOFT){
				state = 1;
			}else if(k == MGConfig.G_LEFT_SOFT){
				MIDlet1.quitApp();
			}
			break;
		case 8:
			if(k == MGConfig.G_RIGHT_SOFT){
				state = 1;
			}else if(k == MGConfig.G_LEFT_SOFT){
				state = 7;
			}
			break;
		}

	}

	public void KeyRelease(int k) {

	}
	/**
	 * One-shot timer: the first call starts the interval, and the call that finds t ms passed
	 * returns true and disarms it, so the next call starts a new interval.
	 */
	public boolean time(int t) {
		if (!timing) {
			startTime = System.currentTimeMillis();
			timing = true;
		}
		if (System.currentTimeMillis() - startTime >= t) {
			timing = false;
			return true;
		}
		return false;
	}
}

/*
 * Keeps a static pool of named, reference-counted images in a Vector and draws from it by slot
 * number. It also has helpers for clipped sprite-sheet cells, digit strips, wrapped or outlined
 * text and alpha fills. initImageDataSource must run first: it puts a 1x1 placeholder in slot 0,
 * and every name lookup and slot search starts at 1, so real images get index 1 or more.
 * addImageToSource returns a slot index that callers keep and pass to the draw methods, and
 * disposeImageDataSource(int) later lowers its count or disposes it. The cell and clip helpers
 * share one saved clip rectangle through saveClip and restoreClip.
 */
package MG.Engin.J2ME;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 本类中包涵所有有关图片，字符等的操作方法<br />
 * 游戏内所有的图片全部由本引擎的图片操作方法进行装载、释放。
 */
public abstract class MGPaintEngin {
	/**
	 * 所有图片的数据源。<br></br>
	 * 程序退出时统一释放掉所有图片资源。
	 */
	public static Vector imageDataSource = new Vector();

	/**
	 * 不进行任何翻转
	 */
	public static final int TRANS_NONE = 0;
	/**
	 * 旋转90°
	 */
	public static final int TRANS_ROT90 = 5;
	/**
	 * 旋转180°
	 */
	public static final int TRANS_ROT180 = 3;
	/**
	 * 旋转270°
	 */
	public static final int TRANS_ROT270 = 6;
	/**
	 * 镜像翻转
	 */
	public static final int TRANS_MIRROR = 2;
	/**
	 * 镜像后旋转90°
	 */
	public static final int TRANS_MIRROR_ROT90 = 7;
	/**
	 * 上下镜像
	 */
	public static final int TRANS_MIRROR_ROT180 = 1;
	/**
	 * 镜像后旋转270°
	 */
	public static final int TRANS_MIRROR_ROT270 = 4;
	/**
	 * Bit set in the four transform values that include a quarter turn (4 through 7), for which
	 * the drawn region has width and height swapped; the transform constants above match the
	 * Sprite transform values that Graphics.drawRegion takes.
	 */
	public static final int INVERTED_AXES = 4;
	public static Font defaultFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Line height of the small plain system font, used to space text rows.
	 */
	public static int FONTHEIGHT = defaultFont.getHeight();
	/**
	 * Width of one CJK character in that font, a per-glyph width for wide text.
	 */
	public static int FONTWIDTH = defaultFont.charWidth('科');

	/**
	 * Finds the first entry from slot 1 whose name equals str and replaces its image with one
	 * loaded from file, or clears it when file is null; the count and slot stay as they are, and
	 * an unknown name changes nothing.
	 */
	public static void updateImageDataSource(String str, String file) {

		for (int i = 1; i < imageDataSource.size(); i++) {
			MGImage image = (MGImage) imageDataSource.elementAt(i);

			if (image.getName() == null)
				continue;
			if (image.getName().equals(str)) {
				if (file == null) {
					image.setImage(null);
					return;
				}
				image.setImage(MGImage.loadImage(file));
				return;
			}

		}

	}

	/**
	 * Same name lookup as updateImageDataSource, but installs an Image that is already built.
	 */
	public static void updateImageDataSource2(String str, Image img) {

		for (int i = 1; i < imageDataSource.size(); i++) {
			MGImage image = (MGImage) imageDataSource.elementAt(i);

			if (image.getName() == null)
				continue;
			if (image.getName().equals(str)) {
				image.setImage(img);
				return;
			}

		}

	}

	/**
	 * 释放掉一张图片
	 * 
	 * @param index
	 *            图片的编号
	 */
	public static void disposeImageDataSource(int index) {

		// Any exception, such as an index past the end of the pool, is swallowed, so a bad index
		// does nothing; index 0 is skipped so the placeholder is never disposed here.
		try {
			if (index > 0) {// 如果不是编号0则要清空图片
				MGImage image = (MGImage) imageDataSource.elementAt(index);
				if (image != null) {
					if (image.getCount() <= 1) {// 如果图片引用数小于等于1，就释放掉这张图片
						image.dispose();
					} else
						image.deleteCount();// 否则只把引用数减一
				}

			}
		} catch (Exception e) {
		}

	}

	/**
	 * Fills the whole MGConfig.SW by SH screen and leaves color as the current Graphics colour.
	 */
	public static void rushScreen(int color, Graphics g) {
		g.setColor(color);
		g.fillRect(0, 0, MGConfig.SW, MGConfig.SH);
	}

	/**
	 * 初始化图片源数据
	 */
	public static void initImageDataSource() {
		// Replaces the pool outright, so indices handed out earlier no longer refer to anything.
		imageDataSource = new Vector();
		try {
			// Slot 0 holds a 1x1 image so that real images start at index 1; every search and
			// count in this class begins at 1.
			MGImage image = new MGImage("MGEnginBackImage654321",
					Image.createImage(1, 1));
			imageDataSource.addElement(image);// 第一张图。永远不会改变的图，专门空着用来添加其他图片的！不
										// 用是不行的！千万千万不能丢弃！
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 释放掉所有图片源数据
	 */
	public static void disposeImageDataSource() {
		// Disposes every entry, slot 0 included, then initImageDataSource rebuilds the pool with a
		// fresh placeholder, so slot 0 exists again afterwards.
		for (int i = 0; i < imageDataSource.size(); i++) {
			MGImage image = (MGImage) imageDataSource.elementAt(i);
			if (image != null)
				image.dispose();

		}
		imageDataSource.removeAllElements();
		imageDataSource = new Vector();
		initImageDataSource();
	}

	/**
	 * MG 自定义画图像
	 * 
	 * @param imgIndex
	 *            图片编号
	 * @param x
	 *            X坐标
	 * @param y
	 *            Y坐标
	 * @param g
	 *            Graphics对象
	 */
	public static void drawMGImage(int imgIndex, float x, float y, Graphics g) {
		// getImageFromSource runs twice, once to test for null and once to draw; anchor 0 puts the
		// image's top-left at the truncated (x, y).
		if (getImageFromSource(imgIndex) != null)
			g.drawImage(getImageFromSource(imgIndex), (int) x, (int) y, 0);
	}

	/**
	 * Draws the image with pure white made transparent: a pixel whose RGB is 0xFFFFFF keeps its
	 * colour bits but gets alpha 0, e.g. 0xFFFFFFFF becomes 0x00FFFFFF, while other pixels keep
	 * their alpha.
	 */
	public static void drawMGImage2(int imgIndex, float x, float y, Graphics g) {
		Image img = getImageFromSource(imgIndex);
		if (img != null) {

			int[] rgb = new int[img.getWidth() * img.getHeight()];
			img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img
					.getHeight());
			for (int i = 0; i < rgb.length; i++) {
				int r = rgb[i] & 0x00FFFFFF;
				if (r == 0x00FFFFFF) {
					rgb[i] = rgb[i] & 0x00FFFFFF;
				}
			}

			// processAlpha true makes drawRGB honour the cleared alpha bytes.
			g.drawRGB(rgb, 0, img.getWidth(), (int) x, (int) y, img.getWidth(),
					img.getHeight(), true);

		}
	}

	/**
	 * Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside the pool; the
	 * result is null when the slot's image has been cleared.
	 */
	public static Image getImageFromSource(int index) {
		return ((MGImage) imageDataSource.elementAt(index)).getImg();

	}

	/**
	 * Counts slots from 1 whose image is non-null, so the placeholder and cleared slots are
	 * excluded.
	 */
	public static int getImageSize() {
		int i = 0;
		for (int k = 1; k < imageDataSource.size(); k++) {
			if (((MGImage) imageDataSource.elementAt(k)).getImg() != null)
				i++;
		}
		return i;

	}

	public static void setImageInSource(int index, Image image) {
		((MGImage) imageDataSource.elementAt(index)).setImage(image);
	}

	/**
	 * Reports whether a name is pooled without changing its reference count, unlike
	 * addImageToSource.
	 */
	public static boolean testAddImageToSource(String Name) {
		for (int i = 1; i < imageDataSource.size(); i++) {
			MGImage image = (MGImage) imageDataSource.elementAt(i);

			if (image.getName() == null)
				continue;
			if (image.getName().equals(Name)) {
				return true;
			}

		}
		return false;
	}

	/**
	 * First pass: a name already present gets its count raised and its existing index returned,
	 * and the passed image is not stored.
	 */
	public static int addImageToSource(String Name, Image image) {

		for (int i = 1; i < imageDataSource.size(); i++) {

			MGImage gimage = (MGImage) imageDataSource.elementAt(i);
			if (gimage == null)
				continue;
			if (gimage.getName() == null)
				continue;
			if (gimage.getName().equals(Name)) {// 如果发现已经有了这个图片，则不再载入，只把计数器加一
				gimage.addCount();
				return i;
			}

		}

		// Second pass reuses the first slot whose entry is null or has a null name; failing that,
		// the image is appended and gets the new last index.
		for (int i = 1; i < imageDataSource.size(); i++) {

			MGImage gimage = (MGImage) imageDataSource.elementAt(i);
			if (gimage != null && gimage.getName() != null) {
				continue;
			}
			gimage = new MGImage(Name, image);
			imageDataSource.setElementAt(gimage, i);
			return i;

		}
		// 如果没有空闲的图片
		MGImage gimage = new MGImage(Name, image);
		imageDataSource.addElement(gimage);
		return imageDataSource.size() - 1;
	}

	// 增加引用数
	public static void addImageCount(int index) {

		// Raising the count means a later disposeImageDataSource(index) only lowers it instead of
		// disposing the image.
		MGImage gimage = (MGImage) imageDataSource.elementAt(index);

		if (gimage != null)
			gimage.addCount();

	}

	/**
	 * Same three-step slot search as addImageToSource(String, Image), but a new entry is built
	 * from the name alone through MGImage(String).
	 */
	public static int addImageToSource(String Name) {

		for (int i = 1; i < imageDataSource.size(); i++) {

			MGImage gimage = (MGImage) imageDataSource.elementAt(i);
			if (gimage != null) {
				if (gimage.getName() != null) {
					if (gimage.getName().equals(Name)) {// 如果发现已经有了这个图片，则不再载入，只把计数器加一
						gimage.addCount();
						return i;
					}
				}
			}

		}

		for (int i = 1; i < imageDataSource.size(); i++) {

			MGImage gimage = (MGImage) imageDataSource.elementAt(i);
			if (gimage != null && gimage.getName() != null) {
				continue;
			}
			gimage = new MGImage(Name);
			imageDataSource.setElementAt(gimage, i);
			return i;

		}
		// 如果没有空闲的图片
		MGImage gimage = new MGImage(Name);
		imageDataSource.addElement(gimage);
		return imageDataSource.size() - 1;
	}

	/**
	 * 获取图像指定区域的像素数据矩阵
	 * 
	 * @param index
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public static int[] getImageData(int index, int x, int y, int w, int h) {
		// Copies the w by h region at (x, y), scan length w, into a new array; a bad index or a
		// region outside the image ends in the catch and returns null.
		try {
			Image image = MGPaintEngin.getImageFromSource(index);
			int[] imgrgb = new int[w * h];
			image.getRGB(imgrgb, 0, w, x, y, w, h);
			return imgrgb;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Draws one cell of a sheet laid out in w by h cells: the clip limits drawing to (x, y, w, h)
	 * and the image is shifted so cell (frame, rows) lands there. E.g. frame 3, rows 1, w 10, h 12
	 * shows source pixels from (30, 12) at (x, y).
	 */
	public static void drawFrame(int index, int frame, int x, int y, int w,
			int h, int rows, Graphics g) {
		saveClip(g);
		g.setClip(x, y, w, h);
		g.drawImage(getImageFromSource(index), x - (frame * w), y - (rows * h),
				0);
		restoreClip(g);

	}

	/**
	 * Same clip and offset arithmetic as drawFrame.
	 */
	public static void drawFrameBack(int index, int frame, int x, int y, int w,
			int h, int rows, Graphics g) {
		saveClip(g);
		g.setClip(x, y, w, h);
		g.drawImage(getImageFromSource(index), x - (frame * w), y - (rows * h),
				0);
		restoreClip(g);

	}

	/**
	 * One saved clip shared by every caller; a second saveClip before restoreClip overwrites it,
	 * so save and restore pairs cannot nest.
	 */
	private static int clipX, clipY, clipW, clipH;

	public static void saveClip(Graphics g) {// 保存裁剪区域
		clipX = g.getClipX();
		clipY = g.getClipY();
		clipW = g.getClipWidth();
		clipH = g.getClipHeight();
	}

	/**
	 * Puts back whatever saveClip last stored.
	 */
	public static void restoreClip(Graphics g) {
		g.setClip(clipX, clipY, clipW, clipH);
	}

	/**
	 * 画出一个对话框
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param index
	 */
	public static void drawDialog(Graphics g, int x, int y, int w, int h,
			int index) {
		// Below 32 pixels a side is forced to 32 so the two 16 pixel corners fit.
		if (w < 32) {
			w = 32;
		}
		if (h < 32) {
			h = 32;
		}
		// The dialog is tiled in 8 pixel steps: dx and dy count 8 pixel columns and rows, and the
		// first two and last two of each are covered by the 16 pixel corners and edges.
		int dx = w / 8;
		int dy = h / 8;
		drawFrame(index, 0, x, y, 16, 16, 0, g);
		drawFrame(index, 1, x + w - 16, y, 16, 16, 0, g);

		// Top edge tiles run from x+16 to x+w-24; e.g. w 64 gives dx 8 and tiles at i 2 to 5, i.e.
		// x+16, 24, 32, 40, meeting the right corner at x+48.
		for (int i = 2; i < dx - 2; i++) {
			drawFrame(index, 1, x + (i << 3), y, 8, 16, 0, g);
		}
		// /////画中间////////
		for (int j = 2; j < dy - 2; j++) {

			// In each inner row the left and right edge pieces are drawn at the first and last
			// column, and a centre tile at every column, all with rows 1.
			for (int i = 2; i < dx - 2; i++) {
				if (i == 2)
					drawFrame(index, 0, x, y + (j << 3), 16, 8, 1, g);
				else if (i == dx - 3)
					drawFrame(index, 1, x + w - 16, y + (j << 3), 16, 8, 1, g);
				drawFrame(index, 1, x + (i << 3), y + (j << 3), 8, 8, 1, g);
			}

		}

		// /////画底边////////
		for (int i = 2; i < dx - 2; i++) {
			// Bottom edge and bottom corners sit 16 pixels above the bottom and, with rows 1 and h
			// 16, read source row 16.
			drawFrame(index, 1, x + (i << 3), y + h - 16, 8, 16, 1, g);
		}
		drawFrame(index, 0, x, y + h - 16, 16, 16, 1, g);
		drawFrame(index, 1, x + w - 16, y + h - 16, 16, 16, 1, g);
	}

	/**
	 * 画出数字
	 * 
	 * @param g
	 * @param num
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param index
	 */
	public static void drawNum(Graphics g, int num, int x, int y, int w, int h,
			int index) {
		// Draws one sheet cell per digit, most significant first, each w to the right of the last;
		// e.g. 345 draws cells 3, 4, 5 at x, x+w, x+2w. Values of 1000000 or more match no branch
		// and draw nothing.
		if (num < 10) {
			drawFrame(index, num, x, y, w, h, 0, g);
		} else if (num >= 10 && num < 100) {
			drawFrame(index, num / 10, x, y, w, h, 0, g);
			drawFrame(index, num % 10, x + w, y, w, h, 0, g);
		} else if (num >= 100 && num < 1000) {
			drawFrame(index, num / 100, x, y, w, h, 0, g);
			drawFrame(index, num % 100 / 10, x + w, y, w, h, 0, g);
			drawFrame(index, num % 100 % 10, x + (w << 1), y, w, h, 0, g);
		} else if (num >= 1000 && num < 10000) {
			drawFrame(index, num / 1000, x, y, w, h, 0, g);
			drawFrame(index, num % 1000 / 100, x + w, y, w, h, 0, g);
			drawFrame(index, num % 100 / 10, x + (w << 1), y, w, h, 0, g);
			drawFrame(index, num % 1000 % 100 % 10, x + 3 * w, y, w, h, 0, g);
		} else if (num >= 10000 && num < 100000) {
			drawFrame(index, num / 10000, x, y, w, h, 0, g);
			drawFrame(index, num % 10000 / 1000, x + w, y, w, h, 0, g);
			drawFrame(index, num % 1000 / 100, x + (w << 1), y, w, h, 0, g);
			drawFrame(index, num % 100 / 10, x + 3 * w, y, w, h, 0, g);
			drawFrame(index, num % 10000 % 1000 % 100 % 10, x + (w << 2), y, w,
					h, 0, g);
		} else if (num >= 100000 && num < 1000000) {
			drawFrame(index, num / 100000, x, y, w, h, 0, g);
			drawFrame(index, num % 100000 / 10000, x + w, y, w, h, 0, g);
			drawFrame(index, num % 10000 / 1000, x + (w << 1), y, w, h, 0, g);
			drawFrame(index, num % 1000 / 100, x + 3 * w, y, w, h, 0, g);
			drawFrame(index, num % 100 / 10, x + (w << 2), y, w, h, 0, g);
			drawFrame(index, num % 100000 % 10000 % 1000 % 100 % 10, x + 5 * w,
					y, w, h, 0, g);
		}

	}

	/*
	 * 文字说明
	 * 
	 * @param g
	 * 
	 */
	public static void printText(Graphics g, String aStr, int x, int y) {

		// One buffer per output line; each line holds at least one character, so aStr.length()+1
		// buffers are enough.
		StringBuffer[] temp = new StringBuffer[aStr.length() + 1];
		// Lines wrap at the right screen edge, so the width available is SW minus x.
		int sizex = MGConfig.SW - x;

		int i = 0;
		temp[i] = new StringBuffer();

		char[] s = aStr.toCharArray();

		for (int j = 0; j < s.length; j++) {

			temp[i].append(s[j]);

			// When a character pushes the line past sizex and is not alone, it is removed and j
			// stepped back so it starts the next line; a single character wider than sizex stays
			// alone on its line.
			if (g.getFont().stringWidth(temp[i].toString()) > sizex && temp[i].length() > 1) {

				temp[i].deleteCharAt(temp[i].length() - 1);

				j--;
				i++;

				temp[i] = new StringBuffer();
			}
		}

		// Trailing buffers never created are null and skipped; line k is drawn at y plus k font
		// heights plus 2.
		for (int k = 0; k < temp.length; k++) {
			if (temp[k] != null)
				g.drawString(temp[k].toString(), x,
						(y + k * (g.getFont().getHeight()) + 2), 0);
		}
	}

	/**
	 * 画出GM等级或分数
	 * 
	 * @param g
	 * @param value
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param imageid
	 * @param maxValue
	 */
	public static void drawMaxOrMinNum(Graphics g, int value, int x, int y,
			int w, int h, int imageid, int maxValue) {
		// Draws value, then sheet cell 10 after a 2 pixel gap, then maxValue through drawNum after
		// a further 2 pixels; e.g. value 7, w 8 puts 7 at x, cell 10 at x+10 and maxValue from
		// x+20. Values of 1000000 or more draw nothing.
		if (value < 10) {
			drawFrame(imageid, value, x, y, w, h, 0, g);
			drawFrame(imageid, 10, x + w + 2, y, w, h, 0, g);
			drawNum(g, maxValue, x + (w << 1) + 4, y, w, h, imageid);

		} else if (value >= 10 && value < 100) {
			drawFrame(imageid, value / 10, x, y, w, h, 0, g);
			drawFrame(imageid, value % 10, x + w, y, w, h, 0, g);
			drawFrame(imageid, 10, x + (w << 1) + 2, y, w, h, 0, g);
			drawNum(g, maxValue, x + 3 * w + 4, y, w, h, imageid);
		} else if (value >= 100 && value < 1000) {
			drawFrame(imageid, value / 100, x, y, w, h, 0, g);
			drawFrame(imageid, value % 100 / 10, x + w, y, w, h, 0, g);
			drawFrame(imageid, value % 100 % 10, x + (w << 1), y, w, h, 0, g);
			drawFrame(imageid, 10, x + 3 * w + 2, y, w, h, 0, g);
			drawNum(g, maxValue, x + (w << 2) + 4, y, w, h, imageid);
		} else if (value >= 1000 && value < 10000) {
			drawFrame(imageid, value / 1000, x, y, w, h, 0, g);
			drawFrame(imageid, value % 1000 / 100, x + w, y, w, h, 0, g);
			drawFrame(imageid, value % 100 / 10, x + (w << 1), y, w, h, 0, g);
			drawFrame(imageid, value % 1000 % 100 % 10, x + 3 * w, y, w, h, 0, g);
			drawFrame(imageid, 10, x + (w << 2) + 2, y, w, h, 0, g);
			drawNum(g, maxValue, x + 5 * w + 4, y, w, h, imageid);
		} else if (value >= 10000 && value < 100000) {
			drawFrame(imageid, value / 10000, x, y, w, h, 0, g);
			drawFrame(imageid, value % 10000 / 1000, x + w, y, w, h, 0, g);
			drawFrame(imageid, value % 1000 / 100, x + (w << 1), y, w, h, 0, g);
			drawFrame(imageid, value % 100 / 10, x + 3 * w, y, w, h, 0, g);
			drawFrame(imageid, value % 10000 % 1000 % 100 % 10, x + (w << 2), y,
					w, h, 0, g);
			drawFrame(imageid, 10, x + 5 * w + 2, y, w, h, 0, g);
			drawNum(g, maxValue, x + 6 * w + 4, y, w, h, imageid);
		} else if (value >= 100000 && value < 1000000) {
			drawFrame(imageid, value / 100000, x, y, w, h, 0, g);
			drawFrame(imageid, value % 100000 / 10000, x + w, y, w, h, 0, g);
			drawFrame(imageid, value % 10000 / 1000, x + (w << 1), y, w, h, 0, g);
			drawFrame(imageid, value % 1000 / 100, x + 3 * w, y, w, h, 0, g);
			drawFrame(imageid, value % 100 / 10, x + (w << 2), y, w, h, 0, g);
			drawFrame(imageid, value % 100000 % 10000 % 1000 % 100 % 10, x + 5
					* w, y, w, h, 0, g);
			drawFrame(imageid, 10, x + 6 * w + 2, y, w, h, 0, g);
			drawNum(g, maxValue, x + 7 * w + 4, y, w, h, imageid);
		}
	}

	/**
	 * 从左上角画出一块带指定alpha值的黑色区域
	 */
	public static void drawAlpha(int a, int w, int h, Graphics g) {
		// The new array is all zero, so every pixel becomes black with alpha a; e.g. a 128 gives
		// 0x80000000, half-transparent black over w by h from the top-left.
		int[] rgb = new int[w * h];

		for (int i = 0; i < rgb.length; i++) {
			rgb[i] = (a << 24) | (rgb[i] & 0x00FFFFFF);
		}
		g.drawRGB(rgb, 0, w, 0, 0, w, h, true);
	}

	/**
	 * Each idc row gives x, y, width and height of one frame in img; the first framNum rows are
	 * cut out untransformed.
	 */
	public Image[] splitImage(Image img, int[][] idc, int framNum) {
		Image[] im = new Image[framNum];
		for (int i = 0; i < framNum; i++) {

			im[i] = Image.createImage(img, idc[i][0], idc[i][1], idc[i][2],
					idc[i][3], 0);
		}
		return im;
	}

	public static final Image alfImage(Image img, int i) {
		int a, r;
		int w = img.getWidth();
		int h = img.getHeight();
		int[] rgb = new int[w * h];
		img.getRGB(rgb, 0, w, 0, 0, w, h);

		// i sets alpha in tenths: i 5 gives 127. ANDing with the mask caps each pixel's alpha at
		// that value and keeps its RGB, so transparent pixels stay transparent; e.g. 0xFF336699
		// with i 5 becomes 0x7F336699.
		a = (i * 255 / 10);
		a = a << 24;
		r = 0xffffff;
		int p = a | r;

		for (int k = 0; k < rgb.length; k++) {
			rgb[k] = rgb[k] & p;
		}

		return Image.createRGBImage(rgb, w, h, true);

	}

	/**
	 * 裁剪fram画图
	 * 
	 * @param index
	 *            图片索引
	 * @param sx
	 *            xoffset
	 * @param sy
	 *            yoffset
	 * @param x
	 *            实际画图的坐标x
	 * @param y
	 *            实际画图的坐标y
	 * @param w
	 * @param h
	 * @param g
	 */
	public static void clipDrawFrame(int index, int sx, int sy, int x, int y,
			int w, int h, Graphics g) {

		// Like drawFrame, but sx and sy are pixel offsets into the source rather than cell
		// numbers.
		saveClip(g);
		g.setClip(x, y, w, h);
		g.drawImage(getImageFromSource(index), x - sx, y - sy, 0);
		restoreClip(g);
	}

	/**
	 * 裁剪fram画图
	 * 
	 * @param index
	 *            图片索引
	 * @param sx
	 *            xoffset
	 * @param sy
	 *            yoffset
	 * @param x
	 *            实际画图的坐标x
	 * @param y
	 *            实际画图的坐标y
	 * @param w
	 * @param h
	 * @param g
	 */
	public static void clipDrawFrame2(int index, int sx, int sy, int x, int y,
			int w, int h, Graphics g) {

		saveClip(g);
		g.setClip(x, y, w, h);
		g.drawImage(getImageFromSource(index), x - sx, y - sy, 0);
		restoreClip(g);
	}

	public static void drawHcenterNum(Graphics g, int index, int w, int h,
			int sy, int num, int HcenterX, int y) {
		// 负数时在数字的左边画出负号
		if (num < 0) {
			// A negative num gets the cell at x offset 10*w, source row 0, one cell left of the
			// first digit.
			MGPaintEngin.clipDrawFrame(index, w * 10, 0, HcenterX - String.valueOf(Math.abs(num)).length() * w / 2 - w, y, w, h,
					g);
		}
		String str = String.valueOf(Math.abs(num));
		int length = str.length();
		// Digits go right to left; digit index_ (1-based) lands at HcenterX - length*w/2 +
		// (index_-1)*w, centring the run. E.g. 123, w 10, HcenterX 100: digits at 85, 95, 105,
		// minus sign at 75.
		for (int index_ = length; index_ > 0; index_--) {

			clipDrawFrame(index, w
					* Integer.parseInt(str.substring(index_ - 1, index_)),
					sy, HcenterX - length * w / 2 - w + index_ * w, y, w, h,
					g);

		}
	}

	public static void drawHcenterNum2(Graphics g, int index, int w, int h,
			int sy, int num, int HcenterX, int y) {
		// 负数时在数字的左边画出负号
		if (num < 0) {
			clipDrawFrame(index, w * 10, 0, HcenterX - String.valueOf(Math.abs(num)).length() * w / 2 - w, y, w, h, g);
		}
		String str = String.valueOf(Math.abs(num));
		int length = str.length();
		// Cell 11 is drawn one cell right of the last digit, at HcenterX - length*w/2 + length*w.
		clipDrawFrame(index, w * 11, sy, HcenterX - length * w / 2 - w + (length+1) * w, y, w, h, g);
		for (int index_ = length; index_ > 0; index_--) {

			clipDrawFrame(index, w
					* Integer.parseInt(str.substring(index_ - 1, index_)),
					sy, HcenterX - length * w / 2 - w + index_ * w, y, w, h,
					g);

		}
	}

	/**
	 * 画出有边的字符串
	 * 
	 * @param g
	 * @param s
	 * @param x
	 * @param y
	 * @param str_color
	 * @param border_color
	 * @param anchor
	 */
	public static void drawEffString(Graphics g, String s, int x, int y,
			int str_color, int border_color, int anchor) {
		g.setColor(border_color);

		// Draws the text 25 times at every offset within 2 pixels in the border colour, then once
		// on top in str_color, which stays as the Graphics colour.
		for (int i = -2; i <= 2; i++) {
			for (int j = -2; j <= 2; j++) {
				g.drawString(s, x + i, y + j, anchor);
			}
		}

		g.setColor(str_color);
		g.drawString(s, x, y, anchor);
	}

	/**
	 * 可以演示左上角，和最右下角情况的画出字
	 * 
	 * @param s
	 * @param x
	 * @param y
	 * @param g
	 * @param style
	 *            0　文字是以SW或SH为中心的，1文字是独立的，在左上角或右下角
	 */
	public static void drawMGString(String s, int x, int y, Graphics g,
			int style) {
		// Style 0 uses x and y only as flags: SW right-aligns 1 pixel in from the edge, SH
		// bottom-aligns, and any other value centres on that axis.
		if (style == 0) {
			int x1, y1;
			if (x == MGConfig.SW) {
				x1 = (MGConfig.SW - g.getFont().stringWidth(s) - 1);
			} else
				x1 = ((MGConfig.SW - g.getFont().stringWidth(s)) / 2);

			if (y == MGConfig.SH) {
				y1 = (MGConfig.SH - g.getFont().getHeight() - 1);
			} else
				y1 = ((MGConfig.SH - g.getFont().getHeight() - 1) / 2);
			g.drawString(s, x1, y1, 0);
		} else if (style == 1) {
			// Style 1 keeps x unless it equals SW, but y is 0 unless it equals SH, so only the top
			// or bottom row is reachable; other styles draw nothing.
			int x1 = x;
			int y1 = 0;
			if (x == MGConfig.SW) {
				x1 = (MGConfig.SW - g.getFont().stringWidth(s) - 1);
			}

			if (y == MGConfig.SH) {
				y1 = (MGConfig.SH - g.getFont().getHeight() - 1);
			}
			g.drawString(s, x1, y1, 0);
		}
	}
	

	public static void drawRegion(Graphics g,int index,int x_src, int y_src,
            int width, int height, int transform, int x_dest, int y_dest,
            int anchor){
		// Any exception from drawRegion, including a bad index or a region outside the image, is
		// dropped.
		try {
			g.drawRegion(getImageFromSource(index), x_src, y_src, width, height, transform,  x_dest,  y_dest,  anchor);
		} catch (Exception e) {

		}
		
	}
}

/*
 * Draws text using a bitmap glyph table that is loaded whole from a resource. Characters below 128
 * use the platform font; all other characters are drawn pixel by pixel. The constructor reads the
 * resource into fontData. For each non-ASCII character, drawString gets its two GB2312 bytes from
 * getByteCode, and read slices that character's bitmap out of fontData. Each set bit then becomes
 * a one-pixel line. Every character advances 12 pixels, whatever fontSize is.
 */
package MG.Engin.J2ME;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class CustomFont {
	private String resourcePath = "/HZK12";// 文件位置
	private int fontSize;// 字型大小
	public static final String ENCODE = "GB2312";// 编码
	/**
	 * Bit masks from most to least significant, so bit z of a glyph byte maps to pixel column z
	 * counted from the left.
	 */
	public final static int mask[] = { 128, 64, 32, 16, 8, 4, 2, 1 };
	private byte[] fontData;

	/**
	 * 字库读取
	 */
	public CustomFont(int size, String resourcePath) {
		this.fontSize = size;
		this.resourcePath = resourcePath;
		try {
			InputStream ip = getClass().getResourceAsStream(resourcePath);
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			int c;
			// If the resource is absent, getResourceAsStream returns null, the read throws, and
			// the catch leaves fontData null.
			while ((c = ip.read()) != -1)
				bo.write(c);
			ip.close();
			fontData = bo.toByteArray();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 画文字，每个字符占12像素宽
	 * 
	 * @param g
	 * @param str
	 * @param x
	 * @param y
	 */
	protected void drawString(Graphics g, String str, int x, int y) {
		int startX = x;
		int startY = y;
		int b[] = null;
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) < 128) {
				g.drawString(str.substring(i, i+1), startX + i * 12, startY,
						0);
			} else {
				b = getByteCode(str.substring(i, i + 1));
				byte bt[] = read(b[0],b[1]);
				int count = 0;
				// Each glyph row is two bytes, or 16 columns, so one glyph is fontSize rows of 2
				// bytes; with fontSize 12 that is 24 bytes.
				for (int j = 0; j < fontSize; j++) {
					int x1 = 0;
					for (int k = 0; k < 2; k++) {
						for (int z = 0; z < mask.length; z++) {
							if ((bt[count] & mask[z]) == mask[z])
								g.drawLine(startX + x1+i * 12,
										startY + j, startX + x1+i * 12, startY
												+ j);
							x1++;
						}
						count++;
					}
				}
			}

		}

	}

	/**
	 * 调入字型
	 * 
	 * @param areaCode
	 *            区码
	 * @param posCode
	 *            位码
	 * @return
	 */
	protected byte[] read(int areaCode, int posCode) {
		byte[] bt = null;
		try {
			int off = fontSize << 1;
			// GB2312 bytes are 0xA0 plus a 1-based row and cell, and glyphs are stored row-major
			// with 94 per row. For bytes 0xB0,0xA1 the index is 94*15+0 = 1410, and the offset is
			// 1410*24 = 33840 at fontSize 12.
			int pos = off
					* ((94 * (areaCode - 0xa0 - 1)) + (posCode - 0xa0) - 1);
			bt = new byte[off];
			// bt is allocated before the copy, so if the offset is out of range or fontData is
			// null, the returned glyph is all zeros and draws blank.
			System.arraycopy(fontData, pos, bt, 0, off);
		} catch (Exception e) {
		}
		return bt;
	}

	/**
	 * 由字符获得GB2312区位码
	 * 
	 * @param str
	 * @return [0]为区码，[1]为位码
	 */
	protected int[] getByteCode(String str) {
		int[] res = new int[2];
		try {
			byte[] by = str.getBytes(ENCODE);
			// Turns a signed Java byte into 0..255, e.g. -80 becomes 176 (0xB0). A string that
			// encodes to fewer than two bytes throws here and yields {0,0}.
			res[0] = by[0] < 0 ? 256 + by[0] : by[0];// 区码
			res[1] = by[1] < 0 ? 256 + by[1] : by[1];// 位码
		} catch (Exception e) {
			res[0] = 0;
			res[1] = 0;
		}
		return res;
	}
}

/*
 * Shows a reward box that grows from zero size toward a target width and a height set by the line
 * count. Each Run call enlarges it through overUI, and paint draws the box and then the text in
 * the given colour. The text lists experience for each non-null party entry until fire or 5 is
 * pressed, then switches to money and item lines.
 */
import MG.Engin.J2ME.MGConfig;

import javax.microedition.lcdui.Graphics;

public class AcquireExp {

	private int centerX, centerY;
	private int targetWidth;
	private boolean shown = false;
	private boolean ready;
	/**
	 * Only set to true here, so the switch to the money and item view stays in place.
	 */
	private boolean showItems = false;
	/**
	 * Sets the target height, at fontHeight + 3 pixels per line.
	 */
	private int lineCount;
	private int curWidth;
	private int curHeight;
	public AcquireExp(int x,int y,int w,int h,int numLine){
		this.centerX=x;
		this.centerY=y;
		this.targetWidth=w;
		ready=false;
		lineCount=numLine;
		shown=false;
	}
	public void KeyPressed(int keyCode){
		if(keyCode==MGConfig.G_FIRE||
				keyCode==MGConfig.G_KEY_NUM5){
			showItems=true;
		}
	}
	 public void paint(Graphics g,int exp,int money,PlayAttribute des[],int rectColor){
		strExp(g,exp,money,des,rectColor);
	 }
	 public void Run(){
		 overUI();
	 }
	 public void Dialog(Graphics g, byte npcCount) {
	}
	 public void drawStr(Graphics g, int x, int y, String str, byte anchor) {
			// maxlen is the number of characters per row; with targetWidth 100 and fontWidth 12 it
			// is 8, so anchor 1 moves x left by 8 * 6 = 48.
			int maxlen = targetWidth / dsWorld.fontWidth;
			switch (anchor) {
			case 1:
				x = x - (maxlen * (dsWorld.fontWidth / 2));
				break;
			case 2:
				x = x - (maxlen * dsWorld.fontWidth);
				break;
			case 3:
				y = y - dsWorld.fontHeight / 2;
				break;
			case 4:
				x = x - (maxlen * (dsWorld.fontWidth / 2));
				y = y - dsWorld.fontHeight / 2;
				break;
			case 5:
				x = x - (maxlen * dsWorld.fontWidth);
				y = y - dsWorld.fontHeight / 2;
				break;
			case 6:
				y = y - dsWorld.fontHeight;
				break;
			case 7:
				x = x - (maxlen * (dsWorld.fontWidth / 2));
				y = y - dsWorld.fontHeight;
				break;
			case 8:
				x = x - (maxlen * dsWorld.fontWidth);
				y = y - dsWorld.fontHeight;
				break;
			}
			// Characters wrap every maxlen characters; with maxlen 8, index 9 goes to column 1,
			// row 1.
			for (int i = 0; i < str.length(); i++) {
				g.drawString(String.valueOf(str.charAt(i)), x + i % maxlen
						* dsWorld.fontWidth, y + i / maxlen * dsWorld.fontHeight, 0);
			}
     }
	 // Grows the box by a quarter step toward its target size; true once fully open.
	 public boolean overUI() {
			boolean isEnd = true;
			int targetHeight = lineCount * (dsWorld.fontHeight + 3);
			if (curWidth < targetWidth) {
				// Steps by a quarter of the target; for 90 the steps are 22, reaching 88 and then
				// 110, which is clamped back to 90.
				curWidth += targetWidth / 4;
				isEnd = false;
				shown = true;
				if (curWidth >= targetWidth) {
					curWidth = targetWidth;
				}
			}
			if (curHeight < targetHeight) {
				curHeight += targetHeight / 4;
				isEnd = false;
				shown = true;
				if (curHeight >= targetHeight) {
					curHeight = targetHeight;
				}
			}
			if (isEnd) {
				return true;
			} else {
				return false;
			}
	 }
	 public void strExp(Graphics g,int exp,int money,PlayAttribute des[],int rectColor){
		 stateKuang(g, centerX - curWidth / 2, centerY - curHeight / 2,
					curWidth, curHeight);
			// Before the first growth step the box has zero size, so no text is drawn.
			if (!shown) {
				return;
			}
			int line = 0;
			g.setColor(rectColor);
			if (!showItems) {
				g.drawString("获得经验", centerX - dsWorld.fontWidth * 6 / 2,
						centerY - curHeight / 2 + 5, 0);
				line++;
				for (int i = 0; i < des.length; i++) {
					// Null slots are skipped without using up a line.
					if (des[i] == null) {
						continue;
					}
					g
							.drawString(des[i].name+ "获得:" + exp,
									centerX - (curWidth) / 2 + 5,
									centerY - curHeight / 2 + (line
											* dsWorld.fontHeight + 3), 0);
					line++;
				}
			} else {
				line++;
				g.drawString("获得物品", centerX - dsWorld.fontWidth * 6 / 2,
						centerY - curHeight / 2 + 5, 0);
				g.drawString("获得金钱:" + money, centerX - (curWidth) / 2 + 5,
						centerY - curHeight / 2 + line * (dsWorld.fontHeight + 3), 0);
				line++;
				for (int i = 0; i < des.length; i++) {
					if (des[i] == null) {
						continue;
					}
					g.drawString("获得物品: 没有", centerX
							- (curWidth) / 2 + 5, centerY - curHeight / 2 + (line
							* dsWorld.fontHeight + 3), 0);
					line++;
				}
			}
	 }
	 public void stateKuang(Graphics g, int x, int y, int width, int height) {
			g.setColor(0);
			g.fillRect(x, y, width, height);
			g.setColor(0x664F32);
			// The border sits one pixel inside the filled area.
			g.drawRect(x + 1, y + 1, width - 3, height - 3);
	 }
}

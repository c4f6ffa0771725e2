/*
 * Shows one line of text through MGDrawString, optionally framed by a dialog image, until the text
 * reports that it is finished. Both constructors reduce their input to a text rectangle (textX,
 * textRight, textY) and then size a box around it. Run forwards progress and continuation to the
 * text, and Paint draws nothing once isBack is set.
 */
package MG.Engin.J2ME;

import javax.microedition.lcdui.Graphics;

public class MGShowTip
{
	private int imageIndex;
	private MGDrawString text;
	
	//文本的行数
	private int lineCount;
	private boolean instant;
	
	private int textX;
	private int textY;
	private int textRight;
	
	private int boxX;
	private int boxY;
	private int boxWidth;
	private int boxHeight;
	
	private boolean hasImage;
	//是否播放对话结束
	public boolean isBack;
	
	/**
	 * Builds an instant single-line tip with an image, centred in the SW2 by SH2 area.
	 */
	public MGShowTip(String imageFileName, String msg, int color)
	{
		hasImage = true;
		imageIndex = MGPaintEngin.addImageToSource(imageFileName);
		this.lineCount = 1;
		instant = true;
		int lineHeight = MGPaintEngin.defaultFont.getHeight()+5;
		this.textX = (MGConfig.SW2 - MGPaintEngin.defaultFont.stringWidth(msg))/2;
		this.textRight = textX + MGPaintEngin.defaultFont.stringWidth(msg);
		this.textY = (MGConfig.SH2 - lineHeight)/2;
		text = new MGDrawString(msg, 1, 1, false, 0, 0, true, textRight, textX, textY, color);
		int height = this.lineCount * lineHeight;
		// Heights under 32 get 32, and larger ones go to the next multiple of 16 above: 40 gives
		// 48, and 48 gives 64. Widths get one extra 16-pixel step: 100 gives (6+2)*16 = 128, so
		// boxX sits 14 pixels left of textX.
		this.boxHeight = height < 32 ? 32 : (height/16+1)<<4;
		this.boxY = this.textY - (this.boxHeight - height)/2;
		int width = this.textRight - this.textX;
		this.boxWidth = width < 32 ? 32 : (width/16+2)<<4;
		this.boxX = this.textX - (this.boxWidth - width)/2;
	}
	
	/**
	 * Fields split on '#' are: 0 the instant flag (0 means not instant), 1 the image flag (0 means
	 * an image is used), 2 the image name, 3 the line count, 4 textX, 5 textRight, 6 textY, 7 the
	 * message. Index 2 must be present even when no image is loaded, because the later indexes are
	 * fixed.
	 */
	public MGShowTip(String idata)
	{
		String[] data = MGWorld.split(idata, "#");
		if(Integer.parseInt(data[1]) == 0) hasImage = true;
		else hasImage = false;
		if(hasImage)
		{
			System.out.println("laodImage.......");
			imageIndex = MGPaintEngin.addImageToSource(data[2]);
		}
		lineCount = Integer.parseInt(data[3]);
		textX = Integer.parseInt(data[4]);
		textRight = Integer.parseInt(data[5]);
		textY = Integer.parseInt(data[6]);
		if(Integer.parseInt(data[0]) == 0) instant = false;
		else instant = true;
		int lineHeight = MGPaintEngin.defaultFont.getHeight()+5;
		text = new MGDrawString(data[7], lineCount, lineHeight, instant, textRight, textX, textY);
		// When the whole message fits within SW2, the given coordinates are discarded and the text
		// is rebuilt centred in the SW2 by SH2 area.
		if(MGPaintEngin.defaultFont.stringWidth(text.getText()) < MGConfig.SW2)
		{
			System.out.println("other.........");
			this.textX = (MGConfig.SW2 - MGPaintEngin.defaultFont.stringWidth(text.getText()))/2;
			this.textRight = textX + MGPaintEngin.defaultFont.stringWidth(text.getText());
			this.textY = (MGConfig.SH2 - lineHeight)/2;
			text = new MGDrawString(data[7], lineCount, lineHeight, instant, textRight, textX, textY);
		}
		int height = lineCount * lineHeight;
		this.boxHeight = height < 32 ? 32 : (height/16+1)<<4;
		this.boxY = this.textY - (this.boxHeight - height)/2;
		int width = this.textRight - this.textX;
		this.boxWidth = width < 32 ? 32 : (width/16+2)<<4;
		this.boxX = this.textX - (this.boxWidth - width)/2;
	}
	
	public void Dispose()
	{
		if(hasImage)
		MGPaintEngin.disposeImageDataSource(imageIndex);
		text.Dispose();
	}
	
	public void KeyPressed(int keyCode)
	{
		text.KeyPressed(keyCode);
	}
	
	/**
	 * isBack is copied from the text before continuation is checked, so a finished text is not
	 * advanced again in the same call.
	 */
	public void Run()
	{
		if(isBack == true)
			return;
		text.Run();
		if(text.getIsBack() == true)
			isBack = true;
		if(text.isContinue() == true)
			text.continuePrint();
	}
	
	public void Paint(Graphics g)
	{
		if(isBack == true)
			return;
		// The dialog box is drawn 4 pixels above boxY, and only when an image was loaded.
		if(hasImage)
		MGPaintEngin.drawDialog(g, boxX, boxY-4, boxWidth, boxHeight, imageIndex);
		text.Paint(g);
	}

}

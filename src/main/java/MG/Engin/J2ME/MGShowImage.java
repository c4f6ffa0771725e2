/*
 * Scrolls one loaded image upward across the screen, centred horizontally, until it has fully left
 * the top, and then sets isBack. The constructor reads an "image#type" string, and only type 0
 * moves.
 */
package MG.Engin.J2ME;

import javax.microedition.lcdui.Graphics;

public class MGShowImage
{
	//动画索引
	private int imageIndex;
	//动画显示类型
	private int type;
	private int y;
	
	//是否播放动画结束
	public boolean isBack;
	
	public MGShowImage(String idata)
	{
		String[] data = MGWorld.split(idata, "#");
		imageIndex = MGPaintEngin.addImageToSource(data[0]);
		type = Integer.parseInt(data[1]);
		switch(type)
		{
			case 0:
				// Type 0 starts 10 pixels below the bottom edge, so the image is hidden at first
				// and rises into view.
				y = MGConfig.SH + 10;
				break;
			default:
				break;
		}
	}
	
	public void Run()
	{
		if(isBack == true)
			return;
		switch(type)
		{
			case 0:
				y -= 2;
				// Stops once the image's bottom edge is 10 pixels above the top, that is when y
				// reaches -(height + 10).
				if(y <= -MGPaintEngin.getImageFromSource(imageIndex).getHeight() - 10)
					isBack = true;
				break;
			default:
				break;
		}
	}
	
	public void disPose()
	{
		MGPaintEngin.disposeImageDataSource(imageIndex);
	}
	
	public void Paint(Graphics g)
	{
		if(isBack == true)
			return;
		switch(type)
		{
			default:
				MGPaintEngin.drawMGImage(imageIndex, 
						(MGConfig.SW-MGPaintEngin.getImageFromSource(imageIndex).getWidth())/2, y, g);
				break;
		}
	}
}

/*
 * Draws a static about screen from two images loaded at construction and released by DisposeImage;
 * the right soft key sets isBack for the caller to poll.
 */
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGPaintEngin;

import javax.microedition.lcdui.Graphics;

public class About {
	private int fontImage;  
	private int aboutImage;
	public boolean isBack;
	public About(){
		new ShareUI();
		addImage();
	}
	public void addImage(){
		fontImage=MGPaintEngin.addImageToSource("font4");
		aboutImage=MGPaintEngin.addImageToSource("about");
	}
	public void DisposeImage(){
		MGPaintEngin.disposeImageDataSource(fontImage);
		MGPaintEngin.disposeImageDataSource(aboutImage);
	}
	public void Run(){}
	public void KeyPressed(int keyCode){
		if(keyCode==MGConfig.G_RIGHT_SOFT){
			isBack=true;
		}
	}
	public void Paint(Graphics g){
		g.setColor(0);
	    g.fillRect(0, 0, MGConfig.SW, MGConfig.SH);
	    MGPaintEngin.drawMGImage(aboutImage, 0.0F, 100.0F, g);
	    // Draws a region the full width and half the height of the font image, placed so it ends 5
	    // pixels inside the bottom-right corner.
	    MGPaintEngin.drawFrame(fontImage, 0, MGConfig.SW-dsWorld.getWidth(fontImage)-5, MGConfig.SH-dsWorld.getHeight(fontImage)/2-5, dsWorld.getWidth(fontImage), dsWorld.getHeight(fontImage)/2, 1, g);
	}
}

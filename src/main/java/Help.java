/*
 * Help screen: draws a full-screen help image and a soft-key label, and sets isBack on the right
 * soft key so the owning menu can dispose it and return.
 */
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGPaintEngin;

import javax.microedition.lcdui.Graphics;

public class Help {

	public boolean isBack;
	/**
	 * 字体
	 */
	private int font1;
	private int help;

	/**
	 * 初始化
	 */
	public Help() {
		new ShareUI();
		AddImage();
	}

	public void AddImage() {

		font1 = MGPaintEngin.addImageToSource("font4");
		help = MGPaintEngin.addImageToSource("help");
	}

	public void DisposeImage() {
		MGPaintEngin.disposeImageDataSource(font1);
		MGPaintEngin.disposeImageDataSource(help);
	}

	public void Run() {

	}

	/**
	 * 绘制画面
	 */
	public void Paint(Graphics g) {
		MGPaintEngin.drawMGImage(help, 0, 0, g);
		// font1 holds two stacked frames; frame 1 is drawn 5 pixels in from the bottom-right
		// corner.
		MGPaintEngin.drawFrame(
				font1,
				0,
				MGConfig.SW - dsWorld.getWidth(font1) - 5,
				MGConfig.SH - dsWorld.getHeight(font1) / 2 - 5, dsWorld
						.getWidth(font1), dsWorld.getHeight(font1) / 2, 1, g);
	}

	public void KeyPressed(int k) {
		if(k == MGConfig.G_RIGHT_SOFT){
			isBack = true;
		}
	}

	public void KeyRelease(int k) {

	}
}

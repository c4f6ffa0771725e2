/*
 * Runs a looping scene: each Run moves cg7 right 4 pixels, wrapping at its width, and raises cg6 2
 * pixels until it stops at y 50. From then on, every call starts event 62. Paint draws cg7 twice
 * side by side so the wrap shows no gap, and covers the top and bottom 50 pixels with black bars.
 */
import MG.Engin.J2ME.MGCanvas;
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGPaintEngin;

import javax.microedition.lcdui.Graphics;

public class CG2 {
	private int cg4, cg5, cg6, cg7;
	private int cg7X;
	private int cg6Y = 280;

	public CG2() {
		System.out.println("cg2............");
		cg4 = MGPaintEngin.addImageToSource("cg4");
		cg5 = MGPaintEngin.addImageToSource("cg5");
		cg6 = MGPaintEngin.addImageToSource("cg6");
		cg7 = MGPaintEngin.addImageToSource("cg7");
	}

	public void Run() {
		cg7X += 4;

		if (cg7X >= MGPaintEngin.getImageFromSource(cg7).getWidth()) {
			cg7X = 0;
		}
		System.out.println(" y = " + cg6Y);
		cg6Y -= 2;
		if (cg6Y <= 50) {
			cg6Y = 50;
			System.out.println("start eventb y 62");
			MGCanvas.startEventById((short) 62);
		}
	}

	public void Paint(Graphics g) {
		MGPaintEngin.drawMGImage(cg7, cg7X, 50, g);
		MGPaintEngin.drawMGImage(cg7, -MGPaintEngin.getImageFromSource(cg7).getWidth()
				+ cg7X, 50, g);
		MGPaintEngin.drawMGImage(cg5, 100, 50, g);
		MGPaintEngin.drawMGImage(cg6, 20, cg6Y, g);
		MGPaintEngin.drawMGImage(cg4, 0, 50, g);
		g.setColor(0);
		g.fillRect(0, 0, MGConfig.SW, 50);
		g.fillRect(0, MGConfig.SH - 50, MGConfig.SW, 50);
	}
}

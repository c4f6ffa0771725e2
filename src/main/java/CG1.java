/*
 * Plays a scene as a state machine: Run advances one step per call and Paint draws it. State 0
 * drifts the figure rw up-left, and state 1 scrolls the background and h2 up 50 pixels per step.
 * State 2 drifts the figure down, then releases the images and starts event 10. Nothing is drawn
 * in state 3.
 */
import MG.Engin.J2ME.MGCanvas;
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGPaintEngin;

import javax.microedition.lcdui.Graphics;

public class CG1 {
	private int bg;
	private int h1;
	private int h2;
	private int rw;
	private int rx;
	private int ry;
	private int state;

	public CG1() {
		bg = MGPaintEngin.addImageToSource("cg1");
		rw = MGPaintEngin.addImageToSource("cg2");
		h2 = MGPaintEngin.addImageToSource("cg3");
		rx = 100;
		ry = 50;
	}

	public void Run() {
		switch (state) {
		case 0:
			ry--;
			rx--;
			if (ry <= 20) {
				state = 1;
			}
			break;

		case 1:
			h1 -= 50;
			ry -= 60;
			rx += 10;
			// The clamp holds the background's bottom edge at SH2.
			if (h1 <= - (MGPaintEngin.getImageFromSource(bg).getHeight()
					- MGConfig.SH2)) {
				h1 = -(MGPaintEngin.getImageFromSource(bg).getHeight()
						- MGConfig.SH2);
				rx = -10;
				ry = 20;
				state = 2;
				return;
			}
			break;
		case 2:
			ry++;
			rx--;
			if (ry > 40) {
				state = 3;
				MGPaintEngin.disposeImageDataSource(bg);
				
				MGPaintEngin.disposeImageDataSource(rw);
				MGPaintEngin.disposeImageDataSource(h2);
				MGCanvas.startEventById((short) 10);
			}
			break;
		case 3:
			ry++;
			rx--;

		}
	}

	public void Paint(Graphics g) {
		if(state==3){
			return;
		}
		MGPaintEngin.drawMGImage(bg, 0, h1, g);
		MGPaintEngin.drawMGImage(rw, rx, ry, g);
		MGPaintEngin.drawMGImage(h2, 9, h1 + 263, g);
	}

}

/*
 * Shows a yes/no prompt. Left selects yes (choice 1), right selects no (choice 0), and fire
 * confirms. After that, key presses and drawing stop, and the caller reads getIsBack and then
 * getChoose.
 */
import MG.Engin.J2ME.MGConfig;

import javax.microedition.lcdui.Graphics;

public class YesOrNoDailog {
	private String text;
	/**
	 * Starts at 0, so the prompt begins with no selected.
	 */
	private int choice;
	private boolean confirmed;

	public YesOrNoDailog(String text) {
		this.text = text;
	}

	public void KeyPressed(int keyCode) {
		if (confirmed)
			return;
		if (keyCode == MGConfig.G_LEFT) {
			choice = 1;
		} else if (keyCode == MGConfig.G_RIGHT) {
			choice = 0;
		} else if (keyCode == MGConfig.G_FIRE) {
			confirmed = true;
		}
	}

	public void Paint(Graphics graphics) {
		if (confirmed)
			return;
		graphics.drawString(text, (MGConfig.SW - graphics.getFont().stringWidth(text)) / 2, MGConfig.SH / 2 + 10, 0);

		// A small red marker is drawn just left of the selected word: at +40 for no (drawn at +50)
		// and at +10 for yes (drawn at +20).
		if (choice == 0) {
			graphics.setColor(0xff0000);
			graphics.fillRect((MGConfig.SW - graphics.getFont().stringWidth(text)) / 2 + 40, MGConfig.SH / 2 + 45, 3, 3);
		} else {
			graphics.setColor(0xff0000);
			graphics.fillRect((MGConfig.SW - graphics.getFont().stringWidth(text)) / 2 + 10, MGConfig.SH / 2 + 45, 3, 3);
		}
		graphics.drawString("是", (MGConfig.SW - graphics.getFont().stringWidth(text)) / 2 + 20, MGConfig.SH / 2 + 45, 0);
		graphics.drawString("否", (MGConfig.SW - graphics.getFont().stringWidth(text)) / 2 + 50, MGConfig.SH / 2 + 45, 0);
	}

	public void Dispose() {
		text = null;
	}

	public boolean getIsBack() {
		return confirmed;
	}

	public int getChoose() {
		return choice;
	}
}

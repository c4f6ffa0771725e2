/*
 * Shows one pooled image and moves it by a script of direction codes. The constructor parses
 * "name-x-y" and takes a pool slot; setUp parses "codes-speed"; each Run moves the image speed
 * pixels for the current code, and Paint draws it. After the last code the script is dropped and
 * MGCanvas switches to PROCNEXTEVENT.
 */
package MG.Engin.J2ME;

import javax.microedition.lcdui.Graphics;

/**
 * 
 * 显示一张CG图片，并按命令移动
 * 
 */
public class MGShowCG {

	private int speed;

	private int[] cmd;// 命令

	private int cmdIndex;// 当前命令序号

	private int tick;// 延时

	private int x, y;

	private int index;

	public MGShowCG(String para) {
		String[] str = MGWorld.split(para, "-");

		index = MGPaintEngin.addImageToSource(str[0]);
		x = Integer.parseInt(str[1]);
		y = Integer.parseInt(str[2]);

	}

	public void setUp(String para) {
		String[] str = MGWorld.split(para, "-");
		String cmds = str[0];

		speed = Integer.parseInt(str[1]);

		String[] cmd_str = MGWorld.split(cmds, ".");
		// The last dot-separated token is not parsed into a command.
		cmd = new int[cmd_str.length - 1];
		cmdIndex = 0;
		tick = 0;
		for (int i = 0; i < cmd.length; i++) {
			cmd[i] = Integer.parseInt(cmd_str[i]);
		}

	}

	private void updateFrame() {
		tick += speed;
		// A code lasts until tick reaches 16: speed 4 gives four Run calls and 16 pixels per code.
		if (tick >= 16) {
			tick = 0;
			cmdIndex++;
			if (cmdIndex >= cmd.length) {
				cmd = null;
				MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
			}

		}
	}

	public void Paint(Graphics g) {
		MGPaintEngin.drawMGImage(index, x, y, g);
	}

	public void dispose() {
		System.out.println("dispose................");
		MGPaintEngin.disposeImageDataSource(index);
	}

	public void Run() {
		if (cmd == null)
			return;
		// Codes 1 to 4 move up, down, left, right and 5 to 8 diagonally; other codes leave the
		// image still and do not advance.
		switch (cmd[cmdIndex]) {
		case 1:
			y -= speed;
			updateFrame();
			break;
		case 2:
			y += speed;
			updateFrame();
			break;
		case 3:
			x -= speed;
			updateFrame();
			break;
		case 4:
			x += speed;
			updateFrame();
			break;
		case 5:
			x -= speed;
			y -= speed;
			updateFrame();
			break;
		case 6:
			x -= speed;
			y += speed;
			updateFrame();
			break;
		case 7:
			x += speed;
			y -= speed;
			updateFrame();
			break;
		case 8:
			x += speed;
			y += speed;
			updateFrame();
			break;
		}

	}

}

/*
 * A small drifting particle drawn as a two-pixel white line in world coordinates. reset picks a
 * random start point and random horizontal and vertical speeds, Run moves it each tick, and Run
 * calls reset again once the particle leaves a region that depends on its direction.
 */
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGWorld;

import javax.microedition.lcdui.Graphics;

public class IcePoint {
	public float x, y;
	public float speedX, speedY;
	public boolean leftward;
	/**
	 * Set when the random draw from 0..30 equals 1. reset never clears it, so once set it stays
	 * set, and such a particle respawns sooner.
	 */
	private boolean shortLived;
	/**
	 * Kept only to be passed back into reset on respawn.
	 */
	public int kx, ky;

	public IcePoint(boolean k, int scene, int pos) {
		reset(k, scene, pos);
	}

	private void reset(boolean k, int scene, int pos) {
		if (MGWorld.getRandomNumber(0, 30) == 1)
			shortLived = true;
		leftward = k;
		kx = scene;
		ky = pos;
		x = MGWorld.getRandomNumber(0, MGConfig.SW + 150);
		y = MGWorld.getRandomNumber(-50, MGConfig.SH + 100);
// Draws outside cases 1–9 fall to default and keep the previous speed, which is 0 on the first
// reset.
switch (MGWorld.getRandomNumber(1, 10)) {
case 1:
	speedX = 0.1f;
	
	break;
case 2:
	speedX = 0.2f;
	
	break;

case 3:
	speedX = 0.3f;
	
	break;

case 4:
	speedX = 0.4f;
	
	
	break;
case 5:
	speedX = 0.5f;
	break;

case 6:
	speedX = 0.35f;
	
	
	break;
case 7:
	speedX = 0.46f;
	
	break;

case 8:
	speedX = 0.57f;
	
	
	break;

case 9:
	speedX = 0.68f;
	
	break;
default:
	break;
}
		
switch (MGWorld.getRandomNumber(1, 10)) {
case 1:
	speedY = 0.38f;
	break;
case 2:
	speedY = 0.48f;
	
	break;

case 3:
	speedY = 0.58f;
	
	
	break;

case 4:
	speedY = 0.68f;
	
	
	break;
case 5:
	speedY = 0.78f;
	
	break;

case 6:
	speedY = 0.88f;
	
	
	break;
case 7:
	speedY = 0.98f;
	
	break;

case 8:
	speedY = 1.08f;
	
	
	break;

case 9:
	speedY = 1.2f;
	
	break;
default:
	break;
}
	
	}

	public void Run() {
		if (leftward) { 
			x -= speedX; 
			}
		else x += speedX;
		y += speedY;
		if (shortLived) {
			// Short-lived particles respawn 100 pixels inside the right and bottom edges. Leftward
			// ones respawn when x drops below 50 or y passes SH-80, rightward ones beyond SW+100
			// or SH+100.
			if (x > MGConfig.SW - 100 || y > MGConfig.SH - 100) {
				reset(leftward, kx, ky);
			}
		} else {	
			if (leftward) {
				if (x < 50 || y > MGConfig.SH - 80) {
					reset(leftward, kx, ky);
				}
			} else {
				if (x > MGConfig.SW + 100 || y > MGConfig.SH + 100) {
					reset(leftward, kx, ky);
				}
			}
		}
	}

	public void Paint(Graphics g) {
		g.setColor(0xFFffff);
		// Converts to screen space by subtracting the map offset: with x 120.7 and map X 40, the
		// line runs from 80 to 81.
		g.drawLine((int) x - (int) MGWorld.getMap().X,
				(int) y - (int) MGWorld.getMap().Y,
				(int) x + 1 - (int) MGWorld.getMap().X,
				(int) y - (int) MGWorld.getMap().Y);
	}
}

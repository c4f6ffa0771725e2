/*
 * Scrolls the world map along a scripted path of direction codes, one tile per code. Each Run call
 * moves the map by speed, and procPzl moves on to the next code after a full tile and switches the
 * canvas to PROCNEXTEVENT after the last one.
 */
package MG.Engin.J2ME;

public class MGMoveScreen {
	private int[] direction;
	private int speed;
	private int index;

	private int procLen;

	public MGMoveScreen(String info) {
		String[] chs = MGWorld.split(info, "-");
		String paths = chs[0];
		speed = Integer.parseInt(chs[1]);
		String[] chs2 = MGWorld.split(paths, ".");
		// The last '.'-separated piece of the path is not stored as a direction.
		direction = new int[chs2.length - 1];
		index = 0;
		procLen = 0;
		for (int i = 0; i < direction.length; i++) {
			direction[i] = Integer.parseInt(chs2[i]);
		}
	}

	public void dispose() {

	}

	public MGMoveScreen(int speed, int[] direction, MGWorld world) {
		this.speed = speed;
		this.direction = direction;
		index = 0;
		procLen = 0;
	}

	private void procPzl() {
		procLen = procLen + speed;
		// With speed 4 and a tile size of 16, four Run calls finish one tile.
		if (procLen >= MGWorld.getMap().tildeSize) {
			procLen = 0;
			index++;
			if (index >= direction.length) {
				// 转移下一个事件
				MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
			}
		}
	}

	public void Run() {
		// Codes outside 1 to 8 move nothing and never advance index.
		switch (direction[index]) {
		case 1:
			MGWorld.getMap().moveUp(speed);
			procPzl();
			break;
		case 2:
			MGWorld.getMap().moveDown(speed);
			procPzl();
			break;
		case 3:
			MGWorld.getMap().moveLeft(speed);
			procPzl();
			break;
		case 4:
			MGWorld.getMap().moveRight(speed);
			procPzl();
			break;
		case 5:
			MGWorld.getMap().moveLU(speed);
			procPzl();
			break;
		case 6:
			MGWorld.getMap().moveLD(speed);
			procPzl();
			break;
		case 7:
			MGWorld.getMap().moveRU(speed);
			procPzl();
			break;
		case 8:
			MGWorld.getMap().moveRD(speed);
			procPzl();
			break;
		}
	}

}

/*
 * Places a map enemy that watches the player sprite MGWorld.ps. Within its action range it moves
 * and turns to face the player. Touching the player while the world is in RUNLOGIC removes it and
 * starts a fight with its Property. setProperty builds that Property from text fields.
 */
import MG.Engin.J2ME.MGSprite;
import MG.Engin.J2ME.MGWorld;

import javax.microedition.lcdui.Graphics;

public class MoveEmySprite extends MGSprite {
	public Property pro;
	private dsWorld world;

	public MoveEmySprite(MGWorld world) {
		this.world = (dsWorld) world;
		isCrossScreen = true;
		type = 0;
	}

	@Override
	public void changeState(int state, boolean force) {
		switch (state) {
		case STOP_U:
			way = UP;
			break;
		case STOP_D:
			way = DOWN;
			break;
		case STOP_L:
			way = LEFT;
			break;
		case STOP_R:
			way = RIGHT;
			break;

		}
		changeFrameList(state, force);
	}

	@Override
	public void dispose() {

	}

	@Override
	public void drawSprite(Graphics g, boolean isClip) {
		paint(g, imgId, imgId2);
	}

	@Override
	public void killHP(int addr_id, int content_id, int sub_id, int damge) {

	}

	@Override
	public void procDeadEvent() {

	}

	@Override
	public void runState(int frameNum) {
		int distanceX = (int) Math.abs(getCenterCollX(0)
				- MGWorld.ps.getCenterCollX(0));

		int distanceY = (int) Math.abs(getCenterCollY(0)
				- MGWorld.ps.getCenterCollY(0));

		// The range is actionSize map tiles on each axis, a square around the sprite: actionSize 3
		// with tile size 16 allows 48 px. A flying player is ignored.
		if (distanceX <= pro.getActionSize() * MGWorld.getMap().tildeSize
				&& distanceY <= pro.getActionSize()
						* MGWorld.getMap().tildeSize && !((dsSprite) dsWorld.ps).isFly) {
			offsetFrameTime = -1;
			setMoveForce(30, 60);
			isActionArea = true;
		} else {
			offsetFrameTime = 0;
			setMoveForce(0, 0);
			isActionArea = false;
		}
		// The sprite is taken out of the world and off the screen before startFigth receives its
		// Property.
		if (collisionWith(dsWorld.ps, 0, 1, 1, false, -1,
				-1)
				&& world.getState() == MGWorld.RUNLOGIC) {
			dsWorld.removeSprite(this);
			dsWorld.removeSpriteFromScreen(this);
			world.startFigth(pro);
		}
		// 在行动范围内时朝向主角
		if (frameNum == -1 && isActionArea) {
			// The axis with the larger distance decides the facing; on a tie it turns left or
			// right.
			if (Math.abs((int) (getCenterCollX(0) - MGWorld.ps
					.getCenterCollX(0))) >= Math
					.abs((int) (getCenterCollY(0) - MGWorld.ps
							.getCenterCollY(0)))) {
				if (getCenterCollX(0) < MGWorld.ps
						.getCenterCollX(0)) {
					changeState(RIGHT, true);
				} else {

					changeState(LEFT, true);
				}

			} else {
				if (getCenterCollY(0) < MGWorld.ps
						.getCenterCollY(0)) {
					changeState(DOWN, true);
				} else {
					changeState(UP, true);
				}
			}
		}

	}

	public void setProperty(String[] info) {
		Property property = new Property(info);
		// Set-up 0 makes the new Property the base. Set-up 1 adds its values to that base, so a
		// set-up 0 record must come first. Any other value deducts its money.
		if (property.getSetUp() == 0) {
			pro = property;
			pro.setLv(1, 0, true);
		} else if (property.getSetUp() == 1) {
			pro.addMaxHp(property.getMaxHp());
			pro.addHp(property.getHp());
			pro.addMaxSp(property.getMaxSp());
			pro.addSp(property.getSp());
			pro.addAct_L(property.getAct_L());
			pro.addAct_S(property.getAct_S());
			pro.addMagic_L(property.getMagic_L());
			pro.addMagic_S(property.getMagic_S());
			pro.addCrit(property.getCrit());
			pro.addDuck(property.getDuck());
			pro.addExp(property.getExp(), 0);
			pro.addMoney(property.getMoney());
			pro.addPow(property.getPow());
			if(property.getLv() != 0){
				pro.addLv(10);
			}
			pro.addDefence(property.getDefence());
			pro.addExp2(property.getExp2());
		} else {
			pro.deleteMoney(property.getMoney());
		}
	}

}

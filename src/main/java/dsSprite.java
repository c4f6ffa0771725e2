/*
 * Player-controlled sprite that adds stats (`pro`), five equipment slots, on-screen direction tips
 * and a flying mode to the engine's player sprite. Key presses and releases arrive through
 * `procKeyPressed` and `procKeyReleased` and become state changes via `changeState` and
 * `changeStop`. Flying swaps the sprite's mass and four directional forces and turns off map and
 * NPC collision. Landing restores them only if no collision blocks the spot. `runState` keeps the
 * tip sprites following the player each tick, and `drawSprite` paints them.
 */
import MG.Engin.J2ME.MGActData;
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGForce;
import MG.Engin.J2ME.MGPaintEngin;
import MG.Engin.J2ME.MGSprite;
import MG.Engin.J2ME.PlayerSprite;

import javax.microedition.lcdui.Graphics;

public class dsSprite extends PlayerSprite {
/**
 * Live stats object. `dsEvent` may replace it with a party role's object so both share one
 * instance.
 */
public Property pro;
/**
 * 停止飞行状态常量
 */
public static final int STOPFLY = 100;
/**
 * 角色是否处于飞行
 */
public boolean isFly;
public static int shenshi=-1;

/**
 * 角色装备
 */
GameItems[] equipment = new GameItems[5];
private dsWorld world;
/**
 * 是否允许飞行
 */
public boolean allowFly = false;
/**
 * Four arrow sprites (up, down, left, right) that exist only while tips are shown, and null
 * otherwise.
 */
public NorNpcSprite[] tempSprite;
/**
 *是否显示Tip
 */
public boolean isShowTip;
/**
 * Turning tips on creates and places the four arrow sprites around the player. Turning them off
 * disposes them and drops the array, which `drawSprite` and `runState` then skip.
 */
public void setShowTip(boolean b){
	if(b){
		tempSprite = new NorNpcSprite[4];
		for(int i = 0; i < tempSprite.length; i++){
			tempSprite[i] = new NorNpcSprite(135);	
		}
		tempSprite[0].changeState(0, true);//上
		tempSprite[1].changeState(1, true);//下
		tempSprite[2].changeState(2, true);//左
		tempSprite[3].changeState(3, true);//右
		tempSprite[0].X = this.X + 10;
		tempSprite[0].Y = this.Y - 60;
		tempSprite[1].X = this.X + 10;
		tempSprite[1].Y = this.Y + 25;
		tempSprite[2].X = this.X - 30;
		tempSprite[2].Y = this.Y - 15;
		tempSprite[3].X = this.X + 35;
		tempSprite[3].Y = this.Y - 15;
	}else{
		if(tempSprite != null){
			for(int i = 0; i < tempSprite.length; i++){
				tempSprite[i].Dispose();
			}
			tempSprite = null;
		}
	}
	this.isShowTip = b;
}
/**
 * Counts occupied slots. With slots [item, null, item, null, null] it returns 2.
 */
public int getEquitSize(){
	int iCount = 0;
	for(int i = 0; i < equipment.length; i++){
		if(equipment[i] != null){
			iCount++;
		}
	}
	return iCount;
}
/**
 * Starts on the ground: mass 500 with ground forces, facing down in the idle frame. Flying is
 * disallowed until `allowFly` is set.
 */
public dsSprite(dsWorld world) {
	allowFly = false;
	
	this.world = world;
	isStopRole = true;
	this.type = 100;
	this.visible = true;
	this.alwayShow = true;
	this.moveScreen = true;
	this.isCrossScreen = false;
	width = 32;
	height = 62;
	this.name = "花轻扬";
	imgId = MGPaintEngin.addImageToSource("actImage_1");
	imgId2=MGPaintEngin.addImageToSource("actImage_6");
	data = new MGActData("act_1");
	this.setMass(500);
	moveForce = new MGForce[4];
	moveForce[0] = new MGForce(210.0f, 2000.0f, 0.0f, G, true);
	moveForce[1] = new MGForce(210.0f, 2000.0f, 180.0f, G, true);
	moveForce[2] = new MGForce(210.0f, 2000.0f, 270.0f, G, true);
	moveForce[3] = new MGForce(210.0f, 2000.0f, 90.0f, G, true);
	this.way = DOWN;
	this.changeState(STOP_D, true);
	this.readFace((short) 29);
}
/**
 * 得到装备ID字符串，以·分隔，空位为0
 */
public String getEquitToString() {
	String result = "";
	for (int i = 0; i < equipment.length; i++){
		if(equipment[i] == null){
			result += 0+"·"; 	
		}else{
			result += equipment[i].getId()+"·";
		}
	}
	return result;
}
/**
 * 切换飞行
 */
private int[] flyAngles = { 0, 90, 180, 270 };
public void changeFly() {
	
	// Clears pending keys and forces first, so no movement carries over into the new mode.
	releasKey();
	if(isFly){//下降
		
		boolean flyc = false;
		// Landing is refused if the map collides in any of the four directions at zero distance.
		// The sprite then stays airborne with the tip shown.
		for (int i = 0; i < flyAngles.length; i++) {
			flyc = checkCollsionByMap(dsWorld.getMap(), 0, flyAngles[i]);
			if (flyc) {
				world.setShowTip("UI06","此处不能降落", 0xffffff);
				return;
			}
		}
		//得到显示区域中的精灵;
		for (int i = 0; i < dsWorld.getSpritesInScreen().size(); i++){
			MGSprite npcSprite = (MGSprite)dsWorld.getSpritesInScreen().elementAt(i);
			if(npcSprite.equals(this)) continue;
			if(!npcSprite.isStopRole) continue;
			boolean collided;
			// Sprites with several collision boxes are checked box by box. A hit on any box
			// cancels the landing.
			if(npcSprite.isMulCol == 1){
				for (int j = 0; j < npcSprite.getCollCount(); j++){
					collided = collisionWith(npcSprite, 0,j, 0, false, -1, -1);
					if(collided){
						world.setShowTip("UI06","此处不能降落", 0xffffff);
						return;
					}
				}
			}else{
				collided = collisionWith(npcSprite, 0, 0, 0, false, -1, -1);
				if(collided){
					world.setShowTip("UI06","此处不能降落", 0xffffff);
					return;
				}
			}
		}
		// Landing restores ground physics (mass 500, forces 210/2000) and turns map and NPC
		// collision back on.
		isFly=false;
		isCheckMap = true;
		isCheckNpc = true;
		this.setMass(500);
		moveForce = new MGForce[4];
		moveForce[0] = new MGForce(210.0f, 2000.0f, 0.0f, G, true);
		moveForce[1] = new MGForce(210.0f, 2000.0f, 180.0f, G, true);
		moveForce[2] = new MGForce(210.0f, 2000.0f, 270.0f, G, true);
		moveForce[3] = new MGForce(210.0f, 2000.0f, 90.0f, G, true);
	}else{//上升
		// Take-off drops any current NPC contact, lightens the sprite and disables collision
		// checks so it can pass over obstacles.
		this.collitionNpc = null;
		this.setMass(100);
		moveForce = new MGForce[4];
		moveForce[0] = new MGForce(300.0f, 250.0f, 0.0f, G, true);
		moveForce[1] = new MGForce(300.0f, 250.0f, 180.0f, G, true);
		moveForce[2] = new MGForce(300.0f, 250.0f, 270.0f, G, true);
		moveForce[3] = new MGForce(300.0f, 250.0f, 90.0f, G, true);
		isCheckMap = false;
		isCheckNpc = false;
		isFly = true;
	}
	// Applies the idle frame for the new mode in the current direction.
	changeStop();
}
public void addItem(int id) {
	// Id 0 means no item, so nothing is added.
	if (id == 0){
		return;
	}
	items.addElement(new GameItems((short) id));
}
public void changeState(int newState, boolean force) {
	// Resets to ground physics like a landing, but does no collision test and changes no frame.
	if (newState == STOPFLY) {
		isFly = false;
		isFly=false;
		isCheckMap = true;
		isCheckNpc = true;
		this.setMass(500);
		moveForce = new MGForce[4];
		moveForce[0] = new MGForce(210.0f, 2000.0f, 0.0f, G, true);
		moveForce[1] = new MGForce(210.0f, 2000.0f, 180.0f, G, true);
		moveForce[2] = new MGForce(210.0f, 2000.0f, 270.0f, G, true);
		moveForce[3] = new MGForce(210.0f, 2000.0f, 90.0f, G, true);
		return;
	}
	// Fly-move states set the direction by offset, e.g. 41 gives way 4 and 44 gives way 7.
	if (newState == 41 || newState == 42 || newState == 43 || newState == 44) {
		way = (byte) (newState - 37);
		isMove = true;
	}
	// While flying, ground idle states are swapped for the flying idle states 37–40, so every idle
	// request shows the airborne frames.
	if((newState == STOP_U || newState == STOP_D || newState == STOP_L || newState == STOP_R) && isFly){
		switch(newState){
		case STOP_U:
			System.out.println("uuuuuuuuuuuuuuuuuuuu");
			newState = 37;
			break;
		case STOP_D:
			System.out.println("dddddddddddddddddd");
			newState = 38;
			break;
		case STOP_L:
			System.out.println("llllllllllllllllll");
			newState = 39;
			break;
		case STOP_R:
			System.out.println("rrrrrrrrrrrrrrrrrrrrrrrrrrrr");
			newState = 40;
			break;
		}
	}
	
	// States 37–40 are idle frames, so movement stops.
	if (newState == 38 || newState == 37 || newState == 39 || newState == 40){
		isMove = false;
	}
	changeFrameList(newState, force);
}
public void dispose() {
}
public void drawSprite(Graphics g, boolean isMove) {
	// Tips are drawn before the player, so the player appears on top of them.
	if(isShowTip){
		for(int i = 0; i < tempSprite.length; i++){
			tempSprite[i].drawSprite(g, false);
		}
	}
	paint(g,imgId, imgId2);
}
public void killHP(int hp, int type, int dmov,int lv) {
}
public void procDeadEvent() {
}
public void procKeyPressed(int kc) {
	// Each direction key picks a flying move state (41–44) while airborne, or the normal move
	// state on the ground.
	if (kc == MGConfig.G_UP) {
		if(isFly){
			changeState(41, true);
		}else{
			changeState(UP, true);	
		}
	} else if (kc == MGConfig.G_DOWN) {
		if(isFly){
			changeState(42, true);	
		}else{
			changeState(DOWN, true);	
		}
	} else if (kc == MGConfig.G_LEFT) {
		if(isFly){
			changeState(43, true);
		}else{
			changeState(LEFT, true);
		}	
	} else if (kc == MGConfig.G_RIGHT) {
		if(isFly){
			changeState(44, true);
		}else{
			changeState(RIGHT, true);	
		}
	} else if(kc == MGConfig.G_FIRE){
		changeStop();
		checkKeyEvent();
	} else if (kc == MGConfig.G_KEY_NUM9) {
		changeStop();
		if (allowFly) {
			changeFly();
		}
	} else {
		changeStop();
	}
}
public void procKeyReleased(int kc) {
	if (kc == MGConfig.G_UP) {
		// Stops only if the released key matches the current direction. Releasing an old key after
		// turning does not halt the new movement. The force slot cancelled matches the order built
		// in the constructor.
		if (this.way == UP) {
			changeStop();
			moveForce[0].cancel();
		}
	} else if (kc == MGConfig.G_DOWN) {
		if (this.way == DOWN) {
			changeStop();
			moveForce[1].cancel();
		}
	} else if (kc == MGConfig.G_LEFT) {
		if (this.way == LEFT) {
			changeStop();
			moveForce[2].cancel();
		}
	} else if (kc == MGConfig.G_RIGHT) {
		if (this.way == RIGHT) {
			changeStop();
			moveForce[3].cancel();
		}
	}
}
public void changeStop() {
	switch (this.way) {
	case UP:
		if(isFly){
			changeState(37, true);
		}else{
			changeState(STOP_U, true);
			}
		break;
	case DOWN:
		if(isFly){
			changeState(38, true);
		}else{
			changeState(STOP_D, true);
			}
		
		break;
	case LEFT:
		if(isFly){
			changeState(39, true);
		}else{
			changeState(STOP_L, true);
			}
		break;
	case RIGHT:
		if(isFly){
			changeState(40, true);
		}else{
			changeState(STOP_R, true);
			}
		break;
	}
}
public void unload(int slot){
	// The slot must be 0–4. An empty slot is left as is, and a filled one moves its item into the
	// shared bag.
	if(equipment[slot] != null){
		dsWorld.bags.addItem(equipment[slot]);
		equipment[slot] = null;
	}
}
/**
 * 运动状态
 */
public void runState(int groundKind) {
	if(isShowTip){
		// Re-places the tips with the same offsets as `setShowTip` each tick, so they follow the
		// player.
		tempSprite[0].X = this.X + 10;
		tempSprite[0].Y = this.Y - 60;
		tempSprite[1].X = this.X + 10;
		tempSprite[1].Y = this.Y + 25;
		tempSprite[2].X = this.X - 30;
		tempSprite[2].Y = this.Y - 15;
		tempSprite[3].X = this.X + 35;
		tempSprite[3].Y = this.Y - 15;
		for(int i = 0; i < tempSprite.length; i++){
			tempSprite[i].Run();
		}
	}
	
	// With ground kind -1, states 21 and 22 push the sprite 20 units left or right respectively.
	if(groundKind==-1){
		if (this.state == 21)
			this.X = this.X - 20;
		if (this.state == 22)
			this.X = this.X + 20;
	}
	
}
/**
 * 是否允许按键
 */
public boolean checkIsAllowKey() {
	return true;
}
public void releasKey() {
	// Empties both queued key lists and all forces, then shows the idle frame.
	actionKey.removeAllElements();
	releaseKey.removeAllElements();
	clearForce();
	changeStop();
}
/**
 * 属性改变事件处理
 */
public void setProperty(String[] s){
	Property p2=new Property(s);
	// When no stats exist yet, the new object is adopted. Since `pro` then equals `p2`, the add
	// step below is skipped and values are not counted twice.
	if(pro==null) pro=p2;
	// A set-up value of 1 adds every field onto the current stats, any other non-zero value only
	// subtracts the money field, and 0 leaves stats unchanged.
	if(p2.getSetUp()!=0){
		if(p2.getSetUp()==1){
			if(pro!=p2){
				pro.addMaxHp(p2.getMaxHp());
				pro.addHp(p2.getHp());
				pro.addMaxSp(p2.getMaxSp());
				pro.addSp(p2.getSp());
				pro.addAct_L(p2.getAct_L());
				pro.addAct_S(p2.getAct_S());
				pro.addMagic_L(p2.getMagic_L());
				pro.addMagic_S(p2.getMagic_S());
				pro.addCrit(p2.getCrit());
				pro.addDuck(p2.getDuck());
				pro.addExp(p2.getExp(),0);
				pro.addMoney(p2.getMoney());
				pro.addPow(p2.getPow());
				// Level is applied only when non-zero, so a zero level field leaves the level
				// unchanged.
				if(p2.getLv()!=0)
				pro.setLv(p2.getLv(),0,true);
				pro.addDefence(p2.getDefence());
				pro.addExp2(p2.getExp2());
			}
		}
		else{
			pro.deleteMoney(p2.getMoney());
		}
	}
	// A positive face value is offset by 19, e.g. face 3 sets face 22. Zero or negative removes
	// the face.
	if(p2.getFace()>0){
		this.setFace(19+p2.getFace());
	}
	else{
		this.cancelFace();
	}
}	
}

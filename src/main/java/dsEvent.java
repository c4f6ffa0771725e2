/*
 * Runs one scripted game event whose behaviour is chosen by the inherited `type` code and whose
 * argument string is `order`. Type 1 is the only long-lived event. `initEvent` builds a dialog
 * from `order`, `runEvent`, `drawEvent` and `KeyPressed` forward to it each frame, and `dispos`
 * releases it. Types 51–65 are one-shot commands carried out inside `runEvent`. Each command
 * parses `order`, changes the world, the player sprite or party roles, then switches the canvas to
 * `PROCNEXTEVENT` so the next scripted event runs.
 */
import MG.Engin.J2ME.MGCanvas;
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGEvent;
import MG.Engin.J2ME.MGForce;
import MG.Engin.J2ME.MGSprite;
import MG.Engin.J2ME.MGWorld;

import javax.microedition.lcdui.Graphics;

public class dsEvent extends MGEvent {
	/**
	 * Exists only for type 1, from `initEvent` until `dispos` nulls it. Every type-1 callback
	 * assumes it is non-null.
	 */
	private ShowDailog dialog2;
	@Override
	public void PointerMove(float x, float y) {

	}

	@Override
	public void PointerReleased(float x, float y) {
	
	}

	@Override
	public void dispos() {
		// Only type 1 owns a resource to release, so the other types need no cleanup here.
		switch(type){
		case 1:
			dialog2.Dispose();
			dialog2=null;
			break;
		}
	}

	@Override
	public void drawEvent(Graphics g) {
		switch(type){
		case 1:
			dialog2.Paing(g);
			break;
		}
	
	}

	@Override
	public void initEvent() {
		switch(type){
		case 1:
		dialog2=new ShowDailog(order);
		break;
		}

	}
	/**
	 * Maps a script key index (0–18) to the engine's game key code, so scripts can name keys by
	 * number. Any index outside 0–18 falls through and yields 0.
	 */
	private static int toGameKey(int idx) {
        int key = 0;
        switch (idx) {
        case 0: // 确定
            key = MGConfig.G_FIRE;
            break;
        case 1: // LEFT_SOFT
        	key = MGConfig.G_LEFT_SOFT;
            break;
        case 2: // RIGHT_SOFT
        	key = MGConfig.G_RIGHT_SOFT;
            break;
        case 3: // UP
        	key = MGConfig.G_UP;
            break;
        case 4: // DOWN
        	key = MGConfig.G_DOWN;
            break;
        case 5: // LEFT
        	key = MGConfig.G_LEFT;
            break;
        case 6: // RIGHT
        	key = MGConfig.G_RIGHT;
            break;
        case 7: // KEY_NUM1
        	key = MGConfig.G_KEY_NUM1;
            break;
        case 8: // KEY_NUM2
        	key = MGConfig.G_KEY_NUM2;
            break;
        case 9: // KEY_NUM3
        	key = MGConfig.G_KEY_NUM3;
            break;
        case 10: // KEY_NUM4
        	key = MGConfig.G_KEY_NUM4;
            break;
        case 11: // KEY_NUM5
        	key = MGConfig.G_KEY_NUM5;
            break;
        case 12: // KEY_NUM6
        	key = MGConfig.G_KEY_NUM6;
            break;
        case 13: // KEY_NUM7
        	key = MGConfig.G_KEY_NUM7;
            break;
        case 14: // KEY_NUM8
        	key = MGConfig.G_KEY_NUM8;
            break;
        case 15: // KEY_NUM9
        	key = MGConfig.G_KEY_NUM9;
            break;
        case 16: // KEY_NUM0
        	key = MGConfig.G_KEY_NUM0;
            break;
        case 17: // KEY_STAR "*"
        	key = MGConfig.G_KEY_STAR;
            break;
        case 18: // KEY_POUND "#"
        	key = MGConfig.G_KEY_POUND;
            break;
        }
        return key;
    }
	@Override
	public void runEvent() {
		// Type 1 keeps returning here every frame until the dialog finishes. Each other type runs
		// once and hands control to the next event straight away.
		switch(type){
		case 1:
			dialog2.Run();
			// Until the dialog reports it is done, the canvas state is left alone, so this event
			// keeps running.
			if(dialog2.getIsBack()){
				MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
				return;
			}
			break;
		case 51://添加使者
			((dsWorld)world).addFriend(Short.parseShort(MGWorld.split(order, "·")[0]));
			MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
			return;
		case 52://设置属性
		{
			// Expects order as "kind#id#fields", where the third part holds ·-separated property
			// values.
			String []pro=MGWorld.split(order, "#");
			int type1=Integer.parseInt(pro[0]);
			int id=Integer.parseInt(pro[1]);
			String []pps=MGWorld.split(pro[2], "·");
			// The copy keeps every field but the last, so with four split fields only the first
			// three reach `setProperty`.
			String []ps=new String[pps.length-1];
			for(int i=0;i<ps.length;i++){
				ps[i]=pps[i];
			}
			((dsWorld)world).setProperty(type1, id, ps);
			MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
		}
			break;
			case 53:
			{
				((dsSprite)MGWorld.ps).pro.addMoney(Integer.parseInt(order));
				MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
			}
			return;
		case 54:{
			((dsSprite)MGWorld.ps).pro.addExp2(Integer.parseInt(order));
			MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
		}
		return;
		case 55:{
			((dsSprite)MGWorld.ps).pro.addExp(Integer.parseInt(order), 0);
			if(((dsWorld)world).allRole[0]!=null)
				((dsWorld)world).allRole[0].pro.addExp(Integer.parseInt(order), 1);
			if(((dsWorld)world).allRole[2]!=null)
				((dsWorld)world).allRole[2].pro.addExp(Integer.parseInt(order), 2);
			MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
		}
		return;
		case 56://添加任务
			MGWorld.addMission(Integer.parseInt(order));
			MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
			return;
		case 57://修改玩家的质量
			// Array slot order matters: `dsSprite.procKeyReleased` cancels slot 0 for UP, 1 for
			// DOWN, 2 for LEFT and 3 for RIGHT, so each slot keeps its angle.
			MGWorld.ps.setMass(50.0f);
			MGWorld.ps.moveForce = new MGForce[4];
			MGWorld.ps.moveForce[0] = new MGForce(80.0f,80.0f, 0.0f, MGWorld.ps.G, true);
			MGWorld.ps.moveForce[1] = new MGForce(80.0f,80.0f, 180.0f, MGWorld.ps.G, true);
			MGWorld.ps.moveForce[2] = new MGForce(80.0f,80.0f, 270.0f, MGWorld.ps.G, true);
			MGWorld.ps.moveForce[3] = new MGForce(80.0f,80.0f, 90.0f, MGWorld.ps.G, true);
			MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
			return;
		case 58://恢复玩家的质量
			// These mass and force values are the same ground values `dsSprite` sets in its
			// constructor and on landing.
			MGWorld.ps.setMass(500.0f);
			MGWorld.ps.moveForce = new MGForce[4];
			MGWorld.ps.moveForce[0] = new MGForce(210.0f,2000.0f, 0.0f, MGWorld.ps.G, true);
			MGWorld.ps.moveForce[1] = new MGForce(210.0f,2000.0f, 180.0f, MGWorld.ps.G, true);
			MGWorld.ps.moveForce[2] = new MGForce(210.0f,2000.0f, 270.0f, MGWorld.ps.G, true);
			MGWorld.ps.moveForce[3] = new MGForce(210.0f,2000.0f, 90.0f, MGWorld.ps.G, true);
			MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
			return;
		case 59://进战斗
		{
			// The second #-field is stored as the event that runs after battle, while the whole
			// order string is parsed into the enemy's properties.
			String[] load=MGWorld.split(order,"#");
			((dsWorld)world).afterBatEvent=Integer.parseInt(load[1]);
			Property prp=new Property(MGSprite.parsePro(order));
			((dsWorld)world).startFigth(prp);
			MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
		}
		return;
		case 60://穿装备
		{
			String []str=MGWorld.split(order, "#");
			// Target codes: -1 puts the item in the bag, 0 equips the player (via `allRole[1]`), 1
			// equips `allRole[0]`, 2 equips `allRole[2]`. Any other code only advances the script.
			int t2=Integer.parseInt(str[1]);
			switch(t2){
			case -1:
				MGWorld.bags.addItem(new GameItems(Integer.parseInt(str[0])));
				break;
			case 0:
				((dsWorld)world).allRole[1]=new PlayAttribute(((dsSprite)MGWorld.ps).pro
						, ((dsSprite)MGWorld.ps).imgId,((dsSprite)MGWorld.ps).imgId2,
						((dsSprite)MGWorld.ps).getMGActData(), MGWorld.ps.name
						,MGWorld.ps.getSkill(),((dsSprite)MGWorld.ps).equipment);
				((dsWorld)world).allRole[1].equipPosi(new GameItems(Integer.parseInt(str[0])));
				((dsSprite)MGWorld.ps).equipment=((dsWorld)world).allRole[1].equipment;
				((dsSprite)MGWorld.ps).pro=((dsWorld)world).allRole[1].pro;
				((dsSprite)MGWorld.ps).pro.setHp(((dsWorld)world).allRole[1].getMaxHP());
				((dsSprite)MGWorld.ps).pro.setSp(((dsWorld)world).allRole[1].getMaxSP());
				
				break;
			case 1:
				 ((dsWorld)world).allRole[0].equipPosi(new GameItems(Integer.parseInt(str[0])));
				 ((dsWorld)world).allRole[0].pro.setHp(((dsWorld)world).allRole[0].getMaxHP());
				 ((dsWorld)world).allRole[0].pro.setSp(((dsWorld)world).allRole[0].getMaxSP());
				break;
			case 2:
				 ((dsWorld)world).allRole[2].equipPosi(new GameItems(Integer.parseInt(str[0])));
				 ((dsWorld)world).allRole[2].pro.setHp(((dsWorld)world).allRole[2].getMaxHP());
				 ((dsWorld)world).allRole[2].pro.setSp(((dsWorld)world).allRole[2].getMaxSP());
				break;
			}
			MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
		}
		return;
		case 61://学技能  技能ID#角色编号
		{
			String []str=MGWorld.split(order,"#");
			// Same target codes as equipping: 0 is the player sprite, 1 is `allRole[0]`, 2 is
			// `allRole[2]`. Other codes change nothing.
			int t2=Integer.parseInt(str[1]);
			System.out.println("t2 === "+t2);
			switch(t2){
			case 0:
				MGWorld.ps.addSkill(Integer.parseInt(str[0]));
				break;
			case 1:
				((dsWorld)world).allRole[0].addSkill(Integer.parseInt(str[0]));
				((dsWorld)world).allRole[0].setSkillObj(((dsWorld)world).allRole[0].getSkill());
				break;
			case 2:
				((dsWorld)world).allRole[2].addSkill(Integer.parseInt(str[0]));
				((dsWorld)world).allRole[2].setSkillObj(((dsWorld)world).allRole[2].getSkill());
				break;
			}
			MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
		}
		return;
		case 62://删技能  技能ID#角色编号
		{
			String []str=MGWorld.split(order,"#");
			int t2=Integer.parseInt(str[1]);
			System.out.println("t2 === "+t2);
			switch(t2){
			case 0:
				MGWorld.ps.deleteSkill(Integer.parseInt(str[0]));
				break;
			case 1:
				((dsWorld)world).allRole[0].deleteSkill(Integer.parseInt(str[0]));
				((dsWorld)world).allRole[0].setSkillObj(((dsWorld)world).allRole[0].getSkill());
				break;
			case 2:
				((dsWorld)world).allRole[2].deleteSkill(Integer.parseInt(str[0]));
				((dsWorld)world).allRole[2].setSkillObj(((dsWorld)world).allRole[2].getSkill());
				break;
			}
			MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
		}
		return;
		//删除任务
		case 63:
			MGWorld.removeMission(Integer.parseInt(order));
			MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
			return;
		case 64:
			((dsSprite)MGWorld.ps).pro.deleteMoney(Integer.parseInt(order));
			MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
			return;
		case 65://模拟按键
			// order is a script key index, turned into a game key by `toGameKey` and fed to the
			// world as if pressed.
			world.procKey(toGameKey(Integer.parseInt(order)));
			MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
			return;
		}
	}

	@Override
	public void pointerPressed(float x, float y) {

	}

	@Override
	public void KeyPressed(int kc) {
		switch(type){
		case 1:
			dialog2.KeyPressed(kc);
			break;
	
		}
	}

	@Override
	public void KeyReleased(int kc) {
		
	}
	
}

/*
 * Models a party member in battle: it derives combat stats from equipment and skills, and it
 * drives one attack or skill turn over many calls. Each stat getter adds together several parts:
 * the base value in pro, bonuses from the non-null equipment slots, a table bonus indexed by
 * dsSprite.shenshi for the character that gets job 0, the matching extra field and a fuwen rune
 * total. ActGai stores the battle and picks play0, play1 or play2 by battle.actorIndex. These fill
 * animState, useSkill, targets, buffs and battle.skillSpritePos, and take the skill's SP and pow
 * cost. SkillBattle, or puTonBattle for a plain attack, then moves through battleStep one step per
 * call, with time1 pacing some steps. The last step hands control back through battle.changeState.
 */
import MG.Engin.J2ME.MGActData;
import MG.Engin.J2ME.MGSprite;
import MG.Engin.J2ME.MGWorld;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class PlayAttribute extends MGSprite{
	/**
	 * Five slots indexed by GameItems.getEquitPosition(), where null means the slot is empty. The
	 * second constructor replaces this array with the caller's array, so both refer to the same
	 * slots.
	 */
	GameItems[] equipment = new GameItems[5]; //装备
	Skill[] skills2;
	/**
	 * Status flags on this fighter. Index 3 halves outgoing damage in both collision methods.
	 * Index 7 adds a one-time 30% attack bonus and is cleared once used. SkillBattle sets entries
	 * from buffs, and play2 skill 47 clears indices 0 to 4.
	 */
	boolean[] statusFlags = new boolean[] { false, false, false, false, false, false, false, false, false };
	/**
	 * counters has the same length as statusFlags. targets holds indices into battle.npcs or into
	 * battle.players, depending on battle.skillType, and stays parallel to buffs and
	 * battle.skillSpritePos.
	 */
	int[] counters = new int[statusFlags.length], targets;
	int hpExtra, spExtra, defExtra, actExtra, dodgeExtra, critExtra, job;
	/**
	 * Last status passed to runState. A value of -1 is read as the end of the current animation by
	 * puTonBattle step 3 and SkillBattle step 1.
	 */
	byte runCode;
	boolean waiting, ready, fallen;
	/**
	 * Animation level chosen by ActGai or a play method, then played with changeState when the
	 * attack starts.
	 */
	private byte animState;
	private GameBattle battle;
	/**
	 * useSkill holds the result of skillSprite.change; when it is false, SkillBattle runs the
	 * plain attack instead. hitAll selects collide over npcCoiis. showEffect makes the skill
	 * sprite draw and run. isOverlay draws the effect beneath the character instead of on top of
	 * it.
	 */
	private boolean useSkill, hitAll, showEffect, isOverlay;
	/**
	 * One status-flag index per target, applied when the skill ends; -1 means nothing is applied.
	 * zbuff2 always sizes it to the current target count.
	 */
	private int[] buffs;
	/**
	 * battleX and battleY hold the midpoint used when moving in and out. savedX and savedY hold
	 * the starting position that step 5 restores. battleStep is the shared step counter for
	 * puTonBattle and SkillBattle.
	 */
	private int battleX, battleY, savedX, savedY, battleStep=0;
	public Property pro;
	/**
	 * A single timer slot for time1. It holds the start time while the matching timerRunning entry
	 * is true.
	 */
	private long[] timestamps = new long[1];
	private boolean[] timerRunning = new boolean[timestamps.length];
	/**
	 * Counts runState(-1) calls while state is 14; after two of them the sprite goes back to state
	 * 20.
	 */
	private int stateCounter = 0;

	/**
	 * Per-level bonus tables indexed by dsSprite.shenshi, which must be 0 to 9 when it is not -1.
	 * For example, shenshi 3 adds 800 max HP and 430 attack.
	 */
	private int[] hpBonusTable={200, 400, 600, 800, 1000, 1300, 1700, 2200, 2750, 3350};
	private int[] spBonusTable={150, 300, 500, 700, 925, 1150, 1450, 1800, 2250, 2750};
	private int[] actBonusTable={80, 180, 305, 430, 580, 780, 1005, 1280, 1605, 1980};
	private int[] defBonusTable={10, 25, 40, 60, 85, 115, 150, 190, 235, 280};
	/**
	 * Crit and dodge bonuses are in percentage points, because Crit and MISS compare value*100
	 * against a roll from 1 to 10000.
	 */
	private float[] critBonusTable={0, 0, 0, 3, 7, 13, 20, 0, 0, 25};
	private float[] dodgeBonusTable={0, 0, 0, 2, 5, 9, 0, 13.5f, 18.5f, 23.5f};
	
	/**
	 * Writes each slot's item id, or 0 for an empty slot, followed by "·". Five slots with items
	 * 12 and 7 in slots 0 and 3 give "12·0·0·7·0·".
	 */
	public String getEquitToString(){
		String st="";
		for(int i=0;i<equipment.length;i++){
			if(equipment[i] == null){
				st += 0 + "·";
			}else{
				st += equipment[i].getId() + "·";
			}
		}
		return st;
	}
	
	public int getEquitSize(){
		int index = 0;
		for(int i=0;i<equipment.length;i++){
			if(equipment[i] != null){
				index++;
			}
		}
		return index;
	}

	/**
	 * Stores the id vector and rebuilds skills2 from it. Integer.parseInt throws
	 * NumberFormatException on any element that is not a number.
	 */
	public void setSkillObj(Vector vec){
		setSkill(vec);
		skills2 = new Skill[getSkill().size()];
		for(int i=0;i<skills2.length;i++){
			skills2[i] = new Skill(Integer.parseInt(getSkill().elementAt(i).toString()));
		}
	}
	
	/**
	 * Loads the NPC record for this id and the action data "act_"+actId. Id 36 gets job 1 and any
	 * other id gets job 2. pro is not assigned here; setProperty(String[]) can assign it.
	 */
	public PlayAttribute(int i) {
		readNpc((short)i);
		data = new MGActData("act_" + actId);
		System.out.println("name = " + name);
		visible=true;
		alwayShow=true;
		ready = true;
		fallen = false;
		if(i==36){
			job=1;
		}else{
			job=2;
		}
	}
		
	/**
	 * job comes from the character name and later limits what equipPosi allows. The skills vector
	 * holds skill ids as strings, the same form setSkillObj parses.
	 */
	public PlayAttribute(Property pro,int imgId, int imgId2, MGActData data,String name,Vector oldvec,GameItems[] equit) {
		equipment = equit;
		visible=true;
		alwayShow=true;
		this.name = name;
		ready = true;
		fallen = false;
		if(this.name.equals("花轻扬")){
			job=0;
		} else if(this.name.equals("花思语")){
			job=1;
		} else{
			job=2;
		}
		this.imgId = imgId;
		this.imgId2 = imgId2;
		setMGActData(data);
		this.pro = pro;
		setSkill(oldvec);
		skills2 = new Skill[getSkill().size()];
		for(int i=0;i<skills2.length;i++){
			skills2[i] = new Skill(Integer.parseInt(getSkill().elementAt(i).toString()));
		}
	}
	
	/**
	 * Sums rune bonuses over the equipped items. Each of other1 and other2 that equals zbid adds a
	 * flat amount: 50 for 91 and 95, 100 for 93, 1 for 92 and 94. A matched pair, where other1 is
	 * non-zero and equals other2, adds level*5, or 2 for 92 and 94. The pair check does not
	 * compare against zbid. For example, at level 10 an item with other1=other2=91 gives fuwen(91)
	 * = 50+50+50 = 150.
	 */
	public int fuwen(int zbid){
		int index = 0;
		for(int i=0;i<equipment.length;i++){
			if(equipment[i] != null){
				switch (zbid) {
				case 91:
					if(equipment[i].other1 == zbid)index+=50;
					if(equipment[i].other2 == zbid)index+=50;
					if((equipment[i].other1 != 0) 
						&& (equipment[i].other1 == equipment[i].other2)){
						index+=pro.getLv()*5;
					}
					break;
				case 92:
					if(equipment[i].other1 == zbid)index+=1;
					if(equipment[i].other2 == zbid)index+=1;
					if((equipment[i].other1 != 0) 
						&& (equipment[i].other1 == equipment[i].other2)){
						index+=2;
					}
					break;
				case 93:
					if(equipment[i].other1 == zbid)index+=100;
					if(equipment[i].other2 == zbid)index+=100;
					if((equipment[i].other1 != 0) 
						&& (equipment[i].other1 == equipment[i].other2)){
						index+=pro.getLv()*5;
					}
					break;
				case 94:
					if(equipment[i].other1 == zbid)index+=1;
					if(equipment[i].other2 == zbid)index+=1;
					if((equipment[i].other1 != 0) 
						&& (equipment[i].other1 == equipment[i].other2)){
						index+=2;
					}
					break;
				case 95:
					if(equipment[i].other1 == zbid)index+=50;
					if(equipment[i].other2 == zbid)index+=50;
					if((equipment[i].other1 != 0) 
						&& (equipment[i].other1 == equipment[i].other2)){
						index+=pro.getLv()*5;
					}
					break;
				default:
					break;
				}
			}
		}
		return index;
	}
	
	public void fuweny(int zbid){
	}

	/**
	 * Caps the result at getMaxHP(), which includes equipment. A negative num is passed through
	 * without a lower bound.
	 */
	public void addHp(int num){
		if((pro.getHp() + num)>getMaxHP()){
			pro.setHp(getMaxHP());
		}else{
			pro.setHp(pro.getHp() + num);
		}
	}

	public void addSp(int num){
		if((pro.getSp() + num)>getMaxSP()){
			pro.setSp(getMaxSP());
		}else{
			pro.setSp(pro.getSp() + num);
		}
	}

	/**
	 * Upper end of the attack range used in the collision methods. Each item's getAddMaxAct and
	 * the table bonus are added to both getACT_L and getACT_S, so the range shifts without
	 * widening.
	 */
	public int getACT_L() {
		int index = pro.getAct_L();
		for(int i=0;i<equipment.length;i++){
			if(equipment[i] != null){
				index += equipment[i].getAddMaxAct();
			}
		}
		if(name.equals("花轻扬") && dsSprite.shenshi!=-1){
			index += actBonusTable[dsSprite.shenshi];
		}
		return index + actExtra + fuwen(91);
	}

	/**
	 * Lower end of the attack range; the collision methods use it as the minimum random damage and
	 * as the base of the 30% bonus.
	 */
	public int getACT_S() {
		int index = pro.getAct_S();
		for(int i=0;i<equipment.length;i++){
			if(equipment[i] != null){
				index += equipment[i].getAddMaxAct();
			}
		}
		if(name.equals("花轻扬") && dsSprite.shenshi!=-1){
			index += actBonusTable[dsSprite.shenshi];
		}
		return index + actExtra + fuwen(91);
	}

	/**
	 * Magic gets no table bonus. The job-0 character also gets no equipment attack bonus here,
	 * while the others add getAddMaxAct from each item.
	 */
	public int getMagic_L() {
		int index = pro.getMagic_L();
		if(!name.equals("花轻扬")){
			for(int i=0;i<equipment.length;i++){
				if(equipment[i] != null){
					index += equipment[i].getAddMaxAct();
				}
			}
		}
		return index + actExtra + fuwen(91);
	}

	public int getMagic_S() {
		int index = pro.getMagic_S();
		if(!name.equals("花轻扬")){
			for(int i=0;i<equipment.length;i++){
				if(equipment[i] != null){
					index += equipment[i].getAddMaxAct();
				}
			}
		}
		return index + actExtra + fuwen(91);
	}
	
	public int getMaxHP(){
		int index = pro.getMaxHp();
		for(int i=0;i<equipment.length;i++){
			if(equipment[i] != null){
				index += equipment[i].getAddMaxHp();
			}
		}
		if(name.equals("花轻扬") && dsSprite.shenshi!=-1){
			index += hpBonusTable[dsSprite.shenshi];
		}
		return index + hpExtra + fuwen(93);
	}
	
	/**
	 * Max SP has no rune term, unlike the other stat getters.
	 */
	public int getMaxSP(){
		int index = pro.getMaxSp();
		for(int i=0;i<equipment.length;i++){
			if(equipment[i] != null){
				index += equipment[i].getAddMaxSp();
			}
		}
		if(name.equals("花轻扬") && dsSprite.shenshi!=-1){
			index += spBonusTable[dsSprite.shenshi];
		}
		return index + spExtra;
	}
	
	public int getDEFE(){
		int index = pro.getDefence();
		for(int i=0;i<equipment.length;i++){
			if(equipment[i] != null){
				index += equipment[i].getAddDef();
			}
		}	
		if(name.equals("花轻扬") && dsSprite.shenshi!=-1){
			index += defBonusTable[dsSprite.shenshi];
		}
		return index + defExtra + fuwen(95);
	}
	
	/**
	 * Cuts the percentage down to two decimals: 12.347 becomes 1234.7, then 1234 as an int, then
	 * 12.34.
	 */
	public float getCrit(){
		float index = pro.getCrit();
		for(int i=0;i<equipment.length;i++){
			if(equipment[i] != null){
				index += equipment[i].getAddCrit();
			}
		}
		if(name.equals("花轻扬") && dsSprite.shenshi!=-1){
			index += critBonusTable[dsSprite.shenshi];
		}
		return (int)((index + critExtra + fuwen(94))*100f)/100f;
	}
	
	public float getMiss(){
		float index = pro.getDuck();
		for(int i=0;i<equipment.length;i++){
			if(equipment[i] != null){
				index += equipment[i].getAddDuck();
			}
		}
		if(name.equals("花轻扬") && dsSprite.shenshi!=-1){
			index += dodgeBonusTable[dsSprite.shenshi];
		}
		return (int)((index + dodgeExtra + fuwen(92))*100f)/100f;
	}
	
	/**
	 * Succeeds when a roll from 1 to 10000 is at most dodge*100; with dodge 12.5 that is any roll
	 * up to 1250. A dodge queues a HarmNum marker at the given point.
	 */
	public boolean MISS(int x,int y){
		if(MGWorld.getRandomNumber(1, 10000)<=getMiss()*100){
			GameBattle.harmNums.addElement(new HarmNum(x, y));
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Uses the same 1 to 10000 roll scale as MISS, applied to getCrit().
	 */
	public int Crit(){//1为普通，2为暴击
		if(MGWorld.getRandomNumber(1, 10000)<=getCrit()*100){
			return 2;
		}
		return 1;
	}
	
	/**
	 * Turns skills2 back into a vector of id strings, the form setSkillObj reads.
	 */
	public Vector getNewSkill(){
		Vector vec = new Vector();
		for(int i=0;i<skills2.length;i++){
			vec.addElement(String.valueOf(skills2[i].id));
		}
		return vec;
	}
	
	public void setPosition(int x, int y) {
		this.X = x;
		this.Y = y;
	}

	/**
	 * The level check comes first and returns its message. useObj 0 can be worn by any job, and 1,
	 * 2 and 3 need job 0, 1 and 2. A displaced item goes back into dsWorld.bags. A useObj outside
	 * 0 to 3 returns null and equips nothing.
	 */
	public String equipPosi(GameItems item){
		String tips = null;
		GameItems old;
		if(item.getNeedLv()>pro.getLv())return "等级不够";
		else{
			switch (item.getUseObj()) {
			case 0:
				old = equipment[item.getEquitPosition()];
				equipment[item.getEquitPosition()] = item;
				if(old != null){//放回背包
					dsWorld.bags.addItem(old);
				}
				tips = "装备完成";
				break;
			case 1:
				if(this.job == 0){
					old = equipment[item.getEquitPosition()];
					equipment[item.getEquitPosition()] = item;
					if(old != null){//放回背包
						dsWorld.bags.addItem(old);
					}
					tips = "装备完成";
				}else{
					tips = "花轻扬专用";
				}
				break;
			case 2:
				if(this.job == 1){
					old = equipment[item.getEquitPosition()];
					equipment[item.getEquitPosition()] = item;
					if(old != null){//放回背包
						dsWorld.bags.addItem(old);
					}
					tips = "装备完成";
				}else{
					tips = "花思语专用";
				}
				break;
			case 3:
				if(this.job == 2){
					old = equipment[item.getEquitPosition()];
					equipment[item.getEquitPosition()] = item;
					if(old != null){//放回背包
						dsWorld.bags.addItem(old);
					}
					tips = "装备完成";
				}else{
					tips = "蓝泪儿专用";
				}
				break;
			}
		}
		return tips;
	}
	
	/**
	 * Taking off an item can lower the maximums, so current HP and SP are capped again. The
	 * capping runs even when the slot was already empty.
	 */
	public void unload(int index) {
		if(equipment[index] != null){
			dsWorld.bags.addItem(equipment[index]);
			equipment[index] = null;
		}
		if(pro.getHp() > getMaxHP()){
			pro.setHp(getMaxHP());
		}
		if(pro.getSp() > getMaxSP()){
			pro.setSp(getMaxSP());
		}
	}
	

	public void changeState(int level, boolean now) {
		changeFrameList(level, now);
	}

	public void dispose() {
	}

	/**
	 * Each target's effect is drawn by moving the one shared skillSprite to that target's position
	 * and drawing it there. isOverlay only decides whether the effects are drawn before or after
	 * this sprite.
	 */
	public void drawSprite(Graphics g, boolean isLeft) {
		if(!isOverlay){
			paint2(g, imgId, imgId2);
			if (showEffect) {
				for (int order = 0; order < battle.skillSpritePos.length; order++) {
					battle.skillSprite.X = battle.skillSpritePos[order][0];
					battle.skillSprite.Y = battle.skillSpritePos[order][1];
					battle.skillSprite.drawSprite(g, true);
				}
			} 
		}else{
			if (showEffect) {
				for (int order = 0; order < battle.skillSpritePos.length; order++) {
					battle.skillSprite.X = battle.skillSpritePos[order][0];
					battle.skillSprite.Y = battle.skillSpritePos[order][1];
					battle.skillSprite.drawSprite(g, true);
				}
			}
			paint2(g, imgId, imgId2);
		}
	}

	public void killHP(int spareHP, int spareX, int spareY, int spareSum2) {
	}

	public void procDeadEvent() {
	}

	/**
	 * State 14 is the hit reaction set by collision(PlayAttribute). The second animation-end
	 * status in that state returns the sprite to state 20 and resets the counter.
	 */
	public void runState(int status) {
		runCode = (byte) status;
		if (showEffect)battle.skillSprite.Run();
		if (state == 14) {
			if (status == -1) {
				stateCounter += 1;
			}
			if (stateCounter == 2) {
				changeState(20, true);
				stateCounter = 0;
			}
		}
	}
	
	/**
	 * Skill id 70 is the play0 self-target skill that fills buffs with 7.
	 */
	public boolean skillType0(int i){
		if(skills2[i].id == 70){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Skill id 58 is the play1 self-target skill that fills buffs with 6.
	 */
	public boolean skillType1(int i){
		if(skills2[i].id == 58){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Ids 41 to 48 are the play2 skills that target battle.activePlayer.
	 */
	public boolean skillType2(int i){
		switch (skills2[i].id) {
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
			return true;
		}
		return false;
	}
	
	/**
	 * The battle is stored here so that the play methods, SkillBattle and drawSprite can use it
	 * later. SumID 0 only sets animState 10 for a plain attack; SumID 2 does nothing.
	 */
	public void ActGai(int SumID,int SkillID,GameBattle battle){
		this.battle = battle;
		switch (SumID) {
		case 0:
			animState = 10;
			break;
		case 1:
			switch(battle.actorIndex){
			case 0:
				play0(SkillID);
				break;
			case 1:
				play1(SkillID);
				break;
			case 2:
				play2(SkillID);
				break;
			}
			break;
		case 2:
			break;
		}
	}
	
	/**
	 * targets becomes the same array object as battle.targetIndices. Each effect position is the
	 * target NPC's position plus (x, y).
	 */
	public void panDuan(int index1,int index2,int x,int y){
		int aTemIndex;
		targets = battle.targetIndices;
		battle.skillSpritePos = new int[targets.length][2];
		for(int i=0;i<targets.length;i++){
			aTemIndex = targets[i];
			battle.skillSpritePos[i][0] = x+(int)battle.npcs[aTemIndex].X;
			battle.skillSpritePos[i][1] = y+(int)battle.npcs[aTemIndex].Y;
		}
	}
	
	/**
	 * Every case sets the animation, arms the skill sprite, fills targets and positions, and sizes
	 * buffs with zbuff2 before any buff call reads buffs.length.
	 */
	public void play0(int i){
		switch (skills2[i].id) {
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
			animState = 23;
			useSkill = battle.skillSprite.change(skills2[i].id); 
			panDuan(battle.activeNpc,2,0,0);
			zbuff2(targets.length);
			break;
		case 16:
			animState = 23;
			useSkill = battle.skillSprite.change(skills2[i].id); 
			panDuan(battle.activeNpc,1,0,0);
			zbuff2(targets.length);
			buffs = battle.skillSprite.buff(buffs.length, skills2[i].id, 4);
			break;
		case 22:
			hitAll = true;
			animState = 23;
			useSkill = battle.skillSprite.change(skills2[i].id);
			panDuan(battle.activeNpc,3,0,0);
			zbuff2(targets.length);
			buffs = battle.skillSprite.buff(buffs.length, skills2[i].id, -1);
			break;
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
			animState = 24;
			useSkill = battle.skillSprite.change(skills2[i].id); 
			panDuan(battle.activeNpc,2,0,0);
			zbuff2(targets.length);
			buffs = battle.skillSprite.buff(buffs.length, skills2[i].id, 1);
			break;
		case 36:
		case 37:
		case 38:
		case 39:
			animState = 23;
			useSkill = battle.skillSprite.change(skills2[i].id); 
			panDuan(battle.activeNpc,3,0,0);
			zbuff2(targets.length);
			buffs = battle.skillSprite.buff(buffs.length, skills2[i].id, 0);
			break;
		case 49:
			animState = 23;
			useSkill = battle.skillSprite.change(skills2[i].id); 
			panDuan(battle.activeNpc,1,0,0);
			zbuff2(targets.length);
			buffs = battle.skillSprite.buff(buffs.length, skills2[i].id, -1);
			hitAll = true;
			break;
		// Self skill: zbuff2 runs before targets[0] is set, because it only needs the length. Flag
		// 7 is the one-time 30% attack bonus that the collision methods consume.
		case 70:
			animState = 24;
			useSkill = battle.skillSprite.change(skills2[i].id);
			targets = new int[1];
			zbuff2(targets.length);
			targets[0] = battle.activePlayer;
			battle.skillSpritePos = new int[1][2];
			battle.skillSpritePos[0][0] = (int)battle.players[battle.activePlayer].X-10;
			battle.skillSpritePos[0][1] = (int)battle.players[battle.activePlayer].Y+5;
			for(int j=0;j<buffs.length;j++){
				buffs[j] = 7;
			}
			break;
		}
		// The SP and pow cost is taken after the switch, even for a skill id that no case matched.
		pro.setSp(pro.getSp() - skills2[i].getSp());
		pro.addPow(-1*skills2[i].getPow());
	}
	
	/**
	 * Resets buffs to one -1 entry per target, so nothing is applied unless a later call
	 * overwrites an entry.
	 */
	public void zbuff2(int lengthi){
		buffs = new int[lengthi];
		for (int j = 0; j < buffs.length; j++) {
			buffs[j] = -1;
		}
	}
	
	/**
	 * Sets the flag on each target when a roll below 101 is less than the skill's getArg, so
	 * getArg acts as a percentage chance.
	 */
	public void zbuff(int i,int flag){
		for (int j = 0; j < targets.length; j++) {
			if(MGWorld.getRandomNumber(1,101)<skills2[i].getArg()){
				battle.npcs[targets[j]].flags[flag] = true;
			}
		}
	}
	
	/**
	 * isOverlay is reset on each call, so only skill 21 draws its effect beneath the character.
	 */
	public void play1(int i){
		isOverlay = false;
		switch (skills2[i].id) {
		case 20:
			animState = 35;
			useSkill = battle.skillSprite.change(skills2[i].id);
			panDuan(battle.activeNpc,1,-15,0);
			zbuff2(targets.length);
			buffs = battle.skillSprite.buff(buffs.length, skills2[i].id, 3);
			break;
		case 21:
			isOverlay = true;
			animState = 36;
			useSkill = battle.skillSprite.change(skills2[i].id);
			panDuan(battle.activeNpc,1,-10,8);
			zbuff2(targets.length);
			// Skill 21 replaces the first effect position with this sprite's own position, offset
			// by -10 and +8.
			battle.skillSpritePos[0][0] = (int)X-10;
			battle.skillSpritePos[0][1] = (int)Y+8;
			buffs = battle.skillSprite.buff(buffs.length, skills2[i].id, 2);
			showEffect = true;
			break;
		case 54:
			animState = 23;
			useSkill = battle.skillSprite.change(skills2[i].id);
			// Cases 54 to 69 keep targets and battle.skillSpritePos from earlier calls and size
			// buffs to a single entry.
			zbuff2(1);
			break;
		case 55:
			animState = 24;
			useSkill = battle.skillSprite.change(skills2[i].id);
			zbuff2(1);
			break;
		case 56:
			animState = 25;
			useSkill = battle.skillSprite.change(skills2[i].id);
			zbuff2(1);
			break;
		case 57:
			animState = 26;
			useSkill = battle.skillSprite.change(skills2[i].id);
			zbuff2(1);
			break;
		case 58:
			animState = 27;
			useSkill = battle.skillSprite.change(skills2[i].id);
			targets = new int[1];
			zbuff2(targets.length);
			targets[0] = battle.activePlayer;
			battle.skillSpritePos = new int[1][2];
			battle.skillSpritePos[0][0] = (int)battle.players[battle.activePlayer].X-10;
			battle.skillSpritePos[0][1] = (int)battle.players[battle.activePlayer].Y;
			for(int j=0;j<buffs.length;j++){
				buffs[j] = 6;
			}
			break;
		case 59:
		case 60:
			animState = 28;
			useSkill = battle.skillSprite.change(skills2[i].id);
			zbuff2(1);
			buffs = battle.skillSprite.buff(buffs.length, skills2[i].id, 1);
			break;
		case 61:
		case 62:
			animState = 29;
			useSkill = battle.skillSprite.change(skills2[i].id);
			zbuff2(1);
			buffs = battle.skillSprite.buff(buffs.length, skills2[i].id, 1);
			break;
		case 63:
			animState = 30;
			useSkill = battle.skillSprite.change(skills2[i].id);
			zbuff2(1);
			buffs = battle.skillSprite.buff(buffs.length, skills2[i].id, 4);
			break;
		case 64:
			animState = 31;
			useSkill = battle.skillSprite.change(skills2[i].id);
			zbuff2(1);
			buffs = battle.skillSprite.buff(buffs.length, skills2[i].id, 4);
			break;
		case 65:
			animState = 32;
			useSkill = battle.skillSprite.change(skills2[i].id);
			zbuff2(1);
			buffs = battle.skillSprite.buff(buffs.length, skills2[i].id, 4);
			break;
		case 66:
			animState = 33;
			useSkill = battle.skillSprite.change(skills2[i].id);
			zbuff2(1);
			buffs = battle.skillSprite.buff(buffs.length, skills2[i].id, 4);
			break;
		case 67:
		case 68:
		case 69:
			animState = 34;
			useSkill = battle.skillSprite.change(skills2[i].id);
			zbuff2(1);
			buffs = battle.skillSprite.buff(buffs.length, skills2[i].id, 0);
			break;
		}
		pro.setSp(pro.getSp() - skills2[i].getSp());
		pro.addPow(-1*skills2[i].getPow());
	}
	
	/**
	 * Cases 41 to 48 act on battle.activePlayer alone. Skill 47 clears that player's status flags
	 * 0 to 4, and skill 48 queues flag 8 for it.
	 */
	public void play2(int i){
		switch (skills2[i].id) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			animState = 24;
			useSkill = battle.skillSprite.change(skills2[i].id);
			panDuan(battle.activeNpc,3,0,0);
			zbuff2(targets.length);
			break;
		case 6:
		case 7:
		case 8:
			animState = 24;
			useSkill = battle.skillSprite.change(skills2[i].id);
			panDuan(battle.activeNpc,1,0,0);
			zbuff2(targets.length);
			hitAll = true;
			break;
		case 9:
			animState = 24;
			useSkill = battle.skillSprite.change(skills2[i].id);
			panDuan(battle.activeNpc,1,0,0);
			zbuff2(targets.length);
			hitAll = true;
			break;
		case 10:
			animState = 25;
			useSkill = battle.skillSprite.change(skills2[i].id);
			panDuan(battle.activeNpc,3,0,0);
			zbuff2(targets.length);
			hitAll = true;
			break;
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
			animState = 23;
			useSkill = battle.skillSprite.change(skills2[i].id); 
			panDuan(battle.activeNpc,3,0,0);
			zbuff2(targets.length);
			break;
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
			animState = 23;
			useSkill = battle.skillSprite.change(skills2[i].id);
			targets = new int[1];
			zbuff2(targets.length);
			targets[0] = battle.activePlayer;
			battle.skillSpritePos = new int[1][2];
			battle.skillSpritePos[0][0] = (int)battle.players[battle.activePlayer].X-10;
			battle.skillSpritePos[0][1] = (int)battle.players[battle.activePlayer].Y+5;
			break;
		case 47:
			animState = 23;
			useSkill = battle.skillSprite.change(skills2[i].id);
			targets = new int[1];
			zbuff2(targets.length);
			targets[0] = battle.activePlayer;
			battle.skillSpritePos = new int[1][2];
			battle.skillSpritePos[0][0] = (int)battle.players[battle.activePlayer].X-10;
			battle.skillSpritePos[0][1] = (int)battle.players[battle.activePlayer].Y+5;
			for(int j=0;j<5;j++){
				battle.players[targets[0]].statusFlags[j] = false;
			}
			break;
		case 48:
			animState = 23;
			useSkill = battle.skillSprite.change(skills2[i].id); 
			targets = new int[1];
			zbuff2(targets.length);
			targets[0] = battle.activePlayer;
			battle.skillSpritePos = new int[1][2];
			battle.skillSpritePos[0][0] = (int)battle.players[battle.activePlayer].X-10;
			battle.skillSpritePos[0][1] = (int)battle.players[battle.activePlayer].Y;
			buffs[0] = 8;
			break;
		}
		pro.setSp(pro.getSp() - skills2[i].getSp());
		pro.addPow(-1*skills2[i].getPow());
	}

	/**
	 * Plain attack over several calls. Step 0 waits 120 ms and then starts state 21. Step 1 saves
	 * the position and jumps to the midpoint; for example X=200 and np.X=60 give |140|/2+60+30 =
	 * 160. Step 2 stands beside the NPC and, after 50 ms, plays animState. Step 3 checks the hit
	 * until the animation ends. Steps 4 and 5 return to the start. A dead target sends the battle
	 * to state 11 with resumeState 12; otherwise it goes to state 12.
	 */
	public void puTonBattle(Npc np){
		switch (battleStep) {
		case 0://初始化
			waiting = true;
			if(time1(120, 0)){
				changeState(21, true);
				battleStep++;
			}
			break;
		case 1://记住当前坐标（回退用）
			savedX = (int)this.X;
			savedY = (int)this.Y;
			battleX = (int)(Math.abs(X-np.X)/2+np.X + 30);
			battleY = (int)((Y-np.Y)/2 + np.Y);
			setPosition(battleX,battleY);
			battleStep++;
			break;
		case 2:
			setPosition((int)np.X+np.width,(int)np.Y);
			if(time1(50, 0)){
				changeState(animState, true);
				battleStep++;
			}
			break;
		case 3://操作
			if(runCode==-1){
				changeState(22, true);
				battleStep++;
			}else{
				collision(np);
			}
			break;	
		case 4://爆炸结束移动回原来的坐标
			setPosition(battleX,battleY);
			battleStep++;
			break;
		case 5:
			setPosition(savedX,savedY);
			changeState(20, true);
			battleStep = 0;
			if (np.pro.getHp() <= 0) {
				battle.resumeState = 12;
				battle.changeState((byte) 11);
			} else {
				battle.changeState((byte) 12);
			}
			break;
		}
	}

	/**
	 * When useSkill is false, the call goes to the plain attack, and buffs[0] is set on the active
	 * NPC on every such call. Otherwise steps 0 to 3 play the cast animation, run the effect until
	 * the skill sprite finishes, then apply buffs and pick the next battle state.
	 */
	public void SkillBattle(Npc[] allBunp){
		int remove;
		if(!useSkill){
			puTonBattle(allBunp[battle.activeNpc]);
			if(buffs != null && buffs[0] != -1){
				battle.npcs[battle.activeNpc].flags[buffs[0]] = true;
			}
		}else{
			switch (battleStep) {
			case 0://初始化
				waiting = true;
				if(time1(120, 0)){
					changeState(animState, true);
					battleStep = 1;
				}
				break;
			case 1://冲入攻击动播放完毕
				if(runCode==-1){
					changeState(20, true);
					showEffect = true;
					battleStep = 2;
				}
				break;
			case 2:
				// battle.skillType false means targets index battle.npcs, so hits are checked
				// here; support skills skip collision.
				if(!battle.skillType){
					if(!hitAll){
						battle.skillSprite.npcCoiis();
					}else{
						battle.skillSprite.collide(skills2[battle.skillMenu.skillIndex].id,this);
					}
				}
				if(battle.skillSprite.finished){
					hitAll = false;
					System.out.println("over..........");
					showEffect = false;
					battleStep = 3;
					/** 回复激活玩家属性 **/
					if(battle.skillType){
						// A support skill heals its targets once it finishes. Ids 48 and 70, and
						// any skill whose getArg is 100 or 0, do not heal.
						if(skills2[battle.skillMenu.skillIndex].id != 48 && skills2[battle.skillMenu.skillIndex].id != 70){
							if(skills2[battle.skillMenu.skillIndex].getArg() != 100 && skills2[battle.skillMenu.skillIndex].getArg() != 0){
								huzhuSk();//群体回复
							}
						}
					}
				}
				break;
			case 3://爆炸结束
				battleStep = 0;
				/** 状态结束，施加给enp **/
				if(battle.skillType){
					for(int i=0;i<targets.length;i++){
						if(buffs[i] != -1){
							battle.players[targets[i]].statusFlags[buffs[i]] = true;
						}
					}
				}else{
					for(int i=0;i<targets.length;i++){
						if(buffs[i] != -1){
							battle.npcs[targets[i]].flags[buffs[i]] = true;
						}
					}
				}
				/** 判断enp状态 **/
				remove = 0;
				// Only enemy targets are checked for death; any target at 0 HP or below routes
				// through battle state 11.
				if(!battle.skillType){
					for(int i=0;i<targets.length;i++){
						if(battle.npcs[targets[i]].pro.getHp() <= 0){
							remove = 1;
							break;
						}
					}
				}
				if(remove == 1){//一个死掉
					battle.resumeState = 12;
					battle.changeState((byte) 11);
				}else{
					battle.changeState((byte) 12);
				}
				break;
			}
		}
	}
	
	
	/**
	 * Heal = skill magic + getArg percent of the target's max HP. For example, magic 50, arg 20
	 * and max HP 1000 give 50+200 = 250, capped at the maximum. The number is shown 70 pixels
	 * above the target's effect position.
	 */
	public void huzhuSk() {
		int addHp;
		for(int i=0;i<targets.length;i++){
			addHp = skills2[battle.skillMenu.skillIndex].getMagic() + (int)(skills2[battle.skillMenu.skillIndex].getArg()/100f*battle.players[targets[i]].getMaxHP());
			GameBattle.harmNums.addElement(new HarmNum(addHp, battle.skillSpritePos[i][0], battle.skillSpritePos[i][1]-70 , 0));
			if ((battle.players[targets[i]].pro.getHp()+addHp) > battle.players[targets[i]].getMaxHP()) {
				battle.players[targets[i]].pro.setHp(battle.players[targets[i]].getMaxHP());
			} else {
				battle.players[targets[i]].pro.setHp(battle.players[targets[i]].pro.getHp()+addHp);
			}
		}
	}

	/**
	 * alreadyAciont stops this attack from landing more than once. Damage is a random value
	 * between getACT_S() and getACT_L(), both raised by any 7-flag bonus. A critical hit doubles
	 * it with a shift, and flag 3 halves it. No defence is subtracted against an NPC. A hit puts
	 * the NPC into state 15.
	 */
	public void collision(Npc np) {//player攻击npc
		if (!alreadyAciont) {
			if (collisionWith(np, 2, 1, 0, false, -1, -1)) {
				alreadyAciont = true;
				if(!np.MISS((int)np.X,(int)(np.Y-70))){
					int EQAct = 0;
					if (statusFlags[7]) {
						EQAct = (int) (getACT_S() * 0.3);
						statusFlags[7] = false;
					}
					int aRandom = MGWorld.getRandomNumber(getACT_S()+ EQAct, getACT_L()+ EQAct);//计算随机值
					int harmHP;
					if (Crit() == 1) {
						harmHP = aRandom;
						if (statusFlags[3]) {
							harmHP /= 2;
						}
						GameBattle.harmNums.addElement(new HarmNum(harmHP, (int)np.X, (int)(np.Y-70) , 1));
					}else{							
						harmHP = aRandom << 1;
						if (statusFlags[3]) {
							harmHP /= 2;
						}
						GameBattle.harmNums.addElement(new HarmNum(harmHP, (int)np.X, (int)(np.Y-70), 2));
					}
					np.pro.setHp(np.pro.getHp() - harmHP);
					np.changeState(15, true);
				}
			}
		} 
	}
	
	/**
	 * Unlike the NPC version, this subtracts the target's base pro.getDefence(), not getDEFE(). If
	 * damage is not above the defence, a random 1 to 5 is dealt instead. For example, a raw 120
	 * crit becomes 240, halved to 120 under flag 3, and against defence 150 becomes 1 to 5. The
	 * target gains 20 pow and enters state 14. Returns true only when a hit lands.
	 */
	public boolean collision(PlayAttribute pa) {
		if (!alreadyAciont) {
			if (collisionWith(pa, 0, 0, 0, false, -1, -1)) {
				alreadyAciont = true;
				if(!pa.MISS((int)pa.X,(int)(pa.Y-70))){
					int EQAct = 0;
					if (statusFlags[7]) {
						EQAct = (int) (getACT_S() * 0.3);//攻击的30%
						statusFlags[7] = false;
					}
					int aRandom = MGWorld.getRandomNumber(getACT_S()+ EQAct, getACT_L()+ EQAct);//计算随机值
					int aHarmhp = 0;	
					if (Crit() == 1) {//打击
						aHarmhp = aRandom;
						if (statusFlags[3]) {
							aHarmhp /= 2;
						}
						if(aHarmhp <= pa.pro.getDefence()){
							aHarmhp = MGWorld.getRandomNumber(1, 5);
						}else{
							aHarmhp -= pa.pro.getDefence();
						}
						GameBattle.harmNums.addElement(new HarmNum(aHarmhp, (int)pa.X, (int)(pa.Y-70) , 1));
					} else {//暴击
						aHarmhp = aRandom << 1;
						if (statusFlags[3]) {
							aHarmhp /= 2;
						}
						if(aHarmhp <= pa.pro.getDefence()){
							aHarmhp = MGWorld.getRandomNumber(1, 5);
						}else{
							aHarmhp -= pa.pro.getDefence();
						}
						GameBattle.harmNums.addElement(new HarmNum(aHarmhp, (int)pa.X, (int)(pa.Y-70) , 2));
					}
					pa.pro.setHp(pa.pro.getHp() - aHarmhp);
					pa.pro.addPow(20);
					pa.changeState(14, true);
					return true;
				}
			}
		} 
		return false;
	}
	
	public void setProperty(){
		
	}
	
	/**
	 * Replaces pro, so every stat getter and the HP/SP methods read from the new Property.
	 */
	public void setProperty(String[] aa) {
		pro = new Property(aa);
	}
	
	/**
	 * The first call starts the timer. A later call returns true once msec milliseconds have
	 * passed and stops the timer, so the next call starts a new wait. Slot 0 is shared by
	 * puTonBattle steps 0 and 2 and SkillBattle step 0, which never run at the same time.
	 */
	public boolean time1(int msec, int indexOfTimer) {
		if (!timerRunning[indexOfTimer]) {
			timestamps[indexOfTimer] = System.currentTimeMillis();
			timerRunning[indexOfTimer] = true;
		}
		if ((System.currentTimeMillis() - timestamps[indexOfTimer]) >= msec) {
			timerRunning[indexOfTimer] = false;
			return true;
		} else {
			return false;
		}
	}

}

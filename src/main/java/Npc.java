/*
 * Drives one battle enemy sprite, with its stats kept in a Property set to the enemy growth curve.
 * A battle controller assigns an attack through ActGai, which must run before NpcBat (melee) or
 * NpcSkillBat (skill) is ticked once per frame. Both routines are step machines sharing the step
 * field. They wait on time1 and move on when runState records that an animation has ended (lastRun
 * of -1). On finishing they apply damage or status flags to the battle's players, then switch the
 * battle to state 16, or to 19 with resumeState 16 when a checked player has no HP left.
 */
import MG.Engin.J2ME.MGActData;
import MG.Engin.J2ME.MGSprite;
import MG.Engin.J2ME.MGWorld;

import javax.microedition.lcdui.Graphics;

public class Npc extends MGSprite {

	//Npc
	boolean initialized;
	boolean ready;
	/**
	 * Combat stats read by MISS, Crit, the damage rolls in collision and the HP checks that end an
	 * attack.
	 */
	public Property pro;
	int dropItemId;
    int triggerChance;
    boolean engaged;
	int dropChance;
	
	int[] counters = new int[5];
	/**
	 * One entry per skill target, parallel to targetIndices: the status flag index to set on that
	 * player, or -1 for none.
	 */
	private int[] buffIndexes;
	
	
	//Battle related
	private byte attackState;
	private GameBattle battle;
	int[] targetIndices;
	private boolean showEffect;
	
	Skill skill;
	boolean[] flags = new boolean[5];
	/**
	 * Current stage of NpcBat or NpcSkillBat; both set it back to 0 when they hand control back to
	 * the battle.
	 */
	private int step = 0;
	
	//Position
	private int homeX, homeY;
	/**
	 * Melee path points: home is where the enemy stood before attacking, target is the halfway
	 * point it passes through on the way out and back.
	 */
	private int targetX, targetY;
	
	//State and timers
	private long[] timers = new long[1];
	private boolean[] timerActive = new boolean[timers.length];
	private int stateCounter = 0;
	/**
	 * Last code passed to runState; the step machines read -1 as the current animation having
	 * finished.
	 */
	private byte lastRun;
	

	
	public Npc(int npcType, int level, int skillId, int triggerChance, int dropItemId, int dropChance, boolean allowRun) {
		this.dropItemId = dropItemId;
		this.dropChance = dropChance;
		
		if (skillId != 0) this.skill = new Skill(skillId);	
		this.triggerChance = triggerChance;

		// Runs before the next lines because they read actId and pro.
		readNpc((short) npcType);
		
		data = new MGActData("act_" + actId);
		visible = true;
		alwayShow = true;

		pro.setAllowRun(allowRun);
		// eTN 3 selects the enemy branch of Property.setLv, and true refills HP and SP.
		pro.setLv(level, 3, true);

		initialized = true;
		ready = false;
	}
	
	public void setPosition(int x, int y) {
		this.X = x;
		this.Y = y;		
	}
	
	public void changeState(int s,boolean f) {
		changeFrameList(s,f);
	}
	
	public void dispose() {
		
	}

	public void drawSprite(Graphics g, boolean b) {
		paint2(g, this.imgId, this.imgId2);
		// While a skill effect is showing, the shared skill sprite is drawn once at each target
		// position that panDuan computed.
		if(showEffect) {
			  for(int n = 0; n<battle.skillSpritePos.length; n++) {
				  battle.skillSprite.X = battle.skillSpritePos[n][0];
                  battle.skillSprite.Y = battle.skillSpritePos[n][1];
                  battle.skillSprite.drawSprite(g, true);
			  }
		  }
	}

	public void killHP(int r, int eX, int eY, int pX) {
		
	}

	public void procDeadEvent() {
		
	}

	public void runState(int lastCode) {
		if (showEffect)
			battle.skillSprite.Run();
		this.lastRun = (byte) lastCode;

		// State 15 is the hit reaction set by collision(Npc); once its animation has reported -1
		// twice, the sprite goes back to state 20 and the count restarts.
		if (this.state == 15) {
			if (lastCode == -1) stateCounter++;
			if (stateCounter == 2) {
				changeState(20, true);
				stateCounter = 0;
			}
		}
	}
	
	public boolean MISS(int gX, int gY) {
		// Duck is truncated to a whole percent and scaled against a 1 to 10000 roll: duck 7.8
		// gives (780 / 100) x 100 = 700, so about 7 in 100 attacks miss. A miss pushes a
		// two-argument HarmNum at (gX, gY).
		if(MGWorld.getRandomNumber(1, 10000)<=((int) (pro.getDuck()*100)/100)*100) {
			GameBattle.harmNums.addElement(new HarmNum(gX, gY));
			return true;
		}else {
			return false;
		}
	}
	public int Crit() {
		// Same threshold as MISS but using crit; the result is a damage multiplier, 2 on success
		// and 1 otherwise.
		if(MGWorld.getRandomNumber(1, 10000)<=((int) (pro.getCrit()*100)/100)*100) {
			return 2;
		}else
		return 1;
	}
	
	public void panDuan(int npc, int j, int cx, int cy) {
		targetIndices = battle.targetIndices;
		
		for(int s = 0; s<battle.targetIndices.length; s++) {
			System.out.println(battle.targetIndices[s] + ":人物下标");
		}
		// Each effect position is the target player's position plus the (cx, cy) offset; ActGai
		// passes 0, 0.
		battle.skillSpritePos = new int[targetIndices.length][2];
		for( int i = 0 ; i != targetIndices.length; i++) {
			battle.skillSpritePos[i][0] =  cx + (int) battle.players[targetIndices[i]].X;
			battle.skillSpritePos[i][1] =  cy + (int) battle.players[targetIndices[i]].Y;
		}

	}
	
	public void zbuff2(int targets) {
		// Sizes buffIndexes to the target count and marks every slot -1, meaning no status to
		// apply.
		buffIndexes = new int[targets];
		for(int i = 0; i<buffIndexes.length; i++) {
			buffIndexes[i] = -1;
		}	
	}
	
	public void ActGai(int kind, GameBattle bat) {
		this.battle = bat;
		step = 0;
		switch(kind) {
		case 0:
			attackState = 11;
			break;
		case 1:
			// Skill attack: panDuan must run before zbuff2, because zbuff2 sizes buffIndexes from
			// the targetIndices that panDuan copies from the battle.
			battle.npcactnum(skill.getActionSize());
			showEffect = false;
			this.attackState = 23;
			//目标特效坐标计算
			this.panDuan(battle.activeNpc, skill.getActionSize() + 1, 0, 0);
			//人物的技能特效切换
			this.battle.skillSprite.change(skill.id);
			//buff状态判定
			this.zbuff2( this.targetIndices.length);
			// The skill sprite's buff result replaces the -1 array, giving one status index or -1
			// per target.
			buffIndexes = this.battle.skillSprite.buff(buffIndexes.length, skill.id, 1);
		default:
			break;
		}		
	}
	
	public void NpcSkillBat() {	
		switch(step) {
		case 0:
			engaged = true;
			// Waits 120 ms, then plays the cast animation in state 23.
			if (time1(120, 0)) {
				changeState(23,true);
				step++;
				break;
			}
			break;
		case 1:
			// Holds until runState reports that the cast animation finished, then idles in state
			// 20 and starts drawing the skill effect.
			if(this.lastRun == -1) {
				changeState(20,true);
				showEffect = true;
				step++;
				break;
			}
			break;
		case 2:
			if (battle.skillSprite.lastEvent != -1) {
				battle.skillSprite.playCoiis();
            }

			// Moves to the result step only once the effect sprite reports finished.
			if (battle.skillSprite.finished) {
               	step = 3;
               	break;
            }
			
			break;
		case 3: //判断命中状态
			boolean isDead = false;
			// Index i pairs targetIndices[i] with buffIndexes[i]; any target at 0 HP or less sends
			// the battle through state 19.
			for(int i = 0; i<targetIndices.length; i++) {
				if(buffIndexes[i] != -1)
					this.battle.players[this.targetIndices[i]].statusFlags[this.buffIndexes[i]] = true;
				if (this.battle.players[this.targetIndices[i]].pro.getHp() <= 0)
					isDead = true;
				}
                if (isDead) {
                    battle.resumeState = 16;
                    battle.changeState((byte) 19);
                    step = 0;
                    showEffect = false;
                } else {
                    step = 0;
                    showEffect = false;
                    battle.changeState((byte) 16);
                }
                break;
          }
	}
	
	public void NpcBat(GameBattle bat, PlayAttribute pa) {
        switch (step) {
            case 0:
            	engaged = true;
                if (time1(120, 0)) {
                    changeState(21, true);
                    step++;
                }
                break;
            case 1:
                homeX = (int) X;
                homeY = (int) Y;
                // Halfway point horizontally plus 30: from X 100 toward a player at 300 it is 100
                // + 100 + 30 = 230. Y is the plain midpoint.
                targetX = (int) ((Math.abs(pa.X - X)/2 + X + 30));
                targetY = (int) ((pa.Y - Y)/2 + Y);

                setPosition(targetX, targetY);
                step ++;
                break;
            case 2:
                // Snaps one sprite width to the left of the player and starts the strike after a
                // 50 ms pause.
                setPosition((int) (pa.X - width), (int) pa.Y);
                if (time1(50, 0)) {
                   changeState(attackState, true);
                   step++;
                }
                break;
            case 3:
                // collision is tried every frame until the strike animation ends; the
                // alreadyAciont flag lets it land at most once while set.
                if(lastRun == -1) {
                    changeState(22, true);
                    step++;
                    break;
                }
                collision(pa);
                break;
            case 4:
                // The retreat goes through the halfway point again, then reaches home in step 5.
                setPosition(targetX, targetY);
                step++;
                break;
            case 5:
                setPosition(homeX, homeY);
                changeState(20,true);

                // The HP of battle.players[battle.activePlayer] decides between battle state 19
                // and 16.
                if (battle.players[battle.activePlayer].pro.getHp() <= 0) {
                    battle.resumeState = 16;
                    battle.changeState((byte) 19);
                    step = 0;
                    return;
                }
                step = 0;
                battle.changeState((byte) 16);
                break;
        }
		
	}

	public void collision(PlayAttribute pa) {
        if(!alreadyAciont && collisionWith(pa, 2,1,0, false, -1,-1)) {
            alreadyAciont = true;
            int r;
            if (!pa.MISS((int) pa.X, (int) (pa.Y - 70))) {
                // Status flag 6 on the player cancels the damage once the miss roll has failed.
                if (pa.statusFlags[6]) return;

               	// Damage is rolled between Act_S and Act_L. A roll at or under the defence becomes
               	// 1 to 5 chip damage; otherwise the defence is subtracted, so a roll of 125
               	// against defence 100 deals 25.
               	if ((r = MGWorld.getRandomNumber(this.pro.getAct_S(), this.pro.getAct_L())) 
							<= pa.pro.getDefence()) {
					r = MGWorld.getRandomNumber(1, 5);
                } else {
                   	r -= pa.pro.getDefence();
                }	
				GameBattle.harmNums.addElement(new HarmNum(r, (int) pa.X, (int) (pa.Y - 70),1));				
                pa.pro.setHp(pa.pro.getHp() - r);
                // Being hit adds 20 power to the player, capped at 100 by addPow.
                pa.pro.addPow(20);
                pa.changeState(14, true);
            }
        }
    }

    public boolean collision(Npc n) {
        if(!alreadyAciont && collisionWith(n, 0, 0, 0, false, -1, -1)){
            alreadyAciont = true;
            if (!n.MISS((int)n.X, (int)(n.Y - 70))) {
                // Npc targets take the raw roll with no defence subtracted; true is returned only
                // for a landed hit.
                int r = MGWorld.getRandomNumber(this.pro.getAct_S(), this.pro.getAct_L());
				GameBattle.harmNums.addElement(new HarmNum(r, (int) n.X, (int) (n.Y - 70),1));
                n.pro.setHp(n.pro.getHp() - r);
                n.changeState(15, true);
                return true;
            }
        }
        return false;
    }

    public boolean time1(int duration, int num) {
        // The first call of a wait records the start time. Once duration ms have passed, the call
        // returns true and clears the slot, so the next call starts a fresh wait.
        if(!timerActive[num]){
            timers[num] = System.currentTimeMillis();
            timerActive[num] = true;
        }
        if(System.currentTimeMillis()-timers[num]>=duration){
            timerActive[num]=false;
            return true;
        }
        return false;
    }

	public void initial() {
		if(null != skill) {	
            // A Npc with a skill opens in cast state 23 when the roll is under triggerChance; with
            // triggerChance 30, only rolls below 30 pass.
            if (MGWorld.getRandomNumber(1, 101) < triggerChance)
                changeState(23,true);
        }
	}

	public void setProperty(String[] strArray) {
		// Replaces all stats with a Property that wraps strArray.
		this.pro = new Property(strArray);
	}



}

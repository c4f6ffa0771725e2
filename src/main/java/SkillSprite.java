/*
 * Runs battle skill animations and applies their damage. change(type) picks an animation state and
 * a mode. runState, fed each frame event, walks that mode's steps and sets finished, after which
 * drawSprite paints nothing. The hit methods (npcCoiis, collide, playCoiis, shaCollide) test
 * overlap with the last target in the active player's or active npc's target list. On a hit they
 * set alreadyAciont and then change the HP of every target that does not MISS. Once alreadyAciont
 * is set, each of them returns without effect.
 */
import MG.Engin.J2ME.MGActData;
import MG.Engin.J2ME.MGPaintEngin;
import MG.Engin.J2ME.MGSprite;
import MG.Engin.J2ME.MGWorld;

import javax.microedition.lcdui.Graphics;

public class SkillSprite extends MGSprite {
	/**
	 * Shared battle state: active player or npc, targets, skillSpritePos, skill menu index, and
	 * the harmNums queue that damage numbers are pushed to.
	 */
	private GameBattle battle;
	/**
	 * Selects the runState branch: 0 plays two states in a row, 1 finishes after one state, and 11
	 * runs the four-stage projectile sequence.
	 */
	private byte mode;
	/**
	 * The last event passed to runState, narrowed to a byte.
	 */
	byte lastEvent;
	/**
	 * First of the two states played in mode 0; the second is baseState+1.
	 */
	private int baseState;
	/**
	 * Step counter for mode 11, returned to 0 when that sequence finishes.
	 */
	private byte stage;
	/**
	 * Step counter for mode 0, returned to 0 when both states have played.
	 */
	private byte subStage;
	/**
	 * Set by runState when the sequence ends; while true, drawSprite paints nothing. change clears
	 * it.
	 */
	boolean finished;

	/**
	 * Loads two images and the act data before changeState(0), because the frame list comes from
	 * that data.
	 */
	public SkillSprite(GameBattle battle) {	
		this.visible = true;
		this.alwayShow = true;
		this.isCrossScreen = true;
		this.battle=battle;
		this.imgId = MGPaintEngin.addImageToSource("actImage_7");
		this.imgId2 = MGPaintEngin.addImageToSource("actImage_6");
		this.data = new MGActData("act_7");
		this.changeState(0, true);
	}
	
	/**
	 * Maps a skill type to a mode and start state and returns true. Any unlisted type (for example
	 * 17 to 19 or 50 to 52) returns false and leaves mode and the state unchanged, but finished is
	 * still cleared. stage and subStage are not reset here.
	 */
	public boolean change(int type) {
		this.finished = false;
	    switch (type)
        {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            	mode=1;
            	this.changeState(20,true);
                return true;
        	case 6:
        	case 7:
        	case 8:
        		// Mode 0 also records baseState, so runState can go on to state 22 once state 21
        		// ends.
        		mode=0;
        		this.changeState(21,true);
        		baseState=21;
                return true;
        	case 9:
        		mode=0;
        		this.changeState(23,true);			
        		baseState=23;
                return true;
        	case 10:
        		mode=0;
        		this.changeState(25,true);		
        		baseState=25;
                return true;
        	case 11:
        	case 12:
        	case 13:
        	case 14:
        	case 15:
        		mode=1;
             	this.changeState(27,true);
                return true;
        	case 16:
        		mode=1;
            	this.changeState(28,true);
                return true;
        	case 20:
        		mode=1;
            	this.changeState(31,true);
        		return true;
        	case 21:
        		// Mode 11 starts at state 32. runState then waits for the caster's own animation
        		// before launching state 33.
        		mode=11;
            	this.changeState(32,true);
                return true;
        	case 22:
        		mode=1;
            	this.changeState(35,true);
                return true;
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            	mode=1;
            	this.changeState(39,true);
                return true;
        	case 29:
        	case 30:
        	case 31:
        	case 32:
        	case 33:
        	case 34:
        	case 35:
        		mode=1;
            	this.changeState(40,true);
                return true;
        	case 36:
        	case 37:
        	case 38:
        	case 39:
        		mode=1;
            	this.changeState(41,true);
                return true;
        	case 40:
        		mode=1;
            	this.changeState(42,true);
                return true;
        	case 41:
        	case 42:
        	case 43:
        	case 44:
        	case 45:
        	case 46:
        	case 47:
        	case 48:
        		mode=1;
            	this.changeState(43,true);
                return true;
        	case 49:
        		mode=1;
            	this.changeState(44,true);
                return true;
        	case 53:
        		mode=1;
            	this.changeState(53,true);
                return true;
            case 58:
            	mode=1;
            	this.changeState(43,true);
                return true; 
        	case 70:
        		mode=1;
            	this.changeState(43,true);
                return true;
        	case 72:
        		mode=1;
            	this.changeState(61,true);
                return true;
        	case 73:
        		mode=1;
            	this.changeState(62,true);
                return true;
        }
    return false;
	}

	public void procDeadEvent() {
	
		
	}
	 /**
	  * Returns i slots, one roll each. A slot gets value when getRandomNumber(1, 101) is at most
	  * the skill's getArg(), otherwise -1. For example, buff(3, id, 50) could give {50, -1, 50}.
	  */
	 public int[] buff(int i,int id,int value)
	 {
		 int ii[]=new int[i];
		 for (int k = 0; k < ii.length; k++) {
			 // A new Skill(id) is built on every iteration to read the chance.
			 if (MGWorld.getRandomNumber(1, 101) <= new Skill(id).getArg()) {
				 ii[k]=value;
			 }
			 else
				 ii[k]=-1;
		}
		 return ii;
	 }
	public void runState(int i) 
	{
		// -1 is the event every mode waits for before it moves on to its next step.
		lastEvent=(byte)i;
		switch(mode)
		{
		case 0:
			// two-part animation: play the follow-up state, then finish
			switch (subStage) 
	         {
	         case 0:
	                if (i == -1)
	                {
	                    subStage = 1;
	                    // For example, type 9 gives baseState 23, so state 24 plays here and
	                    // finished is set when it ends.
	                    this.changeState(baseState+1, true);
	                }
	                break;
	         case 1:
	        	 	if (i==-1)
	        	 	{
	        	 		this.finished=true;
	        	 		subStage = 0;
	        	 	}
	        	 	break;
	         }
	         break;
		case 1:
	         if (i == -1)
	         {
	        	 this.finished=true;
	         }
	         break;
	    case 2:
	    	if (i==-1)
   	 		{
   	 		this.finished=true;
   	 		}
   	 		break;
		case 11:
	         switch (this.stage) {
	         case 0:
	        	 // Launch only once the active player is in state 36 with runCode 15.
	        	 if (battle.players[battle.activePlayer].state==36&&battle.players[battle.activePlayer].runCode==15)
	        	 {
		        	 this.changeState(33, true);
		        	 this.stage=1;
	        	 }
	        	 break;
	         case 1:
	        	 // Shifts the stored sprite position by one twelfth of the player-to-npc distance
	        	 // on each call. With player X 300 and npc X 60, each call moves it by 20.
	        	 this.battle.skillSpritePos[0][0]-=((int)this.battle.players[this.battle.activePlayer].X-(int)this.battle.npcs[this.battle.activeNpc].X)/12;
	        	 this.battle.skillSpritePos[0][1]-=((int)this.battle.players[this.battle.activePlayer].Y-(int)this.battle.npcs[this.battle.activeNpc].Y)/12;
	        	 // Once X reaches or passes the npc, snap onto the npc and replay state 32.
	        	 if (this.X<=this.battle.npcs[this.battle.activeNpc].X)
	        	 {
	        		 this.X=this.battle.npcs[this.battle.activeNpc].X;
	        		 this.Y=this.battle.npcs[this.battle.activeNpc].Y;
	        		 this.changeState(32, true);
	        		 this.stage=2;
	        	 }
	        	 break;	        	 
	         case 2:
	        	 if (i == -1)
	        	 {
	        		this.changeState(34, true);
	        		 this.stage=3;
	        	 }
	        	 break;
	         case 3:
	        	 if (i==-1)
	        	 {
	        		 this.finished=true;
	        		 this.stage=0;
	        	 }
	        	 break;
	         }
	         break;
		}
	}

	/**
	 * Paints with both loaded images, but only until the sequence has finished.
	 */
	public void drawSprite(Graphics g, boolean inGame) {
		if (!this.finished)
			paint2(g, this.imgId,this.imgId2);
		}

	public void dispose() {
	}

	public void setProperty(String[] args) {
	
	}

	/**
	 * Delegates straight to changeFrameList with the same looping flag.
	 */
	public void changeState(int state, boolean isLoop) {
		changeFrameList(state, isLoop);
	}
	public void killHP(int x, int att, int h, int w) {	}
	
	/**
	 * Player-side skill damage. It is skipped while the sprite is in state 33, the travel state of
	 * mode 11, and hit detection uses the last target in the list.
	 */
	public void npcCoiis() {
		 if (this.state==33){
			 return;
		 }
		if (this.alreadyAciont) {
			return;
		}
		boolean ok=this.collisionWith(this.battle.npcs[this.battle.players[this.battle.activePlayer].targets[this.battle.players[this.battle.activePlayer].targets.length-1]], 0, 1, 0, false, -1, -1);  
		if (ok)
		{
		    int harm;
		    this.alreadyAciont=true;
		    System.out.println("人人人人人人人人人人人人人人人");
			for (int i = 0; i < this.battle.players[this.battle.activePlayer].targets.length; i++) {
	    	int xx=0,yy=0;
	    	if (!this.battle.npcs[this.battle.players[this.battle.activePlayer].targets[i]].MISS((int)this.battle.npcs[this.battle.players[this.battle.activePlayer].targets[i]].X,(int)(this.battle.npcs[this.battle.players[this.battle.activePlayer].targets[i]].Y-70)))
    		{
		 		
	    		// statusFlags[7] and [8] add 30% of attack and of magic respectively. Each flag is
	    		// cleared only when the last target is reached and not missed, so every earlier
	    		// target also gets the bonus.
	    		if (this.battle.players[this.battle.activePlayer].statusFlags[7])
		 		{
			 		xx=(int) (this.battle.players[this.battle.activePlayer].getACT_S()*0.3);
			 		if (i==this.battle.players[this.battle.activePlayer].targets.length-1)
			 		{
			 			this.battle.players[this.battle.activePlayer].statusFlags[7]=false;
			 		}
		 		}
		 		if (this.battle.players[this.battle.activePlayer].statusFlags[8])
		 		{
			 		yy=(int) (this.battle.players[this.battle.activePlayer].getMagic_S()*0.3);
			 		if (i==this.battle.players[this.battle.activePlayer].targets.length-1)
			 		{
			 			this.battle.players[this.battle.activePlayer].statusFlags[8]=false;
			 		}
		 		}
		 		// Damage range is the caster's attack plus magic plus the skill's magic, plus any
		 		// bonus. For example, attack 10..15, magic 20..25 and skill magic 5 give a roll
		 		// between 35 and 45. No defence is taken off.
		 		harm=MGWorld.getRandomNumber(this.battle.players[this.battle.activePlayer].pro.getAct_S()+xx+yy+this.battle.players[this.battle.activePlayer].pro.getMagic_S()+this.battle.players[this.battle.activePlayer].skills2[this.battle.skillMenu.skillIndex].getMagic(),this.battle.players[this.battle.activePlayer].pro.getAct_L()+xx+yy+this.battle.players[this.battle.activePlayer].pro.getMagic_L()+this.battle.players[this.battle.activePlayer].skills2[this.battle.skillMenu.skillIndex].getMagic())   ;
		 		
	    		
		 		int Crit=this.battle.players[this.battle.activePlayer].Crit();
		 		// Crit 1 shows a normal number (kind 1). Any other value doubles the damage and
		 		// shows kind 2.
		 		if (Crit==1)
		 		{
					GameBattle.harmNums.addElement(new HarmNum(harm, (int)this.battle.npcs[this.battle.players[this.battle.activePlayer].targets[i]].X, (int)(this.battle.npcs[this.battle.players[this.battle.activePlayer].targets[i]].Y-70), 1));
		 		}
		 		else
		 		{
		 			harm=harm*2;
					GameBattle.harmNums.addElement(new HarmNum(harm, (int)this.battle.npcs[this.battle.players[this.battle.activePlayer].targets[i]].X,(int)(this.battle.npcs[this.battle.players[this.battle.activePlayer].targets[i]].Y-70), 2));
		 		}
		    	this.battle.npcs[this.battle.players[this.battle.activePlayer].targets[i]].pro.setHp(this.battle.npcs[this.battle.players[this.battle.activePlayer].targets[i]].pro.getHp()-harm);
		    	// The damaged npc switches to state 15.
		    	this.battle.npcs[this.battle.players[this.battle.activePlayer].targets[i]].changeState(15, true);   
	    		}
			}
		}
	}

	
	/**
	 * Npc-side skill damage against players, using the active npc's targetIndices. The hit test
	 * uses the last index.
	 */
	public void playCoiis() {
		if (this.alreadyAciont) {
			return;
		}
		boolean ok=this.collisionWith(this.battle.players[this.battle.npcs[this.battle.activeNpc].targetIndices[this.battle.npcs[this.battle.activeNpc].targetIndices.length-1]], 0, 1, 0, false, -1, -1);  
		if (ok)
		{
			int harm;
		    this.alreadyAciont=true; 
 			for (int i = 0; i < this.battle.npcs[this.battle.activeNpc].targetIndices.length; i++) {
	    	if (!this.battle.players[this.battle.npcs[this.battle.activeNpc].targetIndices[i]].MISS((int)this.battle.players[this.battle.npcs[this.battle.activeNpc].targetIndices[i]].X,(int)(this.battle.players[this.battle.npcs[this.battle.activeNpc].targetIndices[i]].Y-70)))
    		{
				// A target with statusFlags[6] set takes no damage from this hit.
				if (this.battle.players[this.battle.npcs[this.battle.activeNpc].targetIndices[i]].statusFlags[6])
	    		{
					continue;
	    		}
	    		harm=MGWorld.getRandomNumber(this.battle.npcs[this.battle.activeNpc].pro.getAct_S()+this.battle.npcs[this.battle.activeNpc].pro.getMagic_S()+this.battle.npcs[this.battle.activeNpc].skill.getMagic(),this.battle.npcs[this.battle.activeNpc].pro.getAct_L()+this.battle.npcs[this.battle.activeNpc].pro.getMagic_L()+this.battle.npcs[this.battle.activeNpc].skill.getMagic());
		 		int Crit=this.battle.npcs[this.battle.activeNpc].Crit();
	    		// Crit multiplies the rolled damage directly.
	    		harm=harm*Crit;
		 		// damage not above defence still deals a small random amount
		 		if (harm<=this.battle.players[this.battle.npcs[this.battle.activeNpc].targetIndices[i]].getDEFE())
		 		{
		 			harm=MGWorld.getRandomNumber(1, 5);
		 		} 
		 		else 
		 		{
		 			// Defence is subtracted. For example, a roll of 30 with crit 2 gives 60, and
		 			// defence 40 leaves 20.
		 			harm=harm-this.battle.players[this.battle.npcs[this.battle.activeNpc].targetIndices[i]].getDEFE();
		 		} 
	    		 
		 		 // A HarmNum is queued only for crit 1 or 2, and the 2 case uses the constructor
		 		 // without a kind argument.
		 		 if (Crit==1)
		 		 {
					GameBattle.harmNums.addElement(new HarmNum(harm, (int)this.battle.players[this.battle.npcs[this.battle.activeNpc].targetIndices[i]].X, (int)(this.battle.players[this.battle.npcs[this.battle.activeNpc].targetIndices[i]].Y-70), 1));
		 		} 
		 		 else if (Crit==2)
		 		 {
					GameBattle.harmNums.addElement(new HarmNum(harm, (int)this.battle.players[this.battle.npcs[this.battle.activeNpc].targetIndices[i]].X, (int)(this.battle.players[this.battle.npcs[this.battle.activeNpc].targetIndices[i]].Y-70)));
		 		 }
		 		 
		    	this.battle.players[this.battle.npcs[this.battle.activeNpc].targetIndices[i]].pro.setHp(this.battle.players[this.battle.npcs[this.battle.activeNpc].targetIndices[i]].pro.getHp()-harm);
		    	// Each hit player also gains 20 pow and switches to state 14.
		    	this.battle.players[this.battle.npcs[this.battle.activeNpc].targetIndices[i]].pro.addPow(20);
		    	this.battle.players[this.battle.npcs[this.battle.activeNpc].targetIndices[i]].changeState(14, true); 
    		}
			}
		}
	}
	/**
	 * Magic damage from the player side, chosen by skill type. Any type not listed leaves harm at
	 * 0, but the crit roll, number display and state 15 still happen.
	 */
	public void collide(int type,PlayAttribute caster)   {
		int harm=0;
		int xx,yy=0;
		if (this.alreadyAciont) {
			return;
		}
		boolean ok=this.collisionWith(this.battle.npcs[this.battle.players[this.battle.activePlayer].targets[this.battle.players[this.battle.activePlayer].targets.length-1]], 0, 1, 0, false, -1, -1);  
		if (ok)
		{
		    this.alreadyAciont=true; 
 			for (int i = 0; i < this.battle.players[this.battle.activePlayer].targets.length; i++) {
	    	if (!this.battle.npcs[this.battle.players[this.battle.activePlayer].targets[i]].MISS((int)this.battle.npcs[this.battle.players[this.battle.activePlayer].targets[i]].X,(int)(this.battle.npcs[this.battle.players[this.battle.activePlayer].targets[i]].Y-70)))
	    	{
				switch (type) {
				case 6:
				case 7:
				case 8:
			 		xx=0;
					if (this.battle.players[this.battle.activePlayer].statusFlags[8])
			 		{
				 		xx=(int) (this.battle.players[this.battle.activePlayer].getMagic_S()*0.3);
				 		if (i==this.battle.players[this.battle.activePlayer].targets.length-1)
				 		{
				 			this.battle.players[this.battle.activePlayer].statusFlags[8]=false;
				 		}
			 		}
	    			// + binds tighter than <<, so the low bound is (Magic_S + xx) * 2 + skill
	    			// magic. For example, Magic_S 20 and xx 6 give 52 + 10 = 62 when the skill
	    			// magic is 10.
	    			harm=MGWorld.getRandomNumber((caster.getMagic_S()+xx<<1)+caster.skills2[this.battle.skillMenu.skillIndex].getMagic(),(caster.getMagic_L()+xx<<1)+caster.skills2[this.battle.skillMenu.skillIndex].getMagic());
					break;
				case 9:
					// doubled multiplier if any of the target's first five flags is set
					int shu=2;
					for (int j = 0; j < 5; j++) {
						if (this.battle.npcs[this.battle.players[this.battle.activePlayer].targets[i]].flags[j]) {
							// Any of the target's flags 0 to 4 being set raises the multiplier
							// from 2 to 4.
							shu=4;
							break;
						}
					}
					xx=0;
					if (this.battle.players[this.battle.activePlayer].statusFlags[8])
			 		{
				 		xx=(int) (this.battle.players[this.battle.activePlayer].getMagic_S()*0.3);
				 		if (i==this.battle.players[this.battle.activePlayer].targets.length-1)
				 		{
				 			this.battle.players[this.battle.activePlayer].statusFlags[8]=false;
				 		}
			 		}
					harm=MGWorld.getRandomNumber((caster.getMagic_S()+xx)*shu,(caster.getMagic_L()+xx)*shu);
					break;
				case 10:
					xx=0;
			   		if (this.battle.players[this.battle.activePlayer].statusFlags[8])
			 		{
				 		xx=(int) (this.battle.players[this.battle.activePlayer].getMagic_S()*0.3);
				 		if (i==this.battle.players[this.battle.activePlayer].targets.length-1)
				 		{
				 			this.battle.players[this.battle.activePlayer].statusFlags[8]=false;
				 		}
			 		}
					// The range is (magic + xx) * 2 with no skill magic added.
					harm=MGWorld.getRandomNumber(caster.getMagic_S()+xx<<1,caster.getMagic_L()+xx<<1);
					break;
				case 22:
					// Damage is three times the target npc's own Magic_S, not a roll.
					harm=this.battle.npcs[caster.targets[i]].pro.getMagic_S()*3;
					System.out.println("幽冥鬼爪gongji = "+harm+" npc i = "+this.battle.npcs[caster.targets[i]].pro.getMagic_S());
					break;
				case 49:
					// costs the caster half of its HP
					xx=0;
			   		if (this.battle.players[this.battle.activePlayer].statusFlags[8])
			 		{
				 		xx=(int) (this.battle.players[this.battle.activePlayer].getMagic_S()*0.3);
				 		if (i==this.battle.players[this.battle.activePlayer].targets.length-1)
				 		{
				 			this.battle.players[this.battle.activePlayer].statusFlags[8]=false;
				 		}
			 		}
					// Range is half the caster's HP plus skill magic plus xx, up to 10 above that.
					// With HP 101 the base is 50, and setHp then leaves the caster at 50. The HP
					// is halved once for each target that is not missed.
					harm=MGWorld.getRandomNumber(caster.pro.getHp()/2+caster.skills2[this.battle.skillMenu.skillIndex].getMagic()+xx,caster.pro.getHp()/2+caster.skills2[this.battle.skillMenu.skillIndex].getMagic()+10+xx);
	    			caster.pro.setHp(caster.pro.getHp()/2);
					break;
				}
		 		 // The crit roll uses the active player, not the caster argument. Any value other
		 		 // than 1 doubles the damage.
		 		 int Crit=this.battle.players[this.battle.activePlayer].Crit();
		 		 if (Crit==1)
		 		 {
					GameBattle.harmNums.addElement(new HarmNum(harm, (int)this.battle.npcs[this.battle.players[this.battle.activePlayer].targets[i]].X, (int)(this.battle.npcs[this.battle.players[this.battle.activePlayer].targets[i]].Y-70), 1));
		 		 }
		 		 else
		 		 {
		 			harm=harm*2;
					GameBattle.harmNums.addElement(new HarmNum(harm, (int)this.battle.npcs[this.battle.players[this.battle.activePlayer].targets[i]].X,(int)(this.battle.npcs[this.battle.players[this.battle.activePlayer].targets[i]].Y-70), 2));
		 		 }
		    	this.battle.npcs[this.battle.players[this.battle.activePlayer].targets[i]].pro.setHp(this.battle.npcs[this.battle.players[this.battle.activePlayer].targets[i]].pro.getHp()-harm);
		    	this.battle.npcs[this.battle.players[this.battle.activePlayer].targets[i]].changeState(15, true);    		
	    	}
			}
		}
	}

	/**
	 * Only registers the first overlap with the given npc: it returns true once, then false while
	 * alreadyAciont stays set.
	 */
	public boolean shaCollide(Npc npc) {
		if (this.alreadyAciont) {
			return false;
		}
		boolean ok=this.collisionWith(npc, 0, 1, 0, false, -1, -1);  
		if (ok)
		{
		    this.alreadyAciont=true; 
			return true;
		}
		return false;
	}
}

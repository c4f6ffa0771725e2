/*
 * Provides a non-combat NPC sprite on top of MGSprite. The no-argument constructor reads face 29
 * and loads a dialog icon, which drawSprite draws above the sprite when asked to. The other
 * constructor loads the image and action data named by an act id. setProperty merges stats parsed
 * from strings into pro, while killHP, procDeadEvent and dispose do nothing.
 */
import MG.Engin.J2ME.MGActData;
import MG.Engin.J2ME.MGPaintEngin;
import MG.Engin.J2ME.MGSprite;

import javax.microedition.lcdui.Graphics;

public class NorNpcSprite extends MGSprite {
	 public int dailogImage;
	 
	 public Property pro;
	
	public NorNpcSprite()
	{
		readFace((short)29);
		dailogImage = MGPaintEngin.addImageToSource("s1");
		this.isCrossScreen = true;
	
	}
	public NorNpcSprite(int actid) {
		
		{
			imgId = MGPaintEngin.addImageToSource("actImage_"+ actid);
			imgId2 = -1;
			data = new MGActData("act_"+actid);
		}
	}
	
	@Override
	public void changeState(int newState, boolean resetFrameIndex) {
	    changeFrameList(newState,resetFrameIndex);
	}

	@Override
	public void dispose() {

	}
	

	@Override
	public void drawSprite(Graphics g, boolean showDialogIcon) {
		this.paint(g, imgId, imgId2);
		//显示对话图标
		if(showDialogIcon)
		MGPaintEngin.drawMGImage(dailogImage, this.getLogicX() + this.width /2-12, this.getLogicY() - this.height, g);
		
	}

	@Override
	public void killHP(int hp, int ac, int winpro, int blood) {


	}

	@Override
	public void procDeadEvent() {

	}

	@Override
	public void runState(int frameNum) {
		if(this.actId == 0x40&&this.moveRule == null){
			System.out.println("null..........");
		}

	}
	/**
	 * Setup 0 replaces pro and sets its level, setup 1 adds each parsed stat onto pro, and any
	 * other value removes the parsed money. On the first call pro is the parsed record itself, so
	 * the identity check stops its stats being added to themselves. A nonzero parsed level adds 10
	 * rather than that level.
	 */
	@Override
	public void setProperty(String[] strs) {
		Property temp = new Property(strs);
		if(this.pro == null){
			this.pro =temp; 
		}
		if(temp.getSetUp() == 0)
		{
			pro = temp; 
			this.pro.setLv(1,0,true);
		}
		else if(temp.getSetUp() ==1)
		{
			if(pro != temp)
			{
				pro.addMaxHp(temp.getMaxHp());
				pro.addHp(temp.getHp());
				pro.addMaxSp(temp.getMaxSp());
				pro.addSp(temp.getSp());
				pro.addAct_L(temp.getAct_L());
				pro.addAct_S(temp.getAct_S());
				pro.addMagic_L(temp.getMagic_L());
				pro.addMagic_S(temp.getMagic_S());
				pro.addCrit(temp.getCrit());
				pro.addDuck(temp.getDuck());
				pro.addExp(temp.getExp(), 0);
				pro.addMoney(temp.getMoney());
				pro.addPow(temp.getPow());
				if(temp.getLv() != 0)
				{
					pro.addLv(10);
				}
				pro.addDefence(temp.getDefence());
				pro.addExp2(temp.getExp2());
			}
		}
		else
		{
			pro.deleteMoney(temp.getMoney());
		}
		if(temp.getFace() > 0)
		{
			System.out.println("set face");
			this.setFace(19+temp.getFace());
		}
		else
		{
			this.cancelFace();
		}
	}
}

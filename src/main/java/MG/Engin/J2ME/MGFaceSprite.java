/*
 * A sprite whose dead-event, state, dispose, damage and property hooks do nothing. It initialises
 * from its id, draws by calling paint with the inherited imgId and imgId2, and changes animation
 * by passing changeState straight to changeFrameList.
 */
package MG.Engin.J2ME;

import javax.microedition.lcdui.Graphics;

public class MGFaceSprite extends MGSprite{

	public MGFaceSprite(short id) 
	{
		initSprite(id);
	}
	@Override
	public void procDeadEvent() {
		
	}

	@Override
	public void runState(int frameNum) 
	{
	}

	@Override
	public void dispose() 
	{
		
	}

	@Override
	public void drawSprite(Graphics g, boolean alwaysShow) {
		paint(g, imgId, imgId2);
	}

	@Override
	public void changeState(int zst, boolean resetFrameIndex) 
	{
		changeFrameList(zst, resetFrameIndex);
	}
	
	public void killHP(int i, int j, int k,int tag) {
	}

	@Override
	public void setProperty(String[] par) {
		
	}

}

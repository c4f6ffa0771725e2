/*
 * Minimal MGSprite subclass: changeState forwards to changeFrameList, and every other engine hook,
 * including drawing, is empty, so it renders nothing and ignores frame events.
 */
import MG.Engin.J2ME.MGSprite;

import javax.microedition.lcdui.Graphics;

public class StorSprite extends MGSprite{

	@Override
	public void changeState(int state, boolean isLoop) 
	{
		changeFrameList(state, isLoop);
	}

	@Override
	public void dispose() {
	
		
	}

	@Override
	public void drawSprite(Graphics g, boolean inGame) {
		
	}

	@Override
	public void killHP(int x, int y, int w, int h) {
		
		
	}

	@Override
	public void procDeadEvent() {
		
		
	}

	@Override
	public void runState(int i) {
		
		
	}

	@Override
	public void setProperty(String[] args) {
		
		
	}

}

/*
 * Base for scripted events. createMGEvent stores a numeric type and its order parameter string,
 * builds the helper that type needs, then calls the subclass initEvent. Each frame, Run performs
 * the type's action, usually requests the next event through MGCanvas.changeState(PROCNEXTEVENT),
 * and then calls runEvent. Paint, procKey and DisposeImage dispatch on the same type before
 * calling drawEvent, KeyPressed and dispos. Type 45 creates the CG helper and sets cgshow, and the
 * helper keeps painting and running across later types on the same instance until type 46 disposes
 * it.
 */
package MG.Engin.J2ME;

import javax.microedition.lcdui.Graphics;

public abstract class MGEvent {
	protected int type;
	protected String order;
	private int counter;
	protected MGWorld world;
	private MGShowCG cg;
	private boolean cgshow;
	
	private MGMoveScreen moveScreen;
	private MGShowImage imageEvent;
	private MGShowTip tip;
	private YesOrNoDailog yod;
	/**
	 * Resets counter and then sets up per type: type 47 reuses the cg built by an earlier type 45
	 * on this instance, and the fade types start counter at 255 (15) or 0 (16).
	 */
	public MGEvent createMGEvent(int type,String order,MGWorld world){
		counter = 0;
		
		this.world = world;
		this.order = order;
		this.type = type;
		switch (this.type) {

		case 45:
		{
			cg=new MGShowCG(this.order);
			cgshow = true;
			break;
		}
		case 47:
		{
			cg.setUp(this.order);
			break;
		}
		case 25:
		{
			tip = new MGShowTip(order);
			break;
		}
		case 3:
		{
			moveScreen = new MGMoveScreen(order);
			break;
		}
		case 28:
		{
			yod = new YesOrNoDailog(order);
			break;
		}
		case 5:
		{
			imageEvent = new MGShowImage(order);
			break;
		}
		case 15:
		{
			counter = 255;
			break;
		}
		case 16:
		{
			counter = 0;
			break;
		}
			default:
				break;
			}
		initEvent();
		return this;
	}
	public abstract void initEvent();
	public void Paint(Graphics g){
		if(cgshow)
			cg.Paint(g);
		switch (this.type) {
		case 5:
		{
			imageEvent.Paint(g);
			break;
		}
		case 16:
		case 15:
		{
			MGPaintEngin.drawAlpha(counter, MGConfig.SW, MGConfig.SH, g);
			break;
		}
		case 25:
		{
			tip.Paint(g);
			break;
		}
		case 28:
		{
			yod.Paint(g);
			break;
		}
			default:
				break;
			}
		drawEvent(g);
	}
	
	public abstract void drawEvent(Graphics g);
	
	public abstract void KeyPressed(int keyCode);
	public abstract void KeyReleased(int keyCode);
	
	/**
	 * Passes keys to the tip or the yes/no dialog for types 25 and 28 before the subclass
	 * KeyPressed.
	 */
	public void procKey(int key){
		switch (type) {
		case 25:
		{
			tip.KeyPressed(key);
			break;
		}
		case 28:
		{
			yod.KeyPressed(key);
			break;
		}
			default:
				break;
			}
		KeyPressed(key);
	}
	public void procKeyR(int key){
		KeyReleased(key);
	}
	
	/**
	 * Releases the helper owned by the current type and drops the world reference before dispos;
	 * the CG helper is released only by type 46.
	 */
	public void DisposeImage(){
		switch (this.type) {

		case 3:
		{
			moveScreen.dispose();
			moveScreen = null;
			break;
		}
		case 28:
			yod.Dispose();
			break;
		case 25:
		{
			tip.Dispose();
			tip = null;
			break;
		}
		case 5:
		{
			imageEvent.disPose();
			imageEvent = null;
			break;
		}
			default:
				break;
			}
		world = null;
		dispos();
	}
	
	public abstract void dispos();
	
	public void Run(){
		if(cgshow)
			cg.Run();
		switch (this.type) {
		case 25:
			tip.Run();
			if(tip.isBack)
				MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
			break;
		case 28:
			yod.Run();
			// A choice of 0 continues with the next event; any other choice first sets
			// currentProcEventIndex to 999.
			if(yod.isBack){
				if(yod.choose==0){
					MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
				} else {
					MGCanvas.currentProcEventIndex = 999;
					MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
				}
			}
			break;
		case 3:
			moveScreen.Run();
			
			break;
		case 15://开屏
		{
			// Counter falls by 15 per frame: from 255 it reaches 0 after 17 frames, and on the
			// 18th it goes below 0, is clamped and the next event starts; type 16 mirrors this
			// upward from 0 to 255.
			counter-=15;
			if(counter<0){
				counter = 0;
				MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
			}
			break;
		}
		case 16://关屏
		{
			counter+=15;
			if(counter>255){
				counter = 255;
				MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
			}
			break;
		}
		case 17:
		{
			// Waits until counter reaches the frame count given in order.
			counter++;
			if(counter>=Integer.parseInt(order)){
				MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
			}
			break;
		}
		case 5:
		{

			imageEvent.Run();

			if(imageEvent.isBack){
				MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
			}
			break;
		}
		case 9:
		{
			// order is map.a.b.c.d split on '.'; after the map change the canvas goes to NOR
			// instead of the next event.
			String[] _p = MGWorld.split(order, ".");
				world.eventChangeMap(Integer.parseInt(_p[0]), Short.parseShort(_p[1]), Short.parseShort(_p[2]), Short.parseShort(_p[3]), Short.parseShort(_p[4]));
				MGCanvas.changeState(MGCanvas.NOR);
			break;
		}
		case 44:
		{
			// order is name·flag; a flag of 0 loops the music, and any other value plays it once.
			String[] _p = MGWorld.split(order, "·");
			int loopFlag = Integer.parseInt(_p[1]);
			boolean loop = false;
			if(loopFlag==0)
				loop=true;
			MGCanvas.ps.startBgMusic(_p[0], loop);
			MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
			break;
		}
		case 10:
		{
			MGCanvas.ps.stopBgMusic();
			MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
			break;
		}
		case 11:
		{
			startMapEvent(false);
			break;
		}
		case 12:
		{
			startMapEvent(true);
			break;
		}
		case 4:
		{
			// the effect id is the part after "_" in the name before the first "."
			String[] _p = MGWorld.split(order, "·");
			String[] _name = MGWorld.split(MGWorld.split(_p[0], ".")[0], "_");
			// For example, an order starting with abc_3.ext· plays effect 3.
			MGCanvas.ps.startEff(Integer.parseInt(_name[1]));
			MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
			break;
		}
		case 6:
		{
			// order is interval#count#amplitude#axis; axis 0 puts the amplitude in the Y offset, 1
			// in the X offset, and any other value leaves both offsets at zero.
			String[] _p = MGWorld.split(order, "#");
			int interval = Integer.parseInt(_p[0]);
			int count = Integer.parseInt(_p[1]);
			int amplitude = Integer.parseInt(_p[2]);
			int axis = Integer.parseInt(_p[3]);
			int shakeX = 0;
			int shakeY = 0;
			if(axis==0){
				shakeY = amplitude;
			} else if(axis==1){
				shakeX = amplitude;
			}
			world.varib(shakeX, shakeY, count, interval);
			MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
			break;
		}
		case 38:
		{
			MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
			break;
		}
		case 31:
		{
			MGWorld.bags.deleteItemById(Integer.parseInt(order));
			MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
			break;
		}
		case 29:
		{
			MGCanvas.allMission[Short.parseShort(order)] = 0;
			MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
			break;
		}
		case 27:
		{
			world.setMissionIsOver(Short.parseShort(order));
			MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
			break;
		}
		case 45:
		{
			MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
			break;
		}
		case 50:
		{
			world.changeState(Integer.parseInt(order));
			MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
			break;
		}
		case 7:
		{
			world.stopVarib();
			MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
			break;
		}
		case 8:
		{
			// Hands control to the event with this id without requesting the next event here.
			MGCanvas.startEventById(Short.parseShort(order));
			break;
		}
		case 41:
		{
			MGCanvas.allowKey = false;
			MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
			break;
		}
		case 40:
		{
			MGCanvas.allowKey = true;
			MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
			break;
		}
		case 37:
		{
			MGCanvas.allowRun = false;
			MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
			break;
		}
		case 42:
		{
			MGCanvas.allowRun = true;
			MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
			break;
		}
		case 39:
		{
			MGCanvas.allowPaint = false;
			MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
			break;
		}
		case 43:
		{
			MGCanvas.allowPaint = true;
			MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
			break;
		}
		case 46:
		{
			// Assumes a cg created by an earlier type 45 on this instance.
			cgshow = false;
			cg.dispose();
			cg = null;
			MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
			break;
		}
			default:
				break;
			}
		runEvent();
	}
	public abstract void runEvent();
	public abstract void PointerMove(float x,float y);
	public abstract void pointerPressed(float x,float y);
	public abstract void PointerReleased(float x,float y);
	
	/**
	 * order is prefix-rest, where rest is c#runpro#stopPro#events#deadEventID#keepSelfState and c
	 * holds ten *-separated fields; isFind separates type 12 (true) from 11 (false).
	 */
	private void startMapEvent(boolean isFind){
		String[] _p = MGWorld.split(order, "-");
		String t11 = _p[1];
		String[] _t11 = MGWorld.split(t11, "#");
		String[] _runpro = MGWorld.split(_t11[1], ".");
		String[] _stopPro = MGWorld.split(_t11[2], ".");
		
		String c = _t11[0];
		String[] _c = MGWorld.split(c, "*");
		String[] _events = MGWorld.split(_t11[3], ".");
		short deadEventID = Short.parseShort(_t11[4]);
		short keepSelfState = Short.parseShort(_t11[5]);
		int spriteType = Integer.parseInt(_c[0]);
		int initValue = Integer.parseInt(_c[1]);
		int x = Integer.parseInt(_c[2]);
		int y = Integer.parseInt(_c[3]);
		int screenID = Integer.parseInt(_c[4]);
		int isInScreen = Integer.parseInt(_c[5]);
		// field 6 is parsed but not used
		Integer.parseInt(_c[6]);
		int alwaysShow = Integer.parseInt(_c[7]);
		String content = _c[8];
		int id = Integer.parseInt(_c[9]);
		byte[] runpro = null;
		byte[] stopPro = null;
		// runpro and stopPro stay null when their first '.' piece is empty; otherwise only the
		// first length-1 pieces are parsed, so the last piece is skipped.
		if(!_runpro[0].equals("")){
			runpro = new byte[_runpro.length-1];
			for(int i=0; i<runpro.length; i++){
				runpro[i] = Byte.parseByte(_runpro[i]);
			}
		}
		if(!_stopPro[0].equals("")){
			stopPro = new byte[_stopPro.length-1];
			for(int i=0; i<stopPro.length; i++){
				stopPro[i] = Byte.parseByte(_stopPro[i]);
			}
		}
		
		world.spawnSprite(content, spriteType, initValue, x, y, screenID, isInScreen, runpro, stopPro, alwaysShow, _events, deadEventID, keepSelfState, id, isFind);
		MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
	}
}

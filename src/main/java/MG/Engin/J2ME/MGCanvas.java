/*
 * Full-screen canvas that runs the game loop on its own thread. It routes drawing, keys and
 * touches to the MGWorld map, the current MGEvent, or both, depending on the static state. Each
 * tick, run advances the world and/or the event, repaints, and sleeps out the rest of a 45 ms
 * frame. In PROCNEXTEVENT it walks procEventList, building each event from the previous one, and
 * returns to NOR at the end. startEvent and startEventById load a list and enter PROCEVENT, while
 * allowPaint, allowKey and allowRun decide whether the map keeps drawing, taking keys and running
 * underneath.
 */
package MG.Engin.J2ME;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MGCanvas extends Canvas implements Runnable {
	
	private static long frameStartTime;
	
	/**
	 * Holds the elapsed time of the current tick, then is reused for the remaining sleep.
	 */
	private static long frameTime;
	
	/**
	 * Target tick length in milliseconds, about 22 ticks per second.
	 */
	private static int sleepInterval = 45;
	
	/**
	 * Set at construction; run flips GAMESTART once 2000 ms have passed since this time.
	 */
	private long startTime = System.currentTimeMillis();
	
	public static boolean GAMESTART; //游戏是否开始 
	public static boolean pause;
	public static boolean isDraw = true;
	// 游戏画面在边框图上的左上角横坐标
	public static int orangX = 60;
	// 游戏画面在边框图上的左上角纵坐标
	public static int orangY = 77;
	
	private Image borderImage;
	private Image bufferImage;
	private Graphics bufferGraphics;
	
	public static PlaySound ps;

	
	public static boolean showDebugInfo=false; //地图上显示某些调试信息

	
	public static int fps2=23;       //实际每秒多少帧 
	public static int allSpriteCount;    //地图上所有物体总数
	public static int forestSpriteCount; //仅前景层物体总数
	public static int butomSpirteCount;  //仅背景层物体总数
	public static int screenSpriteCount; //显示在屏幕上的物体总数
	public static int state;
	public static int NOR = 0;
	/**
	 * paint draws only in NOR and PROCEVENT, and run does nothing in READYEVENT, which is only
	 * held briefly inside the startEvent methods.
	 */
	public static int READYEVENT = 1;
	public static int PROCEVENT = 2;
	public static int PROCNEXTEVENT = 3;
	public static boolean allowPaint; // 事件处理中是否绘制地图
	public static boolean allowKey;//事件处理中地图是否响应键盘
	public static boolean allowRun;//事件处理中地图是否继续运行
	public static Vector procEventList; // 事件列表
	public static int currentProcEventIndex;// 当前事件指针
	private static MGEvent currentEvent;// 事件指针
	public static byte[] allMission; //任务列表
	private static MGWorld world;
	public static short startEventId;
	public static byte[] deadState;//死亡怪物状态

	/**
	 * The state is static, so a second canvas replaces the world, event, sound player and mission
	 * arrays for everyone. MGConfig.type is read here and in paint, so initMGConfig should run
	 * before construction.
	 */
	public MGCanvas(MGWorld w, MGEvent e) {
		ps = new PlaySound();
		allMission = new byte[MGConfig.MAXMISSION];
		deadState = new byte[MGConfig.DEADSTATE];
		currentEvent = e;
		world = w;
		// Type 5 paints the game into an offscreen SW by SH buffer, placed at (orangX, orangY)
		// beneath a border image.
		if(MGConfig.type==5){
			try {
				borderImage = MGImage.loadImage("border1");
				bufferImage = Image.createImage(MGConfig.SW, MGConfig.SH);
				bufferGraphics = bufferImage.getGraphics();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		this.setFullScreenMode(true);
		new Thread(this).start();
	}

	protected void paint(Graphics g) {
		g.setFont(MGPaintEngin.defaultFont);
		if(MGConfig.type==5){
			paintGame(bufferGraphics);
			g.drawImage(bufferImage, orangX, orangY, 0);
			// The border is drawn after the game buffer, so it sits on top of the game picture.
			g.drawImage(borderImage, 0, 0, 0);
			// On a canvas that is not 360 wide, the game frame is painted but then covered by a
			// black screen asking for portrait orientation.
			if(this.getWidth()!=360){
				g.setColor(0);
				g.fillRect(0, 0, this.getWidth(), this.getHeight());
				g.setColor(0xffffff);
				g.drawString("请竖屏进行游戏", (this.getWidth()-g.getFont().stringWidth("请竖屏进行游戏"))/2, this.getHeight()/2, 0);
				return;
			}
		}else{
			paintGame(g);
		}	
	}
	
	private static void paintGame(Graphics g){
		// While paused, a "press any key to continue" screen replaces the game.
		if(pause){
			g.setColor(0);
			g.fillRect(0, 0, MGConfig.SW, MGConfig.SH);
			g.setColor(0xffffff);
			g.drawString("按任意键继续", (MGConfig.SW-g.getFont().stringWidth("按任意键继续"))/2, MGConfig.SH/2, 0);
			return;
		}
		if (MGConfig.doubleBuffer) {
			g.setFont(MGPaintEngin.defaultFont);
			// In PROCEVENT the map is drawn first, when allowed, so the event draws over it.
			if (state == NOR) {
				world.Paint(g);
			} else if (state == PROCEVENT) {
				if (allowPaint)
					world.Paint(g);
				currentEvent.Paint(g);
			}
		} else {
			g.setFont(MGPaintEngin.defaultFont);
			if (state == NOR) {
				world.Paint(g);
			} else if (state == PROCEVENT) {
				if (allowPaint)
					world.Paint(g);
				currentEvent.Paint(g);
			}
		}
	}
	
	/**
	 * Both hiding and showing stop the music and pause once the game has started; the next key or
	 * touch resumes it.
	 */
	protected void hideNotify(){
		if(GAMESTART){
			ps.stopBgMusic_S();pause=true;
		}
	}
	
	protected void showNotify(){
		if(GAMESTART){
			ps.stopBgMusic_S();pause=true;
		}
	}
	/**
	 * A drag is handled as a fresh press, so every drag event fires keyPressed again.
	 */
	public void pointerDragged(int x, int y){
		pointerPressed(x, y);
	}
	
	public void pointerPressed(int x, int y){
		// A touch while paused only resumes the game and music; it is not passed on as a key.
		if(pause){pause=false;ps.autoStartBgMusic();return;}
		if(MGConfig.type==5){
			// Type 5 regions use raw canvas coordinates of the bordered 360-wide layout, not
			// offsets from orangX and orangY. A touch outside every region falls through to
			// G_KEY_NUM0.
			if (x < 50 && y > 240 && y < 380) {
                keyPressed(MGConfig.G_LEFT_SOFT);
                return;
            }else if (x > 308 && y > 240 && y < 380) {
                keyPressed(MGConfig.G_RIGHT_SOFT);
                return;
            }else if ((x > 50 && x < 128) && (y > 417 && y < 470)) {//上
                keyPressed(MGConfig.G_UP);
                return;
            } else if ((x > 5 && x < 60) && (y > 470 && y < 530)) {//左
                keyPressed(MGConfig.G_LEFT);
                return;
            } else if ((x > 60 && x < 120) && (y > 527 && y < 570)) {//下
                keyPressed(MGConfig.G_DOWN);
                return;
            } else if ((x > 118&& x < 175) && (y > 470 && y < 530)) {//右
                keyPressed(MGConfig.G_RIGHT);
                return;
            } else if ((x > 186 && x < 256) && (y > 488 && y < 562)) {//动作
                keyPressed(MGConfig.G_FIRE);
                return;
            }else if ((x >264 && x < 338) && (y > 440 && y < 513)) {
                keyPressed(MGConfig.G_KEY_NUM9);
                return;
            }
			keyPressed(MGConfig.G_KEY_NUM0);
		}else{
			// Other types use only a bottom strip with y from 281 to 320: the left edge maps to
			// the left soft key, the right edge to the right soft key, and x between 101 and 149
			// to key 9.
			if (x < 50 && y > 280 && y <= 320) {
                keyPressed(MGConfig.G_LEFT_SOFT);
                return;
            }else if (x > 190 && y > 280 && y <= 320) {
                keyPressed(MGConfig.G_RIGHT_SOFT);
                return;
            }else if (x > 100 && y > 280 && y < 320 &&x < 150) {
            	keyPressed(MGConfig.G_KEY_NUM9);
            }
		}
	}
	
	/**
	 * Release uses the same type-5 regions as press. The NUM0 fallback and presses on other types
	 * send no matching release.
	 */
	public void pointerReleased(int x, int y){
		if(MGConfig.type==5){
			if (x < 50 && y > 240 && y < 380) {
                keyReleased(MGConfig.G_LEFT_SOFT);
                return;
            }else if (x > 308 && y > 240 && y < 380) {
                keyReleased(MGConfig.G_RIGHT_SOFT);
                return;
            }else if ((x > 50 && x < 128) && (y > 417 && y < 470)) {//上
                keyReleased(MGConfig.G_UP);
                return;
            } else if ((x > 5 && x < 60) && (y > 470 && y < 530)) {//左
                keyReleased(MGConfig.G_LEFT);
                return;
            } else if ((x > 60 && x < 120) && (y > 527 && y < 570)) {//下
                keyReleased(MGConfig.G_DOWN);
                return;
            } else if ((x > 118&& x < 175) && (y > 470 && y < 530)) {//右
                keyReleased(MGConfig.G_RIGHT);
                return;
            } else if ((x > 186 && x < 256) && (y > 488 && y < 562)) {//动作
                keyReleased(MGConfig.G_FIRE);
                return;
            }else if ((x >264 && x < 338) && (y > 440 && y < 513)) {
                keyReleased(MGConfig.G_KEY_NUM9);
                return;
            }
		}
	}
	
	public void keyPressed(int keyCode) {
		// The key is mapped before the pause check, so any key resumes, and the resuming key is
		// consumed.
		keyCode = MGWorld.changeKey(keyCode);
		if(pause){pause=false;ps.autoStartBgMusic();return;}
		if (state == NOR) {
			world.procKey(keyCode);
		} else if (state == PROCEVENT) {
			// The event always sees the key first; the map also gets it only if allowKey is set.
			currentEvent.procKey(keyCode); // 先给事件消息
			if (allowKey) { // 地图要不要响应
				world.procKey(keyCode);
			}
		}
	}

	public void keyReleased(int keyCode) {
		keyCode = MGWorld.changeKey(keyCode);
		if (state == NOR) {
			world.procKeyR(keyCode);
		} else if (state == PROCEVENT) {
			currentEvent.procKeyR(keyCode); // 先给事件消息
			if (allowKey) { // 地图要不要响应
				world.procKeyR(keyCode);
			}
		}
	}

	public void run() {
		try {
			while (MGMidlet.running) {
				// While paused the loop only repaints every 45 ms and does not advance the world
				// or the events.
				if (pause) {
					Thread.sleep(sleepInterval);
					repaint();
					continue;
				}
				frameStartTime =System.currentTimeMillis();
				if (state == NOR) {
					world.Run();
				} else if (state == PROCEVENT) {
					currentEvent.Run();
					if (allowRun) {
						world.Run();
					}
				} else if (state == PROCNEXTEVENT) {
					// In PROCNEXTEVENT the finished event's images are disposed before the next
					// one is built. createMGEvent is called on the old instance, and the world is
					// passed to it.
					MGEventData ed = null;
					currentProcEventIndex++;
					if (currentProcEventIndex < procEventList.size()) {
						currentEvent.DisposeImage();
						ed = (MGEventData) procEventList
								.elementAt(currentProcEventIndex);
						currentEvent = currentEvent.createMGEvent(ed.getType(),
								ed.getOrder(), world);
						state = PROCEVENT;
					} else {
						currentEvent.DisposeImage();
						// When the list runs out, MGWorld's event flags are cleared, but only if
						// MGWorld.ps is set, and the map takes over again.
						if(MGWorld.ps!=null){MGWorld.hasEvent=false;MGWorld.ps.isCrossScreen=false;}
						state = NOR;
					}
				}

				repaint();
				frameTime =System.currentTimeMillis() - frameStartTime;
				// For example, a tick that took 30 ms sleeps 15 ms, and one that took 50 ms does
				// not sleep at all.
				frameTime =frameTime < sleepInterval ? (sleepInterval - frameTime)
						: 0 ;
				if (frameTime > 0)
					Thread.sleep(frameTime);
				// GAMESTART becomes true once, at least 2000 ms after construction, and
				// MGMathEngin.initTab runs at that moment.
				if (!GAMESTART) {
					if ((System.currentTimeMillis() - startTime) >= 2000) {
						startTime =System.currentTimeMillis();
						GAMESTART = true;
						MGMathEngin.initTab();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false if the mission id is already marked 1 in allMission. If an item is needed,
	 * matching bag entries are counted; for example, with needItem 7 and a needed count of 2, a
	 * bag holding one 7 gives false. Finally, if a prerequisite mission is set, the result is
	 * whether it is marked 1; otherwise the result is true.
	 */
	public static boolean checkMissioinIsOpen(MGEventInfo e) {
		if (allMission[e.getId()] == 1) {
			return false;
		} else {
			if (e.getNeedItem() > 0) { // 检查需要物品
				int i = 0;
				for (int j = 0; j < MGWorld.bags.getAllItems().size(); j++) {
					if (e.getNeedItem() == Integer.parseInt(MGWorld.bags.getAllItems().elementAt(j).toString())) {
						i++;
					}
				}
				if (i < e.getNeedItemCount()) {
					return false;
				}
				// 检查需要任务
				if (e.getNeedMission() > 0) {
					if (allMission[e.getNeedMission()] == 1) {
						return true;
					} else {
						return false;
					}
				}
			}
			// 检查需要任务
			if (e.getNeedMission() > 0) {
				if (allMission[e.getNeedMission()] == 1) {
					return true;
				} else {
					return false;
				}
			} else {
				return true;
			}
		}
	}

	public static void startEvent(MGEventInfo e) {
		// Sets the defaults for a new event list: the map keeps painting and running but ignores
		// keys. An empty list throws at elementAt before the state reaches PROCEVENT.
		state = READYEVENT;
		allowPaint = true;
		allowKey = false;
		allowRun = true;
		procEventList = e.loadEvents();
		currentProcEventIndex = 0;
		MGEventData ed = (MGEventData) procEventList.elementAt(currentProcEventIndex);
		currentEvent = currentEvent.createMGEvent(ed.getType(), ed.getOrder(),
				world);
		state = PROCEVENT;
	}
	
	public static void startEventById(short id) {
		state = READYEVENT;
		allowPaint = true;
		allowKey = false;
		allowRun = true;
		// Loads the event description from event_<id>.dat and then follows the same sequence as
		// startEvent.
		DataInputStream ip = new DataInputStream(MGMidlet.instance.getClass().getResourceAsStream(MGConfig.packageName+"event/event_"+id+".dat"));
		MGEventInfo info = MGEventInfo.getEventInfo(id, ip);
		try {
			ip.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		procEventList = info.loadEvents();
		currentProcEventIndex = 0;
		MGEventData ed = (MGEventData) procEventList.elementAt(currentProcEventIndex);
		currentEvent = currentEvent.createMGEvent(ed.getType(), ed.getOrder(),world);
		changeState(PROCEVENT);
	}
	
	public static void changeState(int type) {
		state = type;
	}
}

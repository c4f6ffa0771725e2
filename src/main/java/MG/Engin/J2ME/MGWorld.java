/*
 * Runs the game world: it keeps static sprite lists and a mission list, reads a map's binary data
 * file into map events, exits and sprites, and drives logic and painting. Loading runs on a new
 * Thread started by startNewGame, startLoadGame, eventChangeMap or an exit found in Run, and
 * threadState picks which loader run executes. On each call with state RUNLOGIC, Run checks the
 * player's tile for map events and exits, runs every sprite, moves sprites between the bottom,
 * screen and forest draw lists as their visibility changes, and sorts the screen list by Y. Paint
 * draws those lists in that order, and subclasses supply images, sprite construction, UI and input
 * through the abstract hooks.
 */
package MG.Engin.J2ME;

import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class MGWorld implements Runnable {
	public static String yesString = "是";
	public static String noString = "否";
	public static String sureString = "确定";
	public static String backString = "返回";
	public static String cancelString = "取消";
	public static String saveString = "保存";
	public static String readString = "读取";
	public static String noRecordString = "无记录";
	public static String buy = "购买";

	/**
	 * Shared by all instances because it is static; setState writes it, and Run and Paint branch
	 * on it, so any value other than RUNLOGIC goes to runState, and any value other than RUNLOGIC,
	 * BLACKSCEEN or WHITESCREEN goes to drawState.
	 */
	public static int state = 0;
	public static final int NOPAINT = 0;
	public static final int LOADING = 1;
	public static final int RUNLOGIC = 2;
	public static final int BLACKSCEEN = 3;
	public static final int WHITESCREEN = 4;
	/**
	 * MGEventOfMap entries for the current map, rebuilt by each loadMapData call and scanned by
	 * checkMapEvent and Run.
	 */
	private Vector eventsOfMap;
	private Vector exits;

	/**
	 * allSprites is the list Run steps through; the other three are draw lists, and a sprite joins
	 * one of them when it turns visible: forest if isSort is 1, else bottom if eveyBottom is 1,
	 * else screen.
	 */
	private static Vector spritesInScreen = new Vector();
	private static Vector spritesInForest = new Vector();
	private static Vector spritesInBottom = new Vector();
	private static Vector allSprites = new Vector();
	public static PlayerSprite ps;
	/**
	 * Counts Run calls since the last Y sort, which fires when it reaches 3; setting it to 100 on
	 * a visibility change makes the sort run on the very next increment.
	 */
	private int sortCounter = 2;

	private static float gravity = 9.8f;
	private String[] tipStrings = { "提示：枪管长期射击变红无法射击。", "提示：建议关闭音乐游戏。",
			"提示：战斗中可以购买道具。", "提示：商店出售各种实用道具。", "提示：破坏场景道具可能获取补给。",
			"提示：破坏场景道具可能获取金币。", "提示：精彩结局需要探索。", "提示：火焰弹可能造成自身伤害。",
			"提示：莱菔弹能造成扇形伤害。", "提示：汽油桶爆炸能造成巨大威力。", };
	/**
	 * Picked at random in switchState for LOADING, in the range 0 to tipStrings.length minus 1 at
	 * that moment.
	 */
	private int tipIndex;
	/**
	 * Loading progress: 0 at start, 20 after images or the map header, 21 to 24 through the header
	 * sections, 24 to 39 per sprite, and 40 when done.
	 */
	public int loadCount;
	public int mapID = 2;
	public String mapName = "";
	public int mapImageID = 1;
	/**
	 * Holds tile coordinates when set by eventChangeMap or an exit, because changeMap multiplies
	 * them by tildeSize; Run overwrites them with the player's centre in pixels each logic pass.
	 */
	public short defX = -1, defY;// 当前地图玩家延迟到达点的x和y
	private short lastPlayerX, lastPlayerY;

	public int threadState;// 0:初始化地图 1:下一地图 2:新游戏 3:读取游戏

	/**
	 * Same value as LOADING, so switchState(CHANGEMAP) also picks a new loading tip.
	 */
	public static final int CHANGEMAP = 1;

	private static MGMap currentMap;

	private boolean tipShowing;
	private MGShowTip tip;
	public static MGBags bags;

	public MGWorld() {
	}

	/**
	 * MGMission objects keyed by missionId; addMission does not check for duplicates.
	 */
	private static Vector missions = new Vector();

	/**
	 * Empties the old Vector before replacing it, so a caller still holding the result of
	 * getMission sees it cleared.
	 */
	public static void initMission() {
		missions.removeAllElements();
		missions = new Vector();
	}

	/**
	 * Each id is followed by the separator, so missions 3 and 7 give "3·7·" with a trailing
	 * separator.
	 */
	public static String getAllMissionToString() {
		String s = "";
		for (int i = 0; i < missions.size(); i++) {
			MGMission m = (MGMission) missions.elementAt(i);
			s += (m.missionId + "·");
		}
		return s;
	}

	public static Vector getMission() {
		return missions;
	}

	public static void addMission(int missionId) {
		missions.addElement(new MGMission(missionId));
	}

	/**
	 * Removes only the first mission with a matching id; nothing happens if none matches.
	 */
	public static void removeMission(int missionId) {
		for (int i = 0; i < missions.size(); i++) {
			MGMission m = (MGMission) missions.elementAt(i);
			if (m.missionId == missionId) {
				missions.removeElementAt(i);
				return;
			}
		}
	}

	public String getMapName() {
		return mapName;
	}

	public static MGMap getMap() {
		return currentMap;
	}

	public void setTipString(String[] m) {
		tipStrings = m;
	}

	public String getTipString() {
		return tipStrings[tipIndex];
	}

	/**
	 * Set by Run when the player's tile holds an event or an exit, and consumed on the next Run
	 * call, so the event or map change starts one call after it is detected.
	 */
	private boolean eventPending, exitPending;
	/**
	 * Set true by checkMapEvent; nothing in this class clears it, and Run checks exits only while
	 * it is false.
	 */
	public static boolean hasEvent;

	public int getId() {
		return mapID;
	}

	public void setId(int id) {
		mapID = id;
	}

	public int getState() {
		return state;
	}

	/**
	 * The parameter hides the static field, so the class name is needed to write the field.
	 */
	public void setState(int state) {
		MGWorld.state = state;
	}

	public static Vector getSpritesInScreen() {
		return spritesInScreen;
	}

	public static void removeSpriteFromScreen(Object m) {
		spritesInScreen.removeElement(m);
	}

	/**
	 * Despite the name, this adds the sprite to the screen draw list.
	 */
	public static void addSpriteFromScreen(Object m) {
		spritesInScreen.addElement(m);
	}

	public static Vector getSpriteInForest() {
		return spritesInForest;
	}

	public static void removeSpriteFromForest(Object m) {
		spritesInForest.removeElement(m);
	}

	public static Vector getSpriteInBottom() {
		return spritesInBottom;
	}

	public static void removeSpriteInBottom(Object m) {
		spritesInBottom.removeElement(m);
	}

	public static void removeSprite(Object m) {
		allSprites.removeElement(m);
	}

	public static void addSprite(Object m) {
		allSprites.addElement(m);
	}

	/**
	 * Copies the elements into a new Vector, so later changes to s do not reach allSprites; the
	 * old Vector is emptied first, which clears it for anyone still holding it.
	 */
	public static void setSprite(Vector s) {
		allSprites.removeAllElements();
		allSprites = new Vector();

		for (int i = 0; i < s.size(); i++) {
			allSprites.addElement(s.elementAt(i));
		}
	}

	public static void setSpriteIntScreen(Vector s) {
		spritesInScreen.removeAllElements();
		spritesInScreen = new Vector();

		for (int i = 0; i < s.size(); i++) {
			spritesInScreen.addElement(s.elementAt(i));
		}
	}

	public static Vector getAllSprite() {
		return allSprites;
	}

	public static void setGravity(float g) {
		gravity = g;
	}

	public static float getGravity() {
		return gravity;
	}

	/**
	 * Resets missions and the mission and dead-state arrays on the calling thread, sets NOPAINT so
	 * Paint goes to drawState, then loads on a new thread with threadState 2; newGame later
	 * refills deadState with 100.
	 */
	public void startNewGame() {
		initMission();
		missions = new Vector();
		MGCanvas.allMission = new byte[MGConfig.MAXMISSION];
		MGCanvas.deadState = new byte[250];
		state = NOPAINT;
		threadState = 2;
		new Thread(this).start();
	}

	/**
	 * Same resets as startNewGame, but threadState 3 runs loadGame, and deadState stays all zero
	 * for initLoadGame.
	 */
	public void startLoadGame() {
		initMission();
		missions = new Vector();
		MGCanvas.allMission = new byte[MGConfig.MAXMISSION];
		MGCanvas.deadState = new byte[250];
		state = NOPAINT;
		threadState = 3;
		new Thread(this).start();
	}

	/**
	 * Marks the mission done, then removes the first event with that id from the first sprite that
	 * holds one; the return stops after one removal. Any exception, such as an id beyond
	 * allMission, is printed and swallowed.
	 */
	protected final void setMissionIsOver(short missionId) {
		try {
			MGCanvas.allMission[missionId] = 1;
			if (allSprites != null) {
				for (int i = 0; i < allSprites.size(); i++) {
					MGSprite m = (MGSprite) allSprites.elementAt(i);
					for (int j = 0; j < m.events.size(); j++) {
						MGEventInfo e = (MGEventInfo) m.events.elementAt(j);
						if (e.getId() == missionId) {
							m.events.removeElementAt(j);
							return;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the target map, the arrival tile and the player position that MGMap.initMap takes,
	 * then loads on a new thread with threadState 0; unlike changeMap, it does not move ps.
	 */
	protected final void eventChangeMap(int mapid, short defx, short defy,
			short lastplayerx, short lastplayery) {
		loadCount = 0;
		switchState(CHANGEMAP);
		mapID = mapid;
		defX = defx;
		defY = defy;
		ps.collitionNpc = null;
		lastPlayerX = lastplayerx;
		lastPlayerY = lastplayery;
		threadState = 0;
		new Thread(this).start();
	}

	/**
	 * Each thread reads threadState once at start, so the caller must set it before starting the
	 * thread.
	 */
	public void run() {
		switch (threadState) {
		case 0:
			try {
				loadCount = 0;

				if (currentMap != null) {
					currentMap.dispose();
				}
				// clearSprites also drops ps from allSprites, and this branch does not add it
				// back, so ps ends up in allSprites only if the map file holds a type 100 sprite
				// that createSprite maps to ps.
				clearSprites();
				loadMapData();
				// After the map loads, control passes to the canvas's next-event state before the
				// world returns to logic.
				MGCanvas.changeState(MGCanvas.PROCNEXTEVENT);
				switchState(RUNLOGIC);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			changeMap();
			break;
		case 2:// new Game
			newGame();
			break;
		case 3:// load Game
			loadGame();
			break;
		}
	}

	/**
	 * Order matters: the lists are reset before initLoadGame fills in the player, and ps.X and
	 * ps.Y can only be read after that.
	 */
	public void loadGame() {
		switchState(LOADING);
		loadCount = 0;
		spritesInForest = new Vector();
		spritesInBottom = new Vector();
		spritesInScreen = new Vector();
		allSprites = new Vector();
		AddImage();
		loadCount = 20;
		initLoadGame();
		ps.collitionNpc = null;
		lastPlayerX = (short) ps.X;
		lastPlayerY = (short) ps.Y;
		loadMapData();
		// ps is appended after the map's sprites, so it runs after them in Run; it also goes
		// straight into the screen list, unlike map sprites, which wait for a visibility change.
		addToAllSprite(ps);
		spritesInScreen.addElement(ps);
		switchState(RUNLOGIC);
	}

	public abstract void initLoadGame();

	public abstract void initNewGame();

	/**
	 * Fills deadState with 100, which loadMapData treats as no stored sprite state; no map is
	 * loaded here, and after a 500 ms pause the canvas starts event startEventId instead.
	 */
	public void newGame() {
		switchState(LOADING);
		loadCount = 0;
		MGCanvas.allMission = new byte[MGConfig.MAXMISSION];
		MGCanvas.deadState = new byte[250];
		for (int i = 0; i < MGCanvas.deadState.length; i++) {
			MGCanvas.deadState[i] = 100;
		}
		AddImage();
		loadCount = 20;
		spritesInForest = new Vector();
		spritesInBottom = new Vector();
		spritesInScreen = new Vector();
		allSprites = new Vector();
		initNewGame();
		loadCount = 40;
		try {
			Thread.sleep(500);
		} catch (Exception e) {
		}
		MGCanvas.startEventById(MGCanvas.startEventId);
	}

	public abstract void AddImage();

	public abstract void loadMap();

	public void varib(int x, int y, int count, int interval) {
		currentMap.varib(x, y, count, interval);
	}

	public void stopVarib() {
		currentMap.stopVarib();
	}

	/**
	 * Disposes every sprite except ps, but still removes ps from allSprites, so callers that keep
	 * the player add it back.
	 */
	private static void clearSprites() {
		spritesInForest.removeAllElements();
		spritesInBottom.removeAllElements();
		spritesInScreen.removeAllElements();

		MGSprite m;
		for (int i = 0; i < allSprites.size(); i++) {
			m = (MGSprite) allSprites.elementAt(i);
			if (!m.equals(ps) && (m != ps)) {
				m.Dispose();
			}
		}

		allSprites.removeAllElements();
	}

	/**
	 * Runs on the loader thread with threadState 1. It needs an existing currentMap, because the
	 * new position uses its tildeSize, read after dispose.
	 */
	public void changeMap() {
		switchState(LOADING);
		if (currentMap != null) {
			currentMap.dispose();
		}

		// Tile to pixels: defX 5 and defY 8 with tildeSize 16 give X 80 and Y 118, since Y is
		// raised by 10.
		ps.X = (short) (defX * currentMap.tildeSize);
		ps.Y = (short) (defY * currentMap.tildeSize - 10);
		ps.releasKey();
		ps.collitionNpc = null;
		lastPlayerX = (short) ps.X;
		lastPlayerY = (short) ps.Y;

		// clearSprites removes ps, so it is re-added and made visible before loadMapData appends
		// the map's sprites.
		clearSprites();
		addToAllSprite(ps);
		spritesInScreen.addElement(ps);
		ps.visible = true;

		loadMapData();
		switchState(RUNLOGIC);
	}

	/**
	 * Reads mapInfo_<mapID>.dat in this order: image id, water id, map type, a name given as
	 * length and UTF-8 bytes, events, exits, then sprites. Counts are signed bytes, so each list
	 * holds at most 127 entries, and any exception is printed and ends the load early.
	 */
	private void loadMapData() {
		System.out.println("mapid====================================================" + mapID);
		String mapInfoPath = MGConfig.packageName + "mapInfo/mapInfo_"+mapID + ".dat";
		DataInputStream dis = new DataInputStream(getClass()
				.getResourceAsStream(mapInfoPath));
		try {
			mapImageID = dis.readByte();
			System.out.println("mpaImage id " + mapImageID);
			loadCount = 20;
			byte waterID = dis.readByte();

			// Any non-zero water id forces image id 0.
			if (waterID != 0) {
				mapImageID = 0;
			}
			// 地图类型
			byte mapType = dis.readByte();
			loadCount = 21;
			// 地图名称
			byte mapNameLenght = dis.readByte();
			byte[] buf = new byte[mapNameLenght];
			dis.readFully(buf);
			mapName = new String(buf, "UTF-8");
			// Map type 0 passes 1 as the first initMap argument, and any other type passes 0.
			if (mapType != 0) {
				currentMap = MGMap.initMap(0, mapID, mapImageID, mapType,
						lastPlayerX, lastPlayerY, 8, 6);
			} else {
				currentMap = MGMap.initMap(1, mapID, mapImageID, mapType,
						lastPlayerX, lastPlayerY, 8, 6);
			}
			loadCount = 22;
			// 地图中箭头数量
			byte eventLength = dis.readByte();
			eventsOfMap = new Vector(eventLength);
			// Each event takes 4 bytes: a little-endian 2-byte id, then x and y bytes.
			for (int i = 0; i < eventLength; i++) {
				// 每个箭头要处理的事件
				byte[] id = new byte[2];
				dis.readFully(id);
				short eventID = byteToShort(id);
				byte x = dis.readByte();
				byte y = dis.readByte();
				eventsOfMap.addElement(new MGEventOfMap(eventID, x, y));
			}
			loadCount = 23;
			// 地图切换点数量
			byte exitCount = dis.readByte();
			exits = new Vector(exitCount);
			// Each exit takes 7 bytes: entry x, entry y, facing, exit x, exit y, target map id and
			// way.
			for (int i = 0; i < exitCount; i++) {
				// 当前地图的x，y(切换的点数)
				byte inX = dis.readByte();
				byte inY = dis.readByte();
				byte sway = dis.readByte();// 朝向,
				// 下一个地图的x,y（到达下一点的切换点坐标）
				byte outX = dis.readByte();
				byte outY = dis.readByte();
				// 切换地图的id
				byte mapId = dis.readByte();
				byte way = dis.readByte();
				exits.addElement(new MGExitInfo(inX, inY, sway, outX, outY, mapId,
						way));
			}
			
			loadCount = 24;
			// 地图中Sprite数量
			byte spriteCount = dis.readByte();
			for (int i = 0; i < spriteCount; i++) {
				// Per-sprite progress starts at 24 and is capped at 39, so 40 stays reserved for
				// the end of loading.
				loadCount = 24 + i;
				if (loadCount >= 39) {
					loadCount = 39;
				}

				byte[] shortBuf = new byte[2];
				dis.readFully(shortBuf);
				short killid = byteToShort(shortBuf);
				// sprite类型
				byte type = dis.readByte();
				// sprite 初始属性
				short initValue = dis.readByte();
				if (initValue < 0) {
					initValue = (short) (initValue + 256);
				}
				MGSprite sp = createSprite(type, initValue);
				// A non-zero killid marks the sprite as killing itself, and killid also indexes
				// allMission below, where a finished mission means the sprite is disposed instead
				// of added.
				if (killid == 0) {
					sp.isKillSelf = false;
				} else {
					sp.isKillSelf = true;
				}
				sp.killID = killid;
				// sprite x
				dis.readFully(shortBuf);
				sp.X = byteToShort(shortBuf);
				// sprite y
				dis.readFully(shortBuf);
				sp.Y = byteToShort(shortBuf);
				// sprite 是否总是显示
				byte alwaysShow = dis.readByte();
				
				if (alwaysShow == 1) {
					sp.alwayShow = true;
				}
				// sprite id
				dis.readFully(shortBuf);
				sp.id = byteToShort(shortBuf);
				// sprite 属性
				byte[] ss = new byte[4];
				dis.readFully(ss);
				byte[] tempss = new byte[byteToInt2(ss)];
				dis.readFully(tempss, 0, tempss.length);
				String property = new String(tempss, "UTF-8");
				// sprite 移动规则
				byte moveRuleLen = dis.readByte();
				byte moveRule[] = new byte[moveRuleLen];
				for (int j = 0; j < moveRule.length; j++) {
					moveRule[j] = dis.readByte();

				}
				// An empty move rule is stored as null rather than a zero-length array.
				if (moveRule.length == 0) {
					sp.moveRule = null;
				} else {
					sp.moveRule = moveRule;
				}

				dis.readFully(shortBuf);
				short deadEventID = byteToShort(shortBuf);

				// A dead-event id of 0 means none; otherwise the event is read from
				// event/event_<id>.dat.
				if (deadEventID != 0) {
					DataInputStream dis1 = new DataInputStream(getClass()
							.getResourceAsStream(MGConfig.packageName +
									"event/event_" + deadEventID + ".dat"));
					sp.deadEvent = MGEventInfo
							.getEventInfo(deadEventID, dis1);
					try {
						dis1.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				byte eventsLen = dis.readByte();
				short[] ids = new short[eventsLen];
				for (int j = 0; j < ids.length; j++) {
					byte[] id = new byte[2];
					dis.readFully(id);
					ids[j] = byteToShort(id);
				}
				MGEventInfo[] events = new MGEventInfo[ids.length];
				Vector s = new Vector();
				for (int j = 0; j < ids.length; j++) {
					DataInputStream dis1 = new DataInputStream(getClass()
							.getResourceAsStream(MGConfig.packageName + "event/event_" + ids[j]
									+ ".dat"));
					events[j] = MGEventInfo.getEventInfo(ids[j], dis1);
					s.addElement(events[j]);
				}
				sp.events = s;

				dis.readFully(shortBuf);
				sp.keepSelfState = byteToShort(shortBuf);

				// keepSelfState 0 means no saved state; otherwise it indexes deadState, where 100
				// means nothing stored. Any other value becomes the sprite's only move rule and is
				// applied at once through changeState.
				byte tempDeadState = 0;
				if (sp.keepSelfState != 0) {
					tempDeadState = MGCanvas.deadState[sp.keepSelfState];
				}
				if (MGCanvas.allMission[killid] == 0) {
					sp.initSprite(initValue);
					sp.parseProperty(property);
					if (sp.keepSelfState != 0) {
						if (tempDeadState != 100) {
							sp.moveRule = new byte[] {tempDeadState};
							sp.changeState(tempDeadState, true);
						}
					}
					// Only live sprites reach allSprites; draw lists are filled later by Run when
					// a sprite's visibility changes.
					addToAllSprite(sp);
					sp.runNextMoveRule();
				} else {
					sp.Dispose();
				}
			}
			loadCount = 40;
			// The subclass hook runs after every sprite exists, and the stream is closed after a
			// 500 ms pause.
			loadMap();
			Thread.sleep(500);
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public abstract MGSprite initSprite(int type, short id);

	/**
	 * Type 100 means the player: the shared ps is returned and hidden, and every other type is
	 * built by the subclass.
	 */
	public MGSprite createSprite(int type, short initValue) {
		MGSprite sp = null;
		if (type == 100) {
			sp = ps;
			ps.visible = false;
		} else {
			sp = initSprite(type, initValue);
		}
		return sp;
	}

	private static boolean isMissionOver(short id) {
		if (MGCanvas.allMission[id] == 1) {
			return true;
		}
		return false;
	}

	/**
	 * With isFind true, it reuses the sprite with the given id, or ps for type 100, and keeps its
	 * position; otherwise it creates a new sprite. Then it applies properties, events, dead event,
	 * flags, placement and move rules.
	 */
	final void spawnSprite(String proerty, int type, int initValue, int x, int y,
			int screenID, int isInScreen, byte[] tempRule, byte[] moveRule,
			int alwaysShow, String[] s, short deadEventID, short keepSelfState,
			int id, boolean isFind) {
		MGSprite sp;
		if (isFind) {
			if (type != 100) {
				sp = null;
				for (int i = 0; i < allSprites.size(); i++) {
					MGSprite m = (MGSprite) allSprites.elementAt(i);
					if (m.id == id) {
						sp = m;
						break;
					}
				}
			} else {
				sp = ps;
			}
		} else {
			sp = createSprite(type, (short) initValue);
			if (type != 100) {
				// ps is not initialised again when type is 100.
				sp.initSprite((short) initValue);
			}
		}

		sp.parseProperty(proerty);
		sp.id = (short) id;
		// An empty first entry means no event list. Otherwise each entry is parsed with
		// Short.parseShort, which throws on non-numeric text, and events whose mission is finished
		// are left out.
		if (!s[0].equals("")) {
			Vector sv = new Vector();
			MGEventInfo[] events = new MGEventInfo[s.length];
			for (int i = 0; i < s.length; i++) {
				events[i] = MGEventInfo.getEventInfo(Short.parseShort(s[i]), new DataInputStream(
						getClass().getResourceAsStream("/event/event_"
								+ Short.parseShort(s[i]) + ".dat")));
				if (!isMissionOver(events[i].getId())) {
					sv.addElement(events[i]);
				}

			}
			sp.events = sv;
		}

		if (deadEventID != 0) {
			DataInputStream dis1 = new DataInputStream(getClass()
					.getResourceAsStream(MGConfig.packageName + "event/event_" + deadEventID
							+ ".dat"));
			sp.deadEvent = MGEventInfo.getEventInfo(deadEventID, dis1);
		}

		sp.keepSelfState = keepSelfState;

		if (isInScreen == 0) {
			sp.moveScreen = false;
		} else {
			sp.moveScreen = true;
		}

		if (alwaysShow == 1) {
			sp.alwayShow = true;
		}

		// 哪个对面出场
		switch (screenID) {
		case 1:
			sp.alwayShow = true;
			sp.isCrossScreen = true;
			y = (int) currentMap.Y - 10;
			break;
		case 2:
			sp.alwayShow = true;
			sp.isCrossScreen = true;
			y = (int) currentMap.Y + MGConfig.SH + sp.height;
			break;
		case 3:
			sp.alwayShow = true;
			sp.isCrossScreen = true;
			x = (int) (currentMap.X - sp.width);
			break;
		case 4:
			sp.alwayShow = true;
			sp.isCrossScreen = true;
			x = (int) currentMap.X + MGConfig.SW;
			break;
		}
		sp.type = type;
		if (!isFind) {
			sp.X = x;
			sp.Y = y;
		}

		// setRunTempRule is applied before the branch below, so a temporary rule can take
		// precedence over the move rule.
		if (tempRule != null) {
			sp.setRunTempRule(tempRule);
		}
		sp.moveRule = moveRule;

		if (sp.isRunTemRule) {
			sp.runNextTempRule();
		} else {
			sp.runNextMoveRule();
		}
		// Only newly created sprites are added; with screenID above 0 they go straight into the
		// screen list and are visible at once.
		if (!isFind) {
			addToAllSprite(sp);
			if (screenID > 0) {
				sp.visible = true;
				addSpriteFromScreen(sp);
			}
		}
	}

	public void addToAllSprite(MGSprite m) {
		allSprites.addElement(m);
	}

	/**
	 * 检测是否有事件
	 */
	private boolean checkMapEvent(int x, int y) {
		for (int i = 0; i < eventsOfMap.size(); i++) {
			MGEventOfMap m = (MGEventOfMap) eventsOfMap.elementAt(i);
			if (m.X == x / currentMap.tildeSize && m.Y == y / currentMap.tildeSize) {
				if (!isMissionOver(m.info.getId())
						&& MGCanvas.checkMissioinIsOpen(m.info)) {
					hasEvent = true;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 检测是否有切换点
	 */
	private boolean checkExitAt(int x, int y, int way) {
		for (int i = 0; i < exits.size(); i++) {
			MGExitInfo e = (MGExitInfo) exits.elementAt(i);
			if (e.getInX() == x / currentMap.tildeSize
					&& e.getInY() == y / currentMap.tildeSize
					&& e.getSway() == way) {
				return true;
			}
		}
		return false;
	}

	public void setShowTip(String s, String n, int color) {
		tip = new MGShowTip(s, n, color);
		tipShowing = true;
	}

	/**
	 * Debug counters are copied first, whatever the state.
	 */
	public void Run() {
		if (MGCanvas.showDebugInfo) {
			MGCanvas.allSpriteCount = allSprites.size();
			MGCanvas.screenSpriteCount = spritesInScreen.size();
			MGCanvas.forestSpriteCount = spritesInForest.size();
			MGCanvas.butomSpirteCount = spritesInBottom.size();
		}

		if (state == RUNLOGIC) {
			// Uses the tile stored in defX and defY on the previous call and takes the first
			// unfinished event there; this lookup does not call checkMissioinIsOpen.
			if (eventPending) {
				eventPending = false;
				ps.releasKey();
				MGEventOfMap e = null;

				for (int i = 0; i < eventsOfMap.size(); i++) {
					MGEventOfMap m = (MGEventOfMap) eventsOfMap.elementAt(i);
					if (m.X == defX / currentMap.tildeSize
							&& m.Y == defY / currentMap.tildeSize
							&& !isMissionOver(m.info.getId())) {
						e = m;
						break;
					}
				}
				if (e != null) {
					System.out.println("start map event.........");
					MGCanvas.startEvent(e.info);
				}

			} else if (exitPending) {
				// Finds the exit at the stored tile without checking facing, switches mapID and
				// defX/defY to the target tile, and starts changeMap on a new thread. If no exit
				// matches, mapID is unchanged.
				exitPending = false;
				loadCount = 0;
				switchState(CHANGEMAP);
				ps.releasKey();

				for (int i = 0; i < exits.size(); i++) {
					MGExitInfo e = (MGExitInfo) exits.elementAt(i);
					if (e.getInX() == defX / currentMap.tildeSize
							&& e.getInY() == defY / currentMap.tildeSize) {
						mapID = e.getMapID();
						e.getWay();
						defX = e.getOutX();
						defY = e.getOutY();
						break;
					}
				}
				threadState = 1;
				new Thread(this).start();

			} else {
				// The player's centre in pixels; the pending branches above divide these values by
				// tildeSize on the next call.
				defX = (short) ps.getCenterCollX(0);
				defY = (short) ps.getCenterCollY(0);
				// For each facing, an event takes priority and suppresses the exit check for this
				// pass.
				switch (ps.way) {
				case MGSprite.UP:
					if (checkMapEvent(defX, defY)) {
						eventPending = true;
						break;
					}
					if (!hasEvent && checkExitAt(defX, defY, 1)) {
						exitPending = true;
					}
					break;
				case MGSprite.DOWN:
					if (checkMapEvent(defX, defY)) {
						eventPending = true;
						break;
					}
					if (!hasEvent && checkExitAt(defX, defY, 2)) {
						exitPending = true;
					}
					break;
				case MGSprite.LEFT:
					if (checkMapEvent(defX, defY)) {
						eventPending = true;
						break;
					}
					if (!hasEvent && checkExitAt(defX, defY, 3)) {
						exitPending = true;
					}
					break;
				case MGSprite.RIGHT:
					if (checkMapEvent(defX, defY)) {
						eventPending = true;
						break;
					}
					if (!hasEvent && checkExitAt(defX, defY, 4)) {
						exitPending = true;
					}
					break;
				}

				for (int i = 0; i < allSprites.size(); i++) {
					MGSprite sp = (MGSprite) allSprites.elementAt(i);
					// Visibility is compared before and after the sprite runs, so a sprite moves
					// between draw lists only on a change.
					boolean wasVisible = sp.visible;
					sp.Run();
					if (sp.moveScreen) {
						currentMap.Run(sp);
					}
					if (sp.visible && !wasVisible) {
						if (sp.isSort == 1) {
							addSpriteToForest(sp);
						} else if (sp.eveyBottom == 1) {
							addSpriteToButtom(sp);
						} else {
							spritesInScreen.addElement(sp);
						}
						sortCounter = 100;
					}
					if (wasVisible && !sp.visible) {
						if (sp.isSort == 1) {
							spritesInForest.removeElement(sp);
						} else if (sp.eveyBottom == 1) {
							spritesInBottom.removeElement(sp);
						} else {
							spritesInScreen.removeElement(sp);
						}
						sortCounter = 100;
					}
				}

				// Swap sort by ascending Y, so lower sprites are drawn later and on top; Y values
				// 50, 20, 30 become 20, 50, 30 after the first pass and 20, 30, 50 after the
				// second.
				sortCounter++;
				if (sortCounter >= 3) {
					sortCounter = 0;
					// 屏幕内精灵按Y坐标排序
					for (int i = 0; i < spritesInScreen.size(); i++) {
						MGSprite sp = (MGSprite) spritesInScreen.elementAt(i);
						for (int j = i + 1; j < spritesInScreen.size(); j++) {
							MGSprite other = (MGSprite) spritesInScreen.elementAt(j);
							if (sp.Y > other.Y) {
								spritesInScreen.setElementAt(other, i);
								spritesInScreen.setElementAt(sp, j);
								sp = other;
							}
						}
					}
				}
				// The subclass logic hook runs only in the plain logic pass, not on a pass that
				// handles a pending event or exit.
				runLogic2();
			}
		} else {
			runState();
		}
		// The tip runs in every state, and is disposed and dropped once it reports isBack.
		if (tipShowing) {
			tip.Run();
			if (tip.isBack) {
				tipShowing = false;
				tip.Dispose();
				tip = null;
			}
		}
	}

	public abstract void runState();

	public abstract void runLogic2();

	/**
	 * The tip is painted last, over both the logic and the state drawing.
	 */
	public void Paint(Graphics g) {
		switch (state) {
		case RUNLOGIC:
			drawLogic(g);
			drawUI(g);
			break;
		case BLACKSCEEN:
			MGPaintEngin.rushScreen(0x000000, g);
			break;
		case WHITESCREEN:
			MGPaintEngin.rushScreen(0xffffff, g);
			break;
		default:
			drawState(g);
		}

		if (tipShowing) {
			tip.Paint(g);
		}
	}

	public abstract void drawState(Graphics g);

	public abstract void drawUI(Graphics g);

	/**
	 * isSort is set so that Run later removes the sprite from the forest list when it hides.
	 */
	public static void addSpriteToForest(MGSprite m) {
		m.isSort = 1;
		spritesInForest.addElement(m);
	}

	public static void addSpriteToButtom(MGSprite m) {
		m.eveyBottom = 1;
		spritesInBottom.addElement(m);
	}

	/**
	 * Layers run from back to front: map, bottom, screen, subclass layer, forest, then last layer;
	 * the NPC the player is colliding with is drawn with the flag set to true.
	 */
	public void drawLogic(Graphics g) {
		currentMap.drawMap(g);
		MGSprite m;
		for (int i = 0; i < spritesInBottom.size(); i++) {
			m = (MGSprite) spritesInBottom.elementAt(i);
			if (ps.collitionNpc != null && m.equals(ps.collitionNpc)) {
				m.drawSprite(g, true);
			} else {
				m.drawSprite(g, false);
			}
		}

		for (int i = 0; i < spritesInScreen.size(); i++) {
			m = (MGSprite) spritesInScreen.elementAt(i);
			if (ps.collitionNpc != null && m.equals(ps.collitionNpc)) {
				m.drawSprite(g, true);
			} else {
				m.drawSprite(g, false);
			}
		}

		drawAfterSprite(g);

		for (int i = 0; i < spritesInForest.size(); i++) {
			m = (MGSprite) spritesInForest.elementAt(i);
			if (ps.collitionNpc != null && m.equals(ps.collitionNpc)) {
				m.drawSprite(g, true);
			} else {
				m.drawSprite(g, false);
			}
		}
		drawInLast(g);
	}

	public abstract void drawAfterSprite(Graphics g);

	public abstract void drawInLast(Graphics g);

	/**
	 * Keypad 2, 4, 5, 6 and 8 become up, left, fire, right and down, and other codes pass through
	 * unchanged.
	 */
	public static int changeKey(int k) {
		int m;
		if (k == MGConfig.G_KEY_NUM2) {
			m = MGConfig.G_UP;
		} else if (k == MGConfig.G_KEY_NUM4) {
			m = MGConfig.G_LEFT;
		} else if (k == MGConfig.G_KEY_NUM5) {
			m = MGConfig.G_FIRE;
		} else if (k == MGConfig.G_KEY_NUM6) {
			m = MGConfig.G_RIGHT;
		} else if (k == MGConfig.G_KEY_NUM8) {
			m = MGConfig.G_DOWN;
		} else {
			m = k;
		}
		return m;
	}

	/**
	 * The result is at least min and below max, because abs of the remainder is 0 to max-min-1;
	 * max equal to min makes the remainder throw ArithmeticException.
	 */
	public static int getRandomNumber(int min, int max) {
		return min + Math.abs(random.nextInt() % (max - min));
	}

	private static Random random = new Random(System.currentTimeMillis());

	/**
	 * Little-endian: bytes {1,0,0,0} give 1 and {0,1,0,0} give 256.
	 */
	public static int byteToInt2(byte[] b) {
		return (b[3] & 0xff) << 24 | (b[2] & 0xff) << 16 | (b[1] & 0xff) << 8
				| b[0] & 0xff;
	}

	/**
	 * Little-endian 16-bit value: {0x34,0x12} gives 0x1234, and values above 0x7FFF wrap to
	 * negative in the cast.
	 */
	public static short byteToShort(byte[] b) {
		short s = 0;
		int s0 = b[0] & 0xff;
		int s1 = b[1] & 0xff;
		s1 <<= 8;
		s = (short) (s0 | s1);
		return s;
	}

	/**
	 * Keeps empty pieces: "a,b,,c" split on "," gives a, b, empty, c; "a," gives a and empty; text
	 * without the separator gives one element.
	 */
	public static String[] split(String original, String separator) {
		Vector nodes = new Vector();
		int index = original.indexOf(separator);
		int lastindex = 0;
		while (index < original.length() && index != -1) {
			nodes.addElement(original.substring(lastindex, index));
			lastindex = index + separator.length();
			index = original.indexOf(separator, index + separator.length());
		}
		nodes.addElement(original.substring(lastindex));
		String[] result = new String[nodes.size()];
		for (int loop = 0; loop < result.length; loop++) {
			result[loop] = (String) nodes.elementAt(loop);
		}
		return result;
	}

	/**
	 * Fields are not zero-padded, so hour 9 and minute 5 appear as 9:5; the month adds 1 because
	 * Calendar months start at 0.
	 */
	public static String getCurrentDate() {
		Calendar rightNow = Calendar.getInstance();
		StringBuffer dt = new StringBuffer();
		dt.append(rightNow.get(Calendar.YEAR));
		dt.append("-");
		dt.append(rightNow.get(Calendar.MONTH) + 1);
		dt.append("-");
		dt.append(rightNow.get(Calendar.DATE));
		dt.append(" ");
		dt.append(rightNow.get(Calendar.HOUR_OF_DAY));
		dt.append(":");
		dt.append(rightNow.get(Calendar.MINUTE));
		dt.append(":");
		dt.append(rightNow.get(Calendar.SECOND));
		return dt.toString();
	}

	/**
	 * While a tip is showing, it takes every key; otherwise the player gets keys only in RUNLOGIC,
	 * and the subclass gets them in every state.
	 */
	public void procKey(int keyCode) {
		if (tipShowing) {
			tip.KeyPressed(keyCode);
		} else {
			if (state == RUNLOGIC) {
				ps.KeyPressed(keyCode);
			}
			KeyPressed(keyCode);
		}
	}

	/**
	 * Key releases are dropped while a tip is showing, so the tip itself never receives them.
	 */
	public void procKeyR(int keyCode) {
		if (!tipShowing) {
			if (state == RUNLOGIC) {
				ps.KeyReleased(keyCode);
			}
			KeyReleased(keyCode);
		}
	}

	public abstract void KeyPressed(int keyCode);

	public abstract void KeyReleased(int keyCode);

	public abstract void PointerPressed(float x, float y);

	public abstract void PointerReleased(final float x, final float y);

	public abstract void PointerMove(final float x, final float y);

	/**
	 * Picks a tip only for LOADING, or CHANGEMAP with the same value, then passes every state on
	 * to the subclass's changeState.
	 */
	private void switchState(int newState) {
		switch (newState) {
		case LOADING:
			tipIndex = getRandomNumber(0, tipStrings.length);
			break;
		}
		changeState(newState);
	}

	public abstract void changeState(int newState);
}

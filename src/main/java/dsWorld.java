/*
 * Runs the game's top level as a state machine. changeState builds the screen object for the
 * target state and only then records the state. KeyPressed, KeyReleased, runState and drawState
 * each switch on the current state and forward to that object. When the object reports it is done,
 * runState disposes it and returns to RUNLOGIC. allRole[1] is a snapshot of the player sprite ps,
 * rebuilt before menus and fights and copied back when they close; slots 0 and 2 hold companions,
 * and slot 2 can be parked in reserveRole. toSH and toBack/loadMap move the player into map 47 and
 * back, and initLoadGame and initNewGame fill ps, bags and the party.
 */
import MG.Engin.J2ME.MGCanvas;
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGPaintEngin;
import MG.Engin.J2ME.MGShowTip;
import MG.Engin.J2ME.MGSprite;
import MG.Engin.J2ME.MGWorld;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * States 5 to 43 are ids for changeState, runState and drawState. The sprite type ids 0 to 5
 * further down share some values with them (ITEMBOX and GAMESTART are both 5) but are only read by
 * initSprite.
 */
public class dsWorld extends MGWorld {
	public static final int GAMESTART = 5;
	public static final int STARTFIGHT = 6;
	public static final int CGONE = 7;
	public static final int GAMEMENU = 8;
	public static final int RED = 9;
	public static final int GOBACK = 10;
	public static final int SYSTEM = 11;
	/**
	 * BUYEQUIT is also the live state for BUYITEM and BUYPOW, because changeState rewrites both to
	 * BUYEQUIT after building their shop.
	 */
	public static final int BUYEQUIT = 12;
	public static final int BUYITEM = 13;
	public static final int BUYPOW = 14;
	public static final int CGTWO = 15;
	public static final int RESET = 16;
	public static final int SHEN = 17;
	public static final int QH = 18;
	public static final int TZ = 19;
	public static final int LOGO = 20;
	public static final int ALLOWFLY = 21;
	public static final int ADD1 = 22;

	public static final int JFPOINT = 23;

	/**
	 * CHOOSEMAP to CHOOSEMAP4 must stay consecutive: changeState passes _state - CHOOSEMAP (0 to
	 * 4) to ChooseMap as the map index.
	 */
	public static final int CHOOSEMAP = 24;
	public static final int CHOOSEMAP1 = 25;
	public static final int CHOOSEMAP2 = 26;
	public static final int CHOOSEMAP3 = 27;
	public static final int CHOOSEMAP4 = 28;

	public static final int ADD2 = 29;

	public static final int UNALLOWFLY = 30;
	public static final int BUYEXP2 = 31;
	public static final int TIP = 32;

	public static final int LVUPSKILL = 33;
	public static final int DELETEROLE = 34;
	/**
	 * CHOOSEFIGHT never becomes the current state; changeState turns it into JFPOINT with a
	 * JChoose in mode 1.
	 */
	public static final int CHOOSEFIGHT = 35;
	/**
	 * While in READYFIGTH, drawState runs GameBattle.rect every frame and moves to READYFIGTH1
	 * once it returns true.
	 */
	public static final int READYFIGTH = 36; //准备战斗
	public static final int OVERFIGTH = 37;
	/**
	 * The first drawState call in READYFIGTH1 runs gotoFight, which creates the battle and leaves
	 * this state.
	 */
	public static final int READYFIGTH1 = 38; //准备战斗
	public static final int OVERFIGTH2 = 39;
	public static final int CONTORLTIP = 40;
	public static final int DISCONTORLTIP = 41;
	/**
	 * SENDMSG is entered through the static showShop, not through changeState.
	 */
	public static final int SENDMSG = 42;
	/**
	 * LOGO0 is the first state, set by the constructor; runState keeps it for 50 frames and then
	 * moves to LOGO.
	 */
	public static final int LOGO0 = 43;
	/**
	 * Static because the static showShop writes it without a world instance; KeyPressed, runState
	 * and drawState read it while in SENDMSG.
	 */
	private static MessageShop messageShop;

	private int logoImage; // logo图片。。。

	/**
	 * Sprite type ids read by initSprite; only MOVEEMY, ROLENPC and ROUNDNPC produce a sprite
	 * there.
	 */
	public static final int MOVEEMY = 0; // 移动怪物
	public static final int EMY1 = 1; // 固定怪物
	public static final int FREIDN = 2; // 伙伴
	public static final int ROLENPC = 3; // 场景人物
	public static final int ROUNDNPC = 4; // 摆设
	public static final int ITEMBOX = 5; // 道具箱子

	/**
	 * Slot 1 is the main character, rebuilt from ps before each menu or fight. Slot 0 is the
	 * companion created by ADD1 or loaded from a save. Slot 2 is the companion from ADD2 or a save
	 * with hasRole2() == 1.
	 */
	public PlayAttribute[] allRole = new PlayAttribute[3]; // 我方所有战斗人员
	/**
	 * gotoFight replaces this with a new array; a null slot means no enemy in that position.
	 */
	public Npc[] allEmy = new Npc[3]; // 敌方所有战斗人员

	/**
	 * addFriend treats 0 as an empty slot, so an id of 0 cannot be stored.
	 */
	public short[] allRoleId = new short[2]; // 旅伴Id

	/**
	 * Measured once at class load from the engine's default font; the width is taken from a
	 * full-width CJK glyph.
	 */
	public static int fontHeight = MGPaintEngin.defaultFont.getHeight();
	public static int fontWidth = MGPaintEngin.defaultFont.charWidth('科');

	private GameBattle battle; // 我的游戏战斗界面
	private MenuSkill skillMenu; // 我的游戏技能升级界面

	public int startBgImage;
	public int startBgFontImage;

	private CG1 cutscene1; // 游戏片头
	private CG2 cutscene2;
	private GameMenu gameMenu; // 游戏菜单
	public SaveObj save; // 游戏保存对象
	private GameStart gameStart;

	private int nineImage; // 九宫格
	private int setImage;
	private int menuImage;
	/**
	 * Event id started after the next fight ends, in OVERFIGTH2; 0 means none. A defeat clears it
	 * together with MGCanvas.allMission[35].
	 */
	public int afterBatEvent;
	
	/**
	 * Stays true between toSH and toBack. While it is set, KeyPressed ignores the soft keys in
	 * RUNLOGIC and drawUI hides the soft-key icons.
	 */
	private boolean inSubMap; // 标志位：标记是否在虚拟地图（神识）中

	private MenuSystematic systemMenu; // 系统菜单
	private MyShangDian shopMenu; // 装备商店菜单

	private ShenShi shenShiMenu; // 神识界面
	private QiangHua enhanceMenu; // 强化界面
	private TiaoZhan challengeMenu; // 挑战界面

	private JChoose chooseMenu; // 对话时用的工具类

	private ChooseMap mapChoose;

	/**
	 * getRole2 reports 2 only for flag 2. ADD2 creates the hero only while the flag is 0, and
	 * DELETEROLE sets it to 2.
	 */
	private int reserveRoleFlag = 0; // 0标志没有此英雄，1表示此英雄在队伍中,2表示此英雄已离队暂存
	private PlayAttribute reserveRole;

	private MGShowTip tipMessage; // 提示框

	/**
	 * Holds 300 IcePoint objects while in the sub map; runLogic2 advances them and drawAfterSprite
	 * paints them. It is null at other times, and both readers check for that.
	 */
	public Vector allIce; // 冰晶

	/**
	 * Incremented only when a fight on map 47 ends without the party dead.
	 */
	public int tBoss; // 临时变量-->用于统计神识中战斗胜利次数

	public boolean openSH;
	public boolean shTip1, shTip2, shTip3, shTip4;

	/**
	 * Set by startFigth and read by gotoFight, so it must be set before the state reaches
	 * READYFIGTH1.
	 */
	private Property fightProperty; // 临时变量-->触发事件获取战斗信息用

	/**
	 * Reset in startFigth; OVERFIGTH2 counts it up to 5 and then resets it.
	 */
	private int afterBattleTimer; // 临时变量-->战斗后延迟5帧计时器

	/**
	 * Tile coordinates used as defX/defY on return from the sub map. They are stored as bytes, so
	 * a tile index must fit the byte range.
	 */
	private byte savedTileX;
	private byte savedTileY;
	/**
	 * Exact pixel position restored by toBack after the map reloads.
	 */
	private float savedX;
	private float savedY;
	private int savedWay;
	private boolean savedFly;

	private int savedMapId;

	/**
	 * Snapshots of the world's sprite lists taken in toSH; loadMap uses savedAllSprites ids to
	 * find sprites added since then.
	 */
	private Vector savedAllSprites;
	private Vector savedScreenSprites;
	private Vector savedBottomSprites;

	/**
	 * Set by toBack and consumed once by the next loadMap call.
	 */
	private boolean needSpriteCleanup;
	private int logoTimer;

	/**
	 * Turns off the debug overlay, sets the tip lines drawn by the LOADING screen, and enters
	 * LOGO0, which loads the logo image.
	 */
	public dsWorld() {
		MGCanvas.showDebugInfo = false;

		this.setTipString(new String[] { "提示：神识中可以符文强化装备",
				"提示：战斗可以购买各种药品", "提示：神识中挑战高手获取技能", "提示：神识修炼至关重要",
				"提示：关闭音乐提高效率", "提示：炼化抽奖幸运多多", "提示：各种丹药提高属性",
				"提示：寻找商人购买装备", "提示：有害状态即时解除", "提示：神遁丹可以战斗逃脱",
				"提示：等级提升游戏关键" });
		this.changeState(LOGO0);
	}

	/**
	 * Returns 0 rather than failing when the source index has no image loaded.
	 */
	public static int getWidth(int index) {
		if (MGPaintEngin.getImageFromSource(index) != null) {
			return MGPaintEngin.getImageFromSource(index).getWidth();
		}
		return 0;
	}

	/**
	 * Same null check as getWidth, for the height.
	 */
	public static int getHeight(int index) {
		if (MGPaintEngin.getImageFromSource(index) != null) {
			return MGPaintEngin.getImageFromSource(index).getHeight();
		}
		return 0;
	}

	public void setProperty(int x, int y, String[] args) {
		new Property(args);
	}

	// 增加一个旅伴
	public void addFriend(short friendId) {
		// Fills the first zero slot. When both slots are taken, the id is not stored.
		for (int i = 0; i < allRoleId.length; i++) {
			if (allRoleId[i] == 0) {
				allRoleId[i] = friendId;
				return;
			}
		}
	}

	// 获取是否角色1
	public int getRole1() {
		// Returns 1 when companion slot 0 is filled and 0 when it is empty.
		if (allRole[0] == null) {
			return 0;
		} else {
			return 1;
		}
	}

	// 获取是否0角色的暴击额外属性；
	public int getRoleAddCrit(int junge) {
		// junge must be 0, 1 or 2. An empty slot yields 0. Unlike getRoleLv, this getter and the
		// other extra-stat getters do not fall back to reserveRole, so a parked companion reports
		// 0.
		if (allRole[junge] == null) {
			return 0;
		} else {
			return allRole[junge].critExtra;
		}

	}

	// 获取是否0角色的避物额外属性；
	public int getRoleAddMiss(int junge) {
		if (allRole[junge] == null) {
			return 0;
		} else {
			return allRole[junge].dodgeExtra;
		}
	}

	/**
	 * Returns the actExtra bonus of the slot, or 0 when it is empty.
	 */
	public int getRoleAddBat(int junge) {
		if (allRole[junge] == null) {
			return 0;
		} else {
			return allRole[junge].actExtra;
		}
	}

	// 获取是否0角色的防御额外属性；
	public int getRoleAddDef(int junge) {
		if (allRole[junge] == null) {
			return 0;
		} else {
			return allRole[junge].defExtra;
		}

	}

	// 获取是否0角色的额外的生命值；
	public int getRoleAddHp(int junge) {
		if (allRole[junge] == null) {
			return 0;
		} else {
			return allRole[junge].hpExtra;
		}
	}

	/**
	 * Returns the spExtra bonus of the slot, or 0 when it is empty.
	 */
	public int getRoleAddSp(int junge) {
		if (allRole[junge] == null) {
			return 0;
		} else {
			return allRole[junge].spExtra;
		}

	}

	// 获取是否角色2
	public int getRole2() {
		// Returns 1 when companion 2 is in the party, 2 when it is parked in reserve, and 0 when
		// there is none.
		if (allRole[2] == null) {
			if (reserveRoleFlag == 2) {
				return 2;
			}
			return 0;
		} else {
			return 1;
		}

	}

	// 获取1，2,3角色的等级
	public int getRoleLv(int junge) {
		if (allRole[junge] == null) {
			// Only slot 2 can have a reserve copy, so a parked companion still reports its saved
			// level.
			if (junge == 2 && reserveRole != null) {
				return reserveRole.pro.getLv();
			}
			return 0;
		} else {
			return allRole[junge].pro.getLv();
		}
	}

	// 获取是否0角色的hp值；
	public int getRoleHp(int junge) {
		// Same lookup as getRoleLv: the slot first, then the reserve copy for index 2, then 0.
		if (allRole[junge] == null) {
			if (junge == 2 && reserveRole != null) {
				return reserveRole.pro.getHp();
			}
			return 0;
		} else {
			return allRole[junge].pro.getHp();
		}

	}

	// 获取是否0角色的sp值；
	public int getRoleSp(int junge) {
		if (allRole[junge] == null) {
			if (junge == 2 && reserveRole != null) {
				return reserveRole.pro.getSp();
			}
			return 0;
		} else {
			return allRole[junge].pro.getSp();
		}

	}

	// 获取是否0角色的攻击力；
	public int getRolePow(int junge) {
		if (allRole[junge] == null) {
			if (junge == 2 && reserveRole != null) {
				return reserveRole.pro.getPow();
			}
			return 0;
		} else {
			return allRole[junge].pro.getPow();
		}

	}

	/**
	 * 取得指定角色的技能数量
	 */
	public int getRoleSkillsCount(int junge) {
		// The count comes from the role's skill Vector, using the same slot-then-reserve lookup.
		if (allRole[junge] == null) {
			if (junge == 2 && reserveRole != null) {
				return reserveRole.getSkill().size();
			}
			return 0;
		} else {
			return allRole[junge].getSkill().size();
		}
	}
	
	/**
	 * 取得指定角色的技能
	 */
	public String getRoleSkills(int junge) {
		// Returns the string "0" rather than null when no role is found, matching getRoleEq.
		if (allRole[junge] == null) {
			if (junge == 2 && reserveRole != null) {
				return reserveRole.getAllSillToString();
			}
			return "0";
		} else {
			return allRole[junge].getAllSillToString();
		}
	}

	public int getRoleExp(int junge) {
		if (allRole[junge] == null) {
			if (junge == 2 && reserveRole != null) {
				return reserveRole.pro.getExp();
			}
			return 0;
		} else {
			return allRole[junge].pro.getExp();
		}
	}

	// 获取是否0角色的装备；
	public String getRoleEq(int junge) {
		// Prints the equipment string to the console before returning it, using the same
		// slot-then-reserve lookup.
		if (allRole[junge] == null) {
			if (junge == 2 && reserveRole != null) {
				System.out.println("addroel..getequi = " + reserveRole.getEquitToString());
				return reserveRole.getEquitToString();
			}
			return "0";
		} else {
			System.out.println("allroel getequi = " + allRole[junge].getEquitToString());
			return allRole[junge].getEquitToString();
		}
	}

	/***********************************游戏状态设置********************************************/

	public void gotoFight() {
		// Rebuilds the main character's battle record from ps, so the fight uses the current
		// stats, skills and equipment.
		this.allRole[1] = new PlayAttribute(((dsSprite) this.ps).pro,
				((dsSprite) this.ps).imgId, ((dsSprite) this.ps).imgId2,
				((dsSprite) this.ps).getMGActData(), ps.name, ps.getSkill(),
				((dsSprite) this.ps).equipment); // 初始化主角战斗人员
		// A new array ensures enemies from the previous fight do not remain.
		this.allEmy = new Npc[3];
		// An enemy slot is filled only when fightProperty gives a nonzero id for it; all three
		// enemies share the same getIsAllowRun flag.
		if (this.fightProperty.getShowEmy1Id() != 0) {
			this.allEmy[0] = new Npc(this.fightProperty.getShowEmy1Id(),
					this.fightProperty.getShowEmy1Lv(),
					this.fightProperty.getEmyMagicId(),
					this.fightProperty.getSpj(),
					this.fightProperty.getShowEmy1Item(),
					this.fightProperty.getShowEmy1ItemC(),
					this.fightProperty.getIsAllowRun());
		}
		if (this.fightProperty.getShowEmy2Id() != 0) {
			this.allEmy[1] = new Npc(this.fightProperty.getShowEmy2Id(),
					this.fightProperty.getShowEmy2Lv(),
					this.fightProperty.getEmyMagicId2(),
					this.fightProperty.getSpj2(),
					this.fightProperty.getShowEmy2Item(),
					this.fightProperty.getShowEmy2ItemC(),
					this.fightProperty.getIsAllowRun());
		}
		if (this.fightProperty.getShowEmy3Id() != 0) {
			this.allEmy[2] = new Npc(this.fightProperty.getShowEmy3Id(),
					this.fightProperty.getShowEmy3Lv(),
					this.fightProperty.getEmyMagicId3(),
					this.fightProperty.getSpj3(),
					this.fightProperty.getShowEmy3Item(),
					this.fightProperty.getShowEmy3ItemC(),
					this.fightProperty.getIsAllowRun());
		}
		// The battle receives the allRole array itself. OVERFIGTH later copies allRole[1].pro back
		// to ps.
		this.battle = new GameBattle(allRole, allEmy, mapID);
		// The state changes only after the battle object exists, so runState and drawState never
		// see a null battle in STARTFIGHT.
		this.changeState(STARTFIGHT);
	}

	/**
	 * Switches to the battle music, resets the post-battle timer and releases held keys. It stores
	 * pro and enters READYFIGTH; the battle itself is built later, when drawState reaches
	 * READYFIGTH1.
	 */
	public void startFigth(Property pro) {
		MGCanvas.ps.stopBgMusic();
		MGCanvas.ps.startBgMusic("Fightbgm.mid", true);// 播放背景音乐
		this.afterBattleTimer = 0;
		ps.releasKey();
		this.fightProperty = pro;
		this.changeState(READYFIGTH);
	}

	/***********************************游戏加载图片********************************************/

	public void AddImage() {
		// These three images are drawn by drawUI, which reads their sizes without a null check, so
		// they must be loaded before drawUI runs.
		setImage = MGPaintEngin.addImageToSource("set");// 设置图标
		menuImage = MGPaintEngin.addImageToSource("menu");// 菜单图片
		nineImage = MGPaintEngin.addImageToSource("nine");// 九宫格图片
	}

	/***********************************键盘事件处理********************************************/

	public void KeyPressed(int keyCode) {
		// Forwards the key to the object of the current state. In RUNLOGIC outside the sub map,
		// the right soft key opens the game menu and the left soft key opens the system menu, each
		// after stopping the sprite; key 0 is consumed with no effect.
		switch (this.getState()) {
		case RUNLOGIC:
			if (!inSubMap) {
				if (keyCode == MGConfig.G_RIGHT_SOFT) {
					((dsSprite) ps).changeStop();
					this.changeState(GAMEMENU);
					return;
				} else if (keyCode == MGConfig.G_LEFT_SOFT) {
					((dsSprite) ps).changeStop();
					this.changeState(SYSTEM);
					return;
				} else if (keyCode == MGConfig.G_KEY_NUM0) {
					return;
				}
			}
			break;
		case GAMESTART:
			gameStart.KeyPressed(keyCode);
			return;
		case STARTFIGHT:
			this.battle.KeyPressed(keyCode);
			return;
		case GAMEMENU:
			// Uses break instead of return, which is the same here because nothing follows the
			// switch.
			gameMenu.KeyPressed(keyCode);
			break;
		case SYSTEM:
			this.systemMenu.keyPressed(keyCode);
			return;
		case BUYEQUIT:
			this.shopMenu.keyPressed(keyCode);
			return;
		case SHEN:
			this.shenShiMenu.keyPressed(keyCode);
			return;
		case QH:
			this.enhanceMenu.keyPressed(keyCode);
			return;
		case TZ:
			this.challengeMenu.keyPressed(keyCode);
			return;
		case LOGO:
			// The left soft key turns sound on; the right soft key turns it off and sets the
			// volume to 0. Both continue to GAMESTART.
			if (keyCode == MGConfig.G_LEFT_SOFT) {
				MGCanvas.ps.isShowSound = true;
				this.changeState(GAMESTART);
				return;
			} else if (keyCode == MGConfig.G_RIGHT_SOFT) {
				MGCanvas.ps.isShowSound = false;
				MGCanvas.ps.volume = 0;
				this.changeState(GAMESTART);
				return;
			}
			break;
		case JFPOINT:
			this.chooseMenu.KeyPressed(keyCode);
			return;
		case CHOOSEMAP:
		case CHOOSEMAP1:
		case CHOOSEMAP2:
		case CHOOSEMAP3:
		case CHOOSEMAP4:
			this.mapChoose.KeyPressed(keyCode);
			return;
		case TIP:
			this.tipMessage.KeyPressed(keyCode);
			return;
		case LVUPSKILL:
			this.skillMenu.keyPressed(keyCode);
			return;
		case SENDMSG:
			// Calls the static dialog created by showShop.
			this.messageShop.KeyPressed(keyCode);
			return;
		}
	}

	/**
	 * Builds the dialog and writes MGWorld.state directly, because a static method has no instance
	 * on which to call changeState.
	 */
	public static void showShop(String content, int L, int L2, int buttonId) {
		messageShop = new MessageShop(content, L, L2, buttonId);
		MGWorld.state = SENDMSG;
	}

	/**
	 * Only screens that track key release receive it; all other states ignore releases.
	 */
	public void KeyReleased(int keyCode) {
		switch (this.getState()) {
		case STARTFIGHT:
			this.battle.KeyRelease(keyCode);
			return;
		case GAMEMENU:
			this.gameMenu.KeyRelease(keyCode);
			return;
		case SYSTEM:
			this.systemMenu.keyRelease(keyCode);
			return;
		case BUYEQUIT:
			this.shopMenu.keyRelease(keyCode);
			return;
		case SHEN:
			this.shenShiMenu.keyRelease(keyCode);
			return;
		case QH:
			this.enhanceMenu.keyRelease(keyCode);
			return;
		case TZ:
			this.challengeMenu.keyRelease(keyCode);
			return;
		case LVUPSKILL:
			this.skillMenu.keyRelease(keyCode);
			return;
		}
	}

	/**
	 * The pointer handlers are empty, so touch input has no effect in this class.
	 */
	public void PointerMove(float x, float y) {
	}

	public void PointerPressed(float x, float y) {
	}

	public void PointerReleased(float x, float y) {
	}

	/***********************************游戏状态设置********************************************/

	public void changeState(int _state) {
		switch (_state) {
		case GAMESTART:
			this.gameStart = new GameStart(0);
			break;
		case CGONE:
			this.cutscene1 = new CG1();
			break;
		case GAMEMENU:
			this.allRole[1] = new PlayAttribute(((dsSprite) this.ps).pro,
					((dsSprite) this.ps).imgId, ((dsSprite) this.ps).imgId2,
					((dsSprite) this.ps).getMGActData(), ps.name, ps.getSkill(),
					((dsSprite) this.ps).equipment); // 初始化主角战斗人员
			// The game menu receives the whole party array and this world.
			gameMenu = new GameMenu(allRole, this);
			break;
		case SYSTEM:
			systemMenu = new MenuSystematic(this);
			break;
		case BUYEQUIT:
			// The shop catalogue is a list of item ids as strings, passed to MyShangDian with mode
			// 0.
			Vector tempEquit = new Vector();
			tempEquit.addElement("1");
			tempEquit.addElement("2");
			tempEquit.addElement("3");
			tempEquit.addElement("5");
			tempEquit.addElement("7");
			tempEquit.addElement("10");
			tempEquit.addElement("11");
			tempEquit.addElement("12");
			tempEquit.addElement("15");
			tempEquit.addElement("16");
			tempEquit.addElement("17");
			tempEquit.addElement("19");
			tempEquit.addElement("21");
			tempEquit.addElement("24");
			tempEquit.addElement("25");
			tempEquit.addElement("26");
			tempEquit.addElement("29");
			tempEquit.addElement("31");
			tempEquit.addElement("33");
			tempEquit.addElement("34");
			tempEquit.addElement("35");
			tempEquit.addElement("37");
			tempEquit.addElement("38");
			tempEquit.addElement("39");
			tempEquit.addElement("40");
			tempEquit.addElement("41");
			tempEquit.addElement("42");
			tempEquit.addElement("43");
			tempEquit.addElement("44");
			tempEquit.addElement("45");
			tempEquit.addElement("48");
			tempEquit.addElement("49");
			tempEquit.addElement("50");
			tempEquit.addElement("51");
			tempEquit.addElement("52");
			tempEquit.addElement("53");
			tempEquit.addElement("55");
			tempEquit.addElement("56");
			tempEquit.addElement("57");
			tempEquit.addElement("58");
			tempEquit.addElement("59");
			tempEquit.addElement("60");
			tempEquit.addElement("62");
			tempEquit.addElement("63");
			tempEquit.addElement("64");
			tempEquit.addElement("65");
			tempEquit.addElement("66");
			tempEquit.addElement("67");
			this.allRole[1] = new PlayAttribute(((dsSprite) this.ps).pro,
					((dsSprite) this.ps).imgId, ((dsSprite) this.ps).imgId2,
					((dsSprite) this.ps).getMGActData(), ps.name, ps.getSkill(),
					((dsSprite) this.ps).equipment);
			shopMenu = new MyShangDian(tempEquit, 0, this.allRole[1]);
			break;
		case BUYITEM:
			// Builds the item catalogue for shop mode 1; the state then becomes BUYEQUIT, so keys,
			// runs and draws go through the BUYEQUIT branches.
			Vector tempItem = new Vector();
			tempItem.addElement("69");
			tempItem.addElement("70");
			tempItem.addElement("71");
			tempItem.addElement("72");
			tempItem.addElement("73");
			tempItem.addElement("74");
			tempItem.addElement("75");
			tempItem.addElement("76");
			tempItem.addElement("77");
			tempItem.addElement("78");
			tempItem.addElement("79");
			tempItem.addElement("80");
			tempItem.addElement("82");
			tempItem.addElement("83");
			tempItem.addElement("84");
			tempItem.addElement("85");
			tempItem.addElement("86");
			tempItem.addElement("88");
			tempItem.addElement("89");
			tempItem.addElement("90");
			this.allRole[1] = new PlayAttribute(((dsSprite) this.ps).pro,
					((dsSprite) this.ps).imgId, ((dsSprite) this.ps).imgId2,
					((dsSprite) this.ps).getMGActData(), ps.name, ps.getSkill(),
					((dsSprite) this.ps).equipment);
			shopMenu = new MyShangDian(tempItem, 1, this.allRole[1]);
			_state = BUYEQUIT;
			break;
		case BUYPOW:
			// Builds the five-entry catalogue for shop mode 2, also run under BUYEQUIT.
			Vector tempPow = new Vector();
			tempPow.addElement("91");
			tempPow.addElement("92");
			tempPow.addElement("93");
			tempPow.addElement("94");
			tempPow.addElement("95");
			this.allRole[1] = new PlayAttribute(((dsSprite) this.ps).pro,
					((dsSprite) this.ps).imgId, ((dsSprite) this.ps).imgId2,
					((dsSprite) this.ps).getMGActData(), ps.name, ps.getSkill(),
					((dsSprite) this.ps).equipment);
			shopMenu = new MyShangDian(tempPow, 2, this.allRole[1]);
			_state = BUYEQUIT;
			break;
		case CGTWO:
			this.cutscene2 = new CG2();
			break;
		case SHEN:
			this.allRole[1] = new PlayAttribute(((dsSprite) this.ps).pro,
					((dsSprite) this.ps).imgId, ((dsSprite) this.ps).imgId2,
					((dsSprite) this.ps).getMGActData(), ps.name, ps.getSkill(),
					((dsSprite) this.ps).equipment);
			shenShiMenu = new ShenShi(this.allRole[1], this);

			break;
		case QH:
			this.enhanceMenu = new QiangHua(this);
			break;
		case TZ:
			this.challengeMenu = new TiaoZhan(this);
			break;
		case JFPOINT:
			chooseMenu = new JChoose(this, 0);
			break;
		case CHOOSEFIGHT:
			_state = JFPOINT;
			chooseMenu = new JChoose(this, 1);
			break;
		case CHOOSEMAP:
		case CHOOSEMAP1:
		case CHOOSEMAP2:
		case CHOOSEMAP3:
		case CHOOSEMAP4:
			// Turns the state into a map index; for example, CHOOSEMAP2 (26) minus CHOOSEMAP (24)
			// gives 2.
			this.mapChoose = new ChooseMap(_state - CHOOSEMAP, this);
			break;
		case TIP:
			// The tip text is fixed ("not enough spirit stones to exchange"); runState enters TIP
			// from BUYEXP2 when money is below 300.
			this.tipMessage = new MGShowTip("UI06", "灵石不够无法交换",
					16777215);
			break;
		case LVUPSKILL:
			this.allRole[1] = new PlayAttribute(((dsSprite) this.ps).pro,
					((dsSprite) this.ps).imgId, ((dsSprite) this.ps).imgId2,
					((dsSprite) this.ps).getMGActData(), ps.name, ps.getSkill(),
					((dsSprite) this.ps).equipment);
			// The skill menu works on the whole party, so runState rebuilds every non-null role's
			// skill list when it closes.
			skillMenu = new MenuSkill(this.allRole, 0);
			break;
		case LOGO0:
			// The logo image is kept until runState disposes it at the end of LOGO0.
			logoImage = MGPaintEngin.addImageToSource("logo");
			break;
		}
		this.setState(_state);
	}

	public void drawAfterSprite(Graphics g) {
		// Paints the ice points after the sprites; the list is null outside the sub map.
		if (this.allIce != null) {
			for (int i = 0; i < this.allIce.size(); i++) {
				IcePoint temp = (IcePoint) this.allIce.elementAt(i);
				if (temp != null) {
					temp.Paint(g);
				}
			}
		}
	}

	public void drawInLast(Graphics g) {
		// While the player is flying, the player sprite is drawn again from this hook.
		if (((dsSprite) ps).isFly) {
			ps.drawSprite(g, true);
		}

	}

	/**
	 * Screens that sit over the map call drawLogic first and then paint on top. Full-screen states
	 * such as GAMESTART, the cutscenes, map choice and SENDMSG paint only themselves. READYFIGTH
	 * and READYFIGTH1 move the state forward from this draw pass.
	 */
	public void drawState(Graphics g) {
		switch (getState()) {
		case LOADING:// 新加个加载状态。。。。。。。。。。。。。
			g.setColor(0x000000);
			g.fillRect(0, 0, MGConfig.SW, MGConfig.SH);
			g.setColor(0xffffff);
			MGPaintEngin.printText(g, this.getTipString(), 5, MGConfig.SH - 100);
			// The loading bar is loadCount * 6 pixels wide and 5 pixels tall, 30 pixels above the
			// bottom edge; for example, loadCount 20 gives a 120-pixel bar.
			g.fillRect(0, MGConfig.SH - 30, loadCount * 6, 5);
			break;
		case GAMESTART:
			gameStart.Paint(g);
			return;
		case STARTFIGHT:
			this.battle.Paint(g);
			break;
		case CGONE:
			this.cutscene1.Paint(g);
			return;
		case GAMEMENU:
			this.drawLogic(g);
			this.gameMenu.Paint(g);
			return;
		case RED:
			MGPaintEngin.rushScreen(0xff0000, g);
			break;
		case SYSTEM:
			this.drawLogic(g);
			this.systemMenu.paint(g);
			return;
		case BUYEQUIT:
			this.drawLogic(g);
			this.shopMenu.Paint(g);
			return;
		case CGTWO:
			this.cutscene2.Paint(g);
			return;
		case SHEN:
			this.drawLogic(g);
			this.shenShiMenu.Paint(g);
			return;
		case QH:
			this.drawLogic(g);
			this.enhanceMenu.Paint(g);
			return;
		case TZ:
			this.drawLogic(g);
			this.challengeMenu.Paint(g);
			return;
		case LOGO:
			MGPaintEngin.rushScreen(0x000000, g);
			g.setColor(0xffffff);
			// Asks whether to enable music. "Yes" is at the bottom-left and "No" at the
			// bottom-right, matching the left and right soft keys handled in KeyPressed.
			MGPaintEngin.drawMGString("是否开启音乐", 50, 50, g, 0);
			MGPaintEngin.drawMGString("是", 0, MGConfig.SH, g, 1);
			MGPaintEngin.drawMGString("否", MGConfig.SW, MGConfig.SH, g, 1);
			break;
		case JFPOINT:
			this.drawLogic(g);
			this.chooseMenu.Paint(g);
			return;
		case CHOOSEMAP:
		case CHOOSEMAP1:
		case CHOOSEMAP2:
		case CHOOSEMAP3:
		case CHOOSEMAP4:
			this.mapChoose.Paint(g);
			return;
		case TIP:
			this.tipMessage.Paint(g);
			break;
		case LVUPSKILL:
			this.drawLogic(g);
			this.skillMenu.paint(g);
			return;
		case READYFIGTH:
			// Called with true on every frame of this state; it returns true once the transition
			// has finished.
			boolean over = GameBattle.rect(g, true);
			if (over == true) {
				this.setState(READYFIGTH1);
			}
			break;
		case READYFIGTH1:
			// Runs in the paint pass. gotoFight ends with changeState(STARTFIGHT), so it runs only
			// once.
			this.gotoFight();
			return;
		case SENDMSG:
			this.messageShop.Paint(g);
			return;
		case LOGO0:
			System.out.println("logo0");
			MGPaintEngin.drawMGImage(logoImage, 0, 0, g);
		}
	}

	public void drawUI(Graphics g) { // 手机画图形操作
		// Soft-key icons are drawn only while MGCanvas is in its NOR state and the player is
		// outside the sub map.
		if (MGCanvas.state == MGCanvas.NOR) {

			if (!inSubMap) {
				// Anchors the set icon to the bottom-right corner by subtracting its size from the
				// screen size.
				MGPaintEngin.drawMGImage(setImage, MGConfig.SW
						- MGPaintEngin.getImageFromSource(setImage).getWidth(),
						MGConfig.SH
								- MGPaintEngin.getImageFromSource(setImage)
										.getHeight(), g);
				MGPaintEngin.drawMGImage(menuImage, 0, MGConfig.SH
						- MGPaintEngin.getImageFromSource(menuImage)
								.getHeight(), g);
				if (MGConfig.type == 2) {
					// Centres the nine-grid image at the bottom when MGConfig.type is 2; for
					// example, a screen width of 240 and an image width of 100 give x = 70.
					MGPaintEngin.drawMGImage(nineImage, (MGConfig.SW - MGPaintEngin
							.getImageFromSource(nineImage).getWidth()) / 2,
							MGConfig.SH
									- MGPaintEngin.getImageFromSource(nineImage)
											.getHeight(), g);
				}
			}
		}
	}

	public void initLoadGame() {
		// 读取保存的游戏信息
		tBoss = save.getTboss();
		shTip1 = save.getshTip1();
		shTip2 = save.getshTip2();
		shTip3 = save.getshTip3();
		shTip4 = save.getshTip4();
		openSH = save.getOpenSH();
		MGCanvas.allMission = save.allMission;
		MGCanvas.deadState = save.deadState;
		reserveRoleFlag = 0;
		reserveRole = null;
		allRole = new PlayAttribute[3];
		if (save.getAllMission() != null) {// 获取所有任务。。。
			// Missions are joined with "·"; the loop stops one short of the last piece, so the
			// text after the final separator is not parsed.
			String[] temp = MGWorld.split(save.getAllMission(), "·");
			for (int i = 0; i < temp.length - 1; i++) {
				this.addMission(Integer.parseInt(temp[i]));
			}
		}

		/*************************************************************************************/
		mapID = save.getMapId();
		// A new dsSprite replaces any previous player sprite, so nothing from the prior session
		// carries over.
		this.ps = new dsSprite(this);
		ps.X = save.getX();
		ps.Y = save.getY();
		((dsSprite) this.ps).pro = new Property();
		((dsSprite) this.ps).pro.setLv(save.getLev_1(), 0, true);

		this.bags = new GameBeiBao(this);
		// Each bag entry has the form id@other1@other2, and entries are joined with "·". The item
		// is added and then looked up by id to restore its two extra fields; if the lookup fails,
		// only a message is printed.
		String[] temp = MGWorld.split(save.getItems(), "·");
		for (int i = 0; i < save.getItemSize(); i++) {
			String[] temp2 = MGWorld.split(temp[i], "@");
			this.bags.addItem(new GameItems(Integer.parseInt(temp2[0])));
			GameItems temp1 = (GameItems) this.bags.getItemById(Integer
					.parseInt(temp2[0]));
			if (temp1 == null) {
				System.out.println("获取保存道具错误。。。。");
			} else {
				temp1.other1 = Integer.parseInt(temp2[1]);
				temp1.other2 = Integer.parseInt(temp2[2]);
			}
		}
		// Runs before the "·"-separated list from getMission is added, and getMissionSize sets how
		// many entries are read.
		this.initMission();
		temp = MGWorld.split(save.getMission(), "·");
		for (int i = 0; i < save.getMissionSize(); i++) {
			this.addMission(Integer.parseInt(temp[i]));// 任务系统
		}
		((dsSprite) this.ps).pro.setMoney(save.getMoney());
		((dsSprite) this.ps).pro.setExp2(save.getExp2());
		String s = save.getSkill_1();
		temp = MGWorld.split(s, "·");
		// The skill list is cleared before the saved skill ids are added, so no skills remain from
		// the new sprite.
		ps.setSkill(new Vector());
		for (int i = 0; i < save.getSkillSize1(); i++) {
			this.ps.addSkill(Integer.parseInt(temp[i]));
		}

		((dsSprite) this.ps).pro.setExp(save.getExp_1(), 0);
		((dsSprite) this.ps).shenshi = save.getShenshi();
		((dsSprite) this.ps).allowFly = save.getAllowFly();
		if (MessageShop.buyFly == 2) {
			((dsSprite) this.ps).allowFly = true;
		}
		// Five equipment slots, each an item id, where 0 means empty. For each filled slot,
		// allRole[1] is rebuilt from ps, the item is moved from the bag onto it, and equipment and
		// pro are copied back to ps, so the next slot's snapshot already includes the earlier
		// ones. For example, "12·0·38·0·0" equips 12 and 38.
		temp = MGWorld.split(save.getEQ_1(), "·");
		((dsSprite) this.ps).equipment = new GameItems[5];
		for (int i = 0; i < 5; i++) {
			if (Integer.parseInt(temp[i]) > 0) {
				this.allRole[1] = new PlayAttribute(
						((dsSprite) this.ps).pro, ((dsSprite) this.ps).imgId,
						((dsSprite) this.ps).imgId2,
						((dsSprite) this.ps).getMGActData(), ps.name,
						ps.getSkill(), ((dsSprite) this.ps).equipment);
				this.allRole[1].equipPosi((GameItems) this.bags
						.getItemById(Integer.parseInt(temp[i])));
				this.bags.deleteItemById(Integer.parseInt(temp[i]));
				((dsSprite) this.ps).equipment = this.allRole[1].equipment;
				((dsSprite) this.ps).pro = this.allRole[1].pro;
			}
		}
		// isFly is cleared first so that changeFly starts from the ground state.
		if (save.getIsFly()) {
			((dsSprite) this.ps).isFly = false;
			((dsSprite) this.ps).changeFly();
		}
		((dsSprite) this.ps).pro.setHp(save.getHp1());
		((dsSprite) this.ps).pro.setSp(save.getSp1());
		((dsSprite) this.ps).pro.setPow(save.getPow1());
		// Companion 0 is rebuilt with PlayAttribute(36); its skills stay as string ids and its
		// equipment is taken out of the loaded bag.
		if (save.hasRole1()) {
			this.allRole[0] = new PlayAttribute(36);
			this.allRole[0].pro.setLv(save.getLev_2(), 1, false);
			String s1 = save.getSkill_2();
			String[] temp2 = MGWorld.split(s1, "·");
			Vector skillList = new Vector();
			for (int i = 0; i < save.getSkillSize2(); i++) {
				skillList.addElement(temp2[i]);
			}
			this.allRole[0].setSkillObj(skillList);
			this.allRole[0].pro.setExp(save.getExp_2(), 0);
			s1 = save.getEQ_2();
			temp2 = MGWorld.split(s1, "·");
			this.allRole[0].equipment = new GameItems[5];
			for (int i = 0; i < 5; i++) {
				if (Integer.parseInt(temp2[i]) > 0) {
					this.allRole[0]
							.equipPosi((GameItems) this.bags
									.getItemById(Integer.parseInt(temp2[i])));
					this.bags.deleteItemById(Integer.parseInt(temp2[i]));
				}
			}
			this.allRole[0].pro.setHp(save.getHp2());
			this.allRole[0].pro.setSp(save.getSp2());
			this.allRole[0].pro.setPow(save.getPow2());
			this.allRole[0].actExtra = save.getAbat();
			this.allRole[0].critExtra = save.getAcrit();
			this.allRole[0].defExtra = save.getAdef();
			this.allRole[0].hpExtra = save.getAhp();
			this.allRole[0].dodgeExtra = save.getAmiss();
			this.allRole[0].spExtra = save.getAsp();
		}
		// hasRole2() returns 1 for a companion in the party and 2 for one in reserve; any other
		// value loads no third companion.
		if (save.hasRole2() == 1) {
			reserveRoleFlag = 1;
			this.allRole[2] = new PlayAttribute(86);// 设置角色属性。。。。。。
			this.allRole[2].pro.setLv(save.getLev_3(), 2, false);
			String s1 = save.getSkill_3();
			String[] temp3 = MGWorld.split(s1, "·");
			Vector skillList = new Vector();
			for (int i = 0; i < save.getSkillSize3(); i++) {
				skillList.addElement(temp3[i]);
			}
			this.allRole[2].setSkillObj(skillList);
			this.allRole[2].pro.setExp(save.getExp_3(), 0);
			s1 = save.getEQ_3();
			temp3 = MGWorld.split(s1, "·");
			this.allRole[2].equipment = new GameItems[5];
			for (int i = 0; i < 5; i++) {
				if (Integer.parseInt(temp3[i]) > 0) {
					this.allRole[2]
							.equipPosi((GameItems) this.bags
									.getItemById(Integer.parseInt(temp3[i])));
					this.bags.deleteItemById(Integer.parseInt(temp3[i]));
				}
			}
			this.allRole[2].pro.setHp(save.getHp3());
			this.allRole[2].pro.setSp(save.getSp3());
			this.allRole[2].pro.setPow(save.getPow3());
			this.allRole[2].actExtra = save.getAbat2();
			this.allRole[2].critExtra = save.getAcrit2();
			this.allRole[2].defExtra = save.getAdef2();
			this.allRole[2].hpExtra = save.getAhp2();
			this.allRole[2].dodgeExtra = save.getAmiss2();
			this.allRole[2].spExtra = save.getAsp2();
		} else if (save.hasRole2() == 2) {
			reserveRoleFlag = 2;
			reserveRole = new PlayAttribute(86);// 设置角色属性。。。。。。
			reserveRole.pro.setLv(save.getLev_3(), 2, false);
			String s1 = save.getSkill_3();
			String[] temp3 = MGWorld.split(s1, "·");
			Vector skillList = new Vector();
			for (int i = 0; i < save.getSkillSize3(); i++) {
				skillList.addElement(temp3[i]);
			}
			reserveRole.setSkillObj(skillList);
			reserveRole.pro.setExp(save.getExp_3(), 0);
			s1 = save.getEQ_3();
			temp3 = MGWorld.split(s1, "·");
			reserveRole.equipment = new GameItems[5];
			for (int i = 0; i < 5; i++) {
				if (Integer.parseInt(temp3[i]) > 0) {
					// For the reserve companion, each equipped item is first added to the bag and
					// then equipped and removed, whereas slots 0 and 2 equip items that are
					// already in the loaded bag.
					this.bags.addItem(new GameItems(Integer
							.parseInt(temp3[i])));
					reserveRole.equipPosi((GameItems) this.bags
							.getItemById(Integer.parseInt(temp3[i])));
					this.bags.deleteItemById(Integer.parseInt(temp3[i]));
				}
			}
			reserveRole.pro.setHp(save.getHp3());
			reserveRole.pro.setSp(save.getSp3());
			reserveRole.pro.setPow(save.getPow3());
			reserveRole.actExtra = save.getAbat2();
			reserveRole.critExtra = save.getAcrit2();
			reserveRole.defExtra = save.getAdef2();
			reserveRole.hpExtra = save.getAhp2();
			reserveRole.dodgeExtra = save.getAmiss2();
			reserveRole.spExtra = save.getAsp2();
		}
	}

	public void initNewGame() {
		// 新游戏。。。。。。。。。。。。。
		tBoss = 0;
		reserveRoleFlag = 0;
		reserveRole = null;
		allRole = new PlayAttribute[3];// 设置角色属性。。。。。。。。。。。。。
		this.ps = new dsSprite(this);
		((dsSprite) this.ps).shenshi = -1;
		Vector skillList = new Vector();
		skillList.addElement("54");
		skillList.addElement("58");
		skillList.addElement("59");
		skillList.addElement("63");
		this.ps.setSkill(skillList);
		this.bags = new GameBeiBao(this);// 设置初始物品。。。。。。。
		this.bags.addItem(new GameItems(37));
		this.bags.addItem(new GameItems(48));
		this.bags.addItem(new GameItems(55));
		this.bags.addItem(new GameItems(41));
		this.bags.addItem(new GameItems(69));
		this.bags.addItem(new GameItems(69));
		this.bags.addItem(new GameItems(72));
		this.bags.addItem(new GameItems(72));
		this.bags.addItem(new GameItems(80));
		this.bags.addItem(new GameItems(84));
		this.bags.addItem(new GameItems(85));
		this.bags.addItem(new GameItems(86));
		inSubMap = false;

		// A flying purchase (buyFly == 2) unlocks flying here, as it does in initLoadGame.
		if (MessageShop.buyFly == 2) {
			((dsSprite) this.ps).allowFly = true;
		}
	}

	public MGSprite initSprite(int _type, short _id) {
		// Returns null for FREIDN, EMY1, ITEMBOX and any unknown type, so callers must handle a
		// null sprite.
		MGSprite sp = null;

		switch (_type) {
		case MOVEEMY:
			sp = new MoveEmySprite(this);
			sp.type = MOVEEMY;
			break;
		case ROLENPC:
			sp = new NorNpcSprite();
			sp.type = ROLENPC;
			break;
		case ROUNDNPC:
			sp = new RoundNpc();
			sp.type = ROUNDNPC;
			break;
		}

		return sp;
	}

	/*****************************三维地图游戏运行*********************************************/

	public void runLogic2() {
		// Advances every ice point once per frame while the list exists.
		if (this.allIce != null) {
			for (int i = 0; i < this.allIce.size(); i++) {
				IcePoint temp = (IcePoint) this.allIce.elementAt(i);
				if (temp != null) {
					temp.Run();
				}
			}
		}
		// The first frame on map 47 marks shTip1 and starts event 109. shTip1 is saved and
		// reloaded, so the event runs only once per save.
		if (mapID == 47 && shTip1 == false) {
			shTip1 = true;
			MGCanvas.startEventById((short) 109);
		}
	}

	public void toSH() {
		// Releases held keys, then records the position, map, facing and fly flag before anything
		// changes, because toBack restores from these fields.
		ps.releasKey();
		inSubMap = true;
		savedTileX = (byte) (ps.X / this.getMap().tildeSize);
		// Tile row one below the player's; for example, Y 100 with a tile size of 16 gives 100/16
		// + 1 = 7.25, stored as 7.
		savedTileY = (byte) (ps.Y / this.getMap().tildeSize + 1);
		savedMapId = mapID;
		savedX = ps.X;
		savedY = ps.Y;
		savedWay = ps.way;
		savedFly = ((dsSprite) ps).isFly;
		// Copies the elements one by one, so later changes to the world's lists do not alter the
		// snapshot.
		savedAllSprites = new Vector();
		for (int i = 0; i < this.getAllSprite().size(); i++) {
			savedAllSprites.addElement(this.getAllSprite().elementAt(i));
		}
		savedScreenSprites = new Vector();
		for (int i = 0; i < this.getSpritesInScreen().size(); i++) {
			savedScreenSprites
					.addElement(this.getSpritesInScreen().elementAt(i));
		}
		savedBottomSprites = new Vector();
		for (int i = 0; i < this.getSpriteInBottom().size(); i++) {
			savedBottomSprites.addElement(this.getSpriteInBottom().elementAt(i));
		}
		// Tile (10, 20) on map 47 is where the player appears in the sub map.
		defX = 10;
		defY = 20;
		mapID = 47; // 虚拟地图。。。
		this.changeState(LOADING);
		((dsSprite) ps).changeState(dsSprite.STOPFLY, true);
		loadCount = 0;
		// threadState 1 and a new thread run the map loader while the state shows the LOADING
		// screen.
		threadState = 1;
		new Thread(this).start();
		// The ice list is created after the loader starts; runLogic2 and drawAfterSprite check it
		// for null until then.
		this.allIce = new Vector();
		for (int i = 0; i < 150; i++) {
			this.allIce.addElement(new IcePoint(false, 0, 0));
		}
		for (int i = 0; i < 150; i++) {
			this.allIce.addElement(new IcePoint(true, 0, 0));
		}
	}

	public void loadMap() {
		// After a return from the sub map, this removes each sprite whose id is not in the
		// snapshot, matching by id and not by object. Removals are collected first so that
		// removing does not shift the loop over getAllSprite.
		if (needSpriteCleanup) {
			needSpriteCleanup = false;
			Vector temp = new Vector();
			for (int i = 0; i < this.getAllSprite().size(); i++) {
				MGSprite sp = (MGSprite) this.getAllSprite().elementAt(i);
				boolean isIn = false;
				for (int i1 = 0; i1 < savedAllSprites.size(); i1++) {
					MGSprite sp1 = (MGSprite) savedAllSprites.elementAt(i1);
					if (sp.id == sp1.id) {
						isIn = true;
						break;
					}
				}
				if (isIn == false) {
					temp.addElement(sp);
				}
			}
			for (int i = 0; i < temp.size(); i++) {
				MGSprite sp = (MGSprite) temp.elementAt(i);
				this.removeSprite(sp);
			}
		}
	}

	public void toBack() {
		((dsSprite) ps).releasKey();
		needSpriteCleanup = true;
		// The map reload spawns the player at the saved tile; the exact saved X and Y are then
		// written over it.
		defX = savedTileX;
		defY = savedTileY;
		mapID = savedMapId; // 恢复原地图
		threadState = 1;
		new Thread(this).start();
		this.allIce.removeAllElements();
		this.allIce = null;
		ps.X = savedX;
		ps.Y = savedY;
		ps.way = (byte) savedWay;
		// If the player was flying before entering, flight is set again through the same
		// clear-then-changeFly sequence used when loading.
		if (savedFly) {
			((dsSprite) ps).isFly = false;
			((dsSprite) ps).changeFly();
		}
		inSubMap = false;
	}

	public void runState() {
		// Runs once per frame for the current state; the menu branches return to RUNLOGIC once
		// their object reports it is done.
		switch (getState()) {
		case RESET:
			// Lowers the level by 14 and sets experience to 0, then unloads all five equipment
			// slots; for example, level 30 becomes 16.
			int lv = ((dsSprite) this.ps).pro.getLv();
			lv = lv - 14;
			((dsSprite) this.ps).pro.setLv(lv, 0, true);
			((dsSprite) this.ps).pro.setExp(0, 0);
			((dsSprite) this.ps).unload(0);
			((dsSprite) this.ps).unload(1);
			((dsSprite) this.ps).unload(2);
			((dsSprite) this.ps).unload(3);
			((dsSprite) this.ps).unload(4);
			this.changeState(RUNLOGIC);
			return;
		case ALLOWFLY:
			((dsSprite) this.ps).allowFly = true;
			this.openSH = true;
			this.changeState(RUNLOGIC);
			break;
		case GAMESTART:
			gameStart.Run();
			// reState 1 starts a new game; 2 copies the chosen save before loading.
			if (gameStart.reState == 1) {
				this.startNewGame();
				return;
			} else if (gameStart.reState == 2) {
				this.save = this.gameStart.save;
				this.startLoadGame();
				return;
			}
			break;
		case STARTFIGHT:
			this.battle.Run();
			if (this.battle.isOver) {
				// setState is enough here because OVERFIGTH needs no new object.
				this.setState(OVERFIGTH);
				return;
			}
			break;
		case CGONE:
			this.cutscene1.Run();
			return;
		case GAMEMENU:
			this.gameMenu.Run();
			// When the menu finishes, the equipment and stats edited on allRole[1] are copied back
			// to ps. toOther moves the player into the sub map instead of returning to the map.
			if (this.gameMenu.finished) {
				((dsSprite) this.ps).equipment = this.allRole[1].equipment;
				((dsSprite) this.ps).pro = this.allRole[1].pro;
				if (gameMenu.toOther) {
					this.toSH();
				} else {
					this.changeState(RUNLOGIC);
				}
				return;
			}
			break;
		case GOBACK:
			this.toBack();
			return;
		case SYSTEM:
			this.systemMenu.run();
			// The system menu is disposed and its reference cleared on exit.
			if (this.systemMenu.ready == true) {
				systemMenu.DisposeImage();
				systemMenu = null;
				this.changeState(RUNLOGIC);
			}
			return;
		case BUYEQUIT:
			this.shopMenu.Run();
			if (this.shopMenu.exitRequested) {
				this.shopMenu.DisposeImage();
				this.changeState(RUNLOGIC);
				return;
			}
			break;
		case CGTWO:
			this.cutscene2.Run();
			return;
		case SHEN:
			this.shenShiMenu.Run();
			if (this.shenShiMenu.exitRequested) {
				((dsSprite) this.ps).pro = this.shenShiMenu.playAttr.pro;
				this.shenShiMenu.DisposeImage();
				this.changeState(RUNLOGIC);
				return;
			}
			break;
		case QH:
			this.enhanceMenu.Run();
			if (this.enhanceMenu.finished) {
				this.enhanceMenu.DisposeImage();
				this.changeState(RUNLOGIC);
				return;
			}
			break;
		case TZ:
			this.challengeMenu.Run();
			if (this.challengeMenu.exitRequested) {
				this.challengeMenu.DisposeImage();
				this.changeState(RUNLOGIC);
				return;
			}
			break;
		case CHOOSEMAP:
		case CHOOSEMAP1:
		case CHOOSEMAP2:
		case CHOOSEMAP3:
		case CHOOSEMAP4:
			this.mapChoose.Run();
			return;
		case ADD1:
			// Creates companion 0 at level 15 with fixed skills and five items. HP and SP are
			// filled after leveling and equipping, to the values getMaxHP and getMaxSP return at
			// that point. Running it again replaces an existing companion.
			Vector skillList2 = new Vector();
			skillList2.addElement("11");
			skillList2.addElement("29");
			skillList2.addElement("70");
			this.allRole[0] = new PlayAttribute(36);
			this.allRole[0].setSkillObj(skillList2);
			this.allRole[0].pro.setLv(15, 1, true);
			this.allRole[0].equipPosi(new GameItems(17));
			this.allRole[0].equipPosi(new GameItems(38));
			this.allRole[0].equipPosi(new GameItems(49));
			this.allRole[0].equipPosi(new GameItems(56));
			this.allRole[0].equipPosi(new GameItems(62));
			this.allRole[0].pro.setHp(this.allRole[0].getMaxHP());
			this.allRole[0].pro.setSp(this.allRole[0].getMaxSP());

			this.changeState(RUNLOGIC);
			return;
		case ADD2:
			// Flag 0 creates the second companion; flag 2 puts the reserve copy back in slot 2;
			// flag 1 leaves the party as it is.
			if (reserveRoleFlag == 0) {
				reserveRoleFlag = 1;
				Vector skillList1 = new Vector();
				skillList1.addElement("41");
				skillList1.addElement("23");
				skillList1.addElement("47");
				skillList1.addElement("48");
				this.allRole[2] = new PlayAttribute(86);// 设置角色属性。。。。。。
				this.allRole[2].setSkillObj(skillList1);
				this.allRole[2].pro.setLv(15, 2, true);
				this.allRole[2].equipPosi(new GameItems(28));
				this.allRole[2].equipPosi(new GameItems(38));
				this.allRole[2].equipPosi(new GameItems(49));
				this.allRole[2].equipPosi(new GameItems(56));
				this.allRole[2].equipPosi(new GameItems(62));
				this.allRole[2]
						.pro.setHp(this.allRole[2].getMaxHP());
				this.allRole[2]
						.pro.setSp(this.allRole[2].getMaxSP());
			} else {
				if (reserveRoleFlag == 2) {
					allRole[2] = new PlayAttribute(86);
					allRole[2] = reserveRole;
				}
			}

			this.changeState(RUNLOGIC);
			break;
		case UNALLOWFLY:
			// A bought flying unlock (buyFly == 2) is kept. Otherwise flying is revoked, buyFly is
			// set to 1 and persisted.
			if (MessageShop.buyFly != 2) {
				((dsSprite) ps).allowFly = false;
				MessageShop.buyFly = 1;
				MessageShop.saveRms();
			}
			this.changeState(RUNLOGIC);
			return;
		case BUYEXP2:
			// With under 300 money the TIP dialog is shown; otherwise event 134 starts. No money
			// is taken here.
			if (((dsSprite) this.ps).pro.getMoney() < 300) {
				this.changeState(TIP);
				return;
			}
			this.changeState(RUNLOGIC);
			MGCanvas.startEventById((short) 134);
			break;
		case TIP:
			this.tipMessage.Run();
			if (tipMessage.isBack == true) {
				tipMessage.Dispose();
				this.changeState(RUNLOGIC);
				return;
			}
			break;
		case LVUPSKILL:
			this.skillMenu.run();
			if (this.skillMenu.closed == true) {
				// For each non-null role, skill ids are rebuilt from skills2 as strings; the main
				// character's stats and skills are then copied back to ps.
				for (int i = 0; i < allRole.length; i++) {
					Vector temp = new Vector();
					if (allRole[i] != null) {
						for (int i1 = 0; i1 < allRole[i].skills2.length; i1++) {
							temp.addElement(String.valueOf(allRole[i].skills2[i1].id));
						}
						allRole[i].setSkill(temp);
					}
				}
				skillMenu.DisposeImage();
				((dsSprite) this.ps).pro = this.allRole[1].pro;
				ps.setSkill(this.allRole[1].getSkill());
				this.changeState(RUNLOGIC);
				return;
			}
			break;
		case DELETEROLE:
			// Moves companion 2 into reserve, where getRole2 reports it as 2 and ADD2 can restore
			// it.
			this.reserveRole = this.allRole[2];
			this.allRole[2] = null;
			this.reserveRoleFlag = 2;

			this.changeState(RUNLOGIC);
			return;
		case OVERFIGTH:
			this.battle.DisposeImage();
			// Outside map 47, defeat stops the music, clears any pending post-battle event and
			// mission 35, disposes all images and returns to the start screen.
			if (this.battle.isDead && mapID != 47) {// 神识外战死则回到开始界面
				MGCanvas.ps.stopBgMusic();
				if (this.afterBatEvent != 0) {
					this.afterBatEvent = 0;
					MGCanvas.allMission[35] = 0;
				}
				MGWorld.state = 1111;
				MGPaintEngin.disposeImageDataSource();
				this.changeState(GAMESTART);
				return;
			}
			// On map 47, defeat does not end the game; it only clears the pending event, and a win
			// counts toward tBoss.
			if (mapID == 47) {
				if (this.battle.isDead) {
					if (this.afterBatEvent != 0) {
						this.afterBatEvent = 0;
						MGCanvas.allMission[35] = 0;
					}
				} else {
					tBoss++;
				}
			}
			((dsSprite) this.ps).pro = this.allRole[1].pro;
			MGCanvas.ps.stopBgMusic();
			MGCanvas.ps.startBgMusic("Mainbgm.mid", true);// 恢复背景音乐
			this.changeState(OVERFIGTH2);
			break;
		case OVERFIGTH2:
			// Waits 5 runState frames before returning to the map. afterBatEvent is cleared before
			// the event starts, so a value the event sets is kept.
			this.afterBattleTimer++;
			if (this.afterBattleTimer >= 5) {
				this.afterBattleTimer = 0;
				this.changeState(RUNLOGIC);
				if (this.afterBatEvent != 0) {
					short nextBat = (short) this.afterBatEvent;
					this.afterBatEvent = 0;
					MGCanvas.startEventById(nextBat);
					return;
				}
			}
			break;
		// CONTORLTIP and DISCONTORLTIP toggle the sprite's tip display and return at once through
		// setState, since they need no object.
		case CONTORLTIP:
			((dsSprite) this.ps).setShowTip(true);
			this.setState(RUNLOGIC);
			return;
		case DISCONTORLTIP:
			((dsSprite) this.ps).setShowTip(false);
			this.setState(RUNLOGIC);
			return;
		case SENDMSG:
			this.messageShop.Run();
			// Result 1 returns to the state given by sendOrder without acting: 1 goes to JFPOINT,
			// 2 and 3 to SYSTEM, 4 to STARTFIGHT. Result 2 acts first: 1 opens map choice, 2
			// unlocks flying permanently, 3 adds 3000 money and 50 exp2, 4 calls the battle's
			// addLeve3. Any other result stays in SENDMSG. Direct state writes resume the existing
			// menu or battle instead of rebuilding it.
			switch (messageShop.result) {
			case 1:
				switch (messageShop.sendOrder) {
				case 1:
					this.state = JFPOINT;
					return;
				case 2:
				case 3:
					this.state = SYSTEM;
					return;
				case 4:
					this.state = STARTFIGHT;
					return;
				}
				return;
			case 2:
				switch (messageShop.sendOrder) {
				case 1:
					changeState(CHOOSEMAP);
					break;
				case 2:
					MessageShop.buyFly = 2;
					((dsSprite) this.ps).allowFly = true;
					MessageShop.saveRms();
					this.state = SYSTEM;
					break;
				case 3:
					((dsSprite) this.ps).pro.addMoney(3000);
					((dsSprite) this.ps).pro.addExp2(50);
					this.state = SYSTEM;
					break;
				case 4:
					this.state = STARTFIGHT;
					this.battle.addLeve3();
					this.battle
							.changeState((byte) 25);
					return;
				}
				return;
			}
			break;
		case LOGO0:
			// After 50 frames, MessageShop.initQQ is called, the logo image is released and the
			// sound prompt (LOGO) is shown.
			logoTimer++;
			if (logoTimer >= 50) {
				MessageShop.initQQ();
				logoTimer = 0;
				MGPaintEngin.disposeImageDataSource(logoImage);
				this.changeState(LOGO);
				return;
			}
		}
	}
}

/*
 * Runs one turn-based fight between up to three player characters and a group of enemies, driven
 * by the single state byte. Input arrives through KeyPressed and KeyRelease, per-frame logic
 * through Run and drawing through Paint, and each of them switches on state. changeState runs the
 * entry work for a state before storing it. A fight first loads assets across eleven Paint frames.
 * Player picks (actor, action, target) then alternate with enemy turns chosen in NpcChoose, with
 * poison and confusion phases in between. A win passes through the experience, level-up, money and
 * loot panels and ends in a screen wipe that sets isOver.
 */
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGPaintEngin;
import MG.Engin.J2ME.MGWorld;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * <p>Title: 战斗系统</p>
 */

public class GameBattle {

  /**
   * 状态常量
   */

    //加载
    private final byte STATE_LOADING         = 28;

    /**
     * State codes stored in state. The values only need to be distinct. KeyPressed and Paint also
     * use the bare literal 14 for the "cannot use in battle" message, and STATE_LOST writes 100
     * into state, so a new code must avoid both numbers.
     */
    private final byte STATE_CHOOSE_WORK  = 10;
	private final byte STATE_CHOOSE_PLAYER    = 0;
	private final byte STATE_PUTONG    = 5;
    
    private final byte STATE_EXIT         = 4;
    private final byte STATE_MAGIC       = 6;
    private final byte STATE_SKILL_MENU = 1;
    private final byte STATE_ITEM_MENU   = 2;

    private final byte STATE_SHOU_WORK    = 9;
    private final byte STATE_SHOUTACK     = 7;

    private final byte STATE_LOST = 20;
	private final byte STATE_OK_GUANK = 8;
	private final byte STATE_KILLALL = 11;

    private final byte STATE_EMPTY          = 12;
    private final byte STATE_PALYTACK     = 13;

    private final byte STATE_PALYSKILLTACK     = 17;

    private final byte STATE_HUIHEPLAY     = 26;


    private final byte STATE_POISONPALY     = 27;
    private final byte STATE_SHOUMAGIC    = 15;

    private final byte STATE_NEW_SKILL = 25;
    private final byte STATE_NPC_CHOOSE      = 16;


    private final byte STATE_BUYSHOP     = 3;

    private final byte STATE_JIAZHUANGSTATE     = 19;


    private final byte STATE_OK_PLAY = 21;
	private final byte STATE_OK_EXP = 22;
	private final byte STATE_OK_DIE = 24;


    /**
     * 玩家成员
     */

    PlayAttribute[]     players;     //玩家
    /**
     * The constructor builds this as a compacted copy that holds only the non-null enemies passed
     * in, in their original order, so later loops index it without null gaps.
     */
    Npc[]               npcs;        //敌人


    /**
     * Created in the constructor with a layout variant chosen from loadId. Paint, Run and
     * changeState use it for the lower and upper panels, the action menu, the result panels and
     * the arrow image.
     */
    private BattleUI     battleUI;//战斗场景UI

    MenuSkill            skillMenu;//技能面板
    private MenuGoods           goodsMenu;//物品面板
    private MyShangDian              shopMenu;


    SkillSprite    skillSprite;

    /**
     * 玩家信息
     */
    int[][]      skillSpritePos;
    /**
     * Index into players. It names the character whose action is being chosen, but it is also
     * moved onto the ally picked as an item or skill target and onto the player an enemy attacks.
     * actorIndex keeps the real actor while it moves.
     */
    byte         activePlayer; //选中的玩家
    /**
     * Index into npcs of the enemy under the cursor on the player turn, or of the acting enemy on
     * the enemy turn. NpcChoose sets it to -1 for the duration of its scan.
     */
    byte         activeNpc;    //选中的敌人
    String       actorName;

    public int    fontHeight = MGPaintEngin.defaultFont.getHeight() + 1;
    public int    fontWidth  = MGPaintEngin.defaultFont.charWidth('科');

    private            byte         state;//逻辑状态
    /**
     * -1 when no confused actor was found. Otherwise it indexes players when playerTurn is true
     * and npcs when it is false, and the target index follows the same rule.
     */
    private            int selectedIndex;//混乱中行动的角色
    private            int targetIndex;//选中目标
    /**
     * Phase of the confused melee run in hunBat and hunBatp: 0 moves toward the target, 1 is a
     * one-frame pause, 2 returns to the anchor, and 3 settles the outcome and resets it to 0.
     */
    private            int          strikeStep;//攻击步骤
    private            boolean      poisoned;//中毒状态
    /**
     * npcDie also reads this once every defeated enemy has slid off screen and some enemy is still
     * standing.
     */
    byte                 resumeState;//阵亡动画后恢复的状态
    /**
     * Snapshot of the confused actor's position taken in huoLuan, so phase 2 of hunBat and hunBatp
     * can walk it back exactly.
     */
    private            int          anchorX;//初始位置X
    private            int          anchorY;//初始位置Y
    private            String message;//提示
    private            boolean      groupItem;//群体使用道具

    /**
     * 场景初始化场景坐标 位置
     * */
    //单排 敌我
    private int baseX = 200;

    private int baseY = 220;

    private int tripleGap = 30;

    private int pairGap = 25;

    private int sideGap = 20;

    /**
     * Initializers run in declaration order, so baseX, baseY and the gaps must stay declared above
     * these tables. With baseX 200, baseY 220, sideGap 20 and pairGap 25, two players stand at
     * (180,195) and (180,245). The enemy tables mirror these positions from the right edge
     * MGConfig.SW, shifted 10 pixels further left.
     */
    private int[] singlePlayerPos = {baseX, baseY}; //单排玩家

    private int[][] pairPlayerPos = {{baseX - sideGap, baseY - pairGap},
                               {baseX - sideGap, baseY + pairGap}}; //双排玩家

    private int[][] triplePlayerPos = {{baseX , baseY - tripleGap},
                                 {baseX - sideGap, baseY}, {baseX,
            baseY + tripleGap}}; //三排玩家

    private int[] singleNpcPos = {MGConfig.SW - baseX,
                            baseY}; //单排敌人

    private int[][] pairNpcPos = {{MGConfig.SW - baseX - 10,
                            baseY - pairGap}, {MGConfig.SW - baseX - 10, baseY + pairGap}}; //双排敌人

    private int[][] tripleNpcPos = {{MGConfig.SW - baseX - 10, baseY - tripleGap - 10},
                                    {MGConfig.SW - baseX +
                                    sideGap - 10, baseY},
                                    {MGConfig.SW - baseX - 10, baseY + tripleGap + 10}};//三排敌人

    /**
     * Indexed by player slot. Each entry is one of the position arrays above itself rather than a
     * copy. With three players the whole array is replaced by triplePlayerPos.
     */
    private int                 playerSlots[][] = new int[3][];
    private int                 npcSlots[][];

    private boolean playerTurn; //玩家战斗回合
    private byte         bobOffset; //指示箭头偏移
    private boolean      bobDown;
    /**
     * Static, so floating numbers outlive a single fight and are shared by every instance. Items
     * add to it, as do the poison and skill code. ShangHp ages and removes entries each Run and
     * DrawHp paints them at the end of Paint.
     */
    static Vector harmNums = new Vector();

    private int          statBuffer[] = new int[5];
	/**
	 * Run sets this only once battleUI.chooseTypeMove(true) reports true in STATE_CHOOSE_WORK.
	 * chooseType ignores a fire press until it is set, so a confirm held over from the previous
	 * screen cannot pick an action.
	 */
	private boolean      confirmPending = false;
	public boolean isOver;
	private int aliveCount = 0;
	public boolean skillType;
	/**
	 * For an enemy-target skill this is the skill's getActionSize() + 1, so an action size of 2
	 * means three targets. It decides how KeyPressed fills targetIndices and how many arrows Paint
	 * draws.
	 */
	private byte targetCount;
	/**
	 * Holds the summed experience from STATE_OK_GUANK until the level-up panels are done.
	 * STATE_OK_EXP then zeroes it and reuses it for the money total.
	 */
	private int               reward;
    String[]   lootNames;
    private boolean resultShown;
    /**
     * Stats captured by play1 before a player levels up. A null snapshot makes the STATE_OK_PLAY
     * painter skip that player's panel, so only players who gained a level get one.
     */
    private int[] levelUpStats0;
    private int[] levelUpStats1;
    private int[] levelUpStats2;
    private int lootCount;
    private int resultStep;
    /**
     * Second argument given to battleUI.strrun while a result panel opens. It counts non-null
     * players in STATE_OK_GUANK (starting from its current value), is 8 for level-up panels and is
     * lootCount + 1 for the loot panel.
     */
    private int strTarget;
    /**
     * Indices of the current targets, into npcs for player attacks and skills and into players for
     * npcactnum. Its length is the target count actually available, which can be fewer than the
     * skill asks for.
     */
    int[]    targetIndices;
    /**
     * Sub-phase of STATE_PALYTACK: 0 while picking a target, 1 while message is shown and waiting
     * for fire.
     */
    private byte subState;
    /**
     * Counts AddImage calls. Paint draws the loading bar as loadStep * SW / 10 and leaves loading
     * once it reaches 11.
     */
    int loadStep;

    private int missImage;
    private int numberImage;

	private boolean disposed;
	public boolean isDead;//是否死亡
	private boolean levelUpPending = false;
	private boolean actionDone;
	int actorIndex;

	//计时器单位千分之一秒
    private long      timerStart;//开始时间
    /**
     * Stopwatch used only by time(). time1 keeps its own per-slot clocks below.
     */
    private boolean   timerRunning;//计时状态
    /**
     * Per-slot start times for time1. Slot 1 paces the arrow bob, slot 6 the pause after an item
     * and slot 7 the poison ticks, so a new timed effect needs its own slot.
     */
    private long[]    timers = new long[8];//时间
    private boolean[] timerActive = new boolean[timers.length];

    /**
     * Static wipe state shared by every instance, so only one wipe can run at a time. There is one
     * inset per cell row, and with SH 320 that is 320 / 2 / 30 + 1 = 6 rows.
     */
    private static int[] wipeOffsets = new int[ (MGConfig.SH / 2 / 30) + 1];
    private static int                  wipeIndex = 1;
    private static boolean             wipeActive = false;

    /**
     * Paint calls this once per frame while loading, so work is spread over frames.
     * battleUI.AddImage is called every time, step 8 creates the skill sprite and step 9 registers
     * the two number images that DrawHp needs.
     */
    public void AddImage(){
    	battleUI.AddImage();
        switch (loadStep) {
       
            case 8:
              skillSprite  = new SkillSprite(this);
              break;
            case 9:
            	missImage = MGPaintEngin.addImageToSource("UI11");
		        numberImage = MGPaintEngin.addImageToSource("UI12");
                break;
            default:
                break;
        }
        loadStep++;
    }
    
    /**
     * Releases the two images and the UI assets. disposed makes every later Paint return at once,
     * so nothing draws with freed images.
     */
    public void DisposeImage(){
    	MGPaintEngin.disposeImageDataSource(missImage);
		MGPaintEngin.disposeImageDataSource(numberImage);
		battleUI.Disp();
		disposed = true;
    }
    
    /**
     * 构造器
     * @param players PlayAttribute[]
     * @param npcs Npc[]
     * @param loadId int
     */
    public GameBattle(PlayAttribute[] players, Npc[] npcs, int loadId) {
        // Expects players to have at least three slots, and at least one of the first three must
        // be non-null because activePlayer must point at a real player. Every character is put
        // into animation state 20 before being placed.
        this.players = players;
        int npcCount = 0;
        resultShown = false;

        // Only the first three slots are counted. aliveCount chooses the formation below and
        // npcCount sizes the compacted enemy array.
        for (int i = 0; i < 3; i++) {
			if (players[i] != null) {
				aliveCount++;
				this.players[i].changeState(20, true);
			}
			if (npcs[i] != null)
				npcCount++;
		}

        
        this.npcs = new Npc[npcCount];
        int                offset = 0;

        for (int i = 0; i < npcs.length; i++) {
            if (npcs[i] != null) {
                this.npcs[offset] = npcs[i];
                this.npcs[offset].changeState(20, true);
                offset++;
            } 
        }

        // Players are placed by how many are present, in slot order. For players {A, null, B}, A
        // gets pairPlayerPos[0] and B gets pairPlayerPos[1], and those arrays are stored in
        // playerSlots[0] and playerSlots[2].
        switch (aliveCount) {
            case 1:
                for (int i = 0; i < this.players.length; i++) {
                    if (this.players[i] != null) {
                        this.players[i].setPosition(singlePlayerPos[0],
                                           singlePlayerPos[1]);
                        playerSlots[i] = singlePlayerPos;
                    }
                }

                break;
                case 2: {
					int d = 0;
					for (int i = 0; i < this.players.length; i++) {
						if (this.players[i] != null) {
							this.players[i].setPosition(
									pairPlayerPos[d][0],
									pairPlayerPos[d][1]);
							this.playerSlots[i] = pairPlayerPos[d];
							d++;
						}
					}
					break;
				}
            // Three players means every slot is filled, so the slot index is used directly and the
            // whole triple table becomes playerSlots.
            case 3:
                for (int i = 0; i < players.length; i++) {
                    players[i].setPosition(triplePlayerPos[i][0],
                                      triplePlayerPos[i][1]);
                }

                playerSlots = triplePlayerPos;
                break;
            default:
                break;
        }

        // Enemies were already compacted, so slot i of the chosen table goes to npcs[i]. The
        // counts 1 to 3 select the single, pair or triple layout.
        npcSlots = new int[this.npcs.length][2];

        switch (this.npcs.length) {
            case 1:
                npcSlots[0] = singleNpcPos;

                break;
            case 2:
                npcSlots = pairNpcPos;

                break;
            case 3:
                npcSlots = tripleNpcPos;

                break;
            default:
                break;
        }

        for (int i = 0; i < this.npcs.length; i++) {
            if (this.npcs[i] != null) {
                this.npcs[i].setPosition(npcSlots[i][0], npcSlots[i][1]);
            }
        }

        // The player side always acts first, starting with the first non-null slot, and no one
        // starts out marked as waiting.
        playerTurn = true;

        for (int i = 0; i < this.players.length; i++) {
            if (this.players[i] != null) {
                activePlayer = (byte) i;
                break;
            }
        }

        for(int i = 0; i < this.players.length; i++){
	      if(this.players[i] != null){
	        this.players[i].waiting = false;
	      }
	    }
      
        actorName = this.players[activePlayer].name;

		// The loadId values listed select BattleUI variant 1 or 2, and any other id gets variant
		// 0.
		switch (loadId) {
		case 28:
		case 29:
		case 35:
		case 36:
		case 37:
		case 38:
		case 42:
			battleUI = new BattleUI(1, this);
			break;
		case 34:
		case 39:
		case 40:
		case 44:
			battleUI = new BattleUI(2, this);
			break;
		default:
			battleUI = new BattleUI(0, this);
			break;
		}
		// Starts in STATE_LOADING, where Paint keeps calling AddImage until loadStep reaches 11.
		this.changeState(STATE_LOADING);
    }

    public void KeyPressed(int keyCode) {

        // Each key press resets the bobbing arrow, so it restarts from rest at the new cursor
        // position.
        bobOffset = 0;
        bobDown   = false;

        switch (state) {
		// Up and down move among players that can still act. Fire opens the action menu with
		// confirmPending cleared, so that menu needs Run to re-arm it first.
		case STATE_CHOOSE_PLAYER:
			chooseMove(keyCode);
			if (keyCode == MGConfig.G_FIRE
					|| keyCode == MGConfig.G_KEY_NUM5) {
				this.confirmPending = false;
				changeState(STATE_CHOOSE_WORK);
			}
			actorName = this.players[activePlayer].name;
			break;

        case STATE_SKILL_MENU:
        	skillMenu.keyPressed(keyCode);
			break;

        case STATE_ITEM_MENU:
        	goodsMenu.keyPressed(keyCode);
			break;

       //商店模式  
        case STATE_BUYSHOP:   shopMenu.keyPressed(keyCode);
             break;

        // Fire is honored only after the experience panel has finished opening, which sets
        // resultShown.
        case STATE_OK_GUANK:
			if (resultShown) {
				if (keyCode == MGConfig.G_FIRE) {
					for (int d = 0; d < this.players.length; d++) {
						if (this.players[d] != null) {
							int totalExp;
							switch (d) {
							// The level-up loop repeats while the total reaches the current
							// level's threshold, each time storing the remainder and then raising
							// the level. For exp 80, reward 50 and thresholds 100 at level 1 and
							// 150 at level 2, 130 ≥ 100 gives exp 30 at level 2, and 30 < 150
							// stops. The extra argument to setExp, setLv and addExp is 1 for slot
							// 0.
							case 0:
								if ((totalExp = this.players[d].pro.getExp() + reward) >= this.players[d].pro
										.EXP(this.players[d].pro.getLv())) {
									this.levelUpStats0 = play1(this.players[d]);
									for (; jishuanExp(totalExp, this.players[d].pro.EXP(this.players[d].pro
											.getLv())); totalExp = this.players[d].pro.getExp()) {
										this.players[d].pro.setExp(totalExp
												- this.players[d].pro.EXP(this.players[d].pro.getLv()), 1);
										this.players[d].pro.getMaxHp();
										this.players[d].pro.setLv((this.players[d].pro.getLv() + 1), 1, false);
									}
									this.levelUpPending = true;
								} else {
									this.players[d].pro.addExp(reward, 1);
								}
								break;
							// Same loop for slot 1, where the extra argument passed is 0.
							case 1:
								if ((totalExp = this.players[d].pro.getExp() + reward) >= this.players[d].pro
										.EXP(this.players[d].pro.getLv())) {
									this.levelUpStats1 = play1(this.players[d]);
									for (; jishuanExp(totalExp, this.players[d].pro.EXP(this.players[d].pro
											.getLv())); totalExp = this.players[d].pro.getExp()) {
										this.players[d].pro.setExp(totalExp
												- this.players[d].pro.EXP(this.players[d].pro.getLv()), 0);
										this.players[d].pro.setLv((this.players[d].pro.getLv() + 1), 0, false);
									}
									this.levelUpPending = true;
								} else {
									this.players[d].pro.addExp(reward, 0);
								}
								break;
							// Same loop for slot 2, where the extra argument passed is 2.
							case 2:
								if ((totalExp = this.players[d].pro.getExp() + reward) >= this.players[d].pro
										.EXP(this.players[d].pro.getLv())) {
									this.levelUpStats2 = play1(this.players[d]);
									for (; jishuanExp(totalExp, this.players[d].pro.EXP(this.players[d].pro
											.getLv())); totalExp = this.players[d].pro.getExp()) {
										System.out.println("------");
										this.players[d].pro.setExp(totalExp
												- this.players[d].pro.EXP(this.players[d].pro.getLv()), 2);
										System.out.println("========");
										this.players[d].pro.setLv((this.players[d].pro.getLv() + 1), 2, false);
									}
									this.levelUpPending = true;
								} else {
									this.players[d].pro.addExp(reward, 2);
								}
								break;
							default:
								break;
							}
						}
					}
					// Leveled players go through the per-player level-up panels first, and
					// otherwise the fight goes straight to money and loot. A pending addLeve3
					// request is applied here, and lv3 retakes each snapshot before adding its
					// three levels.
					if (this.levelUpPending) {
						if (this.levelUpAll) {
							this.levelUpAll = false;
							lv3();
						}
						this.changeState(STATE_OK_PLAY);
					} else {
						this.changeState(STATE_OK_EXP);
					}
				}
			}
			break;

        // Choosing the enemy for a normal attack. The cursor enemy becomes the single target, fire
        // starts the attack and the right soft key returns to the action menu.
        case STATE_SHOU_WORK:
        	ShouMove(keyCode);
    		  actorName=npcs[activeNpc].name;
    		  targetIndices[0] = activeNpc;
    		  if (keyCode == MGConfig.G_FIRE
    					|| keyCode == MGConfig.G_KEY_NUM5) {
    				this.changeState(STATE_PUTONG);
    			}else if (keyCode == MGConfig.G_RIGHT_SOFT) {
   					this.changeState(STATE_CHOOSE_WORK);
    			}
    			break;

        case STATE_CHOOSE_WORK:
			chooseType(keyCode);
			break;

		// Choosing which ally receives the selected item. Group items leave the cursor alone
		// because they act on every eligible ally.
		case STATE_PALYTACK:
			switch (this.subState) {
			case 0:
				if (!this.groupItem) {
					chooseMove2(keyCode);
				}
				this.actorName = this.players[this.activePlayer].name;
				if (keyCode == MGConfig.G_FIRE || keyCode == MGConfig.G_KEY_NUM5) {
					this.confirmPending = false;
					if (!this.actionDone) {
						// An allow-use value of 2 blocks the item in battle and shows message in
						// state 14 until fire returns to the item list.
						if (this.goodsMenu.drugItems[this.goodsMenu.getIndex()].getAllowUse() == 2) {
							this.message = "战斗中不能使用";
							this.changeState((byte) 14);
							break;
						}
						// Items 80 and 81 only work on a target at 0 HP and are the only way back
						// from fallen in battle. Any other item requires a living target.
						if (this.goodsMenu.drugItems[this.goodsMenu.getIndex()].getId() == 80
								|| this.goodsMenu.drugItems[this.goodsMenu
										.getIndex()].getId() == 81) {
							if (this.players[this.activePlayer].pro.getHp() == 0) {
								switch (this.goodsMenu.drugItems[this.goodsMenu
										.getIndex()].getId()) {
								// Item 80 revives the selected ally with 30% of maximum HP and
								// adds 30% of maximum SP, so a maximum of 200 HP gives 60. It
								// returns at once after consuming one item.
								case 80:
									this.players[this.activePlayer].pro
											.setHp((int) (0.3 * this.players[this.activePlayer]
													.getMaxHP()));
									this.players[this.activePlayer]
											.addSp((int) (0.3 * this.players[this.activePlayer]
													.getMaxSP()));
									this.players[this.activePlayer].fallen = false;
									this.players[this.activePlayer].changeState(20, true);
									this.actionDone = true;
									harmNums
											.addElement(new HarmNum(
													(int) (0.3 * this.players[this.activePlayer]
															.getMaxHP()),
													(int) this.players[this.activePlayer].X,
													(int) this.players[this.activePlayer].Y - 50));
									((GameBeiBao) dsWorld.bags).delete(this.goodsMenu.getIndex(), 1);
									return;
								// Item 81 fully restores HP and SP of every fallen ally, not just
								// the selected one.
								case 81:
									for (int j = 0; j < this.players.length; j++) {
										if (this.players[j] != null
												&& this.players[j].fallen) {
											this.players[j].pro.setHp(this.players[j].getMaxHP());
											this.players[j].pro.setSp(this.players[j].getMaxSP());
											this.players[j].fallen = false;
											harmNums.addElement(new HarmNum(this.players[j].getMaxHP(), (int) this.players[j].X, (int) this.players[j].Y - 50));
											this.players[j].changeState(20, true);
										}
									}
									this.actionDone = true;
									((GameBeiBao) dsWorld.bags).delete(this.goodsMenu.getIndex(), 1);
									break;
								default:
									break;
								}
							} else {
								this.message = "目标未死，不能使用";
								this.subState = 1;
							}
						} else {
							if (this.players[this.activePlayer].pro.getHp() > 0) {
								this.jiaxie();
							} else {
								this.message = "目标已死,不能使用";
								this.subState = 1;
							}
						}
					}
				} else if (keyCode == MGConfig.G_RIGHT_SOFT) {
					this.activePlayer = (byte) this.actorIndex;
					this.changeState(STATE_ITEM_MENU);
				}
				break;
			case 1:
				if (keyCode == MGConfig.G_FIRE) {
					this.subState = 0;
				}
				break;
			default:
				break;
			}
			break;

		case 14:
			if (keyCode == MGConfig.G_FIRE
					|| keyCode == MGConfig.G_KEY_NUM5) {
				this.changeState(STATE_ITEM_MENU);
			}
			break;

		// skillType true means the skill targets allies, and the cursor walks players. Otherwise
		// it walks enemies. With three targets the set built in changeState stays fixed and the
		// cursor only moves the highlight.
		case STATE_PALYSKILLTACK:
			if (skillType) {
				this.chooseMove1(keyCode);
				this.actorName = this.players[this.activePlayer].name;
			} else {
				if (this.targetCount < 3) {
					this.ShouMove(keyCode);
					int shou = 0;
					switch (this.targetCount) {
					case 1:
						this.targetIndices[shou] = this.activeNpc;
						break;

					// The second target is the next standing enemy after the cursor, wrapping
					// around. With three enemies and the cursor on 2 the search starts at 0. A
					// one-slot array means only one enemy was available.
					case 2:
						if (this.targetIndices.length != 1) {
							int npc1;
							if ((npc1 = this.activeNpc + 1) == this.npcs.length)
								npc1 = 0;
							this.targetIndices[shou] = this.activeNpc;
							shou = 1;
							while (npc1 != this.activeNpc) {
								if (!this.npcs[npc1].ready) {
									this.targetIndices[shou] = npc1;
									break;
								}
								if (++npc1 == this.npcs.length)
									npc1 = 0;
							}
						}
						break;
					default:
						break;
					}
				}
				this.actorName = this.npcs[this.activeNpc].name;
			}
			if (keyCode == MGConfig.G_FIRE
					|| keyCode == MGConfig.G_KEY_NUM5) {
				this.changeState(STATE_MAGIC);
			} else if (keyCode == MGConfig.G_RIGHT_SOFT) {
				this.activePlayer = (byte) this.actorIndex;
				this.changeState(STATE_SKILL_MENU);
			}
			break;

		// Defeat is acknowledged by fire: state becomes 100, which no case handles, and the fight
		// is flagged over and lost. Fallen players come back with 1 HP.
		case STATE_LOST:
			if (keyCode == MGConfig.G_FIRE
					|| keyCode == MGConfig.G_KEY_NUM5) {
				state = 100;
				isDead = true;
				isOver = true;
				for (int i = 0; i < players.length; i++) {
					if (players[i] != null && players[i].pro.getHp() == 0) {
						players[i].pro.setHp(1);
						players[i].fallen = false;
					}
				}
			}
			break;

		// Each fire moves to the next player's level-up panel, and after the third panel it moves
		// to money and loot.
		case STATE_OK_PLAY:
			if (resultShown && keyCode == MGConfig.G_FIRE) {
				if (this.resultStep == 2) {
					this.changeState(STATE_OK_EXP);
				} else {
					this.resultStep++;
				}
			}
			break;

		case STATE_OK_EXP:
			if (resultShown && keyCode == MGConfig.G_FIRE) {
				this.changeState(STATE_OK_DIE);
			}
			break;

		default:
			break;
		}

	}

		/**
		 * Only the three menus track key release, so other states ignore it.
		 */
		public void KeyRelease(int keyCode) {

			switch (state) {

				case STATE_SKILL_MENU:
					this.skillMenu.keyRelease(keyCode);
					break;

				case STATE_ITEM_MENU:
					this.goodsMenu.keyRelease(keyCode);
					break;
		    
				case STATE_BUYSHOP:
					this.shopMenu.keyRelease(keyCode);
					break;

				default:
					break;
			}

		}
      
		/**
		 * Snapshot used by the level-up panel. Slots 0 to 7 hold max HP, max SP, attack, magic,
		 * defence, crit, dodge and level. Crit and dodge are scaled by 100 and truncated, so 0.155
		 * becomes 15.
		 */
		public int[] play1(PlayAttribute play) {

			int play1[] = new int[8];
			play1[0] = play.pro.getMaxHp();
			play1[1] = play.pro.getMaxSp();
			play1[2] = play.pro.getAct_L();
			play1[3] = play.pro.getMagic_L();
			play1[4] = play.pro.getDefence();
			play1[5] = (int) (play.pro.getCrit() * 100f);
			play1[6] = (int) (play.pro.getDuck() * 100f);
			play1[7] = play.pro.getLv();
			return play1;
		}

		/**
		 * True when exp meets or exceeds the threshold, so an exact total of 100 against 100
		 * levels up.
		 */
		public boolean jishuanExp(int exp, int ExpUpLv) {

			if (exp - ExpUpLv >= 0) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * 一次升3级
		 */
		private boolean levelUpAll = false;

		/**
		 * Only records the request. The three extra levels are applied by lv3 at the next fire in
		 * STATE_OK_GUANK.
		 */
		public void addLeve3() {
			this.levelUpPending = true;
			this.levelUpAll = true;
		}

		/**
		 * Snapshots each present player and then adds three levels. The argument to addLv per slot
		 * (1, 0, 2) matches the one used in KeyPressed.
		 */
		public void lv3() {
			this.levelUpPending = true;
			for (int i = 0; i < this.players.length; i++) {
				if (this.players[i] != null) {
					if (i == 0) {
						this.levelUpStats0 = play1(this.players[i]);
						for (int g = 0; g < 3; g++) {
							this.players[i].pro.addLv(1);
						}
					} else if (i == 1) {
						this.levelUpStats1 = play1(this.players[i]);
						for (int g = 0; g < 3; g++) {
							this.players[i].pro.addLv(0);
						}
					} else {
						this.levelUpStats2 = play1(this.players[i]);
						for (int g = 0; g < 3; g++) {
							this.players[i].pro.addLv(2);
						}
					}
				}
			}
		}

		/**
		 * Entry actions for the new state run before it is stored at the end. STATE_HUIHEPLAY is
		 * the exception because huoLuan can itself move to another state.
		 */
		public void changeState(byte state) {
			switch (state) {
			case STATE_CHOOSE_PLAYER:
				PlayChoose();
				actorName = players[activePlayer].name;

				break;

			case STATE_SKILL_MENU:
				// Menus are created lazily once and reused. Each entry re-initialises them for the
				// current player.
				if (this.skillMenu == null) {
					this.skillMenu = new MenuSkill(players[activePlayer], true);
				}
				actorName = "选择技能";
				this.skillMenu.initialBat(players[activePlayer]);

				break;

			case STATE_ITEM_MENU:
				if (this.goodsMenu == null) {
					this.goodsMenu = new MenuGoods(1);
				}
				actorName = "选择道具";
				this.goodsMenu.initial(1);

				break;

			// The shop is built once with a fixed list of item ids and players[1]. Its exit flag
			// and internal state are reset on every entry, so it opens fresh each time.
			case STATE_BUYSHOP:
				if (this.shopMenu == null) {

					Vector types = new Vector();
					types.addElement("69");
					types.addElement("70");
					types.addElement("71");
					types.addElement("72");
					types.addElement("73");
					types.addElement("74");
					types.addElement("75");
					types.addElement("76");
					types.addElement("77");
					types.addElement("78");
					types.addElement("79");
					types.addElement("80");
					types.addElement("82");
					types.addElement("83");
					types.addElement("84");

					this.shopMenu = new MyShangDian(types, 1, players[1]);
				}
				actorName = "购买药品";
				this.shopMenu.exitRequested = false;
				this.shopMenu.state = 0;
				break;

			case STATE_PUTONG:
				actorName = players[activePlayer].name +"普通攻击";
				players[activePlayer].ActGai(0, 0, this);		

				break;

			// actorIndex names the caster because activePlayer may have moved onto an ally target
			// while picking.
			case STATE_MAGIC:
				actorName = players[actorIndex].name + "释放"
						+ skillMenu.attributes[skillMenu.selectedIndex].skills2[skillMenu.skillIndex].name;
				players[actorIndex].ActGai(1, skillMenu.skillIndex, this);

				break;

			case STATE_SHOUTACK:
				this.npcs[activeNpc].ActGai(0, this);

				break;

			// Experience is summed over every enemy at its level and doubled by the shift when
			// MessageShop.buyFly is 2, so enemies worth 30 and 40 give 70, or 140 when doubled.
			// resultShown is cleared so fire waits for the panel to open.
			case STATE_OK_GUANK:
				for (int i = 0; i < this.npcs.length; i++) {
					this.reward += this.npcs[i].pro.getEExp(this.npcs[i].pro
							.getLv());
				}
				if (MessageShop.buyFly == 2) {
					this.reward = this.reward << 1;
				}
				for (int i = 0; i < players.length; i++) {
					if (players[i] != null) {
						strTarget++;
					}
				}
				this.resultShown = false;
				break;

			// Starts with one target, the first enemy that is neither ready nor uninitialised, so
			// the cursor never starts on a defeated enemy.
			case STATE_SHOU_WORK:
				targetIndices = new int[1];
				for (byte n = 0; n < this.npcs.length; ++n) {
					if (this.npcs[n] != null && !this.npcs[n].ready
							&& this.npcs[n].initialized) {
						this.activeNpc = n;
						break;
					}
				}
				targetIndices[0] = activeNpc;
				break;

			case STATE_CHOOSE_WORK:
				actorName = players[activePlayer].name;
				break;

			case STATE_PALYTACK:
				this.actionDone = false;
				this.actorName = this.players[this.actorIndex].name;

				break;

			case STATE_SHOUMAGIC:
				this.npcs[activeNpc].ActGai(1, this);
				break;

			// Which helper decides the target side depends on the caster's slot. For enemy-target
			// skills the cursor goes to the first standing enemy, and targets are prefilled in
			// index order up to the smaller of the standing count and targetCount. For example, an
			// action size of 2 against two standing enemies gives both.
			case STATE_PALYSKILLTACK:
				this.skillType = false;
				switch (this.activePlayer) {
				case 0:
					this.skillType = this.players[this.activePlayer]
							.skillType0(this.skillMenu.skillIndex);
					break;
				case 1:
					this.skillType = this.players[this.activePlayer]
							.skillType1(this.skillMenu.skillIndex);
					break;
				case 2:
					this.skillType = this.players[this.activePlayer]
							.skillType2(this.skillMenu.skillIndex);
					break;
				default:
					break;
				}

				if (!this.skillType) {
					int alive = 0;
					for (byte n = 0; n < this.npcs.length; n++) {
						if (!this.npcs[n].ready) {
							if (alive == 0)
								this.activeNpc = n;
							alive++;
						}
					}
					targetCount = (byte) (this.players[this.activePlayer].skills2[this.skillMenu.skillIndex]
							.getActionSize() + 1);
					if (alive < targetCount) {
						this.targetIndices = new int[alive];
					} else {
						this.targetIndices = new int[targetCount];
					}
					int filled = 0;

					for (int n = 0; n < this.npcs.length; n++) {
						if (!this.npcs[n].ready) {
							this.targetIndices[filled] = n;
							filled++;
							if (filled == this.targetIndices.length) {
								break;
							}
						}
					}
				}
				break;

			case STATE_LOST:
				message = "请大侠重新来过";

				break;

			// Zeroing the panel size makes battleUI.strrun animate the panel open again, and
			// resultStep starts at player 0.
			case STATE_OK_PLAY:
				this.levelUpPending = false;
				this.strTarget = 8;
				battleUI.panelWidth = 0;
				battleUI.panelHeight = 0;
				this.resultShown = false;
				this.resultStep = 0;
				break;

			// reward now becomes money, summed over enemies and credited to players[1]. Each enemy
			// drops its item when a roll from MGWorld.getRandomNumber(1, 101) is below dropChance.
			// Drops go into the bag and into lootNames as display lines.
			case STATE_OK_EXP: {
				this.resultShown = false;
				battleUI.panelWidth = 0;
				battleUI.panelHeight = 0;
				this.reward = 0;
				GameItems[] items = new GameItems[this.npcs.length];
				for (int d = 0; d < this.npcs.length; d++) {
					this.reward += this.npcs[d].pro.getEMoney(this.npcs[d].pro
							.getLv());
					if (MGWorld.getRandomNumber(1, 101) < this.npcs[d].dropChance) {
						items[this.lootCount] = new GameItems(
								this.npcs[d].dropItemId);
						this.lootCount++;
					}
				}
				this.lootNames = new String[this.lootCount];
				for (int d = 0; d < this.lootCount; d++) {
					this.lootNames[d] = "获得:" + items[d].getName();
					dsWorld.bags.addItem(items[d]);
				}

				this.players[1].pro.addMoney(reward);
				
				this.strTarget = lootCount + 1;
				break;
			}

			case STATE_NEW_SKILL:
				skillSprite.change(40);
				break;

			// state is stored first so that any changeState inside huoLuan overrides it. The store
			// at the end of this method skips this case.
			case STATE_HUIHEPLAY:
				this.state = state;
				huoLuan();
				break;

			// The timer on slot 7 is disarmed, so zhongDu starts with a fresh 100 ms wait before
			// the damage tick.
			case STATE_POISONPALY:
				poisoned = false;
				timerActive[7] = false;
				break;

			default:
				break;
			}

			if (state != STATE_HUIHEPLAY) {
				this.state = state;
			}

		}

		/**
		 * Picks the first living confused actor on the side whose turn it is. It records its
		 * anchor, marks it waiting (players) or engaged (enemies) and clears its confusion flag.
		 * The target is a same-side ally: the other survivor when two stand, or a random one of
		 * the other two when three stand. If no actor is found or only one side member stands, it
		 * falls through to the normal turn flow.
		 */
		public void huoLuan() {
			int i = 0;
			selectedIndex = -1;
			int alive = 0;
			int j = 0;
			if (playerTurn) {
				for (i = 0; i < players.length; i++) {
					if (players[i] != null
							&& !players[i].fallen
							&& players[i].statusFlags[0]
							&& selectedIndex == -1) {
						selectedIndex = i;
						anchorX = (int) players[i].X;
						anchorY = (int) players[i].Y;
						players[i].waiting = true;
						players[i].statusFlags[0] = false;
					}
					if (players[i] != null
							&& !players[i].fallen) {
						alive++;
					}
				}
				if (selectedIndex == -1) {
					changeState(STATE_EMPTY);
				}
				switch (alive) {
				case 1:
					changeState(STATE_EMPTY);
					break;
				case 2:
					for (i = 0; i < players.length; i++) {
						if (players[i] != null
								&& !players[i].fallen
								&& i != selectedIndex) {
							targetIndex = i;
						}
					}
					if (selectedIndex == -1) {
						changeState(STATE_EMPTY);
					}
					break;
				case 3:
					if (selectedIndex != -1) {
						int others[] = new int[2];
						for (i = 0; i < players.length; i++) {
							if (i != selectedIndex) {
								others[j] = i;
								++j;
							}
						}
						targetIndex = randArray(others);
					}
					break;
				default:
					break;
				}
			} else {
				for (i = 0; i < npcs.length; i++) {
					if (!npcs[i].ready && npcs[i].flags[0]
							&& selectedIndex == -1) {
						selectedIndex = i;
						anchorX = (int) npcs[i].X;
						anchorY = (int) npcs[i].Y;
						npcs[i].engaged = true;
						npcs[i].flags[0] = false;
					}
					if (npcs[i] != null && !npcs[i].ready) {
						alive++;
					}
				}
				if (selectedIndex == -1) {
					changeState(STATE_NPC_CHOOSE);
				}
				switch (alive) {
				case 1:
					changeState(STATE_NPC_CHOOSE);
					break;
				case 2:
					for (i = 0; i < npcs.length; i++) {
						if (npcs[i] != null && !npcs[i].ready
								&& i != selectedIndex) {
							targetIndex = i;
						}
					}
					if (selectedIndex == -1) {
						changeState(STATE_NPC_CHOOSE);
					}
					break;
				case 3:
					if (selectedIndex != -1) {
						int others[] = new int[2];
						for (i = 0; i < npcs.length; i++) {
							if (i != selectedIndex) {
								others[j] = i;
								++j;
							}
						}
						targetIndex = randArray(others);
					}
					break;
				default:
					break;
				}
			}
		}

		/**
		 * Returns the element at the index produced by MGWorld.getRandomNumber(0, a.length), so a
		 * must not be empty.
		 */
		public int randArray(int a[]) {
			return a[MGWorld.getRandomNumber(0, a.length)];
		}

		/**
		 * Draws a one-pixel outline and fills inside it, inset on every side. With width 100 and
		 * inset 1 the fill starts at x + 1 and is 98 wide.
		 */
		public void rect(Graphics g, int x, int y, int width, int h, int borderColor,
				int fillColor, int inset) {
			g.setColor(borderColor);
			g.drawRect(x, y, width - 1, h - 1);
			g.setColor(fillColor);
			g.fillRect(x + inset, y + inset, width - (inset << 1), h - (inset << 1));
		}

		/**
		 * A box of height fontHeight + 4 centred on (x, y). The text is centred by assuming every
		 * character is fontWidth wide, using dsWorld's metrics, not this class's fields.
		 */
		public void tankuang(Graphics g, int x, int y, int wwidth,
				String string) {
			rect(g, x - wwidth / 2, y - dsWorld.fontHeight / 2 - 2, wwidth,
					dsWorld.fontHeight + 4, 0xe47616, 0x735722, 1);
			if (string == null)
				return;
			g.setColor(0x2fde2);
			g.drawString(string, x - string.length() * dsWorld.fontWidth / 2, y
					- dsWorld.fontHeight / 2, 0);
		}

		/**
		 * Draw order is background, characters, action panel, upper panel (hidden while an enemy
		 * is being targeted), then the state overlay. Floating numbers come last so they sit on
		 * top.
		 */
		public void Paint(Graphics g) {
			
			if (disposed) {
				return;
			}
		
			if (state != STATE_LOADING) {
				 battleUI.paintDown(g);
			    drawRenWu(g);
			    battleUI.choose(g, battleUI.panelX,MGConfig.SH-90);
			    if(state != STATE_SHOU_WORK && state != STATE_PUTONG && state!=STATE_PALYSKILLTACK){
			        battleUI.paintUp(g);  
			    }			
			
			}
			
			switch (this.state) {
			case STATE_CHOOSE_PLAYER:

				drawJian(g, (int) this.players[this.activePlayer].X,
						(int) (this.players[this.activePlayer].Y
								+ this.bobOffset - 50));
				break;

			case STATE_SKILL_MENU:

					this.skillMenu.paint(g);

				break;

			case STATE_ITEM_MENU:
		    	this.goodsMenu.paint(g);
				break;

			case STATE_BUYSHOP:

					this.shopMenu.Paint(g);

				break;

			// Plays the closing wipe each frame and, once it finishes, ends the fight with fallen
			// players restored to 1 HP. The same happens in STATE_OK_DIE.
			case STATE_EXIT:
				if (rect(g, true)) {
					isOver = true;
					for (int i = 0; i < players.length; i++) {
						if (players[i] != null && players[i].pro.getHp() == 0) {
							players[i].pro.setHp(1);
							players[i].fallen = false;
						}
					}
				}
				break;

			case STATE_PUTONG:
                
        	    battleUI.npcXinXi(g, this.npcs);        	
        	    puTonBattleDraw(g);

				break;

			case STATE_MAGIC:
				puTonBattleDraw(g);
				break;

			case STATE_OK_GUANK:

				battleUI.stateKuang(g, MGConfig.SW / 2 - battleUI.panelWidth / 2,
						MGConfig.SH / 2 - battleUI.panelHeight / 2,
						battleUI.panelWidth, battleUI.panelHeight);

				if (resultShown) {

					battleUI.strExp(g, MGConfig.SW / 2, MGConfig.SH / 2,
							reward);

				}

				break;

			case STATE_SHOU_WORK:

				battleUI.npcXinXi(g, this.npcs);

				this.drawJian(g, (int) this.npcs[this.activeNpc].X,
						(int) this.npcs[this.activeNpc].Y + this.bobOffset - 60);

				break;

			// A single-target item shows one arrow over the cursor ally. A group item shows arrows
			// over every ally it will affect: the fallen ones for item 81 and the standing ones
			// otherwise.
			case STATE_PALYTACK:
				if (!this.groupItem) {

					if (!this.actionDone) {
						drawJian(g, (int) this.players[this.activePlayer].X,
								(int) this.players[this.activePlayer].Y
										+ this.bobOffset - 50);
					}

				} else {

					if (!this.actionDone) {
						for (int g2 = 0; g2 < this.players.length; g2++) {
							if (this.goodsMenu.drugItems[this.goodsMenu
									.getIndex()].getId() != 81) {
								if (this.players[g2] != null
										&& !this.players[g2].fallen) {
									drawJian(g, (int) this.players[g2].X,
											(int) this.players[g2].Y
													+ this.bobOffset - 50);
								}
							} else {
								if (this.players[g2] != null
										&& this.players[g2].fallen) {
									drawJian(g, (int) this.players[g2].X,
											(int) this.players[g2].Y
													+ this.bobOffset - 50);
								}
							}
						}
					}

				}

				switch (this.subState) {
				case 1:
					tankuang(g, MGConfig.SW / 2, MGConfig.SH / 2,
							MGConfig.SW, this.message);

					break;
				default:
					break;
				}

				break;

			case 14:
				tankuang(g, MGConfig.SW / 2, MGConfig.SH / 2, MGConfig.SW,
						message);
				break;

			// For enemy targets every chosen enemy gets an arrow and the break skips the player
			// arrow. Ally-target skills draw the upper panel and an arrow over activePlayer.
			case STATE_PALYSKILLTACK:
				if (!this.skillType) {
					this.battleUI.npcXinXi(g, this.npcs);

					this.drawJian(g, (int) this.npcs[this.activeNpc].X,
							(int) this.npcs[this.activeNpc].Y + this.bobOffset
									- 60);
					switch (this.targetCount) {
					case 2:
						if (this.targetIndices.length > 1)
							this.drawJian(g,
									(int) this.npcs[this.targetIndices[1]].X,
									(int) this.npcs[this.targetIndices[1]].Y
											+ this.bobOffset - 60);
						break;
					case 3:
						if (this.targetIndices.length > 1) {
							for (int i = 0; i < this.targetIndices.length; i++) {
								if (i > 0)
									this.drawJian(g,
											(int) this.npcs[this.targetIndices[i]].X,
											(int) this.npcs[this.targetIndices[i]].Y
													+ this.bobOffset - 60);
							}
						}
						break;
					default:
						break;
					}
					break;
				}
				battleUI.paintUp(g);
				drawJian(g, (int) this.players[this.activePlayer].X,
						(int) (this.players[this.activePlayer].Y
								+ this.bobOffset - 50));
	    
				break;

			case STATE_LOST:
				tankuang(g, MGConfig.SW / 2, MGConfig.SH / 2, MGConfig.SW,
						message);
				break;

			// Paint itself advances resultStep past players with no snapshot, so players who did
			// not level up get no panel. A missing third snapshot moves straight to money and
			// loot.
			case STATE_OK_PLAY:
				switch (this.resultStep) {
				case 0:
					if (this.levelUpStats0 == null) {
						this.resultStep = 1;
						this.battleUI.panelWidth = 0;
						this.battleUI.panelHeight = 0;
						this.resultShown = false;
					} else {
						battleUI.stateKuang(g, MGConfig.SW / 2 - battleUI.panelWidth
								/ 2, MGConfig.SH / 2 - battleUI.panelHeight
								/ 2, battleUI.panelWidth,
								battleUI.panelHeight);
						if (this.resultShown) {
							battleUI.shenji(g, MGConfig.SW / 2,
									MGConfig.SH / 2, this.reward,
									this.players[0], this.levelUpStats0);
						}
					}
					break;
				case 1:

					if (this.levelUpStats1 == null) {
						this.resultStep = 2;
						this.battleUI.panelWidth = 0;
						this.battleUI.panelHeight = 0;
						this.resultShown = false;
					} else {
						battleUI.stateKuang(g, MGConfig.SW / 2 - battleUI.panelWidth
								/ 2, MGConfig.SH / 2 - battleUI.panelHeight
								/ 2, battleUI.panelWidth,
								battleUI.panelHeight);
						if (this.resultShown) {
							battleUI.shenji(g, MGConfig.SW / 2,
									MGConfig.SH / 2, this.reward,
									this.players[1], this.levelUpStats1);
						}
					}
					break;
				case 2:
					if (this.levelUpStats2 == null) {
						changeState(STATE_OK_EXP);
						this.battleUI.panelWidth = 0;
						this.battleUI.panelHeight = 0;
						this.resultShown = false;
					} else {
						battleUI.stateKuang(g, MGConfig.SW / 2 - battleUI.panelWidth
								/ 2, MGConfig.SH / 2 - battleUI.panelHeight
								/ 2, battleUI.panelWidth,
								battleUI.panelHeight);
						if (this.resultShown) {
							battleUI.shenji(g, MGConfig.SW / 2,
									MGConfig.SH / 2, this.reward,
									this.players[2], this.levelUpStats2);
						}
					}
					break;
				default:
					break;
				}
				break;

			case STATE_OK_EXP:
				battleUI.stateKuang(g, MGConfig.SW / 2 - battleUI.panelWidth / 2,
						MGConfig.SH / 2 - battleUI.panelHeight / 2,
						battleUI.panelWidth, battleUI.panelHeight);
				if (resultShown) {
					battleUI.strWupin(g, MGConfig.SW / 2, MGConfig.SH / 2,
							reward);
				}
				break;

			case STATE_OK_DIE:
				if (rect(g, true)) {
					isOver = true;
					for (int i = 0; i < players.length; i++) {
						if (players[i] != null && players[i].pro.getHp() == 0) {
							players[i].pro.setHp(1);
							players[i].fallen = false;
						}
					}
				}
				break;

			// The skill sprite is drawn at each standing enemy's position.
			case STATE_NEW_SKILL:
				for (int g2 = 0; g2 < this.npcs.length; g2++) {
					if (!this.npcs[g2].ready) {
						this.skillSprite.X = this.npcs[g2].X;
						this.skillSprite.Y = this.npcs[g2].Y;
						this.skillSprite.drawSprite(g, true);
					}
				}

				break;

			// One asset step per frame. The bar grows by SW / 10 per step, so with SW 240 it is
			// 120 pixels at step 5, and the fight opens at step 11.
			case STATE_LOADING:

				AddImage();  
        		g.setColor(0);
        		g.fillRect(0, 0, MGConfig.SW, MGConfig.SH);
        		g.setColor(0xffffff);
        		g.drawString("加载战斗...", 5, MGConfig.SH-45, 0);
        		g.fillRect(0, MGConfig.SH-20, loadStep*MGConfig.SW/10, 5);	
        		if(loadStep==11){
        			changeState(STATE_CHOOSE_PLAYER);
        		}

				break;

			default:
				break;
			}
			DrawHp(g);
		}

		/**
		 * Every frame advances all sprites and floating numbers before the state logic. The arrow
		 * bob is advanced at the end, except in STATE_OK_PLAY, which returns early after advancing
		 * it itself.
		 */
		public void Run() {

			PalyRun();
			ShangHp();

			switch (this.state) {

			case STATE_CHOOSE_PLAYER: {
				battleUI.chooseTypeMove(false);
				break;
			}

			case STATE_SKILL_MENU: {
				battleUI.chooseTypeMove(false);

				this.skillMenu.run();
				// actorIndex is set after the change because entering the skill target state reads
				// activePlayer, and the cursor may later move away from the caster.
				if (this.skillMenu.castReady) {
					changeState(STATE_PALYSKILLTACK);
					this.actorIndex = this.activePlayer;
					this.skillMenu.castReady = false;
				}
				if (this.skillMenu.closed) {
					this.skillMenu.closed = false;
					this.changeState(STATE_CHOOSE_WORK);
				}
				break;
			}

			case STATE_ITEM_MENU: {
				battleUI.chooseTypeMove(false);
				this.goodsMenu.run();
				// An escape item works only when every enemy allows running. It then consumes the
				// item and plays the exit wipe. Otherwise the menu shows a refusal in mode 2.
				if (this.goodsMenu.itemSelected) {

					if (this.goodsMenu.drugItems[this.goodsMenu
							.getIndex()].getIsRun()) {

						boolean glag = false;
						for (int i = 0; i < this.npcs.length; i++) {
							if (!this.npcs[i].pro.getIsAllowRun()) {
								glag = true;
							}
						}
						if (!glag) {
							((GameBeiBao) dsWorld.bags).delete(this.goodsMenu.getIndex(),
									1);
							this.changeState(STATE_EXIT);
						} else {
							this.goodsMenu.message = "不能逃跑";
							this.goodsMenu.itemSelected = false;
							this.goodsMenu.mode = 2;
						}
					} else {
						// Items 75 to 79 and 83 act on the whole party. The flag steers both
						// targeting and drawing in STATE_PALYTACK.
						groupItem = false;
						switch (this.goodsMenu.drugItems[this.goodsMenu
								.getIndex()].getId()) {
						case 75:
						case 76:
						case 77:
						case 78:
						case 79:
						case 83:
							groupItem = true;
							break;
						default:
							break;
						}

						this.actorIndex = this.activePlayer;
						this.changeState(STATE_PALYTACK);
						this.goodsMenu.itemSelected = false;

					}

				}
				if (this.goodsMenu.closed) {
					this.changeState(STATE_CHOOSE_WORK);
				}

				break;
			}

            case STATE_BUYSHOP:{
            	battleUI.chooseTypeMove(false);
            	this.shopMenu.Run();
            	if (this.shopMenu.exitRequested) {
    		
    				 	this.changeState(STATE_CHOOSE_WORK);
    		
    			 	}
            	break;
            }

            case STATE_PUTONG:{
            	battleUI.chooseTypeMove(false);
            	players[activePlayer].puTonBattle(npcs[activeNpc]);
            	
              break;  	
            }

            case STATE_MAGIC:{
            	battleUI.chooseTypeMove(false);
            	players[actorIndex].SkillBattle(npcs);

            	break;
            }

            case STATE_SHOUTACK:{
            	npcs[activeNpc].NpcBat(this,players[activePlayer]);            	
            	
              break;  	
            }

            case STATE_OK_GUANK:{
            	// resultShown becomes true once the panel has opened, which is what lets fire
            	// continue in KeyPressed.
            	if (battleUI.strrun(MGConfig.SW / 2,strTarget)) {
    				resultShown = true;
    			}
                  break;
             }

            case STATE_SHOU_WORK:
            	battleUI.chooseTypeMove(false);           
              break;

			case STATE_CHOOSE_WORK: {
				if (this.battleUI.chooseTypeMove(true))
					confirmPending = true;
				break;
			}

            case STATE_KILLALL:
                npcDie();
            	break;

            // Reached after each player action. Any player still able to act sends control back to
            // player selection. Otherwise the round's status counters tick and the enemies take
            // over: poison first, then confusion, then normal choice. If no enemy can act,
            // battlePlay starts another player round.
            case STATE_EMPTY:{
                boolean ff = false;
    				for (int g = 0; g < this.players.length; g++) {
    					if (this.players[g] != null && !this.players[g].waiting && !this.players[g].fallen) {
    						changeState(STATE_CHOOSE_PLAYER);
    						ff = true;
    					}
    				}
    				 	if (ff==false) {
    				 		for (int ffd = 0; ffd < this.npcs.length; ffd++) {
    					// Enemy status 3 is cleared on the second pass that finds it set: the
    					// first pass raises the counter from 0 to 1 and the next resets it.
    					if (!this.npcs[ffd].ready && this.npcs[ffd].flags[3]) {
    						if (this.npcs[ffd].counters[3] >= 1) {
    							this.npcs[ffd].counters[3] = 0;
    							this.npcs[ffd].flags[3] = false;
    						} else {
    							this.npcs[ffd].counters[3]++;
    						}
    					}
    				}
    					 	// These player counters are cleared by jieche once they reach 1, at
    					 	// the end of the enemy round.
    					 	for (int g1 = 0; g1 < this.players.length; g1++) {
    	    					if (this.players[g1] != null && !this.players[g1].fallen) {
    	    					if (this.players[g1].statusFlags[3]) {
    							this.players[g1].counters[3]++;
    						}
    	    	    			if (this.players[g1].statusFlags[6]) {
    							this.players[g1].counters[6]++;
    						}
    	    	    			if (this.players[g1].statusFlags[7]) {
    							this.players[g1].counters[7]++;
    						}
    	    	    			if (this.players[g1].statusFlags[8]) {
    							this.players[g1].counters[8]++;
    						}
    	    					}
    				 	}
    	    	    		
    	    			if (this.battleNpc()) {
    						this.playerTurn = false;
    						boolean zhongdu = false;
    						for (int g = 0; g < this.npcs.length; g++) {
    							if (!this.npcs[g].ready && this.npcs[g].flags[4]) {
    								zhongdu = true;
    							}
    						}
    						if (!zhongdu) {
    							for (int i = 0; i < this.npcs.length; i++) {
    								if (!this.npcs[i].ready
    										&& this.npcs[i].flags[0]) {
    									zhongdu = true;
    								}
    							}
    							if (!zhongdu) {
    								changeState(STATE_NPC_CHOOSE);
    							} else {
    								changeState(STATE_HUIHEPLAY);
    							}
    						} else {
    							changeState(STATE_POISONPALY);
    						}
    					} else {
    						this.battlePlay();
    					}
    				 	
    				 	}

    			break;
            }

            // After an item is used, the effect is held for 1000 ms on timer slot 6 before the
            // next player is chosen.
            case STATE_PALYTACK:{
            	if (this.actionDone && time1(1000, 6)) {
            		changeState(STATE_CHOOSE_PLAYER);
            	}
            	battleUI.chooseTypeMove(false);
              break;
            }

            case STATE_SHOUMAGIC:{
            	npcs[activeNpc].NpcSkillBat();
            
              break;        	  
            }

           case STATE_NPC_CHOOSE:{
        	   
        	   NpcChoose();
             break;
           }

			case STATE_PALYSKILLTACK: {
				battleUI.chooseTypeMove(false);
				break;
			}

            // Players whose HP reached 0 get animation state 18 and are marked fallen. With nobody
            // left standing the fight is lost, and otherwise play resumes in resumeState.
            case STATE_JIAZHUANGSTATE:{
            	for (int i = 0; i < this.players.length; i++) {
            		if (this.players[i] != null && !this.players[i].fallen
            				&& this.players[i].pro.getHp() <= 0) {
            			this.players[i].changeState(18, true);
            			this.players[i].fallen = true;
            		}
            	}
            	int alive = 0;
            	for (int i = 0; i < this.players.length; i++) {
            		if (this.players[i] != null && !this.players[i].fallen) {
            			alive++;
            		}
            	}
            	if (alive == 0) {
            		changeState(STATE_LOST);
            		break;
            	}
            	changeState(this.resumeState);
            	break;
            }

            case STATE_OK_PLAY: {
    			switch (this.resultStep) {
    			case 0:
    				if (battleUI.strrun(MGConfig.SW / 2,
    						this.strTarget)) {
    					this.resultShown = true;
    				}
    				jianFrame();
    				return;
    			case 1:
    				if (battleUI.strrun(MGConfig.SW / 2,
    						this.strTarget)) {
    					this.resultShown = true;
    				}
    				jianFrame();
    				return;
    			case 2:
    				if (battleUI.strrun(MGConfig.SW / 2,
    						this.strTarget)) {
    					this.resultShown = true;
    				}
    				jianFrame();
    				return;
    			default:
    				jianFrame();
    				return;
    			}
    		}

            case STATE_OK_EXP:{
            	if (battleUI.strrun(MGConfig.SW / 2,strTarget)) {
    				resultShown = true;
    			}
                  break;
             }

            	// While the skill sprite overlaps any standing enemy, every standing enemy is set
            	// to 0 HP with a 99999 number. Once the sprite reports lastEvent -1 the defeated
            	// enemies are removed.
            	case STATE_NEW_SKILL: {
    			this.battleUI.chooseTypeMove(false);
    			this.skillSprite.Run();
    			for (int n = 0; n < this.npcs.length; ++n) {
    				if (!this.npcs[n].ready
    						&& this.skillSprite.shaCollide(this.npcs[n])) {
    					for (int i = 0; i < this.npcs.length; i++) {
    						if (!this.npcs[i].ready) {
    							this.npcs[i].pro.setHp(0);
    							harmNums.addElement(new HarmNum(
    									99999,
    									(int) this.npcs[i].X,
    									(int) this.npcs[i].Y - 70,
    									2));
    						}
    					}

    				}
    			}
    			if (this.skillSprite.lastEvent == -1) {
    				this.changeState(STATE_KILLALL);
    			}
    			break;
    		}

            case STATE_HUIHEPLAY:{
            	if (playerTurn) {
    				hunBatp();
    			} else {
    				hunBat();
    			}
            	break;
            }

			case STATE_POISONPALY:
				zhongDu();
				break;

			default:
				break;
			}

		jianFrame();
		}
		
		/**
		 * Runs in two timed halves on slot 7 for the side whose turn it is. First each poisoned
		 * character loses 20% of its current HP, truncated, and is pushed 3 pixels away; HP 57
		 * loses 11 and keeps 46. After another 100 ms the poison flag is cleared and the push
		 * undone, then confusion or normal choice follows.
		 */
		public void zhongDu(){
	        boolean glag =false;
			if (this.playerTurn) {
				if (this.poisoned && this.time1(100, 7)) {
					for (int g = 0; g < this.players.length; g++) {
						if (this.players[g] != null
								&& !this.players[g].fallen
								&& this.players[g].statusFlags[4]) {
							this.players[g].statusFlags[4] = false;
							this.players[g].X -= 3.0F;
						}
						if (this.players[g] != null
								&& !this.players[g].fallen
								&& this.players[g].statusFlags[0]) {
							glag = true;
						}
					}
					if (!glag) {
						this.changeState(STATE_CHOOSE_PLAYER);
					} else {
						this.changeState(STATE_HUIHEPLAY);
					}
				}
				if (!this.poisoned && this.time1(100, 7)) {

					for (int g = 0; g < this.players.length; g++) {

						if (this.players[g] != null
								&& !this.players[g].fallen
								&& this.players[g].statusFlags[4]) {
							this.poisoned = true;
							this.players[g].X += 3.0F;
							int hp = (int) (this.players[g].pro.getHp() * 0.2D);

							harmNums
									.addElement(new HarmNum(
											hp,
											(int) (this.players[g].X),
											(int) (this.players[g].Y - 70.0F)));
							this.players[g].pro.setHp(this.players[g].pro.getHp()
									- hp);

						}

					}

				}

			} else {
				if (this.poisoned && this.time1(100, 7)) {
					for (int g = 0; g < this.npcs.length; g++) {

						if (!this.npcs[g].ready && this.npcs[g].flags[4]) {
							this.npcs[g].flags[4] = false;
							this.npcs[g].X += 3.0F;
						}
						if (!this.npcs[g].ready && this.npcs[g].flags[0]) {
							glag = true;
						}

					}
					if (!glag) {
						this.changeState(STATE_NPC_CHOOSE);
					} else {
						this.changeState(STATE_HUIHEPLAY);
					}

				}
				if (!this.poisoned && this.time1(100, 7)) {

					for (int g = 0; g < this.npcs.length; g++) {

						if (!this.npcs[g].ready && this.npcs[g].flags[4]) {
							this.poisoned = true;
							this.npcs[g].X -= 3.0F;
							int hp = (int) (this.npcs[g].pro.getHp() * 0.2d);
							harmNums
									.addElement(new HarmNum(
											hp,
											(int) (this.npcs[g].X),
											(int) (this.npcs[g].Y - 70.0F)));
							this.npcs[g].pro.setHp(this.npcs[g].pro.getHp() - hp);

						}

					}

				}

			}
			
		}

		
		/**
		 * A confused enemy runs at an ally 8 pixels per frame on each axis, clamped so it never
		 * overshoots. From X 300 toward 287 it goes 292, then 287. On contact it pauses one frame
		 * and walks back to the anchor. It then removes the target if its HP is 0 or lets the next
		 * confused enemy act.
		 */
		public void hunBat() {
			switch (strikeStep) {
			case 0:

				if (this.npcs[this.selectedIndex].X > this.npcs[this.targetIndex].X) {

					this.npcs[this.selectedIndex].X -= 8;

					if (this.npcs[this.selectedIndex].X <= this.npcs[this.targetIndex].X) {

						this.npcs[this.selectedIndex].X = this.npcs[this.targetIndex].X;

					}

				} else if (this.npcs[this.selectedIndex].X < this.npcs[this.targetIndex].X) {

					this.npcs[this.selectedIndex].X += 8;

					if (this.npcs[this.selectedIndex].X >= this.npcs[this.targetIndex].X) {

						this.npcs[this.selectedIndex].X = this.npcs[this.targetIndex].X;

					}

				}

				if (this.npcs[this.selectedIndex].Y > this.npcs[this.targetIndex].Y) {

					this.npcs[this.selectedIndex].Y -= 8;

					if (this.npcs[this.selectedIndex].Y <= this.npcs[this.targetIndex].Y) {

						this.npcs[this.selectedIndex].Y = this.npcs[this.targetIndex].Y;

					}

				} else if (this.npcs[this.selectedIndex].Y < this.npcs[this.targetIndex].Y) {

					this.npcs[this.selectedIndex].Y += 8;

					if (this.npcs[this.selectedIndex].Y >= this.npcs[this.targetIndex].Y) {

						this.npcs[this.selectedIndex].Y = this.npcs[this.targetIndex].Y;

					}

				}

				if (this.npcs[this.selectedIndex].collision(this.npcs[this.targetIndex])) {

					this.strikeStep = 1;
					return;

				}
				break;
			case 1:
				this.strikeStep = 2;
				return;
			case 2:
				if (this.npcs[this.selectedIndex].X > this.anchorX) {

					this.npcs[this.selectedIndex].X -= 8;

					if (this.npcs[this.selectedIndex].X <= this.anchorX) {

						this.npcs[this.selectedIndex].X = this.anchorX;

					}

				} else if (this.npcs[this.selectedIndex].X < this.anchorX) {

					this.npcs[this.selectedIndex].X += 8;

					if (this.npcs[this.selectedIndex].X >= this.anchorX) {

						this.npcs[this.selectedIndex].X = this.anchorX;

					}

				}

				if (this.npcs[this.selectedIndex].Y > this.anchorY) {

					this.npcs[this.selectedIndex].Y -= 8;

					if (this.npcs[this.selectedIndex].Y <= this.anchorY) {

						this.npcs[this.selectedIndex].Y = this.anchorY;

					}

				} else if (this.npcs[this.selectedIndex].Y < this.anchorY) {

					this.npcs[this.selectedIndex].Y += 8;

					if (this.npcs[this.selectedIndex].Y >= this.anchorY) {

						this.npcs[this.selectedIndex].Y = this.anchorY;

					}

				}

				if (this.npcs[this.selectedIndex].X != this.anchorX

						|| this.npcs[this.selectedIndex].Y != this.anchorY) {

					return;

				}

				this.strikeStep = 3;

				return;
			case 3:
				this.strikeStep = 0;


				if (this.npcs[this.targetIndex].pro.getHp() <= 0) {

					this.resumeState = STATE_HUIHEPLAY;
					changeState(STATE_KILLALL);

					return;

				}

				this.changeState(STATE_HUIHEPLAY);
				break;
			default:
				break;
			}
		}

		/**
		 * Player version of hunBat. A target at 0 HP goes through the fallen check in
		 * STATE_JIAZHUANGSTATE, with play resuming in the confusion state.
		 */
		public void hunBatp() {
			switch (strikeStep) {
			case 0:

				if (this.players[this.selectedIndex].X > this.players[this.targetIndex].X) {

					this.players[this.selectedIndex].X -= 8;

					if (this.players[this.selectedIndex].X <= this.players[this.targetIndex].X) {

						this.players[this.selectedIndex].X = this.players[this.targetIndex].X;

					}

				} else if (this.players[this.selectedIndex].X < this.players[this.targetIndex].X) {

					this.players[this.selectedIndex].X += 8;

					if (this.players[this.selectedIndex].X >= this.players[this.targetIndex].X) {

						this.players[this.selectedIndex].X = this.players[this.targetIndex].X;

					}

				}

				if (this.players[this.selectedIndex].Y > this.players[this.targetIndex].Y) {

					this.players[this.selectedIndex].Y -= 8;

					if (this.players[this.selectedIndex].Y <= this.players[this.targetIndex].Y) {

						this.players[this.selectedIndex].Y = this.players[this.targetIndex].Y;

					}

				} else if (this.players[this.selectedIndex].Y < this.players[this.targetIndex].Y) {

					this.players[this.selectedIndex].Y += 8;

					if (this.players[this.selectedIndex].Y >= this.players[this.targetIndex].Y) {

						this.players[this.selectedIndex].Y = this.players[this.targetIndex].Y;

					}

				}

				if (this.players[this.selectedIndex].collision(this.players[this.targetIndex])) {

					this.strikeStep = 1;
					return;

				}
				break;
			case 1:
				this.strikeStep = 2;
				return;
			case 2:
				if (this.players[this.selectedIndex].X > this.anchorX) {

					this.players[this.selectedIndex].X -= 8;

					if (this.players[this.selectedIndex].X <= this.anchorX) {

						this.players[this.selectedIndex].X = this.anchorX;

					}

				} else if (this.players[this.selectedIndex].X < this.anchorX) {

					this.players[this.selectedIndex].X += 8;

					if (this.players[this.selectedIndex].X >= this.anchorX) {

						this.players[this.selectedIndex].X = this.anchorX;

					}

				}

				if (this.players[this.selectedIndex].Y > this.anchorY) {

					this.players[this.selectedIndex].Y -= 8;

					if (this.players[this.selectedIndex].Y <= this.anchorY) {

						this.players[this.selectedIndex].Y = this.anchorY;

					}

				} else if (this.players[this.selectedIndex].Y < this.anchorY) {

					this.players[this.selectedIndex].Y += 8;

					if (this.players[this.selectedIndex].Y >= this.anchorY) {

						this.players[this.selectedIndex].Y = this.anchorY;

					}

				}

				if (this.players[this.selectedIndex].X != this.anchorX

						|| this.players[this.selectedIndex].Y != this.anchorY) {

					return;

				}

				this.strikeStep = 3;

				return;
			case 3:
				this.strikeStep = 0;


				if (this.players[this.targetIndex].pro.getHp() <= 0) {

					this.resumeState = STATE_HUIHEPLAY;
					this.changeState(STATE_JIAZHUANGSTATE);

					return;

				}

				this.changeState(STATE_HUIHEPLAY);
				break;
			default:
				break;
			}
		}

		/**
		 * Moves the cursor to the first player that is neither waiting nor fallen. If there is
		 * none, it stays where it was.
		 */
		public void PlayChoose() {

			for (int n = 0; n < this.players.length; n++) {

				if (this.players[n] != null && !this.players[n].waiting && !this.players[n].fallen) {

					this.activePlayer = (byte) n;

					return;

				}

			}

		}

		/**
		 * Enemies with status 1 lose this turn: they are marked engaged and the flag is cleared.
		 * The loop does not break, so the actor is the highest-index enemy still free. With none
		 * free the round ends: statuses expire, then players act (through poison and confusion
		 * first) or, if none can, a new enemy round starts by recursion.
		 */
		public void NpcChoose() {

			this.activeNpc = -1;

			for (byte idx = 0; idx < this.npcs.length; idx++) {

				if (this.npcs[idx] != null && !this.npcs[idx].engaged && !this.npcs[idx].ready) {

					if (this.npcs[idx].flags[1]) {

						this.npcs[idx].engaged = true;
						this.npcs[idx].flags[1] = false;

					} else {

						this.activeNpc = idx;

					}

				}

			}

			if (this.activeNpc < 0) {

				this.activeNpc = 0;

				this.jieche();

				if (this.battlePlay()) {

					this.playerTurn = true;
					boolean glag = false;
					for (int i = 0; i < this.players.length; i++) {

						if (this.players[i] != null
								&& !this.players[i].fallen
								&& this.players[i].statusFlags[4]) {
							glag = true;
						}

					}
					if (!glag) {
						for (int i = 0; i < this.players.length; i++) {

							if (this.players[i] != null
									&& !this.players[i].fallen
									&& this.players[i].statusFlags[0]) {
								glag = true;
							}

						}
						if (!glag) {
							this.changeState(STATE_CHOOSE_PLAYER);
						} else {
							this.changeState(STATE_HUIHEPLAY);
						}
					} else {
						this.changeState(STATE_POISONPALY);
					}

				} else {

					this.playerTurn = false;

					this.battleNpc();
					this.NpcChoose();
				}

				return;

			}

			// The victim starts at a random slot and walks forward, wrapping around, to a standing
			// player. At least one must stand for the walk to end.
			this.activePlayer = (byte) MGWorld
					.getRandomNumber(0, 3);

			while (this.players[this.activePlayer] == null || this.players[this.activePlayer].fallen) {

				this.activePlayer += 1;

				if (this.activePlayer >= this.players.length) {

					this.activePlayer = 0;

				}

			}

			// An enemy with a skill uses it when a roll up to 101 is within triggerChance, unless
			// status 2 is set. With status 2 and a chance of 100 the enemy only spends its turn.
			// Any other case is a normal attack that clears status 2.
			if (this.npcs[this.activeNpc].skill != null) {

				if (MGWorld.getRandomNumber(1, 101) <= this.npcs[this.activeNpc].triggerChance) {

					if (!this.npcs[this.activeNpc].flags[2]) {

						changeState(STATE_SHOUMAGIC);

						this.actorName = this.npcs[this.activeNpc].name + "释放" + this.npcs[this.activeNpc].skill.name;

					} else if (this.npcs[this.activeNpc].triggerChance == 100) {

						this.npcs[this.activeNpc].engaged = true;

						this.npcs[this.activeNpc].flags[2] = false;

					} else {

						changeState(STATE_SHOUTACK);

						this.actorName = this.npcs[this.activeNpc].name + "普通攻击";

						this.npcs[this.activeNpc].flags[2] = false;

					}

				} else {

					changeState(STATE_SHOUTACK);

					this.actorName = this.npcs[this.activeNpc].name + "普通攻击";

					this.npcs[this.activeNpc].flags[2] = false;

				}

			} else {

				changeState(STATE_SHOUTACK);

				this.actorName = this.npcs[this.activeNpc].name + "普通攻击";

				this.npcs[this.activeNpc].flags[2] = false;

			}

		}

	

		/**
		 * Builds targetIndices for an enemy hitting ef + 1 players, capped at the number standing.
		 * ef 1 adds the next standing player after activePlayer, wrapping around. ef 2 takes
		 * standing players in slot order, so with slots 0 and 2 standing and ef 2 the targets are
		 * {0, 2}.
		 */
		public void npcactnum(int ef) {

			int total = 0;

			for (byte k = 0; k < this.players.length; k++) {

				if (this.players[k] != null && !this.players[k].fallen) {

					total++;

				}

			}

			if (total < ef + 1) {

				this.targetIndices = new int[total];

			} else {

				this.targetIndices = new int[ef + 1];

			}

			switch (ef) {

			case 0:

				this.targetIndices[0] = this.activePlayer;

				break;

			case 1:

				if (this.targetIndices.length == 1) {

					return;

				}

				int n1;

				if ((n1 = this.activePlayer + 1) == this.players.length) {

					n1 = 0;

				}

				this.targetIndices[0] = this.activePlayer;

				int t = 1;

				while (n1 != this.activePlayer) {

					if (this.players[n1] != null
							&& !this.players[n1].fallen) {

						this.targetIndices[t] = n1;

						break;

					}

					if (++n1 == this.players.length) {

						n1 = 0;

					}

				}

				break;

			case 2:

				int t1 = 0;

				for (int n2 = 0; n2 < this.players.length; n2++) {

					if (this.players[n2] != null
							&& !this.players[n2].fallen) {

						this.targetIndices[t1] = n2;

						t1++;

						if (t1 != this.targetIndices.length) {

							continue;

						}

						break;

					}

				}

				break;

			default:

				break;

			}

		}

		/**
		 * Runs at the end of each enemy round. Status 2 always clears here. Statuses 3, 6, 7 and 8
		 * clear once STATE_EMPTY has counted them at least once, which resets their counters.
		 */
		public void jieche() {

			for (int j = 0; j < this.players.length; j++) {

				if (this.players[j] == null) {

					continue;

				}

				if (this.players[j] != null) {

					if (this.players[j].statusFlags[2]) {

						this.players[j].statusFlags[2] = false;

					}

					for (int k = 0; k < this.players[j].statusFlags.length; k++) {

						switch (k) {

						case 3:

							if (this.players[j].statusFlags[k]) {

								if (this.players[j].counters[k] >= 1) {

									this.players[j].statusFlags[k] = false;

									this.players[j].counters[k] = 0;

								}

							}

							break;

						case 6:

							if (this.players[j].statusFlags[k]) {

								if (this.players[j].counters[k] >= 1) {

									this.players[j].statusFlags[k] = false;

									this.players[j].counters[k] = 0;

								}

							}

							break;

						case 7:

							if (this.players[j].statusFlags[k]) {

								if (this.players[j].counters[k] >= 1) {

									this.players[j].statusFlags[k] = false;

									this.players[j].counters[k] = 0;

								}

							}

							break;

						case 8:

							if (this.players[j].statusFlags[k]) {

								if (this.players[j].counters[k] >= 1) {

									this.players[j].statusFlags[k] = false;

									this.players[j].counters[k] = 0;

								}

							}

							break;

						default:

							break;

						}

					}

				}

			}

		}

		/**
		 * Sets up a new player round: players with status 1 sit it out (waiting) and lose the
		 * flag. It returns true when any non-null player, fallen ones included, is free to act.
		 */
		public boolean battlePlay() {

			boolean canAct = false;

			for (int m = 0; m < this.players.length; m++) {

				if (this.players[m] != null) {

					if (this.players[m].statusFlags[1]) {

						this.players[m].waiting = true;

						this.players[m].statusFlags[1] = false;

					} else {

						this.players[m].waiting = false;

						canAct = true;

					}

				}

			}

			return canAct;

		}

		/**
		 * Enemy counterpart of battlePlay, but status 1 is left set for NpcChoose to consume and
		 * ready enemies are counted too.
		 */
		public boolean battleNpc() {

			boolean canAct = false;

			for (int s1 = 0; s1 < this.npcs.length; s1++) {

				if (this.npcs[s1].flags[1]) {

					this.npcs[s1].engaged = true;

				} else {

					this.npcs[s1].engaged = false;

					canAct = true;

				}

			}

			return canAct;

		}

		/**
		 * Draws the arrow image with its bottom edge at y. Callers pass a y above the character,
		 * raised by bobOffset.
		 */
		public void drawJian(Graphics g, int x, int y) {

			MGPaintEngin.drawMGImage(battleUI.dialog_Image, x, y
					- battleUI.getHeight(battleUI.dialog_Image), g);

		}

		/**
		 * Item 82 clears statuses 0 to 4 on the target and item 83 does so on every standing ally.
		 * Any other item restores HP and SP through dantiYao. Each path removes one unit of the
		 * item from the bag.
		 */
		public void jiaxie() {
			if (goodsMenu.drugItems[goodsMenu.getIndex()].getId() == 82
					|| goodsMenu.drugItems[goodsMenu.getIndex()].getId() == 83) {
				switch (goodsMenu.drugItems[goodsMenu.getIndex()].getId()) {
				case 82:
					for (int m = 0; m < 5; m++) {
						players[activePlayer].statusFlags[m] = false;
					}
					actionDone = true;
					((GameBeiBao) dsWorld.bags).delete(goodsMenu.getIndex(), 1);
					return;
				case 83:
					for (int d = 0; d < players.length; d++) {
						if (players[d] != null && !players[d].fallen) {
							for (int m = 0; m < 5; m++) {
								players[d].statusFlags[m] = false;
							}
						}
					}
					actionDone = true;
					((GameBeiBao) dsWorld.bags).delete(goodsMenu.getIndex(), 1);
					break;
				default:
					break;
				}
			} else {
				if (!groupItem) {
					dantiYao(activePlayer);
				} else {
					for (int i = 0; i < players.length; i++) {
						if (players[i] != null && !players[i].fallen) {
							dantiYao(i);
						}
					}
				}
				((GameBeiBao) dsWorld.bags).delete(goodsMenu.getIndex(), 1);
			}

		}

		/**
		 * Each amount is a flat part plus a percentage of the maximum. With addHp 50, scale 10 and
		 * max HP 300 the result is 80. When both flat parts are 0 the percentage alone is used for
		 * both, so scale 20 with maxima 250 and 100 gives 50 HP and 20 SP. Results are capped at
		 * the maximum.
		 */
		public void dantiYao(int i) {

			int hp = 0;
			if (goodsMenu.drugItems[goodsMenu.getIndex()]
					.getAddHp() != 0) {
				hp = goodsMenu.drugItems[goodsMenu.getIndex()].getAddHp()
						+ (int) ((goodsMenu.drugItems[goodsMenu
								.getIndex()].getScale() / 100f) * players[i]
								.getMaxHP());
			}
			int sp = 0;
			if (goodsMenu.drugItems[goodsMenu.getIndex()]
					.getAddSp() != 0) {
				sp = goodsMenu.drugItems[goodsMenu.getIndex()].getAddSp()
						+ (int) ((goodsMenu.drugItems[goodsMenu
								.getIndex()].getScale() / 100f) * players[i]
								.getMaxSP());
			}
			if (sp == 0 && hp == 0) {
				hp = goodsMenu.drugItems[goodsMenu.getIndex()]
						.getAddHp()
						+ (int) ((goodsMenu.drugItems[goodsMenu
								.getIndex()].getScale() / 100f) * players[i]
								.getMaxHP());
				sp = goodsMenu.drugItems[goodsMenu.getIndex()].getAddSp()
						+ (int) ((goodsMenu.drugItems[goodsMenu
								.getIndex()].getScale() / 100f) * players[i]
								.getMaxSP());
			}
			actionDone = true;
			if (hp > 0 && sp > 0) {
				int p = players[i].pro.getHp() + hp;
				harmNums.addElement(new HarmNum(hp,(int) players[i].X,
						(int) players[i].Y - 50));
				if (p > players[i].getMaxHP()) {
					players[i].pro.setHp(players[i].getMaxHP());
				} else {
					players[i].pro.setHp(p);
				}
				int p1 = players[i].pro.getSp() + sp;
				if (p1 > players[i].getMaxSP()) {
					players[i].pro.setSp(players[i].getMaxSP());
				} else {
					players[i].pro.setSp(p1);
				}
				actionDone = true;
			} else {
				if (hp > 0) {
					int p = players[i].pro.getHp() + hp;
					harmNums.addElement(new HarmNum(hp,(int) players[i].X,
							(int) players[i].Y - 50, 0));
					if (p > players[i].getMaxHP()) {
						players[i].pro.setHp(players[i].getMaxHP());
					} else {
						players[i].pro.setHp(p);
					}
					actionDone = true;
				} else if (sp > 0) {
					int p1 = players[i].pro.getSp() + sp;
					harmNums.addElement(new HarmNum(sp,(int) players[i].X,
							(int) players[i].Y - 50, 0));
					if (p1 > players[i].getMaxSP()) {
						players[i].pro.setSp(players[i].getMaxSP());
					} else {
						players[i].pro.setSp(p1);
					}
					actionDone = true;
				}
			}

		}

		/**
		 * Each enemy at 0 HP slides 10 pixels left per frame until its right edge is at or beyond
		 * -20. It then becomes ready, and uninitialised so it is no longer drawn or selectable. X
		 * 40 with width 30 needs nine frames. Once none are still sliding, the fight is won or
		 * resumes in resumeState.
		 */
		public void npcDie() {

			boolean killedAll = true;
			boolean aliveNpcs = false;
			for (int i = 0; i < this.npcs.length; i++) {

				if (((this.npcs[i].pro.getHp() <= 0) && !this.npcs[i].ready)) {

					this.npcs[i].X -= 10.0F;

					if (((this.npcs[i].X + this.npcs[i].width) <= -20.0F)) {

						this.npcs[i].ready = true;
						this.npcs[i].initialized = false;
					} else {
						killedAll = false;
					}
				}
			}
			if (killedAll) {

				for (int i = 0; i < this.npcs.length; i++) {

					if (!this.npcs[i].ready) {

						aliveNpcs = true;

					}

				}

				if (!aliveNpcs) {

					changeState(STATE_OK_GUANK);

				} else {
					changeState(this.resumeState);
				}

			}

		}

		/**
		 * Cycles the five action entries with wrap-around, so 4 plus up gives 0. Fire acts only
		 * when confirmPending is set. Entry 1 is refused while status 2 is on the actor. The right
		 * soft key sets state directly, skipping changeState's entry work.
		 */
		public void chooseType(int keyCode) {
			if ((keyCode == MGConfig.G_UP || keyCode == MGConfig.G_RIGHT)) {
				battleUI.selectedIndex++;
				if (battleUI.selectedIndex > 4) {
					battleUI.selectedIndex = 0;
				}
				return;
			}

			if ((keyCode == MGConfig.G_DOWN || keyCode == MGConfig.G_LEFT)) {
				battleUI.selectedIndex--;
				if (battleUI.selectedIndex < 0) {
					battleUI.selectedIndex = 4;
				}
				return;
			}

			if ((keyCode == MGConfig.G_FIRE || keyCode == MGConfig.G_KEY_NUM5)) {
				if (confirmPending) {
					confirmPending = false;
					switch (battleUI.selectedIndex) {
					case 0:
						this.changeState(STATE_SHOU_WORK);
						this.actorName = this.npcs[this.activeNpc].name;
						return;
					case 1:
						if (this.players[this.activePlayer].statusFlags[2]) {
							this.actorName = "你中了冲动";
							return;
						}
						this.changeState(STATE_SKILL_MENU);
						return;
					case 2:
						this.changeState(STATE_ITEM_MENU);
						return;
					case 3:
						this.changeState(STATE_BUYSHOP);
						return;
					case 4:
						dsWorld.showShop(
								"立即秒杀当前怪物并且连升三级助您轻松度过难关。只需要信息费2元，需发送1条短信，2元/条（不含通信费）",
								4, 2, 0);
						break;
					default:
						break;
					}
					return;
				}
				return;
			}
			if (keyCode == MGConfig.G_RIGHT_SOFT) {
				confirmPending = false;
				state = STATE_CHOOSE_PLAYER;
				actorName = players[activePlayer].name;
				return;
			}

		}

		/**
		 * Advances every present player and every enemy that is still standing and initialised.
		 */
		public void PalyRun() {

			for (int h = 0; h < this.players.length; h++) {
				if (this.players[h] != null) {
					this.players[h].Run();
				}
			}

			for (int h2 = 0; h2 < this.npcs.length; h2++) {
				if (this.npcs[h2] != null && !this.npcs[h2].ready && this.npcs[h2].initialized) {
					this.npcs[h2].Run();
				}
			}

		}

		/**
		 * Enemies after activeNpc are drawn again late in Paint, so they stay in front of the
		 * attack drawn before them.
		 */
		public void puTonBattleDraw(Graphics g) {
			if (this.activeNpc < this.npcs.length - 1) {
				for (int h = this.activeNpc + 1; h < this.npcs.length; h++)
					this.npcs[h].drawSprite(g, true);
			}
		}

		public HarmNum getHarm(int i) {
			return (HarmNum) harmNums.elementAt(i);
		}

		public void DrawHp(Graphics g) {

			for (int i = 0; i < harmNums.size(); i++) {
				getHarm(i).paint(g, numberImage, missImage);
			}

		}

		/**
		 * Run(10, 50) returning true retires a number. The index is stepped back after removal so
		 * the element shifted into its place is not skipped.
		 */
		public void ShangHp() {
			for (int i = 0; i < harmNums.size(); i++) {
				if (getHarm(i).Run(10, 50)) {
					harmNums.removeElementAt(i--);
				}
			}
		}

		/**
		 * The side whose turn it is is drawn last so it stays on top. During a normal attack the
		 * later characters on the other side are drawn again over it.
		 */
		public void drawRenWu(Graphics g) {
			if (this.playerTurn) {
				npcwz(g);
				renWuwz(g);
				if (state == this.STATE_PUTONG) {
					if (this.activeNpc < this.npcs.length - 1) {
						for (int h = this.activeNpc + 1; h < this.npcs.length; h++)
							this.npcs[h].drawSprite(g, true);
					}
				}
			} else {
				renWuwz(g);
				npcwz(g);
				if (state == this.STATE_PUTONG) {
					if (this.activePlayer < this.players.length - 1) {
						for (int h = this.activePlayer + 1; h < this.players.length; h++) {
							if (this.players[h] != null) {
								this.players[h].drawSprite(g, true);
							}
						}
					}
				}
			}
		}

		/**
		 * Moves the enemy cursor with wrap-around, skipping enemies that are ready but not
		 * initialised, which is how npcDie leaves defeated ones. It needs more than one enemy, so
		 * with three enemies and the cursor on 0, up gives 2.
		 */
		public void ShouMove(int keyCode) {
			if (keyCode == MGConfig.G_UP) {
				if (this.npcs.length > 1) {
					if (this.activeNpc == 0) {
						this.activeNpc = (byte) (this.npcs.length - 1);
					} else {
						this.activeNpc--;
					}
					while (this.npcs[this.activeNpc] == null
							|| (this.npcs[this.activeNpc].ready && !this.npcs[this.activeNpc].initialized)) {
						if (this.activeNpc == 0) {
							this.activeNpc = (byte) (this.npcs.length - 1);
						} else {
							this.activeNpc--;
						}
					}

				}
			} else if (keyCode == MGConfig.G_DOWN) {
				if (this.npcs.length > 1) {
					if (this.activeNpc == this.npcs.length - 1) {
						this.activeNpc = 0;
					} else {
						this.activeNpc++;
					}
					while (this.npcs[this.activeNpc] == null
							|| (this.npcs[this.activeNpc].ready && !this.npcs[this.activeNpc].initialized)) {
						if (this.activeNpc == this.npcs.length - 1) {
							this.activeNpc = 0;
						} else {
							this.activeNpc++;
						}
					}

				}
			}
		}

		/**
		 * Skips empty, waiting and fallen slots, so at least one player must still be able to act
		 * or the loop does not end.
		 */
		public void chooseMove(int keyCode) {
			if (keyCode == MGConfig.G_UP) {
				if (this.activePlayer == 0) {
					this.activePlayer = (byte) (this.players.length - 1);
				} else {
					this.activePlayer--;
				}
				while (this.players[this.activePlayer] == null
						|| this.players[this.activePlayer].waiting ||this.players[this.activePlayer].fallen) {
					if (this.activePlayer == 0) {
						this.activePlayer = (byte) (this.players.length - 1);
					} else {
						this.activePlayer--;
					}
				}
			} else if (keyCode == MGConfig.G_DOWN) {
				if (this.activePlayer == this.players.length - 1) {
					this.activePlayer = 0;
				} else {
					this.activePlayer++;
				}
				while (this.players[this.activePlayer] == null
						|| this.players[this.activePlayer].waiting ||this.players[this.activePlayer].fallen) {
					if (this.activePlayer == this.players.length - 1) {
						this.activePlayer = 0;
					} else {
						this.activePlayer++;
					}
				}
			}
		}

		/**
		 * Skips only empty slots, so fallen allies stay selectable as item targets. Each skip loop
		 * is bounded by the array length.
		 */
		public void chooseMove2(int keyCode) {
			if (keyCode == MGConfig.G_UP) {
				if (this.activePlayer == 0) {
					this.activePlayer = (byte) (this.players.length - 1);
				} else {
					this.activePlayer--;
				}
				for (int d = 0; d < this.players.length; d++) {
					if (this.players[this.activePlayer] == null) {
						if (this.activePlayer == 0) {
							this.activePlayer = (byte) (this.players.length - 1);
						} else {
							this.activePlayer--;
						}
					}
				}
			} else if (keyCode == MGConfig.G_DOWN) {
				if (this.activePlayer == this.players.length - 1) {
					this.activePlayer = 0;
				} else {
					this.activePlayer++;
				}
				for (int d = 0; d < this.players.length; d++) {
					if (this.players[this.activePlayer] == null) {
						if (this.activePlayer == this.players.length - 1) {
							this.activePlayer = 0;
						} else {
							this.activePlayer++;
						}
					}
				}
			}
		}

		/**
		 * Steps once, then lets up or down skip empty or fallen slots in the same direction.
		 */
		public void chooseMove1(int keyCode) {
			if (keyCode == MGConfig.G_UP){
				if (this.activePlayer == 0) {
					this.activePlayer = (byte) (this.players.length - 1);
				} else {
					this.activePlayer--;
				}
				up();
			}else if (keyCode == MGConfig.G_DOWN){
				if (this.activePlayer == this.players.length - 1) {
					this.activePlayer = 0;
				} else {
					this.activePlayer++;
				}
				down();
			}
		}

		/**
		 * Tries at most one full lap. It returns the index found, or 1 when no standing player
		 * exists, in which case the cursor has wrapped back to its start.
		 */
		public int up() {
			for (int d = 0; d < this.players.length; d++) {
				if (this.players[this.activePlayer] != null && !this.players[this.activePlayer].fallen) {
					return this.activePlayer;
				}
				if (this.activePlayer == 0) {
					this.activePlayer = (byte) (this.players.length - 1);
				} else {
					this.activePlayer--;
				}
			}
			return 1;
		}
		public int down() {
			for (int d = 0; d < this.players.length; d++) {
				if (this.players[this.activePlayer] != null && !this.players[this.activePlayer].fallen) {
					return this.activePlayer;
				}
				if (this.activePlayer == this.players.length - 1) {
					this.activePlayer = 0;
				} else {
					this.activePlayer++;
				}
			}
			return 1;
		}
		/**
		 * Bobs the arrow offset 0 to 3 and back, one pixel per 50 ms on timer slot 1.
		 */
		public void jianFrame() {
			if (!bobDown && time1(50, 1)) {
				bobOffset++;
				if (bobOffset == 3) {
					bobDown = true;
				}
				return;
			}
			if (bobDown && time1(50, 1)) {
				bobOffset--;
				if (bobOffset == 0) {
					bobDown = false;
				}
			}
		}

		public void renWuwz(Graphics g) {
			for (int h = 0; h < this.players.length; h++) {
				if (this.players[h] != null) {
					if (this.players[h].ready) {
						this.players[h].drawSprite(g, true);
					}
				}
			}
		}

		public void npcwz(Graphics g) {
			for (int h = 0; h < npcs.length; h++) {
				if (this.npcs[h] != null && !npcs[h].ready && this.npcs[h].initialized) {
					npcs[h].drawSprite(g, true);
				}
			}
		}

		/**
		 * A single shared stopwatch: the first call starts it, and the call that finds t
		 * milliseconds elapsed returns true and disarms it, so the next call starts a new wait.
		 */
		public boolean time(int t) {

			if (!timerRunning) {
				timerStart = System.currentTimeMillis();
				timerRunning = true;
			}
			if (System.currentTimeMillis() - timerStart >= t) {
				timerRunning = false;

				return true;
			}
			return false;
		}

		/**
		 * Same as time but with a separate clock per slot d. Called each frame with (1000, 6), it
		 * returns true on the first frame at least a second after the first call, then rearms.
		 */
		public boolean time1(int t, int d) {
			if (!timerActive[d]) {
				timers[d] = System.currentTimeMillis();
				timerActive[d] = true;
			}

			if (System.currentTimeMillis() - timers[d] >= t) {
				timerActive[d] = false;
				return true;
			}

			return false;
		}

		/**
		 * Screen wipe built from 30-pixel cells in two bands, rows going up from y 130 and down
		 * from y 160, each cell inset by its row's offset. With start true, offsets begin at 15
		 * (empty cells) and fall by 3 per frame, so cells grow to black. Rows join one frame apart
		 * from the last row toward row 0. It returns true and disarms once the newest row reaches
		 * -15.
		 */
		public static boolean rect(Graphics g,
				boolean start) {
			if (!start && !wipeActive) {
				for (int i = 0; i < wipeOffsets.length; i++) {
					wipeOffsets[i] = 0;
				}
				wipeIndex = 1;
				wipeActive = true;
			}

			else if (start && !wipeActive) {
				for (int i = 0; i < wipeOffsets.length; i++) {
					wipeOffsets[i] = 15;
				}
				wipeActive = true;
				wipeIndex = wipeOffsets.length - 1;
			}

			if (wipeIndex >= 0) {
				if (!start && wipeIndex < wipeOffsets.length
						&& wipeOffsets[wipeIndex - 1] != 0) {
					wipeIndex++;
				} else if (start && wipeIndex > 0 && wipeOffsets[wipeIndex] != 15) {
					wipeIndex--;
				}
			}

			g.setColor(0x000000);

			// With SW 240 there are 8 columns. Negative offsets make cells wider than 30, so
			// neighbours overlap and the bands fill completely.
			int cols = MGConfig.SW / 30;
			int rows = (MGConfig.SH / 2 / 30) + 1;

			for (int row = 0; row < rows; row += 1) {
				for (int col = 0; col < cols; col += 1) {
					g.fillRect((col * 30) + wipeOffsets[row],
							130 - (row * 30) + wipeOffsets[row],
							30 - (wipeOffsets[row] * 2),
							30 - (wipeOffsets[row] * 2));
				}
			}

			for (int row = 0; row < rows; row += 1) {
				for (int col = 0; col < cols; col += 1) {
					g.fillRect((col * 30) + wipeOffsets[row],
							160 + (row * 30) + wipeOffsets[row],
							30 - (wipeOffsets[row] * 2),
							30 - (wipeOffsets[row] * 2));
				}
			}

			// Opening direction: offsets start at 0 and grow by 3, and it finishes when the newest
			// row reaches 15, which leaves empty cells.
			if (!start) {
				for (int i = 0; i < wipeIndex; i++) {
					wipeOffsets[i] += 3;
					if (wipeOffsets[wipeIndex - 1] >= 15) {
						wipeActive = false;
						return true;
					}
				}
			}

			else if (start) {
				for (int i = wipeOffsets.length - 1; i > wipeIndex - 1; i--) {
					wipeOffsets[i] -= 3;
					if (wipeOffsets[wipeIndex] <= -15) {
						wipeActive = false;
						return true;
					}
				}
			}

			return false;
}
}

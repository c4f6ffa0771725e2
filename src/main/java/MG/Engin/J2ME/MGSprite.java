/*
 * Abstract base for animated game objects. Each one reads its attributes from a per-id npcInfo
 * resource and shares its animation data with other world sprites that have the same act id. Every
 * tick, Run toggles visibility by on-screen position, calls runFrame, applies each queued force
 * through moveByForce and advances the temporary or looping move rule when an animation cycle
 * ends. It then hands control to the subclass through runState, procKey and procKeyR. Collision
 * areas come from the current frame's entries in data.getFc(), offset by X and Y, so every
 * collision query depends on currentFrame. Death has two phases: a pending flag set by setIsDead
 * or by a death state becomes isDead, fires the dead event and calls procDeadEvent when the
 * running animation wraps.
 */
package MG.Engin.J2ME;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class MGSprite {
	/**
	 * State codes 0 to 19 come in blocks of four, in the order up, down, left, right. Code
	 * arithmetic relies on this: moveForce[way - 4] maps UP..RIGHT (4..7) to indices 0..3.
	 */
	public static final byte STOP_U = 0;
	public static final byte STOP_D = 1;
	public static final byte STOP_L = 2;
	public static final byte STOP_R = 3;

	public static final byte UP = 4;
	public static final byte DOWN = 5;
	public static final byte LEFT = 6;
	public static final byte RIGHT = 7;

	/**
	 * Action, danger and death states follow the same up/down/left/right order; of these, only the
	 * death codes get special handling, in changeFrameList.
	 */
	public static final byte ACTION_U = 8;
	public static final byte ACTION_D = 9;
	public static final byte ACTION_L = 10;
	public static final byte ACTION_R = 11;
	public static final byte DANGER_U = 12;
	public static final byte DANGER_D = 13;
	public static final byte DANGER_L = 14;
	public static final byte DANGER_R = 15;
	public static final byte DEATH_U = 16;
	public static final byte DEATH_D = 17;
	public static final byte DEATH_L = 18;
	public static final byte DEATH_R = 19;

	// transform constants: should be consistent with Sprite
	public static final int TRANS_NONE = 0;
	public static final int TRANS_ROT90 = 5;
	public static final int TRANS_ROT180 = 3;
	public static final int TRANS_ROT270 = 6;
	public static final int TRANS_MIRROR = 2;
	public static final int TRANS_MIRROR_ROT90 = 7;
	public static final int TRANS_MIRROR_ROT180 = 1;
	public static final int TRANS_MIRROR_ROT270 = 4;
	/**
	 * This is the bit shared by ROT90, ROT270, MIRROR_ROT90 and MIRROR_ROT270 (5, 6, 7, 4). Those
	 * are the transforms that swap an image's width and height.
	 */
	public static final int INVERTED_AXES = 0x4;

	/**
	 * collision writes this overlap rectangle when mul is set and the boxes hit.
	 * getOverlapImageData then reads it to crop both images, and may raise ww or hh to 1.
	 */
	public float xx, yy, hh, ww;// 碰撞区

	/**
	 * Index into the per-frame slice and collision tables. changeFrameList, runFrame and the frame
	 * setters refresh it from data.getL()[state][frameIndex].
	 */
	private int currentFrame = 0;

	/**
	 * Last sprite that blocked this one in collidesWithNpc; moveByForce clears it after six moves
	 * in a row with no sprite in the path.
	 */
	public MGSprite collitionNpc = null;

	public short id;

	public float X;
	public float Y;
	public int width;
	public int height;

	public String name;

	public byte isPush;// 是否可推动 1可推动 0不可推动
	/**
	 * A value of 1 makes blocking checks test every collision area of this sprite instead of one
	 * chosen index.
	 */
	public short isMulCol;// 类型 =1多碰撞区类型 short 2字节
	public boolean isStopRole;// 是否可以阻挡 角色移动
	public boolean isByAction;// np是否可以穿透角色动作

	public boolean isCrossScreen;// 是否可以出屏 角色移动
	/**
	 * When a blocked move has exChe set, moveByForce retries in autoWay's direction. The map check
	 * and the sprite-block branch set autoWay, and -1 means no free side was found.
	 */
	public boolean isAutoWay = true;// 被阻挡时是否自动转向
	public int autoWay;// 自动转向
	public boolean isCheckNpc = true;// 是否检查角色碰撞
	public boolean isCheckMap = true;// 是否检查碰撞地图碰撞
	public boolean isCheckBulletMap = false;
	/**
	 * Area indices that moveByForce uses for this sprite and for sprites in its path; the second
	 * index applies only to sprites whose isMulCol is not 1.
	 */
	public int selfCollistionIndex;// 自身碰撞区索引
	public int checkCollistionIndex;// 被检查对象的碰撞区索引

	public byte isSort;// 是否参与排序

	public byte eveyBottom;// 脚底高度

	public MGEventInfo deadEvent; // 角色移除事件
	/**
	 * When non-zero, every state change becomes a one-state loop in moveRule and is stored in
	 * MGCanvas.deadState at this index.
	 */
	public short keepSelfState = 0;
	private Vector skills;// 技能

	public boolean moveScreen;
	public boolean alwayShow;
	/**
	 * Last moving state (4..7), set in changeFrameList. It selects moveForce[way - 4], and
	 * getChangeWay reverses it.
	 */
	public byte way;
	public boolean visible = false;
	/**
	 * Sprite type values that getCollidingSprites skips.
	 */
	public int[] excepCheckType;
	/**
	 * Ticks spent on the current frame. changeFrameList sets it to -1 so that the first runFrame
	 * after a switch starts counting at 0.
	 */
	private int frameTick;

	public int state;
	private int frameIndex;

	public int actId;
	/**
	 * Movement direction in degrees, as moveByForce applies it: 0 moves up (Y shrinks by cos), 90
	 * right (X grows by sin), 180 down, 270 left.
	 */
	public float angle;
	public float moveSpeed;
	public float maxSpeed;
	public float addSpeed;
	public float mass;
	/**
	 * Mass times world gravity, set only through setMass. moveByForce moves the sprite only when a
	 * force exceeds G, and the excess sets the speed.
	 */
	public float G;
	/**
	 * Added to the per-state ticks per frame in runFrame, so positive values slow the animation
	 * down.
	 */
	public int offsetFrameTime = 0;

	/**
	 * One reusable force per direction, indexed like way - 4: 0 up at 0°, 1 down at 180°, 2 left
	 * at 270°, 3 right at 90°.
	 */
	public MGForce[] moveForce;
	/**
	 * Once set, isDead is never cleared; deathPending means isDead will be set when the current
	 * animation next wraps in runFrame.
	 */
	private boolean isDead;
	private boolean deathPending;
	public boolean isMove;
	public int type;
	/**
	 * moveRule loops forever, starting one state per finished animation cycle. tempRule runs once
	 * and then hands back to moveRule. Both share ruleIndex.
	 */
	public byte[] moveRule;
	public byte[] tempRule;
	public boolean isRunTemRule;
	public int ruleIndex;
	public boolean isKillSelf;
	public short killID;
	public MGActData data;
	/**
	 * True only when the most recent moveByForce call ended blocked.
	 */
	public boolean isByStop;// 别其他碰撞区碰撞

	public MGForce otherForce;

	/**
	 * While true, finished animation cycles do not advance moveRule.
	 */
	public boolean isActionArea;
	/**
	 * Image handles from MGPaintEngin. imgId2 stays 0 when the resource names no second image, and
	 * Dispose checks for that.
	 */
	public int imgId = -1;
	public int imgId2 = -1;
	public boolean alreadyAciont;// 是否已经处理动作
	/**
	 * Freezes animation: runFrame then only refreshes currentFrame and never reports a cycle end,
	 * so rules and pending death do not advance.
	 */
	public boolean stopRunFrame;

	public String[] property;

	private MGSprite faceSprite;

	private boolean hasFace;

	/**
	 * Cached by updateAngle for the current angle and read by the per-pixel stepping in
	 * moveByForce, so angle must change only through updateAngle.
	 */
	private float sinAngle;
	private float cosAngle;

	public Vector events = new Vector();

	/**
	 * Subclass hooks. runState receives runFrame's result on each visible tick, with -1 at a cycle
	 * end. procDeadEvent runs once when death completes. changeState is what the rule runners call
	 * with each rule byte.
	 */
	public abstract void procDeadEvent();

	public abstract void runState(int frameNum);

	public abstract void dispose();

	/**
	 * Called after runState on every visible tick; empty by default.
	 */
	public void procKey() {
	}

	public void procKeyR() {
	}

	public abstract void drawSprite(Graphics g, boolean alwaysShow);

	public abstract void changeState(int wState, boolean resetFrameIndex);

	public abstract void killHP(int r, int eX, int eY, int pX);

	public abstract void setProperty(String par[]);

	public void setSkill(Vector skill) {
		this.skills = skill;
	}

	public Vector getSkill() {
		return skills;
	}

	/**
	 * Joins the skills with a middle dot after each entry, the last one included (for example
	 * "3·7·"). Requires setSkill to have been called first.
	 */
	public String getAllSillToString() {
		String skill = "";
		for (int i = 0; i < skills.size(); i++) {
			skill = skill + skills.elementAt(i) + "·";
		}
		return skill;
	}

	/**
	 * Skills are stored as decimal strings, which deleteSkill parses back.
	 */
	public void addSkill(int skill) {
		skills.addElement(String.valueOf(skill));
	}

	/**
	 * Removes only the first matching entry. An entry that is not a decimal integer makes parseInt
	 * throw.
	 */
	public void deleteSkill(int skill) {
		for (int i = 0; i < skills.size(); i++) {
			if (skill == Integer.parseInt(skills.elementAt(i).toString())) {
				skills.removeElementAt(i);
				break;
			}
		}
	}

	/**
	 * Death takes effect at the end of the current animation cycle, when runFrame sets isDead and
	 * fires the dead event.
	 */
	public void setIsDead() {
		deathPending = true;
	}

	/**
	 * Loads the attributes, then reuses the MGActData of the first world sprite with the same
	 * actId, so animation data is built once per act. A new act_ data object is created only when
	 * no sprite matches.
	 */
	public void initSprite(short npcId) {

		loadNpcInfo(npcId);
		boolean hasAct = false;
		for (int i = 0; i < MGWorld.getAllSprite().size(); i++) {
			MGSprite sp = (MGSprite) MGWorld.getAllSprite().elementAt(i);
			if (sp.actId == actId) {
				setMGActData(sp.getMGActData());
				hasAct = true;
				break;
			}
		}

		if (!hasAct) {
			data = new MGActData("act_" + actId);
		}

	}

	/**
	 * Must be called before setFace, which uses faceSprite directly.
	 */
	public void readFace(short id) {
		this.faceSprite = new MGFaceSprite(id);
	}

	/**
	 * While hasFace is true, Run advances the face sprite and paint draws it above this sprite.
	 */
	public void setFace(int wstate) {
		faceSprite.changeState(wstate, true);
		this.hasFace = true;
	}

	public void cancelFace() {
		this.hasFace = false;
	}

	/**
	 * Releases imgId every time and imgId2 only when it was loaded (non-zero), then lets the
	 * subclass release the rest.
	 */
	public void Dispose() {
		MGPaintEngin.disposeImageDataSource(imgId);
		if (imgId2 != 0) {
			MGPaintEngin.disposeImageDataSource(imgId2);
		}

		dispose();
	}

	private final void updateAngle(float r) {
		angle = r;
		sinAngle = MGMathEngin.m_sin((int) angle);
		cosAngle = MGMathEngin.m_cos((int) angle);
	}

	/**
	 * G is derived here. The forces built in loadNpcInfo keep the G they were built with until
	 * setMoveForce rebuilds them.
	 */
	public void setMass(float mass) {
		this.mass = mass;
		this.G = mass * MGWorld.getGravity();
	}

	/**
	 * Returns null, not an empty array, when there are no events.
	 */
	public MGEventInfo[] getEventInfo() {
		if (events.size() == 0) {
			return null;
		} else {
			MGEventInfo[] event = new MGEventInfo[events.size()];
			for (int i = 0; i < event.length; i++) {
				event[i] = (MGEventInfo) events.elementAt(i);
			}
			return event;
		}
	}

	/**
	 * Skips a force the list already holds (by equals), so restarting a directional force in
	 * changeFrameList does not apply it twice per tick.
	 */
	public void addForce(MGForce f) {
		boolean isContain = false;
		for (int i = 0; i < forceList.size(); i++) {
			if (f.equals(forceList.elementAt(i))) {
				isContain = true;
				break;
			}
		}
		if (!isContain)
			forceList.addElement(f);
	}

	/**
	 * Returns the opposite moving state. For any way outside UP..RIGHT it returns 0, which equals
	 * STOP_U.
	 */
	public int getChangeWay() {
		int w = 0;
		switch (way) {
		case UP: {
			w = DOWN;
			break;
		}
		case DOWN: {
			w = UP;
			break;
		}
		case LEFT: {
			w = RIGHT;
			break;
		}
		case RIGHT: {
			w = LEFT;
			break;
		}
		default: {
			break;
		}
		}
		return w;
	}

	/**
	 * Cancels and drains every queued force before emptying the list and replacing the Vector.
	 */
	public void clearForce() {
		for (int i = 0; i < forceList.size(); i++) {
			MGForce f = ((MGForce) forceList.elementAt(i));
			f.cancel();
			f.lostForce();
		}
		forceList.removeAllElements();
		forceList = new Vector();
	}

	public Vector forceList = new Vector();

	/**
	 * While hidden, the only work is to become visible once hasShow is true, so a sprite entering
	 * the screen starts animating on the next tick.
	 */
	public void Run() {

		if (visible) {
			// A sprite that leaves the screen is hidden and does nothing this tick, unless
			// alwayShow is set.
			if (!alwayShow && !hasShow()) {
				visible = false;
				return;
			}
			int frameNum = runFrame();

			if (hasFace) {
				faceSprite.Run();
			}

			// Forces apply in list order. A force that reports empty after its Run is removed, and
			// i steps back so that the element shifted into slot i is not skipped.
			for (int i = 0; i < forceList.size(); i++) {
				MGForce f = (MGForce) forceList.elementAt(i);
				f.Run();
				moveByForce(f.getForce(), f.getAngle(), f.getAutoMove());

				if (f.isEmpty()) {
					forceList.removeElementAt(i);
					i--;
				}
			}

			// A frameNum of -1 means the animation just wrapped. The temporary rule goes first; if
			// it finishes on this call, the looping rule below starts on the same tick, because
			// isRunTemRule is already false.
			if (isRunTemRule && frameNum == -1) {
				runNextTempRule();
			}
			// The looping rule advances only when the sprite is not dead, not dying and not in an
			// action area.
			if (!isRunTemRule && (frameNum == -1) && !isActionArea && !isDead && !deathPending) {
				runNextMoveRule();
			}
			runState(frameNum);
			procKey();
			procKeyR();
		} else {
			if (hasShow()) {
				visible = true;
			}

		}
	}

	public void setMGActData(MGActData ct) {
		data = ct;
	}

	public MGActData getMGActData() {
		return data;
	}

	/**
	 * Keeps every piece from MGWorld.split except the last. For input that ends with a separator,
	 * like getAllSillToString's output, that last piece is whatever follows the final dot.
	 */
	public static String[] parsePro(String str) {
		String[] pars = MGWorld.split(str, "·");
		String[] pa = new String[pars.length - 1];
		for (int i = 0; i < pa.length; i++) {
			pa[i] = pars[i];
		}
		return pa;
	}

	/**
	 * Hands the parsed fields to the subclass's setProperty. loadNpcInfo calls this after all
	 * fixed fields are read, so setProperty can rely on them.
	 */
	public void parseProperty(String str) {
		property = parsePro(str);
		setProperty(property);
	}

	/**
	 * Loads only the attributes. Unlike initSprite it leaves data unset, so setMGActData must run
	 * before any animation call.
	 */
	public void readNpc(short npcId) {
		loadNpcInfo(npcId);

	}

	/**
	 * Reads npcInfo_<id>.dat in a fixed order: length-prefixed UTF-8 name, type, isPush, two-byte
	 * isMulCol, two image bytes, actId, isStopRole, isSort, eveyBottom, isByAction, four-byte
	 * mass, then width, height, maxSpeed and addSpeed as two-byte fields, and finally a property
	 * string with a four-byte length. A failed read is printed, and the fields after it stay
	 * unset.
	 */
	private void loadNpcInfo(short npcIndex) {
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream(MGConfig.packageName + "npcInfo/" + "npcInfo_" + npcIndex + ".dat"));
		try {
			// The length byte is read signed, so it covers names of 0 to 127 bytes.
			int nenLen = in.readByte();
			byte[] iDate = new byte[nenLen];
			in.readFully(iDate, 0, iDate.length);
			name = new String(iDate, "UTF-8");

			type = in.readByte();
			isPush = in.readByte();

			iDate = new byte[2];
			in.readFully(iDate);
			isMulCol = MGWorld.byteToShort(iDate);

			// Image and act ids are stored as unsigned bytes; adding 256 to a negative read maps
			// -1 to 255, giving 0..255.
			imgId = in.readByte();

			if (imgId < 0) {
				imgId += 256;
			}
			// The raw number is replaced by the handle MGPaintEngin returns.
			imgId = MGPaintEngin.addImageToSource("actImage_" + imgId);

			// A zero byte means no second image, and imgId2 stays 0.
			imgId2 = in.readByte();

			if (imgId2 != 0) {
				if (imgId2 < 0) {
					imgId2 += 256;
				}
				imgId2 = MGPaintEngin.addImageToSource("actImage_" + imgId2);
			}

			actId = in.readByte();
			if (actId < 0) {
				actId += 256;
			}

			// Flag bytes: 0 is false, any other value is true.
			if (in.readByte() == 0) {
				isStopRole = false;
			} else {
				isStopRole = true;
			}

			isSort = in.readByte();

			eveyBottom = in.readByte();

			if (in.readByte() == 0) {
				isByAction = false;
			} else {
				isByAction = true;
			}
			iDate = new byte[4];
			in.readFully(iDate);
			// This must run before the forces below, which are built with G.
			setMass(MGWorld.byteToInt2(iDate));

			iDate = new byte[2];
			in.readFully(iDate);
			width = MGWorld.byteToShort(iDate);

			in.readFully(iDate);
			height = MGWorld.byteToShort(iDate);
			in.readFully(iDate);
			maxSpeed = MGWorld.byteToShort(iDate);
			in.readFully(iDate);
			addSpeed = MGWorld.byteToShort(iDate);

			// Same direction order as way - 4: up 0°, down 180°, left 270°, right 90°.
			moveForce = new MGForce[4];
			moveForce[0] = new MGForce(maxSpeed, addSpeed, 0, G, true);
			moveForce[1] = new MGForce(maxSpeed, addSpeed, 180, G, true);
			moveForce[2] = new MGForce(maxSpeed, addSpeed, 270, G, true);
			moveForce[3] = new MGForce(maxSpeed, addSpeed, 90, G, true);
			// These four bytes give the length of the property string that follows.
			iDate = new byte[4];
			in.readFully(iDate);

			iDate = new byte[MGWorld.byteToInt2(iDate)];
			in.readFully(iDate, 0, iDate.length);
			String pro = new String(iDate, "UTF-8");

			parseProperty(pro);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The offsets are added to the loaded base values each time rather than accumulated: base
	 * speed 4 with speed 2 gives 6, and a later call with 0 gives 4 again.
	 */
	public void setMoveForce(int speed, int force) {
		moveForce[0].setF(maxSpeed + speed, addSpeed + force, 0, G, true);
		moveForce[1].setF(maxSpeed + speed, addSpeed + force, 180, G, true);
		moveForce[2].setF(maxSpeed + speed, addSpeed + force, 270, G, true);
		moveForce[3].setF(maxSpeed + speed, addSpeed + force, 90, G, true);

	}

	/**
	 * Resets the shared ruleIndex, so moveRule starts again from entry 0 after the temporary rule
	 * ends.
	 */
	public void setRunTempRule(byte[] temp) {
		tempRule = temp;
		ruleIndex = 0;
		isRunTemRule = true;
	}

	/**
	 * Called on each animation wrap. After the last entry has started, the next wrap ends the
	 * temporary rule and resets ruleIndex without changing state.
	 */
	public void runNextTempRule() {
		if (tempRule != null) {
			if (ruleIndex >= tempRule.length) {
				isRunTemRule = false;
				ruleIndex = 0;
			} else {
				changeState(tempRule[ruleIndex], true);
				ruleIndex++;
			}
		}
	}

	/**
	 * Wraps back to entry 0 past the end, so {UP, DOWN} alternates forever, one state per finished
	 * cycle.
	 */
	public void runNextMoveRule() {
		if (moveRule != null) {
			if (ruleIndex >= moveRule.length) {
				ruleIndex = 0;
			}
			changeState(moveRule[ruleIndex], true);
			ruleIndex++;
		}
	}

	/**
	 * Screen X: world X minus the map scroll position, truncated to short.
	 */
	public short getLogicX() {
		return (short) (X - MGWorld.getMap().X);
	}

	/**
	 * Tests only the edge in the current direction, using area 0's absolute offset against SH2 or
	 * SW2. For example, moving up counts as out when logic Y minus area 0's y offset is below 0.
	 * Angles other than the four axes never count as out.
	 */
	private boolean isOutOfBounds() {
		boolean isOut = false;
		switch ((int) angle) {
		case 0: {
			if (getLogicY() - getOrgCollY(0) < 0) {
				isOut = true;
			}
			break;
		}
		case 180: {
			if (getLogicY() - getOrgCollY(0) + getCollH(0) > MGConfig.SH2) {
				isOut = true;
			}
			break;
		}
		case 270: {

			if ((getLogicX() + getOrgCollX(0)) < 0) {
				isOut = true;
			}
			break;
		}
		case 90: {

			if (getLogicX() + getOrgCollX(0) + getCollW(0) > MGConfig.SW2) {
				isOut = true;
			}
			break;
		}
		default:
			break;
		}
		return isOut;

	}

	public boolean getIsDead() {
		return isDead;
	}

	public void setIsMove() {
		isMove = true;
	}

	/**
	 * Stop and death states clear isMove, and death also marks death pending. Moving states set
	 * way and isMove. Action and danger states change neither, so the force for way restarts and
	 * the sprite keeps moving while they play. All four directional forces are cancelled before
	 * the one for way restarts.
	 */
	public void changeFrameList(int newState, boolean resetFrameIndex) {
		try {

			state = newState;

			if (state == STOP_U || state == STOP_D || state == STOP_L || state == STOP_R) {
				isMove = false;

			}

			if (state == DEATH_R || state == DEATH_D || state == DEATH_L || state == DEATH_U) {
				isMove = false;
				deathPending = true;
			}

			if (state == DOWN || state == UP || state == LEFT || state == RIGHT) {
				way = (byte) state;
				isMove = true;

			}

			if (moveForce != null) {
				for (int i = 0; i < moveForce.length; i++) {
					moveForce[i].cancel();
				}
			}
			if (isMove && moveForce != null) {
				moveForce[way - 4].startF();
				addForce(moveForce[way - 4]);
			}

			if (resetFrameIndex) {
				frameIndex = 0;
			}
			// frameTick becomes -1 so that the first runFrame after a switch starts the count at
			// 0.
			frameTick = -1;

			// If data is unset this throws and is caught below, with state and forces already
			// changed.
			currentFrame = data.getL()[state][frameIndex];

			if (keepSelfState != 0) {
				moveRule = new byte[] { (byte) state };
				MGCanvas.deadState[keepSelfState] = (byte) state;
			}

		} catch (Exception ex) {

			ex.printStackTrace();
		}
	}

	/**
	 * Compares area sIndex of this sprite with area dIndex of spr, both in world coordinates.
	 */
	public boolean collisionWith(MGSprite spr, int sIndex, int dIndex, int collisionType, boolean mul, int simgId, int dimgId) {
		return collision(getCollX(sIndex), getCollY(sIndex), getCollW(sIndex), getCollH(sIndex), spr.getCollX(dIndex), spr.getCollY(dIndex), spr.getCollW(dIndex), spr.getCollH(dIndex), collisionType, mul, simgId, dimgId);
	}

	/**
	 * collisionType 0 tests rectangle overlap. Any other value treats the two x/y points as circle
	 * centres with diameters w1 and w2: widths 10 and 6 collide when the points are closer than 8.
	 * With mul set and a hit, the overlap is stored in xx, yy, ww, hh and the result is refined
	 * pixel by pixel.
	 */
	public boolean collision(float dx1, float dy1, float w1, float h1, float dx2, float dy2, float w2, float h2, int collisionType, boolean mul, int simgId, int dimgId) {
		boolean iscon = false;
		if (collisionType == 0) {
			iscon = isRectOverlap(dx1, dy1, w1, h1, dx2, dy2, w2, h2);

		} else {
			float d = (w1 / 2 + w2 / 2) * (w1 / 2 + w2 / 2);
			iscon = (dx1 - dx2) * (dx1 - dx2) + (dy1 - dy2) * (dy1 - dy2) < d;
		}

		if (mul && iscon) {

			// xx and yy take the larger start coordinate, which is the overlap's left and top, and
			// hh and ww its extent. For example, y 0 with height 10 against y 4 with height 10
			// gives yy 4 and hh 0 + 10 - 4 = 6.
			if (dx1 > dx2) {
				xx = dx1;
			} else {
				xx = dx2;
			}
			if (dy1 > dy2) {
				yy = dy1;
			} else {
				yy = dy2;
			}

			if (yy == dy1) {
				if (dy1 + h1 > dy2 + h2) {
					hh = dy2 + h2 - dy1;
				} else {
					hh = h1;
				}

			} else {

				if (dy1 + h1 > dy2 + h2) {
					hh = h2;
				} else {
					hh = dy1 + h1 - dy2;
				}

			}

			if (xx == dx1) {

				if (dx1 + w1 < dx2 + w2) {
					ww = w1;
				} else {
					ww = dx2 + w2 - dx1;
				}

			} else {
				if (dx1 + w1 < dx2 + w2) {
					ww = dx1 + w1 - dx2;
				} else {
					ww = w2;
				}

			}

			// Each image is cropped at the overlap's offset from its own box corner, and the two
			// crops are walked in parallel over srcDate's length.
			if (ww > 0 || hh > 0) {
				int[] srcDate = getOverlapImageData(simgId, dx1, dy1);

				int[] dstDate = getOverlapImageData(dimgId, dx2, dy2);
				for (int i = 0; i < srcDate.length; i++) {
					int srcAlpha = ((srcDate[i] >> 24) & 0xFF);
					int srcRed = srcDate[i] >> 16 & 0xff;
					int srcGreen = srcDate[i] >> 8 & 0xff;
					int srceBlue = srcDate[i] & 0xff;

					int dstAlpha = ((dstDate[i] >> 24) & 0xFF);

					// a point that is not (0,255,255,255) in both images means the sprites overlap
					if ((srcAlpha != 0x00 || srcRed != 0xff || srcGreen != 0xff || srceBlue != 0xff) && (dstAlpha != 0x00 || ((dstDate[i] >> 16) & 0xFF) != 0xff || ((dstDate[i] >> 8) & 0xFF) != 0xff || ((dstDate[i]) & 0xFF) != 0xff)) return true;
				}

				// The boxes overlap but no pixel pair does, so the drawn shapes are not touching.
				return false;

			}
		}
		return iscon;
	}

	/**
	 * Rejects only when one box lies wholly above, below, left or right of the other. The vertical
	 * tests are rearranged forms of dy1 + h1 < dy2 and dy1 > dy2 + h2, and boxes that share only
	 * an edge count as overlapping.
	 */
	private static boolean isRectOverlap(float dx1, float dy1, float w1, float h1, float dx2, float dy2, float w2, float h2) {

		return !((dy1 < (dy2 - h1)) || ((dy1 - h2) > dy2) || ((dx1 + w1) < dx2) || (dx1 > (dx2 + w2)));
	}

	/**
	 * The crop offset is the distance from the box corner to (xx, yy). A zero-sized side is
	 * widened to 1 pixel, and that change stays in ww and hh.
	 */
	private int[] getOverlapImageData(int imageId, float dx, float dy) {

		float x2 = Math.abs((xx - dx));
		float y2 = Math.abs((yy - dy));
		if ((int) ww == 0)
			ww = 1;
		if ((int) hh == 0)
			hh = 1;
		return MGPaintEngin.getImageData(imageId, (int) x2, (int) y2, (int) ww, (int) hh);
	}

	/**
	 * Number of collision areas in the current frame, or 0 if data or the frame entry is missing.
	 */
	public int getCollCount() {
		try {
			return data.getFc()[currentFrame].length;
		} catch (Exception ex) {

			ex.printStackTrace();
		}
		return 0;
	}

	/**
	 * Swept rectangle last built by getCollidingSprites; paint draws it in debug mode.
	 */
	public float tw, th, tx, ty;

	/**
	 * movedX and movedY hold the position after a full move, startX and startY the position before
	 * it; each moveByForce move sets all four.
	 */
	private float movedX, movedY, startX = X, startY = Y;
	private int unblockedCount; // 连续未检测到NPC阻挡的次数

	/**
	 * Builds the rectangle swept between the current position and (movedX, movedY) for the given
	 * axis direction. It then collects every other stop-role sprite not of an excepted type whose
	 * area overlaps that rectangle: any area of a multi-area sprite, otherwise only area dIndex.
	 * Returns null only when an exception is caught.
	 */
	private Vector getCollidingSprites(Vector sprites, int sIndex, int dIndex, float angle) {
		try {
			Vector sv = new Vector();
			switch ((int) angle) {
			case 0:
				// 向上：检测移动经过的矩形区域
				tx = getCollX(sIndex);
				tw = getCollW(sIndex);
				ty = movedY - getOrgCollY(sIndex);
				th = Y - movedY;
				break;
			case 90:
				// 向右：检测移动经过的矩形区域
				tx = X + getCollW(sIndex) / 2 + getOrgCollX(sIndex);
				tw = movedX + getCollW(sIndex) + getOrgCollX(sIndex) - tx;
				ty = getCollY(sIndex);
				th = getCollH(sIndex);
				break;
			case 180:
				// 向下：检测移动经过的矩形区域
				tx = getCollX(sIndex);
				tw = getCollW(sIndex);
				ty = Y - getOrgCollY(sIndex) + getCollH(sIndex) / 2;
				th = movedY - Y + getOrgCollY(sIndex) - getCollH(sIndex) / 2;
				break;
			case 270:
				// 向左：检测移动经过的矩形区域
				tx = movedX + getOrgCollX(sIndex);
				tw = X - movedX + getOrgCollX(sIndex);
				ty = getCollY(sIndex);
				th = getCollH(sIndex);
				break;
			}
			for (int i = 0; i < sprites.size(); i++) {
				MGSprite sp = (MGSprite) sprites.elementAt(i);
				boolean isException = false;
				if (excepCheckType != null) {
					for (int j = 0; j < excepCheckType.length; j++) {
						if (excepCheckType[j] == sp.type) {
							isException = true;
							break;
						}

					}
				}
				if (!sp.equals(this) && !isException) {
					// 检测是否有其他NPC在移动路径上
					if (sp.isMulCol == 1) {
						for (int ic = 0; ic < sp.getCollCount(); ic++) {
							if (sp.isStopRole && (isRectOverlap(tx, ty, tw, th, sp.getCollX(ic), sp.getCollY(ic), sp.getCollW(ic), sp.getCollH(ic)))) {
								sv.addElement(sp);
								break;
							}
						}
					} else {
						if (sp.isStopRole && isRectOverlap(tx, ty, tw, th, sp.getCollX(dIndex), sp.getCollY(dIndex), sp.getCollW(dIndex), sp.getCollH(dIndex))) {
							sv.addElement(sp);
						}
					}
				}
			}
			return sv;
		} catch (Exception ex) {

			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Moves along r by (force - G) / MGCanvas.fps2 pixels this tick; force 50, G 20 and fps2 10
	 * give 3 pixels. Returns true when blocked. With exChe set it then makes one extra attempt in
	 * autoWay, passing false so that attempt cannot retry again.
	 */
	private boolean moveByForce(float force, float r, boolean exChe) {
		if (force > G) {
			// move force
			moveSpeed = (force - G) <= 0 ? 0 : (force - G) / MGCanvas.fps2;
			float rSpeed = moveSpeed;
			boolean isBlock = false;
			// Keeping the old angle lets a successful retry (exChe false) restore the caller's
			// facing.
			float lastR = angle;
			updateAngle(r);
			// 检查碰撞地图
			MGMap map = MGWorld.getMap();
			// 检测与其他NPC的碰撞
			Vector sprites = MGWorld.getSpritesInScreen();
			int scIndex = selfCollistionIndex;
			int dcIndex = checkCollistionIndex;
			boolean isCheNpc = isCheckNpc;
			boolean isCheMap = isCheckMap;

			isBlock = false;
			// 计算移动后的位置（不直接修改原始位置）
			movedX = X;
			movedY = Y;
			startX = X; // 移动前的位置
			startY = Y;

			// The full target position feeds only the swept-rectangle search; X and Y themselves
			// advance one pixel at a time below.
			movedX += rSpeed * sinAngle;
			movedY -= rSpeed * cosAngle;
			// 检测与其他NPC的碰撞
			Vector collidingSprites = new Vector();
			if (isCheNpc) {
				collidingSprites = getCollidingSprites(sprites, scIndex, dcIndex, r);
			}

			// 处理碰撞情况
			if (collidingSprites.size() == 0) {
				// 没有NPC阻挡时，逐步移动并检测地图碰撞与出屏
				unblockedCount++;
				// After six such moves in a row, the remembered blocker is dropped.
				if (unblockedCount >= 6) {
					unblockedCount = 0;
					collitionNpc = null;
				}
				// Whole pixels plus a fraction: for rSpeed 2.5 the loop checks at offsets 0, 1 and
				// 2, moving one pixel after each of the first two checks, then adds and checks the
				// remaining 0.5.
				int steps = (int) rSpeed;
				float fractionalStep = rSpeed - steps;

				for (int i = 0; i <= steps; i++) {
					if (isCheMap) {
						isBlock = checkCollsionByMap(map, scIndex, r);
					}
					// The bullet-map test runs only when the normal map check is off.
					if (!isCheMap && isCheckBulletMap) {
						isBlock = hitsMapBlock(map, scIndex, r);
					}
					if (!isCrossScreen && !isBlock) {
						isBlock = isOutOfBounds();
					}
					if (isBlock) {
						// A block found at the first check needs no step back, since nothing has
						// moved yet; later checks return the sprite to the last free pixel.
						if (i != 0) {
							// 回退到上一步位置
							X -= sinAngle;
							Y += cosAngle;
						}
						break;
					}

					// 每步的位置变化
					if (i != steps) {
						X += sinAngle;
						Y -= cosAngle;
					}
				}

				// 处理小数部分的移动
				if (!isBlock) {
					X += fractionalStep * sinAngle;
					Y -= fractionalStep * cosAngle;

					if (isCheMap) {
						isBlock = checkCollsionByMap(map, scIndex, r);
					}
					if (!isCheMap && isCheckBulletMap) {
						isBlock = hitsMapBlock(map, scIndex, r);
					}
					if (!isCrossScreen && !isBlock) {
						isBlock = isOutOfBounds();
					}
					if (isBlock) {
						X -= fractionalStep * sinAngle;
						Y += fractionalStep * cosAngle;

					}
				}
			} else {

				// Each candidate blocker is walked from the start position, and the first one that
				// stops the walk ends the search. If none blocks, the sprite is left where the
				// last walk ended.
				unblockedCount = 0;
				// 有NPC阻挡时，逐个检查是否会被挡住

				checkSprites: for (int i = 0; i < collidingSprites.size(); i++) {
					MGSprite block = (MGSprite) collidingSprites.elementAt(i);

					// 从移动前的位置开始，逐步向移动方向移动，直到碰撞
					X = startX;
					Y = startY;

					int steps = (int) rSpeed;
					float fractionalStep = rSpeed - steps;

					for (int j = 0; j <= steps; j++) {
						if (isCheMap) {
							isBlock = checkCollsionByMap(map, scIndex, r);
						}
						if (!isCheMap && isCheckBulletMap) {
							isBlock = hitsMapBlock(map, scIndex, r);
						}
						if (!isBlock) {
							isBlock = collidesWithNpc(block, scIndex, dcIndex);
						}
						if (!isCrossScreen && !isBlock) {
							isBlock = isOutOfBounds();
						}
						if (isBlock) {
							if (j != 0) {
								// 回退到上一步位置
								X -= sinAngle;
								Y += cosAngle;
							}
							// Runs for any block in this branch, map and screen edge included, and
							// replaces autoWay with a side chosen against this candidate's centre.
							switch ((int) r) {
							case 0:
							case 180:
								// 上下移动被挡时，按与阻挡者中心的左右关系决定绕行方向
								if (getCenterCollX(scIndex) > block.getCenterCollX(dcIndex)) {
									autoWay = RIGHT;
								} else {
									autoWay = LEFT;
								}
								break;
							case 90:
							case 270:
								// 左右移动被挡时，按与阻挡者中心的上下关系决定绕行方向
								if (getCenterCollY(scIndex) > block.getCenterCollY(dcIndex)) {
									autoWay = DOWN;
								} else {
									autoWay = UP;
								}
								break;
							}
							break checkSprites;
						}

						// 每步的位置变化
						if (j != steps) {
							X += sinAngle;
							Y -= cosAngle;
						}
					}

					// 处理小数部分的移动
					if (!isBlock) {
						X += fractionalStep * sinAngle;
						Y -= fractionalStep * cosAngle;
						if (isCheMap) {
							isBlock = checkCollsionByMap(map, scIndex, r);
						}
						if (!isCheMap && isCheckBulletMap) {
							isBlock = hitsMapBlock(map, scIndex, r);
						}
						if (!isBlock) {
							isBlock = collidesWithNpc(block, scIndex, dcIndex);
						}
						if (!isCrossScreen && !isBlock) {
							isBlock = isOutOfBounds();
						}
						if (isBlock) {
							X -= fractionalStep * sinAngle;
							Y += fractionalStep * cosAngle;
						}
					}
				}
			}

			// A retry happens only when autoWay is UP..RIGHT; -1 leaves the sprite blocked.
			// isByStop is set after the retry returns, so it reports the outer attempt.
			if (isBlock) {
				// 可以尝试自动调整方向
				if (isAutoWay && exChe)
					switch (autoWay) {
						case UP:
							moveByForce(force, 0, false);
							break;
						case DOWN:
							moveByForce(force, 180, false);
							break;
						case LEFT:
							moveByForce(force, 270, false);
							break;
						case RIGHT:
							moveByForce(force, 90, false);
							break;
					}
				isByStop = true;
				return true;
			} else {
				// Restores the angle from before this call.
				if (!exChe) {
					updateAngle(lastR);
				}
			}

		}
		isByStop = false;

		return false;

	}

	public short getLogicY() {
		return (short) (Y - MGWorld.getMap().Y);
	}

	/**
	 * Returns true on every f-th call and then restarts the count: f 3 gives false, false, true.
	 * The counter is shared by all callers on this sprite.
	 */
	public boolean waitFrame2(int f) {
		waitCount++;
		if (waitCount >= f) {
			waitCount = 0;
			return true;
		}
		return false;
	}

	private int waitCount;

	/**
	 * There is no bounds check; fIndex must lie within data.getL()[state].
	 */
	public void setFrameIndex(int fIndex) {
		frameIndex = fIndex;
		currentFrame = data.getL()[state][frameIndex];
	}

	public void setLastFrameIndex() {
		frameIndex = data.getL()[state].length - 1;
		currentFrame = data.getL()[state][frameIndex];
	}

	/**
	 * currentFrame is refreshed on the next runFrame.
	 */
	public void randomSetFrameIndex() {
		frameIndex = MGWorld.getRandomNumber(0, data.getL()[state].length);
	}

	/**
	 * Returns the frame index, or -1 on the call where the sequence wraps to 0. That call is also
	 * where a pending death becomes isDead, fires deadEvent and calls procDeadEvent, once at most.
	 */
	public int runFrame() {
		if (!stopRunFrame) {
			// Ticks per frame comes from the per-state timing table plus offsetFrameTime. After an
			// advance the count restarts at 0, so a value of 3 holds a frame for 3 calls, and 0 or
			// 1 advances on every call.
			int ticksPerFrame = (data.getFt()[state] + offsetFrameTime);
			boolean nextFrame = false;
			frameTick++;
			if (frameTick >= ticksPerFrame) {
				frameTick = 0;
				nextFrame = true;
			}
			if (nextFrame) {
				frameIndex++;

				// A new frame allows actions to be handled again.
				alreadyAciont = false;
				if (frameIndex >= data.getL()[state].length) {
					frameIndex = 0;
					currentFrame = data.getL()[state][frameIndex];
					if (deathPending) {
						deathPending = false;
						if (!isDead) {
							isDead = true;
							if (deadEvent != null) {
								MGCanvas.startEvent(deadEvent);
							}
							procDeadEvent();
						}
					}
					return -1;
				}
			}
		}
		currentFrame = data.getL()[state][frameIndex];
		return frameIndex;
	}

	/**
	 * Screen-space test with slack. The left edge allows width + height beyond the screen and the
	 * top allows height, so a 20x40 sprite still counts at logic X -59. The bottom test subtracts
	 * height + width from logic Y.
	 */
	public boolean hasShow() {
		if (getLogicX() + width +height > 0 && getLogicX() < MGConfig.SW && getLogicY() + height > 0 && getLogicY() - (height + width) < MGConfig.SH) {
			return true;
		}
		return false;
	}

	/**
	 * An index past the current frame's areas gives width 0.
	 */
	public int getCollW(int index) {
		try {
			if (index >= data.getFc()[currentFrame].length)
				return 0;
			return data.getFc()[currentFrame][index][2];
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	/**
	 * Slice entry [4] picks the first image with data.getT() or the second with getT2(). Entry [2]
	 * picks a row of that table whose four values go to drawRegion, [3] is the transform, and [0]
	 * and [1] are the offset from the screen position. When the map's isvarb is set, varbX and
	 * varbY are subtracted while tcount2 is 0 and added otherwise.
	 */
	public void paint(Graphics g, int imgId, int img2Id) {
		for (int i2 = 0; i2 < data.getF()[currentFrame].length; i2++) {
			// 按切片标记选用第一张或第二张图片
			if (data.getF()[currentFrame][i2][4] == 0) {
				if (MGWorld.getMap().isvarb) {

					if (MGWorld.getMap().tcount2 == 0) {
						MGPaintEngin.drawRegion(g, imgId, data.getT()[data.getF()[currentFrame][i2][2]][0], data.getT()[data.getF()[currentFrame][i2][2]][1], data.getT()[data.getF()[currentFrame][i2][2]][2], data.getT()[data.getF()[currentFrame][i2][2]][3], data.getF()[currentFrame][i2][3], getLogicX() + data.getF()[currentFrame][i2][0] - MGWorld.getMap().varbX, getLogicY() + data.getF()[currentFrame][i2][1] - MGWorld.getMap().varbY, Graphics.LEFT | Graphics.TOP);

					} else {

						MGPaintEngin.drawRegion(g, imgId, data.getT()[data.getF()[currentFrame][i2][2]][0], data.getT()[data.getF()[currentFrame][i2][2]][1], data.getT()[data.getF()[currentFrame][i2][2]][2], data.getT()[data.getF()[currentFrame][i2][2]][3], data.getF()[currentFrame][i2][3], getLogicX() + data.getF()[currentFrame][i2][0] + MGWorld.getMap().varbX, getLogicY() + data.getF()[currentFrame][i2][1] + MGWorld.getMap().varbY, Graphics.LEFT | Graphics.TOP);

					}

				} else {
					MGPaintEngin.drawRegion(g, imgId, data.getT()[data.getF()[currentFrame][i2][2]][0], data.getT()[data.getF()[currentFrame][i2][2]][1], data.getT()[data.getF()[currentFrame][i2][2]][2], data.getT()[data.getF()[currentFrame][i2][2]][3], data.getF()[currentFrame][i2][3], getLogicX() + data.getF()[currentFrame][i2][0], getLogicY() + data.getF()[currentFrame][i2][1], Graphics.LEFT | Graphics.TOP);
				}
			} else {
				if (MGWorld.getMap().isvarb) {
					if (MGWorld.getMap().tcount2 == 0) {
						MGPaintEngin.drawRegion(g, img2Id, data.getT2()[data.getF()[currentFrame][i2][2]][0], data.getT2()[data.getF()[currentFrame][i2][2]][1], data.getT2()[data.getF()[currentFrame][i2][2]][2], data.getT2()[data.getF()[currentFrame][i2][2]][3], data.getF()[currentFrame][i2][3], getLogicX() + data.getF()[currentFrame][i2][0] - MGWorld.getMap().varbX, getLogicY() + data.getF()[currentFrame][i2][1] - MGWorld.getMap().varbY, Graphics.LEFT | Graphics.TOP);
					} else {
						MGPaintEngin.drawRegion(g, img2Id, data.getT2()[data.getF()[currentFrame][i2][2]][0], data.getT2()[data.getF()[currentFrame][i2][2]][1], data.getT2()[data.getF()[currentFrame][i2][2]][2], data.getT2()[data.getF()[currentFrame][i2][2]][3], data.getF()[currentFrame][i2][3], getLogicX() + data.getF()[currentFrame][i2][0] + MGWorld.getMap().varbX, getLogicY() + data.getF()[currentFrame][i2][1] + MGWorld.getMap().varbY, Graphics.LEFT | Graphics.TOP);
					}

				} else {
					MGPaintEngin.drawRegion(g, img2Id, data.getT2()[data.getF()[currentFrame][i2][2]][0], data.getT2()[data.getF()[currentFrame][i2][2]][1], data.getT2()[data.getF()[currentFrame][i2][2]][2], data.getT2()[data.getF()[currentFrame][i2][2]][3], data.getF()[currentFrame][i2][3], getLogicX() + data.getF()[currentFrame][i2][0], getLogicY() + data.getF()[currentFrame][i2][1], Graphics.LEFT | Graphics.TOP);
				}
			}
		}

		// Centres the face horizontally, so width 32 with face width 16 puts face X at X + 8. Its
		// Y is Y - height + face height - 6: Y 100, height 40 and face height 16 give 70.
		if (hasFace) {
			if (width >= faceSprite.width) {
				faceSprite.X = X + (width - faceSprite.width) / 2;
			} else {
				faceSprite.X = X - (faceSprite.width - width) / 2;
			}
			faceSprite.Y = Y - height + faceSprite.height - 6;
			faceSprite.drawSprite(g, true);
		}

		// Debug outline: white for the last swept rectangle, then red, green and blue for areas 0
		// to 2, shifted by the map position.
		if (MGCanvas.showDebugInfo){
			g.setColor(0xffffff);
			g.drawRect((int) tx - (int) MGWorld.getMap().X, (int) ty - (int) MGWorld.getMap().Y, (int) tw, (int) th);
			g.setColor(0xff0000);
			g.drawRect((int) getCollX(0) - (int) MGWorld.getMap().X, (int) getCollY(0) - (int) MGWorld.getMap().Y, getCollW(0), getCollH(0));
			g.setColor(0x00ff00);
			g.drawRect((int) getCollX(1) - (int) MGWorld.getMap().X, (int) getCollY(1) - (int) MGWorld.getMap().Y, getCollW(1), getCollH(1));
			g.setColor(0x0000ff);
			g.drawRect((int) getCollX(2) - (int) MGWorld.getMap().X, (int) getCollY(2) - (int) MGWorld.getMap().Y, getCollW(2), getCollH(2));
		}

	}

	/**
	 * Same slice drawing as paint, but at raw X and Y with no map scroll, no isvarb shift and no
	 * face.
	 */
	public void paint2(Graphics g, int imgId, int img2Id) {
		for (int i2 = 0; i2 < data.getF()[currentFrame].length; i2++) {
			if (data.getF()[currentFrame][i2][4] == 0) {
				MGPaintEngin.drawRegion(g, imgId, data.getT()[data.getF()[currentFrame][i2][2]][0], data.getT()[data.getF()[currentFrame][i2][2]][1], data.getT()[data.getF()[currentFrame][i2][2]][2], data.getT()[data.getF()[currentFrame][i2][2]][3], data.getF()[currentFrame][i2][3], (int) X + data.getF()[currentFrame][i2][0], (int) Y + data.getF()[currentFrame][i2][1], Graphics.LEFT | Graphics.TOP);
			} else {
				MGPaintEngin.drawRegion(g, img2Id, data.getT2()[data.getF()[currentFrame][i2][2]][0], data.getT2()[data.getF()[currentFrame][i2][2]][1], data.getT2()[data.getF()[currentFrame][i2][2]][2], data.getT2()[data.getF()[currentFrame][i2][2]][3], data.getF()[currentFrame][i2][3], (int) X + data.getF()[currentFrame][i2][0], (int) Y + data.getF()[currentFrame][i2][1], Graphics.LEFT | Graphics.TOP);
			}
		}

		if (MGCanvas.showDebugInfo){

		g.setColor(0xff0000);
		g.drawRect((int) getCollX(0), (int) getCollY(0), getCollW(0), getCollH(0));
		g.setColor(0x00ff00);
		g.drawRect((int) getCollX(1), (int) getCollY(1), getCollW(1), getCollH(1));
		g.setColor(0x0000ff);
		g.drawRect((int) getCollX(2), (int) getCollY(2), getCollW(2), getCollH(2));
		}
	}

	public int getCollH(int index) {
		try {
			if (index >= data.getFc()[currentFrame].length)
				return 0;
			return data.getFc()[currentFrame][index][3];
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	/**
	 * Centre of the area; moveByForce compares centres to choose a detour side.
	 */
	public float getCenterCollX(int index) {
		try {
			return getCollX(index) + getCollW(index) / 2;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public float getCenterCollY(int index) {
		try {
			return getCollY(index) + getCollH(index) / 2;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * An index past the frame's areas gives -1000, putting the missing area far off; a caught
	 * exception gives 0.
	 */
	public float getCollX(int index) {
		try {
			if (index >= data.getFc()[currentFrame].length)
				return -1000;
			return X + data.getFc()[currentFrame][index][0];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public float getCollY(int index) {
		try {
			if (index >= data.getFc()[currentFrame].length)
				return -1000;
			return Y + data.getFc()[currentFrame][index][1];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Absolute offset of the area from the sprite position, without X; used by the edge and sweep
	 * calculations.
	 */
	public float getOrgCollX(int index) {

		try {
			if (index >= data.getFc()[currentFrame].length)
				return -1000;
			return Math.abs(data.getFc()[currentFrame][index][0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public float getOrgCollY(int index) {
		try {
			if (index >= data.getFc()[currentFrame].length)
				return -1000;
			return Math.abs(data.getFc()[currentFrame][index][1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	// true- 卡住
	public boolean checkCollsionByMap(MGMap map, int sci, float r) {
		// For axis directions, samples three tiles on the leading edge of area sci (both corners
		// and the middle) and blocks when any is non-zero. With isAutoWay, it points autoWay at a
		// free corner, or else at a free tile one tile beyond either side: moving up with the
		// top-left tile free sets LEFT. Angles strictly between 0 and 90 sample the bottom and
		// right edges without setting autoWay.
		if (r == 0) {
			byte p4 = map.getMapTilde((int) getCollX(sci), (int) getCollY(sci));
			byte p5 = map.getMapTilde((int) getCollX(sci) + getCollW(sci), (int) getCollY(sci));
			byte p6 = map.getMapTilde((int) getCollX(sci) + getCollW(sci) / 2, (int) getCollY(sci));

			if ((p4 | p5 | p6) != 0) {
				if (isAutoWay) {
					if (p4 == 0) {
						autoWay = LEFT;
					} else if (p5 == 0) {
						autoWay = RIGHT;
					} else {
						if (map.getMapTilde((int) getCollX(sci) - map.tildeSize, (int) getCollY(sci)) == 0) {
							autoWay = LEFT;
						} else if (map.getMapTilde((int) getCollX(sci) + getCollW(sci) + map.tildeSize, (int) getCollY(sci)) == 0) {
							autoWay = RIGHT;
						} else {
							autoWay = -1;
						}
					}
				}
				return true;
			}
		} else if (r == 180) {
			byte p1 = map.getMapTilde((int) getCollX(sci), (int) getCollY(sci) + getCollH(sci));
			byte p2 = map.getMapTilde((int) getCollX(sci) + getCollW(sci), (int) getCollY(sci) + getCollH(sci));
			byte p3 = map.getMapTilde((int) getCollX(sci) + getCollW(sci) / 2, (int) getCollY(sci) + getCollH(sci));
			if ((p1 | p2 | p3) != 0) {
				if (isAutoWay) {
					if (p1 == 0) {
						autoWay = LEFT;
					} else if (p2 == 0) {
						autoWay = RIGHT;
					} else {
						if (map.getMapTilde((int) getCollX(sci) - map.tildeSize, (int) getCollY(sci) + getCollH(sci)) == 0) {
							autoWay = LEFT;
						} else if (map.getMapTilde((int) getCollX(sci) + getCollW(sci) + map.tildeSize, (int) getCollY(sci) + getCollH(sci)) == 0) {
							autoWay = RIGHT;
						} else {
							autoWay = -1;
						}
					}
				}
				return true;
			}
		} else if (r == 270) {
			byte p4 = map.getMapTilde((int) getCollX(sci), (int) getCollY(sci));
			byte p5 = map.getMapTilde((int) getCollX(sci), (int) getCollY(sci) + getCollH(sci));
			byte p6 = map.getMapTilde((int) getCollX(sci), (int) getCollY(sci) + getCollH(sci) / 2);

			if ((p4 | p5 | p6) != 0) {

				if (isAutoWay) {
					if (p4 == 0) {
						autoWay = UP;
					} else if (p5 == 0) {
						autoWay = DOWN;
					} else {
						if (map.getMapTilde((int) getCollX(sci), (int) getCollY(sci) - map.tildeSize) == 0) {
							autoWay = UP;
						} else if (map.getMapTilde((int) getCollX(sci), (int) getCollY(sci) + getCollH(sci) + map.tildeSize) == 0) {
							autoWay = DOWN;
						} else {
							autoWay = -1;
						}
					}

				}
				return true;
			}
		} else if (r == 90) {
			byte p4 = map.getMapTilde((int) getCollX(sci) + getCollW(sci), (int) getCollY(sci));
			byte p5 = map.getMapTilde((int) getCollX(sci) + getCollW(sci), (int) getCollY(sci) + getCollH(sci));
			byte p6 = map.getMapTilde((int) getCollX(sci) + getCollW(sci), (int) getCollY(sci) + getCollH(sci) / 2);
			if ((p4 | p5 | p6) != 0) {

				if (isAutoWay) {
					if (p4 == 0) {
						autoWay = UP;
					} else if (p5 == 0) {
						autoWay = DOWN;
					} else {
						if (map.getMapTilde((int) getCollX(sci) + getCollW(sci), (int) getCollY(sci) - map.tildeSize) == 0) {
							autoWay = UP;
						} else if (map.getMapTilde((int) getCollX(sci) + getCollW(sci), (int) getCollY(sci) + getCollH(sci) + map.tildeSize) == 0) {
							autoWay = DOWN;
						} else {
							autoWay = -1;
						}
					}
				}
				return true;
			}
		} else if ((r > 0 && r < 90)) {
			byte p4 = map.getMapTilde((int) getCollX(sci), (int) getCollY(sci) + getCollH(sci));
			byte p5 = map.getMapTilde((int) getCollX(sci) + getCollW(sci), (int) getCollY(sci) + getCollH(sci));
			byte p6 = map.getMapTilde((int) getCollX(sci) + getCollW(sci) / 2, (int) getCollY(sci) + getCollH(sci));
			byte p1 = map.getMapTilde((int) getCollX(sci) + getCollW(sci), (int) getCollY(sci) + getCollH(sci));
			byte p2 = map.getMapTilde((int) getCollX(sci) + getCollW(sci), (int) getCollY(sci) + getCollH(sci) / 2);
			if ((p4 | p5 | p6 | p1 | p2) != 0) {
				return true;
			}
		}

		// A free path clears autoWay, so a retry in moveByForce only follows a direction set by a
		// blocking check.
		autoWay = -1;

		return false;
	}

	/**
	 * Samples the same edge points as checkCollsionByMap, but only tile value 3 blocks and autoWay
	 * is left alone.
	 */
	private boolean hitsMapBlock(MGMap map, int sci, float r) {
		boolean isBlock = false;
		if (r == 0) {
			byte p4 = map.getMapTilde((int) getCollX(sci), (int) getCollY(sci));
			byte p5 = map.getMapTilde((int) getCollX(sci) + getCollW(sci), (int) getCollY(sci));
			byte p6 = map.getMapTilde((int) getCollX(sci) + getCollW(sci) / 2, (int) getCollY(sci));
			if (p4 == 3 || p5 == 3 || p6 == 3) {
				isBlock = true;
			}
		} else if (r == 180) {
			byte p4 = map.getMapTilde((int) getCollX(sci), (int) getCollY(sci) + getCollH(sci));
			byte p5 = map.getMapTilde((int) getCollX(sci) + getCollW(sci), (int) getCollY(sci) + getCollH(sci));
			byte p6 = map.getMapTilde((int) getCollX(sci) + getCollW(sci) / 2, (int) getCollY(sci) + getCollH(sci));
			if (p4 == 3 || p5 == 3 || p6 == 3) {
				isBlock = true;
			}
		} else if (r == 270) {
			byte p4 = map.getMapTilde((int) getCollX(sci), (int) getCollY(sci));
			byte p5 = map.getMapTilde((int) getCollX(sci), (int) getCollY(sci) + getCollH(sci));
			byte p6 = map.getMapTilde((int) getCollX(sci), (int) getCollY(sci) + getCollH(sci) / 2);
			if (p4 == 3 || p5 == 3 || p6 == 3) {
				isBlock = true;
			}
		} else if (r == 90) {
			byte p4 = map.getMapTilde((int) getCollX(sci) + getCollW(sci), (int) getCollY(sci));
			byte p5 = map.getMapTilde((int) getCollX(sci) + getCollW(sci), (int) getCollY(sci) + getCollH(sci));
			byte p6 = map.getMapTilde((int) getCollX(sci) + getCollW(sci), (int) getCollY(sci) + getCollH(sci) / 2);
			if (p4 == 3 || p5 == 3 || p6 == 3) {
				isBlock = true;
			}
		}

		return isBlock;
	}

	/**
	 * Rectangle test (type 0, no pixel check) of area scIndex against every area of a multi-area
	 * blocker, or only its area dcIndex otherwise. On a hit the blocker is recorded in
	 * collitionNpc.
	 */
	private boolean collidesWithNpc(MGSprite cSpr, int scIndex, int dcIndex) {

		if (cSpr.isMulCol == 1) {
			for (int j = 0; j < cSpr.getCollCount(); j++) {
				if (collisionWith(cSpr, scIndex, j, 0, false, imgId, cSpr.imgId)) {
					collitionNpc = cSpr;
					return true;
				}
			}
		} else {
			if (collisionWith(cSpr, scIndex, dcIndex, 0, false, imgId, cSpr.imgId)) {
				collitionNpc = cSpr;
				return true;
			}
		}
		return false;
	}
}

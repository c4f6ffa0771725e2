/*
 * Checks the realm on map 47 and its three screens through nine tests that run in @Order on one
 * game. The setup takes the village head's gifts and the old Taoist's talk, which opens the realm.
 * toRealm enters it from the game menu. open() starts a screen by talking, answer() reads and
 * closes a screen's reply, and place() and inlay() drive the QiangHua screen. Tests 2–3 use
 * ShenShi, tests 4–6 use QiangHua, test 7 walks back to map 1 and checks the column saved in
 * leftX, and tests 8–9 use TiaoZhan up to the first boss's win.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import MG.Engin.J2ME.MGCanvas;
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGWorld;

/** The 神识 realm (map 47) from game-menu icon 4, and its three screens: ShenShi, QiangHua, TiaoZhan. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ShenShiRealmTest {
	@BeforeAll
	static void realmOpened() throws Exception {
		Emulator.newGame();
		Emulator.walkToPerson(96, 304); // 村长's gifts: 青锋剑, 20 仙元
		Emulator.talk("the talk's end", () -> MGCanvas.state == MGCanvas.NOR);
		Emulator.walkBackTo(144, 304); // the old Taoist: changeState 21
		Emulator.talk("the talk's end", () -> MGCanvas.state == MGCanvas.NOR);
	}

	/**
	 * Opens the game menu and presses RIGHT three times, which reaches icon 4 if the cursor starts
	 * on the first icon. It then waits up to 10 s for map 47 to be both loaded and running.
	 */
	static void toRealm() throws Exception {
		Emulator.key(MGConfig.G_RIGHT_SOFT);
		Emulator.waitForState(dsWorld.GAMEMENU, 3000);
		for (int i = 0; i < 3; i++)
			Emulator.key(MGConfig.G_RIGHT);
		Emulator.key(MGConfig.G_FIRE);
		Emulator.waitFor("map 47", () -> Emulator.world().mapID == 47 && MGWorld.state == MGWorld.RUNLOGIC, 10000);
	}

	/** Talks to the person in front and answers the screen's first-use talk. */
	static void open(int state) throws Exception {
		// The talk ends when the world enters the given screen state. The FIRE presses then step
		// through that screen's first-use talk.
		Emulator.talk("world state " + state, () -> MGWorld.state == state);
		Emulator.pressUntil(MGConfig.G_FIRE, "the first-use talk's end", () -> MGCanvas.state == MGCanvas.NOR);
	}

	/** FIRE on a screen: its answer, then the answer closed. */
	static String answer(String screen) throws Exception {
		// The message is read between the two presses, while the reply is still showing; the
		// second FIRE closes it, so the next step starts from the screen's list.
		Emulator.key(MGConfig.G_FIRE);
		String answer = (String) Emulator.get(Emulator.get(Emulator.world(), screen), "message");
		Emulator.key(MGConfig.G_FIRE);
		return answer;
	}

	/**
	 * Presses code the given number of times; a count of 0 presses nothing.
	 */
	static void keys(int code, int times) throws Exception {
		for (int i = 0; i < times; i++)
			Emulator.key(code);
	}

	/**
	 * X on map 1 before the first entry. Test 7 compares it by 16-pixel column after the boy leads
	 * back.
	 */
	static float leftX;

	@Test
	@Order(1)
	void iconFourEntersTheRealmWithItsFirstVisitTalkAndSnow() throws Exception {
		leftX = MGWorld.ps.X;
		toRealm();
		Emulator.waitFor("event 109", () -> MGCanvas.state == MGCanvas.PROCEVENT, 3000);
		assertNotNull(Emulator.world().allIce, "the snow");
		// On arrival the player is placed at X 160.
		assertEquals(160, (int) MGWorld.ps.X);
		Emulator.pressUntil(MGConfig.G_FIRE, "event 109's end", () -> MGCanvas.state == MGCanvas.NOR);
	}

	@Test
	@Order(2)
	void shenShiRaisesTheRealmForXianYuan() throws Exception {
		Emulator.walkToPerson(208, 208);
		open(dsWorld.SHEN);
		assertTrue(Emulator.world().shTip4, "event 112 on first use");
		assertEquals("境界提高", answer("shenShiMenu")); // 筑基前期, 15 仙元
		assertEquals(0, dsSprite.shenshi);
		// 5 仙元 are left: the 20 from the village head less the 15 this realm cost.
		assertEquals(5, Emulator.pro().getExp2());
	}

	@Test
	@Order(3)
	void shenShiRefusesARealmOutOfOrderOrWithoutEnoughXianYuan() throws Exception {
		// Two DOWNs skip a realm, so it is refused for order before cost is checked.
		keys(MGConfig.G_DOWN, 2); // 筑基后期
		assertEquals("请先修练前一层境界", answer("shenShiMenu"));
		Emulator.key(MGConfig.G_UP); // 筑基中期, 25 仙元
		// 25 are needed against the 5 left, so it is refused and shenshi stays 0.
		assertEquals("仙元不够了", answer("shenShiMenu"));
		assertEquals(0, dsSprite.shenshi);
		Emulator.key(MGConfig.G_RIGHT_SOFT);
		Emulator.waitForState(MGWorld.RUNLOGIC, 3000);
	}

	/** Puts the bag's index-th equipment (slot 0) or material (slot 1) into QiangHua. */
	static void place(int slot, int index) throws Exception {
		// Moves DOWN until the cursor is on the slot and opens the bag with FIRE. The grid is four
		// wide, so the index becomes rows of DOWN and columns of RIGHT. It returns once QiangHua's
		// state is back to 0.
		Object qh = Emulator.get(Emulator.world(), "enhanceMenu");
		while (Emulator.getInt(qh, "cursorIndex") != slot)
			Emulator.key(MGConfig.G_DOWN);
		Emulator.key(MGConfig.G_FIRE);
		// For example, index 4 gives one DOWN and no RIGHT, and index 3 gives no DOWN and three
		// RIGHTs.
		keys(MGConfig.G_DOWN, index / 4);
		keys(MGConfig.G_RIGHT, index % 4);
		Emulator.key(MGConfig.G_FIRE);
		Emulator.waitFor("the bag to close", () -> Emulator.getInt(qh, "state") == 0, 2000);
	}

	static String inlay() throws Exception {
		Object qh = Emulator.get(Emulator.world(), "enhanceMenu");
		// Slot 2 is the inlay action; answer() presses it and returns the reply.
		while (Emulator.getInt(qh, "cursorIndex") != 2)
			Emulator.key(MGConfig.G_DOWN);
		return answer("enhanceMenu");
	}

	@Test
	@Order(4)
	void qiangHuaInlaysARune() throws Exception {
		Emulator.walkBackTo(256, 208);
		open(dsWorld.QH);
		for (int id : new int[] { 93, 91, 93, 93, 92, 62 })
			MGWorld.bags.addItem(new GameItems(id));
		// The item is taken before inlaying, so its other1 can be read from it afterwards.
		GameItems cloth = (GameItems) MGWorld.bags.getItemById(37); // equipment 0: 37 48 55 41 62
		place(0, 0);
		place(1, 0); // materials: 93 91 93 93 92
		assertEquals("强化成功", inlay());
		assertEquals(93, cloth.other1);
	}

	@Test
	@Order(5)
	void qiangHuaRefusesAWrongRuneAndAThirdInlay() throws Exception {
		GameItems cloth = (GameItems) MGWorld.bags.getItemById(37); // equipment: 48 55 41 62 37
		// After the first inlay, the equipment list reads 48 55 41 62 37, so index 4 is 37 again.
		place(0, 4);
		place(1, 0); // 91, a weapon's rune
		assertEquals("材料不符", inlay());
		place(1, 0); // 93
		assertEquals("强化成功", inlay());
		// The second inlay filled other2, so a third on the same item is refused and other2 keeps
		// 93.
		place(0, 4);
		place(1, 0); // 93 again
		assertEquals("装备已不能在强化", inlay());
		assertEquals(93, cloth.other2);
	}

	@Test
	@Order(6)
	void qiangHuaInlaysAnOrnament() throws Exception {
		GameItems ornament = (GameItems) MGWorld.bags.getItemById(62); // equipment: 48 55 41 62
		// After test 5 the list is 48 55 41 62, so index 3 (three RIGHTs) is the ornament 62.
		place(0, 3);
		place(1, 0); // materials: 92 91
		assertEquals("强化成功", inlay());
		assertEquals(92, ornament.other1);
		// Closes QiangHua, so test 7 starts from the map.
		Emulator.key(MGConfig.G_RIGHT_SOFT);
		Emulator.waitForState(MGWorld.RUNLOGIC, 3000);
	}

	@Test
	@Order(7)
	void theBoyLeadsBackToWhereHeLeft() throws Exception {
		Emulator.walkBackTo(352, 208);
		Emulator.talk("map 1", () -> Emulator.world().mapID == 1);
		Emulator.waitForState(MGWorld.RUNLOGIC, 10000);
		// allIce is null once the player is off map 47.
		assertNull(Emulator.world().allIce);
		// Compared by 16-pixel column, so X only has to match to the tile: for example, 100 and
		// 110 both give 6.
		assertEquals((int) leftX / 16, (int) MGWorld.ps.X / 16);
		assertTrue(MGWorld.ps.Y > 304, "below the old Taoist");
	}

	@Test
	@Order(8)
	void tiaoZhanRefusesABossWithoutEnoughSealsOrBeforeTheOneBefore() throws Exception {
		toRealm();
		// A second arrival finds the canvas already in NOR.
		assertEquals(MGCanvas.NOR, MGCanvas.state, "event 109 only once");
		Emulator.walkToPerson(304, 208);
		open(dsWorld.TZ);
		// The bag lists item ids as strings, so the seal id is counted with equals.
		assertEquals(5, MGWorld.bags.getAllItems().stream().filter("103"::equals).count(), "event 111 gives five");
		// Four DOWNs from the first boss reach the fifth, which needs 15 seals against the five
		// held.
		keys(MGConfig.G_DOWN, 4); // 天南三妖: 15 seals
		assertEquals("神识印不足", answer("challengeMenu"));
		// Three UPs from there reach the second boss, which is refused because the first is not
		// yet beaten.
		keys(MGConfig.G_UP, 3); // 幽冥王: after 血幡魔尊
		assertEquals("必须先战胜上一个BOSS", answer("challengeMenu"));
	}

	@Test
	@Order(9)
	void theFirstBossIsBeatenAndGivesHisSkill() throws Exception {
		// One more UP reaches the first boss, which the five seals pay for.
		Emulator.key(MGConfig.G_UP);
		Emulator.key(MGConfig.G_FIRE);
		Emulator.waitForState(dsWorld.STARTFIGHT, 10000);
		assertEquals("血幡魔尊", Emulator.world().allEmy[0].name);
		assertTrue(!MGWorld.bags.getAllItems().contains("103"), "the seals are spent");
		Emulator.waitFor("the battle", () -> Emulator.battleState() == 0, 10000);
		// Either state ends the loop, and the next assertion then requires 8.
		Emulator.fight("the win", () -> Emulator.battleState() == 8 || Emulator.battleState() == 20);
		assertEquals(8, Emulator.battleState(), "won by 村长's gifts and the first step");
		Emulator.pressUntil(MGConfig.G_FIRE, "the after-battle event",
				() -> MGWorld.state == MGWorld.RUNLOGIC && MGCanvas.state == MGCanvas.PROCEVENT);
		Emulator.pressUntil(MGConfig.G_FIRE, "its end", () -> MGCanvas.state == MGCanvas.NOR);
		// tBoss reads 1 after this win, and skill 67 has been added to the player.
		assertEquals(1, Emulator.world().tBoss);
		assertTrue(MGWorld.ps.getSkill().contains("67"), "气剑轮");
	}
}

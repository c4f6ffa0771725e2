/*
 * Builds one save and checks that loading it brings back the same game, in five tests that run in
 * @Order and share static fields. The @BeforeAll setup talks to a person, uses a pill on companion
 * allRole[0] and walks onto map 2. Test 1 saves into slot 0 and records state() in saved, then
 * returns to the title. Test 2 leaves the title's load list open on an empty slot for test 3.
 * Tests 3 and 4 compare a fresh state() with saved after loading from the title and from the
 * system menu, and test 5 checks that a companion who joined after the save is gone once it is
 * loaded.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import MG.Engin.J2ME.MGCanvas;
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGWorld;

/** A save on map 2 with 花思语 strengthened, loaded from the title and from the system menu. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SaveLoadTest {
	/**
	 * BACK is the right soft key: on the map it opens the game menu, and in screens it backs out.
	 */
	static final int FIRE = MGConfig.G_FIRE, BACK = MGConfig.G_RIGHT_SOFT, DOWN = MGConfig.G_DOWN;
	/**
	 * Set by test 1 just after saving and read by tests 3 and 4.
	 */
	static String saved;
	/**
	 * Fetched in test 2 and reused by test 3, which continues in the same title screen.
	 */
	static GameStart title;

	/** What a save holds: map, position, bag, 灵石, level, skills, quests, equipment and her bonuses. */
	static String state() {
		// Everything is joined into one space-separated string so that a single assertEquals
		// covers every field; any field a load does not restore shows up as a mismatch.
		dsSprite p = (dsSprite) MGWorld.ps;
		PlayAttribute her = Emulator.world().allRole[0];
		return Emulator.world().mapID + " " + p.X + "," + p.Y + " " + MGWorld.bags.getAllItems() + " " + p.pro.getMoney()
				+ " " + p.pro.getLv() + " " + p.getSkill() + " " + MGWorld.getAllMissionToString() + " "
				+ p.getEquitToString() + " " + her.name + " " + her.getEquitToString() + " " + her.hpExtra + " "
				+ her.spExtra + " " + her.actExtra + " " + her.critExtra + " " + her.defExtra + " " + her.dodgeExtra;
	}

	@BeforeAll
	static void siyuStrengthenedOnMapTwo() throws Exception {
		Emulator.newGame();
		Emulator.walkToPerson(96, 208);
		Emulator.key(FIRE);
		// FIRE is repeated until the canvas is back in NOR, so a talk of any length gets stepped
		// through.
		Emulator.pressUntil(FIRE, "the talk's end", () -> MGCanvas.state == MGCanvas.NOR);
		Emulator.keys(BACK, MGConfig.G_RIGHT, FIRE); // game menu, inventory
		Emulator.keys(DOWN, FIRE, MGConfig.G_RIGHT, DOWN, FIRE, FIRE, FIRE); // medicine tab, 大力丸 (attack +5), use, on her
		// The pill's +5 is stored in actExtra of allRole[0], and state() compares that bonus after
		// each load.
		assertEquals(5, Emulator.world().allRole[0].actExtra);
		Emulator.keys(FIRE);
		Emulator.pressUntil(BACK, "the map", () -> MGWorld.state == MGWorld.RUNLOGIC);
		// back onto the path (x 64..71: the village head below stands from x 84)
		Emulator.nudge(MGConfig.G_LEFT, "x 71", () -> MGWorld.ps.X <= 71);
		Emulator.nudge(MGConfig.G_RIGHT, "x 64", () -> MGWorld.ps.X >= 64);
		// After the hold, the wait for RUNLOGIC lets map 2 finish loading before the walk right.
		Emulator.hold(DOWN, "map 2", () -> Emulator.world().mapID == 2);
		Emulator.waitForState(MGWorld.RUNLOGIC, 5000);
		Emulator.hold(MGConfig.G_RIGHT, "x 100", () -> MGWorld.ps.X >= 100);
	}

	@Test
	@Order(1)
	void saveShowsTheDateAndMapName() throws Exception {
		Emulator.key(MGConfig.G_LEFT_SOFT);
		MenuSystematic system = (MenuSystematic) Emulator.get(Emulator.world(), "systemMenu");
		Emulator.keys(DOWN, DOWN, FIRE, FIRE); // save, in the first slot
		// Recorded right after the save, so each later load is compared with what this save wrote.
		saved = state();
		// Reaches into the system menu's load/save screen for its slot array; slot 0 is the one
		// just written, and its map name is that of map 2.
		SaveObj slot = ((SaveObj[]) Emulator.get(Emulator.get(system, "loadSave"), "saveSlots"))[0];
		assertEquals("城外", slot.getMapName());
		assertNotNull(slot.currentDate);
		// Paints once with the filled slot, so its drawing code runs; the test fails only if
		// painting throws.
		Emulator.paint();
		Emulator.keys(BACK, DOWN, DOWN, DOWN, FIRE); // return to the title
		// System-menu state 10 is the prompt that the next left soft key answers.
		assertEquals(10, Emulator.getInt(system, "state"));
		Emulator.key(MGConfig.G_LEFT_SOFT); // "是否返回主菜单": yes
		Emulator.waitForState(dsWorld.GAMESTART, 5000);
	}

	@Test
	@Order(2)
	void emptySlotCannotBeLoaded() throws Exception {
		title = (GameStart) Emulator.get(Emulator.world(), "gameStart");
		Emulator.keys(FIRE, DOWN);
		Emulator.waitFor("the load item", () -> Emulator.getInt(title, "menuIndex") == 1
				&& !(Boolean) Emulator.get(title, "rs"), 3000);
		Emulator.keys(FIRE, DOWN);
		Thread.sleep(200);
		// A short sleep lets the list draw before pixels are read: after the DOWN, the slot drawn
		// at y 135 is selected and the one at y 45 is not.
		assertEquals(0x0000ff, Emulator.pixel(20, 135), "the selected slot is lit through its box");
		assertNotEquals(0x0000ff, Emulator.pixel(20, 45));
		Emulator.key(FIRE);
		Emulator.paint();
		// FIRE on the empty slot loads nothing, so the title stays in state 2 with reState 0, and
		// test 3 starts from this open list.
		assertEquals(2, Emulator.getInt(title, "state"));
		assertEquals(0, title.reState);
	}

	@Test
	@Order(3)
	void loadFromTheTitleRestoresTheSave() throws Exception {
		// UP moves back to slot 0, the one test 1 wrote.
		Emulator.keys(MGConfig.G_UP, FIRE);
		Emulator.waitForState(MGWorld.RUNLOGIC, 10000);
		assertEquals(saved, state());
		Emulator.paint();
		// The player sprite is counted in both sprite lists; a load that added him a second time
		// would give 2.
		assertEquals(1, MGWorld.getSpritesInScreen().stream().filter(s -> s == MGWorld.ps).count(), "he is drawn once");
		assertEquals(1, MGWorld.getAllSprite().stream().filter(s -> s == MGWorld.ps).count());
	}

	@Test
	@Order(4)
	void loadFromTheSystemMenu() throws Exception {
		// Walking on first makes the position differ from the save, so an equal state() shows the
		// load moved him back.
		Emulator.hold(MGConfig.G_RIGHT, "x 150", () -> MGWorld.ps.X >= 150);
		// The same menu path as the save in test 1 but with one more DOWN, which reaches loading,
		// then slot 0.
		Emulator.keys(MGConfig.G_LEFT_SOFT, DOWN, DOWN, DOWN, FIRE, FIRE);
		Emulator.waitForState(MGWorld.RUNLOGIC, 10000);
		assertEquals(saved, state());
	}

	@Test
	@Order(5)
	void aLoadKeepsNoCompanionOfTheGameBefore() throws Exception {
		Emulator.systemMenu(5); // return to the title, then a new game
		Emulator.key(MGConfig.G_LEFT_SOFT);
		Emulator.waitForState(dsWorld.GAMESTART, 5000);
		Emulator.newGameFromTitle();
		Emulator.walkToPerson(144, 208);
		Emulator.talk("蓝泪儿 joins", () -> MGCanvas.state == MGCanvas.NOR);
		Emulator.walkBackTo(192, 208);
		Emulator.talk("蓝泪儿 leaves", () -> MGCanvas.state == MGCanvas.NOR);
		// getRole2 reads 2 after the companion joined and left; the load has to bring it back to
		// the save's 0.
		assertEquals(2, Emulator.world().getRole2());
		Emulator.keys(MGConfig.G_LEFT_SOFT, DOWN, DOWN, DOWN, FIRE, FIRE); // the save, where she never joined
		Emulator.waitForState(MGWorld.RUNLOGIC, 10000);
		assertEquals(0, Emulator.world().getRole2());
	}
}

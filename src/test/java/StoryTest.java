/*
 * Plays the two cutscenes and the two story choices in @Order on one new game, each test walking
 * on from where the last left off. toTheEnd waits for the closing event, steps through it with
 * FIRE and requires the world to be back in RUNLOGIC.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import MG.Engin.J2ME.MGCanvas;
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGWorld;

/** The two cutscenes and the two story choices. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StoryTest {
	@BeforeAll
	static void start() throws Exception {
		Emulator.newGame();
	}

	/** Plays until the closing event's talk, then through it back onto the map. */
	static void toTheEnd() throws Exception {
		// Up to 20 s is allowed for the cutscene to reach its closing event.
		Emulator.waitFor("the closing event", () -> MGCanvas.state == MGCanvas.PROCEVENT, 20000);
		Emulator.pressUntil(MGConfig.G_FIRE, "the map", () -> MGCanvas.state == MGCanvas.NOR);
		assertEquals(MGWorld.RUNLOGIC, MGWorld.state);
	}

	@Test
	@Order(1)
	void storytellerPlaysTheFirstCutscene() throws Exception {
		Emulator.walkToPerson(288, 208);
		Emulator.talk("CG1", () -> MGWorld.state == dsWorld.CGONE);
		// CG1 plays by itself; this only waits for the world to leave CGONE, up to 10 s.
		Emulator.waitFor("CG1 over (event 10)", () -> MGWorld.state != dsWorld.CGONE, 10000);
		toTheEnd();
	}

	@Test
	@Order(2)
	void painterPlaysTheSecondCutscene() throws Exception {
		Emulator.walkBackTo(336, 208);
		Emulator.talk("CG2", () -> MGWorld.state == dsWorld.CGTWO);
		toTheEnd(); // event 62, which CG2 starts again every frame until the world leaves state 15
	}

	@Test
	@Order(3)
	void sectMasterLetsHimRestFirst() throws Exception {
		Emulator.walkBackTo(96, 112);
		Emulator.talk("the choice", () -> MGWorld.state == dsWorld.JFPOINT);
		// DOWN picks the second answer.
		Emulator.key(MGConfig.G_DOWN); // 先休息休息再说
		Emulator.talk("the map", () -> MGWorld.state == MGWorld.RUNLOGIC && MGCanvas.state == MGCanvas.NOR);
	}

	@Test
	@Order(4)
	void robberTakesAHundredLingShi() throws Exception {
		Emulator.walkBackTo(384, 208);
		Emulator.talk("the choice", () -> MGWorld.state == dsWorld.JFPOINT);
		Emulator.key(MGConfig.G_DOWN); // 交灵石息事宁人: event 156
		Emulator.talk("the map", () -> MGCanvas.state == MGCanvas.NOR);
		// Paying leaves 0 of the 100 the player starts with.
		assertEquals(0, ((dsSprite) MGWorld.ps).pro.getMoney());
	}

	@Test
	@Order(5)
	void robberCanBeFoughtInstead() throws Exception {
		// There is no walk: the robber is talked to again from where test 4 left the player.
		Emulator.talk("the choice", () -> MGWorld.state == dsWorld.JFPOINT);
		// 给它们一点教训: event 158
		Emulator.talk("the battle", () -> MGWorld.state == dsWorld.STARTFIGHT);
		// The first enemy is the bandit.
		assertEquals("山贼", Emulator.world().allEmy[0].name);
	}
}

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import MG.Engin.J2ME.MGCanvas;
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGMission;
import MG.Engin.J2ME.MGSprite;
import MG.Engin.J2ME.MGWorld;

/** The village head's talk runs every command a talk can hold, then the chained event. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TalkTest {
	@BeforeAll
	static void toTheVillageHead() throws Exception {
		Emulator.newGame();
		Emulator.walkToPerson(96, 304);
	}

	@Test
	@Order(1)
	void talkRunsToTheEndAndGivesWhatItSays() throws Exception {
		Emulator.key(MGConfig.G_FIRE);
		assertEquals(MGCanvas.PROCEVENT, MGCanvas.state);
		Emulator.pressUntil(MGConfig.G_FIRE, "the talk's end", () -> MGCanvas.state == MGCanvas.NOR);
		assertEquals(13, MGWorld.bags.getAllItems().size()); // 金疮药 added
		assertEquals(1, ((dsSprite) MGWorld.ps).equipment[0].getId()); // 青锋剑 equipped
		assertEquals(600, Emulator.pro().getMoney());
		assertEquals(20, Emulator.pro().getExp2());
		assertEquals(100, Emulator.pro().getExp());
		assertEquals("[54, 58, 63, 55]", MGWorld.ps.getSkill().toString());
		assertEquals(1, MGWorld.getMission().size());
		assertEquals(2, ((MGMission) MGWorld.getMission().elementAt(0)).missionId);
		assertEquals(4, MGWorld.getMap().varbY, "the screen shook");
		MGSprite boy = null;
		for (int i = 0; i < MGWorld.getAllSprite().size(); i++)
			if (((MGSprite) MGWorld.getAllSprite().elementAt(i)).id == 9)
				boy = (MGSprite) MGWorld.getAllSprite().elementAt(i);
		assertNotNull(boy, "the spawned boy");
		assertEquals("小童", boy.name);
	}

	@Test
	@Order(2)
	void noAtTheQuestionDropsTheRest() throws Exception {
		Emulator.talk("the question", () -> Emulator.command() == 28);
		Emulator.key(MGConfig.G_RIGHT);
		Emulator.key(MGConfig.G_FIRE);
		Emulator.waitFor("the talk's end", () -> MGCanvas.state == MGCanvas.NOR, 3000);
		assertEquals(13, MGWorld.bags.getAllItems().size());
		assertEquals(600, Emulator.pro().getMoney());
		assertTrue(MGWorld.ps.getSkill().contains("55"));
	}
}

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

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
	void noAtTheQuestionDropsTheRest() throws Exception {
		Emulator.talk("the question", () -> Emulator.command() == 28);
		Emulator.key(MGConfig.G_RIGHT);
		Emulator.key(MGConfig.G_FIRE);
		Emulator.waitFor("the talk's end", () -> MGCanvas.state == MGCanvas.NOR, 3000);
		assertEquals(12, MGWorld.bags.getAllItems().size());
		assertEquals(100, Emulator.pro().getMoney());
		assertEquals(0, MGCanvas.allMission[2], "asked again next time");
	}

	@Test
	@Order(2)
	void talkRunsToTheEndAndGivesWhatItSays() throws Exception {
		Emulator.talk("the question", () -> Emulator.command() == 28);
		Emulator.key(MGConfig.G_FIRE);
		Emulator.pressUntil(MGConfig.G_FIRE, "the shake, held by a wait",
				() -> Emulator.command() == 17 && MGWorld.getMap().isvarb);
		Emulator.pressUntil(MGConfig.G_FIRE, "the talk's end", () -> MGCanvas.state == MGCanvas.NOR);
		assertEquals(13, MGWorld.bags.getAllItems().size()); // 金疮药 added
		assertEquals(1, ((dsSprite) MGWorld.ps).equipment[0].getId()); // 青锋剑 equipped
		assertEquals(1300, Emulator.pro().getMoney());
		assertEquals(20, Emulator.pro().getExp2());
		assertEquals(100, Emulator.pro().getExp());
		assertEquals("[58, 59, 63, 55]", MGWorld.ps.getSkill().toString(), "剑雨 in place of 剑气");
		assertEquals(1, MGWorld.getMission().size());
		assertEquals(2, ((MGMission) MGWorld.getMission().elementAt(0)).missionId);
		assertEquals("Mainbgm.mid", Emulator.get(MGCanvas.ps, "bgMusicName"), "the town's music again");
		MGSprite boy = null;
		for (int i = 0; i < MGWorld.getAllSprite().size(); i++)
			if (((MGSprite) MGWorld.getAllSprite().elementAt(i)).id == 9)
				boy = (MGSprite) MGWorld.getAllSprite().elementAt(i);
		assertNotNull(boy, "the spawned boy");
		assertEquals("小童", boy.name);
	}

	@Test
	@Order(3)
	void aLaterTalkGivesOnlyAPlainLine() throws Exception {
		Emulator.talk("the line", () -> MGCanvas.state == MGCanvas.PROCEVENT);
		assertEquals(1, MGCanvas.allMission[2]);
		Emulator.pressUntil(MGConfig.G_FIRE, "the talk's end", () -> MGCanvas.state == MGCanvas.NOR);
		assertEquals(13, MGWorld.bags.getAllItems().size());
		assertEquals(1300, Emulator.pro().getMoney());
		assertEquals("[58, 59, 63, 55]", MGWorld.ps.getSkill().toString());
		assertEquals(1, MGWorld.getMission().size());
	}

	@Test
	@Order(4)
	void hisSwordAddsToHisAttackNotHisMagic() throws Exception {
		MGWorld.ps.name = new String(MGWorld.ps.name); // as a map's type-100 entry reads it, from npcInfo
		Emulator.key(MGConfig.G_RIGHT_SOFT); // the game menu builds his figures
		Emulator.waitForState(dsWorld.GAMEMENU, 3000);
		PlayAttribute hero = Emulator.world().allRole[dsWorld.EMY1];
		assertEquals(Emulator.pro().getAct_L() + 10, hero.getACT_L());
		assertEquals(Emulator.pro().getMagic_L() + " " + Emulator.pro().getMagic_S(), hero.getMagic_L() + " " + hero.getMagic_S());
		Emulator.pressUntil(MGConfig.G_RIGHT_SOFT, "the map", () -> MGWorld.state == MGWorld.RUNLOGIC);
	}
}

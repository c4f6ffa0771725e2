import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import MG.Engin.J2ME.MGCanvas;
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGWorld;

/** The companions, the 灵石 exchange, the reset, the red flash and the control arrows. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PartyTest {
	@BeforeAll
	static void start() throws Exception {
		Emulator.newGame();
	}

	static void talk() throws Exception {
		Emulator.talk("the talk's end", () -> MGCanvas.state == MGCanvas.NOR);
	}

	/** FIRE to the person in front, who has nothing to say. */
	static void silent() throws Exception {
		Emulator.key(MGConfig.G_FIRE);
		assertEquals(MGCanvas.NOR, MGCanvas.state, "no talk");
	}

	@Test
	@Order(1)
	void companionsJoinOnceAndLanLeiErLeavesAndComesBack() throws Exception {
		PlayAttribute[] party = Emulator.world().allRole;
		Emulator.walkToPerson(96, 208);
		talk();
		PlayAttribute siYu = party[0];
		assertEquals("花思语", siYu.name);
		assertEquals(15, siYu.pro.getLv());
		silent();
		assertSame(siYu, party[0], "she joins once");
		Emulator.walkBackTo(192, 208);
		silent(); // 蓝泪儿 cannot leave before she joins
		assertEquals(0, Emulator.world().getRole2());
		Emulator.walkBackTo(144, 208);
		talk();
		PlayAttribute lanLeiEr = party[2];
		assertEquals("蓝泪儿", lanLeiEr.name);
		silent();
		Emulator.walkBackTo(192, 208);
		talk();
		assertNull(party[2], "gone");
		assertEquals(2, Emulator.world().getRole2(), "kept aside");
		silent();
		Emulator.walkBackTo(144, 208);
		talk();
		assertSame(lanLeiEr, party[2], "back as she left");
	}

	@Test
	@Order(2)
	void exchangeRefusesUnderThreeHundredElseGivesXianYuan() throws Exception {
		Emulator.walkBackTo(384, 304);
		Emulator.talk("the tip", () -> MGWorld.state == dsWorld.TIP); // 100 灵石 of a new game
		Emulator.pressUntil(MGConfig.G_FIRE, "the map", () -> MGWorld.state == MGWorld.RUNLOGIC);
		assertEquals(100, Emulator.pro().getMoney());
		Emulator.pro().setMoney(400);
		talk(); // yes, then event 134
		assertEquals(100, Emulator.pro().getMoney());
		assertEquals(10, Emulator.pro().getExp2());
	}

	@Test
	@Order(3)
	void resetTakesFourteenLevelsAndTheEquipment() throws Exception {
		Emulator.walkBackTo(432, 304);
		Emulator.pro().setLv(20, 0, true);
		Emulator.pro().setExp(50, 0);
		((dsSprite) MGWorld.ps).equipment[0] = new GameItems(1);
		talk();
		assertEquals(6, Emulator.pro().getLv());
		assertEquals(0, Emulator.pro().getExp());
		assertNull(((dsSprite) MGWorld.ps).equipment[0]);
		assertTrue(MGWorld.bags.getAllItems().contains("1"), "unequipped into the bag");
	}

	@Test
	@Order(4)
	void thunderFlashesTheScreenRed() throws Exception {
		Emulator.walkBackTo(480, 304);
		Emulator.talk("the red flash", () -> MGWorld.state == dsWorld.RED);
		Emulator.waitFor("a red screen", () -> Emulator.pixel(120, 160) == 0xff0000, 2000);
		Emulator.waitFor("the talk's end", () -> MGCanvas.state == MGCanvas.NOR, 3000);
		assertEquals(MGWorld.RUNLOGIC, MGWorld.state);
	}

	@Test
	@Order(5)
	void arrowsShowWhileTheDrillmasterTalks() throws Exception {
		Emulator.walkBackTo(528, 304);
		dsSprite player = (dsSprite) MGWorld.ps;
		Emulator.talk("the arrows", () -> player.isShowTip);
		assertEquals(4, player.tempSprite.length);
		Emulator.pressUntil(MGConfig.G_FIRE, "the talk's end", () -> MGCanvas.state == MGCanvas.NOR);
		assertTrue(!player.isShowTip && player.tempSprite == null, "hidden again");
	}
}

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import MG.Engin.J2ME.MGCanvas;
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGWorld;

/** 武师's events start battles (event type 59): won, the after-battle event runs; lost, back to the title. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EventBattleTest {
	@BeforeAll
	static void toTheFighter() throws Exception {
		Emulator.newGame();
		Emulator.walkToPerson(192, 304);
	}

	static void talkIntoTheBattle() throws Exception {
		Emulator.talk("the battle", () -> MGWorld.state == dsWorld.STARTFIGHT);
	}

	@Test
	@Order(1)
	void wonEventBattleRunsItsAfterBattleEvent() throws Exception {
		talkIntoTheBattle();
		assertEquals("山贼", Emulator.battle().npcs[0].name);
		Emulator.fight("the win", () -> Emulator.battleState() == 8);
		Emulator.pressUntil(MGConfig.G_FIRE, "the after-battle event",
				() -> MGWorld.state == MGWorld.RUNLOGIC && MGCanvas.state == MGCanvas.PROCEVENT);
		Emulator.pressUntil(MGConfig.G_FIRE, "its end", () -> MGCanvas.state == MGCanvas.NOR);
		assertEquals(155, Emulator.pro().getMoney()); // 5 灵石 from the bandit, 50 from 武师
		assertEquals(1, MGCanvas.allMission[20]);
	}

	@Test
	@Order(2)
	void escapeIsRefusedWhereAnEnemyForbidsIt() throws Exception {
		talkIntoTheBattle(); // now his chief
		Emulator.battleCommand(2);
		Emulator.key(MGConfig.G_DOWN);
		Emulator.key(MGConfig.G_DOWN); // the 9th medicine: 神遁丹, from 武师
		Emulator.key(MGConfig.G_FIRE);
		MenuGoods goods = (MenuGoods) Emulator.get(Emulator.battle(), "goodsMenu");
		Emulator.waitFor("the refusal", () -> "不能逃跑".equals(goods.message), 3000);
		assertEquals(2, Emulator.battleState());
		assertTrue(MGWorld.bags.getAllItems().contains("88"));
		Emulator.key(MGConfig.G_FIRE);
		Emulator.key(MGConfig.G_RIGHT_SOFT);
	}

	@Test
	@Order(3)
	void lostBattleGoesBackToTheTitle() throws Exception {
		Emulator.fight("the loss", () -> Emulator.battleState() == 20);
		Emulator.key(MGConfig.G_FIRE);
		Emulator.waitForState(dsWorld.GAMESTART, 10000);
		assertEquals(0, Emulator.world().afterBatEvent, "no after-battle event");
	}
}

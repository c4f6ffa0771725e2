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

/** 武师's events start battles (event type 59), fought with 花思语: won, the after-battle event runs; lost, back to the title. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EventBattleTest {
	@BeforeAll
	static void toTheFighter() throws Exception {
		Emulator.newGame();
		Emulator.walkToPerson(96, 208); // 花思语 joins
		Emulator.talk("her talk's end", () -> MGCanvas.state == MGCanvas.NOR);
		Emulator.walkBackTo(192, 304);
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
	void skillsHitTheirTargetsWithTheirOwnFigures() throws Exception {
		Emulator.waitFor("the players' turn", () -> Emulator.battleState() == 0 || Emulator.battleState() == 10, 30000);
		GameBattle battle = Emulator.battle();
		Npc chief = battle.npcs[0];
		PlayAttribute siyu = battle.players[0], hero = battle.players[1];
		// the chief's skill on both, 花思语 guarded (flag 6, as skill 58 gives): 花轻扬 behind her is still hit
		battle.activeNpc = 0;
		chief.targetIndices = new int[] { 0, 1 };
		siyu.statusFlags[6] = true;
		int hp = hero.pro.getHp();
		for (int i = 0; i < 5 && hero.pro.getHp() == hp; i++) { // a blow may miss
			battle.skillSprite.X = hero.X;
			battle.skillSprite.Y = hero.Y;
			battle.skillSprite.alreadyAciont = false;
			battle.skillSprite.playCoiis();
		}
		assertTrue(hero.pro.getHp() < hp);
		hero.pro.setHp(hp);
		siyu.statusFlags[6] = false;
		// her skill of type 22 strikes with three times the chief's own magic (six on a critical)
		siyu.targets = new int[] { 0 };
		battle.skillSprite.X = chief.X;
		battle.skillSprite.Y = chief.Y;
		battle.skillSprite.alreadyAciont = false;
		int chiefHp = chief.pro.getHp();
		battle.skillSprite.collide(22, siyu);
		int blow = chiefHp - chief.pro.getHp();
		assertTrue(blow == 3 * chief.pro.getMagic_S() || blow == 6 * chief.pro.getMagic_S(), "blow " + blow);
		chief.pro.setHp(chiefHp);
	}

	@Test
	@Order(4)
	void aFallenMemberIsRevivedWithAThirdOfHpAndSp() throws Exception {
		PlayAttribute[] players = Emulator.battle().players;
		Emulator.fight("a fall", () -> players[0].fallen != players[1].fallen && Emulator.battleState() == 0);
		PlayAttribute fallen = players[0].fallen ? players[0] : players[1];
		int sp = fallen.pro.getSp();
		Emulator.battleCommand(2);
		MenuGoods goods = (MenuGoods) Emulator.get(Emulator.battle(), "goodsMenu");
		while (goods.drugItems[goods.getIndex()].getId() != 80)
			Emulator.key(MGConfig.G_UP); // from 神遁丹, below it
		Emulator.key(MGConfig.G_FIRE); // 还魂丹
		Emulator.key(MGConfig.G_DOWN); // the other member
		Emulator.key(MGConfig.G_FIRE);
		Emulator.waitFor("the revival", () -> fallen.pro.getHp() > 0, 3000);
		assertEquals((int) (0.3 * fallen.getMaxHP()), fallen.pro.getHp());
		assertEquals(Math.min(sp + (int) (0.3 * fallen.getMaxSP()), fallen.getMaxSP()), fallen.pro.getSp());
	}

	@Test
	@Order(5)
	void lostBattleGoesBackToTheTitle() throws Exception {
		Emulator.fight("the loss", () -> Emulator.battleState() == 20);
		Emulator.key(MGConfig.G_FIRE);
		Emulator.waitForState(dsWorld.GAMESTART, 10000);
		assertEquals(0, Emulator.world().afterBatEvent, "no after-battle event");
	}
}

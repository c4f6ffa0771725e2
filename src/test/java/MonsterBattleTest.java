import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGPaintEngin;
import MG.Engin.J2ME.MGWorld;

/** The two wolves roaming map 2: touched, fought through the battle's keys and beaten; the rules of the fight. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MonsterBattleTest {
	@BeforeAll
	static void start() throws Exception {
		Emulator.newGame();
	}

	/** From map 1 down through the exit to map 2, and on down into the wolves. */
	static void touchTheWolves() throws Exception {
		dsWorld world = Emulator.world();
		Emulator.hold(MGConfig.G_DOWN, "map 2", () -> world.mapID == 2);
		Emulator.waitForState(MGWorld.RUNLOGIC, 5000);
		Emulator.hold(MGConfig.G_DOWN, "the wolves", () -> MGWorld.state != MGWorld.RUNLOGIC);
		Emulator.waitForState(dsWorld.STARTFIGHT, 5000);
		Emulator.waitFor("the battle", () -> Emulator.battleState() == 0, 10000);
	}

	@Test
	@Order(1)
	void touchedMonsterIsFoughtAndBeaten() throws Exception {
		touchTheWolves();
		assertEquals(2, Emulator.battle().npcs.length);
		assertEquals("野狼", Emulator.battle().npcs[1].name);
		Property wolf = Emulator.battle().npcs[0].pro; // its own exp and 灵石 are what a win pays for it
		assertEquals(wolf.getEExp(wolf.getLv()) + " exp " + wolf.getEMoney(wolf.getLv()), wolf.getExp() + " exp " + wolf.getMoney());
		assertFalse(MGWorld.getAllSprite().stream().anyMatch(s -> s instanceof MoveEmySprite), "the monster left map 2");
		Emulator.fight("the win", () -> Emulator.battleState() == 8);
		Emulator.pressUntil(MGConfig.G_FIRE, "the map", () -> MGWorld.state == MGWorld.RUNLOGIC);
		assertEquals(2, Emulator.world().mapID);
	}

	@Test
	@Order(2)
	void winningPaysExpPastTheThresholdLingShiAndTheDrops() {
		assertEquals(2, Emulator.pro().getLv()); // 2 x 6 exp; level 1 ends at 4, the rest stays
		assertEquals(8, Emulator.pro().getExp());
		assertEquals(110, Emulator.pro().getMoney()); // 2 x 5 灵石
		assertTrue(MGWorld.bags.getAllItems().contains("70"), "the first wolf's 续命散");
		assertTrue(MGWorld.bags.getAllItems().contains("103"), "the second wolf's 神识印, for the next boss");
	}

	@Test
	@Order(3)
	void theChosenEnemyTakesTheBlowAndLeavesAtZero() throws Exception {
		dsWorld world = Emulator.world();
		Emulator.hold(MGConfig.G_UP, "map 1", () -> world.mapID == 1);
		Emulator.waitForState(MGWorld.RUNLOGIC, 5000);
		touchTheWolves(); // back again
		Npc[] wolves = Emulator.battle().npcs;
		while (!wolves[1].ready) {
			Emulator.battleCommand(0);
			Emulator.key(MGConfig.G_DOWN); // the second wolf
			Emulator.key(MGConfig.G_FIRE);
			Emulator.waitFor("the blow", () -> wolves[1].pro.getHp() < 100, 5000);
			Emulator.waitFor("the next turn", () -> Emulator.battleState() == 0, 30000);
		}
		assertEquals(100, wolves[0].pro.getHp());
		Emulator.battleCommand(0);
		Emulator.key(MGConfig.G_DOWN); // passes over the one gone
		assertEquals(0, Emulator.getInt(Emulator.battle(), "activeNpc"));
		Emulator.key(MGConfig.G_FIRE);
		Emulator.waitFor("the first wolf's blow", () -> wolves[0].pro.getHp() < 100, 5000);
	}

	@Test
	@Order(4)
	void aSkillIsPaidWithZhenQiOrNuQiAndRefusedWithoutEnough() throws Exception {
		Emulator.waitFor("his turn", () -> Emulator.battleState() == 0, 30000);
		Emulator.pro().setSp(0);
		Emulator.battleCommand(1);
		Emulator.key(MGConfig.G_FIRE); // 剑气: 5 真气
		assertEquals("真气不够", Emulator.get(Emulator.battle().skillMenu, "message"));
		assertEquals(1, Emulator.battleState()); // still the skill menu
		Emulator.key(MGConfig.G_FIRE);
		Emulator.key(MGConfig.G_UP); // round to the last: 怒斩, 50 怒气
		assertEquals(100, Emulator.pro().getPow());
		Emulator.key(MGConfig.G_FIRE);
		Emulator.key(MGConfig.G_FIRE); // on the wolf left
		assertEquals(50, Emulator.pro().getPow());
		assertEquals(0, Emulator.pro().getSp());
	}

	@Test
	@Order(5)
	void aRefusalPutAwayShowsTheSkillThatFireTakes() throws Exception {
		Emulator.waitFor("his turn", () -> Emulator.battleState() == 0, 30000);
		Emulator.pro().setSp(0);
		Emulator.battleCommand(1);
		MenuSkill menu = Emulator.battle().skillMenu;
		Emulator.key(MGConfig.G_DOWN); // 回春: 10 真气
		Emulator.waitFor("the list to turn", () -> !(Boolean) Emulator.get(menu, "movingDown"), 3000);
		Emulator.key(MGConfig.G_FIRE);
		assertEquals(1, Emulator.getInt(menu, "state"), "真气不够");
		Emulator.key(MGConfig.G_RIGHT_SOFT);
		assertEquals(1, ((int[]) Emulator.get(menu, "layers"))[menu.skillIndex], "in front");
	}

	@Test
	@Order(6)
	void aNegativeHarmNumberHasItsMinusLeftOfItAndAFrameIsDrawnInItsOwnBox() {
		Image digits = Image.createImage(192, 18); // 0-9, then the minus, 16 wide each, as UI12
		Graphics g = digits.getGraphics();
		g.setColor(0xff4040);
		g.fillRect(0, 0, 192, 18);
		int index = MGPaintEngin.addImageToSource("digits", digits);
		Image shot = Image.createImage(240, 40);
		g = shot.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 240, 40);
		MGPaintEngin.drawHcenterNum(g, index, 16, 18, 0, -123, 120, 0); // the digits fill 96-144
		MGPaintEngin.drawFrameBack(index, 1, 100, 20, 16, 18, 0, g);
		MGPaintEngin.disposeImageDataSource(index);
		int[] pixel = new int[1];
		shot.getRGB(pixel, 0, 1, 88, 9, 1, 1);
		assertEquals(0xff4040, pixel[0] & 0xffffff, "the minus");
		shot.getRGB(pixel, 0, 1, 130, 29, 1, 1);
		assertEquals(0, pixel[0] & 0xffffff, "nothing right of the frame at 100-116");
	}
}

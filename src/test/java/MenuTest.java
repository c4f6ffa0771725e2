import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import MG.Engin.J2ME.MGCanvas;
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGMidlet;
import MG.Engin.J2ME.MGMission;
import MG.Engin.J2ME.MGWorld;

/** The game menu's screens and the system menu, with 花思语 in the party. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MenuTest {
	static final int FIRE = MGConfig.G_FIRE, BACK = MGConfig.G_RIGHT_SOFT, DOWN = MGConfig.G_DOWN,
			LEFT = MGConfig.G_LEFT, RIGHT = MGConfig.G_RIGHT;

	static PlayAttribute siyu;

	@BeforeAll
	static void withSiyu() throws Exception {
		Emulator.newGame();
		Emulator.walkToPerson(96, 208);
		Emulator.key(FIRE);
		Emulator.pressUntil(FIRE, "the talk's end", () -> MGCanvas.state == MGCanvas.NOR);
		siyu = Emulator.world().allRole[0];
	}

	/** Opens the game menu's icon n (1..6) from the map. */
	static void open(int icon) throws Exception {
		Emulator.key(BACK);
		Emulator.waitForState(dsWorld.GAMEMENU, 3000);
		for (int i = 1; i < icon; i++)
			Emulator.key(RIGHT);
		Emulator.key(FIRE);
	}

	/** One of the game menu's screens. */
	static Object screen(String name) {
		return Emulator.get(Emulator.get(Emulator.world(), "gameMenu"), name);
	}

	/** Backs out of a screen and the game menu onto the map. */
	static void close() throws Exception {
		Emulator.pressUntil(BACK, "the map", () -> MGWorld.state == MGWorld.RUNLOGIC);
	}

	static String figures(PlayAttribute p) {
		return p.getACT_L() + " " + p.getDEFE() + " " + p.getMaxHP() + " " + p.getMaxSP() + " " + p.getCrit() + " " + p.getMiss();
	}

	static int count(String itemId) {
		return Collections.frequency(MGWorld.bags.getAllItems(), itemId);
	}

	@Test
	@Order(1)
	void unequipThenEquipRestoresTheFigures() throws Exception {
		String before = figures(siyu);
		int act = siyu.getACT_L();
		open(1);
		MenuAttribute attributes = (MenuAttribute) screen("attributeMenu");
		assertEquals(0, Emulator.getInt(attributes, "selectedIndex")); // 花思语, then 花轻扬
		Emulator.key(RIGHT);
		assertEquals(1, Emulator.getInt(attributes, "selectedIndex"));
		Emulator.key(LEFT);
		Emulator.keys(FIRE, FIRE, FIRE); // her weapon slot, "是否卸下", yes
		assertEquals("装备已卸下", Emulator.get(attributes, "message"));
		Emulator.paint();
		assertNull(siyu.equipment[0]);
		assertEquals(act - 30, siyu.getACT_L()); // 扇17 gives 30
		assertEquals(1, count("17"));
		Emulator.keys(FIRE, BACK, BACK);
		Emulator.key(RIGHT);
		Emulator.key(FIRE); // inventory
		Emulator.keys(FIRE, DOWN, FIRE, FIRE); // equipment tab, the fifth item (扇17), use
		Emulator.keys(FIRE); // on 花思语
		assertEquals("装备完成", ((MenuGoods) screen("goodsMenu")).message);
		Emulator.paint();
		assertEquals(before, figures(siyu));
		assertEquals(0, count("17"));
		Emulator.key(FIRE);
		close();
	}

	@Test
	@Order(2)
	void sellingGivesATenthOfThePriceAndRefiningTakesTheItem() throws Exception {
		int money = ((dsSprite) MGWorld.ps).pro.getMoney();
		open(2);
		MenuGoods goods = (MenuGoods) screen("goodsMenu");
		Emulator.keys(FIRE, FIRE, DOWN, DOWN, FIRE); // 布衣 (price 100), sell
		Emulator.keys(FIRE); // "是否出售换取10灵石": yes
		assertEquals("获得金钱10", goods.message);
		Emulator.paint();
		assertEquals(money + 10, ((dsSprite) MGWorld.ps).pro.getMoney());
		assertEquals(0, count("37"));
		Emulator.keys(FIRE, FIRE, DOWN, FIRE); // 铁甲, 炼化: a random reward
		assertEquals(0, count("48"));
		assertNotEquals("获得金钱10", goods.message); // its own message
		Emulator.key(FIRE);
		close();
	}

	@Test
	@Order(3)
	void fullBagKeepsTheEquipment() throws Exception {
		Vector equipment = ((GameBeiBao) MGWorld.bags).itemsType0;
		int size = equipment.size();
		while (equipment.size() < 400)
			MGWorld.bags.addItem(new GameItems(37));
		open(1);
		MenuAttribute attributes = (MenuAttribute) screen("attributeMenu");
		Emulator.keys(FIRE, FIRE, FIRE);
		assertEquals("背包已满", Emulator.get(attributes, "message"));
		assertEquals(17, siyu.equipment[0].getId());
		equipment.setSize(size);
		Emulator.key(FIRE);
		close();
	}

	@Test
	@Order(4)
	void skillListShowsEachMembersSkillsWithDescriptions() throws Exception {
		open(3);
		MenuSkill skills = (MenuSkill) screen("skillMenu");
		Emulator.waitFor("her first skill", () -> "第11式法术。".equals(Emulator.get(skills, "description")), 2000);
		Emulator.key(DOWN);
		Emulator.waitFor("her second skill", () -> "第29式法术。".equals(Emulator.get(skills, "description")), 2000);
		Emulator.key(RIGHT);
		Emulator.waitFor("his first skill", () -> "以剑气攻击一个敌人。".equals(Emulator.get(skills, "description")), 2000);
		Emulator.paint();
		close();
	}

	@Test
	@Order(5)
	void questLogShowsTheQuest() throws Exception {
		open(5);
		MGMission[] shown = (MGMission[]) Emulator.get(screen("taskMenu"), "missions");
		assertEquals("初到青云镇", shown[0].getMissionName());
		assertEquals("去找村长谈谈。", shown[0].getMissionDes());
		Emulator.paint();
		close();
	}

	@Test
	@Order(6)
	void systemMenuSettingsThenExit() throws Exception {
		open(6); // icon 6 hands over to the system menu of the left soft key
		assertEquals(dsWorld.SYSTEM, MGWorld.state);
		Emulator.paint();
		Emulator.key(BACK);
		Emulator.waitForState(MGWorld.RUNLOGIC, 3000);
		Emulator.key(MGConfig.G_LEFT_SOFT);
		MenuSystematic system = (MenuSystematic) Emulator.get(Emulator.world(), "systemMenu");
		Emulator.keys(DOWN, DOWN, DOWN, DOWN, FIRE); // settings
		int volume = MGCanvas.ps.volume;
		Emulator.key(LEFT);
		assertEquals(volume - 20, MGCanvas.ps.volume);
		Emulator.paint();
		Emulator.key(BACK);
		Emulator.waitFor("the system menu", () -> Emulator.getInt(system, "state") == 0, 3000);
		Emulator.keys(DOWN, DOWN, FIRE); // exit
		assertEquals(8, Emulator.getInt(system, "state"));
		Emulator.key(BACK); // no
		assertEquals(0, Emulator.getInt(system, "state"));
		Emulator.keys(FIRE, MGConfig.G_LEFT_SOFT); // yes
		assertNull(MGMidlet.instance);
	}
}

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

/** The skill teacher opens the learning menu (changeState 33); 花轻扬 pays for every member. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SkillTeacherTest {
	@BeforeAll
	static void withSiYu() throws Exception {
		Emulator.newGame();
		Emulator.walkToPerson(96, 208);
		Emulator.talk("花思语 joins", () -> MGCanvas.state == MGCanvas.NOR);
		Emulator.walkBackTo(240, 208);
		((dsSprite) MGWorld.ps).pro.setMoney(1000);
	}

	static void openMenu() throws Exception {
		Emulator.talk("the learning menu", () -> MGWorld.state == dsWorld.LVUPSKILL);
	}

	/** FIRE on the skill under the cursor: the menu's answer, then the answer closed. */
	static String learn() throws Exception {
		Object menu = Emulator.get(Emulator.world(), "skillMenu");
		Emulator.waitFor("the skills to stop turning", () -> !(Boolean) Emulator.get(menu, "movingDown"), 2000);
		Emulator.key(MGConfig.G_FIRE);
		String answer = (String) Emulator.get(menu, "message");
		Emulator.key(MGConfig.G_FIRE);
		return answer;
	}

	@Test
	@Order(1)
	void siYuLearnsHerNextTierAndHuaQingYangPays() throws Exception {
		openMenu();
		assertEquals("学习技能成功", learn()); // 花思语 first: 12 after her 11, 300 灵石
		assertEquals(700, ((dsSprite) MGWorld.ps).pro.getMoney(), "花轻扬 pays");
		Emulator.key(MGConfig.G_RIGHT_SOFT);
		Emulator.waitForState(MGWorld.RUNLOGIC, 3000);
		assertTrue(Emulator.world().allRole[0].getSkill().contains("12"));
	}

	@Test
	@Order(2)
	void refusedBelowItsLevelOrWithoutTheTierBefore() throws Exception {
		openMenu();
		Emulator.key(MGConfig.G_RIGHT); // 花轻扬, 剑雨 (55) from level 10
		assertEquals("等级不够10", learn());
		((dsSprite) MGWorld.ps).pro.setLv(20, 0, true);
		Emulator.key(MGConfig.G_DOWN); // 56 (level 20), but he has 54, not 55
		assertEquals("请先学前一重技能", learn());
		assertEquals(700, ((dsSprite) MGWorld.ps).pro.getMoney());
	}
}

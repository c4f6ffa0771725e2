/*
 * Gives the player the village head's gifts and 花思语 as a companion, then walks to the teacher.
 * Test 1 has her learn her next skill and checks that the player's money pays for it. Test 2
 * checks the menu's refusals for level, a skill already learned and a skipped tier, then a
 * successful learn that replaces a skill in place. stillSkills waits for the list to stop turning
 * before learn() presses FIRE.
 */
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
		Emulator.walkToPerson(96, 304);
		Emulator.talk("村长's gifts: 1200 灵石, 剑雨 in place of 剑气", () -> MGCanvas.state == MGCanvas.NOR);
		Emulator.walkBackTo(96, 208);
		Emulator.talk("花思语 joins", () -> MGCanvas.state == MGCanvas.NOR);
		Emulator.walkBackTo(240, 208);
	}

	static void openMenu() throws Exception {
		Emulator.talk("the learning menu", () -> MGWorld.state == dsWorld.LVUPSKILL);
	}

	static void stillSkills() throws Exception {
		// Polls movingDown for up to two seconds, so FIRE lands on the skill that has stopped
		// under the cursor.
		Object menu = Emulator.get(Emulator.world(), "skillMenu");
		Emulator.waitFor("the skills to stop turning", () -> !(Boolean) Emulator.get(menu, "movingDown"), 2000);
	}

	/** FIRE on the skill under the cursor: the menu's answer, then the answer closed. */
	static String learn() throws Exception {
		// The reply is read between the two FIREs, while it is still showing.
		Object menu = Emulator.get(Emulator.world(), "skillMenu");
		stillSkills();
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
		// 1300 (100 at the start plus the 1200 gift) less 300 leaves 1000.
		assertEquals(1000, ((dsSprite) MGWorld.ps).pro.getMoney(), "花轻扬 pays");
		Emulator.key(MGConfig.G_RIGHT_SOFT);
		Emulator.waitForState(MGWorld.RUNLOGIC, 3000);
		assertTrue(Emulator.world().allRole[0].getSkill().contains("12"));
	}

	@Test
	@Order(2)
	void eachLineHoldsOneSkillThatRisesTierByTier() throws Exception {
		openMenu();
		Emulator.key(MGConfig.G_RIGHT); // 花轻扬, 剑雨 (55) from level 10
		assertEquals("等级不够10", learn());
		((dsSprite) MGWorld.ps).pro.setLv(40, 0, true);
		assertEquals("技能已学", learn()); // from 村长
		Emulator.key(MGConfig.G_DOWN);
		// The list turns after a DOWN, so it is waited on before the next DOWN.
		stillSkills();
		Emulator.key(MGConfig.G_DOWN); // 57, but he has 55, not 56
		assertEquals("请先学前一重技能", learn());
		Emulator.key(MGConfig.G_DOWN); // 60 after his 破甲 (59)
		assertEquals("学习技能成功", learn());
		// Skill 60 cost 100: 1000 less 100 leaves 900.
		assertEquals(900, ((dsSprite) MGWorld.ps).pro.getMoney());
		Emulator.key(MGConfig.G_RIGHT_SOFT);
		Emulator.waitForState(MGWorld.RUNLOGIC, 3000);
		// 59 is replaced by 60 in the same place, and the other skills keep their order.
		assertEquals("[58, 60, 63, 55]", MGWorld.ps.getSkill().toString());
	}
}

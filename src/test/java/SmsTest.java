/*
 * Runs the same SMS offers as the paid class, but without setting QQSMS to paid. Each test opens
 * an offer, and sendFailsThenCancel waits for the failure and for the offer to return, then
 * cancels. The tests then check that nothing was given: the bandit's HP, the level, money,
 * getExp2, buyFly, allowFly and alreadySend. A last test draws overlong and very narrow offer
 * texts off screen.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import MG.Engin.J2ME.MGCanvas;
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGPaintEngin;
import MG.Engin.J2ME.MGWorld;

/** Unpaid, as a player runs it: every SMS purchase fails ("发送失败，请重试") and changes nothing. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SmsTest {
	@BeforeAll
	static void start() throws Exception {
		Emulator.newGame();
	}

	/** In the offer: send, see it fail and come back to the offer, then cancel. */
	static void sendFailsThenCancel() throws Exception {
		// Waits for ERROR and then for PROC again, so the failure screen has returned to the offer
		// before the right soft key cancels it.
		MessageShop shop = (MessageShop) Emulator.get(dsWorld.class, "messageShop");
		Emulator.key(MGConfig.G_LEFT_SOFT);
		Emulator.waitFor("the failure", () -> shop.result == MessageShop.ERROR, 5000);
		Emulator.waitFor("the offer again", () -> shop.result == MessageShop.PROC, 5000);
		Emulator.key(MGConfig.G_RIGHT_SOFT);
	}

	@Test
	@Order(1)
	void battleKillIsNotGiven() throws Exception {
		Emulator.walkToPerson(192, 304); // 武师: a battle with a 山贼
		Emulator.talk("the battle", () -> MGWorld.state == dsWorld.STARTFIGHT);
		Emulator.battleCommand(4);
		// Command 4 moves the world to SENDMSG, the offer screen.
		assertEquals(dsWorld.SENDMSG, MGWorld.state);
		sendFailsThenCancel();
		// Cancelling returns to the battle, with the bandit still at full HP and the player at
		// level 1.
		assertEquals(dsWorld.STARTFIGHT, MGWorld.state);
		Npc bandit = Emulator.battle().npcs[0];
		assertEquals(bandit.pro.getMaxHp(), bandit.pro.getHp());
		assertEquals(1, Emulator.pro().getLv());
		Emulator.key(MGConfig.G_RIGHT_SOFT);
		// The bandit is then beaten by fighting, which gives the 155 checked in test 2.
		Emulator.fight("the win", () -> Emulator.battleState() == 8);
		Emulator.pressUntil(MGConfig.G_FIRE, "the map", () -> MGWorld.state == MGWorld.RUNLOGIC && MGCanvas.state == MGCanvas.NOR);
		Emulator.hold(MGConfig.G_DOWN, "the corridor", () -> MGWorld.ps.Y >= 340);
		Emulator.hold(MGConfig.G_LEFT, "the path", () -> MGWorld.ps.X <= 64);
	}

	@Test
	@Order(2)
	void spiritStonePackIsNotGiven() throws Exception {
		Emulator.systemMenu(0);
		assertEquals(dsWorld.SENDMSG, MGWorld.state);
		sendFailsThenCancel();
		assertEquals(dsWorld.SYSTEM, MGWorld.state);
		assertEquals(155, Emulator.pro().getMoney()); // what the battle gave
		assertEquals(0, Emulator.pro().getExp2());
		Emulator.key(MGConfig.G_RIGHT_SOFT);
		Emulator.waitForState(MGWorld.RUNLOGIC, 3000);
	}

	@Test
	@Order(3)
	void flightIsNotGiven() throws Exception {
		Emulator.walkToPerson(144, 112); // 剑灵 takes flight away: now it is for sale
		Emulator.talk("the talk's end", () -> MGCanvas.state == MGCanvas.NOR);
		// The talk leaves buyFly at 1, and the failed send keeps it there.
		assertEquals(1, MessageShop.buyFly);
		Emulator.systemMenu(1);
		assertEquals(dsWorld.SENDMSG, MGWorld.state);
		sendFailsThenCancel();
		assertEquals(1, MessageShop.buyFly);
		assertFalse(((dsSprite) MGWorld.ps).allowFly);
		Emulator.key(MGConfig.G_RIGHT_SOFT);
		Emulator.waitForState(MGWorld.RUNLOGIC, 3000);
	}

	@Test
	@Order(4)
	void storyGateStaysClosed() throws Exception {
		Emulator.hold(MGConfig.G_DOWN, "the corridor", () -> MGWorld.ps.Y >= 148);
		Emulator.hold(MGConfig.G_LEFT, "the 掌门", () -> MGWorld.ps.X <= 96);
		Emulator.hold(MGConfig.G_UP, "the 掌门", () -> MGWorld.ps.collitionNpc != null);
		Emulator.talk("the choice", () -> MGWorld.state == dsWorld.JFPOINT);
		Emulator.key(MGConfig.G_FIRE); // 去南疆阻止兽神
		assertEquals(dsWorld.SENDMSG, MGWorld.state);
		sendFailsThenCancel();
		// The choice screen comes back, and alreadySend 0 shows that no message counted as sent.
		assertEquals(dsWorld.JFPOINT, MGWorld.state);
		assertEquals(0, MessageShop.alreadySend);
	}

	@Test
	@Order(5)
	void anOfferTextOfAnyLengthIsDrawn() {
		// Draws on a 240×320 image off screen; the test fails only if a printText call throws.
		Graphics g = Image.createImage(240, 320).getGraphics();
		g.setFont(MGPaintEngin.defaultFont);
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < 400; i++)
			text.append('费');
		MGPaintEngin.printText(g, text.toString(), 5, 20); // more than 15 lines
		// X 235 leaves 5 pixels of the 240-wide image.
		MGPaintEngin.printText(g, "资费", 235, 20); // narrower than one character
	}
}

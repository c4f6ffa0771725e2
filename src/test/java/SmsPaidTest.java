/*
 * Sets QQSMS to paid before a new game, then goes through the SMS offers in @Order on one game:
 * the battle kill, the spirit-stone pack, flight, and the unlock that opens the world map,
 * followed by travel on that map. buy() sends with the left soft key and waits for MessageShop to
 * report OK before confirming. The tests share the player's position, money and MessageShop's
 * static counters, so each one starts where the one before it ended.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.qq.sms.QQSMS;

import MG.Engin.J2ME.MGCanvas;
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGWorld;

/** The billing stand-in set to paid by the test itself: each purchase gives what it sells. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SmsPaidTest {
	@BeforeAll
	static void start() throws Exception {
		// Set before newGame, so every offer in this class is paid.
		QQSMS.setPaid(true);
		Emulator.newGame();
	}

	/** In the offer: send, wait for "购买成功", and confirm. */
	static void buy() throws Exception {
		// messageShop is looked up on the dsWorld class, not on the world instance.
		MessageShop shop = (MessageShop) Emulator.get(dsWorld.class, "messageShop");
		Emulator.key(MGConfig.G_LEFT_SOFT);
		// Half the messages must have gone: with a totalCount of 2, a sentCount of 1 is enough (1
		// * 2 >= 2). It waits up to 15 s.
		Emulator.waitFor("the purchase", () -> shop.result == MessageShop.OK
				&& Emulator.getInt(shop, "sentCount") * 2 >= Emulator.getInt(shop, "totalCount"), 15000);
		Emulator.key(MGConfig.G_LEFT_SOFT);
	}

	@Test
	@Order(1)
	void battleKillEndsTheBattleThreeLevelsUp() throws Exception {
		Emulator.walkToPerson(192, 304); // 武师: a battle with a 山贼
		Emulator.talk("the battle", () -> MGWorld.state == dsWorld.STARTFIGHT);
		// Command 4 in battle opens the kill offer.
		Emulator.battleCommand(4);
		buy();
		Emulator.waitFor("the win", () -> Emulator.battleState() == 8, 15000);
		// The bandit's HP at 0 shows the kill was given by the purchase.
		assertEquals(0, Emulator.battle().npcs[0].pro.getHp());
		Emulator.pressUntil(MGConfig.G_FIRE, "the map", () -> MGWorld.state == MGWorld.RUNLOGIC && MGCanvas.state == MGCanvas.NOR);
		// At least level 4, from level 1 at the start.
		assertTrue(Emulator.pro().getLv() >= 4, "level " + Emulator.pro().getLv());
		Emulator.hold(MGConfig.G_DOWN, "the corridor", () -> MGWorld.ps.Y >= 340);
		// Walks down and left onto the path, where test 2 opens the system menu.
		Emulator.hold(MGConfig.G_LEFT, "the path", () -> MGWorld.ps.X <= 64);
	}

	@Test
	@Order(2)
	void spiritStonePackAddsStonesAndXianyuan() throws Exception {
		Emulator.systemMenu(0);
		buy();
		assertEquals(dsWorld.SYSTEM, MGWorld.state);
		// 3155 is the 155 the battle gave plus 3000 from the pack; getExp2 reads 50.
		assertEquals(3155, Emulator.pro().getMoney());
		assertEquals(50, Emulator.pro().getExp2());
		Emulator.key(MGConfig.G_RIGHT_SOFT);
		Emulator.waitForState(MGWorld.RUNLOGIC, 3000);
	}

	@Test
	@Order(3)
	void flightIsGrantedAndKept() throws Exception {
		Emulator.walkToPerson(144, 112);
		// This talk makes flight purchasable, leaving buyFly at 1 before the purchase.
		Emulator.talk("the talk's end", () -> MGCanvas.state == MGCanvas.NOR);
		Emulator.systemMenu(1);
		buy();
		assertEquals(2, MessageShop.buyFly);
		assertTrue(((dsSprite) MGWorld.ps).allowFly);
		// buyFly is cleared in memory and read back with readRms, so the 2 has to come from the
		// record store.
		MessageShop.buyFly = 0;
		MessageShop.readRms(); // what the next start reads from XMZJ2QQ
		assertEquals(2, MessageShop.buyFly);
		Emulator.key(MGConfig.G_RIGHT_SOFT);
		Emulator.waitForState(MGWorld.RUNLOGIC, 3000);
	}

	@Test
	@Order(4)
	void unlockTakesTwoSmsAndOpensTheWorldMap() throws Exception {
		Emulator.hold(MGConfig.G_LEFT, "the 掌门", () -> MGWorld.ps.X <= 96);
		Emulator.hold(MGConfig.G_UP, "the 掌门", () -> MGWorld.ps.collitionNpc != null);
		Emulator.talk("the choice", () -> MGWorld.state == dsWorld.JFPOINT);
		Emulator.key(MGConfig.G_FIRE);
		buy();
		// alreadySend reads 2: both messages of the unlock were sent.
		assertEquals(2, MessageShop.alreadySend);
		Emulator.waitForState(dsWorld.CHOOSEMAP, 3000);
		Emulator.key(MGConfig.G_DOWN); // from place 0 down to place 4: event 72
		Emulator.talk("back on the map", () -> MGWorld.state == MGWorld.RUNLOGIC
				&& MGCanvas.state == MGCanvas.NOR);
		// Event 72 leaves the player on map 1.
		assertEquals(1, Emulator.world().mapID);
	}

	@Test
	@Order(5)
	void worldMapTravelsToItsPlaces() throws Exception {
		Emulator.hold(MGConfig.G_UP, "the 掌门", () -> MGWorld.ps.collitionNpc != null);
		Emulator.talk("the choice", () -> MGWorld.state == dsWorld.JFPOINT);
		Emulator.key(MGConfig.G_FIRE); // already paid: straight to the world map
		Emulator.waitForState(dsWorld.CHOOSEMAP, 3000);
		// place 0: event 65 travels to map 2
		Emulator.talk("map 2", () -> Emulator.world().mapID == 2
				&& MGWorld.state == MGWorld.RUNLOGIC && MGCanvas.state == MGCanvas.NOR);
		assertEquals(64, (int) MGWorld.ps.X);
		assertEquals(38, (int) MGWorld.ps.Y);
	}
}

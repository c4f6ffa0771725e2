/*
 * Walks to three shopkeepers on row 304 in turn and buys each shop's first ware with 800 灵石 set in
 * advance. Then, in the rune shop that is left open, it checks a purchase refused for lack of
 * money and a FIRE on an empty cell. The tests share the open shop and the spent money, so they
 * run in @Order.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGWorld;

/** The smith, the apothecary and the rune master each open their shop (changeState 12, 13, 14). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ShopTest {
	@BeforeAll
	static void start() throws Exception {
		Emulator.newGame();
	}

	/** Buys what the cursor is on: the question, then the answer. */
	static String buy() throws Exception {
		// Checks that the shop first asks (state 1), then reads the reply while it shows and
		// closes it with the third FIRE.
		Object shop = Emulator.get(Emulator.world(), "shopMenu");
		Emulator.key(MGConfig.G_FIRE);
		assertEquals(1, Emulator.getInt(shop, "state"), "是否花费N灵石购买");
		Emulator.key(MGConfig.G_FIRE);
		String answer = (String) Emulator.get(shop, "message");
		Emulator.key(MGConfig.G_FIRE);
		return answer;
	}

	static void openShop() throws Exception {
		Emulator.talk("the shop", () -> MGWorld.state == dsWorld.BUYEQUIT);
	}

	@Test
	@Order(1)
	void eachShopSellsItsFirstWare() throws Exception {
		Emulator.pro().setMoney(800);
		// Each pair is a shopkeeper's X and the id of the ware his first cell adds; the first
		// shopkeeper is reached with walkToPerson and the others with walkBackTo.
		int[][] shops = { { 240, 1 }, { 288, 69 }, { 336, 91 } };
		for (int[] s : shops) {
			if (s[0] == 240)
				Emulator.walkToPerson(s[0], 304);
			else
				Emulator.walkBackTo(s[0], 304);
			openShop();
			assertEquals("购买道具成功", buy());
			assertTrue(MGWorld.bags.getAllItems().contains(String.valueOf(s[1])), "bought " + s[1]);
			// The rune shop at 336 stays open for the next two tests.
			if (s[0] != 336) {
				Emulator.key(MGConfig.G_RIGHT_SOFT);
				Emulator.waitForState(MGWorld.RUNLOGIC, 3000);
			}
		}
		// The three first wares together cost exactly the 800.
		assertEquals(0, Emulator.pro().getMoney());
	}

	@Test
	@Order(2)
	void noSaleWithoutEnoughLingShi() throws Exception {
		int size = MGWorld.bags.getAllItems().size();
		// With 0 left, the cursor is still on the first ware, the purchase is refused and the bag
		// keeps its size.
		assertEquals("金钱不够", buy());
		assertEquals(size, MGWorld.bags.getAllItems().size());
		assertEquals(0, Emulator.pro().getMoney());
	}

	@Test
	@Order(3)
	void anEmptySlotSellsNothing() throws Exception {
		Emulator.keys(MGConfig.G_DOWN, MGConfig.G_DOWN); // the third row: the rune shop's five wares fill one and a bit
		Emulator.key(MGConfig.G_FIRE);
		// FIRE on the empty cell asks nothing, so state stays 0 rather than becoming 1.
		assertEquals(0, Emulator.getInt(Emulator.get(Emulator.world(), "shopMenu"), "state"));
		// Paints with the cursor on the empty cell so that drawing runs too.
		Emulator.paint();
	}
}

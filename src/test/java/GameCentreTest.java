import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGMidlet;

/** Title item 5: confirm, the game centre's address is opened, and the game quits. */
class GameCentreTest {
	@Test
	void gameCentreOpensItsAddressAndQuits() throws Exception {
		Emulator.toTitle(MGConfig.G_LEFT_SOFT);
		GameStart title = (GameStart) Emulator.get(Emulator.world(), "gameStart");
		Emulator.key(MGConfig.G_FIRE);
		for (int i = 0; i < 2; i++) {
			int before = Emulator.getInt(title, "menuIndex");
			Emulator.key(MGConfig.G_UP);
			Emulator.waitFor("the menu to move",
					() -> Emulator.getInt(title, "menuIndex") != before && !(Boolean) Emulator.get(title, "rs"), 3000);
		}
		Emulator.key(MGConfig.G_FIRE);
		assertEquals(8, Emulator.getInt(title, "state"));
		Emulator.key(MGConfig.G_RIGHT_SOFT); // 否 returns to the menu
		assertEquals(1, Emulator.getInt(title, "state"));
		Emulator.key(MGConfig.G_FIRE);
		Emulator.key(MGConfig.G_LEFT_SOFT);
		Emulator.waitFor("the game to quit", () -> MGMidlet.instance == null, 3000);
		assertEquals(MessageShop.QQGameCenter, Emulator.lastPlatformRequest);
	}
}

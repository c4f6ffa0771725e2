/*
 * Reaches the title by answering the music prompt with the right soft key, which leaves sound off
 * and volume 0, then moves to title item 6, opens it and confirms with the left soft key,
 * expecting the midlet's static instance to be cleared.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import MG.Engin.J2ME.MGCanvas;
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGMidlet;

/** Music off at the prompt, then the title's exit quits the game. */
class QuitTest {
	@Test
	void exitQuitsOnYes() throws Exception {
		Emulator.toTitle(MGConfig.G_RIGHT_SOFT);
		assertFalse(MGCanvas.ps.isShowSound);
		assertEquals(0, MGCanvas.ps.volume);
		GameStart title = (GameStart) Emulator.get(Emulator.world(), "gameStart");
		Emulator.key(MGConfig.G_FIRE);
		Emulator.key(MGConfig.G_UP);
		// The cursor change is polled for up to three seconds rather than asserted at once.
		Emulator.waitFor("the exit item", () -> Emulator.getInt(title, "menuIndex") == 6, 3000);
		Emulator.key(MGConfig.G_FIRE);
		assertEquals(6, Emulator.getInt(title, "state"));
		Emulator.key(MGConfig.G_LEFT_SOFT);
		assertNull(MGMidlet.instance);
	}
}

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import MG.Engin.J2ME.MGCanvas;
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGWorld;

/** The old Taoist allows flight: key 9 flies and lands, but not onto a wall. */
class FlightTest {
	@Test
	void flightTogglesOnNineOnceAllowed() throws Exception {
		Emulator.newGame();
		dsSprite player = (dsSprite) MGWorld.ps;
		Emulator.key(MGConfig.G_KEY_NUM9);
		assertFalse(player.isFly, "not allowed yet");
		Emulator.walkToPerson(144, 304);
		Emulator.talk("the talk's end", () -> MGCanvas.state == MGCanvas.NOR);
		assertTrue(player.allowFly);
		Emulator.key(MGConfig.G_KEY_NUM9);
		assertTrue(player.isFly);
		Emulator.hold(MGConfig.G_UP, "the wall at the top", () -> MGWorld.ps.Y < 20);
		Emulator.key(MGConfig.G_KEY_NUM9);
		assertTrue(player.isFly, "no landing on the wall");
		assertTrue((Boolean) Emulator.get(Emulator.world(), "tipShowing"));
		Emulator.pressUntil(MGConfig.G_FIRE, "the tip to close", () -> !(Boolean) Emulator.get(Emulator.world(), "tipShowing"));
		Emulator.hold(MGConfig.G_DOWN, "open ground", () -> MGWorld.ps.Y > 60);
		Emulator.key(MGConfig.G_KEY_NUM9);
		assertFalse(player.isFly, "landed");
	}
}

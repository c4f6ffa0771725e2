/*
 * Drives the title screen of one emulated game session through its menu, its settings, help, about
 * and exit screens, then a system pause and a music stop. The tests run in a fixed order and share
 * the screen object read once in the setup, so each test must leave the menu in state 1 for the
 * next. The helpers send keys and read the screen's private fields menuIndex, state and rs to tell
 * when the game has reacted.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.MIDletBridge;

import MG.Engin.J2ME.MGCanvas;
import MG.Engin.J2ME.MGConfig;

/** The title screen and the screens behind its menu, in one run of the game. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TitleTest {
	static GameStart title;

	@BeforeAll
	static void musicOn() throws Exception {
		// The remaining tests rely on the music being on from here: the settings and pause tests
		// count on it playing.
		Emulator.toTitle(MGConfig.G_LEFT_SOFT);
		assertTrue(MGCanvas.ps.isShowSound);
		title = (GameStart) Emulator.get(Emulator.world(), "gameStart");
		Emulator.key(MGConfig.G_FIRE); // any key: the logo turns into the menu
		assertEquals(1, Emulator.getInt(title, "state"));
	}

	static int menuIndex() {
		return Emulator.getInt(title, "menuIndex");
	}

	/** Moves the cursor one item with the given key, as the menu animates it. */
	static void step(int key) throws Exception {
		int before = menuIndex();
		Emulator.key(key);
		// A key is only complete once the index has changed and rs is false again, so the next key
		// is not sent while the cursor is still moving.
		Emulator.waitFor("the menu to move", () -> menuIndex() != before && !(Boolean) Emulator.get(title, "rs"), 5000);
	}

	static void open(int item, int screenState) throws Exception {
		// Only the down key is used: the menu wraps around, so any of the seven items is reached
		// in at most six steps.
		while (menuIndex() != item)
			step(MGConfig.G_DOWN);
		Emulator.key(MGConfig.G_FIRE);
		assertEquals(screenState, Emulator.getInt(title, "state"));
	}

	static void back() throws Exception {
		Emulator.key(MGConfig.G_RIGHT_SOFT);
		Emulator.waitFor("the menu", () -> Emulator.getInt(title, "state") == 1, 3000);
	}

	@Test
	@Order(1)
	void menuWrapsAroundItsSevenItems() throws Exception {
		assertEquals(0, menuIndex());
		// The pause gives the label time to be drawn before its pixel is sampled.
		Thread.sleep(200);
		int label = Emulator.pixel(120, 210);
		step(MGConfig.G_UP);
		// Up from the first item wraps to the last, index 6.
		assertEquals(6, menuIndex());
		Thread.sleep(200);
		assertNotEquals(label, Emulator.pixel(120, 210), "each item shows its own label");
		step(MGConfig.G_DOWN);
		assertEquals(0, menuIndex());
		step(MGConfig.G_DOWN);
		assertEquals(1, menuIndex());
	}

	@Test
	@Order(2)
	void settingsChangeTheVolumeBySteps() throws Exception {
		open(2, 4);
		// The volume moves in steps of 20: 60 right to 80, then four lefts give 60, 40, 20, 0.
		assertEquals(60, MGCanvas.ps.volume);
		Emulator.key(MGConfig.G_RIGHT);
		assertEquals(80, MGCanvas.ps.volume);
		for (int i = 0; i < 4; i++)
			Emulator.key(MGConfig.G_LEFT);
		assertEquals(0, MGCanvas.ps.volume);
		assertFalse(MGCanvas.ps.isShowSound); // 0 stops the music
		Emulator.key(MGConfig.G_RIGHT);
		// One right from 0 gives 20 and turns the music back on.
		assertTrue(MGCanvas.ps.isShowSound);
		back();
	}

	@Test
	@Order(3)
	void helpAndAboutGoBack() throws Exception {
		open(3, 3);
		back();
		open(4, 5);
		back();
	}

	@Test
	@Order(4)
	void exitCanBeRefused() throws Exception {
		open(6, 6);
		back();
		// Refusing the exit leaves the game running.
		assertTrue(MGCanvas.GAMESTART);
	}

	@Test
	@Order(5)
	void pauseWaitsForAnyKey() throws Exception {
		// The pause is raised the way the platform raises it, not by a key.
		MIDletBridge.getMIDletAccess(Emulator.midlet).pauseApp();
		assertTrue(MGCanvas.pause);
		Emulator.key(MGConfig.G_KEY_NUM1);
		assertFalse(MGCanvas.pause);
		assertEquals(1, Emulator.getInt(title, "state"));
		assertEquals(1, ((java.util.List) Emulator.get(MIDletBridge.class, "players")).size(),
				"the music stopped by the settings and the pause is closed, only the playing one is left");
	}

	@Test
	@Order(6)
	void volumeChangesWhileNoMusicPlays() {
		// From here the volume is 20, as test 2 left it, so the check below expects 40.
		MGCanvas.ps.stopBgMusic(); // as an event's "stop music"
		int volume = MGCanvas.ps.volume;
		MGCanvas.ps.setVolume(true); // as the settings' right key
		assertEquals(volume + 20, MGCanvas.ps.volume);
	}
}

import org.junit.jupiter.api.Test;

class StartTest {
	@Test
	void splashTurnsIntoTheMusicPrompt() throws Exception {
		// 15 seconds covers the splash and MessageShop.initQQ().
		Emulator.start();
		// LOGO follows MessageShop.initQQ() on the splash
		Emulator.waitForState(dsWorld.LOGO, 15000);
	}
}

/*
 * Starts one new game on the sample world and walks its player through it with held keys. Each
 * test runs in a fixed order and starts where the previous one left him, so positions and the map
 * are shared state. The checks read the static fields of the world and canvas, and the drawing
 * tests swap images in the shared image source, putting them back in a finally block.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import MG.Engin.J2ME.MGCanvas;
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGMap;
import MG.Engin.J2ME.MGMathEngin;
import MG.Engin.J2ME.MGPaintEngin;
import MG.Engin.J2ME.MGWorld;
import MG.Engin.J2ME.MapCMK;
import MG.Engin.J2ME.MapDouble;

/** A new game on the sample world: the start, walking, walls, the exits and the tile event. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WorldTest {
	@BeforeAll
	static void start() throws Exception {
		Emulator.newGame();
	}

	@Test
	@Order(1)
	void newGamePutsHimOnMapOneWithHisBagAndSkills() {
		dsWorld world = Emulator.world();
		assertEquals(1, world.mapID);
		assertEquals("花轻扬", MGWorld.ps.name);
		// The start is pixel (64, 400).
		assertEquals(64, (int) MGWorld.ps.X);
		assertEquals(400, (int) MGWorld.ps.Y);
		assertEquals(12, MGWorld.bags.getAllItems().size());
		assertEquals("[54, 58, 59, 63]", MGWorld.ps.getSkill().toString());
		assertEquals(1, MGWorld.getMission().size());
	}

	@Test
	@Order(2)
	void tileEventRunsOnce() throws Exception {
		Emulator.hold(MGConfig.G_RIGHT, "the tile event", () -> MGCanvas.state == MGCanvas.PROCEVENT);
		// Tiles are 16 pixels wide, so column 8 means an X from 128 to 143.
		assertEquals(8, (int) MGWorld.ps.X / 16);
		// Fire is pressed again and again until the event's text is done.
		Emulator.pressUntil(MGConfig.G_FIRE, "the tile event's end", () -> MGCanvas.state == MGCanvas.NOR);
		assertEquals(1, MGCanvas.allMission[3]);
		// Walking over the tile again and back must not start the event a second time, so the
		// state stays NOR.
		Emulator.hold(MGConfig.G_RIGHT, "x 180", () -> MGWorld.ps.X >= 180);
		Emulator.hold(MGConfig.G_LEFT, "x 64", () -> MGWorld.ps.X <= 64);
		assertEquals(MGCanvas.NOR, MGCanvas.state);
	}

	@Test
	@Order(3)
	void wallStopsHim() throws Exception {
		Emulator.holdUntilStill(MGConfig.G_LEFT);
		// The wall stops him somewhere in 28 to 40, depending on his last step.
		assertTrue(MGWorld.ps.X >= 28 && MGWorld.ps.X < 40, "stopped at " + MGWorld.ps.X);
	}

	@Test
	@Order(4)
	void exitLeadsToMapTwoAndBack() throws Exception {
		dsWorld world = Emulator.world();
		Emulator.hold(MGConfig.G_RIGHT, "x 64", () -> MGWorld.ps.X >= 64);
		// Map 1's exit lies straight down from x 64.
		Emulator.hold(MGConfig.G_DOWN, "map 2", () -> world.mapID == 2);
		Emulator.waitForState(MGWorld.RUNLOGIC, 5000);
		assertTrue(MGWorld.getMap().thirdImageIndex != -1, "map 2 draws its far background");
		Emulator.hold(MGConfig.G_UP, "map 1", () -> world.mapID == 1);
		Emulator.waitForState(MGWorld.RUNLOGIC, 5000);
		assertFalse(MGPaintEngin.testAddImageToSource("farbg_1"), "map 2's far background is released with it");
		assertEquals(64, (int) MGWorld.ps.X);
		// He comes back at (64, 422), that is 27 * 16 - 10.
		assertEquals(27 * 16 - 10, (int) MGWorld.ps.Y);
		// The change of maps must not add him to the sprite list twice.
		assertEquals(1, MGWorld.getAllSprite().stream().filter(s -> s == MGWorld.ps).count());
	}

	@Test
	@Order(5)
	void cameraFollowsHim() throws Exception {
		Emulator.hold(MGConfig.G_UP, "the path", () -> MGWorld.ps.Y <= 340);
		Emulator.hold(MGConfig.G_RIGHT, "x 420", () -> MGWorld.ps.X >= 420);
		assertTrue(MGWorld.getMap().X > 0, "the map scrolled");
	}

	@Test
	@Order(6)
	void aSlowShakeDrawsTheMapBetweenItsSteps() {
		MGMap map = MGWorld.getMap();
		// The shake is slow enough that the frame drawn here falls between two of its steps.
		map.varib(0, 4, 3, 1000); // a step every 1000 frames
		try {
			// The image is filled magenta first so any pixel the map draws shows up as a change.
			Image shot = Image.createImage(240, 320);
			Graphics g = shot.getGraphics();
			g.setColor(0xff00ff);
			g.fillRect(0, 0, 240, 320);
			map.drawMap(g);
			int[] pixel = new int[1];
			shot.getRGB(pixel, 0, 1, 120, 8, 1, 1);
			assertTrue((pixel[0] & 0xffffff) != 0xff00ff, "the map is drawn");
		} finally {
			// The shake is turned off even on failure, so it does not carry into later tests.
			map.isvarb = false;
		}
	}

	@Test
	@Order(7)
	void tilesetsTwoTilesWideDrawTheirOwnTiles() {
		// tiles 0-3 in two rows of two, each its own colour; map 1's wall (0, 0) is tile 2, blue
		Image sheet = Image.createImage(32, 32);
		Graphics g = sheet.getGraphics();
		int[] colours = { 0xff0000, 0x00ff00, 0x0000ff, 0xffff00 };
		for (int i = 0; i < 4; i++) {
			g.setColor(colours[i]);
			// Tile i sits at column i % 2, row i / 2: tile 3 gives (16, 16), yellow.
			g.fillRect(i % 2 * 16, i / 2 * 16, 16, 16);
		}
		int index = MGWorld.getMap().sourceImageIndex;
		Image tiles = MGPaintEngin.getImageFromSource(index);
		// The map's own tileset is saved and replaced by the coloured sheet.
		MGPaintEngin.setImageInSource(index, sheet);
		int[] pixel = new int[1];
		try {
			MapCMK map = new MapCMK(1, 1, (byte) 0, (short) 0, (short) 0, 2, 0);
			MGPaintEngin.getImageFromSource(Emulator.getInt(map, "cacheIndex")).getRGB(pixel, 0, 1, 24, 24, 1, 1);
			map.dispose();
			assertEquals(0x0000ff, pixel[0] & 0xffffff, "MapCMK");
			// The sheet is set again so MapDouble starts from the same tileset that MapCMK did.
			MGPaintEngin.setImageInSource(index, sheet);
			MapDouble whole = new MapDouble(1, 1, (byte) 0, (short) 0, (short) 0, 2, 0);
			MGPaintEngin.getImageFromSource(index).getRGB(pixel, 0, 1, 8, 8, 1, 1);
			whole.dispose();
			assertEquals(0x0000ff, pixel[0] & 0xffffff, "MapDouble");
		} finally {
			// The saved tileset goes back, so the map draws as before.
			MGPaintEngin.setImageInSource(index, tiles);
		}
	}

	@Test
	@Order(8)
	void arcTangentsPointTheRightWay() {
		// The engine's arc tangent is approximate, so 0.01 radians of error is allowed.
		assertEquals(Math.atan(2), MGMathEngin.m_atan(2), 0.01);
		assertEquals(Math.atan(-0.5), MGMathEngin.m_atan(-0.5f), 0.01);
		// With a first argument of -1 and a second of 0 the result is -π/2, so the first argument
		// gives the vertical sign.
		assertEquals(-Math.PI / 2, MGMathEngin.arcTan2(-1, 0), 1e-9);
		assertEquals(Math.PI / 2, MGMathEngin.arcTan2(1, 0), 1e-9);
	}

	@Test
	@Order(9)
	void eachFrameMovesHimHisWholeSpeed() throws Exception {
		List<Float> steps = new ArrayList<>();
		float[] last = { MGWorld.ps.X, 0 };
		Emulator.hold(MGConfig.G_LEFT, "x 100", () -> {
			if (MGWorld.ps.X != last[0]) {
				steps.add(last[0] - MGWorld.ps.X);
				// Each change of X is one frame's step; moveSpeed is kept from the last frame that
				// moved.
				last[1] = MGWorld.ps.moveSpeed;
			}
			last[0] = MGWorld.ps.X;
			return last[0] <= 100;
		});
		Collections.sort(steps);
		// The median step after sorting hides the odd short step at the start or end of the walk:
		// steps [2, 4, 4, 4, 4] give index 2, 4.
		assertEquals(last[1], steps.get(steps.size() / 2), 0.01f, "a frame's step at full speed, of " + steps);
	}
}

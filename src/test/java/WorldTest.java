import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import MG.Engin.J2ME.MGCanvas;
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGWorld;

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
		assertEquals(8, (int) MGWorld.ps.X / 16);
		Emulator.pressUntil(MGConfig.G_FIRE, "the tile event's end", () -> MGCanvas.state == MGCanvas.NOR);
		assertEquals(1, MGCanvas.allMission[3]);
		Emulator.hold(MGConfig.G_RIGHT, "x 180", () -> MGWorld.ps.X >= 180);
		Emulator.hold(MGConfig.G_LEFT, "x 64", () -> MGWorld.ps.X <= 64);
		assertEquals(MGCanvas.NOR, MGCanvas.state);
	}

	@Test
	@Order(3)
	void wallStopsHim() throws Exception {
		Emulator.holdUntilStill(MGConfig.G_LEFT);
		assertTrue(MGWorld.ps.X >= 28 && MGWorld.ps.X < 40, "stopped at " + MGWorld.ps.X);
	}

	@Test
	@Order(4)
	void exitLeadsToMapTwoAndBack() throws Exception {
		dsWorld world = Emulator.world();
		Emulator.hold(MGConfig.G_RIGHT, "x 64", () -> MGWorld.ps.X >= 64);
		Emulator.hold(MGConfig.G_DOWN, "map 2", () -> world.mapID == 2);
		Emulator.waitForState(MGWorld.RUNLOGIC, 5000);
		assertTrue(MGWorld.getMap().thirdImageIndex != -1, "map 2 draws its far background");
		Emulator.hold(MGConfig.G_UP, "map 1", () -> world.mapID == 1);
		Emulator.waitForState(MGWorld.RUNLOGIC, 5000);
		assertEquals(64, (int) MGWorld.ps.X);
		assertEquals(27 * 16 - 10, (int) MGWorld.ps.Y);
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
	void eachFrameMovesHimHisWholeSpeed() throws Exception {
		List<Float> steps = new ArrayList<>();
		float[] last = { MGWorld.ps.X, 0 };
		Emulator.hold(MGConfig.G_LEFT, "x 100", () -> {
			if (MGWorld.ps.X != last[0]) {
				steps.add(last[0] - MGWorld.ps.X);
				last[1] = MGWorld.ps.moveSpeed;
			}
			last[0] = MGWorld.ps.X;
			return last[0] <= 100;
		});
		Collections.sort(steps);
		assertEquals(last[1], steps.get(steps.size() / 2), 0.01f, "a frame's step at full speed, of " + steps);
	}
}

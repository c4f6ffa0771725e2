/*
 * Tests the village head's talk in @Order on one new game. Test 1 answers no at the question and
 * checks that nothing was given and that the question will return. Test 2 answers yes and checks
 * each gift: item, equipment, money, 仙元, experience, skills, mission, music and the spawned boy.
 * Test 3 checks that a later talk gives only a line, and test 4 checks the sword's bonus in the
 * game menu's figures. Tests 5 and 6 work without the map: they page and wrap long dialog text,
 * and read an event through a stream that returns one byte per read.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import MG.Engin.J2ME.MGCanvas;
import MG.Engin.J2ME.MGColorStringData;
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGDrawString;
import MG.Engin.J2ME.MGEventInfo;
import MG.Engin.J2ME.MGMission;
import MG.Engin.J2ME.MGPaintEngin;
import MG.Engin.J2ME.MGSprite;
import MG.Engin.J2ME.MGWorld;

/** The village head's talk runs every command a talk can hold, then the chained event. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TalkTest {
	@BeforeAll
	static void toTheVillageHead() throws Exception {
		Emulator.newGame();
		Emulator.walkToPerson(96, 304);
	}

	@Test
	@Order(1)
	void noAtTheQuestionDropsTheRest() throws Exception {
		// The talk is stepped until command 28, the question.
		Emulator.talk("the question", () -> Emulator.command() == 28);
		// RIGHT moves to the second answer before FIRE picks it.
		Emulator.key(MGConfig.G_RIGHT);
		Emulator.key(MGConfig.G_FIRE);
		Emulator.waitFor("the talk's end", () -> MGCanvas.state == MGCanvas.NOR, 3000);
		// 12 items and 100 money show that nothing has been given yet.
		assertEquals(12, MGWorld.bags.getAllItems().size());
		assertEquals(100, Emulator.pro().getMoney());
		assertEquals(0, MGCanvas.allMission[2], "asked again next time");
	}

	@Test
	@Order(2)
	void talkRunsToTheEndAndGivesWhatItSays() throws Exception {
		Emulator.talk("the question", () -> Emulator.command() == 28);
		Emulator.key(MGConfig.G_FIRE);
		// Stops while command 17 runs with the map's isvarb set; more FIRE presses then have to
		// carry the talk past that wait to its end.
		Emulator.pressUntil(MGConfig.G_FIRE, "the shake, held by a wait",
				() -> Emulator.command() == 17 && MGWorld.getMap().isvarb);
		Emulator.pressUntil(MGConfig.G_FIRE, "the talk's end", () -> MGCanvas.state == MGCanvas.NOR);
		assertEquals(13, MGWorld.bags.getAllItems().size()); // 金疮药 added
		assertEquals(1, ((dsSprite) MGWorld.ps).equipment[0].getId()); // 青锋剑 equipped
		// 1300 is the 100 at the start plus the 1200 gift.
		assertEquals(1300, Emulator.pro().getMoney());
		assertEquals(20, Emulator.pro().getExp2());
		assertEquals(100, Emulator.pro().getExp());
		assertEquals("[58, 59, 63, 55]", MGWorld.ps.getSkill().toString(), "剑雨 in place of 剑气");
		assertEquals(1, MGWorld.getMission().size());
		assertEquals(2, ((MGMission) MGWorld.getMission().elementAt(0)).missionId);
		assertEquals("Mainbgm.mid", Emulator.get(MGCanvas.ps, "bgMusicName"), "the town's music again");
		MGSprite boy = null;
		// Searches all sprites for id 9; if there are several, the last match is kept.
		for (int i = 0; i < MGWorld.getAllSprite().size(); i++)
			if (((MGSprite) MGWorld.getAllSprite().elementAt(i)).id == 9)
				boy = (MGSprite) MGWorld.getAllSprite().elementAt(i);
		assertNotNull(boy, "the spawned boy");
		assertEquals("小童", boy.name);
	}

	@Test
	@Order(3)
	void aLaterTalkGivesOnlyAPlainLine() throws Exception {
		Emulator.talk("the line", () -> MGCanvas.state == MGCanvas.PROCEVENT);
		// allMission[2] already reads 1, which selects the plain line instead of the question.
		assertEquals(1, MGCanvas.allMission[2]);
		Emulator.pressUntil(MGConfig.G_FIRE, "the talk's end", () -> MGCanvas.state == MGCanvas.NOR);
		assertEquals(13, MGWorld.bags.getAllItems().size());
		assertEquals(1300, Emulator.pro().getMoney());
		assertEquals("[58, 59, 63, 55]", MGWorld.ps.getSkill().toString());
		assertEquals(1, MGWorld.getMission().size());
	}

	@Test
	@Order(4)
	void hisSwordAddsToHisAttackNotHisMagic() throws Exception {
		// A new String object with the same text, so a name lookup gets an equal but distinct
		// string.
		MGWorld.ps.name = new String(MGWorld.ps.name); // as a map's type-100 entry reads it, from npcInfo
		Emulator.key(MGConfig.G_RIGHT_SOFT); // the game menu builds his figures
		Emulator.waitForState(dsWorld.GAMEMENU, 3000);
		PlayAttribute hero = Emulator.world().allRole[1];
		// The sword adds 10 to getACT_L, while magic matches the player's own values.
		assertEquals(Emulator.pro().getAct_L() + 10, hero.getACT_L());
		assertEquals(Emulator.pro().getMagic_L() + " " + Emulator.pro().getMagic_S(), hero.getMagic_L() + " " + hero.getMagic_S());
		Emulator.pressUntil(MGConfig.G_RIGHT_SOFT, "the map", () -> MGWorld.state == MGWorld.RUNLOGIC);
	}

	@Test
	@Order(5)
	void longTextsStartANewPageAndKeepTheirColouredRunsInLine() {
		Graphics g = Image.createImage(240, 320).getGraphics();
		g.setFont(MGPaintEngin.defaultFont);
		// perLine is how many wide glyphs fit in 220 pixels, measured on one glyph; for example,
		// 12-pixel glyphs give 18.
		int perLine = 220 / g.getFont().charWidth('科'); // a dialog's line is 220 wide
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < perLine * 5; i++)
			text.append('字');
		// a timed dialog, three pages long, turned by its timer
		ShowDailog dialog = new ShowDailog("0·村长·1`3`1`16777215`" + text);
		// Runs and paints up to 1000 frames, until the dialog reports that it is done.
		for (int i = 0; i < 1000 && !dialog.getIsBack(); i++) {
			dialog.Run();
			dialog.Paing(g);
		}
		assertTrue(dialog.getIsBack());
		StringBuffer[] lines = (StringBuffer[]) Emulator.get(Emulator.get(dialog, "textPrinter"), "lines");
		// Each line left on the last page has to fit in 220 pixels.
		for (int i = 0; i < lines.length; i++)
			assertTrue(g.getFont().stringWidth(lines[i].toString()) <= 220, "line " + i + " of the last page: " + lines[i]);
		dialog.Dispose();
		// a coloured run over the end of the first line, then plain text
		MGDrawString printer = new MGDrawString("0`0`1`16777215`" + text.substring(0, perLine - 2) + "·16711680—6·红红红红红红后来", 3, 17,
				false, 230, 10, 0);
		// Paints up to 1000 frames, until the printer reaches state 2.
		for (int i = 0; i < 1000 && printer.state != 2; i++)
			printer.Paint(g);
		lines = (StringBuffer[]) Emulator.get(printer, "lines");
		StringBuffer wrapped = new StringBuffer();
		java.util.Vector colours = (java.util.Vector) Emulator.get(printer, "colorItems");
		// Joins the coloured pieces drawn at y 17 and expects lines[1] to read them followed by
		// the plain text, so the wrapped part of the run stays in line with what follows it.
		for (int i = 0; i < colours.size(); i++)
			if (((MGColorStringData) colours.elementAt(i)).y == 17)
				wrapped.append(((MGColorStringData) colours.elementAt(i)).s);
		assertTrue(wrapped.length() > 0 && lines[1].toString().equals(wrapped + "后来"), lines[1] + " after " + wrapped);
	}

	@Test
	@Order(6)
	void anEventReadABitAtATimeKeepsItsCondition() {
		InputStream file = TalkTest.class.getResourceAsStream("/event/event_4.dat");
		InputStream trickle = new InputStream() { // as a jar's stream may: fewer bytes than asked
			public int read() throws IOException {
				return file.read();
			}

			// InputStream's default bulk read loops on read(), and len is capped at 1, so every
			// bulk read returns at most one byte.
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 1));
			}
		};
		// Event 4's needed mission must still read 2 when every read returns a single byte.
		assertEquals(2, MGEventInfo.getEventInfo((short) 4, new DataInputStream(trickle)).getNeedMission());
	}
}

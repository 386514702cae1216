import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 7, 20 to 23, 8 and 9: the main menu and the screens behind its items, in one session. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	/**
	 * Starts the MIDlet with a JAD whose MIDlet-Version is not the built-in 1.0.0, then goes to
	 * the main menu.
	 */
	@BeforeClass
	public static void launchWithJadAndGoToMenu() throws Exception {
		File dir = Files.createTempDirectory("menutest").toFile();
		dir.deleteOnExit();
		File jad = new File(dir, "cricket.jad");
		jad.deleteOnExit();
		Files.write(jad.toPath(), ("MIDlet-1: Cricket, , Midlet\n" + "MIDlet-Name: Cricket\n"
				+ "MIDlet-Vendor: Cricket\n" + "MIDlet-Version: 2.3.4\n"
				+ "MicroEdition-Profile: MIDP-2.0\n" + "MicroEdition-Configuration: CLDC-1.1\n").getBytes("UTF-8"));
		Phone.toMenu("--propertiesjad", jad.getAbsolutePath());
	}

	/** Moves the menu cursor down to the item, then selects it and waits for the screen at rest. */
	private static void open(int item, int state) {
		for (int i = 0; i < 6 && Phone.menu.cursor != item; i++)
			Phone.press(Phone.DOWN);
		assertEquals(item, Phone.menu.cursor);
		Phone.press(Phone.FIRE);
		Phone.waitIdle(state);
	}

	@Test
	public void a1_upAndDownWrapThroughTheSixItems() {
		assertEquals(6, Phone.menu.items.length);
		Phone.press(Phone.UP);
		assertEquals(5, Phone.menu.cursor);
		Phone.press(Phone.DOWN);
		assertEquals(0, Phone.menu.cursor);
		Phone.press(Phone.DOWN);
		assertEquals(1, Phone.menu.cursor);
	}

	@Test
	public void a2_keysDuringTheWaveAreDropped() {
		Phone.press(Phone.FIRE);
		Phone.waitFor("the wave", () -> Phone.game.viewMode == 3);
		Phone.press(Phone.DOWN);
		// Taken, the DOWN would have moved the cursor to Sound (state 2) instead of Scores.
		Phone.waitIdle(5);
		assertEquals(1, Phone.menu.cursor);
	}

	@Test
	public void a3_highScoresGoBackWithFireOrRightSoftKey() {
		Phone.press(Phone.FIRE);
		Phone.waitIdle(0);
		assertEquals(1, Phone.menu.cursor);
		Phone.press(Phone.FIRE);
		Phone.waitIdle(5);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitIdle(0);
		assertEquals(1, Phone.menu.cursor);
	}

	@Test
	public void a4_soundListStartsAtTheFlagAndFireSetsIt() {
		assertEquals(0, MainCanvas.backFlag[0]);
		open(2, 2);
		assertEquals(0, Phone.menu.cursor);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(1, MainCanvas.backFlag[0]);
		Phone.waitIdle(0);
		assertEquals(2, Phone.menu.cursor);
		// Back in the list the cursor is on "off"; -6 is ignored, -7 acts as FIRE.
		Phone.press(Phone.FIRE);
		Phone.waitIdle(2);
		assertEquals(1, Phone.menu.cursor);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(2, Phone.game.gameState);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitIdle(0);
		assertEquals(1, MainCanvas.backFlag[0]);
	}

	@Test
	public void a5_helpPagesStayWithinTheTextAndGoBack() {
		open(3, 4);
		int last = Phone.menu.lastHelpPage;
		assertTrue("help has more than one page", last > 0);
		Phone.press(Phone.UP);
		assertEquals(0, Phone.menu.page);
		for (int i = 0; i <= last; i++)
			Phone.press(Phone.DOWN);
		assertEquals(last, Phone.menu.page);
		Phone.press(Phone.UP);
		assertEquals(last - 1, Phone.menu.page);
		// -7 is turned into FIRE here, so this is also the FIRE path.
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitIdle(0);
		assertEquals(3, Phone.menu.cursor);
	}

	@Test
	public void a6_aboutShowsTheVersionFromTheJad() {
		open(4, 6);
		assertEquals("2.3.4", Phone.midlet.version);
		TextRecorder g = new TextRecorder();
		Phone.menu.drawAbout(g);
		assertTrue(g.texts.toString(), g.texts.contains(": 2.3.4"));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitIdle(0);
		assertEquals(4, Phone.menu.cursor);
	}

	@Test
	public void a7_gameModeSetsThePlayerSideAndRightSoftGoesBack() {
		open(0, 8);
		Phone.press(Phone.RIGHT);
		assertEquals(0, Phone.menu.cursor);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitState(9);
		assertEquals(1, Phone.game.gameType);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitIdle(8);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitIdle(0);
	}

	@Test
	public void a8_inningsLengthSetsBallsWicketsAndTargetThenStartsPlay() {
		open(0, 8);
		Phone.press(Phone.FIRE);
		Phone.waitState(9);
		assertEquals(0, Phone.game.gameType);
		Phone.press(Phone.UP);
		assertEquals(2, Phone.menu.cursor);
		Phone.press(Phone.FIRE);
		Phone.waitState(14);
		assertEquals(60, Phone.game.ballsPerInnings);
		assertEquals(60, Phone.game.ballsLeft);
		assertEquals(10, Phone.game.wicketsLeft);
		int target = Phone.game.targetScore;
		assertTrue("target " + target, target >= 100 && target <= 140 && target % 10 == 0);
		assertEquals(0, Phone.game.score);
	}

	/** Records the strings a screen draws and ignores everything else it paints. */
	private static class TextRecorder extends Graphics {
		final List<String> texts = new ArrayList<>();

		@Override
		public void drawString(String s, int x, int y, int anchor) {
			texts.add(s);
		}

		@Override
		public void drawImage(Image img, int x, int y, int anchor) {
		}

		@Override
		public void drawLine(int x1, int y1, int x2, int y2) {
		}

		@Override
		public void fillRect(int x, int y, int w, int h) {
		}

		@Override
		public void setClip(int x, int y, int w, int h) {
		}

		@Override
		public void setColor(int rgb) {
		}

		@Override
		public void setFont(Font font) {
		}
	}
}

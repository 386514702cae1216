/*
 * Walks the start-up from launch to the main menu in a single MIDlet that Phone.start launches
 * once. Each test carries on from the state the test before it left, so their names fix the order.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 1 to 6: from the launcher's Start to the main menu, in the order a user meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartupTest {
	@BeforeClass
	public static void launch() {
		Phone.start();
	}

	@Test
	public void a1_startGoesThroughTheAdGateToTheGameThread() {
		assertTrue(VservManager.startMainApp);
		assertNotNull(Phone.menu);
		assertNotNull(Phone.midlet.soundPlayer);
		assertSame(Phone.menu, Phone.game.controller);
		assertTrue(Phone.game.gameThread.isAlive());
		assertEquals("1.0.0", Phone.midlet.version);
	}

	@Test
	public void a2_languageListIgnoresNumbersWithoutALanguage() {
		Phone.waitState(22);
		assertEquals(2, Phone.menu.langCount);
		// With two languages, keys 3 and 9 match no entry, so the prompt stays at state 22.
		Phone.press('3');
		Phone.press('9');
		assertEquals(22, Phone.game.gameState);
	}

	@Test
	public void a3_keyTwoLoadsGermanAndShowsTheLogo() {
		Phone.press('2');
		Phone.waitState(20);
		assertEquals("zurueck", Phone.game.texts[12]);
		assertNotNull(Phone.game.menuImages[0]);
		// Without a key the logo gives way to loading after 3 s.
		Phone.waitState(21);
	}

	@Test
	public void a4_loadingFillsEveryInitialImageThenAsksForSound() {
		Phone.waitState(23);
		// Loading fills slots 0 to 26, and slot 27 is left for later.
		for (int i = 0; i < 27; i++)
			assertNotNull("image " + i, Phone.game.sceneImages[i]);
		assertNull(Phone.game.sceneImages[27]);
		assertEquals("AAA", Phone.game.highScoreNames[4]);
	}

	@Test
	public void a5_soundPromptRightSoftKeyTurnsSoundOff() {
		// FIRE does not answer the sound prompt, so the state stays 23.
		Phone.press(Phone.FIRE);
		assertEquals(23, Phone.game.gameState);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitState(3);
		assertEquals(1, MainCanvas.backFlag[0]);
	}

	@Test
	public void a6_anyKeyOnTheTitleSweepsToTheMainMenu() {
		Phone.waitFor("the title", () -> Phone.game.viewMode == 1);
		Phone.press('7');
		Phone.waitIdle(0);
		assertEquals(0, Phone.menu.cursor);
	}
}

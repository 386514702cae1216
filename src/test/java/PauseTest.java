import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Job 25: the pause menu, reached by -6, by hiding the canvas and by the AMS pause. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {
	/**
	 * Starts a bowling innings (mode 1, 18 balls) and stops at the spin meter (phase 6), which waits
	 * for FIRE and runs at 62 ms a frame, unlike the menus' 125.
	 */
	@BeforeClass
	public static void bowlUntilTheSpinMeter() {
		Phone.toMenu();
		Phone.toScoreboard(1);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the aim cursor", () -> Phone.game.gameState == 13 && Phone.game.phase == 5
				&& Phone.game.step == 0);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the spin meter", () -> Phone.game.phase == 6);
	}

	private static void assertPlayRestored() {
		assertEquals(13, Phone.game.gameState);
		assertEquals(13, Phone.game.returnState);
		assertEquals(62, Phone.game.frameDelay);
		assertEquals(6, Phone.game.phase);
	}

	@Test
	public void a1_leftSoftKeyPausesAndResumeRestoresThePlay() {
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(1, Phone.game.gameState);
		assertEquals(13, Phone.game.pausedState);
		// Help from the pause menu comes back to it (and changes state pair and delay on the way).
		for (int i = 0; i < 3; i++)
			Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(4, Phone.game.gameState);
		assertEquals(125, Phone.game.frameDelay);
		Phone.press(Phone.FIRE);
		assertEquals(1, Phone.game.gameState);
		assertEquals(3, Phone.menu.cursor);
		for (int i = 0; i < 3; i++)
			Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		assertPlayRestored();
		// -7 resumes as well.
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(1, Phone.game.gameState);
		Phone.press(Phone.SOFT_RIGHT);
		assertPlayRestored();
	}

	@Test
	public void a2_hidingTheCanvasOpensThePauseMenu() {
		Phone.game.hideNotify();
		Phone.game.showNotify();
		Phone.waitState(1);
		assertEquals(13, Phone.game.pausedState);
		Phone.press(Phone.SOFT_RIGHT);
		assertPlayRestored();
	}

	/** The emulator's window pauses the MIDlet when minimised and starts it again when restored. */
	@Test
	public void a3_amsPauseAndRestartOpenThePauseMenuAndPlayGoesOn() throws Exception {
		MIDletAccess ams = MIDletBridge.getMIDletAccess(Phone.midlet);
		ams.pauseApp();
		ams.startApp();
		Phone.waitState(1);
		assertEquals(13, Phone.game.pausedState);
		Phone.press(Phone.SOFT_RIGHT);
		assertPlayRestored();
		Phone.press(Phone.FIRE);
		assertEquals(7, Phone.game.phase);
	}

	@Test
	public void a4_mainMenuItemNeedsAConfirm() {
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(1, Phone.game.gameState);
		Phone.press(Phone.UP);
		assertEquals(5, Phone.menu.cursor);
		Phone.press(Phone.FIRE);
		assertTrue(Phone.menu.confirming);
		// While the prompt is open, arrows and FIRE are ignored and -7 cancels.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(5, Phone.menu.cursor);
		assertTrue(Phone.menu.confirming);
		Phone.press(Phone.SOFT_RIGHT);
		assertFalse(Phone.menu.confirming);
		assertEquals(1, Phone.game.gameState);
		Phone.press(Phone.FIRE);
		assertTrue(Phone.menu.confirming);
		Phone.press(Phone.SOFT_LEFT);
		assertFalse(Phone.menu.confirming);
		assertEquals(0, Phone.game.gameState);
	}
}

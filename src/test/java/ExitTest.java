import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Job 26: Exit from the main menu asks first, then stops the game and ends the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExitTest {
	@BeforeClass
	public static void launch() {
		Phone.toMenu();
	}

	@Test
	public void a1_exitAsksAndRightSoftKeyCancels() {
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		assertTrue(Phone.menu.selecting);
		Phone.press(Phone.SOFT_RIGHT);
		assertFalse(Phone.menu.selecting);
		assertTrue(Phone.game.running);
		assertEquals(0, Phone.game.gameState);
	}

	@Test
	public void a2_leftSoftKeyConfirmsAndTheMidletEnds() {
		Phone.press(Phone.FIRE);
		assertTrue(Phone.menu.selecting);
		// Only the press: the loop ends with this frame and never takes the release.
		Phone.hold(Phone.SOFT_LEFT);
		Phone.waitFor("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof Midlet));
		assertFalse(Phone.game.running);
		assertEquals(24, Phone.game.gameState);
		assertNull(Phone.game.sceneImages);
		assertNull(Phone.midlet.gameCanvas);
		try {
			Phone.game.gameThread.join(5000);
		} catch (InterruptedException e) {
		}
		assertFalse(Phone.game.gameThread.isAlive());
	}
}

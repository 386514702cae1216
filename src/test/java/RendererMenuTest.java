import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The renderer join, start-up and menu screens: GameScreen.paint (and the MenuScreen drawing it
 * calls) draws each screen the game reaches on the way to and around the main menu. Each screen
 * is painted from the test thread on a 176x220 image, which throws if the renderer reads a slot
 * or field the engine did not fill. The play screens are in RendererPlayTest.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RendererMenuTest {
	static GameScreen game;

	@BeforeClass
	public static void launch() {
		Phone.start();
		game = Phone.game;
	}

	@Test
	public void a1_startScreensPaint() {
		Phone.waitState(22);
		Phone.paint();
		Phone.press('1');
		Phone.waitState(20);
		Phone.paint();
		Phone.press(Phone.FIRE);
		Phone.waitState(23);
		Phone.paint();
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("the title", () -> game.gameState == 3 && game.viewMode == 1);
		Phone.paint();
		Phone.press(Phone.FIRE);
		Phone.waitIdle(0);
		Phone.paint();
	}

	@Test
	public void a2_menuScreensPaint() {
		// Menu items 1..4: scores (5), sound (2), help (4), about (6); FIRE opens and goes back.
		int[] screens = { 5, 2, 4, 6 };
		for (int state : screens) {
			Phone.press(Phone.DOWN);
			Phone.press(Phone.FIRE);
			Phone.waitIdle(state);
			Phone.paint();
			Phone.press(Phone.FIRE);
			Phone.waitIdle(0);
		}
		for (int i = 0; i < 4; i++)
			Phone.press(Phone.UP);
		assertEquals(0, Phone.menu.cursor);
	}
}

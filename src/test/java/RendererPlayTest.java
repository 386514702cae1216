import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The renderer join, match screens: GameScreen.paint draws the set-up, scoreboard, play, pause
 * and result states from the engine's own fields. Each screen is painted from the test thread
 * on a 176x220 image, which throws if the renderer reads a slot or field the engine did not
 * fill. A full match is played, one ball per innings, bowling first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RendererPlayTest {
	static GameScreen game;

	@BeforeClass
	public static void launch() {
		Phone.toMenu();
		game = Phone.game;
	}

	@Test
	public void a1_matchSetupScreensPaint() {
		Phone.press(Phone.FIRE);
		Phone.waitIdle(8);
		Phone.paint();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitIdle(9);
		Phone.paint();
		Phone.press(Phone.FIRE);
		Phone.waitState(10);
		Phone.paint();
		Phone.press(Phone.FIRE);
		Phone.waitState(11);
		Phone.paint();
		// The coin is rolled on entering 11 and compared with the call on entering 12: call it right.
		Phone.menu.cursor = game.result;
		Phone.waitFor("the toss won", () -> game.gameState == 12 && game.awaitingKey);
		Phone.paint();
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Phone.waitState(13);
		Phone.paint();
		Phone.waitState(16);
	}

	@Test
	public void a2_scoreboardShowsTheLiveTargetRunsBallsAndWickets() {
		Phone.paint();
		assertEquals(9999, game.targetScore);
		// The value column (x >= 107) of each row changes with the field it shows. The shipped
		// glyph sheet is a flat placeholder, so only the number of glyphs shows: the new values
		// have another digit count.
		assertFieldShown("target", 107, 67, () -> game.targetScore = 54, () -> game.targetScore = 9999);
		assertFieldShown("runs", 107, 117, () -> game.score = 37, () -> game.score = 0);
		int balls = game.ballsLeft, wickets = game.wicketsLeft;
		assertFieldShown("balls", 107, 142, () -> game.ballsLeft = 7, () -> game.ballsLeft = balls);
		assertFieldShown("wickets", 107, 167, () -> game.wicketsLeft = 12, () -> game.wicketsLeft = wickets);
	}

	@Test
	public void a3_bothInningsAndTheResultPaintIncludingTheStatusLineAndPause() {
		Set<String> seen = new TreeSet<>();
		Phone.press(Phone.FIRE);
		playOneBallInnings(seen);
		assertEquals(24, game.step);
		Phone.waitState(16);
		Phone.paint();
		Phone.press(Phone.FIRE);
		playOneBallInnings(seen);
		Phone.waitFor("the result", () -> game.gameState >= 17 && game.gameState <= 19);
		Phone.paint();
		assertTrue(seen.toString(), seen.containsAll(Arrays.asList("13/3", "13/5", "13/6", "13/7", "13/25", "1/5",
				"14/3", "14/5", "14/11", "14/25")));
	}

	/** Plays the innings from the board to its end with one ball left, painting all the way. */
	private static void playOneBallInnings(Set<String> seen) {
		Phone.waitFor("play", () -> game.gameState == 13 || game.gameState == 14);
		int play = game.gameState;
		boolean checked = false;
		long end = System.currentTimeMillis() + 45000; // a wide repeats the ball
		while (!(game.phase == 25 && game.step != 0)) {
			assertTrue("innings did not end, phase " + game.phase, System.currentTimeMillis() < end);
			int state = game.gameState, phase = game.phase;
			Phone.paint();
			seen.add(state + "/" + phase);
			if (state == 13 && phase == 5 && game.step == 0) {
				// A wide does not use up the ball, so bowl again until the innings ends.
				if (!checked)
					statusLineAndPause(seen);
				checked = true;
				game.ballsLeft = 1;
				Phone.press(Phone.FIRE);
				Phone.waitFor("the spin meter", () -> game.phase == 6);
				Phone.paint();
				seen.add("13/6");
				Phone.press(Phone.FIRE);
				Phone.waitFor("the pace meter", () -> game.phase == 7);
				Phone.paint();
				seen.add("13/7");
				Phone.press(Phone.FIRE);
			} else if (state == 13 && phase == 9) {
				missTheBall(); // the CPU batsman's rolled press point, moved off the path: no hit, no chase
			} else if (state == 14 && phase >= 5 && phase <= 11) {
				game.ballsLeft = 1;
			}
			Phone.pause(15);
		}
		Phone.paint();
		seen.add(play + "/25");
	}

	/** In the aim phase: the status line shows runs/balls and wickets; -6 pauses, -7 resumes. */
	private static void statusLineAndPause(Set<String> seen) {
		int runs = game.score, balls = game.ballsLeft, wickets = game.wicketsLeft;
		assertFieldShown("status runs", 130, 0, () -> game.score = runs + 11, () -> game.score = runs);
		assertFieldShown("status balls", 130, 0, () -> game.ballsLeft = balls + 11, () -> game.ballsLeft = balls);
		assertFieldShown("status wickets", 98, 0, () -> game.wicketsLeft = wickets + 4, () -> game.wicketsLeft = wickets);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitState(1);
		Phone.paint();
		seen.add("1/" + game.phase);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitState(13);
	}

	private static int[] region(int x, int y) {
		int w = 176 - x, h = 14;
		int[] px = new int[w * h];
		Phone.paint().getRGB(px, 0, w, x, y, w, h);
		return px;
	}

	/**
	 * Paints the region before, with and after a changed field; the game keeps animating, so
	 * the try is repeated until the before and after pictures agree, and then the changed one
	 * must differ.
	 */
	private static void assertFieldShown(String what, int x, int y, Runnable change, Runnable restore) {
		for (int attempt = 0; attempt < 50; attempt++) {
			int[] before = region(x, y);
			change.run();
			int[] changed = region(x, y);
			restore.run();
			int[] after = region(x, y);
			if (Arrays.equals(before, after)) {
				assertFalse(what + " is not drawn from the engine's field", Arrays.equals(before, changed));
				return;
			}
		}
		fail("the screen did not hold still for " + what);
	}
	/** Moves the CPU batsman's rolled press point (private aimIndex, rolled in phase 8) off the path. */
	private static void missTheBall() {
		Phone.setPrivate("aimIndex", (byte) 100);
	}
}

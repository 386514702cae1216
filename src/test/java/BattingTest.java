import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 13: the user bats (mode 0, state 14) and the CPU bowls. Each method bats on from the last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattingTest {
	private static GameScreen g;

	@BeforeClass
	public static void startBatting() {
		Phone.toMenu();
		g = Phone.game;
		Phone.toScoreboard(0);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the first ball", () -> g.gameState == 14 && g.phase == 5 && g.step == 0);
	}

	@Test
	public void a1_aTimedShotOnTheBallsSideScoresRuns() {
		waitPathBuilt();
		if (!hittable()) {
			// The CPU's random aim gave a ball with no batting window, or one whose hit would go
			// into the sea (target type 4, the chase): let it go, and stop the next walk on
			// zone 1 (cursor 0, 2), which has window A for every variant.
			aimCpuAt(0, 2);
			waitPathBuilt();
			assertTrue(hittable());
		}
		int window = g.pathStartA != -1 ? g.pathStartA : g.pathStartB;
		int score = g.score, balls = g.ballsLeft;
		// The window opens three points before its end: press two points before the end.
		Phone.waitFor("the ball to near the window", () -> g.phase == 11 && g.pathIndex >= window - 2);
		Phone.press(sideKey(g.zoneY));
		Phone.waitFor("the shot to be judged", () -> g.matched || (g.phase != 11 && g.phase != 14));
		assertTrue("a timed shot on the ball's side connects", g.matched);
		int runs = g.hitTier;
		assertTrue("runs " + runs, runs == 2 || runs == 4 || runs == 6);
		Phone.waitFor("the next ball", () -> g.phase == 5 && g.step == 0);
		assertEquals(score + runs, g.score);
		assertEquals(balls - 1, g.ballsLeft);
	}

	@Test
	public void a2_onlyTheFirstKeyIsTheShotSoALaterSwingMissesTheStumpsBall() {
		// Zone 2 (cursor 0, 4) is on the stumps for every variant (finish point 13) and has
		// window A.
		aimCpuAt(0, 4);
		waitPathBuilt();
		assertEquals(0, g.zoneX);
		assertEquals(2, g.zoneY);
		int window = g.pathStartA, score = g.score, balls = g.ballsLeft, wickets = g.wicketsLeft;
		Phone.waitFor("the ball in flight", () -> g.phase == 11);
		Phone.press(Phone.FIRE); // no shot
		assertEquals(1, g.aimMode);
		Phone.waitFor("the ball to near the window", () -> g.pathIndex >= window - 2);
		Phone.press(Phone.DOWN); // the right side at the right time, but too late
		assertEquals(1, g.aimMode);
		Phone.waitFor("the ball to hit the stumps", () -> g.phase == 12);
		assertFalse(g.matched);
		assertEquals(9, g.step);
		Phone.waitFor("the next ball", () -> g.phase == 5 && g.step == 0);
		assertEquals("a miss on the stumps costs a wicket", wickets - 1, g.wicketsLeft);
		assertEquals(balls - 1, g.ballsLeft);
		assertEquals(score, g.score);
	}

	/** A window, and a hit that does not start the chase: the type of the window's row. */
	private static boolean hittable() {
		int row = (g.zoneX * 5 + g.zoneY) * 2 + (g.pathStartA != -1 ? 0 : 1);
		return (g.pathStartA != -1 || g.pathStartB != -1) && g.PATH_TABLE[row][3] != 4;
	}

	/**
	 * Sets where the CPU's random walk (phase 5) stops: with no direction it stays put, and a
	 * full move count ends it on the next frame.
	 */
	private static void aimCpuAt(int x, int y) {
		Phone.waitFor("the bowler's aim", () -> g.phase == 5 && g.step == 0);
		betweenFrames();
		assertEquals("the walk is still on", 5, g.phase);
		g.direction = 4;
		g.cursorX = (byte) x;
		g.cursorY = (byte) y;
		g.moveCount = 10;
	}

	/** LEFT plays rows 0 and 1, RIGHT rows 3 and 4, DOWN row 2. */
	private static int sideKey(int row) {
		return row < 2 ? Phone.LEFT : row > 2 ? Phone.RIGHT : Phone.DOWN;
	}

	/** Phase 8 builds the path and loads the window ends; phase 9 or 10 is the run-up. */
	private static void waitPathBuilt() {
		Phone.waitFor("the run-up", () -> g.phase == 9 || g.phase == 10);
	}

	/** Returns early in a frame's sleep, so writes to the engine do not meet its update. */
	private static void betweenFrames() {
		int frame = g.animFrame;
		Phone.waitFor("a frame", () -> g.animFrame != frame);
		Phone.pause(20);
	}
}

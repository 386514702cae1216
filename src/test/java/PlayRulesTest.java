import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 13 to 15: the rules that judge a ball, called on the engine directly. The game is parked on
 * the scoreboard (state 16) after loading, where the game thread only scrolls the seagulls.
 */
public class PlayRulesTest {
	private static GameScreen g;

	@BeforeClass
	public static void loadAGame() {
		Phone.toMenu();
		g = Phone.game;
		Phone.toScoreboard(1);
	}

	@Test
	public void theJudgeScoresByDistanceFromTheWindowCentre() {
		// Window 1000..2000 ms: the offset is |percent into the window - 50|.
		assertEquals("offset 9, type 0", 6, judge(0, 1000, 2000, 1590));
		assertEquals("offset 5, type 2", 6, judge(2, 1000, 2000, 1550));
		assertEquals("offset 5, type 4", 6, judge(4, 1000, 2000, 1450));
		assertEquals("offset 5, type 5", 6, judge(5, 1000, 2000, 1550));
		assertEquals("offset 5, type 1", 4, judge(1, 1000, 2000, 1550));
		assertEquals("offset 5, type 3", 4, judge(3, 1000, 2000, 1550));
		assertEquals("offset 5, type 6", 4, judge(6, 1000, 2000, 1550));
		assertEquals("offset 10", 4, judge(0, 1000, 2000, 1600));
		assertEquals("offset 19", 4, judge(0, 1000, 2000, 1310));
		assertEquals("offset 20", 2, judge(0, 1000, 2000, 1700));
		assertEquals("window start", 2, judge(0, 1000, 2000, 1000));
		assertEquals("window end", 2, judge(0, 1000, 2000, 2000));
		assertEquals("zero-length window", 2, judge(0, 1500, 1500, 1500));
		assertEquals("before the window", -1, judge(0, 1000, 2000, 999));
		assertEquals("after the window", -1, judge(0, 1000, 2000, 2001));
		// Window B is judged the same way, and only the first judgement counts.
		g.timingState = 1;
		g.matched = false;
		g.matchTarget = 1;
		g.timeB0 = 1000;
		g.timeB1 = 2000;
		g.startMs = 1500;
		call("checkTiming", 2);
		assertTrue(g.matched);
		assertEquals(4, g.hitTier);
		g.matched = false;
		call("checkTiming", 2);
		assertFalse("judged once", g.matched);
	}

	@Test
	public void theShotMustBeOnTheSideOfTheBallsRow() {
		// LEFT (aim mode 2) plays rows 0-1, RIGHT (5) rows 3-4, DOWN (6) row 2; a wrong side
		// clears the press time, so the window judge can never match it.
		int[] modes = { 2, 5, 6 };
		for (int row = 0; row < 5; row++)
			for (int mode : modes) {
				boolean onSide = mode == 2 && row < 2 || mode == 5 && row > 2 || mode == 6 && row == 2;
				g.zoneX = 1;
				g.zoneY = (byte) row;
				g.variant = 1;
				g.pathIndex = 5;
				g.aimMode = mode;
				g.matchTarget = -1;
				g.startMs = 1234;
				call("computeTarget");
				assertEquals("mode " + mode + " row " + row, onSide ? 1234 : 0, g.startMs);
				assertTrue("a side key always gives a target type", g.matchTarget > -1);
			}
		// Any other key (mode 1) is no shot: no target, and phase 11 carries on.
		g.aimMode = 1;
		g.matchTarget = -1;
		call("computeTarget");
		assertEquals(-1, g.matchTarget);
	}

	@Test
	public void aBallEndingInAnOuterRowIsAWideAndInAMiddleRowADot() {
		g.pathStartA = -1;
		g.pathStartB = -1;
		g.pathLength = 16;
		for (int row = 0; row < 5; row++) {
			boolean wide = row == 0 || row == 4;
			int balls = g.ballsLeft, score = g.score;
			g.phase = 11;
			g.zoneY = (byte) row;
			g.bonusRound = false;
			g.pathIndex = g.pathLength;
			call("advancePath"); // the ball passes the end of its path unplayed
			if (wide) {
				assertEquals("row " + row, 13, g.phase);
				assertEquals(11, g.step);
				g.step = 0; // the overlay has ended
				call("updateStateMachine");
				assertEquals("a wide is a run", score + 1, g.score);
			} else {
				assertEquals("row " + row + " is a dot ball", 4, g.phase);
			}
			call("updateStateMachine");
			assertEquals(5, g.phase);
			assertEquals("row " + row, wide ? balls : balls - 1, g.ballsLeft);
		}
	}

	/** Runs the window-A judge on a first press; returns the runs, or -1 when it did not match. */
	private static int judge(int type, long start, long end, long press) {
		g.timingState = 1;
		g.matched = false;
		g.hitTier = -1;
		g.matchTarget = (byte) type;
		g.timeA0 = start;
		g.timeA1 = end;
		g.startMs = press;
		call("checkTiming", 1);
		assertEquals(2, g.timingState);
		return g.matched ? g.hitTier : -1;
	}

	private static void call(String name, Object... args) {
		try {
			Class<?>[] types = new Class<?>[args.length];
			for (int i = 0; i < args.length; i++)
				types[i] = int.class;
			Method m = MainCanvas.class.getDeclaredMethod(name, types);
			m.setAccessible(true);
			m.invoke(g, args);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 16, bowling side (choice 2): a CPU hit of target type 4 lands in the sea and the user steers
 * the chaser to catch the runners. The methods follow on from each other.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BowlingChaseTest {
	private static GameScreen g;

	@BeforeClass
	public static void startBowling() {
		Phone.toMenu();
		g = Phone.game;
		Phone.toScoreboard(1);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the first ball", () -> g.phase == 5 && g.step == 0);
	}

	@Test
	public void a1_aHitIntoTheSeaStartsTheChaseAndArrowsSteerTheChaser() {
		// Zone 23 (cursor 8..9, 6..7): window A ends at point 12 for every variant, target type 4.
		Phone.hold(Phone.DOWN);
		Phone.waitFor("the aim cursor", () -> g.cursorX == 9);
		Phone.release(Phone.DOWN);
		Phone.hold(Phone.RIGHT);
		Phone.waitFor("the aim cursor", () -> g.cursorY == 6);
		Phone.release(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the spin meter", () -> g.phase == 6);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the run-up", () -> g.phase == 9);
		assertEquals(23, g.zoneX * 5 + g.zoneY);
		// The batsman's press point, rolled in phase 8 around the window end, is set one point
		// before it, where the jittered press always falls inside the window.
		Phone.setPrivate("aimIndex", (byte) (g.pathStartA - 1));

		Phone.waitFor("the ball to land in the sea", () -> g.gameState == 15);
		assertEquals(2, g.choice);
		Phone.waitFor("the chase", () -> g.miniStep == 4 && g.step == 0);
		assertEquals("one runner against one chaser", 1, g.runnerCount);
		assertEquals(1, g.chaserCount);

		Phone.press(Phone.LEFT);
		assertEquals(1, g.chaserHeading[0]);
		int x = g.chaserX[0];
		Phone.waitFor("the chaser to run left", () -> g.chaserX[0] < x);
		Phone.press(Phone.UP);
		assertEquals(2, g.chaserHeading[0]);
		int y = g.chaserY[0];
		Phone.waitFor("the chaser to run up", () -> g.chaserY[0] < y);
	}

	/**
	 * Issue 7: on the run home (mini step 9), catching the runner that reached the ball counts as
	 * catching them all. When another runner with a higher index is caught in the same frame,
	 * the count used to pass the number of runners, and the round ended as runner home.
	 */
	@Test
	public void a2_catchingTheTrackedRunnerWithAnotherInOneFrameIsACatch() {
		int wickets = g.wicketsLeft, balls = g.ballsLeft;
		betweenChaseFrames();
		assertEquals("still chasing", 4, g.miniStep);
		// The chaser runs right from (60, 80) to (65, 80): a 27 x 19 box. Both runners run right
		// from (71, 85) to (78, 85), inside it whatever their animation frame.
		g.chaserHeading[0] = 0;
		g.chaserX[0] = 60;
		g.chaserY[0] = 80;
		for (int i = 0; i < 2; i++) {
			g.runnerHeading[i] = 0;
			g.runnerX[i] = 71;
			g.runnerY[i] = 85;
			g.hitFlags[i] = -1;
		}
		g.stageCount = 2;
		g.runnerCount = 2;
		g.hitCount = 0;
		g.targetIndex = 0; // runner 0 reached the ball
		g.setMiniStep(9);
		Phone.waitFor("the next frame", () -> g.miniStep != 9 || g.pathIndex != 0);
		Phone.pause(50);
		assertEquals("caught", 6, g.miniStep);
		Phone.waitFor("the next ball", () -> g.gameState == 13 && g.phase == 5 && g.step == 0);
		assertEquals("the CPU loses a wicket", wickets - 1, g.wicketsLeft);
		assertEquals(balls - 1, g.ballsLeft);
	}

	/** Returns early in a chase frame's sleep (mini steps 0 to 4 and 9 tick pathIndex). */
	private static void betweenChaseFrames() {
		int tick = g.pathIndex;
		Phone.waitFor("a chase frame", () -> g.pathIndex != tick);
		Phone.pause(20);
	}

}

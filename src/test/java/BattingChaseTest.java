import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 16, batting side (choice 1): the user's runner fetches the ball from the sea and runs home
 * while the chasers pursue. The methods follow on from each other.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattingChaseTest {
	private static GameScreen g;

	/**
	 * Batting, the CPU's aim decides which ball can be hit into the sea. The game instead enters
	 * the chase through its own phase 17 (a four into the sea, updateEdgeB), armed while it waits
	 * on the scoreboard.
	 */
	@BeforeClass
	public static void hitAFourIntoTheSea() {
		Phone.toMenu();
		g = Phone.game;
		Phone.toScoreboard(0);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the first ball", () -> g.gameState == 14 && g.phase == 5 && g.step == 0);
		Phone.press(Phone.STAR); // scoreboard: the game thread only scrolls the seagulls
		Phone.waitState(16);
		g.matchTarget = 4;
		g.hitTier = 4;
		g.choice = 1; // what phase 17 sets when entered from state 14
		g.setPhase(17);
		Phone.press(Phone.FIRE);
	}

	@Test
	public void a1_theRunnerIsSteeredWithTheArrows() {
		Phone.waitFor("the chase", () -> g.gameState == 15 && g.miniStep == 3 && g.step == 0);
		assertEquals("one runner", 1, g.runnerCount);
		assertEquals("one chaser", 1, g.chaserCount);
		Phone.press(Phone.RIGHT);
		assertEquals(0, g.runnerHeading[0]);
		int x = g.runnerX[0];
		Phone.waitFor("the runner to run right", () -> g.runnerX[0] > x);
		Phone.press(Phone.DOWN);
		assertEquals(3, g.runnerHeading[0]);
		Phone.press(Phone.UP);
		assertEquals(2, g.runnerHeading[0]);
		int y = g.runnerY[0];
		Phone.waitFor("the runner to run up", () -> g.runnerY[0] < y);
	}

	@Test
	public void a2_reachingTheBallAndThenTheBoxIsAWicketBack() {
		int wickets = g.wicketsLeft;
		// Luck out of the way: the chaser and the runner stop moving, and the chaser is parked
		// across the field from the ball.
		Phone.setPrivate("chaserSpeed", 0);
		g.chaserX[0] = g.ballX < 88 ? 140 : 5;
		g.chaserY[0] = g.ballY < 110 ? 190 : 5;
		Phone.setPrivate("stepSize", 0);
		// Runner heading up (x shift 0..4) 7 px right of and 5 px above the ball's box
		// (x + 0..5, 15..22 wide, 7 high).
		g.runnerX[0] = g.ballX + 7;
		g.runnerY[0] = g.ballY - 5;
		Phone.waitFor("the ball to be reached", () -> g.miniStep == 5);
		// The run home (step 8) ends on reaching the box at (15, 202), 33 x 8.
		g.runnerX[0] = 20;
		g.runnerY[0] = 190;
		Phone.waitFor("the runner home", () -> g.miniStep == 7 || g.miniStep == 10);
		Phone.waitFor("the next ball", () -> g.gameState == 14 && g.phase == 5 && g.step == 0);
		assertEquals("home wins a wicket back", wickets + 1, g.wicketsLeft);
	}

}

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 12: the user bowls (mode 1, state 13) and the CPU bats. Each method bowls on from the last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BowlingTest {
	private static GameScreen g;

	@BeforeClass
	public static void startBowling() {
		Phone.toMenu();
		g = Phone.game;
		Phone.toScoreboard(1);
		Phone.press(Phone.FIRE);
		waitNextBall();
		assertEquals(13, g.gameState);
	}

	@Test
	public void a1_arrowsMoveTheAimCursorOneCellPerFrameUntilReleased() {
		assertEquals(5, g.cursorX);
		assertEquals(5, g.cursorY);
		List<Integer> seen = new ArrayList<>();
		seen.add((int) g.cursorY);
		Phone.hold(Phone.RIGHT);
		Phone.waitFor("the cursor to reach the edge", () -> {
			if (g.cursorY != seen.get(seen.size() - 1))
				seen.add((int) g.cursorY);
			return g.cursorY == 9;
		});
		Phone.pause(400); // three more frames with the key held
		assertEquals("one cell per frame", Arrays.asList(5, 6, 7, 8, 9), seen);
		assertEquals("clamped at 9", 9, g.cursorY);
		assertEquals(5, g.cursorX);
		Phone.release(Phone.RIGHT);

		Phone.hold(Phone.UP);
		Phone.waitFor("the cursor to move up", () -> g.cursorX <= 3);
		Phone.release(Phone.UP);
		int stopped = g.cursorX;
		Phone.pause(400);
		assertEquals("the release stops the cursor", stopped, g.cursorX);
		assertTrue(stopped > 0);
	}

	@Test
	public void a2_spinAndPaceAreFixedByFireAndTheBallRunsToTheAimedZone() {
		// Zone 0 (cursor 0..1, 0..1) has no batting window, so the CPU cannot hit it: a wide.
		steer(Phone.UP, () -> g.cursorX == 0);
		steer(Phone.LEFT, () -> g.cursorY == 0);
		Phone.press(Phone.FIRE);
		waitPhase(6);
		Phone.press(Phone.FIRE);
		int spin = g.bobPhase;
		assertEquals(7, g.phase);
		Phone.press(Phone.FIRE);
		int pace = g.swayCount;
		waitPhase(9);
		assertEquals(0, g.zoneX);
		assertEquals(0, g.zoneY);
		assertEquals("the spin meter picks the variant", spin / 5, g.variant);
		assertEquals("the pace meter picks the tier", pace / 7 + 3, g.levelTier);

		int score = g.score, balls = g.ballsLeft, wickets = g.wicketsLeft;
		List<String> track = new ArrayList<>();
		Phone.waitFor("the ball to end as a wide", () -> {
			String at = g.ballX + "," + g.ballY;
			if (g.phase >= 9 && g.phase <= 14 && (track.isEmpty() || !track.get(track.size() - 1).equals(at)))
				track.add(at);
			return g.phase == 13;
		});
		assertTrue("run-up start " + track, track.contains("54,110"));
		assertTrue("pitches in zone 0 " + track, track.contains("58,56"));
		assertEquals(11, g.step);
		waitNextBall();
		assertEquals("a wide is one run", score + 1, g.score);
		assertEquals("a wide does not use a ball", balls, g.ballsLeft);
		assertEquals(wickets, g.wicketsLeft);
	}

	@Test
	public void a3_theCpuBatsmanHitsABallWhoseWindowItReaches() {
		// Zone 3 (cursor 0..1, 6..7) has window A for every variant.
		steer(Phone.UP, () -> g.cursorX == 0);
		steer(Phone.RIGHT, () -> g.cursorY == 6);
		Phone.press(Phone.FIRE);
		waitPhase(6);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		waitPhase(9);
		assertEquals(0, g.zoneX);
		assertEquals(3, g.zoneY);
		// The batsman's press point was rolled in phase 8 within two points of the window end;
		// one point before it the jittered press always falls inside the window.
		Phone.setPrivate("aimIndex", (byte) (g.pathStartA - 1));
		int score = g.score, balls = g.ballsLeft;
		Phone.waitFor("the CPU's shot to connect", () -> g.matched);
		int runs = g.hitTier;
		assertTrue("runs " + runs, runs == 2 || runs == 4 || runs == 6);
		waitNextBall();
		assertEquals(score + runs, g.score);
		assertEquals("the next ball has one ball less", balls - 1, g.ballsLeft);
	}

	/** Holds a key until the cursor meets the condition; the release lands one frame later. */
	private static void steer(int key, java.util.function.BooleanSupplier until) {
		Phone.hold(key);
		Phone.waitFor("the aim cursor", until);
		Phone.release(key);
	}

	private static void waitPhase(int phase) {
		Phone.waitFor("phase " + phase, () -> g.phase == phase);
	}

	private static void waitNextBall() {
		Phone.waitFor("the next ball", () -> g.phase == 5 && g.step == 0);
	}

}

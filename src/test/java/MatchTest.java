import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 10, 11, 24, 17 and 18: a full match (mode 2, 18 balls) from the coin toss through the
 * innings swap to a won result, then a toss the user loses. ScoresTest covers the other results.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest {
	static GameScreen game;
	static MenuScreen menu;

	@BeforeClass
	public static void launch() {
		Phone.toMenu();
		game = Phone.game;
		menu = Phone.menu;
	}

	/** Main menu -> Play -> full match -> 18 balls: the coin toss, state 10. */
	private static void openCoinToss() {
		Phone.press(Phone.FIRE);
		Phone.waitIdle(8);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitIdle(9);
		Phone.press(Phone.FIRE);
		Phone.waitState(10);
	}

	/** Phone.waitFor with a longer limit, for a ball played out by the engine. */
	private static void waitLong(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 40000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what + " (state " + game.gameState + ", phase " + game.phase
						+ ", step " + game.step + ")");
			Phone.pause(10);
		}
	}

	@Test
	public void a1_coinTossWonLetsTheUserChooseToBowl() {
		openCoinToss();
		assertEquals(9999, game.score);
		assertEquals(9999, game.targetScore);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(9, game.gameState);
		Phone.press(Phone.FIRE);
		assertEquals(10, game.gameState);
		Phone.press(Phone.RIGHT);
		assertEquals(1, menu.cursor);
		Phone.press(Phone.LEFT);
		assertEquals(0, menu.cursor);
		Phone.press(Phone.FIRE);
		assertEquals(11, game.gameState);
		// The coin side is rolled on entering 11; the flip does not touch the call, so the call
		// is set to the coin's side here: the toss is won.
		menu.cursor = game.result;
		Phone.waitState(12);
		assertTrue(game.awaitingKey);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		assertEquals(13, game.gameState);
		assertEquals(1, game.phase);
	}

	@Test
	public void a2_preparationLoadsTheGameThenShowsTheScoreboard() {
		Phone.waitState(16);
		assertEquals(13, game.returnState);
		for (int i = 27; i < 75; i++)
			assertNotNull("image " + i, game.sceneImages[i]);
		for (byte[] table : new byte[][] { game.ballCommonSpin, game.ballLSpin, game.ballNoSpin, game.ballOSpin, game.shadowCommonSpin, game.shadowLSpin,
				game.shadowNoSpin, game.shadowOSpin })
			assertNotNull(table);
		assertEquals(0, game.score);
		assertEquals(9999, game.targetScore);
		assertEquals(18, game.ballsLeft);
		assertEquals(3, game.wicketsLeft);
		Phone.press(Phone.FIRE);
		assertEquals(13, game.gameState);
		Phone.waitFor("the user's aim", () -> game.phase == 5 && game.step == 0);
	}

	@Test
	public void a3_starOpensTheScoreboardAndFireGoesStraightBack() {
		int delay = game.frameDelay;
		Phone.press(Phone.STAR);
		assertEquals(16, game.gameState);
		assertEquals(41, game.frameDelay);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.UP);
		assertEquals(16, game.gameState);
		Phone.press(Phone.FIRE);
		assertEquals(13, game.gameState);
		assertEquals(delay, game.frameDelay);
		assertEquals(5, game.phase);
	}

	@Test
	public void a4_lastBallOfTheFirstInningsSetsTheTargetAndSwapsSides() {
		// The engine waits in phase 5 for the aim; only phase 4 writes ballsLeft. The aim stays
		// at the centre zone, where the CPU's ball is neither a wide nor a chase.
		game.ballsLeft = 1;
		Phone.press(Phone.FIRE);
		Phone.waitFor("the spin meter", () -> game.phase == 6);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the pace meter", () -> game.phase == 7);
		Phone.press(Phone.FIRE);
		waitLong("the end of the innings", () -> game.phase == 25);
		int runs = game.score;
		assertEquals(24, game.step);
		waitLong("the second innings", () -> game.gameState == 16);
		assertEquals(14, game.returnState);
		assertEquals(runs, game.targetScore);
		assertEquals(0, game.score);
		assertEquals(18, game.ballsLeft);
		assertEquals(3, game.wicketsLeft);
	}

	@Test
	public void a5_winningTheChaseShowsYouWonAndMinusSevenLeavesForTheMenu() {
		// In the scoreboard the play loop is idle. With no balls left, phase 4 ends the innings at
		// once; the runs are set during the match-over overlay, before phase 25 compares them.
		game.ballsLeft = 0;
		Phone.press(Phone.FIRE);
		Phone.waitFor("the match-over overlay", () -> game.phase == 25 && game.step == 23);
		game.score = game.targetScore + 1;
		Phone.waitState(17);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.UP);
		assertEquals(17, game.gameState);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(0, game.gameState);
		assertEquals(9999, game.score);
		assertEquals(9999, game.targetScore);
	}

	@Test
	public void a6_lostTossLeavesTheChoiceToTheCpu() {
		Phone.waitIdle(0);
		openCoinToss();
		Phone.press(Phone.FIRE);
		menu.cursor = 1 - game.result;
		Phone.waitState(12);
		assertFalse(game.awaitingKey);
		Phone.waitFor("the CPU's choice", () -> game.gameState == 13 || game.gameState == 14);
		assertEquals(0, game.score);
		assertEquals(9999, game.targetScore);
	}
}

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 18 and 19: the results of a bat-and-chase game (mode 0, 18 balls), replayed with -6, and
 * what each result writes to the high-score table and its record store.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoresTest {
	static GameScreen game;

	@BeforeClass
	public static void launch() {
		Phone.toMenu();
		game = Phone.game;
		Phone.toScoreboard(0);
	}

	/**
	 * From the scoreboard (state 16, where the play loop is idle) starts an innings with no balls
	 * left, so phase 4 ends it at once; during the match-over overlay, before phase 25 compares,
	 * sets the runs, then waits for the result state.
	 */
	private static void endInningsWith(int runs, int resultState) {
		assertEquals(16, game.gameState);
		game.ballsLeft = 0;
		Phone.press(Phone.FIRE);
		Phone.waitFor("the match-over overlay", () -> game.phase == 25 && game.step == 23);
		game.score = runs;
		Phone.waitState(resultState);
	}

	private static String storedScores() throws Exception {
		RecordStore store = RecordStore.openRecordStore("score", false);
		try {
			assertEquals(1, store.getNumRecords());
			return new String(store.getRecord(1));
		} finally {
			store.closeRecordStore();
		}
	}

	/** -6 on a result screen replays the same innings, with the same target, from the scoreboard. */
	private static void replay(int target) {
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitState(16);
		assertEquals(14, game.returnState);
		assertEquals(0, game.score);
		assertEquals(target, game.targetScore);
		assertEquals(18, game.ballsLeft);
		assertEquals(3, game.wicketsLeft);
	}

	@Test
	public void a1_aWinIsSavedAsYouAndReadBackFromTheStore() throws Exception {
		assertEquals("AAA&0&AAA&0&AAA&0&AAA&0&AAA&0&", storedScores());
		endInningsWith(77, 17);
		assertEquals("You", game.highScoreNames[0]);
		assertEquals(77, game.highScores[0]);
		assertEquals("You&77&AAA&0&AAA&0&AAA&0&AAA&0&", storedScores());
		for (int i = 0; i < 5; i++) {
			game.highScoreNames[i] = null;
			game.highScores[i] = -1;
		}
		// What timer task 0 does at start-up.
		MenuScreen.loadScoresFor(Phone.menu);
		assertEquals("You", game.highScoreNames[0]);
		assertEquals(77, game.highScores[0]);
		assertEquals("AAA", game.highScoreNames[4]);
		assertEquals(0, game.highScores[4]);
	}

	@Test
	public void a2_aCpuWinIsSavedAsAiWithTheTargetAndATieSavesNothing() throws Exception {
		int target = game.targetScore;
		replay(target);
		endInningsWith(target - 1, 18);
		assertEquals("AI ", game.highScoreNames[1]);
		assertEquals(target, game.highScores[1]);
		String saved = "You&77&AI &" + target + "&AAA&0&AAA&0&AAA&0&";
		assertEquals(saved, storedScores());
		replay(target);
		endInningsWith(target, 19);
		assertEquals(saved, storedScores());
		assertEquals("AAA", game.highScoreNames[2]);
	}
}

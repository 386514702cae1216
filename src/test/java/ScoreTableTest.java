/*
 * Starts the MIDlet once in the emulator's in-memory record store and parks it at the language
 * prompt; the tests then run in name order and share both the screen and the "score" store. The
 * first test checks that no store exists, then walks on to the sound prompt so that loading seeds
 * the table and writes the record. The next two change the table in place through insertScore,
 * saveScoresFor and loadScoresFor, and compare the arrays with the record that stored() reads
 * back.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 19, the high-score table: seeding of the empty RMS store at loading, insertion order,
 * names, and the "name&score&" x5 record and its round trip.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoreTableTest {
	static GameScreen game;

	@BeforeClass
	public static void launch() {
		Phone.start();
		game = Phone.game;
		Phone.waitState(22);
	}

	@Test
	public void a1_loadingSeedsAnEmptyStoreWithFiveAAA() throws Exception {
		String[] stores = RecordStore.listRecordStores();
		// listRecordStores may give null when there are no stores at all, so both null and a list
		// without "score" count as empty.
		assertTrue(stores == null || !java.util.Arrays.asList(stores).contains("score"));
		Phone.press('1');
		Phone.waitState(20);
		Phone.press(Phone.FIRE);
		Phone.waitState(23);
		// The table is filled after the sound prompt appears, so the test polls the last name slot
		// instead of trusting state 23.
		Phone.waitFor("the scores", () -> game.highScoreNames[4] != null);
		assertArrayEquals(new String[] { "AAA", "AAA", "AAA", "AAA", "AAA" }, game.highScoreNames);
		assertArrayEquals(new int[5], game.highScores);
		assertEquals("AAA&0&AAA&0&AAA&0&AAA&0&AAA&0&", stored());
	}

	@Test
	public void a2_insertKeepsTheTableSortedAndDropsScoresNotAboveTheFifth() throws Exception {
		// The game waits for the sound prompt (state 23) and does not touch the table.
		setTable(50, 40, 30, 20, 10);
		// Trace: 35 lands between 40 and 30, pushing out 10, and 60 then goes on top, pushing out
		// 20; code 17 gives "You" and 18 gives "AI ".
		Phone.menu.insertScore(17, 35);
		Phone.menu.insertScore(18, 60);
		assertArrayEquals(new String[] { "AI ", "AAA", "AAA", "You", "AAA" }, game.highScoreNames);
		assertArrayEquals(new int[] { 60, 50, 40, 35, 30 }, game.highScores);
		assertEquals("AI &60&AAA&50&AAA&40&You&35&AAA&30&", stored());

		Phone.menu.insertScore(17, 30); // equal to the 5th: off the table, nothing saved
		assertArrayEquals(new int[] { 60, 50, 40, 35, 30 }, game.highScores);
		assertEquals("AAA", game.highScoreNames[4]);
		assertEquals("AI &60&AAA&50&AAA&40&You&35&AAA&30&", stored());
	}

	@Test
	public void a3_savedRecordLoadsBackIntoTheTable() throws Exception {
		game.highScoreNames = new String[] { "You", "AI ", "You", "AAA", "AI " };
		game.highScores = new int[] { 32767, 205, 17, 3, 0 };
		MenuScreen.saveScoresFor(Phone.menu);
		assertEquals("You&32767&AI &205&You&17&AAA&3&AI &0&", stored());

		game.highScoreNames = new String[5];
		game.highScores = new int[5];
		MenuScreen.loadScoresFor(Phone.menu);
		assertArrayEquals(new String[] { "You", "AI ", "You", "AAA", "AI " }, game.highScoreNames);
		assertArrayEquals(new int[] { 32767, 205, 17, 3, 0 }, game.highScores);
	}

	/**
	 * Needs at least five scores and overwrites the table's own arrays, so the engine sees the
	 * change at once.
	 */
	private static void setTable(int... scores) {
		for (int i = 0; i < 5; i++) {
			game.highScoreNames[i] = "AAA";
			game.highScores[i] = scores[i];
		}
	}

	/**
	 * Opens without creating, so it throws if nothing has been saved, and it requires a single
	 * record, id 1.
	 */
	private static String stored() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("score", false);
		try {
			assertEquals(1, rs.getNumRecords());
			return new String(rs.getRecord(1));
		} finally {
			rs.closeRecordStore();
		}
	}
}

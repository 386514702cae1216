/*
 * Plays MIDI clips one at a time, each addressed by an index into parallel arrays of resource
 * names and players. loadSound must run for an index before playSound uses it. playSound acts only
 * when GameScreen.backFlag[0] is 0, and it stops and frees the current clip before starting the
 * new one.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundPlayer {
	public Midlet midlet;
	private GameScreen gameCanvas;
	private MenuScreen gameLogic;
	private Player[] players = new Player[11];
	public int currentIndex;
	private String[] resourceNames = new String[] { "title", "seawave", "4runs",
			"6runs", "lose", "win", "seagulls", "windowcrash", "wicketsbreaking",
			"towerhit", "ballhit" };
	private boolean enabled = true;

	public SoundPlayer(Midlet midlet) {
		this.midlet = midlet;
	}

	/**
	 * Call only after Midlet has assigned gameLogic and gameCanvas, or the copies stay null.
	 */
	public void bindReferences() {
		gameLogic = midlet.gameLogic;
		gameCanvas = midlet.gameCanvas;
	}

	public void loadSound(int index) {
		try {
			InputStream inputStream = getClass().getResourceAsStream(
					"/" + resourceNames[index] + ".mid");
			// A missing resource leaves the slot null; playing it later throws a
			// NullPointerException that is caught and printed.
			if (inputStream == null)
				return;

			players[index] = Manager.createPlayer(inputStream, "audio/midi");
			if (index == 0) {
				// The title track is set to loop up to 50 times; playSound sets the count of each play.
				players[index].setLoopCount(50);
			}
		} catch (Exception e) {
			System.out.println("inside load sound " + e);
		}
	}

	public void playSound(int index, int loopCount) {
		// backFlag[0] == 0 means sound is switched on
		if (GameScreen.backFlag[0] == 0) {
			stopSound();
			currentIndex = index;

			try {
				enabled = false;
				// Raises the player to PREFETCHED from whatever earlier state it is in;
				// setLoopCount is illegal on a started player, which is why stopSound runs first.
				if (players[index].getState() == Player.UNREALIZED) {
					players[index].realize();
					players[index].prefetch();
				} else if (players[index].getState() == Player.REALIZED) {
					players[index].prefetch();
				}
				players[index].setLoopCount(loopCount);
				players[index].start();
			} catch (Exception e) {
				System.out.println("inside play sound " + e);
			}
		}
	}

	public void stopSound() {
		try {
			// Stopping and deallocating drop the player back to REALIZED, so the next play
			// prefetches it again.
			if (players[currentIndex].getState() == Player.STARTED) {
				players[currentIndex].stop();
				players[currentIndex].deallocate();
			} else if (players[currentIndex].getState() == Player.PREFETCHED) {
				players[currentIndex].deallocate();
			}
		} catch (Exception e) {
			System.out.println("inside stop sound " + e);
		}
	}
}

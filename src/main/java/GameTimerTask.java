/*
 * Timer job for score storage: action 0 loads scores and re-lays the menu lines, action 1 saves
 * them, any other value does nothing.
 */
import java.util.TimerTask;

public class GameTimerTask extends TimerTask {
	private final int action;
	private final MenuScreen screen;

	public GameTimerTask(MenuScreen screen, int action) {
		this.screen = screen;
		this.action = action;
	}

	public void run() {
		if (action == 0) {
			MenuScreen.loadScoresFor(screen);
			screen.layoutLines();
		}
		else if (action == 1) {
			MenuScreen.saveScoresFor(screen);
		}
	}
}

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless phone, in this JVM, and drives its canvas with
 * the key codes the emulator sends. Each test class gets a JVM of its own (see pom.xml).
 */
public class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, STAR = 42;

	public static Midlet midlet;
	public static GameScreen game;
	public static MenuScreen menu;

	/**
	 * Launches the MIDlet as the phone does: startApp goes through the ad stand-in. Options such
	 * as "--propertiesjad", file go to the emulator before the MIDlet's class name.
	 */
	public static void start(String... options) {
		String[] args = new String[options.length + 5];
		System.arraycopy(new String[] { "--rms", "memory", "--appclassloader", "system" }, 0, args, 0, 4);
		System.arraycopy(options, 0, args, 4, options.length);
		args[args.length - 1] = "Midlet";
		Thread host = new Thread(() -> Headless.main(args));
		host.setDaemon(true);
		host.start();
		waitFor("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() instanceof Midlet
				&& ((Midlet) MIDletBridge.getCurrentMIDlet()).gameCanvas != null
				&& ((Midlet) MIDletBridge.getCurrentMIDlet()).gameCanvas.running);
		midlet = (Midlet) MIDletBridge.getCurrentMIDlet();
		game = midlet.gameCanvas;
		menu = midlet.gameLogic;
	}

	/** Starts the MIDlet, picks English, skips the logo, turns sound on and leaves the title. */
	public static void toMenu(String... options) {
		start(options);
		waitState(22);
		press('1');
		waitState(20);
		press(FIRE);
		waitState(23);
		press(SOFT_LEFT);
		waitFor("the title", () -> game.gameState == 3 && game.viewMode == 1);
		press(FIRE);
		waitIdle(0);
	}

	/** From the main menu at rest: Play, game mode (0 batting, 1 bowling), 18 balls, scoreboard. */
	public static void toScoreboard(int mode) {
		press(FIRE);
		waitIdle(8);
		for (int i = 0; i < mode; i++)
			press(DOWN);
		press(FIRE);
		waitIdle(9);
		press(FIRE);
		waitState(16);
	}

	/** Paints the canvas on a 176x220 image, as the phone would; throws if a screen cannot be drawn. */
	public static Image paint() {
		Image image = Image.createImage(176, 220);
		game.paint(image.getGraphics());
		return image;
	}

	/** Sets one of the engine's private fields. */
	public static void setPrivate(String name, Object value) {
		try {
			java.lang.reflect.Field f = MainCanvas.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(game, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what + " (state " + game.gameState + ", phase "
						+ game.phase + ", step " + game.step + ", hidden " + game.hidden + ")");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
	}

	public static void waitState(int state) {
		waitFor("state " + state, () -> game.gameState == state);
	}

	/** Waits for a menu state whose panel transition has ended, so it takes keys again. */
	public static void waitIdle(int state) {
		waitFor("state " + state + " at rest", () -> game.gameState == state && game.viewMode == 0);
	}

	/** Presses and releases a key, each handled by the game thread before it returns. */
	public static void press(int key) {
		hold(key);
		release(key);
	}

	public static void hold(int key) {
		game.keyPressed(key);
		waitFor("key " + key + " to be taken", () -> !game.keyPending);
	}

	public static void release(int key) {
		game.keyReleased(key);
		waitFor("key " + key + " to be released", () -> !game.keyReleasedPending);
	}

	public static void pause(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}

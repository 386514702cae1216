// Stand-in for the VservManager ad SDK, which can't be had here. It shows no ad: the start
// "ad" starts the game at once and the end "ad" ends the MIDlet.
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {
	public static boolean startMainApp = false;
	private final MIDlet midlet;

	public VservManager(MIDlet midlet, Hashtable config) {
		this.midlet = midlet;
	}

	public void showAtStart() {
		if (startMainApp)
			return;
		startMainApp = true;
		Midlet m = (Midlet) midlet;
		m.constructorMainApp();
		m.startMainApp();
	}

	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}

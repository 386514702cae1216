/*
 * Splits the MIDlet's life into an advertising phase and a game phase, chosen by the static
 * VservManager.startMainApp flag. Until that flag is set, startApp builds a start-ad configuration
 * table once and hands it to VservManager.showAtStart, and pauseApp does nothing. Once it is set,
 * startApp launches or resumes the game, building the canvas, menu and sound objects on the first
 * run. Teardown stops the canvas, drops the game references and shows an end ad once.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {
	public GameScreen gameCanvas;
	public SoundPlayer soundPlayer;
	public MenuScreen gameLogic;
	public String version;
	public void startMainApp() {
		try {
			// When the descriptor lacks MIDlet-Version the previous version value is kept; any
			// exception during setup is caught and ignored.
			String retrievedVersion = getAppProperty("MIDlet-Version");
			if (retrievedVersion != null) {
				version = retrievedVersion;
			}
			// First start builds everything; later resumes only put the existing canvas back on
			// screen when another displayable is current.
			if (gameCanvas == null) {
				gameCanvas = new GameScreen(this);
				gameLogic = new MenuScreen(this);
				soundPlayer = new SoundPlayer(this);
				// Binding waits until all three objects exist, because SoundPlayer.bindReferences
				// copies midlet.gameLogic and midlet.gameCanvas and would otherwise capture nulls.
				gameCanvas.bindView();								
				soundPlayer.bindReferences();
				Display.getDisplay(this).setCurrent(gameCanvas);
				gameCanvas.startThread();
			} else if (Display.getDisplay(this).getCurrent() != gameCanvas) {
				Display.getDisplay(this).setCurrent(gameCanvas);
			}
		} catch (Exception e) {
		}
	}

	public void pauseMainApp() {
		if (gameCanvas != null)
			gameCanvas.handleHide();
		notifyPaused();
	}

	public void destroyApp(boolean unconditional) {
		// showEndAd nulls gameCanvas, so a repeated destroy call, such as quit after the
		// platform's own destroy, does nothing.
		if (gameCanvas != null) {
			gameCanvas.running = false;
			gameCanvas.releaseResources(true);
			
			showEndAd();
		}		
	}
	
	public void quit() {
		destroyApp(true);
	}

	public void showEndAd()
	{
		gameLogic = null;
		soundPlayer = null;
		gameCanvas = null;
		
		vservMidlet = this;
		
		// The flag is never cleared, so the end ad is configured and shown at most once per class
		// load.
		if(isEndInstanceRunning)
		{
			return;
		}
		isEndInstanceRunning = true;
		
		//name Value pairs for configuring static Advertisement
		
		configHashTable = new Hashtable();
		configHashTable.put("staticAdOnlyOnFailure","false");
		configHashTable.put("zoneId","YOUR_ZONE_ID");
		configHashTable.put("viewMandatory","true");
		configHashTable.put("staticAdResource","Your_Resource_Name.Extention");
		//supported screens layout format : WidthxHeight
		configHashTable.put("supportedScreens","352x288|300x250|216x162|168x126|120x90");
		configHashTable.put("staticAdPosition","0");				
		configHashTable.put("staticAdTemplate","staticAd_end.txt");
		configHashTable.put("showAds","true");
		VservManager vservManager = new VservManager(vservMidlet, configHashTable);
		vservManager.showAtEnd();
	}
	
	public void pauseApp() {
		//this app will pause only if the main application is loaded
		if(!VservManager.startMainApp)
		{
			return;
		}

		pauseMainApp();
	}
	public void constructorMainApp() {

		version = "1.0.0";
	}
	
	protected void startApp() {
		if(VservManager.startMainApp)
		{
			startMainApp();
			return;
		}
		//If instance is already running than just return from here
		if(isStartInstanceRunning)
		{
			return;
		}
		// Set before the ad starts, so a resume that arrives while the start ad is running does
		// not create a second VservManager.
		isStartInstanceRunning = true;
		
		//name Value pairs for configuring static Advertisement
		
		configHashTable = new Hashtable();
		configHashTable.put("staticAdOnlyOnFailure","false");
		configHashTable.put("staticAdTemplate","staticAd_start.txt");
		configHashTable.put("zoneId","YOUR_ZONE_ID");
		configHashTable.put("viewMandatory","true");
		configHashTable.put("staticAdPosition","0");
		configHashTable.put("staticAdResource","Your_Resource_Name.Extention");
		//supported screens layout format : WidthxHeight
		configHashTable.put("supportedScreens","352x288|300x250|216x162|168x126|120x90");
		configHashTable.put("showAds","true");		
		
		VservManager vservManager = new VservManager(this, configHashTable);
		vservManager.showAtStart();
	}
	static Hashtable configHashTable;
	static MIDlet vservMidlet;
	static boolean isStartInstanceRunning = false;
	static boolean isEndInstanceRunning = false;
}

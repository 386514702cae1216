/*
 * Plays bundled MIDI resources, one track at a time. playTrack stops whatever is sounding, builds
 * a new Player from "/<name>.mid" for the chosen index, records that index in the static
 * currentTrack and starts it with the given loop count. stopTrack uses currentTrack to shut that
 * player down. bindScreens must run first, because playTrack reads a flag from the main screen.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundManager {
    public Midlet midlet;

    private GameScreen screen;
    private MenuScreen auxScreen;

    private Player currentPlayer = null;
    public int selectedTrack = -1;
    public int[] trackValues = new int[9];

    public static final String[] trackFileNames = {
        "se", "ox", "qk", "ln", "zd", "fq", "vo", "ko", "gm"
    };

    public static int currentTrack = -1;

    public static InputStream[] streams = new InputStream[trackFileNames.length];
    public static Player[] players = new Player[trackFileNames.length];

    public SoundManager(Midlet midlet) {
        this.midlet = midlet;
        selectedTrack = -1;
    }

    public void bindScreens() {
        auxScreen = midlet.auxScreen;
        screen = midlet.mainScreen;
    }

    public void loadTrack(int index) {
        try {
            // Any failure here is swallowed and leaves players[index] unchanged.
            InputStream stream = getClass().getResourceAsStream("/" + trackFileNames[index] + ".mid");
            players[index] = Manager.createPlayer(stream, "audio/midi");
        } catch (Exception e) {
            // Do nothing.
        }
    }

    public void playTrack(int index, int loops) {
        try {
            // Playback happens only while saveFlag[0] is 0; otherwise the current track keeps
            // playing.
            if (screen.saveFlag[0] == 0) {
                stopTrack();
                loadTrack(index);
                // Set before starting, so a later stopTrack can still close this player if
                // setLoopCount or start throws.
                currentTrack = index;

                players[currentTrack].setLoopCount(loops);
                players[currentTrack].start();
            }
        } catch (Exception ex) {
            return;
        }
    }

    public void stopTrack() {
        try {
            if (currentTrack != -1) {
                try {
                    if (players[currentTrack] == null) {
                        return;
                    }

                    if (players[currentTrack].getState() == Player.STARTED) {
                        players[currentTrack].stop();
                    }

                    // A stopped player drops back to PREFETCHED, so its resources are released
                    // here before close.
                    if ((players[currentTrack].getState() == Player.PREFETCHED) || 
                        (players[currentTrack].getState() == Player.REALIZED)) {
                        players[currentTrack].deallocate();
                    }

                    players[currentTrack].close();
                    currentTrack = -1;
                } catch (Exception ex) {
                    // Reset even on failure, so the same player is not retried.
                    currentTrack = -1;
                }
            }
        } catch (Exception ex) {
            return;
        }
    }
}

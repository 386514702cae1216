/*
 * Loads MIDI resources into a nine-slot player array and plays one track at a time, stopping the
 * current track before starting the next. Every failure, including an unloaded slot, is swallowed,
 * so playback just stays silent.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MidiPlayer {
  public Midlet midlet;
  private GameCanvas canvas;
  private GameScreen screen;
  private Player[] players = new Player[9];
  public int current;
  /**
   * Each name's index matches its players slot, and it is loaded from "/" + name + ".mid".
   */
  private String[] trackNames = {"qq", "yj", "mh", "bp", "bk", "wu", "nt", "wb", "jz"};
  private boolean idle = true;

  public MidiPlayer(Midlet m) {
      midlet = m;
  }

  public void init() {
      screen = midlet.screen;
      canvas = midlet.canvas;
  }

  public void loadPlayer(int id) {
    try {
        InputStream is;
        
        // A missing resource leaves the slot null.
        if ((is = getClass().getResourceAsStream("/" + trackNames[id] + ".mid")) == null) {
            return;
        }
        
        players[id] = Manager.createPlayer(is, "audio/midi");
        
        // Only track 0 is set to loop, up to 50 times.
        if (id != 0) return;
        players[id].setLoopCount(50);
    } catch (Exception e) {
    }
  }

  public void play(int track, int loopCount) {
    // playback only happens while the first option is zero
    if (GameCanvas.options[0] == 0) { 
      stopPlayback();
      current = (byte) track;
      
      try {
        idle = false;
        
          // Brings the player from any earlier lifecycle state up to PREFETCHED so start can
          // proceed.
          if (players[track].getState() == Player.UNREALIZED) {
            players[track].realize();
            players[track].prefetch();
          } else if (players[track].getState() == Player.REALIZED) {
            players[track].prefetch();
          }
          
          players[track].start();
      } catch (Exception e) {
      }
    }
  }

  public void stopPlayback() {
    try {
      // Deallocating drops the player back to REALIZED, so the next play prefetches again.
      if (players[current].getState() == Player.STARTED) {
        players[current].stop();
        players[current].deallocate();
      } else if (players[current].getState() == Player.PREFETCHED) {
        players[current].deallocate();
      }
    } catch (Exception e) {
    }
  }
}

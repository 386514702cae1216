/*
 * Runs a MIDP game canvas whose own thread polls keys, repaints and advances one tick every
 * frameDelay milliseconds, dispatching on screenState to menu scrolling, a cursor-aiming round, a
 * timed-press round and a chase round. The round is a sub-state machine driven through setState,
 * and the chase a second machine driven through setBattleState. Each transition unloads the images
 * of the state being left and loads those of the new one. Key events only record the key, so all
 * handling happens on the game thread. Some images are recoloured on load by rewriting their PNG
 * palette and its CRC.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public class GameScreen2
  extends GameCanvas
  implements Runnable
{
  public String[] texts = new String[93];
  public byte[][] dataBlocks = new byte[93][];
  /**
   * Filled by loadImage and emptied by unloadImage. Slot 0 is loaded for screens 20 and 21 and
   * dropped when screen 23 is left.
   */
  public Image[] splashImages = new Image[1];
  /**
   * One slot per image number for both image families: loadInitialImages fills slot n from
   * /ninitial.png and loadIngameImages from /ningame.png, so the number ranges callers use must
   * not collide. A null slot means not loaded. Both range loaders skip filled slots, so a
   * recoloured copy written by loadModeImages stays until the slot is freed.
   */
  public Image[] sprites = new Image[76];
  /**
   * loadModeImages in mode 5 overwrites slots 0 to 2 with recoloured copies; freeDialogImages
   * clears slots.
   */
  public Image[] dialogImages = new Image[11];
  /**
   * Milliseconds the game thread sleeps per tick. States set 62, 125 or 250, and setState(11) adds
   * screenOffset.
   */
  public int frameDelay;
  public int screenOffset;
  public int savedFrameDelay;
  public int pageX;
  public int pageY;
  /**
   * All four start at 20, the first screen run() shows. returnScreenState and returnLastState hold
   * where to go back to when the menu screen 1 is opened during a round.
   */
  public int screenState = 20;
  public int lastScreenState = 20;
  public int returnScreenState = 20;
  public int returnLastState = 20;
  /**
   * Sub-state of the round on screens 13 and 14. Change it only through setState so the image
   * unload and load pair runs; prevSubState keeps the value before the last change.
   */
  public int subState = 0;
  public int prevSubState = 0;
  public int mode = 0;
  public int phase = 0;
  /**
   * Non-zero while a sliding dialog runs, and most round states wait for it to fall back to 0.
   * After a slide ends, prevDialogType names the dialog that just closed.
   */
  public int dialogType = 0;
  public int prevDialogType = 0;
  /**
   * Sub-state of the chase on screen 15; change it only through setBattleState.
   */
  public int battleState = 0;
  public Thread gameThread;
  public Midlet midlet;
  public MenuScreen engine;
  /**
   * Static, so it outlives this instance. It is set to 1 together with savePending when the canvas
   * is hidden early in a round, and reset to 0 when play resumes from screen 16.
   */
  public static byte[] saveFlag = new byte[1];
  public RecordStore recordStore;
  public String[] recordNames = new String[5];
  public int[] recordValues = new int[5];
  /**
   * The main loop in run() releases images and shuts down once this is false.
   */
  public boolean running;
  /**
   * Set by hideNotify and cleared by showNotify; run() and loadModeImages sleep in 500 ms steps
   * while it holds.
   */
  public boolean paused;
  /**
   * Work deferred by handleInterrupt. With menuPending set, the next state that sees its dialog
   * end calls openMenu instead of carrying on.
   */
  public boolean savePending = false;
  public boolean menuPending = false;
  /**
   * charAdvance has one entry per charSet character, 42 each, so both must be edited together.
   */
  public static final char[] charSet = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '<', '>', '?', ':', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.', ' ' };
  public static final byte[] charAdvance = { 12, 13, 12, 14, 12, 17, 12, 15, 10, 14, 11, 10, 17, 12, 11, 10, 11, 13, 12, 14, 15, 14, 16, 17, 14, 16, 15, 14, 11, 6, 11, 10, 13, 13, 14, 14, 11, 13, 11, 12, 7, 4 };
  /**
   * Selects the work loadModeImages does. Callers set it, call, and put it back to 0; values 3 and
   * 4 form a two-tick countdown rather than a load.
   */
  public byte loadMode;
  public boolean hintShown = false;
  public boolean dataLoaded = false;
  /**
   * Five rows of five RGB colours. recolorPng swaps each colour of the source row for the colour
   * at the same position in the target row, so every row must keep the same length.
   */
  private final int[][] palettes = {
    { 16777215, 13816530, 12369084, 10066072, 6842472 }, 
    { 13876201, 11502552, 10315983, 8404414, 5778051 }, 
    { 15836067, 15230309, 14894919, 13705248, 9377302 }, 
    { 11528874, 9097348, 7454572, 5352010, 3181610 }, 
    { 7794170, 5559521, 3652810, 3189688, 1799551 } };
  /**
   * Exact byte lengths of ingame images 37 to 45, read whole by loadModeImages in mode 6 at index
   * spriteId - 37; a changed image file needs its new length here.
   */
  private final int[] spriteSizes = { 615, 1073, 630, 1100, 986, 1027, 999, 1248, 1069 };
  /**
   * Parallel source and target colours used to recolour image 5 in mode 8.
   */
  private final int[] paletteFrom = { 10911047, 12294741, 13215327, 13018979, 13216615, 13282922, 13807205, 13545838, 14071148, 14071923, 14532991, 15915943 };
  private final int[] paletteTo = { 11034386, 13143081, 14327870, 14655288, 14657605, 14724169, 15510337, 15118672, 15972173, 15973208, 16304746, 16315560 };
  /**
   * palIndexA and palIndexB pick the target palette rows of the two sides; palIndexC and palIndexD
   * pick source rows and are set to 0 by setState(1).
   */
  public byte palIndexA;
  public byte palIndexB;
  public byte palIndexC;
  public byte palIndexD;
  public boolean scrolledDown = false;
  public boolean scrollPending = false;
  /**
   * Grows by 7 per tick in scrollIn and shrinks by 7 in scrollOut; scrolledDown is true while
   * scrollIn is the active direction.
   */
  public int scrollPos = 0;
  public int scrollIndex = 0;
  public boolean scrollFlag = false;
  /**
   * Counts 0 to 239 and wraps, one step per menu tick.
   */
  public int cycle = 0;
  /**
   * Swings by 2 per round tick between 156 and 242; pulseUp and pulseDown hold the current
   * direction.
   */
  public int pulseValue = 240;
  public boolean pulseUp = true;
  public boolean pulseDown = false;
  public int scrollOffset;
  public int blinkTimer;
  public int idleTimer = 0;
  public int saveSlot;
  public int selectedIndex;
  public int hitsLeft;
  public int pointTotal;
  public byte resultGrade;
  /**
   * Both start at 9999. If targetScore is still 9999 when the round ends, setState(25) shows
   * dialog 24 instead of 23.
   */
  public int score = 9999;
  public int targetScore = 9999;
  public int frameCounter = 0;
  public boolean bonusActive = false;
  public int aiLevel;
  /**
   * Frame numbers indexed by frameIndex for the roll on screen 11. Its 11 entries match
   * advanceRoll wrapping frameIndex from 11 back to 6.
   */
  public final int[] frameSeq = { 0, 0, 0, 1, 1, 1, 1, 2, 3, 4, 5 };
  public final int[] offsets = { 0, 39, 77, 119, 161, 202, 243, 48 };
  public final int[] sequence = { 1, 3, 2, 2, 3, 4, 0 };
  public int frameIndex;
  public int frameValue;
  public int maxPos;
  /**
   * Moves 3 units per tick, down to 78 while reverseMove is set and up to maxPos while forwardMove
   * is set.
   */
  public int position;
  public boolean reverseMove;
  public boolean forwardMove;
  public boolean busy;
  /**
   * On screen 12, when not busy, the choice is confirmed automatically once tickCount reaches
   * timeLimit.
   */
  public byte timeLimit;
  public byte tickCount;
  public int blinkPhase;
  public int waveTimer;
  public int rowPos;
  public boolean waveDown;
  public boolean waveUp;
  /**
   * Point the round animates. The chase later reuses it as the marker position and as the starting
   * point for initEntities.
   */
  public int curX;
  public int curY;
  /**
   * Per-step positions of the round path, from index 0 to stepCount. The 17 entries fit the at
   * most 16 steps the step tables give any cell.
   */
  public short[] xPositions = new short[17];
  public short[] yPositions = new short[17];
  /**
   * Shared step counter. The path, the keyframe and result animations and the chase marker each
   * reset and advance it, so only one of them may run at a time.
   */
  public byte stepIndex;
  public byte stepCount;
  public byte subStep;
  public boolean moving;
  public int targetX;
  public int targetY;
  public short[] xSpeeds = new short[17];
  public short[] ySpeeds = new short[17];
  /**
   * Read in (dx, dy) byte pairs by buildPath, at twice the step offset. A and E serve the opening
   * steps; B/F, D/H or C/G serve the rest for difficulty 0, 1 or 2.
   */
  public byte[] moveDataA;
  public byte[] moveDataB;
  public byte[] moveDataC;
  public byte[] moveDataD;
  public byte[] moveDataE;
  public byte[] moveDataF;
  public byte[] moveDataG;
  public byte[] moveDataH;
  /**
   * Cumulative step counts per cell, 25 cells plus an end entry; a cell's count is the difference
   * of neighbouring entries. For every cell the A count plus the B count is at most 16 (cell 0: 10
   * + 6).
   */
  public static final short[] stepOffsetsA = { 0, 10, 20, 30, 40, 50, 59, 68, 77, 86, 95, 103, 111, 119, 127, 135, 142, 149, 156, 163, 170, 175, 181, 187, 193, 199 };
  public static final short[] stepOffsetsB = { 0, 6, 12, 18, 24, 30, 37, 44, 51, 58, 65, 73, 81, 89, 97, 105, 114, 123, 132, 141, 150, 160, 170, 180, 190, 200 };
  public static final short[] stepOffsetsC = { 0, 6, 12, 18, 24, 30, 37, 44, 51, 58, 65, 73, 81, 89, 97, 105, 114, 123, 132, 141, 150, 160, 170, 180, 190, 200 };
  public static final short[] stepOffsetsD = { 0, 6, 12, 18, 24, 30, 37, 44, 51, 58, 65, 73, 81, 89, 97, 105, 114, 123, 132, 141, 150, 160, 170, 180, 190, 200 };
  /**
   * Fixed (x, y) pairs for the special paths of cells 3, 4, 8 and 9 (pairs A/B, E/F, C/D and G/H).
   * Odd indices hold y.
   */
  public final byte[] ptsA = { 94, 70, 88, 59, 79, 47, 68, 34, 58, 24, 46, 16 };
  public final byte[] ptsB = { 94, 76, 89, 69, 79, 61, 68, 52, 58, 45, 47, 38 };
  public final byte[] ptsC = { 96, 78, 93, 67, 89, 57, 83, 46, 78, 38, 70, 30, 60, 22 };
  public final byte[] ptsD = { 96, 84, 93, 78, 89, 71, 83, 65, 77, 58, 70, 51, 60, 45 };
  public final byte[] ptsE = { 104, 69, 96, 58, 83, 46, 68, 36, 53, 29, 35, 24 };
  public final byte[] ptsF = { 104, 76, 96, 69, 83, 62, 67, 54, 53, 47, 36, 39 };
  public final byte[] ptsG = { 105, 77, 97, 65, 89, 55, 80, 45, 69, 37, 58, 29, 46, 22 };
  public final byte[] ptsH = { 102, 85, 93, 78, 84, 71, 75, 65, 65, 58, 56, 52, 47, 45 };
  public boolean specialMove;
  /**
   * Groups of four: the miss thresholds for difficulty 0, 1 and 2, then the cell index. Example:
   * cell 2 at difficulty 1 gives a threshold of 13.
   */
  public static final byte[] moveTable = { 
    100, 100, 13, 1, 
    13, 13, 13, 2, 
    100, 100, 14, 6, 
    12, 12, 12, 7, 
    100, 13, 100, 12, 
    13, 100, 100, 13, 
    100, 14, 100, 17 };
  /**
   * 0 to 2, from bounceTimer / 5 in setState(8). It picks a column of pathTable and a movement
   * table in buildPath.
   */
  public byte difficulty;
  /**
   * 3 to 5, from slideTimer / 7 + 3 in setState(8); adjustOffset turns it into screenOffset.
   */
  public byte levelGroup;
  /**
   * Step after which an unjudged path counts as a miss. 100 is never reached, and setting it to
   * 100 also marks a miss as already counted.
   */
  private byte threshold;
  /**
   * Cursor direction: 0 up, 1 down, 2 left, 3 right, 4 none.
   */
  public byte choice;
  public byte selectCount;
  public int cursorX;
  public int cursorY;
  public byte cursorRow;
  public byte cursorCol;
  /**
   * Cursor row / 2 and column / 2, each 0 to 4. stageIndex * 5 + subIndex is the cell index that
   * every cell-keyed table uses.
   */
  public byte stageIndex;
  public byte subIndex;
  /**
   * Cursor x indexed by (row / 2) * 10 + column, five rows of ten. rowOffsets gives cursor y by
   * row.
   */
  public static final int[] cellValues = { 
    81, 88, 95, 103, 110, 117, 124, 132, 139, 146, 
    79, 87, 95, 102, 110, 117, 125, 133, 140, 148, 
    78, 86, 94, 102, 109, 117, 125, 133, 141, 149, 
    76, 84, 93, 101, 109, 117, 126, 134, 142, 151, 
    74, 83, 91, 100, 109, 117, 126, 135, 144, 152 };
  public static final int[] rowOffsets = { 100, 106, 110, 116, 120, 126, 132, 138, 145, 152 };
  public boolean exitRequested;
  public final int[] stepBonus = { 0, 10, 25, 40, 54, 12 };
  public final int[] waitTimes = { 5, 0, 1, 3, 5 };
  public byte fetchStatus = 0;
  public final int[] laneTypes = { 2, 2, 2, 1, 1, 0, 0, 0, 0, 0, 3, 3, 4, 4, 4 };
  public final int[] laneOffsets = { 0, 14, 31, 53, 70, 22 };
  public final int[] laneSpeeds = { 9, 5, 0, 9, 9 };
  public boolean bounceDown;
  public boolean bounceUp;
  /**
   * Runs 0 to 14 and back while the player waits to press; slideTimer runs 0 to 20 and back.
   */
  public int bounceTimer;
  public int slideTimer;
  public boolean slideIn;
  public boolean slideOut;
  public static final int[] dropDelays = { 21, 19, 26, 21, 21, 18, 22, 21, 21, 21 };
  public static final int[] dropY = { 0, 21, 40, 66, 87, 108, 126, 148, 169, 190 };
  public static final int[] dropFrames = { 4, 5, 0, 5, 2, 4, 3, 3, 4, 3 };
  /**
   * Per-entry values copied into spanValue and displayValue by stepPlaceA; 18 entries each,
   * matching tierIndices.
   */
  public final int[] chargeHeights = { 56, 57, 57, 58, 58, 59, 59, 60, 60, 61, 57, 63, 61, 63, 62, 62, 65, 62 };
  public final int[] chargeSpeeds = { 273, 267, 258, 252, 243, 237, 228, 222, 213, 207, 206, 200, 200, 197, 186, 194, 191, 188 };
  public static final byte[] tierIndices = { 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
  public static final byte[] tierLimits = { 16, 17, 16, 12, 11, 8, 0, 6, 3, 2 };
  private byte fieldIndex;
  /**
   * 14: from this entry on, stepPlaceA is also accompanied by path steps.
   */
  private static int fieldLimitA = tierIndices.length - 4;
  public static final int[] sizeTable = { 27, 27, 23, 28, 35, 32, 29, 25, 29, 27, 25, 29, 33 };
  public static final int[] offsetTable = { 0, 27, 54, 78, 106, 141, 173, 206, 231, 260, 287, 312, 341 };
  public static final int[] zeroTable = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  /**
   * Read by stepPlaceB, 13 entries each, matching indexTable; displayValue gets the width minus
   * 15.
   */
  public final int[] heightTable = { 58, 55, 61, 59, 51, 63, 65, 63, 60, 62, 64, 60, 57 };
  public final int[] widthTable = { 306, 278, 258, 235, 232, 214, 216, 206, 186, 188, 181, 186, 188 };
  public static final byte[] indexTable = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
  public static final byte[] resetTable = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  private byte seqIndex;
  /**
   * 8: from this entry on, stepPlaceB is also accompanied by path steps.
   */
  private static int seqLimit = indexTable.length - 5;
  /**
   * Set once the charge sequence reaches the entries that also move the path.
   */
  public boolean clearFlag;
  /**
   * Set in sub-state 20 and cleared in 23. It selects sub-state 10 over 9 and allows the special
   * paths in buildPath.
   */
  public boolean lightMode = false;
  public int displayValue;
  public int spanValue;
  public byte pendingIndex;
  public byte pathType;
  public byte hitFlag;
  private byte resultStep;
  /**
   * Two rows per cell (2i and 2i + 1). Columns 0 to 2 hold the hit step for difficulty 0, 1 and 2,
   * or -1 for none; column 3 is the path type played when that row is chosen.
   */
  public final byte[][] pathTable = { 
    { -1, -1, -1, 0 }, 
    { -1, -1, -1, 0 }, 
    { 8, 7, 9, 1 }, 
    { 9, 8, 10, 1 }, 
    { 9, 8, 8, 2 }, 
    { 10, 9, 9, 2 }, 
    { 7, 8, 8, 3 }, 
    { 8, 9, 9, 3 }, 
    { -1, -1, -1, 5 }, 
    { -1, -1, -1, 5 }, 
    { -1, 10, 10, 0 }, 
    { -1, 11, 11, 0 }, 
    { -1, 9, 9, 1 }, 
    { 7, -1, -1, 6 }, 
    { 8, 9, 8, 2 }, 
    { 9, 10, 9, 2 }, 
    { 8, 9, -1, 3 }, 
    { -1, -1, 10, 5 }, 
    { -1, -1, -1, 5 }, 
    { -1, -1, -1, 5 }, 
    { -1, 11, 11, 0 }, 
    { -1, 13, 13, 0 }, 
    { -1, 10, 9, 1 }, 
    { 9, -1, -1, 6 }, 
    { 8, 9, -1, 2 }, 
    { -1, -1, 10, 3 }, 
    { 9, -1, -1, 3 }, 
    { -1, 11, 11, 5 }, 
    { -1, -1, -1, 4 }, 
    { -1, -1, -1, 4 }, 
    { -1, 12, 12, 0 }, 
    { -1, -1, -1, 0 }, 
    { 12, -1, -1, 0 }, 
    { -1, 9, 11, 1 }, 
    { -1, 9, 9, 2 }, 
    { 9, -1, -1, 1 }, 
    { 12, 12, 13, 4 }, 
    { -1, -1, -1, 4 }, 
    { 12, -1, -1, 4 }, 
    { -1, -1, -1, 4 }, 
    { -1, 11, 12, 0 }, 
    { -1, -1, -1, 0 }, 
    { 12, 11, -1, 0 }, 
    { -1, -1, 10, 2 }, 
    { 11, -1, -1, 4 }, 
    { -1, 11, 11, 5 }, 
    { 11, 11, 11, 4 }, 
    { -1, -1, -1, 5 }, 
    { 11, -1, -1, 4 }, 
    { -1, -1, -1, 5 } };
  /**
   * Steps to wait after a judged hit before the result animation, indexed by path type.
   */
  public static final byte[] pathOffsets = { 2, 3, 3, 2, 3, 3, 4, 2, 1 };
  /**
   * Keyframes per path type for placeKeyframe: X gives x, Y the first y, and Z the second y
   * written to targetY. For path type 5, gridB serves as x.
   */
  public static final short[] frameXA = { 59, 41, 24, 6 };
  public static final short[] frameYA = { 52, 52, 52, 52 };
  public static final short[] gridB = { 132, 147, 161, 175, 189 };
  public static final short[] frameYB = { 53, 48, 43, 38, 35 };
  public static final short[] frameZB = { 90, 90, 90, 90, 90 };
  public static final short[] frameXC = { 103, 96, 90, 84, 78, 72, 66, 60, 53, 47, 41, 35, 29, 22, 17, 11, -22, -44 };
  public static final short[] frameYC = { 123, 129, 136, 143, 151, 159, 161, 164, 169, 176, 183, 190, 193, 196, 201, 205, 208, 208 };
  public static final short[] frameZC = { 137, 142, 147, 152, 157, 162, 167, 172, 178, 183, 188, 193, 198, 203, 208, 213, 277, 277 };
  public static final short[] frameXD = { 126, 136, 146, 156, 165, 171, 178, 186, 196, 206, 215, 227, 236 };
  public static final short[] frameYD = { 115, 132, 150, 159, 169, 183, 196, 203, 215, 227, 240, 265, 281 };
  public static final short[] frameZD = { 125, 139, 152, 166, 179, 189, 199, 210, 224, 238, 252, 278, 294 };
  public static final short[] frameXE = { 119, 123, 126, 130, 134, 137, 141, 141, 141, 141, 141 };
  public static final short[] frameYE = { 94, 122, 150, 171, 197, 216, 235, 267, 294, 310, 320 };
  public static final short[] frameZE = { 107, 130, 153, 176, 200, 223, 246, 282, 294, 310, 320 };
  public static final short[] frameXF = { 118, 118, 117, 117, 116, 116, 116, 116 };
  public static final short[] frameYF = { 101, 108, 122, 136, 173, 235, 299, 320 };
  public static final short[] frameZF = { 131, 155, 178, 200, 223, 246, 299, 320 };
  public static final short[] frameXG = { 136, 154, 172, 190, 209 };
  public static final short[] frameYG = { 33, 29, 26, 22, 19 };
  public static final short[] frameZG = { 71, 71, 71, 71, 72 };
  public static final short[] frameXH = { 108, 99, 91, 87, 81, 74, 69, 64, 58, 51, 45, 37 };
  public static final short[] frameYH = { 101, 98, 96, 96, 92, 89, 87, 86, 86, 81, 77, 75 };
  public static final short[] frameZH = { 101, 98, 96, 96, 92, 89, 87, 86, 86, 81, 77, 75 };
  public static final short[] frameXI = { 89, 90, 92, 93, 96, 98, 99, 100, 102, 103, 104, 105, 106, 108, 109, 111 };
  public static final short[] frameYI = { 75, 81, 87, 94, 94, 94, 98, 102, 102, 102, 104, 107, 108, 110, 112, 113 };
  public static final short[] frameZI = { 93, 94, 95, 96, 98, 100, 102, 104, 106, 107, 108, 109, 111, 113, 114, 116 };
  /**
   * Hit steps of the current cell's two rows, or -1 when a row has none.
   */
  public byte hitStartA;
  public byte hitStartB;
  public byte hitIndex;
  /**
   * System clock milliseconds for the press and for the opening and closing of each window; 0
   * means not yet.
   */
  public long pressTime;
  public long hitWindowStart;
  public long hitWindowEnd;
  public long releaseWindowStart;
  public long releaseWindowEnd;
  /**
   * Step at which the computer presses on screen 13.
   */
  private byte targetHit;
  /**
   * Game action of the press: 2 left, 5 right, 6 down, 1 for any other key.
   */
  public int swipeType;
  /**
   * 0 waits for a press, 1 is pressed but not yet judged, and 2 means markHit has consumed the
   * press.
   */
  public byte inputState;
  public boolean judged;
  /**
   * A window opens hitOffset + 1 steps before its hit step.
   */
  private byte hitOffset = 2;
  /**
   * Triples per path type: strip offsets read by advanceTrack, then the two arrays setupStage
   * stores as currentTrackWidths and currentTrackCounts.
   */
  public final short[] trackA = { 0, 26, 26 };
  public final short[] trackB = { 21, 21 };
  public final short[] trackC = { 0, 0 };
  public final short[] trackD = { 0, 24, 48, 73, 98, 123, 25 };
  public final short[] trackE = { 21, 22, 21, 21, 21, 21 };
  public final short[] trackF = { 0, 0, 0, 0, 0, 0 };
  public final short[] trackG = { 0, 21, 43, 66, 26 };
  public final short[] trackH = { 17, 15, 14, 17 };
  public final short[] trackI = { 0, 0, 0, 0 };
  public final short[] trackJ = { 0, 29, 55, 20 };
  public final short[] trackK = { 18, 25, 27 };
  public final short[] trackL = { 0, 0, 0 };
  public final short[] trackM = { 0, 24, 47, 69, 22 };
  public final short[] trackN = { 22, 26, 26, 21 };
  public final short[] trackO = { 0, 0, 0, 0 };
  public final short[] trackP = { 0, 23, 23 };
  public final short[] trackQ = { 23, 23 };
  public final short[] trackR = { 0, 0 };
  public final short[] trackS = { 0, 33, 57, 25 };
  public final short[] trackT = { 13, 19, 19 };
  public final short[] trackU = { 0, 0, 0 };
  public final short[] trackV = { 0, 29, 72, 116, 26 };
  public final short[] trackW = { 18, 1, 0, 19 };
  public final short[] trackX = { 0, 0, 0, 0 };
  public final short[] trackY = { 0, 31, 52, 27 };
  public final short[] trackZ = { 13, 15, 15 };
  public final short[] trackAA = { 0, 0, 0 };
  public short[] currentTrack;
  public short[] currentTrackWidths;
  public short[] currentTrackCounts;
  public byte trackIndex;
  public int spriteId;
  public int trackValue;
  public boolean firstPlay = true;
  public final int[][] adjustA = {
    { 6, 8, 6, 4, 6, 6, 6 }, 
    { 49, 51, 49, 47, 49, 49, 35 }, 
    { 14, 16, 14, 12, 14, 14, -8 }, 
    { 0, 2, 0, -2, 0, 0, 0 }, 
    { 121, 124, 121, 118, 121, 121, 115 }, 
    { -1, 2, -1, -4, -1, -1, 23 }, 
    { 0, 2, 0, -2, 0, 0, 0 } };
  public final int[][] adjustB = {
    { 136, 136, 136, 136, 136, 136, 136 }, 
    { 42, 42, 42, 42, 42, 58, 115 }, 
    { 42, 42, 42, 42, 42, 62, 121 }, 
    { 42, 42, 42, 42, 42, 64, 77 }, 
    { 93, 93, 93, 93, 93, 98, 107 }, 
    { 87, 87, 87, 87, 87, 93, 133 }, 
    { 29, 29, 29, 29, 29, 56, 139 } };
  public final int[] adjustC = { 17, 19, 17, 15, 17, 17, 3 };
  public final int[] adjustD = { 53, 53, 53, 53, 53, 73, 127 };
  public final int[] adjustE = { 118, 120, 118, 116, 118, 118, 118 };
  public final int[] adjustF = { 60, 60, 60, 60, 60, 98, 137 };
  public final int[] bonusSteps = { 22, 23, 22, 25 };
  public final int[] bonusOffsets = { 1, 21, 37, 63 };
  public final int baseHeight = 62;
  /**
   * placeTrack positions for grades 4 and 2. x is fixed at 62 or 66; gridA or gridC gives the
   * first y and gridB_ or gridD the second.
   */
  public final int[] gridA = { 290, 264, 238, 221, 202, 185, 173, 157, 139 };
  public final int[] gridB_ = { 296, 270, 244, 227, 208, 192, 178, 163, 145 };
  public final int rowHeight = 66;
  public final int[] gridC = { 289, 261, 237, 224, 215, 207 };
  public final int[] gridD = { 295, 267, 243, 230, 22, 213 };
  /**
   * placeRelease positions by grade: A/B for 6, C/D for 4, E/F for 2. The last pair is held when
   * the chase starts.
   */
  public final int[] widthsA = { 0, 18, 36, 55, 72, 89, 110, 120 };
  public final int[] widthsB = { 15, 18, 21, 25, 31, 39, 53, 70 };
  public final int[] widthsC = { 1, 29, 52, 70, 84 };
  public final int[] widthsD = { 20, 28, 39, 56, 70 };
  public final int[] widthsE = { 1, 19, 29, 43, 51 };
  public final int[] widthsF = { 29, 35, 45, 58, 71 };
  /**
   * placeFinal positions for path type 0 at grade 6: x, y and the second x, with the second y
   * fixed at 85.
   */
  public final int[] widthsG = { 172, 156, 133, 108, 83, 55 };
  public final int[] widthsH = { 45, 45, 45, 46, 48, 52 };
  public final int[] widthsI = { 172, 156, 135, 108, 84, -20 };
  public final int gapHeight = 85;
  public final int[] rowsA = { 172, 153, 129, 107, 93, 75, 63, 50, 39, 33, 15 };
  public final int[] rowsB = { 63, 66, 72, 81, 94, 101, 88, 83, 89, 101, 107 };
  public final int[] rowsC = { 172, 166, 128, 107, 93, 75, 63, 50, 39, 32, 15 };
  public final int[] rowsD = { 85, 85, 85, 85, 100, 105, 105, 105, 105, 105, 111 };
  public final int[] rowsE = { 172, 161, 149, 134, 125, 112, 106, 100, 89 };
  public final int[] rowsF = { 63, 69, 78, 91, 101, 105, 100, 106, 108 };
  public final int[] rowsG = { 172, 160, 149, 134, 125, 112, 106, 100, 89 };
  public final int[] rowsH = { 85, 85, 85, 97, 105, 109, 108, 110, 110 };
  public final int[] rowsI = { 223, 205, 191, 178, 165, 157, 149, 138, 126, 109, 93, 77, 57, 36, 16 };
  public final int[] rowsJ = { 187, 201, 212, 221, 230, 235, 240, 247, 253, 260, 268, 276, 284, 288, 292 };
  public final int[] rowsK = { 196, 207, 222, 227, 240, 241, 246, 260, 259, 270, 274, 285, 290, 294, 298 };
  public final int[] rowsL = { 223, 205, 191, 178, 165, 157, 149 };
  public final int[] rowsM = { 187, 201, 212, 221, 230, 235, 240 };
  public final int[] rowsN = { 196, 207, 222, 227, 240, 241, 246 };
  public final int[] rowsO = { 171, 159, 151, 146 };
  public final int[] rowsP = { 170, 67, 64, 61 };
  public final int[] rowsQ = { 171, 165 };
  public final int[] rowsR = { 66, 64 };
  /**
   * 1 to 4. It advances with each grade-6 result on path type 2 and picks the follow-up state in
   * placeTrack.
   */
  public byte levelIndex;
  public boolean stageDone;
  public int phaseIndex;
  public int animIndex;
  /**
   * Dialog slide: scrollPosY falls from 323 to 224 or less, then rises past 320.
   */
  public boolean scrollingUp = true;
  public boolean scrollingDone = false;
  public int scrollPosY = 323;
  /**
   * 1 when the chase follows a result on screen 14, 2 when it follows one on screen 13. It decides
   * which side the keys steer.
   */
  public byte optionChoice;
  /**
   * Participants added so far, capped at 3; reset to 0 by setState(3).
   */
  public byte optionCount;
  public boolean firstOption = true;
  public boolean optionPending = true;
  /**
   * Marker strip offsets, with the last entry the width of frame 3. speedsB gives the frame per
   * marker step and speedsC the x shift per frame.
   */
  public final int[] speedsA = { 0, 15, 33, 55, 20 };
  public final int[] speedsB = { 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2 };
  public final int[] speedsC = { 5, 4, 0, 3 };
  public int markerWidth;
  /**
   * Chasers 0 to 2: position, hit box set by movePlayer, and direction (0 right, 1 left, 2 up, 3
   * down).
   */
  public int[] posX = new int[3];
  public int[] posY = new int[3];
  public int[] sizeW = new int[3];
  public int[] sizeH = new int[3];
  public int[] dirs = new int[3];
  /**
   * Pixels a chaser moves per tick; initEntities sets 6.
   */
  private int stepSize;
  public int hitSlot;
  /**
   * Direction locks for chasers 0 and 1, used by steerFirst and steerSecond.
   */
  private boolean downAllowed0 = true;
  private boolean upAllowed0 = true;
  private boolean rightAllowed0 = true;
  private boolean leftAllowed0 = true;
  private boolean rightAllowed1 = true;
  private boolean leftAllowed1 = true;
  private boolean downAllowed1 = true;
  private boolean upAllowed1 = true;
  public boolean playing = false;
  /**
   * Number of chasers in play; entityCount is the number of moving entities.
   */
  public byte fieldCount;
  /**
   * A, C, E and G hold strip offsets of the entity frames for moving right, left, up and down,
   * with the last entry the width of frame 5. B, D, F and H hold the hit box's x shift per frame.
   */
  public static final int[] frameDeltaA = { 0, 33, 61, 87, 118, 145, 25 };
  public static final int[] frameDeltaB = { 0, 3, 1, 2, 0, 2 };
  public static final int[] frameDeltaC = { 0, 26, 52, 84, 109, 137, 33 };
  public static final int[] frameDeltaD = { 0, 2, 6, 0, 6, 6 };
  public static final int[] frameDeltaE = { 0, 16, 32, 50, 66, 80, 17 };
  public static final int[] frameDeltaF = { 2, 2, 0, 2, 3, 2 };
  public static final int[] frameDeltaG = { 0, 17, 36, 53, 69, 87, 17 };
  public static final int[] frameDeltaH = { 2, 2, 3, 3, 0, 2 };
  /**
   * Entities 0 to 2: position, current frame width, direction (same encoding as dirs) and previous
   * horizontal direction. frameA to frameD hold the frame per direction, each 0 to 5.
   */
  public int[] moveX;
  public int[] moveY;
  public int[] moveW;
  public int[] moveState;
  public int[] prevMoveState;
  /**
   * Entity speed in pixels per tick: 7, or 12 after an entity reacts to chaser 0.
   */
  private int moveLimit;
  public int[] frameA;
  public int[] frameB;
  public int[] frameC;
  public int[] frameD;
  /**
   * True while an entity reacts to chaser 0; the automatic steering through updateEntityDir is
   * skipped for it.
   */
  public boolean[] hitFlags;
  public byte entityCount;
  /**
   * -1 until the entity is caught, then its own index.
   */
  public int[] doneFlags;
  public int targetIndex;
  public int doneCount;
  /**
   * Set to 1 when a judged result already took a hit, so the next sub-state 4 does not subtract
   * another.
   */
  public int clearCount;
  public long lastLightTime;
  /**
   * Written by the event thread, then read and cleared by the game thread.
   */
  public int lastKey;
  public boolean keyDown;
  public boolean keyUp;
  public Random random;
  public int randomValue;
  /**
   * Per-entity reaction state; see trackEntity.
   */
  public boolean[] idleFlags;
  public boolean[] fallFlags;
  /**
   * Lookup table for the PNG CRC-32, built on first use; crcReady says whether it is built.
   */
  public long[] crcTable;
  public int crcReady;
  
  /**
   * super(false) keeps key events flowing to keyPressed and keyReleased. The constructor allocates
   * per-entity arrays for three entities and enables full-screen mode; startThread starts the game
   * thread separately.
   */
  public GameScreen2()
  {
    super(false);
    
    moveX = new int[3];
    moveY = new int[3];
    moveW = new int[3];
    moveState = new int[3];
    prevMoveState = new int[3];
    frameA = new int[3];
    frameB = new int[3];
    frameC = new int[3];
    frameD = new int[3];
    hitFlags = new boolean[] { false, false, false };
    
    doneFlags = new int[3];
    doneCount = 0;
    clearCount = 0;
    lastLightTime = 0L;
    
    random = new Random();
    
    idleFlags = new boolean[] { true, true, true };
    
    fallFlags = new boolean[] { true, true, true };
    
    crcTable = new long[256];
    
    crcReady = 0;
    
    setFullScreenMode(true);
  }
  
  /**
   * Lets run() and loadModeImages resume.
   */
  public void showNotify()
  {
    paused = false;
  }
  
  /**
   * Pauses the loop, then lets handleInterrupt save or divert the current state.
   */
  public void hideNotify()
  {
    paused = true;
    handleInterrupt();
  }
  
  /**
   * Starts the game thread at most once; later calls do nothing while gameThread is set.
   */
  public void startThread()
  {
    if (gameThread == null)
    {
      gameThread = new Thread(this);
      gameThread.start();
    }
  }
  
  /**
   * Reacts per screen to losing the display. Screen 3 sets engine phase 2. Rounds past sub-state 3
   * (screen 15 past 1) open the menu at once if no dialog is up, or set menuPending for the state
   * that ends the dialog. Early round states and screen 16 set savePending once. Screens 20 to 22
   * set engine.fromMenu, and other screens stop the sound track.
   */
  public void handleInterrupt()
  {
    switch (screenState)
    {
    case 3: 
      engine.setPhase(2);
      return;
    case 13: 
    case 14: 
      if (subState > 3)
      {
        if (dialogType == 0)
        {
          openMenu();
          return;
        }
        menuPending = true;
        return;
      }
      // saveFlag stops a second hide before resuming from setting savePending again.
      if (saveFlag[0] == 0)
      {
        savePending = true;
        saveFlag[0] = 1;
        return;
      }
      break;
    case 15: 
      if (subState > 1)
      {
        if (dialogType == 0)
        {
          openMenu();
          return;
        }
        menuPending = true;
        return;
      }
      break;
    case 16: 
      if (saveFlag[0] == 0)
      {
        savePending = true;
        saveFlag[0] = 1;
        return;
      }
      break;
    case 20: 
    case 21: 
    case 22: 
      engine.fromMenu = true;
      return;
    default: 
      midlet.sound.stopTrack();
      break;
    }
  }
  
  /**
   * Saves the screen, the previous screen and the tick length to return to, then switches to
   * screen 1.
   */
  public void openMenu()
  {
    returnScreenState = screenState;
    returnLastState = lastScreenState;
    savedFrameDelay = frameDelay;
    engine.setScreen(1);
  }
  
  /**
   * Switches to screen 24 and drops the references to all image and data arrays. run() calls it
   * just before midlet.shutdown, so nothing may draw from these arrays afterwards.
   */
  public void releaseImages(boolean release)
  {
    engine.setScreen(24);
    texts = null;
    dataBlocks = null;
    splashImages = null;
    sprites = null;
    dialogImages = null;
  }
  
  /**
   * Game thread body, entered once: a language loop while screenState is 22, then one tick per
   * pass until running is cleared. Each pass either handles a pending key press, or repaints,
   * sleeps frameDelay and runs the update for the current screen.
   */
  public void run()
  {
    // lastLightTime starts at 0, so this check passes at start-up and DeviceControl.setLights(0,
    // 100) switches the backlight to full.
    if (System.currentTimeMillis() - lastLightTime > 13000L)
    {
      DeviceControl.setLights(0, 100);
      lastLightTime = System.currentTimeMillis();
    }
    screenState = 20;
    frameDelay = 125;
    engine.detectLanguages();
    // With a single language the language screen 22 is skipped and screen 20 follows directly.
    engine.setScreen(engine.langCount == 1 ? 20 : 22);
    engine.step = 0;
    running = true;
    // Language selection loop
    while (screenState == 22)
    {
      if (keyDown) {
        handleKey(lastKey);
      }
      if (keyUp) {
        updateInput(lastKey);
      }
      repaint();
      sleepFor(frameDelay);
      // Pause is checked after the sleep, so a hidden canvas waits in 500 ms steps without
      // repainting.
      while (paused) {
        sleepFor(500);
      }
    }
    for (;;)
    {
      if (paused)
      {
        sleepFor(500);
        continue;
      }
      // A pending key press takes the whole pass: no repaint, sleep or update happens on it.
      if (keyDown)
      {
        handleKey(lastKey);
      }
      else if (screenState == 20)
      {
        repaint();
        // Screen 20 moves to 21 after 3000 ms by engine.elapsed, or earlier when any key reaches
        // handleKey.
        if (engine.elapsed() >= 3000L) {
          engine.setScreen(21);
        }
      }
      else if (screenState == 21)
      {
        // When engine.update returns true, screen 21 ends and fromMenu is cleared.
        if (engine.update())
        {
          engine.setScreen(23);
          if (engine.fromMenu) {
            engine.fromMenu = false;
          }
        }
        else
        {
          repaint();
          sleepFor(frameDelay);
        }
      }
      else if ((screenState == 3) || (screenState == 0) || (screenState == 4) || (screenState == 2) || (screenState == 5) || (screenState == 6))
      {
        repaint();
        sleepFor(frameDelay);
        updateFrame();
      }
      else if ((screenState == 8) || (screenState == 9) || (screenState == 10) || (screenState == 11) || (screenState == 12))
      {
        repaint();
        sleepFor(frameDelay);
        updateFrame();
      }
      else if (screenState == 16)
      {
        repaint();
        sleepFor(frameDelay);
        updateClouds();
      }
      else if ((screenState == 13) || (screenState == 14))
      {
        // Round screens update the round and then the dialog slide in the same tick.
        repaint();
        sleepFor(frameDelay);
        updateGameplay();
        updateDialog();
      }
      else if (screenState == 15)
      {
        repaint();
        sleepFor(frameDelay);
        updateBattle();
        updateDialog();
      }
      else
      {
        repaint();
        sleepFor(frameDelay);
      }
      // The release is handled after the update, so a press and a release in one pass are seen in
      // order.
      if (keyUp) {
        updateInput(lastKey);
      }
      // Clearing running ends the loop after this pass, releasing images before shutdown.
      if (!running)
      {
        releaseImages(true);
        midlet.shutdown();
        return;
      }
    }
  }
  
  /**
   * An interrupt is swallowed, so the sleep may end early without notice.
   */
  public void sleepFor(int millis)
  {
    try
    {
      Thread.sleep(millis);
    }
    catch (Exception localException) {}
  }
  
  public void paint(Graphics g) {}
  
  public void setMenuPos(int pageX, int pageY)
  {
    this.pageX = pageX;
    this.pageY = pageY;
  }
  
  /**
   * Sets pageX and pageY for a screen. Screens 0 and 1 depend on engine.pending and
   * engine.confirming; screen 3 and unlisted screens leave the values unchanged.
   */
  public void applyStateLayout(int state)
  {
    switch (state)
    {
    case 0: 
      if (engine.pending) {
        setMenuPos(24, 25);
        return;
      }
      setMenuPos(11, 0);
      return;
    case 1: 
      if (engine.confirming) {
        setMenuPos(24, 25);
        return;
      }
      setMenuPos(11, 12);
      return;
    case 2: 
      setMenuPos(0, 12);
      return;
    case 3: 
      break;
    case 4: 
    case 5: 
    case 6: 
      setMenuPos(0, 12);
      return;
    case 7: 
      setMenuPos(13, 16);
      return;
    case 8: 
    case 9: 
    case 10: 
      setMenuPos(11, 12);
      return;
    case 11: 
      setMenuPos(0, 0);
      return;
    case 12: 
      setMenuPos(11, 0);
      return;
    case 13: 
    case 14: 
      setMenuPos(13, 0);
      return;
    case 15: 
      setMenuPos(13, 0);
      return;
    case 16: 
      setMenuPos(10, 0);
      return;
    case 17: 
    case 18: 
    case 19: 
      setMenuPos(24, 25);
      return;
    case 23: 
      setMenuPos(24, 25);
      break;
    case 24: 
      setMenuPos(0, 0);
      return;
    default: 
      return;
    }
  }
  
  /**
   * Runs on the event thread, so it only records the key and run() handles it on the next pass. A
   * second press before then replaces lastKey.
   */
  public void keyPressed(int key)
  {
    keyDown = true;
    lastKey = key;
  }
  
  /**
   * Flags the release and sleeps 40 ms on the event thread. run() then calls updateInput with
   * lastKey, which is the last pressed key.
   */
  public void keyReleased(int key)
  {
    keyUp = true;
    sleepFor(40);
  }
  
  /**
   * Maps numeric keys 2, 4, 5, 6 and 8 (codes 50 to 56) to the Canvas game actions UP 1, LEFT 2,
   * FIRE 8, RIGHT 5 and DOWN 6, and passes soft keys -6 and -7 through unchanged. Other keys go to
   * getGameAction; if the device rejects the code, the raw key comes back.
   */
  public int mapGameAction(int key)
  {
    switch (key)
    {
    case -7: 
      return -7;
    case -6: 
      return -6;
    case 50: 
      return 1;
    case 52: 
      return 2;
    case 53: 
      return 8;
    case 54: 
      return 5;
    case 56: 
      return 6;
    }
    try
    {
      return getGameAction(key);
    }
    catch (IllegalArgumentException e) {}
    return key;
  }
  
  /**
   * Clears keyDown, then routes the key to the handler of the current screen; screens 8 and 9 in
   * mode 0 go to engine.handleAction. Screen 12 takes keys only while busy, and other combinations
   * drop them.
   */
  public void handleKey(int key)
  {
    keyDown = false;
    if (((screenState != 8) && (screenState != 9)) || (mode != 0))
    {
      if (screenState == 10)
      {
        engine.handleDifficultyKey(key);
        return;
      }
      if (screenState == 12)
      {
        if (busy)
        {
          engine.handleSoundKey(key);
          return;
        }
      }
      else
      {
        if (screenState == 13) {
          handleKeyPlay(key);
          return;
        }
        if (screenState == 14) {
          handleKeyPlayB(key);
          return;
        }
        if (screenState == 15) {
          handleKeyMode15(key);
          return;
        }
        if (screenState == 16) {
          handleKeyState16(key);
          return;
        }
        if ((screenState == 17) || (screenState == 18) || (screenState == 19)) {
          handleKeyState17(key);
          return;
        }
        if ((screenState == 3) && (mode == 1)) {
          engine.onEnter(key);
          return;
        }
        if (screenState == 23) {
          engine.handleKey(key);
          return;
        }
        if ((screenState < 3) && (mode == 0)) {
          engine.handleMenuKey(key);
          return;
        }
        if ((screenState == 4) && (mode == 0)) {
          engine.handleLevelKey(key);
          return;
        }
        if ((screenState == 5) && (mode == 0)) {
          engine.handleCommonKey(key);
          return;
        }
        if ((screenState == 6) && (mode == 0)) {
          engine.handleBackKey(key);
          return;
        }
        if (screenState == 7) {
          handleKeyEmpty(key);
          return;
        }
        if (screenState == 20) {
          engine.setScreen(21);
          return;
        }
        if (screenState == 22) {
          engine.selectLanguage(key);
        }
      }
      return;
    }
    engine.handleAction(key);
  }
  
  /**
   * Sets the cursor direction for moveCursorPos. FIRE requests the end of aiming, which sub-state
   * 5 turns into sub-state 6 on the next tick. The direction stays until updateInput sets choice 4
   * on release, so a held key moves the cursor one cell per tick.
   */
  public void handleSelectKey(int key)
  {
    switch (mapGameAction(key))
    {
    case 1: 
      choice = 0;
      return;
    case 2: 
      choice = 2;
      return;
    case 5: 
      choice = 3;
      return;
    case 6: 
      choice = 1;
      return;
    case 8: 
      if (!exitRequested) {
        exitRequested = true;
      }
      break;
    }
  }
  
  /**
   * FIRE stops the bounce in sub-state 6 and then the slide in sub-state 7. The timer values at
   * those moments become difficulty and levelGroup in setState(8).
   */
  private void handleKeyStage6(int key)
  {
    switch (subState)
    {
    case 6: 
      switch (mapGameAction(key))
      {
      case 8: 
        setState(7);
        break;
      }
      return;
    case 7: 
      switch (mapGameAction(key))
      {
      case 8: 
        setState(8);
        return;
      }
      return;
    }
  }
  
  /**
   * Keys while aiming on screen 13. Once aiming has begun and no dialog is up, the left soft key
   * (-6) frees images 27 to 36 and opens the menu with 13 as the return screen. The * key (42)
   * frees the same images and switches to screen 16, whose FIRE handler reloads them.
   */
  public void handleKeyPlay(int key)
  {
    if ((key == -6) && (dialogType == 0) && (subState >= 5))
    {
      returnScreenState = 13;
      returnLastState = lastScreenState;
      savedFrameDelay = frameDelay;
      freeIngameImages(27, 36);
      engine.setScreen(1);
      return;
    }
    // The sub-state tests keep * from acting during sub-states 2, 15 and 16.
    if ((key == 42) && (dialogType == 0) && (screenState != 1) && (subState != 15) && (subState != 16) && (subState != 2))
    {
      savedFrameDelay = frameDelay;
      freeIngameImages(27, 36);
      engine.setScreen(16);
      return;
    }
    switch (subState)
    {
    case 5: 
      handleSelectKey(key);
      return;
    case 6: 
    case 7: 
      handleKeyStage6(key);
      break;
    }
  }
  
  /**
   * Screen 14 variant with the same menu and * handling. In sub-state 11 the first press records
   * its time and direction, resolves the path with chooseTarget, and moves to sub-state 14 only if
   * a path type was found. inputState 1 blocks further presses until setState(3) or setState(4)
   * resets it.
   */
  public void handleKeyPlayB(int key)
  {
    if ((key == -6) && (dialogType == 0) && (subState >= 5))
    {
      returnScreenState = 14;
      returnLastState = lastScreenState;
      savedFrameDelay = frameDelay;
      freeIngameImages(27, 36);
      engine.setScreen(1);
      return;
    }
    if ((key == 42) && (dialogType == 0) && (screenState != 1) && (subState != 15) && (subState != 16) && (subState != 2))
    {
      savedFrameDelay = frameDelay;
      freeIngameImages(27, 36);
      engine.setScreen(16);
      return;
    }
    switch (subState)
    {
    case 11: 
      if (inputState == 0)
      {
        pressTime = System.currentTimeMillis();
        inputState = 1;
        switch (mapGameAction(key))
        {
        case 2: 
          swipeType = 2;
          break;
        case 5: 
          swipeType = 5;
          break;
        case 6: 
          swipeType = 6;
          break;
        default: 
          swipeType = 1;
          break;
        }
        chooseTarget();
        if (pathType > -1) {
          setState(14);
        }
      }
      break;
    }
  }
  
  /**
   * Chase keys. In battle states 3 and 8 the arrows set the direction of entity 0; in 4 and 9 they
   * set the direction of chaser 0. Both use 0 right, 1 left, 2 up, 3 down. The left soft key opens
   * the menu from battle state 2 on, and here no images are freed before leaving.
   */
  private void handleKeyMode15(int key)
  {
    if ((key == -6) && (dialogType == 0) && (battleState >= 2))
    {
      returnScreenState = 15;
      returnLastState = lastScreenState;
      savedFrameDelay = frameDelay;
      engine.setScreen(1);
      return;
    }
    if ((key == 42) && (dialogType == 0) && (screenState != 1))
    {
      savedFrameDelay = frameDelay;
      engine.setScreen(16);
      return;
    }
    switch (battleState)
    {
    case 3: 
    case 8: 
      switch (mapGameAction(key))
      {
      case 1: 
        moveState[0] = 2;
        break;
      case 2: 
        moveState[0] = 1;
        break;
      case 5: 
        moveState[0] = 0;
        break;
      case 6: 
        moveState[0] = 3;
        break;
      }
      // The frame width depends on the direction, so it is recomputed at once for the next tick's
      // hit tests.
      updateEntityWidths();
      return;
    case 4: 
    case 9: 
      switch (mapGameAction(key))
      {
      case 1: 
        dirs[0] = 2;
        return;
      case 2: 
        dirs[0] = 1;
        return;
      case 5: 
        dirs[0] = 0;
        return;
      case 6: 
        dirs[0] = 3;
        return;
      }
      return;
    }
  }
  
  /**
   * Screen 16 resumes only on FIRE; the left soft key is turned into 5, which maps to FIRE.
   * Resuming restores the screen and tick length saved when the screen was entered, swaps the
   * screen's own images back for 27 to 36, and clears the pending save flags.
   */
  public void handleKeyState16(int key)
  {
    if (key == -6) {
      key = 53;
    }
    switch (mapGameAction(key))
    {
    case 1: 
    case 2: 
    case 5: 
    case 6: 
      return;
    case 8: 
      screenState = lastScreenState;
      frameDelay = savedFrameDelay;
      freeInitialImages(5, 11);
      freeIngameImages(52, 53);
      loadIngameImages(27, 36);
      if (savePending)
      {
        savePending = false;
        saveFlag[0] = 0;
      }
      break;
    }
  }
  
  /**
   * The right soft key (-7) resets scores and returns to screen 0. The left soft key (-6) resets
   * the game and restarts the round from sub-state 2 on the previous screen. Other keys are
   * ignored.
   */
  public void handleKeyState17(int key)
  {
    if (key == -7)
    {
      engine.resetScores();
      engine.setScreen(0);
      setState(0);
      return;
    }
    if (key == -6)
    {
      engine.resetGame();
      engine.setScreen(lastScreenState);
      setState(2);
    }
  }
  
  public void handleKeyEmpty(int key) {}
  
  /**
   * keyUp stays set while a press is still pending, so a release is never handled before its
   * press. On screen 13 in sub-state 5, a release stops the cursor.
   */
  public void updateInput(int key)
  {
    if (!keyDown) {
      keyUp = false;
    }
    if (screenState == 13) {
      switch (subState)
      {
      case 5: 
        handleSubState5(key);
        break;
      }
    }
  }
  
  /**
   * choice 4 makes moveCursorPos skip both the move and the position update.
   */
  private void handleSubState5(int key)
  {
    choice = 4;
  }
  
  /**
   * Loads /name.png into splashImages[index]; a failed load is ignored and leaves the slot as it
   * was.
   */
  public void loadImage(String name, int index)
  {
    try
    {
      splashImages[index] = Image.createImage(new StringBuffer().append("/").append(name).append(".png").toString());
    }
    catch (Exception localException) {}
  }
  
  /**
   * Drops the reference and requests garbage collection.
   */
  public void unloadImage(int index)
  {
    splashImages[index] = null;
    System.gc();
  }
  
  /**
   * Per-tick update for menu-like screens: first the screen's own timer, then the scroll and phase
   * logic chosen by mode, then the animation counter.
   */
  private void updateFrame()
  {
    switch (screenState)
    {
    // frameCounter runs 0 to 10: the post-increment compares 10, then the value is reset to 0.
    case 10: 
      if (frameCounter++ >= 10) {
        frameCounter = 0;
      }
      break;
    case 11: 
      advanceRoll();
      break;
    case 12: 
      if (frameCounter++ >= 10) {
        frameCounter = 0;
      }
      // While not busy, the choice on screen 12 is redrawn at random every tick. Once tickCount
      // reaches timeLimit, the current choice is flipped, confirmed, and the thread sleeps 2 s.
      if (!busy)
      {
        if (++tickCount >= timeLimit)
        {
          if (engine.selected == 0) {
            engine.selected = 1;
          } else if (engine.selected == 1) {
            engine.selected = 0;
          }
          engine.confirmChoice();
          sleepFor(2000);
        }
        engine.selected = engine.randomInt(2);
      }
      break;
    }
    // scrolledDown true means scrollIn is still running. Each mode either scrolls toward its
    // limit, which flips scrolledDown, or, once the scroll has finished, moves on to the next
    // engine phase or screen.
    switch (mode)
    {
    case 1: 
      if (scrolledDown)
      {
        // The limit includes the heights of images 0 and 3, so the scroll stops where those images
        // fit.
        scrollIn(132 + sprites[0].getHeight() + sprites[3].getHeight());
        break;
      }
      scrollOut(320 + sprites[3].getHeight());
      break;
    case 2: 
      if (scrolledDown)
      {
        scrollIn(132 + sprites[3].getHeight());
        break;
      }
      engine.setScreen(0);
      engine.setPhase(3);
      break;
    case 3: 
      if (scrolledDown)
      {
        if (phase == 2)
        {
          engine.setPhase(0);
          break;
        }
        if (phase == 0)
        {
          scrollIn(132 + sprites[3].getHeight());
          break;
        }
        if ((phase != 4) && (phase != 5) && (phase != 6) && (phase != 7) && (phase != 8)) {
          break;
        }
        engine.setPhase(0);
        break;
      }
      if (phase == 2)
      {
        scrollOut(320 + sprites[3].getHeight());
        break;
      }
      if (phase == 0)
      {
        // With the panel scrolled out in phase 0, engine.selected picks the next screen and phase:
        // 0 gives 8/8, 1 gives 5/6, 2 gives 2/5, 3 gives 4/4, and 4 gives 6/7.
        switch (engine.selected)
        {
        case 0: 
          engine.setScreen(8);
          engine.setPhase(8);
          break;
        case 1: 
          engine.setScreen(5);
          engine.setPhase(6);
          break;
        case 2: 
          engine.setScreen(2);
          engine.setPhase(5);
          break;
        case 3: 
          engine.setScreen(4);
          engine.setPhase(4);
          break;
        case 4: 
          engine.setScreen(6);
          engine.setPhase(7);
          break;
        }
        break;
      }
      if ((phase != 4) && (phase != 5) && (phase != 6) && (phase != 7) && (phase != 8)) {
        break;
      }
      scrollOut(320 + sprites[3].getHeight());
      break;
    case 4: 
    case 5: 
    case 6: 
    case 7: 
    case 8: 
      if (scrolledDown)
      {
        if (phase == 0)
        {
          scrollIn(132 + sprites[3].getHeight());
          break;
        }
        engine.setPhase(0);
        break;
      }
      if (phase == 3)
      {
        scrollOut(320 + sprites[3].getHeight());
        break;
      }
      engine.setScreen(0);
      engine.setPhase(3);
      break;
    }
    advanceAnim();
  }
  
  /**
   * Moves scrollPos by 7 per tick and finishes when 320 - scrollPos drops under limit. Example:
   * with limit 200 and scrollPos starting at 0, it finishes on the 18th tick, at 126.
   */
  private void scrollIn(int limit)
  {
    scrollPos += 1;
    scrollPos += 1;
    scrollPos += 5;
    scrollFlag = false;
    if (320 - scrollPos < limit)
    {
      scrolledDown = false;
      scrollPending = true;
      scrollIndex = 0;
    }
  }
  
  /**
   * The reverse of scrollIn: scrollPos falls by 7 per tick until 320 - scrollPos exceeds limit.
   * scrollIndex grows by 1 per tick up to the height of image 4 minus 5.
   */
  private void scrollOut(int limit)
  {
    scrollPos -= 1;
    scrollPos -= 1;
    scrollPos -= 5;
    if (scrollIndex < sprites[4].getHeight() - 5) {
      scrollIndex += 1;
    }
    if (320 - scrollPos > limit)
    {
      scrolledDown = true;
      scrollPending = false;
      scrollFlag = true;
    }
  }
  
  /**
   * cycle runs 0 to 239 and wraps.
   */
  private void advanceAnim()
  {
    cycle += 1;
    if (cycle >= 240) {
      cycle = 0;
    }
  }
  
  /**
   * Screen 11 animation. Frames 0 to 5 play frameSeq; from frame 6 the position moves 3 per tick,
   * first down to 78 while reverseMove is set, then up to maxPos while forwardMove is set. With
   * both cleared, it fixes frameValue by aiLevel and moves to screen 12. A tick that finds
   * frameIndex at 11 only wraps it to 6.
   */
  private void advanceRoll()
  {
    if (frameIndex < 6)
    {
      frameIndex += 1;
      frameValue = frameSeq[frameIndex];
      return;
    }
    if ((frameIndex >= 6) && (frameIndex < 11))
    {
      if (reverseMove)
      {
        if (position > 78)
        {
          position -= 1;
          position -= 1;
          position -= 1;
          frameValue = frameSeq[frameIndex];
          frameIndex += 1;
          return;
        }
        reverseMove = false;
        forwardMove = true;
        return;
      }
      if (forwardMove)
      {
        if (position < maxPos)
        {
          position += 1;
          position += 1;
          position += 1;
          frameValue = frameSeq[frameIndex];
          frameIndex += 1;
          return;
        }
        reverseMove = false;
        forwardMove = false;
        return;
      }
      // aiLevel 1 shows frame 6 and aiLevel 0 frame 1; other levels keep the last frame.
      if (aiLevel == 1) {
        frameValue = 6;
      } else if (aiLevel == 0) {
        frameValue = 1;
      }
      engine.setScreen(12);
      return;
    }
    if (frameIndex >= 11) {
      frameIndex = 6;
    }
  }
  
  /**
   * One round tick on screens 13 and 14, by sub-state: 1 engine tick, 2 image countdown, 3 intro
   * dialog, 4 turn check, 5 aiming, 6 and 7 bounce and slide timers, 8 path setup, 9 or 10 step
   * sequence, 11 path awaiting a press, 14 path after a press, 15 keyframes, 16 to 19 result
   * animations by path type, 20 to 24 follow-ups, and 25 end of round.
   */
  private void updateGameplay()
  {
    // Sub-state 1 runs only the engine tick, so the background animations stay still until it
    // finishes.
    if (subState != 1)
    {
      pulseBackground();
      waveTick();
    }
    switch (subState)
    {
    case 1: 
      if (engine.tickGame())
      {
        setState(2);
        return;
      }
      break;
    case 2: 
      // setState(2) set loadMode to 3, so this returns false on the first tick and true on the
      // second.
      if (loadModeImages())
      {
        setState(3);
        engine.setScreen(16);
        return;
      }
      break;
    case 3: 
      if (dialogType == 0)
      {
        setState(4);
        if (menuPending)
        {
          menuPending = false;
          openMenu();
          return;
        }
      }
      break;
    case 4: 
      // Each turn costs one hit, except right after the intro (3), after a path that ran out unhit
      // (13), and when a scored result already took the hit (clearCount).
      if ((prevSubState != 3) && (prevSubState != 13) && (clearCount == 0)) {
        decHits();
      }
      clearCount = 0;
      // The round ends (25) when hits or points reach 0 or when score passes targetScore;
      // otherwise aiming starts.
      if ((hitsLeft != 0) && (pointTotal != 0))
      {
        if (score > targetScore)
        {
          setState(25);
          return;
        }
        setState(5);
        return;
      }
      setState(25);
      return;
    case 5: 
      // On screen 14 exitRequested is not set by keys; moveCursorSlow enters sub-state 8 itself.
      if (exitRequested)
      {
        setState(6);
        return;
      }
      if (screenState == 13)
      {
        moveCursorPos();
        return;
      }
      if (screenState == 14)
      {
        moveCursorSlow();
        return;
      }
      break;
    case 6: 
      bounce();
      return;
    case 7: 
      slideTimerTick();
      return;
    case 8: 
      buildPath();
      adjustOffset();
      resetHit();
      if (screenState == 13) {
        chooseHitType();
      }
      if (!lightMode)
      {
        setState(9);
        return;
      }
      setState(10);
      return;
    case 9: 
      // stepPlaceA runs once per tick over the 18 entries, and the last four also move along the
      // path. After the 18th, the path continues in sub-state 11 from wherever stepIndex stopped.
      if (fieldIndex < fieldLimitA)
      {
        stepPlaceA();
        advanceTrack();
        return;
      }
      if ((fieldIndex >= fieldLimitA) && (fieldIndex < tierIndices.length))
      {
        stepPlaceA();
        advanceSteps();
        advanceTrack();
        clearFlag = true;
        return;
      }
      setState(11);
      return;
    case 10: 
      // Same scheme over the 13 entries of indexTable; the last five also move the path.
      if (seqIndex < seqLimit)
      {
        stepPlaceB();
        advanceTrack();
        return;
      }
      if ((seqIndex >= seqLimit) && (seqIndex < indexTable.length))
      {
        stepPlaceB();
        advanceSteps();
        advanceTrack();
        clearFlag = true;
        return;
      }
      setState(11);
      return;
    case 11: 
      // On screen 13 the computer presses when stepIndex reaches targetHit. A found path type
      // switches to sub-state 14, and this tick still advances the path.
      if ((screenState == 13) && (checkHit()))
      {
        chooseTarget();
        if (pathType > -1) {
          setState(14);
        }
      }
      advanceSteps();
      // Without a judged hit, the path ends as a miss once stepIndex passes threshold; a threshold
      // of 100 never triggers.
      if ((stepIndex > threshold) && (!judged))
      {
        setState(12);
        return;
      }
      break;
    case 12: 
      // threshold doubles as a one-shot guard. Setting it to 100 makes the miss cost one point and
      // draw fetchStatus only once, although the state waits ticks for the dialog.
      if (threshold != 100)
      {
        threshold = 100;
        fetchStatus = ((byte)(1 + engine.randomInt(3)));
        addPoints(-1);
      }
      if (dialogType == 0)
      {
        // Special paths show dialog 10 first. When it closes, this state runs again with
        // specialMove cleared and moves to 4.
        if (specialMove)
        {
          specialMove = false;
          startDialog(10);
        }
        else
        {
          setState(4);
        }
        if (menuPending)
        {
          menuPending = false;
          openMenu();
          return;
        }
      }
      break;
    case 13: 
      if (dialogType == 0)
      {
        // A path that ran out without a hit scores resultGrade 1, set by advanceSteps.
        addScore();
        setState(4);
        if (menuPending)
        {
          menuPending = false;
          openMenu();
        }
      }
      advanceSteps();
      return;
    // After a press the path keeps running until markHit judges the press, and it can still end as
    // a miss. Once judged, the result starts at resultStep.
    case 14: 
      if (judged)
      {
        // The result animation starts only when the step counter reaches resultStep. Until then
        // the path keeps advancing.
        if (stepIndex == resultStep)
        {
          setState(15);
          addScore();
          decHits();
          clearCount = 1;
          placeKeyframe();
        }
        else
        {
          advanceSteps();
        }
        // Track frames advance only once the path is at or past the hit step.
        if (stepIndex >= hitIndex)
        {
          advanceTrack();
          return;
        }
        break;
      }
      advanceSteps();
      if (stepIndex > threshold) {
        setState(12);
      }
      // If a window has started and the press is not before the hit window's start, the track
      // advances only when the press fell between the two windows or after both closed. In every
      // other case it advances.
      long latest = hitWindowEnd > releaseWindowEnd ? hitWindowEnd : releaseWindowEnd;
      if ((hitWindowStart <= pressTime) && ((hitWindowStart != 0L) || (releaseWindowStart != 0L)))
      {
        if ((hitWindowEnd < pressTime) && (releaseWindowStart > pressTime))
        {
          advanceTrack();
          return;
        }
        if (latest < pressTime)
        {
          advanceTrack();
          return;
        }
        break;
      }
      advanceTrack();
      return;
    // Keyframes run until placeKeyframe leaves the bounds and picks the next state.
    case 15: 
      advanceTrack();
      placeKeyframe();
      return;
    case 16: 
      placeTrack();
      tickCounter();
      return;
    case 17: 
      placeRelease();
      return;
    case 18: 
      placeFinal();
      if (dialogType == 0)
      {
        setState(4);
        if (menuPending)
        {
          menuPending = false;
          openMenu();
          return;
        }
      }
      break;
    case 19: 
      if (dialogType == 0) {
        setState(4);
      }
      if (menuPending)
      {
        menuPending = false;
        openMenu();
        return;
      }
      break;
    // Follow-ups to a grade-6 result on path type 2. Sub-state 20 turns on lightMode and sets
    // levelIndex 2; 21 sets 3; 22 sets 4 and passes through 23, which clears lightMode.
    case 20: 
      tickCounter();
      if (dialogType == 0)
      {
        lightMode = true;
        firstPlay = false;
        levelIndex = 2;
        setState(4);
        if (menuPending)
        {
          menuPending = false;
          openMenu();
          return;
        }
      }
      break;
    case 21: 
      tickCounter();
      // phaseIndex counts 1 to 4 and wraps while dialog 6 is up.
      if (phaseIndex < 4) {
        phaseIndex += 1;
      } else {
        phaseIndex = 1;
      }
      if (dialogType == 0)
      {
        levelIndex = 3;
        setState(4);
        if (menuPending)
        {
          menuPending = false;
          openMenu();
          return;
        }
      }
      break;
    case 22: 
      tickCounter();
      if (dialogType == 0)
      {
        levelIndex = 4;
        setState(23);
        if (menuPending)
        {
          menuPending = false;
          openMenu();
          return;
        }
      }
      break;
    case 23: 
      tickCounter();
      if (dialogType == 0)
      {
        levelIndex = 4;
        lightMode = false;
        setState(4);
        if (menuPending)
        {
          menuPending = false;
          openMenu();
          return;
        }
      }
      break;
    case 24: 
      tickCounter();
      if (dialogType == 0)
      {
        setState(4);
        if (menuPending)
        {
          menuPending = false;
          openMenu();
          return;
        }
      }
      break;
    case 25: 
      if (dialogType == 0)
      {
        // prevDialogType says which end dialog just closed. After 23, score is compared with
        // targetScore to choose result screen 17, 18 or 19; for example, on screen 13 a higher
        // score goes to 18 and stores score. After 24, the other side's round is prepared and
        // restarts from sub-state 2 on the other screen.
        if (prevDialogType == 23)
        {
          if ((score > targetScore) && (screenState == 14))
          {
            engine.setScreen(17);
            engine.insertScore(17, score);
          }
          else if ((score < targetScore) && (screenState == 14))
          {
            engine.setScreen(18);
            engine.insertScore(18, targetScore);
          }
          else if ((score > targetScore) && (screenState == 13))
          {
            engine.setScreen(18);
            engine.insertScore(18, score);
          }
          else if ((score < targetScore) && (screenState == 13))
          {
            engine.setScreen(17);
            engine.insertScore(17, targetScore);
          }
          else if (score == targetScore)
          {
            engine.setScreen(19);
          }
        }
        else if (prevDialogType == 24)
        {
          engine.prepareGame();
          if (screenState == 13)
          {
            engine.setScreen(14);
            setState(2);
          }
          else if (screenState == 14)
          {
            screenState = 13;
            setState(2);
          }
        }
        if (menuPending)
        {
          menuPending = false;
          openMenu();
        }
      }
      break;
    }
  }
  
  /**
   * Steps pulseValue by 2. It turns after dropping below 158 going down or rising above 240 going
   * up, so it spans 156 to 242.
   */
  private void pulseBackground()
  {
    if (pulseUp)
    {
      pulseValue -= 2;
      if (pulseValue < 158)
      {
        pulseUp = false;
        pulseDown = true;
      }
    }
    else if (pulseDown)
    {
      pulseValue += 2;
      if (pulseValue > 240)
      {
        pulseUp = true;
        pulseDown = false;
      }
    }
  }
  
  /**
   * blinkPhase alternates 0 and 1 each tick. waveTimer moves by 1 per tick; both ifs run in one
   * tick, so at the top it rises to 161 and falls back to 160 at once, and between ticks it stays
   * from 67 to 160.
   */
  private void waveTick()
  {
    blinkPhase += 1;
    if (blinkPhase >= 2) {
      blinkPhase = 0;
    }
    if (waveUp)
    {
      waveTimer += 1;
      if (waveTimer > 160)
      {
        waveUp = false;
        waveDown = true;
      }
    }
    if (waveDown)
    {
      waveTimer -= 1;
      if (waveTimer < 68)
      {
        waveUp = true;
        waveDown = false;
      }
    }
  }
  
  /**
   * Returns a value from min to max - 1 as the remainder of a non-negative random int. Example:
   * randomRange(0, 599) gives 0 to 598.
   */
  public int randomRange(int min, int max)
  {
    return Math.abs(random.nextInt()) % (max - min) + min;
  }
  
  /**
   * Screen 16: scrollOffset slides left by 1 per tick and wraps to 260 once it reaches -27. On
   * about one tick in 599, track 4 plays.
   */
  private void updateClouds()
  {
    blinkTimer = 5;
    scrollOffset -= 1;
    if (randomRange(0, 599) == 0) {
      midlet.sound.playTrack(4, 1);
    }
    if (scrollOffset + 26 < 0) {
      scrollOffset = 260;
    }
  }
  
  /**
   * Moves the cursor one cell per tick in the held direction inside a 10 by 10 grid, then looks up
   * its screen position. Rows are paired for x, so rows 2k and 2k + 1 share a row of cellValues.
   * Example: row 5, column 5 gives index 2 * 10 + 5 = 25, x 117, and y rowOffsets[5] = 126.
   */
  private void moveCursorPos()
  {
    if (choice == 0)
    {
      if (cursorRow > 0) {
        cursorRow--;
      }
    }
    else if (choice == 1)
    {
      if (cursorRow < 9) {
        cursorRow++;
      }
    }
    else if (choice == 2)
    {
      if (cursorCol > 0) {
        cursorCol--;
      }
    }
    else if ((choice == 3) && (cursorCol < 9))
    {
      cursorCol++;
    }
    if (choice < 4)
    {
      cursorX = cellValues[(cursorRow / 2 * 10 + cursorCol)];
      cursorY = rowOffsets[cursorRow];
    }
  }
  
  // Computer-controlled cursor: steps once, then picks a random new direction
  private void moveCursorSlow()
  {
    if (choice == 0)
    {
      if (cursorRow > 0) {
        cursorRow--;
      }
      // Going up, a new direction is drawn once the row is even; going down, once it is odd.
      // Moving right stops at column 7.
      if (cursorRow % 2 == 0)
      {
        choice = ((byte)engine.randomInt(4));
        selectCount += 1;
      }
    }
    else if (choice == 1)
    {
      if (cursorRow < 9) {
        cursorRow++;
      }
      if (cursorRow % 2 == 1)
      {
        choice = ((byte)engine.randomInt(4));
        selectCount += 1;
      }
    }
    else if (choice == 2)
    {
      if (cursorCol > 0) {
        cursorCol--;
      }
      if (cursorCol % 1 == 0)
      {
        choice = ((byte)engine.randomInt(4));
        selectCount += 1;
      }
    }
    else if (choice == 3)
    {
      if (cursorCol < 7) {
        cursorCol++;
      }
      if (cursorCol % 1 == 0)
      {
        choice = ((byte)engine.randomInt(4));
        selectCount += 1;
      }
    }
    if (choice < 4)
    {
      cursorX = cellValues[(cursorRow / 2 * 10 + cursorCol)];
      cursorY = rowOffsets[cursorRow];
    }
    // Ten picks end aiming. choice 4 stops the cursor, and sub-state 8 is entered without the
    // bounce and slide states; setState(8) draws their timers at random on screen 14.
    if (selectCount >= 10)
    {
      selectCount = 0;
      choice = 4;
      setState(8);
    }
  }
  
  /**
   * Moves bounceTimer up to 15 and back down to 0. Both ifs run in one tick, so after the turn at
   * the top the tick ends at 14, and between ticks the value stays from 0 to 14; difficulty =
   * bounceTimer / 5 is therefore 0 to 2.
   */
  private void bounce()
  {
    if (bounceDown)
    {
      bounceTimer += 1;
      if (bounceTimer >= 15)
      {
        bounceDown = false;
        bounceUp = true;
      }
    }
    if (bounceUp)
    {
      bounceTimer -= 1;
      if (bounceTimer <= 0)
      {
        bounceDown = true;
        bounceUp = false;
      }
    }
  }
  
  /**
   * slideTimer runs 0 to 20 and back; the else keeps a turn from being undone in the same tick.
   * levelGroup = slideTimer / 7 + 3 is 3 to 5; for example, 15 gives 5.
   */
  private void slideTimerTick()
  {
    if (slideIn)
    {
      slideTimer += 1;
      if (slideTimer >= 20)
      {
        slideOut = true;
        slideIn = false;
      }
    }
    else if (slideOut)
    {
      slideTimer -= 1;
      if (slideTimer <= 0)
      {
        slideIn = true;
        slideOut = false;
      }
    }
  }
  
  /**
   * Copies entry fieldIndex of the parallel tables into the display fields and advances it; the
   * caller keeps fieldIndex below 18.
   */
  private void stepPlaceA()
  {
    pendingIndex = tierIndices[fieldIndex];
    displayValue = chargeSpeeds[fieldIndex];
    spanValue = chargeHeights[fieldIndex];
    fieldIndex += 1;
  }
  
  /**
   * Same for seqIndex; displayValue is the width minus 15, so entry 0 gives 291.
   */
  private void stepPlaceB()
  {
    pendingIndex = indexTable[seqIndex];
    displayValue = (widthTable[seqIndex] - 15);
    spanValue = heightTable[seqIndex];
    seqIndex += 1;
  }
  
  /**
   * Publishes the current path step, opens and closes the two timing windows at their steps, and
   * moves to the next step; after the last step it ends the path. Example: with hitStartA 8 and
   * hitOffset 2, the hit window opens at step 5 and closes at step 8, where markHit judges a
   * pending press.
   */
  private void advanceSteps()
  {
    curX = xPositions[stepIndex];
    curY = yPositions[stepIndex];
    targetX = xSpeeds[stepIndex];
    targetY = ySpeeds[stepIndex];
    if (stepIndex < stepCount)
    {
      if (hitStartA != -1)
      {
        if (stepIndex == hitStartA - 1 - hitOffset)
        {
          hitWindowStart = System.currentTimeMillis();
        }
        else if (stepIndex == hitStartA)
        {
          hitWindowEnd = System.currentTimeMillis();
          if (pathType > -1) {
            markHit(1);
          }
        }
      }
      if (hitStartB != -1)
      {
        if (stepIndex == hitStartB - 1 - hitOffset)
        {
          releaseWindowStart = System.currentTimeMillis();
        }
        else if (stepIndex == hitStartB)
        {
          releaseWindowEnd = System.currentTimeMillis();
          if (pathType > -1) {
            markHit(2);
          }
        }
      }
      stepIndex += 1;
      return;
    }
    // At the path end, cells in columns 1 to 3 wait one second and return to sub-state 4. Columns
    // 0 and 4 score 1 through sub-state 13, unless a special path is active.
    if ((subIndex != 0) && (subIndex != 4))
    {
      sleepFor(1000);
      setState(4);
    }
    else if (!specialMove)
    {
      setState(13);
      resultGrade = 1;
      return;
    }
  }
  
  /**
   * Judges a pending press when a window closes. The press is consumed at the first window end it
   * meets, whether or not it falls inside that window.
   */
  private void markHit(int which)
  {
    if (inputState == 1)
    {
      inputState = 2;
      if (which == 1)
      {
        if ((hitWindowEnd > 0L) && (pressTime >= hitWindowStart) && (pressTime <= hitWindowEnd))
        {
          judged = true;
          hitIndex = hitStartA;
          judgeHit(1);
          // resultStep is the step at which sub-state 14 starts the result animation: the hit step
          // plus the per-path delay. Example: a hit on step 9 with path type 2 gives 9 +
          // pathOffsets[2] = 12.
          resultStep = ((byte)(hitStartA + pathOffsets[pathType]));
          return;
        }
      }
      else if ((releaseWindowEnd > 0L) && (pressTime >= releaseWindowStart) && (pressTime <= releaseWindowEnd))
      {
        judged = true;
        hitIndex = hitStartB;
        judgeHit(2);
        resultStep = ((byte)(hitStartB + pathOffsets[pathType]));
      }
    }
  }
  
  // Grades the press by how close it fell to the middle of the hit window
  private void judgeHit(int which)
  {
    try
    {
      // Path type 7 leaves resultGrade and hitFlag as they were.
      if (pathType != 7)
      {
        hitFlag = 0;
        resultGrade = 0;
        int distance;
        if (which == 1) {
          // Position of the press as a percentage of the window, minus the middle 50. Example: in
          // a 300 ms window, a press 180 ms in gives 60 and distance 10, so grade 4; 150 ms in
          // gives distance 0.
          distance = absValue((int)((pressTime - hitWindowStart) * 100L / (hitWindowEnd - hitWindowStart)) - 50);
        } else {
          distance = absValue((int)((pressTime - releaseWindowStart) * 100L / (releaseWindowEnd - releaseWindowStart)) - 50);
        }
        // Distance under 10 earns 6 with hitFlag only on path types 0, 2, 4 and 5, and 4 on other
        // types. Under 20 gives 4, and up to 50 gives 2.
        if (distance < 10)
        {
          if ((pathType != 0) && (pathType != 4) && (pathType != 5) && (pathType != 2))
          {
            resultGrade = 4;
          }
          else
          {
            resultGrade = 6;
            hitFlag = 1;
          }
        }
        else if (distance < 15) {
          resultGrade = 4;
        }
        else if (distance < 20) {
          resultGrade = 4;
        }
        else if (distance < 45) {
          resultGrade = 2;
        }
        else if (distance <= 50) {
          resultGrade = 2;
        }
        // On screen 14 a type-2 path also gets grade 6 when the random draw lies from 31 to 59.
        if ((screenState == 14) && (pathType == 2))
        {
          randomValue = engine.randomInt(100);
          if ((randomValue > 30) && (randomValue < 60))
          {
            resultGrade = 6;
            hitFlag = 1;
          }
        }
      }
    }
    catch (ArithmeticException localArithmeticException)
    {
      // A zero-length window divides by zero, and such a press gets grade 2.
      resultGrade = 2;
    }
  }
  
  private int absValue(int value)
  {
    if (value < 0) {
      return -value;
    }
    return value;
  }
  
  /**
   * Adds the grade (6, 4, 2 or 1) to score.
   */
  private void addScore()
  {
    score += resultGrade;
  }
  
  private void decHits()
  {
    hitsLeft -= 1;
  }
  
  /**
   * Chase outcomes add +1 or -1, and misses add -1.
   */
  private void addPoints(int amount)
  {
    pointTotal += amount;
  }
  
  /**
   * Resolves a press to a path type. A press counts when its direction fits the cell's column:
   * left for columns 0 and 1, right for 3 and 4, down for 2. Then pressing by the first row's hit
   * step picks that row's type, and later presses pick the second row's. Example: cell 7,
   * difficulty 0, DOWN at step 6: rows 14 and 15 give 8 and 9, 6 <= 8, so the path type is
   * pathTable[14][3] = 2.
   */
  private void chooseTarget()
  {
    int i = stageIndex * 5 + subIndex;
    int j = 0;
    if (swipeType == 2)
    {
      if (i % 5 < 2) {
        j = 1;
      }
    }
    else if (swipeType == 5)
    {
      if (i % 5 > 2) {
        j = 1;
      }
    }
    else if ((swipeType == 6) && (i % 5 == 2))
    {
      j = 1;
    }
    if (j != 0)
    {
      byte b1 = 0;
      byte b2 = 0;
      switch (difficulty)
      {
      case 0: 
        b1 = pathTable[(i << 1)][0];
        b2 = pathTable[((i << 1) + 1)][0];
        break;
      case 1: 
        b1 = pathTable[(i << 1)][1];
        b2 = pathTable[((i << 1) + 1)][1];
        break;
      case 2: 
        b1 = pathTable[(i << 1)][2];
        b2 = pathTable[((i << 1) + 1)][2];
        break;
      }
      // The sum is -2 only when both are -1, as the other hit steps are 7 or more.
      if (b1 + b2 == -2)
      {
        pathType = pathTable[(i << 1)][3];
        return;
      }
      if (stepIndex <= b1)
      {
        pathType = pathTable[(i << 1)][3];
        return;
      }
      pathType = pathTable[((i << 1) + 1)][3];
      return;
    }
    // A direction that does not fit the column clears pressTime, so markHit never finds it inside
    // a window. Left, right and down then play the type of column 0, 4 or 2 of the stage; other
    // directions keep pathType at -1, so no path starts.
    pressTime = 0L;
    switch (swipeType)
    {
    case 2: 
      pathType = pathTable[(stageIndex * 5 << 1)][3];
      return;
    case 5: 
      pathType = pathTable[(stageIndex * 5 + 5 - 1 << 1)][3];
      return;
    case 6: 
      pathType = pathTable[(stageIndex * 5 + 2 << 1)][3];
      break;
    }
  }
  
  /**
   * Advances the keyframe animation of the current path type by one table entry per tick, with
   * some y values shifted by +33 or -10. After the table ends, the point drifts a fixed amount per
   * tick until it leaves x -10..250 or y -10..330, and the path type then picks the result state.
   */
  private void placeKeyframe()
  {
    switch (pathType)
    {
    case 0: 
      if (stepIndex < frameXA.length)
      {
        curX = frameXA[stepIndex];
        curY = (frameYA[stepIndex] + 33);
        targetX = frameXA[stepIndex];
        targetY = 118;
        stepIndex += 1;
        break;
      }
      moving = false;
      // Example: table A ends at x 6, so two ticks of -15 reach -24 and end the animation.
      curX -= 15;
      break;
    case 1: 
      if (stepIndex < frameXC.length)
      {
        curX = frameXC[stepIndex];
        curY = frameYC[stepIndex];
        targetX = frameXC[stepIndex];
        targetY = frameZC[stepIndex];
        stepIndex += 1;
        break;
      }
      moving = false;
      curX -= 5;
      curY += 8;
      break;
    case 2: 
      // A grade-6 hit sets hitFlag, which takes the other table and sets subStep 0, 1 and 2 at
      // steps 2, 4 and 5.
      if (hitFlag == 1)
      {
        if (stepIndex < frameXF.length)
        {
          curX = frameXF[stepIndex];
          curY = frameYF[stepIndex];
          targetX = frameXF[stepIndex];
          targetY = frameZF[stepIndex];
          stepIndex += 1;
          if (stepIndex == 2)
          {
            subStep = 0;
            break;
          }
          if (stepIndex == 4)
          {
            subStep = 1;
            break;
          }
          if (stepIndex == 5) {
            subStep = 2;
          }
          break;
        }
        moving = false;
        curX -= 1;
        curY += 40;
        break;
      }
      if (stepIndex < frameXE.length)
      {
        curX = frameXE[stepIndex];
        curY = frameYE[stepIndex];
        targetX = frameXE[stepIndex];
        targetY = frameZE[stepIndex];
        stepIndex += 1;
        break;
      }
      moving = false;
      curX -= 1;
      curY += 10;
      break;
    case 3: 
      if (stepIndex < frameXD.length)
      {
        curX = frameXD[stepIndex];
        curY = (frameYD[stepIndex] + 33);
        targetX = frameXD[stepIndex];
        targetY = (frameZD[stepIndex] + 33);
        stepIndex += 1;
        break;
      }
      moving = false;
      curX += 10;
      curY += 13;
      break;
    case 4: 
      if (stepIndex < frameXG.length)
      {
        curX = frameXG[stepIndex];
        curY = (frameYG[stepIndex] + 33);
        targetX = frameXG[stepIndex];
        targetY = (frameZG[stepIndex] + 33);
        stepIndex += 1;
        break;
      }
      moving = false;
      curX += 15;
      curY -= 4;
      break;
    case 5: 
      if (stepIndex < gridB.length)
      {
        curX = gridB[stepIndex];
        curY = frameYB[stepIndex];
        targetX = gridB[stepIndex];
        targetY = frameZB[stepIndex];
        stepIndex += 1;
        break;
      }
      moving = false;
      targetX = (curX += 15);
      targetY = (curY -= 10);
      break;
    case 6: 
      if (stepIndex < frameXH.length)
      {
        curX = frameXH[stepIndex];
        curY = (frameYH[stepIndex] - 10);
        targetX = frameXH[stepIndex];
        targetY = (frameZH[stepIndex] - 10);
        stepIndex += 1;
        break;
      }
      moving = false;
      targetX = (curX -= 6);
      targetY = (curY -= 5);
      break;
    case 7: 
      if (stepIndex < frameXI.length)
      {
        curX = frameXI[stepIndex];
        curY = frameYI[stepIndex];
        targetX = frameXI[stepIndex];
        targetY = frameZI[stepIndex];
        stepIndex += 1;
        break;
      }
      moving = false;
      break;
    }
    // Path type 2 goes to 16; 4 goes to 17 and on to the chase; 0, 1 and 6 go to 18; 3 and 5 go to
    // 19; anything else returns to 4.
    if ((curX < -10) || (curX > 250) || (curY < -10) || (curY > 330))
    {
      if (pathType == 2)
      {
        setState(16);
        return;
      }
      if (pathType == 4)
      {
        setState(17);
        return;
      }
      if ((pathType == 0) || (pathType == 1) || (pathType == 6))
      {
        setState(18);
        return;
      }
      if ((pathType == 3) || (pathType == 5))
      {
        setState(19);
        return;
      }
      setState(4);
    }
  }
  
  /**
   * Sub-state 16 result animation, one step per tick by grade. Grade 6 walks bonusSteps and
   * bonusOffsets, then picks the follow-up from levelIndex (1 to 20, 2 to 21, 3 to 22, otherwise
   * 24). Grades 4 and 2 walk the fixed-x tables and go to 24. subStep drops by one per step from
   * the 3 that setState(16) sets.
   */
  private void placeTrack()
  {
    if (resultGrade == 6)
    {
      if (stepIndex < bonusSteps.length)
      {
        curX = bonusSteps[stepIndex];
        curY = bonusOffsets[stepIndex];
        stepIndex += 1;
        subStep -= 1;
        return;
      }
      if (levelIndex == 1)
      {
        setState(20);
        return;
      }
      if (levelIndex == 2)
      {
        setState(21);
        return;
      }
      if (levelIndex == 3)
      {
        setState(22);
        return;
      }
      setState(24);
      return;
    }
    if (resultGrade == 4)
    {
      if (stepIndex < gridA.length)
      {
        curX = 62;
        curY = gridA[stepIndex];
        targetX = 62;
        targetY = gridB_[stepIndex];
        stepIndex += 1;
        subStep -= 1;
        return;
      }
      setState(24);
      return;
    }
    if (resultGrade == 2)
    {
      if (stepIndex < gridC.length)
      {
        curX = 66;
        curY = gridC[stepIndex];
        targetX = 66;
        targetY = gridD[stepIndex];
        stepIndex += 1;
        subStep -= 1;
        return;
      }
      setState(24);
    }
  }
  
  /**
   * Sub-state 17: walks the position table for the grade, then starts the chase on screen 15 with
   * battle state 0 from the last entry. targetX and targetY are parked at -100.
   */
  private void placeRelease()
  {
    targetX = -100;
    targetY = -100;
    if (resultGrade == 6)
    {
      if (stepIndex < widthsA.length - 1)
      {
        curX = widthsA[stepIndex];
        curY = widthsB[stepIndex];
        stepIndex += 1;
        return;
      }
      curX = widthsA[stepIndex];
      curY = widthsB[stepIndex];
      engine.setScreen(15);
      setBattleState(0);
      return;
    }
    if (resultGrade == 4)
    {
      if (stepIndex < widthsC.length - 1)
      {
        curX = widthsC[stepIndex];
        curY = widthsD[stepIndex];
        stepIndex += 1;
        return;
      }
      curX = widthsC[stepIndex];
      curY = widthsD[stepIndex];
      engine.setScreen(15);
      setBattleState(0);
      return;
    }
    if (resultGrade == 2)
    {
      if (stepIndex < widthsE.length - 1)
      {
        curX = widthsE[stepIndex];
        curY = widthsF[stepIndex];
        stepIndex += 1;
        return;
      }
      curX = widthsE[stepIndex];
      curY = widthsF[stepIndex];
      engine.setScreen(15);
      setBattleState(0);
    }
  }
  
  /**
   * animIndex cycles 0, 1, 2.
   */
  private void tickCounter()
  {
    animIndex += 1;
    if (animIndex == 3) {
      animIndex = 0;
    }
  }
  
  /**
   * Sub-state 18: walks the table for the path type and grade one step per tick. When a table runs
   * out nothing changes, and the state waits for its dialog.
   */
  private void placeFinal()
  {
    if (pathType == 0)
    {
      if (resultGrade == 6)
      {
        if (stepIndex < widthsG.length)
        {
          curX = widthsG[stepIndex];
          curY = widthsH[stepIndex];
          targetX = widthsI[stepIndex];
          targetY = 85;
          stepIndex += 1;
          return;
        }
      }
      else if (resultGrade == 4)
      {
        if (stepIndex < rowsA.length)
        {
          curX = rowsA[stepIndex];
          curY = rowsB[stepIndex];
          targetX = rowsC[stepIndex];
          targetY = rowsD[stepIndex];
          stepIndex += 1;
          return;
        }
      }
      else if ((resultGrade == 2) && (stepIndex < rowsE.length))
      {
        curX = rowsE[stepIndex];
        curY = rowsF[stepIndex];
        targetX = rowsG[stepIndex];
        targetY = rowsH[stepIndex];
        stepIndex += 1;
        return;
      }
    }
    else if (pathType == 1)
    {
      if (resultGrade == 4)
      {
        if (stepIndex < rowsI.length)
        {
          curX = rowsI[stepIndex];
          curY = rowsJ[stepIndex];
          targetX = rowsI[stepIndex];
          targetY = rowsK[stepIndex];
          stepIndex += 1;
          return;
        }
      }
      else if ((resultGrade == 2) && (stepIndex < rowsL.length))
      {
        curX = rowsL[stepIndex];
        curY = rowsM[stepIndex];
        targetX = rowsL[stepIndex];
        targetY = rowsN[stepIndex];
        stepIndex += 1;
        return;
      }
    }
    else if (pathType == 6)
    {
      if (resultGrade == 4)
      {
        if (stepIndex < rowsO.length)
        {
          curX = rowsO[stepIndex];
          curY = rowsP[stepIndex];
          stepIndex += 1;
          return;
        }
      }
      else if ((resultGrade == 2) && (stepIndex < rowsQ.length))
      {
        curX = rowsQ[stepIndex];
        curY = rowsR[stepIndex];
        stepIndex += 1;
      }
    }
  }
  
  /**
   * Picks the track tables and sprite for the current path type; -1 and unknown types use trackA
   * and sprite 37. It replaces sprites 37 to 45 with just that sprite and recolours it through
   * loadMode 6, then restarts the track at frame 0.
   */
  private void setupStage()
  {
    freeIngameImages(37, 45);
    switch (pathType)
    {
    case 0: 
      currentTrack = trackV;
      currentTrackWidths = trackW;
      currentTrackCounts = trackX;
      spriteId = 38;
      trackValue = trackV[1];
      break;
    case 1: 
      currentTrack = trackG;
      currentTrackWidths = trackH;
      currentTrackCounts = trackI;
      spriteId = 41;
      trackValue = trackG[1];
      break;
    case 2: 
      currentTrack = trackM;
      currentTrackWidths = trackN;
      currentTrackCounts = trackO;
      spriteId = 45;
      trackValue = currentTrack[1];
      break;
    case 3: 
      currentTrack = trackJ;
      currentTrackWidths = trackK;
      currentTrackCounts = trackL;
      spriteId = 42;
      trackValue = trackJ[1];
      break;
    case 4: 
      currentTrack = trackS;
      currentTrackWidths = trackT;
      currentTrackCounts = trackU;
      spriteId = 43;
      trackValue = trackS[1];
      break;
    case 5: 
      currentTrack = trackY;
      currentTrackWidths = trackZ;
      currentTrackCounts = trackAA;
      spriteId = 40;
      trackValue = trackY[1];
      break;
    case 6: 
      currentTrack = trackD;
      currentTrackWidths = trackE;
      currentTrackCounts = trackF;
      spriteId = 44;
      trackValue = currentTrack[1];
      break;
    case 7: 
      currentTrack = trackP;
      currentTrackWidths = trackE;
      currentTrackCounts = trackF;
      spriteId = 39;
      trackValue = trackD[1];
      break;
    default: 
      currentTrack = trackA;
      currentTrackWidths = trackB;
      currentTrackCounts = trackC;
      spriteId = 37;
      trackValue = trackA[1];
      break;
    }
    // The plain load must come first, because loadModeImages then overwrites slot spriteId with
    // the recoloured copy.
    loadIngameImages(spriteId, spriteId);
    loadMode = 6;
    loadModeImages();
    loadMode = 0;
    trackIndex = 0;
  }
  
  /**
   * Advances trackIndex up to the last frame for the path type. trackValue becomes the gap to the
   * next offset, or the entry itself at the cap. Example: path type 3 uses trackJ, and trackIndex
   * 1 gives 55 - 29 = 26.
   */
  private void advanceTrack()
  {
    int i;
    switch (pathType)
    {
    case 0: 
      if (trackIndex < 3) {
        trackIndex += 1;
      }
      i = 4;
      break;
    case 1: 
      if (trackIndex < 3) {
        trackIndex += 1;
      }
      i = 4;
      break;
    case 2: 
      if (trackIndex < 3) {
        trackIndex += 1;
      }
      i = 4;
      break;
    case 3: 
      if (trackIndex < 2) {
        trackIndex += 1;
      }
      i = 3;
      break;
    case 4: 
      if (trackIndex < 2) {
        trackIndex += 1;
      }
      i = 3;
      break;
    case 5: 
      if (trackIndex < 2) {
        trackIndex += 1;
      }
      i = 3;
      break;
    case 6: 
      if (trackIndex < 5) {
        trackIndex += 1;
      }
      i = 6;
      break;
    case 7: 
      if (trackIndex < 1) {
        trackIndex += 1;
      }
      i = 2;
      break;
    default: 
      // With no path type, frame 0 or 1 is drawn at random each tick.
      trackIndex = ((byte)engine.randomInt(2));
      i = 2;
      break;
    }
    if (trackIndex < i - 1)
    {
      trackValue = (currentTrack[(trackIndex + 1)] - currentTrack[trackIndex]);
      return;
    }
    trackValue = currentTrack[trackIndex];
  }
  
  /**
   * Builds the path for the chosen cell. Step 0 is fixed, the opening part adds scaled byte deltas
   * from moveDataA and moveDataE, and the rest comes from the table for the difficulty; in
   * lightMode cells 3, 4, 8 and 9 sometimes use a fixed special path instead. Finally it sets the
   * miss threshold.
   */
  private void buildPath()
  {
    specialMove = false;
    // xSpeeds and ySpeeds hold a second x/y track, which advanceSteps copies into targetX and
    // targetY.
    xPositions[0] = 79;
    xSpeeds[0] = 77;
    yPositions[0] = 170;
    ySpeeds[0] = 222;
    if (lightMode)
    {
      xPositions[0] = 79;
      yPositions[0] = 170;
    }
    threshold = 100;
    int i = stageIndex * 5 + subIndex;
    // stepOffsetsA is cumulative, so the difference of neighbouring entries is this cell's step
    // count. Each step stores a (dx, dy) byte pair, so the byte
    // offset is twice the step offset. Example: cell 0 has 10 steps, so j = 11 and the data starts
    // at byte 0.
    stepCount = ((byte)(stepOffsetsA[(i + 1)] - stepOffsetsA[i]));
    int j = stepCount + 1;
    int k = 1;
    int i1 = stepOffsetsA[i] << 1;
    while (k <= stepCount)
    {
      // Each delta is scaled and the sum truncated per step. Example: from x 79, a delta of -3
      // gives (int) 74.8 = 74.
      xPositions[k] = ((short)(int)(xPositions[(k - 1)] + moveDataA[i1] * 1.4));
      yPositions[k] = ((short)(int)(yPositions[(k - 1)] + moveDataA[(i1 + 1)] * 1.7));
      xSpeeds[k] = ((short)(int)(xSpeeds[(k - 1)] + moveDataE[i1] * 1.5));
      ySpeeds[k] = ((short)(int)(ySpeeds[(k - 1)] + moveDataE[(i1 + 1)] * 1.3));
      k++;
      i1 += 2;
    }
    if (difficulty == 0)
    {
      // The two parts together stay within the 17-entry arrays. Example: cell 0 has 10 opening
      // steps, so j = 11 and stepCount = 6 + 11 - 1 = 16.
      stepCount = ((byte)(stepOffsetsB[(i + 1)] - stepOffsetsB[i] + j - 1));
      int roll;
      // A special path needs the roll to lie from 31 to 49.
      if ((lightMode) && ((i == 3) || (i == 4) || (i == 8) || (i == 9)) && ((roll = engine.randomInt(100)) > 30) && (roll < 50))
      {
        specialMove = true;
        buildPathTable(j);
      }
      if (!specialMove)
      {
        int n = j;
        int offset = stepOffsetsB[i] << 1;
        while (n <= stepCount)
        {
          xPositions[n] = ((short)(int)(xPositions[(n - 1)] + moveDataB[offset] * 1.4));
          yPositions[n] = ((short)(int)(yPositions[(n - 1)] + moveDataB[(offset + 1)] * 1.7));
          xSpeeds[n] = ((short)(int)(xSpeeds[(n - 1)] + moveDataF[offset] * 1.5));
          ySpeeds[n] = ((short)(int)(ySpeeds[(n - 1)] + moveDataF[(offset + 1)] * 1.5));
          n++;
          offset += 2;
        }
      }
    }
    else if (difficulty == 1)
    {
      stepCount = ((byte)(stepOffsetsC[(i + 1)] - stepOffsetsC[i] + j - 1));
      int n = j;
      int offset = stepOffsetsC[i] << 1;
      while (n <= stepCount)
      {
        xPositions[n] = ((short)(int)(xPositions[(n - 1)] + moveDataD[offset] * 1.4));
        yPositions[n] = ((short)(int)(yPositions[(n - 1)] + moveDataD[(offset + 1)] * 1.7));
        xSpeeds[n] = ((short)(int)(xSpeeds[(n - 1)] + moveDataH[offset] * 1.5));
        ySpeeds[n] = ((short)(int)(ySpeeds[(n - 1)] + moveDataH[(offset + 1)] * 1.5));
        n++;
        offset += 2;
      }
    }
    else if (difficulty == 2)
    {
      stepCount = ((byte)(stepOffsetsD[(i + 1)] - stepOffsetsD[i] + j - 1));
      int n = j;
      int offset = stepOffsetsD[i] << 1;
      while (n <= stepCount)
      {
        xPositions[n] = ((short)(int)(xPositions[(n - 1)] + moveDataC[offset] * 1.4));
        yPositions[n] = ((short)(int)(yPositions[(n - 1)] + moveDataC[(offset + 1)] * 1.7));
        xSpeeds[n] = ((short)(int)(xSpeeds[(n - 1)] + moveDataG[offset] * 1.5));
        ySpeeds[n] = ((short)(int)(ySpeeds[(n - 1)] + moveDataG[(offset + 1)] * 1.5));
        n++;
        offset += 2;
      }
    }
    if (!specialMove)
    {
      // Looks the cell up in the fourth column of each moveTable group. Unlisted cells keep
      // threshold 100 and never end as a miss by step count. Example: cell 13 at difficulty 0
      // gives 13.
      for (int n = 3; n < moveTable.length; n += 4)
      {
        if (moveTable[n] == i)
        {
          threshold = moveTable[(n - 3 + difficulty)];
          return;
        }
      }
    }
    else
    {
      // A special path misses after step 12 at any difficulty.
      threshold = 12;
    }
  }
  
  /**
   * Writes a fixed special path from step start on for cells 3, 4, 8 and 9; the pairs are absolute
   * positions, not deltas. Example: cell 8 has 7 pairs and start 10, so stepCount = 16.
   */
  private void buildPathTable(int start)
  {
    int j;
    if ((j = stageIndex * 5 + subIndex) == 3)
    {
      stepCount = ((byte)(ptsA.length / 2 + start - 1));
      int k = start;
      int i = 0;
      while (k <= stepCount)
      {
        xPositions[k] = ptsA[i];
        yPositions[k] = ptsA[(i + 1)];
        xSpeeds[k] = ptsB[i];
        ySpeeds[k] = ptsB[(i + 1)];
        k++;
        i += 2;
      }
    }
    else if (j == 4)
    {
      stepCount = ((byte)(ptsE.length / 2 + start - 1));
      int k = start;
      int i = 0;
      while (k <= stepCount)
      {
        xPositions[k] = ptsE[i];
        yPositions[k] = ptsE[(i + 1)];
        xSpeeds[k] = ptsF[i];
        ySpeeds[k] = ptsF[(i + 1)];
        k++;
        i += 2;
      }
    }
    else if (j == 8)
    {
      stepCount = ((byte)(ptsC.length / 2 + start - 1));
      int k = start;
      int i = 0;
      while (k <= stepCount)
      {
        xPositions[k] = ptsC[i];
        yPositions[k] = ptsC[(i + 1)];
        xSpeeds[k] = ptsD[i];
        ySpeeds[k] = ptsD[(i + 1)];
        k++;
        i += 2;
      }
    }
    if (j == 9)
    {
      stepCount = ((byte)(ptsG.length / 2 + start - 1));
      int k = start;
      int i = 0;
      while (k <= stepCount)
      {
        xPositions[k] = ptsG[i];
        yPositions[k] = ptsG[(i + 1)];
        xSpeeds[k] = ptsH[i];
        ySpeeds[k] = ptsH[(i + 1)];
        k++;
        i += 2;
      }
    }
  }
  
  /**
   * Clears the press and window times and loads the cell's two hit steps for the difficulty.
   * Example: cell 1 at difficulty 0 gives 8 and 9.
   */
  private void resetHit()
  {
    pressTime = 0L;
    hitWindowStart = 0L;
    hitWindowEnd = 0L;
    releaseWindowStart = 0L;
    releaseWindowEnd = 0L;
    hitIndex = 0;
    int i = stageIndex * 5 + subIndex;
    switch (difficulty)
    {
    case 0: 
      hitStartA = pathTable[(i << 1)][0];
      hitStartB = pathTable[((i << 1) + 1)][0];
      return;
    case 1: 
      hitStartA = pathTable[(i << 1)][1];
      hitStartB = pathTable[((i << 1) + 1)][1];
      return;
    case 2: 
      hitStartA = pathTable[(i << 1)][2];
      hitStartB = pathTable[((i << 1) + 1)][2];
      break;
    }
  }
  
  /**
   * Picks the step at which the computer presses on screen 13: engine.randomInt(k) steps before or
   * after one hit step, with k 3, or 2 on cells 11 and 12 at difficulty 0 and 1. If the first row
   * has no hit step, the second is used. The result is at least 4, and 11 when both are missing;
   * swipeType gets the direction that fits the cell's column.
   */
  private void chooseHitType()
  {
    int j;
    if (hitStartA == -1) {
      j = 2 + engine.randomInt(2);
    } else {
      j = engine.randomInt(2);
    }
    int k = 3;
    if (((difficulty == 1) || (difficulty == 0)) && ((stageIndex * 5 + subIndex == 12) || (stageIndex * 5 + subIndex == 11)))
    {
      k = 2;
    }
    sleepFor(5);
    switch (j)
    {
    case 0: 
      targetHit = ((byte)(hitStartA - engine.randomInt(k)));
      break;
    case 1: 
      targetHit = ((byte)(hitStartA + engine.randomInt(k)));
      break;
    case 2: 
      targetHit = ((byte)(hitStartB + engine.randomInt(k)));
      break;
    case 3: 
      targetHit = ((byte)(hitStartB - engine.randomInt(k)));
      break;
    }
    if (targetHit < 4) {
      targetHit = 4;
    }
    if ((hitStartA == -1) && (hitStartB == -1)) {
      targetHit = 11;
    }
    if (subIndex < 2)
    {
      swipeType = 2;
      return;
    }
    if (subIndex > 2)
    {
      swipeType = 5;
      return;
    }
    if (subIndex == 2) {
      swipeType = 6;
    }
  }
  
  /**
   * levelGroup 3, 4 and 5 give screenOffset 0, -15 and -25. setState(11) adds it to 125 ms, so a
   * higher group runs the path faster; for example, 5 gives 100 ms ticks.
   */
  private void adjustOffset()
  {
    switch (levelGroup)
    {
    case 3: 
      screenOffset = 0;
      return;
    case 4: 
      screenOffset = -15;
      return;
    case 5: 
      screenOffset = -25;
      break;
    }
  }
  
  // Computer presses at the chosen step, with a small random timing error
  private boolean checkHit()
  {
    if (targetHit == stepIndex)
    {
      pressTime = System.currentTimeMillis();
      inputState = 1;
      if (hitWindowStart != 0L) {
        // A press less than 150 ms after the window opened is moved later by a random amount,
        // otherwise earlier. With no window open, no jitter is applied.
        if ((int)(pressTime - hitWindowStart) < 150)
        {
          pressTime += engine.randomInt(100);
        }
        else
        {
          pressTime -= engine.randomInt(100);
        }
      }
      return true;
    }
    return false;
  }
  
  /**
   * Changes the round sub-state. It unloads the images of the old sub-state, records that
   * sub-state in prevSubState, and runs the new one's entry actions (timers, tick length, dialogs,
   * sounds). Then it applies the layout and loads the new images.
   */
  public void setState(int subState)
  {
    // Must run before subState changes, because the unload is keyed by the sub-state being left.
    unloadForState(screenState, this.subState);
    prevSubState = this.subState;
    this.subState = subState;
    switch (subState)
    {
    case 0: 
      frameDelay = 125;
      break;
    case 1: 
      hintShown = false;
      engine.step = 0;
      loadMode = 0;
      palIndexC = 0;
      palIndexD = 0;
      // The two sides get neighbouring palette rows, for example 4 and 0.
      palIndexA = ((byte)engine.randomInt(5));
      palIndexB = ((byte)((palIndexA + 1) % 5));
      frameDelay = 62;
      break;
    case 2: 
      engine.step = 0;
      loadMode = 3;
      // saveSlot 2 swaps the two sides' palettes.
      if (saveSlot == 2)
      {
        byte swap = palIndexA;
        palIndexA = palIndexB;
        palIndexB = swap;
      }
      frameDelay = 62;
      break;
    case 3: 
      pathType = -1;
      judged = false;
      trackIndex = 0;
      inputState = 0;
      setupStage();
      lightMode = false;
      blinkPhase = 0;
      waveTimer = 68;
      rowPos = 28;
      waveDown = false;
      waveUp = true;
      firstPlay = true;
      phaseIndex = 0;
      levelIndex = 1;
      stageDone = false;
      optionCount = 0;
      firstOption = true;
      optionPending = true;
      // Screen 14 opens with dialog 1 and screen 13 with dialog 2.
      if (screenState == 14)
      {
        startDialog(1);
        break;
      }
      if (screenState == 13) {
        startDialog(2);
      }
      break;
    case 4: 
      dataLoaded = false;
      midlet.sound.playTrack(1, 1);
      pathType = -1;
      judged = false;
      trackIndex = 0;
      inputState = 0;
      // Each turn starts from the no-path track and sprite.
      setupStage();
      stepIndex = 0;
      subStep = -1;
      fetchStatus = 0;
      frameDelay = 125;
      break;
    case 5: 
      cursorCol = 5;
      cursorRow = 5;
      cursorX = cellValues[(cursorRow / 2 * 10 + cursorCol)];
      cursorY = rowOffsets[cursorRow];
      exitRequested = false;
      if (screenState == 14)
      {
        selectCount = 0;
        choice = ((byte)engine.randomInt(4));
      }
      frameDelay = 62;
      break;
    case 6: 
      bounceDown = true;
      bounceUp = false;
      bounceTimer = 0;
      frameDelay = 62;
      break;
    case 7: 
      slideTimer = 0;
      slideIn = true;
      slideOut = false;
      frameDelay = 62;
      break;
    case 8: 
      // On screen 14 the timers are drawn at random, because moveCursorSlow skips the bounce and
      // slide states.
      if (screenState == 14)
      {
        bounceTimer = engine.randomInt(14);
        slideTimer = engine.randomInt(19);
      }
      // Example: cursor row 5, column 7 gives stage 2 and column 3, which is cell 13.
      stageIndex = ((byte)(cursorRow / 2));
      subIndex = ((byte)(cursorCol / 2));
      difficulty = ((byte)(bounceTimer / 5));
      levelGroup = ((byte)(slideTimer / 7 + 3));
      frameDelay = 125;
      break;
    case 9: 
      displayValue = chargeSpeeds[0];
      fieldIndex = 0;
      pendingIndex = 0;
      stepIndex = 0;
      subStep = -1;
      clearFlag = false;
      frameDelay = 125;
      break;
    case 10: 
      displayValue = widthTable[0];
      seqIndex = 0;
      pendingIndex = 0;
      stepIndex = 0;
      subStep = -1;
      clearFlag = false;
      frameDelay = 125;
      break;
    case 11: 
      trackIndex = 0;
      // Example: levelGroup 4 gives 110 ms ticks.
      frameDelay = 125 + screenOffset;
      break;
    case 12: 
      midlet.sound.playTrack(6, 1);
      startDialog(9);
      break;
    case 13: 
      startDialog(11);
      break;
    case 14: 
      judged = false;
      setupStage();
      trackIndex = 0;
      frameDelay = 125;
      break;
    case 15: 
      midlet.sound.playTrack(8, 1);
      stepIndex = 0;
      // Path type 1 starts two keyframes in.
      if (pathType == 1) {
        stepIndex += 2;
      }
      subStep = -1;
      frameDelay = 125;
      break;
    case 16: 
      stepIndex = 0;
      subStep = 3;
      animIndex = 0;
      frameDelay = 62;
      break;
    case 17: 
      stepIndex = 0;
      if (screenState == 14)
      {
        optionChoice = 1;
        break;
      }
      if (screenState == 13) {
        optionChoice = 2;
      }
      break;
    case 18: 
      stepIndex = 0;
      if (resultGrade == 6) {
        startDialog(12);
      }
      if (resultGrade == 4) {
        startDialog(13);
      }
      if (resultGrade == 2) {
        startDialog(14);
      }
      break;
    case 19: 
      if (resultGrade == 6) {
        startDialog(12);
      }
      if (resultGrade == 4) {
        startDialog(13);
      }
      if (resultGrade == 2) {
        startDialog(14);
      }
      break;
    case 20: 
      stageDone = true;
      animIndex = 0;
      phaseIndex = 0;
      midlet.sound.playTrack(5, 1);
      startDialog(5);
      break;
    case 21: 
      animIndex = 0;
      phaseIndex = 0;
      midlet.sound.playTrack(7, 1);
      startDialog(6);
      break;
    case 22: 
      animIndex = 0;
      phaseIndex = 5;
      midlet.sound.playTrack(7, 1);
      startDialog(7);
      break;
    case 23: 
      animIndex = 0;
      phaseIndex = 6;
      midlet.sound.stopTrack();
      startDialog(8);
      break;
    case 24: 
      animIndex = 0;
      midlet.sound.stopTrack();
      if (resultGrade == 6) {
        startDialog(12);
      }
      if (resultGrade == 4) {
        startDialog(13);
      }
      if (resultGrade == 2) {
        startDialog(14);
      }
      break;
    case 25: 
      // If targetScore is still 9999, dialog 24 leads to the other side's round; otherwise dialog
      // 23 leads to the result screens.
      if (targetScore == 9999)
      {
        startDialog(24);
        break;
      }
      startDialog(23);
      frameDelay = 125;
      break;
    }
    // The load runs after the entry actions, so it sees flags such as specialMove, lightMode and
    // firstPlay as set here.
    applyStateLayout(screenState);
    loadForState(screenState, this.subState);
  }
  
  /**
   * One chase tick on screen 15. Battle states: 0 result dialog, 1 load and place, 2 intro dialog,
   * 3 or 4 play until the marker is reached, 5 dialog, 8 or 9 play until the goal is reached, 6
   * caught, 7 goal reached, and 10 to 13 outcome dialogs. optionChoice 1 runs 3 and 8, where keys
   * steer entity 0 and chasers follow; 2 runs 4 and 9, where keys steer chaser 0 and entities move
   * on their own.
   */
  private void updateBattle()
  {
    switch (battleState)
    {
    case 0: 
      advanceMarker();
      if (dialogType == 0)
      {
        setBattleState(1);
        return;
      }
      break;
    case 1: 
      advanceMarker();
      if (loadDialogImages())
      {
        loadModeImages();
        initEntities();
        updateEntityWidths();
        setBattleState(2);
        return;
      }
      break;
    case 2: 
      advanceMarker();
      if ((optionChoice == 1) && (dialogType == 0))
      {
        setBattleState(3);
        if (menuPending)
        {
          menuPending = false;
          openMenu();
          return;
        }
        break;
      }
      if ((optionChoice == 2) && (dialogType == 0))
      {
        setBattleState(4);
        if (menuPending)
        {
          menuPending = false;
          openMenu();
          return;
        }
      }
      break;
    case 3: 
      advanceMarker();
      moveEntity(0);
      if (optionCount == 1)
      {
        steerFirst(0);
        movePlayer(0);
      }
      if (optionCount == 2)
      {
        steerFirst(0);
        movePlayer(0);
        steerSecond(0);
        movePlayer(1);
      }
      if (optionCount == 3)
      {
        steerFirst(0);
        movePlayer(0);
        steerSecond(0);
        movePlayer(1);
        steerThird();
        movePlayer(2);
      }
      // Being touched by a chaser ends the chase before the marker test.
      if (hitsPlayer(0))
      {
        setBattleState(6);
        return;
      }
      if (hitsMarker(0))
      {
        setBattleState(5);
        return;
      }
      break;
    case 4: 
      advanceMarker();
      movePlayer(0);
      clampPlayer(0);
      if (optionCount == 1)
      {
        moveEntity(0);
        trackEntity(0);
        if (!hitFlags[0]) {
          updateEntityDir(curX, curY, 0);
        }
      }
      if (optionCount == 2)
      {
        moveEntity(0);
        trackEntity(0);
        if (!hitFlags[0]) {
          updateEntityDir(curX, curY, 0);
        }
        moveEntity(1);
        trackEntity(1);
        if (!hitFlags[1]) {
          updateEntityDir(curX, curY, 1);
        }
      }
      if (optionCount == 3)
      {
        moveEntity(0);
        trackEntity(0);
        if (!hitFlags[0]) {
          updateEntityDir(curX, curY, 0);
        }
        moveEntity(1);
        trackEntity(1);
        if (!hitFlags[1]) {
          updateEntityDir(curX, curY, 1);
        }
        moveEntity(2);
        trackEntity(2);
        if (!hitFlags[2]) {
          updateEntityDir(curX, curY, 2);
        }
      }
      updateEntityWidths();
      // Each entity can be caught only once, and catching all ends the chase. The first uncaught
      // entity to touch the marker becomes the one to bring to the goal.
      for (int i = 0; i < entityCount; i++) {
        if ((doneFlags[i] == -1) && (hitsPlayer(i)))
        {
          doneFlags[i] = i;
          doneCount += 1;
        }
      }
      if (doneCount >= entityCount)
      {
        setBattleState(6);
        return;
      }
      for (int i = 0; i < entityCount; i++) {
        if ((doneFlags[i] == -1) && (hitsMarker(i)))
        {
          targetIndex = i;
          setBattleState(5);
          return;
        }
      }
      break;
    case 5: 
      if ((dialogType == 0) && (optionChoice == 1))
      {
        setBattleState(8);
        if (menuPending)
        {
          menuPending = false;
          openMenu();
          return;
        }
        break;
      }
      if ((dialogType == 0) && (optionChoice == 2))
      {
        setBattleState(9);
        if (menuPending)
        {
          menuPending = false;
          openMenu();
          return;
        }
      }
      break;
    case 6: 
      // Holds the last frame for one extra tick before the outcome.
      sleepFor(frameDelay);
      if (optionChoice == 1)
      {
        setBattleState(12);
        return;
      }
      if (optionChoice == 2)
      {
        setBattleState(13);
        return;
      }
      break;
    case 7: 
      if (optionChoice == 1)
      {
        setBattleState(10);
        return;
      }
      if (optionChoice == 2)
      {
        setBattleState(11);
        return;
      }
      break;
    case 8: 
      moveEntity(0);
      if (optionCount == 1)
      {
        steerFirst(0);
        movePlayer(0);
      }
      if (optionCount == 2)
      {
        steerFirst(0);
        movePlayer(0);
        steerSecond(0);
        movePlayer(1);
      }
      if (optionCount == 3)
      {
        steerFirst(0);
        movePlayer(0);
        steerSecond(0);
        movePlayer(1);
        steerThird();
        movePlayer(2);
      }
      if (hitsPlayer(0))
      {
        setBattleState(6);
        return;
      }
      if (hitsGoal(0))
      {
        setBattleState(7);
        return;
      }
      break;
    case 9: 
      advanceMarker();
      movePlayer(0);
      clampPlayer(0);
      if (optionCount == 1)
      {
        moveEntity(0);
        trackEntity(0);
        if (!hitFlags[0]) {
          updateEntityDir(20, 292, 0);
        }
      }
      if (optionCount == 2)
      {
        moveEntity(0);
        trackEntity(0);
        if (!hitFlags[0]) {
          updateEntityDir(20, 292, 0);
        }
        moveEntity(1);
        trackEntity(1);
        if (!hitFlags[1]) {
          updateEntityDir(20, 292, 1);
        }
      }
      if (optionCount == 3)
      {
        moveEntity(0);
        trackEntity(0);
        if (!hitFlags[0]) {
          updateEntityDir(20, 292, 0);
        }
        moveEntity(1);
        trackEntity(1);
        if (!hitFlags[1]) {
          updateEntityDir(20, 292, 1);
        }
        moveEntity(2);
        trackEntity(2);
        if (!hitFlags[2]) {
          updateEntityDir(20, 292, 2);
        }
      }
      updateEntityWidths();
      for (int i = 0; i < entityCount; i++) {
        if ((doneFlags[i] == -1) && (hitsPlayer(i)))
        {
          doneFlags[i] = i;
          doneCount += 1;
          // Catching the entity that touched the marker ends the chase at once.
          if (targetIndex == i)
          {
            doneCount = entityCount;
            break;
          }
        }
      }
      if (doneCount >= entityCount)
      {
        setBattleState(6);
        return;
      }
      if (hitsGoal(targetIndex))
      {
        setBattleState(7);
        return;
      }
      break;
    case 10: 
    case 11: 
    case 12: 
    case 13: 
      // After the outcome dialog, the round resumes at sub-state 4 on the screen the chase came
      // from.
      if (dialogType == 0)
      {
        if (optionChoice == 1) {
          engine.setScreen(14);
        } else if (optionChoice == 2) {
          engine.setScreen(13);
        }
        setState(4);
        if (menuPending)
        {
          menuPending = false;
          openMenu();
        }
      }
      break;
    }
  }
  
  /**
   * stepIndex cycles 1 to 12, and speedsB gives the marker frame. Example: step 4 is frame 2,
   * width 55 - 33 = 22; frame 3 takes speedsA[4] = 20 as its width.
   */
  private void advanceMarker()
  {
    stepIndex += 1;
    if (stepIndex >= 13) {
      stepIndex = 1;
    }
    if (speedsB[stepIndex] < 3)
    {
      markerWidth = (speedsA[(speedsB[stepIndex] + 1)] - speedsA[speedsB[stepIndex]]);
      return;
    }
    markerWidth = speedsA[(speedsB[stepIndex] + 1)];
  }
  
  /**
   * Moves an entity moveLimit pixels in its direction, clamped so x stays in 0..212 and y in
   * 0..294, and advances that direction's frame from 0 to 5 (counting down for left). The clamp
   * comes first, so the step lands exactly on the edge; for example, x 210 becomes 205 + 7 = 212.
   */
  private void moveEntity(int index)
  {
    switch (moveState[index])
    {
    case 0: 
      if (moveX[index] > 212 - moveLimit) {
        moveX[index] = (212 - moveLimit);
      }
      moveX[index] = (moveX[index] + moveLimit);
      if (prevMoveState[index] == 1) {
        frameA = frameB;
      }
      frameA[index] = (++frameA[index] % 6);
      prevMoveState[index] = 0;
      break;
    case 1: 
      if (moveX[index] < moveLimit) {
        moveX[index] = moveLimit;
      }
      moveX[index] = (moveX[index] - moveLimit);
      if (prevMoveState[index] == 0) {
        frameB = frameA;
      }
      frameB[index] -= 1;
      if (frameB[index] < 0) {
        frameB[index] = 5;
      }
      prevMoveState[index] = 1;
      break;
    case 2: 
      if (moveY[index] < moveLimit) {
        moveY[index] = moveLimit;
      }
      moveY[index] = (moveY[index] - moveLimit);
      frameC[index] = (++frameC[index] % 6);
      break;
    case 3: 
      if (moveY[index] > 294 - moveLimit) {
        moveY[index] = (294 - moveLimit);
      }
      moveY[index] = (moveY[index] + moveLimit);
      frameD[index] = (++frameD[index] % 6);
      break;
    }
    updateEntityWidths();
  }
  
  /**
   * Steers an entity toward (x, y) one axis at a time. A horizontal mover that reaches or passes x
   * turns up or down toward y; a vertical mover that reaches y turns right or left toward x.
   */
  private void updateEntityDir(int x, int y, int index)
  {
    switch (moveState[index])
    {
    case 0: 
      if (moveX[index] >= x)
      {
        if (moveY[index] >= y)
        {
          moveState[index] = 2;
          return;
        }
        moveState[index] = 3;
        return;
      }
      break;
    case 1: 
      if (moveX[index] <= x)
      {
        if (moveY[index] >= y)
        {
          moveState[index] = 2;
          return;
        }
        moveState[index] = 3;
        return;
      }
      break;
    case 2: 
      if (moveY[index] <= y)
      {
        if (moveX[index] <= x)
        {
          moveState[index] = 0;
          return;
        }
        moveState[index] = 1;
      }
      break;
    case 3: 
      if (moveY[index] >= y)
      {
        if (moveX[index] <= x)
        {
          moveState[index] = 0;
          return;
        }
        moveState[index] = 1;
        return;
      }
      break;
    }
  }
  
  /**
   * Reaction of an entity to chaser 0. With fallFlags set it checks a wide box (40 pixels around,
   * 93 high); otherwise, with idleFlags set, a smaller box (20 around, 53 high). With neither, it
   * only waits to reach a wall, where it re-arms one flag at random and slows to 7. Inside a box
   * it speeds up to 12, clears the flag and turns.
   */
  public void trackEntity(int index)
  {
    // The box is shifted by the current frame's x offset, negated for leftward frames.
    int offset = 0;
    if (moveState[index] == 0) {
      offset = frameDeltaB[frameA[index]];
    } else if (moveState[index] == 1) {
      offset = -frameDeltaD[frameB[index]];
    } else if (moveState[index] == 2) {
      offset = frameDeltaF[frameC[index]];
    } else if (moveState[index] == 3) {
      offset = frameDeltaH[frameD[index]];
    }
    if (fallFlags[index])
    {
      if (!overlaps(moveX[index] + offset - 40, moveY[index] - 40, moveW[index] + 80, 93, posX[0], posY[0], sizeW[0], sizeH[0]))
      {
        hitFlags[index] = false;
        return;
      }
      hitFlags[index] = true;
      fallFlags[index] = false;
      moveLimit = 12;
    }
    else
    {
      if (!idleFlags[index])
      {
        switch (moveState[index])
        {
        case 0: 
          if (moveX[index] >= 240 - moveW[index])
          {
            // When randomInt(2) returns 0 the near check is re-armed; any other value re-arms the
            // far one.
            if (2 + engine.randomInt(2) == 2) {
              idleFlags[index] = true;
            } else {
              fallFlags[index] = true;
            }
            moveLimit = 7;
            return;
          }
          break;
        case 1: 
          if (moveX[index] <= moveW[index])
          {
            if (2 + engine.randomInt(2) == 2) {
              idleFlags[index] = true;
            } else {
              fallFlags[index] = true;
            }
            moveLimit = 7;
            return;
          }
          break;
        case 2: 
          if (moveY[index] <= 26)
          {
            if (2 + engine.randomInt(2) == 2) {
              idleFlags[index] = true;
            } else {
              fallFlags[index] = true;
            }
            moveLimit = 7;
            return;
          }
          break;
        case 3: 
          if (moveY[index] >= 294)
          {
            if (2 + engine.randomInt(2) == 2) {
              idleFlags[index] = true;
            } else {
              fallFlags[index] = true;
            }
            moveLimit = 7;
          }
          break;
        }
        return;
      }
      if (!overlaps(moveX[index] + offset - 20, moveY[index] - 20, moveW[index] + 40, 53, posX[0], posY[0], sizeW[0], sizeH[0]))
      {
        hitFlags[index] = false;
        return;
      }
      hitFlags[index] = true;
      idleFlags[index] = false;
      moveLimit = 12;
    }
    // The new direction comes from chaser 0's direction and the entity's own. For example, with
    // chaser 0 moving right (0), an entity moving right turns up (2) and one moving up turns right
    // (0).
    switch (dirs[0])
    {
    case 0: 
      if (moveState[index] == 0) {
        moveState[index] = 2;
        return;
      }
      if (moveState[index] == 1) {
        moveState[index] = 3;
        return;
      }
      if (moveState[index] == 2) {
        moveState[index] = 0;
        return;
      }
      if (moveState[index] == 3) {
        moveState[index] = 0;
        return;
      }
      break;
    case 1: 
      if (moveState[index] == 0) {
        moveState[index] = 3;
        return;
      }
      if (moveState[index] == 1) {
        moveState[index] = 2;
        return;
      }
      if (moveState[index] == 2) {
        moveState[index] = 1;
        return;
      }
      if (moveState[index] == 3) {
        moveState[index] = 1;
        return;
      }
      break;
    case 2: 
      if (moveState[index] == 0) {
        moveState[index] = 2;
        return;
      }
      if (moveState[index] == 1) {
        moveState[index] = 2;
        return;
      }
      if (moveState[index] == 2) {
        moveState[index] = 0;
        return;
      }
      if (moveState[index] == 3) {
        moveState[index] = 1;
        return;
      }
      break;
    case 3: 
      if (moveState[index] == 0) {
        moveState[index] = 3;
        return;
      }
      if (moveState[index] == 1) {
        moveState[index] = 3;
        return;
      }
      if (moveState[index] == 2) {
        moveState[index] = 1;
        return;
      }
      if (moveState[index] == 3) {
        moveState[index] = 0;
      }
      break;
    }
  }
  
  /**
   * Width of each entity's current frame, from the strip of its direction: the gap to the next
   * offset for frames 0 to 4, or the stored last entry for frame 5. Example: frameA 2 gives 87 -
   * 61 = 26, and frameA 5 gives 25.
   */
  private void updateEntityWidths()
  {
    for (int i = 0; i < entityCount; i++) {
      switch (moveState[i])
      {
      case 0: 
        if (frameA[i] < 5)
        {
          moveW[i] = (frameDeltaA[(frameA[i] + 1)] - frameDeltaA[frameA[i]]);
          break;
        }
        moveW[i] = frameDeltaA[(frameA[i] + 1)];
        break;
      case 1: 
        if (frameB[i] < 5)
        {
          moveW[i] = (frameDeltaC[(frameB[i] + 1)] - frameDeltaC[frameB[i]]);
          break;
        }
        moveW[i] = frameDeltaC[(frameB[i] + 1)];
        break;
      case 2: 
        if (frameC[i] < 5)
        {
          moveW[i] = (frameDeltaE[(frameC[i] + 1)] - frameDeltaE[frameC[i]]);
          break;
        }
        moveW[i] = frameDeltaE[(frameC[i] + 1)];
        break;
      case 3: 
        if (frameD[i] < 5)
        {
          moveW[i] = (frameDeltaG[(frameD[i] + 1)] - frameDeltaG[frameD[i]]);
          break;
        }
        moveW[i] = frameDeltaG[(frameD[i] + 1)];
        break;
      }
    }
  }
  
  /**
   * Points player 0 toward entity index. Once one vertical (or horizontal) choice is taken, the
   * *Allowed0 flags lock out the opposite one so the player does not flip every tick. The flags are
   * released when the entity moves along the other axis.
   */
  private void steerFirst(int index)
  {
    switch (moveState[index])
    {
    case 0: 
      // With the entity moving horizontally, chaser 0 first matches its y and then closes in along
      // x.
      if ((posY[0] < moveY[index]) && (downAllowed0))
      {
        dirs[0] = 3;
        upAllowed0 = false;
      }
      else if ((posY[0] > moveY[index]) && (upAllowed0))
      {
        dirs[0] = 2;
        downAllowed0 = false;
      }
      else if (posX[0] > moveX[index])
      {
        dirs[0] = 1;
      }
      else
      {
        dirs[0] = 0;
      }
      rightAllowed0 = true;
      leftAllowed0 = true;
      return;
    case 1: 
      if ((posY[0] < moveY[index]) && (downAllowed0))
      {
        dirs[0] = 3;
        upAllowed0 = false;
      }
      else if ((posY[0] > moveY[index]) && (upAllowed0))
      {
        dirs[0] = 2;
        downAllowed0 = false;
      }
      else if (posX[0] > moveX[index])
      {
        dirs[0] = 1;
      }
      else
      {
        dirs[0] = 0;
      }
      rightAllowed0 = true;
      leftAllowed0 = true;
      break;
    case 2: 
      if ((posX[0] < moveX[index]) && (rightAllowed0))
      {
        dirs[0] = 0;
        leftAllowed0 = false;
      }
      else if ((posX[0] > moveX[index]) && (leftAllowed0))
      {
        dirs[0] = 1;
        rightAllowed0 = false;
      }
      else if (posY[0] > moveY[index])
      {
        dirs[0] = 2;
      }
      else
      {
        dirs[0] = 3;
      }
      downAllowed0 = true;
      upAllowed0 = true;
      return;
    case 3: 
      if ((posX[0] < moveX[index]) && (rightAllowed0))
      {
        dirs[0] = 0;
        leftAllowed0 = false;
      }
      else if ((posX[0] > moveX[index]) && (leftAllowed0))
      {
        dirs[0] = 1;
        rightAllowed0 = false;
      }
      else if (posY[0] > moveY[index])
      {
        dirs[0] = 2;
      }
      else
      {
        dirs[0] = 3;
      }
      downAllowed0 = true;
      upAllowed0 = true;
      return;
    }
  }
  
  /**
   * Mirror of steerFirst for chaser 1 with the axes swapped: with the entity moving horizontally
   * it first matches x, and with it moving vertically it first matches y. The two chasers
   * therefore approach on different axes, each with its own lock flags.
   */
  private void steerSecond(int index)
  {
    switch (moveState[index])
    {
    case 0: 
      if ((posX[1] < moveX[index]) && (rightAllowed1))
      {
        dirs[1] = 0;
        leftAllowed1 = false;
      }
      else if ((posX[1] > moveX[index]) && (leftAllowed1))
      {
        dirs[1] = 1;
        rightAllowed1 = false;
      }
      else if (posY[1] > moveY[index])
      {
        dirs[1] = 2;
      }
      else
      {
        dirs[1] = 3;
      }
      downAllowed1 = true;
      upAllowed1 = true;
      return;
    case 1: 
      if ((posX[1] < moveX[index]) && (rightAllowed1))
      {
        dirs[1] = 0;
        leftAllowed1 = false;
      }
      else if ((posX[1] > moveX[index]) && (leftAllowed1))
      {
        dirs[1] = 1;
        rightAllowed1 = false;
      }
      else if (posY[1] > moveY[index])
      {
        dirs[1] = 2;
      }
      else
      {
        dirs[1] = 3;
      }
      downAllowed1 = true;
      upAllowed1 = true;
      break;
    case 2: 
      if ((posY[1] < moveY[index]) && (downAllowed1))
      {
        dirs[1] = 3;
        upAllowed1 = false;
      }
      else if ((posY[1] > moveY[index]) && (upAllowed1))
      {
        dirs[1] = 2;
        downAllowed1 = false;
      }
      else if (posX[1] > moveX[index])
      {
        dirs[1] = 1;
      }
      else
      {
        dirs[1] = 0;
      }
      rightAllowed1 = true;
      leftAllowed1 = true;
      return;
    case 3: 
      if ((posY[1] < moveY[index]) && (downAllowed1))
      {
        dirs[1] = 3;
        upAllowed1 = false;
      }
      else if ((posY[1] > moveY[index]) && (upAllowed1))
      {
        dirs[1] = 2;
        downAllowed1 = false;
      }
      else if (posX[1] > moveX[index])
      {
        dirs[1] = 1;
      }
      else
      {
        dirs[1] = 0;
      }
      rightAllowed1 = true;
      leftAllowed1 = true;
      return;
    }
  }
  
  // Third player turns randomly at the field edges
  private void steerThird()
  {
    switch (dirs[2])
    {
    case 0: 
      if ((posX[2] > 214) && (posY[2] < curY))
      {
        int i;
        // The loop draws directions until one of the two allowed ones comes up; starting at the
        // current direction forces at least one draw. Example: moving right past x 214 while above
        // curY ends on 1 or 3.
        for (i = 0; (i != 1) && (i != 3); i = engine.randomInt(4)) {}
        dirs[2] = i;
        return;
      }
      if ((posX[2] > 214) && (posY[2] > curY))
      {
        int i;
        for (i = 0; (i != 1) && (i != 2); i = engine.randomInt(4)) {}
        dirs[2] = i;
        return;
      }
      break;
    case 1: 
      if ((posX[2] < curX - 37) && (posY[2] < curY))
      {
        int i;
        for (i = 1; (i != 0) && (i != 3); i = engine.randomInt(4)) {}
        dirs[2] = i;
        return;
      }
      if ((posX[2] < curX - 37) && (posY[2] > curY))
      {
        int i;
        for (i = 1; (i != 0) && (i != 2); i = engine.randomInt(4)) {}
        dirs[2] = i;
        return;
      }
      break;
    case 2: 
      if ((posY[2] < 18) && (posX[2] < curX))
      {
        int i;
        for (i = 2; (i != 3) && (i != 0); i = engine.randomInt(4)) {}
        dirs[2] = i;
        return;
      }
      if ((posY[2] < 18) && (posX[2] > curX))
      {
        int i;
        for (i = 2; (i != 3) && (i != 1); i = engine.randomInt(4)) {}
        dirs[2] = i;
      }
      break;
    case 3: 
      if ((posY[2] > curY + 44) && (posX[2] < curX))
      {
        int i;
        for (i = 3; (i != 2) && (i != 0); i = engine.randomInt(4)) {}
        dirs[2] = i;
        return;
      }
      if ((posY[2] > curY + 44) && (posX[2] > curX))
      {
        int i;
        for (i = 3; (i != 2) && (i != 1); i = engine.randomInt(4)) {}
        dirs[2] = i;
        return;
      }
      break;
    }
  }
  
  /**
   * Moves a chaser stepSize pixels and sets its hit box for the direction: 26 by 18 sideways, 11
   * by 26 up, 9 by 19 down.
   */
  private void movePlayer(int index)
  {
    switch (dirs[index])
    {
    case 0: 
      posX[index] = (posX[index] + stepSize);
      sizeW[index] = 26;
      sizeH[index] = 18;
      return;
    case 1: 
      posX[index] = (posX[index] - stepSize);
      sizeW[index] = 26;
      sizeH[index] = 18;
      break;
    case 2: 
      posY[index] = (posY[index] - stepSize);
      sizeW[index] = 11;
      sizeH[index] = 26;
      return;
    case 3: 
      posY[index] = (posY[index] + stepSize);
      sizeW[index] = 9;
      sizeH[index] = 19;
      return;
    }
  }
  
  /**
   * Undoes the last step when the chaser has left the 240 by 320 area; it is called for chaser 0
   * in battle states 4 and 9.
   */
  private void clampPlayer(int index)
  {
    switch (dirs[index])
    {
    case 0: 
      if (posX[index] >= 240 - sizeW[index])
      {
        posX[index] = (posX[index] - stepSize);
        return;
      }
      break;
    case 1: 
      if (posX[index] <= 0) {
        posX[index] = (posX[index] + stepSize);
      }
      break;
    case 2: 
      if (posY[index] <= 0)
      {
        posY[index] = (posY[index] + stepSize);
        return;
      }
      break;
    case 3: 
      if (posY[index] >= 320 - sizeH[index])
      {
        posY[index] = (posY[index] - stepSize);
        return;
      }
      break;
    }
  }
  
  /**
   * Tests the entity's 13-pixel-high box against every chaser in play and stores the first match
   * in hitSlot.
   */
  private boolean hitsPlayer(int index)
  {
    int offset = 0;
    if (moveState[index] == 0) {
      offset = frameDeltaB[frameA[index]];
    } else if (moveState[index] == 1) {
      offset = -frameDeltaD[frameB[index]];
    } else if (moveState[index] == 2) {
      offset = frameDeltaF[frameC[index]];
    } else if (moveState[index] == 3) {
      offset = frameDeltaH[frameD[index]];
    }
    for (int i = 0; i < fieldCount; i++) {
      if (overlaps(moveX[index] + offset, moveY[index], moveW[index], 13, posX[i], posY[i], sizeW[i], sizeH[i]))
      {
        hitSlot = i;
        return true;
      }
    }
    return false;
  }
  
  /**
   * The marker box is markerWidth by 7 at curX, shifted by speedsC for the current marker frame.
   */
  private boolean hitsMarker(int index)
  {
    int offset = 0;
    if (moveState[index] == 0) {
      offset = frameDeltaB[frameA[index]];
    } else if (moveState[index] == 1) {
      offset = -frameDeltaD[frameB[index]];
    } else if (moveState[index] == 2) {
      offset = frameDeltaF[frameC[index]];
    } else if (moveState[index] == 3) {
      offset = frameDeltaH[frameD[index]];
    }
    if (overlaps(moveX[index] + offset, moveY[index], moveW[index], 13, curX + speedsC[speedsB[stepIndex]], curY, markerWidth, 7)) {
      return true;
    }
    return false;
  }
  
  /**
   * The goal is the fixed 52 by 14 box at (20, 292), the point updateEntityDir steers to in battle
   * state 9.
   */
  private boolean hitsGoal(int index)
  {
    int offset = 0;
    if (moveState[index] == 0) {
      offset = frameDeltaB[frameA[index]];
    } else if (moveState[index] == 1) {
      offset = -frameDeltaD[frameB[index]];
    } else if (moveState[index] == 2) {
      offset = frameDeltaF[frameC[index]];
    } else if (moveState[index] == 3) {
      offset = frameDeltaH[frameD[index]];
    }
    if (overlaps(moveX[index] + offset, moveY[index], moveW[index], 13, 20, 292, 52, 14)) {
      return true;
    }
    return false;
  }
  
  /**
   * Two boxes overlap when, on both axes, one box's start lies strictly inside the other's span.
   */
  private boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
  {
    if ((((x1 > x2) && (x1 < x2 + w2)) || ((x2 > x1) && (x2 < x1 + w1))) && (((y1 > y2) && (y1 < y2 + h2)) || ((y2 > y1) && (y2 < y1 + h1)))) {
      return true;
    }
    return false;
  }
  
  /**
   * Places entities at (0, 307), (0, 0) and (212, 307), and the chasers around the marker at
   * curX/curY, with chaser 2 at y 18. It also resets frames, flags, speeds and direction locks for
   * all three slots, whether or not they are in play.
   */
  private void initEntities()
  {
    moveX[0] = 0;
    moveY[0] = 307;
    moveX[1] = 0;
    moveY[1] = 0;
    moveX[2] = 212;
    moveY[2] = 307;
    moveState[0] = 2;
    moveState[1] = 3;
    moveState[2] = 2;
    prevMoveState[0] = moveState[0];
    prevMoveState[1] = moveState[1];
    prevMoveState[2] = moveState[2];
    idleFlags[0] = true;
    idleFlags[1] = true;
    idleFlags[2] = true;
    fallFlags[0] = true;
    fallFlags[1] = true;
    fallFlags[2] = true;
    frameA[0] = 0;
    frameA[1] = 0;
    frameA[2] = 0;
    frameB[0] = 0;
    frameB[1] = 0;
    frameB[2] = 0;
    frameC[0] = 0;
    frameC[1] = 0;
    frameC[2] = 0;
    frameD[0] = 0;
    frameD[1] = 0;
    frameD[2] = 0;
    moveLimit = 7;
    hitFlags[0] = false;
    hitFlags[1] = false;
    hitFlags[2] = false;
    doneFlags[0] = -1;
    doneFlags[1] = -1;
    doneFlags[2] = -1;
    posX[0] = curX;
    posX[1] = (curX - 20);
    posX[2] = curX;
    posY[0] = (curY + 7);
    posY[1] = curY;
    posY[2] = 18;
    dirs[0] = 3;
    dirs[1] = 1;
    dirs[2] = 0;
    downAllowed0 = true;
    upAllowed0 = true;
    rightAllowed0 = true;
    leftAllowed0 = true;
    rightAllowed1 = true;
    leftAllowed1 = true;
    downAllowed1 = true;
    upAllowed1 = true;
    stepSize = 6;
  }
  
  /**
   * Chase counterpart of setState: unload, switch, entry actions, load. In state 1 each chase can
   * add one participant up to 3: optionChoice 1 sets one entity against optionCount chasers, and 2
   * sets one chaser against optionCount entities. firstOption and optionPending allow the
   * increment once until states 10 and 13 re-arm them.
   */
  public void setBattleState(int battleState)
  {
    unloadForState(screenState, this.battleState);
    this.battleState = battleState;
    switch (this.battleState)
    {
    case 0: 
      stepIndex = 0;
      if (resultGrade == 6) {
        startDialog(12);
      }
      if (resultGrade == 4) {
        startDialog(13);
      }
      if (resultGrade == 2) {
        startDialog(14);
      }
      break;
    case 1: 
      engine.step = 0;
      // Mode 5 makes the loadModeImages call in battle state 1 recolour the three dialog images.
      loadMode = 5;
      if (optionChoice == 1)
      {
        if (firstOption)
        {
          firstOption = false;
          optionCount += 1;
          if (optionCount > 3) {
            optionCount = 3;
          }
          fieldCount = optionCount;
          entityCount = 1;
        }
      }
      else if ((optionChoice == 2) && (optionPending))
      {
        optionPending = false;
        optionCount += 1;
        if (optionCount > 3) {
          optionCount = 3;
        }
        entityCount = optionCount;
        fieldCount = 1;
      }
      frameDelay = 125;
      break;
    case 2: 
      if (optionChoice == 1) {
        startDialog(15);
      } else if (optionChoice == 2) {
        startDialog(16);
      }
      frameDelay = 125;
      break;
    case 3: 
      frameDelay = 250;
      break;
    case 4: 
      doneCount = 0;
      frameDelay = 250;
      break;
    case 5: 
      if (optionChoice == 1)
      {
        startDialog(17);
        break;
      }
      if (optionChoice == 2) {
        startDialog(18);
      }
      break;
    case 6: 
      frameDelay = 250;
      break;
    case 7: 
      frameDelay = 250;
      break;
    case 8: 
      stepIndex = 0;
      frameDelay = 250;
      break;
    case 9: 
      stepIndex = 0;
      frameDelay = 250;
      break;
    case 10: 
      midlet.sound.playTrack(3, 1);
      addPoints(1);
      firstOption = true;
      startDialog(21);
      break;
    case 11: 
      midlet.sound.playTrack(2, 1);
      addPoints(1);
      startDialog(22);
      break;
    case 12: 
      midlet.sound.playTrack(2, 1);
      addPoints(-1);
      startDialog(19);
      break;
    case 13: 
      midlet.sound.playTrack(3, 1);
      addPoints(-1);
      optionPending = true;
      startDialog(20);
      break;
    }
    loadForState(screenState, this.battleState);
  }
  
  /**
   * Loads the image set once per turn; setState(4) clears dataLoaded again. It always reports
   * success.
   */
  private boolean loadDialogImages()
  {
    if (dataLoaded) {
      return true;
    }
    engine.loadImageSet("yq", dialogImages, engine.step, 11);
    dataLoaded = true;
    return true;
  }
  
  /**
   * Every non-zero dialog type that startDialog handles slides; other types do nothing.
   */
  private void updateDialog()
  {
    switch (dialogType)
    {
    case 0: 
      return;
    case 1: 
    case 2: 
    case 5: 
    case 6: 
    case 7: 
    case 8: 
    case 9: 
    case 10: 
    case 11: 
    case 12: 
    case 13: 
    case 14: 
    case 23: 
    case 24: 
      slideDialog();
      return;
    case 15: 
    case 16: 
    case 17: 
    case 18: 
    case 19: 
    case 20: 
    case 21: 
    case 22: 
      slideDialog();
      break;
    }
  }
  
  /**
   * Moves the panel up 4 per tick from 323 until it is at 224 or less, blocks the game thread for
   * one second, then moves it down 4 per tick until past 320 and closes the dialog. Example: 25
   * ticks up to 223, then 25 ticks down to 323.
   */
  private void slideDialog()
  {
    if (scrollingUp)
    {
      scrollPosY -= 1;
      scrollPosY -= 1;
      scrollPosY -= 1;
      scrollPosY -= 1;
      if (scrollPosY <= 224)
      {
        scrollingUp = false;
        scrollingDone = true;
        sleepFor(1000);
      }
    }
    else if (scrollingDone)
    {
      scrollPosY += 1;
      scrollPosY += 1;
      scrollPosY += 1;
      scrollPosY += 1;
      if (scrollPosY > 320)
      {
        scrollingDone = false;
        scrollingUp = true;
        startDialog(0);
      }
    }
  }
  
  /**
   * Opens a dialog, or closes it with 0, keeping the old type in prevDialogType. Opening loads
   * frame images 12 to 14, plus image 75 for some types, and sets 62 ms ticks; closing frees those
   * images.
   */
  public void startDialog(int dialogType)
  {
    prevDialogType = this.dialogType;
    this.dialogType = dialogType;
    switch (this.dialogType)
    {
    case 0: 
      freeInitialImages(12, 14);
      freeIngameImages(75, 75);
      return;
    case 1: 
    case 2: 
      loadInitialImages(12, 14);
      loadIngameImages(75, 75);
      frameDelay = 62;
      return;
    case 5: 
    case 6: 
    case 7: 
    case 8: 
      loadInitialImages(12, 14);
      frameDelay = 62;
      return;
    case 9: 
    case 10: 
      loadInitialImages(12, 14);
      loadIngameImages(75, 75);
      frameDelay = 62;
      return;
    case 11: 
      loadInitialImages(12, 14);
      frameDelay = 62;
      return;
    case 12: 
    case 13: 
    case 14: 
      loadInitialImages(12, 14);
      loadIngameImages(75, 75);
      frameDelay = 62;
      return;
    case 15: 
    case 16: 
    case 17: 
    case 18: 
    case 19: 
    case 20: 
    case 21: 
    case 22: 
      loadInitialImages(12, 14);
      frameDelay = 62;
      break;
    case 23: 
    case 24: 
      loadInitialImages(12, 14);
      frameDelay = 62;
      return;
    }
  }
  
  // Loads recoloured images step by step, depending on loadMode
  private boolean loadModeImages()
  {
    byte[] header = new byte[5];
    // Modes 3 and 4 load nothing: 3 steps to 4 and reports not ready, and 4 steps to 5 and reports
    // ready.
    if (loadMode == 3)
    {
      loadMode += 1;
    }
    else
    {
      if (loadMode == 4)
      {
        loadMode += 1;
        return true;
      }
      if (loadMode == 5)
      {
        try
        {
          // /yq.dat holds images back to back, each preceded by its length as five ASCII digits.
          DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/yq.dat"));
          for (int i = 0; i < 3; i++)
          {
            in.readFully(header);
            int length = Integer.parseInt(new String(header));
            byte[] data = new byte[length];
            in.readFully(data);
            dialogImages[i] = recolorPng(data, length, palettes[palIndexC], palettes[palIndexA]);
            // Waits between images while the canvas is hidden.
            while (paused) {
              sleepFor(500);
            }
          }
          in.close();
        }
        catch (Exception localException) {}
        return true;
      }
      if (loadMode == 6)
      {
        try
        {
          // Reads exactly spriteSizes bytes one at a time, so the table must match the file.
          int size = spriteSizes[(spriteId - 37)];
          byte[] data = new byte[size];
          InputStream in = getClass().getResourceAsStream(new StringBuffer().append("/").append(spriteId).append("ingame").append(".png").toString());
          for (int i = 0; i < size; i++) {
            data[i] = ((byte)in.read());
          }
          in.close();
          sprites[spriteId] = recolorPng(data, size, palettes[palIndexC], palettes[palIndexA]);
        }
        catch (Exception localException) {}
        return true;
      }
      if (loadMode == 7)
      {
        try
        {
          int size = 2461;
          byte[] data = new byte[2461];
          InputStream in = getClass().getResourceAsStream("/46ingame.png");
          for (int i = 0; i < size; i++) {
            data[i] = ((byte)in.read());
          }
          in.close();
          sprites[46] = recolorPng(data, size, palettes[palIndexD], palettes[palIndexB]);
        }
        catch (Exception localException) {}
        return true;
      }
      if (loadMode == 8)
      {
        try
        {
          int size = 9856;
          byte[] data = new byte[9856];
          InputStream in = getClass().getResourceAsStream("/5initial.png");
          for (int i = 0; i < size; i++) {
            data[i] = ((byte)in.read());
          }
          in.close();
          sprites[5] = recolorPng(data, size, paletteFrom, paletteTo);
        }
        catch (Exception localException) {}
        return true;
      }
    }
    return false;
  }
  
  /**
   * Returns one channel of a 0xRRGGBB colour: 0 red, 1 green, 2 blue. Example: 0x123456 gives
   * 0x12, 0x34 and 0x56.
   */
  private byte colorByte(int color, int channel)
  {
    byte b = 0;
    switch (channel)
    {
    case 0: 
      b = ((byte)((color & 0xFF0000) >> 16));
      break;
    case 1: 
      b = ((byte)((color & 0xFF00) >> 8));
      break;
    case 2: 
      b = ((byte)(color & 0xFF));
      break;
    }
    return b;
  }
  
  // Replaces colours in the PNG's PLTE chunk and rewrites the chunk CRC
  private Image recolorPng(byte[] png, int length, int[] fromColors, int[] toColors)
  {
    // Byte 25 is the colour type in the IHDR chunk. Only type 3, palette-indexed, has a PLTE chunk
    // to recolour; any other type gives null.
    if (png[25] != 3) {
      return null;
    }
    int plte = 0;
    // plte indexes the first letter of the chunk type, so the four bytes before it are the
    // big-endian chunk length.
    for (int i = 25; i < png.length; i++) {
      if ((png[i] == 80) && (png[(i + 1)] == 76) && (png[(i + 2)] == 84) && (png[(i + 3)] == 69))
      {
        plte = i;
        break;
      }
    }
    // A palette holds at most 768 bytes, so the last two bytes of the big-endian length field are
    // read. Adding 4 covers the type name plus the palette data, which is exactly the span the
    // PNG chunk CRC covers. Example: a 15-byte palette (5 RGB entries) gives chunkLength 19.
    int chunkLength = 4 + ((png[(plte - 2)] & 0xff) << 8 | (png[(plte - 1)] & 0xff));
    // chunk keeps the type name and the data, which is the CRC input.
    byte[] chunk = new byte[chunkLength];
    for (int i = 0; i < chunk.length; i++) {
      chunk[i] = png[(plte + i)];
    }
    // Palette entries are three bytes each. The first matching source colour wins, and moving j
    // past the end stops the inner loop.
    for (int i = plte + 4; i < plte + chunkLength; i += 3) {
      for (int j = 0; j < fromColors.length; j++) {
        if ((png[i] == colorByte(fromColors[j], 0)) && (png[(i + 1)] == colorByte(fromColors[j], 1)) && (png[(i + 2)] == colorByte(fromColors[j], 2)))
        {
          int offset = i - plte;
          chunk[offset] = colorByte(toColors[j], 0);
          png[(plte + offset)] = colorByte(toColors[j], 0);
          chunk[(offset + 1)] = colorByte(toColors[j], 1);
          png[(plte + offset + 1)] = colorByte(toColors[j], 1);
          chunk[(offset + 2)] = colorByte(toColors[j], 2);
          png[(plte + offset + 2)] = colorByte(toColors[j], 2);
          j = fromColors.length + 1;
        }
      }
    }
    // The CRC follows the chunk data and is written big-endian.
    int crcPos = plte + chunkLength;
    long crc = crc32(chunk, chunk.length);
    png[crcPos] = ((byte)((crc & 0xFFFFFFFFFF000000L) >> 24));
    png[(crcPos + 1)] = ((byte)((crc & 0xFF0000L) >> 16));
    png[(crcPos + 2)] = ((byte)((crc & 0xFF00L) >> 8));
    png[(crcPos + 3)] = ((byte)(crc & 0xFFL));
    // png has been changed in place and is decoded as it now stands.
    return Image.createImage(png, 0, length);
  }
  
  /**
   * CRC-32 as PNG uses it: start from all ones, process the bytes, then invert.
   */
  private long crc32(byte[] data, int length)
  {
    return updateCrc(4294967295L, data, length) ^ 0xFFFFFFFFL;
  }
  
  /**
   * Table for the reflected polynomial 0xEDB88320, one entry per byte value.
   */
  private void initCrcTable()
  {
    for (int i = 0; i < 256; i++)
    {
      long value = i;
      for (int j = 0; j < 8; j++) {
        if ((value & 1L) != 0L) {
          value = 0xEDB88320L ^ value >> 1;
        } else {
          value >>= 1;
        }
      }
      crcTable[i] = value;
    }
    crcReady = 1;
  }
  
  /**
   * Table-driven byte loop; the table is built on the first call. data[i] is sign-extended, but
   * only its low 8 bits reach the index.
   */
  private long updateCrc(long crc, byte[] data, int length)
  {
    long value = crc;
    if (crcReady == 0) {
      initCrcTable();
    }
    for (int i = 0; i < length; i++)
    {
      int index = (int)(value ^ data[i]) & 0xFF;
      value = crcTable[index] ^ value >> 8;
    }
    return value;
  }
  
  /**
   * Frees the images of a screen and sub-state being left. Rounds on 13 and 14 free per sub-state,
   * other screens per screen. Leaving sub-state 0 drops initial images 0 to 26, and leaving 25
   * drops ingame images 27 to 75.
   */
  public void unloadForState(int state, int sub)
  {
    switch (state)
    {
    case 3: 
      freeInitialImages(0, 1);
      return;
    case 4: 
      freeInitialImages(12, 15);
      return;
    case 5: 
      freeInitialImages(12, 15);
      return;
    case 6: 
      freeInitialImages(16, 16);
      return;
    case 10: 
      freeInitialImages(17, 19);
      freeInitialImages(26, 26);
      return;
    case 11: 
      freeInitialImages(17, 19);
      freeInitialImages(26, 26);
      return;
    case 12: 
      freeInitialImages(17, 17);
      freeInitialImages(20, 26);
      return;
    case 13: 
    case 14: 
      switch (sub)
      {
      case 0: 
        freeInitialImages(0, 26);
        return;
      case 1: 
        freeInitialImages(5, 11);
        return;
      case 4: 
        freeIngameImages(46, 47);
        freeIngameImages(65, 66);
        freeDialogImages(0, 10);
        freeInitialImages(5, 10);
        freeIngameImages(54, 54);
        freeIngameImages(55, 64);
        freeIngameImages(74, 74);
        freeIngameImages(72, 73);
        return;
      case 9: 
        freeIngameImages(48, 48);
        return;
      case 10: 
        freeIngameImages(48, 48);
        return;
      case 14: 
        freeIngameImages(49, 49);
        return;
      case 15: 
        freeIngameImages(27, 36);
        freeIngameImages(46, 47);
        freeIngameImages(37, 45);
        return;
      case 25: 
        freeIngameImages(27, 75);
        break;
      }
      return;
    case 17: 
      freeInitialImages(5, 11);
      freeIngameImages(67, 68);
      return;
    case 18: 
      freeInitialImages(5, 11);
      freeIngameImages(69, 70);
      return;
    case 19: 
      freeInitialImages(5, 11);
      freeIngameImages(71, 71);
      break;
    case 20: 
    case 21: 
      return;
    case 23: 
      unloadImage(0);
      freeInitialImages(2, 2);
      return;
    }
  }
  
  /**
   * Loads the images a screen and sub-state needs. Filled slots are skipped, so repeated calls
   * cost little; some sub-states also recolour a sprite by setting loadMode, calling
   * loadModeImages and restoring 0.
   */
  public void loadForState(int state, int sub)
  {
    switch (state)
    {
    case 0: 
      loadInitialImages(3, 11);
      return;
    case 1: 
      loadInitialImages(5, 11);
      return;
    case 4: 
      loadInitialImages(12, 15);
      return;
    case 5: 
      loadInitialImages(12, 15);
      return;
    case 6: 
      loadInitialImages(16, 16);
      return;
    case 10: 
      loadInitialImages(17, 19);
      loadInitialImages(26, 26);
      return;
    case 11: 
      loadInitialImages(17, 19);
      loadInitialImages(26, 26);
      return;
    case 12: 
      loadInitialImages(17, 17);
      loadInitialImages(20, 26);
      return;
    case 13: 
    case 14: 
      switch (sub)
      {
      case 1: 
        loadInitialImages(5, 11);
        return;
      case 2: 
        loadInitialImages(5, 11);
        return;
      case 4: 
        loadIngameImages(27, 36);
        return;
      case 6: 
        loadIngameImages(48, 48);
        return;
      case 7: 
        loadIngameImages(49, 49);
        return;
      case 8: 
        loadIngameImages(49, 49);
        return;
      case 9: 
        loadIngameImages(50, 51);
        loadIngameImages(46, 46);
        loadMode = 7;
        loadModeImages();
        loadMode = 0;
        return;
      case 10: 
        loadIngameImages(50, 51);
        loadIngameImages(47, 47);
        return;
      case 12: 
        if (specialMove) {
          loadIngameImages(74, 74);
        }
        break;
      // Recolours image 5, and adds image 54 only on the first play.
      case 16: 
        loadInitialImages(5, 5);
        loadMode = 8;
        loadModeImages();
        loadMode = 0;
        if (firstPlay) {
          loadIngameImages(54, 54);
        }
        loadIngameImages(34, 34);
        loadIngameImages(55, 64);
        return;
      case 17: 
        loadIngameImages(65, 66);
        loadIngameImages(35, 35);
        return;
      case 18: 
        loadIngameImages(27, 27);
        loadIngameImages(72, 73);
        return;
      case 19: 
        loadIngameImages(27, 36);
        // lightMode chooses between image 47 and the recoloured image 46.
        if (lightMode)
        {
          loadIngameImages(47, 47);
        }
        else
        {
          loadIngameImages(46, 46);
          loadMode = 7;
          loadModeImages();
          loadMode = 0;
        }
        loadIngameImages(spriteId, spriteId);
        loadMode = 6;
        loadModeImages();
        loadMode = 0;
        return;
      case 20: 
      case 21: 
      case 22: 
      case 23: 
        loadIngameImages(74, 74);
        return;
      }
      return;
    case 15: 
      switch (sub)
      {
      case 12: 
      case 13: 
        loadInitialImages(5, 10);
        return;
      }
      return;
    case 16: 
      loadInitialImages(5, 11);
      loadIngameImages(52, 53);
      return;
    case 17: 
      loadInitialImages(5, 11);
      loadIngameImages(67, 68);
      return;
    case 18: 
      loadInitialImages(5, 11);
      loadIngameImages(69, 70);
      return;
    case 19: 
      loadInitialImages(5, 11);
      loadIngameImages(71, 71);
      return;
    case 20: 
    case 21: 
      loadImage("pt", 0);
      return;
    }
  }
  
  /**
   * Nulls slots from to to inclusive and requests garbage collection after each. It has the same
   * effect as freeIngameImages, since both families share sprites.
   */
  public void freeInitialImages(int from, int to)
  {
    for (int i = from; i <= to; i++) {
      if (sprites[i] != null)
      {
        sprites[i] = null;
        System.gc();
      }
    }
  }
  
  /**
   * Loads /ninitial.png into each empty slot from to to inclusive; a missing file leaves the slot
   * null.
   */
  public void loadInitialImages(int from, int to)
  {
    for (int i = from; i <= to; i++) {
      try
      {
        if (sprites[i] == null) {
          sprites[i] = Image.createImage(new StringBuffer().append("/").append(i).append("initial").append(".png").toString());
        }
      }
      catch (IOException localIOException) {}
    }
  }
  
  public void freeIngameImages(int from, int to)
  {
    for (int i = from; i <= to; i++) {
      if (sprites[i] != null)
      {
        sprites[i] = null;
        System.gc();
      }
    }
  }
  
  /**
   * Loads /ningame.png into each empty slot from to to inclusive; a missing file leaves the slot
   * null.
   */
  public void loadIngameImages(int from, int to)
  {
    for (int i = from; i <= to; i++) {
      try
      {
        if (sprites[i] == null) {
          sprites[i] = Image.createImage(new StringBuffer().append("/").append(i).append("ingame").append(".png").toString());
        }
      }
      catch (IOException localIOException) {}
    }
  }
  
  /**
   * Nulls dialogImages slots from to to inclusive, requesting garbage collection after each.
   */
  public void freeDialogImages(int from, int to)
  {
    for (int i = from; i <= to; i++) {
      if (dialogImages[i] != null)
      {
        dialogImages[i] = null;
        System.gc();
      }
    }
  }
}

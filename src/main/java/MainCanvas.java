/*
 * Runs a MIDP GameCanvas whose single game thread drains key events, advances a large integer
 * state machine and repaints at a per-state frame delay. Key callbacks only set pending flags, and
 * run() routes them by gameState to handlers here or on the controller. In play states a second
 * counter, phase, drives cursor aiming, a timed press along a path built from delta tables,
 * scoring and a chase mini game. A third counter, step, runs a slide-in overlay, and many phases
 * wait for it to return to 0. Images are read from resources, with PNG palettes recoloured and
 * their CRC rewritten before decoding.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/**
 * Almost all state lives in public fields written by the game thread. The platform callbacks
 * (keyPressed, keyReleased, showNotify, hideNotify) write flags from whatever thread calls them,
 * and run() reads those flags once per frame.
 */
public class MainCanvas extends GameCanvas implements Runnable {
    /**
     * Text strings and raw text bytes are held in parallel 93-slot arrays; releaseResources drops
     * both.
     */
    public String[] texts = new String[93];
    public byte[][] textData = new byte[93][];
    /**
     * Image slots. menuImages has the single slot 0, filled by loadImage. sceneImages 27 to 36 are
     * filled by recolouring in loadIngameImages, and other scene slots are read for their sizes by
     * the panel, bar, scroll and overlay code. miniGameImages 0 to 2 are recoloured at
     * imageLoadStage 5.
     */
    public Image[] menuImages = new Image[1];
    public Image[] sceneImages = new Image[75];
    public Image[] miniGameImages = new Image[11];
    /**
     * Milliseconds the game thread sleeps after each repaint: 125 by default, 62 for overlays and
     * fast animation, 250 during the chase. pausedFrameDelay keeps the value to restore when state
     * 16 or the pause state is left.
     */
    public int frameDelay;
    /**
     * Added to 125 ms when phase 11 starts, so levelTier 3, 4 and 5 give 125, 110 and 100 ms per
     * path step.
     */
    public int frameOffset;
    public int pausedFrameDelay;
    /**
     * Text ids of the soft key labels, chosen per state by setSoftKeys after every phase change; 0
     * shows no label.
     */
    public int leftLabel;
    public int rightLabel;
    /**
     * Top-level state, read by run(), dispatchKey and handleHide. returnState is where state 16
     * goes back to on FIRE. pausedState and pausedReturnState save the pair when the pause state 1
     * is entered.
     */
    public int gameState = 20;
    public int returnState = 20;
    public int pausedState = 20;
    public int pausedReturnState = 20;
    /**
     * Sub-state of play states 13 and 14, changed only through setPhase, which first copies the
     * old value to prevPhase; phase 4 reads prevPhase to decide whether a shot is spent.
     */
    public int phase = 0;
    public int prevPhase = 0;
    /**
     * Selects the panel transition in updateScreen. It also gates several key routes in
     * dispatchKey, which accept keys only at 0 (or at 1 for state 3).
     */
    public int viewMode = 0;
    /**
     * In updateScreen, subPhase picks where a finished panel transition leads for view modes 3 to
     * 8.
     */
    public int subPhase = 0;
    /**
     * Overlay step. Any listed non-zero value makes updateSlideCheck run the slide, which ends
     * with setStep(0). prevStep holds the value before the last setStep, so after an overlay ends
     * it names that overlay; phase 25 relies on this.
     */
    public int step = 0;
    public int prevStep = 0;
    /**
     * State of the chase mini game in state 15, changed only through setMiniStep.
     */
    public int miniStep = 0;
    public Thread gameThread;
    public Midlet midlet;
    public MenuScreen controller;
    /**
     * Static one-element latch shared by every instance. handleHide sets backPending only while it
     * is 0 and then sets it to 1; leaving state 16 with FIRE clears both.
     */
    public static byte[] backFlag = new byte[1];
    public RecordStore recordStore;
    public String[] highScoreNames = new String[5];
    public int[] highScores = new int[5];
    /**
     * run() sets running true before its loops, and the main loop releases resources and quits
     * after the first frame that finds it false. hidden stalls the loops and image loading in 500
     * ms slices while the canvas is off screen.
     */
    public boolean running;
    public boolean hidden;
    public boolean backPending = false;
    /**
     * Defers a pause that arrived while an overlay step was running. Each phase or mini step that
     * waits for step 0 consumes the flag and opens the pause menu.
     */
    public boolean pauseRequested = false;
    /**
     * Glyph order for text. CHAR_WIDTHS gives the pixel width of the glyph at the same index; both
     * arrays have 42 entries, so 'i' at index 8 is 7 wide and the space at index 41 is 4 wide.
     */
    public static final char[] CHARSET = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o',
            'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '<', '>', '?', ':', '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', '.', ' '};
    public static final byte[] CHAR_WIDTHS = {9, 9, 8, 10, 8, 9, 9, 10, 7, 10, 10, 8, 10, 8, 7, 9, 9, 8, 8, 10, 10, 8,
            9, 10, 8, 10, 8, 8, 8, 4, 7, 4, 6, 8, 7, 6, 6, 7, 6, 6, 3, 4};
    /**
     * Stage of loadIngameImages. Stage 3 recolours the in-game set and moves to 4. Stage 4 reports
     * done once and moves to 5. Stage 5 recolours the first three mini game images every time it
     * is called.
     */
    public byte imageLoadStage;
    public boolean imagesLoaded = false;
    /**
     * Once true, loadMinigameImages returns at once without loading again.
     */
    public boolean minigameLoaded = false;
    /**
     * Five rows of five 24-bit RGB colours. recolorImage replaces each colour of the source row
     * that it finds in a PNG palette with the colour at the same index of the target row.
     */
    private final int[][] PALETTES = {{16777215, 13816530, 12369084, 10066072, 6842472},
            {13876201, 11502552, 10315983, 8404414, 5778051}, {15836067, 15230309, 14894919, 13705248, 9377302},
            {11528874, 9097348, 7454572, 5352010, 3181610}, {7794170, 5559521, 3652810, 3189688, 1799551}};
    /**
     * Row indices into PALETTES. setPhase(1) sets both sources to row 0, picks dstPalette at
     * random from 0 to 4, and makes dstPalette2 the next row modulo 5, so 4 gives 0. setPhase(2)
     * swaps the two destinations when gameType is 2.
     */
    public byte dstPalette;
    public byte dstPalette2;
    public byte srcPalette;
    public byte srcPalette2;
    /**
     * Panel transition state for updateScreen. panelOffset moves by 4 each frame, and the panel
     * edge is taken as 220 minus panelOffset. panelGrow counts up while the panel opens, stopping
     * 5 short of the height of scene image 10.
     */
    public boolean panelOpen = false;
    public boolean panelHidden = false;
    public int panelOffset = 0;
    public int panelGrow = 0;
    /**
     * barX moves 2 px a frame between 176 and 176 minus the width of scene image 39; barLeft and
     * barRight record which way it is travelling.
     */
    public int barX = 176;
    public boolean barLeft = true;
    public boolean barRight = false;
    /**
     * X of scene image 48, which scrolls left one pixel a frame in state 16 and restarts at 178
     * once it is fully past the left edge.
     */
    public int scrollX;
    public int scrollOffset;
    /**
     * When 2, setPhase(2) swaps the two destination palettes.
     */
    public int gameType;
    public int ballsPerInnings;
    /**
     * Phase 4 ends the round in phase 25 when either of these reaches 0. ballsLeft drops once per
     * turn in decRemain. wicketsLeft moves through addWickets: minus one on a miss in phase 12 or on
     * chase outcomes 12 and 13, plus one on outcomes 10 and 11.
     */
    public int ballsLeft;
    public int wicketsLeft;
    /**
     * Points that addScore adds, and the selector for every follow-up track and overlay. scoreHit
     * gives 2, 4 or 6, and a path that runs out in zone rows 0 or 4 gives 1.
     */
    public byte hitTier;
    /**
     * Both start at 9999. Phase 25 shows step 24 while targetScore is still 9999 and step 23
     * otherwise, then compares the two to choose the result state.
     */
    public int score = 9999;
    public int targetScore = 9999;
    /**
     * Cycles 0 to 10 in states 10 and 12: the post-increment compares 10 before resetting, so the
     * cycle is 11 frames long.
     */
    public int animTick = 0;
    public boolean extraFlag = false;
    /**
     * When the state-11 slide finishes, 1 gives animValue 6 and 0 gives animValue 1.
     */
    public int result;
    /**
     * animValue for each animIndex. updateSlide keeps animIndex within 0 to 10 so this 11-entry
     * table is never overrun.
     */
    public final int[] STEP_TABLE = {0, 0, 0, 1, 1, 1, 1, 2, 3, 4, 5};
    public final int[] FRAME_X = {0, 24, 45, 68, 91, 112, 131, 26};
    public final int[] FRAME_ORDER = {1, 3, 2, 2, 3, 4, 0};
    /**
     * State of the state-11 slide. animIndex counts frames, slideX moves between 78 and endX, and
     * slideOut and slideIn say which leg is running.
     */
    public int animIndex;
    public int animValue;
    public int endX;
    public int slideX;
    public boolean slideOut;
    public boolean slideIn;
    /**
     * In state 12, keys reach handleTossResultKey only while this is true; while it is false,
     * updateScreen picks the cursor itself.
     */
    public boolean awaitingKey;
    /**
     * In state 12 without a key wait, the choice is made once blinkTick reaches blinkLimit.
     */
    public byte blinkLimit;
    public byte blinkTick;
    /**
     * updateWobble toggles animFrame between 0 and 1 and moves wobble between 47 and 100.
     * setPhase(3) starts wobble at 48, rising.
     */
    public int animFrame;
    public int wobble;
    public int wobbleBase;
    public boolean wobbleDown;
    public boolean wobbleUp;
    /**
     * Position of the ball on the path. advancePath sets it from ballPathX and ballPathY with y
     * raised by 22, and the shadow track shadowPathX and shadowPathY feeds shadowX and shadowY.
     */
    public int ballX;
    public int ballY;
    /**
     * Absolute path points built by setupPath. Index 0 is the fixed start and indices up to
     * pathLength follow; each array has 17 slots.
     */
    public short[] ballPathX = new short[17];
    public short[] ballPathY = new short[17];
    /**
     * Current path point. The same field also serves as the frame counter of the follow-up tracks
     * and, in the mini game, as the 1 to 12 cycle of advanceIndex.
     */
    public byte pathIndex;
    public byte pathLength;
    /**
     * pathAux is -1 when idle. It counts down from 3 in updateEdgeA and takes 0, 1 and 2 at points
     * 2, 4 and 5 of the 2A preset track. pathActive is cleared once placePathNode runs past the
     * end of its preset track.
     */
    public byte pathAux;
    public boolean pathActive;
    public int shadowX;
    public int shadowY;
    public short[] shadowPathX = new short[17];
    public short[] shadowPathY = new short[17];
    /**
     * Delta tables read as (dx, dy) byte pairs. ballCommonSpin and shadowCommonSpin give the first
     * leg for both tracks; ballLSpin, ballNoSpin and ballOSpin, with their shadow forms, give the
     * second leg for variants 0, 1 and 2.
     */
    public byte[] ballCommonSpin;
    public byte[] ballLSpin;
    public byte[] ballOSpin;
    public byte[] ballNoSpin;
    public byte[] shadowCommonSpin;
    public byte[] shadowLSpin;
    public byte[] shadowOSpin;
    public byte[] shadowNoSpin;
    /**
     * Prefix offsets into ballCommonSpin, counted in points, for zones 0 to 24. Zone z has
     * COMMON_SPIN_ZONES[z+1] - COMMON_SPIN_ZONES[z] points starting at byte
     * COMMON_SPIN_ZONES[z] * 2, for example 10 points for zone 0 and 5 for zone 20.
     */
    public static final short[] COMMON_SPIN_ZONES = {0, 10, 20, 30, 40, 50, 59, 68, 77, 86, 95, 103, 111, 119, 127, 135,
            142, 149, 156, 163, 170, 175, 181, 187, 193, 199};
    /**
     * Same layout for the variant 0 second leg in ballLSpin; zone 0 has 6 points and zone 24 has
     * 10.
     */
    public static final short[] L_SPIN_ZONES = {0, 6, 12, 18, 24, 30, 37, 44, 51, 58, 65, 73, 81, 89, 97, 105, 114,
            123, 132, 141, 150, 160, 170, 180, 190, 200};
    /**
     * Same offsets for the second legs of variants 1 and 2, read against ballNoSpin and ballOSpin.
     */
    public static final short[] NO_SPIN_ZONES = {0, 6, 12, 18, 24, 30, 37, 44, 51, 58, 65, 73, 81, 89, 97, 105, 114,
            123, 132, 141, 150, 160, 170, 180, 190, 200};
    public static final short[] O_SPIN_ZONES = {0, 6, 12, 18, 24, 30, 37, 44, 51, 58, 65, 73, 81, 89, 97, 105, 114,
            123, 132, 141, 150, 160, 170, 180, 190, 200};
    /**
     * Bonus paths written by setupSegments as absolute (x, y) pairs rather than deltas: E for zone
     * 3, G for zone 4, F for zone 8 and H for zone 9, each with a 2 form for the second track.
     * tableE has 12 bytes, so 6 points.
     */
    public final byte[] tableE = {94, 70, 88, 59, 79, 47, 68, 34, 58, 24, 46, 16};
    public final byte[] tableE2 = {94, 76, 89, 69, 79, 61, 68, 52, 58, 45, 47, 38};
    public final byte[] tableF = {96, 78, 93, 67, 89, 57, 83, 46, 78, 38, 70, 30, 60, 22};
    public final byte[] tableF2 = {96, 84, 93, 78, 89, 71, 83, 65, 77, 58, 70, 51, 60, 45};
    public final byte[] tableG = {104, 69, 96, 58, 83, 46, 68, 36, 53, 29, 35, 24};
    public final byte[] tableG2 = {104, 76, 96, 69, 83, 62, 67, 54, 53, 47, 36, 39};
    public final byte[] tableH = {105, 77, 97, 65, 89, 55, 80, 45, 69, 37, 58, 29, 46, 22};
    public final byte[] tableH2 = {102, 85, 93, 78, 84, 71, 75, 65, 65, 58, 56, 52, 47, 45};
    /**
     * Set by setupPath when a random bonus path replaces the second leg; phase 12 then shows step
     * 10 before returning to phase 4.
     */
    public boolean bonusRound;
    /**
     * A finish point of 100 means the path never ends early, because the path arrays hold only 17
     * points.
     */
    public static final byte[] LOOKUP = {100, 100, 13, 1, 13, 13, 13, 2, 100, 100, 14, 6, 12, 12, 12, 7, 100, 13, 100,
            12, 13, 100, 100, 13, 100, 14, 100, 17};
    /**
     * Fixed in setPhase(8) from the aiming animations: variant = bobPhase / 5 and levelTier =
     * swayCount / 7 + 3. For example, bobPhase 12 and swayCount 15 give variant 2 and tier 5.
     */
    public byte variant;
    public byte levelTier;
    /**
     * Path index past which an unmatched path ends in phase 12. setupPath sets it from LOOKUP, or
     * to 12 for a bonus path. Phase 12 then sets it to 100 as a marker that the miss has been
     * counted.
     */
    private byte finishPoint;
    /**
     * Cursor move per frame in phase 5. 0 and 1 lower and raise cursorX, 2 and 3 lower and raise
     * cursorY, and 4 means no move; a key release sets 4.
     */
    public byte direction;
    /**
     * Re-rolls counted during the state-14 random walk; phase 8 starts after 10.
     */
    public byte moveCount;
    public int chosenA;
    public int chosenB;
    /**
     * Both range 0 to 9. setPhase(8) halves them into zoneX and zoneY, each 0 to 4.
     */
    public byte cursorX;
    public byte cursorY;
    public byte zoneX;
    public byte zoneY;
    /**
     * Fifty values indexed by (cursorX / 2) * 10 + cursorY, so cursor (5, 5) reads index 25, value
     * 84. EXTRA_TABLE is indexed by cursorX alone, giving 74 for the same cursor.
     */
    public static final byte[] LEVEL_TABLE = {58, 62, 67, 73, 78, 84, 89, 95, 100, 106, 57, 61, 66, 72, 78, 84, 90, 96,
            101, 107, 55, 60, 66, 72, 78, 84, 90, 96, 102, 108, 54, 59, 65, 71, 77, 84, 90, 97, 103, 110, 52, 57, 64,
            71, 77, 84, 90, 97, 104, 111};
    public static final byte[] EXTRA_TABLE = {56, 59, 63, 66, 70, 74, 78, 83, 88, 93};
    /**
     * Set by FIRE in phase 5; the next frame moves on to phase 6.
     */
    public boolean ready;
    public final int[] OFFSET_TABLE_A = {0, 10, 25, 40, 54, 12};
    public final int[] OFFSET_TABLE_B = {5, 0, 1, 3, 5};
    /**
     * A random 1 to 3 rolled on a miss in phase 12, cleared again in phase 4.
     */
    public byte hitBonus = 0;
    public final int[] FRAME_MAP = {2, 2, 2, 1, 1, 0, 0, 0, 0, 0, 3, 3, 4, 4, 4};
    public final int[] OFFSET_TABLE_C = {0, 11, 25, 43, 57, 18};
    public final int[] OFFSET_TABLE_D = {7, 4, 0, 7, 7};
    /**
     * updateBob runs bobPhase in phase 6 and updateSway runs swayCount in phase 7. The values they
     * hold when FIRE is pressed pick variant and levelTier.
     */
    public boolean bobUp;
    public boolean bobDown;
    public int bobPhase;
    public int ticker;
    public int swayCount;
    public boolean swayRight;
    public boolean swayLeft;
    /**
     * Frame metrics of the bowler's run-up sheet. Each offset is the sum of the earlier widths, so
     * frame 3 starts at 16 + 16 + 21 = 53.
     */
    public static final int[] RUNUP_WIDTHS = {16, 16, 21, 17, 17, 15, 17, 17, 16, 18};
    public static final int[] RUNUP_OFFSETS = {0, 16, 32, 53, 70, 87, 102, 119, 136, 152};
    public static final int[] RUNUP_SHIFTS = {4, 3, 0, 5, 3, 4, 5, 3, 5, 2};
    /**
     * Bowler y (SIZES_A) and x (STEP_H) for each step of phase 9, read by loadStepData together
     * with PHASE_INDEX for bowlerFrame; all three tables have 18 entries.
     */
    public final int[] STEP_H = {30, 30, 32, 32, 33, 33, 35, 35, 37, 37, 37, 37, 37, 37, 37, 38, 38, 37};
    public final int[] SIZES_A = {184, 178, 171, 164, 158, 151, 145, 138, 131, 124, 124, 124, 126, 125, 125, 125, 126,
            125};
    public static final byte[] PHASE_INDEX = {0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
    public static final byte[] PHASE_FRAMES = {16, 17, 16, 12, 11, 8, 0, 6, 3, 2};
    private byte stepIndex;
    /**
     * 18 - 4 = 14: the last four steps of phase 9 also move along the path.
     */
    private static int phaseLimit = PHASE_INDEX.length - 4;
    /**
     * Each offset is the running sum of the widths before it, so tile 5 starts at 88 + 28 = 116.
     */
    public static final int[] TILE_WIDTHS = {22, 22, 22, 22, 28, 25, 26, 20, 23, 22, 20, 23, 27};
    public static final int[] TILE_OFFSETS = {0, 22, 44, 66, 88, 116, 141, 167, 187, 210, 232, 252, 275};
    public static final int[] TILE_SHIFTS = {7, 8, 9, 9, 2, 7, 9, 7, 5, 3, 7, 5, 0};
    /**
     * Read by loadStepDataB for phase 10, with STAGE_Y used as bowlerY and STAGE_X as
     * bowlerX; ROWS supplies bowlerFrame.
     */
    public final int[] STAGE_X = {26, 24, 27, 27, 28, 33, 33, 32, 30, 33, 31, 29, 30};
    public final int[] STAGE_Y = {184, 161, 142, 122, 124, 110, 112, 106, 106, 100, 101, 101, 101};
    public static final byte[] ROWS = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    public static final byte[] ROW_FRAMES = {18, 17, 19, 21, 18, 18, 17, 16, 0, 9, 5, 9, 9};
    private byte rowIndex;
    /**
     * 13 - 5 = 8: the last five rows of phase 10 also move along the path.
     */
    private static int rowLimit = ROWS.length - 5;
    /**
     * Set once phase 9 or 10 has started moving along the path, and cleared when either phase
     * begins.
     */
    public boolean pathDone;
    /**
     * Set by phase 20 and cleared by phases 3 and 23. While set, phase 8 goes to phase 10 instead
     * of 9, the path start x moves from 54 to 49, and a bonus path can be rolled.
     */
    public boolean secondTry = false;
    public int bowlerY;
    public int bowlerX;
    public byte bowlerFrame;
    /**
     * -1 until computeTarget picks a target type from 0 to 7 in PATH_TABLE. The type selects the
     * setupMode data, the DELTA_TABLE run length, the preset track and the follow-up phase.
     */
    public byte matchTarget;
    /**
     * 1 when scoreHit awards tier 6 through its bonus branch; target 2 then follows preset track
     * 2A.
     */
    public byte bonusFlag;
    /**
     * Path index where a matched run ends: matchStart plus DELTA_TABLE[matchTarget].
     */
    private byte matchEnd;
    /**
     * Two rows per zone, 2z and 2z + 1. Columns 0 to 2 hold the window end index for variants 0 to
     * 2, or -1 for no window, and column 3 holds the target type. Every entry is -1 or at least 7,
     * so a pair summing to -2 means the zone has no windows.
     */
    public final byte[][] PATH_TABLE = {{-1, -1, -1, 0}, {-1, -1, -1, 0}, {8, 7, 9, 1}, {9, 8, 10, 1}, {9, 8, 8, 2},
            {10, 9, 9, 2}, {7, 8, 8, 3}, {8, 9, 9, 3}, {-1, -1, -1, 5}, {-1, -1, -1, 5}, {-1, 10, 10, 0},
            {-1, 11, 11, 0}, {-1, 9, 9, 1}, {7, -1, -1, 6}, {8, 9, 8, 2}, {9, 10, 9, 2}, {8, 9, -1, 3}, {-1, -1, 10, 5},
            {-1, -1, -1, 5}, {-1, -1, -1, 5}, {-1, 11, 11, 0}, {-1, 13, 13, 0}, {-1, 10, 9, 1}, {9, -1, -1, 6},
            {8, 9, -1, 2}, {-1, -1, 10, 3}, {9, -1, -1, 3}, {-1, 11, 11, 5}, {-1, -1, -1, 4}, {-1, -1, -1, 4},
            {-1, 12, 12, 0}, {-1, -1, -1, 0}, {12, -1, -1, 0}, {-1, 9, 11, 1}, {-1, 9, 9, 2}, {9, -1, -1, 1},
            {12, 12, 13, 4}, {-1, -1, -1, 4}, {12, -1, -1, 4}, {-1, -1, -1, 4}, {-1, 11, 12, 0}, {-1, -1, -1, 0},
            {12, 11, -1, 0}, {-1, -1, 10, 2}, {12, -1, -1, 4}, {-1, 13, 12, 5}, {12, 12, 12, 4}, {-1, -1, -1, 5},
            {12, -1, -1, 4}, {-1, -1, -1, 5}};
    /**
     * Run length after a window for each target type; for example, a target-2 match at path index
     * 9 ends at 12.
     */
    public static final byte[] DELTA_TABLE = {2, 3, 3, 2, 3, 3, 4, 2, 1};
    /**
     * Preset tracks for placePathNode, one per target type. The X and Y tables are indexed by
     * pathIndex, and the Y2 tables feed the second track.
     */
    public static final short[] PRESET_0X = {59, 41, 24, 6};
    public static final short[] PRESET_0Y = {19, 19, 19, 19};
    public static final short[] PRESET_5X = {126, 141, 155, 169, 183};
    public static final short[] PRESET_5Y = {43, 38, 33, 28, 25};
    public static final short[] PRESET_5Y2 = {90, 90, 90, 90, 90};
    public static final short[] PRESET_1X = {81, 74, 68, 62, 56, 50, 44, 38, 31, 25, 19, 13, 7, 0, -5, -11};
    public static final short[] PRESET_1Y = {78, 84, 91, 98, 106, 114, 116, 119, 124, 131, 138, 145, 148, 151, 156, 160};
    public static final short[] PRESET_1Y2 = {92, 97, 102, 107, 112, 117, 122, 127, 133, 138, 143, 148, 153, 158, 163,
            168};
    public static final short[] PRESET_3X = {94, 104, 114, 124, 133, 139, 146, 154, 164, 174, 183};
    public static final short[] PRESET_3Y = {24, 41, 59, 68, 78, 92, 105, 112, 124, 136, 149};
    public static final short[] PRESET_3Y2 = {34, 48, 61, 75, 88, 98, 108, 119, 133, 147, 161};
    public static final short[] PRESET_2BX = {87, 91, 94, 98, 102, 105, 109};
    public static final short[] PRESET_2BY = {76, 104, 132, 153, 179, 198, 217};
    public static final short[] PRESET_2BY2 = {89, 112, 135, 158, 182, 205, 228};
    public static final short[] PRESET_2AX = {86, 86, 85, 85, 84, 84};
    public static final short[] PRESET_2AY = {83, 90, 104, 118, 155, 217};
    public static final short[] PRESET_2AY2 = {113, 137, 160, 182, 205, 228};
    public static final short[] PRESET_4X = {111, 129, 147, 165, 184};
    public static final short[] PRESET_4Y = {7, 3, 0, -4, -7};
    public static final short[] PRESET_4Y2 = {45, 45, 45, 45, 46};
    public static final short[] PRESET_6X = {73, 64, 56, 52, 46, 39, 34, 29, 23, 16, 10, 2};
    public static final short[] PRESET_6Y = {63, 60, 58, 58, 54, 51, 49, 48, 48, 43, 39, 37};
    public static final short[] PRESET_6Y2 = {63, 60, 58, 58, 54, 51, 49, 48, 48, 43, 39, 37};
    public static final short[] PRESET_7X = {89, 90, 92, 93, 96, 98, 99, 100, 102, 103, 104, 105, 106, 108, 109, 111};
    public static final short[] PRESET_7Y = {75, 81, 87, 94, 94, 94, 98, 102, 102, 102, 104, 107, 108, 110, 112, 113};
    public static final short[] PRESET_7Y2 = {93, 94, 95, 96, 98, 100, 102, 104, 106, 107, 108, 109, 111, 113, 114,
            116};
    /**
     * Window ends for the two sides, loaded from PATH_TABLE by resetPathData; -1 means that side
     * has no window.
     */
    public byte pathStartA;
    public byte pathStartB;
    public byte matchStart;
    /**
     * Press time. timeA0/timeA1 and timeB0/timeB1 are the stamped start and end of the two
     * windows. resetPathData clears all five.
     */
    public long startMs;
    public long timeA0;
    public long timeA1;
    public long timeB0;
    public long timeB1;
    /**
     * Path index at which checkHit simulates a press in state 13.
     */
    private byte aimIndex;
    /**
     * Side of the press. Modes 2, 5 and 6 match zone rows 0 to 1, 3 to 4 and 2; mode 1 matches
     * none.
     */
    public int aimMode;
    /**
     * 0 before any press, 1 after a press, and 2 once checkTiming has judged it, so only the first
     * window end reached after the press is judged.
     */
    public byte timingState;
    public boolean matched;
    /**
     * A window's start is stamped leadIn + 1 points before its end, so a window ending at index 8
     * starts at index 5.
     */
    private byte leadIn = 2;
    /**
     * Per-target point tables that setupMode hands to updateCurrent, which derives pathDelta from
     * them.
     */
    public final short[] defPts = {0, 21, 21};
    public final short[] defWid = {17, 17};
    public final short[] defFlg = {0, 0};
    public final short[] m6Pts = {0, 19, 38, 57, 76, 95, 19};
    public final short[] m6Wid = {17, 17, 17, 17, 17, 17};
    public final short[] m6Flg = {0, 0, 0, 0, 0, 0};
    public final short[] m1Pts = {0, 18, 38, 58, 20};
    public final short[] m1Wid = {17, 12, 10, 9};
    public final short[] m1Flg = {1, 2, 3, 4};
    public final short[] m3Pts = {0, 23, 42, 17};
    public final short[] m3Wid = {11, 15, 17};
    public final short[] m3Flg = {0, 0, 0};
    public final short[] m2Pts = {0, 18, 38, 58, 17};
    public final short[] m2Wid = {18, 18, 15, 15};
    public final short[] m2Flg = {0, 0, 0, 0};
    public final short[] m7Pts = {0, 18, 20};
    public final short[] m7Wid = {18, 18};
    public final short[] m7Flg = {0, 0};
    public final short[] m4Pts = {0, 26, 45, 22};
    public final short[] m4Wid = {10, 17, 19};
    public final short[] m4Flg = {0, 0, 0};
    public final short[] m0Pts = {0, 22, 56, 90, 21};
    public final short[] m0Wid = {14, 0, 0, 14};
    public final short[] m0Flg = {0, 0, 0, 0};
    public final short[] m5Pts = {0, 25, 42, 20};
    public final short[] m5Wid = {9, 17, 17};
    public final short[] m5Flg = {0, 0, 0};
    /**
     * Current target's tables, chosen by setupMode.
     */
    public short[] pathPoints;
    public short[] pathWidths;
    public short[] pathFlags;
    public byte pathLevel;
    public int pointCount;
    public int pathDelta;
    /**
     * Cleared when phase 20 ends and set again by setPhase(3).
     */
    public boolean allowInput = true;
    public final int[][] LAYOUT_X = {{5, 7, 5, 3, 5, 5, 5}, {43, 45, 43, 41, 43, 43, 41}, {12, 14, 12, 10, 12, 12, 5},
            {0, 2, 0, -2, 0, 0, -8}, {115, 117, 115, 113, 115, 105, 96}, {9, 11, 9, 7, 9, 9, 38},
            {0, 2, 0, -2, 0, 0, 10}};
    public final int[][] LAYOUT_Y = {{93, 93, 93, 93, 93, 93, 92}, {11, 11, 11, 11, 11, 34, 82},
            {11, 11, 11, 11, 11, 26, 99}, {11, 11, 11, 11, 11, 34, 44}, {60, 60, 60, 60, 60, 62, 69},
            {52, 52, 52, 52, 52, 52, 94}, {0, 0, 0, 0, 0, 30, 102}};
    public final int[] LAYOUT_W = {15, 17, 15, 13, 15, 15, 15};
    public final int[] LAYOUT_H = {21, 21, 21, 21, 21, 35, 100};
    public final int[] LAYOUT_X2 = {111, 113, 111, 109, 111, 111, 111};
    public final int[] LAYOUT_Y2 = {24, 24, 24, 24, 24, 94, 94};
    /**
     * Follow-up tracks walked one entry a frame by pathIndex: bounce and fall tracks in
     * updateEdgeA, lift tracks in updateEdgeB, and the way and size tracks in updateEdgeC.
     */
    public final int[] bounceX = {21, 20, 19, 18};
    public final int[] bounceY = {0, 11, 21, 31};
    public final int fallX4 = 129;
    public final int[] fallDown4 = {204, 192, 179, 163, 147, 142, 137, 132, 127};
    public final int fallX2 = 66;
    public final int[] fallDown2 = {204, 200, 196, 192};
    public final int[] liftSix = {0, 18, 36, 55, 72, 89, 110, 120};
    public final int[] liftSixY = {15, 18, 21, 25, 31, 39, 53, 70};
    public final int[] liftFour = {1, 29, 52, 70, 84};
    public final int[] liftFourY = {20, 28, 39, 56, 70};
    public final int[] liftTwo = {1, 19, 29, 43, 51};
    public final int[] liftTwoY = {29, 35, 45, 58, 71};
    public final int[] wayHeight = {172, 156, 133, 108, 83, 55};
    public final int[] wayStart = {45, 45, 45, 46, 48, 52};
    public final int[] wayX = {172, 156, 135, 108, 84, -20};
    public final int mid = 85;
    public final int[] sizeA = {172, 153, 129, 107, 93, 75, 63, 50, 39, 33, 15};
    public final int[] sizeB = {63, 66, 72, 81, 94, 101, 88, 83, 89, 101, 107};
    public final int[] sizeC = {172, 166, 128, 107, 93, 75, 63, 50, 39, 32, 15};
    public final int[] sizeD = {85, 85, 85, 85, 100, 105, 105, 105, 105, 105, 111};
    public final int[] sizeE = {172, 161, 149, 134, 125, 112, 106, 100, 89};
    public final int[] sizeF = {63, 69, 78, 91, 101, 105, 100, 106, 108};
    public final int[] sizeG = {172, 160, 149, 134, 125, 112, 106, 100, 89};
    public final int[] sizeH = {85, 85, 85, 97, 105, 109, 108, 110, 110};
    public final int[] sizeI = {171, 156, 139, 125, 111, 103, 92, 84, 74, 64, 59, 52, 47};
    public final int[] sizeJ = {134, 140, 147, 153, 159, 164, 170, 175, 180, 186, 190, 193, 196};
    public final int maxA = 199;
    public final int[] sizeK = {171, 166, 160, 153, 146, 138, 130, 122};
    public final int[] sizeL = {141, 145, 149, 153, 157, 161, 165, 169};
    public final int maxB = 173;
    public final int[] sizeM = {171, 159, 151, 146};
    public final int[] sizeN = {170, 67, 64, 61};
    public final int[] wayX2 = {171, 165};
    public final int[] wayY2 = {66, 64};
    /**
     * Chooses the phase after the next tier-6 run of updateEdgeA. Values 1 to 3 pick phases 20 to
     * 22, each of which advances it; 4 picks phase 24. setPhase(3) resets it to 1.
     */
    public byte nextStep;
    public boolean specialHit;
    /**
     * Phase 21 cycles it through 1 to 4; phases 22 and 23 set it to 5 and 6.
     */
    public int fgIndex;
    public int rowTick;
    /**
     * Overlay slide state. slidePos starts at 223 and moves 4 px a frame, first up and then back
     * down past 220, which ends the step.
     */
    public boolean slideDown = true;
    public boolean slideUp = false;
    public int slidePos = 223;
    /**
     * Side of the chase, set in phase 17: 1 when coming from state 14, 2 when coming from state
     * 13.
     */
    public byte choice;
    /**
     * Number of chasers or runners, 1 to 3, capped at 3. It rises once each time a side starts
     * fresh, which firstStage (choice 1) and firstStage2 (choice 2) allow; setPhase(3) resets all
     * three.
     */
    public byte stageCount;
    public boolean firstStage = true;
    public boolean firstStage2 = true;
    /**
     * advanceIndex turns pathIndex 1 to 12 into a group through SEQ, and SEQ_STEP yields the
     * target width for that group. DIR_SEQ shifts the target's x per group.
     */
    public final int[] SEQ_STEP = {0, 15, 33, 55, 20};
    public final int[] SEQ = {0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2};
    public final int[] DIR_SEQ = {5, 4, 0, 3};
    public int targetWidth;
    /**
     * Chaser boxes, up to three: position, a size set by stepAi, and a heading 0 to 3 meaning +x,
     * -x, -y, +y.
     */
    public int[] chaserX = new int[3];
    public int[] chaserY = new int[3];
    public int[] chaserW = new int[3];
    public int[] chaserH = new int[3];
    public int[] chaserHeading = new int[3];
    /**
     * Pixels per chaser step, set to 5 by initSprites.
     */
    private int chaserSpeed;
    public int hitIndex;
    /**
     * Latches for updateAiA and updateAiB. Each stops a chaser from reversing its first-priority
     * pursuit until the runner switches axis.
     */
    private boolean downAllowed0 = true;
    private boolean upAllowed0 = true;
    private boolean rightAllowed0 = true;
    private boolean leftAllowed0 = true;
    private boolean rightAllowed1 = true;
    private boolean leftAllowed1 = true;
    private boolean downAllowed1 = true;
    private boolean upAllowed1 = true;
    public boolean miniDone = false;
    /**
     * Number of chasers that hitAny tests.
     */
    public byte chaserCount;
    /**
     * Per-heading frame widths for updateWidths. Frames 0 to 4 use the gap to the next entry and
     * frame 5 uses the last entry, so right-facing frame 0 is 28 wide and frame 5 is 17. The DELTA
     * tables give each frame's x shift.
     */
    public static final int[] STEP_BASE_A = {0, 28, 52, 65, 91, 113, 17};
    public static final int[] DELTA_A = {0, 1, 6, 2, 2, 5};
    public static final int[] STEP_BASE_B = {0, 17, 39, 65, 78, 102, 28};
    public static final int[] DELTA_B = {0, 3, 9, 0, 4, 6};
    public static final int[] STEP_BASE_C = {0, 16, 32, 45, 59, 74, 10};
    public static final int[] DELTA_C = {1, 0, 1, 2, 2, 4};
    public static final int[] STEP_BASE_D = {0, 15, 30, 43, 56, 71, 13};
    public static final int[] DELTA_D = {1, 3, 4, 2, 0, 2};
    /**
     * Runner boxes, up to three: position, width from updateWidths, heading runnerHeading (0 to 3
     * meaning +x, -x, -y, +y), and one animation counter per heading.
     */
    public int[] runnerX = new int[3];
    public int[] runnerY = new int[3];
    public int[] runnerW = new int[3];
    public int[] runnerHeading = new int[3];
    /**
     * Last horizontal heading, 0 or 1, read by moveSprite when a horizontal move begins.
     */
    public int[] spriteLast = new int[3];
    /**
     * Pixels per runner step, a single value shared by all runners: 7 normally and 12 after a
     * runner notices chaser 0.
     */
    private int stepSize;
    public int[] spriteFrameB = new int[3];
    public int[] spriteFrameD = new int[3];
    public int[] spriteFrameC = new int[3];
    public int[] spriteFrameE = new int[3];
    /**
     * True for a runner that noticed chaser 0 this frame; overlapsCheck steering is skipped for
     * it.
     */
    public boolean[] hitOk = {false, false, false};
    /**
     * Number of runners that are moved and tested.
     */
    public byte runnerCount;
    /**
     * -1 for a runner still free, otherwise that runner's own index once caught.
     */
    public int[] hitFlags = new int[3];
    public int targetIndex;
    /**
     * Runners caught so far, reset when mini step 4 starts.
     */
    public int hitCount = 0;
    /**
     * Handoff from the key callbacks to the game thread.
     */
    public int pendingKey;
    public boolean keyPending;
    public boolean keyReleasedPending;
    public int randomRoll;
    /**
     * Per-runner watch modes for updateDirection. idleB uses the wide 97-high detection box, idleA
     * the smaller 57-high one, and both false means fleeing until an edge is reached.
     */
    public boolean[] idleA = {true, true, true};
    public boolean[] idleB = {true, true, true};
    /**
     * CRC-32 table, built by crcUpdate on first use; crcReady marks it as filled.
     */
    public long[] crcTable = new long[256];
    public int crcReady = 0;

    /**
     * super(false) keeps key events flowing to keyPressed and keyReleased, and full screen mode
     * gives the whole display to the canvas.
     */
    public MainCanvas() {
        super(false);
        setFullScreenMode(true);
    }

    /**
     * Clears hidden, letting the waiting loops resume.
     */
    public void showNotify() {
        this.hidden = false;
    }

    /**
     * The platform calls this when the canvas leaves the screen. The flag stalls the loops, and
     * handleHide decides what to pause or stop for the current state.
     */
    public void hideNotify() {
        this.hidden = true;
        handleHide();
    }

    /**
     * Starts the loop at most once; later calls do nothing while gameThread is set.
     */
    public void startThread() {
        if (this.gameThread == null) {
            this.gameThread = new Thread(this);
            this.gameThread.start();
        }
    }

    /**
     * State 3 switches the controller screen. Play states 13 and 14 past phase 3, and state 15
     * past phase 1, open the pause menu now, or after the current overlay step ends. Earlier play
     * phases and state 16 arm backPending once through backFlag. States 20 to 22 set skipMusic,
     * and every other state stops the sound.
     */
    public void handleHide() {
        switch (this.gameState) {
            case 3:
                this.controller.setScreen(2);
                return;
            case 13:
            case 14:
                if (this.phase > 3) {
                    if (this.step == 0) {
                        openPauseMenu();
                        return;
                    } else {
                        this.pauseRequested = true;
                        return;
                    }
                }
                if (backFlag[0] == 0) {
                    this.backPending = true;
                    backFlag[0] = 1;
                    return;
                }
                return;
            case 15:
                if (this.phase > 1) {
                    if (this.step == 0) {
                        openPauseMenu();
                        return;
                    } else {
                        this.pauseRequested = true;
                        return;
                    }
                }
                return;
            case 16:
                if (backFlag[0] == 0) {
                    this.backPending = true;
                    backFlag[0] = 1;
                    return;
                }
                return;
            case 20:
            case 21:
            case 22:
                this.controller.skipMusic = true;
                return;
            default:
                this.midlet.soundPlayer.stopSound();
                return;
        }
    }

    /**
     * Saves the state pair and frame delay for the pause state to restore, then asks the
     * controller for state 1.
     */
    public void openPauseMenu() {
        this.pausedState = this.gameState;
        this.pausedReturnState = this.returnState;
        this.pausedFrameDelay = this.frameDelay;
        this.controller.changeState(1);
    }

    /**
     * Moves to state 24 and drops the text and image arrays, so nothing that reads them may run
     * afterwards.
     */
    public void releaseResources(boolean stopSound) {
        this.controller.changeState(24);
        this.texts = null;
        this.textData = null;
        this.menuImages = null;
        this.sceneImages = null;
        this.miniGameImages = null;
    }

    /**
     * Game thread body. The first loop serves state 22; the second runs every other state until
     * running is false, then releases resources and quits the MIDlet.
     */
    public void run() {
        // Starts in state 20 at 125 ms per frame; the controller then moves to state 20 when one
        // language is loaded, or to 22 otherwise.
        this.gameState = 20;
        this.frameDelay = 125;
        this.controller.findLanguages();
        this.controller.changeState(this.controller.langCount == 1 ? 20 : 22);
        this.controller.loadStep = 0;
        this.running = true;
        // Runs only while the state stays 22. Each frame dispatches and releases a pending key
        // before repainting, and idles in 500 ms slices while hidden.
        while (this.gameState == 22) {
            if (this.keyPending) {
                dispatchKey(this.pendingKey);
            }
            if (this.keyReleasedPending) {
                endKey(this.pendingKey);
            }
            repaint();
            sleepMs(this.frameDelay);
            while (this.hidden) {
                sleepMs(500);
            }
        }
        // A pending key replaces the state's update for that frame, so a frame with a press does
        // no repaint, sleep or update.
        while (true) {
            if (this.hidden) {
                sleepMs(500);
                continue;
            }
            if (this.keyPending) {
                dispatchKey(this.pendingKey);
            } else if (this.gameState == 20) {
                repaint();
                sleepMs(this.frameDelay);
                if (this.controller.elapsedTime() >= 3000L) {
                    this.controller.changeState(21);
                }
            } else if (this.gameState == 21) {
                if (this.controller.loadInitialProgress()) {
                    this.controller.changeState(23);
                    if (this.controller.skipMusic) {
                        this.controller.skipMusic = false;
                    }
                } else {
                    repaint();
                    sleepMs(this.frameDelay);
                }
            } else if (this.gameState == 3 || this.gameState == 0 || this.gameState == 4 || this.gameState == 2 || this.gameState == 5 || this.gameState == 6) {
                repaint();
                sleepMs(this.frameDelay);
                updateScreen();
            } else if (this.gameState == 8 || this.gameState == 9 || this.gameState == 10 || this.gameState == 11 || this.gameState == 12) {
                repaint();
                sleepMs(this.frameDelay);
                updateScreen();
            } else if (this.gameState == 16) {
                repaint();
                sleepMs(this.frameDelay);
                updateScroll();
                updateBar();
            } else if (this.gameState == 13 || this.gameState == 14) {
                repaint();
                sleepMs(this.frameDelay);
                updateStateMachine();
                updateSlideCheck();
            } else if (this.gameState == 15) {
                repaint();
                sleepMs(this.frameDelay);
                updateMini();
                updateSlideCheck();
            } else {
                repaint();
                sleepMs(this.frameDelay);
            }
            // A release is handled after the frame's work; endKey keeps the flag if another press
            // arrived in the meantime.
            if (this.keyReleasedPending) {
                endKey(this.pendingKey);
            }
            // Checked once per frame after the work, so the last frame always completes before
            // resources are released.
            if (!this.running) {
                releaseResources(true);
                this.midlet.quit();
                return;
            }
        }
    }

    /**
     * Sleeps the calling thread; an interruption ends the sleep early and is ignored.
     */
    public void sleepMs(int i) {
        try {
            Thread.sleep(i);
        } catch (Exception e) {
        }
    }

    /**
     * Paints nothing in this class.
     */
    public void paint(Graphics g) {
    }

    public void setSoftKeyLabels(int left, int right) {
        this.leftLabel = left;
        this.rightLabel = right;
    }

    /**
     * Sets leftLabel and rightLabel for the given state. States 0 and 1 depend on the controller's
     * selecting and confirming flags, and state 3 and unlisted states keep the previous labels.
     */
    public void setSoftKeys(int state) {
        switch (state) {
            case 0:
                if (this.controller.selecting) {
                    setSoftKeyLabels(24, 25);
                    return;
                } else {
                    setSoftKeyLabels(11, 0);
                    return;
                }
            case 1:
                if (this.controller.confirming) {
                    setSoftKeyLabels(24, 25);
                    return;
                } else {
                    setSoftKeyLabels(11, 12);
                    return;
                }
            case 2:
                setSoftKeyLabels(0, 12);
                return;
            case 3:
                return;
            case 4:
            case 5:
            case 6:
                setSoftKeyLabels(0, 12);
                return;
            case 7:
                setSoftKeyLabels(13, 16);
                return;
            case 8:
            case 9:
            case 10:
                setSoftKeyLabels(11, 12);
                return;
            case 11:
            case 12:
                setSoftKeyLabels(11, 0);
                return;
            case 13:
            case 14:
                setSoftKeyLabels(13, 0);
                return;
            case 15:
                setSoftKeyLabels(13, 0);
                return;
            case 16:
                setSoftKeyLabels(10, 0);
                return;
            case 17:
            case 18:
            case 19:
            case 23:
                setSoftKeyLabels(24, 25);
                return;
            case 24:
                setSoftKeyLabels(0, 0);
                return;
            default:
                return;
        }
    }

    /**
     * Runs on the event thread and only records the key for the game thread, so a second press
     * before the next frame replaces the first.
     */
    public void keyPressed(int key) {
        this.keyPending = true;
        this.pendingKey = key;
    }

    /**
     * Marks a release of whatever key is in pendingKey; the released code itself is not stored.
     */
    public void keyReleased(int key) {
        this.keyReleasedPending = true;
    }

    /**
     * Normalises a key code to a MIDP game action. Number keys 2, 4, 5, 6 and 8 (codes 50 to 56)
     * become UP, LEFT, FIRE, RIGHT and DOWN (1, 2, 8, 5, 6), and -6 and -7 pass through unchanged.
     * Any other code goes to getGameAction, which throws IllegalArgumentException for a code it
     * does not know; the raw code is then returned.
     */
    public int mapKey(int key) {
        switch (key) {
            case -7:
                return -7;
            case -6:
                return -6;
            case KEY_NUM2:
                return UP;
            case KEY_NUM4:
                return LEFT;
            case KEY_NUM5:
                return FIRE;
            case KEY_NUM6:
                return RIGHT;
            case KEY_NUM8:
                return DOWN;
            default:
                try {
                    return getGameAction(key);
                } catch (IllegalArgumentException e) {
                    return key;
                }
        }
    }

    /**
     * Clears the pending flag first so the key is handled once, then routes it by state; the first
     * matching branch wins. Several menu states accept keys only at viewMode 0, so keys pressed
     * during panel transitions are dropped.
     */
    public void dispatchKey(int key) {
        this.keyPending = false;
        if ((this.gameState == 8 || this.gameState == 9) && this.viewMode == 0) {
            this.controller.handleSetupKey(key);
        } else if (this.gameState == 10) {
            this.controller.handleTossKey(key);
        } else if (this.gameState == 12) {
            if (this.awaitingKey) {
                this.controller.handleTossResultKey(key);
            }
        } else if (this.gameState == 13) {
            handleKeyByPhase(key);
        } else if (this.gameState == 14) {
            handleKeyPhase11(key);
        } else if (this.gameState == 15) {
            handleMiniKey(key);
        } else if (this.gameState == 16) {
            handleKeyAlt(key);
        } else if (this.gameState == 17 || this.gameState == 18 || this.gameState == 19) {
            handleMenuBack(key);
        } else if (this.gameState == 3 && this.viewMode == 1) {
            this.controller.openMainMenu(key);
        } else if (this.gameState == 23) {
            this.controller.handleSoundKey(key);
        } else if (this.gameState < 3 && this.viewMode == 0) {
            this.controller.handleItemKey(key);
        } else if (this.gameState == 4 && this.viewMode == 0) {
            this.controller.handleHelpKey(key);
        } else if (this.gameState == 5 && this.viewMode == 0) {
            this.controller.handleHighScoresKey(key);
        } else if (this.gameState == 6 && this.viewMode == 0) {
            this.controller.handleAboutKey(key);
        } else if (this.gameState == 7) {
            onMiniKey(key);
        } else if (this.gameState == 20) {
            this.controller.changeState(21);
        } else if (this.gameState == 22) {
            this.controller.selectLanguage(key);
        }
    }

    /**
     * UP, LEFT, RIGHT and DOWN set direction 0, 2, 3 and 1 for moveCursor. FIRE sets ready, which
     * nothing here resets; setPhase(5) clears it.
     */
    public void handleDirectionKey(int key) {
        switch (mapKey(key)) {
            case UP:
                this.direction = 0;
                return;
            case LEFT:
                this.direction = 2;
                return;
            case RIGHT:
                this.direction = 3;
                return;
            case DOWN:
                this.direction = 1;
                return;
            case FIRE:
                if (!this.ready) {
                    this.ready = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * FIRE in phase 6 moves to phase 7, and FIRE in phase 7 moves to phase 8, freezing bobPhase
     * and then swayCount where they stand.
     */
    private void handleSpecialKeyA(int key) {
        switch (this.phase) {
            case 6:
                switch (mapKey(key)) {
                    case FIRE:
                        setPhase(7);
                        return;
                    default:
                        return;
                }
            case 7:
                switch (mapKey(key)) {
                    case FIRE:
                        setPhase(8);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Key -6 opens the pause menu between overlays from phase 5 on, storing 13 as the state to
     * resume. '*' (code 42) outside an overlay goes to state 16 and keeps the frame delay to
     * restore. Otherwise phase 5 takes cursor keys and phases 6 and 7 take FIRE.
     */
    public void handleKeyByPhase(int key) {
        if (key == -6 && this.step == 0 && this.phase >= 5) {
            this.pausedState = 13;
            this.pausedReturnState = this.returnState;
            this.pausedFrameDelay = this.frameDelay;
            this.controller.changeState(1);
        } else if (key == KEY_STAR && this.step == 0 && this.gameState != 1) {
            this.pausedFrameDelay = this.frameDelay;
            this.controller.changeState(16);
        } else if (this.phase == 5) {
            handleDirectionKey(key);
        } else if (this.phase == 6 || this.phase == 7) {
            handleSpecialKeyA(key);
        }
    }

    /**
     * Same pause and '*' routes, with 14 as the resume state. In phase 11 only the first key
     * counts: it stamps startMs and picks the side. LEFT gives mode 2 (zone rows 0 to 1), RIGHT
     * mode 5 (rows 3 to 4), DOWN mode 6 (row 2), and any other key mode 1.
     */
    public void handleKeyPhase11(int key) {
        if (key == -6 && this.step == 0 && this.phase >= 5) {
            this.pausedState = 14;
            this.pausedReturnState = this.returnState;
            this.pausedFrameDelay = this.frameDelay;
            this.controller.changeState(1);
        } else if (key == KEY_STAR && this.step == 0 && this.gameState != 1) {
            this.pausedFrameDelay = this.frameDelay;
            this.controller.changeState(16);
        } else if (this.phase == 11) {
            if (this.timingState == 0) {
                this.startMs = System.currentTimeMillis();
                this.timingState = 1;
                switch (mapKey(key)) {
                    case LEFT:
                        this.aimMode = 2;
                        break;
                    case RIGHT:
                        this.aimMode = 5;
                        break;
                    case DOWN:
                        this.aimMode = 6;
                        break;
                    default:
                        this.aimMode = 1;
                        break;
                }
                computeTarget();
                // Modes 2, 5 and 6 always yield a target type, either the zone's own or a
                // fallback. Only mode 1 leaves matchTarget at the -1 set in phase 4, and phase 11
                // then carries on.
                if (this.matchTarget > -1) {
                    setPhase(14);
                }
            }
        }
    }

    /**
     * Pause is allowed from mini step 2 on, with 15 as the resume state. In steps 3 and 8 the keys
     * steer runner 0 (UP -y, LEFT -x, RIGHT +x, DOWN +y), and its width is refreshed for the new
     * heading. In steps 4 and 9 the same keys steer chaser 0.
     */
    private void handleMiniKey(int key) {
        if (key == -6 && this.step == 0 && this.miniStep >= 2) {
            this.pausedState = 15;
            this.pausedReturnState = this.returnState;
            this.pausedFrameDelay = this.frameDelay;
            this.controller.changeState(1);
        } else if (key == KEY_STAR && this.step == 0 && this.gameState != 1) {
            this.pausedFrameDelay = this.frameDelay;
            this.controller.changeState(16);
        } else if (this.miniStep == 3 || this.miniStep == 8) {
            switch (mapKey(key)) {
                case UP:
                    this.runnerHeading[0] = 2;
                    break;
                case LEFT:
                    this.runnerHeading[0] = 1;
                    break;
                case RIGHT:
                    this.runnerHeading[0] = 0;
                    break;
                case DOWN:
                    this.runnerHeading[0] = 3;
                    break;
                default:
                    break;
            }
            updateWidths();
        } else if (this.miniStep == 4 || this.miniStep == 9) {
            switch (mapKey(key)) {
                case UP:
                    this.chaserHeading[0] = 2;
                    return;
                case LEFT:
                    this.chaserHeading[0] = 1;
                    return;
                case RIGHT:
                    this.chaserHeading[0] = 0;
                    return;
                case DOWN:
                    this.chaserHeading[0] = 3;
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * State 16 waits for FIRE; key -6 is first turned into code 53, which mapKey reads as FIRE.
     * FIRE writes gameState straight back to returnState without going through the controller,
     * restores the frame delay and clears the backPending latch.
     */
    public void handleKeyAlt(int key) {
        if (key == -6) {
            key = KEY_NUM5;
        }
        switch (mapKey(key)) {
            case UP:
            case LEFT:
            case RIGHT:
            case DOWN:
                return;
            case FIRE:
                this.gameState = this.returnState;
                this.frameDelay = this.pausedFrameDelay;
                if (this.backPending) {
                    this.backPending = false;
                    backFlag[0] = 0;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * In result states 17 to 19, key -7 records the maximum score and returns to state 0. Key -6
     * resets the game, returns to returnState and restarts at phase 2, which reloads the
     * recoloured images.
     */
    public void handleMenuBack(int key) {
        if (key == -7) {
            this.controller.setMaxScore();
            this.controller.changeState(0);
        } else if (key == -6) {
            this.controller.resetGame();
            this.controller.changeState(this.returnState);
            setPhase(2);
        }
    }

    /**
     * State 7 keys are accepted and ignored.
     */
    public void onMiniKey(int key) {
    }

    /**
     * Leaves keyReleasedPending set while a new press is waiting, so that press is dispatched
     * before the release is handled. In phase 5 of state 13 a release stops the cursor.
     */
    public void endKey(int key) {
        if (!this.keyPending) {
            this.keyReleasedPending = false;
        }
        if (this.gameState == 13 && this.phase == 5) {
            lockDirection(key);
        }
    }

    /**
     * Direction 4 makes moveCursor neither move nor recompute chosenA and chosenB.
     */
    private void lockDirection(int key) {
        this.direction = 4;
    }

    /**
     * Loads "/" + name + ".png" into a menuImages slot; any failure is swallowed and leaves the
     * slot as it was.
     */
    public void loadImage(String name, int slot) {
        try {
            this.menuImages[slot] = Image.createImage("/" + name + ".png");
        } catch (Exception e) {
        }
    }

    /**
     * Drops the slot and requests a garbage collection straight away.
     */
    public void unloadImage(int slot) {
        this.menuImages[slot] = null;
        System.gc();
    }

    /**
     * First runs the per-state animation for states 10 to 12, then the panel transition for the
     * current viewMode. Each viewMode case either moves the panel one step or, once it has passed
     * its limit, changes the screen or state.
     */
    private void updateScreen() {
        switch (this.gameState) {
            case 10:
                if (this.animTick++ >= 10) {
                    this.animTick = 0;
                }
                break;
            case 11:
                updateSlide();
                break;
            case 12:
                // In state 12 without a key wait, the cursor is re-rolled to 0 or 1 every frame.
                // When blinkTick reaches blinkLimit the current choice is flipped, selectOption
                // runs and the thread holds for 2 s.
                if (this.animTick++ >= 10) {
                    this.animTick = 0;
                }
                if (!this.awaitingKey) {
                    if (++this.blinkTick >= this.blinkLimit) {
                        if (this.controller.cursor == 0) {
                            this.controller.cursor = 1;
                        } else if (this.controller.cursor == 1) {
                            this.controller.cursor = 0;
                        }
                        this.controller.selectOption();
                        sleepMs(2000);
                    }
                    this.controller.cursor = this.controller.randomBelow(2);
                }
                break;
            default:
                break;
        }
        // Panel limits are measured against 220 minus panelOffset. Opening stops once that edge
        // exceeds the limit and closing once it drops below; closing to 117 from offset 0 takes 26
        // frames, ending at 220 - 104 = 116.
        switch (this.viewMode) {
            case 1:
                if (this.panelOpen) {
                    closePanel(97 + this.sceneImages[1].getHeight() + this.sceneImages[9].getHeight());
                    return;
                } else {
                    openPanel(220 + this.sceneImages[9].getHeight());
                    return;
                }
            case 2:
                if (this.panelOpen) {
                    closePanel(117);
                    return;
                } else {
                    this.controller.changeState(0);
                    this.controller.setScreen(3);
                    return;
                }
            case 3:
                if (this.panelOpen) {
                    if (this.subPhase == 2) {
                        this.controller.setScreen(0);
                        return;
                    } else if (this.subPhase == 0) {
                        closePanel(117);
                        return;
                    } else if (this.subPhase == 4 || this.subPhase == 5 || this.subPhase == 6 || this.subPhase == 7 || this.subPhase == 8) {
                        this.controller.setScreen(0);
                        return;
                    } else {
                        return;
                    }
                } else if (this.subPhase == 2) {
                    openPanel(220 + this.sceneImages[9].getHeight());
                    return;
                } else if (this.subPhase == 0) {
                    switch (this.controller.cursor) {
                        case 0:
                            this.controller.changeState(8);
                            this.controller.setScreen(8);
                            return;
                        case 1:
                            this.controller.changeState(5);
                            this.controller.setScreen(6);
                            return;
                        case 2:
                            this.controller.changeState(2);
                            this.controller.setScreen(5);
                            return;
                        case 3:
                            this.controller.changeState(4);
                            this.controller.setScreen(4);
                            return;
                        case 4:
                            this.controller.changeState(6);
                            this.controller.setScreen(7);
                            return;
                        default:
                            return;
                    }
                } else if (this.subPhase == 4 || this.subPhase == 5 || this.subPhase == 6 || this.subPhase == 7 || this.subPhase == 8) {
                    openPanel(220 + this.sceneImages[9].getHeight());
                    return;
                } else {
                    return;
                }
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (this.panelOpen) {
                    if (this.subPhase == 0) {
                        closePanel(117);
                        return;
                    } else {
                        this.controller.setScreen(0);
                        return;
                    }
                } else if (this.subPhase == 3) {
                    openPanel(220 + this.sceneImages[9].getHeight());
                    return;
                } else {
                    this.controller.changeState(0);
                    this.controller.setScreen(3);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Moves the panel 4 px per frame. Once the edge 220 - panelOffset falls below the limit, the
     * panel is marked closed and hidden and its growth is reset for the next opening.
     */
    private void closePanel(int limit) {
        this.panelOffset += 4;
        if (220 - this.panelOffset < limit) {
            this.panelOpen = false;
            this.panelHidden = true;
            this.panelGrow = 0;
        }
    }

    /**
     * Moves the panel back 4 px per frame and grows panelGrow by one per frame, up to 5 less than
     * the height of scene image 10. The panel counts as open once the edge passes above the limit.
     */
    private void openPanel(int limit) {
        this.panelOffset -= 4;
        if (this.panelGrow < this.sceneImages[10].getHeight() - 5) {
            this.panelGrow++;
        }
        if (220 - this.panelOffset > limit) {
            this.panelOpen = true;
            this.panelHidden = false;
        }
    }

    /**
     * State 11 animation. Six frames step animValue through STEP_TABLE; then frames 6 to 10 slide
     * out to x 78 and back to endX, 3 px at a time, still reading the table. Once neither leg
     * runs, result sets the final animValue and the state moves to 12.
     */
    private void updateSlide() {
        if (this.animIndex < 6) {
            this.animIndex++;
            this.animValue = this.STEP_TABLE[this.animIndex];
            return;
        }
        if (this.animIndex >= 6 && this.animIndex < 11) {
            if (this.slideOut) {
                if (this.slideX > 78) {
                    this.slideX -= 3;
                    this.animValue = this.STEP_TABLE[this.animIndex];
                    this.animIndex++;
                    return;
                }
                this.slideOut = false;
                this.slideIn = true;
                return;
            }
            if (this.slideIn) {
                if (this.slideX < this.endX) {
                    this.slideX += 3;
                    this.animValue = this.STEP_TABLE[this.animIndex];
                    this.animIndex++;
                    return;
                }
                this.slideOut = false;
                this.slideIn = false;
                return;
            }
            if (this.result == 1) {
                this.animValue = 6;
            } else if (this.result == 0) {
                this.animValue = 1;
            }
            this.controller.changeState(12);
            return;
        }
        // Wraps 11 back to 6 when a slide leg outlasts the table, so STEP_TABLE is read only at
        // indices 0 to 10.
        if (this.animIndex >= 11) {
            this.animIndex = 6;
        }
    }

    /**
     * Per-frame play logic. Every phase except 1 keeps the bar and wobble moving. Each case either
     * waits for a condition, such as images loaded, step back at 0 or a path end, or advances the
     * shot by one point, and moves on through setPhase.
     */
    private void updateStateMachine() {
        if (this.phase != 1) {
            updateBar();
            updateWobble();
        }
        switch (this.phase) {
            case 1:
                if (this.controller.loadStartGameProgress()) {
                    setPhase(2);
                    return;
                }
                return;
            case 2:
                // Phase 2 loads and recolours the images. When done it goes to phase 3 and on to
                // state 16, which returns to the play state on FIRE.
                if (loadIngameImages()) {
                    setPhase(3);
                    this.controller.changeState(16);
                    return;
                }
                return;
            case 3:
                // Phase 3 waits for the opening overlay to finish.
                if (this.step == 0) {
                    setPhase(4);
                    if (this.pauseRequested) {
                        this.pauseRequested = false;
                        openPauseMenu();
                        return;
                    }
                }
                return;
            case 4:
                // A turn costs a ball except straight after the opening (phase 3) and after a path
                // that ran to its end (phase 13).
                if (this.prevPhase != 3 && this.prevPhase != 13) {
                    decRemain();
                }
                // The round ends in phase 25 once balls or wickets run out or the score passes
                // targetScore; with ballsLeft at 1, the decrement above makes it 0 and the next
                // phase is 25.
                if (this.ballsLeft != 0 && this.wicketsLeft != 0) {
                    if (this.score > this.targetScore) {
                        setPhase(25);
                        return;
                    }
                    setPhase(5);
                    return;
                }
                setPhase(25);
                return;
            case 5:
                // Phase 5 moves the cursor until FIRE: state 13 follows the keys, and state 14
                // walks at random.
                if (this.ready) {
                    setPhase(6);
                    return;
                } else if (this.gameState == 13) {
                    moveCursor();
                    return;
                } else if (this.gameState == 14) {
                    moveCursorAndPick();
                    return;
                }
                return;
            case 6:
                updateBob();
                return;
            case 7:
                updateSway();
                return;
            case 8:
                // Phase 8 builds the path for the chosen zone and variant, sets the step delay
                // from levelTier and loads the window ends. Only state 13 also picks an aimIndex
                // for the automatic press.
                setupPath();
                updateOffsetSet();
                resetPathData();
                if (this.gameState == 13) {
                    rollTarget();
                }
                if (!this.secondTry) {
                    setPhase(9);
                    return;
                } else {
                    setPhase(10);
                    return;
                }
            case 9:
                // The first 14 steps of phase 9 only play the approach. The last 4 also move along
                // the path, and after all 18 the timed phase 11 starts.
                if (this.stepIndex < phaseLimit) {
                    loadStepData();
                    updateCurrent();
                    return;
                } else if (this.stepIndex >= phaseLimit && this.stepIndex < PHASE_INDEX.length) {
                    loadStepData();
                    advancePath();
                    updateCurrent();
                    this.pathDone = true;
                    return;
                } else {
                    setPhase(11);
                    return;
                }
            case 10:
                // Phase 10 works the same way over 13 rows, the last 5 of which move along the
                // path.
                if (this.rowIndex < rowLimit) {
                    loadStepDataB();
                    updateCurrent();
                    return;
                } else if (this.rowIndex >= rowLimit && this.rowIndex < ROWS.length) {
                    loadStepDataB();
                    advancePath();
                    updateCurrent();
                    this.pathDone = true;
                    return;
                } else {
                    setPhase(11);
                    return;
                }
            case 11:
                // In state 13 the press comes from checkHit when the path reaches aimIndex.
                if (this.gameState == 13 && checkHit()) {
                    computeTarget();
                    if (this.matchTarget > -1) {
                        setPhase(14);
                    }
                }
                advancePath();
                // An unmatched path that runs past finishPoint counts as a miss.
                if (this.pathIndex > this.finishPoint && !this.matched) {
                    setPhase(12);
                    return;
                }
                return;
            case 12:
                // The 100 marker makes the miss count once. The ball loss and the hitBonus roll
                // happen on the first frame only, while the phase waits for the overlay.
                if (this.finishPoint != 100) {
                    this.finishPoint = 100;
                    this.hitBonus = (byte) (1 + this.controller.randomBelow(3));
                    addWickets(-1);
                }
                if (this.step == 0) {
                    // A bonus path shows step 10 first. bonusRound is cleared so that, when that
                    // overlay ends, this phase goes on to phase 4.
                    if (this.bonusRound) {
                        this.bonusRound = false;
                        setStep(10);
                    } else {
                        setPhase(4);
                    }
                    if (this.pauseRequested) {
                        this.pauseRequested = false;
                        openPauseMenu();
                        return;
                    }
                }
                return;
            case 13:
                // Phase 13 adds hitTier and returns to phase 4 once the overlay ends; advancePath
                // still runs every frame in the meantime.
                if (this.step == 0) {
                    addScore();
                    setPhase(4);
                    if (this.pauseRequested) {
                        this.pauseRequested = false;
                        openPauseMenu();
                    }
                }
                advancePath();
                return;
            case 14:
                // Matched run: follow the path to matchEnd, then score and switch to the phase-15
                // preset track. The point data only advance from the window end on.
                if (this.matched) {
                    if (this.pathIndex == this.matchEnd) {
                        setPhase(15);
                        addScore();
                        placePathNode();
                    } else {
                        advancePath();
                    }
                    if (this.pathIndex >= this.matchStart) {
                        updateCurrent();
                        return;
                    }
                    return;
                }
                advancePath();
                if (this.pathIndex > this.finishPoint) {
                    setPhase(12);
                }
                // When the press is at or after the start of window A and some window has started,
                // updateCurrent runs only if the press fell between the end of A and the start of
                // B, or after the later window end. In every other case it runs each frame.
                long latest = this.timeA1 > this.timeB1 ? this.timeA1 : this.timeB1;
                if (this.timeA0 <= this.startMs && (this.timeA0 != 0L || this.timeB0 != 0L)) {
                    if (this.timeA1 < this.startMs && this.timeB0 > this.startMs) {
                        updateCurrent();
                        return;
                    }
                    if (latest < this.startMs) {
                        updateCurrent();
                        return;
                    }
                    return;
                }
                updateCurrent();
                return;
            case 15:
                // Phase 15 follows the preset track until placePathNode finds the object outside
                // the 176 by 220 area and picks a follow-up phase.
                updateCurrent();
                placePathNode();
                return;
            case 16:
                // Phase 16 walks a track from updateEdgeA while rowTick cycles; phase 17 lifts
                // through updateEdgeB into the chase.
                updateEdgeA();
                updateRowTick();
                return;
            case 17:
                updateEdgeB();
                return;
            case 18:
                updateEdgeC();
                if (this.step == 0) {
                    setPhase(4);
                    if (this.pauseRequested) {
                        this.pauseRequested = false;
                        openPauseMenu();
                        return;
                    }
                }
                return;
            case 19:
                if (this.step == 0) {
                    setPhase(4);
                }
                // Unlike the other waits, phase 19 opens a pending pause on any frame, not only
                // after the overlay ends.
                if (this.pauseRequested) {
                    this.pauseRequested = false;
                    openPauseMenu();
                    return;
                }
                return;
            case 20:
                updateRowTick();
                if (this.step == 0) {
                    // Phase 20 ends by enabling the second-try path, blocking input and queueing
                    // nextStep 2.
                    this.secondTry = true;
                    this.allowInput = false;
                    this.nextStep = 2;
                    setPhase(4);
                    if (this.pauseRequested) {
                        this.pauseRequested = false;
                        openPauseMenu();
                        return;
                    }
                }
                return;
            case 21:
                updateRowTick();
                // fgIndex cycles through 1 to 4 while the overlay runs.
                if (this.fgIndex < 4) {
                    this.fgIndex++;
                } else {
                    this.fgIndex = 1;
                }
                if (this.step == 0) {
                    this.nextStep = 3;
                    setPhase(4);
                    if (this.pauseRequested) {
                        this.pauseRequested = false;
                        openPauseMenu();
                        return;
                    }
                }
                return;
            case 22:
                updateRowTick();
                if (this.step == 0) {
                    this.nextStep = 4;
                    setPhase(23);
                    if (this.pauseRequested) {
                        this.pauseRequested = false;
                        openPauseMenu();
                        return;
                    }
                }
                return;
            case 23:
                updateRowTick();
                if (this.step == 0) {
                    this.nextStep = 4;
                    this.secondTry = false;
                    setPhase(4);
                    if (this.pauseRequested) {
                        this.pauseRequested = false;
                        openPauseMenu();
                        return;
                    }
                }
                return;
            case 24:
                updateRowTick();
                if (this.step == 0) {
                    setPhase(4);
                    if (this.pauseRequested) {
                        this.pauseRequested = false;
                        openPauseMenu();
                        return;
                    }
                }
                return;
            case 25:
                if (this.step == 0) {
                    // After step 23 the comparison picks the result state and stores the larger
                    // score. In state 14 a higher score gives 17; in state 13 it gives 18. An
                    // equal score goes to 19 without storing. After step 24 the controller
                    // prepares a new game, and play swaps between states 13 and 14 from phase 2.
                    if (this.prevStep == 23) {
                        if (this.score > this.targetScore && this.gameState == 14) {
                            this.controller.changeState(17);
                            this.controller.insertScore(17, this.score);
                        } else if (this.score < this.targetScore && this.gameState == 14) {
                            this.controller.changeState(18);
                            this.controller.insertScore(18, this.targetScore);
                        } else if (this.score > this.targetScore && this.gameState == 13) {
                            this.controller.changeState(18);
                            this.controller.insertScore(18, this.score);
                        } else if (this.score < this.targetScore && this.gameState == 13) {
                            this.controller.changeState(17);
                            this.controller.insertScore(17, this.targetScore);
                        } else if (this.score == this.targetScore) {
                            this.controller.changeState(19);
                        }
                    } else if (this.prevStep == 24) {
                        this.controller.prepareGame();
                        if (this.gameState == 13) {
                            this.controller.changeState(14);
                            setPhase(2);
                        } else if (this.gameState == 14) {
                            // Switching back to 13 writes gameState directly rather than through
                            // the controller.
                            this.gameState = 13;
                            setPhase(2);
                        }
                    }
                    if (this.pauseRequested) {
                        this.pauseRequested = false;
                        openPauseMenu();
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Bounces barX 2 px a frame between 176 and 176 minus the width of scene image 39, calling
     * soundPlayer.playSound(1, 1) at each turn.
     */
    private void updateBar() {
        if (this.barLeft) {
            this.barX -= 2;
            if (this.barX < 176 - this.sceneImages[39].getWidth()) {
                this.midlet.soundPlayer.playSound(1, 1);
                this.barLeft = false;
                this.barRight = true;
            }
        } else if (this.barRight) {
            this.barX += 2;
            if (this.barX > 176) {
                this.midlet.soundPlayer.playSound(1, 1);
                this.barLeft = true;
                this.barRight = false;
            }
        }
    }

    /**
     * The two blocks are not exclusive, so the frame that reaches 101 also steps back to 100;
     * between frames wobble ranges from 47 to 100.
     */
    private void updateWobble() {
        this.animFrame++;
        if (this.animFrame >= 2) {
            this.animFrame = 0;
        }
        if (this.wobbleUp) {
            this.wobble++;
            if (this.wobble > 100) {
                this.wobbleUp = false;
                this.wobbleDown = true;
            }
        }
        if (this.wobbleDown) {
            this.wobble--;
            if (this.wobble < 48) {
                this.wobbleUp = true;
                this.wobbleDown = false;
            }
        }
    }

    /**
     * Moves scene image 48 one pixel left per frame. soundPlayer.playSound(6, 1) fires when its
     * right edge reaches x 88, and again when it leaves the left edge and restarts at 178.
     */
    private void updateScroll() {
        this.scrollX--;
        if (this.scrollX + this.sceneImages[48].getWidth() == 88) {
            this.midlet.soundPlayer.playSound(6, 1);
        }
        if (this.scrollX + this.sceneImages[48].getWidth() < 0) {
            this.scrollX = 178;
            this.scrollOffset = 0;
            this.midlet.soundPlayer.playSound(6, 1);
        }
    }

    /**
     * Moves one cell per frame while a direction is held, clamped to 0 to 9 on both axes, then
     * looks up chosenA and chosenB for the new cell.
     */
    private void moveCursor() {
        if (this.direction == 0) {
            if (this.cursorX > 0) {
                this.cursorX--;
            }
        } else if (this.direction == 1) {
            if (this.cursorX < 9) {
                this.cursorX++;
            }
        } else if (this.direction == 2) {
            if (this.cursorY > 0) {
                this.cursorY--;
            }
        } else if (this.direction == 3 && this.cursorY < 9) {
            this.cursorY++;
        }
        if (this.direction < 4) {
            this.chosenA = LEVEL_TABLE[this.cursorX / 2 * 10 + this.cursorY];
            this.chosenB = EXTRA_TABLE[this.cursorX];
        }
    }

    /**
     * Random walk for state 14. After lowering cursorX the direction is re-rolled when the column
     * is even, and after raising it when the column is odd. Any value mod 1 is 0, so every
     * vertical step re-rolls. Each re-roll counts a move, and after 10 the walk stops on the
     * current cell and phase 8 starts.
     */
    private void moveCursorAndPick() {
        if (this.direction == 0) {
            if (this.cursorX > 0) {
                this.cursorX--;
            }
            if (this.cursorX % 2 == 0) {
                this.direction = (byte) this.controller.randomBelow(4);
                this.moveCount++;
            }
        } else if (this.direction == 1) {
            if (this.cursorX < 9) {
                this.cursorX++;
            }
            if (this.cursorX % 2 == 1) {
                this.direction = (byte) this.controller.randomBelow(4);
                this.moveCount++;
            }
        } else if (this.direction == 2) {
            if (this.cursorY > 0) {
                this.cursorY--;
            }
            if (this.cursorY % 1 == 0) {
                this.direction = (byte) this.controller.randomBelow(4);
                this.moveCount++;
            }
        } else if (this.direction == 3) {
            if (this.cursorY < 9) {
                this.cursorY++;
            }
            if (this.cursorY % 1 == 0) {
                this.direction = (byte) this.controller.randomBelow(4);
                this.moveCount++;
            }
        }
        if (this.direction < 4) {
            this.chosenA = LEVEL_TABLE[this.cursorX / 2 * 10 + this.cursorY];
            this.chosenB = EXTRA_TABLE[this.cursorX];
        }
        if (this.moveCount >= 10) {
            this.moveCount = 0;
            this.direction = 4;
            setPhase(8);
        }
    }

    /**
     * Moves bobPhase up to 15 and down to 0. The down block runs in the same frame as the turn, so
     * values seen between frames are 0 to 14, which keeps variant = bobPhase / 5 within 0 to 2.
     */
    private void updateBob() {
        if (this.bobUp) {
            this.bobPhase++;
            if (this.bobPhase >= 15) {
                this.bobUp = false;
                this.bobDown = true;
            }
        }
        if (this.bobDown) {
            this.bobPhase--;
            if (this.bobPhase <= 0) {
                this.bobUp = true;
                this.bobDown = false;
            }
        }
    }

    /**
     * Moves swayCount from 0 up to 20 and back, turning at each end; the returns keep a turn from
     * also moving in the same frame. ticker cycles 0 to 2. At 20, levelTier becomes 20 / 7 + 3 =
     * 5.
     */
    private void updateSway() {
        this.ticker++;
        if (this.ticker == 3) {
            this.ticker = 0;
        }
        if (this.swayRight) {
            this.swayCount++;
            if (this.swayCount >= 20) {
                this.swayLeft = true;
                this.swayRight = false;
                return;
            }
            return;
        }
        if (this.swayLeft) {
            this.swayCount--;
            if (this.swayCount <= 0) {
                this.swayRight = true;
                this.swayLeft = false;
            }
        }
    }

    /**
     * Reads the step's type, width and height, then advances stepIndex for the next frame.
     */
    private void loadStepData() {
        this.bowlerFrame = PHASE_INDEX[this.stepIndex];
        this.bowlerY = this.SIZES_A[this.stepIndex];
        this.bowlerX = this.STEP_H[this.stepIndex];
        this.stepIndex++;
    }

    /**
     * Phase 10 counterpart of loadStepData, reading ROWS, STAGE_Y and STAGE_X at rowIndex.
     */
    private void loadStepDataB() {
        this.bowlerFrame = ROWS[this.rowIndex];
        this.bowlerY = this.STAGE_Y[this.rowIndex];
        this.bowlerX = this.STAGE_X[this.rowIndex];
        this.rowIndex++;
    }

    /**
     * Places both tracks at the current point with y raised by 22, stamps window times as the
     * index passes each window start and end, then advances. Once pathIndex equals pathLength, the
     * next call ends the path instead.
     */
    private void advancePath() {
        this.ballX = this.ballPathX[this.pathIndex];
        this.ballY = this.ballPathY[this.pathIndex] - 22;
        this.shadowX = this.shadowPathX[this.pathIndex];
        this.shadowY = this.shadowPathY[this.pathIndex] - 22;
        // For a window ending at 8, the start is stamped at index 5 (8 - 1 - leadIn) and the end
        // at index 8. A press already made is judged at the end stamp.
        if (this.pathIndex < this.pathLength) {
            if (this.pathStartA != -1) {
                if (this.pathIndex == this.pathStartA - 1 - this.leadIn) {
                    this.timeA0 = System.currentTimeMillis();
                } else if (this.pathIndex == this.pathStartA) {
                    this.timeA1 = System.currentTimeMillis();
                    if (this.matchTarget > -1) {
                        checkTiming(1);
                    }
                }
            }
            if (this.pathStartB != -1) {
                if (this.pathIndex == this.pathStartB - 1 - this.leadIn) {
                    this.timeB0 = System.currentTimeMillis();
                } else if (this.pathIndex == this.pathStartB) {
                    this.timeB1 = System.currentTimeMillis();
                    if (this.matchTarget > -1) {
                        checkTiming(2);
                    }
                }
            }
            this.pathIndex++;
            return;
        }
        // At the end, zone rows 1 to 3 hold the thread for 1 s and return to phase 4. Rows 0 and 4
        // go to phase 13 with 1 point, unless a bonus path is running, in which case no phase
        // changes here.
        if (this.zoneY != 0 && this.zoneY != 4) {
            sleepMs(1000);
            setPhase(4);
        } else if (!this.bonusRound) {
            setPhase(13);
            this.hitTier = 1;
        }
    }

    /**
     * Judges the first press once: with timingState 1 it moves to 2. If startMs lies within the
     * window that just ended, start and end inclusive, it marks a match, scores the precision and
     * sets the run end from DELTA_TABLE.
     */
    private void checkTiming(int mode) {
        if (this.timingState == 1) {
            this.timingState = 2;
            if (mode == 1) {
                if (this.timeA1 > 0L && this.startMs >= this.timeA0 && this.startMs <= this.timeA1) {
                    this.matched = true;
                    this.matchStart = this.pathStartA;
                    scoreHit(1);
                    this.matchEnd = (byte) (this.pathStartA + DELTA_TABLE[this.matchTarget]);
                }
            } else if (this.timeB1 > 0L && this.startMs >= this.timeB0 && this.startMs <= this.timeB1) {
                this.matched = true;
                this.matchStart = this.pathStartB;
                scoreHit(2);
                this.matchEnd = (byte) (this.pathStartB + DELTA_TABLE[this.matchTarget]);
            }
        }
    }

    /**
     * Measures how far the press lay from the middle of the window, as a percentage of its length:
     * |(press - start) * 100 / (end - start) - 50|. For a 300 ms window pressed 140 ms in, 14000 /
     * 300 = 46, so the offset is 4: tier 4, or tier 6 with bonusFlag for targets 0, 2, 4 and 5.
     * Offsets below 20 give 4, and up to 50 give 2. Target 7 is not scored here.
     */
    private void scoreHit(int mode) {
        try {
            if (this.matchTarget != 7) {
                this.bonusFlag = 0;
                this.hitTier = 0;
                int offset;
                if (mode == 1) {
                    offset = absValue((int) ((this.startMs - this.timeA0) * 100L / (this.timeA1 - this.timeA0)) - 50);
                } else {
                    offset = absValue((int) ((this.startMs - this.timeB0) * 100L / (this.timeB1 - this.timeB0)) - 50);
                }
                if (offset < 10) {
                    if (this.matchTarget != 0 && this.matchTarget != 4 && this.matchTarget != 5 && this.matchTarget != 2) {
                        this.hitTier = 4;
                    } else {
                        this.hitTier = 6;
                        this.bonusFlag = 1;
                    }
                } else if (offset < 15) {
                    this.hitTier = 4;
                } else if (offset < 20) {
                    this.hitTier = 4;
                } else if (offset < 45) {
                    this.hitTier = 2;
                } else if (offset <= 50) {
                    this.hitTier = 2;
                }
                // In state 14 a target-2 hit can also reach tier 6, on a random roll of 31 to 59
                // out of 0 to 99.
                if (this.gameState == 14 && this.matchTarget == 2) {
                    this.randomRoll = this.controller.randomBelow(100);
                    if (this.randomRoll > 30 && this.randomRoll < 60) {
                        this.hitTier = 6;
                        this.bonusFlag = 1;
                    }
                }
            }
        } catch (ArithmeticException e) {
            // A window whose start and end fall in the same millisecond divides by zero, and the
            // hit falls back to tier 2.
            this.hitTier = 2;
        }
    }

    private int absValue(int i) {
        if (i < 0) {
            return -i;
        }
        return i;
    }

    /**
     * A scored shot is thus worth 1, 2, 4 or 6 points.
     */
    private void addScore() {
        this.score += this.hitTier;
    }

    private void decRemain() {
        this.ballsLeft--;
    }

    /**
     * Minus one after a miss or on chase outcomes 12 and 13, plus one on outcomes 10 and 11.
     */
    private void addWickets(int i) {
        this.wicketsLeft += i;
    }

    /**
     * Maps the zone and the press side to a target type. If the side matches the zone's row, the
     * variant's window ends pick row 2z or row 2z + 1 depending on whether the path has passed
     * window A. Otherwise a fallback row on the aimed side is used.
     */
    private void computeTarget() {
        int zone = this.zoneX * 5 + this.zoneY;
        boolean sideMatches = false;
        if (this.aimMode == 2) {
            if (zone % 5 < 2) {
                sideMatches = true;
            }
        } else if (this.aimMode == 5) {
            if (zone % 5 > 2) {
                sideMatches = true;
            }
        } else if (this.aimMode == 6 && zone % 5 == 2) {
            sideMatches = true;
        }
        if (sideMatches) {
            byte bA = 0;
            byte bB = 0;
            switch (this.variant) {
                case 0:
                    bA = this.PATH_TABLE[zone << 1][0];
                    bB = this.PATH_TABLE[(zone << 1) + 1][0];
                    break;
                case 1:
                    bA = this.PATH_TABLE[zone << 1][1];
                    bB = this.PATH_TABLE[(zone << 1) + 1][1];
                    break;
                case 2:
                    bA = this.PATH_TABLE[zone << 1][2];
                    bB = this.PATH_TABLE[(zone << 1) + 1][2];
                    break;
                default:
                    break;
            }
            // Zone 1 (zoneX 0, zoneY 1) with variant 0 reads rows 2 and 3, so bA is 8 and bB is 9.
            // At pathIndex 6 the path has not passed window A, so the type comes from row 2 and is
            // 1.
            if (bA + bB == -2) {
                this.matchTarget = this.PATH_TABLE[zone << 1][3];
                return;
            } else if (this.pathIndex <= bA) {
                this.matchTarget = this.PATH_TABLE[zone << 1][3];
                return;
            } else {
                this.matchTarget = this.PATH_TABLE[(zone << 1) + 1][3];
                return;
            }
        }
        // Wrong side: startMs is cleared and the type comes from the edge row on the aimed side of
        // the same zone column. For zoneX 1 with mode 5 that is row (5 + 4) * 2 = 18, type 5. Mode
        // 1 leaves matchTarget unchanged.
        this.startMs = 0L;
        switch (this.aimMode) {
            case 2:
                this.matchTarget = this.PATH_TABLE[this.zoneX * 5 << 1][3];
                return;
            case 5:
                this.matchTarget = this.PATH_TABLE[this.zoneX * 5 + 5 - 1 << 1][3];
                return;
            case 6:
                this.matchTarget = this.PATH_TABLE[this.zoneX * 5 + 2 << 1][3];
                break;
            default:
                break;
        }
    }

    /**
     * Steps both tracks along the preset table for the target type, one entry per frame. Past the
     * end, the track is marked inactive and the object is nudged by a fixed amount each frame
     * until it leaves the 176 by 220 area, which picks the follow-up phase.
     */
    private void placePathNode() {
        switch (this.matchTarget) {
            case 0:
                if (this.pathIndex < PRESET_0X.length) {
                    this.ballX = PRESET_0X[this.pathIndex];
                    this.ballY = PRESET_0Y[this.pathIndex] + 22;
                    this.shadowX = PRESET_0X[this.pathIndex];
                    this.shadowY = 74;
                    this.pathIndex++;
                    break;
                }
                this.pathActive = false;
                this.ballX -= 15;
                break;
            case 1:
                if (this.pathIndex < PRESET_1X.length) {
                    this.ballX = PRESET_1X[this.pathIndex];
                    this.ballY = PRESET_1Y[this.pathIndex] - 22;
                    this.shadowX = PRESET_1X[this.pathIndex];
                    this.shadowY = PRESET_1Y2[this.pathIndex] - 22;
                    this.pathIndex++;
                    break;
                }
                this.pathActive = false;
                this.ballX -= 5;
                this.ballY += 8;
                break;
            case 2:
                // Target 2 follows track 2A after a tier-6 bonus hit, setting pathAux at points 2,
                // 4 and 5, and track 2B otherwise.
                if (this.bonusFlag == 1) {
                    if (this.pathIndex < PRESET_2AX.length) {
                        this.ballX = PRESET_2AX[this.pathIndex];
                        this.ballY = PRESET_2AY[this.pathIndex];
                        this.shadowX = PRESET_2AX[this.pathIndex];
                        this.shadowY = PRESET_2AY2[this.pathIndex];
                        this.pathIndex++;
                        if (this.pathIndex == 2) {
                            this.pathAux = 0;
                        } else if (this.pathIndex == 4) {
                            this.pathAux = 1;
                        } else if (this.pathIndex == 5) {
                            this.pathAux = 2;
                        }
                        break;
                    }
                    this.pathActive = false;
                    this.ballX--;
                    this.ballY += 40;
                    break;
                }
                if (this.pathIndex < PRESET_2BX.length) {
                    this.ballX = PRESET_2BX[this.pathIndex];
                    this.ballY = PRESET_2BY[this.pathIndex];
                    this.shadowX = PRESET_2BX[this.pathIndex];
                    this.shadowY = PRESET_2BY2[this.pathIndex];
                    this.pathIndex++;
                    break;
                }
                this.pathActive = false;
                this.ballX--;
                this.ballY += 10;
                break;
            case 3:
                if (this.pathIndex < PRESET_3X.length) {
                    this.ballX = PRESET_3X[this.pathIndex];
                    this.ballY = PRESET_3Y[this.pathIndex] + 22;
                    this.shadowX = PRESET_3X[this.pathIndex];
                    this.shadowY = PRESET_3Y2[this.pathIndex] + 22;
                    this.pathIndex++;
                    break;
                }
                this.pathActive = false;
                this.ballX += 10;
                this.ballY += 13;
                break;
            case 4:
                if (this.pathIndex < PRESET_4X.length) {
                    this.ballX = PRESET_4X[this.pathIndex];
                    this.ballY = PRESET_4Y[this.pathIndex] + 22;
                    this.shadowX = PRESET_4X[this.pathIndex];
                    this.shadowY = PRESET_4Y2[this.pathIndex] + 22;
                    this.pathIndex++;
                    break;
                }
                this.pathActive = false;
                this.ballX += 15;
                this.ballY -= 4;
                break;
            case 5:
                if (this.pathIndex < PRESET_5X.length) {
                    this.ballX = PRESET_5X[this.pathIndex];
                    this.ballY = PRESET_5Y[this.pathIndex];
                    this.shadowX = PRESET_5X[this.pathIndex];
                    this.shadowY = PRESET_5Y2[this.pathIndex];
                    this.pathIndex++;
                    break;
                }
                this.pathActive = false;
                this.shadowX = this.ballX += 15;
                this.shadowY = this.ballY -= 10;
                break;
            case 6:
                if (this.pathIndex < PRESET_6X.length) {
                    this.ballX = PRESET_6X[this.pathIndex];
                    this.ballY = PRESET_6Y[this.pathIndex] - 10;
                    this.shadowX = PRESET_6X[this.pathIndex];
                    this.shadowY = PRESET_6Y2[this.pathIndex] - 10;
                    this.pathIndex++;
                    break;
                }
                this.pathActive = false;
                this.shadowX = this.ballX -= 6;
                this.shadowY = this.ballY -= 5;
                break;
            case 7:
                if (this.pathIndex < PRESET_7X.length) {
                    this.ballX = PRESET_7X[this.pathIndex];
                    this.ballY = PRESET_7Y[this.pathIndex];
                    this.shadowX = PRESET_7X[this.pathIndex];
                    this.shadowY = PRESET_7Y2[this.pathIndex];
                    this.pathIndex++;
                    break;
                }
                this.pathActive = false;
                break;
            default:
                break;
        }
        // Leaving the area picks what follows by target type: 2 goes to phase 16 (updateEdgeA), 4
        // to phase 17 (updateEdgeB, which enters the chase), 0, 1 and 6 to phase 18 (updateEdgeC),
        // 3 and 5 to phase 19, and any other type to phase 4.
        if (this.ballX < 0 || this.ballX > 176 || this.ballY < 0 || this.ballY > 220) {
            if (this.matchTarget == 2) {
                setPhase(16);
            } else if (this.matchTarget == 4) {
                setPhase(17);
            } else if (this.matchTarget == 0 || this.matchTarget == 1 || this.matchTarget == 6) {
                setPhase(18);
            } else if (this.matchTarget == 3 || this.matchTarget == 5) {
                setPhase(19);
            } else {
                setPhase(4);
            }
        }
    }

    /**
     * Phase 16 walks a track chosen by hitTier. Tier 6 uses bounceX and bounceY and then picks
     * phase 20, 21, 22 or 24 by nextStep. Tiers 4 and 2 drop along a fixed x column, then go to
     * phase 24. Each step also counts pathAux down from 3.
     */
    private void updateEdgeA() {
        if (this.hitTier == 6) {
            if (this.pathIndex < this.bounceX.length) {
                this.ballX = this.bounceX[this.pathIndex];
                this.ballY = this.bounceY[this.pathIndex];
                this.pathIndex++;
                this.pathAux--;
                return;
            }
            if (this.nextStep == 1) {
                setPhase(20);
            } else if (this.nextStep == 2) {
                setPhase(21);
            } else if (this.nextStep == 3) {
                setPhase(22);
            } else {
                setPhase(24);
            }
        } else if (this.hitTier == 4) {
            if (this.pathIndex < this.fallDown4.length) {
                this.ballX = this.fallX4;
                this.ballY = this.fallDown4[this.pathIndex];
                this.shadowX = this.fallX4;
                this.shadowY = this.fallDown4[this.pathIndex];
                this.pathIndex++;
                this.pathAux--;
                return;
            }
            setPhase(24);
        } else if (this.hitTier == 2) {
            if (this.pathIndex < this.fallDown2.length) {
                this.ballX = this.fallX2;
                this.ballY = this.fallDown2[this.pathIndex];
                this.shadowX = this.fallX2;
                this.shadowY = this.fallDown2[this.pathIndex];
                this.pathIndex++;
                this.pathAux--;
                return;
            }
            setPhase(24);
        }
    }

    /**
     * Phase 17 walks the tier's track but stops on its last entry without stepping past it, then
     * enters state 15 at mini step 0. Tier 4 uses liftFour's five points and switches once it
     * reaches index 4.
     */
    private void updateEdgeB() {
        if (this.hitTier == 6) {
            if (this.pathIndex < this.liftSix.length - 1) {
                this.ballX = this.liftSix[this.pathIndex];
                this.ballY = this.liftSixY[this.pathIndex];
                this.pathIndex++;
                return;
            }
            this.ballX = this.liftSix[this.pathIndex];
            this.ballY = this.liftSixY[this.pathIndex];
            this.controller.changeState(15);
            setMiniStep(0);
        } else if (this.hitTier == 4) {
            if (this.pathIndex < this.liftFour.length - 1) {
                this.ballX = this.liftFour[this.pathIndex];
                this.ballY = this.liftFourY[this.pathIndex];
                this.pathIndex++;
                return;
            }
            this.ballX = this.liftFour[this.pathIndex];
            this.ballY = this.liftFourY[this.pathIndex];
            this.controller.changeState(15);
            setMiniStep(0);
        } else if (this.hitTier == 2) {
            if (this.pathIndex < this.liftTwo.length - 1) {
                this.ballX = this.liftTwo[this.pathIndex];
                this.ballY = this.liftTwoY[this.pathIndex];
                this.pathIndex++;
                return;
            }
            this.ballX = this.liftTwo[this.pathIndex];
            this.ballY = this.liftTwoY[this.pathIndex];
            this.controller.changeState(15);
            setMiniStep(0);
        }
    }

    /**
     * Cycles rowTick through 0, 1 and 2.
     */
    private void updateRowTick() {
        this.rowTick++;
        if (this.rowTick == 3) {
            this.rowTick = 0;
        }
    }

    /**
     * Phase 18 walks the track for the target type and tier. Once the track is used up nothing
     * moves, and phase 18 just waits in updateStateMachine for the overlay to end. Targets 0 and 1
     * also move the second track; target 6 moves only the first.
     */
    private void updateEdgeC() {
        if (this.matchTarget == 0) {
            if (this.hitTier == 6) {
                if (this.pathIndex < this.wayHeight.length) {
                    this.ballX = this.wayHeight[this.pathIndex];
                    this.ballY = this.wayStart[this.pathIndex];
                    this.shadowX = this.wayX[this.pathIndex];
                    this.shadowY = this.mid;
                    this.pathIndex++;
                    return;
                }
            } else if (this.hitTier == 4) {
                if (this.pathIndex < this.sizeA.length) {
                    this.ballX = this.sizeA[this.pathIndex];
                    this.ballY = this.sizeB[this.pathIndex];
                    this.shadowX = this.sizeC[this.pathIndex];
                    this.shadowY = this.sizeD[this.pathIndex];
                    this.pathIndex++;
                    return;
                }
            } else if (this.hitTier == 2 && this.pathIndex < this.sizeE.length) {
                this.ballX = this.sizeE[this.pathIndex];
                this.ballY = this.sizeF[this.pathIndex];
                this.shadowX = this.sizeG[this.pathIndex];
                this.shadowY = this.sizeH[this.pathIndex];
                this.pathIndex++;
                return;
            }
        } else if (this.matchTarget == 1) {
            if (this.hitTier == 4) {
                if (this.pathIndex < this.sizeI.length) {
                    this.ballX = this.sizeI[this.pathIndex];
                    this.ballY = this.sizeJ[this.pathIndex];
                    this.shadowX = this.sizeI[this.pathIndex];
                    this.shadowY = this.maxA;
                    this.pathIndex++;
                    return;
                }
            } else if (this.hitTier == 2 && this.pathIndex < this.sizeK.length) {
                this.ballX = this.sizeK[this.pathIndex];
                this.ballY = this.sizeL[this.pathIndex];
                this.shadowX = this.sizeK[this.pathIndex];
                this.shadowY = this.maxB;
                this.pathIndex++;
                return;
            }
        } else if (this.matchTarget == 6) {
            if (this.hitTier == 4) {
                if (this.pathIndex < this.sizeM.length) {
                    this.ballX = this.sizeM[this.pathIndex];
                    this.ballY = this.sizeN[this.pathIndex];
                    this.pathIndex++;
                    return;
                }
            } else if (this.hitTier == 2 && this.pathIndex < this.wayX2.length) {
                this.ballX = this.wayX2[this.pathIndex];
                this.ballY = this.wayY2[this.pathIndex];
                this.pathIndex++;
            }
        }
    }

    /**
     * Points the path tables and pointCount at the data for the current target type and sets a
     * starting pathDelta. pathLevel restarts at 0 so updateCurrent climbs from the first point.
     */
    private void setupMode() {
        switch (this.matchTarget) {
            case 0:
                this.pathPoints = this.m0Pts;
                this.pathWidths = this.m0Wid;
                this.pathFlags = this.m0Flg;
                this.pointCount = 28;
                this.pathDelta = this.m0Pts[1];
                break;
            case 1:
                this.pathPoints = this.m1Pts;
                this.pathWidths = this.m1Wid;
                this.pathFlags = this.m1Flg;
                this.pointCount = 31;
                this.pathDelta = this.m1Pts[1];
                break;
            case 2:
                this.pathPoints = this.m2Pts;
                this.pathWidths = this.m2Wid;
                this.pathFlags = this.m2Flg;
                this.pointCount = 35;
                this.pathDelta = this.pathPoints[1];
                break;
            case 3:
                this.pathPoints = this.m3Pts;
                this.pathWidths = this.m3Wid;
                this.pathFlags = this.m3Flg;
                this.pointCount = 32;
                this.pathDelta = this.m3Pts[1];
                break;
            case 4:
                this.pathPoints = this.m4Pts;
                this.pathWidths = this.m4Wid;
                this.pathFlags = this.m4Flg;
                this.pointCount = 33;
                this.pathDelta = this.m4Pts[1];
                break;
            case 5:
                this.pathPoints = this.m5Pts;
                this.pathWidths = this.m5Wid;
                this.pathFlags = this.m5Flg;
                this.pointCount = 30;
                this.pathDelta = this.m5Pts[1];
                break;
            case 6:
                this.pathPoints = this.m6Pts;
                this.pathWidths = this.m6Wid;
                this.pathFlags = this.m6Flg;
                this.pointCount = 34;
                this.pathDelta = this.pathPoints[1];
                break;
            case 7:
                this.pathPoints = this.m7Pts;
                this.pathWidths = this.m6Wid;
                this.pathFlags = this.m6Flg;
                this.pointCount = 29;
                this.pathDelta = this.m6Pts[1];
                break;
            default:
                this.pathPoints = this.defPts;
                this.pathWidths = this.defWid;
                this.pathFlags = this.defFlg;
                this.pointCount = 27;
                this.pathDelta = this.defPts[1];
                break;
        }
        this.pathLevel = 0;
    }

    /**
     * Raises pathLevel by one per call up to a per-target cap, then sets pathDelta from
     * pathPoints. With no target, the level is a random 0 or 1.
     */
    private void updateCurrent() {
        int minLevel;
        switch (this.matchTarget) {
            case 0:
                if (this.pathLevel < 3) {
                    this.pathLevel++;
                }
                minLevel = 4;
                break;
            case 1:
                if (this.pathLevel < 3) {
                    this.pathLevel++;
                }
                minLevel = 4;
                break;
            case 2:
                if (this.pathLevel < 3) {
                    this.pathLevel++;
                }
                minLevel = 4;
                break;
            case 3:
                if (this.pathLevel < 2) {
                    this.pathLevel++;
                }
                minLevel = 3;
                break;
            case 4:
                if (this.pathLevel < 2) {
                    this.pathLevel++;
                }
                minLevel = 3;
                break;
            case 5:
                if (this.pathLevel < 2) {
                    this.pathLevel++;
                }
                minLevel = 3;
                break;
            case 6:
                if (this.pathLevel < 5) {
                    this.pathLevel++;
                }
                minLevel = 6;
                break;
            case 7:
                if (this.pathLevel < 1) {
                    this.pathLevel++;
                }
                minLevel = 2;
                break;
            default:
                this.pathLevel = (byte) this.controller.randomBelow(2);
                minLevel = 2;
                break;
        }
        // Below the cap the delta is the gap to the next point; at the cap it is the point value
        // itself. Target 0, with points 0, 22, 56, 90, gives 34, 34 and then 90 from level 3 on.
        if (this.pathLevel < minLevel - 1) {
            this.pathDelta = this.pathPoints[this.pathLevel + 1] - this.pathPoints[this.pathLevel];
            return;
        }
        this.pathDelta = this.pathPoints[this.pathLevel];
    }

    /**
     * Builds the path for zone zoneX * 5 + zoneY by adding deltas to a fixed start, both tracks at
     * once. The first leg comes from ballCommonSpin for every variant, then a second leg from the
     * variant's table. Zone 0 with variant 0 takes 10 points from ballCommonSpin (indices 1 to 10)
     * and 6 from ballLSpin (11 to 16), so pathLength is 16.
     */
    private void setupPath() {
        this.bonusRound = false;
        this.ballPathX[0] = 54;
        this.shadowPathX[0] = 57;
        this.ballPathY[0] = 132;
        this.shadowPathY[0] = 175;
        if (this.secondTry) {
            this.ballPathX[0] = 49;
            this.ballPathY[0] = 132;
        }
        this.finishPoint = 100;
        int zone = this.zoneX * 5 + this.zoneY;
        this.pathLength = (byte) (COMMON_SPIN_ZONES[zone + 1] - COMMON_SPIN_ZONES[zone]);
        int fillStart = this.pathLength + 1;
        int point = 1;
        int offset = COMMON_SPIN_ZONES[zone] << 1;
        while (point <= this.pathLength) {
            this.ballPathX[point] = (short) (this.ballPathX[point - 1] + this.ballCommonSpin[offset]);
            this.ballPathY[point] = (short) (this.ballPathY[point - 1] + this.ballCommonSpin[offset + 1]);
            this.shadowPathX[point] = (short) (this.shadowPathX[point - 1] + this.shadowCommonSpin[offset]);
            this.shadowPathY[point] = (short) (this.shadowPathY[point - 1] + this.shadowCommonSpin[offset + 1]);
            point++;
            offset += 2;
        }
        if (this.variant == 0) {
            this.pathLength = (byte) (L_SPIN_ZONES[zone + 1] - L_SPIN_ZONES[zone] + fillStart - 1);
            int changeRoll;
            // On a second try with variant 0 in zones 3, 4, 8 or 9, a roll of 31 to 49 out of 0 to
            // 99 replaces the second leg with a fixed bonus path.
            if (this.secondTry && (zone == 3 || zone == 4 || zone == 8 || zone == 9)
                    && (changeRoll = this.controller.randomBelow(100)) > 30 && changeRoll < 50) {
                this.bonusRound = true;
                setupSegments(fillStart);
            }
            if (!this.bonusRound) {
                int spinPoint = fillStart;
                int spinOffset = L_SPIN_ZONES[zone] << 1;
                while (spinPoint <= this.pathLength) {
                    this.ballPathX[spinPoint] = (short) (this.ballPathX[spinPoint - 1] + this.ballLSpin[spinOffset]);
                    this.ballPathY[spinPoint] = (short) (this.ballPathY[spinPoint - 1] + this.ballLSpin[spinOffset + 1]);
                    this.shadowPathX[spinPoint] = (short) (this.shadowPathX[spinPoint - 1] + this.shadowLSpin[spinOffset]);
                    this.shadowPathY[spinPoint] = (short) (this.shadowPathY[spinPoint - 1] + this.shadowLSpin[spinOffset + 1]);
                    spinPoint++;
                    spinOffset += 2;
                }
            }
        } else if (this.variant == 1) {
            this.pathLength = (byte) (NO_SPIN_ZONES[zone + 1] - NO_SPIN_ZONES[zone] + fillStart - 1);
            int spinPoint = fillStart;
            int spinOffset = NO_SPIN_ZONES[zone] << 1;
            while (spinPoint <= this.pathLength) {
                this.ballPathX[spinPoint] = (short) (this.ballPathX[spinPoint - 1] + this.ballNoSpin[spinOffset]);
                this.ballPathY[spinPoint] = (short) (this.ballPathY[spinPoint - 1] + this.ballNoSpin[spinOffset + 1]);
                this.shadowPathX[spinPoint] = (short) (this.shadowPathX[spinPoint - 1] + this.shadowNoSpin[spinOffset]);
                this.shadowPathY[spinPoint] = (short) (this.shadowPathY[spinPoint - 1] + this.shadowNoSpin[spinOffset + 1]);
                spinPoint++;
                spinOffset += 2;
            }
        } else if (this.variant == 2) {
            this.pathLength = (byte) (O_SPIN_ZONES[zone + 1] - O_SPIN_ZONES[zone] + fillStart - 1);
            int spinPoint = fillStart;
            int spinOffset = O_SPIN_ZONES[zone] << 1;
            while (spinPoint <= this.pathLength) {
                this.ballPathX[spinPoint] = (short) (this.ballPathX[spinPoint - 1] + this.ballOSpin[spinOffset]);
                this.ballPathY[spinPoint] = (short) (this.ballPathY[spinPoint - 1] + this.ballOSpin[spinOffset + 1]);
                this.shadowPathX[spinPoint] = (short) (this.shadowPathX[spinPoint - 1] + this.shadowOSpin[spinOffset]);
                this.shadowPathY[spinPoint] = (short) (this.shadowPathY[spinPoint - 1] + this.shadowOSpin[spinOffset + 1]);
                spinPoint++;
                spinOffset += 2;
            }
        }
        if (!this.bonusRound) {
            // LOOKUP holds groups of four: finish points per variant, then the zone
            for (int group = 3; group < LOOKUP.length; group += 4) {
                if (LOOKUP[group] == zone) {
                    // Zone 1 matches the first group, so variant 2 gives finish point 13 and
                    // variants 0 and 1 give 100. Zones not listed keep the 100 set above.
                    this.finishPoint = LOOKUP[group - 3 + this.variant];
                    return;
                }
            }
        } else {
            this.finishPoint = 12;
        }
    }

    /**
     * Writes the bonus path as absolute points starting at start and sets pathLength to match.
     * Zone 3 uses tableE, 4 tableG, 8 tableF and 9 tableH; each table adds six or seven points.
     */
    private void setupSegments(int start) {
        int zone = this.zoneX * 5 + this.zoneY;
        if (zone == 3) {
            this.pathLength = (byte) (this.tableE.length / 2 + start - 1);
            int point = start;
            int offset = 0;
            while (point <= this.pathLength) {
                this.ballPathX[point] = this.tableE[offset];
                this.ballPathY[point] = this.tableE[offset + 1];
                this.shadowPathX[point] = this.tableE2[offset];
                this.shadowPathY[point] = this.tableE2[offset + 1];
                point++;
                offset += 2;
            }
        } else if (zone == 4) {
            this.pathLength = (byte) (this.tableG.length / 2 + start - 1);
            int point = start;
            int offset = 0;
            while (point <= this.pathLength) {
                this.ballPathX[point] = this.tableG[offset];
                this.ballPathY[point] = this.tableG[offset + 1];
                this.shadowPathX[point] = this.tableG2[offset];
                this.shadowPathY[point] = this.tableG2[offset + 1];
                point++;
                offset += 2;
            }
        } else if (zone == 8) {
            this.pathLength = (byte) (this.tableF.length / 2 + start - 1);
            int point = start;
            int offset = 0;
            while (point <= this.pathLength) {
                this.ballPathX[point] = this.tableF[offset];
                this.ballPathY[point] = this.tableF[offset + 1];
                this.shadowPathX[point] = this.tableF2[offset];
                this.shadowPathY[point] = this.tableF2[offset + 1];
                point++;
                offset += 2;
            }
        }
        if (zone == 9) {
            this.pathLength = (byte) (this.tableH.length / 2 + start - 1);
            int point = start;
            int offset = 0;
            while (point <= this.pathLength) {
                this.ballPathX[point] = this.tableH[offset];
                this.ballPathY[point] = this.tableH[offset + 1];
                this.shadowPathX[point] = this.tableH2[offset];
                this.shadowPathY[point] = this.tableH2[offset + 1];
                point++;
                offset += 2;
            }
        }
    }

    /**
     * Clears the press and window times and loads the zone's window ends for the current variant
     * from PATH_TABLE; any other variant keeps the previous ends.
     */
    private void resetPathData() {
        this.startMs = 0L;
        this.timeA0 = 0L;
        this.timeA1 = 0L;
        this.timeB0 = 0L;
        this.timeB1 = 0L;
        this.matchStart = 0;
        int zone = this.zoneX * 5 + this.zoneY;
        switch (this.variant) {
            case 0:
                this.pathStartA = this.PATH_TABLE[zone << 1][0];
                this.pathStartB = this.PATH_TABLE[(zone << 1) + 1][0];
                return;
            case 1:
                this.pathStartA = this.PATH_TABLE[zone << 1][1];
                this.pathStartB = this.PATH_TABLE[(zone << 1) + 1][1];
                return;
            case 2:
                this.pathStartA = this.PATH_TABLE[zone << 1][2];
                this.pathStartB = this.PATH_TABLE[(zone << 1) + 1][2];
                return;
            default:
                return;
        }
    }

    /**
     * Picks the index at which state 13 presses. Window A is used whenever it exists, otherwise
     * window B, and the index lands up to range - 1 points before or after that window end. range
     * is 2 instead of 3 in zones 11 and 12 for variants 0 and 1. The index is at least 4, or 11
     * when the zone has no windows.
     */
    private void rollTarget() {
        int side;
        if (this.pathStartA == -1) {
            side = 2 + this.controller.randomBelow(2);
        } else {
            side = this.controller.randomBelow(2);
        }
        int range = 3;
        if ((this.variant == 1 || this.variant == 0) && (this.zoneX * 5 + this.zoneY == 12 || this.zoneX * 5 + this.zoneY == 11)) {
            range = 2;
        }
        sleepMs(5);
        switch (side) {
            case 0:
                this.aimIndex = (byte) (this.pathStartA - this.controller.randomBelow(range));
                break;
            case 1:
                this.aimIndex = (byte) (this.pathStartA + this.controller.randomBelow(range));
                break;
            case 2:
                this.aimIndex = (byte) (this.pathStartB + this.controller.randomBelow(range));
                break;
            case 3:
                this.aimIndex = (byte) (this.pathStartB - this.controller.randomBelow(range));
                break;
            default:
                break;
        }
        if (this.aimIndex < 4) {
            this.aimIndex = 4;
        }
        if (this.pathStartA == -1 && this.pathStartB == -1) {
            this.aimIndex = 11;
        }
        // The side always follows zoneY, so the automatic press aims at the zone's own row.
        if (this.zoneY < 2) {
            this.aimMode = 2;
        } else if (this.zoneY > 2) {
            this.aimMode = 5;
        } else if (this.zoneY == 2) {
            this.aimMode = 6;
        }
    }

    /**
     * Tiers 3, 4 and 5 give frame offsets 0, -15 and -25; other tiers keep the previous offset.
     */
    private void updateOffsetSet() {
        switch (this.levelTier) {
            case 3:
                this.frameOffset = 0;
                return;
            case 4:
                this.frameOffset = -15;
                return;
            case 5:
                this.frameOffset = -25;
                return;
            default:
                return;
        }
    }

    /**
     * When the path reaches aimIndex, simulates a press now, shifted by up to 99 ms: later if less
     * than 150 ms have passed since window A started, earlier otherwise. Only on that frame does
     * it return true.
     */
    private boolean checkHit() {
        if (this.aimIndex == this.pathIndex) {
            this.startMs = System.currentTimeMillis();
            this.timingState = 1;
            if (this.timeA0 != 0L) {
                if ((int) (this.startMs - this.timeA0) < 150) {
                    this.startMs += this.controller.randomBelow(100);
                } else {
                    this.startMs -= this.controller.randomBelow(100);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Records prevPhase, calls beforePhaseChange and afterPhaseChange around the switch, and runs
     * the new phase's set-up: resets, random picks, sounds, overlay steps and the frame delay.
     * Overlays are started here, so the new phase typically waits for step 0.
     */
    public void setPhase(int i) {
        this.prevPhase = this.phase;
        beforePhaseChange(this.gameState, this.phase);
        this.phase = i;
        switch (i) {
            case 0:
                this.frameDelay = 125;
                break;
            case 1:
                this.controller.loadStep = 0;
                this.imageLoadStage = 0;
                this.srcPalette = 0;
                this.srcPalette2 = 0;
                // A destination of 4 makes the second destination (4 + 1) % 5 = 0, so the two are
                // always different rows.
                this.dstPalette = (byte) this.controller.randomBelow(5);
                this.dstPalette2 = (byte) ((this.dstPalette + 1) % 5);
                this.frameDelay = 62;
                break;
            case 2:
                this.controller.loadStep = 0;
                this.imageLoadStage = 3;
                if (this.gameType == 2) {
                    byte b = this.dstPalette;
                    this.dstPalette = this.dstPalette2;
                    this.dstPalette2 = b;
                }
                this.frameDelay = 62;
                break;
            case 3:
                // Fresh round reset. State 14 then opens with overlay step 1, and state 13 with
                // step 2.
                this.matchTarget = -1;
                this.matched = false;
                this.pathLevel = 0;
                this.timingState = 0;
                setupMode();
                this.secondTry = false;
                this.animFrame = 0;
                this.wobble = 48;
                this.wobbleBase = 21;
                this.wobbleDown = false;
                this.wobbleUp = true;
                this.allowInput = true;
                this.fgIndex = 0;
                this.nextStep = 1;
                this.specialHit = false;
                this.stageCount = 0;
                this.firstStage = true;
                this.firstStage2 = true;
                if (this.gameState == 14) {
                    setStep(1);
                    break;
                }
                if (this.gameState == 13) {
                    setStep(2);
                }
                break;
            case 4:
                // Each turn clears the target, the match and the timing, and restarts the path
                // index.
                this.matchTarget = -1;
                this.matched = false;
                this.pathLevel = 0;
                this.timingState = 0;
                setupMode();
                this.pathIndex = 0;
                this.pathAux = -1;
                this.hitBonus = 0;
                this.frameDelay = 125;
                break;
            case 5:
                // The cursor starts at cell (5, 5), so chosenA is 84 and chosenB is 74.
                this.cursorY = 5;
                this.cursorX = 5;
                this.chosenA = LEVEL_TABLE[this.cursorX / 2 * 10 + this.cursorY];
                this.chosenB = EXTRA_TABLE[this.cursorX];
                this.ready = false;
                if (this.gameState == 14) {
                    this.moveCount = 0;
                    this.direction = (byte) this.controller.randomBelow(4);
                }
                this.frameDelay = 125;
                break;
            case 6:
                this.bobUp = true;
                this.bobDown = false;
                this.bobPhase = 0;
                this.frameDelay = 62;
                break;
            case 7:
                this.ticker = 0;
                this.swayCount = 0;
                this.swayRight = true;
                this.swayLeft = false;
                this.frameDelay = 62;
                break;
            case 8:
                if (this.gameState == 14) {
                    // State 14 rolls its own bob and sway values, 0 to 13 and 0 to 18, so variant
                    // stays within 0 to 2 and levelTier within 3 to 5.
                    this.bobPhase = this.controller.randomBelow(14);
                    this.swayCount = this.controller.randomBelow(19);
                }
                this.zoneX = (byte) (this.cursorX / 2);
                this.zoneY = (byte) (this.cursorY / 2);
                this.variant = (byte) (this.bobPhase / 5);
                this.levelTier = (byte) (this.swayCount / 7 + 3);
                this.frameDelay = 125;
                break;
            case 9:
                this.bowlerY = this.SIZES_A[0];
                this.stepIndex = 0;
                this.bowlerFrame = 0;
                this.pathIndex = 0;
                this.pathAux = -1;
                this.pathDone = false;
                this.frameDelay = 125;
                break;
            case 10:
                this.bowlerY = this.STAGE_Y[0];
                this.rowIndex = 0;
                this.bowlerFrame = 0;
                this.pathIndex = 0;
                this.pathAux = -1;
                this.pathDone = false;
                this.frameDelay = 125;
                break;
            case 11:
                this.pathLevel = 0;
                // Gives a step delay of 125, 110 or 100 ms for tiers 3, 4 and 5.
                this.frameDelay = 125 + this.frameOffset;
                break;
            case 12:
                this.midlet.soundPlayer.playSound(8, 1);
                setStep(9);
                break;
            case 13:
                setStep(11);
                break;
            case 14:
                this.matched = false;
                setupMode();
                this.pathLevel = 0;
                this.frameDelay = 125;
                break;
            case 15:
                this.midlet.soundPlayer.stopSound();
                this.midlet.soundPlayer.playSound(10, 1);
                this.pathIndex = 0;
                // Target 1 skips the first two preset points.
                if (this.matchTarget == 1) {
                    this.pathIndex += 2;
                }
                this.pathAux = -1;
                this.frameDelay = 125;
                break;
            case 16:
                this.pathIndex = 0;
                this.pathAux = 3;
                this.rowTick = 0;
                this.frameDelay = 62;
                break;
            case 17:
                this.pathIndex = 0;
                if (this.gameState == 14) {
                    this.choice = 1;
                    break;
                }
                if (this.gameState == 13) {
                    this.choice = 2;
                }
                break;
            case 18:
                this.pathIndex = 0;
                // The tier picks the overlay: 6 gives step 12, 4 gives 13 and 2 gives 14; any
                // other tier starts none.
                if (this.hitTier == 6) {
                    setStep(12);
                }
                if (this.hitTier == 4) {
                    setStep(13);
                }
                if (this.hitTier == 2) {
                    setStep(14);
                }
                break;
            case 19:
                if (this.hitTier == 6) {
                    setStep(12);
                }
                if (this.hitTier == 4) {
                    setStep(13);
                }
                if (this.hitTier == 2) {
                    setStep(14);
                }
                break;
            case 20:
                this.specialHit = true;
                this.rowTick = 0;
                this.fgIndex = 0;
                this.midlet.soundPlayer.playSound(7, 1);
                setStep(5);
                break;
            case 21:
                this.rowTick = 0;
                this.fgIndex = 0;
                this.midlet.soundPlayer.playSound(9, 1);
                setStep(6);
                break;
            case 22:
                this.rowTick = 0;
                this.fgIndex = 5;
                this.midlet.soundPlayer.playSound(9, 1);
                setStep(7);
                break;
            case 23:
                this.rowTick = 0;
                this.fgIndex = 6;
                this.midlet.soundPlayer.stopSound();
                setStep(8);
                break;
            case 24:
                this.rowTick = 0;
                this.midlet.soundPlayer.stopSound();
                if (this.hitTier == 6) {
                    setStep(12);
                }
                if (this.hitTier == 4) {
                    setStep(13);
                }
                if (this.hitTier == 2) {
                    setStep(14);
                }
                break;
            case 25:
                // A targetScore still at its initial 9999 gives step 24; any other value gives
                // step 23.
                if (this.targetScore == 9999) {
                    setStep(24);
                    break;
                }
                setStep(23);
                break;
            default:
                break;
        }
        setSoftKeys(this.gameState);
        afterPhaseChange(this.gameState, this.phase);
    }

    /**
     * Per-frame chase logic; setMiniStep sets up each step.
     */
    private void updateMini() {
        switch (this.miniStep) {
            case 0:
                advanceIndex();
                if (this.step == 0) {
                    setMiniStep(1);
                    return;
                }
                return;
            case 1:
                advanceIndex();
                // Loads the mini game images, recolours three of them at imageLoadStage 5, places
                // runners and chasers, then waits for the overlay in step 2.
                if (loadMinigameImages()) {
                    loadIngameImages();
                    initSprites();
                    updateWidths();
                    setMiniStep(2);
                    return;
                }
                return;
            case 2:
                advanceIndex();
                if (this.choice == 1 && this.step == 0) {
                    setMiniStep(3);
                    if (this.pauseRequested) {
                        this.pauseRequested = false;
                        openPauseMenu();
                        return;
                    }
                    return;
                } else if (this.choice == 2 && this.step == 0) {
                    setMiniStep(4);
                    if (this.pauseRequested) {
                        this.pauseRequested = false;
                        openPauseMenu();
                        return;
                    }
                    return;
                }
                return;
            // Choice 1: the player steers runner 0 while stageCount chasers follow it. Chasers 0
            // and 1 pursue through updateAiA and updateAiB, and chaser 2 wanders by updateAiC.
            // Being caught leads to step 6; reaching the moving target leads to step 5.
            case 3:
                advanceIndex();
                moveSprite(0);
                if (this.stageCount == 1) {
                    updateAiA(0);
                    stepAi(0);
                }
                if (this.stageCount == 2) {
                    updateAiA(0);
                    stepAi(0);
                    updateAiB(0);
                    stepAi(1);
                }
                if (this.stageCount == 3) {
                    updateAiA(0);
                    stepAi(0);
                    updateAiB(0);
                    stepAi(1);
                    updateAiC();
                    stepAi(2);
                }
                if (hitAny(0)) {
                    setMiniStep(6);
                    return;
                } else if (hitTarget(0)) {
                    setMiniStep(5);
                    return;
                }
                return;
            // Choice 2: the player steers chaser 0, kept inside the area by clampAi, while up to
            // three runners flee it and steer toward the moving target. Catching every runner
            // leads to step 6, and any free runner reaching the target leads to step 5.
            case 4:
                advanceIndex();
                stepAi(0);
                clampAi(0);
                if (this.stageCount == 1) {
                    moveSprite(0);
                    updateDirection(0);
                    if (!this.hitOk[0]) {
                        overlapsCheck(this.ballX, this.ballY, 0);
                    }
                }
                if (this.stageCount == 2) {
                    moveSprite(0);
                    updateDirection(0);
                    if (!this.hitOk[0]) {
                        overlapsCheck(this.ballX, this.ballY, 0);
                    }
                    moveSprite(1);
                    updateDirection(1);
                    if (!this.hitOk[1]) {
                        overlapsCheck(this.ballX, this.ballY, 1);
                    }
                }
                if (this.stageCount == 3) {
                    moveSprite(0);
                    updateDirection(0);
                    if (!this.hitOk[0]) {
                        overlapsCheck(this.ballX, this.ballY, 0);
                    }
                    moveSprite(1);
                    updateDirection(1);
                    if (!this.hitOk[1]) {
                        overlapsCheck(this.ballX, this.ballY, 1);
                    }
                    moveSprite(2);
                    updateDirection(2);
                    if (!this.hitOk[2]) {
                        overlapsCheck(this.ballX, this.ballY, 2);
                    }
                }
                updateWidths();
                // hitFlags keeps each runner from being counted as caught twice.
                for (int i = 0; i < this.runnerCount; i++) {
                    if (this.hitFlags[i] == -1 && hitAny(i)) {
                        this.hitFlags[i] = i;
                        this.hitCount++;
                    }
                }
                if (this.hitCount == this.runnerCount) {
                    setMiniStep(6);
                    return;
                }
                for (int i = 0; i < this.runnerCount; i++) {
                    if (this.hitFlags[i] == -1 && hitTarget(i)) {
                        this.targetIndex = i;
                        setMiniStep(5);
                        return;
                    }
                }
                return;
            case 5:
                if (this.step == 0 && this.choice == 1) {
                    setMiniStep(8);
                    if (this.pauseRequested) {
                        this.pauseRequested = false;
                        openPauseMenu();
                        return;
                    }
                    return;
                } else if (this.step == 0 && this.choice == 2) {
                    setMiniStep(9);
                    if (this.pauseRequested) {
                        this.pauseRequested = false;
                        openPauseMenu();
                        return;
                    }
                    return;
                }
                return;
            // Outcome routing: step 6 goes to 12 (choice 1) or 13 (choice 2), and step 7 goes to
            // 10 or 11.
            case 6:
                sleepMs(this.frameDelay);
                if (this.choice == 1) {
                    setMiniStep(12);
                    return;
                } else if (this.choice == 2) {
                    setMiniStep(13);
                    return;
                }
                return;
            case 7:
                if (this.choice == 1) {
                    setMiniStep(10);
                    return;
                } else if (this.choice == 2) {
                    setMiniStep(11);
                    return;
                }
                return;
            // Second leg of choice 1: the runner must now reach the fixed box at (15, 202) instead
            // of the moving target.
            case 8:
                moveSprite(0);
                if (this.stageCount == 1) {
                    updateAiA(0);
                    stepAi(0);
                }
                if (this.stageCount == 2) {
                    updateAiA(0);
                    stepAi(0);
                    updateAiB(0);
                    stepAi(1);
                }
                if (this.stageCount == 3) {
                    updateAiA(0);
                    stepAi(0);
                    updateAiB(0);
                    stepAi(1);
                    updateAiC();
                    stepAi(2);
                }
                if (hitAny(0)) {
                    setMiniStep(6);
                    return;
                } else if (hitFixed(0)) {
                    setMiniStep(7);
                    return;
                }
                return;
            // Second leg of choice 2: runners steer toward (15, 202). Catching the runner recorded
            // in targetIndex counts as catching all of them, and that runner reaching the fixed
            // box leads to step 7.
            case 9:
                advanceIndex();
                stepAi(0);
                clampAi(0);
                if (this.stageCount == 1) {
                    moveSprite(0);
                    updateDirection(0);
                    if (!this.hitOk[0]) {
                        overlapsCheck(15, 202, 0);
                    }
                }
                if (this.stageCount == 2) {
                    moveSprite(0);
                    updateDirection(0);
                    if (!this.hitOk[0]) {
                        overlapsCheck(15, 202, 0);
                    }
                    moveSprite(1);
                    updateDirection(1);
                    if (!this.hitOk[1]) {
                        overlapsCheck(15, 202, 1);
                    }
                }
                if (this.stageCount == 3) {
                    moveSprite(0);
                    updateDirection(0);
                    if (!this.hitOk[0]) {
                        overlapsCheck(15, 202, 0);
                    }
                    moveSprite(1);
                    updateDirection(1);
                    if (!this.hitOk[1]) {
                        overlapsCheck(15, 202, 1);
                    }
                    moveSprite(2);
                    updateDirection(2);
                    if (!this.hitOk[2]) {
                        overlapsCheck(15, 202, 2);
                    }
                }
                updateWidths();
                for (int i = 0; i < this.runnerCount; i++) {
                    if (this.hitFlags[i] == -1 && hitAny(i)) {
                        this.hitFlags[i] = i;
                        this.hitCount++;
                        if (this.targetIndex == i) {
                            this.hitCount = this.runnerCount;
                            break;
                        }
                    }
                }
                if (this.hitCount == this.runnerCount) {
                    setMiniStep(6);
                    return;
                } else if (hitFixed(this.targetIndex)) {
                    setMiniStep(7);
                    return;
                }
                return;
            case 10:
            case 11:
            case 12:
            case 13:
                // Once the outcome overlay ends, play resumes at phase 4 in state 14 after choice
                // 1, or in state 13 after choice 2.
                if (this.step == 0) {
                    this.midlet.soundPlayer.stopSound();
                    if (this.choice == 1) {
                        this.controller.changeState(14);
                    } else if (this.choice == 2) {
                        this.controller.changeState(13);
                    }
                    setPhase(4);
                    if (this.pauseRequested) {
                        this.pauseRequested = false;
                        openPauseMenu();
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Cycles pathIndex through 1 to 12 and sets the target width. SEQ gives a group from 0 to 3,
     * and the width is that group's gap in SEQ_STEP: pathIndex 4 is group 2, so 55 - 33 = 22,
     * while group 3 uses SEQ_STEP[4] = 20.
     */
    private void advanceIndex() {
        this.pathIndex++;
        if (this.pathIndex >= 13) {
            this.pathIndex = 1;
        }
        if (this.SEQ[this.pathIndex] < 3) {
            this.targetWidth = this.SEQ_STEP[this.SEQ[this.pathIndex] + 1] - this.SEQ_STEP[this.SEQ[this.pathIndex]];
            return;
        }
        this.targetWidth = this.SEQ_STEP[this.SEQ[this.pathIndex] + 1];
    }

    /**
     * Moves a runner one step along its heading, clamping first so it ends inside x 0 to 155 and y
     * 0 to 203: x 150 with step 7 is pulled to 148 and ends at 155. It also advances the six-frame
     * animation for that heading.
     */
    private void moveSprite(int i) {
        switch (this.runnerHeading[i]) {
            case 0:
                if (this.runnerX[i] > 155 - this.stepSize) {
                    this.runnerX[i] = 155 - this.stepSize;
                }
                this.runnerX[i] = this.runnerX[i] + this.stepSize;
                // On a turn between left and right, the counter field for the new heading is
                // pointed at the other heading's array, so afterwards both names refer to one
                // array for all runners.
                if (this.spriteLast[i] == 1) {
                    this.spriteFrameB = this.spriteFrameD;
                }
                this.spriteFrameB[i] = (this.spriteFrameB[i] + 1) % 6;
                this.spriteLast[i] = 0;
                break;
            case 1:
                if (this.runnerX[i] < this.stepSize) {
                    this.runnerX[i] = this.stepSize;
                }
                this.runnerX[i] = this.runnerX[i] - this.stepSize;
                if (this.spriteLast[i] == 0) {
                    this.spriteFrameD = this.spriteFrameB;
                }
                this.spriteFrameD[i]--;
                if (this.spriteFrameD[i] < 0) {
                    this.spriteFrameD[i] = 5;
                }
                this.spriteLast[i] = 1;
                break;
            case 2:
                if (this.runnerY[i] < this.stepSize) {
                    this.runnerY[i] = this.stepSize;
                }
                this.runnerY[i] = this.runnerY[i] - this.stepSize;
                this.spriteFrameC[i] = (this.spriteFrameC[i] + 1) % 6;
                break;
            case 3:
                if (this.runnerY[i] > 203 - this.stepSize) {
                    this.runnerY[i] = 203 - this.stepSize;
                }
                this.runnerY[i] = this.runnerY[i] + this.stepSize;
                this.spriteFrameE[i] = (this.spriteFrameE[i] + 1) % 6;
                break;
            default:
                break;
        }
        updateWidths();
    }

    // Turns the sprite towards the given point once it has passed it on its current axis
    private void overlapsCheck(int targetX, int targetY, int sprite) {
        switch (this.runnerHeading[sprite]) {
            // Heading +x or -x, the runner turns up when at or below the point and down otherwise,
            // once it reaches the point's x. Heading -y or +y, it turns toward the point's x side
            // once it reaches the point's y.
            case 0:
                if (this.runnerX[sprite] >= targetX) {
                    if (this.runnerY[sprite] >= targetY) {
                        this.runnerHeading[sprite] = 2;
                        return;
                    }
                    this.runnerHeading[sprite] = 3;
                    return;
                }
                break;
            case 1:
                if (this.runnerX[sprite] <= targetX) {
                    if (this.runnerY[sprite] >= targetY) {
                        this.runnerHeading[sprite] = 2;
                        return;
                    }
                    this.runnerHeading[sprite] = 3;
                    return;
                }
                break;
            case 2:
                if (this.runnerY[sprite] <= targetY) {
                    if (this.runnerX[sprite] <= targetX) {
                        this.runnerHeading[sprite] = 0;
                        return;
                    }
                    this.runnerHeading[sprite] = 1;
                }
                break;
            case 3:
                if (this.runnerY[sprite] >= targetY) {
                    if (this.runnerX[sprite] <= targetX) {
                        this.runnerHeading[sprite] = 0;
                        return;
                    }
                    this.runnerHeading[sprite] = 1;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Flight logic for a runner. While watching, it checks a box around itself against chaser 0,
     * and on contact it speeds stepSize to 12 and turns by chaser 0's heading. While fleeing (both
     * watch flags false), reaching an edge returns it to a watch mode, chosen at random, and
     * resets stepSize to 7.
     */
    public void updateDirection(int i) {
        int shift = 0;
        if (this.runnerHeading[i] == 0) {
            shift = DELTA_A[this.spriteFrameB[i]];
        } else if (this.runnerHeading[i] == 1) {
            shift = -DELTA_B[this.spriteFrameD[i]];
        } else if (this.runnerHeading[i] == 2) {
            shift = DELTA_C[this.spriteFrameC[i]];
        } else if (this.runnerHeading[i] == 3) {
            shift = DELTA_D[this.spriteFrameE[i]];
        }
        // The wide watch box extends 40 px on each side and is 97 high; the idleA box below
        // extends 20 px and is 57 high.
        if (this.idleB[i]) {
            if (!overlaps(this.runnerX[i] + shift - 40, this.runnerY[i] - 40, this.runnerW[i] + 80, 97, this.chaserX[0], this.chaserY[0], this.chaserW[0], this.chaserH[0])) {
                this.hitOk[i] = false;
                return;
            }
            this.hitOk[i] = true;
            this.idleB[i] = false;
            this.stepSize = 12;
        } else {
            if (!this.idleA[i]) {
                switch (this.runnerHeading[i]) {
                    case 0:
                        if (this.runnerX[i] >= 176 - this.runnerW[i]) {
                            if (2 + this.controller.randomBelow(2) == 2) {
                                this.idleA[i] = true;
                            } else {
                                this.idleB[i] = true;
                            }
                            this.stepSize = 7;
                            return;
                        }
                        break;
                    case 1:
                        if (this.runnerX[i] <= this.runnerW[i]) {
                            if (2 + this.controller.randomBelow(2) == 2) {
                                this.idleA[i] = true;
                            } else {
                                this.idleB[i] = true;
                            }
                            this.stepSize = 7;
                            return;
                        }
                        break;
                    case 2:
                        if (this.runnerY[i] <= 17) {
                            if (2 + this.controller.randomBelow(2) == 2) {
                                this.idleA[i] = true;
                            } else {
                                this.idleB[i] = true;
                            }
                            this.stepSize = 7;
                            return;
                        }
                        break;
                    case 3:
                        if (this.runnerY[i] >= 203) {
                            if (2 + this.controller.randomBelow(2) == 2) {
                                this.idleA[i] = true;
                            } else {
                                this.idleB[i] = true;
                            }
                            this.stepSize = 7;
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            if (!overlaps(this.runnerX[i] + shift - 20, this.runnerY[i] - 20, this.runnerW[i] + 40, 57, this.chaserX[0], this.chaserY[0], this.chaserW[0], this.chaserH[0])) {
                this.hitOk[i] = false;
                return;
            }
            this.hitOk[i] = true;
            this.idleA[i] = false;
            this.stepSize = 12;
        }
        // The new heading depends on chaser 0's heading and the runner's. With chaser heading 0,
        // runners heading 0 or 1 turn to 2 or 3, and both vertical headings turn to 0.
        switch (this.chaserHeading[0]) {
            case 0:
                if (this.runnerHeading[i] == 0) {
                    this.runnerHeading[i] = 2;
                    return;
                }
                if (this.runnerHeading[i] == 1) {
                    this.runnerHeading[i] = 3;
                    return;
                }
                if (this.runnerHeading[i] == 2) {
                    this.runnerHeading[i] = 0;
                    return;
                }
                if (this.runnerHeading[i] == 3) {
                    this.runnerHeading[i] = 0;
                    return;
                }
                return;
            case 1:
                if (this.runnerHeading[i] == 0) {
                    this.runnerHeading[i] = 3;
                    return;
                }
                if (this.runnerHeading[i] == 1) {
                    this.runnerHeading[i] = 2;
                    return;
                }
                if (this.runnerHeading[i] == 2) {
                    this.runnerHeading[i] = 1;
                    return;
                }
                if (this.runnerHeading[i] == 3) {
                    this.runnerHeading[i] = 1;
                    return;
                }
                return;
            case 2:
                if (this.runnerHeading[i] == 0) {
                    this.runnerHeading[i] = 2;
                    return;
                }
                if (this.runnerHeading[i] == 1) {
                    this.runnerHeading[i] = 2;
                    return;
                }
                if (this.runnerHeading[i] == 2) {
                    this.runnerHeading[i] = 0;
                    return;
                }
                if (this.runnerHeading[i] == 3) {
                    this.runnerHeading[i] = 1;
                    return;
                }
                return;
            case 3:
                if (this.runnerHeading[i] == 0) {
                    this.runnerHeading[i] = 3;
                    return;
                }
                if (this.runnerHeading[i] == 1) {
                    this.runnerHeading[i] = 3;
                    return;
                }
                if (this.runnerHeading[i] == 2) {
                    this.runnerHeading[i] = 1;
                    return;
                }
                if (this.runnerHeading[i] == 3) {
                    this.runnerHeading[i] = 0;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Derives each runner's width from its heading and that heading's animation frame; see
     * STEP_BASE_A for how frames 0 to 5 are read.
     */
    private void updateWidths() {
        for (int i = 0; i < this.runnerCount; i++) {
            switch (this.runnerHeading[i]) {
                case 0:
                    if (this.spriteFrameB[i] < 5) {
                        this.runnerW[i] = STEP_BASE_A[this.spriteFrameB[i] + 1] - STEP_BASE_A[this.spriteFrameB[i]];
                        break;
                    }
                    this.runnerW[i] = STEP_BASE_A[this.spriteFrameB[i] + 1];
                    break;
                case 1:
                    if (this.spriteFrameD[i] < 5) {
                        this.runnerW[i] = STEP_BASE_B[this.spriteFrameD[i] + 1] - STEP_BASE_B[this.spriteFrameD[i]];
                        break;
                    }
                    this.runnerW[i] = STEP_BASE_B[this.spriteFrameD[i] + 1];
                    break;
                case 2:
                    if (this.spriteFrameC[i] < 5) {
                        this.runnerW[i] = STEP_BASE_C[this.spriteFrameC[i] + 1] - STEP_BASE_C[this.spriteFrameC[i]];
                        break;
                    }
                    this.runnerW[i] = STEP_BASE_C[this.spriteFrameC[i] + 1];
                    break;
                case 3:
                    if (this.spriteFrameE[i] < 5) {
                        this.runnerW[i] = STEP_BASE_D[this.spriteFrameE[i] + 1] - STEP_BASE_D[this.spriteFrameE[i]];
                        break;
                    }
                    this.runnerW[i] = STEP_BASE_D[this.spriteFrameE[i] + 1];
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Chaser 0 pursuit. While runner i moves horizontally, the chaser first closes the vertical
     * gap, and downAllowed0 and upAllowed0 keep it from reversing vertically; once level it runs
     * horizontally toward the runner. While the runner moves vertically the axes swap, using
     * rightAllowed0 and leftAllowed0. Each branch re-arms the other pair of latches.
     */
    private void updateAiA(int i) {
        switch (this.runnerHeading[i]) {
            case 0:
            case 1:
                if (this.chaserY[0] < this.runnerY[i] && this.downAllowed0) {
                    this.chaserHeading[0] = 3;
                    this.upAllowed0 = false;
                } else if (this.chaserY[0] > this.runnerY[i] && this.upAllowed0) {
                    this.chaserHeading[0] = 2;
                    this.downAllowed0 = false;
                } else if (this.chaserX[0] > this.runnerX[i]) {
                    this.chaserHeading[0] = 1;
                } else {
                    this.chaserHeading[0] = 0;
                }
                this.rightAllowed0 = true;
                this.leftAllowed0 = true;
                return;
            case 2:
            case 3:
                if (this.chaserX[0] < this.runnerX[i] && this.rightAllowed0) {
                    this.chaserHeading[0] = 0;
                    this.leftAllowed0 = false;
                } else if (this.chaserX[0] > this.runnerX[i] && this.leftAllowed0) {
                    this.chaserHeading[0] = 1;
                    this.rightAllowed0 = false;
                } else if (this.chaserY[0] > this.runnerY[i]) {
                    this.chaserHeading[0] = 2;
                } else {
                    this.chaserHeading[0] = 3;
                }
                this.downAllowed0 = true;
                this.upAllowed0 = true;
                return;
            default:
                return;
        }
    }

    /**
     * Chaser 1 uses the opposite priority: horizontal first while the runner moves horizontally
     * and vertical first otherwise, with the *Allowed1 latches.
     */
    private void updateAiB(int i) {
        switch (this.runnerHeading[i]) {
            case 0:
            case 1:
                if (this.chaserX[1] < this.runnerX[i] && this.rightAllowed1) {
                    this.chaserHeading[1] = 0;
                    this.leftAllowed1 = false;
                } else if (this.chaserX[1] > this.runnerX[i] && this.leftAllowed1) {
                    this.chaserHeading[1] = 1;
                    this.rightAllowed1 = false;
                } else if (this.chaserY[1] > this.runnerY[i]) {
                    this.chaserHeading[1] = 2;
                } else {
                    this.chaserHeading[1] = 3;
                }
                this.downAllowed1 = true;
                this.upAllowed1 = true;
                return;
            case 2:
            case 3:
                if (this.chaserY[1] < this.runnerY[i] && this.downAllowed1) {
                    this.chaserHeading[1] = 3;
                    this.upAllowed1 = false;
                } else if (this.chaserY[1] > this.runnerY[i] && this.upAllowed1) {
                    this.chaserHeading[1] = 2;
                    this.downAllowed1 = false;
                } else if (this.chaserX[1] > this.runnerX[i]) {
                    this.chaserHeading[1] = 1;
                } else {
                    this.chaserHeading[1] = 0;
                }
                this.rightAllowed1 = true;
                this.leftAllowed1 = true;
                return;
            default:
                return;
        }
    }

    /**
     * Chaser 2 keeps its heading until it passes a bound, then rolls randomBelow(4) until the
     * result is one of two allowed headings, chosen by where ballX and ballY lie. Heading +x
     * past x 149 with the point below it picks 1 or 3.
     */
    private void updateAiC() {
        switch (this.chaserHeading[2]) {
            case 0:
                if (this.chaserX[2] > 149 && this.chaserY[2] < this.ballY) {
                    int next = 0;
                    while (next != 1 && next != 3) {
                        next = this.controller.randomBelow(4);
                    }
                    this.chaserHeading[2] = next;
                    return;
                } else if (this.chaserX[2] > 149 && this.chaserY[2] > this.ballY) {
                    int next = 0;
                    while (next != 1 && next != 2) {
                        next = this.controller.randomBelow(4);
                    }
                    this.chaserHeading[2] = next;
                    return;
                }
                return;
            case 1:
                if (this.chaserX[2] < this.ballX - 36 && this.chaserY[2] < this.ballY) {
                    int next = 1;
                    while (next != 0 && next != 3) {
                        next = this.controller.randomBelow(4);
                    }
                    this.chaserHeading[2] = next;
                    return;
                } else if (this.chaserX[2] < this.ballX - 36 && this.chaserY[2] > this.ballY) {
                    int next = 1;
                    while (next != 0 && next != 2) {
                        next = this.controller.randomBelow(4);
                    }
                    this.chaserHeading[2] = next;
                    return;
                }
                return;
            case 2:
                if (this.chaserY[2] < 19 && this.chaserX[2] < this.ballX) {
                    int next = 2;
                    while (next != 3 && next != 0) {
                        next = this.controller.randomBelow(4);
                    }
                    this.chaserHeading[2] = next;
                    return;
                } else if (this.chaserY[2] < 19 && this.chaserX[2] > this.ballX) {
                    int next = 2;
                    while (next != 3 && next != 1) {
                        next = this.controller.randomBelow(4);
                    }
                    this.chaserHeading[2] = next;
                }
                return;
            case 3:
                if (this.chaserY[2] > this.ballY + 35 && this.chaserX[2] < this.ballX) {
                    int next = 3;
                    while (next != 2 && next != 0) {
                        next = this.controller.randomBelow(4);
                    }
                    this.chaserHeading[2] = next;
                    return;
                } else if (this.chaserY[2] > this.ballY + 35 && this.chaserX[2] > this.ballX) {
                    int next = 3;
                    while (next != 2 && next != 1) {
                        next = this.controller.randomBelow(4);
                    }
                    this.chaserHeading[2] = next;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Moves a chaser chaserSpeed px along its heading and sets its box: 27 by 19 when moving
     * horizontally, 9 by 16 when moving vertically.
     */
    private void stepAi(int i) {
        switch (this.chaserHeading[i]) {
            case 0:
                this.chaserX[i] = this.chaserX[i] + this.chaserSpeed;
                this.chaserW[i] = 27;
                this.chaserH[i] = 19;
                return;
            case 1:
                this.chaserX[i] = this.chaserX[i] - this.chaserSpeed;
                this.chaserW[i] = 27;
                this.chaserH[i] = 19;
                return;
            case 2:
                this.chaserY[i] = this.chaserY[i] - this.chaserSpeed;
                this.chaserW[i] = 9;
                this.chaserH[i] = 16;
                return;
            case 3:
                this.chaserY[i] = this.chaserY[i] + this.chaserSpeed;
                this.chaserW[i] = 9;
                this.chaserH[i] = 16;
                return;
            default:
                return;
        }
    }

    /**
     * Steps a chaser back once when it has reached the edge on its heading. Called after stepAi,
     * so the chaser stays within about one step of the 176 by 220 area.
     */
    private void clampAi(int i) {
        switch (this.chaserHeading[i]) {
            case 0:
                if (this.chaserX[i] >= 176 - this.chaserW[i]) {
                    this.chaserX[i] = this.chaserX[i] - this.chaserSpeed;
                }
                return;
            case 1:
                if (this.chaserX[i] <= 0) {
                    this.chaserX[i] = this.chaserX[i] + this.chaserSpeed;
                }
                return;
            case 2:
                if (this.chaserY[i] <= 0) {
                    this.chaserY[i] = this.chaserY[i] + this.chaserSpeed;
                }
                return;
            case 3:
                if (this.chaserY[i] >= 220 - this.chaserH[i]) {
                    this.chaserY[i] = this.chaserY[i] - this.chaserSpeed;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Tests a runner's box, shifted by its frame's x offset and 17 high, against each of the first
     * chaserCount chasers; the first overlap found sets hitIndex.
     */
    private boolean hitAny(int sprite) {
        int shift = 0;
        if (this.runnerHeading[sprite] == 0) {
            shift = DELTA_A[this.spriteFrameB[sprite]];
        } else if (this.runnerHeading[sprite] == 1) {
            shift = -DELTA_B[this.spriteFrameD[sprite]];
        } else if (this.runnerHeading[sprite] == 2) {
            shift = DELTA_C[this.spriteFrameC[sprite]];
        } else if (this.runnerHeading[sprite] == 3) {
            shift = DELTA_D[this.spriteFrameE[sprite]];
        }
        for (int c = 0; c < this.chaserCount; c++) {
            if (overlaps(this.runnerX[sprite] + shift, this.runnerY[sprite], this.runnerW[sprite], 17, this.chaserX[c], this.chaserY[c], this.chaserW[c], this.chaserH[c])) {
                this.hitIndex = c;
                return true;
            }
        }
        return false;
    }

    /**
     * The moving target box starts at ballX plus DIR_SEQ for the current group, is targetWidth
     * wide and is 7 high at ballY.
     */
    private boolean hitTarget(int sprite) {
        int shift = 0;
        if (this.runnerHeading[sprite] == 0) {
            shift = DELTA_A[this.spriteFrameB[sprite]];
        } else if (this.runnerHeading[sprite] == 1) {
            shift = -DELTA_B[this.spriteFrameD[sprite]];
        } else if (this.runnerHeading[sprite] == 2) {
            shift = DELTA_C[this.spriteFrameC[sprite]];
        } else if (this.runnerHeading[sprite] == 3) {
            shift = DELTA_D[this.spriteFrameE[sprite]];
        }
        if (overlaps(this.runnerX[sprite] + shift, this.runnerY[sprite], this.runnerW[sprite], 17, this.ballX + this.DIR_SEQ[this.SEQ[this.pathIndex]], this.ballY, this.targetWidth, 7)) {
            return true;
        }
        return false;
    }

    /**
     * Fixed box at (15, 202), 33 by 8.
     */
    private boolean hitFixed(int sprite) {
        int shift = 0;
        if (this.runnerHeading[sprite] == 0) {
            shift = DELTA_A[this.spriteFrameB[sprite]];
        } else if (this.runnerHeading[sprite] == 1) {
            shift = -DELTA_B[this.spriteFrameD[sprite]];
        } else if (this.runnerHeading[sprite] == 2) {
            shift = DELTA_C[this.spriteFrameC[sprite]];
        } else if (this.runnerHeading[sprite] == 3) {
            shift = DELTA_D[this.spriteFrameE[sprite]];
        }
        if (overlaps(this.runnerX[sprite] + shift, this.runnerY[sprite], this.runnerW[sprite], 17, 15, 202, 33, 8)) {
            return true;
        }
        return false;
    }

    /**
     * Strict-edge test. It holds only when one box's left edge lies strictly inside the other's x
     * span and one box's top edge lies strictly inside the other's y span, so boxes sharing the
     * same x or the same y are reported as not overlapping.
     */
    private boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if ((x1 > x2 && x1 < x2 + w2 || x2 > x1 && x2 < x1 + w1) && (y1 > y2 && y1 < y2 + h2 || y2 > y1 && y2 < y1 + h1)) {
            return true;
        }
        return false;
    }

    /**
     * Places runners at three corners: 0 bottom left heading up, 1 top left heading down, 2 bottom
     * right heading up. Chasers start around ballX and ballY, where the object stopped, with
     * chaser 2 at y 19. All latches, frame counters and catch flags are reset, stepSize becomes 7
     * and chaserSpeed 5.
     */
    private void initSprites() {
        this.runnerX[0] = 0;
        this.runnerY[0] = 203;
        this.runnerX[1] = 0;
        this.runnerY[1] = 0;
        this.runnerX[2] = 155;
        this.runnerY[2] = 203;
        this.runnerHeading[0] = 2;
        this.runnerHeading[1] = 3;
        this.runnerHeading[2] = 2;
        this.spriteLast[0] = this.runnerHeading[0];
        this.spriteLast[1] = this.runnerHeading[1];
        this.spriteLast[2] = this.runnerHeading[2];
        this.idleA[0] = true;
        this.idleA[1] = true;
        this.idleA[2] = true;
        this.idleB[0] = true;
        this.idleB[1] = true;
        this.idleB[2] = true;
        this.spriteFrameB[0] = 0;
        this.spriteFrameB[1] = 0;
        this.spriteFrameB[2] = 0;
        this.spriteFrameD[0] = 0;
        this.spriteFrameD[1] = 0;
        this.spriteFrameD[2] = 0;
        this.spriteFrameC[0] = 0;
        this.spriteFrameC[1] = 0;
        this.spriteFrameC[2] = 0;
        this.spriteFrameE[0] = 0;
        this.spriteFrameE[1] = 0;
        this.spriteFrameE[2] = 0;
        this.stepSize = 7;
        this.hitOk[0] = false;
        this.hitOk[1] = false;
        this.hitOk[2] = false;
        this.hitFlags[0] = -1;
        this.hitFlags[1] = -1;
        this.hitFlags[2] = -1;
        this.chaserX[0] = this.ballX;
        this.chaserX[1] = this.ballX - 20;
        this.chaserX[2] = this.ballX;
        this.chaserY[0] = this.ballY + 7;
        this.chaserY[1] = this.ballY;
        this.chaserY[2] = 19;
        this.chaserHeading[0] = 3;
        this.chaserHeading[1] = 1;
        this.chaserHeading[2] = 0;
        this.downAllowed0 = true;
        this.upAllowed0 = true;
        this.rightAllowed0 = true;
        this.leftAllowed0 = true;
        this.rightAllowed1 = true;
        this.leftAllowed1 = true;
        this.downAllowed1 = true;
        this.upAllowed1 = true;
        this.chaserSpeed = 5;
    }

    /**
     * Sets the mini step and runs its set-up: overlay choice, image stage, difficulty count, frame
     * delay (250 ms during the chase), sound and the outcome's ball change.
     */
    public void setMiniStep(int miniStep) {
        this.miniStep = miniStep;
        switch (this.miniStep) {
            case 0:
                this.pathIndex = 0;
                if (this.hitTier == 6) {
                    setStep(12);
                }
                if (this.hitTier == 4) {
                    setStep(13);
                }
                if (this.hitTier == 2) {
                    setStep(14);
                }
                return;
            case 1:
                this.controller.loadStep = 0;
                this.imageLoadStage = 5;
                // stageCount rises once per fresh start of a side, capped at 3. Choice 1 gets
                // stageCount chasers and one runner; choice 2 gets one chaser and stageCount
                // runners. Both choices share the one count.
                if (this.choice == 1) {
                    if (this.firstStage) {
                        this.firstStage = false;
                        this.stageCount++;
                        if (this.stageCount > 3) {
                            this.stageCount = 3;
                        }
                        this.chaserCount = this.stageCount;
                        this.runnerCount = 1;
                    }
                } else if (this.choice == 2 && this.firstStage2) {
                    this.firstStage2 = false;
                    this.stageCount++;
                    if (this.stageCount > 3) {
                        this.stageCount = 3;
                    }
                    this.runnerCount = this.stageCount;
                    this.chaserCount = 1;
                }
                this.frameDelay = 125;
                return;
            case 2:
                if (this.choice == 1) {
                    setStep(15);
                } else if (this.choice == 2) {
                    setStep(16);
                }
                this.frameDelay = 125;
                return;
            case 3:
                this.frameDelay = 250;
                return;
            case 4:
                this.hitCount = 0;
                this.frameDelay = 250;
                return;
            case 5:
                if (this.choice == 1) {
                    setStep(17);
                    return;
                }
                if (this.choice == 2) {
                    setStep(18);
                }
                return;
            case 6:
                this.frameDelay = 250;
                return;
            case 7:
                this.frameDelay = 250;
                return;
            case 8:
                this.pathIndex = 0;
                this.frameDelay = 250;
                return;
            case 9:
                this.pathIndex = 0;
                this.frameDelay = 250;
                return;
            case 10:
                this.midlet.soundPlayer.playSound(5, 1);
                addWickets(1);
                this.firstStage = true;
                setStep(21);
                return;
            case 11:
                this.midlet.soundPlayer.playSound(4, 1);
                addWickets(1);
                setStep(22);
                return;
            case 12:
                this.midlet.soundPlayer.playSound(4, 1);
                addWickets(-1);
                setStep(19);
                return;
            case 13:
                this.midlet.soundPlayer.playSound(5, 1);
                addWickets(-1);
                this.firstStage2 = true;
                setStep(20);
                break;
            default:
                break;
        }
    }

    /**
     * Loads the 11 mini game images once through the controller and reports done; later calls
     * return at once.
     */
    private boolean loadMinigameImages() {
        if (this.minigameLoaded) {
            return true;
        }
        this.controller.loadCompressedImages("minigameImages", this.miniGameImages, this.controller.loadStep, 11);
        this.minigameLoaded = true;
        return true;
    }

    /**
     * Any listed non-zero step runs the same slide; step 0 means no overlay is showing.
     */
    private void updateSlideCheck() {
        switch (this.step) {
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
                updateSlideAnim();
                return;
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                updateSlideAnim();
                return;
            default:
                return;
        }
    }

    /**
     * Rises 4 px a frame from slidePos 223 until the stack of scene images 11 to 13, less 4 px,
     * sits above the 220 edge; with a total height of 100 it stops at 123. It then holds the game
     * thread for 1 s and drops back. Once past 220 it resets its direction and ends the step with
     * setStep(0).
     */
    private void updateSlideAnim() {
        if (this.slideDown) {
            this.slidePos -= 4;
            if (this.slidePos <= 220 - (this.sceneImages[11].getHeight() + this.sceneImages[12].getHeight() + this.sceneImages[13].getHeight() - 4)) {
                this.slideDown = false;
                this.slideUp = true;
                sleepMs(1000);
                return;
            }
            return;
        }
        if (this.slideUp) {
            this.slidePos += 4;
            if (this.slidePos > 220) {
                this.slideUp = false;
                this.slideDown = true;
                setStep(0);
            }
        }
    }

    /**
     * Records prevStep and sets 62 ms for any listed overlay. Step 0 keeps the current delay, so
     * the phase that follows sets its own.
     */
    public void setStep(int step) {
        this.prevStep = this.step;
        this.step = step;
        switch (this.step) {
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
                this.frameDelay = 62;
                return;
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                this.frameDelay = 62;
                return;
            default:
                return;
        }
    }

    /**
     * Reads length-prefixed PNGs: each entry is a 5-byte ASCII decimal length followed by that
     * many bytes. Stage 3 recolours nine images into scene slots 27 to 35 with the first palette
     * pair and one into slot 36 with the second pair. Stage 5 recolours three mini game images.
     * After an exception the error is printed and the remaining slots keep their previous images.
     */
    private boolean loadIngameImages() {
        byte[] lengthBuf = new byte[5];
        if (this.imageLoadStage == 3) {
            try {
                DataInputStream is = new DataInputStream(getClass().getResourceAsStream("/ingameImages.dat"));
                for (int i = 0; i < 9; i++) {
                    is.readFully(lengthBuf);
                    int length = Integer.parseInt(new String(lengthBuf));
                    byte[] imgBuf = new byte[length];
                    is.readFully(imgBuf);
                    this.sceneImages[27 + i] = recolorImage(imgBuf, length, this.PALETTES[this.srcPalette], this.PALETTES[this.dstPalette]);
                    while (this.hidden) {
                        sleepMs(500);
                    }
                }
                is.readFully(lengthBuf);
                int length = Integer.parseInt(new String(lengthBuf));
                byte[] imgBuf = new byte[length];
                is.readFully(imgBuf);
                this.sceneImages[36] = recolorImage(imgBuf, length, this.PALETTES[this.srcPalette2], this.PALETTES[this.dstPalette2]);
                is.close();
            } catch (Exception e) {
                System.out.println("Error in Color Changing : " + e);
            }
            // Stage 3 returns false, so phase 2 finishes on the following frame, when stage 4
            // reports true.
            this.imageLoadStage++;
        } else {
            if (this.imageLoadStage == 4) {
                this.imageLoadStage++;
                return true;
            }
            if (this.imageLoadStage == 5) {
                try {
                    DataInputStream is = new DataInputStream(getClass().getResourceAsStream("/minigameImages.dat"));
                    for (int i = 0; i < 3; i++) {
                        is.readFully(lengthBuf);
                        int length = Integer.parseInt(new String(lengthBuf));
                        byte[] imgBuf = new byte[length];
                        is.readFully(imgBuf);
                        this.miniGameImages[i] = recolorImage(imgBuf, length, this.PALETTES[this.srcPalette], this.PALETTES[this.dstPalette]);
                        while (this.hidden) {
                            sleepMs(500);
                        }
                    }
                    is.close();
                } catch (Exception e) {
                    System.out.println("Error in Color Changing : " + e);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Extracts the red (0), green (1) or blue (2) byte of a 24-bit colour as a signed byte, which
     * matches the signed bytes read from the PNG data.
     */
    private byte channel(int value, int part) {
        byte b = 0;
        switch (part) {
            case 0:
                b = (byte) ((value & 0xff0000) >> 16);
                break;
            case 1:
                b = (byte) ((value & 0xff00) >> 8);
                break;
            case 2:
                b = (byte) (value & 0xff);
                break;
            default:
                break;
        }
        return b;
    }

    // Replaces palette colours in the PNG PLTE chunk and rewrites the chunk CRC
    private Image recolorImage(byte[] imgData, int imgLen, int[] sourceColors, int[] targetColors) {
        // Byte 25 is the colour type in the IHDR chunk that follows the 8-byte PNG signature. Only
        // indexed-colour images (type 3) carry a palette; any other type returns null.
        if (imgData[25] != 3) {
            return null;
        }
        int plte = 0;
        // Finds the first PLTE type tag after the header; the chunk length sits in the four bytes
        // just before it.
        for (int pos = 25; pos < imgData.length; pos++) {
            if (imgData[pos] == 80 && imgData[pos + 1] == 76 && imgData[pos + 2] == 84 && imgData[pos + 3] == 69) {
                plte = pos;
                break;
            }
        }
        // A palette holds at most 256 entries (768 bytes), so the low two bytes of the length are
        // read. Adding 4 covers the type tag, so chunk holds the type plus the palette data, which
        // are the bytes a PNG chunk CRC covers.
        int chunkLength = 4 + ((imgData[plte - 2] & 0xff) << 8 | (imgData[plte - 1] & 0xff));
        byte[] chunk = new byte[chunkLength];
        for (int pos = 0; pos < chunk.length; pos++) {
            chunk[pos] = imgData[plte + pos];
        }
        // Walks the palette three bytes at a time. A matching entry is rewritten both in imgData
        // and in the CRC copy, and pushing c past the end stops further matching for that entry,
        // so a colour already changed into another source colour is not changed again.
        for (int entry = plte + 4; entry < plte + chunkLength; entry += 3) {
            for (int c = 0; c < sourceColors.length; c++) {
                if (imgData[entry] == channel(sourceColors[c], 0) && imgData[entry + 1] == channel(sourceColors[c], 1) && imgData[entry + 2] == channel(sourceColors[c], 2)) {
                    int offset = entry - plte;
                    chunk[offset] = channel(targetColors[c], 0);
                    imgData[plte + offset] = channel(targetColors[c], 0);
                    chunk[offset + 1] = channel(targetColors[c], 1);
                    imgData[plte + offset + 1] = channel(targetColors[c], 1);
                    chunk[offset + 2] = channel(targetColors[c], 2);
                    imgData[plte + offset + 2] = channel(targetColors[c], 2);
                    c = sourceColors.length + 1;
                }
            }
        }
        // The CRC follows the chunk data and is stored big-endian, most significant byte first.
        int crcPos = plte + chunkLength;
        long crc = crc(chunk, chunk.length);
        imgData[crcPos] = (byte) ((crc & ~0xffffffL) >> 24);
        imgData[crcPos + 1] = (byte) ((crc & 0xff0000L) >> 16);
        imgData[crcPos + 2] = (byte) ((crc & 0xff00L) >> 8);
        imgData[crcPos + 3] = (byte) (crc & 0xffL);
        // Decodes the patched bytes; imgLen limits decoding to the image's own length.
        return Image.createImage(imgData, 0, imgLen);
    }

    /**
     * Standard CRC-32: start from all ones, fold in the bytes, then invert the result.
     */
    private long crc(byte[] buffer, int length) {
        return crcUpdate(4294967295L, buffer, length) ^ 0xffffffffL;
    }

    // CRC-32 lookup table
    private void initCrcTable() {
        // Each entry is byte i pushed through eight rounds of the reflected CRC-32 polynomial
        // 0xedb88320.
        for (int i = 0; i < 256; i++) {
            long c = i;
            for (int bit = 0; bit < 8; bit++) {
                if ((c & 1L) != 0L) {
                    c = 0xedb88320L ^ c >> 1;
                } else {
                    c >>= 1;
                }
            }
            this.crcTable[i] = c;
        }
        this.crcReady = 1;
    }

    /**
     * Builds the table on first use, then folds in each byte: look up the low byte of crc xor data
     * and shift the running value right by 8.
     */
    private long crcUpdate(long crc, byte[] buffer, int length) {
        long c = crc;
        if (this.crcReady == 0) {
            initCrcTable();
        }
        for (int i = 0; i < length; i++) {
            // Buffer bytes are signed, but masking with 0xff after the xor keeps the index within
            // 0 to 255.
            int index = (int) (c ^ buffer[i]) & 0xff;
            c = this.crcTable[index] ^ c >> 8;
        }
        return c;
    }

    /**
     * Runs before every phase switch for the current state; in state 3 it frees menu image slot 0.
     */
    public void beforePhaseChange(int state, int oldPhase) {
        switch (state) {
            case 0:
            case 1:
            case 2:
            case 7:
            case 8:
                return;
            case 3:
                unloadImage(0);
                break;
            default:
                break;
        }
    }

    /**
     * Runs after every phase switch; in state 20 it loads menu image slot 0.
     */
    public void afterPhaseChange(int state, int newPhase) {
        switch (state) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
                return;
            case 20:
                loadImage("com2us", 0);
                break;
            default:
                break;
        }
    }
}

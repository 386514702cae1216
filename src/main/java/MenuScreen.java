/*
 * Runs the menu side of the game on a 176 by 220 canvas. It loads resources in small numbered
 * steps, draws each menu screen, turns key presses into cursor moves and state changes, and keeps
 * the high-score table in a record store. The game state and view mode live in the shared
 * GameScreen: changeState sets gameState and that state's data (item list, frame delay, sounds),
 * and setScreen switches viewMode and the wave panel. The drawing methods read images, strings and
 * encodedStrings, which are the GameScreen's own arrays, so text loaded by loadLanguage is seen by
 * both. A language has to be chosen before loadResource step 0, because that step drops the
 * language tables.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Keeps the menu cursor, scroll window and confirmation flags between calls, so each draw method
 * shows whatever the last key handler left.
 */
public class MenuScreen {

	/*外部引用类*/
	public Midlet midlet;

	
	
    /**
     * One step counter shared by both loaders and the progress bar. loadInitialProgress ends at
     * 30, loadStartGameProgress counts from 77 to 87, and drawLoading scales the value by 146/29.
     */
    public int loadStep;
    /**
     * Help text after wrapping, one entry per screen line; filled by layoutLines.
     */
    public String[] helpLines;
    public int helpLineCount;
    /**
     * Highest help page index, with five lines per page.
     */
    public int lastHelpPage;
    /**
     * Help page on screen, from 0 to lastHelpPage; changeState(4) resets it to 0.
     */
    public int page;
    /**
     * Index of the last line written by the latest wrapText call.
     */
    public int lastWrapIndex;
    /**
     * Selected index into items, or 0/1 for the left/right side on the toss screens.
     */
    public int cursor;
    /**
     * Cursor saved when a menu state is left; changeState restores it as the cursor on entering
     * state 0 or 1.
     */
    public int pendingArg;
    public byte state;
    /**
     * String ids of the menu now shown; each id indexes encodedStrings for glyph drawing and for
     * the width of the marker offset.
     */
    public byte[] items;
    /**
     * First item index of the visible window; with endVisible it spans at most six rows.
     */
    public int firstVisible;
    public int endVisible;
    /**
     * The first FIRE on the last item of state 0 sets this and shows a yes/no panel; a second FIRE
     * clears gameScreen.running.
     */
    public boolean selecting;
    /**
     * The same two-step confirmation for the last item of state 1, which then leads to
     * changeState(0).
     */
    public boolean confirming;
    /**
     * When true, states 0, 3 and 8 leave the music that is playing alone.
     */
    public boolean skipMusic;
    /**
     * Set by states 13 and 14. While it is set, leaving help, scores or about returns to state 1
     * instead of moving on to the next view mode.
     */
    public boolean restarting;

   
    /**
     * Item ids for state 0; this list differs from altMenuIds (used in state 1) only in its first
     * and last ids.
     */
    public  byte[] mainMenuIds;
    public  byte[] altMenuIds;
    public  byte[] backIds;
    /**
     * Two-item list for state 2; the chosen cursor is stored in GameScreen.backFlag[0].
     */
    public  byte[] scoreIds;
    /**
     * Three choices for state 8; setGameType maps cursor 0, 1, 2 directly onto gameType.
     */
    public  byte[] gameTypeIds;
    /**
     * Three choices for state 9; setOvers maps them to 18, 30 or 60 balls.
     */
    public  byte[] oversIds;
    
    
    /**
     * Resource suffixes probed as /lang.xx. The position in this array also indexes the display
     * names in drawLanguageMenu.
     */
    private String[] langCodes = { "en", "de", "es", "it", "fr" };
    /**
     * Compact list of the langCodes positions that were found, filled from the front; -1 marks an
     * empty slot.
     */
    public int[] langIndices = { -1, -1, -1, -1, -1 };
    public int langCount = 0;
    /**
     * langCodes position of the language in use.
     */
    public int selectedLang = 0;
    /**
     * Set when the backFlag choice changes in state 2; changeState(7) clears it and schedules
     * timer task 1.
     */
    public boolean pendingSound;


	private Image[] images; 	//显示的图片数组(get from GameScreen)
	private String[] strings; 	//显示的文本数组(get from GameScreen)
	/**
	 * For each string id, the text as CHARSET indexes, written by encodeString.
	 */
	private byte[][] encodedStrings;
	private GameScreen gameScreen;

    /**
     * Static, so every instance shares the one start time set by markStartTime.
     */
    public static long startTime;
	

    /**
     * Takes its arrays from midlet.gameCanvas, so that canvas must exist before this constructor
     * runs, or the field reads throw.
     */
    public MenuScreen(Midlet midlet) {
    	
    	// Each byte is a string id; these menus are drawn from encodedStrings at that id.
    	mainMenuIds = new byte[] { 3, 6, 5, 14, 7, 8 };
        		altMenuIds = new byte[] { 2, 6, 5, 14, 7, 9 };
        		backIds = new byte[]{ 17 };
        		scoreIds = new byte[]{ 18, 19 };
        		gameTypeIds = new byte[]{ 43, 44, 37 };
        		oversIds = new byte[]{ 31, 32, 33 };
    	
    	
	    	this.midlet = midlet;
	    	gameScreen = this.midlet.gameCanvas;
	    	images = this.midlet.gameCanvas.sceneImages;
	    	strings = this.midlet.gameCanvas.texts;
	    	encodedStrings = this.midlet.gameCanvas.textData;
    }

    /**
     * Probes each language file by reading one byte. A missing resource gives a null stream, and
     * the resulting exception skips that language. With files for en and fr only, langIndices
     * becomes {0, 4, -1, -1, -1} and langCount becomes 2. If exactly one language exists, it is
     * loaded at once.
     */
    public void findLanguages() {
        for (int i = 0; i < 5; i++) {
            try {
                InputStream is = this.getClass().getResourceAsStream(
                        "/lang." + langCodes[i]);
                is.read(); // see if it exists
                is.close();

            } catch (Exception e) {
                continue;
            }
            // Stored compactly, so key '1' always means the first language found.
            langIndices[langCount] = i;
            langCount++;
        }
        if (langCount == 1) {
            loadLanguage(langCodes[langIndices[0]]);
            selectedLang = langIndices[0];
        }
    }

    /**
     * Reads exactly 93 modified-UTF-8 strings in order, sending string i to id i through
     * setString. If the stream ends or fails partway, the strings already read stay set and the
     * rest keep their earlier text; the error is only printed.
     */
    public void loadLanguage(String id) {
        DataInputStream dis = null;
        try {
            InputStream is = this.getClass().getResourceAsStream(
                    "/lang." + id);
            dis = new DataInputStream(is);
            for (int i = 0; i < 93; i++)
                setString(i, dis.readUTF());
        } catch (Exception e) {
            System.out.println("Error in loadLanguage : " + e);
        }
        // Closed in a separate try, so that a null or failed stream cannot abort the method; any
        // error from close is ignored.
        try {
            dis.close();
        } catch (Exception ee) {
        }
    }

    /**
     * Takes a key character, not an index: '1' to '5' pick the n-th language found. With
     * langIndices {0, 4, -1, ...}, key '2' reads langIndices[1] = 4, so lang.fr loads and
     * selectedLang becomes 4; key '3' hits -1 and nothing happens. A valid choice moves to state
     * 20, which marks the start time.
     */
    public void selectLanguage(int language) {
        if (language >= '1' && language <= '5' && langIndices[language - '1'] >= 0) {
            loadLanguage(langCodes[langIndices[language - '1']]);
            selectedLang = langIndices[language - '1'];
            changeState(20);
        }
    }

    /**
     * Draws a grey lower half-disc with two side tabs and two small ovals, hollows it with a white
     * half-disc, then lists the found languages numbered from 1.
     */
    public void drawLanguageMenu(Graphics g) {
        int arcOffset;
        String langChck[] = { "English", "Deutsch", "Espa\u00f1ol", "Italiano",
                "Fran\u00e7ais" };
        clearScreen(g, 0xFFFFFF);

        arcOffset = 15 + 5;
        int arch = 15 + 2;
        // shapeTop = (176 - 116) / 2 = 30 serves as the x of the 116-pixel disc, and shapeHeight =
        // (220 - 116 - 20) / 2 = 42 as its y.
        int shapeTop = (176 - 116) >> 1;
        int shapeHeight = (220 - 116 - arcOffset) >> 1;
        g.setColor(0xC8C8C8);
        // Angles 180 to 360 fill the lower half of the circle.
        g.fillArc(shapeTop, shapeHeight, 116, 116, 180, 180);
        g.fillRect(shapeTop - 15, shapeHeight + (116 >> 1) - 15, 15 << 1, 15);
        g.fillRect(shapeTop - 15 + 116, shapeHeight + (116 >> 1) - 15, 15 << 1, 15);
        g.fillArc(shapeTop + (((116 >> 1) - arch) >> 1) + 15, shapeHeight + (116 >> 1)
                - arcOffset - 15, arch, arcOffset, 360, 360);
        g.fillArc(shapeTop - 15 + 116 - (((116 >> 1) - arch) >> 1) - 15, shapeHeight
                + (116 >> 1) - arcOffset - 15, arch, arcOffset, 360, 360);
        g.setColor(0xFFFFFF);
        // A white half-disc 30 pixels narrower leaves a 15-pixel grey band.
        g.fillArc(shapeTop + 15, shapeHeight + 15, (116 - (15 << 1)), (116 - (15 << 1)),
                180, 180);
        // Centres the list as if each entry took 20 pixels, although rows are drawn 18 apart; with
        // two languages the top is (220 - 40) / 2 = 90.
        int langMenuTop = (220 - (20 * langCount)) / 2;
        g.setColor(0x000000);
        g.setFont(GameScreen.boldFont);
        for (int i = 0; i < langCount; ++i) {
            // Every row starts at the x that would centre "2. Deutsch", so all entries share one
            // left edge.
            g
                    .drawString("" + (i + 1) + ". " + langChck[langIndices[i]],
                            88 - (g.getFont().stringWidth("2. Deutsch")) / 2,
                            langMenuTop + (i * 18) + 2, Graphics.TOP
                                    | Graphics.LEFT);
        }

    }

    /**
     * Sends each string id where it is drawn from. Ids in the first group are kept only as Java
     * strings for font drawing, ids in the second group only as CHARSET codes, and ids in the
     * third group both ways. Any other id is encoded.
     */
    public void setString(int i, String s) {
        switch (i) {
        case 20:
        case 21:
        case 22:
        case 23:
        case 28:
        case 45:
        case 46:
        case 47:
        case 48:
        case 49:
        case 58:
        case 59:
        case 60:
        case 61:
        case 62:
        case 63:
        case 64:
        case 65:
        case 66:
        case 67:
        case 68:
        case 69:
        case 70:
        case 71:
        case 72:
        case 73:
        case 74:
        case 75:
        case 76:
        case 77:
        case 78:
        case 79:
        case 80:
        case 81:
        case 82:
        case 83:
        case 84:
        case 85:
        case 88:
        case 89:
        case 90:
        case 91:
        case 92:
            strings[i] = s;
            break;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 8:
        case 9:
        case 19:
            encodeString(i, s);
            break;
        case 6:
        case 7:
        case 10:
        case 12:
        case 13:
        case 14:
        case 18:
        case 24:
        case 25:
        case 38:
            encodeString(i, s);
            strings[i] = s;
            break;
        default:
            encodeString(i, s);
            break;
        }
    }

    /**
     * Replaces the entry at index with one byte per character, that character's position in
     * CHARSET. The whole table is searched for each character.
     */
    public void encodeString(int index, String s) {
        char[] sc = s.toCharArray();
        int slen = sc.length;
        int clen = GameScreen.CHARSET.length;
        encodedStrings[index] = new byte[slen];
        for (int i = 0; i < slen; i++)
            for (byte j = 0; j < clen; j++)
                if (sc[i] == GameScreen.CHARSET[j]) {
                    // Characters missing from CHARSET stay 0. The byte loop index assumes the
                    // table has at most 127 entries.
                    encodedStrings[index][i] = j;
                    break;
                }
    }

    /**
     * Advances initial loading by one step per call and returns true once it is done. Step 0 runs
     * loadResource(0). Step 1 loads 27 images into slots 0..26 and jumps to 28. Steps 28 and 29
     * load sounds 0 and 1, and step 30 returns true. An exception is printed and the step still
     * advances, so a failed part is skipped, not retried.
     */
    public boolean loadInitialProgress() {
        try {
            if (loadStep < 1) {
                loadResource(loadStep);
            } else if (loadStep < 28) {
                // 1 - loadStep is 0 here, since this branch is reached only at step 1, right after
                // step 0.
                loadCompressedImages("initialImages", images, 1-loadStep, 27 );
                // Jumps over the image range; the ++ below then makes it 28.
                loadStep = 27;
            } else if (loadStep < 30) {
                midlet.soundPlayer.loadSound(loadStep - 28);
            } else {
                return true;
            }
        } catch (Exception e) {
            System.out.println(e);
        }
        ++loadStep;
        return false;
    }

    /**
     * Loads in-game data, one step per call. The first call (step below 75) loads 48 images into
     * slots 27..74 and jumps to 77. Steps 77 to 85 load sounds 2 to 10, step 86 loads the ball
     * tables through loadResource(1), and step 87 marks imagesLoaded and returns true.
     * imageLoadStage reports which of the three phases ran last.
     */
    public boolean loadStartGameProgress() {
        try {
            // Once this flag is set, later calls return true at once, so a second game start
            // reloads nothing.
            if(gameScreen.imagesLoaded){
                return true;                
            }
            
            if(loadStep < 75){
                // Forced to 27 so that the image range starts right after the initial images,
                // whatever step the counter was at.
                loadStep = 27;
                loadCompressedImages("ingameImages", images, loadStep, 75 - loadStep);
                loadStep = 76;
                gameScreen.imageLoadStage = 1;
            }else if (loadStep < 86) {
                midlet.soundPlayer.loadSound(loadStep - 75);
                gameScreen.imageLoadStage = 2;
            } else if (loadStep < 87) {
                // loadStep + 1 - 86 is 1 here, which selects loadBallData.
                loadResource(loadStep + 1 - 86);
                gameScreen.imageLoadStage = 3;
            }else{
                gameScreen.imagesLoaded = true;
                return true;                
            }
        } catch (Exception e) {
            System.out.println(e);
        }
        ++loadStep;
        return false;
    }

    /**
     * Step 0 drops the language tables and schedules timer task 0 after 50 ms. Step 1 loads the
     * ball tables. Any other step does nothing.
     */
    public void loadResource(int step) {
        switch (step) {
        case 0:
            // From here on, findLanguages, selectLanguage and drawLanguageMenu would meet null
            // arrays, so the language has to be chosen before this step.
            langIndices = null;
            langCodes = null;
            scheduleDelayed(0);
            break;
        case 1:
            loadBallData();
            break;

        default:
            break;
        }

    }

    /**
     * Fills eight byte tables in GameScreen, each from /<name>.dat with a fixed size per file. The
     * i++ inside each call pairs sizes[i] and files[i] with the field on the same line, so the
     * order of these lines and of both arrays must match.
     */
    public void loadBallData() {
        // Sizes in bytes: the two common-spin tables (ball and shadow) are 398 bytes, the others
        // 400.
        short[] sizes = new short[] { 398, 400, 400, 400, 398, 400, 400, 400 };

        String[] files = new String[]{
                "BallCommonSpinMovementArray",
                "BallLSpinMovementArray",
                "BallOSpinMovementArray",
                "BallNoSpinMovementArray",
                "ShadowCommonSpinMovementArray",
                "ShadowLSpinMovementArray",
                "ShadowOSpinMovementArray",
                "ShadowNoSpinMovementArray"
        };
                
        int i=0;
        
        gameScreen.ballCommonSpin = new byte[sizes[i]];
        loadDataFile(sizes[i], files[i++], gameScreen.ballCommonSpin);
        gameScreen.ballLSpin = new byte[sizes[i]];
        loadDataFile(sizes[i], files[i++], gameScreen.ballLSpin);
        gameScreen.ballOSpin = new byte[sizes[i]];
        loadDataFile(sizes[i], files[i++], gameScreen.ballOSpin);
        gameScreen.ballNoSpin = new byte[sizes[i]];
        loadDataFile(sizes[i], files[i++], gameScreen.ballNoSpin);
        gameScreen.shadowCommonSpin = new byte[sizes[i]];
        loadDataFile(sizes[i], files[i++], gameScreen.shadowCommonSpin);
        gameScreen.shadowLSpin = new byte[sizes[i]];
        loadDataFile(sizes[i], files[i++], gameScreen.shadowLSpin);
        gameScreen.shadowOSpin = new byte[sizes[i]];
        loadDataFile(sizes[i], files[i++], gameScreen.shadowOSpin);
        gameScreen.shadowNoSpin = new byte[sizes[i]];
        loadDataFile(sizes[i], files[i++], gameScreen.shadowNoSpin);
    }

    /**
     * Fills buff from the resource /<filename>.dat and prints any error. The stream variable is
     * set to null after a clean close, so the close further down runs only on the error path.
     */
    public void loadDataFile(int size, String filename, byte[] buff) {
        DataInputStream is = null;
        try {
            is = new DataInputStream(this.getClass().getResourceAsStream("/" + filename + ".dat"));
            // Reads until size bytes are in; a shorter file stops at its end, and the bytes not
            // read stay zero in buff.
            is.readFully(buff, 0, size);
            is.close();
            is = null;
        } catch (Exception e) {
            System.out.println("Exception while Loading BallData " + e);
        }
        // Non-null only when reading failed after the stream was opened.
        if (is != null) {
            try {
                is.close();
            } catch (Exception ee) {
            }
        }
    }

    /**
     * Reads len images from /<s>.dat into img[start] onward. Each entry is a 5-byte ASCII decimal
     * length followed by that many encoded image bytes, so a header "01234" means 1234 bytes. A
     * bad header, a short file or a decode error ends the loop and leaves the later slots
     * untouched.
     */
    public void loadCompressedImages(String s, Image[] img, int start, int len) {
        byte[] id = new byte[5];
        DataInputStream is = null;
        try {
            is = new DataInputStream(getClass().getResourceAsStream(
                    "/" + s + ".dat"));
            for (int i = len, j = start; i > 0; i--, j++) {
                is.readFully(id);
                int size = Integer
                        .parseInt(new String(id));
                byte[] data = new byte[size];
                is.readFully(data);
                img[j] = Image
                        .createImage(data,
                                0, size);
                // While the game is hidden, waits in 500 ms naps, so loading pauses between images
                // and resumes where it stopped.
                while (gameScreen.hidden) {
                    gameScreen.sleepMs(500);
                }
            }
        } catch (Exception e) {
            System.out.println("Error in loadCompressedPng : " + e);
        }
        try {
            is.close();
        } catch (Exception ee) {
        }
    }
    
    

    /**
     * Wraps string 92 into 132-pixel lines in the 8-point font and sets the page count: 12 lines
     * give lastHelpPage = (12 - 1) / 5 = 2, so pages 0 to 2. strings[92] is released afterwards,
     * so helpLines then holds the only copy.
     */
    public void layoutLines() {
        helpLines = wrapText(GameScreen.plainFont8, strings[92],
                132);
        helpLineCount = helpLines.length;

        lastHelpPage = (helpLineCount - 1) / 5;
        strings[92] = null;
    }

    /**
     * Greedy word wrap by pixel width. Spaces and '~' are break points, and '&' forces a break and
     * is not printed. A line ends before the next word when the text from prev to next is wider
     * than width. A single word wider than width is cut where it fits into width - 10, and the
     * next line starts at the cut character. The first '~' left inside a written line is removed.
     */
    public String[] wrapText(Font font, String text, int width) {
        lastWrapIndex = 0;
        
        int textlen = text.length();

        // Initial capacity is three times the width ratio, at least 10; the array doubles whenever
        // it fills.
        int max = ((font.stringWidth(text)) / width) * 3;
        if(max < 10)
            max = 10;
        
        String[] wrappedStr = new String[max];

        int end=0, prev=0, lastSpace=0, next=0, prevCount=0, lineCount=0;
        
        // end tracks the position of the next '&', or textlen when there is none.
        end = text.indexOf('&');        
        if(-1 == end)
            end = textlen;

        
        // Each pass moves lastSpace to the next break point and next to the one after it, then
        // decides whether a line ends at lastSpace.
        do {
            int j = text.indexOf('~', lastSpace + 1);
            lastSpace = text.indexOf(' ', lastSpace + 1);
            if(-1==lastSpace)
                lastSpace = textlen;
            if(j != -1 && j < lastSpace)    // If we have a tilda, make it the prev space 
                lastSpace = j;
            
            if(-1 != lastSpace) {
                j = text.indexOf('~', lastSpace + 1);
                next = text.indexOf(' ', lastSpace + 1);
                if(-1==next)
                    next = textlen;
                if(j != -1 && j < next)    // If we have a tilda, make it the next space 
                    next = j;
                
                if(end != textlen){
                    j = text.indexOf('&', lastSpace + 1);
                    if (j < next)
                        next = j;
                }
            }

            // The forced break has been reached: the line is cut at the '&', prevCount forces the
            // line out below, and the search moves on to the next '&'.
            if (end <= lastSpace) {
                prevCount = 1;
                lastSpace = end;
                end = text.indexOf('&', end + 1);
                if(-1==end)
                    end = textlen;
            }
            
            // A line is written either on a forced break or when adding the next word would
            // overflow the width.
            if ((1==prevCount) || (width < font.substringWidth(text, prev, next - prev))) {
                prevCount = 0;

                // A word wider than the line is cut to fit
                if(width < font.substringWidth(text, prev, lastSpace - prev)) {
                    // Steps back one character at a time until the piece fits with 10 pixels to
                    // spare.
                    do
                        lastSpace--;
                    while(width-10 < font.substringWidth(text, prev, lastSpace - prev)) ;
                    wrappedStr[lineCount] = text.substring(prev, lastSpace);
                    // Offsets the ++ below, so prev lands on the first character not yet written
                    // and nothing is skipped.
                    lastSpace--;
                }
                else {
                    wrappedStr[lineCount] = text.substring(prev, lastSpace);
    
                    j = wrappedStr[lineCount].indexOf('~');
                    if(j != -1) {
                        wrappedStr[lineCount] = wrappedStr[lineCount].substring(0, j) + wrappedStr[lineCount].substring(j+1);
                    }
                }
                
                lastWrapIndex = lineCount++;
                // Doubling keeps room for the next line: a max of 10 becomes 20 after the tenth
                // line.
                if(lineCount >= max){
                    String[] dup = new String[max];
                    System.arraycopy(wrappedStr, 0, dup, 0, max);
                    max = max << 1;
                    wrappedStr = new String[max];
                    System.arraycopy(dup, 0, wrappedStr, 0, dup.length);
                }
                
                // Skips the break character itself, so a space, '~' or '&' is not copied into the
                // next line.
                lastSpace++;
                prev = lastSpace;
            }
        } while(lastSpace < textlen);
        // Trims the result to the lines actually written.
        String[] dup = new String[lineCount];
        System.arraycopy(wrappedStr, 0, dup, 0, lineCount);
        return dup;
    }

    /**
     * Draws the loading caption and a 146-pixel bar that fills as loadStep approaches 29. Step 28
     * gives 28 * 146 / 29 = 140 pixels; step 30 gives 151, which is clipped to 146.
     */
    public void drawLoading(Graphics g) {
        int barWidth = 146;
        int progressWidth = (loadStep * 146) / 29;
        if (progressWidth > 146)
            progressWidth = barWidth;

        // With minHeight 220 and height 45, drawTitle puts the caption at y 182, above the bar at
        // 203.
        drawTitle(g, 220, 45, strings[38]+"...", 0xFFFFFF, 0xC0C0C0,
                0x000000, 0xFFFFFF, 0x404040);

        // Centres the bar on x 88: 88 - 73 = 15.
        int barX = 0 + (88 - barWidth / 2);
        int barY = 203;
        int barHeight = 9;

        // Draw empty bar
        g.setColor(0x404040);
        // Draws a dark frame one pixel wider on each side, then the white track, then the red
        // fill.
        g.fillRect(barX - 1, barY - 1, barWidth + 2, barHeight + 2);
        g.setColor(0xffffff);
        g.fillRect(barX, barY, barWidth, barHeight);
        g.setColor(0xFF0000);
        g.fillRect(barX, barY, progressWidth, barHeight);
    }

    /**
     * 176 by 220 is the full drawing area used throughout this class.
     */
    public void clearScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 176, 220);//左上角 宽 高
    }

    /**
     * Common backdrop for every menu screen; images 0 and 4 to 7 must already be loaded, which the
     * initial loader does for slots 0..26.
     */
    public void drawBackground(Graphics g) {
        clearScreen(g, 0xFFFFFF);
        g.drawImage(images[0], 0, 0, Graphics.TOP | Graphics.LEFT);
        g
                .drawImage(images[4], 0, 38,
                        Graphics.TOP | Graphics.LEFT);
        g
                .drawImage(images[6], 69, 52,
                        Graphics.TOP | Graphics.LEFT);
        g
                .drawImage(images[7], 105, 52,
                        Graphics.TOP | Graphics.LEFT);
        g
                .drawImage(images[5], 154, 20,
                        Graphics.TOP | Graphics.LEFT);
    }

    public void drawSplash(Graphics g) {
        drawBackground(g);
        g.drawImage(images[15], 88, 110, Graphics.HCENTER
                | Graphics.VCENTER);
    }

    /**
     * Key -7 stores 1 and key -6 stores 0 in GameScreen.backFlag[0]; both then enter state 3 and
     * view mode 1. Any other key is ignored.
     */
    public void handleSoundKey(int keyCode) {
        if (keyCode == -7) {
            GameScreen.backFlag[0] = 1;
            changeState(3);
            setScreen(1);
            return;
        }
        if (keyCode == -6) {
            GameScreen.backFlag[0] = 0;
            changeState(3);
            setScreen(1);
        }
    }

    /**
     * Image 26 sits four of its own heights above the bottom edge, and string 1 is drawn as glyphs
     * at y 195.
     */
    public void drawSelectionMenu(Graphics g) {
        drawBackground(g);
        g.drawImage(images[1], 3, 97, Graphics.TOP
                | Graphics.LEFT);
        g.drawImage(images[26], 88, 220 - (4 * images[26]
                .getHeight()), Graphics.HCENTER | Graphics.TOP);
        gameScreen.drawGlyphs(1, 93, 195,
                Graphics.HCENTER | Graphics.TOP, 8, g);
        drawWaves(g);
    }

    /**
     * The key is not examined; any key opens view mode 2.
     */
    public void openMainMenu(int keyCode) {
        setScreen(2);
    }

    /**
     * Puts the cursor at itemIndex and chooses a six-row window around it. With six items or
     * fewer, all of them show. Otherwise a cursor above 3 sits third in the window: with 9 items,
     * cursor 4 shows rows 2..7, and cursor 7 gives 5..11, clipped to 3..8. Cursors 0 to 3 show
     * rows 0..5.
     */
    public void setScrollWindow(int itemIndex) {
        cursor = itemIndex;
        if (items.length <= 6) {
            firstVisible = 0;
            endVisible = items.length;
        } else {
            if (cursor > 3) {
                firstVisible = cursor - 2;
                endVisible = firstVisible + 6;
                if (endVisible > items.length) {
                    endVisible = items.length;
                    firstVisible = endVisible - 6;
                }
            } else {
                firstVisible = 0;
                endVisible = firstVisible + 6;
            }
        }
    }

    /**
     * Draws the current item list with a marker to the left of the selected label. While selecting
     * or confirming, it adds a yes/no panel from images 11 to 13 with string pair 22/23 or 20/21.
     * In game state 2, string 5 is drawn as a heading.
     */
    public void drawItemList(Graphics g) {
        drawBackground(g);
        if( gameScreen.gameState == 2)
            gameScreen.drawGlyphs(5, 88, 72, Graphics.HCENTER
                    | Graphics.TOP, 8, g);
        // Centres the list in the band from y 63 to 220: six rows start at (157 - 120) / 2 + 63 =
        // 81, three rows at 111.
        int itemHeight = 20;
        int startY;
        if (items.length > 6)
            startY = (157 - (6 * itemHeight)) / 2 + 63;
        else
            startY = (157 - (items.length * itemHeight)) / 2 + 63;
        int markerY = startY;
        for (int i = firstVisible; i < endVisible; i++) {
            gameScreen.drawGlyphs(items[i], 88, startY, Graphics.HCENTER
                    | Graphics.TOP, 8, g);
            startY += itemHeight;
        }
        // The marker moves left by half the label width at 9 pixels per encoded character; its y
        // is cursor times 20 below the top of the list.
        g
                .drawImage(images[3], (88 - images[3]
                        .getWidth()) - ((9 * encodedStrings[items[cursor]].length) / 2),
                        markerY + (cursor * itemHeight), Graphics.HCENTER
                                | Graphics.TOP);

        if (selecting) {
            g.drawImage(images[13], 88, 189, Graphics.HCENTER
                    | Graphics.TOP);
            g.drawImage(images[12], 88, 171, Graphics.HCENTER
                    | Graphics.TOP);
            g.drawImage(images[11], 88, 152, Graphics.HCENTER
                    | Graphics.TOP);
            g.setColor(0x5C4F32);
            g.setFont(GameScreen.boldFont8);
            gameScreen.drawTableString(22, 88, 167,
                    Graphics.HCENTER | Graphics.TOP, g);
            gameScreen.drawTableString(23, 88, 185,
                    Graphics.HCENTER | Graphics.TOP, g);
        }
        if (confirming) {
            g.drawImage(images[13], 88, 189, Graphics.HCENTER
                    | Graphics.TOP);
            g.drawImage(images[12], 88, 171, Graphics.HCENTER
                    | Graphics.TOP);
            g.drawImage(images[11], 88, 152, Graphics.HCENTER
                    | Graphics.TOP);
            g.setColor(0x5C4F32);
            g.setFont(GameScreen.boldFont8);
            gameScreen.drawTableString(20, 88, 167,
                    Graphics.HCENTER | Graphics.TOP, g);
            gameScreen.drawTableString(21, 88, 185,
                    Graphics.HCENTER | Graphics.TOP, g);
        }
        drawWaves(g);
    }

    /**
     * Handles keys on the main menus and on the state 2 list. The soft keys come first. -7 closes
     * an open yes/no panel; otherwise it restores the paused state, or is passed on as key 5 when
     * leftLabel is 0. -6 answers the open panel; otherwise it is passed on as key 5 when leftLabel
     * is non-zero. While a panel is open, other keys do nothing.
     */
    public void handleItemKey(int keyCode) {
        
        switch (keyCode) {
       
        case -7:
            if (selecting || confirming) {
                selecting = false;
                confirming = false;
                // Refreshes the soft-key labels now that the panel is closed.
                gameScreen.setSoftKeys(gameScreen.gameState);
                return;
            } else {
                // With no left soft key label, the right soft key is treated as key code 53 and
                // then mapped through mapKey like a normal key.
                if (gameScreen.leftLabel == 0)
                    keyCode = Canvas.KEY_NUM5;
                else {
                    restoreState();
                    return;
                }
            }
            break;
        case -6:
            if (selecting) {
                confirmItem();
                return;
            }
            if (confirming) {
                confirmChoice();
                return;
            }
            if (gameScreen.leftLabel != 0)
                keyCode = Canvas.KEY_NUM5;
            break;
        }
        if (selecting || confirming)
            return;
        // UP and DOWN wrap around and slide the six-row window one step when the cursor reaches
        // its edge.
        switch (gameScreen.mapKey(keyCode)) {
        case Canvas.DOWN:
            cursor = (cursor + 1)
                    % items.length;
            if (items.length > 6) {
                if (cursor == 0) {
                    firstVisible = 0;
                    endVisible = 6;
                } else if (endVisible < items.length) {
                    // Scrolls when the cursor lands on the last visible row: with 8 items and
                    // endVisible 6, cursor 5 gives 6 - 5 = 1, so the window moves from 0..5 to
                    // 1..6.
                    if ((endVisible - cursor) <= 1) {
                        firstVisible++;
                        endVisible = firstVisible
                                + 6;
                    }
                }
            }
            break;
        case Canvas.UP:
            cursor = (cursor + (items.length - 1))
                    % items.length;
            if (items.length > 6) {
                // Wrapping up from item 0 to the last item shows the final six rows.
                if (cursor == (items.length - 1)) {
                    endVisible = items.length;
                    firstVisible = endVisible - 6;
                } else {
                    if (firstVisible > 0) {
                        if ((cursor - firstVisible) == 0) {
                            firstVisible--;
                            endVisible = firstVisible + 6;
                        }
                    }
                }
            }
            break;
        case Canvas.FIRE:
            // FIRE depends on the game state: state 0 uses confirmItem, state 1 uses
            // confirmChoice, and state 2 stores the chosen entry.
            switch (gameScreen.gameState) {
            case 0:
                confirmItem();
                return;
            case 1:
                confirmChoice();
                return;
            case 2:
                // Only a changed choice sets pendingSound, so choosing the same entry again
                // schedules nothing.
                if (GameScreen.backFlag[0] != (byte) cursor) {
                    GameScreen.backFlag[0] = (byte) cursor;
                    pendingSound = true;
                }
                if (!restarting) {
                    setScreen(5);
                    return;
                }
                changeState(1);
                break;
            }
            break;
        }
    }

    /**
     * Items 0 to 4 open view mode 3. Item 5 first opens the yes/no panel; FIRE while the panel is
     * open clears gameScreen.running.
     */
    private void confirmItem() {
        switch (cursor) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
            setScreen(3);
            break;
        case 5:
            if (selecting) {
                gameScreen.running = false;
                return;
            }
            selecting = true;
            gameScreen.setSoftKeys(gameScreen.gameState);
            break;
        }
    }

    /**
     * Uses the same list layout as drawItemList, with string 29 drawn two rows above the first
     * item and no yes/no panel.
     */
    public void drawSetupList(Graphics g) {
        drawBackground(g);
        int itemHeight = 20;
        int startY;
        if (items.length > 6)
            startY = (157 - (6 * itemHeight)) / 2 + 63;
        else
            startY = (157 - (items.length * itemHeight)) / 2 + 63;
        int markerY = startY;
        gameScreen.drawGlyphs(29, 88, startY
                - (2 * itemHeight), Graphics.HCENTER | Graphics.TOP, 8, g);
        for (int i = firstVisible; i < endVisible; i++) {
            gameScreen.drawGlyphs(items[i], 88, startY, Graphics.HCENTER
                    | Graphics.TOP, 8, g);
            startY += itemHeight;
        }
        g
                .drawImage(images[3], (88 - images[3]
                        .getWidth())- ((9 * encodedStrings[items[cursor]].length) / 2),
                        markerY + (cursor * itemHeight), Graphics.HCENTER
                                | Graphics.TOP);

        drawWaves(g);
    }

    /**
     * Handles the game-type list (state 8) and the overs list (state 9). -6 is passed on as key 5.
     * -7 goes back: to view mode 8 from state 8, or to state 8 from state 9.
     */
    public void handleSetupKey(int keyCode) {
        switch (keyCode) {
            
        case -6:
            keyCode = Canvas.KEY_NUM5;
            break;
        case -7:
            if (gameScreen.gameState == 8)
                setScreen(8);
            else
                changeState(8);
            break;
        }
        switch (gameScreen.mapKey(keyCode)) {
        case Canvas.DOWN:
            cursor = (cursor + 1)
                    % items.length;
            if (items.length > 6) {
                if (cursor == 0) {
                    firstVisible = 0;
                    endVisible = 6;
                } else if (endVisible < items.length) {
                    if ((endVisible - cursor) <= 1) {
                        firstVisible++;
                        endVisible = firstVisible
                                + 6;
                    }
                }
            }
            break;
        case Canvas.UP:
            cursor = (cursor + (items.length - 1))
                    % items.length;
            if (items.length > 6) {
                if (cursor == (items.length - 1)) {
                    endVisible = items.length;
                    firstVisible = endVisible - 6;
                } else {
                    if (firstVisible > 0) {
                        if ((cursor - firstVisible) == 0) {
                            firstVisible--;
                            endVisible = firstVisible + 6;
                        }
                    }
                }
            }
            break;
        case Canvas.FIRE:
            // In state 8, FIRE stores the type and moves to the overs list. In state 9 it stores
            // the overs, then branches on the type: type 2 goes to the toss in state 10, type 0
            // prepares the match and enters state 14, and any other type enters state 13.
            if (gameScreen.gameState == 8) {
                setGameType();
                changeState(9);
                return;
            }
            setOvers();
            if(gameScreen.gameType == 2) {
                changeState(10);
            }else if(gameScreen.gameType == 0){
                prepareGame();
                changeState(14);
                gameScreen.setPhase(1);
            }else{
                prepareGame();
                changeState(13);
                gameScreen.setPhase(1);
            }
            return;
        }
    }

    /**
     * Cursor 0, 1 or 2 becomes gameType 0, 1 or 2; any other cursor keeps the old type.
     */
    public void setGameType() {
        switch (cursor) {
        case 0:
            gameScreen.gameType = 0;
            break;
        case 1:
            gameScreen.gameType = 1;
            break;
        case 2:
            gameScreen.gameType = 2;
            break;
        }
    }

    /**
     * Cursor 0, 1 or 2 gives 18, 30 or 60 balls; prepareGame pairs these with 3, 5 and 10 wickets.
     */
    public void setOvers() {
        switch (cursor) {
        case 0:
            gameScreen.ballsPerInnings = 18;
            break;
        case 1:
            gameScreen.ballsPerInnings = 30;
            break;
        case 2:
            gameScreen.ballsPerInnings = 60;
            break;
        }

    }

    /**
     * Draws the toss chooser: image 16, blinking arrows on the chosen side, the coin strip from
     * image 25, and the two side images below it.
     */
    public void drawTossMenu(Graphics g) {
        drawBackground(g);
        int itemHeight = 20;
        int startY;
        if (items.length > 6)
            startY = (157 - (6 * itemHeight)) / 2 + 63;
        else
            startY = (157 - (items.length * itemHeight)) / 2 + 63;
        g.drawImage(images[16], 88, startY, Graphics.HCENTER
                | Graphics.TOP);

        startY += itemHeight;
        // left and right arrows
        if (cursor == 0) {
            // The arrow on the selected side is drawn only on even animTick values, so it blinks.
            if (gameScreen.animTick % 2 == 0) {
                gameScreen.drawText("<", 60, startY, Graphics.HCENTER
                        | Graphics.TOP, 8, g);
            }
            gameScreen.drawText(">", 116, startY, Graphics.HCENTER
                    | Graphics.TOP, 8, g);
        } else {
            gameScreen.drawText("<", 60, startY, Graphics.HCENTER
                    | Graphics.TOP, 8, g);
            if (gameScreen.animTick % 2 == 0) {
                gameScreen.drawText(">", 116, startY, Graphics.HCENTER
                        | Graphics.TOP, 8, g);
            }
        }
        // draw scroller
        if (gameScreen.extraFlag) {// sliding
            // While sliding, one frame of image 25 is cut out starting at FRAME_X[animValue].
            if (gameScreen.animValue < 6)
                gameScreen.drawClipped(g, (-88 + 163), gameScreen.slideX,
                        images[25],
                        gameScreen.FRAME_X[gameScreen.animValue], 0,
                        gameScreen.FRAME_X[gameScreen.animValue + 1] - gameScreen.FRAME_X[gameScreen.animValue],
                        Graphics.TOP | Graphics.VCENTER);
            else
                gameScreen.drawClipped(g, (-88 + 163), gameScreen.slideX,
                        images[25],
                        gameScreen.FRAME_X[gameScreen.animValue], 0,
                        gameScreen.FRAME_X[gameScreen.animValue + 1], Graphics.TOP | Graphics.VCENTER);
        } else {// constant
            // Records the resting y so that changeState(11) can start the slide from it.
            gameScreen.endX = startY;
            gameScreen.drawClipped(g, (-88 + 163), gameScreen.endX, images[25],
                    gameScreen.FRAME_X[gameScreen.animValue], 0,
                    gameScreen.FRAME_X[gameScreen.animValue + 1] - gameScreen.FRAME_X[gameScreen.animValue],
                    Graphics.TOP | Graphics.VCENTER);

        }
        // The side images sit just below the coin strip, 12 pixels beyond the marker width on each
        // side of the centre.
        startY += images[25].getHeight();
        g.drawImage(images[17],
                (88 - images[3].getWidth())-12,
                startY, Graphics.HCENTER | Graphics.TOP);
        g.drawImage(images[18],
                (88 + images[3].getWidth())+12,
                startY, Graphics.HCENTER | Graphics.TOP);
        drawWaves(g);
    }

    /**
     * LEFT and RIGHT pick side 0 or 1, and FIRE starts the toss through state 11. -6 is passed on
     * as key 5, and -7 returns to state 9. UP and DOWN are ignored.
     */
    public void handleTossKey(int keyCode) {
        switch (keyCode) {

        case -6:
            keyCode = Canvas.KEY_NUM5;
            break;
        case -7:
            changeState(9);
            break;
        }
        switch (gameScreen.mapKey(keyCode)) {
        case Canvas.DOWN:
        case Canvas.UP:
            return;
        case Canvas.LEFT:
            cursor = 0;
            return;
        case Canvas.RIGHT:
            cursor = 1;
            return;
        case Canvas.FIRE:
            flipCoin();
            return;
        }
    }

    /**
     * State 11 draws the random result and starts the slide animation.
     */
    private void flipCoin() {
        changeState(11);
    }

    /**
     * Draws the toss outcome: image 23 above the chooser when awaitingKey is set, image 24
     * otherwise, then the chooser, the two indicators and image 22 over the chosen side.
     */
    public void drawTossResult(Graphics g) {
        drawBackground(g);
        int itemHeight = 20;
        int startY;
        if (items.length > 6)
            startY = (157 - (6 * itemHeight)) / 2 + 63;
        else
            startY = (157 - (items.length * itemHeight)) / 2 + 63;

        if (gameScreen.awaitingKey)
            g.drawImage(images[23], 88, startY
                    - images[23].getHeight(), Graphics.HCENTER
                    | Graphics.TOP);
        else
            g.drawImage(images[24], 88, startY
                    - images[24].getHeight(), Graphics.HCENTER
                    | Graphics.TOP);

        g.drawImage(images[16], 88, startY, Graphics.HCENTER
                | Graphics.TOP);

        startY += itemHeight;
        // left and right arrows
        if (cursor == 0) {
            if (gameScreen.animTick % 2 == 0) {
                gameScreen.drawText("<", 60, startY, Graphics.HCENTER
                        | Graphics.TOP, 8, g);
            }
            gameScreen.drawText(">", 116, startY, Graphics.HCENTER
                    | Graphics.TOP, 8, g);
        } else {
            gameScreen.drawText("<", 60, startY, Graphics.HCENTER
                    | Graphics.TOP, 8, g);
            if (gameScreen.animTick % 2 == 0) {
                gameScreen.drawText(">", 116, startY, Graphics.HCENTER
                        | Graphics.TOP, 8, g);
            }
        }
        // draw scroller
        if (gameScreen.extraFlag) {// sliding
            if (gameScreen.animValue < 6)
                gameScreen.drawClipped(g, 75, startY,
                        images[25],
                        gameScreen.FRAME_X[gameScreen.animValue], 0,
                        gameScreen.FRAME_X[gameScreen.animValue + 1] - gameScreen.FRAME_X[gameScreen.animValue],
                        Graphics.TOP | Graphics.VCENTER);
            else
                gameScreen.drawClipped(g, 75, startY,
                        images[25],
                        gameScreen.FRAME_X[gameScreen.animValue], 0,
                        gameScreen.FRAME_X[gameScreen.animValue + 1], Graphics.TOP | Graphics.VCENTER);
        }
        startY += images[25].getHeight();
        // draw S & F indicator arrows
        g.drawImage(images[21], (88 - images[21]
                .getWidth())-12, startY, Graphics.HCENTER | Graphics.TOP);
        g.drawImage(images[20], (88 - images[21]
                .getWidth())-12, startY
                + images[21].getHeight() / 2,
                Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(images[21], (88 + images[21]
                .getWidth())+12, startY, Graphics.HCENTER | Graphics.TOP);
        g.drawImage(images[19], (88 + images[21]
                .getWidth())+12, startY
                + images[21].getHeight() / 2,
                Graphics.HCENTER | Graphics.VCENTER);
        // Image 22 marks the side the player chose.
        if (cursor == 0)
            g.drawImage(images[22], (88 - images[21]
                    .getWidth())-12, startY, Graphics.HCENTER
                    | Graphics.TOP);
        else
            g.drawImage(images[22], (88 + images[21]
                    .getWidth())+12, startY, Graphics.HCENTER
                    | Graphics.TOP);
    }

    /**
     * Works like handleTossKey, except that FIRE calls selectOption and only -6 has a soft-key
     * case.
     */
    public void handleTossResultKey(int keyCode) {
        switch (keyCode) {

        case -6:
            keyCode = Canvas.KEY_NUM5;
            break;
        }
        switch (gameScreen.mapKey(keyCode)) {
        case Canvas.DOWN:
        case Canvas.UP:
            return;
        case Canvas.LEFT:
            cursor = 0;
            return;
        case Canvas.RIGHT:
            cursor = 1;
            return;
        case Canvas.FIRE:
            selectOption();
            return;
        }
    }

    /**
     * Starts the match after the toss: side 0 enters state 14 and side 1 enters state 13, both
     * after prepareGame and with phase 1.
     */
    public void selectOption() {
        if (cursor == 0) {
            prepareGame();
            changeState(14);
            gameScreen.setPhase(1);
        } else {
            prepareGame();
            changeState(13);
            gameScreen.setPhase(1);
        }
    }

    public void drawHelp(Graphics g) {
        drawBackground(g);
        g.drawImage(images[14], 88, 170
                - (images[14].getHeight() / 2),
                Graphics.HCENTER | Graphics.TOP);
        drawWaves(g);
        drawSideDecor(g);
        int k = page * 5;
        int limit = k + 5;
        // The last page may hold fewer than five lines.
        if (limit >= helpLineCount)
            limit = helpLineCount;
        int offset = 88 - (images[12].getWidth() / 2)+9;
        int arlen = 21;
        int startY;
        // startY is 36, so the heading sits at 32 and the first line at 51, with rows 18 apart.
        startY = 21 + arlen - 6;
        // draw heading
        g.setColor(0xFF0000);
        g.setFont(GameScreen.boldFont8);
        gameScreen.drawTableString(14, 88, startY - 4, Graphics.HCENTER
                | Graphics.TOP, g);
        g.setColor(0x5C4F32);
        g.setFont(GameScreen.boldFont8);
        startY += 15;

        for (int i = k; i < limit; i++)
            g.drawString(helpLines[i], offset, startY + (i % 5)
                    * 18, Graphics.TOP | Graphics.LEFT);
        int col1;
        int col2;
        if (page == 0) {
            col1 = 0x828282;
            col2 = page < lastHelpPage ? 0xFF0000 : 0x828282;
        } else if (page < lastHelpPage) {
            col1 = 0xFF0000;
            col2 = 0xFF0000;
        } else {
            col1 = 0xFF0000;
            col2 = 0x828282;
        }
        // The arrows at y 27 and y 143 bracket the text.
        drawArrow(g, 88, 31 - 4, 1, col1);
        drawArrow(g, 88, 127 + 16, 6, col2);
    }

    /**
     * UP and DOWN change the page within 0..lastHelpPage. FIRE goes to view mode 4, or back to
     * state 1 while restarting. -7 is turned into key 5 and handled through mapKey.
     */
    public void handleHelpKey(int keyCode) {
        switch (keyCode) {

        case -7:
            keyCode = Canvas.KEY_NUM5;
            break;
        }
        switch (gameScreen.mapKey(keyCode)) {
        case Canvas.DOWN:
            if (page < lastHelpPage) {
                page++;
            }
            break;
        case Canvas.UP:
            if (page > 0) {
                page--;
            }
            break;
        case Canvas.FIRE:
            if (!restarting) {
                setScreen(4);
            } else {
                changeState(1);
            }
            break;
        }
    }

    /**
     * Inserts score into the five-entry table, which is kept sorted from high to low, and saves
     * it. k is the first slot whose score is below the new one, so ties go after existing entries.
     * With {50, 40, 30, 20, 10} and score 35, k = 2: entries 2 and 3 move down, 10 drops out, and
     * slot 2 becomes 35. A score not above the lowest entry leaves the table alone. Only levels 17
     * and 18 write a name and score into slot k.
     */
    public void insertScore(int level, int score) {
        int k;
        for (k = 0; k < 5 && score <= gameScreen.highScores[k]; k++)
            ;
        if (k != 5) {
            for (int i = 5 - 1; i > k; i--) {
                gameScreen.highScoreNames[i] = gameScreen.highScoreNames[i - 1];
                gameScreen.highScores[i] = gameScreen.highScores[i - 1];
            }
            if (level == 18) {
                gameScreen.highScoreNames[k] = "AI ";
                gameScreen.highScores[k] = score;
            } else if (level == 17) {
                gameScreen.highScoreNames[k] = "You";
                gameScreen.highScores[k] = score;
            }
            saveScores();
        }
    }

    /**
     * Draws the five entries on the scroll panel. Each name plus "   :      " is right-aligned and
     * each score left-aligned at the same x, so the two meet at one column. Rows start at y 45 and
     * are 22 apart.
     */
    public void drawHighScores(Graphics g) {
        drawBackground(g);
        g.drawImage(images[14], 88, 170
                - (images[14].getHeight() / 2),
                Graphics.HCENTER | Graphics.TOP);
        drawWaves(g);
        drawSideDecor(g);
        int offset = 88 - (images[12].getWidth() / 2)+10;
        int arlen = 26;
        int lnlen = 19;
        // draw heading
        
        g.setColor(0xFF0000);
        g.setFont(GameScreen.boldFont16);
        gameScreen.drawTableString(6, 88, 26, Graphics.HCENTER
                | Graphics.TOP, g);
        arlen += lnlen;
        g.setColor(0x5C4F32);
        g.setFont(GameScreen.boldFont8);
        int column2 = 50;
        // An exception while drawing the rows is printed, and the remaining rows are skipped.
        try {
            for (int i = 0; i < 5; i++) {
                g.drawString(gameScreen.highScoreNames[i] + "   :      ", offset
                        + column2, arlen, Graphics.TOP | Graphics.RIGHT);
                g.drawString("" + gameScreen.highScores[i], offset
                        + column2, arlen, Graphics.TOP | Graphics.LEFT);
                arlen += lnlen + 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * -7 or FIRE leaves the screen: to view mode 6, or to state 1 while restarting.
     */
    public void handleHighScoresKey(int keyCode) {
        if (keyCode == -7 || gameScreen.mapKey(keyCode) == Canvas.FIRE) {
            if (!restarting) {
                setScreen(6);
            } else {
                changeState(1);
            }
        }
    }

    /**
     * Centres the block for image 2 below the 38-pixel header: a 100-pixel image gives 38 + (220 -
     * 138) / 2 = 79. String 7 is drawn above it and the version text below.
     */
    public void drawAbout(Graphics g) {
        drawBackground(g);
        int startY = images[2].getHeight() + 38;
        startY = 38 + ((220 - startY) / 2);

        gameScreen.drawGlyphs(7, 88, startY - 25 + 15, Graphics.HCENTER
                | Graphics.TOP, 8, g);
        g.drawImage(images[2], 88, startY + 15, Graphics.HCENTER
                | Graphics.TOP);
        startY += 25;
        String ver = ": " + midlet.version;
        g.setFont(GameScreen.plainFont8);
        g.setColor(0x75643F);
        
        g.drawString(ver, 120, startY, Graphics.HCENTER | Graphics.TOP);
        drawWaves(g);
    }

    public void handleAboutKey(int keyCode) {
        if (keyCode == -7 || gameScreen.mapKey(keyCode) == Canvas.FIRE) {
            if (!restarting) {
                setScreen(7);
            } else {
                changeState(1);
            }
        }
    }

    /**
     * Acts on the in-game menu (state 1). Item 0 resumes the paused state with its saved return
     * state and frame delay. Items 1 to 4 open states 5, 2, 4 and 6. Item 5 asks first and goes to
     * state 0 on the second FIRE.
     */
    private void confirmChoice() {
        switch (cursor) {
        case 0:
            gameScreen.returnState = gameScreen.pausedReturnState;
            gameScreen.gameState = gameScreen.pausedState;
            gameScreen.setSoftKeys(gameScreen.gameState);
            gameScreen.frameDelay = gameScreen.pausedFrameDelay;
            pendingArg = 0;
            return;
        case 1:
            changeState(5);
            return;
        case 2:
            changeState(2);
            return;
        case 3:
            changeState(4);
            return;
        case 4:
            changeState(6);
            return;
        case 5:
            if (!confirming) {
                confirming = true;
                gameScreen.setSoftKeys(gameScreen.gameState);
                return;
            }
            confirming = false;
            changeState(0);
            break;
        }
    }

    /**
     * Acts only in state 1: restores the state, return state and frame delay saved when play was
     * paused, and resets pendingArg.
     */
    public void restoreState() {
        switch (gameScreen.gameState) {
        
        case 1:
            gameScreen.returnState = gameScreen.pausedReturnState;
            gameScreen.gameState = gameScreen.pausedState;
            gameScreen.setSoftKeys(gameScreen.gameState);
            gameScreen.frameDelay = gameScreen.pausedFrameDelay;
            pendingArg = 0;
            break;
        }

    }

    /**
     * Builds the scroll panel: the cap image 11 at y 12, six image 12 pieces from y 31 to 121 in
     * steps of 18, and the end image 13 at y 139.
     */
    public void drawSideDecor(Graphics g) {
        g.drawImage(images[11], 88, 12, Graphics.HCENTER
                | Graphics.TOP);
        int y;
        for (y = 0; y < 6; y++)
            g.drawImage(images[12], 88, 30 + 1
                    + (18 * y), Graphics.HCENTER | Graphics.TOP);
        g.drawImage(images[13], 88, 30 + 1
                + (18 * y), Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Sets up a match: the full ball count, wickets by overs, the target by game type, then the
     * aim cursor centred at (5, 5). A ball count other than 18, 30 or 60 leaves wicketsLeft as it
     * was.
     */
    public void prepareGame() {
        gameScreen.ballsLeft = gameScreen.ballsPerInnings;
        if(gameScreen.ballsPerInnings == 18) {
            gameScreen.wicketsLeft = 3;
        } else if(gameScreen.ballsPerInnings == 30) {
            gameScreen.wicketsLeft = 5;
        } else if(gameScreen.ballsPerInnings == 60) {
            gameScreen.wicketsLeft = 10;
        }
        
        // Pick a random start value between 10 and 14
        int runsPerOver;
        if (gameScreen.gameType == 0
                || gameScreen.gameType == 1) {
            runsPerOver = 0;
            for (;;) {
                // Drawing from 0..14 and rejecting values below 10 gives each of 10 to 14 an equal
                // chance.
                runsPerOver = randomBelow(15);
                if (runsPerOver >= 10)
                    break;
            }
            // The target scales with the overs: 30 balls and a start of 12 give 12 * 5 = 60, and 18
            // balls give 12 * 3 = 36.
            gameScreen.targetScore = runsPerOver * (gameScreen.ballsPerInnings / 6);
            gameScreen.score = 0;            
        } else if(gameScreen.gameType == 2) {
            // Mode 2 carries the current score over as the new target and restarts the score from
            // zero.
            int rc = gameScreen.score;
            gameScreen.score = 0;            
            gameScreen.targetScore = rc;
        }
        
        gameScreen.direction = 4;
        gameScreen.cursorY = 5;
        gameScreen.cursorX = 5;
        // With cursorX and cursorY both at 5, this reads LEVEL_TABLE[25] and EXTRA_TABLE[5].
        gameScreen.chosenA = GameScreen.LEVEL_TABLE[((gameScreen.cursorX / 2) * 10)
                + gameScreen.cursorY];
        gameScreen.chosenB = GameScreen.EXTRA_TABLE[gameScreen.cursorX];
    }

    /**
     * Restarts the innings like prepareGame, but keeps targetScore and gameType; only the score
     * and the counters reset.
     */
    public void resetGame() {
        gameScreen.ballsLeft = gameScreen.ballsPerInnings;
        if(gameScreen.ballsPerInnings == 18) {
            gameScreen.wicketsLeft = 3;
        } else if(gameScreen.ballsPerInnings == 30) {
            gameScreen.wicketsLeft = 5;
        } else if(gameScreen.ballsPerInnings == 60) {
            gameScreen.wicketsLeft = 10;
        }
        gameScreen.direction = 4;
        gameScreen.score = 0;
        gameScreen.cursorY = 5;
        gameScreen.cursorX = 5;
        gameScreen.chosenA = GameScreen.LEVEL_TABLE[((gameScreen.cursorX / 2) * 10)
                + gameScreen.cursorY];
        gameScreen.chosenB = GameScreen.EXTRA_TABLE[gameScreen.cursorX];
    }

    /**
     * Sets both score and target to 9999, as entering state 10 does.
     */
    public void setMaxScore() {
        gameScreen.score = gameScreen.targetScore = 9999;
    }

    /**
     * Draws the bottom wave band in view modes 1 to 8: only the front layer when panelOpen is set,
     * both layers otherwise. Mode 0 and any other mode draw nothing.
     */
    private void drawWaves(Graphics g) {
        switch (gameScreen.viewMode) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
            if (gameScreen.panelOpen)
                drawWaveFront(g);
            else
                drawWaveBack(g);
            break;
        case 0:
            break;
        }
    }

    /**
     * Fills panelOffset rows upward from y 220, then draws image 9 on top of the filled area.
     */
    private void drawWaveFront(Graphics g) {
        g.setColor(0x36CECF);
        for (int i = 0; i < gameScreen.panelOffset; i++)
            g.drawLine(0, 220 - i, 175, 220 - i);
        g.drawImage(images[9], 0, 220
                - images[9].getHeight() + 1 - gameScreen.panelOffset,
                Graphics.TOP | Graphics.LEFT);
    }

    private void drawWaveBack(Graphics g) {
        g.setColor(0x36CECF);
        // Fills from row 220 - panelOffset down to 220; the back layer is drawn panelGrow higher
        // than the front one.
        for (int i = gameScreen.panelOffset; i >= 0; i--) {
            g.drawLine(0, 220 - i, 175, 220 - i);
        }
        g.drawImage(images[10], 0, 220
                - images[9].getHeight() + 1 - gameScreen.panelOffset - gameScreen.panelGrow,
                Graphics.TOP | Graphics.LEFT);
        g.drawImage(images[9], 0, 220
                - images[9].getHeight() + 1 - gameScreen.panelOffset,
                Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws a triangle of four lines, 8 pixels wide and 4 deep, in color. Direction 1 points up
     * and 6 points down, with the base along x..x+7; direction 2 points left and 5 points right,
     * with the base along y..y+7. Any other direction only sets the color.
     */
    public void drawArrow(Graphics g, int x, int y, int direction, int color) {
        g.setColor(color);
        switch (direction) {
        case 1:
            g.drawLine(x + 0, y + 3, x + 7, y + 3);
            g.drawLine(x + 0 + 1, y + 3 - 1, x + 6, y + 2);
            g.drawLine(x + 0 + 2, y + 3 - 2, x + 5, y + 1);
            g.drawLine(x + 0 + 3, y + 3 - 3, x + 4, y + 0);
            break;
        case 2:
            g.drawLine(x + 3, y + 0, x + 3, y + 7);
            g.drawLine(x + 3 - 1, y + 0 + 1, x + 2, y + 6);
            g.drawLine(x + 3 - 2, y + 0 + 2, x + 1, y + 5);
            g.drawLine(x + 3 - 3, y + 0 + 3, x + 0, y + 4);
            break;
        case 5:
            g.drawLine(x + 0, y + 0, x + 0, y + 7);
            g.drawLine(x + 0 + 1, y + 0 + 1, x + 1, y + 6);
            g.drawLine(x + 0 + 2, y + 0 + 2, x + 2, y + 5);
            g.drawLine(x + 0 + 3, y + 0 + 3, x + 3, y + 4);
            break;
        case 6:
            g.drawLine(x + 0, y + 0, x + 7, y + 0);
            g.drawLine(x + 0 + 1, y + 0 + 1, x + 6, y + 1);
            g.drawLine(x + 0 + 2, y + 0 + 2, x + 5, y + 2);
            g.drawLine(x + 0 + 3, y + 0 + 3, x + 4, y + 3);
        }
    }

    /**
     * Draws s one '&'-separated piece per row, lineHeight apart. Rows outside y 0..219 are skipped
     * but still advance y. The loop ends once no '&' is left, because start then becomes 0; a
     * string ending in '&' draws an empty last row.
     */
    public void drawTextLines(Graphics g, String s, int x, int y, int anchor,
            int lineHeight) {
        int start = 0;
        do {
            int loc = s.indexOf("&", start);
            if (y >= 0 && y < 220)
                g.drawSubstring(s, start, (loc == -1) ? (s.length() - start)
                        : (loc - start), x, y, anchor);
            start = loc + 1;
            y += lineHeight;
        } while (start != 0);
    }

    /**
     * Draws menuImages[0] centred on (88, 110) once it exists; 0x11 is HCENTER | TOP. Until then
     * only a white screen shows.
     */
    public void drawPreview(Graphics g) {
        clearScreen(g, 0xFFFFFF);

        if(null == gameScreen.menuImages)
            return;
        
        if(null == gameScreen.menuImages[0])
            return;
        
        
        g.drawImage(gameScreen.menuImages[0], 88, 110
                - gameScreen.menuImages[0].getHeight() / 2, 0x11);
    }

    /**
     * Only shadowColor and the plain font are used; the text starts at x 14 and y = minHeight -
     * height + 7, with rows 18 apart.
     */
    public void drawTitle(Graphics g, int minHeight, int height, String s,
            int titleLeftColor, int titleRightColor, int fontColor,
            int hilightColor, int shadowColor) {
        g.setColor(shadowColor);
        g.setFont(GameScreen.plainFont);

        drawTextLines(g, s, 14, (minHeight - height) + 7,
                Graphics.LEFT | Graphics.TOP, 18);
    }

    public void markStartTime() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Milliseconds since markStartTime; before the first mark, startTime is 0 and this returns the
     * raw clock value.
     */
    public long elapsedTime() {
        return System.currentTimeMillis() - startTime;
    }

    /**
     * Enters game state newState. It notifies GameScreen before and after the change, except for
     * state 13, keeps the old state as returnState, applies the per-state setup below, and
     * refreshes the soft keys. A state with no case gets only these common steps.
     */
    public void changeState(int newState) {
        if(newState != 13) {
            gameScreen.beforePhaseChange(gameScreen.gameState, gameScreen.phase);
        }
        gameScreen.returnState = gameScreen.gameState;
        gameScreen.gameState = newState;
        switch (newState) {
        case 0:
            state = 13;
            items = mainMenuIds;
            restarting = false;
            if (!skipMusic)
                midlet.soundPlayer.stopSound();
            // Returning to a menu puts the cursor back where pendingArg saved it.
            cursor = pendingArg;
            setScrollWindow(cursor);
            gameScreen.frameDelay = 125;
            break;
        case 1:
            state = 13;
            items = altMenuIds;
            midlet.soundPlayer.stopSound();
            cursor = pendingArg;
            setScrollWindow(cursor);
            break;
        case 2:
            state = 17;
            items = scoreIds;
            // Saves the menu cursor, then opens the list on the stored backFlag choice.
            pendingArg = cursor;
            setScrollWindow(GameScreen.backFlag[0]);
            gameScreen.frameDelay = 125;
            break;
        case 3:
            if (!skipMusic)
                midlet.soundPlayer.playSound(0, 30);
            restarting = false;
            pendingArg = 0;
            gameScreen.frameDelay = 125;
            break;
        case 4:
        	pendingArg = cursor;
        	page = 0;
        	gameScreen.frameDelay = 125;
        	break;
        case 5:
            pendingArg = cursor;
            gameScreen.frameDelay = 125;
            break;
        case 6:
        	pendingArg = cursor;
        	gameScreen.frameDelay = 125;
        	break;
        case 7:
            restarting = false;
            if (pendingSound) {
                pendingSound = false;
                // Timer task 1 runs after 50 ms on the timer thread.
                scheduleDelayed(1);
            }
            break;
        case 8:
            items = gameTypeIds;
            if (!skipMusic)
            midlet.soundPlayer.stopSound();
            pendingArg = cursor;
            setScrollWindow(0);
            gameScreen.frameDelay = 31;
            break;
        case 9:
            items = oversIds;
            setScrollWindow(0);
            gameScreen.frameDelay = 31;
            break;
        case 10:
            // Sets score and target to 9999 and resets the toss animation before the chooser
            // appears.
            gameScreen.score = 9999;
            gameScreen.targetScore = 9999;
            gameScreen.animTick = 0;
            gameScreen.animValue = 0;
            setScrollWindow(0);
            gameScreen.frameDelay = 31;
            break;
        case 11:
            // randomBelow(30) % 2 gives 0 or 1, since 0..29 holds fifteen of each.
            gameScreen.result = randomBelow(30) % 2;
            gameScreen.extraFlag = true;
            gameScreen.animTick = 12;
            gameScreen.animIndex = 0;
            gameScreen.animValue = gameScreen.STEP_TABLE[gameScreen.animIndex];
            gameScreen.slideX = gameScreen.endX;
            gameScreen.slideOut = true;
            gameScreen.slideIn = false;
            gameScreen.frameDelay = 62;
            break;
        case 12:
        	// awaitingKey is set when the drawn result matches the chosen side; otherwise
        	// blinkLimit gets a random value from 0 to 14 and blinkTick restarts.
        	if((gameScreen.result == 1 && cursor == 1)||(gameScreen.result == 0 && cursor == 0)) {
        		gameScreen.awaitingKey = true;
        	}else {
        		gameScreen.awaitingKey = false;
        		gameScreen.blinkLimit = (byte)randomBelow(15);
        		gameScreen.blinkTick = 0;
        	}

        	setScrollWindow(0);
            gameScreen.frameDelay = 250;
            break;
        case 13:
        	restarting = true;
            pendingArg = 0;
            gameScreen.frameDelay = 125;
            break;
        case 14:
        	restarting = true;
            pendingArg = 0;
            gameScreen.frameDelay = 125;
            break;
        case 15:
            pendingArg = 0;
            gameScreen.frameDelay = 125;
            break;
        case 16:
        	gameScreen.scrollX = 178;
            gameScreen.scrollOffset = 5;
            midlet.soundPlayer.stopSound();
            midlet.soundPlayer.playSound(6, 1);
            // Keeps the current delay so that confirmChoice and restoreState can bring it back.
            gameScreen.pausedFrameDelay = gameScreen.frameDelay;
            gameScreen.frameDelay = 41;
            break;
        case 17:
            midlet.soundPlayer.playSound(5, 1);
            gameScreen.frameDelay = 125;
            break;
        case 18:
            midlet.soundPlayer.playSound(4, 1);
            gameScreen.frameDelay = 125;
            break;
        case 19:
            midlet.soundPlayer.playSound(4, 1);
            gameScreen.frameDelay = 125;
            break;
            
        case 20:
        	markStartTime();
        	gameScreen.frameDelay = 125;
        	break;
        case 21:
        	gameScreen.frameDelay = 125;
        	break;
        case 23:
        	gameScreen.frameDelay = 125;
        	break;
        case 24:
        	gameScreen.frameDelay = 0; 
        	break;	
        }
        
        gameScreen.setSoftKeys(newState);
        
        if(newState != 13) {
            gameScreen.afterPhaseChange(newState, gameScreen.phase);
        }
    }

    /**
     * Switches viewMode, keeping the old one in subPhase, and sets the wave panel according to
     * where it came from. Mode 3 hides the panel when coming from mode 2 and shows it when coming
     * from mode 0; modes 4 to 8 do the same when coming from mode 3 or mode 0. Modes 2 to 8 play
     * sound 1 and set the frame delay to 31.
     */
    public void setScreen(int newMode) {
        gameScreen.subPhase = gameScreen.viewMode;
        gameScreen.viewMode = newMode;
        switch (newMode) {
        case 0:
                midlet.soundPlayer.stopSound();
                break;
        case 2:
            gameScreen.panelOpen = true;
            gameScreen.panelHidden = false;
            midlet.soundPlayer.playSound(1, 1);
            gameScreen.frameDelay = 31;
            break;
        case 3:
            if (gameScreen.subPhase == 2) {
                gameScreen.panelOpen = false;
                gameScreen.panelHidden = true;
            } else if (gameScreen.subPhase == 0) {
                gameScreen.panelOpen = true;
                gameScreen.panelHidden = false;
            }
            midlet.soundPlayer.playSound(1, 1);
            gameScreen.frameDelay = 31;
            break;
        case 4:
        case 5:
        case 6:
        case 7:
        	if (gameScreen.subPhase == 3) {
                gameScreen.panelOpen = false;
                gameScreen.panelHidden = true;
            } else if (gameScreen.subPhase == 0) {
                gameScreen.panelOpen = true;
                gameScreen.panelHidden = false;
            }
            midlet.soundPlayer.playSound(1, 1);
            gameScreen.frameDelay = 31;
            break;
        case 8:
        	if (gameScreen.subPhase == 3) {
                gameScreen.panelOpen = false;
                gameScreen.panelHidden = true;
            } else if (gameScreen.subPhase == 0) {
                gameScreen.panelOpen = true;
                gameScreen.panelHidden = false;
            }
            midlet.soundPlayer.playSound(1, 1);
            gameScreen.frameDelay = 31;
        	break;
  
        }
    }

    public void scheduleDelayed(int timerTaskId) {
        // Runs the task once after 50 ms, on the one Timer thread that every call shares.
        timer.schedule(new GameTimerTask(this, timerTaskId), 50);
    }

    /**
     * Created with the object; its single thread serves every scheduleDelayed call.
     */
    private final Timer timer = new Timer();

    private static final String SCORE_REC_NAME = "score";


    /**
     * Opens the score store, creating it if needed. An empty store gets five "AAA" entries with
     * score 0, written by saveScores; otherwise record 1 is parsed. A record-store error is
     * printed and the table keeps its current values.
     */
    private void loadScores() {
        try {
            gameScreen.recordStore = RecordStore.openRecordStore(SCORE_REC_NAME, true);
            if (gameScreen.recordStore.getNumRecords() == 0) {
                // No scores have been saved yet.
                // Create 5 empty entries.
                for (int i = 0; i < 5; i++) {
                    gameScreen.highScores[i] = 0;
                    gameScreen.highScoreNames[i] = "AAA";
                }
                // Closed before saveScores runs, because deleting a record store that is still
                // open fails.
                gameScreen.recordStore.closeRecordStore();
                saveScores();
            } else {
                byte[] buf = gameScreen.recordStore.getRecord(1);
                parseScores(buf);
                gameScreen.recordStore.closeRecordStore();
            }
        }catch(RecordStoreFullException e) {
            e.printStackTrace();
        }catch(RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole store: delete it, open it anew and add one record, so the scores are
     * always in record 1. If the delete throws, for example because the store is missing, nothing
     * is written.
     */
    private void saveScores() {
        try{
            RecordStore.deleteRecordStore(SCORE_REC_NAME);
            byte[] buf = serializeScores();
            gameScreen.recordStore = RecordStore.openRecordStore(SCORE_REC_NAME, true);
            gameScreen.recordStore.addRecord(buf, 0, buf.length);
            gameScreen.recordStore.closeRecordStore();
        }catch(RecordStoreFullException e) {
            e.printStackTrace();
        }catch(RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Builds "name&score&" five times over, e.g. "You&35&AAA&0&..."; names must not contain '&'.
     */
    private byte[] serializeScores() {
        String serstr = "";
        for (int i = 0; i < 5; i++) {
            serstr += gameScreen.highScoreNames[i]+"&";
            serstr += gameScreen.highScores[i]+"&";
        }
        
        return serstr.getBytes();
    }

    /**
     * Reverses serializeScores by walking the '&' separators. Each score must parse as a short
     * (-32768 to 32767), and the record must hold all ten fields.
     */
    private void parseScores(byte[] buf) {
        String merged = new String(buf);
        int start = 0;
        int end = merged.indexOf('&', 0);
        for (int i = 0; i < 5; i++) {
            gameScreen.highScoreNames[i] = merged.substring(start, end);
            start = end + 1;
            end = merged.indexOf('&', start);
            gameScreen.highScores[i] = Short.parseShort(merged.substring(start, end));
            start = end + 1;
            end = merged.indexOf('&', start);
        }
    }
     
    
    
    /**
     * Returns a value from 0 to max - 1: >>> 1 clears the sign bit, so the remainder is never
     * negative. A new Random is made on each call, and a max of 0 throws ArithmeticException.
     */
    public int randomBelow(int max) {
        Random rand = new Random();
        return (rand.nextInt() >>> 1) % max;   //get random number
    }
    
    
    
    /**
     * Gives code that holds a MenuScreen static access to the private score loader.
     */
    public static void loadScoresFor(MenuScreen lb){
        lb.loadScores();
    }

    /**
     * Static access to the private score saver, which rewrites the whole store.
     */
    public static void saveScoresFor(MenuScreen lb){
        lb.saveScores();
    }
    
}

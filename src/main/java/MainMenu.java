/*
 * Runs the front end of a 128-pixel-square MIDP game. It covers language choice, resource loading
 * in steps, title, main and in-game menus, the mode, speed and coin-toss screens, paged help, a
 * top-five score table and the about screen. Paint methods draw each screen and matching key
 * methods drive it. setState changes GameScreen.state and does per-state setup, while setMode
 * drives the animated bottom bar through GameScreen.mode. Most data lives on the shared
 * GameScreen: images, texts, encoded texts, scores and timing. loadInitial and loadGame run one
 * step per call, using loadStep as a cursor that paintLoading also reads.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class MainMenu
{
    /**
     * Owning midlet; supplies gameScreen, sound and the version string.
     */
    public Midlet midlet;
    /**
     * Step cursor shared by loadInitial and loadGame; paintLoading turns it into a bar width out
     * of 29.
     */
    public int loadStep;
    /**
     * Help text wrapped by prepareHelp, shown five lines per page; helpPage runs from 0 to
     * helpLastPage.
     */
    public String[] helpLines;
    public int helpLineCount;
    public int helpLastPage;
    public int helpPage;
    /**
     * Index of the last line stored by the most recent wrapText call, reset to 0 when it starts.
     */
    public int lastLineIndex;
    /**
     * Cursor row in items; firstVisible (inclusive) and lastVisible (exclusive) bound the at most
     * six rows drawn, as set by select and the key handlers.
     */
    public int selection;
    /**
     * Cursor position restored when setState enters state 0 or 1; submenus store the current
     * selection here before replacing it.
     */
    public int savedSelection;
    public byte titleId;
    /**
     * Text ids of the rows in the current list; each id indexes encodedTexts and is drawn with
     * screen.drawText.
     */
    public byte[] items;
    public int firstVisible;
    public int lastVisible;
    /**
     * When true the main menu shows a confirmation overlay, and the next OK on row 5 clears
     * screen.running; confirmQuit does the same for leaving a game from the in-game menu.
     */
    public boolean confirmExit;
    public boolean confirmQuit;
    /**
     * When true, entering states 0, 3 and 8 leaves sound as it is instead of stopping or starting
     * music.
     */
    public boolean keepMusic;
    /**
     * Set on entering states 13 and 14 and cleared by 0, 3 and 7; help, scores, about and the
     * sound list use it to return to the in-game menu, state 1, instead of a bar mode.
     */
    public boolean inGame;
    /**
     * Row lists for each menu, given as text ids; setState swaps items between them.
     */
    public byte[] mainItems;
    public byte[] gameItems;
    public byte[] extraItems;
    public byte[] soundItems;
    public byte[] modeItems;
    public byte[] speedItems;
    /**
     * Suffixes of the language files
     */
    private String[] languageCodes;
    /**
     * Packed list of languageCodes indexes found by detectLanguages; slots from languageCount on
     * stay -1.
     */
    public int[] availableLanguages;
    public int languageCount;
    /**
     * Index into languageCodes of the loaded language.
     */
    public int language;
    /**
     * Set when the sound option changes; entering state 7 clears it and schedules change 1.
     */
    public boolean settingsChanged;
    /**
     * These arrays are the GameScreen's own arrays, so loading into them fills what GameScreen
     * draws from.
     */
    private Image[] images;
    private String[] texts;
    /**
     * Per text id, the characters as indexes into GameScreen.table, used by bitmap text drawing.
     */
    private byte[][] encodedTexts;
    private GameScreen screen;
    /**
     * Static, so every instance shares it; set on entering state 20.
     */
    public static long startTime;

    /**
     * Must run after midlet.gameScreen exists, since only the references to its arrays are kept
     * here.
     */
    public MainMenu(Midlet gameMIDlet)
    {
        // mainItems and gameItems differ only in their first and last ids; the four middle rows
        // use the same texts in both menus.
        mainItems = (new byte[] { 
            3, 6, 5, 14, 7, 8
        });
        gameItems = (new byte[] { 
            2, 6, 5, 14, 7, 9
        });
        extraItems = (new byte[] {
            17
        });
        soundItems = (new byte[] { 18, 19 });
        modeItems = (new byte[] { 43, 44, 37 });
        speedItems = (new byte[] { 31, 32, 33 });
        languageCodes = (new String[] { "en", "de", "es", "it", "fr" });
        // -1 marks an empty slot; detectLanguages fills slots from the front.
        availableLanguages = (new int[] { -1, -1, -1, -1, -1 });
        languageCount = 0;
        language = 0;
        midlet = gameMIDlet;
        screen = midlet.gameScreen;
        images = midlet.gameScreen.images;
        texts = midlet.gameScreen.texts;
        encodedTexts = midlet.gameScreen.encodedTexts;
    }

    /**
     * Finds out which language files are bundled. If only one is there, it is loaded right away.
     */
    public void detectLanguages()
    {
        // Probes the five codes in order; a missing resource makes getResourceAsStream return
        // null, so read throws and that code is skipped.
        for(int n = 0; n < 5; ++n)
        {
            try
            {
                InputStream is = getClass().getResourceAsStream("/lang." + languageCodes[n]);
                is.read();
                is.close();
            }
            catch(Exception ex)
            {
                continue;
            }

            // Found codes are packed from slot 0; with only de and fr present this gives {1, 4,
            // -1, -1, -1} and languageCount 2.
            availableLanguages[languageCount] = n;
            languageCount++;
        }

        // With exactly one language no selection screen is needed; with none, nothing is loaded
        // here.
        if(languageCount == 1)
        {
            loadLanguage(languageCodes[availableLanguages[0]]);
            language = availableLanguages[0];
        }
    }

    /**
     * Loads the 93 texts of one language file.
     * 
     * @param fileId
     */
    public void loadLanguage(String fileId)
    {
        DataInputStream dis = null;
        try
        {
            // The file is a run of readUTF strings, each length-prefixed modified UTF-8, read in
            // text-id order.
            InputStream is = getClass().getResourceAsStream("/lang." + fileId);
            dis = new DataInputStream(is);
            // Any failure, including a short file, ends loading quietly; texts already read stay
            // set and later ids keep their earlier values.
            for(int n = 0; n < 93; ++n)
            {
                String tmp = dis.readUTF();
                setText(n, tmp);
            }

            return;
        }
        catch(Exception ex)
        {
            return;
        }
        finally
        {
            try
            {
                // Close errors are ignored, including the one raised when the resource was
                // missing.
                dis.close();
            }
            catch(Exception ex) { }
        }
    }

    /**
     * Key press on the language select screen; keys '1' to '5' pick a language.
     * 
     * @param i
     */
    public void languageKeyPressed(int i)
    {
        // Key n selects slot n - 49 of the packed list, not a languageCodes entry directly; with
        // {1, 4}, key '2' loads fr.
        if(i < 49 || i > 53)
        {
            return;
        }

        // Slots past languageCount hold -1, so a number with no listed language does nothing.
        if(availableLanguages[i - 49] < 0)
        {
            return;
        }

        loadLanguage(languageCodes[availableLanguages[i - 49]]);
        language = availableLanguages[i - 49];
        // State 20 also starts the timer that elapsed reads.
        setState(20);
    }

    /**
     * Simple language selection menu.
     * 
     * @param g
     */
    public void paintLanguageSelect(Graphics g)
    {
        String[] languageNames = { "English", "Deutsch", "Espa\u00f1ol", "Italiano", "Fran\u00e7ais" };
        clear(g, 0xffffff);
        int thickness = 10;
        int diameter = 84;
        int earHeight = thickness + 5;
        int earWidth = thickness + 2;
        // Subtraction binds before the shift, so x = (128-84)>>1 = 22 and y = (128-84-15)>>1 = 14,
        // centring the drawing on the screen.
        int x = 128 - diameter >> 1;
        int y = 128 - diameter - earHeight >> 1;
        g.setColor(0xc8c8c8);
        // Start 180 with span 180 fills the lower half of the circle; the white half-disc drawn
        // later hollows it into a band 10 pixels thick.
        g.fillArc(x, y, diameter, diameter, 180, 180);
        // Two bars straddle the left and right ends of the band at its horizontal diameter, and
        // two ovals are drawn above them.
        g.fillRect(x - thickness, y + (diameter >> 1) - thickness, thickness << 1, thickness);
        g.fillRect(x - thickness + diameter, y + (diameter >> 1) - thickness, thickness << 1, thickness);
        g.fillArc(x + ((diameter >> 1) - earWidth >> 1) + thickness, y + (diameter >> 1) - earHeight - thickness, earWidth, earHeight, 360, 360);
        g.fillArc(x - thickness + diameter - ((diameter >> 1) - earWidth >> 1) - thickness, y + (diameter >> 1) - earHeight - thickness, earWidth, earHeight, 360, 360);
        g.setColor(0xffffff);
        g.fillArc(x + thickness, y + thickness, diameter - (thickness << 1), diameter - (thickness << 1), 180, 180);
        // Centres the list vertically using 18 pixels per entry; with five languages top =
        // (128-90)>>1 = 19, while rows step by 16.
        int top = 128 - 18 * languageCount >> 1;
        g.setColor(0);
        g.setFont(GameScreen.languageFont);
        for(int n = 0; n < languageCount; ++n)
        {
            // All entries share the left edge of "2. Deutsch" centred at x 64; languageNames is
            // indexed like languageCodes.
            g.drawString((new StringBuffer()).append("").append(n + 1).append(". ").append(languageNames[availableLanguages[n]]).toString(), 64 - GameScreen.languageFont.stringWidth("2. Deutsch") / 2, top + (n * 16) + 2, 20);
        }
    }

    /**
     * Stores a text encoded for the bitmap font, as a plain string, or both.
     * 
     * @param i
     * @param s
     */
    public void setText(int i, String s)
    {
        // Picks the storage per text id: bitmap encoding only, encoding plus plain string, or
        // plain string only; ids not listed are encoded.
        switch(i)
        {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 8:
            case 9:
            case 19:
                encodeText(i, s);
                break;

            // Kept in both forms; for example 6, 7 and 14 are menu rows read from encodedTexts,
            // and 38 is read from texts by paintLoading.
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
                encodeText(i, s);
                texts[i] = s;
                break;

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
                texts[i] = s;
                break;

            default:
                encodeText(i, s);
                break;
        }
    }

    public void encodeText(int i, String s)
    {
        // Replaces each character with its index in GameScreen.table by linear search; characters
        // absent from the table stay 0, the default of the new byte array.
        char ac[] = s.toCharArray();
        int j = ac.length;
        int k = GameScreen.table.length;
        encodedTexts[i] = new byte[j];
        for(int l = 0; l < j; l++)
        {
            // The counter is a byte, so the table position is stored as a signed byte.
            for(byte byte0 = 0; byte0 < k; byte0++)
            {
                if(ac[l] != GameScreen.table[byte0])
                {
                    continue;
                }

                encodedTexts[i][l] = byte0;
                break;
            }
        }
    }

    /**
     * Loads the start-up resources one step per call; returns true when done.
     */
    public boolean loadInitial()
    {
        try
        {
            // From loadStep 0, the calls go like this. Step 0 drops the language data, step 1
            // loads images 0 to 2 and step 3 jumps to 5. Step 5 loads images 5 to 11, steps 12 and
            // 17 only jump, and steps 27 and 28 load sounds 0 and 1. Step 29 reports done, nine
            // calls in all.
            if(loadStep < 1)
            {
                loadPart(loadStep);
            }
            else if(loadStep <= 2)
            {
                // At step 1, 1 - loadStep is 0, so images 0 to 2 load in one call.
                loadImages("initial", images, 1 - loadStep, 2);
                loadStep = 2;
            }
            else if(loadStep < 4)
            {
                loadStep = 4;
            }
            else if(loadStep <= 11)
            {
                loadImages("initial", images, loadStep, 11);
                loadStep = 11;
            }
            else if(loadStep <= 16)
            {
                loadStep = 16;
            }
            else if(loadStep < 27)
            {
                loadStep = 26;
            }
            else if(loadStep >= 29)
            {
                // loadStep is not incremented once done, so later calls keep returning true with
                // loadStep at 29.
                return true;
            }
            else
            {
                midlet.sound.load(loadStep - 27);
            }
        }
        catch(Exception exception) { }

        // Also runs after a failed step, so an exception skips that step instead of retrying it
        // forever.
        loadStep++;
        return false;
    }

    /**
     * Loads the game resources one step per call; returns true when done.
     */
    public boolean loadGame()
    {
        try
        {
            // resourcesLoaded short-circuits every call after loading finished, whatever loadStep
            // holds.
            if(screen.resourcesLoaded)
            {
                return true;
            }

            // From any loadStep below 35, such as 29 after loadInitial, the calls go to 35 and
            // then jump to 77. Steps 77 to 83 load sounds 2 to 8, step 84 runs loadPart(1), and
            // step 85 finishes, eleven calls in all. loadingPhase tells the screen which stage is
            // running.
            if(loadStep < 35)
            {
                loadStep = 34;
                screen.loadingPhase = 1;
            }
            else
            {
                if(loadStep < 48)
                {
                    loadStep = 76;
                    screen.loadingPhase = 1;
                }
                else
                {
                    if(loadStep < 84)
                    {
                        midlet.sound.load(loadStep - 75);
                        screen.loadingPhase = 2;
                    }
                    else if(loadStep >= 85)
                    {
                        screen.resourcesLoaded = true;
                        return true;
                    }
                    else
                    {
                        // loadStep + 1 - 84 is 1 at step 84, so this reads the .dat tables through
                        // res.
                        loadPart(loadStep + 1 - 84);
                        screen.loadingPhase = 3;
                    }
                }
            }
        }
        catch(Exception ex)
        {
        }

        // Exceptions above are swallowed, so a failing step is skipped rather than repeated.
        loadStep++;
        return false;
    }

    public void loadPart(int i)
    {
        switch(i)
        {
            default:
                break;

            // Drops the language tables, so detectLanguages, languageKeyPressed and
            // paintLanguageSelect must not run after this step.
            case 0:
                availableLanguages = null;
                languageCodes = null;
                scheduleChange(0);
                return;

            case 1:
                res();
                break;
        }
    }

    public void res()
    {
        // Each of the eight tables is exactly 400 bytes, read from /<name>.dat into the matching
        // GameScreen field; the two arrays pair sizes with names by index.
        short word0 = 400;
        String s = "ai";
        String s1 = "gm";
        String s2 = "bm";
        String s3 = "gi";
        String s4 = "ox";
        String s5 = "wv";
        String s6 = "zi";
        String s7 = "rs";
        short aword0[] =
        {
            word0, word0, word0, word0, word0, word0, word0, word0
        };
        String as[] =
        {
            s, s1, s2, s3, s4, s5, s6, s7
        };
        int i = 0;
        // A new array is assigned before reading, so a failed read leaves a zero-filled or partly
        // filled table rather than the previous one.
        screen.aiData = new byte[aword0[i]];
        readDataFile(aword0[i], as[i], screen.aiData);
        i++;
        screen.gmData = new byte[aword0[i]];
        readDataFile(aword0[i], as[i], screen.gmData);
        i++;
        screen.bmData = new byte[aword0[i]];
        readDataFile(aword0[i], as[i], screen.bmData);
        i++;
        screen.giData = new byte[aword0[i]];
        readDataFile(aword0[i], as[i], screen.giData);
        i++;
        screen.oxData = new byte[aword0[i]];
        readDataFile(aword0[i], as[i], screen.oxData);
        i++;
        screen.wvData = new byte[aword0[i]];
        readDataFile(aword0[i], as[i], screen.wvData);
        i++;
        screen.ziData = new byte[aword0[i]];
        readDataFile(aword0[i], as[i], screen.ziData);
        i++;
        screen.rsData = new byte[aword0[i]];
        readDataFile(aword0[i], as[i], screen.rsData);
    }

    public void readDataFile(int i, String s, byte[] abyte0)
    {
        // getResourceAsStream gives null for a missing file; the exception that follows is
        // swallowed and the buffer keeps whatever was read.
        InputStream inputstream = getClass().getResourceAsStream((new StringBuffer()).append("/").append(s).append(".dat").toString());

        try
        {
            // readFully needs all i bytes; a shorter file throws EOFException, which is caught
            // below.
            new DataInputStream(inputstream).readFully(abyte0, 0, i);
            inputstream.close();
            // Setting the stream to null after a successful close makes the cleanup below run only
            // on the failure path.
            inputstream = null;
        }
        catch(Exception exception)
        {
        }

        if(inputstream != null)
        {
            try
            {
                inputstream.close();
            }
            catch(Exception exception1)
            {
            }
        }
    }

    /**
     * Loads the images /&lt;n&gt;&lt;s&gt;.png for n from i to j into the array,
     * stopping at the first one that cannot be read.
     * 
     * @param s
     * @param aimage
     * @param i
     * @param j
     */
    public void loadImages(String s, Image aimage[], int i, int j)
    {
        int k = i;
        do
        {
            // Loads /<k><s>.png for k from i up to j inclusive, for example /5initial.png to
            // /11initial.png.
            if(k > j)
            {
                break;
            }

            try
            {
                aimage[k] = Image.createImage((new StringBuffer()).append("/").append(k).append(s).append(".png").toString());
                k++;
            }
            catch(IOException ioexception)
            {
                // Only IOException stops the loop quietly; any other exception, such as an index
                // past the array, reaches the caller.
                break;
            }
        }
        while(true);
    }

    /**
     * Loads j images packed in /&lt;s&gt;.dat, each preceded by its size as five digits,
     * into the array starting at index i.
     */
    public void loadPackedImages(String s, Image aimage[], int i, int j)
    {
        byte abyte0[] = new byte[5];

        DataInputStream inputstream = null;
        try
        {
            inputstream = new DataInputStream(getClass().getResourceAsStream((new StringBuffer()).append("/").append(s).append(".dat").toString()));
            int k = j;
            int l = i;
            do
            {
                // k counts the images still to read and l is the next array slot.
                if(k <= 0)
                {
                    break;
                }

                // Each entry starts with a five-byte ASCII decimal length, for example "01234" for
                // 1234 bytes, followed by that many bytes of image data.
                inputstream.readFully(abyte0);
                int i1 = Integer.parseInt(new String(abyte0));
                byte abyte1[] = new byte[i1];
                inputstream.readFully(abyte1);
                aimage[l] = Image.createImage(abyte1, 0, i1);
                // Between images this blocks while screen.paused is true, polling every 500.
                for(; screen.paused; screen.sleep(500));
                k--;
                l++;
            }
            while(true);
        }
        catch(Exception exception)
        {
        }
        // The stream is null if the resource was missing; the close error is then ignored.
        try
        {
            inputstream.close();
        }
        catch(Exception exception) { }
    }

    public void prepareHelp()
    {
        // Wraps help text 92 to 94 pixels and pages it five lines at a time; 12 lines give
        // helpLastPage (12-1)/5 = 2, that is, pages 0 to 2.
        helpLines = wrapText(GameScreen.textFont, texts[92], 94);
        helpLineCount = helpLines.length;
        helpLastPage = (helpLineCount - 1) / 5;
        // The source text is released after wrapping, so a second call before the language is
        // reloaded would pass null to wrapText.
        texts[92] = null;
    }

    /**
     * Splits a text into lines no wider than the given width. '&amp;' forces a line break,
     * '~' is a possible break point that is removed from the line.
     */
    public String[] wrapText(Font font, String s, int i)
    {
        lastLineIndex = 0;
        int length = s.length();
        // Starts with three slots per estimated line, at least 10; a text 470 pixels wide at width
        // 94 gives 470/94*3 = 15 slots.
        int capacity = font.stringWidth(s) / i * 3;
        if(capacity < 10)
        {
            capacity = 10;
        }
        String as[] = new String[capacity];
        boolean lineBreak = false;
        int count = 0;
        int start = 0;
        int end = 0;
        int next = 0;
        // amp holds the next forced break, or length when there is none, so the comparisons below
        // need no -1 checks.
        int amp = s.indexOf('&');
        if(-1 == amp)
        {
            amp = length;
        }
        do
        {
            // end moves to the next break candidate: the nearer of the next space and the next
            // '~', or the end of the text.
            int tilde = s.indexOf("~", end + 1);
            end = s.indexOf(' ', end + 1);
            if(-1 == end)
            {
                end = length;
            }
            if(tilde != -1 && tilde < end)
            {
                end = tilde;
            }
            if(-1 != end)
            {
                // next is the candidate after end, also stopping at a pending '&', so the fit test
                // measures the line as if the following word were added.
                int nextTilde = s.indexOf("~", end + 1);
                next = s.indexOf(' ', end + 1);
                if(-1 == next)
                {
                    next = length;
                }
                if(nextTilde != -1 && nextTilde < next)
                {
                    next = nextTilde;
                }
                int nextAmp;
                if(amp != length && (nextAmp = s.indexOf('&', end + 1)) < next)
                {
                    next = nextAmp;
                }
            }
            // A '&' at or before end forces a break there, and amp moves on to the following '&'.
            if(amp <= end)
            {
                lineBreak = true;
                end = amp;
                amp = s.indexOf('&', amp + 1);
                if(-1 == amp)
                {
                    amp = length;
                }
            }
            // A line is emitted when a break is forced or when adding the next word would exceed
            // width i; otherwise the loop extends the current line by one word.
            if(lineBreak || i < font.substringWidth(s, start, next - start))
            {
                lineBreak = false;
                // A single word wider than the line is cut: characters come off its end until the
                // piece is at most i - 10 pixels wide, and the next line starts at the first
                // character removed.
                if(i < font.substringWidth(s, start, end - start))
                {
                    do
                    {
                        end--;
                    }
                    while(i - 10 < font.substringWidth(s, start, end - start));
                    as[count] = s.substring(start, end);
                    end--;
                }
                else
                {
                    // The line runs up to the break point; only its first '~' (character 126) is
                    // removed.
                    as[count] = s.substring(start, end);
                    int l2;
                    if((l2 = as[count].indexOf(126)) != -1)
                    {
                        as[count] = (new StringBuffer()).append(as[count].substring(0, l2)).append(as[count].substring(l2 + 1)).toString();
                    }
                }
                lastLineIndex = count++;
                // When the array is full it is doubled with the stored lines kept, for example 10
                // slots grow to 20.
                if(count >= capacity)
                {
                    String as1[] = new String[capacity];
                    System.arraycopy(as, 0, as1, 0, capacity);
                    capacity <<= 1;
                    as = new String[capacity];
                    System.arraycopy(as1, 0, as, 0, as1.length);
                }
                // Skips the separator at end (space, '~' or '&') so the next line starts after it.
                end++;
                start = end;
            }
        }
        while(end < length);
        // Returns an array trimmed to exactly count lines.
        String as2[] = new String[count];
        System.arraycopy(as, 0, as2, 0, count);
        return as2;
    }

    public void paintLoading(Graphics g)
    {
        int i = 98;
        // The fill is proportional to loadStep over 29 steps and clamped to the 98-pixel track;
        // step 12 gives 12*98/29 = 40 pixels, and during loadGame loadStep is past 29, so the bar
        // shows full.
        int k = loadStep * 98 / 29;
        if(k > 98)
        {
            k = i;
        }
        // paintCaption uses only the text and the last colour here; with i 128 and j 45 the
        // caption lands at y 90.
        paintCaption(g, 128, 45, (new StringBuffer()).append(texts[38]).append("...").toString(), 0xffffff, 0xc0c0c0, 0, 0xffffff, 0x404040);
        // Centres the track at x = 64 - 49 = 15, with a one-pixel dark border drawn behind it.
        int i1 = 0 + (64 - i / 2);
        int j1 = 111;
        int k1 = 9;
        g.setColor(0x404040);
        g.fillRect(i1 - 1, j1 - 1, i + 2, k1 + 2);
        g.setColor(0xffffff);
        g.fillRect(i1, j1, i, k1);
        g.setColor(0xff0000);
        g.fillRect(i1, j1, k, k1);
    }

    public void clear(Graphics g, int i)
    {
        // Fills the whole 128 by 128 screen with colour i.
        g.setColor(i);
        g.fillRect(0, 0, 128, 128);
    }

    public void paintBackground(Graphics g)
    {
        // Fills the screen, paints an 18-pixel band at the top and tiles image 5 eight times at
        // 16-pixel steps along y 18. It then draws images 7, 9, 10 and 8 across the top; anchor 20
        // is TOP|LEFT.
        clear(g, 0xd4b775);
        g.setColor(0x52c8ff);
        g.fillRect(0, 0, 128, 18);
        for(int i = 0; i < 8; i++)
        {
            g.drawImage(images[5], i * 16, 18, 20);
        }

        g.drawImage(images[7], 0, 0, 20);
        g.drawImage(images[9], 50, 5, 20);
        g.drawImage(images[10], 76, 5, 20);
        g.drawImage(images[8], 112, 0, 20);
    }

    public void paintSplash(Graphics g)
    {
        try
        {
            paintBackground(g);
            // Anchor 3 (HCENTER|VCENTER) centres image 2 on the screen; drawing errors, such as an
            // image not loaded yet, are ignored.
            g.drawImage(images[2], 64, 64, 3);
        }
        catch(Exception exception) { }
    }

    public void keyPressed(int i)
    {
        switch(i)
        {
            // Both keys set GameScreen.settings[0], the value the sound list in state 2 later
            // edits: -7 stores 1 and -6 stores 0. Either key then enters state 3 and bar mode 1.
            case -7:
                GameScreen.settings[0] = 1;
                setState(3);
                setMode(1);
                break;

            case -6:
                GameScreen.settings[0] = 0;
                setState(3);
                setMode(1);
                break;
        }
    }

    public void paintTitle(Graphics g)
    {
        paintBackground(g);
        g.drawImage(images[0], 2, 32, 20);
        // Anchor 17 is TOP|HCENTER; image 1 sits four of its own heights above the bottom edge.
        g.drawImage(images[1], 64, 128 - 4 * images[1].getHeight(), 17);
        screen.drawText(1, 69, 111, 17, 0xb, g);
        paintBar(g);
    }

    public void imCancelar(int i)
    {
        // The argument is not used; bar mode 2 sets riseMode and loads bar sprites 3 and 4.
        setMode(2);
    }

    public void select(int i)
    {
        // Keeps a six-row window around the cursor; with eight items, select(5) first gives rows 3
        // to 9, then clamps to firstVisible 2 and lastVisible 8, and select(2) shows rows 0 to 5.
        selection = i;
        // Lists of six or fewer rows show every row.
        if(items.length <= 6)
        {
            firstVisible = 0;
            lastVisible = items.length;
            return;
        }
        if(selection > 3)
        {
            firstVisible = selection - 2;
            lastVisible = firstVisible + 6;
            if(lastVisible > items.length)
            {
                lastVisible = items.length;
                firstVisible = lastVisible - 6;
            }
        }
        else
        {
            firstVisible = 0;
            lastVisible = firstVisible + 6;
        }
    }

    public void paintMenu(Graphics g)
    {
        paintBackground(g);
        // State 2 is the list built from soundItems, which gets header text 5.
        if(screen.state == 2)
        {
            screen.drawText(5, 64, 32, 17, 0xb, g);
        }
        int i = 15;
        int j;
        // Rows are 15 pixels apart, and the block of at most six rows is centred in the 103 pixels
        // below y 25; six rows start at 25 + (103-90)/2 = 31.
        if(items.length > 6)
        {
            j = 25 + (103 - 6 * i) / 2;
        }
        else
        {
            j = 25 + (103 - items.length * i) / 2;
        }
        int k = j;
        for(int l = firstVisible; l < lastVisible; l++)
        {
            screen.drawText(items[l], 64, j, 17, 0xb, g);
            j += i;
        }

        // The cursor image sits left of the centred label, sized at 7 pixels per encoded
        // character; its y is selection rows below the first drawn row.
        g.drawImage(images[6], (64 - images[6].getWidth()) - (7 * encodedTexts[items[selection]].length) / 2, k + selection * i, 17);
        // The confirmation overlay reuses panel images 12, 13 and 14 and prints texts 22 and 23;
        // confirmQuit prints 20 and 21 instead.
        if(confirmExit)
        {
            g.drawImage(images[14], 64, 114, 17);
            g.drawImage(images[13], 64, 101, 17);
            g.drawImage(images[12], 64, 85, 17);
            g.setColor(0x5c4f32);
            g.setFont(GameScreen.menuFont);
            screen.drawFontText(22, 64, 96, 17, g);
            screen.drawFontText(23, 64, 108, 17, g);
        }
        if(confirmQuit)
        {
            g.drawImage(images[14], 64, 114, 17);
            g.drawImage(images[13], 64, 101, 17);
            g.drawImage(images[12], 64, 85, 17);
            g.setColor(0x5c4f32);
            g.setFont(GameScreen.menuFont);
            screen.drawFontText(20, 64, 96, 17, g);
            screen.drawFontText(21, 64, 108, 17, g);
        }
        paintBar(g);
    }

    /**
     * Key press in the main menu, the in-game menu and the sound options.
     * mapKey returns 1 for up, 6 for down and 8 for OK.
     */
    public void keyPressedMenu(int i)
    {
        switch(i)
        {
            // Key -7 closes an open confirmation and frees its sprites 12 to 14. Otherwise it
            // resumes the game, or, when screen.screenX is 0, becomes key 53 and is handled below.
            case -7:
                if(!confirmExit && !confirmQuit)
                {
                    if(screen.screenX == 0)
                    {
                        i = 53;
                        break;
                    }
                    resumeGame();
                    return;
                }
                screen.freeSprites(12, 14);
                confirmExit = false;
                confirmQuit = false;
                screen.setSoftKeys(screen.state);
                return;

            // Key -6 confirms an open dialog by running the same action a second time, which now
            // sees the flag set and completes.
            case -6:
                if(confirmExit)
                {
                    mainMenuAction();
                    return;
                }
                if(confirmQuit)
                {
                    gameMenuAction();
                    return;
                }
                if(screen.screenX != 0)
                {
                    i = 53;
                }
                break;

            default:
                break;
        }
        // While a confirmation is shown, all other keys are ignored.
        if(confirmExit || confirmQuit)
        {
            return;
        }
        switch(screen.mapKey(i))
        {
            case 1:
                // Up wraps around, since adding length - 1 modulo length steps back one; in a
                // six-row list 0 becomes 5.
                selection = (selection + (items.length - 1)) % items.length;
                if(items.length > 6)
                {
                    // Wrapping to the last row moves the window to the bottom; reaching the top
                    // visible row scrolls the window up by one.
                    if(selection == items.length - 1)
                    {
                        lastVisible = items.length;
                        firstVisible = lastVisible - 6;
                        return;
                    }
                    if(firstVisible > 0 && selection - firstVisible == 0)
                    {
                        firstVisible--;
                        lastVisible = firstVisible + 6;
                        return;
                    }
                }
                break;

            case 6:
                // Down wraps from the last row to 0 and resets the window to the top; reaching the
                // last visible row while more rows follow scrolls the window down by one.
                selection = (selection + 1) % items.length;
                if(items.length > 6)
                {
                    if(selection == 0)
                    {
                        firstVisible = 0;
                        lastVisible = 6;
                        return;
                    }
                    if(lastVisible < items.length && lastVisible - selection <= 1)
                    {
                        firstVisible++;
                        lastVisible = firstVisible + 6;
                        return;
                    }
                }
                break;

            case 8:
                switch(screen.state)
                {
                    case 0:
                        mainMenuAction();
                        return;

                    case 1:
                        gameMenuAction();
                        return;

                    case 2:
                        // The sound row index is stored directly in settings[0]; only a real
                        // change sets settingsChanged.
                        if(GameScreen.settings[0] != (byte)selection)
                        {
                            GameScreen.settings[0] = (byte)selection;
                            settingsChanged = true;
                        }
                        // From the main menu the sound list returns through bar mode 5; inside a
                        // game it returns to the in-game menu, state 1.
                        if(!inGame)
                        {
                            setMode(5);
                            return;
                        }
                        setState(1);
                        break;
                }
                break;
        }
    }

    private void mainMenuAction()
    {
        switch(selection)
        {
            // Rows 0 to 4 all switch the bar to mode 3, leaving selection as it is.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                setMode(3);
                return;
            // Exit needs two presses: the first shows the overlay and loads its sprites, the
            // second clears screen.running.
            case 5:
                if(confirmExit)
                {
                    screen.running = false;
                    return;
                }
                else
                {
                    confirmExit = true;
                    screen.loadInitialSprites(12, 14);
                    screen.setSoftKeys(screen.state);
                    break;
                }
            default:
                break;
        }
    }

    public void paintSubMenu(Graphics g)
    {
        paintBackground(g);
        // Same layout as paintMenu but with 12-pixel rows, plus header text 29 two rows above;
        // three rows start at 25 + (103-36)/2 = 58, with the header at 34.
        int j = 12;
        int k;
        if(items.length > 6)
        {
            k = 25 + (103 - 6 * j) / 2;
        }
        else
        {
            k = 25 + (103 - items.length * j) / 2;
        }
        int l = k;
        screen.drawText(29, 64, k - 2 * j, 17, 0xb, g);
        for(int i1 = firstVisible; i1 < lastVisible; i1++)
        {
            screen.drawText(items[i1], 64, k, 17, 0xb, g);
            k += j;
        }

        g.drawImage(images[6], (64 - images[6].getWidth()) - (7 * encodedTexts[items[selection]].length) / 2, l + selection * j, 17);
        paintBar(g);
    }

    public void subMenuKeyPressed(int i)
    {
        // Serves the game-mode list (state 8) and the speed list (state 9). Key -6 acts as key 53.
        // Key -7 goes back, from the mode list through bar mode 8 and from the speed list to the
        // mode list, and is still passed to mapKey afterwards.
        if(i == -6)
        {
            i = 53;
        }
        else
        if(i == -7)
        {
            if(screen.state == 8)
            {
                setMode(8);
            }
            else
            {
                setState(8);
            }
        }
        switch(screen.mapKey(i))
        {
            case 1:
                selection = (selection + (items.length - 1)) % items.length;
                if(items.length > 6)
                {
                    if(selection == items.length - 1)
                    {
                        lastVisible = items.length;
                        firstVisible = lastVisible - 6;
                        return;
                    }
                    if(firstVisible > 0 && selection - firstVisible == 0)
                    {
                        firstVisible--;
                        lastVisible = firstVisible + 6;
                        return;
                    }
                }
                break;

            case 6:
                selection = (selection + 1) % items.length;
                if(items.length > 6)
                {
                    if(selection == 0)
                    {
                        firstVisible = 0;
                        lastVisible = 6;
                        return;
                    }
                    if(lastVisible < items.length && lastVisible - selection <= 1)
                    {
                        firstVisible++;
                        lastVisible = firstVisible + 6;
                        return;
                    }
                }
                break;

            case 8:
                // OK on the mode list stores the mode from the row and opens the speed list.
                if(screen.state == 8)
                {
                    applyGameMode();
                    setState(9);
                    return;
                }
                // OK on the speed list stores the speed. Mode 2 then opens the coin toss, state
                // 10; mode 0 sets up a game in state 14 and any other mode in state 13, each
                // followed by setMenuMode(1).
                applySpeed();
                if(screen.gameMode == 2)
                {
                    setState(10);
                    return;
                }
                if(screen.gameMode == 0)
                {
                    setupGame();
                    setState(14);
                    screen.setMenuMode(1);
                    return;
                }
                setupGame();
                setState(13);
                screen.setMenuMode(1);
                break;
        }
    }

    public void applyGameMode()
    {
        // The row index becomes gameMode directly; rows outside 0 to 2 leave it unchanged.
        switch(selection)
        {
            case 0:
                screen.gameMode = 0;
                return;

            case 1:
                screen.gameMode = 1;
                return;

            case 2:
                screen.gameMode = 2;
                break;
        }
    }

    public void applySpeed()
    {
        // Rows 0, 1 and 2 give speed 18, 30 and 60, which setupGame maps to speed levels 3, 5 and
        // 10.
        switch(selection)
        {
            case 0:
                screen.speed = 18;
                return;

            case 1:
                screen.speed = 30;
                return;

            case 2:
                screen.speed = 60;
                break;
        }
    }

    public void paintCoinToss(Graphics g)
    {
        paintBackground(g);
        int j = 12;
        int k;
        if(items.length > 6)
        {
            k = 25 + (103 - 6 * j) / 2;
        }
        else
        {
            k = 25 + (103 - items.length * j) / 2;
        }
        // Image 17 heads the screen, then come the two side arrows; the arrow for the current
        // choice blinks by being drawn only on even blinkCounter values.
        g.drawImage(images[17], 64, k, 17);
        k += j;
        if(selection == 0)
        {
            if(screen.blinkCounter % 2 == 0)
            {
                screen.drawTextString("<", 36, k, 17, 0xb, g);
            }
            screen.drawTextString(">", 92, k, 17, 0xb, g);
        }
        else
        {
            screen.drawTextString("<", 36, k, 17, 0xb, g);
            if(screen.blinkCounter % 2 == 0)
            {
                screen.drawTextString(">", 92, k, 17, 0xb, g);
            }
        }
        // Draws one 18-pixel-high slice of image 26 starting at barSegments[selIndex]; below index
        // 6 the width is the gap to the next offset, from 6 on it is the next offset itself.
        if(screen.barActive)
        {
            if(screen.selIndex < 6)
            {
                screen.drawRegion(g, 51, screen.barY, images[26], screen.barSegments[screen.selIndex], 0, screen.barSegments[screen.selIndex + 1] - screen.barSegments[screen.selIndex], 18);
            }
            else
            {
                screen.drawRegion(g, 51, screen.barY, images[26], screen.barSegments[screen.selIndex], 0, screen.barSegments[screen.selIndex + 1], 18);
            }
        }
        else
        {
            // Before the toss the bar sits at row k, and that row is kept so that state 11 starts
            // its animation from it.
            screen.barDefaultY = k;
            screen.drawRegion(g, 51, k, images[26], screen.barSegments[screen.selIndex], 0, screen.barSegments[screen.selIndex + 1] - screen.barSegments[screen.selIndex], 18);
        }
        k += images[26].getHeight();
        // Images 18 and 19 are placed a cursor width plus 12 pixels either side of the centre.
        g.drawImage(images[18], (64 - images[6].getWidth()) - 12, k, 17);
        g.drawImage(images[19], 64 + images[6].getWidth() + 12, k, 17);
        paintBar(g);
    }

    public void coinTossKeyPressed(int i)
    {
        // Key -6 acts as key 53 and key -7 returns to the speed list, still passing through
        // mapKey. Direction 2 picks side 0 and 5 picks side 1, matching the arrows drawn; 1 and 6
        // are ignored.
        if(i == -6)
        {
            i = 53;
        }
        else
        if(i == -7)
        {
            setState(9);
        }
        switch(screen.mapKey(i))
        {
            case 1:
            case 6:
                break;

            case 2:
                selection = 0;
                break;

            case 5:
                selection = 1;
                break;

            case 8:
                tossCoin();
                break;
        }
    }

    private void tossCoin()
    {
        // State 11 draws the coin side and starts the bar animation.
        setState(11);
    }

    public void paintCoinResult(Graphics g)
    {
        paintBackground(g);
        int j = 12;
        int k;
        if(items.length > 6)
        {
            k = 25 + (103 - 6 * j) / 2;
        }
        else
        {
            k = 25 + (103 - items.length * j) / 2;
        }
        // Image 24 or 25 above the heading shows whether the guess checked on entering state 12
        // matched the coin.
        if(screen.guessedRight)
        {
            g.drawImage(images[24], 64, k - images[24].getHeight(), 17);
        }
        else
        {
            g.drawImage(images[25], 64, k - images[25].getHeight(), 17);
        }
        g.drawImage(images[17], 64, k, 17);
        k += j;
        if(selection == 0)
        {
            if(screen.blinkCounter % 2 == 0)
            {
                screen.drawTextString("<", 36, k, 17, 0xb, g);
            }
            screen.drawTextString(">", 92, k, 17, 0xb, g);
        }
        else
        {
            screen.drawTextString("<", 36, k, 17, 0xb, g);
            if(screen.blinkCounter % 2 == 0)
            {
                screen.drawTextString(">", 92, k, 17, 0xb, g);
            }
        }
        if(screen.barActive)
        {
            if(screen.selIndex < 6)
            {
                screen.drawRegion(g, 51, k, images[26], screen.barSegments[screen.selIndex], 0, screen.barSegments[screen.selIndex + 1] - screen.barSegments[screen.selIndex], 18);
            }
            else
            {
                screen.drawRegion(g, 51, k, images[26], screen.barSegments[screen.selIndex], 0, screen.barSegments[screen.selIndex + 1], 18);
            }
        }
        k += images[26].getHeight();
        k -= 10;
        // A plate on each side carries a centred arrow (anchor 3); image 23 marks the plate
        // matching selection, which startChosenGame turns into state 14 or 13.
        g.drawImage(images[22], (64 - images[22].getWidth()) - 12, k, 17);
        g.drawImage(images[21], (64 - images[22].getWidth()) - 12, k + images[22].getHeight() / 2, 3);
        g.drawImage(images[22], 64 + images[22].getWidth() + 12, k, 17);
        g.drawImage(images[20], 64 + images[22].getWidth() + 12, k + images[22].getHeight() / 2, 3);
        if(selection == 0)
        {
            g.drawImage(images[23], (64 - images[22].getWidth()) - 12, k, 17);
        }
        else
        {
            g.drawImage(images[23], 64 + images[22].getWidth() + 12, k, 17);
        }
    }

    public void coinResultKeyPressed(int i)
    {
        // Key -6 acts as key 53; left and right pick the side and OK starts the game.
        if(i == -6)
        {
            i = 53;
        }
        switch(screen.mapKey(i))
        {
            case 1:
            case 6:
                break;

            case 2:
                selection = 0;
                break;

            case 5:
                selection = 1;
                break;

            case 8:
                startChosenGame();
                break;
        }
    }

    public void startChosenGame()
    {
        // Side 0 leads to state 14 and side 1 to state 13, both after setupGame prepares the
        // round.
        if(selection == 0)
        {
            setupGame();
            setState(14);
            screen.setMenuMode(1);
            return;
        }
        else
        {
            setupGame();
            setState(13);
            screen.setMenuMode(1);
            return;
        }
    }

    public void paintHelp(Graphics g)
    {
        try
        {
            paintBackground(g);
            paintBar(g);
            paintPanel(g);
            int j = helpPage * 5;
            int k = j + 5 < helpLineCount ? j + 5 : helpLineCount;
            int l = 16;
            int i1 = (64 - images[13].getWidth() / 2) + 5;
            l += 12;
            g.setColor(0xff0000);
            g.setFont(GameScreen.menuFont);
            // Title text 14 in red at y 25, then lines from y 37 at 12-pixel spacing, where j1 % 5
            // is the row within the page.
            screen.drawFontText(14, 64, l - 3, 17, g);
            g.setColor(0x5c4f32);
            g.setFont(GameScreen.menuFont);
            l += 9;
            for(int j1 = j; j1 < k; j1++)
            {
                g.drawString(helpLines[j1], i1, l + (j1 % 5) * 12, 20);
            }

            int upColor;
            int downColor;
            // Each arrow is red when paging that way is possible and grey otherwise; a single page
            // greys both.
            if(helpPage == 0)
            {
                upColor = 0x828282;
                downColor = helpPage < helpLastPage ? 0xff0000 : 0x828282;
            }
            else
            if(helpPage < helpLastPage)
            {
                upColor = 0xff0000;
                downColor = 0xff0000;
            }
            else
            {
                upColor = 0xff0000;
                downColor = 0x828282;
            }
            // Direction codes 1 and 6 draw the up and down triangles.
            paintArrow(g, 64, 19, 1, upColor);
            paintArrow(g, 64, 95, 6, downColor);
        }
        catch(Exception exception) { }
    }

    public void helpKeyPressed(int i)
    {
        // -7 acts as key 53; up and down page within 0 to helpLastPage, and OK leaves help to bar
        // mode 4, or to the in-game menu when inGame is set.
        if(i == -7)
        {
            i = 53;
        }
        switch(screen.mapKey(i))
        {
            case 1:
                if(helpPage > 0)
                {
                    helpPage--;
                }
                break;

            case 6:
                if(helpPage < helpLastPage)
                {
                    helpPage++;
                }
                break;

            case 8:
                if(!inGame)
                {
                    setMode(4);
                }
                else
                {
                    setState(1);
                }
                break;
        }
    }

    public void insertScore(int player, int score)
    {
        int pos;
        // Finds the first slot the new score strictly beats, so ties rank below earlier entries;
        // with 50, 40, 30, 20, 10, a score of 35 lands at 2 and 10 drops off.
        for(pos = 0; pos < 5; pos++)
        {
            if(score > screen.scores[pos])
            {
                break;
            }
        }

        // A score not above any of the five is discarded without saving.
        if(pos == 5)
        {
            return;
        }
        // Shifts lower entries down one slot, overwriting the last.
        for(int q = 4; q > pos; q--)
        {
            screen.scoreNames[q] = screen.scoreNames[q - 1];
            screen.scores[q] = screen.scores[q - 1];
        }

        // Player code 18 is stored as "AI " and 17 as "You", both three characters.
        if(player == 18)
        {
            screen.scoreNames[pos] = "AI ";
            screen.scores[pos] = score;
        }
        else if(player == 17)
        {
            screen.scoreNames[pos] = "You";
            screen.scores[pos] = score;
        }
        saveScores();
    }

    public void drawScreen6(Graphics g)
    {
        try
        {
            paintBackground(g);
            paintBar(g);
            paintPanel(g);
            // Score table drawn on the panel: text 6 as title, then five name and value rows 12
            // pixels apart from y 35; drawing errors are ignored.
            int j = 19;
            int k = (64 - images[13].getWidth() / 2) + 10;
            g.setColor(0xff0000);
            g.setFont(GameScreen.menuFont);
            screen.drawFontText(6, 64, 19, 17, g);
            j += 16;
            g.setColor(0x5c4f32);
            g.setFont(GameScreen.menuFont);
            for(int l = 0; l < 5; l++)
            {
                g.drawString(screen.scoreNames[l], k, j, 20);
                g.drawString((new StringBuffer()).append(" :    ").append(screen.scores[l]).toString(), k + 30, j, 20);
                j += 12;
            }

        }
        catch(Exception exception)
        {
        }
    }

    public void scoresKeyPressed(int i)
    {
        // -7 or OK returns to bar mode 6, or to the in-game menu when inGame is set.
        if(i == -7 || screen.mapKey(i) == 8)
        {
            if(!inGame)
            {
                setMode(6);
            }
            else
            {
                setState(1);
            }
        }
    }

    public void drawScreen7(Graphics g)
    {
        paintBackground(g);
        int j = 22;
        // Heading text 7, then image 16, then the midlet's version string below it.
        screen.drawText(7, 64, 22, 17, 0xb, g);
        j += 16 + 1;
        g.drawImage(images[16], 64, j, 17);
        j += 14;
        String s = (new StringBuffer()).append(": ").append(midlet.version).toString();
        g.setFont(GameScreen.textFont);
        g.setColor(0x75643f);
        g.drawString(s, 90, j, 17);
        paintBar(g);
    }

    public void aboutKeyPressed(int i)
    {
        // -7 or OK returns to bar mode 7, or to the in-game menu when inGame is set.
        if(i == -7 || screen.mapKey(i) == 8)
        {
            if(!inGame)
            {
                setMode(7);
            }
            else
            {
                setState(1);
            }
        }
    }

    private void gameMenuAction()
    {
        switch(selection)
        {
            // Row 0 resumes the game. It restores the state kept in nextState and the frame delay
            // kept in savedState (state 16 stores it there), frees menu sprites 5 to 11, and
            // reloads sprites 27 to 35 when the restored state is 13 or 14.
            case 0:
                screen.prevState = screen.lastState;
                screen.state = screen.nextState;
                screen.setSoftKeys(screen.state);
                screen.frameDelay = screen.savedState;
                savedSelection = 0;
                screen.freeSprites(5, 11);
                if(screen.state == 14 || screen.state == 13)
                {
                    screen.loadIngameSprites(27, 35);
                }
                break;

            // Rows 1 to 4 open states 5, 2, 4 and 6.
            case 1:
                setState(5);
                return;

            case 2:
                setState(2);
                return;

            case 3:
                setState(4);
                return;

            case 4:
                setState(6);
                return;

            // Quitting needs two presses. The second frees the overlay, releases sprites 27 to 74
            // and sound data 0 to 10, reloads menu sprites 3 to 11 and returns to state 0.
            case 5:
                if(!confirmQuit)
                {
                    confirmQuit = true;
                    screen.loadInitialSprites(12, 14);
                    screen.setSoftKeys(screen.state);
                    return;
                }
                confirmQuit = false;
                screen.freeSprites(12, 14);
                screen.releaseSprites(27, 74);
                screen.releaseSoundData(0, 10);
                screen.loadInitialSprites(3, 11);
                setState(0);
                screen.setMenuMode(0);
                break;
        }
    }

    public void resumeGame()
    {
        // Does the same restore as row 0 of gameMenuAction, but only while state 1 is showing; in
        // any other state it does nothing.
        switch(screen.state)
        {
            case 1:
                screen.prevState = screen.lastState;
                screen.state = screen.nextState;
                screen.setSoftKeys(screen.state);
                screen.frameDelay = screen.savedState;
                savedSelection = 0;
                screen.freeSprites(5, 11);
                if(screen.state == 14 || screen.state == 13)
                {
                    screen.loadIngameSprites(27, 35);
                }
                break;
        }
    }

    public void paintPanel(Graphics g)
    {
        g.drawImage(images[12], 64, 7, 17);
        int i;
        // Stacks six 13-pixel middle pieces from y 23; after the loop i is 6, so the bottom piece
        // lands at y 101 and the optional marker is centred near y 115.
        for(i = 0; i <= 5; i++)
        {
            g.drawImage(images[13], 64, 23 + i * 13, 17);
        }

        if(screen.showMarker)
        {
            g.drawImage(images[15], 64, 23 + i * 13 + 14 - images[15].getHeight() / 2, 17);
        }
        g.drawImage(images[14], 64, 23 + i * 13, 17);
    }

    public void setupGame()
    {
        screen.roundSpeed = screen.speed;
        // Speeds 18, 30 and 60 map to levels 3, 5 and 10; any other speed leaves speedLevel
        // unchanged.
        if(screen.speed == 18)
        {
            screen.speedLevel = 3;
        }
        else if(screen.speed == 30)
        {
            screen.speedLevel = 5;
        }
        else if(screen.speed == 60)
        {
            screen.speedLevel = 10;
        }
        int i = 0;
        // Modes 0 and 1 reset the score and set a random target; mode 2 makes the current score
        // the target instead, and entering state 10 sets that score to 9999.
        if(screen.gameMode != 0 && screen.gameMode != 1)
        {
            if(screen.gameMode == 2)
            {
                int j = screen.score;
                screen.score = 0;
                screen.targetScore = j;
            }
        }
        else
        {
            screen.score = 0;
            // draw until the value is at least 10
            for(; i < 10; i = random(15)) { }
            // random(15) is 0 to 14, so i ends in 10 to 14; with speed 30 the target is i*5, so 12
            // gives 60.
            screen.targetScore = i * (screen.speed / 6);
        }
        screen.columns = 4;
        screen.rows = 5;
        screen.level = 5;
        // With level 5 and 5 rows the step index is 5/2*10 + 5 = 25.
        screen.levelStep = GameScreen.stepTable[screen.level / 2 * 10 + screen.rows];
        screen.levelDelay = GameScreen.delayTable[screen.level];
    }

    public void resetGame()
    {
        // Same speed mapping and board values as setupGame, but this only zeroes the score and
        // keeps targetScore.
        screen.roundSpeed = screen.speed;
        if(screen.speed == 18)
        {
            screen.speedLevel = 3;
        }
        else if(screen.speed == 30)
        {
            screen.speedLevel = 5;
        }
        else if(screen.speed == 60)
        {
            screen.speedLevel = 10;
        }
        screen.score = 0;
        screen.columns = 4;
        screen.rows = 5;
        screen.level = 5;
        screen.levelStep = GameScreen.stepTable[screen.level / 2 * 10 + screen.rows];
        screen.levelDelay = GameScreen.delayTable[screen.level];
    }

    public void maxScore()
    {
        // Same score and target pair that entering state 10 sets.
        screen.score = 9999;
        screen.targetScore = 9999;
    }

    private void paintBar(Graphics g)
    {
        // Mode 0 hides the bar; modes 1 to 8 draw it rising or falling by riseMode, and other
        // modes draw nothing.
        switch(screen.mode)
        {
            case 0:
                return;

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if(screen.riseMode)
                {
                    paintBarRising(g);
                    return;
                }
                paintBarFalling(g);
                break;

            default:
                break;
        }
    }

    private void paintBarRising(Graphics g)
    {
        g.setColor(0x36cecf);
        // Fills riseHeight one-pixel lines up from the bottom edge, then sets image 3 on top of
        // the filled area.
        for(int i = 0; i < screen.riseHeight; i++)
        {
            g.drawLine(0, 128 - i, 127, 128 - i);
        }

        g.drawImage(images[3], 0, 128 - images[3].getHeight() + 1 - screen.riseHeight, 20);
    }

    private void paintBarFalling(Graphics g)
    {
        g.setColor(0x36cecf);
        for(int i = screen.riseHeight; i >= 0; i--)
        {
            g.drawLine(0, 128 - i, 127, 128 - i);
        }

        // Image 4 rides riseOffset pixels above image 3 and is positioned using image 3's height.
        g.drawImage(images[4], 0, 128 - images[3].getHeight() + 1 - screen.riseHeight - screen.riseOffset, 20);
        g.drawImage(images[3], 0, 128 - images[3].getHeight() + 1 - screen.riseHeight, 20);
    }

    public void paintArrow(Graphics g, int i, int j, int k, int l)
    {
        g.setColor(l);
        // Draws a four-line triangle with an 8-pixel base; the direction codes match mapKey: 1 up,
        // 6 down, 5 right, 2 left. Any other code only sets the colour.
        switch(k)
        {
            case 1:
                g.drawLine(i + 0, j + 3, i + 7, j + 3);
                g.drawLine(i + 1, j + 2, i + 6, j + 2);
                g.drawLine(i + 2, j + 1, i + 5, j + 1);
                g.drawLine(i + 3, j + 0, i + 4, j + 0);
                break;

            case 6:
                g.drawLine(i + 0, j + 0, i + 7, j + 0);
                g.drawLine(i + 1, j + 1, i + 6, j + 1);
                g.drawLine(i + 2, j + 2, i + 5, j + 2);
                g.drawLine(i + 3, j + 3, i + 4, j + 3);
                break;

            case 5:
                g.drawLine(i + 0, j + 0, i + 0, j + 7);
                g.drawLine(i + 1, j + 1, i + 1, j + 6);
                g.drawLine(i + 2, j + 2, i + 2, j + 5);
                g.drawLine(i + 3, j + 3, i + 3, j + 4);
                break;

            case 2:
                g.drawLine(i + 3, j + 0, i + 3, j + 7);
                g.drawLine(i + 2, j + 1, i + 2, j + 6);
                g.drawLine(i + 1, j + 2, i + 1, j + 5);
                g.drawLine(i + 0, j + 3, i + 0, j + 4);
                break;
        }
    }

    /**
     * Draws a text split at '&amp;' line by line, skipping lines outside the screen.
     */
    public void drawLines(Graphics g, String s, int i, int j, int k, int l)
    {
        int i1 = 0;
        int k1;
        do
        {
            // Each '&' ends a line and lines step l pixels down; lines with y outside 0 to 127 are
            // skipped but still advance y, so "AB&CD" at y 120 with step 16 draws only AB.
            k1 = s.indexOf("&", i1);
            if(j >= 0 && j < 128)
            {
                g.drawSubstring(s, i1, k1 == -1 ? s.length() - i1 : k1 - i1, i, j, k);
            }
            // After the last piece k1 is -1, so i1 becomes 0 and the loop condition ends it.
            i1 = k1 + 1;
            j += l;
        }
        while(-1 != k1);
    }

    public void paintSplashImage(Graphics g)
    {
        clear(g, 0xffffff);
        // Draws the first splash image centred, and only once it has been loaded.
        if(screen.splashImages != null && screen.splashImages[0] != null)
        {
            g.drawImage(screen.splashImages[0], 64, 64 - screen.splashImages[0].getHeight() / 2, 17);
        }
    }

    public void paintCaption(Graphics g, int i, int j, String s, int k, int l, int i1, int j1, int k1)
    {
        g.setColor(k1);
        g.setFont(GameScreen.titleFont);
        // Uses only i, j, s and k1: x is fixed at 14 and y is i - j + 7.
        drawLines(g, s, 14, i - j + 7, 20, 16);
    }

    public void startTimer()
    {
        startTime = System.currentTimeMillis();
    }

    public long elapsed()
    {
        // Milliseconds since the last startTimer call, read from the shared static startTime.
        return System.currentTimeMillis() - startTime;
    }

    public void setState(int newState)
    {
        // Leaving is reported to the screen except when the in-game menu, state 1, opens, so the
        // interrupted state's leave handling does not run.
        if(newState != 1)
        {
            screen.leaveState(screen.state, screen.stateInfo);
        }
        // prevState is updated before the per-state setup, and setSoftKeys and enterState run
        // last, after items and frameDelay are in place.
        screen.prevState = screen.state;
        screen.state = newState;
        switch(newState)
        {
            case 0:
                titleId = 13;
                items = mainItems;
                inGame = false;
                if(!keepMusic)
                {
                    midlet.sound.stop();
                }
                // States 0 and 1 restore the cursor that was saved when a submenu opened.
                selection = savedSelection;
                select(selection);
                screen.frameDelay = 125;
                break;

            case 1:
                titleId = 13;
                items = gameItems;
                midlet.sound.stop();
                selection = savedSelection;
                select(selection);
                break;

            case 2:
                titleId = 17;
                items = soundItems;
                savedSelection = selection;
                // The sound list opens with the cursor on the current setting.
                select(GameScreen.settings[0]);
                screen.frameDelay = 125;
                break;

            case 3:
                if(!keepMusic)
                {
                    midlet.sound.play(0, 30);
                }
                inGame = false;
                savedSelection = 0;
                screen.frameDelay = 125;
                break;

            case 4:
                savedSelection = selection;
                helpPage = 0;
                screen.frameDelay = 250;
                break;

            case 5:
                savedSelection = selection;
                screen.frameDelay = 250;
                break;

            case 6:
                savedSelection = selection;
                screen.frameDelay = 125;
                break;

            case 7:
                inGame = false;
                if(settingsChanged)
                {
                    settingsChanged = false;
                    // Entering state 7 applies a changed sound setting through scheduled change 1.
                    scheduleChange(1);
                }
                break;

            case 8:
                items = modeItems;
                if(!keepMusic)
                {
                    midlet.sound.stop();
                }
                savedSelection = selection;
                select(0);
                screen.frameDelay = 31;
                break;

            case 9:
                items = speedItems;
                select(0);
                screen.frameDelay = 31;
                break;

            case 10:
                // Coin toss setup: score and target both 9999, cursor on side 0.
                screen.score = 9999;
                screen.targetScore = 9999;
                screen.blinkCounter = 0;
                screen.selIndex = 0;
                select(0);
                screen.frameDelay = 31;
                break;

            case 11:
                // random(30) % 2 gives coin side 0 or 1; the bar animation starts at animStarts[0]
                // from the row kept in barDefaultY.
                screen.coinSide = random(30) % 2;
                screen.barActive = true;
                screen.blinkCounter = 12;
                screen.animIndex = 0;
                screen.selIndex = screen.animStarts[screen.animIndex];
                screen.barY = screen.barDefaultY;
                screen.animating = true;
                screen.animFinished = false;
                screen.frameDelay = 62;
                break;

            case 12:
                // The guess matches when selection equals coinSide; on a miss the AI choice is
                // drawn from 0 to 14 and its timer is reset.
                if(screen.coinSide == 1 && selection == 1)
                {
                    screen.guessedRight = true;
                }
                else if(screen.coinSide == 0 && selection == 0)
                {
                    screen.guessedRight = true;
                }
                else
                {
                    screen.guessedRight = false;
                    screen.aiChoice = (byte)random(15);
                    screen.aiTimer = 0;
                }
                select(0);
                screen.frameDelay = 250;
                break;

            case 13:
                inGame = true;
                savedSelection = 0;
                screen.frameDelay = 125;
                break;

            case 14:
                inGame = true;
                savedSelection = 0;
                screen.frameDelay = 125;
                break;

            case 15:
                savedSelection = 0;
                screen.frameDelay = 125;
                break;

            case 16:
                screen.countdown = 130;
                screen.countdownStep = 5;
                midlet.sound.stop();
                midlet.sound.play(4, 1);
                // Keeps the current frame delay in savedState; resuming from the in-game menu
                // copies it back.
                screen.savedState = screen.frameDelay;
                screen.frameDelay = 125;
                break;

            case 17:
                midlet.sound.play(3, 1);
                screen.frameDelay = 125;
                break;

            case 18:
                midlet.sound.play(2, 1);
                screen.frameDelay = 125;
                break;

            case 19:
                midlet.sound.play(2, 1);
                screen.frameDelay = 125;
                break;

            case 20:
                startTimer();
                screen.frameDelay = 125;
                break;

            case 21:
                screen.frameDelay = 125;
                break;

            case 23:
                screen.frameDelay = 125;
                break;

            case 24:
                screen.frameDelay = 125;
                break;

            default:
                break;
        }
        screen.setSoftKeys(newState);
        screen.enterState(newState, screen.stateInfo);
    }

    public void setMode(int newMode)
    {
        // lastMode decides the bar direction. Mode 3 sinks when coming from mode 2, modes 4 to 8
        // sink when coming from mode 3, and all of these rise when coming from mode 0. Other
        // origins keep riseMode and sinking as they were.
        screen.lastMode = screen.mode;
        screen.mode = newMode;
        switch(newMode)
        {
            // Mode 0 only frees bar sprites 3 and 4.
            case 0:
                screen.freeSprites(3, 4);
                break;

            case 1:
                screen.loadInitialSprites(3, 4);
                return;

            case 2:
                screen.riseMode = true;
                screen.sinking = false;
                screen.loadInitialSprites(3, 4);
                screen.frameDelay = 31;
                return;

            case 3:
                if(screen.lastMode == 2)
                {
                    screen.riseMode = false;
                    screen.sinking = true;
                }
                else if(screen.lastMode == 0)
                {
                    screen.riseMode = true;
                    screen.sinking = false;
                }
                screen.loadInitialSprites(3, 4);
                screen.frameDelay = 31;
                return;

            case 4:
            case 5:
            case 6:
            case 7:
                if(screen.lastMode == 3)
                {
                    screen.riseMode = false;
                    screen.sinking = true;
                }
                else if(screen.lastMode == 0)
                {
                    screen.riseMode = true;
                    screen.sinking = false;
                }
                screen.loadInitialSprites(3, 4);
                screen.frameDelay = 31;
                return;

            case 8:
                if(screen.lastMode == 3)
                {
                    screen.riseMode = false;
                    screen.sinking = true;
                }
                else if(screen.lastMode == 0)
                {
                    screen.riseMode = true;
                    screen.sinking = false;
                }
                screen.loadInitialSprites(3, 4);
                screen.frameDelay = 31;
                return;

            default:
                break;
        }
    }

    public void scheduleChange(int j)
    {
        // DelayedChange runs 50 ms later on the one Timer thread that every call shares, not on
        // the caller's thread.
        timer.schedule(new DelayedChange(this, j), 50L);
    }

    /**
     * Created with the instance; its thread runs every DelayedChange that scheduleChange submits.
     */
    private final Timer timer = new Timer();

    private void loadScores()
    {
        try
        {
            // Opening with true creates the store on first use; an empty store is filled with five
            // zero entries named "C2S" and written back.
            screen.scoreStore = RecordStore.openRecordStore("score", true);
            if(screen.scoreStore.getNumRecords() == 0)
            {
                for(int i = 0; i < 5; i++)
                {
                    screen.scores[i] = 0;
                    screen.scoreNames[i] = "C2S";
                }
                // The store is closed before saveScores, which deletes and reopens it.
                screen.scoreStore.closeRecordStore();
                saveScores();
                return;
            }
            // Only record 1 is read; it holds all five entries.
            parseScores(screen.scoreStore.getRecord(1));
            screen.scoreStore.closeRecordStore();
        }
        catch(RecordStoreFullException ex)
        {
            ex.printStackTrace();
        }
        catch(RecordStoreNotFoundException ex)
        {
            ex.printStackTrace();
        }
        catch(RecordStoreException ex)
        {
            ex.printStackTrace();
        }
    }

    private void saveScores()
    {
        try
        {
            // Rewrites the table by deleting the whole store and adding one new record; if the
            // delete or any later call throws, the catch below is reached and nothing more is
            // written.
            RecordStore.deleteRecordStore("score");
            byte[] data = scoresToBytes();
            screen.scoreStore = RecordStore.openRecordStore("score", true);
            screen.scoreStore.addRecord(data, 0, data.length);
            screen.scoreStore.closeRecordStore();
        }
        catch(RecordStoreFullException ex)
        {
            ex.printStackTrace();
        }
        catch(RecordStoreNotFoundException ex)
        {
            ex.printStackTrace();
        }
        catch(RecordStoreException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Scores are stored as "name&amp;score&amp;" five times.
     */
    private byte[] scoresToBytes()
    {
        // For example, You with 120 and "AI " with 80 give "You&120&AI &80&", followed by the
        // other three entries; names must not contain '&'.
        String s = "";
        for(int i = 0; i < 5; i++)
        {
            String s1 = (new StringBuffer()).append(s).append(screen.scoreNames[i]).append("&").toString();
            s = (new StringBuffer()).append(s1).append(screen.scores[i]).append("&").toString();
        }
        return s.getBytes();
    }

    private void parseScores(byte[] data)
    {
        String s = new String(data);
        int start = 0;
        // Walks the '&' separators for five name and value pairs; each value must fit a short, and
        // a record with fewer fields throws from substring.
        int end = s.indexOf('&', 0);
        for(int i = 0; i < 5; i++)
        {
            screen.scoreNames[i] = s.substring(start, end);
            int valueStart = end + 1;
            int valueEnd = s.indexOf('&', valueStart);
            screen.scores[i] = Short.parseShort(s.substring(valueStart, valueEnd));
            start = valueEnd + 1;
            end = s.indexOf('&', start);
        }
    }

    public int random(int i)
    {
        // A new Random on each call; >>> 1 clears the sign bit, so the result is 0 to i - 1, and
        // random(15) gives 0 to 14. i must be positive.
        return (new Random().nextInt() >>> 1) % i;
    }

    public static void loadScoresOf(MainMenu menu)
    {
        // Static entry point to the private score loading; saveScoresOf does the same for saving.
        menu.loadScores();
    }

    public static void saveScoresOf(MainMenu menu)
    {
        menu.saveScores();
    }
}

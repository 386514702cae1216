/*
 * Runs the front end of a 128x160 MIDP game: language detection and loading, staged loading of
 * resources for the intro and outro, the menu screens with their key handlers and drawing, and a
 * saved top-five score table. It shares the image, text and encoded-text arrays of the GameView
 * held in midlet.canvas, so every load here fills those arrays in place. There are two
 * transitions: setScreen changes currentScreen, picks the item list, cursor and timer, and calls
 * GameView's leave, apply and enter hooks, while changeState changes subState, the wave flags and
 * the sound. Each key handler passes raw key codes through state.mapKey, then either moves a
 * cursor over a window of up to six items or calls one of the transitions. stepIntro and stepOutro
 * advance introStep by one stage per call and return true once their last stage is done.
 */
import java.io.DataInputStream;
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

public class MenuCanvas {

	public Midlet midlet;
	/**
	 * Stage counter shared by stepIntro, stepOutro and the loading bar in drawLoading.
	 */
	public int introStep;
	/**
	 * Wrapped lines of texts[88] that loadTextTable builds; drawHighScores shows them five to a
	 * page.
	 */
	public String lines[];
	public int lineCount;
	/**
	 * Index of the last page, not the number of pages: 12 lines give (12 - 1) / 5 = 2, so there
	 * are pages 0 to 2.
	 */
	public int pageCount;
	public int pageIndex;
	public int lastLineIndex;
	/**
	 * Index into menuItems of the highlighted entry, or 0/1 for the left/right choice on the
	 * two-way screens.
	 */
	public int cursor;
	/**
	 * Cursor remembered when leaving a menu for a sub-screen; cases 0 and 1 of setScreen restore
	 * it.
	 */
	public int savedCursor;
	public byte screenKind;
	/**
	 * Text ids of the current list; each id is drawn with drawBitmapText and its textCodes length
	 * places the cursor.
	 */
	public byte menuItems[];
	/**
	 * windowStart and windowEnd bound the visible slice [windowStart, windowEnd) of menuItems,
	 * which holds at most six entries.
	 */
	public int windowStart;
	public int windowEnd;
	/**
	 * The two confirmation panels drawn over the list; while either is set, navigation keys are
	 * ignored.
	 */
	public boolean confirmingFirst;
	public boolean confirmingSecond;
	/**
	 * When set, screens 0, 3 and 8 skip their player stop or play call.
	 */
	public boolean quietMode;
	/**
	 * True once a round has begun (screens 13 and 14); back and select keys then return to pause
	 * screen 1 instead of changing subState.
	 */
	public boolean paused;
	/**
	 * Text ids per list; the position of an id is the cursor value that confirmSelection and
	 * confirmMenuChoice switch on.
	 */
	public byte mainMenuItems[] = {
		3, 6, 5, 14, 7, 8
	};
	public byte pauseMenuItems[] = {
		2, 6, 5, 14, 7, 9
	};
	public byte singleItem[] = {
		17
	};
	public byte optionItems[] = { 18, 19 };
	public byte extraMenuItems[] = { 43, 44, 37 };
	public byte rankMenuItems[] = { 31, 32, 33 };
	private String langCodes[] = {
		"en", "de", "es", "it", "fr"
	};
	/**
	 * Compact list of positions in langCodes for the language files found; unused slots stay -1.
	 */
	public int langIndexes[] = {
		-1, -1, -1, -1, -1
	};
	public int languageCount = 0;
	/**
	 * Position in langCodes of the loaded language.
	 */
	public int languageSelected = 0;
	/**
	 * Set when the option on screen 2 changes; screen 7 clears it and schedules screen 1.
	 */
	public boolean needsRefresh;
	private Image images[];
	private String texts[];
	/**
	 * One byte array per text id, holding each character's index in GameView.charTable.
	 */
	private byte textCodes[][];
	private GameView state;
	/**
	 * Static, so one start mark serves every instance; elapsedMillis measures from it.
	 */
	public static long startTime;

	/**
	 * Takes the arrays by reference from midlet.canvas, so midlet.canvas must already be set, and
	 * every write here shows up in GameView.
	 */
	public MenuCanvas(Midlet midlet) {
		this.midlet = midlet;
		state = this.midlet.canvas;
		images = this.midlet.canvas.sprites;
		texts = this.midlet.canvas.texts;
		textCodes = this.midlet.canvas.textCodes;
	}

	/**
	 * Probes each lang.xx resource by reading one byte. A missing resource gives a null stream,
	 * whose read throws, so that language is skipped. With only en and fr present, langIndexes
	 * becomes {0, 4, -1, -1, -1} and languageCount 2. Must run before stepIntro stage 0, which
	 * nulls langCodes and langIndexes.
	 */
	public void detectLanguages() {
		for (int i = 0; i < 5; i++) {
			try {
				InputStream is = getClass()
						.getResourceAsStream("/lang." + langCodes[i]);
				is.read();
				is.close();
			} catch (Exception e) {
				continue;
			}
			langIndexes[languageCount] = i;
			languageCount++;
		}

		// With a single language there is nothing to choose, so it is loaded at once.
		if (languageCount == 1) {
			loadLanguage(langCodes[langIndexes[0]]);
			languageSelected = langIndexes[0];
		}
	}

	/**
	 * Reads 94 UTF strings in file order into text ids 0 to 93. Any failure stops the loop, and
	 * the strings already read stay applied.
	 */
	public void loadLanguage(String lang) {
		DataInputStream dis = null;
		try {
			InputStream is = getClass().getResourceAsStream(
					"/lang." + lang);
			dis = new DataInputStream(is);
			for (int i = 0; i < 94; i++) {
				setText(i, dis.readUTF());
			}
		} catch (Exception e) {
			return;
		} finally {
			try {
				dis.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Keys 49 to 53 are the MIDP KEY_NUM1 to KEY_NUM5 codes; key - 49 indexes the compact
	 * langIndexes list, so '2' picks the second language found, not the German entry. Slots
	 * holding -1 are ignored.
	 */
	public void selectLanguage(int key) {
		if (key < 49 || key > 53)
			return;
		if (langIndexes[key - 49] < 0)
			return;
		loadLanguage(langCodes[langIndexes[key - 49]]);
		languageSelected = langIndexes[key - 49];
		setScreen(20);
	}

	/**
	 * Draws a grey lower half-ring (a filled lower half-disc with a white smaller one inside, both
	 * 10 px apart), two tabs and two small ovals, then numbered language names.
	 */
	public void drawLanguageMenu(Graphics g) {
		final String langNames[] = { "English", "Deutsch", "Espa\u00F1ol",
				"Italiano", "Fran\u00E7ais" };
		fillBackground(g, 0xffffff);
		// Centres the 84 px ring: X = (128 - 84) / 2 = 22 and Y = (160 - 84 - 15) / 2 = 30.
		int X = (128 - 84) >> 1;
		int Y = (160 - 84 - (10 + 5)) >> 1;

		int thickness = 10;
		int height = 10;

		g.setColor(0xc8c8c8);
		g.fillArc(X, Y, 84, 84, 180, 180);
		g.fillRect(X - thickness, Y + (84 >> 1) - thickness, thickness << 1, thickness);
		g.fillRect(X - thickness + 84, Y + (84 >> 1) - thickness, thickness << 1, thickness);
		g.fillArc(X + (((84 >> 1) - (10 + 2)) >> 1) + thickness, Y + (84 >> 1)
				- (10 + 5) - thickness, 10 + 2, 10 + 5, 360, 360);
		g.fillArc(X - thickness + 84 - (((84 >> 1) - (10 + 2)) >> 1) - thickness, Y
				+ (84 >> 1) - (10 + 5) - thickness, 10 + 2, 10 + 5, 360, 360);
		g.setColor(0xffffff);
		g.fillArc(X + thickness, Y + thickness, 84 - (thickness << 1), 84 - (thickness << 1),
				180, 180);

		// Centres the list at 14 px per entry; three languages give (160 - 42) / 2 = 59.
		int n_y = 160 - 14 * languageCount;
		n_y = n_y >> 1;

		g.setColor(0);
		g.setFont(GameView.fontMediumBold);
		for (int i = 0; i < languageCount; i++) {
			// Every label starts at the same x, half the width of "2. Deutsch" left of centre, so
			// the numbers line up; rows are 12 px apart.
			g.drawString(i + 1 + ". " + langNames[langIndexes[i]],
					64 - GameView.fontMediumBold.stringWidth("2. Deutsch") / 2,
					n_y + i * (height + 2) + 2, 20);
		}
		return;
	}

	/**
	 * Sorts each text id into one of three groups: ids only drawn as bitmap text get byte codes,
	 * ids used both ways get codes and a string, and ids drawn only with a font keep just the
	 * string. Ids not listed, including everything from 94 up, get codes only.
	 */
	public void setText(int index, String value) {
		switch (index) {
		case 1: // '\001'
		case 2: // '\002'
		case 3: // '\003'
		case 4: // '\004'
		case 5: // '\005'
		case 8: // '\b'
		case 9: // '\t'
		case 19: // '\023'
			encodeText(index, value);
			return;

		case 6: // '\006'
		case 7: // '\007'
		case 10: // '\n'
		case 12: // '\f'
		case 13: // '\r'
		case 14: // '\016'
		case 18: // '\022'
		case 24: // '\030'
		case 25: // '\031'
		case 38: // '&'
			encodeText(index, value);
			texts[index] = value;
			return;

		case 20: // '\024'
		case 21: // '\025'
		case 22: // '\026'
		case 23: // '\027'
		case 28: // '\034'
		case 45: // '-'
		case 46: // '.'
		case 47: // '/'
		case 48: // '0'
		case 49: // '1'
		case 58: // ':'
		case 59: // ';'
		case 60: // '<'
		case 61: // '='
		case 62: // '>'
		case 63: // '?'
		case 64: // '@'
		case 65: // 'A'
		case 66: // 'B'
		case 67: // 'C'
		case 68: // 'D'
		case 69: // 'E'
		case 70: // 'F'
		case 71: // 'G'
		case 72: // 'H'
		case 73: // 'I'
		case 74: // 'J'
		case 75: // 'K'
		case 76: // 'L'
		case 77: // 'M'
		case 78: // 'N'
		case 79: // 'O'
		case 80: // 'P'
		case 81: // 'Q'
		case 82: // 'R'
		case 83: // 'S'
		case 84: // 'T'
		case 85: // 'U'
		case 88: // 'X'
		case 89: // 'Y'
		case 90: // 'Z'
		case 91: // '['
		case 92: // '\\'
		case 93: // ']'
			texts[index] = value;
			return;

		case 0: // '\0'
		default:
			encodeText(index, value);
			return;
		}
	}

	/**
	 * Maps each character to its first matching index in GameView.charTable by linear search; a
	 * character absent from the table leaves code 0. The result is a new array as long as the
	 * string.
	 */
	public void encodeText(int idx, String s) {
		char ac[] = s.toCharArray();
		int len = ac.length;
		int count = GameView.charTable.length;
		textCodes[idx] = new byte[len];
		for (int i = 0; i < len; i++) {
			for (byte j = 0; j < count; j++) {
				if (ac[i] != GameView.charTable[j])
					continue;
				textCodes[idx][i] = j;
				break;
			}

		}

	}

	/**
	 * Called once per step. Step 0 runs runStep(0), which nulls the language tables and schedules
	 * screen 0. Step 1 loads images 0 to 26 in one call and jumps to 27, which the increment makes
	 * 28. Steps 28 and 29 call player.onLoopEnd with 0 and 1. At 30 it returns true.
	 */
	public boolean stepIntro() {
		try {
			if (introStep < 1)
				runStep(introStep);
			else if (introStep < 28) {
				// Reached only with introStep equal to 1, so the start index 1 - introStep is 0.
				loadCompressedImages("yj", images, 1 - introStep, 27);
				introStep = 27;
			} else {
				// Returning before the increment keeps introStep at 30, so later calls keep
				// returning true.
				if (introStep >= 30) {
					return true;
				}
				midlet.player.onLoopEnd(introStep - 28);
			}
		} catch (Exception exception) {
			System.out.println(exception);
		}
		introStep++;
		return false;
	}

	/**
	 * Continues from where stepIntro left introStep (at least 30). The first call loads the "jz"
	 * images into slots 27 to 74 and jumps to 76, which the increment makes 77. Calls at 77 to 85
	 * call onLoopEnd with 2 to 10. At 86 it loads the ball tables. At 87 it sets finished, and
	 * from then on returns true at once.
	 */
	public boolean stepOutro() {
		try {

			if (state.finished) {
				return true;
			}

			if (introStep < 75) {
				introStep = 27;
				// The count 75 - 27 = 48 fills image slots 27 to 74, so the images array needs at
				// least 75 entries.
				loadCompressedImages("jz", images, introStep, 75 - introStep);
				introStep = 76;
				state.outroPhase = 1;

			} else if (introStep < 86) {				
					midlet.player.onLoopEnd(introStep - 75);
					state.outroPhase = 2;
		
			} else {

				if (introStep >= 87) {
					state.finished = true;
					return true;
				}
				// At introStep 86 this is runStep(1), which loads the eight ball tables.
				runStep((introStep + 1) - 86);
				state.outroPhase = 3;
			}
		} catch (Exception exception) {
			System.out.println(exception);
		}
		introStep++;
		return false;
	}

	/**
	 * Step 0 frees the language tables and schedules screen 0 after 50 ms; step 1 loads the ball
	 * tables. Other steps do nothing.
	 */
	public void runStep(int step) {
		switch (step) {		   
		case 1: // '\001'
			loadBallTables();
			break;
		case 0: // '\0'
			langIndexes = null;
			langCodes = null;
			scheduleScreen(0);
			break;		
		}
	}	

	/**
	 * Fills GameView's eight ball tables from the resources sn, ph, at, hu, vv, pz, sz and xf,
	 * each into a new array of the listed size (398 or 400 bytes).
	 */
	public void loadBallTables() {
		short sizes[] = { 398, 400, 400, 400, 398, 400, 400, 400 };
		String names[] = { "sn", "ph", "at", "hu", "vv", "pz", "sz", "xf" };
		int idx = 0;
		state.ballTable0 = new byte[sizes[0]];
		loadDataFile(sizes[0], names[0], state.ballTable0);
		idx++;
		state.ballTable1 = new byte[sizes[idx]];
		loadDataFile(sizes[idx], names[idx], state.ballTable1);
		idx++;
		state.ballTable2 = new byte[sizes[idx]];
		loadDataFile(sizes[idx], names[idx], state.ballTable2);
		idx++;
		state.ballTable3 = new byte[sizes[idx]];
		loadDataFile(sizes[idx], names[idx], state.ballTable3);
		idx++;
		state.ballTable4 = new byte[sizes[idx]];
		loadDataFile(sizes[idx], names[idx], state.ballTable4);
		idx++;
		state.ballTable5 = new byte[sizes[idx]];
		loadDataFile(sizes[idx], names[idx], state.ballTable5);
		idx++;
		state.ballTable6 = new byte[sizes[idx]];
		loadDataFile(sizes[idx], names[idx], state.ballTable6);
		idx++;
		state.ballTable7 = new byte[sizes[idx]];
		loadDataFile(sizes[idx], names[idx], state.ballTable7);
	}

	/**
	 * Reads until size bytes are in. reader is nulled after a successful close so the trailing
	 * close runs only on the error path. A missing file leaves buf zero-filled.
	 */
	public void loadDataFile(int size, String name, byte buf[]) {
		DataInputStream stream = null;
		InputStream reader = null;
		reader = stream = new DataInputStream(getClass().getResourceAsStream("/" + name + ".dat"));
		try {
			stream.readFully(buf, 0, size);
			reader.close();
			reader = null;
		} catch (Exception ex) {
			System.out.println("Exception while Loading BallData " + ex);
		}
		if (reader != null)
			try {
				reader.close();
			} catch (Exception _ex) {
			}
	}	

	/**
	 * Each entry in the resource is five ASCII decimal digits giving a length, followed by that
	 * many encoded image bytes; "01234" means the next 1234 bytes. Images go into img[start] to
	 * img[start + count - 1]. An error stops the loop, and later slots keep what they held.
	 */
	public void loadCompressedImages(String name, Image img[], int start,
			int count) {
		byte sizeBuf[] = new byte[5];
		DataInputStream stream = null;
		try {
			stream = new DataInputStream(getClass().getResourceAsStream(
					"/" + name + ".dat"));
			int remaining = count;
			int idx = start;
			while (remaining > 0) {
				stream.readFully(sizeBuf);
				int len = Integer.parseInt(new String(sizeBuf));
				byte data[] = new byte[len];
				stream.readFully(data);
				img[idx] = Image.createImage(data, 0, len);

				// After each image, waits in 500 ms steps while GameView reports imageLoading, so
				// a load does not run on while the view is busy.
				while (state.imageLoading) {
					state.waitMillis(500);
				}
				remaining--;
				idx++;
			}
		} catch (Exception ex) {
			System.out.println("Error in loadCompressedPng : " + ex);
		}
		try {
			stream.close();
		} catch (Exception ex) {
		}
	}

	/**
	 * Wraps texts[88] to 94 px lines and then drops the string, so this can run only once per
	 * loaded language.
	 */
	public void loadTextTable() {
		lines = wrapText(GameView.fontSmallPlain, texts[88], 94);
		lineCount = lines.length;
		pageCount = (lineCount - 1) / 5;
		texts[88] = null;
	}

	/**
	 * Greedy word wrap. Spaces and '~' are break points, and '&' forces a break. carrige1st is the
	 * candidate break and carrige the boundary after it. A word is added while the text up to the
	 * next boundary still fits within width. A word too wide on its own is cut by characters until
	 * it fits within width - 10.
	 */
	public String[] wrapText(Font font, String text, int width) {
		lastLineIndex = 0;
		int lenString = text.length();
		// Starts with room for three times the single-line estimate, at least 10: text 470 px wide
		// at width 94 gives 5 * 3 = 15 slots.
		int maxLines = font.stringWidth(text) / width * 3;
		if (maxLines < 10) {
			maxLines = 10;
		}
		String tmp[] = new String[maxLines];
		int forceBreak = 0;
		int lineNumber = 0;
		int start = 0;
		int carrige1st = 0;
		int carrige = 0;
		int nextAmp = 0;
		// When no '&' is left, amp is set to the text length, so reaching the end takes the
		// forced-break branch and the last line is always emitted.
		int amp = text.indexOf('&');
		if (amp == -1) {
			amp = lenString;
		}
		do {
			// A '~' nearer than the next space becomes the break point.
			int tilde = text.indexOf("~", carrige1st + 1);
			carrige1st = text.indexOf(' ', carrige1st + 1);
			if (carrige1st == -1) {
				carrige1st = lenString;
			}
			if (tilde != -1 && tilde < carrige1st) {
				carrige1st = tilde;
			}
			// Finds carrige, the next boundary after carrige1st, which decides whether the next
			// word still fits.
			if (carrige1st != -1) {
				tilde = text.indexOf("~", carrige1st + 1);
				carrige = text.indexOf(' ', carrige1st + 1);
				if (carrige == -1) {
					carrige = lenString;
				}
				if (tilde != -1 && tilde < carrige) {
					carrige = tilde;
				}

				// While an '&' is still ahead, a nearer '&' also ends the lookahead word.
				if (amp != lenString) {
					nextAmp = text.indexOf('&', carrige1st + 1);
					if (nextAmp < carrige) {
						carrige = nextAmp;
					}
				}
			}
			// a '&' forces a line break
			if (amp <= carrige1st) {
				forceBreak = 1;
				carrige1st = amp;
				amp = text.indexOf('&', amp + 1);
				if (amp == -1)
					amp = lenString;
			}
			// Breaks when an '&' forces it or when adding the next word would go past width; the
			// line then ends at carrige1st.
			if (forceBreak == 1 || width < font.substringWidth(text, start,
					carrige - start)) {
				forceBreak = 0;
				// The word alone is too wide. Backing off one character at a time gives a cut
				// point, and the decrement after it cancels the later increment, so the next line
				// starts exactly at the first character not emitted.
				if (width < font.substringWidth(text, start, carrige1st - start)) {
					do {
						carrige1st--;
					} while (width - 10 < font.substringWidth(text, start,
							carrige1st - start));
					tmp[lineNumber] = text.substring(start, carrige1st);
					carrige1st--;
				} else {
					tmp[lineNumber] = text.substring(start, carrige1st);
					// Removes only the first '~' in the line; it is a break marker, not a visible
					// character.
					int lastIndex = tmp[lineNumber].indexOf('~');
					if (lastIndex != -1) {
						tmp[lineNumber] = tmp[lineNumber].substring(0,
								lastIndex)
								+ tmp[lineNumber]
										.substring(lastIndex + 1);
					}
				}
				lastLineIndex = lineNumber++;
				// When the buffer fills, its capacity doubles (10 becomes 20) and existing lines
				// are copied over.
				if (lineNumber >= maxLines) {
					String buff[] = new String[maxLines];
					System.arraycopy(tmp, 0, buff, 0, maxLines);
					maxLines <<= 1;
					tmp = new String[maxLines];
					System.arraycopy(buff, 0, tmp, 0, buff.length);
				}
				// Skips the separator (space, '~' or '&') so the next line starts after it.
				carrige1st++;
				start = carrige1st;
			}
		} while (carrige1st < lenString);
		// Trims to the exact number of lines produced.
		String result[] = new String[lineNumber];
		System.arraycopy(tmp, 0, result, 0, lineNumber);
		return result;
	}

	/**
	 * Draws the cover image, the wrapped loading text and a 98 px progress bar fed by introStep.
	 */
	public void drawLoading(Graphics g) {
		g.drawImage(state.cover[0], 64, 80 - state.cover[0].getHeight() / 2, 17);
		int width = 98;
		// Grows linearly to full width at introStep 29; at 30 it would be 30 * 98 / 29 = 101,
		// hence the clamp.
		int progress = (introStep * 98) / 29;
		if (progress > 98) {
			progress = width;
		}
		// Only the y origin 160 - 45 = 115 is used for placement, so the text starts at y 122.
		drawTitleBar(g, 160, 45, texts[38] + "...", 0xffffff, 0xc0c0c0, 0, 0xffffff,
				0x404040);
		// Centres the bar: x = 64 - 49 = 15, so it spans 15 to 113, with a 1 px dark border
		// outside it.
		int x = 0 + (64 - width / 2);
		int y = 143;
		int height = 9;

		g.setColor(0x404040);
		g.fillRect(x - 1, y - 1, width + 2, height + 2);
		g.setColor(0xffffff);
		g.fillRect(x, y, width, height);
		g.setColor(0xff0000);
		g.fillRect(x, y, progress, height);
	}

	/**
	 * Clears the full 128x160 screen.
	 */
	public void fillBackground(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, 128, 160);
	}

	/**
	 * Shared backdrop for the menu screens: white fill and five images at fixed positions.
	 */
	public void drawBackdrop(Graphics g) {
		fillBackground(g, 0xffffff);
		g.drawImage(images[0], 0, 0, 20);
		g.drawImage(images[4], 0, 10, 20);
		g.drawImage(images[6], 50, 23, 20);
		g.drawImage(images[7], 76, 23, 20);
		g.drawImage(images[5], 112, 5, 20);
	}

	public void drawTitle(Graphics g) {
		drawBackdrop(g);
		// Anchor 3 (HCENTER | VCENTER) centres image 15 on the screen.
		g.drawImage(images[15], 64, 80, 3);
	}

	/**
	 * Stores answer 1 for key -7 and 0 for key -6, then goes to screen 3 and subState 1; other
	 * keys do nothing.
	 */
	public void handleConfirmKey(int key) {
		if (key == -7) {
			GameView.answers[0] = 1;
			setScreen(3);
			changeState(1);
		} else if (key == -6) {
			GameView.answers[0] = 0;
			setScreen(3);
			changeState(1);
		}
	}

	public void drawSplash(Graphics g) {
		drawBackdrop(g);
		g.drawImage(images[1], 2, 70, 20);
		g.drawImage(images[26], 64, 160 - 4 * images[26].getHeight() + 8, 17);
		state.drawBitmapText(1, 69, 138, 17, 8, g);
		drawFooter(g);
	}

	/**
	 * Sets subState 2, whose changeState branch turns on the low wave, plays sound 1 and sets the
	 * timer to 31.
	 */
	public void openGame(int whichGame) {
		changeState(2);
	}

	/**
	 * Keeps a six-row window around the cursor. With 9 items and cursor 8: start 6, end 12 > 9, so
	 * end becomes 9 and start 3. A cursor up to 3 shows rows 0 to 5.
	 */
	public void setCursorWindow(int index) {
		cursor = index;
		if (menuItems.length <= 6) {
			windowStart = 0;
			windowEnd = menuItems.length;
			return;
		}
		if (cursor > 3) {
			windowStart = cursor - 2;
			windowEnd = windowStart + 6;
			if (windowEnd > menuItems.length) {
				windowEnd = menuItems.length;
				windowStart = windowEnd - 6;
			}
		} else {
			windowStart = 0;
			windowEnd = windowStart + 6;
		}
	}

	/**
	 * Centres the visible rows vertically in the band below y 46; on screen 2 a heading (text 5)
	 * is drawn above them.
	 */
	public void drawList(Graphics g) {
		drawBackdrop(g);
		if (state.currentScreen == 2) {
			state.drawBitmapText(5, 64, 48, 17, 8, g);
		}
		int spacing = 17;
		// For 6 rows, start = 46 + (114 - 102) / 2 = 52; for 2 rows it is 46 + (114 - 34) / 2 =
		// 86.
		int start = menuItems.length <= 6 ? (46 + (114 - menuItems.length
				* spacing) / 2) : (46 + (114 - 6 * spacing) / 2);
		int startClone = start;
		for (int j = windowStart; j < windowEnd; j++) {
			state.drawBitmapText(menuItems[j], 64, start - 10, 17, 8, g);
			start += spacing;
		}
		// Puts the cursor image left of the centred label, using 8 px per encoded character, the
		// same 8 passed to drawBitmapText.
		g.drawImage(images[3], 64 - images[3].getWidth() - 8
				* textCodes[menuItems[cursor]].length / 2, startClone - 9
				+ cursor * spacing, 17);

		// The confirmation panel is built from images 11 to 13, with two clipped strips of image
		// 13 below; the first panel shows texts 22 and 23, the second texts 20 and 21.
		if(confirmingFirst){
			drawClipped(g, images[13], 4, 155, 0, 6, 124, 10);
			drawClipped(g, images[13], 4, 151, 0, 6, 124, 10);
			g.drawImage(images[13], 66, 141, 17);
			g.drawImage(images[12], 66, 128, 17);			
			g.drawImage(images[11], 66, 112, 17);						
			g.setColor(0x5c4f32);
			g.setFont(GameView.fontSmallBold);
			state.drawStringById(22, 64, 122, 17, g);
			state.drawStringById(23, 64, 134, 17, g);
		}
		
		if(confirmingSecond){
			drawClipped(g, images[13], 4, 155, 0, 6, 124, 10);
			drawClipped(g, images[13], 4, 151, 0, 6, 124, 10);	
			g.drawImage(images[13], 66, 141, 17);
			g.drawImage(images[12], 66, 128, 17);			
			g.drawImage(images[11], 66, 112, 17);
			g.setColor(0x5c4f32);
			g.setFont(GameView.fontSmallBold);
			state.drawStringById(20, 64, 122, 17, g);
			state.drawStringById(21, 64, 134, 17, g);
		}

		drawFooter(g);
	}

	private void drawClipped(Graphics g, Image img, int targetX, int targetY,
			int sourceX, int sourceY, int width, int height) {
		resetClip(g);
		g.setClip(targetX, targetY, width, height);
		// Offsets the image so that its point (sourceX, sourceY) lands on the target, and the clip
		// leaves only width x height visible; anchor 0 counts as TOP | LEFT in MIDP.
		g.drawImage(img, targetX - sourceX, targetY - sourceY, 0);
		resetClip(g);
	}

	private void resetClip(Graphics g) {
		g.setClip(0, 0, 128, 160);
	}

	/**
	 * The three cases fall through. Key -7 first cancels an open panel, then leaves the pause
	 * screen when state.mode is not 0; otherwise it becomes 53. Key -6 confirms an open panel.
	 * Everything else goes through mapKey, where 1 moves up, 6 moves down and 8 selects.
	 */
	public void handleKey(int key) {
		switch (key) {
		case -7:
			if (confirmingFirst || confirmingSecond) {
				confirmingFirst = false;
				confirmingSecond = false;
				state.applyScreen(state.currentScreen);
				break;
			}
			if (state.mode != 0) {
				exitPause();
				break;
			}
			// Turns -7 into 53 and lets it run through the -6 and default handling below.
			key = 53;
			// fall through

		case -6:
			if (confirmingFirst) {
				confirmSelection();
				break;
			}
			if (confirmingSecond) {
				confirmMenuChoice();
				break;
			}
			if (state.mode != 0) {
				key = 53;
			}
			// fall through

		default:
			// While a panel is open, only the -6 and -7 paths act.
			if (confirmingFirst || confirmingSecond) {
				break;
			}
			switch (state.mapKey(key)) {
			case 1: // '\001'
				// Moving up wraps around: with 6 items, cursor 0 becomes (0 + 5) % 6 = 5.
				cursor = (cursor + (menuItems.length - 1)) % menuItems.length;
				if (menuItems.length > 6) {

					// When the cursor wraps to the last item, the window jumps to the last six;
					// otherwise it scrolls up one when the cursor reaches its top row.
					if (cursor == menuItems.length - 1) {
						windowEnd = menuItems.length;
						windowStart = windowEnd - 6;

					} else if (windowStart > 0
							&& cursor - windowStart == 0) {
						windowStart--;
						windowEnd = windowStart + 6;

					}

				}
				break;
			case 6: // '\006'
				cursor = (cursor + 1) % menuItems.length;
				if (menuItems.length > 6) {

					// Wrapping to the first item resets the window to rows 0 to 5; otherwise it
					// scrolls down one when the cursor reaches the last visible row.
					if (cursor == 0) {
						windowStart = 0;
						windowEnd = 6;

					} else if (windowEnd < menuItems.length
							&& windowEnd - cursor <= 1) {
						windowStart++;
						windowEnd = windowStart + 6;

					}

				}
				break;
			case 8: // '\b'
				switch (state.currentScreen) {
				case 0: // '\0'
					confirmSelection();
					break;

				case 1: // '\001'
					confirmMenuChoice();
					break;

				case 2: // '\002'
					// The chosen option is stored in answers[0]; only a change sets needsRefresh,
					// which screen 7 acts on.
					if (GameView.answers[0] != (byte) cursor) {
						GameView.answers[0] = (byte) cursor;
						needsRefresh = true;
					}
					if (!paused) {
						changeState(5);
					} else {
						setScreen(1);
					}
					break;

				default:
					break;
				}
				break;
			}
			break;
		}
	}

	/**
	 * Only for main-menu positions. Position 5 needs two presses: the first opens the panel, the
	 * second clears state.pendingAction. Positions 0 to 4 change to subState 3.
	 */
	private void confirmSelection() {
		switch (cursor) {
		case 5: // '\005'
			if (confirmingFirst) {
				state.pendingAction = false;
				return;
			}
			confirmingFirst = true;
			state.applyScreen(state.currentScreen);
			break;

		case 0: // '\0'
		case 1: // '\001'
		case 2: // '\002'
		case 3: // '\003'
		case 4: // '\004'
			changeState(3);
			break;

		}
		return;
	}

	/**
	 * Like drawList, but with a heading (text 29) two rows above the list and labels drawn at the
	 * row y itself.
	 */
	public void drawSubList(Graphics g) {
		drawBackdrop(g);
		int spacing = 17;
		int start = menuItems.length <= 6 ? (46 + (114 - menuItems.length
				* spacing) / 2) : (46 + (114 - 6 * spacing) / 2);
		int startClone = start;
		state.drawBitmapText(29, 64, start - 2 * spacing, 17, 8, g);
		for (int j = windowStart; j < windowEnd; j++) {
			state.drawBitmapText(menuItems[j], 64, start, 17, 8, g);
			start += spacing;
		}
		g.drawImage(images[3], 69 - images[3].getWidth() - 8
				* textCodes[menuItems[cursor]].length / 2, startClone
				+ cursor * spacing, 17);
		drawFooter(g);
	}

	/**
	 * Key -6 becomes 53 before mapping; key -7 goes back to screen 8 or subState 8 and is then
	 * still passed to mapKey. Selecting on screen 8 stores the difficulty; selecting on the next
	 * list stores the time limit and starts a round, except at difficulty 2, which goes to screen
	 * 10 first.
	 */
	public void handleNavKey(int key) {
		if (key == -6) {
			key = 53;
		} else if (key == -7) {
			if (state.currentScreen == 8) {
				changeState(8);
			} else {
				setScreen(8);
			}
		}
		switch (state.mapKey(key)) {
		case 1: // '\001'
			cursor = (cursor + (menuItems.length - 1)) % menuItems.length;
			if (menuItems.length > 6) {

				if (cursor == menuItems.length - 1) {
					windowEnd = menuItems.length;
					windowStart = windowEnd - 6;

				} else if (windowStart > 0 && cursor - windowStart == 0) {
					windowStart--;
					windowEnd = windowStart + 6;

				}

			}
			break;
		case 6: // '\006'
			cursor = (cursor + 1) % menuItems.length;
			if (menuItems.length > 6) {

				if (cursor == 0) {
					windowStart = 0;
					windowEnd = 6;

				} else if (windowEnd < menuItems.length
						&& windowEnd - cursor <= 1) {
					windowStart++;
					windowEnd = windowStart + 6;

				}

			}
			break;
		case 8: // '\b'
			if (state.currentScreen == 8) {
				setDifficulty();
				setScreen(9);
			} else {
				setTimeLimit();
				if (state.difficulty == 2) {
					setScreen(10);
				} else if (state.difficulty == 0) {
					prepareGame();
					setScreen(14);
					state.setPhase(1);
				} else {
					prepareGame();
					setScreen(13);
					state.setPhase(1);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Cursor 0, 1 and 2 become difficulty 0, 1 and 2; other cursor values leave it unchanged.
	 */
	public void setDifficulty() {
		switch (cursor) {
		case 0: // '\0'
			state.difficulty = 0;
			break;
		case 1: // '\001'
			state.difficulty = 1;
			break;
		case 2: // '\002'
			state.difficulty = 2;
			break;
		default:
			break;
		}
	}

	/**
	 * Cursor 0, 1 and 2 give limits of 18, 30 and 60; prepareGame derives limitBonus from these
	 * three values only.
	 */
	public void setTimeLimit() {
		switch (cursor) {
		case 0: // '\0'
			state.timeLimit = 18;
			break;
		case 1: // '\001'
			state.timeLimit = 30;
			break;
		case 2: // '\002'
			state.timeLimit = 60;
			break;
		default:
			break;
		}
	}

	/**
	 * Two-way choice screen: the arrow on the selected side blinks on odd blinkTick values, and
	 * the picker strip is cut out of image 25 between two entries of pickerOffsets.
	 */
	public void drawOptions(Graphics g) {
		drawBackdrop(g);
		int spacing = 17;
		int y = menuItems.length <= 6 ? (46 + (114 - menuItems.length * spacing) / 2)
				: (46 + (114 - 6 * spacing) / 2);
		g.drawImage(images[16], 64, y, 17);
		y += spacing;
		if (cursor == 0) {
			if (state.blinkTick % 2 == 0) {
				state.drawGlyphString("<", 36, y, 17, 8, g);
			}
			state.drawGlyphString(">", 92, y, 17, 8, g);
		} else {
			state.drawGlyphString("<", 36, y, 17, 8, g);
			if (state.blinkTick % 2 == 0) {
				state.drawGlyphString(">", 92, y, 17, 8, g);
			}
		}
		// While the picker runs it is drawn at pickerX; otherwise pickerY is set to this row
		// first, and setScreen(11) later copies it into pickerX.
		if (state.pickerActive) {
			if (state.pickerIndex < 6) {
				state.drawClipped(g, 51, state.pickerX, images[25],
						state.pickerOffsets[state.pickerIndex], 0,
						state.pickerOffsets[state.pickerIndex + 1]
								- state.pickerOffsets[state.pickerIndex], 18);
			} else {
				state.drawClipped(g, 51, state.pickerX, images[25],
						state.pickerOffsets[state.pickerIndex], 0,
						state.pickerOffsets[state.pickerIndex + 1], 18);
			}
		} else {
			state.pickerY = y;
			state.drawClipped(g, 51, state.pickerY, images[25],
					state.pickerOffsets[state.pickerIndex], 0,
					state.pickerOffsets[state.pickerIndex + 1]
							- state.pickerOffsets[state.pickerIndex], 18);
		}
		y += images[25].getHeight();
		g.drawImage(images[17], 64 - images[3].getWidth() - 12, y, 17);
		g.drawImage(images[18], 64 + images[3].getWidth() + 12, y, 17);
		drawFooter(g);
	}

	/**
	 * The left and right codes (2 and 5) set cursor to 0 or 1, and up and down are ignored. Select
	 * goes to screen 11. Key -7 returns to screen 9 and is then still passed to mapKey.
	 */
	public void handleOptionsKey(int key) {
		if (key == -6) {
			key = 53;
		} else if (key == -7) {
			setScreen(9);
		}
		switch (state.mapKey(key)) {
		case 1: // '\001'
		case 6: // '\006'
			break;

		case 2: // '\002'
			cursor = 0;
			break;

		case 5: // '\005'
			cursor = 1;
			break;

		case 8: // '\b'
			openRound();
			break;

		default:
			break;
		}
	}

	private void openRound() {
		setScreen(11);
	}

	/**
	 * Shows image 23 or 24 above the choice depending on state.matched, then the same blinking
	 * arrows and picker as drawOptions, and image 22 marking the side that cursor points to.
	 */
	public void drawDifficultyMenu(Graphics g) {
		drawBackdrop(g);
		int spacing = 17;
		int startY = menuItems.length <= 6 ? (46 + (114 - menuItems.length * spacing) / 2)
				: (46 + (114 - 6 * spacing) / 2);
		if (state.matched)
			g.drawImage(images[23], 64, startY - images[23].getHeight(), 17);
		else
			g.drawImage(images[24], 64, startY - images[24].getHeight(), 17);
		g.drawImage(images[16], 64, startY, 17);
		int y = startY + spacing;
		if (cursor == 0) {
			if (state.blinkTick % 2 == 0) {
				state.drawGlyphString("<", 36, y, 17, 8, g);
			}
			state.drawGlyphString(">", 92, y, 17, 8, g);
		} else {
			state.drawGlyphString("<", 36, y, 17, 8, g);
			if (state.blinkTick % 2 == 0) {
				state.drawGlyphString(">", 92, y, 17, 8, g);
			}
		}
		if (state.pickerActive) {
			if (state.pickerIndex < 6) {
				state.drawClipped(g, 51, y, images[25],
						state.pickerOffsets[state.pickerIndex], 0,
						state.pickerOffsets[state.pickerIndex + 1]
								- state.pickerOffsets[state.pickerIndex], 18);
			} else {
				state.drawClipped(g, 51, y, images[25],
						state.pickerOffsets[state.pickerIndex], 0,
						state.pickerOffsets[state.pickerIndex + 1], 18);
			}
		}
		y += images[25].getHeight();
		g.drawImage(images[21],
				(64 - images[21].getWidth() - 12) - 0, y - 5, 17);
		g.drawImage(images[20],
				(64 - images[21].getWidth() - 12) - 0,
				(y + images[21].getHeight() / 2) - 5, 3);
		g.drawImage(images[21],
				(64 + images[21].getWidth() + 12) - 0, y - 5, 17);
		g.drawImage(images[19],
				(64 + images[21].getWidth() + 12) - 0,
				(y + images[21].getHeight() / 2) - 5, 3);
		if (cursor == 0) {
			g.drawImage(images[22],
					(64 - images[21].getWidth() - 12) - 0, y - 5, 17);
		} else {
			g.drawImage(images[22],
					(64 + images[21].getWidth() + 12) - 0, y - 5, 17);
		}
	}

	/**
	 * Same keys as handleOptionsKey, except that select confirms the round type and -7 gets no
	 * special handling.
	 */
	public void handleDifficultyKey(int key) {
		if (key == -6) {
			key = 53;
		}
		switch (state.mapKey(key)) {
		case 1: // '\001'
		case 6: // '\006'
			break;

		case 2: // '\002'
			cursor = 0;
			break;

		case 5: // '\005'
			cursor = 1;
			break;

		case 8: // '\b'
			confirmDifficulty();
			break;

		default:
			break;
		}
	}

	/**
	 * Both branches prepare a new game and set phase 1; cursor 0 goes to screen 14 and cursor 1 to
	 * screen 13.
	 */
	public void confirmDifficulty() {
		if (cursor == 0) {
			prepareGame();
			setScreen(14);
			state.setPhase(1);
		} else {
			prepareGame();
			setScreen(13);
			state.setPhase(1);
		}
	}

	/**
	 * Pages through the wrapped lines from loadTextTable, five per page, 12 px apart, under
	 * heading 14. The up and down arrows turn red when an earlier or later page exists.
	 */
	public void drawHighScores(Graphics g) {
		int upArrowColor;
		int downArrowColor;
		drawBackdrop(g);
		g.drawImage(images[14], 64, 126 - images[14].getHeight() / 2, 17);
		drawFooter(g);
		drawTrack(g);
		int j = pageIndex * 5;

		int lineTo = j + 5 >= lineCount ? lineCount : j + 5;
		int y = 21;
		int x = 64 - images[12].getWidth() / 2 + 5;

		y += 12;

		g.setColor(0xff0000);
		g.setFont(GameView.fontSmallBold);
		state.drawStringById(14, 64, y - 4, 17, g);
		g.setColor(0x5c4f32);
		g.setFont(GameView.fontSmallBold);
		y += 12;
		for (int i = j; i < lineTo; i++) {
			// At this point y is 21 + 12 + 12 = 45, and i % 5 gives the row within the page.
			g.drawString(lines[i], x + 4, y + i % 5 * 12, 20);
		}
		if (pageIndex == 0) {
			upArrowColor = 0x828282;
			downArrowColor = pageIndex < pageCount ? 0xff0000 : 0x828282;
		} else if (pageIndex < pageCount) {
			upArrowColor = 0xff0000;
			downArrowColor = 0xff0000;
		} else {
			upArrowColor = 0xff0000;
			downArrowColor = 0x828282;
		}
		drawArrow(g, 60, 21, 1, upArrowColor);
		drawArrow(g, 60, 108, 6, downArrowColor);
	}

	/**
	 * Up and down change pages within 0 to pageCount. Select returns to subState 4, or to pause
	 * screen 1 during a round. Key -7 becomes 53 before mapping.
	 */
	public void handleScoreKey(int key) {
		if (key == -7) {
			key = 53;
		}
		switch (state.mapKey(key)) {
		case 1: // '\001'
			if (pageIndex > 0) {
				pageIndex--;
			}
			break;
		case 6: // '\006'
			if (pageIndex < pageCount) {
				pageIndex++;
			}
			break;

		case 8: // '\b'
			if (!paused) {
				changeState(4);
			} else {
				setScreen(1);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Keeps the five highest scores in descending order. A new score goes above the first strictly
	 * lower one, so ties rank below existing entries. A score no higher than all five is dropped.
	 * The fifth entry falls off, and the table is saved.
	 */
	public void insertScore(int player, int score) {
		int i;
		for (i = 0; i < 5; i++) {
			if (score > state.scores[i]) {
				break;
			}
		}
		if (i == 5) {
			return;
		}
		// Shifts entries i to 3 down one place, overwriting the last.
		for (int j = 4; j > i; j--) {
			state.scoreNames[j] = state.scoreNames[j - 1];
			state.scores[j] = state.scores[j - 1];
		}
		// Player 18 is stored as "AI " and 17 as "You".
		if (player == 18) {
			state.scoreNames[i] = "AI ";
			state.scores[i] = score;
		} else if (player == 17) {
			state.scoreNames[i] = "You";
			state.scores[i] = score;
		}
		saveScores();
	}

	/**
	 * Draws the score table under heading 6, one row every 16 px.
	 */
	public void drawResult(Graphics g) {
		drawBackdrop(g);
		g.drawImage(images[14], 64, 126 - images[14].getHeight() / 2, 17);
		drawFooter(g);
		drawTrack(g);
		int y = 21;
		int x = 64 - images[12].getWidth() / 2 + 10;
		g.setColor(0xff0000);
		g.setFont(GameView.fontSmallBold);
		state.drawStringById(6, 64, y, 17, g);

		y += 16;

		g.setColor(0x5c4f32);
		g.setFont(GameView.fontSmallBold);
		try{
			for (int i = 0; i < 5; i++) {
				// The name and colon are right-anchored (24 = TOP | RIGHT) and the score
				// left-anchored (20) at the same x, so they meet at x + 50.
				g.drawString(state.scoreNames[i] + "   :      ", x + 50, y, 24);
				g.drawString(state.scores[i] + "", x + 50, y, 20);
				y += 16;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Back or select leaves to subState 6, or to pause screen 1 during a round.
	 */
	public void handleBackKey(int key) {
		if (key == -7 || state.mapKey(key) == 8) {
			if (!paused) {
				changeState(6);
			} else {
				setScreen(1);
			}
		}
	}

	public void drawInfo(Graphics g) {
		drawBackdrop(g);
		// Centres the block of image 2 plus 32 px of text in the area below y 21.
		int y = 21 + (160 - (32 + images[2].getHeight())) / 2;
		state.drawBitmapText(7, 64, y - 22 + 20, 17, 8, g);
		g.drawImage(images[2], 63, y + 15, 17);
		y += 22;
		String version = ": " + midlet.version;
		g.setFont(GameView.fontSmallPlain);
		g.setColor(0x75643f);
		g.drawString(version, 95, y + 6, 17);
		drawFooter(g);
	}

	/**
	 * Back or select leaves to subState 7, or to pause screen 1 during a round.
	 */
	public void handleInfoKey(int key) {
		if (key == -7 || state.mapKey(key) == 8) {
			if (!paused) {
				changeState(7);
			} else {
				setScreen(1);
			}
		}
	}

	/**
	 * Pause-menu actions by position: 1 to 4 open screens 5, 2, 4 and 6, position 0 resumes the
	 * round, and position 5 asks for confirmation before returning to the main menu (screen 0).
	 */
	private void confirmMenuChoice() {
		switch (cursor) {

		case 1: // '\001'
			setScreen(5);
			break;

		case 2: // '\002'
			setScreen(2);
			break;

		case 3: // '\003'
			setScreen(4);
			break;

		case 4: // '\004'
			setScreen(6);
			break;

		case 0: // '\0'
			
			// Resumes by restoring the saved screens and the timer that setScreen(16) stored in
			// savedTimer.
			state.previousScreen = state.savedPrevScreen;
			state.currentScreen = state.savedScreen;
			state.applyScreen(state.currentScreen);
			state.screenTimer = state.savedTimer;		
			savedCursor = 0;
			break;

		case 5: // '\005'
			if (confirmingSecond) {
				confirmingSecond = false;
				setScreen(0);
			} else {
				confirmingSecond = true;
				state.applyScreen(state.currentScreen);
			}
			break;
		}
	}

	/**
	 * Does the same resume as pause choice 0, but only from screen 1.
	 */
	public void exitPause() {
		switch (state.currentScreen) {
		case 1: // '\001'
			state.previousScreen = state.savedPrevScreen;
			state.currentScreen = state.savedScreen;
			state.applyScreen(state.currentScreen);
			state.screenTimer = state.savedTimer;		
			savedCursor = 0;
			break;
		}
	}

	/**
	 * Frame for the text and score screens: image 11 at y 9, seven copies of image 12 every 13 px
	 * from y 25, and image 13 at 25 + 7 * 13 = 116.
	 */
	public void drawTrack(Graphics g) {
		g.drawImage(images[11], 64, 9, 17);
		int i;
		for (i = 0; i < 7; i++) {
			g.drawImage(images[12], 64, 25 + i * 13, 17);
		}

		g.drawImage(images[13], 64, 25 + i * 13, 17);
	}

	/**
	 * Starts a round from the chosen time limit and difficulty. The cursor is put at column 5, row
	 * 5, and its cell and row values are looked up.
	 */
	public void prepareGame() {
		int randomValue = 0;
		state.savedLimit = state.timeLimit;
		// limitBonus is timeLimit / 6: 18, 30 and 60 give 3, 5 and 10.
		if (state.timeLimit == 18) {
			state.limitBonus = 3;
		} else if (state.timeLimit == 30) {
			state.limitBonus = 5;
		} else if (state.timeLimit == 60) {
			state.limitBonus = 10;
		}
		if (state.difficulty == 0 || state.difficulty == 1) {
			state.scoreTotal = 0;
			// Rejection loop giving 10 to 14; with timeLimit 30 and a draw of 12, bonusTotal = 12
			// * 5 = 60.
			do {
				randomValue = randomBelow(15);
			} while (randomValue < 10);
			int j = state.timeLimit / 6;
			state.bonusTotal = randomValue * j;
		} else if (state.difficulty == 2) {
			int temp = state.scoreTotal;
			state.scoreTotal = 0;
			state.bonusTotal = temp;
		}
		state.level = 4;
		state.cursorCol = 5;
		state.cursorRow = 5;
		// With integer division this is cellTable[10 * 2 + 5] = cellTable[25].
		state.currentCell = GameView.cellTable[10 * (state.cursorRow / 2)
				+ state.cursorCol];
		state.currentRowValue = GameView.rowTable[state.cursorRow];
	}

	/**
	 * Same reset as prepareGame, but bonusTotal is left unchanged.
	 */
	public void resetGame() {
		state.savedLimit = state.timeLimit;
		if (state.timeLimit == 18) {
			state.limitBonus = 3;
		} else if (state.timeLimit == 30) {
			state.limitBonus = 5;
		} else if (state.timeLimit == 60) {
			state.limitBonus = 10;
		}
		state.scoreTotal = 0;
		state.level = 4;
		state.cursorCol = 5;
		state.cursorRow = 5;
		state.currentCell = GameView.cellTable[10 * (state.cursorRow / 2)
				+ state.cursorCol];
		state.currentRowValue = GameView.rowTable[state.cursorRow];
	}

	public void maxOutScores() {
		state.scoreTotal = 9999;
		state.bonusTotal = 9999;
	}

	/**
	 * No footer in subState 0; states 1 to 8 draw the water, in its low or high form.
	 */
	private void drawFooter(Graphics g) {
		switch (state.subState) {
		case 0: // '\0'
			return;

		case 1: // '\001'
		case 2: // '\002'
		case 3: // '\003'
		case 4: // '\004'
		case 5: // '\005'
		case 6: // '\006'
		case 7: // '\007'
		case 8: // '\b'
			if (state.lowWave) {
				drawWaveLow(g);
			} else {
				drawWaveHigh(g);
			}
			break;
		}
	}

	private void drawWaveLow(Graphics g) {
		g.setColor(0x36cecf);
		// Fills waveHeight lines upward from the bottom, then sets image 9 on top of the water.
		for (int i = 0; i < state.waveHeight; i++) {
			g.drawLine(0, 160 - i, 127, 160 - i);
		}

		g.drawImage(images[9], 0, 160 - images[9].getHeight() + 1
				- state.waveHeight, 20);
	}

	private void drawWaveHigh(Graphics g) {
		g.setColor(0x36cecf);
		// Draws one more line than drawWaveLow, then image 10 raised by waveShift behind image 9,
		// which is drawn last so it overlaps.
		for (int i = state.waveHeight; i >= 0; i--) {
			g.drawLine(0, 160 - i, 127, 160 - i);
		}

		g.drawImage(images[10], 0, 160 - images[9].getHeight() + 1
				- state.waveHeight - state.waveShift, 20);
		g.drawImage(images[9], 0, 160 - images[9].getHeight() + 1
				- state.waveHeight, 20);
	}

	/**
	 * Draws 8x4 (or 4x8) pixel triangles: type 1 points up, 6 down, 2 left and 5 right. Other
	 * types only set the colour.
	 */
	public void drawArrow(Graphics g, int x, int y, int type, int color) {
		g.setColor(color);
		switch (type) {
		case 1: // '\001'
			g.drawLine(x + 0, y + 3, x + 7, y + 3);
			g.drawLine(x + 1, y + 2, x + 6, y + 2);
			g.drawLine(x + 2, y + 1, x + 5, y + 1);
			g.drawLine(x + 3, y + 0, x + 4, y + 0);
			break;

		case 2: // '\002'
			g.drawLine(x + 3, y + 0, x + 3, y + 7);
			g.drawLine(x + 2, y + 1, x + 2, y + 6);
			g.drawLine(x + 1, y + 2, x + 1, y + 5);
			g.drawLine(x + 0, y + 3, x + 0, y + 4);
			break;

		case 5: // '\005'
			g.drawLine(x + 0, y + 0, x + 0, y + 7);
			g.drawLine(x + 1, y + 1, x + 1, y + 6);
			g.drawLine(x + 2, y + 2, x + 2, y + 5);
			g.drawLine(x + 3, y + 3, x + 3, y + 4);
			break;

		case 6: // '\006'
			g.drawLine(x + 0, y + 0, x + 7, y + 0);
			g.drawLine(x + 1, y + 1, x + 6, y + 1);
			g.drawLine(x + 2, y + 2, x + 5, y + 2);
			g.drawLine(x + 3, y + 3, x + 4, y + 3);
			break;
		}
	}

	/**
	 * Draws one line per '&'-separated part, moving down by delta each time: "A&B" draws A at y
	 * and B at y + delta.
	 */
	public void drawWrappedText(Graphics g, String s, int x, int y,
			int anchor, int delta) {
		int prevIndex = 0;
		int currentIndex;
		do {
			currentIndex = s.indexOf("&", prevIndex);
			// Lines outside 0 to 159 are skipped, but y still advances, so the remaining lines
			// keep their spacing.
			if (y >= 0 && y < 160) {
				g.drawSubstring(s, prevIndex, currentIndex == -1 ? s.length()
						- prevIndex : currentIndex - prevIndex, x, y, anchor);
			}
			prevIndex = currentIndex + 1;
			y += delta;
		} while (currentIndex != -1);
	}

	/**
	 * Like the start of drawLoading, but the cover image is drawn only if it is loaded.
	 */
	public void drawBackground2(Graphics g) {
		fillBackground(g, 0xFFFFFF);
		if (state.cover != null && state.cover[0] != null) {
			g.drawImage(state.cover[0], 64, 80 - state.cover[0].getHeight()
					/ 2, 17);
		}
	}

	public void drawTitleBar(Graphics g, int x, int spacing, String title,
			int topColor, int topShadowColor, int gradientSteps, int stepSize,
			int textColor) {
		int barY = x - spacing;

		g.setColor(textColor);
		g.setFont(GameView.fontMediumPlain);
		drawWrappedText(g, title, 14, barY + 7, 20, 12);
	}

	public void markStartTime() {
		startTime = System.currentTimeMillis();
	}

	public long elapsedMillis() {
		return System.currentTimeMillis() - startTime;
	}

	/**
	 * Leaves the current screen, records it as previous, sets up the new one (item list, cursor,
	 * sound, timer), then calls applyScreen and enterScreen. Screen 13 skips the leave and enter
	 * hooks, while applyScreen runs for every id.
	 */
	public void setScreen(int id) {
		
		if(id != 13){
		state.leaveScreen(state.currentScreen, state.screenArg);
		}
		
		state.previousScreen = state.currentScreen;
		state.currentScreen = id;
		switch (id) {
		case 0: // '\0'
			screenKind = 13;
			menuItems = mainMenuItems;
			paused = false;
			if (!quietMode) {
				midlet.player.stop();
			}
			// Brings back the cursor saved when a sub-screen was opened (screens 2, 4, 5, 6 and 8
			// store it).
			cursor = savedCursor;
			setCursorWindow(cursor);
			state.screenTimer = 125;
			break;

		case 1: // '\001'
			screenKind = 13;
			menuItems = pauseMenuItems;
			midlet.player.stop();
			cursor = savedCursor;
			setCursorWindow(cursor);
			break;
		case 2: // '\002'
			screenKind = 17;
			menuItems = optionItems;
			savedCursor = cursor;
			// The option screen opens with the stored answer (0 or 1) highlighted.
			setCursorWindow(GameView.answers[0]);
			state.screenTimer = 125;
			break;

		case 3: // '\003'
			if (!quietMode) {
				midlet.player.play(0, 100);
			}
			paused = false;
			savedCursor = 0;
			state.screenTimer = 125;
			break;

		case 4: // '\004'
			savedCursor = cursor;
			pageIndex = 0;
			state.screenTimer = 125;
			break;

		case 5: // '\005'
			savedCursor = cursor;
			state.screenTimer = 125;
			break;

		case 6: // '\006'
			savedCursor = cursor;
			state.screenTimer = 125;
			break;

		case 7: // '\007'
			paused = false;
			// Acts on a changed option only once, by scheduling screen 1 after 50 ms.
			if (needsRefresh) {
				needsRefresh = false;
				scheduleScreen(1);
			}
			break;

		case 8: // '\b'
			menuItems = extraMenuItems;
			if (!quietMode) {
				midlet.player.stop();
			}
			savedCursor = cursor;
			setCursorWindow(0);
			state.screenTimer = 31;
			break;

		case 9: // '\t'
			menuItems = rankMenuItems;
			setCursorWindow(0);
			state.screenTimer = 31;
			break;

		case 10: // '\n'
			state.scoreTotal = 9999;
			state.bonusTotal = 9999;
			state.blinkTick = 0;
			state.pickerIndex = 0;
			setCursorWindow(0);
			state.screenTimer = 31;
			break;

		case 11: // '\013'
			// Picks side 0 or 1 for the round; the player's choice is checked against it on screen
			// 12.
			state.randomSide = randomBelow(30) % 2;
			state.pickerActive = true;
			state.blinkTick = 12;
			state.pickerCursor = 0;
			state.pickerIndex = state.pickerTable[state.pickerCursor];
			state.pickerX = state.pickerY;
			state.pickerOpen = true;
			state.pickerDone = false;
			state.screenTimer = 62;
			break;

		case 12: // '\f'
			// Matches when the chosen side (cursor, 0 or 1) equals randomSide. A miss picks a new
			// target index from 0 to 14 and clears the hit count.
			if (state.randomSide == 1 && cursor == 1) {
				state.matched = true;
			} else if (state.randomSide == 0 && cursor == 0) {
				state.matched = true;
			} else {
				state.matched = false;
				state.targetIndex = (byte) randomBelow(15);
				state.targetHits = 0;
			}
			setCursorWindow(0);
			state.screenTimer = 250;
			break;

		case 13: // '\r'
			paused = true;
			savedCursor = 0;
			state.screenTimer = 125;
			break;

		case 14: // '\016'
			paused = true;
			savedCursor = 0;
			state.screenTimer = 125;
			break;

		case 15: // '\017'
			savedCursor = 0;
			state.screenTimer = 125;
			break;

		case 16: // '\020'
			state.splashTimer = 130;
			state.splashFrames = 5;
			midlet.player.stop();
			midlet.player.play(1, 1);
			// Keeps the running timer in savedTimer, so the resume paths can restore it later.
			state.savedTimer = state.screenTimer;
			state.screenTimer = 41;
			break;

		case 17: // '\021'
			midlet.player.play(3, 1);
			state.screenTimer = 125;
			break;

		case 18: // '\022'
			midlet.player.play(2, 1);
			state.screenTimer = 125;
			break;

		case 19: // '\023'
			midlet.player.play(2, 1);
			state.screenTimer = 125;
			break;

		case 20: // '\024'
			markStartTime();
			state.screenTimer = 125;
			break;

		case 21: // '\025'
			state.screenTimer = 125;
			break;

		case 23: // '\027'
			state.screenTimer = 125;
			break;

		case 24: // '\030'
			state.screenTimer = 0;
			break;

		}
		// Runs after the fields are set, so applyScreen sees the new list and cursor.
		state.applyScreen(id);
		if(id != 13){	
		state.enterScreen(id, state.screenArg);
		}
	}

	/**
	 * Records the old subState, then sets the wave flags from it. Coming from 2 into 3, or from 3
	 * into 4 to 8, gives the high wave; coming from 0 gives the low wave; any other previous state
	 * leaves the flags unchanged. State 0 only stops the player.
	 */
	public void changeState(int target) {
		state.prevSubState = state.subState;
		state.subState = target;
		switch (target) {
		case 2: // '\002'
			state.lowWave = true;
			state.highWave = false;
			midlet.player.play(1, 1);
			state.screenTimer = 31;
			break;

		case 3: // '\003'
			if (state.prevSubState == 2) {
				state.lowWave = false;
				state.highWave = true;
			} else if (state.prevSubState == 0) {
				state.lowWave = true;
				state.highWave = false;
			}
			midlet.player.play(1, 1);
			state.screenTimer = 31;
			break;

		case 4: // '\004'
		case 5: // '\005'
		case 6: // '\006'
		case 7: // '\007'
			if (state.prevSubState == 3) {
				state.lowWave = false;
				state.highWave = true;
			} else if (state.prevSubState == 0) {
				state.lowWave = true;
				state.highWave = false;
			}
			midlet.player.play(1, 1);
			state.screenTimer = 31;
			break;

		case 8: // '\b'
			if (state.prevSubState == 3) {
				state.lowWave = false;
				state.highWave = true;
			} else if (state.prevSubState == 0) {
				state.lowWave = true;
				state.highWave = false;
			}
			midlet.player.play(1, 1);
			state.screenTimer = 31;
			break;

		case 0: // '\0'
			midlet.player.stop();
			break;
		}
	}

	/**
	 * One Timer, shared by every call, runs DelayedScreenTask on its thread after 50 ms.
	 */
	public void scheduleScreen(int id) {
		timer.schedule(new DelayedScreenTask(this, id), 50L);
	}

	/**
	 * The field initializer runs at construction, before any method can reach scheduleScreen, even
	 * though it is declared below it.
	 */
	private final Timer timer = new Timer();

	/**
	 * Opens the "score" store, creating it if needed. An empty store gets five "ACE" entries of 0,
	 * which are saved at once; otherwise the table is parsed from record 1. Record store errors
	 * are only printed.
	 */
	private void loadScores() {
		try {
			state.scoreStore = RecordStore.openRecordStore("score", true);
			if (state.scoreStore.getNumRecords() == 0) {
				for (int i = 0; i < 5; i++) {
					state.scores[i] = 0;
					state.scoreNames[i] = "ACE";
				}

				// Closed before saveScores, because saveScores deletes the store, and MIDP refuses
				// to delete a store that is still open.
				state.scoreStore.closeRecordStore();
				saveScores();
			} else {
				parseScores(state.scoreStore.getRecord(1));
				state.scoreStore.closeRecordStore();
			}
		} catch (RecordStoreFullException recordstorefullexception) {
			recordstorefullexception.printStackTrace();
		} catch (RecordStoreNotFoundException recordstorenotfoundexception) {
			recordstorenotfoundexception.printStackTrace();
		} catch (RecordStoreException recordstoreexception) {
			recordstoreexception.printStackTrace();
		}
	}

	/**
	 * Deletes and recreates the store, so it always holds a single record, whose id is 1, the one
	 * loadScores reads.
	 */
	private void saveScores() {
		try {
			RecordStore.deleteRecordStore("score");
			byte data[] = serializeScores();
			state.scoreStore = RecordStore.openRecordStore("score", true);
			state.scoreStore.addRecord(data, 0, data.length);
			state.scoreStore.closeRecordStore();
		} catch (RecordStoreFullException recordstorefullexception) {
			recordstorefullexception.printStackTrace();
		} catch (RecordStoreNotFoundException recordstorenotfoundexception) {
			recordstorenotfoundexception.printStackTrace();
		} catch (RecordStoreException recordstoreexception) {
			recordstoreexception.printStackTrace();
		}
	}

	/**
	 * Produces "name&score&" five times, for example "You&120&AI &80&ACE&0&...", the format
	 * parseScores reads back.
	 */
	private byte[] serializeScores() {
		String s = "";
		for (int i = 0; i < 5; i++) {
			s += state.scoreNames[i];
			s += "&";
			s += state.scores[i];
			s += "&";
		}

		return s.getBytes();
	}

	/**
	 * Splits on '&', reading name and score in turn for all five entries, in the format
	 * serializeScores writes.
	 */
	private void parseScores(byte data[]) {
		String s = new String(data);
		int start = 0;
		int end = s.indexOf('&', 0);
		int index2 = 0;
		for (; index2 < 5; index2++) {
			state.scoreNames[index2] = s.substring(start, end);
			start = end + 1;
			end = s.indexOf('&', start);
			// Scores are read as short, so stored values must fit in -32768 to 32767.
			state.scores[index2] = Short.parseShort(s.substring(start, end));
			start = end + 1;
			end = s.indexOf('&', start);
		}

	}

	/**
	 * Dropping the sign bit with >>> 1 makes the value non-negative, so the result is 0 to max - 1
	 * (randomBelow(15) gives 0 to 14); max must be positive.
	 */
	public int randomBelow(int max) {
		return (new Random().nextInt() >>> 1) % max;
	}

	/**
	 * These static wrappers let other classes run the private score load and save.
	 */
	public static void loadScoresFor(MenuCanvas menu) {
		menu.loadScores();
	}

	public static void saveScoresFor(MenuCanvas menu) {
		menu.saveScores();
	}

}

/*
 * Checks the image-pack loader and the palette recolouring on the real .dat resources, with
 * expected values read straight from the bytes. records() splits a pack the same way the loader
 * should, so each record's IHDR width and height can be compared with the loaded Image. recolor()
 * and palettes() reach the private recolorImage and PALETTES of the game canvas by reflection. The
 * tests then reread the same byte array, because the checks expect the PLTE entries and their CRC
 * to be rewritten in place. indexedPng(), chunk(), writeInt() and crc() build small indexed PNGs
 * for palette cases the shipped records do not cover.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The image packs (MenuScreen.loadCompressedImages) and the kit recolouring of indexed PNGs
 * (MainCanvas.recolorImage), run on the shipped .dat files while the game waits in the language
 * list (state 22).
 */
public class ImageDataTest {
	@BeforeClass
	public static void launch() {
		Phone.start();
		Phone.waitState(22);
	}

	@Test
	public void packRecordsFillExactlyTheGivenSlotsInOrder() throws Exception {
		List<byte[]> records = records("/initialImages.dat");
		assertEquals(27, records.size());
		Image[] slots = new Image[30];
		// Loads 27 records into slots 2 to 28 of a 30-slot array, so slots 0, 1 and 29 must stay
		// null.
		Phone.menu.loadCompressedImages("initialImages", slots, 2, 27);
		assertNull(slots[0]);
		assertNull(slots[1]);
		assertNull(slots[29]);
		for (int i = 0; i < 27; i++) {
			// Offset 16 is the IHDR width: 8 signature bytes, 4 length bytes and the 4-byte "IHDR"
			// name come first; the height follows at 20.
			assertEquals("width of record " + i, u32(records.get(i), 16), slots[2 + i].getWidth());
			assertEquals("height of record " + i, u32(records.get(i), 20), slots[2 + i].getHeight());
		}
	}

	@Test
	public void aShortOrMissingPackLeavesTheLaterSlotsEmptyWithoutThrowing() throws Exception {
		// minigameImages.dat holds 11 records: asking for 12 fills 11 and stops at the end of file.
		Image[] slots = new Image[12];
		Phone.menu.loadCompressedImages("minigameImages", slots, 0, 12);
		for (int i = 0; i < 11; i++)
			assertEquals("width of record " + i, u32(records("/minigameImages.dat").get(i), 16), slots[i].getWidth());
		assertNull(slots[11]);

		Image[] none = new Image[3];
		// A pack name with no resource must leave every slot null rather than throw.
		Phone.menu.loadCompressedImages("noSuchPack", none, 0, 3);
		assertArrayEquals(new Image[3], none);
	}

	// A wrong CRC can leave the emulator's PNG decoder waiting forever, hence the time limits.
	@Test(timeout = 10000)
	public void recolouringSwapsTheKitColourAndRewritesThePaletteCrc() throws Exception {
		int[][] palettes = palettes();
		List<byte[]> records = records("/ingameImages.dat");
		// Records 0..9 are the ones the game recolours (loadIngameImages): 1-entry palettes of D2D2D2.
		for (int r = 0; r < 10; r++) {
			// Cycles the target rows 1 to 4: record 5 uses row 2, record 9 row 2 again.
			int[] to = palettes[1 + r % 4];
			byte[] png = records.get(r).clone();
			int plte = indexOf(png, "PLTE");
			// plte points at the chunk name, so the first RGB entry starts 4 bytes later.
			assertEquals(0xD2D2D2, rgb(png, plte + 4));
			assertEquals(0xD2D2D2, palettes[0][1]);

			Image image = recolor(png, palettes[0], to);

			assertEquals("record " + r, to[1], rgb(png, plte + 4));
			// The CRC covers the name plus the palette (4 + 3 bytes for one entry) and is stored
			// straight after them.
			assertEquals("record " + r + " CRC", crc(png, plte, 4 + 3), u32(png, plte + 4 + 3));
			assertEquals(u32(png, 16), image.getWidth());
			assertEquals(to[1], pixel(image, 0, 0));
		}
	}

	@Test(timeout = 10000)
	public void everyRowZeroColourMapsToTheSameIndexOthersStayAndOnlyIndexedPngsAreTaken() throws Exception {
		int[][] palettes = palettes();
		// Two row-0 colours at indexes 0 and 4, one colour in no row, and row 0's index 1 last;
		// each row-0 colour should become the colour at the same index of row 2.
		int[] palette = { palettes[0][0], 0x123456, palettes[0][4], palettes[0][1] };
		byte[] png = indexedPng(palette);
		int plte = indexOf(png, "PLTE");

		Image image = recolor(png, palettes[0], palettes[2]);

		int[] expected = { palettes[2][0], 0x123456, palettes[2][4], palettes[2][1] };
		for (int i = 0; i < 4; i++) {
			assertEquals("entry " + i, expected[i], rgb(png, plte + 4 + 3 * i));
			assertEquals("pixel " + i, expected[i], pixel(image, i, 0));
		}
		assertEquals(crc(png, plte, 4 + 12), u32(png, plte + 4 + 12));

		byte[] trueColour = records("/ingameImages.dat").get(0).clone();
		// Byte 25 is the IHDR colour type (16 + 4 width + 4 height + 1 bit depth); 2 means
		// truecolour, which recolorImage must refuse with null.
		trueColour[25] = 2;
		assertNull(recolor(trueColour, palettes[0], palettes[1]));
	}

	@Test(timeout = 10000)
	public void palettesOfOver42AndOf256ColoursAreRecolouredWholeWithTheirCrcAfterThem() throws Exception {
		int[][] palettes = palettes();
		// 43 is one entry past 42 and 256 is the largest palette an 8-bit indexed PNG allows.
		for (int n : new int[] { 43, 256 }) {
			int[] palette = new int[n];
			for (int i = 0; i < n; i++)
				palette[i] = 0x123400 + i;
			// Only the last entry matches row 0, so the recolour has to reach the end of a long
			// palette.
			palette[n - 1] = palettes[0][1];
			byte[] png = indexedPng(palette);
			int plte = indexOf(png, "PLTE");

			Image image = recolor(png, palettes[0], palettes[2]);

			assertEquals(n + " colours, first entry", 0x123400, rgb(png, plte + 4));
			assertEquals(n + " colours, last entry", palettes[2][1], rgb(png, plte + 4 + 3 * (n - 1)));
			assertEquals(n + " colours, CRC", crc(png, plte, 4 + 3 * n), u32(png, plte + 4 + 3 * n));
			// Pixel 3 of indexedPng always uses the last palette entry.
			assertEquals(palettes[2][1], pixel(image, 3, 0));
		}
	}

	private static Image recolor(byte[] png, int[] from, int[] to) throws Exception {
		Method m = MainCanvas.class.getDeclaredMethod("recolorImage", byte[].class, int.class, int[].class,
				int[].class);
		m.setAccessible(true);
		return (Image) m.invoke(Phone.game, png, png.length, from, to);
	}

	private static int[][] palettes() throws Exception {
		Field f = MainCanvas.class.getDeclaredField("PALETTES");
		f.setAccessible(true);
		return (int[][]) f.get(Phone.game);
	}

	/** Splits a pack file the way the format is documented: 5 ASCII digits, then that many bytes. */
	private static List<byte[]> records(String name) throws Exception {
		List<byte[]> out = new ArrayList<>();
		try (InputStream in = ImageDataTest.class.getResourceAsStream(name)) {
			DataInputStream data = new DataInputStream(in);
			byte[] head = new byte[5];
			// Reading one byte first lets a clean end of file stop the loop, while readFully
			// throws on a record cut short.
			while (data.read(head, 0, 1) == 1) {
				data.readFully(head, 1, 4);
				byte[] png = new byte[Integer.parseInt(new String(head, "US-ASCII"))];
				data.readFully(png);
				out.add(png);
			}
		}
		return out;
	}

	/** A 4x1 PNG, 8 bits per pixel, colour type 3; pixels 0..2 are entries 0..2, pixel 3 the last entry. */
	private static byte[] indexedPng(int[] palette) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		// Width 4, height 1, 8 bits per sample, colour type 3, then compression, filter and
		// interlace 0.
		chunk(out, "IHDR", new byte[] { 0, 0, 0, 4, 0, 0, 0, 1, 8, 3, 0, 0, 0 });
		byte[] plte = new byte[3 * palette.length];
		for (int i = 0; i < palette.length; i++) {
			plte[3 * i] = (byte) (palette[i] >> 16);
			plte[3 * i + 1] = (byte) (palette[i] >> 8);
			plte[3 * i + 2] = (byte) palette[i];
		}
		chunk(out, "PLTE", plte);
		Deflater deflater = new Deflater();
		// One scanline: filter type 0, then indexes 0, 1, 2 and the last entry.
		deflater.setInput(new byte[] { 0, 0, 1, 2, (byte) (palette.length - 1) });
		deflater.finish();
		byte[] idat = new byte[64];
		int n = deflater.deflate(idat);
		chunk(out, "IDAT", java.util.Arrays.copyOf(idat, n));
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		// ISO-8859-1 maps each byte to one char and back, so name plus data round-trips unchanged
		// for the CRC, which excludes the length field.
		byte[] td = (type + new String(data, "ISO-8859-1")).getBytes("ISO-8859-1");
		writeInt(out, data.length);
		out.write(td);
		writeInt(out, (int) crc(td, 0, td.length));
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	private static long crc(byte[] b, int off, int len) {
		CRC32 c = new CRC32();
		c.update(b, off, len);
		return c.getValue();
	}

	private static long u32(byte[] b, int off) {
		// 0xffL makes the shift a long, so a first byte of 0x80 or more still gives a positive
		// value comparable with CRC32.getValue().
		return ((b[off] & 0xffL) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	private static int rgb(byte[] b, int off) {
		return ((b[off] & 0xff) << 16) | ((b[off + 1] & 0xff) << 8) | (b[off + 2] & 0xff);
	}

	private static int indexOf(byte[] b, String s) {
		// Returns the first 4-byte match, which for these files is the chunk name itself.
		outer: for (int i = 0; i + 4 <= b.length; i++) {
			for (int k = 0; k < 4; k++)
				if (b[i + k] != s.charAt(k))
					continue outer;
			return i;
		}
		return -1;
	}

	private static int pixel(Image image, int x, int y) {
		int[] px = new int[1];
		image.getRGB(px, 0, 1, x, y, 1, 1);
		// getRGB returns ARGB; the mask drops alpha so the pixel compares with 24-bit palette
		// colours.
		return px[0] & 0xffffff;
	}
}

/*
 * Generates the game's packed resource files, sprite sheets, pictures and sounds in an output
 * directory, then reads the index back to test that it holds together. Art is painted onto shared
 * 1024x1024 sheets by a shelf packer that appends one draw entry per region. Frames are lists of
 * packed parts that point at those entries, and UI lists, maps and the index refer to frames and
 * entries by list position. Because ids are list indices, all drawing and frame building in makeUI
 * and makeMaps must finish before main writes the frames, the draw table and the cropped sheets.
 * check runs last and throws on the first mismatch.
 */
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import java.util.List;
import java.util.function.Consumer;
import javax.imageio.ImageIO;

/**
 * Writes the game's data files and placeholder art (big-endian throughout).
 * Usage: java -Djava.awt.headless=true generator/MakeAssets.java outDir
 *
 * Image slots ("/N.png"): 0 UI boxes, arrows, cursors, panels, pages; 1 start-menu entries; 2 fonts, labels,
 * icons, shop rows; 3 map tiles and figures; 4 intro, loading dots, title banner; 5..8 spare;
 * 9, 10, 11 bases of the three image-swap groups (no art uses them).
 */
public class MakeAssets {
	/**
	 * SLOTS is the number of N.png image files and the length given for index table 3. W and H are
	 * the screen size stored in the device block and used for the cover. BLOCK is bit 16 of a map
	 * tile value; draw ids stay below it, so map() recovers the id with v & 0xFFFF.
	 */
	static final int SLOTS = 12, W = 640, H = 400, BLOCK = 0x10000;
	/**
	 * Output folders, set by main before any pack, png or makePictures call: assets receives the
	 * packed files and sheets, res the drawables and raw sounds.
	 */
	static File assets, res;
	/**
	 * The index in this list is the draw id that parts and map tiles store; entries are only
	 * appended, so an id never changes once handed out.
	 */
	static final List<int[]> draws = new ArrayList<>(); // nDrawPos entries {int0, int1}
	/**
	 * The index is the frame id; frame() stores the caller's array itself, so an array must not be
	 * changed after it is registered.
	 */
	static final List<int[]> frames = new ArrayList<>(); // resFrame entries: part ints
	/**
	 * Sheets are created on first use by art(); a slot left null is written as a 4x4 transparent
	 * PNG.
	 */
	static final BufferedImage[] sheet = new BufferedImage[SLOTS];
	/**
	 * Per-sheet shelf-packing state: cx, cy is where the next region goes, rh is the tallest
	 * region in the current row, and mx, my are the right and bottom extent of all regions, used
	 * to crop the sheet when it is saved.
	 */
	static final int[] cx = new int[SLOTS], cy = new int[SLOTS], rh = new int[SLOTS], mx = new int[SLOTS], my = new int[SLOTS];

	/**
	 * Lets the serializing lambdas passed to bytes() throw IOException.
	 */
	interface IO { void w(DataOutputStream o) throws IOException; }

	// ---------- drawing ----------

	static Font font(float size, boolean narrow) {
		// Builds a bold font at size 1 and derives the float size from it; if the named family is
		// not installed, AWT falls back to its default family, so glyph metrics can differ between
		// machines.
		return new Font(narrow ? "DejaVu Sans Condensed" : "DejaVu Sans", Font.BOLD, 1).deriveFont(size);
	}

	static Graphics2D gfx(BufferedImage img) {
		// Text and shape antialiasing are both on, so edges blend into the transparent sheet
		// pixels.
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		return g;
	}

	/** Draws s centred in the w x h box at (x, y). */
	static void text(Graphics2D g, String s, int x, int y, int w, int h, int rgb, Font f) {
		g.setFont(f);
		FontMetrics fm = g.getFontMetrics();
		g.setColor(new Color(rgb));
		// The baseline centres ascent plus descent in the box: with h = 16, ascent 12 and descent
		// 3 it lands at y + (16 - 15) / 2 + 12 = y + 12. Integer division rounds odd leftovers
		// toward the top and left.
		g.drawString(s, x + (w - fm.stringWidth(s)) / 2, y + (h - fm.getAscent() - fm.getDescent()) / 2 + fm.getAscent());
	}

	/**
	 * Paints from the current origin, which inside art() is the region's top left corner.
	 */
	static void fill(Graphics2D g, int rgb, int w, int h) {
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, w, h);
	}

	/** Allocates a w x h region on sheet sh (shelf packing), paints it and returns its draw entry id. */
	static int art(int sh, int w, int h, Consumer<Graphics2D> p) {
		// Regions go left to right in rows with a 1 px gap. A row closes when a region would pass
		// x 1020, and the next row starts one pixel below the tallest region of the closed row:
		// with cx = 1000, a 28 px wide region wraps to x 0. A region that would reach past y 1023
		// throws instead of growing the sheet.
		if (sheet[sh] == null)
			sheet[sh] = new BufferedImage(1024, 1024, BufferedImage.TYPE_INT_ARGB);
		if (cx[sh] + w > 1020) {
			cx[sh] = 0;
			cy[sh] += rh[sh] + 1;
			rh[sh] = 0;
		}
		int x = cx[sh], y = cy[sh];
		if (y + h > 1023)
			throw new IllegalStateException("sheet " + sh + " full");
		cx[sh] += w + 1;
		rh[sh] = Math.max(rh[sh], h);
		mx[sh] = Math.max(mx[sh], x + w);
		my[sh] = Math.max(my[sh], y + h);
		Graphics2D g = gfx(sheet[sh]);
		// Translating and clipping to the region lets the painter draw in local coordinates from
		// (0, 0) without touching neighbouring regions.
		g.translate(x, y);
		g.clipRect(0, 0, w, h);
		p.accept(g);
		g.dispose();
		return entry(sh, x, y, w, h);
	}

	/** int0 = sheet<<22 | (srcX+1024)<<11 | (srcY+1024); int1 = w<<12 | h (transform 0). */
	static int entry(int sh, int x, int y, int w, int h) {
		// Each coordinate gets 11 bits after a +1024 bias, the sheet number sits from bit 22 up,
		// and width and height get 12 bits each. A 24x24 region on sheet 2 at (10, 5) becomes
		// {2<<22 | 1034<<11 | 1029, 24<<12 | 24}.
		draws.add(new int[] { sh << 22 | (x + 1024) << 11 | (y + 1024), w << 12 | h });
		return draws.size() - 1;
	}

	/** A part of an existing entry, (dx, dy) from its top left. */
	static int sub(int d, int dx, int dy, int w, int h) {
		int i0 = draws.get(d)[0];
		// Decodes the parent's source x and y by removing the 1024 bias, then adds the offset. The
		// new entry keeps the parent's sheet and points at pixels already painted, so nothing is
		// drawn.
		return entry(i0 >>> 22, ((i0 >> 11) & 0x7FF) - 1024 + dx, (i0 & 0x7FF) - 1024 + dy, w, h);
	}

	/** Solid box (fill < 0: none; line >= 0: 1 px border) with a centred word (s may be null). */
	static int box(int sh, int w, int h, int fill, int line, String s, int tc, float size) {
		return art(sh, w, h, g -> {
			// Black (0) still counts as a fill, because only negative values skip it; the border
			// is drawn at w - 1, h - 1 so it stays inside the clip.
			if (fill >= 0)
				fill(g, fill, w, h);
			if (line >= 0) {
				g.setColor(new Color(line));
				g.drawRect(0, 0, w - 1, h - 1);
			}
			if (s != null)
				text(g, s, 0, 0, w, h, tc, font(size, false));
		});
	}

	static int oval(int sh, int w, int h, int fill, String s, int tc, float size) {
		return art(sh, w, h, g -> {
			// The ellipse is always filled and is inset by one pixel; the black outline is one
			// pixel smaller than the fill so its stroke stays inside the region.
			g.setColor(new Color(fill));
			g.fillOval(1, 1, w - 2, h - 2);
			g.setColor(Color.BLACK);
			g.drawOval(1, 1, w - 3, h - 3);
			if (s != null)
				text(g, s, 0, 0, w, h, tc, font(size, false));
		});
	}

	/** Triangle pointing left (0), right (1), up (2) or down (3). */
	static int arrow(int w, int h, int dir, int rgb) {
		// Direction 4 puts the art on sheet 2 instead of sheet 0. It, like any value outside 1..3,
		// gets the left-pointing shape of direction 0.
		return art(dir == 4 ? 2 : 0, w, h, g -> {
			// Each pair of rows lists the three x and then the three y coordinates; for direction
			// 1 the tip is at (w, h/2) and the base runs down the left edge.
			int[][] p = dir == 1 ? new int[][] { { w, 0, 0 }, { h / 2, 0, h } } : dir == 2 ? new int[][] { { w / 2, 0, w }, { 0, h, h } }
					: dir == 3 ? new int[][] { { w / 2, 0, w }, { h, 0, 0 } } : new int[][] { { 0, w, w }, { h / 2, 0, h } };
			Polygon poly = new Polygon(p[0], p[1], 3);
			g.setColor(new Color(rgb));
			g.fill(poly);
			g.setColor(Color.BLACK);
			g.draw(poly);
		});
	}

	/** A hollow square (grid cursor). */
	static int ring(int n, int rgb) {
		return art(0, n, n, g -> {
			g.setColor(new Color(rgb));
			// The 3 px stroke is centred on a rectangle inset by one pixel, so the ring fills
			// about the whole n x n region.
			g.setStroke(new BasicStroke(3));
			g.drawRect(1, 1, n - 3, n - 3);
		});
	}

	/** One font glyph, with a 1 px shadow when shadow >= 0. */
	static int glyph(int w, int h, char c, int rgb, int shadow, float size) {
		return art(2, w, h, g -> {
			// The shadow copy is drawn first, shifted 1 px right and down, so the main glyph
			// covers it. Glyphs use the condensed family and always land on sheet 2.
			if (shadow >= 0)
				text(g, "" + c, 1, 1, w, h, shadow, font(size, true));
			text(g, "" + c, 0, 0, w, h, rgb, font(size, true));
		});
	}

	// ---------- frames and UI entries ----------

	/** Drawn part: drawId<<20 | (ox+512)<<10 | (oy+512). */
	static int P(int d, int ox, int oy) {
		// The id is capped at 0xFEF so that a drawn part's top byte is at most 0xFE and never
		// equals the 0xFF anchor marker. Offsets get 10 bits each with a +512 bias: P(5, -4, 10) =
		// 5<<20 | 508<<10 | 522.
		if (ox < -512 || ox > 511 || oy < -512 || oy > 511 || d > 0xFEF)
			throw new IllegalArgumentException("part out of range");
		return d << 20 | (ox + 512) << 10 | (oy + 512);
	}

	/** Anchor, never drawn: top byte 0xFF. */
	static int A(int ox, int oy) {
		// P(0, ...) supplies the biased offsets and the OR sets bits 24 to 31, which sheetsOf and
		// check test to skip anchors.
		return 0xFF000000 | P(0, ox, oy);
	}

	/**
	 * Each call registers a new id even for equal parts, so callers reuse one id to share a frame.
	 */
	static int frame(int... parts) {
		frames.add(parts);
		return frames.size() - 1;
	}

	/**
	 * Fills a UI list with one default frame id, so slots that are not set later still point at a
	 * valid blank frame.
	 */
	static int[] rep(int n, int v) {
		int[] a = new int[n];
		Arrays.fill(a, v);
		return a;
	}

	/**
	 * Unboxes in iteration order, which for the TreeSets used here is ascending.
	 */
	static int[] arr(Collection<Integer> c) {
		return c.stream().mapToInt(Integer::intValue).toArray();
	}

	/** Adds the sheets used by the drawn parts of frames fr to s. */
	static TreeSet<Integer> sheetsOf(Collection<Integer> fr, TreeSet<Integer> s) {
		// Skips anchors by their 0xFF top byte; for a drawn part, bits 20 and up give the draw id,
		// and that entry's first word from bit 22 up gives the sheet.
		for (int f : fr)
			for (int p : frames.get(f))
				if ((p >>> 24) != 255)
					s.add(draws.get(p >>> 20)[0] >>> 22);
		return s;
	}

	/** resUI entry: LIST ni (images), LIST frame ids to load, LIST frame list (data). */
	static byte[] ui(int... list) {
		// The set removes duplicates and sorts, so the load list names each frame once while the
		// data list keeps the caller's order and repeats. With no arguments all three lists are
		// empty and the entry is six zero bytes.
		TreeSet<Integer> fr = new TreeSet<>();
		for (int f : list)
			fr.add(f);
		return bytes(o -> {
			shorts(o, arr(sheetsOf(fr, new TreeSet<>())));
			shorts(o, arr(fr));
			shorts(o, list);
		});
	}

	// ---------- binary ----------

	static byte[] bytes(IO io) {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(b);
			io.w(o);
			o.flush();
			return b.toByteArray();
		} catch (IOException e) {
			// Rethrows unchecked, so callers inside expressions such as List.of need no throws
			// clause.
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Every list is an s16 count followed by the items. writeShort keeps only the low 16 bits, so
	 * counts or values above 32767 read back negative with readShort.
	 */
	static void shorts(DataOutputStream o, int[] a) throws IOException {
		o.writeShort(a.length);
		for (int v : a)
			o.writeShort(v);
	}

	static void ints(DataOutputStream o, int[] a) throws IOException {
		o.writeShort(a.length);
		for (int v : a)
			o.writeInt(v);
	}

	/**
	 * writeUTF prefixes each string with its 2-byte encoded length and throws for more than 65535
	 * encoded bytes.
	 */
	static void strs(DataOutputStream o, String... a) throws IOException {
		o.writeShort(a.length);
		for (String s : a)
			o.writeUTF(s);
	}

	/** Writes the blobs one after another into assets/name; returns each blob's byte offset. */
	static int[] pack(String name, List<byte[]> blobs) throws IOException {
		int[] off = new int[blobs.size()];
		try (FileOutputStream f = new FileOutputStream(new File(assets, name))) {
			// pos moves past a blob only after its offset is stored, so offsets start at 0 and
			// each is the sum of all earlier lengths: blobs of 6 and 10 bytes give {0, 6}. The
			// file is replaced, not appended to.
			for (int i = 0, pos = 0; i < off.length; pos += blobs.get(i++).length) {
				off[i] = pos;
				f.write(blobs.get(i));
			}
		}
		return off;
	}

	static void png(BufferedImage img, File f) throws IOException {
		// Creates parent folders such as logo and drawable so nested output paths can be written.
		f.getParentFile().mkdirs();
		ImageIO.write(img, "png", f);
	}

	// ---------- main ----------

	public static void main(String[] args) throws Exception {
		// Without an argument, output goes under target/generated relative to the working
		// directory.
		File out = new File(args.length > 0 ? args[0] : "target/generated");
		assets = new File(out, "assets");
		res = new File(out, "res");
		assets.mkdirs();
		new File(out, "r").mkdirs(); // aapt writes R.java here
		// makeUI and makeMaps must both run before any table is written, because they fill draws
		// and frames.
		byte[][] uis = makeUI();
		List<byte[]> maps = makeMaps();
		// Each map gets its own file holding one blob, so its offset is always 0 and only the
		// count goes into the index.
		for (int i = 0; i < maps.size(); i++)
			pack("resmap" + i + ".bin", List.of(maps.get(i)));
		List<byte[]> fb = new ArrayList<>(); // frame i = LIST<s32> parts; offsets ascending and contiguous
		// Each frame blob is 2 + 4 * parts bytes, the spacing check() verifies between consecutive
		// offsets.
		for (int[] f : frames)
			fb.add(bytes(o -> ints(o, f)));
		// uis is packed in index order, so uiOff[i] is the offset of UI i, as check's min table
		// assumes.
		int[] frameOff = pack("resFrame.bin", fb), uiOff = pack("resUI.bin", Arrays.asList(uis));
		// Table order in makeTables is the index into these offsets; check requires at least nine.
		int[] dataOff = pack("resDataSets.bin", makeTables());
		int[] fileOff = pack("resFiles.bin", List.of(bytes(o -> { // one 4-byte blob: s16 size, bytes
			o.writeShort(4);
			o.writeInt(0);
		})));
		byte[] index = bytes(o -> {
			o.writeInt(0x07800000); // 7 tables, device block present
			ints(o, new int[0]); // nResPos[0]: unused
			ints(o, dataOff); // [1] resDataSets.bin offsets
			ints(o, fileOff); // [2] resFiles.bin offsets
			ints(o, new int[SLOTS]); // [3] image slots (only the length counts)
			ints(o, uiOff); // [4] resUI.bin offsets
			ints(o, new int[maps.size()]); // [5] maps (only the length counts)
			ints(o, frameOff); // [6] resFrame.bin offsets
			o.writeUTF("");
			// gameStrings returns exactly 20 entries, the least check accepts.
			strs(o, gameStrings());
			ints(o, new int[0]); // nGameData
			ints(o, new int[] { 0 }); // nArea
			shorts(o, new int[0]); // nUIRplcmt
			// By now every art and sub call has run, so the table holds every id that frames and
			// tiles use, written as two ints each in id order.
			o.writeShort(draws.size());
			for (int[] d : draws) {
				o.writeInt(d[0]);
				o.writeInt(d[1]);
			}
			o.writeShort(1); // one object record: speed 0, no position lists
			o.writeInt(0);
			o.writeByte(0);
			o.writeByte(0); // device: decID, width, height, no key table
			o.writeShort(W);
			o.writeShort(H);
			// This zero byte is the key-table length; check reads it as a count of 2-byte entries
			// to skip.
			o.writeByte(0);
			o.writeShort(3); // image-swap groups {base, alternative}
			// Slots 9, 10 and 11 each form a group whose base and alternative are the same slot.
			for (int g = 9; g < 12; g++)
				shorts(o, new int[] { g, g });
		});
		pack("res.png", List.of(index));
		// Used sheets are cropped to the painted extent mx x my; untouched slots, 5 to 11 here,
		// become 4x4 transparent images so every slot file exists.
		for (int i = 0; i < SLOTS; i++)
			png(sheet[i] == null ? new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB) : sheet[i].getSubimage(0, 0, mx[i], my[i]),
					new File(assets, i + ".png"));
		// check comes after every file is written because it re-reads res.png, resFrame.bin and
		// resUI.bin from disk.
		makePictures();
		makeSounds();
		check(uis.length);
	}

	// ---------- UI art and frames ----------

	static byte[][] makeUI() {
		// Slot i becomes UI i in resUI.bin; all 11 slots are filled below.
		byte[][] uis = new byte[11][];
		// The 2x2 empty regions on sheets 0 and 2 are fillers: parts pointing at them pass check's
		// non-zero size test while showing nothing.
		int blank0 = art(0, 2, 2, g -> { }), blank2 = art(2, 2, 2, g -> { }), brown = 0x8B5A2B;

		// UI 2 uiMenu
		int[] menu = rep(17, frame(P(blank0, 0, 0)));
		// All 17 menu slots start as one shared blank frame. The indices set here are the ones
		// check expects to hold parts, such as at least 8 in slots 0 and 3 for the two border
		// frames.
		menu[0] = border(10, 12, 0xC8A040);
		menu[3] = border(12, 16, brown);
		// Part order in slot 4 is the left, right, up and down arrows, then the 28x28 item slot,
		// all at the anchor.
		menu[4] = frame(P(arrow(14, 16, 0, 0xE05020), 0, 0), P(arrow(14, 16, 1, 0xE05020), 0, 0), P(arrow(16, 14, 2, 0xE05020), 0, 0),
				P(arrow(16, 14, 3, 0xE05020), 0, 0), P(box(0, 28, 28, 0x5A4632, 0xD8C090, null, 0, 0), 0, 0)); // arrows, item slot
		// Fill tiles are offset by half their size: 16, 16 for the 32x32 tile and 16, 15 for the
		// 32x30 banner tile.
		menu[5] = frame(P(box(0, 32, 32, 0xF2E2BC, -1, null, 0, 0), 16, 16)); // parchment fill tile
		menu[8] = frame(P(box(0, 32, 30, 0x802020, -1, null, 0, 0), 16, 15)); // title-banner fill tile
		menu[11] = frame(P(ring(32, 0xFFE020), 0, 0));
		menu[12] = frame(P(ring(32, 0xFF6000), 0, 0));
		// All three slider pieces are 22x20 and shifted 7 px down; the muted piece is the back
		// style with a red x.
		menu[15] = frame(P(box(0, 22, 20, 0x404040, 0xC0C0C0, null, 0, 0), 0, 7), P(box(0, 22, 20, 0x40D040, -1, null, 0, 0), 0, 7),
				P(box(0, 22, 20, 0x404040, 0xC0C0C0, "x", 0xFF4040, 12), 0, 7)); // slider: back, fill, muted
		menu[16] = frame(P(box(0, 590, 100, 0xFFF6DC, brown, null, 0, 0), 0, 50)); // panel, top edge at the anchor
		uis[2] = ui(menu);
		uis[1] = ui(); // uiImg: all three lists empty
		uis[6] = ui(); // unused

		// UI 5 uiSTStatus: anchors relative to the screen centre (status frame 0: rows, "+" buttons, description box; shop frame 10: grid, panel), then the page.
		int[] st = new int[34];
		// x, y pairs for the first 23 anchors; the loop reads pair i as sa[2i], sa[2i+1], so the
		// array must keep exactly 46 values.
		int[] sa = { -300, 180, 300, 185, -300, -170, 300, 170, 0, -160, 0, 0, -280, -150, -280, -100, -280, -75, -280, -125,
				-280, -40, -280, -15, -280, 10, -280, 35, -280, 65, -150, -40, -150, -15, -150, 10, -150, 35, -20, -150, -20, -125,
				-20, -100, -20, -75 };
		// Anchors 23 to 29 form a column at x 150 stepping 25 px down from y -150, so anchor 29
		// sits at (150, 0); 30 to 32 start at (0, 0), and 31 and 32 are then replaced. check
		// requires at least 34 parts here.
		for (int i = 0; i < 33; i++)
			st[i] = i < 23 ? A(sa[2 * i], sa[2 * i + 1]) : i < 30 ? A(150, -150 + 25 * (i - 23)) : A(0, 0);
		st[31] = A(-290, 95);
		st[32] = A(290, 160);
		st[33] = P(page("STATUS"), 0, 0);
		// Ten status slots share one frame id. Slot 10 is the shop frame with eight anchors and
		// the SHOP page, nine parts as check requires.
		int[] stList = rep(11, frame(st));
		stList[10] = frame(A(-300, 180), A(300, 185), A(-200, -160), A(200, -40), A(-200, -30), A(200, 70), A(0, -30), A(0, -10),
				P(page("SHOP"), 0, 0));
		uis[5] = ui(stList);

		// UI 3 uiSTRole
		int[] role = rep(23, frame(P(blank2, 0, 0)));
		// Every other piece of role art lands on sheet 2, and direction 4 puts the pointer there
		// too, so this UI loads one sheet.
		role[5] = frame(P(blank2, 0, 0), P(blank2, 0, 0), P(arrow(20, 16, 4, 0xFFE040), 52, 0)); // pointer right of the spot
		String chars = "0123456789%/+=>?#A"; // part k shows chars[k]; part 16 is unreachable
		int[] small = new int[18], big = new int[18];
		// Each character gets two glyphs: a 7x10 white one with a black shadow at (2, 6), where
		// shadow colour 0 counts because only negative values disable it, and an 8x12 dark one
		// with no shadow at (3, 0).
		for (int k = 0; k < 18; k++) {
			small[k] = P(glyph(7, 10, chars.charAt(k), 0xFFFFFF, 0, 9), 2, 6); // advance 5, sits low in an item slot
			big[k] = P(glyph(8, 12, chars.charAt(k), 0x281808, -1, 11), 3, 0); // advance 6
		}
		int fontS = frame(small), fontB = frame(big);
		// Slot 6 uses the small font and slots 7 and 11 to 14 the big one; check asks for at least
		// 14 parts in slot 6 and 18 in slots 7 and 14.
		role[6] = fontS;
		role[7] = role[11] = role[12] = role[13] = role[14] = fontB;
		// Icons (part = icon id): 0..7 equipment, 8..11 materials, 12..18 potions, 19..22 pets.
		String[] icon = "E0 E1 E2 E3 E4 E5 E6 E7 M1 M2 M3 M4 H M H+ F W R S P0 P1 P2 P3".split(" ");
		// An icon's index here is its part number in frame 9, the value stored in the icon columns
		// of the data tables: equipment rows use 0 to 7, materials 8 to 11, potions 12 to 18 and
		// pets 19 to 22.
		int[] icons = new int[icon.length];
		for (int i = 0; i < icon.length; i++) {
			// c and w are copied because the lambda may capture only effectively final locals, and
			// i changes each pass.
			int c = i < 8 ? 0x3050B0 : i < 12 ? 0x707030 : i < 19 ? 0xB02838 : 0xB050B0;
			String w = icon[i];
			icons[i] = P(art(2, 24, 24, g -> { // word in the top half; a stack count goes below it
				fill(g, c, 24, 24);
				g.setColor(Color.WHITE);
				g.drawRect(0, 0, 23, 23);
				text(g, w, 0, 1, 24, 12, 0xFFFFFF, font(9, false));
			}), 7, 7); // callers pass the slot centre - 7
		}
		role[9] = frame(icons);
		// Status labels (frame 16), parts as UI_Status draws them; 12 and 21 are unused.
		String[] lab = { "Lv", "Exp", "HP", "MP", "Str", "Agi", "Luck", "Sta", "Atk", "MAtk", "Crit", "Dodge", "-", null, null,
				"Combo", "Hit", "HPDr", "MPDr", "Points", null, "-", "Add points with +", null, "Smash" };
		int[] lp = new int[25];
		// The first four labels are 28x14; Points (19) is 44 wide at x -4; the hint (22) is 124
		// wide at x 130; the rest are 40x16 at the anchor. 12 and 21 are grey. The underline in
		// slot 20 uses the same width and x offset as Points so it lines up.
		for (int i = 0; i < 25; i++)
			if (lab[i] != null)
				lp[i] = P(box(2, i < 4 ? 28 : i == 19 ? 44 : i == 22 ? 124 : 40, i < 4 ? 14 : 16, i == 12 || i == 21 ? 0x909090 : 0x205060,
						0xFFFFFF, lab[i], 0xFFFFFF, 10), i == 19 ? -4 : i == 22 ? 130 : 0, 0);
		lp[13] = P(box(2, 20, 20, 0x30B030, 0xFFFFFF, "+", 0xFFFFFF, 16), 0, 0); // "+" while points remain
		lp[14] = P(box(2, 20, 20, 0x909090, 0x606060, "+", 0x505050, 16), 0, 0); // "+" with none left
		lp[20] = P(box(2, 44, 2, 0xFFD040, -1, null, 0, 0), -4, 10); // underline of "Points"
		lp[23] = P(oval(2, 10, 10, 0xFFD040, null, 0, 0), 62, 0); // dot before "Add points"
		role[16] = frame(lp);
		role[21] = frame(P(oval(2, 16, 16, 0xFFD700, "G", 0x604000, 10), 0, 0)); // gold coin
		// Only parts 10 to 14 show anything: Buy, Sell and Exit as 100x24 buttons, Price and Gold
		// as 44x18 labels. The first ten are blank placeholders, and check requires at least 15
		// parts.
		int[] rows = rep(15, P(blank2, 0, 0));
		String[] rw = { "Buy", "Sell", "Exit", "Price", "Gold" };
		for (int i = 0; i < 5; i++)
			rows[10 + i] = P(i < 3 ? box(2, 100, 24, 0x6A4020, 0xF0D080, rw[i], 0xFFFFFF, 14)
					: box(2, 44, 18, 0x205060, 0xFFFFFF, rw[i], 0xFFFFFF, 11), 0, 0);
		role[22] = frame(rows);
		uis[3] = ui(role);
		uis[7] = ui(fontS); // uiNumValue: small digit font
		uis[8] = ui(fontB); // uiBigNumValue: big digit font

		// UI 4 uiStartMenuA: frame f lights entry f; frame 0 first holds the 5 touch anchors (absolute).
		// Three entries a row, in the order that the left and right keys move through them.
		String[] items = { "New game", "Load", "Option", "Help", "About", "Quit" };
		// Both looks of each entry are painted once on sheet 1 and shared by all frames; sm has 7
		// slots because slot 6 reuses slot 5.
		int[] norm = new int[6], high = new int[6], sm = new int[7];
		for (int k = 0; k < 6; k++) {
			norm[k] = box(1, 140, 36, 0x283048, 0x8090B0, items[k], 0xE0E8FF, 18);
			high[k] = box(1, 140, 36, 0xFFE040, 0xFFFFFF, items[k], 0x202020, 18);
		}
		for (int f = 0; f < 6; f++) {
			// Frame 0 puts 5 anchors before the 6 entries, so it needs 11 slots; n tracks the next
			// free slot across both loops.
			int[] parts = new int[f == 0 ? 11 : 6];
			int n = 0;
			if (f == 0) // New game, Load, Option, Help, Quit
				for (int k : new int[] { 0, 1, 2, 3, 5 })
					parts[n++] = A(110 + 200 * (k % 3), 290 + 50 * (k / 3));
			for (int k = 0; k < 6; k++)
				parts[n++] = P(k == f ? high[k] : norm[k], 110 + 200 * (k % 3), 290 + 50 * (k / 3));
			sm[f] = frame(parts);
		}
		sm[6] = sm[5]; // 5 (more-games state) and 6 (exit) both light the last entry
		uis[4] = ui(sm);

		// UI 0 intro: four panels, each listed four times so that it shows for about half a second.
		String[] intro = { "Long ago, the land was at peace...", "Then a shadow came from the north.", "A young knight took up his sword.",
				"His journey begins in a small village." };
		int[] ac = { 0x203060, 0x402040, 0x204030, 0x503018 }, an = new int[16];
		// Where i is not a multiple of 4 the previous id is copied, so indices 4 to 7 all hold the
		// frame made at i = 4 for the second panel; only four frames are registered.
		for (int i = 0; i < 16; i++)
			an[i] = i % 4 > 0 ? an[i - 1] : frame(P(box(4, 560, 150, ac[i / 4], 0xE0D0A0, intro[i / 4], 0xFFF0D0, 22), 0, 0));
		uis[0] = ui(an);

		// UI 9 loading: 1..4 dots.
		int dot = oval(4, 12, 12, 0xFFD040, null, 0, 0);
		int[] ld = new int[4];
		// Frame f has f + 1 dots 20 px apart from x -30, so the fourth frame shows dots at -30,
		// -10, 10 and 30.
		for (int f = 0; f < 4; f++) {
			int[] parts = new int[f + 1];
			for (int i = 0; i <= f; i++)
				parts[i] = P(dot, -30 + 20 * i, 0);
			ld[f] = frame(parts);
		}
		uis[9] = ui(ld);

		// UI 10 title banner: grows from the middle for 6 frames, then blinks.
		int ba = box(4, 400, 40, 0xFFD040, 0x804000, "NEW TITLE!", 0x402000, 24);
		int bb = box(4, 400, 40, 0xFFFFFF, 0xFF8000, "NEW TITLE!", 0xD04000, 24);
		int[] tt = new int[12];
		// For f below 6 the source window widens by 60 px while its left edge moves 30 px left, so
		// its centre stays at x 200 of the 400 px banner: f = 0 takes x 150 and width 100, f = 5
		// takes the whole banner. Later frames alternate ba on even f and bb on odd f. Each sub
		// call adds a draw entry.
		for (int f = 0; f < 12; f++)
			tt[f] = frame(P(f < 6 ? sub(ba, 150 - 30 * f, 0, 100 + 60 * f, 40) : f % 2 == 0 ? ba : bb, 0, -40));
		uis[10] = ui(tt);
		return uis;
	}

	/** Border frame: 0 TL, 1 TR, 2 BR, 3 BL corners, 4 top, 5 left, 6 bottom, 7 right edge pieces. */
	static int border(int corner, int step, int rgb) {
		// One corner region serves all four corners, and one horizontal and one vertical edge
		// piece, 6 px thick and step long, serve both opposite edges.
		int c = box(0, corner, corner, rgb, 0x302010, null, 0, 0);
		int hz = P(box(0, step, 6, rgb, -1, null, 0, 0), 0, 0), vt = P(box(0, 6, step, rgb, -1, null, 0, 0), 0, 0);
		return frame(P(c, 0, 0), P(c, 0, 0), P(c, 0, 0), P(c, 0, 0), hz, vt, hz, vt);
	}

	static int page(String title) {
		// The 600x360 page takes most of a sheet-0 row; the title is centred in a 16 px strip
		// starting 2 px from the top.
		return art(0, 600, 360, g -> {
			fill(g, 0xE8D8B0, 600, 360);
			g.setColor(new Color(0x8B5A2B));
			g.setStroke(new BasicStroke(3));
			g.drawRect(1, 1, 597, 357);
			text(g, title, 0, 2, 600, 16, 0x8B5A2B, font(12, false));
		});
	}

	// ---------- maps ----------

	/** Person: strItemInfo {name, words}; nItemInfo {kind, col, row, frameId, arg0, arg1, arg2}. */
	record Person(String name, String words, int kind, int col, int row, int frame, int a0, int a1, int a2) { }

	/**
	 * Builds tiles and figure frames on sheet 3, lays out two tile grids and serializes each with
	 * its people; the order of the returned list is the map index.
	 */
	static List<byte[]> makeMaps() {
		// Tiles 40x40: 0 grass, 1 path, 2 wall, 3 rock, 4 tree, 5 water, 6 meadow grass.
		int[] t = new int[7], bg = { 0x58A040, 0xC8A870, 0x606060, 0x58A040, 0x58A040, 0x3070D0, 0x80C050 };
		for (int i = 0; i < 7; i++) {
			int k = i;
			// Tiles 0, 1, 5 and 6 are plain fills; 2 gets a dark outline, 3 a grey oval and 4 a
			// dark green disc.
			t[i] = art(3, 40, 40, g -> {
				fill(g, bg[k], 40, 40);
				g.setColor(new Color(k == 2 ? 0x404040 : k == 3 ? 0x8A8A8A : 0x1E5A1E));
				if (k == 2)
					g.drawRect(0, 0, 39, 39);
				else if (k == 3)
					g.fillOval(6, 8, 28, 24);
				else if (k == 4)
					g.fillOval(4, 4, 32, 32);
			});
		}
		// Figures 32x32, one frame each: 0 player, 1 villager, 2 shop keeper, 3 pet-shop keeper, 4 arena keeper, 5 exit.
		String[] fw = { "P", "V", "S", "Pt", "A" };
		int[] fc = { 0x3050E0, 0x108030, 0xF08020, 0xF070B0, 0xD02020 }, f = new int[6];
		// Figures 0 to 4 are labelled ovals and 5 is the boxed >> exit sign; each is a one-part
		// frame so people can refer to it by frame id.
		for (int i = 0; i < 5; i++)
			f[i] = frame(P(oval(3, 32, 32, fc[i], fw[i], 0xFFFFFF, 14), 0, 0));
		f[5] = frame(P(box(3, 32, 32, 0x302010, 0xFFD040, ">>", 0xFFD040, 14), 0, 0));
		// Blocked kinds carry BLOCK in bit 16, which map() masks off to find the draw entry and
		// which nMask[0] names as the blocked bit.
		int grass = t[0], path = t[1], wall = t[2] | BLOCK, rock = t[3] | BLOCK, tree = t[4] | BLOCK, water = t[5] | BLOCK;

		// The Village is 24x14 with its pond at columns 16 to 20, rows 9 to 11; column 12 then
		// becomes a vertical road from row 1 to 12, crossing the row-5 path.
		int[][] m0 = field(24, 14, grass, wall, path, water, 16, 9, 20, 11); // Village
		for (int r = 1; r < 13; r++)
			m0[r][12] = path;
		// put takes column, row pairs, so (3, 2) sets m[2][3]; a later call overwrites an earlier
		// one at the same cell.
		put(m0, tree, 3, 2, 18, 2, 20, 3, 4, 10, 2, 11);
		put(m0, rock, 10, 10, 15, 8, 7, 11);
		// The Meadow is 16x10, uses tile 6 as fill and has its pond at columns 10 to 12, rows 7 to
		// 8.
		int[][] m1 = field(16, 10, t[6], wall, path, water, 10, 7, 12, 8); // Meadow
		put(m1, tree, 4, 2, 12, 2, 3, 7);
		put(m1, rock, 6, 8, 13, 4);
		// The exit signs' numbers match the other map: the Village exit holds 1, 2, 5, and the
		// Meadow starts at column 2, row 5; the Meadow exit holds 0, 21, 5, beside the Village
		// sign at column 22, row 5.
		return List.of(map("Village", m0, 5, 5, f[0], List.of(
				new Person("Villager", "Welcome to our village! The shops are just north of the road.", 0, 8, 8, f[1], 0, 0, 0),
				new Person("Merchant", "Take a look at my goods.", 1, 6, 4, f[2], 0, 0, 0),
				new Person("Pet keeper", "Every hero needs a loyal friend.", 1, 9, 4, f[3], 1, 0, 0),
				new Person("Arena master", "Send your pet into the ring!", 1, 14, 4, f[4], 5, 0, 0),
				new Person("To the Meadow", "The road leads east.", 2, 22, 5, f[5], 1, 2, 5))),
				map("Meadow", m1, 2, 5, f[0], List.of(
				new Person("Shepherd", "The meadow is calm today.", 0, 8, 3, f[1], 0, 0, 0),
				new Person("To the Village", "The road leads back west.", 2, 1, 5, f[5], 0, 21, 5))));
	}

	/** w x h tiles: a wall border, fill inside, a path along row 5 and a pond over cols c0..c1, rows r0..r1. */
	static int[][] field(int w, int h, int fill, int edge, int path, int pond, int c0, int r0, int c1, int r1) {
		int[][] m = new int[h][w];
		// Border cells win over everything, then row 5 wins over the pond, so a pond spanning row
		// 5 is cut by the path; the grid is indexed m[row][col].
		for (int r = 0; r < h; r++)
			for (int c = 0; c < w; c++)
				m[r][c] = r == 0 || c == 0 || r == h - 1 || c == w - 1 ? edge : r == 5 ? path
						: c >= c0 && c <= c1 && r >= r0 && r <= r1 ? pond : fill;
		return m;
	}

	static void put(int[][] m, int v, int... colRow) {
		// Pairs are read as column then row; an odd-length argument list throws on the last,
		// incomplete pair.
		for (int i = 0; i < colRow.length; i += 2)
			m[colRow[i + 1]][colRow[i]] = v;
	}

	/** resmapN.bin. Tiles: draw entry id, | BLOCK when blocked. */
	static byte[] map(String name, int[][] m, int col, int row, int player, List<Person> people) {
		// The frame set always includes the player frame. The sheet set takes the sheet of each
		// tile's entry, with BLOCK masked off, and then every sheet the listed frames draw from.
		TreeSet<Integer> fr = new TreeSet<>(List.of(player)), sh = new TreeSet<>();
		for (Person p : people)
			fr.add(p.frame);
		for (int[] r : m)
			for (int v : r)
				sh.add(draws.get(v & 0xFFFF)[0] >>> 22);
		sheetsOf(fr, sh);
		return bytes(o -> {
			o.writeUTF(name);
			shorts(o, arr(sh)); // dibInfo
			shorts(o, arr(fr)); // frameInfo
			strs(o, name); // strInfo
			ints(o, new int[] { col, row, player }); // nInfo: start col, start row, player frame
			o.write(new byte[] { 40, 0, 0, 0, 0, 0, 40, 0, 40, 0, 0, 0 }); // mapInfo: tile size 40
			for (int v : new int[] { BLOCK, 0, 0, 0, 0 }) // nMask: [0] = blocked bit
				o.writeInt(v);
			o.write(new byte[6]); // no mapItem, empty nObjItem[0] and [1]
			o.writeShort(people.size());
			for (Person p : people) {
				strs(o, p.name, p.words);
				ints(o, new int[] { p.kind, p.col, p.row, p.frame, p.a0, p.a1, p.a2 });
			}
			// Width and height are single bytes, so a side must stay below 256; the grid follows
			// row by row as ints, BLOCK bit included.
			o.writeByte(m[0].length);
			o.writeByte(m.length);
			for (int[] r : m)
				for (int v : r)
					o.writeInt(v);
		});
	}

	// ---------- data tables ----------

	/**
	 * s16 nCols, s16 nRows, labels, format words, s16 nRowStr = 1, s16 nRowInt = nCols, then per row: UTF column 0,
	 * nCols ints (slot c = column c, slot 0 unused). Column 0 is the string "name/desc" (format 0); column c is
	 * format 0x20000001 | c<<8. vals[r][c-1] is column c; missing trailing columns are 0.
	 */
	static byte[] table(String labels, String names, int[]... vals) {
		// Labels split on commas and names on '|'; each name string, such as "Slash/A strong cut",
		// goes out whole as the row's column 0.
		String[] lab = labels.split(","), nm = names.split("\\|");
		return bytes(o -> {
			o.writeShort(lab.length);
			o.writeShort(nm.length);
			for (String l : lab)
				o.writeUTF(l);
			for (int c = 0; c < lab.length; c++)
				o.writeInt(c == 0 ? 0 : 0x20000001 | c << 8);
			o.writeShort(1);
			o.writeShort(lab.length);
			// vals needs an array for every name or this throws. Slot 0 is written as 0 and slots
			// past vals[r] are padded with 0, so the Slash row writes its UTF name and then the
			// ints 0, 5.
			for (int r = 0; r < nm.length; r++) {
				o.writeUTF(nm[r]);
				for (int c = 0; c < lab.length; c++)
					o.writeInt(c > 0 && c <= vals[r].length ? vals[r][c - 1] : 0);
			}
		});
	}

	static List<byte[]> makeTables() {
		// Icon columns hold part numbers of uiSTRole frame 9, so they must stay within 0 to 22.
		return List.of(
				// 0 nSkillData: name/desc, max level
				table("name,maxLevel", "Slash/A strong cut|Guard/Raises defence for a while|Heal/Restores some HP",
						new int[] { 5 }, new int[] { 5 }, new int[] { 3 }),
				// 1 nCharacterData (row 0 = hero): name/desc, level, max HP, max MP, str, agi, luck, stamina, phys atk,
				// magic atk, money, status points, exp to next level, critical %, current exp
				table("name,level,maxHP,maxMP,str,agi,luck,stamina,atk,matk,money,points,expNext,crit,exp", "Hero/A young knight",
						new int[] { 1, 120, 60, 8, 7, 5, 6, 20, 10, 40000, 5, 150, 5, 37 }),
				// 2 nAttackData: name/desc, power
				table("name,power", "Strike/A basic attack", new int[] { 10 }),
				// 3 nFurnishmentData: name/desc/excellent desc, type (1 weapon, 2 head, 3 armor, 4 boots, 5 shield, 6 ring),
				// price, icon (uiSTRole frame 9 part), holes 0..3, attack or defence, 6..12 unused (0), quality 1..6
				table("name,type,price,icon,holes,value,c6,c7,c8,c9,c10,c11,c12,quality",
						"None/-/-|Short Sword/A plain iron sword/A finely balanced iron sword"
								+ "|Long Sword/A heavy steel blade/A flawless steel blade|Leather Cap/A light head guard/A hardened leather cap"
								+ "|Chain Mail/Linked iron rings/Finely linked mail|Boots/Sturdy travel boots/Swift travel boots"
								+ "|Round Shield/A wooden shield/A reinforced shield|Silver Ring/A plain silver band/A glowing silver band",
						q(1, 0, 0, 0, 0, 0), q(2, 1, 300, 1, 2, 12), q(3, 1, 1200, 2, 3, 25), q(2, 2, 200, 3, 1, 4), q(3, 3, 800, 4, 2, 10),
						q(1, 4, 150, 5, 0, 3), q(4, 5, 400, 6, 1, 6), q(5, 6, 900, 7, 1, 5)),
				// 4 nCompountData: name/desc, value
				table("name,value", "Fuse/Combine two items", new int[] { 1 }),
				// 5 nItemData (stackable materials): name/desc, type (14 bag, 16 material), price, icon, category code
				// (tens digit category, units digit subtype)
				table("name,type,price,icon,category", "Small Bag/Adds bag space|Iron Ore/A lump of iron|Wolf Fang/A sharp fang"
						+ "|Magic Dust/Glittering dust", new int[] { 14, 500, 8, 41 }, new int[] { 16, 20, 9, 31 },
						new int[] { 16, 30, 10, 32 }, new int[] { 16, 50, 11, 33 }),
				// 6 nPotionsData (stackable): name/desc, type (9 HP, 10 MP, 11 gem, 12 enchant scroll), price, icon, amount
				// (heal or gem bonus), MP drain %, critical %, combo %, crit %, dodge %, 10..12 unused (0), quality
				table("name,type,price,icon,amount,mpDrain,critical,combo,crit,dodge,c10,c11,c12,quality",
						"HP Potion/Restores 50 HP|MP Potion/Restores 30 MP|Big HP Potion/Restores 200 HP"
								+ "|Fire Scroll/Enchant: +5% critical|Wind Scroll/Enchant: +5% dodge|Ruby/+10 attack|Sapphire/+10 defence",
						q(1, 9, 20, 12, 50), q(1, 10, 25, 13, 30), q(2, 9, 80, 14, 200), q(3, 12, 300, 15, 0, 0, 5),
						q(3, 12, 300, 16, 0, 0, 0, 0, 0, 5), q(4, 11, 500, 17, 10), q(4, 11, 500, 18, 10)),
				// 7 nTaskData: name/desc, value
				table("name,value", "First steps/Talk to the villager", new int[] { 1 }),
				// 8 nPetData: name/desc, max HP, attack, defence, quality, str, agi, luck, stamina, price, icon, critical %
				table("name,maxHP,atk,def,quality,str,agi,luck,stamina,price,icon,crit",
						"Chou Chou/Your fairy|Kitten/A quick little cat|Puppy/A loyal dog|Baby Dragon/A rare young dragon",
						new int[] { 100, 12, 5, 2, 5, 5, 5, 5, 0, 19, 5 }, new int[] { 120, 15, 6, 2, 6, 8, 5, 5, 1000, 20, 6 },
						new int[] { 160, 14, 9, 3, 7, 5, 6, 8, 2500, 21, 5 }, new int[] { 300, 30, 15, 5, 12, 10, 8, 10, 8000, 22, 10 }));
	}

	/** Values of columns 1..n with the quality in column 13. */
	static int[] q(int quality, int... v) {
		// copyOf pads with zeros to 13 values, then slot 12 (column 13) takes the quality. q(2, 1,
		// 300, 1, 2, 12) gives type 1, price 300, icon 1, two holes, value 12, zeros in columns 6
		// to 12 and quality 2.
		int[] a = Arrays.copyOf(v, 13);
		a[12] = quality;
		return a;
	}

	static String[] gameStrings() {
		// The array position is the string id, and many entries hold several items split by
		// newlines. Entry 7 has one map name and entry 16 one number per map, both in makeMaps
		// order.
		return new String[] { "New game\nLoad\nOption\nHelp\nAbout\nMore games\nQuit", // 0 menu with more games
				"Save\nLoad\nOption\nHelp\nTitle", // 1 system menu
				"A small studio production", // 2
				// 3 help ('\n' starts a paragraph)
				"Welcome, traveller. This short guide explains how to play."
						+ "\nMoving: use the arrow keys to walk one tile at a time, or tap the screen to take a step that way. Walls,"
						+ " trees, rocks and water block the way, and people stand on their own tiles. Walk into an exit sign (>>) to"
						+ " travel to the next map."
						+ "\nTalking: stand next to a person and press OK, or tap the person. Villagers give hints and news, shop"
						+ " keepers open their shops and the arena master lets your pet fight."
						+ "\nShop: choose Buy or Sell, pick a good in the grid and press OK. Equipment is bought one piece at a time;"
						+ " for potions and materials set the amount with left and right. The price and your gold are shown below"
						+ " the amount. Goods you sell bring back a tenth of their price. You can hold up to 99 of one kind of potion"
						+ " or material."
						+ "\nGoods: the shop shows the chosen good's name, its price and what it does. The colour of a name tells its"
						+ " quality: black, green, blue, purple, orange and red, from plain to best. For a weapon the shop also shows"
						+ " its enchant, and for any piece of equipment its gem holes with their gems and its enhance bonus."
						+ "\nStatus: you start with a few status points. Press Role or tap the Role corner at the top right to open"
						+ " the status page. Press OK to reach the rows, pick one with up and down and press OK again to spend a"
						+ " point. Strength raises your attack, agility makes you hit and dodge more often, luck raises your max HP"
						+ " and stamina raises your max MP. The text below the rows tells you more about the chosen row. Press 0 or"
						+ " tap the points box to get all spent points back for 30000 gold."
						+ "\nArena: the arena master sends your pet against a foe of your choice, and the foes grow stronger down the"
						+ " list. Each fight costs an entry fee, shown next to the foe's name, and is refused without the money. The"
						+ " fight plays out line by line, and a win brings a reward."
						+ "\nSaving: press Menu and choose Save, then pick one of three slots. You can not save in the first village,"
						+ " so head out to the meadow before you save. Load picks up a saved game, and Title goes back to the title"
						+ " screen."
						+ "\nTitles: some deeds earn you a title, such as selling goods in a shop or gathering 100000 gold. A banner"
						+ " shows the new title when you earn it."
						+ "\nOptions: up and down choose a row, left and right change it. The volume runs from off to four steps;"
						+ " turned off, the music stops. Your settings are kept for the next time you play.",
				// 4 info; line 7 = pause text
				"Saving...\nSaved\nLoading...\nNo save data\nYou can not save here\nReally quit?\nYes/No"
						+ "\nPaused - press any key or tap here to continue",
				"Version 1.0", // 5
				"Thank you for playing", // 6
				"Village\nMeadow", // 7 map names
				// 8 words: [40] stack full, [85] no money, [86] sold-for prefix
				"Got \nLevel up!\nSaved\nLoaded\nHP restored\nMP restored\nNot enough MP\nThe bag is full\nEquipped\nRemoved"
						+ "\nCan not equip\nNew skill learned\nSkill level up\nQuest accepted\nQuest complete\nReward: \nGold +\nExp +"
						+ "\nYou were defeated\nRevived\nEnemy defeated\nCritical hit!\nMiss\nDodged\nCombo!\nBlocked\nPoisoned"
						+ "\nStunned\nSlowed\nRecovered\nEnhance succeeded\nEnhance failed\nEnchanted\nGem set\nNo free hole\nFused"
						+ "\nCan not fuse\nPet joined\nPet level up\nThe pet is tired\nThe stack is full\nItem used\nCan not use here"
						+ "\nThe door is locked\nKey used\nChest opened\nThe chest is empty\nTalk\nShop\nPet shop\nArena\nBuy\nSell"
						+ "\nExit\nEquip\nUse\nDrop\nInfo\nConfirm\nCancel\nYes\nNo\nBack\nNext\nPrevious\nPage\nBag\nStatus\nSkills"
						+ "\nQuests\nPets\nMap\nSystem\nWeapon\nHead\nArmor\nBoots\nShield\nRing\nAttack\nDefence\nVictory!\nDefeat"
						+ "\nRound \nFight!\nNot enough money\nSold for \nBought\nWelcome\nGoodbye",
				// 9 tips
				"Talk to everyone in the village.\nPotions are cheap, carry a few.\nSpend your status points after each level."
						+ "\nA weapon with holes can take gems.\nScrolls enchant your weapon.\nThe arena rewards strong pets."
						+ "\nLuck raises your max HP.\nStamina raises your max MP.",
				"Press any key", // 10
				"New game\nLoad\nOption\nHelp\nAbout\nQuit", // 11 start menu
				"A small adventure with placeholder art.\nAll pictures, sounds and texts are generated.\nVersion 1.0", // 12 about
				// 13 arena: name|cost|hp|atk|def|spd|miss|crit|skill|rewardType|rewardId
				"Slime|100|50|12|3|4|5|5|0|3|0\nWolf|200|140|18|6|8|6|6|1|4|300\nGoblin|400|220|26|10|10|8|8|2|2|30"
						+ "\nGolem|800|400|34|20|6|5|10|4|1|2\nWyvern|1500|600|45|25|14|10|12|3|3|2\nDragon|3000|1000|60|35|16|12|15|15|5|2",
				"Continue", // 14
				"Back", // 15
				"1\n3", // 16 recommended level per map
				// 17 point info
				"Strength: each point raises your physical attack by two and helps you carry heavy arms."
						+ "\nAgility: each point makes you quicker, so you hit more often and dodge more blows."
						+ "\nLuck: each point adds 5 to your max HP and brings a few more critical hits."
						+ "\nStamina: each point adds 5 to your max MP so that you can use your skills longer.",
				"Quest log", // 18
				// 19 title names
				"Novice\nWanderer\nTrader\nRich merchant\nSwordsman\nGuardian\nPet friend\nExplorer\nHunter\nSlime bane"
						+ "\nWolf tamer\nBrave heart\nSmith\nEnchanter\nGem cutter\nAlchemist\nCollector\nVeteran\nHero"
						+ "\nVillage champion\nLucky one\nSwift foot\nIron wall\nSage\nLegend\nArena winner\nArena champion" };
	}

	// ---------- pictures and sounds ----------

	static BufferedImage picture(int w, int h, int bg, int fg, String s, float size) {
		// Opaque RGB, unlike the ARGB sheets, so the background fill covers every pixel.
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = gfx(img);
		fill(g, bg, w, h);
		text(g, s, 0, 0, w, h, fg, font(size, false));
		g.dispose();
		return img;
	}

	static void makePictures() throws IOException {
		// The text here is empty and the fills below repaint the whole image, so only its size is
		// used: green ground with a 300 px dark band on top.
		BufferedImage cover = picture(W, H, 0x182848, 0xFFD040, "", 1);
		Graphics2D g = gfx(cover);
		fill(g, 0x2E6A30, W, H);
		g.setColor(new Color(0x182848));
		g.fillRect(0, 0, W, 300);
		text(g, "ADVENTURE", 20, 120, 380, 60, 0xFFD040, font(44, false));
		text(g, "placeholder cover", 20, 180, 380, 30, 0xC0C8E0, font(16, false));
		png(cover, new File(assets, "cover.png"));
		// logo/last.png goes under assets; png() creates the logo folder.
		png(picture(320, 200, 0x101010, 0xFFFFFF, "Thanks for playing", 22), new File(assets, "logo/last.png"));
		// The two logos go to res/drawable, not assets.
		png(picture(300, 120, 0x2050A0, 0xFFFFFF, "LOGO 1", 36), new File(res, "drawable/logo2.png"));
		png(picture(300, 120, 0xA03020, 0xFFFFFF, "LOGO 2", 36), new File(res, "drawable/logo3.png"));
	}

	/** track0..7.wav: 0.5 s, 8 kHz, mono, 8-bit unsigned PCM, one tone each. */
	static void makeSounds() throws IOException {
		new File(res, "raw").mkdirs();
		// One frequency in hertz per track; track t uses hz[t].
		int[] hz = { 262, 294, 330, 349, 392, 440, 494, 523 };
		for (int t = 0, n = 4000; t < 8; t++) {
			// 44 header bytes plus n one-byte samples, little-endian as RIFF requires; n = 4000 at
			// 8000 samples per second is half a second.
			java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
			// After the RIFF size of 36 + n comes a 16-byte fmt chunk: format 1 (PCM), one
			// channel, 8000 Hz, byte rate 8000 and block align 1 since each sample is one byte, 8
			// bits, then a data chunk of n bytes.
			b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
					.putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
			for (int i = 0; i < n; i++)
				b.put((byte) (128 + (int) (50 * Math.sin(2 * Math.PI * hz[t] * i / 8000.0))));
			try (FileOutputStream f = new FileOutputStream(new File(res, "raw/track" + t + ".wav"))) {
				f.write(b.array());
			}
		}
	}

	// ---------- self-check: re-reads the files the way MainDisp does ----------

	static void fail(boolean bad, String what) {
		// The first failing test throws with its label, so the summary line is never printed.
		if (bad)
			throw new IllegalStateException("self-check: " + what);
	}

	static int[] read(DataInputStream in, boolean ints) throws IOException {
		// Negative counts, which readShort gives for values above 32767, are read as an empty
		// list.
		int[] a = new int[Math.max(0, in.readShort())];
		for (int i = 0; i < a.length; i++)
			a[i] = ints ? in.readInt() : in.readShort();
		return a;
	}

	static void check(int nUI) throws IOException {
		// Reads res.png in the order main wrote it; a layout change in main has to be mirrored
		// here, or the end-of-file test fails.
		DataInputStream in = new DataInputStream(new FileInputStream(new File(assets, "res.png")));
		// The top byte of the header word is the table count, 7 here.
		int[][] pos = new int[in.readInt() >> 24][];
		for (int i = 0; i < pos.length; i++)
			pos[i] = read(in, true);
		in.readUTF();
		int ns = in.readShort();
		for (int i = 0; i < ns; i++)
			in.readUTF();
		read(in, true);
		// nGameData is skipped, nArea is kept for its length, and nUIRplcmt is skipped.
		int area = read(in, true).length;
		read(in, false);
		int[] dp = new int[in.readShort() * 2];
		for (int i = 0; i < dp.length; i++)
			dp[i] = in.readInt();
		// Each object record is an int followed by a byte count of short lists; main writes one
		// record with no lists.
		for (int i = in.readShort(); i > 0; i--) { // object records, then the device block
			in.readInt();
			for (int j = in.readByte(); j > 0; j--)
				read(in, false);
		}
		// These five bytes are the device id byte plus the width and height shorts.
		in.skipBytes(5);
		in.skipBytes(2 * in.readByte());
		int groups = in.readShort();
		for (int g = 0; g < groups; g++)
			read(in, false);
		// in.read() returning -1 shows nothing follows the last group; the other tests tie counts
		// to this run, such as the frame table length to frames.size() and the draw pairs to
		// draws.size().
		fail(in.read() != -1 || pos.length < 7 || pos[1].length < 9 || pos[4].length != nUI || pos[6].length != frames.size() || ns < 20
				|| area < 1 || groups < 3 || dp.length != 2 * draws.size(), "res.png counts");
		DataInputStream fr = new DataInputStream(new FileInputStream(new File(assets, "resFrame.bin")));
		int[][] fs = new int[pos[6].length][];
		for (int i = 0; i < fs.length; i++) {
			// Offsets must be contiguous: a frame of 3 parts takes 2 + 12 = 14 bytes, so the next
			// offset is 14 higher.
			fail(i > 0 && pos[6][i] != pos[6][i - 1] + 2 + 4 * fs[i - 1].length, "frame offset " + i);
			fs[i] = read(fr, true);
			for (int p : fs[i])
				fail((p >>> 24) != 255 && (2 * (p >>> 20) >= dp.length || (dp[2 * (p >>> 20)] >>> 22) >= pos[3].length
						|| (dp[2 * (p >>> 20) + 1] & 0xFFF) == 0), "frame " + i + " part");
		}
		// {ui, min list length, then pairs (list index, min parts)}
		int[][] min = { { 0, 2 }, { 2, 17, 0, 8, 3, 8, 4, 5, 5, 1, 8, 1, 15, 3, 16, 1 }, { 3, 23, 5, 3, 6, 14, 14, 18, 7, 18, 16, 25, 21, 1,
				22, 15, 9, 23 }, { 4, 7, 0, 11 }, { 5, 11, 0, 34, 10, 9 }, { 7, 1 }, { 8, 1 }, { 9, 4 }, { 10, 12 } };
		// Each min row names a UI, the shortest its data list may be, then pairs of list index and
		// least part count; UIs 1 and 6 have empty lists and are left out.
		byte[] ui = java.nio.file.Files.readAllBytes(new File(assets, "resUI.bin").toPath());
		for (int[] m : min) {
			// Reading starts at the UI's offset and ByteArrayInputStream cuts the length at the
			// array's end; the three lists are then read in order.
			DataInputStream u = new DataInputStream(new ByteArrayInputStream(ui, pos[4][m[0]], ui.length));
			List<Integer> ni = Arrays.stream(read(u, false)).boxed().toList(), fl = Arrays.stream(read(u, false)).boxed().toList();
			int[] data = read(u, false);
			fail(data.length < m[1], "UI " + m[0] + " list");
			for (int f : data) {
				// Every frame the data list uses must be in the load list, and every sheet its
				// drawn parts use must be in the image list.
				fail(!fl.contains(f), "UI " + m[0] + " frame " + f);
				for (int p : fs[f])
					fail((p >>> 24) != 255 && !ni.contains(dp[2 * (p >>> 20)] >>> 22), "UI " + m[0] + " sheet");
			}
			for (int i = 2; i < m.length; i += 2)
				fail(fs[data[m[i]]].length < m[i + 1], "UI " + m[0] + " frame " + m[i] + " parts");
		}
		// Reached only when every test passed.
		System.out.println("MakeAssets: " + draws.size() + " draw entries, " + fs.length + " frames, " + pos[5].length + " maps");
	}
}

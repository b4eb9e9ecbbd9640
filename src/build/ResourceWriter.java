import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Writes the jar resources that the game reads: the resource packs (*.MID) in the
 * format that com.action.ResourceLoader reads, blank placeholder images and MIDI files
 * with no notes. Run by the build: java src/build/ResourceWriter.java <output folder>
 */
public final class ResourceWriter {

	static final int GREY = 0xff808080;
	static final int CLEAR = 0x00000000;

	// the action indices each sprite type uses: the largest one
	static final int[][] MAX_ACTION = { { 0, 36 }, { 10, 5 }, { 11, 10 }, { 12, 8 }, { 13, 8 }, { 14, 5 }, { 15, 5 },
			{ 16, 5 }, { 17, 9 }, { 18, 5 }, { 19, 14 }, { 20, 11 }, { 21, 0 }, { 22, 7 }, { 23, 1 }, { 24, 6 },
			{ 25, 5 }, { 26, 0 }, { 27, 0 }, { 28, 1 }, { 29, 0 }, { 30, 0 }, { 31, 11 }, { 32, 6 }, { 33, 1 },
			{ 34, 3 }, { 35, 1 }, { 36, 5 }, { 37, 0 }, { 38, 0 }, { 39, 13 }, { 40, 17 }, { 41, 4 }, { 42, 3 } };

	// the variants registered for each sprite type (placed by the maps or inserted by the code)
	static final int[][] VARIANTS = { { 10, 1 }, { 11, 2 }, { 12, 1 }, { 13, 1 }, { 14, 1 }, { 15, 1 }, { 16, 2 },
			{ 17, 1 }, { 18, 1 }, { 19, 1 }, { 20, 3 }, { 21, 1 }, { 22, 4 }, { 23, 1 }, { 24, 1 }, { 25, 1 },
			{ 26, 1 }, { 27, 1 }, { 28, 1 }, { 29, 1 }, { 30, 1 }, { 31, 3 }, { 32, 1 }, { 33, 2 }, { 34, 2 },
			{ 35, 2 }, { 36, 2 }, { 37, 1 }, { 38, 7 }, { 39, 1 }, { 40, 1 }, { 41, 5 }, { 42, 1 } };

	// sheet of each sprite type drawn from the sheets every level loads, the same in every level pack
	static final String COMMON_TYPES = "30 pass 27 yanchen 26 baozha 21 suizha 33 tishi 34 kuang 38 zidan1";

	// sheet of each other sprite type, per level pack
	static final String[] PACK_TYPES = {
			"10 xiangzi 20 xiangzi 31 baoshi 13 npc1 11 jiao 23 jiao 37 shengji 24 men 36 dianti 12 3",
			"13 npc1 28 yidongtai 37 shengji 24 men 35 shizi 20 xiangzi 31 baoshi 22 zuanmen 19 dfq 11 jiao",
			"41 ding 24 men 37 shengji 15 w3 14 w3 11 jiao 31 baoshi 20 xiangzi 32 4box 22 zuanmen 39 ml",
			"29 ci 42 ci 20 xiangzi 37 shengji 22 zuanmen 24 men 31 baoshi 25 jiao 32 4box 16 w5 17 w5 18 w5 40 ck" };

	// per map (level1.map .. level13.map): the points the player is put at (x y camera-column camera-row),
	// then the objects it places in the sprite layer (type/variant, or type/variant/layer byte)
	static final String[][] MAPS = {
			{ "1580 980 98 49, 45 180 0 2, 1814 260 105 0, 1076 646 60 21, 105 550 0 15, 1800 1284 108 61, 1800 644 105 21, -1 -1 59 76",
					"30/0/1 20/0 31/0 33/0/1" },
			{ "45 580 0 15, 90 420 0 15, 730 900 44 39", "30/0/1 20/1 13/0 11/0 23/0 37/0 24/0 31/1 33/0/2" },
			{ "580 405 29 15, -1 -1 0 10, 820 900 44 37, 1185 560 67 16, 1030 770 57 40, 70 565 0 16, 1190 310 67 0",
					"30/0/1 20/2 37/0 24/0 36/0/3 36/1/3 13/0 31/2 33/0/3" },
			{ "35 165 0 0, 880 100 49 0, 720 600 42 21", "30/0/1 12/0" },
			{ "40 530 0 15, 600 500 29 16, 820 730 46 37, 600 700 29 37, -1 -1 0 39",
					"30/0/1 13/0 28/0 37/0 24/0 35/0/4 35/1/4 20/0 31/0" },
			{ "755 595 39 21, 80 880 0 38, 715 880 42 39, -1 -1 0 39", "30/0/1 13/0 35/0/5 35/1/5 37/0 24/0 22/0 31/0" },
			{ "45 145 0 0, 355 130 15 0, 587 1226 29 69, 105 900 0 51, 35 165 0 0", "30/0/1 11/0 19/0" },
			{ "105 595 0 15, 80 305 0 0, 614 806 31 43, 934 643 51 23, 795 980 46 43, -1 -1 0 20",
					"30/0/1 41/0/6 41/1/6 41/2/6 41/3/6 41/4/6 24/0 37/0 15/0 11/0 31/0" },
			{ "595 135 29 0, 1110 275 62 0, 1700 275 103 0, 35 630 0 22, 820 630 48 22, 1080 630 65 22, 1700 630 103 20",
					"30/0/1 24/0 20/0 32/0 22/1 37/0 14/0 31/0" },
			{ "35 130 0 0, 35 165 0 0", "30/0/1 39/0" },
			{ "50 150 0 0", "30/0/1 29/0 42/0 20/0 37/0 22/2 24/0 31/0 25/0" },
			{ "50 145 0 0", "30/0/1 32/0 29/0 37/0 16/0 17/0 18/0 24/0 31/0" },
			{ "50 195 0 0, 35 165 0 0", "30/0/1 40/0" } };

	// decorations in the background layer, one from each effect sheet
	static final String DECOR = "27/0 26/0 21/0 34/0 38/0";

	public static void main(String[] args) throws IOException {
		File out = new File(args[0]);
		out.mkdirs();

		write(out, "123.MID", pack(new Object[] { "menu.png", png(176, 208, GREY), "menu1.png", png(176, 208, GREY),
				"over.png", png(1, 1, CLEAR), "m17.png", png(17, 17, GREY), "logo1.png", png(1, 1, CLEAR), "logo2.png",
				png(1, 1, CLEAR), "tiao.png", png(1, 1, CLEAR), "t1.png", png(1, 1, CLEAR), "t2.png", png(1, 1, CLEAR),
				"mj1.png", png(1, 1, CLEAR), "mj2.png", png(1, 1, CLEAR) }));
		write(out, "125.png", png(1, 1, CLEAR));
		write(out, "bisha.png", png(1, 1, CLEAR));
		for (int i = 1; i <= 14; i++) {
			write(out, i + ".png", png(1, 1, CLEAR));
		}
		String[] music = { "index.mid", "all.mid", "1-4-new.mid", "2-3-new.mid", "win.mid", "lose.mid" };
		for (int i = 0; i < music.length; i++) {
			write(out, music[i], midi());
		}
		List<Object> hud = new ArrayList<Object>();
		String[] hudNames = { "123.png", "lvzuan.png", "lvkuang.png", "lv123.png", "hpkuang.png", "hptiao.png",
				"baoshi.png", "shuzi.png", "cao.png", "tou.png" };
		for (int i = 0; i < hudNames.length; i++) {
			hud.add(hudNames[i]);
			hud.add(png(1, 1, CLEAR));
		}
		hud.add("m17.png");
		hud.add(png(17, 17, GREY));
		write(out, "game.MID", pack(hud.toArray()));

		// sheets: as many actions as the types drawn from them use
		Map<String, Integer> actions = new LinkedHashMap<String, Integer>();
		actions.put("01", lookup(MAX_ACTION, 0) + 1);
		for (int p = 0; p < PACK_TYPES.length; p++) {
			String[] t = (COMMON_TYPES + " " + PACK_TYPES[p]).split(" ");
			for (int i = 0; i < t.length; i += 2) {
				int n = lookup(MAX_ACTION, Integer.parseInt(t[i])) + 1;
				Integer had = actions.get(t[i + 1]);
				actions.put(t[i + 1], had == null || had < n ? n : had);
			}
		}
		for (Map.Entry<String, Integer> sheet : actions.entrySet()) {
			String name = sheet.getKey();
			List<Object> files = new ArrayList<Object>();
			files.add(name + ".png");
			files.add(png(1, 1, CLEAR));
			files.add(name + ".cmu");
			files.add(modules(name));
			files.add(name + ".frm");
			files.add(frames(name, sheet.getValue() * 2));
			files.add(name + ".act");
			files.add(actions(name, sheet.getValue()));
			if (name.equals("01")) {
				files.add("maya.exp");
				files.add(extents());
			}
			write(out, name + ".MID", pack(files.toArray()));
		}

		for (int p = 0; p < 4; p++) {
			String tiles = "level" + (p + 1);
			List<Object> files = new ArrayList<Object>();
			files.add(tiles + ".png");
			files.add(png(16, 16, GREY));
			files.add(tiles + ".tls");
			files.add(tileSet(tiles));
			files.add("maya.obl");
			files.add(objectTypes(COMMON_TYPES + " " + PACK_TYPES[p]));
			// level1.MID holds level1.map to level4.map, the others three maps each
			for (int m = p == 0 ? 0 : p * 3 + 1; m <= p * 3 + 3; m++) {
				map(files, m, tiles);
			}
			write(out, tiles + ".MID", pack(files.toArray()));
		}
	}

	// the value a table of (type, value) rows holds for a sprite type
	static int lookup(int[][] table, int type) {
		for (int i = 0; i < table.length; i++) {
			if (table[i][0] == type) {
				return table[i][1];
			}
		}
		throw new IllegalArgumentException("type " + type + " is not listed");
	}

	// a map holds every point the player is put at, with ground beneath, every view the camera is
	// put at (a point of -1 -1 moves only the camera), and a floor under its objects
	static void map(List<Object> files, int m, String tiles) {
		String[] points = MAPS[m][0].split(", ");
		String[] decor = DECOR.split(" ");
		String[] sprites = MAPS[m][1].split(" ");
		int cols = (24 + 40 * (decor.length + sprites.length)) / 16 + 1, rows = 0;
		for (int i = 0; i < points.length; i++) {
			int[] p = ints(points[i]);
			cols = Math.max(cols, Math.max(p[0] / 16 + 4, p[2] + 1 + 240 / 16));
			rows = Math.max(rows, Math.max((p[1] + 15) / 16 + 2, p[3] + 1 + 320 / 16));
		}
		byte[][] grid = new byte[rows][cols];
		for (int c = 0; c < cols; c++) {
			grid[rows - 1][c] = 1;
		}
		for (int i = 0; i < points.length; i++) {
			int[] p = ints(points[i]);
			for (int c = Math.max(0, p[0] / 16 - 3); p[0] >= 0 && c <= p[0] / 16 + 3; c++) {
				grid[(p[1] + 15) / 16][c] = 1;
			}
		}
		ByteArrayOutputStream map = new ByteArrayOutputStream();
		map.write(new byte[3], 0, 3);
		name(map, tiles + ".tls");
		name(map, "level" + (m + 1) + ".obj");
		map.write(1);
		short16(map, rows);
		short16(map, cols);
		map.write(0);
		map.write(0);
		for (int r = 0; r < rows; r++) {
			map.write(grid[r], 0, cols);
		}
		for (int r = 0; r < rows; r++) {
			map.write(grid[r], 0, cols);
		}

		// objects stand on the floor: decorations in layer 0, the rest in the sprite layer
		ByteArrayOutputStream obj = new ByteArrayOutputStream();
		short16(obj, 0);
		short16(obj, decor.length);
		short16(obj, sprites.length);
		short16(obj, 0);
		int floor = (rows - 1) * 16;
		for (int i = 0; i < decor.length; i++) {
			object(obj, 24 + 40 * i, floor, 0, decor[i]);
		}
		for (int i = 0; i < sprites.length; i++) {
			object(obj, 24 + 40 * (decor.length + i), floor, 1, sprites[i]);
		}
		files.add("level" + (m + 1) + ".map");
		files.add(map.toByteArray());
		files.add("level" + (m + 1) + ".obj");
		files.add(obj.toByteArray());
	}

	// one 44-byte map object: x, y, layer, variant, ..., type at 33, layer byte at 42, priority at 43
	static void object(ByteArrayOutputStream out, int x, int y, int layer, String spec) {
		String[] s = spec.split("/");
		byte[] e = new byte[44];
		e[0] = (byte) x;
		e[1] = (byte) (x >> 8);
		e[2] = (byte) y;
		e[3] = (byte) (y >> 8);
		e[4] = (byte) layer;
		e[5] = (byte) Integer.parseInt(s[1]);
		e[33] = (byte) Integer.parseInt(s[0]);
		e[42] = s.length > 2 ? (byte) Integer.parseInt(s[2]) : 0;
		out.write(e, 0, 44);
	}

	static byte[] tileSet(String tiles) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		name(out, tiles + ".png");
		short16(out, 1);
		out.write(new byte[9], 0, 9);
		return out.toByteArray();
	}

	// maya.obl: type, variant, half width, half height, sheet, default action
	static byte[] objectTypes(String sheets) {
		String[] t = sheets.split(" ");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int count = 0;
		for (int i = 0; i < t.length; i += 2) {
			count += lookup(VARIANTS, Integer.parseInt(t[i]));
		}
		out.write(count);
		for (int i = 0; i < t.length; i += 2) {
			int type = Integer.parseInt(t[i]);
			for (int v = 0; v < lookup(VARIANTS, type); v++) {
				short16(out, type);
				short16(out, v);
				out.write(16);
				out.write(24);
				name(out, t[i + 1]);
				out.write(0);
			}
		}
		return out.toByteArray();
	}

	// maya.exp: a row per sprite type, its id then 18 values; 0 and 1 are the hit points
	static byte[] extents() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		name(out, "maya.exp");
		short16(out, MAX_ACTION.length);
		short16(out, 19);
		for (int i = 0; i < MAX_ACTION.length; i++) {
			int type = MAX_ACTION[i][0];
			// type 41 keeps its switch links in these slots, bosses are set to 5 by the game
			int hp = type == 0 ? 10 : type == 41 ? 0 : type >= 10 && type <= 19 || type >= 39 ? 3 : 1;
			short16(out, type);
			short16(out, hp);
			short16(out, hp);
			for (int j = 3; j < 19; j++) {
				short16(out, 0);
			}
		}
		return out.toByteArray();
	}

	static byte[] modules(String name) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		name(out, name + ".cmu");
		short16(out, 1);
		short16(out, 0);
		short16(out, 0);
		short16(out, 1);
		short16(out, 1);
		return out.toByteArray();
	}

	static byte[] frames(String name, int count) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		name(out, name + ".frm");
		short16(out, count);
		for (int i = 0; i < count; i++) {
			out.write(1);
			out.write(new byte[6], 0, 6);
		}
		return out.toByteArray();
	}

	// two frames an action, each with a 16x24 body standing on the sprite's point; every action
	// loops, but the hero's idle turn (action 1) plays once and goes back to standing (action 0)
	static byte[] actions(String name, int count) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		name(out, name + ".act");
		short16(out, count);
		for (int a = 0; a < count; a++) {
			name(out, name + a);
			out.write(2);
			boolean once = name.equals("01") && a == 1;
			out.write(once ? 0 : 1);
			out.write(0);
			out.write(0);
			out.write(once ? 1 : 0);
			out.write(0);
			for (int f = 0; f < 2; f++) {
				out.write(a * 2 + f);
				out.write(1);
				int[] box = { 0, 0, -8, -24, 16, 24, -8, -24, 16, 24 };
				for (int i = 0; i < box.length; i++) {
					short16(out, box[i]);
				}
			}
		}
		return out.toByteArray();
	}

	// a pack: a count, then per file a 20-byte name, an offset and a size (little-endian), then the data
	static byte[] pack(Object[] files) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int n = files.length / 2;
		out.write(n);
		int offset = 1 + n * 28;
		for (int i = 0; i < n; i++) {
			byte[] data = (byte[]) files[i * 2 + 1];
			name(out, (String) files[i * 2]);
			int32(out, offset);
			int32(out, data.length);
			offset += data.length;
		}
		for (int i = 0; i < n; i++) {
			byte[] data = (byte[]) files[i * 2 + 1];
			out.write(data, 0, data.length);
		}
		return out.toByteArray();
	}

	static byte[] png(int w, int h, int argb) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, argb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// a standard MIDI file with one track that holds only its end
	static byte[] midi() {
		return new byte[] { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, 4, 0,
				(byte) 0xFF, 0x2F, 0 };
	}

	static int[] ints(String s) {
		String[] p = s.trim().split(" ");
		int[] r = new int[p.length];
		for (int i = 0; i < p.length; i++) {
			r[i] = Integer.parseInt(p[i]);
		}
		return r;
	}

	static void name(ByteArrayOutputStream out, String name) {
		byte[] b = new byte[20];
		System.arraycopy(name.getBytes(), 0, b, 0, name.length());
		out.write(b, 0, 20);
	}

	static void short16(ByteArrayOutputStream out, int v) {
		out.write(v);
		out.write(v >> 8);
	}

	static void int32(ByteArrayOutputStream out, int v) {
		short16(out, v);
		short16(out, v >> 16);
	}

	static void write(File dir, String name, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		out.write(data);
		out.close();
	}
}

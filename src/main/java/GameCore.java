/*
 * Static game-wide state and helpers for a MIDP game: save and settings fields, byte and int
 * persistence in RMS record stores, MIDI playback, text and digit drawing, and rectangle-overlap
 * tests on entries of a SpritePool. saveGame and loadGame share one store whose record 1 holds the
 * raw save bytes, while the int-record helpers use a second store addressed by record ID. playMidi
 * and stopMidi share midiPlayer and midiPlaying, so a track starts only when none is flagged as
 * playing. The collision helpers all use one centre-distance test, and updateWalker builds on
 * overlapsRect by probing small rectangles around a Player2 body against one platform.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

import com.action.TileMap;
import com.action.Placeholder;
import com.action.SpritePool;

/**
 * Every member is static, so all state here is shared by whatever code reads it.
 */
public final class GameCore extends Placeholder {

	/**
	 * loadGame reads back exactly as many bytes as this array has (seven), while saveGame writes
	 * whatever array it is given.
	 */
	public static byte[] saveData = { 0, 0, 0, 0, 0, -100, 0 };// 保存数据

	/**
	 * Name of the RMS store that saveGame and loadGame share; saves written under a different name
	 * would not be found by loadGame.
	 */
	public static String saveStoreName = "GAMESHOP20";// 保存文件名
	public static byte drillLevel;// 钻头等级
	public static int hp;// 主角血量
	public static int energyTanks;// 能源瓶数
	public static int score = 0;// 游戏得分

	public static byte mission = 0;// 当前关卡
	public static boolean paused;// 游戏暂停
	public static boolean gameOver;// 游戏结束

	public static byte challengeRound;// 挑战模式的回合

	static {

		// 满血
		hp = 10;

		// 默认一个能源瓶
		energyTanks = 1;

		paused = false;

		gameOver = false;

		challengeRound = 0;
	}

	// ======================================

	public static String phoneModel = "K700";// 手机型号

	public static String channelTag = "dl";// 渠道信息

	public static String supportPhone = "0000-12345678";// 客服电话

	public static boolean soundEnabled = true;// 声音开关

	/**
	 * Used with screenHeight as the visible bounds by drawWrappedText and isOnScreen.
	 */
	public static int screenWidth = 176;// 屏幕宽;

	public static int screenHeight = 208;// 屏幕高

	public static int frameTime = 55;// 每帧毫秒数

	public static boolean musicOn;// 背景音乐开关;

	public static boolean softKeysSwapped;// 左右软键对调

	public static boolean hintsOn;// 提示开关

	/**
	 * Shared by playMidi and stopMidi; stopMidi only touches it while midiPlaying is true.
	 */
	public static Player midiPlayer = null;

	public static boolean midiPlaying = false;

	/**
	 * Lets playMidi retry only once, so its recursive call cannot loop.
	 */
	private static boolean midiRetrying = false;// 正在重试播放

	static {

		// With music off by default, playMidi starts nothing until this is set to true.
		musicOn = false;

		softKeysSwapped = true;

		hintsOn = true;

		midiPlaying = false;

	}

	// 保存游戏数据
	public static final void saveGame(byte[] b) {
		RecordStore rs = null;
		try {
			// 字节数组输出流
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// 将字节输出流装饰为数据输出流，方便将所有类型的数据写到文件中
			DataOutputStream dos = new DataOutputStream(baos);
			// One writeByte per element, so the stored record is byte-for-byte the input array.
			for (int i = 0; i < b.length; i++) {
				dos.writeByte(b[i]);
			}
			// 将输出流数据取出保存到指定的字节数组
			byte[] data = baos.toByteArray();
			// The bytes are already held in data, so closing the streams here loses nothing.
			dos.close();
			baos.close();

			// Opens a record store with the given name, optionally creating
			// it
			rs = RecordStore.openRecordStore(saveStoreName, true);

			// The store holds a single save. The first save adds a record, which gets ID 1 in a
			// new store, and later saves overwrite record 1.
			if (rs.getNumRecords() == 0) {
				// 添加新纪录
				rs.addRecord(data, 0, data.length);
			} else {
				// 更新第一条纪录
				rs.setRecord(1, data, 0, data.length);
			}

			rs.closeRecordStore();
			System.out.println("保存完成");
		} catch (Exception e) {
			// Any failure is only logged and the store is closed if it was opened; the caller gets
			// no error signal.
			closeRecordStore(rs);
			System.out.println("SaveGame Error");
		}
	}

	// 读取游戏数据
	public static final byte[] loadGame() {
		RecordStore rs = null;
		try {
			// Opens a record store with the given name, optionally creating
			// it
			rs = RecordStore.openRecordStore(saveStoreName, false);
			byte[] data = rs.getRecord(1);

			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			// Reads saveData.length bytes. A shorter record makes readByte throw EOFException, so
			// null is returned, and extra bytes in a longer record are ignored.
			byte[] b = new byte[saveData.length];

			for (int i = 0; i < b.length; i++) {
				b[i] = dis.readByte();
			}

			bais.close();
			dis.close();
			rs.closeRecordStore();
			System.out.println("读取完成");
			return b;
		} catch (Exception e) {
			closeRecordStore(rs);
			System.out.println("LoadGame Error");
			// Null means no save exists or reading failed, so callers must check for it before
			// use.
			return null;
		}
	}

	/**
	 * 写入一个整数值maya10
	 * 
	 * @param value
	 *            要写入的整数值
	 * @return 返回0表示失败，否则返回成功写入的纪录ID
	 */
	public static final int appendIntRecord(byte value) {
		/* ByteArrayOutputStream */
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		/* 数据输出流实例 */
		DataOutputStream dos = new DataOutputStream(baos);
		/* 记录集 */
		RecordStore recordStore = null;
		try {
			// A separate store from saveStoreName, created on first use.
			recordStore = RecordStore.openRecordStore("maya10", true);
			// The byte is widened to int with its sign and written as four big-endian bytes, so -1
			// is stored as four 0xFF bytes.
			dos.writeInt(value);
			dos.close();
			byte[] b = baos.toByteArray();
			/* 返回记录ID */
			int r = recordStore.addRecord(b, 0, b.length);
			recordStore.closeRecordStore();
			// RMS record IDs start at 1, so 0 can only mean failure.
			return r;
		} catch (Exception e) {
			closeRecordStore(recordStore);
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 根据内容(value)修改指定记录ID(recordId)
	 * 
	 * @param value
	 *            更新的整数值
	 * @param recordId
	 *            更新纪录的ID
	 * @return 布尔值表示成功与否
	 */
	public static final boolean updateIntRecord(int value, int recordId) {
		/* ByteArrayOutputStream */
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		/* 数据输出流实例 */
		DataOutputStream dos = new DataOutputStream(baos);
		/* 记录集 */
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore("maya10", true);
			dos.writeInt(value);
			dos.close();
			byte[] b = baos.toByteArray();
			// recordId must already exist; otherwise setRecord throws and false is returned.
			recordStore.setRecord(recordId, b, 0, b.length);
			recordStore.closeRecordStore();
			return true;
		} catch (Exception e) {
			closeRecordStore(recordStore);
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 根据记录ID获取整数值
	 * 
	 * @param recordId
	 *            要查询的记录ID
	 * @return 如果发生异常或纪录不存在返回－1，否则返回指定纪录中的整数值
	 */
	public static final int readIntRecord(int recordId) {
		try {
			/* 记录集 */
			RecordStore recordStore = RecordStore.openRecordStore("maya10", true);
			/* 获取记录个数 */
			int n = recordStore.getNumRecords();

			// Treats IDs 1 through the record count as valid. Any other ID skips the read and
			// falls through to -1.
			if (recordId > 0 && recordId <= n) {
				byte data[] = recordStore.getRecord(recordId);
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
				int value = dis.readInt();
				dis.close();
				recordStore.closeRecordStore();
				return value;
			}
			recordStore.closeRecordStore();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returned for bad IDs and for errors alike, so a stored value of -1 cannot be told apart
		// from a missing one.
		return -1;
	}

	// 出错时关闭记录集
	private static final void closeRecordStore(RecordStore rs) {
		// Exceptions are swallowed so cleanup inside catch blocks cannot itself throw.
		try {
			if (rs != null) {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}

	// 播放背景音乐
	public final static void playMidi(String source, byte count) {

		// Starts a track only when music is on and none is flagged as playing. If music was turned
		// off while playing, it stops instead; otherwise the call does nothing.
		if (musicOn && !midiPlaying) {
			try {
				// Class.getResourceAsStream resolves a name without a leading slash relative to
				// java.lang, so source is normally an absolute resource path.
				midiPlayer = Manager.createPlayer(Object.class.getResourceAsStream(source), "audio/midi");
				// count goes straight to setLoopCount, where -1 means loop forever and 0 throws
				// IllegalArgumentException, which lands in the catch below.
				midiPlayer.setLoopCount(count);
				midiPlayer.prefetch();
				VolumeControl vc = (VolumeControl) midiPlayer.getControl("VolumeControl");
				// VolumeControl clamps levels above 100 to 100. A null control would throw here
				// and be handled by the catch.
				vc.setLevel(120);
				midiPlayer.start();

				// Set only after start succeeds, so any failure leaves the flag false and a later
				// call tries again.
				midiPlaying = true;
			} catch (Exception e) {
				System.out.println("Open mid Err " + e);
				if (midiPlayer != null) {
					midiPlayer.close();
				}

				// Only this exact exception text triggers a retry. midiRetrying is set around the
				// recursive call so that a second failure does not recurse again.
				if (e.toString().equals("javax.microedition.media.MediaException: -18") && !midiRetrying) {
					midiRetrying = true;
					stopMidi();
					playMidi(source, count);
					midiRetrying = false;
				}
			}
		} else if (!musicOn && midiPlaying) {
			// Music was switched off while a track was playing.
			stopMidi();
		}
	}

	// 关闭背景音乐
	public final static void stopMidi() {
		try {
			if (midiPlaying) {
				// midiPlaying is cleared only if both calls succeed; an exception leaves it true.
				midiPlayer.realize();
				midiPlayer.close();
				midiPlaying = false;
			}

		} catch (Exception e) {
			System.out.println("Close Mid Err " + e);
		}
	}

	// 加载图片至内存
	public final static Image loadImage(String path) {
		try {
			// Returns null when the resource cannot be read, so callers must handle a missing
			// image.
			return Image.createImage(path);
		} catch (java.io.IOException e) {
			e.printStackTrace();
			return null;
		}

	}

	// 绘制带边框的文字
	public final static void drawOutlinedString(Graphics g, String string, int x, int y, int color, int outlineColor, int anchor) {
		int i;
		int w = 1;

		// Offsets of one pixel left, up, right and down. The text is drawn in outlineColor at each
		// offset and then in color on top, which leaves the Graphics colour set to color.
		int[][] outlineOffsets = { { -w, 0 }, { 0, -w }, { w, 0 }, { 0, w } };

		g.setColor(outlineColor);

		for (i = 0; i < outlineOffsets.length; i++) {
			g.drawString(string, x + outlineOffsets[i][0], y + outlineOffsets[i][1], anchor);
		}

		g.setColor(color);
		g.drawString(string, x, y, anchor);
	}

	// 找到输入字体在宽度范围内打印出的字符数
	public final static int measureLineLength(String str, Font f, int breakWidth) {
		int length = 0, i;
		char c;

		// Adds character widths until one would pass breakWidth. With every width 6 and breakWidth
		// 20, widths add up to 6, 12, 18, then 24 on the fourth character, so 3 is returned.
		for (i = 0; i < str.length(); i++) {
			c = str.charAt(i);

			if (c == '\n') {
				// Counts the newline itself, so "ab\ncd" gives 3 and the caller can strip it.
				return i + 1;
			}
			if ((length += f.charWidth(c)) > breakWidth) {
				// If the very first character is already wider than breakWidth, this returns 0,
				// the same value as a string that fits.
				return i;
			}
		}

		// 0 means the rest of the string fits on one line with no newline, which is also the
		// result for an empty string; drawWrappedText uses it as its stop signal.
		return 0;
	}

	// 在指定边框内打印出文字
	public final static int drawWrappedText(Graphics g, String str, int maxWidth, int x, int y, int lineHeight, int normalColor, int highlightColor,
			boolean highlight) {
		// Lines at or beyond screenHeight are skipped but still counted in the returned line
		// total.
		int lineLength, yEnd = y;
		int lineCount = 0;
		String line;

		if (highlight) {
			g.setColor(highlightColor);
		} else {
			g.setColor(normalColor);
		}

		// Each pass cuts off the prefix that fits, dropping a trailing newline, until
		// measureLineLength reports that the remainder fits.
		while ((lineLength = measureLineLength(str, g.getFont(), maxWidth)) != 0) {
			// Drop the newline character at the end of the line.
			if (str.charAt(lineLength - 1) == '\n') {
				line = str.substring(0, lineLength - 1);
			} else {
				line = str.substring(0, lineLength);
			}

			// Check whether text is within screen draw range.
			if ((y >= yEnd) && (y < screenHeight)) {
				g.drawString(line, x, y, Graphics.TOP | Graphics.LEFT);
			}

			lineCount++;
			// Drops the characters just handled, including any newline.
			str = str.substring(lineLength, str.length());
			y += lineHeight;
		}

		// Draw the final line.
		// Check whether text is within screen draw range.
		if ((y >= yEnd) && (y < screenHeight)) {
			g.drawString(str, x, y, Graphics.TOP | Graphics.LEFT);
		}

		// The last piece is always counted, even when empty, so the result is at least 1. "ab\ncd"
		// draws "ab" in the loop and "cd" here, returning 2.
		lineCount++;

		return lineCount;
	}

	// 用image图片绘出数字
	public final static void drawNumber(Graphics g, Image img, int n, int x, int y, int numberWidth, int numberHeight, int maxDigits, boolean trailingZeros) {
		// img must be a horizontal strip of the digits 0 to 9, each numberWidth wide. Each cell is
		// clipped, and the strip is shifted left by digit*numberWidth so only that digit shows.
		// Digit i counts from the right and sits at x+(maxDigits-1-i)*numberWidth-i. With
		// numberWidth 8 and maxDigits 3 the cells start at 16, 7 and -2, a spacing of 9 pixels.
		// The clip is not restored afterwards.
		int moduler = 1;
		int digit = 0;
		int n2 = n;

		// Draw digits.
		for (int i = 0; i < maxDigits; i++) {

			// Calculate current digit.
			if (n2 >= moduler) {
				// moduler is 10 to the power i. For 305, i=1 gives 30%10=0 and i=2 gives 3. Places
				// above the number's top digit keep digit 0, so trailingZeros pads them with
				// zeros. Otherwise they are skipped, except that 0 itself draws a single zero, and
				// a negative n draws nothing.
				digit = (n2 / moduler) % 10;
			}

			// Draw number or zero, depending on trailing zeros option.
			if (trailingZeros) {

				// Clip out actual digit.
				g.setClip(x + ((maxDigits - 1) - i) * numberWidth - i, y, numberWidth, numberHeight);

				// Draw numbers from image to buffer.
				g.drawImage(img,

				x + ((maxDigits - 1) - i) * numberWidth - (digit * numberWidth) - i, y, Graphics.TOP | Graphics.LEFT);
			} else if (moduler <= n2 || (n2 == 0 && i == 0)) {

				// Clip out actual digit.
				g.setClip(x + ((maxDigits - 1) - i) * numberWidth - i, y, numberWidth, numberHeight);

				// Draw numbers from image to buffer.
				g.drawImage(img,

				x + ((maxDigits - 1) - i) * numberWidth - (digit * numberWidth) - i, y, Graphics.TOP | Graphics.LEFT);
			}

			moduler *= 10;
			// Reset so a place above the number's highest digit draws 0 rather than the previous
			// digit.
			digit = 0;
		}
	}

	// 取绝对值
	public static final int abs(int i) {
		// Integer.MIN_VALUE has no positive counterpart and comes back unchanged.
		return i >= 0 ? i : -i;
	}

	public static final boolean isOnScreen(SpritePool v, int i) {
		// Converts the body rectangle to screen coordinates with TileMap.relativeX and relativeY.
		// The sprite counts as on screen if any part lies between 0 and the screen size; a left
		// edge exactly at screenWidth still counts.
		short spriteScreenX = TileMap.relativeX((v.getPosX(i) + v.getBodyX(i)));
		short spriteScreenY = TileMap.relativeY((v.getPosY(i) + v.getBodyY(i)));
		byte w = v.getBodyWidth(i);
		byte h = v.getBodyHeight(i);

		if ((spriteScreenX + w > 0 && spriteScreenX <= screenWidth) && ((spriteScreenY + h) > 0 && spriteScreenY <= screenHeight)) {
			return true;
		}

		return false;
	}

	public static final boolean overlapsBox(SpritePool v, int i, SpritePool v2, int j) {
		int x1 = v.getPosX(i) + v.getBoxX(i);
		int y1 = v.getPosY(i) + v.getBoxY(i);
		byte w1 = v.getBoxWidth(i);
		byte h1 = v.getBoxHeight(i);
		int x2 = v2.getPosX(j) + v2.getBodyX(j);
		int y2 = v2.getPosY(j) + v2.getBodyY(j);
		byte w2 = v2.getBodyWidth(j);
		byte h2 = v2.getBodyHeight(j);
		// Two rectangles overlap when, on both axes, the distance between their centres is less
		// than half their summed sizes. A box at x 0 with width 10 (centre 5) and a body at x 8
		// with width 6 (centre 11) give 6 < 8, so they overlap. Edges that merely touch, such as
		// 0..10 and 10..20, give 10 < 10 and do not. This variant tests v's box against v2's body.
		int xr = x1 + (w1 >> 1) - (x2 + (w2 >> 1));
		int yr = y1 + (h1 >> 1) - (y2 + (h2 >> 1));

		if (abs(xr) < abs((w1 + w2) >> 1) && abs(yr) < abs((h1 + h2) >> 1)) {
			return true;
		}

		return false;
	}

	public static final boolean overlapsHitArea(SpritePool v, int i, SpritePool v2, int j) {
		int x1 = v.getPosX(i) + v.getBoxX(i);
		int y1 = v.getPosY(i) + v.getBoxY(i);
		byte w1 = v.getBoxWidth(i);
		byte h1 = v.getBoxHeight(i);
		int x2 = v2.getPosX(j) + v2.getBoxX(j);
		int y2 = v2.getPosY(j) + v2.getBoxY(j);
		byte w2 = v2.getBoxWidth(j);
		byte h2 = v2.getBoxHeight(j);

		// A box with zero or negative width or height counts as having no hit area, so it never
		// overlaps.
		if (!(w2 >= 1 && h2 >= 1 && w1 >= 1 && h1 >= 1)) {
			return false;
		}

		int xr = x1 + (w1 >> 1) - (x2 + (w2 >> 1));
		int yr = y1 + (h1 >> 1) - (y2 + (h2 >> 1));

		if (abs(xr) < abs((w1 + w2) >> 1) && abs(yr) < abs((h1 + h2) >> 1)) {
			return true;
		}

		return false;
	}

	public static final boolean overlapsCentered(SpritePool v, int i, SpritePool v2, int j) {
		int x1 = v.getPosX(i) + v.getBodyX(i);
		int y1 = v.getPosY(i) + v.getBodyY(i);
		byte w1 = v.getBodyWidth(i);
		byte h1 = v.getBodyHeight(i);
		int x2 = v2.getPosX(j) + v2.getBodyX(j);
		int y2 = v2.getPosY(j) + v2.getBodyY(j);
		byte w2 = v2.getBodyWidth(j);
		byte h2 = v2.getBodyHeight(j);
		// Body against body, using the same centre test as overlapsBox.
		int xr = x1 + (w1 >> 1) - (x2 + (w2 >> 1));
		int yr = y1 + (h1 >> 1) - (y2 + (h2 >> 1));

		if (abs(xr) < abs((w1 + w2) >> 1) && abs(yr) < abs((h1 + h2) >> 1)) {
			return true;
		}

		return false;
	}

	public static final boolean overlapsRect(int x1, int y1, int w1, int h1, SpritePool v, int j) {

		int x2 = v.getPosX(j) + v.getBodyX(j);
		int y2 = v.getPosY(j) + v.getBodyY(j);
		byte w2 = v.getBodyWidth(j);
		byte h2 = v.getBodyHeight(j);
		// Caller-supplied rectangle against v's body. updateWalker relies on it for one-pixel
		// probes.
		int xr = x1 + (w1 >> 1) - (x2 + (w2 >> 1));
		int yr = y1 + (h1 >> 1) - (y2 + (h2 >> 1));

		if (abs(xr) < abs((w1 + w2) >> 1) && abs(yr) < abs((h1 + h2) >> 1)) {
			return true;
		}

		return false;
	}

	// 处理角色与平台的碰撞：落地、顶头和侧面阻挡
	public static final void updateWalker(Player2 v, SpritePool v2, int j, boolean optA, boolean optB, boolean optC) {
		int xr2;
		int yr2;
		int vx;
		int vy;

		// Only entry 0 of v is used. The body is tested two pixels taller, so a walker resting
		// exactly on the platform top still counts as touching it.
		if (overlapsRect(v.getPosX(0) + v.getBodyX(0), v.getPosY(0) + v.getBodyY(0), v.getBodyWidth(0), v
				.getBodyHeight(0)
				+ 2, v2, j)) {
			vx = 0;
			vy = 0;
			xr2 = v.getVelocityX(0);
			yr2 = v.getVelocityY(0);

			// Landing applies only with optA, while not yet blocking and with positive vertical
			// velocity. The 1x1 probes sit at the bottom-right, bottom-middle and bottom-left of
			// the body. Moving right needs right and middle, or the left corner alone; moving left
			// mirrors this; standing still needs any one. Each hit puts v's y at the platform's
			// body top.
			if (optA && (!v.isBlocking()) && yr2 > 0) {
				if (xr2 > 0) {
					if (overlapsRect(v.getPosX(0) + v.getBodyX(0) + v.getBodyWidth(0),
							v.getPosY(0) + v.getBodyY(0) + v.getBodyHeight(0), 1, 1, v2, j)
							&& overlapsRect(v.getPosX(0) + v.getBodyX(0) + (v.getBodyWidth(0) >> 1),
									v.getPosY(0) + v.getBodyY(0) + v.getBodyHeight(0), 1, 1, v2, j)) {

						v.setPosition(0, v.getPosX(0), v2.getPosY(j) + v2.getBodyY(j));
						v.setBlocking(true);

						// Poses 14, 8 and 7 are kept; any other pose switches to 4.
						if (v.getPose() != 14 && v.getPose() != 8 && v.getPose() != 7) {
							v.setPose((byte) 4, 43);
						}
					}

					if (overlapsRect(v.getPosX(0) + v.getBodyX(0),
							v.getPosY(0) + v.getBodyY(0) + v.getBodyHeight(0), 1, 1, v2, j)) {

						v.setPosition(0, v.getPosX(0), v2.getPosY(j) + v2.getBodyY(j));
						v.setBlocking(true);

						if (v.getPose() != 14 && v.getPose() != 8 && v.getPose() != 7) {
							v.setPose((byte) 4, 44);
						}
					}
				} else if (xr2 < 0) {
					if (overlapsRect(v.getPosX(0) + v.getBodyX(0),
							v.getPosY(0) + v.getBodyY(0) + v.getBodyHeight(0), 1, 1, v2, j)
							&& overlapsRect(v.getPosX(0) + v.getBodyX(0) + (v.getBodyWidth(0) >> 1),
									v.getPosY(0) + v.getBodyY(0) + v.getBodyHeight(0), 1, 1, v2, j)) {
						v.setPosition(0, v.getPosX(0), v2.getPosY(j) + v2.getBodyY(j));

						v.setBlocking(true);

						if (v.getPose() != 14 && v.getPose() != 8 && v.getPose() != 7) {
							v.setPose((byte) 4, 45);
						}
					}

					if (overlapsRect(v.getPosX(0) + v.getBodyX(0) + v.getBodyWidth(0),
							v.getPosY(0) + v.getBodyY(0) + v.getBodyHeight(0), 1, 1, v2, j)) {

						v.setPosition(0, v.getPosX(0), v2.getPosY(j) + v2.getBodyY(j));
						v.setBlocking(true);

						if (v.getPose() != 14 && v.getPose() != 8 && v.getPose() != 7) {
							v.setPose((byte) 4, 46);
						}
					}
				} else if (xr2 == 0) {
					if (overlapsRect(v.getPosX(0) + v.getBodyX(0) + v.getBodyWidth(0),
							v.getPosY(0) + v.getBodyY(0) + v.getBodyHeight(0), 1, 1, v2, j)
							|| overlapsRect(v.getPosX(0) + v.getBodyX(0) + (v.getBodyWidth(0) >> 1),
									v.getPosY(0) + v.getBodyY(0) + v.getBodyHeight(0), 1, 1, v2, j)
							|| overlapsRect(v.getPosX(0) + v.getBodyX(0),
									v.getPosY(0) + v.getBodyY(0) + v.getBodyHeight(0), 1, 1, v2, j)) {

						v.setPosition(0, v.getPosX(0), v2.getPosY(j) + v2.getBodyY(j));
						v.setBlocking(true);

						if (v.getPose() != 14 && v.getPose() != 8 && v.getPose() != 7) {
							v.setPose((byte) 4, 47);
						}
					}
				}
			}

			// With optB and negative vertical velocity, the same probes are placed along the top
			// edge, or 6 pixels below it when there is no horizontal motion. A hit turns pose 2
			// into 3 and any other pose into 6.
			if (optB && yr2 < 0) {
				if (xr2 > 0) {
					if (overlapsRect(v.getPosX(0) + v.getBodyX(0) + v.getBodyWidth(0),
							v.getPosY(0) + v.getBodyY(0), 1, 1, v2, j)
							&& overlapsRect(v.getPosX(0) + v.getBodyX(0) + (v.getBodyWidth(0) >> 1),
									v.getPosY(0) + v.getBodyY(0), 1, 1, v2, j)) {

						if (v.getPose() == 2) {
							v.setPose((byte) 3, 48);
						} else {
							v.setPose((byte) 6, 49);
						}
					}

					if (overlapsRect(v.getPosX(0) + v.getBodyX(0), v.getPosY(0) + v.getBodyY(0), 1,
							1, v2, j)) {
						if (v.getPose() == 2) {
							v.setPose((byte) 3, 50);
						} else {
							v.setPose((byte) 6, 51);
						}
						v.setBlocking(false);
					}
				} else if (xr2 < 0) {
					if (overlapsRect(v.getPosX(0) + v.getBodyX(0), v.getPosY(0) + v.getBodyY(0), 1, 1,
							v2, j)
							&& overlapsRect(v.getPosX(0) + v.getBodyX(0) + (v.getBodyWidth(0) >> 1),
									v.getPosY(0) + v.getBodyY(0), 1, 1, v2, j)) {
						if (v.getPose() == 2) {
							v.setPose((byte) 3, 52);
						} else {
							v.setPose((byte) 6, 53);
						}

						v.setBlocking(false);
					}

					if (overlapsRect(v.getPosX(0) + v.getBodyX(0) + v.getBodyWidth(0),
							v.getPosY(0) + v.getBodyY(0), 1, 1, v2, j)) {

						if (v.getPose() == 2) {
							v.setPose((byte) 3, 54);
						} else {
							v.setPose((byte) 6, 55);
						}

						v.setBlocking(false);
					}
				} else if (xr2 == 0) {
					if (overlapsRect(v.getPosX(0) + v.getBodyX(0) + v.getBodyWidth(0),
							v.getPosY(0) + v.getBodyY(0) + 6, 1, 1, v2, j)
							|| overlapsRect(v.getPosX(0) + v.getBodyX(0) + (v.getBodyWidth(0) >> 1),
									v.getPosY(0) + v.getBodyY(0) + 6, 1, 1, v2, j)
							|| overlapsRect(v.getPosX(0) + v.getBodyX(0),
									v.getPosY(0) + v.getBodyY(0) + 6, 1, 1, v2, j)) {

						if (v.getPose() == 2) {
							v.setPose((byte) 3, 56);
						} else {
							v.setPose((byte) 6, 57);
						}

						v.setBlocking(false);
					}
				}
			}

			// No vertical motion, this is the platform v stood on, and none of the three 1x2
			// probes under the feet touch it, so v has walked off the edge and stops blocking.
			if (yr2 == 0 && v.getTargetId() == j && !overlapsRect(v.getPosX(0) + v.getBodyX(0) + v.getBodyWidth(0),
					v.getPosY(0) + v.getBodyY(0) + v.getBodyHeight(0), 1, 2, v2, j)
					&& !overlapsRect(v.getPosX(0) + v.getBodyX(0) + (v.getBodyWidth(0) >> 1),
							v.getPosY(0) + v.getBodyY(0) + v.getBodyHeight(0), 1, 2, v2, j)
					&& !overlapsRect(v.getPosX(0) + v.getBodyX(0),
							v.getPosY(0) + v.getBodyY(0) + v.getBodyHeight(0), 1, 2, v2, j)) {
				v.setBlocking(false);
			}

			// With optC, if only the leading edge column touches, v is pushed out sideways. For a
			// platform body left of 100, bodyX 2 and width 10, posX becomes 100-12-1=87, so the
			// body ends one pixel before the platform.
			if (optC) {
				if (xr2 > 0) {
					if (overlapsRect(v.getPosX(0) + v.getBodyX(0) + v.getBodyWidth(0),
							v.getPosY(0) + v.getBodyY(0), 1, v.getBodyHeight(0), v2, j)
							&& !overlapsRect(v.getPosX(0) + v.getBodyX(0) + (v.getBodyWidth(0) >> 1),
									v.getPosY(0) + v.getBodyY(0), 1, v.getBodyHeight(0), v2, j)) {
						v.setPosition(0, v2.getPosX(j) + v2.getBodyX(j) - (v.getBodyWidth(0) + v.getBodyX(0)) - 1, v.getPosY(0));
					}
				} else if (xr2 < 0) {
					if (overlapsRect(v.getPosX(0) + v.getBodyX(0), v.getPosY(0) + v.getBodyY(0), 1,
							v.getBodyHeight(0), v2, j)
							&& !overlapsRect(v.getPosX(0) + v.getBodyX(0) + (v.getBodyWidth(0) >> 1),
									v.getPosY(0) + v.getBodyY(0), 1, v.getBodyHeight(0), v2, j)) {
						v.setPosition(0, v2.getPosX(j) + v2.getBodyX(j) + v2.getBodyWidth(j) - v.getBodyX(0) + 1, v.getPosY(0));
					}
				}
			}

			// Runs before targetId is updated below, so the snap to the platform top applies only
			// from the second consecutive contact with the same platform.
			if (v.isBlocking() && v.getTargetId() == j) {
				v.setPosition(0, v.getPosX(0), v2.getPosY(j) + v2.getBodyY(j));
			}

			if (v.getTargetId() != j) {
				v.setTargetId(j);
			}
		} else {
			// Only the platform v was standing on can clear target and blocking, so checks against
			// other platforms do not drop it.
			if (v.getTargetId() == j) {
				v.setTargetId(-1);
				v.setBlocking(false);
			}
		}
	}

	// 未使用，始终返回0
	public static final int countNothing(SpritePool v, int i) {
		int spriteScreenX = 0;
		int spriteScreenY = 0;
		int w = 0;
		int h = 0;
		int boxX = 0;
		int boxY = 0;

		return 0;
	}
}

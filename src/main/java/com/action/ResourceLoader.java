/*
 * Loads one packed resource file into memory and parses its named entries into map, tile,
 * sprite-type and animation tables. loadResources reads the index (name, offset and size per
 * entry) and then the whole file into one byte array. Each parser calls getFile to put the shared
 * static cursor offset at an entry's start, then advances it field by field, reading multi-byte
 * numbers as little-endian. Names found in the map entry are kept in static fields, so loadMap
 * must run before loadTiles, loadTileImage and loadSpriteHeader, and readSpriteEntry continues
 * from wherever loadSpriteHeader left the cursor. Read errors are printed and swallowed, leaving
 * outputs null, zero-filled or partly set.
 */
package com.action;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/** 
 *  资源加载/释放
 *  地图/地形/精灵
 */
public final class ResourceLoader {
	/**
	 * Used only as a handle for getResourceAsStream on its class.
	 */
	private static Object lock = new Object();
	private static InputStream is;

	/**
	 * Parallel index arrays: entry i has nameArray[i], offsetArray[i] and sizeArray[i]. Offsets
	 * are positions in buff, which holds the whole file including the index.
	 */
	private static String[] nameArray;
	private static int[] offsetArray;
	private static int[] sizeArray;
	
	/**
	 * Entire resource file. Every parser reads from here.
	 */
	private static byte[] buff;
	/**
	 * Entry names read from the map and tile-set entries, consumed by later loader calls.
	 */
	private static String tileImageName, tileSetFileName, objectFileName;
	/**
	 * offset is the cursor shared by all parsers; size is the length of the last entry found, used
	 * only by createImage.
	 */
	private static int offset = 0, size = 0;
	private static int length;

	/* 读入资源包	*/
	public static final void loadResources(String mapName) {
		try {
			/* 读取资源文件索引	*/
			loadResFile("/" + mapName);
			// The pack length is taken as the end of the last index entry: last offset 900 with
			// size 100 gives 1000 bytes. This assumes the last entry lies furthest into the file.
			length = offsetArray[nameArray.length - 1] + sizeArray[nameArray.length - 1];
			
			/* 读取资源文件数据	*/
			is = lock.getClass().getResourceAsStream("/" + mapName);
			buff = new byte[length];
			// readFully blocks until all length bytes arrive, or throws at end of stream.
			new DataInputStream(is).readFully(buff, 0, length);
			is.close();
			is = null;

		} catch (Exception e) {
			System.out.println("res init err: " + e.toString());
		}
	}

	/**
	 * 读入MAPDAT中Map信息
	 *@param mapdat--String MapData名称
	 */
	protected static final void loadMap(String mapdat) {
		byte[] temp = new byte[20];
		int m = 0, n = 0, s = 0;
		try {
			// Layout after 3 skipped bytes: 20-byte tile-set name, 20-byte object-file name, layer
			// count byte, row and column counts as little-endian shorts, start row and column
			// bytes, then layer tiles, then the grid.
			if (getFile(mapdat)) {
				offset = (offset + 2 + 1);		// 略过mapdat长度		
				System.arraycopy(buff, offset, temp, 0, 20);		// TileSet ID
				tileSetFileName = bytesToString(temp);
				offset += 20;
				System.arraycopy(buff, offset, temp, 0, 20);		// Object ID
				objectFileName = bytesToString(temp);
				offset += 20;
				m = buff[offset];									// 地图层数
				offset++;
				// High byte at offset+1 is shifted left and the low byte is masked to stop sign
				// extension: bytes 0x28,0x00 give 40.
				n = (short) (buff[offset + 1] << 8 | (buff[offset] & 0xFF));	// 地图行数
				offset += 2;
				s = (short) (buff[offset + 1] << 8 | (buff[offset] & 0xFF));	// 地图列数 
				offset += 2;	
				TileMap.startRow = buff[offset];					// 起使行
				offset++;
				TileMap.startCol = buff[offset];					// 起使列
				offset++;
				TileMap.tileLayers = new byte[m][n][s];
				TileMap.tileGrid = new byte[n][s];
				// Tiles are stored layer-major, then row, then column. A 2-layer 3x4 map consumes
				// 24 bytes.
				for (int i = 0; i < TileMap.tileLayers.length; i++) {
					for (int j = 0; j < TileMap.tileLayers[0].length; j++) {
						for (int k = 0; k < TileMap.tileLayers[0][0].length; k++) {
							TileMap.tileLayers[i][j][k] = buff[offset];
							offset++;
						}
					}
				}

				// 读取地图格数据
				for (int j = 0; j < TileMap.tileLayers[0].length; j++) {
					for (int k = 0; k < TileMap.tileLayers[0][0].length; k++) {
						TileMap.tileGrid[j][k] = buff[offset];
						offset++;
					}
				}
			}
			System.gc();
		} catch (Exception e) {
			System.out.println("Load map err: " + e.toString() + " MapName:" + mapdat);
		}
	}

	/**
	 * Parses the tile-set entry named by loadMap into the source pixel position of each tile id
	 * inside the tile image.
	 */
	protected static final void loadTiles() {
		byte[] temp = new byte[20];
		int m = 0;
		try {
			if (getFile(tileSetFileName)) {
				System.arraycopy(buff, offset, temp, 0, 20);
				tileImageName = bytesToString(temp);
				// Replaces the last four characters with .png, so a stored tiles.bmp becomes
				// tiles.png. A name shorter than four characters throws, and the catch below
				// reports it.
				tileImageName = tileImageName.substring(0, tileImageName.length() - 4) + ".png";
				offset += 20;
				m = (short) (buff[offset + 1] << 8 | (buff[offset] & 0xFF));
				offset += 2;

				// The arrays get m+1 slots and index 0 stays 0, because tile value 0 means an
				// empty cell in TileMap.drawTiles, so ids run 1..m.
				TileMap.tileOffsetX = new short[m + 1];
				TileMap.tileOffsetY = new short[m + 1];
				// Each record is 9 bytes: 1 skipped byte, an X short, a Y short, then 4 skipped
				// bytes. The +6 after Y covers Y itself plus those 4.
				for (int i = 1; i < m + 1; i++) {
					offset++;
					TileMap.tileOffsetX[i] = (short) (buff[offset + 1] << 8 | (buff[offset] & 0xFF));
					offset = offset + 2;
					TileMap.tileOffsetY[i] = (short) (buff[offset + 1] << 8 | (buff[offset] & 0xFF));
					offset = offset + 6;
				} // for
			}
		} catch (Exception e) {
			System.out.println("Load Tile Err:" + e.toString());
		}
	}

	/**
	 * Must follow loadTiles, which sets tileImageName. Returns null if that name is not in the
	 * index.
	 */
	protected static final Image loadTileImage() {
		Image img = null;
		img = ResourceLoader.createImage(tileImageName);
		return img;
	}

	/**
	 * Registers one sprite type per 27-byte record: typeId short, image index short (narrowed to a
	 * byte when registered), default action byte, default frame byte, 20-byte name, object type
	 * byte.
	 */
	protected static final void loadObjects(String objFileName) {
		byte[] tempByte = new byte[20];
		try {
			if (getFile(objFileName)) {
				byte count = buff[offset];
				offset++;
				// Storage is sized before any registration, and each record is registered under
				// its position i.
				SpriteTypeStore.allocate(count);
				for (int i = 0; i < count; i++) {
					short typeId = (short) (buff[offset + 1] << 8 | (buff[offset] & 0xFF));
					offset += 2;
					short imageIndex = (short) (buff[offset + 1] << 8 | (buff[offset] & 0xFF));
					offset += 2;
					byte defaultAction = buff[offset];
					offset += 1;
					byte defaultFrame = buff[offset];
					offset += 1;
					System.arraycopy(buff, offset, tempByte, 0, 20);
					String tempStr = bytesToString(tempByte);
					offset += 20;
					byte objectType = buff[offset];
					offset++;
					SpriteTypeStore.registerType(i, typeId, (byte) imageIndex, defaultAction, defaultFrame, objectType, tempStr);
				}
			}
		} catch (Exception e) {
			System.out.println("load LoadOblFile error" + e.toString());
		}
	}

	/**
	 * Returns the 6 bytes after 2 skipped ones in the object-file entry named by the map;
	 * TileMap.loadObjectGroups reads them as three little-endian per-layer sprite counts. The
	 * cursor is left on the first 44-byte sprite record. If the entry is missing, six zero bytes
	 * come back and the cursor does not move.
	 */
	protected static final byte[] loadSpriteHeader() {
		byte[] ObjectVariable = new byte[6];
		try {
			if (getFile(objectFileName)) {
				offset = offset + 2;
				System.arraycopy(buff, offset, ObjectVariable, 0, 6);
				offset = offset + 6;
			}
		} catch (Exception e) {
			System.out.println("LoadSpriteInMap error" + e.toString());
		}
		return ObjectVariable;
	}

	/**
	 * Copies the next 44-byte record at the cursor and advances it, so successive calls walk
	 * consecutive records; any getFile call in between moves the cursor. If the copy would pass
	 * the end of buff, arraycopy throws before copying and the cursor stays put.
	 */
	protected static final byte[] readSpriteEntry() {
		byte[] ob = new byte[44];
		int p = ResourceLoader.offset;
		try {
			System.arraycopy(buff, p, ob, 0, 44);
			p = p + 44;
			ResourceLoader.offset = p;
		} catch (Exception e) {
			System.out.println("Get_NextSprite error" + e.toString());
		}
		return ob;
	}

	// 查找对应名称的资源,并设置offset & size值
	public static final Image createImage(String name) {
		Image img = null;
		if (getFile(name)) {
			// Decodes the entry's bytes straight from buff with the MIDP byte-array image factory.
			// A missing name yields null; undecodable data throws to the caller, since nothing
			// here catches.
			img = Image.createImage(buff, offset, size);
		}
		return img;
	}

	/**
	 * After a 20-byte name come a short count and then four shorts per module, back to back: 3
	 * modules produce a 12-element array from 24 bytes. Returns null if the entry is missing.
	 */
	protected static final short[] loadModule(String strModuleName) {
		short[] module = null;
		try {
			if (ResourceLoader.getFile(strModuleName)) {
				offset = offset + 20;
				short imageNumber = (short) (buff[offset + 1] << 8 | (buff[offset] & 0xFF));
				offset = offset + 2;
				module = new short[imageNumber * 4];
				for (int i = 0; i < imageNumber * 4; i++) {
					module[i] = (short) (buff[offset + 1] << 8 | (buff[offset] & 0xFF));
					offset = offset + 2;
				}
			}
		} catch (Exception e) {
			System.out.println("LoadModule Err: " + e.toString() + strModuleName);
		}
		return module;
	}

	protected static final byte[] loadFrames(String strFrame) {
		byte[] frames = null;
		int frameNumber = 0, moduleNumber = 0, temp = 0, ptr = 0;
		int delta = 0;
		try {
			if (ResourceLoader.getFile(strFrame)) {
				offset = offset + 20;
				frameNumber = (short) (buff[offset + 1] << 8 | (buff[offset] & 0xFF));// FrameNumber
																				// of
																				// this
																				// action
				offset = offset + 2;
				// The first pass only sizes the output: 2 bytes for the frame count, 3 index bytes
				// per frame and 6 bytes per module. Frames with 1 and 3 modules need 2*3+2+6+18 =
				// 32 bytes.
				temp = (short) (frameNumber * 3 + 2);
				for (int i = 0; i < frameNumber; i++) {
					moduleNumber = (short) buff[offset];// ModuleNumber of
														// this frame
					offset = offset + 1;
					temp = (short) (temp + moduleNumber * 6);
					offset = offset + moduleNumber * 6;
				} // for
				// Calling getFile again rewinds the cursor to the entry start for the copy pass.
				ResourceLoader.getFile(strFrame);
				frames = new byte[temp];
				offset = offset + 20;
				frameNumber = (short) (buff[offset + 1] << 8 | (buff[offset] & 0xFF));// FrameNumber
																				// of
																				// this
																				// action
				frames[0] = buff[offset];
				frames[1] = buff[offset + 1];
				offset = offset + 2;
				// ~~~~~~~~~~~~~~~~~~~~~~~~ Change the storage format of the
				// sprite datas
				ptr = (short) (frameNumber * 3 + 2);
				for (int i = 0; i < frameNumber; i++) {
					// Get ModuleNumber of this frame
					temp = (short) buff[offset];
					offset = offset + 1;
					delta = i * 3 + 2;
					// Each frame's index entry holds the pointer's low byte, its high byte, then
					// the module count. In the example, frame 0 points to 8 and frame 1 to 14.
					frames[delta] = (byte) ((ptr << 8) >> 8 & 0xFF);
					frames[delta + 1] = (byte) (ptr >> 8 & 0xFF);
					frames[delta + 2] = (byte) temp;
					System.arraycopy(buff, offset, frames, ptr, temp * 6);
					offset = offset + temp * 6;
					ptr = (short) (ptr + temp * 6);// Add Storage Pointer
				} // for
			} // if
		} catch (Exception e) {
			System.out.println("LoadFrames Err: " + e.toString() + strFrame);
		}
		return frames;
	}

	/**
	 * Repacks an action entry into a 2-byte count, an 8-byte index entry per action and 12 bytes
	 * per frame.
	 */
	protected static final byte[] loadActions(String strAction) {
		byte[] actions = null;
		int actionNumber = 0, frameNumber = 0, temp = 0, ptr = 0;
		int delta = 0;
		try {
			if (ResourceLoader.getFile(strAction)) {
				offset = offset + 20;
				actionNumber = (short) (buff[offset + 1] << 8 | (buff[offset] & 0xFF));
				// ActionNumber of this
				// Action File
				offset = offset + 2;
				// Actions with 3 and 1 frames need 2*8+2+36+12 = 66 bytes.
				temp = (short) (actionNumber * 8 + 2);
				for (int i = 0; i < actionNumber; i++) {
					offset = offset + 20;
					frameNumber = (short) buff[offset];// FrameNumber of this
														// action
					offset = offset + 1;
					temp = (short) (temp + frameNumber * 12);
					// A source action is a 20-byte name, a frame count byte, 5 header bytes and 22
					// bytes per frame. The count byte is already passed, so the jump is frames*22
					// + 5.
					offset = offset + frameNumber * 22 + 5;// Ptr to next action
				} // for
				// Rewinds the cursor to the entry start for the copy pass.
				ResourceLoader.getFile(strAction);
				actions = new byte[temp];
				offset = offset + 20;
				actionNumber = (short) (buff[offset + 1] << 8 | (buff[offset] & 0xFF));
				actions[0] = buff[offset];
				actions[1] = buff[offset + 1];
				offset = offset + 2;
				// ~~~~~~~~~~~~~~~~~~~~~~~~ Change the storage format of the
				// action datas
				ptr = (short) (actionNumber * 8 + 2);
				for (int i = 0; i < actionNumber; i++) {
					// Skip FrameNameString of this action
					offset = offset + 20;
					// Get FrameNumber of this action
					frameNumber = (short) buff[offset];
					offset = offset + 1;
					delta = i * 8 + 2;
					// Each index entry holds the pointer's low and high byte, the 5 header bytes,
					// then the frame count. In the example, action 0 points to 18 and action 1 to
					// 54.
					actions[delta] = (byte) ((ptr << 8) >> 8 & 0xFF);
					actions[delta + 1] = (byte) (ptr >> 8 & 0xFF);
					System.arraycopy(buff, offset, actions, delta + 2, 5);
					offset = offset + 5;
					actions[delta + 7] = (byte) frameNumber;
					// Each 22-byte source frame shrinks to 12 bytes: the first two single bytes,
					// then only the first byte of each of ten 2-byte fields, which is the low byte
					// in the little-endian layout used here.
					for (int j = 0; j < frameNumber; j++) {
						temp = ptr + j * 12;
						actions[temp] = buff[offset];
						offset = offset + 1;
						actions[temp + 1] = buff[offset];
						offset = offset + 1;
						actions[temp + 2] = buff[offset];
						offset = offset + 2;
						actions[temp + 3] = buff[offset];
						offset = offset + 2;
						actions[temp + 4] = buff[offset];
						offset = offset + 2;
						actions[temp + 5] = buff[offset];
						offset = offset + 2;
						actions[temp + 6] = buff[offset];
						offset = offset + 2;
						actions[temp + 7] = buff[offset];
						offset = offset + 2;
						actions[temp + 8] = buff[offset];
						offset = offset + 2;
						actions[temp + 9] = buff[offset];
						offset = offset + 2;
						actions[temp + 10] = buff[offset];
						offset = offset + 2;
						actions[temp + 11] = buff[offset];
						offset = offset + 2;
					} // for
					ptr = (short) (ptr + frameNumber * 12);// Add Storage Pointer
				} // for
			} // if
		} catch (Exception e) {
			System.out.println("LoadAction Err: " + e.toString() + strAction);
		}
		return actions;
	}

	// 读取精灵扩展属性表
	public static final void loadSpriteExtents(String mapdatID) {
		short m = 0, n = 0;

		if (getFile(mapdatID)) {
			try {
				// After a 20-byte name come row count m and column count n as shorts, then m*n
				// little-endian shorts in row order. The old table is replaced before the loop, so
				// a failure part way leaves it partly filled.
				offset = offset + 20;
				m = (short) (buff[offset + 1] << 8 | (buff[offset] & 0xFF));
				offset = offset + 2;
				n = (short) (buff[offset + 1] << 8 | (buff[offset] & 0xFF));
				offset = offset + 2;

				SpriteTypeStore.typeTable = null;
				SpriteTypeStore.typeTable = new short[m][n];
				for (int i = 0; i < m; i++) {
					for (int j = 0; j < n; j++) {
						SpriteTypeStore.typeTable[i][j] = (short) (buff[offset + 1] << 8 | (buff[offset] & 0xFF));
						offset = offset + 2;
					} // for
				} // for
			} // try
			catch (Exception e) {
				System.out.println("LoadSpriteExtentionProperties: " + e.toString());
			}
		} // if
	}

	// 资源文件名判别
	private static final boolean getFile(String fileName) {
		boolean hasFound = false;
		for (int i = 0; i < nameArray.length; i++) {
			if (nameArray[i].equals(fileName)) {
				offset = offsetArray[i];
				size = sizeArray[i];
				hasFound = true;
				break;
			}
		}
		if (!hasFound) {
			System.out.println("Get File Error: " + fileName + " Not Found.");
		}
		return hasFound;
	}

	/**
	 * Index layout: one count byte, then for each entry a 20-byte name, a 4-byte offset and a
	 * 4-byte size, both little-endian.
	 */
	private static final void loadResFile(String filename) {
		try {
			Object r = new Object();
			DataInputStream is = new DataInputStream(r.getClass().getResourceAsStream(filename));
			byte count = (byte) is.read();
			nameArray = new String[count];
			offsetArray = new int[count];
			sizeArray = new int[count];
			for (int i = 0; i < count; i++) {
				nameArray[i] = readString(is, (byte) 20);
				offsetArray[i] = readInt(is);
				sizeArray[i] = readInt(is);
			}
			is.close();
			System.gc();
		} catch (Exception e) {
			System.out.println("LoadResFile: " + e.toString() + filename);
		}
	}

	/**
	 * Maps each byte to one char and trims, which drops the NUL or space padding of fixed-width
	 * fields. No character decoding is applied.
	 */
	private static String readString(DataInputStream is, byte len) throws IOException {
		byte[] res = new byte[len];
		StringBuffer sb = new StringBuffer();
		is.readFully(res);
		for (int i = 0; i < len; i++) {
			sb.append((char) res[i]);
		}
		return sb.toString().trim();
	}

	/**
	 * Assembles 4 bytes low byte first: 0x10,0x27,0x00,0x00 gives 10000.
	 */
	private static int readInt(DataInputStream is) throws IOException {
		byte[] res = new byte[4];
		is.readFully(res);
		return ((res[3] & 0xFF) << 24) | ((res[2] & 0xFF) << 16) | ((res[1] & 0xFF) << 8) | (res[0] & 0xFF);
	}

	private static String bytesToString(byte[] res) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < res.length; i++) {
			sb.append((char) res[i]);
		}
		return sb.toString().trim();
	}

	/**
	 * Drops the index, the file buffer and the cached names. loadResources must run again before
	 * any loader, since getFile reads nameArray. The calling thread then blocks for about 500 ms.
	 */
	public static final void releaseResources() {
		nameArray = null;
		offsetArray = null;
		sizeArray = null;
		tileImageName = null;
		tileSetFileName = null;
		objectFileName = null;
		buff = null;
		try {
			System.gc();
			Thread.yield();
			Thread.sleep(500);
		} catch (Exception e) {
			System.out.println("FreeRes Err: " + e.toString());
		}
	}
}

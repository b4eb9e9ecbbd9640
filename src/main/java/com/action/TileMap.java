/*
 * Draws a tile map through a wraparound back buffer one tile larger than the view in each
 * direction, or two when the view is not a tile multiple. Map tile (r, c) lives at buffer cell (r
 * mod viewRows, c mod viewCols). When the view crosses a tile boundary, shiftBuffer redraws only
 * the newly exposed row or column, and paint draws the buffer up to four times to stitch the
 * wrapped pieces onto the screen. All state is static: the constructor sizes the buffer and must
 * run before loading or painting, loadMap fills layers and tile offsets through ResourceLoader,
 * and each frame calls scroll then paint.
 */
package com.action;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 
 *  地图,包括瓦片数据以及地形数据
 *  tileOffsetX[],tileOffsetY[],tileLayers[][][],tileImage数据在loadMap()中设置
 */
public final class TileMap {

	/**
	 * offsetX and offsetY give the view's top-left pixel in map space; scrollDX and scrollDY are
	 * added by each scroll call.
	 */
	private static int offsetX, offsetY, scrollDX, scrollDY, tileSize;
	/**
	 * lastRow and lastCol are the top-left map tile the buffer currently holds. tileCol, tileRow,
	 * subX and subY are scratch values for paint.
	 */
	private static int lastRow, lastCol, mapRows, mapCols, tileCol, tileRow, subX, subY, layerCount;
	private static short tileValue;
	private static Image tileImage, bufferImage;
	private static Graphics bufferGraphics;

	/**
	 * Indexed [layer][row][col]. Byte tile ids where 0 is empty and negative bytes stand for ids
	 * 128..255.
	 */
	protected static byte[][][] tileLayers;
	/**
	 * One byte per map cell, read by getTile.
	 */
	protected static byte[][] tileGrid;
	protected static short[] tileOffsetX, tileOffsetY;
	protected static int startRow, startCol;

	private static short viewWidth, viewHeight, bufferWidth, bufferHeight;
	private static byte viewRows, viewCols;

	/**
	 * @param width: map view width <br>
	 * @param height: map view height <br>
	 * @param unitSize: tile size <br>
	 */
	public TileMap(int width, int height, int unitSize) {
		scrollDY = 0;
		scrollDX = 0;
		offsetY = 0;
		offsetX = 0;
		// These are static fields written through this, so constructing any instance resets the
		// single shared map.
		this.viewWidth = (short) width;
		this.viewHeight = (short) height;
		this.tileSize = unitSize;
		// The extra row covers the partial tile seen while scrolling. At tile size 16, a 208 px
		// height gives 14 rows, and 200 px also gives 14 (12 + 2).
		viewRows = (height % unitSize) == 0 ? (byte) (height / unitSize + 1) : (byte) (height / unitSize + 2);
		viewCols = (width % unitSize) == 0 ? (byte) (width / unitSize + 1) : (byte) (width / unitSize + 2);
		bufferWidth = (short) (viewCols * unitSize);
		bufferHeight = (short) (viewRows * unitSize);
		bufferImage = Image.createImage(bufferWidth, bufferHeight);
		bufferGraphics = bufferImage.getGraphics();
	}

	/**
	 * 设置地图的起点（即为offsetX、OffsetY的像素位置）
	 * 
	 * @param rowX
	 *            -- int，距左上角X向像素位置
	 * @param colY
	 *            -- int，距左上角Y向像素位置
	 * @return void
	 */
	public static final void setPosition(int rowX, int colY) {
		offsetX = rowX;
		offsetY = colY;
		lastRow = colY / tileSize;
		lastCol = rowX / tileSize;
		// Redraws every buffer cell, which makes this the call for jumps larger than one tile,
		// since shiftBuffer handles only single steps.
		drawTiles(lastRow, lastCol, 0, viewRows, 0, viewCols);
	}

	/**
	 * 设置地图的起点（即为offsetX、OffsetY的逻辑位置）
	 * 
	 * @param rowX
	 *            -- short，起点行
	 * @param colY
	 *            -- short，起点列
	 * @return void
	 */
	public static final void setTilePosition(short rowX, short colY) {
		lastRow = rowX;
		lastCol = colY;
		// toPixelX and toPixelY both just multiply by tileSize, so the crossed names still give
		// the right pixels.
		offsetX = toPixelY(colY);
		offsetY = toPixelX(rowX);
		drawTiles(lastRow, lastCol, 0, viewRows, 0, viewCols);
	}

	/**
	 * 导入地图
	 * 
	 * @param mapdat
	 *            -- String - name of the map data file
	 * @return void
	 */
	public static final void loadMap(String mapdat) {
		// Reset before parsing, so a map entry that fails before its start fields keeps 0,0.
		startRow = 0;
		startCol = 0;
		ResourceLoader.loadMap(mapdat);
		ResourceLoader.loadTiles();
		tileImage = ResourceLoader.loadTileImage();
		System.gc();

		TileMap.layerCount = TileMap.tileLayers.length;
		TileMap.mapRows = TileMap.tileLayers[0].length;
		TileMap.mapCols = TileMap.tileLayers[0][0].length;
		// Start column clamp: startCol 0 gives column 0. With viewCols 14 and 40 map columns,
		// startCol 35 becomes 29 and the view starts at column 27.
		int tempStartCol = startCol - 2 < 0 ? 2 : startCol;
		tempStartCol = startCol + viewCols - 2 > TileMap.tileLayers[0][0].length ? TileMap.tileLayers[0][0].length - viewCols + 3 : tempStartCol;

		// The start row ends up viewRows-2 rows below the top. With viewRows 14 and 40 rows,
		// startRow 20 gives top row 8, startRow 5 gives 0, and startRow 30 becomes 39, giving top
		// row 27.
		int tempStartRow = startRow - viewRows + 2 < 0 ? viewRows - 2 : startRow;
		tempStartRow = startRow + viewRows - 2 > TileMap.tileLayers[0].length ? TileMap.tileLayers[0].length - 1 : tempStartRow;

		setTilePosition((short) (tempStartRow - (viewRows - 2)), (short) (tempStartCol - 2));
	}

	/**
	 * Same parsing and positioning as loadMap but keeps the current tileImage. The buffer is
	 * filled during this call with whichever image is current.
	 */
	public static final void loadMapData(String mapdat) {
		startRow = 0;
		startCol = 0;
		ResourceLoader.loadMap(mapdat);
		ResourceLoader.loadTiles();

		TileMap.layerCount = TileMap.tileLayers.length;
		TileMap.mapRows = TileMap.tileLayers[0].length;
		TileMap.mapCols = TileMap.tileLayers[0][0].length;
		int tempStartCol = startCol - 2 < 0 ? 2 : startCol;
		tempStartCol = startCol + viewCols - 2 > TileMap.tileLayers[0][0].length ? TileMap.tileLayers[0][0].length - viewCols + 3 : tempStartCol;

		int tempStartRow = startRow - viewRows + 2 < 0 ? viewRows - 2 : startRow;
		tempStartRow = startRow + viewRows - 2 > TileMap.tileLayers[0].length ? TileMap.tileLayers[0].length - 1 : tempStartRow;

		setTilePosition((short) (tempStartRow - (viewRows - 2)), (short) (tempStartCol - 2));
	}

	public static final void loadTileSet(String tileImg) {
		tileImage = ResourceLoader.createImage(tileImg);
		System.gc();
	}

	/**
	 * Requires loadMap first, because the sprite header comes from the object file named in the
	 * map entry. The three per-layer counts size the pools, then that many 44-byte records are
	 * read in sequence.
	 */
	public static final void loadObjectGroups(String objs, SpritePool sp1, SpritePool sp2, SpritePool sp3) {
		byte[] ObjectVariable = null;
		byte[] pa = null;
		ResourceLoader.loadObjects(objs);

		ObjectVariable = ResourceLoader.loadSpriteHeader();
		short spriteLayer1 = (short) (ObjectVariable[1] << 8 | (ObjectVariable[0] & 0xFF));
		short spriteLayer2 = (short) (ObjectVariable[3] << 8 | (ObjectVariable[2] & 0xFF));
		short spriteLayer3 = (short) (ObjectVariable[5] << 8 | (ObjectVariable[4] & 0xFF));

		sp1.reserve(spriteLayer1);
		sp2.reserve(spriteLayer2);
		sp3.reserve(spriteLayer3);
		// 循环处理各Sprite
		for (int i = 0; i < spriteLayer1 + spriteLayer2 + spriteLayer3; i++) {
			// Get sprite objects data
			pa = ResourceLoader.readSpriteEntry();
			// Record fields, little-endian: x at bytes 0-1, y 2-3, pool selector 4, action 5-6,
			// mod 7-8, frame step 9-10, ctrl 11-12, type 33-34, name byte 42, behavior byte 43.
			short x = (short) (pa[1] << 8 | (pa[0] & 0xFF));
			short y = (short) (pa[3] << 8 | (pa[2] & 0xFF));
			byte sprite = pa[4];
			short act = (short) (pa[6] << 8 | (pa[5] & 0xFF));
			short mod = (short) (pa[8] << 8 | (pa[7] & 0xFF));
			short frameStep = (short) (pa[10] << 8 | (pa[9] & 0xFF));
			short ctrl = (short) (pa[12] << 8 | (pa[11] & 0xFF));

			short tp = (short) (pa[34] << 8 | (pa[33] & 0xFF));
			byte objectName = (byte) (pa[42]);
			byte behavior = (byte) (pa[43]);
			// 设定相关变量值
			byte[] bb = SpriteTypeStore.findTypeFrame(tp, act);
			short[] frames = SpriteTypeStore.getFrameTable();

			// Selector 0, 1 or 2 picks the pool. Any other value consumes the record but adds no
			// sprite.
			switch (sprite) {
			case 0:
				sp1.addSprite(bb[2], x, y, tp, (byte) act, mod, frameStep, ctrl, bb[0], bb[1], bb[3], frames, objectName, behavior);
				break;
			case 1:
				sp2.addSprite(bb[2], x, y, tp, (byte) act, mod, frameStep, ctrl, bb[0], bb[1], bb[3], frames, objectName, behavior);
				break;
			case 2:
				sp3.addSprite(bb[2], x, y, tp, (byte) act, mod, frameStep, ctrl, bb[0], bb[1], bb[3], frames, objectName, behavior);
				break;
			}
		} // for

	}

	/** 地图翻和 */
	public static final void scroll() {
		// The delta is applied on every call until set to 0. Clamping keeps offsetX between 0 and
		// map width minus view width: 40 columns of 16 px with a 176 px view allow 0..464.
		if (scrollDX != 0) {
			offsetX = offsetX + scrollDX > 0 ? offsetX + scrollDX : 0;
			offsetX = offsetX + viewWidth > mapCols * tileSize ? mapCols * tileSize - viewWidth : offsetX;
		}
		if (scrollDY != 0) {
			offsetY = offsetY + scrollDY > 0 ? offsetY + scrollDY : 0;
			offsetY = offsetY + viewHeight > mapRows * tileSize ? mapRows * tileSize - viewHeight : offsetY;
		}
	}

	/**
	 * 显示地图
	 * 
	 * @param g
	 *            -- Graphics
	 * @return void
	 */
	public static final void paint(Graphics g) {
		try {
			tileCol = toTileY(offsetX);
			tileRow = toTileX(offsetY);
			tileRow = tileRow < 0 ? 0 : tileRow;
			tileCol = tileCol < 0 ? 0 : tileCol;
			// Masking equals offsetX mod tileSize only when tileSize is a power of two.
			subX = offsetX & (tileSize - 1);
			subY = offsetY & (tileSize - 1);
			// The buffer is updated only when the top-left tile changed since the last draw.
			if (tileRow != lastRow || tileCol != lastCol) {
				shiftBuffer(tileRow, tileCol, subX, subY);
			}
			// Places map column tileCol at screen x -subX; the later draws put the wrapped part to
			// the right and below. With viewCols 12, tile 16 and offsetX 260: tileCol 16, subX 4,
			// first copy at -68, second at 124, where buffer column 0 holds map column 24.
			g.drawImage(bufferImage, -subX - (tileCol % viewCols) * tileSize, -subY - (tileRow % viewRows) * tileSize,
					Graphics.TOP | Graphics.LEFT);
			if ((tileCol % viewCols) != 0) {
				g.drawImage(bufferImage,
						-subX + (bufferWidth - (tileCol % viewCols) * tileSize),
						-subY - (tileRow % viewRows) * tileSize, Graphics.TOP | Graphics.LEFT);
			}
			if ((tileRow % viewRows) != 0) {
				g.drawImage(bufferImage, -subX - (tileCol % viewCols) * tileSize,
						-subY + (bufferHeight - (tileRow % viewRows) * tileSize), Graphics.TOP | Graphics.LEFT);
			}
			// The corner copy is needed only when both axes wrap.
			if ((tileRow % viewRows) != 0 && (tileCol % viewCols) != 0) {
				g.drawImage(bufferImage,
						-subX + (bufferWidth - (tileCol % viewCols) * tileSize),
						-subY + (bufferHeight - (tileRow % viewRows) * tileSize), Graphics.TOP | Graphics.LEFT);
			}
		} catch (Exception e) {
			System.out.println("PaintMap Error: " + e.toString());
		}
	}

	// 过渡缓存移动
	private static final void shiftBuffer(int row, int col, int subX, int subY) {
		// -1 means the view moved down one tile, so the new bottom row is drawn; 1 means up one
		// tile, so the new top row is drawn. A change of two or more tiles matches neither case,
		// so movement must stay within one tile per axis between paints.
		switch (-(row - lastRow)) {
		case -1:
			drawTiles(row, col, viewRows - 1, viewRows, 0, viewCols);
			break;
		case 1:
			drawTiles(row, col, 0, 1, 0, viewCols);
			break;
		}
		lastRow = row;

		// Columns are handled after rows using the updated row, so a diagonal step redraws the new
		// column with the new rows and covers the corner.
		switch (-(col - lastCol)) {
		case -1:
			drawTiles(row, col, 0, viewRows, viewCols - 1, viewCols);
			break;
		case 1:
			drawTiles(row, col, 0, viewRows, 0, 1);
			break;
		}
		lastCol = col;
	}

	/**
	 * 绘制瓦片
	 * 
	 * @param toRow
	 *            -- 地图起使行
	 * @param toCol
	 *            -- 地图起使列
	 * @param startRow
	 *            -- 缓存起使行
	 * @param endRow
	 *            -- 缓存结束行
	 * @param startCol
	 *            -- 缓存起使列
	 * @param endCol
	 *            -- 缓存结束列
	 * @return void
	 */
	private static final void drawTiles(int toRow, int toCol, int startRow, int endRow, int startCol, int endCol) {
		// Layers are drawn in index order, so later layers overlay earlier ones. Cells past the
		// map's bottom or right edge are skipped.
		try {
			for (int i = 0; i < layerCount; i++) {
				for (int j = startRow; j < endRow; j++) {
					for (int k = startCol; k < endCol; k++) {
						if (toRow + j < mapRows && toCol + k < mapCols) {
							tileValue = tileLayers[i][toRow + j][toCol + k];
							if (tileValue != 0) {
								// Adds 256 (129+127) to negative bytes so ids 128..255 are
								// reachable: a stored -3 becomes 253.
								tileValue = tileValue < 0 ? (short) (tileValue + 129 + 127) : tileValue;
								// Clips to the target buffer cell, then draws the whole tile image
								// shifted so the tile's source position lands in that cell.
								bufferGraphics.setClip((toCol + k) % viewCols * tileSize, (toRow + j) % viewRows * tileSize, tileSize, tileSize);
								bufferGraphics.drawImage(tileImage, (toCol + k) % viewCols * tileSize + tileOffsetX[tileValue] * -1,
										(toRow + j) % viewRows * tileSize + tileOffsetY[tileValue] * (-1),
										Graphics.TOP | Graphics.LEFT);
							} // if
						} // if
					} // for
				} // for
			} // for
		} catch (Exception e) {
			System.out.println("BufferMap Error: " + e.toString());
		} // try
	}

	/**
	 * 设置地图的X向翻動距离
	 * 
	 * @param dx
	 *            -- int
	 * @return void
	 */
	public static final void setScrollX(int dx) {
		scrollDX = dx;
	}

	/**
	 * 设置地图的Y向翻動距离
	 * 
	 * @param dy
	 *            -- int
	 * @return void
	 */
	public static final void setScrollY(int dy) {
		scrollDY = dy;
	}

	/**
	 * 返回view的宽度
	 * 
	 * @param void
	 * @return int
	 */
	public static final int getViewWidth() {
		return viewWidth;
	}

	/**
	 * 返回view的高度
	 * 
	 * @param void
	 * @return int
	 */
	public static final int getViewHeight() {
		return viewHeight;
	}

	/**
	 * 返回view的X向像素位置
	 * 
	 * @param void
	 * @return int
	 */
	public static final int getOffsetX() {
		return offsetX;
	}

	/**
	 * 返回view的Y向像素位置
	 * 
	 * @param void
	 * @return int
	 */
	public static final int getOffsetY() {
		return offsetY;
	}

	public static final int toPixelX(short tileX) {
		return tileX * tileSize;
	}

	public static final int toPixelY(short tileY) {
		return tileY * tileSize;
	}

	/**
	 * Integer division truncates toward zero, so pixels -1..-15 at tile size 16 give tile 0.
	 */
	public static final int toTileX(long pixelX) {
		return (int) (pixelX / tileSize);
	}

	public static final int toTileY(long pixelY) {
		return (int) (pixelY / tileSize);
	}

	public static final short relativeX(long pixelX) {
		// Converts a map pixel to a view pixel by subtracting the view offset, narrowed to short.
		return (short) (int) (pixelX - offsetX);
	}

	public static final short relativeY(long pixelY) {
		return (short) (int) (pixelY - offsetY);
	}

	public static final byte getTile(int x, int y) {
		// Takes map pixel coordinates: y selects the row and x the column.
		return TileMap.tileGrid[y / tileSize][x / tileSize];
	}

	public static final int getMapWidth() {
		return mapCols * tileSize;
	}

	public static final void releaseMap() {
		// Also drops the scroll buffer, which only the constructor creates, so a new TileMap must
		// be built before anything can be drawn again.
		tileImage = null;
		bufferImage = null;
		bufferGraphics = null;
		tileLayers = null;
		tileGrid = null;
		tileOffsetX = null;
		tileOffsetY = null;
		tileGrid = null;
		tileOffsetX = null;
		tileOffsetY = null;

		try {
			System.gc();
			Thread.yield();
			Thread.sleep(500);
		} catch (Exception e) {
		}
	}
}

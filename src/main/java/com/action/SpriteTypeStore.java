/*
 * Holds, in static arrays, the images and animation bytes of several loaded data sets, plus a
 * registry that maps a type key and group to one of those sets. createTypeList sizes the per-set
 * arrays and loadCharacterData fills one index from its files. allocate and registerType then fill
 * the registry; it resolves names through indexOfName, so the sets must be loaded and typeTable
 * assigned first. SpritePool reads headers and frame records through getFrameBytes and
 * getActionBytes, which return shared buffers, and paints through drawFrame. destroyCharacterData
 * clears everything and can save set 0 for the next createTypeList.
 */
package com.action;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteTypeStore
{
  private static short[][] partRects = null;
  private static short[] cachedPartRects = null;
  private static short[] imageWidths = null;
  private static short cachedImageWidth;
  /**
   * For each set, frameData holds frame entries and their part lists, and actionData holds
   * animation headers and 12-byte frame records; partRects holds four shorts per image part.
   */
  private static byte[][] frameData = null;
  private static byte[][] actionData = null;
  private static byte[] cachedFrameData = null;
  private static byte[] cachedActionData = null;
  /**
   * Shared buffers returned by getFrameBytes and getActionBytes; every call overwrites them, so
   * callers copy the bytes out before the next call.
   */
  private static byte[] headerBuf = new byte[8];
  private static byte[] frameBuf = new byte[12];

  /**
   * Set by destroyCharacterData when set 0 is kept; createTypeList then moves the cached values
   * back into index 0.
   */
  private static boolean cacheEnabled = false;

  private static Image[] images = null;
  private static Image cachedImage = null;

  private static String[] names = null;

  private static short[] typeIds;
  private static byte[] groupIndex;
  private static byte[] pivotX;
  private static byte[] pivotY;
  private static byte[] nameIndex;
  private static byte[] sizeIndex;
  private static byte[] typeIndex;
  /**
   * Registry row found by the last successful findTypeFrame, or 999 after a search for type 0;
   * getFrameTable reads it.
   */
  private static int lastFoundIndex;

  /**
   * Rows whose element 0 is a type key; indexOfType matches on that element and getFrameTable
   * returns the rest of the row.
   */
  protected static short[][] typeTable;

  /**
   * Sizes the registry arrays. Rows left unfilled keep type key 0, which findTypeFrame never
   * matches, because a search for 0 takes its default branch.
   */
  protected static final void allocate(int capacity) {
    typeIds = new short[capacity];
    groupIndex = new byte[capacity];
    pivotX = new byte[capacity];
    pivotY = new byte[capacity];
    nameIndex = new byte[capacity];
    sizeIndex = new byte[capacity];
    typeIndex = new byte[capacity];
  }

  /**
   * Stores one registry row, turning the name into a loaded set index and the type key into a
   * typeTable row index; both fall back to 0 when nothing matches.
   */
  protected static final void registerType(int slotIndex, short typeId, byte groupIdx, 
                                           byte pivX, byte pivY, byte frameIndex, 
                                           String spriteName) {
    typeIds[slotIndex] = typeId;
    groupIndex[slotIndex] = groupIdx;
    pivotX[slotIndex] = pivX;
    pivotY[slotIndex] = pivY;
    nameIndex[slotIndex] = indexOfName(spriteName);
    sizeIndex[slotIndex] = frameIndex;
    typeIndex[slotIndex] = indexOfType(typeId);
  }

  /**
   * Returns a new four-byte array holding pivotX, pivotY, the set index and the starting animation
   * from the first row that matches both keys; insertSprite uses these as half extents, data set
   * and animation. When no row matches, all four bytes stay 0.
   */
  protected static final byte[] findTypeFrame(int typeId, int groupIdx) {
    byte[] result = new byte[4];
    if (typeId != 0) {
      for (int i = 0; i < sizeIndex.length; i++) {
        if (typeIds[i] == typeId && groupIndex[i] == groupIdx) {
          result[0] = pivotX[i];
          result[1] = pivotY[i];
          result[2] = nameIndex[i];
          result[3] = sizeIndex[i];
          lastFoundIndex = i;
          return result;
        }
      }
    } else {
      // 999 makes getFrameTable fall back to the table of type 0
      lastFoundIndex = 999;
    }
    return result;
  }

  /**
   * Returns a fresh copy of the type's typeTable row without its leading key, so row {7, 3, 4, 5}
   * gives {3, 4, 5}; it depends on the findTypeFrame call made just before it.
   */
  protected static final short[] getFrameTable() {
    if (lastFoundIndex == 999) {
      short[] defaultTable = new short[typeTable[indexOfType(0)].length - 1];
      System.arraycopy(typeTable[indexOfType(0)], 1, defaultTable, 0, defaultTable.length);
      return defaultTable;
    } else {
      short[] result = new short[typeTable[typeIndex[lastFoundIndex]].length - 1];
      System.arraycopy(typeTable[typeIndex[lastFoundIndex]], 1, result, 0, result.length);
      return result;
    }
  }

  /**
   * Linear scan of element 0 of each row. It returns 0 when nothing matches, the same result as a
   * match in row 0, and needs typeTable to be assigned.
   */
  private static final byte indexOfType(int searchType) {
    byte result = 0;
    for (int i = 0; i < typeTable.length; i++) {
      if (searchType == typeTable[i][0]) {
        result = (byte)i;
        break;
      }
    }
    return result;
  }

  /**
   * Clears the registry arrays but leaves typeTable, then asks for garbage collection and sleeps
   * half a second.
   */
  private static void releaseTypes() {
    try {
      typeIds = null;
      groupIndex = null;
      pivotX = null;
      pivotY = null;
      nameIndex = null;
      sizeIndex = null;
      typeIndex = null;
      System.gc();
      Thread.sleep(500L);
    } catch (Exception ex) {}
  }

  /**
   * Creates empty per-set arrays of the given capacity. When set 0 was saved, it is put back under
   * the name "Hero" and the saved references are dropped, so loadCharacterData then rejects index
   * 0 as occupied.
   */
  public static final void createTypeList(int capacity) {
    try {
      images = new Image[capacity];
      partRects = new short[capacity][];
      frameData = new byte[capacity][];
      actionData = new byte[capacity][];
      imageWidths = new short[capacity];
      names = new String[capacity];
      if (cacheEnabled) {
        images[0] = cachedImage;
        partRects[0] = cachedPartRects;
        frameData[0] = cachedFrameData;
        actionData[0] = cachedActionData;
        imageWidths[0] = cachedImageWidth;
        names[0] = "Hero";
        cachedImage = null;
        cachedPartRects = null;
        cachedFrameData = null;
        cachedActionData = null;
        cachedImageWidth = 0;
        System.gc();
        Thread.sleep(500L);
      }
    } catch (Exception ex) {
      System.out.println(new StringBuffer().append("NewSpriteTypeList Err: ").append(ex.toString()).toString());
    }
  }

  /**
   * With keepHero, the references of set 0 are saved before every set is cleared; without it, any
   * set saved earlier is dropped. createTypeList must have run first, otherwise the
   * NullPointerException is printed and releaseTypes is skipped.
   */
  public static final void destroyCharacterData(boolean keepHero) {
    try {
      cacheEnabled = keepHero;
      if (cacheEnabled) {
        cachedImage = images[0];
        cachedPartRects = partRects[0];
        cachedFrameData = frameData[0];
        cachedActionData = actionData[0];
        cachedImageWidth = imageWidths[0];
      } else if (cachedImage != null) {
        cachedImage = null;
        cachedPartRects = null;
        cachedFrameData = null;
        cachedActionData = null;
        cachedImageWidth = 0;
      }
      for (int i = 0; i < images.length; i++) {
        images[i] = null;
        partRects[i] = null;
        frameData[i] = null;
        actionData[i] = null;
      }
      images = null;
      partRects = null;
      frameData = null;
      actionData = null;
      imageWidths = null;
      names = null;
      releaseTypes();
      System.gc();
      Thread.sleep(500L);
    } catch (Exception ex) {
      System.out.println(new StringBuffer().append("DestoryCharacterData Err: ").append(ex.toString()).toString());
    }
  }

  /**
   * Builds the .png, .cmu, .frm and .act file names from name and loads them into index, which
   * createTypeList must have made room for. An occupied index is reported and left unchanged, and
   * a failure partway keeps whatever was loaded before it.
   */
  public static final void loadCharacterData(String name, int index) {
    try {
      if (images[index] != null) {
        System.out.println(new StringBuffer().append("LoadCharacterData Err: SpriteImg[").append(index).append("] is not empty").toString());
      } else {
        images[index] = ResourceLoader.createImage(new StringBuffer().append(name).append(".png").toString());
        imageWidths[index] = (short)images[index].getWidth();
        partRects[index] = ResourceLoader.loadModule(new StringBuffer().append(name).append(".cmu").toString());
        frameData[index] = ResourceLoader.loadFrames(new StringBuffer().append(name).append(".frm").toString());
        actionData[index] = ResourceLoader.loadActions(new StringBuffer().append(name).append(".act").toString());
        names[index] = name;
      }
    } catch (Exception ex) {
      System.out.println(new StringBuffer().append("LoadCharacterData Err").append(ex.toString()).append("FileName: ").append(name).toString());
    }
  }

  protected static final byte[] getFrameBytes(int spriteIndex, int frameNum) {
    // Animation records start at byte 2 and take eight bytes each: a little-endian start offset
    // followed by six header bytes. Animation 3 reads bytes 26-27 as the offset and copies bytes
    // 28-33 into headerBuf[2..7].
    short dataStart = (short)(actionData[spriteIndex][frameNum * 8 + 2] & 0xFF | actionData[spriteIndex][frameNum * 8 + 3] << 8);
    // Splits the offset back into its low and high bytes, which SpritePool reassembles.
    headerBuf[0] = (byte)(dataStart << 8 >> 8 & 0xFF);
    headerBuf[1] = (byte)(dataStart >> 8 & 0xFF);
    System.arraycopy(actionData[spriteIndex], frameNum * 8 + 4, headerBuf, 2, 6);
    return headerBuf;
  }

  /**
   * Frame records are twelve bytes each from dataStart, so start 300 and frame 2 copy bytes 324 to
   * 335.
   */
  protected static final byte[] getActionBytes(int spriteIndex, int frameNum, short dataStart) {
    short offset = dataStart;
    offset = (short)(offset + frameNum * 12);
    System.arraycopy(actionData[spriteIndex], offset, frameBuf, 0, 12);
    return frameBuf;
  }

  /**
   * Frame entries start at byte 2 and take three bytes each: a little-endian part list offset and
   * a part count. Each part is six bytes of id, x and y, and the id selects four shorts of source
   * rectangle in partRects. Each part is clipped to its own screen rectangle, so on return the
   * clip is left at the last part's rectangle.
   */
  protected static final void drawFrame(Graphics g, int x, int y, int frameType, int animIdx, boolean flipped) {
    short screenX = TileMap.relativeX(x);
    short screenY = TileMap.relativeY(y);
    short partListOffset = (short)(frameData[frameType][animIdx * 3 + 2] & 0xFF | frameData[frameType][animIdx * 3 + 3] << 8);
    short partCount = (short)frameData[frameType][animIdx * 3 + 4];
    for (int i = 0; i < partCount; i++) {
      short partId = (short)(frameData[frameType][partListOffset + i * 6] & 0xFF | frameData[frameType][partListOffset + i * 6 + 1] << 8);
      short partX = (short)(frameData[frameType][partListOffset + i * 6 + 2] & 0xFF | frameData[frameType][partListOffset + i * 6 + 3] << 8);
      short partY = (short)(frameData[frameType][partListOffset + i * 6 + 4] & 0xFF | frameData[frameType][partListOffset + i * 6 + 5] << 8);
      short srcX = partRects[frameType][partId * 4];
      short srcY = partRects[frameType][partId * 4 + 1];
      short width = partRects[frameType][partId * 4 + 2];
      short height = partRects[frameType][partId * 4 + 3];
      if (flipped) {
        // mirrored parts are drawn with transform 2 (horizontal mirror)
        short flippedX = (short)(screenX - partX - width);
        g.setClip(flippedX, screenY + partY, width, height);
        g.drawRegion(images[frameType], srcX, srcY, width, height, 2, flippedX, screenY + partY, 20);
      } else {
        g.setClip(screenX + partX, screenY + partY, width, height);
        // The whole image is drawn with anchor TOP|LEFT (20), shifted by the source corner, and
        // the clip lets only the part's region show.
        g.drawImage(images[frameType], screenX + partX - srcX, screenY + partY - srcY, 20);
      }
    }
  }

  /**
   * Scans names in order and returns 0 when nothing matches. Every entry reached before a match
   * must be non-null, because a null entry throws NullPointerException.
   */
  protected static final byte indexOfName(String searchName) {
    byte result = 0;
    for (int i = 0; i < names.length; i++) {
      if (names[i].equals(searchName)) {
        result = (byte)i;
        break;
      }
    }
    return result;
  }
}

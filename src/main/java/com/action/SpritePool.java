/*
 * Keeps a fixed-capacity pool of animated sprites as parallel arrays indexed by slot, and steps,
 * culls and draws them in each pass. reserve sizes every array and marks all slots free. addSprite
 * fills slots in order, while insertSprite reuses the first free slot it finds; both end in
 * setFrame, which copies an animation header and then a 12-byte frame record out of
 * SpriteTypeStore. paintAll walks the occupied slots: it advances each animation tick by tick
 * through advanceFrame and applyLoop, runs the onFrame hook, tests visibility against the TileMap
 * view and draws the visible slots through SpriteTypeStore.drawFrame. After release drops every
 * array, only reserve makes the pool usable again.
 */
package com.action;

import javax.microedition.lcdui.Graphics;

public class SpritePool
{
  /**
   * Number of advanceFrame calls the current frame is held for, read from byte 1 of the frame
   * record; frameTick counts up to it.
   */
  private byte[] frameCount;
  /**
   * Per-frame movement step from the frame record; advanceFrame copies it into velocityX, negated
   * when the slot is mirrored.
   */
  private byte[] frameDeltaX;
  private byte[] frameDeltaY;
  /**
   * Tick counter within the current frame, reset to 1 whenever a frame or an animation starts.
   */
  private byte[] frameTick;
  /**
   * Frame to jump back to when an animation without autoRestart runs past loopLength and
   * reverseLoop is set.
   */
  private byte[] loopFrame;
  /**
   * Animation that setFrame switches to when an animation with autoRestart runs past loopLength.
   */
  private byte[] loopIndex;
  /**
   * Half extents that updateVisibility tests against the view; insertSprite takes them from
   * findTypeFrame.
   */
  private byte[] halfWidth;
  private byte[] halfHeight;
  private byte[] typeId;
  private byte[] layerId;
  private byte[] priority;
  /**
   * Rectangle from the frame record, relative to the position; getBoxX mirrors its x side for
   * mirrored slots, as getBodyX does for the body rectangle.
   */
  private byte[] boxX;
  private byte[] boxY;
  private byte[] boxWidth;
  private byte[] boxHeight;
  private byte[] bodyX;
  private byte[] bodyY;
  private byte[] bodyWidth;
  private byte[] bodyHeight;
  /**
   * Byte 0 of the frame record; drawSprite passes it to drawFrame as the index of the frame entry
   * to paint.
   */
  private byte[] anchorOffset;
  private byte[] velocityX;
  private byte[] velocityY;
  /**
   * Current animation number; loadFrameHeader uses it with spriteType to find the animation
   * header.
   */
  private byte[] animIndex;
  /**
   * Index of the loaded data set in SpriteTypeStore that holds this slot's animations and image.
   */
  private byte[] spriteType;
  /**
   * Number of frames in the current animation, taken from header byte 7; reaching it makes
   * applyLoop act.
   */
  private short[] loopLength;
  private short[] currentFrame;
  private short[] attrX;
  private short[] attrY;
  private short[] attrZ;
  /**
   * Start, within the data set's action bytes, of the current animation's 12-byte frame records.
   */
  private short[] dataOffset;
  /**
   * Type key passed to findTypeFrame; the length of this array is the capacity that every slot
   * loop uses.
   */
  private short[] spriteTypeId;
  /**
   * After the first load, this and frameBytes point at SpriteTypeStore's shared buffers, so their
   * bytes are copied out at once, before the next load overwrites them.
   */
  private byte[] headerBytes = new byte[6];
  private byte[] frameBytes = new byte[12];
  /**
   * Slot where addSprite writes next and where insertSprite starts searching; after a fill it
   * moves to one past the slot used.
   */
  private int freeSlot;
  /**
   * First slot paintAll visits when alwaysPaint is false; each pass sets it to four slots before
   * the first visible sprite the pass meets.
   */
  private int scrollStart;
  private int[] posX;
  private int[] posY;
  /**
   * Per-slot table, either a copy of the type's row made by SpriteTypeStore.getFrameTable or the
   * array passed to addSprite.
   */
  protected short[][] frameTable;
  private boolean[] mirrored;
  private boolean[] autoRestart;
  private boolean[] reverseLoop;
  private boolean[] visible;
  /**
   * True for unused slots; paintAll skips them and insertSprite claims the first one it finds.
   */
  private boolean[] free;
  /**
   * When true, paintAll visits every slot from 0 and never stops early.
   */
  private boolean alwaysPaint;

  public SpritePool(boolean alwaysPaint)
  {
    this.alwaysPaint = alwaysPaint;
    this.scrollStart = 0;
  }

  public SpritePool() {
    this.alwaysPaint = false;
    this.scrollStart = 0;
  }

  /**
   * Sizes every per-slot array to size, which discards any sprites held before, marks every slot
   * free and restarts filling at slot 0; it must run before any other method.
   */
  public final void reserve(int size)
  {
    this.frameCount = new byte[size];
    this.frameDeltaX = new byte[size];
    this.frameDeltaY = new byte[size];
    this.frameTick = new byte[size];
    this.loopFrame = new byte[size];
    this.loopIndex = new byte[size];
    this.boxX = new byte[size];
    this.boxY = new byte[size];
    this.boxWidth = new byte[size];
    this.boxHeight = new byte[size];
    this.bodyX = new byte[size];
    this.bodyY = new byte[size];
    this.bodyWidth = new byte[size];
    this.bodyHeight = new byte[size];
    this.anchorOffset = new byte[size];
    this.velocityX = new byte[size];
    this.velocityY = new byte[size];
    this.animIndex = new byte[size];
    this.halfWidth = new byte[size];
    this.halfHeight = new byte[size];
    this.typeId = new byte[size];
    this.spriteType = new byte[size];
    this.layerId = new byte[size];
    this.priority = new byte[size];
    this.loopLength = new short[size];
    this.currentFrame = new short[size];
    this.attrX = new short[size];
    this.attrY = new short[size];
    this.attrZ = new short[size];
    this.dataOffset = new short[size];
    this.spriteTypeId = new short[size];
    this.frameTable = new short[size][];

    this.posX = new int[size];
    this.posY = new int[size];

    this.mirrored = new boolean[size];
    this.autoRestart = new boolean[size];
    this.reverseLoop = new boolean[size];
    this.visible = new boolean[size];
    this.free = new boolean[size];
    this.freeSlot = 0;
    for (int i = 0; i < this.spriteTypeId.length; i++)

      this.free[i] = true;
  }

  /**
   * Writes into slot freeSlot without checking free[] and then moves freeSlot on, so it fills
   * slots 0, 1, 2 in order after reserve; a call when freeSlot equals the capacity throws
   * ArrayIndexOutOfBoundsException. The slot starts mirrored, keeps its previous visible flag and
   * begins at frame 0 of animIndex.
   */
  protected final void addSprite(byte spriteType, int x, int y, short spriteTypeId, byte typeId, short attrX, short attrY, short attrZ, byte halfWidth, byte halfHeight, byte animIndex, short[] frameTable, byte layerId, byte priority)
  {
    this.posX[this.freeSlot] = x;
    this.posY[this.freeSlot] = y;
    this.typeId[this.freeSlot] = typeId;
    this.attrX[this.freeSlot] = attrX;
    this.attrY[this.freeSlot] = attrY;
    this.attrZ[this.freeSlot] = attrZ;
    this.halfWidth[this.freeSlot] = halfWidth;
    this.halfHeight[this.freeSlot] = halfHeight;
    this.spriteType[this.freeSlot] = spriteType;
    this.spriteTypeId[this.freeSlot] = spriteTypeId;
    this.free[this.freeSlot] = false;
    this.mirrored[this.freeSlot] = true;
    this.frameTable[this.freeSlot] = frameTable;
    this.layerId[this.freeSlot] = layerId;
    this.priority[this.freeSlot] = priority;

    // setFrame must come after spriteType is stored, because the header and frame record are read
    // from that data set.
    setFrame(this.freeSlot, animIndex, 0);
    this.freeSlot += 1;
  }

  public final void setPosition(int index, int x, int y)
  {
    this.posX[index] = x;
    this.posY[index] = y;
  }

  public final void setVelocity(int index, byte dx, byte dy)
  {
    this.velocityX[index] = dx;
    this.velocityY[index] = dy;
  }

  public final void setMirrored(int index, boolean value) { this.mirrored[index] = value; }

  public final void setVisible(int index, boolean value)
  {
    this.visible[index] = value;
  }
  public final void setFree(int index, boolean value) { this.free[index] = value; }

  public final short[] getFrameTable(int index)
  {
    return this.frameTable[index];
  }

  /**
   * Mirrors the box about the sprite's x: box x 5 with width 10 covers 5..15, and mirrored it
   * gives -15, covering -15..-5.
   */
  public final byte getBoxX(int index) {
    return this.mirrored[index] ? (byte)(-this.boxX[index] - this.boxWidth[index]) : this.boxX[index];
  }

  public final byte getBoxY(int index) { return this.boxY[index]; } 
  public final byte getBoxWidth(int index) { return this.boxWidth[index]; }

  public final byte getBoxHeight(int index)
  {
    return this.boxHeight[index];
  }
  public final byte getBodyX(int index) { return this.mirrored[index] ? (byte)(-this.bodyX[index] - this.bodyWidth[index]) : this.bodyX[index];
  }

  public final byte getBodyY(int index) { return this.bodyY[index]; }

  public final byte getBodyWidth(int index)
  {
    return this.bodyWidth[index];
  }
  public final byte getBodyHeight(int index) { return this.bodyHeight[index]; }

  public final int getAnimIndex(int index)
  {
    return this.animIndex[index];
  }
  public final int getAnchorOffset(int index) { return this.anchorOffset[index]; }

  public final int getPosX(int index)
  {
    return this.posX[index];
  }
  public final int getPosY(int index) { return this.posY[index]; }

  public final int getVelocityX(int index) { return this.velocityX[index]; }

  public final int getVelocityY(int index) { return this.velocityY[index]; }

  public final boolean isMirrored(int index) { return this.mirrored[index]; }

  public final byte getTypeId(int index) { return this.typeId[index]; }

  public final short getSpriteTypeId(int index) { return this.spriteTypeId[index]; }

  public final boolean isFree(int index) { return this.free[index]; }

  public final boolean isVisible(int index) { return this.visible[index]; }

  public final byte getLayer(int index) { return this.layerId[index]; }

  public final byte getPriority(int index) { return this.priority[index]; }

  public final int getCapacity()
  {
    return this.spriteTypeId.length;
  }
  /**
   * Adds the current velocity once. advanceFrame rewrites the velocity from the frame step on
   * every call, so a value from setVelocity lasts only until then.
   */
  public final void advanceMotion(int index) { this.posX[index] = (this.posX[index] + this.velocityX[index]);
    this.posY[index] = (this.posY[index] + this.velocityY[index]); }

  /**
   * Loads the header before the frame data because loadFrameData reads the dataOffset that the
   * header sets; the header load also resets frameTick to 1.
   */
  public final void setFrame(int index, int anim, int frame)
  {
    this.currentFrame[index] = (short)frame;
    this.animIndex[index] = ((byte)anim);
    loadFrameHeader(index);
    loadFrameData(index);
  }
  private final void loadFrameHeader(int index) {
    this.headerBytes = SpriteTypeStore.getFrameBytes(this.spriteType[index], this.animIndex[index]);
    // Header bytes 0-1 are a little-endian offset, so bytes 0x2C and 0x01 give dataOffset 300;
    // bytes 2 to 5 and byte 7 set the loop fields.
    this.dataOffset[index] = ((short)(this.headerBytes[1] << 8 | this.headerBytes[0] & 0xFF));
    this.reverseLoop[index] = (this.headerBytes[2] != 0);
    this.loopFrame[index] = this.headerBytes[3];
    this.loopIndex[index] = this.headerBytes[4];
    this.autoRestart[index] = (this.headerBytes[5] != 0);
    this.loopLength[index] = ((short)this.headerBytes[7]);
    this.frameTick[index] = 1;
  }
  private final void loadFrameData(int index) {
    // Reads the 12-byte record of currentFrame starting at dataOffset; each byte is copied into
    // the slot because the buffer is shared and the next load overwrites it.
    this.frameBytes = SpriteTypeStore.getActionBytes(this.spriteType[index], this.currentFrame[index], this.dataOffset[index]);
    this.anchorOffset[index] = this.frameBytes[0];
    this.frameCount[index] = this.frameBytes[1];
    this.frameDeltaX[index] = this.frameBytes[2];
    this.frameDeltaY[index] = this.frameBytes[3];
    this.boxX[index] = this.frameBytes[4];
    this.boxY[index] = this.frameBytes[5];
    this.boxWidth[index] = this.frameBytes[6];
    this.boxHeight[index] = this.frameBytes[7];
    this.bodyX[index] = this.frameBytes[8];
    this.bodyY[index] = this.frameBytes[9];
    this.bodyWidth[index] = this.frameBytes[10];
    this.bodyHeight[index] = this.frameBytes[11];
  }

  /**
   * Each frame is held for frameCount calls: with frameCount 3 the tick goes 1, 2, 3 and the third
   * call moves to the next frame, while frameCount 0 or 1 moves on every call. applyLoop runs
   * before loadFrameData so that an index past loopLength is wrapped or held before its record is
   * read.
   */
  public final void advanceFrame(int index) {
    if (this.frameTick[index] >= this.frameCount[index]) {
      this.currentFrame[index] = ((short)(this.currentFrame[index] + 1));
      this.frameTick[index] = 1;
      applyLoop(index);
      loadFrameData(index);
    } else {
      this.frameTick[index] = ((byte)(this.frameTick[index] + 1));
      applyLoop(index);
    }

    // The velocity is rebuilt from the frame step on every call and negated for mirrored slots,
    // ready for advanceMotion.
    this.velocityX[index] = (this.mirrored[index] ? (byte)-this.frameDeltaX[index] : this.frameDeltaX[index]);

    this.velocityY[index] = this.frameDeltaY[index];
  }

  /**
   * With autoRestart, running past loopLength restarts at frame 0 of animation loopIndex through
   * setFrame, which reloads both header and frame data. Without it, reverseLoop jumps back to
   * loopFrame and otherwise the last frame is held: with loopLength 6 and loopFrame 2, frame 6
   * becomes 2 or 5.
   */
  private final void applyLoop(int index) {
    if (this.autoRestart[index]) {
      if (this.currentFrame[index] >= this.loopLength[index]) {
        this.currentFrame[index] = (this.reverseLoop[index] ? (short)this.loopFrame[index] : (short)(this.currentFrame[index] - 1));

        // switch to the follow-up animation once this one has run out
        setFrame(index, this.loopIndex[index], 0);
      }

    }
    else if (this.currentFrame[index] >= this.loopLength[index]) {
      this.currentFrame[index] = (this.reverseLoop[index] ? (short)this.loopFrame[index] : (short)(this.currentFrame[index] - 1));

      this.frameTick[index] = 1;
    }
  }

  /**
   * For each occupied slot the order is advanceFrame, onFrame, updateVisibility, then drawing, so
   * the hook and the visibility test see the new frame. Slots before scrollStart, and any slots
   * after an early return, are neither animated nor drawn in that pass. An exception stops the
   * pass at the slot where it happened and is only printed.
   */
  public final void paintAll(Graphics g)
  {
    try {
      this.scrollStart = this.alwaysPaint ? 0 : this.scrollStart;
      int visibleFound = 0;
      for (int slot = this.scrollStart; slot < this.spriteTypeId.length; slot++) {
        if (!this.free[slot]) {
          advanceFrame(slot);
          onFrame(slot);
          updateVisibility(slot);
          // next pass starts a few slots before the first visible sprite
          if ((visibleFound == 0) && this.visible[slot]) {
            // A first visible slot of 10 gives a next start of 6; slot 2 gives 0.
            this.scrollStart = slot - 4 < 0 ? 0 : slot - 4;
            visibleFound = 1;
          }
          // without alwaysPaint the pass ends at the first invisible sprite after a visible one
          if (!this.alwaysPaint && !this.visible[slot] && (visibleFound != 0)) {
            return;
          }
          if (this.visible[slot]) {
            drawSprite(g, slot);
          }
        }
      }
    }
    catch (Exception ex) {
      System.out.println(new StringBuffer("Paint Expection ").append(ex).toString());
    }
  }

  /**
   * Draws without advancing the animation; drawFrame picks the frame entry from anchorOffset.
   */
  public final void drawSprite(Graphics g, int index) {
    SpriteTypeStore.drawFrame(g, this.posX[index], this.posY[index], this.spriteType[index], this.anchorOffset[index], this.mirrored[index]);
  }

  /**
   * Empty hook that paintAll calls after each occupied slot's frame advance and before its
   * visibility test; a subclass can override it to act on each sprite once per pass.
   */
  public void onFrame(int index)
  {
  }
  /**
   * Both branches use the same bounds, so the result is whether the half-extent box around the
   * screen position overlaps the view. With halfWidth 8, screen x -8 gives -8 + 8 = 0 and is
   * hidden, while -7 is shown.
   */
  public final void updateVisibility(int index) {
    int screenX = TileMap.relativeX(this.posX[index]);
    int screenY = TileMap.relativeY(this.posY[index]);
    if (this.visible[index]) {
      if ((screenX + this.halfWidth[index] <= 0) || (screenY + this.halfHeight[index] <= 0) || (screenX - this.halfWidth[index] >= TileMap.getViewWidth()) || (screenY - this.halfHeight[index] >= TileMap.getViewHeight()))

      {
        this.visible[index] = false;
      }
    } else if ((screenX + this.halfWidth[index] > 0) && (screenY + this.halfHeight[index] > 0) && (screenX - this.halfWidth[index] < TileMap.getViewWidth()) && (screenY - this.halfHeight[index] < TileMap.getViewHeight()))

      this.visible[index] = true;
    else
      this.visible[index] = false;
  }

  /**
   * Claims the first free slot at or after freeSlot and fills it from the type registry.
   * findTypeFrame supplies the half extents, the data set index and the starting animation;
   * getFrameTable must be called after it because it reads the row that search recorded. Unlike
   * addSprite, the slot starts visible and takes the given mirroring, and freeSlot ends one past
   * the slot used.
   */
  public final void insertSprite(int x, int y, short spriteTypeId, byte typeId, byte attrX, boolean mirrored, byte attrY, byte attrZ, byte layerId, byte priority)
  {
    boolean found = false;
    int slot = 0;
    try {
      for (int j = this.freeSlot; j < this.spriteTypeId.length; j++) {
        if (this.free[j]) {
          slot = j;
          found = true;
          break;
        }
      }

      if (found) {
        byte[] typeFrame = SpriteTypeStore.findTypeFrame(spriteTypeId, typeId);
        this.freeSlot = ((short)slot);
        this.posX[slot] = x;
        this.posY[slot] = y;
        this.typeId[slot] = typeId;
        this.attrX[slot] = attrX;
        this.attrY[slot] = attrY;
        this.attrZ[slot] = attrZ;
        this.halfWidth[slot] = typeFrame[0];
        this.halfHeight[slot] = typeFrame[1];
        this.spriteType[slot] = typeFrame[2];
        this.spriteTypeId[slot] = spriteTypeId;
        this.free[slot] = false;
        this.mirrored[slot] = mirrored;
        this.visible[slot] = true;
        this.layerId[slot] = layerId;
        this.priority[slot] = priority;
        setFrame(slot, typeFrame[3], 0);
        short[] table = SpriteTypeStore.getFrameTable();
        this.frameTable[slot] = table;
        this.freeSlot += 1; } else if (this.freeSlot > 0) {
        // no free slot after freeSlot: search again from the start (from the start, none: the pool is full)
        this.freeSlot = 0;
        // This call runs with freeSlot 0, so it recurses at most once; when the pool is full the
        // sprite is not added and nothing is printed.
        insertSprite(x, y, spriteTypeId, typeId, attrX, mirrored, attrY, attrZ, layerId, priority);
      }
    }
    catch (Exception ex) {
      System.out.println(new StringBuffer("ActiveSprite Err: ").append(ex.toString()).append(" ,SpriteTypeId: ").append(spriteTypeId).toString());
    }
  }

  /**
   * Drops every per-slot array, so any later call except reserve throws NullPointerException,
   * which paintAll and insertSprite catch and print. It then asks for garbage collection and
   * sleeps half a second on the calling thread.
   */
  public final void release()
  {
    try
    {
      this.frameCount = null;
      this.frameDeltaX = null;
      this.frameDeltaY = null;
      this.frameTick = null;
      this.loopFrame = null;
      this.loopIndex = null;
      this.halfWidth = null;
      this.halfHeight = null;
      this.typeId = null;
      this.layerId = null;
      this.priority = null;
      this.boxX = null;
      this.boxY = null;
      this.boxWidth = null;
      this.boxHeight = null;
      this.bodyX = null;
      this.bodyY = null;
      this.bodyWidth = null;
      this.bodyHeight = null;
      this.anchorOffset = null;
      this.velocityX = null;
      this.velocityY = null;
      this.animIndex = null;
      this.spriteType = null;
      this.loopLength = null;
      this.currentFrame = null;
      this.attrX = null;
      this.attrY = null;
      this.attrZ = null;
      this.dataOffset = null;
      this.spriteTypeId = null;
      this.freeSlot = 0;
      this.scrollStart = 0;
      this.posX = null;
      this.posY = null;
      this.mirrored = null;
      this.autoRestart = null;
      this.reverseLoop = null;
      this.visible = null;
      this.free = null;


      System.gc();
      Thread.sleep(500L);
    }
    catch (Exception ex)
    {
    }
  }
}

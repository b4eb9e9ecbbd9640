/*
 * Runs one level of a side-scrolling game on a MIDP Canvas, plus a timed splash screen reached
 * through the second constructor. The level constructor calls initLevel, which loads the sprite
 * types, tile map, objects and HUD images chosen by GameCore.mission, then opens the level on a
 * covered-screen transition. Each frame paintScene dispatches on state, and handleKey and
 * handleKeyRelease turn key codes into player poses or state changes. Transitions cover the
 * screen, call handleWarp to teleport or change mission, then uncover it. The splash decrypts a
 * bundled image with RC4 keyed by SHA-1, shows it for 32 counted frames, raises the static
 * licenseLevel and starts the midlet.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import com.action.ResourceLoader;
import com.action.SpritePool;
import com.action.SpriteTypeStore;
import com.action.TileMap;

public final class GameCanvas extends Canvas implements Runnable
{
  /**
   * Host object: initLevel reports each loading stage to advanceProgress, level exits and menu
   * returns go through beginTransition, and paintFade calls startShake when its flash ends.
   */
  GameCanvas2 game;
  /**
   * Pool filled by TileMap.loadObjectGroups in initLevel and drawn with paintAll after the tile
   * map and before the live sprites.
   */
  SpritePool mapLayer;
  /**
   * Live sprite pool for the level: a copy of the loaded objects plus 20 spare slots, which wave
   * spawns and the type 34 marker sprites inserted by paintWin, handleKey and paintSprites use.
   */
  NpcBehavior sprites;
  /**
   * Third pool filled by loadObjectGroups; paintWorld draws it last, after the player, so it sits
   * on top of every sprite.
   */
  SpritePool effects;
  /**
   * Player sprite, built in initLevel after the sprite pool and bound to it; every per-sprite call
   * on it passes index 0.
   */
  Player2 player;
  /**
   * Screen mode read by paintScene and handleKey: 16 runs the level, 9 freezes world updates for a
   * hint, lever prompt or conversation, 11 is the pause menu, 0 the help pages, 17 the loss screen
   * and 50 the shop pages.
   */
  byte state;
  /**
   * When true, paintWin runs the level-clear sequence each frame and updateCamera stops following
   * the player.
   */
  boolean won;
  /**
   * Set by handleWarp for code -102; in state 17 it makes paintScene draw the game-over screen and
   * lets any key leave through beginTransition(5).
   */
  boolean lost;
  /**
   * Frames counted by paintWin once the score tally has nothing left to convert; above 100 the
   * level is left.
   */
  int winTimer;
  /**
   * Pause menu cursor, 0 to 4, wrapping at both ends in handleKey; entry 3 is the music toggle.
   */
  byte menuIndex;
  /**
   * Points still to convert into one energy tank; paintWin loads 50 and drains 2 per frame, so
   * each conversion takes 25 frames.
   */
  int winDelay;
  /**
   * 0 until paintWin has inserted its centre marker sprite, then 1 while the tally is drawn over
   * it.
   */
  byte winPhase;
  /**
   * Resource path handed to GameCore.playMidi on each frame by paintScene; paintWin and the loss
   * screen replace it once and set musicChange to 1 when they switch tracks.
   */
  String musicName;
  /**
   * Negative values (-20 at start and after every handleWarp) make paintSprites run the
   * pendingAction prompts in state 9; the value 1 selects the dialogLines conversation instead.
   */
  byte dialogMode;
  /**
   * Conversation lines set by setDialogLines; even indexes draw the portrait at the left of the
   * box, odd ones at the right.
   */
  String[] dialogLines;
  /**
   * Frame counter for the conversation portrait; it drives the one-frame-in-five swap of
   * dialogOffsetY.
   */
  int dialogFrame;
  /**
   * Vertical source offset into the portrait sheet, either 32 or 0, subtracted from the draw y so
   * the clip shows the second or first 32-px row.
   */
  int dialogOffsetY;
  int dialogOffsetX;
  /**
   * Wave stage: setWave sets 0, updateWave spawns and checks kills only at 1 and moves to 2 once
   * waveKills reaches waveTotal; at 1 paintHud draws the flashing border and updateCamera also
   * treats tile 18 as a wall.
   */
  int waveMode;
  /**
   * Sprite type id given to insertSprite for every wave enemy; during a wave paintWorld keeps
   * sprites of this type updating even off screen.
   */
  int waveType;
  /**
   * World coordinates of the first spawn point; waveX2 and waveY2 give the second, and spawns
   * alternate between them.
   */
  int waveX1;
  int waveY1;
  int waveX2;
  int waveY2;
  /**
   * Number of enemies to spawn and to defeat; paintHud shows it after waveKills as kills / total.
   */
  int waveTotal;
  /**
   * Frames since the wave started; it stops counting once waveSpawned reaches waveTotal.
   */
  int waveTick;
  int waveSpawned;
  /**
   * Defeated wave enemies; compared with waveTotal by updateWave to end the wave.
   */
  int waveKills;
  /**
   * Frames between spawn pairs; a pair comes on ticks 0 and 1 of each interval.
   */
  int waveInterval;
  /**
   * Animation step seen on the previous HUD frame; a change makes animFrame start counting.
   */
  byte lastDirection;
  /**
   * Frames since the gauge's animation step changed; step 1 resets it once it passes 6.
   */
  int animFrame;
  /**
   * Step of the wave border colour cycle; phases 0 to 12 pick a colour and 13 wraps to 0.
   */
  int flashPhase;
  /**
   * Choice in state 9: for the lever prompt 0 marks yes and 1 marks no; 2 means the choice is made
   * or a hint was closed, so paintSprites finishes. In a conversation 0 means the marker sprite is
   * not yet inserted.
   */
  int hitState;
  /**
   * Frame counter for the hint reveal and for the 100-frame lever and warp waits; each path sets
   * it back to 0 when it ends.
   */
  int timer;
  /**
   * Camera offset in pixels saved when a lever is used; handleWarp(-1) divides lastTileX and
   * lastTileY by 16 to put the camera back.
   */
  int lastTileX;
  int lastTileY;
  /**
   * Line count of the current hint text, as returned by drawWrappedText.
   */
  int textHeight;
  /**
   * First hint line shown; handleKey steps it by 5, the number of 25-px lines in the 125-px box.
   */
  int textLine;
  /**
   * Prompt chosen on entering state 9: 1 shows a hint text, 2 the lever yes/no prompt, 0 none.
   */
  int pendingAction;
  /**
   * When true in state 9, paintSprites waits 100 frames, closes the screen with warp code -1 and
   * returns to state 16.
   */
  boolean warping;
  /**
   * True from startTransition until paintTransition finishes reopening; while set, new transitions
   * and play keys are ignored.
   */
  boolean transitioning;
  /**
   * Warp code handed to handleWarp when the screen is fully covered.
   */
  byte transitionKind;
  /**
   * Warp code of the last teleport that changed both of the player's coordinates.
   */
  byte lastDir;
  /**
   * Width in pixels of the leading black column; 32 covers the whole screen, 0 shows it all.
   */
  byte transitionRadius;
  /**
   * 0 closing, 1 warp, 12 one covered hold frame, 2 opening.
   */
  byte transitionPhase;
  /**
   * True makes the columns grow from the left edge, false from the right; also sets the player's
   * facing while the screen closes.
   */
  boolean transitionFromLeft;
  /**
   * Area tag recomputed by handleWarp through GameCore.countNothing; paintWorld updates and draws
   * only sprites whose getCooldown value is 0 or equal to it, so objects tagged for other areas
   * stay idle.
   */
  int lastObjectId;
  byte dialogCount;
  /**
   * Hint texts shown for type 33 sprites, picked by the sprite's layer minus 1, so layer 1 shows
   * the first entry and valid layers run from 1 to 16.
   */
  String[] dialogTexts;
  /**
   * HUD and dialog images filled in initLevel; slots 1 to 8, 12, 15 and 16 are loaded, and those
   * are the only slots this class reads.
   */
  Image[] images;
  /**
   * Shop and HUD images loaded from /1.png to /14.png into slots 0 to 13.
   */
  Image[] menuImages;
  /**
   * Icon drawn by paintHud while saveData[2] is 1, the item spent by the '*' key.
   */
  Image bombImage;
  /**
   * First visual line shown of the current conversation line; handleKey steps it by 2, the number
   * of 25-px lines in the 50-px box.
   */
  int scrollOffset;
  /**
   * Line count of the current conversation line, returned by drawWrappedText in paintSprites.
   */
  int scrollMax;
  /**
   * Index of the conversation line on screen; dialogMax is the last index, set to length - 1 by
   * setDialogLines.
   */
  int dialogIndex;
  int dialogMax;
  /**
   * Flag passed with musicName to playMidi: -1 at start, 1 once a track switch has happened.
   */
  byte musicChange;
  boolean settingsFlag;
  byte sceneKind;
  byte lastScene;
  /**
   * Shop row: 0 to 2 on page 0, moved by UP and DOWN; 4 is set when the purchase gate opens page
   * 1.
   */
  byte menuCursor;
  /**
   * Shop page in state 50: 0 item list, 1 single item notice, 3 purchase flow drawn by SaveMenu.
   */
  byte menuPage;
  /**
   * Shows the refusal text for about 21 frames when the chosen item is already at its limit;
   * noBuyTimer counts those frames.
   */
  boolean noBuyFlash;
  int noBuyTimer;
  /**
   * True only from the end of paintFade's flash until paintWorld clears it on the following frame.
   */
  boolean fadeDone;
  /**
   * Starts the black and white flash drawn by paintFade; set by the '*' key when the item is
   * owned.
   */
  boolean fading;
  int fadeTick;
  /**
   * Line count of the shop text from the last paintScrollText call; reset to 0 whenever the cursor
   * or page changes.
   */
  int textLength;
  /**
   * First shop text line shown; handleOptionKey moves it a whole page at a time.
   */
  int textScroll;
  /**
   * Lines that fit the shop text box, its height divided by 25.
   */
  int linesPerPage;
  /**
   * Pages needed for textLength lines, rounding up.
   */
  int pageCount;
  /**
   * Page number shown to the player, starting at 1.
   */
  int pageNumber;
  /**
   * Frame counter that shifts the page arrows by 1 px on alternate frames.
   */
  int blinkTick;

    /**
     * Builds a level canvas for GameCore.mission: loads the level, updates the saved progress
     * record, loads shared images and sets up SaveMenu for the screen size and soft-key layout.
     */
    public GameCanvas(GameCanvas2 game)
    {
        new Random();
        this.won = false;
        this.lost = false;
        this.winTimer = 0;
        this.menuIndex = 0;
        this.winPhase = 0;
        this.musicName = "";
        this.dialogMode = -20;
        this.dialogOffsetX = 0;
        this.waveInterval = 0;
        this.hitState = 0;
        this.timer = 0;
        this.lastTileX = 0;
        this.lastTileY = 0;
        this.textLine = 0;
        this.pendingAction = 0;
        this.warping = false;
        this.transitionRadius = 0;
        this.transitionPhase = 0;
        this.lastObjectId = 0;
        this.dialogCount = 0;
        this.dialogTexts = new String[]{"系统提示：\n看见前方的箱子了吧，长按“7”或者“9”键能使用钻头旋转攻击，想不断前进，不掌握这个技能是不行的。", "系统提示：\n前方的高台需要跳跃过去，按“1”或者“3”键会向左或者向右跳跃，按“5”是原地跳跃。", "系统提示：\n这里的空间很狭窄，还记着你的绝技“旋转滑行”吧，按下或者“8”蹲下然后按跳跃键“5”，试试看，以后这样的地形都可以使用“旋转滑行”。", "系统提示：\n小心前面的工程机器人，他们已经被地下天堂的人控制，现在已经是攻击性的机器人了。还有收集30个钻石下一关就能获得一个能源罐。看见上方的绿色方形物体了吧，这个是最新的挖掘辅助装置“反弹球”，使用钻头攻击他，然后迅速让钻头反向转动，你就会获得一个反作用力，这样你就能去直接跳跃无法上去的地方。", "系统提示：\n在使用1级钻时，当能量条上升到上半部时会有一段不同颜色的区域，这时再次按“7”或者“9”键就能使出2级钻。", "系统提示：\n前方的门使用低等级的钻头无法毁坏，试着寻找能让钻头升级的“等级齿轮”吧。", "系统提示：\n3级的阀门需要使用3级以上的钻头才能破坏。", "系统提示：\n前方的机关好像可以控制电梯。", "系统提示：\n这个大鼎上面的9个点有三个是亮的，代表什么意义呢？", "系统提示：\n3个兵马俑为什么只有中间的那个眼睛是亮的？", "系统提示：\n3个兵马俑为什么只有右边的那个眼睛是亮的？", "系统提示：\n3个兵马俑为什么只有左边的那个眼睛是亮的？", "系统提示：\n前面就是贝塔所在的房间，据说他的炮孔会经常过热失效，趁机攻击他的弱点吧。", "系统提示：\n达芬奇的钻头是仿制品，趁他冲击的时候和他对钻，一定能击败他。", "系统提示：\n前方就是米勒所在地，他机器下方的钻头很薄弱，用你的钻头和他对抗吧。", "系统提示：\n查克就在前方，他非常厉害，只有他自己的钻头能伤害他，将他放出的钻头反弹回去。"};
        this.menuImages = new Image[14];
        this.scrollOffset = 0;
        this.scrollMax = 0;
        this.dialogIndex = 0;
        this.dialogMax = 0;
        this.musicChange = -1;
        this.settingsFlag = false;
        this.sceneKind = 0;
        this.lastScene = 0;
        this.menuCursor = 0;
        this.menuPage = 0;
        this.noBuyFlash = false;
        this.noBuyTimer = 0;
        this.fadeDone = false;
        this.fading = false;
        this.fadeTick = 0;
        this.textLength = 0;
        this.textScroll = 0;
        this.linesPerPage = 0;
        this.pageCount = 0;
        this.pageNumber = 1;
        this.blinkTick = 0;
        // Must come before initLevel, which reports each loading stage through
        // game.advanceProgress.
        this.game = game;
        System.out.println("mission = " + GameCore.mission);
        this.initLevel();
        // Missions 0, 4, 7 and 10 are the first maps of the four tile-set groups; when record 1
        // reads below the mission number, updateIntRecord is called with 0, 2, 4 or 6. Mission 10
        // also skips the call when the record holds 8, the value paintWin writes after the final
        // mission.
        switch (GameCore.mission)
        {
            case 0:
                if (GameCore.readIntRecord(1) < 0)
                {
                    GameCore.updateIntRecord(0, 1);
                }

                break;
            case 4:
                if (GameCore.readIntRecord(1) < 4)
                {
                    GameCore.updateIntRecord(2, 1);
                }

                break;
            case 7:
                if (GameCore.readIntRecord(1) < 7)
                {
                    GameCore.updateIntRecord(4, 1);
                }

                break;
            case 10:
                if (GameCore.readIntRecord(1) < 10 && GameCore.readIntRecord(1) != 8)
                {
                    GameCore.updateIntRecord(6, 1);
                }
        }

        // Icon drawn by paintHud while saveData[2] is 1.
        this.bombImage = GameCore.loadImage("/bisha.png");

        // A file that fails to load only prints a trace and leaves its slot null.
        for (int var5 = 0; var5 < this.menuImages.length; ++var5)
        {
            try
            {
                this.menuImages[var5] = Image.createImage("/" + (var5 + 1) + ".png");
            }
            catch (IOException var6)
            {
                var6.printStackTrace();
            }
        }

        // The two calls differ only in the soft-key layout constant, matching the corner swap that
        // paintMenu and paintOptions apply to their labels.
        if (GameCore.softKeysSwapped)
        {
            SaveMenu.init(GameCore.phoneModel, GameCore.channelTag + ".smc", GameCore.channelTag + ".smt",
                    GameCore.supportPhone, GameCore.soundEnabled, SaveMenu.softKeySwapped, GameCore.screenWidth, GameCore.screenHeight);
        }
        else
        {
            SaveMenu.init(GameCore.phoneModel, GameCore.channelTag + ".smc", GameCore.channelTag + ".smt",
                    GameCore.supportPhone, GameCore.soundEnabled, SaveMenu.softKeyNormal, GameCore.screenWidth, GameCore.screenHeight);
        }

    }

    /**
     * Releases the map, all three pools, the player and the character data in SpriteTypeStore; the
     * fields are nulled, so paintScene and handleKey must not run on this canvas afterward.
     */
    public final void releaseResources()
    {
        TileMap.releaseMap();
        this.mapLayer.release();
        this.sprites.release();
        this.effects.release();
        this.player.release();
        this.mapLayer = null;
        this.sprites = null;
        this.effects = null;
        this.player = null;
        this.images = null;
        SpriteTypeStore.destroyCharacterData(false);
    }

    /**
     * Opens the named .MID pack, loads its character data into type slot index and closes the
     * pack. Any exception is printed and swallowed, so a missing pack leaves that slot unfilled
     * and skips its advanceProgress step.
     */
    public final void loadFile(String name, int index)
    {
        try
        {
            // loadCharacterData reads from the pack opened here, so these three calls must stay in
            // this order.
            ResourceLoader.loadResources(name + ".MID");
            SpriteTypeStore.loadCharacterData(name, index);
            ResourceLoader.releaseResources();
            this.game.advanceProgress();
        }
        catch (Exception var4)
        {
            System.out.println("Game loadFile error " + name + "  index = " + index);
        }

    }

    /**
     * Builds everything a mission needs in four stages, each followed by game.advanceProgress:
     * sprite types, tile map with objects, the live sprite pool and player with the opening
     * transition, and HUD images.
     */
    public final void initLevel()
    {
        // Objects are first collected into the temporary list var1 and copied into this.sprites
        // later, once the object count is known.
        this.mapLayer = new SpritePool(false);
        NpcBehavior var1 = new NpcBehavior(true, this);
        this.effects = new SpritePool(false);
        // Every mission fills slot 0 from pack 01 with the shared extents file and slots 1 to 7
        // with the same common sheets; higher slots hold that mission's own sheets. The count
        // given to createTypeList equals the highest slot plus one, e.g. mission 0 loads slots 0
        // to 9 into a list of 10, so adding a sheet means raising that count.
        switch (GameCore.mission)
        {
            case 0:
                SpriteTypeStore.createTypeList(10);
                // Only mission 0 reports an extra progress step before its first pack.
                game.advanceProgress();
                ResourceLoader.loadResources("01" + ".MID");
                SpriteTypeStore.loadCharacterData("01", 0);
                ResourceLoader.loadSpriteExtents("maya" + ".exp");
                ResourceLoader.releaseResources();
                loadFile("pass", 1);
                loadFile("yanchen", 2);
                loadFile("baozha", 3);
                loadFile("suizha", 4);
                loadFile("tishi", 5);
                loadFile("kuang", 6);
                loadFile("zidan1", 7);
                loadFile("xiangzi", 8);
                loadFile("baoshi", 9);
                break;
            case 1:
                SpriteTypeStore.createTypeList(14);
                ResourceLoader.loadResources("01" + ".MID");
                SpriteTypeStore.loadCharacterData("01", 0);
                ResourceLoader.loadSpriteExtents("maya" + ".exp");
                ResourceLoader.releaseResources();
                loadFile("pass", 1);
                loadFile("yanchen", 2);
                loadFile("baozha", 3);
                loadFile("suizha", 4);
                loadFile("tishi", 5);
                loadFile("kuang", 6);
                loadFile("zidan1", 7);
                loadFile("xiangzi", 8);
                loadFile("npc1", 9);
                loadFile("jiao", 10);
                loadFile("shengji", 11);
                loadFile("men", 12);
                loadFile("baoshi", 13);
                break;
            case 2:
                SpriteTypeStore.createTypeList(14);
                ResourceLoader.loadResources("01" + ".MID");
                SpriteTypeStore.loadCharacterData("01", 0);
                ResourceLoader.loadSpriteExtents("maya" + ".exp");
                ResourceLoader.releaseResources();
                loadFile("pass", 1);
                loadFile("yanchen", 2);
                loadFile("baozha", 3);
                loadFile("suizha", 4);
                loadFile("tishi", 5);
                loadFile("kuang", 6);
                loadFile("zidan1", 7);
                loadFile("xiangzi", 8);
                loadFile("shengji", 9);
                loadFile("men", 10);
                loadFile("dianti", 11);
                loadFile("npc1", 12);
                loadFile("baoshi", 13);
                break;
            case 3:
                SpriteTypeStore.createTypeList(9);
                ResourceLoader.loadResources("01" + ".MID");
                SpriteTypeStore.loadCharacterData("01", 0);
                ResourceLoader.loadSpriteExtents("maya" + ".exp");
                ResourceLoader.releaseResources();
                loadFile("pass", 1);
                loadFile("yanchen", 2);
                loadFile("baozha", 3);
                loadFile("suizha", 4);
                loadFile("tishi", 5);
                loadFile("kuang", 6);
                loadFile("zidan1", 7);
                loadFile("3", 8);
                break;
            case 4:
                SpriteTypeStore.createTypeList(15);
                ResourceLoader.loadResources("01" + ".MID");
                SpriteTypeStore.loadCharacterData("01", 0);
                ResourceLoader.loadSpriteExtents("maya" + ".exp");
                ResourceLoader.releaseResources();
                loadFile("pass", 1);
                loadFile("yanchen", 2);
                loadFile("baozha", 3);
                loadFile("suizha", 4);
                loadFile("tishi", 5);
                loadFile("kuang", 6);
                loadFile("zidan1", 7);
                loadFile("npc1", 8);
                loadFile("yidongtai", 9);
                loadFile("shengji", 10);
                loadFile("men", 11);
                loadFile("shizi", 12);
                loadFile("xiangzi", 13);
                loadFile("baoshi", 14);
                break;
            case 5:
                SpriteTypeStore.createTypeList(14);
                ResourceLoader.loadResources("01" + ".MID");
                SpriteTypeStore.loadCharacterData("01", 0);
                ResourceLoader.loadSpriteExtents("maya" + ".exp");
                ResourceLoader.releaseResources();
                loadFile("pass", 1);
                loadFile("yanchen", 2);
                loadFile("baozha", 3);
                loadFile("suizha", 4);
                loadFile("tishi", 5);
                loadFile("kuang", 6);
                loadFile("zidan1", 7);
                loadFile("npc1", 8);
                loadFile("shizi", 9);
                loadFile("shengji", 10);
                loadFile("men", 11);
                loadFile("zuanmen", 12);
                loadFile("baoshi", 13);
                break;
            case 6:
                SpriteTypeStore.createTypeList(10);
                ResourceLoader.loadResources("01" + ".MID");
                SpriteTypeStore.loadCharacterData("01", 0);
                ResourceLoader.loadSpriteExtents("maya" + ".exp");
                ResourceLoader.releaseResources();
                loadFile("pass", 1);
                loadFile("yanchen", 2);
                loadFile("baozha", 3);
                loadFile("suizha", 4);
                loadFile("tishi", 5);
                loadFile("kuang", 6);
                loadFile("zidan1", 7);
                loadFile("jiao", 8);
                loadFile("dfq", 9);
                break;
            case 7:
                SpriteTypeStore.createTypeList(14);
                ResourceLoader.loadResources("01" + ".MID");
                SpriteTypeStore.loadCharacterData("01", 0);
                ResourceLoader.loadSpriteExtents("maya" + ".exp");
                ResourceLoader.releaseResources();
                loadFile("pass", 1);
                loadFile("yanchen", 2);
                loadFile("baozha", 3);
                loadFile("suizha", 4);
                loadFile("tishi", 5);
                loadFile("kuang", 6);
                loadFile("zidan1", 7);
                loadFile("ding", 8);
                loadFile("men", 9);
                loadFile("shengji", 10);
                loadFile("w3", 11);
                loadFile("jiao", 12);
                loadFile("baoshi", 13);
                break;
            case 8:
                SpriteTypeStore.createTypeList(15);
                ResourceLoader.loadResources("01" + ".MID");
                SpriteTypeStore.loadCharacterData("01", 0);
                ResourceLoader.loadSpriteExtents("maya" + ".exp");
                ResourceLoader.releaseResources();
                loadFile("pass", 1);
                loadFile("yanchen", 2);
                loadFile("baozha", 3);
                loadFile("suizha", 4);
                loadFile("tishi", 5);
                loadFile("kuang", 6);
                loadFile("zidan1", 7);
                loadFile("men", 8);
                loadFile("xiangzi", 9);
                loadFile("4box", 10);
                loadFile("zuanmen", 11);
                loadFile("shengji", 12);
                loadFile("w3", 13);
                loadFile("baoshi", 14);
                break;
            case 9:
                SpriteTypeStore.createTypeList(9);
                ResourceLoader.loadResources("01" + ".MID");
                SpriteTypeStore.loadCharacterData("01", 0);
                ResourceLoader.loadSpriteExtents("maya" + ".exp");
                ResourceLoader.releaseResources();
                loadFile("pass", 1);
                loadFile("yanchen", 2);
                loadFile("baozha", 3);
                loadFile("suizha", 4);
                loadFile("tishi", 5);
                loadFile("kuang", 6);
                loadFile("zidan1", 7);
                loadFile("ml", 8);
                break;
            case 10:
                SpriteTypeStore.createTypeList(15);
                ResourceLoader.loadResources("01" + ".MID");
                SpriteTypeStore.loadCharacterData("01", 0);
                ResourceLoader.loadSpriteExtents("maya" + ".exp");
                ResourceLoader.releaseResources();
                loadFile("pass", 1);
                loadFile("yanchen", 2);
                loadFile("baozha", 3);
                loadFile("suizha", 4);
                loadFile("tishi", 5);
                loadFile("kuang", 6);
                loadFile("zidan1", 7);
                loadFile("ci", 8);
                loadFile("xiangzi", 9);
                loadFile("shengji", 10);
                loadFile("zuanmen", 11);
                loadFile("men", 12);
                loadFile("baoshi", 13);
                loadFile("jiao", 14);
                break;
            case 11:
                SpriteTypeStore.createTypeList(14);
                ResourceLoader.loadResources("01" + ".MID");
                SpriteTypeStore.loadCharacterData("01", 0);
                ResourceLoader.loadSpriteExtents("maya" + ".exp");
                ResourceLoader.releaseResources();
                loadFile("pass", 1);
                loadFile("yanchen", 2);
                loadFile("baozha", 3);
                loadFile("suizha", 4);
                loadFile("tishi", 5);
                loadFile("kuang", 6);
                loadFile("zidan1", 7);
                loadFile("4box", 8);
                loadFile("ci", 9);
                loadFile("shengji", 10);
                loadFile("w5", 11);
                loadFile("men", 12);
                loadFile("baoshi", 13);
                break;
            case 12:
                SpriteTypeStore.createTypeList(9);
                ResourceLoader.loadResources("01" + ".MID");
                SpriteTypeStore.loadCharacterData("01", 0);
                ResourceLoader.loadSpriteExtents("maya" + ".exp");
                ResourceLoader.releaseResources();
                loadFile("pass", 1);
                loadFile("yanchen", 2);
                loadFile("baozha", 3);
                loadFile("suizha", 4);
                loadFile("tishi", 5);
                loadFile("kuang", 6);
                loadFile("zidan1", 7);
                loadFile("ck", 8);
                break;
            case 13:
                // Challenge mode always runs with drill level 2 and replays one map per round:
                // round 0 loads the same sheets as mission 3, round 1 as mission 6, round 2 as
                // mission 9 and round 3 as mission 12.
                GameCore.drillLevel = 2;
                switch (GameCore.challengeRound)
                {
                    case 0:
                        SpriteTypeStore.createTypeList(9);
                        ResourceLoader.loadResources("01" + ".MID");
                        SpriteTypeStore.loadCharacterData("01", 0);
                        ResourceLoader.loadSpriteExtents("maya" + ".exp");
                        ResourceLoader.releaseResources();
                        loadFile("pass", 1);
                        loadFile("yanchen", 2);
                        loadFile("baozha", 3);
                        loadFile("suizha", 4);
                        loadFile("tishi", 5);
                        loadFile("kuang", 6);
                        loadFile("zidan1", 7);
                        loadFile("3", 8);
                        break;
                    case 1:
                        SpriteTypeStore.createTypeList(10);
                        ResourceLoader.loadResources("01" + ".MID");
                        SpriteTypeStore.loadCharacterData("01", 0);
                        ResourceLoader.loadSpriteExtents("maya" + ".exp");
                        ResourceLoader.releaseResources();
                        loadFile("pass", 1);
                        loadFile("yanchen", 2);
                        loadFile("baozha", 3);
                        loadFile("suizha", 4);
                        loadFile("tishi", 5);
                        loadFile("kuang", 6);
                        loadFile("zidan1", 7);
                        loadFile("jiao", 8);
                        loadFile("dfq", 9);
                        break;
                    case 2:
                        SpriteTypeStore.createTypeList(9);
                        ResourceLoader.loadResources("01" + ".MID");
                        SpriteTypeStore.loadCharacterData("01", 0);
                        ResourceLoader.loadSpriteExtents("maya" + ".exp");
                        ResourceLoader.releaseResources();
                        loadFile("pass", 1);
                        loadFile("yanchen", 2);
                        loadFile("baozha", 3);
                        loadFile("suizha", 4);
                        loadFile("tishi", 5);
                        loadFile("kuang", 6);
                        loadFile("zidan1", 7);
                        loadFile("ml", 8);
                        break;
                    case 3:
                        SpriteTypeStore.createTypeList(9);
                        ResourceLoader.loadResources("01" + ".MID");
                        SpriteTypeStore.loadCharacterData("01", 0);
                        ResourceLoader.loadSpriteExtents("maya" + ".exp");
                        ResourceLoader.releaseResources();
                        loadFile("pass", 1);
                        loadFile("yanchen", 2);
                        loadFile("baozha", 3);
                        loadFile("suizha", 4);
                        loadFile("tishi", 5);
                        loadFile("kuang", 6);
                        loadFile("zidan1", 7);
                        loadFile("ck", 8);
                }
        }

        // Sets up the map view for the screen size with 16-px tiles; teleportPlayer and handleWarp
        // convert tile positions with tile * 16, which relies on this size.
        new TileMap(GameCore.screenWidth, GameCore.screenHeight, 16);
        this.game.advanceProgress();
        // Mission n loads level(n+1).map with its group's tile set: missions 0 to 3 use the level1
        // pack, 4 to 6 level2, 7 to 9 level3 and 10 to 12 level4. The level1 and level4 groups
        // play /1-4-new.mid, the other two /2-3-new.mid. Mission 0 loads through loadMap instead
        // of loadTileSet plus loadMapData, and challenge rounds reuse the maps of missions 3, 6, 9
        // and 12 with /index.mid.
        switch (GameCore.mission)
        {
            case 0:
                ResourceLoader.loadResources("level1.MID");
                TileMap.loadMap("level1.map");
                TileMap.loadObjectGroups("maya.obl", this.mapLayer, var1, this.effects);
                ResourceLoader.releaseResources();
                this.musicName = "/1-4-new.mid";
                break;
            case 1:
                ResourceLoader.loadResources("level1.MID");
                TileMap.loadTileSet("level1.png");
                TileMap.loadMapData("level2.map");
                TileMap.loadObjectGroups("maya.obl", this.mapLayer, var1, this.effects);
                ResourceLoader.releaseResources();
                this.musicName = "/1-4-new.mid";
                break;
            case 2:
                ResourceLoader.loadResources("level1.MID");
                TileMap.loadTileSet("level1.png");
                TileMap.loadMapData("level3.map");
                TileMap.loadObjectGroups("maya.obl", this.mapLayer, var1, this.effects);
                ResourceLoader.releaseResources();
                this.musicName = "/1-4-new.mid";
                break;
            case 3:
                ResourceLoader.loadResources("level1.MID");
                TileMap.loadTileSet("level1.png");
                TileMap.loadMapData("level4.map");
                TileMap.loadObjectGroups("maya.obl", this.mapLayer, var1, this.effects);
                ResourceLoader.releaseResources();
                this.musicName = "/1-4-new.mid";
                break;
            case 4:
                ResourceLoader.loadResources("level2.MID");
                TileMap.loadTileSet("level2.png");
                TileMap.loadMapData("level5.map");
                TileMap.loadObjectGroups("maya.obl", this.mapLayer, var1, this.effects);
                ResourceLoader.releaseResources();
                this.musicName = "/2-3-new.mid";
                break;
            case 5:
                ResourceLoader.loadResources("level2.MID");
                TileMap.loadTileSet("level2.png");
                TileMap.loadMapData("level6.map");
                TileMap.loadObjectGroups("maya.obl", this.mapLayer, var1, this.effects);
                ResourceLoader.releaseResources();
                this.musicName = "/2-3-new.mid";
                break;
            case 6:
                ResourceLoader.loadResources("level2.MID");
                TileMap.loadTileSet("level2.png");
                TileMap.loadMapData("level7.map");
                TileMap.loadObjectGroups("maya.obl", this.mapLayer, var1, this.effects);
                ResourceLoader.releaseResources();
                this.musicName = "/2-3-new.mid";
                break;
            case 7:
                ResourceLoader.loadResources("level3.MID");
                TileMap.loadTileSet("level3.png");
                TileMap.loadMapData("level8.map");
                TileMap.loadObjectGroups("maya.obl", this.mapLayer, var1, this.effects);
                ResourceLoader.releaseResources();
                this.musicName = "/2-3-new.mid";
                break;
            case 8:
                ResourceLoader.loadResources("level3.MID");
                TileMap.loadTileSet("level3.png");
                TileMap.loadMapData("level9.map");
                TileMap.loadObjectGroups("maya.obl", this.mapLayer, var1, this.effects);
                ResourceLoader.releaseResources();
                this.musicName = "/2-3-new.mid";
                break;
            case 9:
                ResourceLoader.loadResources("level3.MID");
                TileMap.loadTileSet("level3.png");
                TileMap.loadMapData("level10.map");
                TileMap.loadObjectGroups("maya.obl", this.mapLayer, var1, this.effects);
                ResourceLoader.releaseResources();
                this.musicName = "/2-3-new.mid";
                break;
            case 10:
                ResourceLoader.loadResources("level4.MID");
                TileMap.loadTileSet("level4.png");
                TileMap.loadMapData("level11.map");
                TileMap.loadObjectGroups("maya.obl", this.mapLayer, var1, this.effects);
                ResourceLoader.releaseResources();
                this.musicName = "/1-4-new.mid";
                break;
            case 11:
                ResourceLoader.loadResources("level4.MID");
                TileMap.loadTileSet("level4.png");
                TileMap.loadMapData("level12.map");
                TileMap.loadObjectGroups("maya.obl", this.mapLayer, var1, this.effects);
                ResourceLoader.releaseResources();
                this.musicName = "/1-4-new.mid";
                break;
            case 12:
                ResourceLoader.loadResources("level4.MID");
                TileMap.loadTileSet("level4.png");
                TileMap.loadMapData("level13.map");
                TileMap.loadObjectGroups("maya.obl", this.mapLayer, var1, this.effects);
                ResourceLoader.releaseResources();
                this.musicName = "/1-4-new.mid";
                break;
            case 13:
                switch (GameCore.challengeRound)
                {
                    case 0:
                        ResourceLoader.loadResources("level1.MID");
                        TileMap.loadTileSet("level1.png");
                        TileMap.loadMapData("level4.map");
                        TileMap.loadObjectGroups("maya.obl", this.mapLayer, var1, this.effects);
                        ResourceLoader.releaseResources();
                        this.musicName = "/index.mid";
                        break;
                    case 1:
                        ResourceLoader.loadResources("level2.MID");
                        TileMap.loadTileSet("level2.png");
                        TileMap.loadMapData("level7.map");
                        TileMap.loadObjectGroups("maya.obl", this.mapLayer, var1, this.effects);
                        ResourceLoader.releaseResources();
                        this.musicName = "/index.mid";
                        break;
                    case 2:
                        ResourceLoader.loadResources("level3.MID");
                        TileMap.loadTileSet("level3.png");
                        TileMap.loadMapData("level10.map");
                        TileMap.loadObjectGroups("maya.obl", this.mapLayer, var1, this.effects);
                        ResourceLoader.releaseResources();
                        this.musicName = "/index.mid";
                        break;
                    case 3:
                        ResourceLoader.loadResources("level4.MID");
                        TileMap.loadTileSet("level4.png");
                        TileMap.loadMapData("level13.map");
                        TileMap.loadObjectGroups("maya.obl", this.mapLayer, var1, this.effects);
                        ResourceLoader.releaseResources();
                        this.musicName = "/index.mid";
                }
        }

        this.game.advanceProgress();
        // Reserves 20 slots beyond the loaded objects for sprites inserted during play.
        this.sprites = new NpcBehavior(true, this);
        this.sprites.reserve(var1.getCapacity() + 20);

        // Copies each loaded object with its position, type ids, layer and priority, leaving the
        // other flags at zero. The layer later picks a hint text and the priority a lever's warp
        // code.
        for (int var2 = 0; var2 < var1.getCapacity(); ++var2)
        {
            this.sprites.insertSprite(var1.getPosX(var2), var1.getPosY(var2), var1.getSpriteTypeId(var2), var1.getTypeId(var2), (byte)0, false, (byte)0, (byte)0,
                    var1.getLayer(var2), var1.getPriority(var2));
        }

        // The player is built with the finished pool and the pool is bound back to it; both must
        // exist before startTransition below calls into the player.
        this.player = new Player2(true, this, this.sprites);
        this.sprites.bindPlayer(this.player);
        // paused marks a return from mission 1 through its warp 3, which asks mission 0 to restart
        // near its far end (code -101) instead of the level start (-100). Phase 1 with radius 32
        // starts with the screen already covered, so handleWarp places the player on the first
        // painted frame, and save stores the entrance in saveData.
        if (GameCore.paused)
        {
            this.startTransition((byte)-101, false, (byte)32, (byte)1, true);
            GameCore.paused = false;
        }
        else
        {
            this.startTransition((byte)-100, false, (byte)32, (byte)1, true);
        }

        // State 16 is normal play.
        this.state = 16;
        this.game.advanceProgress();
        ResourceLoader.loadResources("game.MID");
        // Only the slots read by the HUD, win tally, help screen and dialog code are filled.
        this.images = new Image[17];
        this.images[1] = ResourceLoader.createImage("123.png");
        this.images[2] = ResourceLoader.createImage("lvzuan.png");
        this.images[3] = ResourceLoader.createImage("lvkuang.png");
        this.images[4] = ResourceLoader.createImage("lv123.png");
        this.images[5] = ResourceLoader.createImage("hpkuang.png");
        this.images[6] = ResourceLoader.createImage("hptiao.png");
        this.images[7] = ResourceLoader.createImage("baoshi.png");
        this.images[8] = ResourceLoader.createImage("shuzi.png");
        this.images[12] = ResourceLoader.createImage("m17.png");
        this.images[15] = ResourceLoader.createImage("cao.png");
        this.images[16] = ResourceLoader.createImage("tou.png");
        ResourceLoader.releaseResources();
        this.game.advanceProgress();
    }

    /**
     * Picks the conversation for sprite types 12, 19, 39 and 40: a long exchange in the story
     * missions and a two-line greeting in challenge mission 13, with dialogMax set to the last
     * index. Any other type id leaves dialogLines and dialogMax as they were. Lines alternate by
     * index parity, which paintSprites uses to put the portrait on the left or the right.
     */
    public final void setDialogLines(int spriteTypeId)
    {
        switch (spriteTypeId)
        {
            case 12:
                if (GameCore.mission != 13)
                {
                    this.dialogLines = new String[6];
                    this.dialogLines[0] = "你的机器上的标志...，你的挖掘机器是从哪里来的？";
                    this.dialogLines[1] = "给我一个告诉你的理由吧～哦？";
                    this.dialogLines[2] = "这对我很重要，告诉我可以放你一马．";
                    this.dialogLines[3] = "放我一马？真是不知道天高地厚的小子！给阎王打电话问去吧～";
                    this.dialogLines[4] = "那只好用武力解决了...";
                    this.dialogLines[5] = "在我的地盘闹了这么半天，你以为我会放过你吗！";
                    this.dialogMax = this.dialogLines.length - 1;
                }
                else
                {
                    this.dialogLines = new String[2];
                    this.dialogLines[0] = "又是你！";
                    this.dialogLines[1] = "小鬼！这次你不会这么幸运了！";
                    this.dialogMax = this.dialogLines.length - 1;
                }
                break;
            case 19:
                if (GameCore.mission != 13)
                {
                    this.dialogLines = new String[6];
                    this.dialogLines[0] = "我知道我父亲被你们绑架了，你们没有对他怎么样吧？";
                    this.dialogLines[1] = "没想到你的消息这么灵通，看来我们低估你和狗屁组织了。";
                    this.dialogLines[2] = "我父亲现在怎么样了？";
                    this.dialogLines[3] = "绑架？别说的这么难听，我们是请他一起创造新的未来。";
                    this.dialogLines[4] = "你这个组织的叛徒，现在还在这里信口雌黄，立刻放了我父亲，我饶你一命。";
                    this.dialogLines[5] = "果然是个不知天高地厚的小子，我今天就替贝塔收拾你！";
                    this.dialogMax = this.dialogLines.length - 1;
                }
                else
                {
                    this.dialogLines = new String[2];
                    this.dialogLines[0] = "又是你！";
                    this.dialogLines[1] = "这次我一定要让你尝尝我的厉害！";
                    this.dialogMax = this.dialogLines.length - 1;
                }
                break;
            case 39:
                if (GameCore.mission != 13)
                {
                    this.dialogLines = new String[5];
                    this.dialogLines[0] = "米勒……，没想到你会加入他们……";
                    this.dialogLines[1] = "好搭档，有些事情是无法想象的，我加入地下天堂那天就想到了我们总有一天会这样见面。";
                    this.dialogLines[2] = "我并不想和你战斗，告诉我我父亲的位置吧。";
                    this.dialogLines[3] = "我们各为其主，我不能这么轻易的就告诉你，只能用拳头说话了，来吧！";
                    this.dialogLines[4] = "那好……";
                    this.dialogMax = this.dialogLines.length - 1;
                }
                else
                {
                    this.dialogLines = new String[2];
                    this.dialogLines[0] = "又是你！";
                    this.dialogLines[1] = "很高兴能与你再次较量！";
                    this.dialogMax = this.dialogLines.length - 1;
                }
                break;
            case 40:
                if (GameCore.mission != 13)
                {
                    this.dialogLines = new String[5];
                    this.dialogLines[0] = "查克，我的父亲在哪里？";
                    this.dialogLines[1] = "试验已经成功了，你的父亲已经对我们没用了，但是我对你手上的钻头很感兴趣。";
                    this.dialogLines[2] = "查克，过多的野心会让你迷失自己，今天我要让你彻底清醒，我的父亲在哪里？";
                    this.dialogLines[3] = "他就在后面的试验室里，想救他就打败我吧～哈哈哈哈哈";
                    this.dialogLines[4] = "来吧！";
                    this.dialogMax = this.dialogLines.length - 1;
                }
                else
                {
                    this.dialogLines = new String[2];
                    this.dialogLines[0] = "又是你！";
                    this.dialogLines[1] = "我要在我的地盘让你俯首称臣！";
                    this.dialogMax = this.dialogLines.length - 1;
                }
        }

    }

    /**
     * Draws one frame for the current state; every state except 50 ends by asking
     * GameCore.playMidi to keep musicName playing.
     */
    public final void paintScene(Graphics var1)
    {
        switch (this.state)
        {
            case 0:
                MenuScreen.drawHelp(var1, this.images[12], null, null);
                break;
            // Play and the frozen state 9 share this stack, and paintWorld skips updates in state
            // 9. The order is world, HUD, prompts, win tally, flash, then the transition last so
            // its black columns cover everything.
            case 9:
            case 16:
                this.paintWorld(var1);
                this.paintHud(var1);
                this.paintSprites(var1);
                this.paintWin(var1);
                this.paintFade(var1);
                this.paintTransition(var1);
                break;
            case 11:
                this.paintMenu(var1);
                break;
            case 17:
                // Nothing is drawn in state 17 until lost is set.
                if (this.lost)
                {
                    var1.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                    var1.setColor(0);
                    var1.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                    GameCore.drawOutlinedString(var1, "游戏结束",
                            GameCore.screenWidth >> 1, GameCore.screenHeight - 50, 16777215, 0, 17);
                    // The loss pose and the lose track are set on the first frame only; later
                    // frames find them already in place.
                    if (this.player.getPose() != 17)
                    {
                        this.player.setPose((byte)17, 70);
                    }

                    if (this.musicName != "/lose.mid")
                    {
                        GameCore.stopMidi();
                        this.musicName = "/lose.mid";
                        this.musicChange = 1;
                    }

                    // With the camera at 0,0 the player's world position equals its screen
                    // position; y 205 or 135 places it for tall or short screens, split at a
                    // height of 220.
                    TileMap.setPosition(0, 0);
                    if (GameCore.screenHeight > 220)
                    {
                        this.player.setPosition(0, GameCore.screenWidth >> 1, 205);
                    }
                    else
                    {
                        this.player.setPosition(0, GameCore.screenWidth >> 1, 135);
                    }

                    // Advances the player's animation directly, because paintWorld does not run in
                    // this state.
                    this.player.advanceFrame(0);
                    this.player.updateVisibility(0);
                    this.player.drawSprite(var1, 0);
                }
                break;
            case 50:
                // The shop stops music and returns early, skipping the playMidi call at the end.
                GameCore.stopMidi();
                this.paintOptions(var1);
                return;
        }

        GameCore.playMidi(this.musicName, this.musicChange);
    }

    /**
     * Runs the level-clear sequence each frame while won: banner and win track, conversion of
     * score into energy tanks, then leaving the level after 100 more frames. Worked example: score
     * 120 with one tank converts 50 points in 25 frames (2 tanks, score 70), then another 50 (3
     * tanks, score 20), then counts winTimer because the tanks are full.
     */
    public final void paintWin(Graphics var1)
    {
        if (this.won)
        {
            var1.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            GameCore.drawOutlinedString(var1, "恭喜过关", GameCore.screenWidth >> 1, 10, 16777215, 0, 17);
            if (this.musicName != "/win.mid")
            {
                GameCore.stopMidi();
                this.musicName = "/win.mid";
                this.musicChange = 1;
            }
            switch (this.winPhase)
            {
                // The first frame inserts a type 34 marker at the screen centre in world
                // coordinates, screen centre plus camera offset; later frames draw the tally over
                // it.
                case 0:
                    this.sprites.insertSprite((GameCore.screenWidth >> 1) + TileMap.getOffsetX(),
                            (GameCore.screenHeight >> 1) + TileMap.getOffsetY(), (short)34, (byte)1, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
                    this.winPhase = 1;
                    break;
                case 1:
                    // The clip keeps only the top-left 22 by 18 px of the gem sheet; the score is
                    // drawn to its right and the tank icons 10 px apart below the centre.
                    var1.setClip((GameCore.screenWidth >> 1) - 40, (GameCore.screenHeight >> 1) - 40, 22, 18);
                    var1.drawImage(this.images[7], (GameCore.screenWidth >> 1) - 40, (GameCore.screenHeight >> 1) - 40, 0);
                    GameCore.drawNumber(var1, this.images[8], GameCore.score,
                            (GameCore.screenWidth >> 1) + 20, (GameCore.screenHeight >> 1) - 36, 8, 12, 3, true);
                    var1.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                    GameCore.drawOutlinedString(var1, "X",
                            GameCore.screenWidth >> 1, (GameCore.screenHeight >> 1) - 38, 16777215, 0, 17);

                    for (int var2 = 0; var2 < GameCore.energyTanks; ++var2)
                    {
                        var1.drawImage(this.images[15], (GameCore.screenWidth >> 1) - 15 + var2 * 10,
                                (GameCore.screenHeight >> 1) + 20, 0);
                    }
            }

            // A running conversion moves 2 points per frame out of score; the tank is added on the
            // frame winDelay reaches zero.
            if (this.winDelay > 0)
            {
                this.winDelay -= 2;
                GameCore.score -= 2;
                if (this.winDelay <= 0)
                {
                    ++GameCore.energyTanks;
                }
            }
            else if (this.winDelay <= 0)
            {
                // A new conversion starts only while at least 50 points remain and fewer than 3
                // tanks are held; otherwise the exit timer counts.
                if (GameCore.score >= 50 && GameCore.energyTanks < 3)
                {
                    this.winDelay += 50;
                }
                else
                {
                    ++this.winTimer;
                }
            }

            // Clearing mission 3 while saveData[0] is 0 opens shop page 1 with cursor 4, whose
            // confirm key starts purchase item 0; paintOptions sets saveData[0] to 1 when that
            // purchase completes. The check repeats whenever paintWin runs, so winTimer is not
            // reached until then.
            if (GameCore.saveData[0] == 0 && GameCore.mission == 3)
            {
                this.state = 50;
                this.menuPage = 1;
                this.menuCursor = 4;
                return;
            }
            else if (this.winTimer > 100)
            {
                // Mission 13 steps through challenge rounds 0 to 3, reloading itself with the next
                // round; after round 3, and after mission 12, which also marks gameOver and writes
                // 8 to the record, it leaves through beginTransition(5). Other missions reset
                // drill level to 0 and hp to 10 and load the next mission.
                if (GameCore.mission == 13)
                {
                    ++GameCore.challengeRound;
                    if (GameCore.challengeRound < 4)
                    {
                        GameCore.drillLevel = 2;
                        GameCore.mission = 13;
                        this.game.beginTransition((byte)16);
                    }
                    else
                    {
                        this.game.beginTransition((byte)5);
                    }
                }
                else if (GameCore.mission == 12)
                {
                    this.game.beginTransition((byte)5);
                    GameCore.gameOver = true;
                    GameCore.updateIntRecord(8, 1);
                }
                else
                {
                    GameCore.drillLevel = 0;
                    GameCore.hp = 10;
                    ++GameCore.mission;
                    this.game.beginTransition((byte)16);
                }
            }

            // Locking the player makes handleKey ignore play keys for the rest of the sequence.
            if (!this.player.isLocked())
            {
                this.player.setLocked(true);
            }
        }

    }

    /**
     * Draws the five pause entries 30 px apart from y 10, the selected one in yellow with a red
     * outline and the others white with black; entry 3 shows the current music setting in place of
     * a plain label. The back and confirm labels swap corners when softKeysSwapped is set.
     */
    public final void paintMenu(Graphics var1)
    {
        var1.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        MenuScreen.drawScrollingBackground(var1, this.images[12]);
        String[] var4 = new String[]{"游戏商城", "继续游戏", "游戏帮助", "音乐", "返回菜单"};
        int var2 = GameCore.screenWidth >> 1;

        for (int var3 = 0; var3 < var4.length; ++var3)
        {
            if (var3 == 3)
            {
                if (this.menuIndex == var3)
                {
                    if (GameCore.musicOn)
                    {
                        GameCore.drawOutlinedString(var1,
                                "音乐  开", var2, 10 + var3 * 30, 16776960, 16711680, 17);
                    }
                    else
                    {
                        GameCore.drawOutlinedString(var1,
                                "音乐  关", var2, 10 + var3 * 30, 16776960, 16711680, 17);
                    }
                }
                else if (GameCore.musicOn)
                {
                    GameCore.drawOutlinedString(var1,
                            "音乐  开", var2, 10 + var3 * 30, 16777215, 0, 17);
                }
                else
                {
                    GameCore.drawOutlinedString(var1,
                            "音乐  关", var2, 10 + var3 * 30, 16777215, 0, 17);
                }
            }
            else if (this.menuIndex == var3)
            {
                GameCore.drawOutlinedString(var1,
                        var4[var3], var2, 10 + var3 * 30, 16776960, 16711680, 17);
            }
            else
            {
                GameCore.drawOutlinedString(var1,
                        var4[var3], var2, 10 + var3 * 30, 16777215, 0, 17);
            }
        }

        if (GameCore.softKeysSwapped)
        {
            GameCore.drawOutlinedString(var1, "返回",
                    GameCore.screenWidth - 25, GameCore.screenHeight - 25, 16777215, 0, 17);
            GameCore.drawOutlinedString(var1, "确定", 25, GameCore.screenHeight - 25, 16777215, 0, 17);
        }
        else
        {
            GameCore.drawOutlinedString(var1, "返回", 25, GameCore.screenHeight - 25, 16777215, 0, 17);
            GameCore.drawOutlinedString(var1, "确定",
                    GameCore.screenWidth - 25, GameCore.screenHeight - 25, 16777215, 0, 17);
        }

    }

    /**
     * Draws the HUD: item icon, corner marker, drill level badge, hp bar, tank icons, gem count,
     * the charge gauge on the side of the current stance, and during a wave a flashing border with
     * the kill count. It also advances the gauge's animation counters, so it must run exactly once
     * per play frame.
     */
    public final void paintHud(Graphics var1)
    {
        // The clip is a fixed 240 by 320 area, not the screen size.
        var1.setClip(0, 0, 240, 320);
        if (GameCore.saveData[2] == 1)
        {
            var1.drawImage(this.bombImage, 70, 2, 0);
        }

        // menuImages[11] sits in the bottom left corner while hintsOn is set, otherwise in the
        // bottom right.
        if (GameCore.hintsOn)
        {
            var1.drawImage(this.menuImages[11], 0,
                    GameCore.screenHeight - this.menuImages[11].getHeight(), 0);
        }
        else
        {
            var1.drawImage(this.menuImages[11], GameCore.screenWidth - this.menuImages[11].getWidth(),
                    GameCore.screenHeight - this.menuImages[11].getHeight(), 0);
        }

        // Each drill level selects a frame by drawing the badge sheets at a negative x inside a
        // fixed clip; for level 1 the sheet drawn at x -14 inside a clip starting at x 2 shows its
        // second 16-px frame.
        switch (this.player.getDrillLevel())
        {
            case 0:
                var1.setClip(2, 2, 16, 16);
                var1.drawImage(this.images[2], 2, 2, 0);
                var1.setClip(5, 18, 10, 10);
                var1.drawImage(this.images[3], 5, 18, 0);
                var1.setClip(10, 20, 3, 5);
                var1.drawImage(this.images[4], 10, 20, 0);
                break;
            case 1:
                var1.setClip(2, 2, 16, 16);
                var1.drawImage(this.images[2], -14, 2, 0);
                var1.setClip(5, 18, 10, 10);
                var1.drawImage(this.images[3], 5, 18, 0);
                var1.setClip(10, 20, 3, 5);
                var1.drawImage(this.images[4], 7, 20, 0);
                break;
            case 2:
                var1.setClip(0, 0, 20, 20);
                var1.drawImage(this.images[2], -32, 0, 0);
                var1.setClip(5, 20, 10, 10);
                var1.drawImage(this.images[3], 5, 20, 0);
                var1.setClip(10, 22, 3, 5);
                var1.drawImage(this.images[4], 4, 22, 0);
        }

        // The hp bar is clipped to hp * 4 px, so 10 hp shows 40 px of it and 5 hp shows 20 px.
        var1.setClip(20, 6, 44, 8);
        var1.drawImage(this.images[5], 20, 6, 0);
        var1.setClip(22, 8, GameCore.hp * 4, 8);
        var1.drawImage(this.images[6], 22, 8, 0);
        var1.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);

        // One tank icon per energy tank, 10 px apart.
        for (int var2 = 0; var2 < GameCore.energyTanks; ++var2)
        {
            var1.drawImage(this.images[15], 20 + var2 * 10, 15, 0);
        }

        var1.setClip(GameCore.screenWidth - 65, 4, 22, 18);
        var1.drawImage(this.images[7], GameCore.screenWidth - 65, 4, 0);
        GameCore.drawNumber(var1, this.images[8], GameCore.score,
                GameCore.screenWidth - 40, 8, 8, 12, 3, true);
        // Stance 0 draws the charge gauge at the bottom left and stance 1 mirrors it at the bottom
        // right; any other stance resets the step animation counters.
        switch (this.player.getStance())
        {
            case 0:
            {
                int var5 = GameCore.screenHeight - 74;
                var1.setClip(0, var5, 88, 74);
                var1.setClip(0, 0, 240, 320);
                var1.setColor(16777215);
                var1.setClip(0, 0, 240, 320);
                var1.drawLine(2, var5 - 107, 2, var5);
                var1.drawLine(3, var5 - 108, 3, var5 - 108);
                var1.drawLine(4, var5 - 109, 15, var5 - 109);
                var1.drawLine(16, var5 - 108, 16, var5 - 108);
                var1.drawLine(17, var5 - 107, 17, var5 + 3);

                // Draws two bars per getAnimTick unit, each 2 px high and 3 px above the previous
                // one, starting 11 px below the gauge base; bars past index 26 take the second
                // colour. A tick of 15 gives 30 bars, the top three in the second colour.
                for (int var3 = 0; var3 < this.player.getAnimTick() * 2; ++var3)
                {
                    if (var3 < 26)
                    {
                        var1.setColor(16777215);
                    }
                    else if (var3 > 26)
                    {
                        var1.setColor(11198196);
                    }

                    var1.fillRect(4, var5 + 11 - var3 - var3 * 2, 12, 2);
                }

                // animFrame starts counting when the animation step changes and keeps counting
                // until step 1 resets it after 6.
                if (this.lastDirection != this.player.getAnimStep() || this.animFrame != 0)
                {
                    ++this.animFrame;
                }

                // The three steps pick 19-px frames of images[1] by drawing the sheet at 0, -19 or
                // -38 px relative to the clip.
                switch (this.player.getAnimStep())
                {
                    case 0:
                        var1.setClip(11, var5 + 45, 19, 25);
                        var1.drawImage(this.images[1], 11, var5 + 45, 0);
                        break;
                    case 1:
                        var1.setClip(11, var5 + 45, 19, 25);
                        var1.drawImage(this.images[1], -8, var5 + 45, 0);
                        if (this.animFrame % 2 == 0 && this.animFrame != 0)
                        {
                            var1.setClip(0, var5 + 10, 77, 64);
                        }

                        if (this.animFrame > 6)
                        {
                            this.animFrame = 0;
                        }
                        break;
                    case 2:
                        var1.setClip(11, var5 + 45, 19, 25);
                        var1.drawImage(this.images[1], -27, var5 + 45, 0);
                        if (this.animFrame % 2 == 0 && this.animFrame != 0)
                        {
                            var1.setClip(0, var5 + 10, 77, 64);
                        }
                }

                this.lastDirection = (byte)this.player.getAnimStep();
                break;
            }
            case 1:
            {
                int var6 = GameCore.screenWidth - 88;
                int var4 = GameCore.screenHeight - 74;
                var1.setClip(var6, var4, 88, 74);
                var1.setClip(0, 0, 240, 320);
                var1.setColor(16777215);
                var1.setClip(0, 0, 240, 320);
                var1.drawLine(var6 + 88 - 2, var4 - 107, var6 + 88 - 2, var4);
                var1.drawLine(var6 + 88 - 3, var4 - 108, var6 + 88 - 3, var4 - 108);
                var1.drawLine(var6 + 88 - 4, var4 - 109, var6 + 88 - 15, var4 - 109);
                var1.drawLine(var6 + 88 - 16, var4 - 108, var6 + 88 - 16, var4 - 108);
                var1.drawLine(var6 + 88 - 17, var4 - 107, var6 + 88 - 17, var4 + 3);

                // Same bar layout as the left gauge, placed from the right edge of the 88-px
                // panel; only the upper colour differs.
                for (int var5 = 0; var5 < this.player.getAnimTick() * 2; ++var5)
                {
                    if (var5 < 26)
                    {
                        var1.setColor(16777215);
                    }
                    else if (var5 > 26)
                    {
                        var1.setColor(16040106);
                    }

                    var1.fillRect(var6 + 88 - 15, var4 + 11 - var5 - var5 * 2, 12, 2);
                }

                if (this.lastDirection != this.player.getAnimStep() || this.animFrame != 0)
                {
                    ++this.animFrame;
                }

                switch (this.player.getAnimStep())
                {
                    case 0:
                        var1.setClip(var6 + 88 - 11 - 19, var4 + 45, 19, 25);
                        var1.drawImage(this.images[1], var6 + 88 - 11 - 19, var4 + 45, 0);
                        break;
                    case 1:
                        var1.setClip(var6 + 88 - 11 - 19, var4 + 45, 19, 25);
                        var1.drawImage(this.images[1], var6 + 88 - 11 - 19 - 19, var4 + 45, 0);
                        if (this.animFrame % 2 == 0 && this.animFrame != 0)
                        {
                            var1.setClip(var6 + 11, var4 + 10, 77, 64);
                        }

                        if (this.animFrame > 6)
                        {
                            this.animFrame = 0;
                        }
                        break;
                    case 2:
                        var1.setClip(var6 + 88 - 11 - 19, var4 + 45, 19, 25);
                        var1.drawImage(this.images[1], var6 + 88 - 11 - 38 - 19, var4 + 45, 0);
                        if (this.animFrame % 2 == 0 && this.animFrame != 0)
                        {
                            var1.setClip(var6 + 11, var4 + 10, 77, 64);
                        }
                }

                this.lastDirection = (byte)this.player.getAnimStep();
                break;
            }
            default:
                this.lastDirection = 0;
                this.animFrame = 0;
        }

        var1.setClip(0, 0, 240, 320);
        // During a wave the 3-px screen border steps through a white-to-dark-red ramp and back
        // over phases 0 to 12, and the kill count is outlined in the current colour.
        if (this.waveMode == 1)
        {
            switch (this.flashPhase)
            {
                case 0:
                case 12:
                    var1.setColor(255, 255, 255);
                    break;
                case 1:
                case 11:
                    var1.setColor(250, 228, 228);
                    break;
                case 2:
                case 10:
                    var1.setColor(250, 173, 173);
                    break;
                case 3:
                case 9:
                    var1.setColor(250, 103, 103);
                    break;
                case 4:
                case 8:
                    var1.setColor(253, 37, 37);
                    break;
                case 5:
                case 7:
                    var1.setColor(179, 10, 26);
                    break;
                case 6:
                    var1.setColor(112, 2, 2);
                    break;
                case 13:
                    flashPhase = 0;
            }

            var1.fillRect(0, 0, GameCore.screenWidth, 3);
            var1.fillRect(0, 0, 3, GameCore.screenHeight);
            var1.fillRect(0, GameCore.screenHeight - 3, GameCore.screenWidth, 3);
            var1.fillRect(GameCore.screenWidth - 3, 0, 3, GameCore.screenHeight);
            GameCore.drawOutlinedString(var1, this.waveKills + "  /  " + this.waveTotal,
                    GameCore.screenWidth >> 1, 50, 16777215, var1.getColor(), 17);
            ++this.flashPhase;
        }
    }

    /**
     * Moves the camera a step per frame toward keeping the player 60 px from the screen edge
     * behind it and 60 px above the bottom, then cancels a step whose new edge would show a
     * blocking tile. Nothing happens once the level is won.
     */
    private void updateCamera()
    {
        if (!this.won)
        {
            // Vertical target: the player 60 px above the bottom edge.
            int var2 = GameCore.screenHeight - 60;
            int var4 = this.player.getPosX(0) - TileMap.getOffsetX();
            int var5 = this.player.getPosY(0) - TileMap.getOffsetY();
            // The step is the player's speed on that axis, or 8 px when it is not moving, so the
            // camera keeps catching up after the player stops.
            int var3 = GameCore.abs(this.player.getVelocityX(0)) == 0 ? 8 : GameCore.abs(this.player.getVelocityX(0));
            int var6 = GameCore.abs(this.player.getVelocityY(0)) == 0 ? 8 : GameCore.abs(this.player.getVelocityY(0));
            // Facing right (not mirrored) keeps the player at x 60 so most of the screen lies
            // ahead; facing left uses screenWidth - 60.
            if (!this.player.isMirrored(0))
            {
                // A distance of at least one step scrolls a full step, a shorter one exactly the
                // remainder, so the camera never passes the target. Example: the player at x 100
                // moving 5 px per frame scrolls +5; at x 62 it scrolls +2. var3 keeps the signed
                // step for the tile checks below.
                if (var4 < 60 && GameCore.abs(var4 - 60) >= var3)
                {
                    TileMap.setScrollX(-var3);
                    var3 = -var3;
                }
                else if (var4 < 60 && GameCore.abs(var4 - 60) < var3)
                {
                    TileMap.setScrollX(-GameCore.abs(var4 - 60));
                    var3 = -GameCore.abs(var4 - 60);
                }
                else if (var4 == 60)
                {
                    TileMap.setScrollX(0);
                    var3 = 0;
                }

                if (var4 > 60 && GameCore.abs(var4 - 60) >= var3)
                {
                    TileMap.setScrollX(var3);
                }
                else if (var4 > 60 && GameCore.abs(var4 - 60) < var3)
                {
                    TileMap.setScrollX(GameCore.abs(var4 - 60));
                    var3 = GameCore.abs(var4 - 60);
                }
                else if (var4 == 60)
                {
                    TileMap.setScrollX(0);
                    var3 = 0;
                }
            }
            else
            {
                int var10 = GameCore.screenWidth - 60;
                if (var4 < var10 && GameCore.abs(var4 - var10) >= var3)
                {
                    TileMap.setScrollX(-var3);
                    var3 = -var3;
                }
                else if (var4 < var10 && GameCore.abs(var4 - var10) < var3)
                {
                    TileMap.setScrollX(-GameCore.abs(var4 - var10));
                    var3 = -GameCore.abs(var4 - var10);
                }
                else if (var4 == var10)
                {
                    TileMap.setScrollX(0);
                    var3 = 0;
                }

                if (var4 > var10 && GameCore.abs(var4 - var10) >= var3)
                {
                    TileMap.setScrollX(var3);
                }
                else if (var4 > var10 && GameCore.abs(var4 - var10) < var3)
                {
                    TileMap.setScrollX(GameCore.abs(var4 - var10));
                    var3 = GameCore.abs(var4 - var10);
                }
                else if (var4 == var10)
                {
                    TileMap.setScrollX(0);
                    var3 = 0;
                }
            }

            if (var5 < var2 && GameCore.abs(var5 - var2) >= var6)
            {
                TileMap.setScrollY(-var6);
                var6 = -var6;
            }
            else if (var5 < var2 && GameCore.abs(var5 - var2) < var6)
            {
                TileMap.setScrollY(-GameCore.abs(var5 - var2));
                var6 = -GameCore.abs(var5 - var2);
            }
            else if (var5 == var2)
            {
                TileMap.setScrollY(0);
                var6 = 0;
            }

            // Scrolling down at full step waits until the player is more than 6 px below the
            // target line; nearer than one step, the camera moves by the exact remaining distance.
            if (var5 > var2 + 6 && GameCore.abs(var5 - var2) >= var6)
            {
                TileMap.setScrollY(var6);
            }
            else if (var5 > var2 && GameCore.abs(var5 - var2) < var6)
            {
                TileMap.setScrollY(GameCore.abs(var5 - var2));
                var6 = GameCore.abs(var5 - var2);
            }
            else if (var5 == var2)
            {
                TileMap.setScrollY(0);
                var6 = 0;
            }

            int var7 = TileMap.getOffsetX();
            int var8 = TileMap.getOffsetY();
            int var9 = GameCore.screenWidth;
            int var11 = GameCore.screenHeight;

            // Tiles 20 (and 18 while a shake is running) block the camera
            try
            {
                // For an upward step, probes the tile at the horizontal centre of the new top edge
                // and 16 px below it.
                if (var6 < 0)
                {
                    if (TileMap.getTile(var7 + (var9 >> 1), var8 + var6) == 20)
                    {
                        TileMap.setScrollY(0);
                    }

                    if (TileMap.getTile(var7 + (var9 >> 1), var8 + var6 + 16) == 20)
                    {
                        TileMap.setScrollY(0);
                    }

                    if (this.waveMode == 1 && TileMap.getTile(var7 + (var9 >> 1), var8 + var6) == 18)
                    {
                        TileMap.setScrollY(0);
                    }
                }
            }
            catch (Exception var13)
            {
            }

            // For a downward step, probes the horizontal centre of the new bottom edge and 16 px
            // above it.
            try
            {
                if (var6 > 0)
                {
                    if (TileMap.getTile(var7 + (var9 >> 1), var8 + var11 + var6) == 20)
                    {
                        TileMap.setScrollY(0);
                    }

                    if (TileMap.getTile(var7 + (var9 >> 1), var8 + var11 + var6 - 16) == 20)
                    {
                        TileMap.setScrollY(0);
                    }

                    if (this.waveMode == 1 && TileMap.getTile(var7 + (var9 >> 1), var8 + var11 + var6) == 18)
                    {
                        TileMap.setScrollY(0);
                    }
                }
            }
            catch (Exception var12)
            {
            }

            // For a horizontal step, probes the column entering the view at three heights: the
            // vertical centre and 60 px above and below it. A probe that throws is swallowed and
            // leaves the step unchanged.
            try
            {
                if (var3 < 0)
                {
                    if (TileMap.getTile(var7 + var3, var8 + (var11 >> 1)) == 20)
                    {
                        TileMap.setScrollX(0);
                    }

                    if (TileMap.getTile(var7 + var3, var8 + (var11 >> 1) + 60) == 20)
                    {
                        TileMap.setScrollX(0);
                    }

                    if (TileMap.getTile(var7 + var3, var8 + (var11 >> 1) - 60) == 20)
                    {
                        TileMap.setScrollX(0);
                    }

                    if (this.waveMode == 1)
                    {
                        if (TileMap.getTile(var7 + var3, var8 + (var11 >> 1) + 60) == 18)
                        {
                            TileMap.setScrollX(0);
                        }

                        if (TileMap.getTile(var7 + var3, var8 + (var11 >> 1) - 60) == 18)
                        {
                            TileMap.setScrollX(0);
                        }

                        if (TileMap.getTile(var7 + var3, var8 + (var11 >> 1)) == 18)
                        {
                            TileMap.setScrollX(0);
                        }
                    }
                }
            }
            catch (Exception var11x)
            {
            }

            try
            {
                if (var3 > 0)
                {
                    if (TileMap.getTile(var7 + var9 + var3, var8 + (var11 >> 1)) == 20)
                    {
                        TileMap.setScrollX(0);
                    }

                    if (TileMap.getTile(var7 + var9 + var3, var8 + (var11 >> 1) + 60) == 20)
                    {
                        TileMap.setScrollX(0);
                    }

                    if (TileMap.getTile(var7 + var9 + var3, var8 + (var11 >> 1) - 60) == 20)
                    {
                        TileMap.setScrollX(0);
                    }

                    if (this.waveMode == 1)
                    {
                        if (TileMap.getTile(var7 + var9 + var3, var8 + (var11 >> 1) + 60) == 18)
                        {
                            TileMap.setScrollX(0);
                        }

                        if (TileMap.getTile(var7 + var9 + var3, var8 + (var11 >> 1) - 60) == 18)
                        {
                            TileMap.setScrollX(0);
                        }

                        if (TileMap.getTile(var7 + var9 + var3, var8 + (var11 >> 1)) == 18)
                        {
                            TileMap.setScrollX(0);
                        }
                    }
                }
            }
            catch (Exception var10x)
            {
            }
        }

    }

    /**
     * Begins a screen-covering transition unless one is already running: records the warp code,
     * starting width and phase, and stops the player's walking input.
     */
    public final void startTransition(byte kind, boolean fromLeft, byte radius, byte phase, boolean save)
    {
        if (!this.transitioning)
        {
            this.transitionKind = kind;
            this.transitionRadius = radius;
            this.transitionPhase = phase;
            this.transitioning = true;
            this.transitionFromLeft = fromLeft;
            this.player.setMoveInput(false, false);
            // With save, the mission, warp code and drill level go into saveData[4] to [6] and are
            // written. Mission 1's exit 1 while saveData[0] is 0 opens the purchase notice (shop
            // page 1, cursor 4) instead, without writing the save.
            if (save)
            {
                GameCore.saveData[4] = GameCore.mission;
                GameCore.saveData[5] = kind;
                GameCore.saveData[6] = GameCore.drillLevel;
                if (GameCore.mission == 1 && kind == 1 && GameCore.saveData[0] == 0)
                {
                    this.state = 50;
                    this.menuPage = 1;
                    this.menuCursor = 4;
                    return;
                }

                GameCore.saveGame(GameCore.saveData);
            }
        }

    }

    /**
     * Draws the black columns and advances the phases. Columns sit 16 px apart, each
     * transitionRadius minus its index wide, and appear only while transitionRadius - 8 exceeds
     * the index, so the starting side fills first. At radius 32 a 240-px screen gets columns 0 to
     * 14 with widths 32 down to 18, each covering its 16-px slot, so the screen is black; at
     * radius 20 only columns 0 to 11 appear.
     */
    public final void paintTransition(Graphics var1)
    {
        if (this.transitioning)
        {
            var1.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            var1.setColor(0);
            if (this.transitionFromLeft)
            {
                for (int var2 = 0; var2 < GameCore.screenWidth / 16; ++var2)
                {
                    if (this.transitionRadius - 8 > var2)
                    {
                        var1.fillRect(var2 * 16, 0, this.transitionRadius - var2, GameCore.screenHeight);
                    }
                }
            }
            else
            {
                for (int var2 = 0; var2 < GameCore.screenWidth / 16; ++var2)
                {
                    if (this.transitionRadius - 8 > var2)
                    {
                        var1.fillRect(GameCore.screenWidth - var2 * 16 - 16, 0,
                                this.transitionRadius - var2, GameCore.screenHeight);
                    }
                }
            }

            // Phase 0 widens to 32 and goes to 1, which calls handleWarp once while covered, holds
            // one more frame in phase 12, then narrows in phase 2 until 0, where transitioning
            // ends. initLevel starts in phase 1 at radius 32, so a new level opens without a
            // closing half.
            switch (this.transitionPhase)
            {
                case 0:
                    ++this.transitionRadius;
                    if (this.transitionRadius >= 32)
                    {
                        this.transitionPhase = 1;
                    }

                    // While closing, a player not in pose 1, 2, 3, 5, 6, 7, 9 or 17 is set to pose
                    // 1 and faced toward the transition's starting side.
                    if (this.player.getPose() != 1 && this.player.getPose() != 3 && this.player.getPose() != 2
                            && this.player.getPose() != 6 && this.player.getPose() != 5 && this.player.getPose() != 7
                            && this.player.getPose() != 9 && this.player.getPose() != 17)
                    {
                        this.player.setPose((byte)1, 58);
                        this.player.setMirrored(0, this.transitionFromLeft);
                    }
                    break;
                case 1:
                    this.handleWarp(this.transitionKind);
                    this.player.setPose((byte)0, 59);
                    this.transitionPhase = 12;
                    // Clears blocking and the target so nothing from before the warp carries over.
                    this.player.setBlocking(false);
                    this.player.setTargetId(-1);
                    break;
                case 2:
                    --this.transitionRadius;
                    if (this.transitionRadius > 0)
                    {
                        break;
                    }

                    this.transitionRadius = 0;
                    this.transitionPhase = 0;
                    this.transitioning = false;
                    break;
                case 12:
                    ++this.transitionRadius;
                    if (this.transitionRadius > 30)
                    {
                        this.transitionRadius = 32;
                        this.transitionPhase = 2;
                    }
            }
        }

    }

    /**
     * Places the player at pixel x, y and the camera at tile tileX, tileY, facing as given.
     */
    public final void teleportPlayer(int x, int y, int tileX, int tileY, int warp, boolean mirrored)
    {
        // lastDir records the warp code only when both coordinates change.
        if (this.player.getPosX(0) != x && this.player.getPosY(0) != y)
        {
            this.lastDir = (byte)warp;
        }

        int cameraX;
        int cameraY;
        if (warp != -1)
        {
            // A real warp shifts the camera for screens smaller than 240 by 320: x by a quarter of
            // the width difference and y by the full height difference, e.g. a 176 by 208 screen
            // gets +16 and +112 px. Code -1 restores saved offsets unshifted.
            cameraX = tileX * 16 + (240 - GameCore.screenWidth >> 2);
            cameraY = tileY * 16 + 320 - GameCore.screenHeight;
        }
        else
        {
            cameraX = tileX * 16;
            cameraY = tileY * 16;
        }

        this.player.setPosition(0, x, y);
        // A camera whose right edge reaches the map width is pulled back two tiles.
        if (cameraX + GameCore.screenWidth >= TileMap.getMapWidth())
        {
            cameraX -= 32;
        }

        TileMap.setPosition(cameraX, cameraY);
        this.player.setMirrored(0, mirrored);
    }

    /**
     * Executes a warp code for the current mission: -100 is the level start (-101 an alternate
     * start), small positive codes are doors that teleport within the map or set the next
     * GameCore.mission and reload through beginTransition(16), and 51 or mission 2's 0 move only
     * the camera. Some entrances also arm an enemy wave. Codes -102 and -1 are then handled for
     * every mission, and every call resets the area tag and dialogMode.
     */
    public final void handleWarp(int warp)
    {
        switch (GameCore.mission)
        {
            case 0:
                switch (warp)
                {
                    case -101:
                        // -101 enters mission 0 near its far end facing left, used after coming
                        // back from mission 1.
                        this.teleportPlayer(1580, 980, 98, 49, warp, true);
                        break;
                    case -100:
                        this.teleportPlayer(45, 180, 0, 2, warp, false);
                        break;
                    case 1:
                        GameCore.mission = 1;
                        this.game.beginTransition((byte)16);
                        break;
                    case 2:
                        this.teleportPlayer(1814, 260, 105, 0, warp, true);
                        break;
                    case 3:
                        this.teleportPlayer(1076, 646, 60, 21, warp, false);
                        // Arms 20 enemies of type 10 from (1856,592) and (1024,592), a pair every
                        // 100 frames.
                        this.setWave(20, 10, 1856, 592, 1024, 592, 100);
                        break;
                    case 4:
                        this.teleportPlayer(105, 550, 0, 15, warp, false);
                        break;
                    case 5:
                        this.teleportPlayer(1800, 1284, 108, 61, warp, true);
                        break;
                    case 6:
                        this.teleportPlayer(1800, 644, 105, 21, warp, true);
                        this.setWave(20, 10, 1856, 592, 1024, 592, 100);
                        break;
                    case 7:
                        GameCore.mission = 1;
                        this.game.beginTransition((byte)16);
                        break;
                    // Camera-only move: the player keeps its place and facing; a later -1 code
                    // returns the camera to the offsets saved in lastTileX and lastTileY.
                    case 51:
                        this.teleportPlayer(this.player.getPosX(0), this.player.getPosY(0), 59, 76, warp,
                                this.player.isMirrored(0));
                }
                break;
            case 1:
                switch (warp)
                {
                    case -101:
                        this.teleportPlayer(45, 580, 0, 15, warp, false);
                        break;
                    case -100:
                        this.teleportPlayer(45, 580, 0, 15, warp, false);
                        break;
                    case 1:
                        GameCore.mission = 2;
                        this.game.beginTransition((byte)16);
                        break;
                    case 2:
                        this.teleportPlayer(90, 420, 0, 15, warp, false);
                        break;
                    case 3:
                        // Going back to mission 0 sets paused, so initLevel enters that map with
                        // code -101.
                        GameCore.mission = 0;
                        GameCore.paused = true;
                        this.game.beginTransition((byte)16);
                        break;
                    case 4:
                        this.teleportPlayer(730, 900, 44, 39, warp, false);
                }
                break;
            case 2:
                switch (warp)
                {
                    case -100:
                        this.teleportPlayer(580, 405, 29, 15, warp, true);
                        // Mission 2 opens with a wave of 10 type 10 enemies from (160,160) and
                        // (592,160).
                        this.setWave(10, 10, 160, 160, 592, 160, 100);
                        break;
                    case 0:
                        this.teleportPlayer(this.player.getPosX(0), this.player.getPosY(0), 0, 10, warp,
                                this.player.isMirrored(0));
                        break;
                    case 1:
                        GameCore.mission = 3;
                        this.game.beginTransition((byte)16);
                        break;
                    case 2:
                        this.teleportPlayer(820, 900, 44, 37, warp, true);
                        break;
                    case 3:
                        this.teleportPlayer(1185, 560, 67, 16, warp, true);
                        break;
                    case 4:
                        this.teleportPlayer(1030, 770, 57, 40, warp, false);
                        break;
                    case 5:
                        this.teleportPlayer(70, 565, 0, 16, warp, false);
                        break;
                    case 6:
                        this.teleportPlayer(1190, 310, 67, 0, warp, true);
                        break;
                    case 7:
                        GameCore.mission = 3;
                        this.game.beginTransition((byte)16);
                }
                break;
            case 3:
                switch (warp)
                {
                    case -100:
                        this.teleportPlayer(35, 165, 0, 0, warp, false);
                        break;
                    case 1:
                        GameCore.mission = 4;
                        this.game.beginTransition((byte)16);
                        break;
                    case 2:
                        this.teleportPlayer(880, 100, 49, 0, warp, true);
                        break;
                    case 3:
                        this.teleportPlayer(720, 600, 42, 21, warp, false);
                }
                break;
            case 4:
                switch (warp)
                {
                    case -100:
                        this.teleportPlayer(40, 530, 0, 15, warp, false);
                        break;
                    case 1:
                        GameCore.mission = 5;
                        this.game.beginTransition((byte)16);
                        break;
                    case 2:
                        this.teleportPlayer(600, 500, 29, 16, warp, true);
                        break;
                    case 3:
                        this.teleportPlayer(820, 730, 46, 37, warp, false);
                        break;
                    case 4:
                        this.teleportPlayer(600, 700, 29, 37, warp, true);
                        break;
                    case 5:
                        GameCore.mission = 5;
                        this.game.beginTransition((byte)16);
                        break;
                    case 51:
                        this.teleportPlayer(this.player.getPosX(0), this.player.getPosY(0), 0, 39, warp,
                                this.player.isMirrored(0));
                }
                break;
            case 5:
                switch (warp)
                {
                    case -100:
                        this.teleportPlayer(755, 595, 39, 21, warp, true);
                        break;
                    case 1:
                        GameCore.mission = 6;
                        this.game.beginTransition((byte)16);
                        break;
                    case 2:
                        this.teleportPlayer(80, 880, 0, 38, warp, false);
                        break;
                    case 3:
                        this.teleportPlayer(715, 880, 42, 39, warp, false);
                        break;
                    case 51:
                        this.teleportPlayer(this.player.getPosX(0), this.player.getPosY(0), 0, 39, warp,
                                this.player.isMirrored(0));
                }
                break;
            case 6:
                switch (warp)
                {
                    case -100:
                        this.teleportPlayer(45, 145, 0, 0, warp, false);
                        break;
                    case 1:
                        GameCore.mission = 7;
                        this.game.beginTransition((byte)16);
                        break;
                    case 2:
                        this.teleportPlayer(355, 130, 15, 0, warp, false);
                        break;
                    case 3:
                        this.teleportPlayer(587, 1226, 29, 69, warp, true);
                        break;
                    case 4:
                        this.teleportPlayer(105, 900, 0, 51, warp, false);
                        break;
                    case 5:
                        GameCore.mission = 7;
                        this.game.beginTransition((byte)16);
                }
                break;
            case 7:
                switch (warp)
                {
                    case -100:
                        this.teleportPlayer(105, 595, 0, 15, warp, false);
                        break;
                    case 1:
                        GameCore.mission = 8;
                        this.game.beginTransition((byte)16);
                        break;
                    case 2:
                        this.teleportPlayer(80, 305, 0, 0, warp, false);
                        break;
                    case 3:
                        this.teleportPlayer(614, 806, 31, 43, warp, true);
                        // A wave of 8 type 15 enemies, a pair every 200 frames.
                        this.setWave(8, 15, 112, 800, 624, 800, 200);
                        break;
                    case 4:
                        this.teleportPlayer(934, 643, 51, 23, warp, false);
                        break;
                    case 5:
                        this.teleportPlayer(795, 980, 46, 43, warp, false);
                        break;
                    case 51:
                        this.teleportPlayer(this.player.getPosX(0), this.player.getPosY(0), 0, 20, warp,
                                this.player.isMirrored(0));
                }
                break;
            case 8:
                switch (warp)
                {
                    case -100:
                        this.teleportPlayer(595, 135, 29, 0, warp, true);
                        // Mission 8 opens with a wave of 10 type 14 enemies.
                        this.setWave(10, 14, 112, 128, 592, 128, 100);
                        break;
                    case 1:
                        GameCore.mission = 9;
                        this.game.beginTransition((byte)16);
                        break;
                    case 2:
                        this.teleportPlayer(1110, 275, 62, 0, warp, false);
                        break;
                    case 3:
                        this.teleportPlayer(1700, 275, 103, 0, warp, false);
                        break;
                    case 4:
                        this.teleportPlayer(35, 630, 0, 22, warp, false);
                        break;
                    case 5:
                        this.teleportPlayer(820, 630, 48, 22, warp, false);
                        break;
                    case 6:
                        this.teleportPlayer(1080, 630, 65, 22, warp, false);
                        break;
                    case 7:
                        this.teleportPlayer(1700, 630, 103, 20, warp, false);
                }
                break;
            case 9:
                switch (warp)
                {
                    case -100:
                        this.teleportPlayer(35, 130, 0, 0, warp, false);
                        break;
                    case 1:
                        GameCore.mission = 10;
                        this.game.beginTransition((byte)16);
                }
                break;
            case 10:
                switch (warp)
                {
                    case -100:
                        this.teleportPlayer(50, 150, 0, 0, warp, false);
                        break;
                    case 1:
                        GameCore.mission = 11;
                        this.game.beginTransition((byte)16);
                }
                break;
            case 11:
                switch (warp)
                {
                    case -100:
                        this.teleportPlayer(50, 145, 0, 0, warp, false);
                        break;
                    case 1:
                        GameCore.mission = 12;
                        this.game.beginTransition((byte)16);
                }
                break;
            case 12:
                switch (warp)
                {
                    case -100:
                        this.teleportPlayer(50, 195, 0, 0, warp, false);
                        break;
                    case 1:
                        GameCore.mission = 13;
                        this.game.beginTransition((byte)16);
                }
                break;
            case 13:
                switch (warp)
                {
                    case -100:
                        this.teleportPlayer(35, 165, 0, 0, warp, false);
                        break;
                    case 1:
                        GameCore.mission = 10;
                        this.game.beginTransition((byte)16);
                }
        }

        // -102 switches to the loss screen with the camera at 0,0; -1 returns the camera to the
        // tile of the offsets saved when a lever was used, keeping the player where it is.
        switch (warp)
        {
            case -102:
                this.state = 17;
                this.lost = true;
                TileMap.setPosition(0, 0);
                break;
            case -1:
                this.teleportPlayer(this.player.getPosX(0), this.player.getPosY(0),
                        this.lastTileX / 16, this.lastTileY / 16, warp, this.player.isMirrored(0));
                System.out.println(this.lastTileX / 16 + "   " + this.lastTileY / 16);
        }

        // Recomputes the active area tag for the player's new spot; paintWorld compares each
        // sprite's tag with it.
        this.lastObjectId = GameCore.countNothing(this.player, -1);
        this.dialogMode = -20;
    }

    /**
     * Arms a wave without starting it: counters are cleared and waveMode set to 0, and updateWave
     * acts only once waveMode becomes 1.
     */
    public final void setWave(int total, int type, int x1, int y1, int x2, int y2, int interval)
    {
        this.waveMode = 0;
        this.waveTick = 0;
        this.waveSpawned = 0;
        this.waveKills = 0;
        this.waveTotal = total;
        this.waveType = type;
        this.waveX1 = x1;
        this.waveY1 = y1;
        this.waveX2 = x2;
        this.waveY2 = y2;
        this.waveInterval = interval;
    }

    /**
     * While waveMode is 1, spawns one enemy at point 1 on ticks that are multiples of waveInterval
     * and one at point 2 on the following tick. With total 20 and interval 100, spawns fall on
     * ticks 0, 1, 100, 101 up to 900, 901, after which the tick stops. The wave moves to mode 2
     * when waveKills reaches waveTotal.
     */
    public final void updateWave()
    {
        switch (this.waveMode)
        {
            case 1:
                if (this.waveSpawned < this.waveTotal)
                {
                    if (this.waveTick % this.waveInterval == 0)
                    {
                        this.sprites.insertSprite(this.waveX1, this.waveY1, (short)this.waveType,
                                (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
                        ++this.waveSpawned;
                    }
                    else if (this.waveTick % this.waveInterval == 1)
                    {
                        this.sprites.insertSprite(this.waveX2, this.waveY2, (short)this.waveType,
                                (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
                        ++this.waveSpawned;
                    }

                    ++this.waveTick;
                }

                if (this.waveKills >= this.waveTotal)
                {
                    this.waveMode = 2;
                }
        }

    }

    /**
     * Routes a key press by state. Codes are the Canvas number keys ('0' is 48 through '9' is 57,
     * '*' is 42), the game actions UP 1, LEFT 2, RIGHT 5, DOWN 6 and FIRE 8, and soft keys -6 and
     * -7. Play keys act only in state 16 with hp above 0, no transition running and the player
     * unlocked.
     */
    public final void handleKey(int keyCode)
    {
        if (this.state == 16 && GameCore.hp > 0 && !this.transitioning && !this.player.isLocked())
        {
            // '*' spends the stored item once: saveData[2] is cleared and saved, and paintFade's
            // flash starts.
            if (keyCode == 42 && GameCore.saveData[2] == 1)
            {
                GameCore.saveData[2] = 0;
                this.fading = true;
                GameCore.saveGame(GameCore.saveData);
            }

            // '0' next to an interactive sprite (getAttackCooldown returns its index, or -1 for
            // none) freezes play in state 9: a type 33 sprite opens its hint (pendingAction 1)
            // with a marker at the screen centre, any other opens the yes/no prompt (pendingAction
            // 2) with a marker near the bottom.
            if (keyCode == 48)
            {
                if (this.player.getAttackCooldown() != -1)
                {
                    this.state = 9;
                    this.player.setPose((byte)0, 100);
                    this.player.setMoveInput(false, false);
                    if (this.sprites.getSpriteTypeId(this.player.getAttackCooldown()) == 33)
                    {
                        this.sprites.insertSprite((GameCore.screenWidth >> 1) + TileMap.getOffsetX(),
                                (GameCore.screenHeight >> 1) + TileMap.getOffsetY(), (short)34, (byte)1, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
                        this.pendingAction = 1;
                    }
                    else
                    {
                        this.sprites.insertSprite((GameCore.screenWidth >> 1) + TileMap.getOffsetX(),
                                GameCore.screenHeight - 50 + TileMap.getOffsetY(), (short)34, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
                        this.pendingAction = 2;
                    }
                }
            }
            else if (keyCode == -6)
            {
                // -6 opens the shop at its item list and -7 the pause menu; both stop the player
                // first.
                this.state = 50;
                this.menuPage = 0;
                this.player.setPose((byte)0, 0);
                this.player.setMoveInput(false, false);
            }
            else if (keyCode == -7)
            {
                this.state = 11;
                this.player.setPose((byte)0, 0);
                this.player.setMoveInput(false, false);
            }
            else if (keyCode == 52 || keyCode == 2)
            {
                // From poses 0, 1, 11 or 13 the player turns left and walks (pose 1); in poses 2,
                // 3, 5 or 6 it only turns; other poses keep their facing. Left walking input is
                // set in every case.
                if (this.player.getPose() != 0 && this.player.getPose() != 1 && this.player.getPose() != 11 && this.player.getPose() != 13)
                {
                    if (this.player.getPose() == 2 || this.player.getPose() == 3 || this.player.getPose() == 6 || this.player.getPose() == 5)
                    {
                        this.player.setMirrored(0, true);
                    }
                }
                else
                {
                    this.player.setMirrored(0, true);
                    this.player.setPose((byte)1, 0);
                }

                this.player.setMoveInput(true, false);
            }
            else if (keyCode != 54 && keyCode != 5)
            {
                // '5' or FIRE acts like '0' next to an interactive sprite; without one it jumps:
                // pose 5 from poses 0, 1 or 13 and pose 15 from pose 11.
                if (keyCode == 53 || keyCode == 8)
                {
                    if (this.player.getAttackCooldown() != -1)
                    {
                        this.state = 9;
                        this.player.setPose((byte)0, 100);
                        this.player.setMoveInput(false, false);
                        if (this.sprites.getSpriteTypeId(this.player.getAttackCooldown()) == 33)
                        {
                            this.sprites.insertSprite((GameCore.screenWidth >> 1) + TileMap.getOffsetX(),
                                    (GameCore.screenHeight >> 1) + TileMap.getOffsetY(), (short)34, (byte)1, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
                            this.pendingAction = 1;
                        }
                        else
                        {
                            this.sprites.insertSprite((GameCore.screenWidth >> 1) + TileMap.getOffsetX(),
                                    GameCore.screenHeight - 50 + TileMap.getOffsetY(), (short)34, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
                            this.pendingAction = 2;
                        }
                    }
                    else if (this.player.getPose() == 0 || this.player.getPose() == 1 || this.player.getPose() == 13)
                    {
                        this.player.setPose((byte)5, 2);
                    }
                    else if (this.player.getPose() == 11)
                    {
                        this.player.setPose((byte)15, 3);
                    }
                }
                else if (keyCode == 49)
                {
                    // '1' and '3' start pose 2 facing left or right, from poses 0, 1, 11 or 13
                    // only.
                    if (this.player.getPose() == 0 || this.player.getPose() == 1 || this.player.getPose() == 11 || this.player.getPose() == 13)
                    {
                        this.player.setPose((byte)2, 4);
                        this.player.setMirrored(0, true);
                    }
                }
                else if (keyCode == 51)
                {
                    if (this.player.getPose() == 0 || this.player.getPose() == 1 || this.player.getPose() == 11 || this.player.getPose() == 13)
                    {
                        this.player.setPose((byte)2, 5);
                        this.player.setMirrored(0, false);
                    }
                }
                else if (keyCode != 50 && keyCode != 1)
                {
                    if (keyCode != 56 && keyCode != 6)
                    {
                        // '7' drills toward stance 0 and '9' toward stance 1. Holding that stance
                        // or -1, the new pose follows the current one: 0, 1, 8 give 8; 2, 3, 5, 6,
                        // 7, 16 give 7; 11, 12 give 12; 13, 14 give 14. Holding the opposite
                        // stance with a type 23 or 25 target, the drill reverses: stance -1, pose
                        // 16 and a jump.
                        if (keyCode == 55)
                        {
                            if (this.player.getStance() == 0 || this.player.getStance() == -1)
                            {
                                if (this.player.getPose() != 0 && this.player.getPose() != 1 && this.player.getPose() != 8)
                                {
                                    if (this.player.getPose() != 2 && this.player.getPose() != 3 && this.player.getPose() != 6 && this.player.getPose() != 5 && this.player.getPose() != 7 && this.player.getPose() != 16)
                                    {
                                        if (this.player.getPose() == 11 || this.player.getPose() == 12)
                                        {
                                            if (this.player.getPose() != 12)
                                            {
                                                this.player.setPose((byte)12, 10);
                                            }

                                            this.player.setStance((byte)0);
                                        }
                                        else if (this.player.getPose() == 13 || this.player.getPose() == 14)
                                        {
                                            if (this.player.getPose() != 14)
                                            {
                                                this.player.setPose((byte)14, 11);
                                            }

                                            this.player.setStance((byte)0);
                                        }
                                    }
                                    else
                                    {
                                        if (this.player.getPose() != 7)
                                        {
                                            this.player.setPose((byte)7, 9);
                                        }

                                        this.player.setStance((byte)0);
                                    }
                                }
                                else
                                {
                                    if (this.player.getPose() != 8)
                                    {
                                        this.player.setPose((byte)8, 8);
                                    }

                                    this.player.setStance((byte)0);
                                }
                            }
                            else if (this.player.getStance() == 1 && this.player.getTargetIndex() != -1 && (this.sprites.getSpriteTypeId(this.player.getTargetIndex()) == 23 || this.sprites.getSpriteTypeId(this.player.getTargetIndex()) == 25))
                            {
                                this.player.setStance((byte)-1);
                                this.player.setPose((byte)16, 12);
                                this.player.setJumping(true);
                            }
                        }
                        else if (keyCode == 57)
                        {
                            if (this.player.getStance() == 1 || this.player.getStance() == -1)
                            {
                                if (this.player.getPose() != 0 && this.player.getPose() != 1 && this.player.getPose() != 8)
                                {
                                    if (this.player.getPose() != 2 && this.player.getPose() != 3 && this.player.getPose() != 6 && this.player.getPose() != 5 && this.player.getPose() != 7 && this.player.getPose() != 16)
                                    {
                                        if (this.player.getPose() == 11 || this.player.getPose() == 12)
                                        {
                                            if (this.player.getPose() != 12)
                                            {
                                                this.player.setPose((byte)12, 15);
                                            }

                                            this.player.setStance((byte)1);
                                        }
                                        else if (this.player.getPose() == 13 || this.player.getPose() == 14)
                                        {
                                            if (this.player.getPose() != 14)
                                            {
                                                this.player.setPose((byte)14, 16);
                                            }

                                            this.player.setStance((byte)1);
                                        }
                                    }
                                    else
                                    {
                                        if (this.player.getPose() != 7)
                                        {
                                            this.player.setPose((byte)7, 14);
                                        }

                                        this.player.setStance((byte)1);
                                    }
                                }
                                else
                                {
                                    if (this.player.getPose() != 8)
                                    {
                                        this.player.setPose((byte)8, 13);
                                    }

                                    this.player.setStance((byte)1);
                                }
                            }
                            else if (this.player.getStance() == 0 && this.player.getTargetIndex() != -1 && (this.sprites.getSpriteTypeId(this.player.getTargetIndex()) == 23 || this.sprites.getSpriteTypeId(this.player.getTargetIndex()) == 25))
                            {
                                this.player.setStance((byte)-1);
                                this.player.setPose((byte)16, 17);
                                this.player.setJumping(true);
                            }
                        }
                    }
                    else if (this.player.getPose() == 0 || this.player.getPose() == 1 || this.player.getPose() == 13)
                    {
                        // Reached for '8' or DOWN: pose 11 from poses 0, 1 or 13.
                        this.player.setPose((byte)11, 7);
                    }
                }
                else if (this.player.getPose() == 0 || this.player.getPose() == 1 || this.player.getPose() == 11)
                {
                    // Reached for '2' or UP: pose 13 from poses 0, 1 or 11.
                    this.player.setPose((byte)13, 6);
                }
            }
            else
            {
                // Mirror of the left-key branch: turns right, walks from the standing poses, and
                // sets right walking input.
                if (this.player.getPose() != 0 && this.player.getPose() != 1 && this.player.getPose() != 11 && this.player.getPose() != 13)
                {
                    if (this.player.getPose() == 2 || this.player.getPose() == 3 || this.player.getPose() == 6 || this.player.getPose() == 5)
                    {
                        this.player.setMirrored(0, false);
                    }
                }
                else
                {
                    this.player.setMirrored(0, false);
                    this.player.setPose((byte)1, 1);
                }

                this.player.setMoveInput(false, true);
            }
        }
        else if (this.state == 11)
        {
            // Pause menu: UP and DOWN move the cursor with wrap-around; '5', FIRE or -6 confirms:
            // 0 opens the shop, 1 resumes, 2 opens help at its first page, 3 toggles music, 4
            // leaves through beginTransition(5). -7 resumes.
            if (keyCode != 50 && keyCode != 1)
            {
                if (keyCode != 56 && keyCode != 6)
                {
                    if (keyCode != 53 && keyCode != 8 && keyCode != -6)
                    {
                        if (keyCode == -7)
                        {
                            this.state = 16;
                        }
                    }
                    else if (this.menuIndex == 0)
                    {
                        this.state = 50;
                    }
                    else if (this.menuIndex == 1)
                    {
                        this.state = 16;
                    }
                    else if (this.menuIndex == 2)
                    {
                        this.state = 0;
                        MenuScreen.scrollY = 0;
                        MenuScreen.scrollStep = 0;
                    }
                    else if (this.menuIndex == 3)
                    {
                        GameCore.musicOn = !GameCore.musicOn;
                    }
                    else if (this.menuIndex == 4)
                    {
                        this.game.beginTransition((byte)5);
                    }
                }
                else
                {
                    ++this.menuIndex;
                    if (this.menuIndex > 4)
                    {
                        this.menuIndex = 0;
                        return;
                    }
                }
            }
            else
            {
                --this.menuIndex;
                if (this.menuIndex < 0)
                {
                    this.menuIndex = 4;
                    return;
                }
            }
        }
        else if (this.state == 0)
        {
            // Help pages: -7 returns to the pause menu and resets the help scroll; DOWN scrolls
            // one step while text remains below, UP scrolls back with a floor of 0, and
            // currentPage follows each step.
            if (keyCode == -7)
            {
                this.state = 11;
                MenuScreen.scrollY = 0;
                MenuScreen.scrollStep = 0;
                MenuScreen.currentPage = 1;
            }
            else if (keyCode != 56 && keyCode != 6)
            {
                if ((keyCode == 50 || keyCode == 1) && MenuScreen.scrollY > 0)
                {
                    MenuScreen.scrollY -= MenuScreen.scrollStep;
                    --MenuScreen.currentPage;
                    if (MenuScreen.scrollY < 0)
                    {
                        MenuScreen.scrollY = 0;
                    }
                }
            }
            else if (MenuScreen.scrollY + MenuScreen.scrollStep < MenuScreen.textHeight)
            {
                MenuScreen.scrollY += MenuScreen.scrollStep;
                ++MenuScreen.currentPage;
            }
        }
        else if (this.state == 17)
        {
            // Any key on the loss screen leaves through beginTransition(5).
            if (this.lost)
            {
                this.game.beginTransition((byte)5);
            }
        }
        else if (this.state == 9)
        {
            // State 9 with a sprite in reach: a type 33 hint advances 5 lines per press of '5',
            // FIRE or '0' and closes (hitState 2) at its end; paintSprites then returns to play.
            if (this.player.getAttackCooldown() != -1)
            {
                if (this.sprites.getSpriteTypeId(this.player.getAttackCooldown()) == 33)
                {
                    if (keyCode != 53 && keyCode != 8 && keyCode != 48)
                    {
                        return;
                    }

                    if (this.textLine + 5 < this.textHeight)
                    {
                        this.textLine += 5;
                        return;
                    }

                    this.hitState = 2;
                    this.player.setPose((byte)0, 100);
                    return;
                }

                // Lever prompt: LEFT selects yes (0), RIGHT no (1), and both are ignored once
                // hitState is 2. Confirming yes changes the frames of the lever and of the sprite
                // named by its sub-mode, saves the camera offsets and starts a transition whose
                // warp code is the lever's priority; confirming no returns to play at once.
                if (keyCode != 52 && keyCode != 2)
                {
                    if (keyCode != 54 && keyCode != 5)
                    {
                        if (keyCode != 53 && keyCode != 8)
                        {
                            return;
                        }

                        if (this.hitState == 0)
                        {
                            System.out.println("=== j = " + this.player.getAttackCooldown() + "  i = " + this.sprites.getSubMode(this.player.getAttackCooldown()));
                            this.sprites.setFrame(this.sprites.getSubMode(this.player.getAttackCooldown()), 1, 0);
                            this.lastTileX = TileMap.getOffsetX();
                            this.lastTileY = TileMap.getOffsetY();
                            System.out.println(this.lastTileX / 16 + "-------" + this.lastTileY / 16);
                            this.startTransition(this.sprites.getPriority(this.player.getAttackCooldown()),
                                    this.player.isMirrored(0), (byte)0, (byte)0, false);
                            this.sprites.setFrame(this.player.getAttackCooldown(), 5, 0);
                            this.hitState = 2;
                            return;
                        }

                        if (this.hitState == 1)
                        {
                            this.state = 16;
                            this.hitState = 0;
                            this.pendingAction = 0;
                            this.player.setPose((byte)0, 100);
                            return;
                        }
                    }
                    else if (this.hitState != 2)
                    {
                        this.hitState = 1;
                        return;
                    }
                }
                else if (this.hitState != 2)
                {
                    this.hitState = 0;
                    return;
                }
            }
            else
            {
                if (this.dialogMode != 1)
                {
                    return;
                }

                if (keyCode != 53 && keyCode != 8)
                {
                    return;
                }

                if (this.scrollOffset < this.scrollMax - 2)
                {
                    this.scrollOffset += 2;
                    return;
                }

                if (this.dialogIndex < this.dialogMax)
                {
                    ++this.dialogIndex;
                    this.scrollOffset = 0;
                    return;
                }

                this.state = 16;
                this.hitState = 0;
                this.pendingAction = 0;
                this.dialogIndex = 0;
                this.scrollOffset = 0;
                this.player.setPose((byte)0, 100);
                return;
            }
        }
        else if (this.state == 50)
        {
            // Shop keys are handled separately.
            this.handleOptionKey(keyCode);
        }

    }

    /**
     * Handles releases in play: letting go of LEFT or RIGHT drops pose 1 back to 0 and clears that
     * direction while keeping the other one held; releasing '7' or '9' in the matching stance
     * calls reverseAnimPhase.
     */
    public final void handleKeyRelease(int keyCode)
    {
        if (this.state == 16)
        {
            if (keyCode != 52 && keyCode != 2)
            {
                if (keyCode != 54 && keyCode != 5)
                {
                    if (keyCode == 55)
                    {
                        if (this.player.getStance() == 0)
                        {
                            this.player.reverseAnimPhase();
                        }
                    }
                    else if (keyCode == 57 && this.player.getStance() == 1)
                    {
                        this.player.reverseAnimPhase();
                    }
                }
                else
                {
                    if (this.player.getPose() == 1)
                    {
                        this.player.setPose((byte)0, 19);
                    }

                    this.player.setMoveInput(this.player.isMovingLeft(), false);
                }
            }
            else
            {
                if (this.player.getPose() == 1)
                {
                    this.player.setPose((byte)0, 18);
                }

                this.player.setMoveInput(false, this.player.isMovingRight());
            }
        }

    }

    /**
     * Draws and drives the state 9 overlays: marker and effect sprites keep animating while the
     * world is frozen, then the active prompt is drawn and its timers run. Other states draw
     * nothing here.
     */
    public final void paintSprites(Graphics var1)
    {
        if (this.state == 9)
        {
            // Types 34 and 41, and type 36 except type id 1, animate here because paintWorld skips
            // every update in state 9.
            for (int var2 = 0; var2 < this.sprites.getCapacity(); ++var2)
            {
                if (this.sprites.getSpriteTypeId(var2) == 34 || this.sprites.getSpriteTypeId(var2) == 36 && this.sprites.getTypeId(var2) != 1
                        || this.sprites.getSpriteTypeId(var2) == 41)
                {
                    if (!this.sprites.isFree(var2))
                    {
                        this.sprites.advanceFrame(var2);
                        this.sprites.updateVisibility(var2);
                        this.sprites.onFrame(var2);
                        this.sprites.drawSprite(var1, var2);
                    }
                }
            }

            // After 100 frames the screen closes with code -1, moving the camera back; once that
            // transition has finished, play resumes.
            if (this.warping)
            {
                ++this.timer;
                if (this.timer == 100)
                {
                    this.startTransition((byte)-1, this.player.isMirrored(0), (byte)0, (byte)0, false);
                }

                if (this.timer > 100 && !this.transitioning)
                {
                    this.timer = 0;
                    this.warping = false;
                    this.state = 16;
                }
            }
            else if (this.dialogMode < 0)
            {
                switch (this.pendingAction)
                {
                    case 1:
                        if (this.timer < 5)
                        {
                            ++this.timer;
                        }

                        // The hint box appears from the fourth frame on; timer stops counting at
                        // 5.
                        if (this.timer > 3)
                        {
                            var1.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                            // The sprite's layer picks the text, layer 1 giving dialogTexts[0].
                            // The 110 by 125 px box holds five 25-px lines and is shifted up by
                            // textLine lines.
                            String var4 = this.dialogTexts[this.sprites.getLayer(this.player.getAttackCooldown()) - 1];
                            var1.setClip((GameCore.screenWidth >> 1) - 55,
                                    (GameCore.screenHeight >> 1) - 66, 110, 125);
                            this.textHeight = GameCore.drawWrappedText(var1, var4, 110,
                                    (GameCore.screenWidth >> 1) - 55,
                                    (GameCore.screenHeight >> 1) - 66 - this.textLine * 25, 25, 16777215, 0, true);
                        }

                        // hitState 2 from handleKey closes the hint and clears its counters.
                        if (this.hitState == 2)
                        {
                            this.state = 16;
                            this.textLine = 0;
                            this.textHeight = 0;
                            this.hitState = 0;
                            this.timer = 0;
                            this.pendingAction = 0;
                        }
                        break;
                    case 2:
                        // Draws the prompt with the current choice in red until it is confirmed.
                        if (this.hitState != 2)
                        {
                            var1.setColor(0);
                            var1.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                            var1.drawString("开启电梯",
                                    GameCore.screenWidth >> 1, GameCore.screenHeight - 80, 17);
                            var1.drawString("是",
                                    (GameCore.screenWidth >> 1) - 30, GameCore.screenHeight - 55, 17);
                            var1.drawString("否",
                                    (GameCore.screenWidth >> 1) + 30, GameCore.screenHeight - 55, 17);
                            var1.setColor(16711680);
                            if (this.hitState == 0)
                            {
                                var1.drawString("是",
                                        (GameCore.screenWidth >> 1) - 30, GameCore.screenHeight - 55, 17);
                            }
                            else if (this.hitState == 1)
                            {
                                var1.drawString("否",
                                        (GameCore.screenWidth >> 1) + 30, GameCore.screenHeight - 55, 17);
                            }
                        }
                        else
                        {
                            // After a yes, waits 100 frames while the transition started by
                            // handleKey shows its warp target, then starts a -1 transition to put
                            // the camera back; once that has finished, play resumes and the saved
                            // offsets are cleared.
                            ++this.timer;
                            if (this.timer == 100)
                            {
                                this.startTransition((byte)-1, this.player.isMirrored(0), (byte)0, (byte)0, false);
                            }

                            if (this.timer > 100 && !this.transitioning)
                            {
                                this.state = 16;
                                this.hitState = 0;
                                this.timer = 0;
                                this.lastTileX = 0;
                                this.lastTileY = 0;
                                this.pendingAction = 0;
                            }
                        }
                }
            }
            else if (this.dialogMode == 1)
            {
                // On the first frame inserts a marker near the bottom of the screen once.
                if (this.hitState == 0)
                {
                    this.sprites.insertSprite((GameCore.screenWidth >> 1) + TileMap.getOffsetX(),
                            GameCore.screenHeight - 50 + TileMap.getOffsetY(), (short)34, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
                    this.hitState = 1;
                }

                // Two 25-px lines fit the 145 by 50 box; scrollMax receives the line count that
                // handleKey scrolls against.
                var1.setClip((GameCore.screenWidth >> 1) - 72, GameCore.screenHeight - 80, 145, 50);
                this.scrollMax = GameCore.drawWrappedText(var1, this.dialogLines[this.dialogIndex], 145,
                        (GameCore.screenWidth >> 1) - 72, GameCore.screenHeight - 80 - this.scrollOffset * 25, 25, 16777215, 0, true);
                // Even lines draw the portrait at the left of the box from the sheet's second
                // 32-px column; odd lines at the right from its first column.
                if (this.dialogIndex % 2 == 0)
                {
                    var1.setClip((GameCore.screenWidth >> 1) - 72, GameCore.screenHeight - 132, 32, 32);
                    var1.drawImage(this.images[16], (GameCore.screenWidth >> 1) - 72 - 32,
                            GameCore.screenHeight - 132 - this.dialogOffsetY, 0);
                }
                else
                {
                    var1.setClip((GameCore.screenWidth >> 1) + 72 - 32, GameCore.screenHeight - 132, 32, 32);
                    var1.drawImage(this.images[16], (GameCore.screenWidth >> 1) + 72 - 32 - this.dialogOffsetX,
                            GameCore.screenHeight - 132 - this.dialogOffsetY, 0);
                }

                // dialogOffsetY becomes 32 when dialogFrame % 5 is 0 and 0 on the next frame, so
                // the portrait's second row shows one frame in five, starting on the following
                // frame.
                if (this.dialogFrame % 5 == 0)
                {
                    this.dialogOffsetY = 32;
                }
                else if (this.dialogFrame % 5 == 1)
                {
                    this.dialogOffsetY = 0;
                }

                ++this.dialogFrame;
            }
        }

    }

    /**
     * Updates the level outside state 9 and then draws it. Sprites tagged for another area stay
     * idle except type 41; sprites on screen update; off screen only certain types, wave enemies
     * and some modes keep running. Drawing covers visible sprites of the active area, then the
     * player and the effects pool.
     */
    private void paintWorld(Graphics var1)
    {
        int var2;
        if (this.state != 9)
        {
            this.updateWave();
            this.player.advanceFrame(0);
            this.player.updateVisibility(0);
            this.player.onFrame(0);

            for (var2 = 0; var2 < this.sprites.getCapacity(); ++var2)
            {
                if (!this.sprites.isFree(var2))
                {
                    // A tag neither 0 nor lastObjectId marks another area. Type 41 is the
                    // exception: type id 1 always updates, other type 41 sprites only in the
                    // active area.
                    if (this.sprites.getCooldown(var2) != this.lastObjectId && this.sprites.getCooldown(var2) != 0
                            || this.sprites.getSpriteTypeId(var2) == 41)
                    {
                        if (this.sprites.getSpriteTypeId(var2) == 41)
                        {
                            if (this.sprites.getTypeId(var2) == 1)
                            {
                                this.sprites.advanceFrame(var2);
                                this.sprites.updateVisibility(var2);
                                this.sprites.onFrame(var2);
                            }
                            else if (this.sprites.getCooldown(var2) == this.lastObjectId || this.sprites.getCooldown(var2) == 0)
                            {
                                this.sprites.advanceFrame(var2);
                                this.sprites.updateVisibility(var2);
                                this.sprites.onFrame(var2);
                            }
                        }
                    }
                    else if (GameCore.isOnScreen(this.sprites, var2))
                    {
                        this.sprites.advanceFrame(var2);
                        this.sprites.updateVisibility(var2);
                        this.sprites.onFrame(var2);
                    }
                    else if (!GameCore.isOnScreen(this.sprites, var2))
                    {
                        // These types keep updating off screen; 12, 19, 39 and 40 among them are
                        // the conversation sprites of setDialogLines.
                        if (this.sprites.getSpriteTypeId(var2) != 36 && this.sprites.getSpriteTypeId(var2) != 28
                                && this.sprites.getSpriteTypeId(var2) != 25 && this.sprites.getSpriteTypeId(var2) != 29
                                && this.sprites.getSpriteTypeId(var2) != 42 && this.sprites.getSpriteTypeId(var2) != 35
                                && this.sprites.getSpriteTypeId(var2) != 38 && this.sprites.getSpriteTypeId(var2) != 12
                                && this.sprites.getSpriteTypeId(var2) != 19 && this.sprites.getSpriteTypeId(var2) != 39
                                && this.sprites.getSpriteTypeId(var2) != 40)
                        {
                            // Other types update off screen only as wave enemies, as types 10, 11
                            // and 13 to 18 in mode 2, or as type 26; type 37 in mode 1 is freed
                            // when it leaves the screen, and the rest freeze until they are back
                            // in view.
                            if (this.waveMode == 1 && this.sprites.getSpriteTypeId(var2) == this.waveType)
                            {
                                this.sprites.advanceFrame(var2);
                                this.sprites.updateVisibility(var2);
                                this.sprites.onFrame(var2);
                            }
                            else if (this.sprites.getSpriteTypeId(var2) == 37 && this.sprites.getMode(var2) == 1)
                            {
                                this.sprites.setFree(var2, true);
                            }
                            else if ((this.sprites.getSpriteTypeId(var2) == 10 ||
                                    this.sprites.getSpriteTypeId(var2) == 11 ||
                                    this.sprites.getSpriteTypeId(var2) == 13 ||
                                    this.sprites.getSpriteTypeId(var2) == 14 ||
                                    this.sprites.getSpriteTypeId(var2) == 15 ||
                                    this.sprites.getSpriteTypeId(var2) == 16 ||
                                    this.sprites.getSpriteTypeId(var2) == 17 ||
                                    this.sprites.getSpriteTypeId(var2) == 18
                            ) && this.sprites.getMode(var2) == 2)
                            {
                                this.sprites.advanceFrame(var2);
                                this.sprites.updateVisibility(var2);
                                this.sprites.onFrame(var2);
                            }
                            else if (this.sprites.getSpriteTypeId(var2) == 26)
                            {
                                this.sprites.advanceFrame(var2);
                                this.sprites.updateVisibility(var2);
                                this.sprites.onFrame(var2);
                            }
                        }
                        else
                        {
                            this.sprites.advanceFrame(var2);
                            this.sprites.updateVisibility(var2);
                            this.sprites.onFrame(var2);
                        }
                    }
                }
            }

            // The camera follows after every sprite has moved, and TileMap.scroll applies the step
            // chosen there.
            this.updateCamera();
            TileMap.scroll();
        }

        // Draw order: tiles, map object pool, active sprites with their attached parts, player,
        // effects.
        TileMap.paint(var1);
        this.mapLayer.paintAll(var1);

        for (var2 = 0; var2 < this.sprites.getCapacity(); ++var2)
        {
            if (!this.sprites.isFree(var2))
            {
                // A sprite is drawn only when in the active area, on screen and visible; mode 1
                // also paints its attached sprites.
                if ((this.sprites.getCooldown(var2) == this.lastObjectId || this.sprites.getCooldown(var2) == 0)
                        && GameCore.isOnScreen(this.sprites, var2) && this.sprites.isVisible(var2))
                {
                    this.sprites.updateFrame(var2);
                    this.sprites.drawSprite(var1, var2);
                    if (this.sprites.getMode(var2) == 1)
                    {
                        this.sprites.paintAttached(var2, var1);
                    }

                    this.sprites.paintEffects(var1, var2);
                    this.sprites.paintOverlay(var1, var2);
                    this.sprites.paintForeground(var1, var2);
                }
                else if (this.sprites.getSpriteTypeId(var2) == 41 && this.sprites.getTypeId(var2) == 0)
                {
                    // Type 41 with type id 0 is drawn even outside those conditions.
                    this.sprites.drawSprite(var1, var2);
                }
            }
        }

        this.fadeDone = false;
        if (this.player.isVisible(0))
        {
            this.player.drawSprite(var1, 0);
        }

        this.effects.paintAll(var1);
    }

    /**
     * Draws text wrapped to a w by h box, scrolled by textScroll 25-px lines, and works out the
     * paging used by handleOptionKey; with more than one page it also shows page / pages and
     * blinking arrows for each direction still open. Example: 7 lines in a 50-px box give 2 lines
     * per page and 4 pages.
     */
    public final void paintScrollText(Graphics var1, String var2, int var3, int var4, int var5, int var6, Image var7, Image var8)
    {
        var1.setClip(var3, var4, var5, var6);
        // Counts are narrowed to byte, so they hold only up to 127.
        this.textLength = (byte)GameCore.drawWrappedText(var1, var2, var5, var3, var4 - this.textScroll * 25, 25, 0, 0, false);
        this.linesPerPage = (byte)(var6 / 25);
        this.pageCount = (byte)(this.textLength / this.linesPerPage);
        this.pageCount += this.textLength % this.linesPerPage != 0 ? 1 : 0;
        if (this.pageCount > 1)
        {
            var1.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            var1.drawString(this.pageNumber + " / " + this.pageCount,
                    GameCore.screenWidth >> 1, GameCore.screenHeight - 25, 17);
            var1.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            // The left arrow shows once scrolled past the first page, the right arrow (anchored by
            // its right edge) while lines remain below; both shift by 1 px on alternate frames.
            if (this.textScroll > 0)
            {
                var1.drawImage(var7, 5 + this.blinkTick % 2, var4 + var6, 0);
            }

            if (this.textScroll + this.linesPerPage < this.textLength)
            {
                var1.drawImage(var8, GameCore.screenWidth - 5 + this.blinkTick % 2,
                        var4 + var6, 24);
            }

            ++this.blinkTick;
        }

    }

    /**
     * Flashes the whole screen black and white on alternate frames for 5 frames, then ends and
     * calls game.startShake; the '*' item key starts it.
     */
    public final void paintFade(Graphics var1)
    {
        if (this.fading)
        {
            var1.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            if (this.fadeTick % 2 == 0)
            {
                var1.setColor(0);
            }
            else if (this.fadeTick % 2 == 1)
            {
                var1.setColor(16777215);
            }

            var1.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            ++this.fadeTick;
            if (this.fadeTick > 4)
            {
                this.fadeTick = 0;
                this.fadeDone = true;
                this.fading = false;
                this.game.startShake();
            }
        }

    }

    /**
     * Draws shop state 50 by menuPage. Page 0 shows three items 25 px apart with icon, label and
     * cursor, the refusal text, and the selected item's description from
     * SaveMenu.getItemText(cursor + 1) in a paged box. Page 1 shows item 0's text, and page 3 the
     * SaveMenu purchase screens and their reward.
     */
    public final void paintOptions(Graphics var1)
    {
        var1.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        MenuScreen.drawScrollingBackground(var1, this.images[12]);
        switch (this.menuPage)
        {
            case 0:
            {
                // Four nested rectangles in three colours make a framed panel; the lower panel
                // repeats it with a height of screenHeight - 134.
                var1.setColor(10487575);
                var1.drawRect(0, 0, GameCore.screenWidth - 1, 78);
                var1.drawRect(3, 3, GameCore.screenWidth - 7, 72);
                var1.setColor(16777215);
                var1.drawRect(1, 1, GameCore.screenWidth - 3, 76);
                var1.setColor(16685418);
                var1.drawRect(2, 2, GameCore.screenWidth - 5, 74);

                for (int var2 = 0; var2 < 3; ++var2)
                {
                    var1.drawImage(this.menuImages[var2], 50, 2 + var2 * 25, 0);
                    var1.drawImage(this.menuImages[var2 + 5], 80, 2 + var2 * 25 + 5, 0);
                    if (this.menuCursor == var2)
                    {
                        var1.drawImage(this.menuImages[4], 20, 2 + var2 * 25 + 2, 0);
                    }
                }

                var1.drawImage(this.menuImages[9], 4, 4, 0);
                if (this.noBuyFlash)
                {
                    GameCore.drawOutlinedString(var1, "不需要购买",
                            GameCore.screenWidth >> 1, 79, 16777215, 0, 17);
                    ++this.noBuyTimer;
                    if (this.noBuyTimer > 20)
                    {
                        this.noBuyTimer = 0;
                        this.noBuyFlash = false;
                    }
                }

                int var9 = GameCore.screenHeight - 79 - 55;
                var1.setColor(10487575);
                var1.drawRect(0, 104, GameCore.screenWidth - 1, var9 - 1);
                var1.drawRect(3, 107, GameCore.screenWidth - 7, var9 - 7);
                var1.setColor(16777215);
                var1.drawRect(1, 105, GameCore.screenWidth - 3, var9 - 3);
                var1.setColor(16685418);
                var1.drawRect(2, 106, GameCore.screenWidth - 5, var9 - 5);
                var1.drawImage(this.menuImages[10], 4, 108, 0);
                String var10 = "";
                switch (this.menuCursor)
                {
                    case 0:
                        var10 = SaveMenu.getItemText(1);
                        break;
                    case 1:
                        var10 = SaveMenu.getItemText(2);
                        break;
                    case 2:
                        var10 = SaveMenu.getItemText(3);
                }

                this.paintScrollText(var1, var10, 10, 124, GameCore.screenWidth - 20, 50, this.menuImages[12], this.menuImages[13]);
                var1.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                if (GameCore.softKeysSwapped)
                {
                    GameCore.drawOutlinedString(var1, "返回", GameCore.screenWidth - 25,
                            GameCore.screenHeight - 25, 16777215, 0, 17);
                    GameCore.drawOutlinedString(var1, "确定", 25,
                            GameCore.screenHeight - 25, 16777215, 0, 17);
                }
                else
                {
                    GameCore.drawOutlinedString(var1, "返回", 25,
                            GameCore.screenHeight - 25, 16777215, 0, 17);
                    GameCore.drawOutlinedString(var1, "确定", GameCore.screenWidth - 25,
                            GameCore.screenHeight - 25, 16777215, 0, 17);
                }
                break;
            }
            case 1:
                this.paintScrollText(var1, SaveMenu.getItemText(0), 10, 40, GameCore.screenWidth - 20, 125, this.menuImages[12], this.menuImages[13]);
                var1.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                if (GameCore.softKeysSwapped)
                {
                    GameCore.drawOutlinedString(var1, "返回", GameCore.screenWidth - 25,
                            GameCore.screenHeight - 25, 16777215, 0, 17);
                    GameCore.drawOutlinedString(var1, "确定", 25,
                            GameCore.screenHeight - 25, 16777215, 0, 17);
                }
                else
                {
                    GameCore.drawOutlinedString(var1, "返回", 25,
                            GameCore.screenHeight - 25, 16777215, 0, 17);
                    GameCore.drawOutlinedString(var1, "确定", GameCore.screenWidth - 25,
                            GameCore.screenHeight - 25, 16777215, 0, 17);
                }
                break;
            case 3:
                SaveMenu.paint(var1);
                // On the frame SaveMenu reports payment, the status becomes finished so the reward
                // is given once: item 0 sets saveData[0], the gate checked by paintWin and
                // startTransition; item 1 restores hp to 10; item 2 stores the '*' key item; item
                // 3 fills all 3 energy tanks. The lasting rewards are saved.
                if (SaveMenu.status == SaveMenu.statusPaid)
                {
                    SaveMenu.status = SaveMenu.statusFinished;
                    if (SaveMenu.itemIndex == 0)
                    {
                        GameCore.saveData[0] = 1;
                        GameCore.saveGame(GameCore.saveData);
                    }
                    else if (SaveMenu.itemIndex == 1)
                    {
                        GameCore.hp = 10;
                    }
                    else if (SaveMenu.itemIndex == 2)
                    {
                        GameCore.saveData[2] = 1;
                        GameCore.saveGame(GameCore.saveData);
                    }
                    else if (SaveMenu.itemIndex == 3)
                    {
                        GameCore.energyTanks = 3;
                        GameCore.saveData[3] = (byte)GameCore.energyTanks;
                        GameCore.saveGame(GameCore.saveData);
                    }
                }
        }

    }

    /**
     * Keys for state 50. On page 3 they follow SaveMenu's status: at the intro -6 moves to the
     * notice and -7 leaves; at the question -6 confirms and -7 cancels and leaves; once finished
     * -6 leaves. Leaving goes to page 0 when SaveMenu.mode is 0, otherwise to the title, or to
     * play after a finished purchase.
     */
    public final void handleOptionKey(int keyCode)
    {
        if (this.menuPage == 3)
        {
            if (SaveMenu.status == SaveMenu.statusIntro)
            {
                if (keyCode == -6)
                {
                    SaveMenu.status = SaveMenu.statusNotice;
                }
                else if (keyCode == -7)
                {
                    if (SaveMenu.mode == 0)
                    {
                        this.menuPage = 0;
                    }
                    else
                    {
                        this.game.beginTransition((byte)5);
                    }
                }
            }
            else if (SaveMenu.status == SaveMenu.statusAsk)
            {
                if (keyCode == -6)
                {
                    SaveMenu.confirm();
                }
                else if (keyCode == -7)
                {
                    SaveMenu.cancel();
                    if (SaveMenu.mode == 0)
                    {
                        this.menuPage = 0;
                    }
                    else
                    {
                        this.game.beginTransition((byte)5);
                    }
                }
            }
            else if (SaveMenu.status == SaveMenu.statusFinished)
            {
                if (keyCode == -6)
                {
                    if (SaveMenu.mode == 0)
                    {
                        this.menuPage = 0;
                    }
                    else
                    {
                        this.state = 16;
                    }
                }

            }
        }
        else
        {
            if (keyCode == -6)
            {
                // Confirm requests the item under the cursor unless it is already at its limit,
                // which flashes the refusal instead: cursor 0 needs hp below 10, cursor 1 an empty
                // item slot, cursor 2 fewer than 3 tanks. Cursor 4, set by the purchase gate,
                // requests item 0 in mode 1.
                switch (this.menuCursor)
                {
                    case 0:
                        if (GameCore.hp == 10)
                        {
                            this.noBuyTimer = 0;
                            this.noBuyFlash = true;
                            return;
                        }

                        SaveMenu.startPurchase(1, 0);
                        this.menuPage = 3;
                        break;
                    case 1:
                        if (GameCore.saveData[2] == 1)
                        {
                            this.noBuyTimer = 0;
                            this.noBuyFlash = true;
                            return;
                        }

                        SaveMenu.startPurchase(2, 0);
                        this.menuPage = 3;
                        break;
                    case 2:
                        if (GameCore.energyTanks == 3)
                        {
                            this.noBuyTimer = 0;
                            this.noBuyFlash = true;
                            return;
                        }

                        SaveMenu.startPurchase(3, 0);
                        this.menuPage = 3;
                        break;
                    case 4:
                        SaveMenu.startPurchase(0, 1);
                        this.menuPage = 3;
                }
            }
            else if (keyCode == -7)
            {
                // -7 on page 0 resumes play and on page 1 returns to the title; both reset the
                // cursor and paging.
                if (this.menuPage == 0)
                {
                    this.state = 16;
                    this.menuCursor = 0;
                    this.textLength = 0;
                    this.linesPerPage = 0;
                    this.pageNumber = 1;
                    this.textScroll = 0;
                }
                else if (this.menuPage == 1)
                {
                    this.game.beginTransition((byte)5);
                    this.menuCursor = 0;
                    this.textLength = 0;
                    this.linesPerPage = 0;
                    this.pageNumber = 1;
                    this.textScroll = 0;
                }
            }
            else if (keyCode != 50 && keyCode != 1)
            {
                if (keyCode != 56 && keyCode != 6)
                {
                    // LEFT pages back, wrapping from the first page to the last; RIGHT pages
                    // forward, wrapping to the first. Wrapping back with 7 lines at 2 per page
                    // sets textScroll 6 and page 4; with 6 lines it sets 6 then 4, since a scroll
                    // of 6 would show nothing, and page 3.
                    if (keyCode == 52 || keyCode == 2)
                    {
                        if (this.textScroll > 0)
                        {
                            this.textScroll -= this.linesPerPage;
                            --this.pageNumber;
                            if (this.textScroll < 0)
                            {
                                this.textScroll = 0;
                                this.pageNumber = 0;
                                return;
                            }
                        }
                        else if (this.textScroll == 0)
                        {
                            this.textScroll = (byte)(this.textLength / this.linesPerPage * this.linesPerPage);
                            this.pageNumber = this.pageCount;
                            if (this.textLength % this.linesPerPage == 0)
                            {
                                this.textScroll -= this.linesPerPage;
                                return;
                            }
                        }
                    }
                    else if (keyCode == 54 || keyCode == 5)
                    {
                        if (this.textScroll + this.linesPerPage < this.textLength)
                        {
                            this.textScroll += this.linesPerPage;
                            ++this.pageNumber;
                            return;
                        }

                        this.textScroll = 0;
                        this.pageNumber = 1;
                    }

                }
                else
                {
                    // DOWN and UP move the cursor among the three items with wrap-around and
                    // restart the paging.
                    ++this.menuCursor;
                    if (this.menuCursor > 2)
                    {
                        this.menuCursor = 0;
                    }

                    this.textLength = 0;
                    this.linesPerPage = 0;
                    this.pageNumber = 1;
                    this.textScroll = 0;
                }
            }
            else
            {
                --this.menuCursor;
                if (this.menuCursor < 0)
                {
                    this.menuCursor = 2;
                }

                this.textLength = 0;
                this.linesPerPage = 0;
                this.pageNumber = 1;
                this.textScroll = 0;
            }
        }

    }

    /**
     * Number of strings entries that paint has decoded so far, one per frame.
     */
    private int stringsDecoded = 0;
    /**
     * Frame budget in ms for the splash loop.
     */
    private int threadDelay;
    /**
     * Counted ms after which run ends the splash.
     */
    private long runLimit;
    /**
     * Counted splash time; grows by threadDelay per shown frame, so it ends at exactly 2048 after
     * 32 frames.
     */
    private static long elapsed;
    private static MIDlet midlet;
    /**
     * Image decoded from the decrypted data and drawn centred by paint.
     */
    private Image logo;
    /**
     * Required first byte of the encrypted data.
     */
    private byte cipherHeader = 2;
    /**
     * RC4 permutation, keyed by initRc4 and advanced by crypt; rc4I and rc4J carry the two stream
     * indexes between calls.
     */
    private final byte[] rc4State = new byte[256];
    private int rc4I;
    private int rc4J;
    /**
     * SHA-1 chaining words h0 to h4.
     */
    private int sha1A;
    private int sha1B;
    private int sha1C;
    private int sha1D;
    private int sha1E;
    /**
     * Bits already compressed into the hash.
     */
    private long sha1Count;
    /**
     * Bytes waiting in sha1Buffer for a full 64-byte block.
     */
    private int sha1Pending;
    /**
     * Block buffer and 80-word schedule; finishHash drops both, so initSha1 must run before
     * hashing again.
     */
    private byte[] sha1Buffer;
    private int[] sha1Words;
    /**
     * 0 during the splash; run raises it to 1 when the splash ends, which unlocks currentTime,
     * getResource and currentDisplayable and stops paint from drawing.
     */
    private static int licenseLevel;
    /**
     * Stored values compared by the checkField methods against hashString of a strings entry minus
     * elapsed.
     */
    private static int checkValue0;
    private static long checkValue1;
    private static int checkValue2;
    private static long checkValue3;
    private static int checkValue4;
    private static long checkValue5;
    private static int checkValue6;
    private static long checkValue7;
    private static int checkValue8;
    private static long checkValue9;
    private static int checkValue10;
    private static long checkValue11;
    private static int checkValue12;
    private static long checkValue13;
    private static int checkValue14;
    private static long checkValue15;
    private static int checkValue16;
    private static long checkValue17;
    private static int checkValue18;
    private static long checkValue19;

    /**
     * Encrypted data read by the static initializer, replaced by its decrypted form in loadImages
     * and then dropped.
     */
    private static byte[] packedData;
    /**
     * 20 entries, filled in loadImages with the decimal text of the first 20 big-endian ints of
     * the decrypted data, then decoded one per frame by paint.
     */
    private static String[] strings;

    /**
     * Splash constructor: sets a 64 ms frame budget and a 2048 ms counted limit, decrypts the
     * splash image and makes this canvas current. startThread must be called for run to count
     * frames and start the midlet; flag is not read.
     */
    public GameCanvas(MIDlet dlet, int flag)
    {
        threadDelay = 64;
        runLimit = 2048L;
        elapsed = 0L;
        midlet = dlet;
        loadImages();
        Display.getDisplay(midlet).setCurrent(this);
    }

    /**
     * Splash loop: while this canvas is shown, each pass repaints synchronously and sleeps out the
     * rest of the 64 ms budget. elapsed grows by 64 per shown frame whether or not it slept, so
     * the splash lasts 32 frames rather than 2048 ms of wall time. Afterwards licenseLevel rises
     * and the midlet's initApp and resumeApp run; any exception there ends the thread quietly.
     */
    public void run()
    {
        while (elapsed < runLimit)
        {
            if (isShown())
            {
                long var3 = System.currentTimeMillis();
                tick();
                // serviceRepaints blocks until paint has run, so one frame is drawn per pass.
                repaint();
                serviceRepaints();
                int var2 = (int)(System.currentTimeMillis() - var3);
                if (var2 < threadDelay)
                {
                    try
                    {
                        Thread.sleep(threadDelay - var2);
                    }
                    catch (Exception var5)
                    {
                    }

                    elapsed += threadDelay;
                }
                else
                {
                    elapsed += threadDelay;
                }
            }
        }

        // Raised before runLicenseCheck, so the gated methods return real values from the moment
        // the midlet starts.
        incrementLicense();

        try
        {
            runLicenseCheck();
        }
        catch (Exception var6)
        {
            return;
        }

    }

    /**
     * Runs the splash loop on a new thread.
     */
    public void startThread()
    {
        new Thread(this).start();
    }

    /**
     * Standard RC4 key schedule over the key bytes, repeated when the key is shorter than 256;
     * here the key is a 20-byte SHA-1 digest. Both stream indexes start at 0.
     */
    private void initRc4(byte[] par1ArrayOfByte)
    {
        for (int var2 = 0; var2 < 256; ++var2)
        {
            rc4State[var2] = (byte)var2;
        }

        int var3 = 0;

        for (int var5 = 0; var5 < 256; ++var5)
        {
            // Summing signed bytes and masking with 255 gives the same index as unsigned
            // arithmetic mod 256: with var3 10, state byte -1 (255) and key byte 5, 10 - 1 + 5 =
            // 14 equals 270 mod 256.
            var3 = var3 + rc4State[var5] + par1ArrayOfByte[var5 % par1ArrayOfByte.length] & 255;
            byte var4 = rc4State[var5];
            rc4State[var5] = rc4State[var3];
            rc4State[var3] = var4;
        }

        rc4I = 0;
        rc4J = 0;
    }

    /**
     * Hashes the platform-default bytes of a string from last to first: starting at 147, each step
     * multiplies by 147 and XORs the signed byte, with int overflow wrapping. For "A" (65): 147 *
     * 147 = 21609, XOR 65 gives 21544.
     */
    private static final int hashString(String arg0) {
        byte[] raw = arg0.getBytes();
        int hashValue = 147;

        try {
            int loopIndex = raw.length;
            while (loopIndex > 0) {
                hashValue *= 147;
                hashValue ^= raw[--loopIndex];
            }
        } catch (Exception e) {
        }

        return hashValue;
    }

    /**
     * Clock that reads 0 until the splash has ended.
     */
    public static long currentTime()
    {
        return licenseLevel >= 1 ? System.currentTimeMillis() : 0L;
    }

    /**
     * Resource lookup that returns null until the splash has ended. With a class it uses that
     * class's lookup; without one, a leading '/' is added so the name is absolute for the String
     * class's lookup.
     */
    public static InputStream getResource(Class arg0, String arg1)
    {
        if (licenseLevel >= 1)
        {
            if (arg0 != null)
            {
                return arg0.getResourceAsStream(arg1);
            }
            else
            {
                if (!arg1.startsWith("/"))
                {
                    arg1 = "/" + arg1;
                }

                return "".getClass().getResourceAsStream(arg1);
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Reverses a per-character transform: each char code minus 1 is XORed with its position. For
     * code 100 at position 3: 99 XOR 3 = 96.
     */
    private String decodeString(String arg0)
    {
        char[] var2 = new char[arg0.length()];
        arg0.getChars(0, arg0.length(), var2, 0);
        int var1 = 0;

        for (int var3 = 0; var3 < var2.length; ++var3)
        {
            var2[var3] = (char)(var2[var3] - 1 ^ var1++);
        }

        return new String(var2);
    }

    /**
     * RC4 keystream: XORs len bytes from the source at its offset into the destination at its
     * offset, continuing from the indexes saved by the previous call, so a buffer split across
     * calls decrypts the same as in one call.
     */
    private void crypt(byte[] par1ArrayOfByte, int par2, byte[] par3ArrayOfByte, int par4, int par5)
    {
        int var6 = rc4I;
        int var7 = rc4J;

        for (int var8 = 0; var8 < par5; ++var8)
        {
            var6 = var6 + 1 & 255;
            var7 = var7 + rc4State[var6] & 255;
            byte var9 = rc4State[var6];
            rc4State[var6] = rc4State[var7];
            rc4State[var7] = var9;
            // The mask keeps the sum of two signed entries a valid index from 0 to 255.
            par3ArrayOfByte[par4 + var8] = (byte)(par1ArrayOfByte[par2 + var8] ^ rc4State[rc4State[var6] + rc4State[var7] & 255]);
        }

        rc4I = var6;
        rc4J = var7;
    }

    /**
     * Loads the standard SHA-1 starting words and a fresh block buffer and schedule, with the bit
     * count and pending bytes at 0.
     */
    private final void initSha1()
    {
        sha1A = 1732584193;
        sha1B = -271733879;
        sha1C = -1732584194;
        sha1D = 271733878;
        sha1E = 0;
        sha1Count = 0L;
        sha1Pending = 0;
        sha1E = -1009589776;
        sha1Buffer = new byte[64];
        sha1Words = new int[80];
    }

    /**
     * Stores an int big-endian at the offset, e.g. 0x01020304 becomes bytes 1, 2, 3, 4.
     */
    private static void writeInt(byte[] arg0, int arg1, int arg2)
    {
        arg0[arg1] = (byte)(arg2 >>> 24);
        arg0[arg1 + 1] = (byte)(arg2 >>> 16);
        arg0[arg1 + 2] = (byte)(arg2 >>> 8);
        arg0[arg1 + 3] = (byte)arg2;
    }

    /**
     * SHA-1 compression of one 64-byte block at the offset: loads 16 big-endian words, expands
     * them to 80 with a 1-bit left rotation, runs four 20-step rounds, each with its own mixing
     * function and constant, and adds the result into the chaining words.
     */
    private void processBlock(byte[] par1ArrayOfByte, int par2)
    {
        int[] var3 = sha1Words;
        int var4 = 0;

        while (var4 < 16)
        {
            var3[var4] = par1ArrayOfByte[par2] << 24 | (par1ArrayOfByte[par2 + 1] & 255) << 16 | (par1ArrayOfByte[par2 + 2] & 255) << 8 | par1ArrayOfByte[par2 + 3] & 255;
            ++var4;
            par2 += 4;
        }

        for (var4 = 16; var4 < 80; ++var4)
        {
            int var6 = var3[var4 - 3] ^ var3[var4 - 8] ^ var3[var4 - 14] ^ var3[var4 - 16];
            var3[var4] = var6 << 1 | var6 >>> 31;
        }

        int var8 = sha1A;
        int var5 = sha1B;
        int var10 = sha1C;
        int var9 = sha1D;
        int var7 = sha1E;

        for (var4 = 0; var4 < 20; ++var4)
        {
            int var11 = (var8 << 5 | var8 >>> 27) + (var5 & var10 | ~var5 & var9) + var7 + var3[var4] + 1518500249;
            var7 = var9;
            var9 = var10;
            var10 = var5 << 30 | var5 >>> 2;
            var5 = var8;
            var8 = var11;
        }

        while (var4 < 40)
        {
            int var11 = (var8 << 5 | var8 >>> 27) + (var5 ^ var10 ^ var9) + var7 + var3[var4] + 1859775393;
            var7 = var9;
            var9 = var10;
            var10 = var5 << 30 | var5 >>> 2;
            var5 = var8;
            var8 = var11;
            ++var4;
        }

        while (var4 < 60)
        {
            int var11 = (var8 << 5 | var8 >>> 27) + (var5 & var10 | var5 & var9 | var10 & var9) + var7 + var3[var4] - 1894007588;
            var7 = var9;
            var9 = var10;
            var10 = var5 << 30 | var5 >>> 2;
            var5 = var8;
            var8 = var11;
            ++var4;
        }

        while (var4 < 80)
        {
            int var11 = (var8 << 5 | var8 >>> 27) + (var5 ^ var10 ^ var9) + var7 + var3[var4] - 899497514;
            var7 = var9;
            var9 = var10;
            var10 = var5 << 30 | var5 >>> 2;
            var5 = var8;
            var8 = var11;
            ++var4;
        }

        sha1A += var8;
        sha1B += var5;
        sha1C += var10;
        sha1D += var9;
        sha1E += var7;
        // Each block adds 512 bits to the count used for padding.
        sha1Count += 512L;
    }

    /**
     * Pads on the first call: a 0x80 byte, zeros up to byte 56 and the total bit length as a
     * big-endian 64-bit value, then writes the 20-byte digest at the offset. Example: 10 pending
     * bytes with nothing processed give a length of 80 bits, 0x80 at byte 10 and zeros through
     * byte 55. Later calls only rewrite the same digest.
     */
    private final void finishHash(byte[] par1ArrayOfByte, int par2)
    {
        byte[] var3 = sha1Buffer;
        if (var3 != null)
        {
            int var6 = sha1Pending;
            long var4 = sha1Count + (var6 << 3);
            var3[var6++] = -128;
            // With 56 or more bytes pending no room is left for the length, so this block is
            // flushed with zeros and the length goes into a fresh one.
            if (var6 > 56)
            {
                while (var6 < 64)
                {
                    var3[var6++] = 0;
                }

                processBlock(var3, 0);
                var6 = 0;
            }

            while (var6 < 56)
            {
                var3[var6++] = 0;
            }

            writeInt(var3, 56, (int)(var4 >> 32));
            writeInt(var3, 60, (int)var4);
            processBlock(var3, 0);
            sha1Buffer = null;
            sha1Words = null;
        }

        writeInt(par1ArrayOfByte, par2, sha1A);
        writeInt(par1ArrayOfByte, par2 + 4, sha1B);
        writeInt(par1ArrayOfByte, par2 + 8, sha1C);
        writeInt(par1ArrayOfByte, par2 + 12, sha1D);
        writeInt(par1ArrayOfByte, par2 + 16, sha1E);
    }

    /**
     * Returns the 20-byte SHA-1 digest of everything fed since initSha1.
     */
    private final byte[] digest()
    {
        byte[] var1 = new byte[20];
        finishHash(var1, 0);
        return var1;
    }

    /**
     * Feeds len bytes: first tops up a partly filled buffer and compresses it when full, then
     * compresses whole 64-byte blocks straight from the input and keeps the rest pending. With 60
     * pending and 10 new bytes, 4 complete the block and 6 stay pending.
     */
    private final void updateHash(byte[] par1ArrayOfByte, int par2, int par3)
    {
        if (sha1Pending > 0)
        {
            int var4 = 64 - sha1Pending;
            if (par3 >= var4)
            {
                System.arraycopy(par1ArrayOfByte, par2, sha1Buffer, sha1Pending, var4);
                processBlock(sha1Buffer, 0);
                sha1Pending = 0;
                par2 += var4;
                par3 -= var4;
            }
        }

        while (par3 >= 64)
        {
            processBlock(par1ArrayOfByte, par2);
            par2 += 64;
            par3 -= 64;
        }

        System.arraycopy(par1ArrayOfByte, par2, sha1Buffer, sha1Pending, par3);
        sha1Pending += par3;
    }

    /**
     * Current displayable, or null before the splash has ended.
     */
    public static Displayable currentDisplayable()
    {
        return Display.getDisplay(midlet).getCurrent() == null ? null : (licenseLevel < 1 ? null : Display.getDisplay(midlet).getCurrent());
    }

    /**
     * Called once by run after the splash loop.
     */
    private void incrementLicense()
    {
        ++licenseLevel;
    }

    /**
     * Reads a big-endian int at the offset, masking each byte so signed values do not spread their
     * sign bits.
     */
    private static int readInt(byte[] arg0, int arg1)
    {
        return (arg0[arg1] & 255) << 24 | (arg0[arg1 + 1] & 255) << 16 | (arg0[arg1 + 2] & 255) << 8 | arg0[arg1 + 3] & 255;
    }

    // Derives an RC4 key from the header and key via SHA-1, decrypts, then checks the trailing SHA-1 tag
    private byte[] decryptData(byte[] par1ArrayOfByte, byte[] par2ArrayOfByte)
    {
        // Byte 0 must equal cipherHeader, bytes 1 to 7 join the key in the key hash, and the rest
        // is RC4 ciphertext. Decrypted, it holds a 4-byte output length, a 4-byte marker that must
        // be -1, the payload and a 20-byte SHA-1 tag; 36 bytes is the smallest input holding the 8
        // header bytes and those parts.
        int var3 = par2ArrayOfByte.length;
        if (var3 >= 36 && par2ArrayOfByte[0] == cipherHeader)
        {
            // RC4 key = SHA-1 of header bytes 1 to 7 followed by the key.
            initSha1();
            updateHash(par2ArrayOfByte, 1, 7);
            updateHash(par1ArrayOfByte, 0, par1ArrayOfByte.length);
            initRc4(digest());
            byte[] var4 = new byte[var3 - 8];
            crypt(par2ArrayOfByte, 8, var4, 0, var3 - 8);
            // The tag covers all 8 header bytes and the decrypted data before the tag; any
            // mismatched byte rejects the input.
            initSha1();
            updateHash(par2ArrayOfByte, 0, 8);
            updateHash(var4, 0, var3 - 28);
            byte[] var8 = digest();

            for (int var5 = 0; var5 < 20; ++var5)
            {
                if (var8[var5] != var4[var3 - 28 + var5])
                {
                    throw new IllegalArgumentException();
                }
            }

            // Copies the payload between the 8-byte prefix and the tag into an array sized by the
            // stored length; for the 1831-byte resource that is 1795 bytes.
            int var9 = readInt(var4, 0);
            int var6 = readInt(var4, 4);
            byte[] var7 = new byte[var9];
            if (var6 == -1)
            {
                System.arraycopy(var4, 8, var7, 0, var3 - 36);
                return var7;
            }
            else
            {
                throw new IllegalArgumentException();
            }
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Builds a 16-byte key from two 8-character strings passed through decodeString and decrypts
     * packedData with it; any failure, including a rejected tag, yields null.
     */
    private byte[] loadData()
    {
        try
        {
            byte[] var1 = new byte[16];
            System.arraycopy(decodeString("783ah>h@").getBytes(), 0, var1, 0, 8);
            System.arraycopy(decodeString("f62ah334").getBytes(), 0, var1, 8, 8);
            return decryptData(var1, packedData);
        }
        catch (Exception var2)
        {
            return null;
        }
    }

    /**
     * Unpacks the decrypted data: its first 80 bytes become the 20 strings entries as decimal
     * numbers and the bytes after them are decoded as the splash image. A failure at any step,
     * including null from loadData, drops the data and destroys the midlet.
     */
    private void loadImages()
    {
        try
        {
            packedData = loadData();
            int var1 = 0;

            for (int var2 = 0; var2 < strings.length; ++var2)
            {
                strings[var2] = "" + ((packedData[var1] & 255) << 24 | (packedData[var1 + 1] & 255) << 16 | (packedData[var1 + 2] & 255) << 8 | packedData[var1 + 3] & 255);
                var1 += 4;
            }

            logo = Image.createImage(packedData, 80, packedData.length - 80);
            packedData = null;
            if (logo == null)
            {
                midlet.notifyDestroyed();
            }
        }
        catch (Exception var3)
        {
            packedData = null;
            midlet.notifyDestroyed();
        }

    }

    /**
     * Draws text with a 1-px black outline by stamping it at the four neighbouring offsets, then
     * in white on top; anchor 20 is TOP | LEFT.
     */
    private static final void DrawEffect(Graphics arg0, String arg1, int arg2, int arg3)
    {
        arg0.setColor(0);
        arg0.drawString(arg1, arg2, arg3 - 1, 20);
        arg0.drawString(arg1, arg2 - 1, arg3, 20);
        arg0.drawString(arg1, arg2 + 1, arg3, 20);
        arg0.drawString(arg1, arg2, arg3 + 1, 20);
        arg0.setColor(16777215);
        arg0.drawString(arg1, arg2, arg3, 20);
    }

    /**
     * Starts the game: the stored midlet is cast to Midlet and initApp then resumeApp are called;
     * an exception, a failed cast included, is caught in run.
     */
    public void runLicenseCheck() throws Exception {
        ((Midlet) midlet).initApp();
        ((Midlet) midlet).resumeApp();
    }

    /**
     * Per-frame splash logic; nothing to do.
     */
    private void tick() {}

    /**
     * Draws only during the splash: each frame decodes one more strings entry in place, clears to
     * black and centres the logo (anchor 3 is HCENTER | VCENTER). Once licenseLevel reaches 1 it
     * draws nothing.
     */
    public void paint(Graphics arg0)
    {
        if (licenseLevel < 1)
        {
            if (stringsDecoded < strings.length)
            {
                strings[stringsDecoded] = decodeString(strings[stringsDecoded]);
                ++stringsDecoded;
            }

            arg0.setColor(0);
            arg0.fillRect(0, 0, getWidth(), getHeight());
            arg0.setColor(16777215);

            if (logo != null)
            {
                arg0.drawImage(logo, getWidth() / 2, getHeight() / 2, 3);
            }
        }
    }

    /**
     * True when checkValue9 differs from the hash of strings[9] minus the counted splash time.
     */
    public static boolean checkFieldNine() {
        return GameCanvas.checkValue9 != GameCanvas.hashString(GameCanvas.strings[9]) - GameCanvas.elapsed;
    }
    /**
     * Same comparison for checkValue0 and strings[0].
     */
    public static boolean checkFieldZero() {
        return GameCanvas.checkValue0 != GameCanvas.hashString(GameCanvas.strings[0]) - GameCanvas.elapsed;
    }
    /**
     * Same comparison for checkValue5 and strings[5].
     */
    public static boolean checkFieldFive() {
        return GameCanvas.checkValue5 != GameCanvas.hashString(GameCanvas.strings[5]) - GameCanvas.elapsed;
    }

    static {
        // Sizes the strings table and the 1831-byte buffer, sets the stored check values, then
        // reads the bundled resource /_bb into packedData; a missing resource or a read error is
        // ignored, leaving the buffer as allocated.
        strings = new String[20];
        packedData = new byte[1831];
        GameCanvas.licenseLevel = 0;
        GameCanvas.checkValue0 = 333655046;
        GameCanvas.checkValue1 = (long)19546;
        GameCanvas.checkValue2 = -136150828;
        GameCanvas.checkValue3 = (long)-36140827;
        GameCanvas.checkValue4 = 333655046;
        GameCanvas.checkValue5 = (long)19526;
        GameCanvas.checkValue6 = 1610905478;
        GameCanvas.checkValue7 = (long)1333439271;
        GameCanvas.checkValue8 = 456141970;
        GameCanvas.checkValue9 = (long)2094005527;
        GameCanvas.checkValue10 = -1256792633;
        GameCanvas.checkValue11 = 1319798952;
        GameCanvas.checkValue12 = -2049230372;
        GameCanvas.checkValue13 = -282501177;
        GameCanvas.checkValue14 = -118880052;
        GameCanvas.checkValue15 = -1671684058;
        GameCanvas.checkValue16 = 987902690;
        GameCanvas.checkValue17 = 183730398;
        GameCanvas.checkValue18 = 1181748058;
        GameCanvas.checkValue19 = (long)1249314696;
        InputStream var0 = null;
        byte[] var1 = new byte[1831];

        try
        {
            var0 = "".getClass().getResourceAsStream("/_bb");
            var0.read(packedData);
            var0.close();
        }
        catch (Exception var3)
        {
            ;
        }

    }
}

package com.action;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import emulator.Emulator;
import org.junit.Test;
import org.junit.runner.RunWith;

// A level is reached only past the licence check, so its data is loaded here through the
// engine's own calls, in the order GameCanvas.initLevel makes them.
@RunWith(Emulator.class)
public class LevelTest {

	// the hero's sheet and the sheets every level loads
	static final String COMMON = "01 pass yanchen baozha suizha tishi kuang zidan1 ";

	// per stage (GameCore.mission 0..12, then challenge mode 13 with GameCore.challengeRound 0..3): the level
	// pack, the map, the sheets loaded after the common ones, and what the code inserts there
	static final String[][] STAGES = {
			{ "level1", "level1.map", "xiangzi baoshi", "10/0 31/0 31/1 31/2" },
			{ "level1", "level2.map", "xiangzi npc1 jiao shengji men baoshi", "11/1 31/0 31/1 31/2" },
			{ "level1", "level3.map", "xiangzi shengji men dianti npc1 baoshi", "10/0 31/0 31/1 31/2" },
			{ "level1", "level4.map", "3", "" },
			{ "level2", "level5.map", "npc1 yidongtai shengji men shizi xiangzi baoshi", "31/0 31/1 31/2" },
			{ "level2", "level6.map", "npc1 shizi shengji men zuanmen baoshi", "31/0 31/1 31/2" },
			{ "level2", "level7.map", "jiao dfq", "11/1" },
			{ "level3", "level8.map", "ding men shengji w3 jiao baoshi", "15/0 11/1 31/0 31/1 31/2" },
			{ "level3", "level9.map", "men xiangzi 4box zuanmen shengji w3 baoshi", "14/0 31/0 31/1 31/2" },
			{ "level3", "level10.map", "ml", "" },
			{ "level4", "level11.map", "ci xiangzi shengji zuanmen men baoshi jiao", "31/0 31/1 31/2" },
			{ "level4", "level12.map", "4box ci shengji w5 men baoshi", "16/1 31/0 31/1 31/2" },
			{ "level4", "level13.map", "ck", "" },
			{ "level1", "level4.map", "3", "" },
			{ "level2", "level7.map", "jiao dfq", "" },
			{ "level3", "level10.map", "ml", "" },
			{ "level4", "level13.map", "ck", "" } };

	// inserted by the code in every stage: the hero, debris, explosions, sparks, hint, frames, shots
	static final String EVERYWHERE = "0/0 21/0 26/0 27/0 33/1 34/0 34/1 38/0 38/1 38/2 38/3 38/4 38/5 38/6";

	// the largest action index the code sets or reads, per sprite type
	static final String ACTIONS = "0:36 10:5 11:10 12:8 13:8 14:5 15:5 16:5 17:9 18:5 19:14 20:11 21:0 22:7 23:1 24:6 "
			+ "25:5 26:0 27:0 28:1 29:0 30:0 31:11 32:6 33:1 34:3 35:1 36:5 37:0 38:0 39:13 40:17 41:4 42:3";

	static final String[] HUD = { "123.png", "lvzuan.png", "lvkuang.png", "lv123.png", "hpkuang.png", "hptiao.png",
			"baoshi.png", "shuzi.png", "m17.png", "cao.png", "tou.png" };

	SpritePool mapLayer, sprites, effects;
	String[] sheets;
	Graphics g = Image.createImage(176, 208).getGraphics();

	// GameCanvas.initLevel: type list, hero and extents, sheets, map, objects, HUD
	void load(int stage) {
		String[] s = STAGES[stage];
		// COMMON ends in a space so the stage's sheets join on. Index 0 is always "01", the hero's
		// sheet.
		sheets = (COMMON + s[2]).split(" ");
		// One type slot per sheet.
		SpriteTypeStore.createTypeList(sheets.length);
		ResourceLoader.loadResources("01.MID");
		SpriteTypeStore.loadCharacterData("01", 0);
		// The extents are read while 01.MID is still loaded.
		ResourceLoader.loadSpriteExtents("maya.exp");
		ResourceLoader.releaseResources();
		// Starts at 1 because sheet 0 was loaded above, together with the extents.
		for (int i = 1; i < sheets.length; i++) {
			ResourceLoader.loadResources(sheets[i] + ".MID");
			SpriteTypeStore.loadCharacterData(sheets[i], i);
			ResourceLoader.releaseResources();
		}
		// Kept only for what the constructor sets up: a 176 by 208 screen and 16-pixel tiles.
		new TileMap(176, 208, 16);
		ResourceLoader.loadResources(s[0] + ".MID");
		// Stage 0 loads its map in one call; the others load tile set and map data separately.
		if (stage == 0) {
			TileMap.loadMap(s[1]);
		} else {
			TileMap.loadTileSet(s[0] + ".png");
			TileMap.loadMapData(s[1]);
		}
		mapLayer = new SpritePool(false);
		sprites = new SpritePool(true);
		effects = new SpritePool(false);
		TileMap.loadObjectGroups("maya.obl", mapLayer, sprites, effects);
		ResourceLoader.releaseResources();
		ResourceLoader.loadResources("game.MID");
		for (int i = 0; i < HUD.length; i++) {
			// createImage gives null for a name the pack lacks, so each HUD name is checked.
			assertNotNull(HUD[i], ResourceLoader.createImage(HUD[i]));
		}
		ResourceLoader.releaseResources();
	}

	@Test
	public void everyLevelAndChallengeStageLoads() {
		for (int stage = 0; stage < STAGES.length; stage++) {
			// Cleared per stage, so a failure names the stage that printed.
			Emulator.printed.clear();
			load(stage);
			assertEquals("printed loading stage " + stage, "[]", Emulator.printed.toString());
			SpritePool[] pools = { mapLayer, sprites, effects };
			int placed = 0;
			for (int p = 0; p < pools.length; p++) {
				for (int i = 0; i < pools[p].getCapacity(); i++, placed++) {
					// sheet 0 is the hero's: a type that is not registered, or whose sheet is not loaded, gets it
					byte[] found = SpriteTypeStore.findTypeFrame(pools[p].getSpriteTypeId(i), pools[p].getTypeId(i));
					// A sheet index of 0 means the type fell back to the hero's sheet, which
					// counts as missing.
					assertTrue("stage " + stage + " type " + pools[p].getSpriteTypeId(i), found[2] > 0);
				}
			}
			assertTrue(placed > 0);
			// The map is at least one screen wide.
			assertTrue(TileMap.getMapWidth() >= 176);
		}
	}

	@Test
	public void everySheetPlaysEveryActionItsTypesUse() {
		Map<String, Integer> maxAction = new HashMap<String, Integer>();
		String[] a = ACTIONS.split(" ");
		for (int i = 0; i < a.length; i++) {
			maxAction.put(a[i].substring(0, a[i].indexOf(':')), Integer.valueOf(a[i].substring(a[i].indexOf(':') + 1)));
		}
		for (int stage = 0; stage <= 12; stage++) {
			load(stage);
			int[] actionCount = new int[sheets.length];
			for (int i = 0; i < sheets.length; i++) {
				ResourceLoader.loadResources(sheets[i] + ".MID");
				byte[] act = ResourceLoader.loadActions(sheets[i] + ".act");
				// A little-endian count in the first two bytes: {37, 0} gives 37, enough for type
				// 0, whose last action is 36.
				actionCount[i] = act[0] & 0xff | act[1] << 8;
			}
			SpritePool pool = new SpritePool(true);
			// Inserts past these 64 slots are dropped, as theRulesTheLevelsRestOn shows.
			pool.reserve(64);
			SpritePool[] placed = { mapLayer, sprites, effects };
			for (int p = 0; p < placed.length; p++) {
				for (int i = 0; i < placed[p].getCapacity(); i++) {
					pool.insertSprite(200, 200, placed[p].getSpriteTypeId(i), placed[p].getTypeId(i), (byte) 0, false,
							(byte) 0, (byte) 0, (byte) 0, (byte) 0);
				}
			}
			// trim stops an empty fourth column from leaving a trailing space.
			String[] inserted = (EVERYWHERE + " " + STAGES[stage][3]).trim().split(" ");
			for (int i = 0; i < inserted.length; i++) {
				String[] tv = inserted[i].split("/");
				pool.insertSprite(200, 200, Short.parseShort(tv[0]), Byte.parseByte(tv[1]), (byte) 0, false, (byte) 0,
						(byte) 0, (byte) 0, (byte) 0);
			}
			TileMap.setPosition(0, 0);
			// Stops at the first free slot. This relies on a fresh pool filling slots from 0 with
			// no gaps.
			for (int i = 0; i < pool.getCapacity() && !pool.isFree(i); i++) {
				short type = pool.getSpriteTypeId(i);
				int sheet = SpriteTypeStore.findTypeFrame(type, pool.getTypeId(i))[2];
				// Every type that shows up must be listed in ACTIONS, or get() gives null and this
				// line throws.
				int last = maxAction.get(String.valueOf(type)).intValue();
				assertTrue("stage " + stage + ": sheet " + sheets[sheet] + " lacks actions of type " + type,
						actionCount[sheet] > last);
				for (int action = 0; action <= last; action++) {
					pool.setFrame(i, action, 0);
					assertEquals(action, pool.getAnimIndex(i));
					// Six steps let an ending action move on to its follow-up while drawing goes
					// on.
					for (int step = 0; step < 6; step++) {
						pool.drawSprite(g, i);
						pool.advanceFrame(i);
					}
				}
			}
			TileMap.paint(g);
		}
	}

	@Test
	public void theRulesTheLevelsRestOn() {
		load(9);

		// scrolling stays inside the map
		int mapHeight = TileMap.tileGrid.length * 16;
		TileMap.setPosition(0, 0);
		TileMap.setScrollX(-16);
		TileMap.setScrollY(-16);
		TileMap.scroll();
		assertEquals(0, TileMap.getOffsetX());
		assertEquals(0, TileMap.getOffsetY());
		TileMap.setScrollX(10000);
		TileMap.setScrollY(10000);
		TileMap.scroll();
		// Clamped to the map less one screen: width − 176 and height − 208.
		assertEquals(TileMap.getMapWidth() - 176, TileMap.getOffsetX());
		assertEquals(mapHeight - 208, TileMap.getOffsetY());
		TileMap.paint(g);

		// a sprite takes the first free slot after the last one inserted, else wraps to the start
		SpritePool pool = new SpritePool(true);
		// Slots 0 to 2 get x = 0, 10 and 20 below.
		pool.reserve(3);
		for (int i = 0; i < 3; i++) {
			pool.insertSprite(10 * i, 0, (short) 30, (byte) 0, (byte) 0, false, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
		}
		pool.setFree(1, true);
		// No slot is free after slot 2, the last one inserted, so the search wraps and finds slot
		// 1.
		pool.insertSprite(99, 0, (short) 26, (byte) 0, (byte) 0, false, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
		assertEquals(26, pool.getSpriteTypeId(1));
		assertEquals(99, pool.getPosX(1));
		assertEquals(30, pool.getSpriteTypeId(0));
		assertEquals(30, pool.getSpriteTypeId(2));
		// a full pool takes no more
		pool.insertSprite(55, 0, (short) 26, (byte) 0, (byte) 0, false, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
		assertEquals(0, pool.getPosX(0));
		assertEquals(99, pool.getPosX(1));
		assertEquals(20, pool.getPosX(2));

		// an action that ends moves on to its follow-up (the hero's idle turn, back to standing),
		// another loops to its first frame
		SpritePool hero = new SpritePool(true);
		hero.reserve(1);
		hero.insertSprite(0, 0, (short) 0, (byte) 0, (byte) 0, false, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
		hero.setFrame(0, 1, 0);
		for (int i = 0; i < 4 && hero.getAnimIndex(0) == 1; i++) {
			hero.advanceFrame(0);
		}
		assertEquals(0, hero.getAnimIndex(0));
		hero.setFrame(0, 2, 0);
		// Action 2 has two frames: one advance changes the anchor, the second returns to the
		// first.
		int first = hero.getAnchorOffset(0);
		hero.advanceFrame(0);
		assertTrue(hero.getAnchorOffset(0) != first);
		hero.advanceFrame(0);
		assertEquals(2, hero.getAnimIndex(0));
		assertEquals(first, hero.getAnchorOffset(0));

		// a name that the pack lacks is reported
		Emulator.printed.clear();
		ResourceLoader.loadResources("game.MID");
		assertNull(ResourceLoader.createImage("menu.png"));
		ResourceLoader.releaseResources();
		// The game's own message, gathered by the harness's log appender.
		assertEquals("[Get File Error: menu.png Not Found.]", Emulator.printed.toString());
	}
}

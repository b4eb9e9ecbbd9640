/*
 * Drives the menu in the emulator by calling MenuScreen.handleKey and painting frames onto an
 * off-screen 176x208 image, then checks screenState, the selection and GameCore's static flags.
 * start() boots a fresh Midlet and waits for GameCanvas2's thread to create the MenuScreen, while
 * mainMenu() first writes a save and then keys through to the main menu, state 5. The tests share
 * static state in GameCore, MenuScreen and GameCanvas2, so a test that changes it puts it back.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import emulator.Emulator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

// The menu jobs, reached behind the licence: Midlet.initApp() and resumeApp(), what the splash
// calls once it passes, create GameCanvas2, whose thread creates the MenuScreen.
@RunWith(Emulator.class)
public class MenuTest {

	/**
	 * With NO_SAVE, new game goes straight to the story and continue shows an empty archive; with
	 * SAVED, new game first asks before overwriting.
	 */
	static final byte[] NO_SAVE = { 0, 0, 0, 0, 0, -100, 0 };
	static final byte[] SAVED = { 0, 0, 0, 0, 4, 1, 0 };

	Midlet midlet;
	Image screen = Image.createImage(176, 208);

	/**
	 * Polls every 10 ms, at most 500 times (about five seconds), because the MenuScreen is made on
	 * another thread; if it never appears the result is null.
	 */
	MenuScreen start() throws Exception {
		Emulator.enterMIDlet();
		midlet = new Midlet();
		MIDletBridge.setCurrentMIDlet(midlet);
		midlet.initApp();
		midlet.resumeApp();
		for (int i = 0; i < 500 && midlet.canvas.menuScreen == null; i++) {
			Thread.sleep(10);
		}
		return midlet.canvas.menuScreen;
	}

	// logo (skipped with -6), music off, title, main menu
	MenuScreen mainMenu(byte[] save) throws Exception {
		GameCore.saveGame(save);
		MenuScreen menu = start();
		paint(menu);
		// Two presses of -6 pass the logo, -7 answers the sound question with music off, and 5
		// leaves the title for the main menu.
		keys(menu, -6, -6, -7, Canvas.KEY_NUM5);
		assertEquals(5, menu.screenState);
		return menu;
	}

	void keys(MenuScreen menu, int... keys) {
		for (int i = 0; i < keys.length; i++) {
			menu.handleKey(keys[i]);
		}
	}

	void choose(MenuScreen menu, int item) {
		// Five UPs always reach item 0, since the selection stops there; for example, choose(menu,
		// 3) then adds three DOWNs and lands on help, state 9.
		keys(menu, Canvas.UP, Canvas.UP, Canvas.UP, Canvas.UP, Canvas.UP);
		for (int i = 0; i < item; i++) {
			menu.handleKey(Canvas.DOWN);
		}
		menu.handleKey(Canvas.KEY_NUM5);
	}

	// paints a frame on a cleared screen and tells whether it holds text: a flat screen has one or
	// two colours, drawn text many shades of them
	boolean paint(MenuScreen menu) {
		Graphics g = screen.getGraphics();
		// An unusual fill colour leaves a single colour on a frame that draws nothing; more than
		// eight colours counts as text.
		g.setColor(0x123456);
		g.fillRect(0, 0, 176, 208);
		menu.paint(g);
		int[] rgb = new int[176 * 208];
		screen.getRGB(rgb, 0, 176, 0, 0, 176, 208);
		java.util.Set<Integer> colours = new java.util.HashSet<Integer>();
		for (int i = 0; i < rgb.length; i++) {
			colours.add(rgb[i]);
		}
		return colours.size() > 8;
	}

	@Test
	public void firstStartCreatesTheSavesAndASecondStartReadsThemBack() throws Exception {
		// Every record store is removed, so this start is a first start and must create them.
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++) {
			RecordStore.deleteRecordStore(stores[i]);
		}
		// Copied before start so the record that the first start writes can be compared with it.
		byte[] defaults = (byte[]) GameCore.saveData.clone();
		start();

		RecordStore save = RecordStore.openRecordStore("GAMESHOP20", false);
		assertArrayEquals(defaults, save.getRecord(1));
		save.closeRecordStore();
		RecordStore progress = RecordStore.openRecordStore("maya10", false);
		assertEquals(2, progress.getNumRecords());
		progress.closeRecordStore();
		assertEquals(0, GameCore.readIntRecord(1));
		assertEquals("the last record is read too", 0, GameCore.readIntRecord(2));

		GameCore.saveGame(SAVED);
		GameCore.updateIntRecord(4, 1);
		// saveData is overwritten, so finding SAVED after the restart shows that start read it
		// back from the record store.
		GameCore.saveData = (byte[]) NO_SAVE.clone();
		MenuScreen menu = start();
		assertArrayEquals(SAVED, GameCore.saveData);
		assertEquals(4, menu.maxProgress);
	}

	@Test
	public void logoThenTheSoundQuestionThenTheTitleThenTheMainMenu() throws Exception {
		MenuScreen menu = start();
		assertEquals(1, menu.screenState);
		paint(menu);
		keys(menu, -6, -6);
		assertEquals(0, menu.screenState);
		assertTrue(paint(menu));
		// After the logo, -6 answers the sound question with music on, and 9 then passes the
		// title.
		menu.handleKey(-6);
		assertTrue(GameCore.musicOn);
		assertEquals(2, menu.screenState);
		paint(menu);
		menu.handleKey(Canvas.KEY_NUM9);
		assertEquals(5, menu.screenState);
		assertTrue(paint(menu));

		// A fresh start answered with -7 leaves the music off.
		menu = start();
		paint(menu);
		keys(menu, -6, -6, -7);
		assertFalse(GameCore.musicOn);
		assertEquals(2, menu.screenState);
	}

	@Test
	public void mainMenuSelectionStaysWithinItsSixItems() throws Exception {
		MenuScreen menu = mainMenu(NO_SAVE);
		// Eight presses run past the last of six items and stop at 5; 2 then moves up, as UP does.
		for (int i = 0; i < 8; i++) {
			menu.handleKey(Canvas.DOWN);
		}
		assertEquals(5, menu.selected);
		menu.handleKey(Canvas.KEY_NUM2);
		assertEquals(4, menu.selected);
		for (int i = 0; i < 8; i++) {
			menu.handleKey(Canvas.UP);
		}
		assertEquals(0, menu.selected);
		assertTrue(paint(menu));
	}

	@Test
	public void newGameWithoutASaveTellsTheStoryThenMovesToTheGame() throws Exception {
		MenuScreen menu = mainMenu(NO_SAVE);
		choose(menu, 0);
		assertEquals(13, menu.screenState);
		assertTrue(paint(menu));
		int pages = 0;
		// Each 5 turns a story page until GameCanvas2 is asked for state 16; ten pages fail the
		// test.
		while (GameCanvas2.pendingState != 16) {
			assertEquals(13, menu.screenState);
			menu.handleKey(Canvas.KEY_NUM5);
			paint(menu);
			assertTrue("the story ends", ++pages < 10);
		}
		assertTrue("the story has more than one page", pages > 1);
		assertEquals(1, MenuScreen.currentPage);
		// the move to the game goes on in GameCanvas2's loading screen, behind the licence check
	}

	@Test
	public void newGameWithASaveAsksBeforeOverwritingIt() throws Exception {
		MenuScreen menu = mainMenu(SAVED);
		choose(menu, 0);
		assertEquals(18, menu.screenState);
		assertTrue(paint(menu));
		// -7 declines and returns to the menu; choosing new game again and pressing -6 accepts and
		// starts the story.
		menu.handleKey(-7);
		assertEquals(5, menu.screenState);
		choose(menu, 0);
		menu.handleKey(-6);
		assertEquals(13, menu.screenState);
	}

	@Test
	public void continueWithoutASaveShowsTheEmptyArchive() throws Exception {
		MenuScreen menu = mainMenu(NO_SAVE);
		choose(menu, 1);
		assertEquals(14, menu.screenState);
		assertTrue(paint(menu));
		menu.handleKey(-7);
		assertEquals(5, menu.screenState);
		// Going back leaves GameCanvas2's pending state at the menu's 5.
		assertEquals(5, GameCanvas2.pendingState);
	}

	@Test
	public void musicItemPlaysTheMenuMusicOnlyWhenItIsOn() throws Exception {
		MenuScreen menu = mainMenu(NO_SAVE);
		paint(menu);
		// mainMenu answered with music off, so nothing plays; each toggle is checked after the
		// next paint.
		assertFalse(GameCore.midiPlaying);

		choose(menu, 2);
		assertTrue(GameCore.musicOn);
		paint(menu);
		assertTrue(GameCore.midiPlaying);
		assertEquals(Player.STARTED, GameCore.midiPlayer.getState());

		choose(menu, 2);
		assertFalse(GameCore.musicOn);
		paint(menu);
		assertFalse(GameCore.midiPlaying);
		assertEquals(Player.CLOSED, GameCore.midiPlayer.getState());
	}

	@Test
	public void helpScrollsPageByPageAndAboutReturnsToTheMenu() throws Exception {
		MenuScreen menu = mainMenu(NO_SAVE);
		choose(menu, 3);
		assertEquals(9, menu.screenState);
		assertTrue(paint(menu));
		// From page 1, two presses of 8 reach page 3 with scrollY 10, so scrollY grows by 5 a
		// page; 2 goes back one page.
		menu.handleKey(Canvas.KEY_NUM8);
		menu.handleKey(Canvas.KEY_NUM8);
		assertEquals(3, MenuScreen.currentPage);
		assertEquals(10, MenuScreen.scrollY);
		menu.handleKey(Canvas.KEY_NUM2);
		assertEquals(2, MenuScreen.currentPage);
		assertEquals(5, MenuScreen.scrollY);
		// Twenty presses run past the end, and scrolling has to stop short of textHeight.
		for (int i = 0; i < 20; i++) {
			paint(menu);
			menu.handleKey(Canvas.KEY_NUM8);
		}
		assertTrue("help stops at its last page", MenuScreen.scrollY < MenuScreen.textHeight);
		menu.handleKey(-7);
		assertEquals(5, menu.screenState);
		assertEquals(1, MenuScreen.currentPage);

		choose(menu, 4);
		assertEquals(10, menu.screenState);
		assertTrue(paint(menu));
		menu.handleKey(Canvas.KEY_NUM8);
		assertEquals("about is one page", 0, MenuScreen.scrollY);
		menu.handleKey(-7);
		assertEquals(5, menu.screenState);
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		MenuScreen menu = mainMenu(NO_SAVE);
		assertFalse(Emulator.destroyed);
		choose(menu, 5);
		assertTrue(Emulator.destroyed);
	}

	@Test
	public void endingOffersChallengeModeOrReturnsToTheMenu() throws Exception {
		MenuScreen menu = mainMenu(NO_SAVE);
		// Setting gameOver from outside makes the next paint show the ending, state 17; -7 clears
		// it and returns to the menu, while -6 sets mission 13 and asks GameCanvas2 for state 16.
		GameCore.gameOver = true;
		assertTrue(paint(menu));
		assertEquals(17, menu.screenState);
		menu.handleKey(-7);
		assertEquals(5, menu.screenState);
		assertFalse(GameCore.gameOver);
		assertEquals(5, GameCanvas2.pendingState);

		GameCore.gameOver = true;
		paint(menu);
		menu.handleKey(-6);
		assertEquals(13, GameCore.mission);
		assertEquals(16, GameCanvas2.pendingState);
		// the other tests start from a game that is not over
		GameCore.gameOver = false;
		GameCore.mission = 0;
	}
}

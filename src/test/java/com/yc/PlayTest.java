/*
 * End-to-end play checks that start from a new game on map 0. Positions are read from nWorkData as
 * column and row, play screens from getSetStatus, and the picture is checked by sampling colours
 * in the frame copy. Expected numbers such as the starting stats, the map layout and the 40-pixel
 * tiles come from the game's data.
 */
package com.yc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;

import sevn.android.api.media.Player;

/** A new game, the map, its people and the menus in play. */
public class PlayTest extends GameHarness {
	/**
	 * The colour the hero sprite has at the sample point that hero() reads.
	 */
	static final int HERO = 0x3050E0;

	/** Rows y0..y1 hold white text. */
	static boolean white(Bitmap b, int y0, int y1) {
		// Pure white pixels are counted across the full 640-pixel rows; more than 5 counts as
		// text, so one stray pixel is not enough.
		int n = 0;
		for (int y = y0; y < y1; y++)
			for (int x = 0; x < 640; x++)
				n += rgb(b, x, y) == 0xFFFFFF ? 1 : 0;
		return n > 5;
	}

	void at(int c, int r) {
		// Both sides are compared as "c,r" strings, so a failure shows the whole position.
		assertEquals(c + "," + r, disp.game.nWorkData[0] + "," + disp.game.nWorkData[1]);
	}

	/** The hero's colour left of his centre, where the camera puts him. */
	int hero(Bitmap b) {
		Games g = disp.game;
		// Tiles are 40 pixels: the hero at (5,5) with the camera at (0,0) is sampled at (210,220).
		return rgb(b, g.nWorkData[0] * 40 + 10 - g.getCamera(0), g.nWorkData[1] * 40 + 20 - g.getCamera(1));
	}

	boolean playing(int track) {
		// The index must match and the first player slot must be playing.
		return disp.nSoundIndex == track && disp.nplayer[0] != null && disp.nplayer[0].getState() == Player.STARTED;
	}

	/** The system menu's line n chosen. */
	void select(int n) {
		// BACK opens the system menu, status 7, and DOWN n times moves to line n.
		key(BACK);
		assertEquals(7, status());
		keys(DOWN, n);
		key(OK);
	}

	@Test
	public void newGameLoadsMapAndPlayer() {
		toMenu();
		// The test waits for a full 100 percent, so the whole loading screen is on show before the
		// pixels are read.
		pressUntil(OK, "loading", () -> disp.nLoadPecent == 100 && disp.game.TollGate == 0);
		Bitmap b = screen();
		assertEquals(0x230A04, rgb(b, 20, 20));
		assertTrue("name", white(b, 88, 110));
		assertTrue("level", white(b, 112, 130));
		assertTrue("tip", white(b, 210, 228));
		assertTrue("percent", white(b, 370, 390));
		XPlayer p = disp.game.player;
		assertEquals(1, p.nShortData[25]);
		assertArrayEquals(new int[] { 120, 120 }, p.nIntData);
		assertEquals(60, p.nShortData[4]);
		assertEquals(60, p.nShortData[6]);
		assertArrayEquals(new short[] { 8, 7, 5 }, new short[] { p.nShortData[7], p.nShortData[8], p.nShortData[9] });
		assertEquals(6, p.nShortData[24]);
		assertEquals(40000, p.nMoney);
		assertEquals(5, p.nStatusPoint);
		assertArrayEquals(new int[] { 37, 150 }, p.nLevelExp);
		assertEquals(100, disp.game.pet.nIntData[0]);
		// 7 potion rows and 4 item rows from the data, then the equipment rows.
		assertEquals(7 + 4 + XPlayer.EQUIP_ROWS, p.nArrayGoods.length);
		for (short[] g : p.nArrayGoods)
			assertEquals(0, g[2]);
		assertArrayEquals(new short[11], p.nFurnishment[0]);
		assertArrayEquals(new short[11], p.nFurnishment[4]);
		waitFor("walking", () -> !p.StatusGuide && status() == 4 && Dialog.strInfo == null, 10000);
		at(5, 5);
		assertEquals(HERO, hero(screen()));
		assertTrue(playing(disp.sound[0]));
	}

	@Test
	public void walking() {
		newGame();
		key(RIGHT);
		at(6, 5);
		key(DOWN);
		at(6, 6);
		// A tap left of the hero moves him one tile left.
		tap(220, 200);
		at(5, 6);
		keys(RIGHT, 4);
		at(9, 6);
		// the view follows: the hero stays in the middle of the screen
		assertEquals(60, disp.game.getCamera(0));
		assertEquals(HERO, rgb(screen(), 310, 200));
	}

	@Test
	public void blockedTilesAndPeopleStopTheHero() {
		newGame();
		key(UP);
		key(RIGHT);
		at(5, 4);
		// The step right is refused, so the hero stays at (5,4), but nWorkData[2] changes to 3.
		assertEquals(3, disp.game.nWorkData[2]);
		keys(UP, 4);
		// Four UPs from row 4 stop at row 1, because row 0 is blocked.
		at(5, 1);
		assertTrue(disp.game.isBlocked(5, 0));
	}

	@Test
	public void people() {
		newGame();
		key(RIGHT);
		key(OK);
		// Status 5 is the shop screen, and shoppingType tells which shopkeeper opened it.
		assertEquals(5, status());
		assertEquals(0, disp.game.shoppingType);
		assertTrue(disp.game.ui instanceof UI_Shopping);
		key(BACK);
		assertEquals(4, status());
		keys(RIGHT, 2);
		keys(DOWN, 2);
		key(OK);
		assertTrue(String.join(" ", Dialog.strInfo).contains("Welcome to our village"));
		keys(UP, 2);
		key(RIGHT);
		at(9, 5);
		tap(320, 160);
		assertEquals(5, status());
		assertEquals(1, disp.game.shoppingType);
		key(BACK);
		keys(RIGHT, 5);
		key(OK);
		assertEquals(5, status());
		assertEquals(5, disp.game.shoppingType);
	}

	@Test
	public void exits() {
		newGame();
		keys(RIGHT, 16);
		at(21, 5);
		key(RIGHT);
		assertEquals(1, disp.game.TollGate);
		assertEquals("Meadow", disp.game.strName);
		at(2, 5);
		assertTrue(playing(disp.sound[1]));
		// the Meadow is not forbidden to save
		select(0);
		// The slot screen opens in save mode.
		assertEquals(disp.STRms, MainDisp.nStatus);
		assertTrue(disp.RmsSave);
		key(BACK);
		waitFor("play", () -> MainDisp.nStatus == disp.STRun, 2000);
		key(LEFT);
		assertEquals(0, disp.game.TollGate);
		at(21, 5);
	}

	@Test
	public void rolePage() {
		newGame();
		key(MENU);
		assertEquals(6, status());
		assertTrue(disp.game.ui instanceof UI_Status);
		assertEquals(0xE8D8B0, rgb(screen(), 400, 285));
		key(BACK);
		assertEquals(4, status());
		tap(620, 20);
		assertEquals(6, status());
		key(BACK);
		assertEquals(4, status());
	}

	@Test
	public void systemMenu() {
		newGame();
		key(BACK);
		assertEquals(7, status());
		int[] box = disp.game.getMenuBox(5);
		assertEquals(0xFFD54F, rgb(screen(), box[0] + 20, box[1] + 14));
		key(OK);
		// Map 0 refuses to save and goes back to walking.
		assertEquals("This map cannot save", String.join(" ", Dialog.strInfo));
		assertEquals(4, status());
		select(1);
		assertEquals(disp.STRms, MainDisp.nStatus);
		assertFalse(disp.RmsSave);
		key(BACK);
		waitFor("play", () -> MainDisp.nStatus == disp.STRun, 2000);
		select(2);
		assertEquals(2, MainDisp.nStatus);
		key(RIGHT);
		assertTrue(playing(disp.sound[0]));
		assertEquals(60, disp.nplayer[0].getControl("VolumeControl").getLevel());
		key(BACK);
		assertEquals(disp.STRun, MainDisp.nStatus);
		select(3);
		assertEquals(3, MainDisp.nStatus);
		key(BACK);
		assertEquals(disp.STRun, MainDisp.nStatus);
		assertEquals(4, status());
		select(4);
		assertNotNull(Dialog.strInfo);
		key(OK);
		waitFor("the start menu", () -> MainDisp.nStatus == MainDisp.STMenu, 3000);
		assertNull(disp.game.player);
		// Going back to the title clears the player, sets the map to -1 and plays track 0.
		assertEquals(-1, disp.game.TollGate);
		assertTrue(playing(0));
		Bitmap b = screen();
		assertEquals(0x182848, rgb(b, 600, 20));
		assertEquals(0xFFE040, rgb(b, 50, 278));
	}

	@Test
	public void askYesAndNo() {
		newGame();
		select(4);
		// nGameStatus[0] is read as a tick counter; it must not move while the question is open.
		int ticks = disp.game.nGameStatus[0];
		pause(300);
		// modal: the game does not run while it asks
		assertEquals(ticks, disp.game.nGameStatus[0]);
		assertEquals(0xF2E2BC, rgb(screen(), 112, 200));
		key(BACK);
		assertNull(Dialog.strInfo);
		assertEquals(disp.STRun, MainDisp.nStatus);
		assertEquals(4, status());
		assertNotNull(disp.game.player);
		select(4);
		// The question box is lines * nLineH + 64 high and centred on the 400-pixel screen; the
		// tap lands 17 pixels above its bottom. With 2 lines and an nLineH of 20, h is 104 and the
		// tap is at y 235.
		int h = Dialog.strInfo.length * disp.nLineH + 64;
		tap(145, (400 - h) / 2 + h - 17);
		waitFor("the start menu", () -> MainDisp.nStatus == MainDisp.STMenu, 3000);
		assertNull(disp.game.player);
	}

	@Test
	public void alerts() {
		newGame();
		keys(RIGHT, 3);
		keys(DOWN, 2);
		key(OK);
		assertNotNull(Dialog.strInfo);
		assertEquals(0xF2E2BC, rgb(screen(), 112, 60));
		long t = System.currentTimeMillis();
		waitFor("the alert to close", () -> Dialog.strInfo == null, 4000);
		// The alert closes by itself, after more than 1.2 s.
		assertTrue(System.currentTimeMillis() - t > 1200);
		key(OK);
		assertNotNull(Dialog.strInfo);
		// a key closes it and still moves the hero
		key(LEFT);
		assertNull(Dialog.strInfo);
		at(7, 7);
		key(RIGHT);
		key(OK);
		assertNotNull(Dialog.strInfo);
		Games g = disp.game;
		// This taps the centre of tile (8,6) in design pixels.
		tap(8 * 40 + 20 - g.getCamera(0), 6 * 40 + 20 - g.getCamera(1));
		assertNull(Dialog.strInfo);
		at(8, 6);
	}

	@Test
	public void pauseInPlay() {
		newGame();
		key(RIGHT);
		XPlayer p = disp.game.player;
		key(MENU);
		// The role page stops the play clock, and BACK starts it again.
		assertEquals(-1, p.lStartTime);
		key(BACK);
		assertTrue(p.lStartTime >= 0);
		Object img = disp.game.bufferMap.img;
		controller.pause();
		// Pausing the activity sets STPause and releases the music player.
		assertEquals(disp.STPause, MainDisp.nStatus);
		assertNull(disp.nplayer[0]);
		long time = p.getPlayTime();
		pause(300);
		assertEquals(time, p.getPlayTime());
		controller.resume();
		key(UP);
		assertEquals(disp.STRun, MainDisp.nStatus);
		assertEquals(4, status());
		assertEquals(0, disp.game.TollGate);
		at(6, 5);
		assertTrue(playing(disp.sound[0]));
		// After the resume, the map buffer's image is a new object.
		assertNotSame(img, disp.game.bufferMap.img);
		pause(100);
		assertTrue(p.getPlayTime() > time);
	}
}

/*
 * Runs the app from launch through the logos and intro to the start menu, then opens each menu
 * entry by key and by touch. It checks MainDisp's state fields, the music player and pixel colours
 * at fixed points. The menu is six boxes in three columns, with disp.nOffset as the selection. The
 * sound level, both AutoDrink values and a flag go to the setting file and come back when a new
 * activity starts. The volume read by level() is twenty times disp.soundLevel, so the default
 * level 2 gives 40.
 */
package com.yc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.ycgame.thor2en.GameActivity;

import java.io.DataInputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

import sevn.android.api.media.Player;

/** The start, the start menu and the screens around it. */
public class TitleTest extends GameHarness {
	static final int YELLOW = 0xFFE040, COVER = 0x182848, PAUSE_BG = 0x230A04, SLIDER = 0x40D040;

	/** Pixels of colour c in the rectangle. */
	static int count(Bitmap b, int x0, int y0, int x1, int y1, int c) {
		// Scans the half-open rectangle: columns x0..x1-1 and rows y0..y1-1.
		int n = 0;
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++)
				n += rgb(b, x, y) == c ? 1 : 0;
		return n;
	}

	/** The fill of start-menu entry k's box. */
	static int entry(Bitmap b, int k) {
		// Entry k sits in column k % 3 and row k / 3, so k = 5 samples (450, 328).
		return rgb(b, 50 + 200 * (k % 3), 278 + 50 * (k / 3));
	}

	/** A press and release within one game tick: one step even where a held key repeats. */
	void press(int code) {
		activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		// Gives the game time to act on the press before the next check.
		pause(200);
	}

	int level() {
		return disp.nplayer[0].getControl("VolumeControl").getLevel();
	}

	boolean playing() {
		// A released player is null, which counts as not playing.
		return disp.nplayer[0] != null && disp.nplayer[0].getState() == Player.STARTED;
	}

	@Test
	public void start() throws Exception {
		assertEquals(0, MainDisp.nStatus);
		assertEquals(0x2050A0, rgb(screen(), 175, 145));
		// The first logo shows blue at (175, 145); once nTimer drops below 95 the next one shows
		// red there.
		waitFor("logo3", () -> disp.nTimer < 95, 5000);
		assertEquals(0, MainDisp.nStatus);
		assertEquals(0xA03020, rgb(screen(), 175, 145));
		waitFor("the intro", () -> MainDisp.nStatus == disp.STAnimation, 10000);
		assertTrue(disp.nAnimationLength >= 2);
		int c = rgb(screen(), 48, 135);
		assertTrue(Integer.toHexString(c), c == 0x203060 || c == 0x402040 || c == 0x204030 || c == 0x503018);
		toMenu();
		Bitmap b = screen();
		assertEquals(COVER, rgb(b, 600, 20));
		assertEquals(YELLOW, entry(b, 0));
		assertEquals(50, disp.game.AutoDrink[0]);
		assertEquals(50, disp.game.AutoDrink[1]);
		// The file holds the sound level 2, both AutoDrink values and a true flag, in that order.
		try (DataInputStream in = new DataInputStream(activity.openFileInput("setting"))) {
			assertEquals(2, in.readByte());
			assertEquals(50, in.readByte());
			assertEquals(50, in.readByte());
			assertTrue(in.readBoolean());
		}
	}

	@Test
	public void introSkip() {
		waitFor("the intro", () -> MainDisp.nStatus == disp.STAnimation, 10000);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor("the menu", () -> MainDisp.nStatus == MainDisp.STMenu, 2000);
		// BACK must end the intro early: nAnimationTime is still below nAnimationLength * 3 - 1
		// when the menu shows.
		assertTrue(disp.nAnimationTime < disp.nAnimationLength * 3 - 1);
	}

	@Test
	public void startMenu() {
		toMenu();
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		Bitmap b = screen();
		assertEquals(1, disp.nOffset);
		assertEquals(YELLOW, entry(b, 1));
		assertNotEquals(YELLOW, entry(b, 0));
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(YELLOW, entry(screen(), 0));
		// up and down neither move nor open (type 5: left and right only)
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(MainDisp.STMenu, MainDisp.nStatus);
		assertEquals(0, disp.nOffset);
		// LEFT from 0 wraps to 5, and four RIGHTs from 5 pass 0, 1 and 2 to land on 3, the help
		// entry.
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(5, disp.nOffset);
		assertEquals(YELLOW, entry(screen(), 5));
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(3, disp.nOffset);
		pressUntil(OK, "help", () -> MainDisp.nStatus == 3);
		key(KeyEvent.KEYCODE_BACK);
		waitFor("the menu", () -> MainDisp.nStatus == MainDisp.STMenu, 2000);
		// Tapping entry 1's box opens load and moves the selection there, so Back returns with
		// nOffset 1.
		tap(310, 290);
		waitFor("load", () -> MainDisp.nStatus == disp.STRms && !disp.RmsSave, 2000);
		key(KeyEvent.KEYCODE_BACK);
		waitFor("the menu", () -> MainDisp.nStatus == MainDisp.STMenu, 2000);
		assertEquals(1, disp.nOffset);
	}

	@Test
	public void option() {
		toMenu();
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		pressUntil(KeyEvent.KEYCODE_5, "option", () -> MainDisp.nStatus == 2);
		// Each LEFT lowers the level by one: 2 gives 1 and volume 20, and 0 releases the player
		// and greys the slider.
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(1, disp.soundLevel);
		assertTrue(playing());
		assertEquals(20, level());
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(0, disp.soundLevel);
		assertNull(disp.nplayer[0]);
		assertEquals(0x404040, rgb(screen(), 351, 75));
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(playing());
		assertEquals(20, level());
		assertEquals(SLIDER, rgb(screen(), 351, 75));
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		// AutoDrink[0] steps by 10, so four RIGHTs take 50 to 90 and a fifth wraps to 0; the next
		// row's LEFT takes AutoDrink[1] from 50 to 40.
		for (int i = 0; i < 4; i++)
			key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(90, disp.game.AutoDrink[0]);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(0, disp.game.AutoDrink[0]);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(40, disp.game.AutoDrink[1]);
		key(KeyEvent.KEYCODE_BACK);
		waitFor("the menu", () -> MainDisp.nStatus == MainDisp.STMenu, 2000);
		assertEquals(2, disp.nOffset);
		tap(510, 290);
		waitFor("option", () -> MainDisp.nStatus == 2, 2000);
		// The tap at (10, 390) leaves the option screen as BACK does.
		tap(10, 390);
		waitFor("the menu", () -> MainDisp.nStatus == MainDisp.STMenu, 2000);
		assertEquals(2, disp.nOffset);
	}

	@Test
	public void helpAndAbout() {
		toMenu();
		// Three LEFTs go 0, 5, 4, 3, and Menu then opens entry 3 as OK would.
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_MENU);
		waitFor("help", () -> MainDisp.nStatus == 3, 2000);
		// the wrapped text runs longer than the screen
		assertTrue(disp.nMaxH > 5);
		Bitmap top = screen();
		// press rather than key, so one DOWN scrolls one line; the second UP stops at 0 and
		// restores the first screen exactly.
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(1, disp.nOffset);
		assertFalse(top.sameAs(screen()));
		press(KeyEvent.KEYCODE_DPAD_UP);
		press(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(0, disp.nOffset);
		assertTrue(top.sameAs(screen()));
		// A tap at (337, 384) scrolls down and one at (308, 384) scrolls up.
		tap(337, 384);
		int n = disp.nOffset;
		assertTrue(n > 0);
		tap(308, 384);
		assertTrue(disp.nOffset < n);
		key(KeyEvent.KEYCODE_BACK);
		waitFor("the menu", () -> MainDisp.nStatus == MainDisp.STMenu, 2000);
		assertEquals(3, disp.nOffset);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		pressUntil(OK, "about", () -> MainDisp.nStatus == 4);
		assertTrue(count(screen(), 10, 4, 630, 80, 0x5A362C) > 50);
		tap(10, 390);
		waitFor("the menu", () -> MainDisp.nStatus == MainDisp.STMenu, 2000);
		assertEquals(4, disp.nOffset);
		// the text formatter: %% is a percent sign, and a last one stays
		assertEquals("50% off, up 5%", disp.format("%0%% off, up %1%", new String[] { "50", "5" }));
	}

	@Test
	public void quitKeepsSettings() {
		toMenu();
		tap(510, 290);
		waitFor("option", () -> MainDisp.nStatus == 2, 2000);
		// Two RIGHTs raise the sound level from 2 to 4, the next row goes 50 to 60 and the last 50
		// to 40; DPAD_CENTER then leaves.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		waitFor("the menu", () -> MainDisp.nStatus == MainDisp.STMenu, 2000);
		// Entry 5's box quits, finishing the activity.
		tap(510, 340);
		waitFor("the activity to finish", () -> activity.isFinishing(), 3000);
		controller.pause().stop().destroy();
		// Static fields outlive the destroyed activity in this JVM, so this flag is reset before a
		// new activity is built, and disp is re-read afterwards.
		SMSCanvas.bFirstReadInfo = false;
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		disp = MainDisp.mainDisp;
		toMenu();
		assertEquals(4, disp.soundLevel);
		assertEquals(60, disp.game.AutoDrink[0]);
		assertEquals(40, disp.game.AutoDrink[1]);
		assertTrue(playing());
		// Volume 80 is 4 * 20, the saved level restored.
		assertEquals(80, level());
	}

	@Test
	public void pauseAndResume() {
		toMenu();
		// Pausing switches to STPause and releases the music player.
		controller.pause();
		assertEquals(disp.STPause, MainDisp.nStatus);
		assertNull(disp.nplayer[0]);
		controller.resume();
		Bitmap b = screen();
		assertEquals(PAUSE_BG, rgb(b, 20, 20));
		assertTrue(count(b, 150, 190, 490, 210, 0xFFFFFF) > 50);
		// A tap on the pause screen returns to the menu and restarts track 0.
		tap(320, 200);
		assertEquals(MainDisp.STMenu, MainDisp.nStatus);
		assertTrue(playing());
		assertEquals(0, disp.nSoundIndex);
		tap(510, 290);
		waitFor("option", () -> MainDisp.nStatus == 2, 2000);
		controller.pause();
		controller.resume();
		// After this resume the key only leaves the pause screen, so the option screen stays open
		// and the level stays 2.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(2, MainDisp.nStatus);
		// the key only resumes
		assertEquals(2, disp.soundLevel);
		assertTrue(playing());
	}

	@Test
	public void menuMusic() {
		toMenu();
		assertTrue(playing());
		assertEquals(0, disp.nSoundIndex);
		assertEquals(40, level());
	}
}

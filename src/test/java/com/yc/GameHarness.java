/*
 * Base for Robolectric tests that run the real game thread. Each test builds GameActivity through
 * its full start and drives it the way a user would: key events go to the activity, and taps go to
 * the view after being scaled from design pixels. The waits use real time and idle the main looper
 * on both sides, so posted redraws and lifecycle work run while the game thread moves on. The
 * helpers read MainDisp's state directly to decide when a step is done.
 */
package com.yc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ycgame.thor2en.GameActivity;
import com.ycgame.thor2en.GameThread;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts GameActivity as a user would and drives it with keys, taps and waits. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h400dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameHarness {
	/**
	 * MENU and BACK reach MainDisp as its soft keys through GameActivity.toGameKey.
	 */
	static final int UP = KeyEvent.KEYCODE_DPAD_UP, DOWN = KeyEvent.KEYCODE_DPAD_DOWN,
			LEFT = KeyEvent.KEYCODE_DPAD_LEFT, RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT,
			OK = KeyEvent.KEYCODE_DPAD_CENTER, MENU = KeyEvent.KEYCODE_MENU, BACK = KeyEvent.KEYCODE_BACK;
	protected ActivityController<GameActivity> controller;
	protected GameActivity activity;
	protected MainDisp disp;

	@Before
	public void startGame() {
		// Static state lasts between tests in one JVM, so it is cleared before each start.
		Dialog.strInfo = null;
		SMSCanvas.bFirstReadInfo = false;
		// Every media source reports a 600000 ms length and no preparation delay, so the game's
		// music players can be prepared under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		// setup runs create, start, resume and makes the activity visible, which starts the game
		// thread.
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		disp = MainDisp.mainDisp;
	}

	@After
	public void stopGame() {
		// savesOutliveRestart destroys the activity itself, and destroying it twice is avoided.
		if (!activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	protected void waitFor(String what, BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				// The failure message gives the game's status, the menu cursor and the current
				// map, to show where it got stuck.
				fail("timed out waiting for " + what + " (status " + MainDisp.nStatus + ", cursor " + disp.nOffset
						+ ", map " + (disp.game == null ? "-" : disp.game.TollGate + "") + ")");
			}
			pause(20);
		}
	}

	protected void pause(long ms) {
		// The looper is idled before and after the real sleep, so invalidations posted by the game
		// thread get drawn.
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void toMenu() {
		waitFor("the start menu", () -> MainDisp.nStatus == MainDisp.STMenu, 20000);
		pause(200);
	}

	/** From the start menu into play on map 0, with the status guide finished. */
	protected void newGame() {
		toMenu();
		// OK is pressed again until map 0 starts loading, because a press on the start menu can be
		// lost.
		pressUntil(OK, "loading", () -> disp.game.TollGate == 0);
		waitFor("play", () -> MainDisp.nStatus == disp.STRun && disp.game.player != null, 20000);
		waitFor("the status guide", () -> !disp.game.player.StatusGuide, 20000);
		waitFor("walking", () -> disp.game.getSetStatus(0, 0, false) == 4
				&& Dialog.strInfo == null, 10000);
	}

	/** Presses and releases a key (an Android key code, or MENU and BACK for the soft keys). */
	protected void key(int code) {
		// Only left and right on the start menu are retried, because only there can a lost press
		// be seen through nOffset.
		boolean move = MainDisp.nStatus == MainDisp.STMenu && (code == LEFT || code == RIGHT);
		int offset = disp.nOffset;
		// The start menu clears its keys and taps once a tick, so a move, or a tap on an entry,
		// that falls between the tick's read and that clear is lost; it is made again.
		for (int i = 0; i < 3 && (i == 0 || move && lost(offset)); i++) {
			activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
			// The key is held for 120 ms so at least one game tick sees it down.
			pause(120);
			activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
			pause(120);
		}
	}

	private boolean lost(int offset) {
		return MainDisp.nStatus == MainDisp.STMenu && disp.nOffset == offset;
	}

	/**
	 * Presses a key until cond holds. The start menu clears its keys once a tick, so a press that
	 * comes between the tick's read and that clear is lost, as on a phone.
	 */
	protected void pressUntil(int code, String what, BooleanSupplier cond) {
		// Up to three presses, each followed by up to 20 checks of 50 ms, about one second; the
		// last waitFor then fails after 5 s if cond still does not hold.
		for (int i = 0; i < 3 && !cond.getAsBoolean(); i++) {
			key(code);
			for (int t = 0; t < 20 && !cond.getAsBoolean(); t++) {
				pause(50);
			}
		}
		waitFor(what, cond, 5000);
	}

	protected void keys(int code, int n) {
		for (int i = 0; i < n; i++) {
			key(code);
		}
	}

	/** The play status: 4 walking, 5 a shop, 6 the role page, 7 the system menu. */
	protected int status() {
		return disp.game.getSetStatus(0, 0, false);
	}

	/** The alert's text, or "". */
	protected String alert() {
		String[] s = Dialog.strInfo;
		return s == null ? "" : String.join(" ", s);
	}

	static int rgb(Bitmap b, int x, int y) {
		// Drops the alpha byte so colours compare as 0xRRGGBB.
		return b.getPixel(x, y) & 0xFFFFFF;
	}

	/** Pixels of colour c on row y between x0 and x1. */
	static int count(Bitmap b, int y, int x0, int x1, int c) {
		int n = 0;
		for (int x = x0; x < x1; x++) {
			n += rgb(b, x, y) == c ? 1 : 0;
		}
		return n;
	}

	/** Taps the view at a design-size point. */
	protected void tap(int x, int y) {
		boolean menu = MainDisp.nStatus == MainDisp.STMenu;
		int offset = disp.nOffset;
		GameThread view = GameThread.getInstance();
		// Scales design pixels to view pixels: with decWidth 640 and a view 1280 wide, x 100
		// becomes 200.
		float sx = x * (float) view.getWidth() / MainDisp.decWidth;
		float sy = y * (float) view.getHeight() / MainDisp.decHeight;
		for (int i = 0; i < 3 && (i == 0 || menu && lost(offset)); i++) {
			long t = SystemClock.uptimeMillis();
			// Both events share down time t; the UP event is stamped 80 ms later, matching the
			// pause between them.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sx, sy, 0));
			pause(80);
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, sx, sy, 0));
			pause(120);
		}
	}

	/** A copy of the frame on show. */
	protected Bitmap screen() {
		// Gives the game thread time to paint and post a fresh frame.
		pause(100);
		Bitmap b = GameThread.getInstance().getFrame();
		// The copy is taken under the view's monitor, so repaint cannot paint into the bitmap
		// halfway through.
		synchronized (GameThread.getInstance()) {
			return b.copy(Bitmap.Config.ARGB_8888, false);
		}
	}
}

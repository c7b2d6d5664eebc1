/*
 * Android entry point: onCreate sets a GameThread view, resets MainDisp's static status and pause
 * flag, and starts a new MainDisp on its own thread. After that, pause, resume and keys are passed
 * on to MainDisp.mainDisp, with Menu and Back mapped to the two soft keys. onDestroy wakes the
 * loop and interrupts the thread until it ends.
 */
package com.ycgame.thor2en;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.yc.MainDisp;

/**
 * The launcher activity: shows the game's view, creates MainDisp and starts its thread, and passes
 * keys and the pause and resume of the activity on to it.
 */
public class GameActivity extends Activity {
	/**
	 * Set in onCreate, so it holds the most recently created activity.
	 */
	private static GameActivity instance;
	private Thread thread;

	public static GameActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new GameThread(this));
		// A new start begins at the logo, as after a fresh process.
		MainDisp.nStatus = 0;
		MainDisp.bSleepThread = false;
		thread = new Thread(new MainDisp());
		thread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// MainDisp.mainDisp is static and can still be null here.
		if (MainDisp.mainDisp != null) {
			MainDisp.mainDisp.hideNotify();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (MainDisp.mainDisp != null) {
			MainDisp.mainDisp.showNotify();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The game loop ends on the interrupt of its frame sleep, so it is woken from a pause first.
		MainDisp.bSleepThread = false;
		// It tries up to 100 times with a 50 ms join each, about five seconds, then gives up; if
		// this thread is itself interrupted, it stops waiting.
		for (int i = 0; i < 100 && thread.isAlive(); i++) {
			thread.interrupt();
			try {
				thread.join(50);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	/**
	 * Keys other than Menu and Back pass through as their Android key codes.
	 */
	private int toGameKey(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			return MainDisp.KEY_SOFTKEY1;
		case KeyEvent.KEYCODE_BACK:
			return MainDisp.KEY_SOFTKEY2;
		default:
			return keyCode;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true without calling super consumes every key, so the platform's default Back
		// handling never finishes the activity.
		MainDisp.mainDisp.keyPressed(toGameKey(keyCode));
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		MainDisp.mainDisp.keyReleased(toGameKey(keyCode));
		return true;
	}

	public void platformRequest(String url) {
		// Opens the URL with an ACTION_VIEW intent, in whatever app handles it.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void exit() {
		finish();
	}
}

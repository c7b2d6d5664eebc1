/*
 * Joins MainDisp's drawing to Android. repaint paints a design-size Image under the view's monitor
 * and asks for a redraw; onDraw takes the same monitor and stretches that image over the whole
 * view. repaint then sleeps so frames come at most every FRAME_MS. Touches are passed to MainDisp
 * in view pixels, and the view's size is written into MainDisp's static fields.
 */
package com.ycgame.thor2en;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.yc.MainDisp;

import sevn.android.api.lcdui.Graphics;
import sevn.android.api.lcdui.Image;

/**
 * The game's view. repaint() paints MainDisp into a design-size frame on the calling thread and
 * shows that frame scaled to the view, at a display's pace.
 */
public class GameThread extends View {
	private static GameThread instance;
	/**
	 * 16 ms holds frames to about 60 a second.
	 */
	private static final long FRAME_MS = 16;
	private Image frame;
	private long lastFrame;

	public GameThread(Context context) {
		super(context);
		instance = this;
		setFocusable(true);
	}

	public static GameThread getInstance() {
		return instance;
	}

	/** The last frame shown. */
	public synchronized Bitmap getFrame() {
		return frame == null ? null : frame.getBitmap();
	}

	public void repaint() {
		MainDisp disp = MainDisp.mainDisp;
		// Nothing is drawn until MainDisp exists and a design size is set.
		if (disp == null || MainDisp.decWidth <= 0 || MainDisp.decHeight <= 0) {
			return;
		}
		synchronized (this) {
			// The image is made again only when the design size changes.
			if (frame == null || frame.getWidth() != MainDisp.decWidth
					|| frame.getHeight() != MainDisp.decHeight) {
				frame = Image.createImage(MainDisp.decWidth, MainDisp.decHeight);
			}
			disp.paint(frame.getGraphics());
		}
		// This is called after the monitor is released, so onDraw on the UI thread can take the
		// frame; postInvalidate works from any thread.
		postInvalidate();
		// The sleep fills what is left of FRAME_MS since the last frame: if the last frame ended
		// at 1000 and it is now 1010, it sleeps 6 ms. A caught interrupt is set again, so the
		// calling loop can still see it.
		long wait = lastFrame + FRAME_MS - System.currentTimeMillis();
		if (wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		lastFrame = System.currentTimeMillis();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		MainDisp.screenWidth = w;
		MainDisp.screenHeight = h;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		if (frame != null) {
			// Scales to the full view without keeping the aspect ratio.
			canvas.drawBitmap(frame.getBitmap(), null, new Rect(0, 0, getWidth(), getHeight()), null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		MainDisp disp = MainDisp.mainDisp;
		if (disp == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Coordinates are passed in view pixels, not design pixels.
			disp.pointerPressed(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			disp.pointerDragged(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			disp.pointerReleased(event.getX(), event.getY());
			break;
		}
		// Every event is consumed, so the MOVE and UP events that follow a DOWN still reach this
		// view.
		return true;
	}
}

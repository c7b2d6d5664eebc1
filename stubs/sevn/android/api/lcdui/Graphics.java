// Stand-in for the sevn.android.api J2ME-style layer (outside code, not served by any registry):
// MIDP Graphics drawing on an android.graphics.Canvas, plus drawgif for an Android Bitmap.
package sevn.android.api.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

public class Graphics {
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	// Sprite transforms 0..7 as x' = a*x + b*y, y' = c*x + d*y, four ints {a, b, c, d} each:
	// NONE, MIRROR_ROT180, MIRROR, ROT180, MIRROR_ROT270, ROT90, ROT270, MIRROR_ROT90.
	private static final int[] TRANS = {
		1, 0, 0, 1,   1, 0, 0, -1,   -1, 0, 0, 1,   -1, 0, 0, -1,
		0, 1, 1, 0,   0, -1, 1, 0,   0, 1, -1, 0,   0, -1, -1, 0,
	};

	private final Canvas canvas;
	private final Paint paint = new Paint();
	private final Paint bitmapPaint = new Paint();
	private Paint textPaint;
	private Font font;
	private int color = 0xFF000000;
	private int clipSave;

	public Graphics(Canvas canvas) {
		this.canvas = canvas;
		paint.setColor(color);
		setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		clipSave = canvas.save();
	}

	public void setFont(Font font) {
		this.font = font;
		textPaint = new Paint(font.getPaint());
	}

	public void setColor(int rgb) {
		color = 0xFF000000 | rgb;
		paint.setColor(color);
	}

	public void setColor(int red, int green, int blue) {
		setColor((red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF));
	}

	/** Replaces the clip: the previous one is restored away first, not intersected. */
	public void setClip(int x, int y, int w, int h) {
		canvas.restoreToCount(clipSave);
		clipSave = canvas.save();
		canvas.clipRect(x, y, x + Math.max(w, 0), y + Math.max(h, 0));
	}

	public void fillRect(int x, int y, int w, int h) {
		if (w <= 0 || h <= 0) {
			return;
		}
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + w, y + h, paint);
	}

	/** As in MIDP the outline covers w + 1 by h + 1 pixels. */
	public void drawRect(int x, int y, int w, int h) {
		if (w < 0 || h < 0) {
			return;
		}
		stroke();
		canvas.drawRect(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f, paint);
	}

	public void drawRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
		if (w < 0 || h < 0) {
			return;
		}
		stroke();
		RectF r = new RectF(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f);
		canvas.drawRoundRect(r, arcWidth / 2f, arcHeight / 2f, paint);
	}

	private void stroke() {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
	}

	/**
	 * Anchors are not checked here, so VCENTER is taken as top, whereas MIDP's drawString throws
	 * IllegalArgumentException for it.
	 */
	public void drawString(String str, int x, int y, int anchor) {
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float base = y - fm.ascent;
		if ((anchor & BASELINE) != 0) {
			base = y;
		} else if ((anchor & BOTTOM) != 0) {
			base = y - fm.descent;
		}
		textPaint.setColor(color);
		canvas.drawText(str, left(x, font.stringWidth(str), anchor), base, textPaint);
	}

	/**
	 * BASELINE falls to the top edge here, while MIDP's drawImage rejects that anchor with
	 * IllegalArgumentException.
	 */
	public void drawImage(Image img, int x, int y, int anchor) {
		drawgif(img.getBitmap(), x, y, anchor);
	}

	/** Draws an Android bitmap placed by a MIDP anchor; a null bitmap draws nothing. */
	public void drawgif(Bitmap bitmap, int x, int y, int anchor) {
		if (bitmap == null) {
			return;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		canvas.drawBitmap(bitmap, left(x, w, anchor), top(y, h, anchor), bitmapPaint);
	}

	/**
	 * No argument checks: a region running past the source is clipped instead of rejected with
	 * IllegalArgumentException as in MIDP, and a transform outside 0..7 fails on the table index
	 * instead.
	 */
	public void drawRegion(Image src, int xSrc, int ySrc, int w, int h, int transform,
			int xDst, int yDst, int anchor) {
		if (w <= 0 || h <= 0) {
			return;
		}
		int a = TRANS[transform * 4], b = TRANS[transform * 4 + 1];
		int c = TRANS[transform * 4 + 2], d = TRANS[transform * 4 + 3];
		// A quarter turn swaps the width and height that the anchor sees.
		int dw = b != 0 ? h : w;
		int dh = b != 0 ? w : h;
		int dx = left(xDst, dw, anchor);
		int dy = top(yDst, dh, anchor);
		// The region's corner (xSrc, ySrc) maps to where the turned region's top left lands on dx, dy.
		float tx = dx - Math.min(0, a * w) - Math.min(0, b * h) - a * xSrc - b * ySrc;
		float ty = dy - Math.min(0, c * w) - Math.min(0, d * h) - c * xSrc - d * ySrc;
		Matrix m = new Matrix();
		m.setValues(new float[] { a, b, tx, c, d, ty, 0, 0, 1 });
		canvas.save();
		canvas.clipRect(dx, dy, dx + dw, dy + dh);
		canvas.drawBitmap(src.getBitmap(), m, bitmapPaint);
		canvas.restore();
	}

	public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int w, int h,
			boolean processAlpha) {
		if (w <= 0 || h <= 0) {
			return;
		}
		canvas.drawBitmap(Image.toBitmap(rgbData, offset, scanlength, w, h, processAlpha), x, y, bitmapPaint);
	}

	private static int left(int x, int w, int anchor) {
		if ((anchor & HCENTER) != 0) {
			return x - w / 2;
		}
		return (anchor & RIGHT) != 0 ? x - w : x;
	}

	private static int top(int y, int h, int anchor) {
		if ((anchor & VCENTER) != 0) {
			return y - h / 2;
		}
		return (anchor & BOTTOM) != 0 ? y - h : y;
	}
}

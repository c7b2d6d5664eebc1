// Stand-in for the sevn.android.api J2ME-style layer (outside code, not served by any registry):
// a MIDP Image holding an android.graphics.Bitmap; "/x.png" is read from the app's asset x.png.
package sevn.android.api.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.ycgame.thor2en.GameActivity;

import java.io.IOException;
import java.io.InputStream;

public class Image {
	private final Bitmap bitmap;

	private Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public static Image createImage(String name) throws IOException {
		String asset = name.startsWith("/") ? name.substring(1) : name;
		Bitmap b;
		try (InputStream in = GameActivity.getInstance().getAssets().open(asset)) {
			b = BitmapFactory.decodeStream(in);
		}
		if (b == null) {
			throw new IOException("cannot decode " + name);
		}
		return new Image(b);
	}

	/** A mutable image, white as in MIDP. */
	public static Image createImage(int width, int height) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFFFFFFFF);
		return new Image(b);
	}

	public static Image createRGBImage(int[] argb, int width, int height, boolean processAlpha) {
		return new Image(toBitmap(argb, 0, width, width, height, processAlpha));
	}

	/** Copies w x h pixels out of argb; without processAlpha every pixel is made opaque. */
	static Bitmap toBitmap(int[] argb, int offset, int scanlength, int w, int h, boolean processAlpha) {
		int[] px = new int[w * h];
		int opaque = processAlpha ? 0 : 0xFF000000;
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				px[j * w + i] = argb[offset + j * scanlength + i] | opaque;
			}
		}
		return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
	}

	public Graphics getGraphics() {
		return new Graphics(new Canvas(bitmap));
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public void getRGB(int[] argb, int offset, int scanlength, int x, int y, int w, int h) {
		bitmap.getPixels(argb, offset, scanlength, x, y, w, h);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}

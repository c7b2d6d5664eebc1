// Stand-in for the sevn.android.api J2ME-style layer (outside code, not served by any registry):
// a MIDP Font backed by an android.graphics.Paint. The game asks only for the small system
// font, so every face, style and size gives the same plain 16 px antialiased font.
package sevn.android.api.lcdui;

import android.graphics.Paint;

public class Font {
	public static final int FACE_SYSTEM = 0;
	public static final int STYLE_PLAIN = 0;
	public static final int SIZE_SMALL = 8;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Font() {
		paint.setTextSize(16);
	}

	public static Font getFont(int face, int style, int size) {
		return new Font();
	}

	Paint getPaint() {
		return paint;
	}

	public int getHeight() {
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	public int stringWidth(String str) {
		return Math.round(paint.measureText(str));
	}

	public int charWidth(char ch) {
		return Math.round(paint.measureText(String.valueOf(ch)));
	}
}

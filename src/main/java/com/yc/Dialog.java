/*
 * Keeps one shared box for messages. alert wraps a text into strInfo and stamps the time, draw
 * paints it each frame and closes it after ALERT_MS, and ask shows the same box as a question and
 * loops, reading keys and taps, until Yes or No. strInfo is static, so whatever dialog is open is
 * the one drawn. freeDialog clears both strInfo and bAsk.
 */
package com.yc;

import sevn.android.api.lcdui.Graphics;

/**
 * The message box over the screen: alert shows a text until a key, a tap or about two seconds;
 * ask waits on the game thread for yes or no.
 */
public class Dialog {
	/**
	 * One shared instance; getInstance rebinds it to the given game on every call.
	 */
	private static Dialog instance;
	/** The lines on show, or null when no dialog is open. */
	public static String[] strInfo;
	static final int ALERT_MS = 2000;
	static final int WIDTH = 440;

	Games game;
	long lTime;
	boolean bAsk;

	public static Dialog getInstance(Games g) {
		if (instance == null) {
			instance = new Dialog();
		}
		instance.game = g;
		return instance;
	}

	public void alert(String msg, String[] arg, int type) {
		// Lines are wrapped to WIDTH - 40, that is 400 pixels, leaving a margin inside the box; a
		// new message replaces whatever dialog was open.
		strInfo = MainDisp.mainDisp.splitString(msg, WIDTH - 40, false, 0, true);
		lTime = System.currentTimeMillis();
		bAsk = false;
	}

	public boolean ask(String msg, int type) {
		MainDisp disp = MainDisp.mainDisp;
		alert(msg, null, type);
		bAsk = true;
		// Pending input is dropped first so the key or tap that opened the question cannot also
		// answer it.
		disp.clearKey();
		disp.clearPointer();
		int answer = 0;
		while (answer == 0) {
			int nKey = disp.getKey();
			int nPoint = disp.getPointer();
			// nPoint packs the tap's x in the high 16 bits and y in the low 16; the two 90 by 34
			// rectangles at the box's bottom corners turn the tap into the soft key bound to each.
			if (nPoint != 0) {
				int[] box = getBox();
				disp.ClearPointerRect();
				disp.setPointerRect(0, box[0], box[1] + box[3] - 34, 90, 34, MainDisp.KEY_SOFTKEY1);
				disp.setPointerRect(1, box[0] + box[2] - 90, box[1] + box[3] - 34, 90, 34,
						MainDisp.KEY_SOFTKEY2);
				nKey = disp.PointerArea(nPoint >> 16, nPoint & 0xFFFF);
			}
			switch (nKey) {
			case MainDisp.KEY_SOFTKEY1:
			case MainDisp.KEY_NUM5:
			case MainDisp.KEY_SOFTKEY3:
				answer = 1;
				break;
			case MainDisp.KEY_SOFTKEY2:
			case MainDisp.KEY_CLEAR:
				answer = 2;
				break;
			}
			disp.update();
			try {
				// The screen keeps updating while this loop blocks the calling thread; an
				// interrupt answers No and sets the interrupt flag again.
				Thread.sleep(disp.FRAME_TIME);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				answer = 2;
			}
		}
		// Input is cleared again so the answering key does not reach the game after the box
		// closes.
		freeDialog();
		disp.clearKey();
		disp.clearPointer();
		return answer == 1;
	}

	public void freeDialog() {
		strInfo = null;
		bAsk = false;
	}

	/** x, y, width and height of the box: a question in the middle, an alert near the top. */
	int[] getBox() {
		MainDisp disp = MainDisp.mainDisp;
		// Height is the text lines plus padding, with extra room for the Yes/No row on a question:
		// with 3 lines and nLineH 30 an alert is 120 high and a question 154.
		int h = strInfo.length * disp.nLineH + (bAsk ? 64 : 30);
		return new int[] { (MainDisp.decWidth - WIDTH) / 2, bAsk ? (MainDisp.decHeight - h) / 2 : 40, WIDTH, h };
	}

	public void draw(Graphics g) {
		// strInfo is read once so the loop keeps one array even if the field is cleared meanwhile.
		String[] lines = strInfo;
		if (lines == null) {
			return;
		}
		// Only alerts time out; a question stays until ask returns.
		if (!bAsk && System.currentTimeMillis() - lTime > ALERT_MS) {
			freeDialog();
			return;
		}
		MainDisp disp = MainDisp.mainDisp;
		int[] box = getBox();
		disp.drawFrame(g, box[0], box[1], box[2], box[3], 1248525, 12, 12, 1, 5, 0);
		for (int i = 0; i < lines.length; i++) {
			MainDisp.drawDString(lines[i], MainDisp.decWidth / 2, box[1] + 15 + i * disp.nLineH, g,
					5912108, 13669736, Graphics.HCENTER | Graphics.TOP);
		}
		if (bAsk) {
			GameUI.drawCommand(g, "Yes", "No", box[0] + 24, box[1] + box[3] - 12, 5912108);
		}
	}

	/**
	 * Lines from firstLine on, one nLineH apart, as far as the box reaches; with bScroll, the up and
	 * down arrows show where there is more.
	 */
	public void drawMessage(Graphics g, int x, int y, int w, int h, String[] lines, int firstLine,
			short[] clip, int color, int shadowColor, boolean bScroll) {
		MainDisp disp = MainDisp.mainDisp;
		int ny = y;
		// A line is drawn only if it ends inside the box: with y 0, h 100 and nLineH 30, lines go
		// at 0, 30 and 60, and a fourth would end at 120, past the box.
		for (int i = firstLine; i < lines.length && ny + disp.nLineH <= y + h; i++) {
			MainDisp.drawDString(lines[i], x, ny, g, color, shadowColor);
			ny += disp.nLineH;
		}
		if (bScroll) {
			if (firstLine > 0) {
				disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2 - 12, MainDisp.decHeight - 16, 4, 2,
						null);
			}
			if (firstLine + 1 < disp.nMaxH) {
				disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2 + 17, MainDisp.decHeight - 16, 4, 3,
						null);
			}
		}
	}
}

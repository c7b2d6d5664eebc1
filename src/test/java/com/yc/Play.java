/*
 * Runs a script of commands, one line at a time, against a real GameActivity, using the harness's
 * key, tap and pause helpers, and saves frames as PNG files. A command it does not know, a blank
 * line, or a line starting with # matches no case and is skipped.
 */
package com.yc;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The start command's runner (not part of the test suite): plays the game under Robolectric from a
 * script given by -Dscript, one command a line: "key CODE" (an Android key code, e.g. 19..23 for
 * the d-pad, 82 menu, 4 back), "tap X Y" (design pixels, 640x400), "wait MS", "shot NAME" (writes
 * target/shots/NAME.png), "pause" and "resume" (the activity). Lines starting with # are comments.
 */
public class Play extends GameHarness {
	@Test
	public void play() throws Exception {
		File dir = new File("target/shots");
		dir.mkdirs();
		// The script path defaults to play/title.txt, relative to the working directory.
		for (String line : Files.readAllLines(new File(System.getProperty("script", "play/title.txt")).toPath())) {
			String[] w = line.trim().split("\\s+");
			switch (w[0]) {
			case "key":
				key(Integer.parseInt(w[1]));
				break;
			case "tap":
				tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
				break;
			case "wait":
				pause(Long.parseLong(w[1]));
				break;
			case "pause":
				// The controller's pause calls onPause, which passes hideNotify on to MainDisp.
				controller.pause();
				break;
			case "resume":
				controller.resume();
				break;
			case "shot":
				try (FileOutputStream out = new FileOutputStream(new File(dir, w[1] + ".png"))) {
					// PNG is lossless, so the quality value of 100 has no effect.
					screen().compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("shot " + w[1]);
				break;
			}
		}
	}
}

// Stand-in for the sevn.android.api J2ME-style layer (outside code, not served by any registry):
// makes a Player for an Android raw resource id of the running GameActivity.
package sevn.android.api.media;

import android.media.MediaPlayer;

import com.ycgame.thor2en.GameActivity;

import java.io.IOException;

public class Manager {
	private Manager() {
	}

	/** MediaPlayer.create gives a prepared player, or null when the sound cannot be opened. */
	public static Player createPlayer(int resId) throws IOException {
		MediaPlayer mp = MediaPlayer.create(GameActivity.getInstance(), resId);
		if (mp == null) {
			throw new IOException("cannot open sound resource 0x" + Integer.toHexString(resId));
		}
		return new Player(mp);
	}
}

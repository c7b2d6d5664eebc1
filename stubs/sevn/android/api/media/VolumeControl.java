// Stand-in for the sevn.android.api J2ME-style layer (outside code, not served by any registry):
// an MMAPI-style volume control, level 0..100 set on both channels of a MediaPlayer.
package sevn.android.api.media;

import android.media.MediaPlayer;

public class VolumeControl {
	private final MediaPlayer mp;
	private int level = 100;

	VolumeControl(MediaPlayer mp) {
		this.mp = mp;
	}

	public int setLevel(int level) {
		this.level = Math.max(0, Math.min(100, level));
		mp.setVolume(this.level / 100f, this.level / 100f);
		return this.level;
	}

	public int getLevel() {
		return level;
	}
}

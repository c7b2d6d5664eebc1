// Stand-in for the sevn.android.api J2ME-style layer (outside code, not served by any registry):
// an MMAPI-style Player over an android.media.MediaPlayer that is already prepared, so
// realize and prefetch only change the state. stop() pauses, as MMAPI's stop does.
package sevn.android.api.media;

import android.media.MediaPlayer;

public class Player {
	public static final int UNREALIZED = 100;
	public static final int REALIZED = 200;
	public static final int PREFETCHED = 300;
	public static final int STARTED = 400;
	public static final int CLOSED = 0;

	private final MediaPlayer mp;
	private final VolumeControl volume;
	private int state = UNREALIZED;

	Player(MediaPlayer mp) {
		this.mp = mp;
		volume = new VolumeControl(mp);
	}

	public void realize() {
		if (state == UNREALIZED) {
			state = REALIZED;
		}
	}

	public void prefetch() {
		realize();
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}

	public void start() {
		prefetch();
		if (state == PREFETCHED) {
			mp.start();
			state = STARTED;
		}
	}

	public void stop() {
		if (getState() == STARTED) {
			mp.pause();
			state = PREFETCHED;
		}
	}

	public void deallocate() {
		stop();
		if (state == PREFETCHED) {
			state = REALIZED;
		}
	}

	public void close() {
		if (state != CLOSED) {
			mp.release();
			state = CLOSED;
		}
	}

	/** STARTED only while the sound plays; a sound that has finished is PREFETCHED again. */
	public int getState() {
		if (state == STARTED && !mp.isPlaying()) {
			state = PREFETCHED;
		}
		return state;
	}

	/** -1 loops forever; any other count plays once. */
	public void setLoopCount(int count) {
		if (state != CLOSED) {
			// MMAPI repeats a count above one that many times and rejects zero.
			mp.setLooping(count == -1);
		}
	}

	public VolumeControl getControl(String type) {
		// A closed Player gives null here, where MMAPI throws IllegalStateException for closed or
		// unrealized players.
		return "VolumeControl".equals(type) && state != CLOSED ? volume : null;
	}
}

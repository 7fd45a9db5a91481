package luca;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Background music, looping. play() and stop() only act when the state changes, so they can be
 * called every frame; without a working player (no file, no sound device) they do nothing.
 */
public final class MidiPlayer {
	private Player player;
	private boolean playing;

	/** The two ints are (100, 50) at every call site; their meaning is unknown and they are not used. */
	public MidiPlayer(String path, String type, int unused1, int unused2) {
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(path), type);
			player.realize();
			player.prefetch();
			// -1 loops the music without end.
			player.setLoopCount(-1);
		} catch (Exception e) {
			player = null;
		}
	}

	public void play() {
		if (!playing && player != null) {
			// playing is set before start, so a start that throws is not tried again until stop is
			// called.
			playing = true;
			try {
				player.start();
			} catch (Exception e) {
			}
		}
	}

	public void stop() {
		if (playing) {
			playing = false;
			try {
				player.stop();
			} catch (Exception e) {
			}
		}
	}
}

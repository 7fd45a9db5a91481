package luca;

import javax.microedition.lcdui.Graphics;

import engine.anim.data.Archive;

/**
 * Plays one action of an Archive at a time. Timing follows the wall clock: update() steps one frame
 * once the frame's duration times clock.timeScale has passed since elapsed, and counts a loop each
 * time the action wraps to its first frame.
 */
public final class Animation {
	public final Clock clock = new Clock();
	public final Hitboxes hitboxes = new Hitboxes();
	// Wall-clock ms at which the current frame started; the game pushes it forward over idle time.
	public long elapsed;
	// Hit effect of the current frame (0 none, 1-3 as the stage's collision code reads them).
	public int hitEffect;
	private final Archive archive;
	private int action;
	private int frame;
	// The frame clock starts on the first update() after construction, rewind or an action switch.
	private boolean started;

	public static final class Clock {
		public int loopCount;
		public int timeScale = 1;
	}

	/** The collision rectangles {x, y, w, h} of the current frame, relative to the anchor. */
	public final class Hitboxes {
		public int count() {
			return hasAction() ? archive.rects[action][frame].length : 0;
		}

		public int[] get(int i) {
			return archive.rects[action][frame][i];
		}
	}

	/** The third argument is 0 at every call site and is not used. */
	public Animation(Archive archive, int action, int unused) {
		this.archive = archive;
		this.action = action;
		rewind();
	}

	/**
	 * Switches to action and restarts it; the same action already playing keeps playing unless
	 * restart is set. Actions always cycle (every caller passes loop = true).
	 */
	public void setAction(int action, boolean restart, boolean loop) {
		// The same action already playing keeps its frame and clock, so calling this every update
		// does not restart it.
		if (action != this.action || restart) {
			this.action = action;
			rewind();
		}
	}

	public void rewind() {
		frame = 0;
		clock.loopCount = 0;
		started = false;
		hitEffect = hasAction() ? archive.hitEffects[action][0] : 0;
	}

	public int getLoops() {
		return clock.loopCount;
	}

	public void update() {
		long now = System.currentTimeMillis();
		// The first update only stamps the start time, so frame 0 gets its full duration from here
		// rather than from construction or the switch.
		if (!started) {
			started = true;
			elapsed = now;
			return;
		}
		if (!hasAction()) {
			// A blank action ends at once.
			clock.loopCount++;
			return;
		}
		// A frame lasts its duration times timeScale: 100 ms at timeScale 2 steps after 200 ms.
		// The long cast keeps the product from overflowing int.
		if (now - elapsed >= (long) archive.durations[action][frame] * clock.timeScale) {
			// Restarting from now drops any lateness, so at most one frame steps per update
			// however long the gap.
			elapsed = now;
			if (++frame == archive.durations[action].length) {
				frame = 0;
				clock.loopCount++;
			}
			hitEffect = archive.hitEffects[action][frame];
		}
	}

	/** Draws the current frame's pieces relative to the anchor (x, y). */
	public void paint(Graphics g, int x, int y) {
		if (!hasAction()) {
			return;
		}
		int[] pieces = archive.pieces[action][frame];
		// Each piece is a triple {image index, x offset, y offset}.
		for (int i = 0; i < pieces.length; i += 3) {
			g.drawImage(archive.images[pieces[i]], x + pieces[i + 1], y + pieces[i + 2], Graphics.TOP | Graphics.LEFT);
		}
	}

	// No archive, or an action the archive lacks, is blank.
	private boolean hasAction() {
		return archive != null && action >= 0 && action < archive.durations.length;
	}
}

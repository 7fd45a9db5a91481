package luca;

import javax.microedition.lcdui.Graphics;

/**
 * What stands on the map: characters (Bullet) and objects (Enemy). Position is the bottom centre of
 * the figure. Entities are pooled in an Inventory, which links the live ones through next().
 */
public abstract class Entity {
	public int posX;
	public int posY;
	public int typeId;
	// Rank in the stage's Y-sorted draw order (set by GameData.sortSlots).
	public int drawIndex;
	public boolean hittable;
	public Animation sprite;
	/**
	 * Set by the Inventory that pools the entity.
	 */
	Entity nextNode;
	Entity prevNode;

	/** The next live entity of the same Inventory, or null. */
	public final Entity next() {
		return nextNode;
	}

	/** Draws at the position less the camera (camX, camY), plus the stage's shake offset. */
	public abstract void draw(Graphics g, int camX, int camY);

	public abstract void update(long delta);

	public boolean isPlayer() {
		return false;
	}

	public boolean isEnemy() {
		return false;
	}

	public boolean isProp() {
		return false;
	}

	/** Hidden while a full-screen overlay (blackout, fade, flash) is shown. */
	public boolean isBehindOverlay() {
		return true;
	}

	/** Whether a collision rectangle of the current frame overlaps the rectangle x, y, w, h. */
	public boolean intersects(int x, int y, int w, int h) {
		// Without a sprite the entity never collides.
		if (sprite == null) {
			return false;
		}
		int n = sprite.hitboxes.count();
		for (int i = 0; i < n; i++) {
			int[] r = sprite.hitboxes.get(i);
			// Edges that only touch count as a hit.
			if (Draw.intersects(posX + r[0], posY + r[1], r[2], r[3], x, y, w, h)) {
				return true;
			}
		}
		return false;
	}

	/** Queues a line in GameCanvas's message ring; when it is full the oldest line goes. */
	static void message(GameCanvas game, String text) {
		game.messageQueue[game.messageTail] = text;
		game.messageTimes[game.messageTail] = System.currentTimeMillis();
		// With 4 slots, head 0 and tail 3, the next line makes tail 0 and pushes head to 1,
		// dropping the oldest; the ring holds at most length - 1 lines.
		game.messageTail = (game.messageTail + 1) % game.messageQueue.length;
		if (game.messageTail == game.messageHead) {
			game.messageHead = (game.messageHead + 1) % game.messageQueue.length;
		}
	}
}

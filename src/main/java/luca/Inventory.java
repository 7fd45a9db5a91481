package luca;

/**
 * A fixed pool of entities and the list of the live ones. obtain() takes the entity released
 * longest ago and appends it to the live list; release() unlinks it but leaves its next() in place,
 * so a walk over the list may release the entity it stands on.
 */
public final class Inventory {
	private final Entity[] free;
	private int freeHead;
	private int freeCount;
	private Entity head;
	private Entity tail;

	public Inventory(Entity[] pool) {
		free = new Entity[pool.length];
		for (int i = 0; i < pool.length; i++) {
			free[i] = pool[i];
		}
		freeCount = pool.length;
	}

	/** The first live entity, or null. */
	public Entity first() {
		return head;
	}

	/** A free entity, now live; null when the pool is used up. */
	public Entity obtain() {
		if (freeCount == 0) {
			return null;
		}
		Entity e = free[freeHead];
		free[freeHead] = null;
		// free is a ring: obtain takes from freeHead and release appends after the last free one,
		// so the entity released longest ago is reused first.
		freeHead = (freeHead + 1) % free.length;
		freeCount--;
		// Appended at the tail, so a walk from first() also reaches entities obtained during it.
		e.prevNode = tail;
		e.nextNode = null;
		if (tail == null) {
			head = e;
		} else {
			tail.nextNode = e;
		}
		tail = e;
		return e;
	}

	public void release(Entity e) {
		if (e.prevNode == null) {
			head = e.nextNode;
		} else {
			e.prevNode.nextNode = e.nextNode;
		}
		if (e.nextNode == null) {
			tail = e.prevNode;
		} else {
			e.nextNode.prevNode = e.prevNode;
		}
		e.prevNode = null;
		// Each obtained entity must be released once; a second release would put it in the ring
		// twice.
		free[(freeHead + freeCount) % free.length] = e;
		freeCount++;
	}
}

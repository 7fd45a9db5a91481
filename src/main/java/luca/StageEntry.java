package luca;

/**
 * A spawn plan (wave) of a trigger group: which monsters and spawn effects to use, where they walk
 * after spawning, and the schedule of waits (kills counted by ticks) and counts. The stage's
 * entries are templates; each group unit gets its own copy with the unit cell's area.
 */
public final class StageEntry {
	// Most monsters this plan spawns
	public int total;
	public int[] monsterIds;
	public int[] effectIds;
	// Walk after spawning: 1 right, 2 left, 3 down, 4 up, by distance
	public int direction;
	public int distance;
	// Schedule: at step index, once ticks reach waits[index], spawn counts[index] (a negative count
	// sets a delay instead)
	public int[] waits;
	public int[] counts;
	public int index;
	// Next entry of monsterIds / effectIds to spawn
	public int cursor;
	public int ticks;
	public int nextSpawnTick;
	public int spawnedCount;
	public int areaX;
	public int areaY;
	public int areaWidth;
	public int areaHeight;

	public StageEntry(int id, int total, int[] monsterIds, int[] effectIds, int direction, int distance, int[] waits, int[] counts) {
		this.total = total;
		this.monsterIds = monsterIds;
		this.effectIds = effectIds;
		this.direction = direction;
		this.distance = distance;
		this.waits = waits;
		this.counts = counts;
	}

	public StageEntry(StageEntry entry) {
		// The copy shares the template's arrays but starts its schedule with index, cursor, ticks,
		// nextSpawnTick and spawnedCount at 0; its area is left at 0 for the caller to set.
		this(0, entry.total, entry.monsterIds, entry.effectIds, entry.direction, entry.distance, entry.waits, entry.counts);
	}
}

package luca;

/**
 * A trigger group of a map layer: its leader cell (area and group id), a marker cell, the spawn
 * plans of its waves and its member cells (a group with members starts the script in the first
 * member's linkId instead of spawning).
 */
public final class MapGroup {
	// 0 untouched, 2 fighting, 3 cleared
	public int state;
	/**
	 * The battle starts when the hero walks into the leader's area; standing just short of it
	 * leaves the group untouched.
	 */
	public MapCell leader;
	public MapCell marker;
	public StageEntry[] waves;
	public MapCell[] members;
}

package luca;

/**
 * One placement record of a .dmp map layer (a monster, prop, door, group cell...). The stage
 * reads typeId, x, y, width, height, groupId, linkId and data from the file; the other fields are
 * filled in when a map is entered or an object is saved.
 */
public final class MapCell {
	public int typeId;
	public int x;
	public int y;
	public int width;
	public int height;
	// Door slot, StageEntry id, monster id, skill id or script id, depending on the cell.
	public int linkId;
	public int data;
	// Group id (group cells and their monsters), 1-based skill number (door cells) or action + 1
	// (animated cells).
	public int groupId;
	public int behavior;
	// Index into monsterIds (or skillIds / bonusTiles) that the spawn code passes on.
	public int monsterSlot;
	// Index of the cell's image or archive.
	public int slot;
	public int parentIndex;
	public int variant;
	public int frame;
	// Set once the cell's object has been spawned (or must not be).
	public boolean spawned;
	public Animation anim;
}

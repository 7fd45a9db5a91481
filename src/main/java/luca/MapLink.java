package luca;

/**
 * A door link between two maps: the map and link id it leads to, and the direction and offset the
 * hero comes out with.
 */
public final class MapLink {
	public int id;
	public int targetMap;
	public int targetLink;
	public int direction;
	/**
	 * How far from the target door the hero comes out, in pixels along x plus y.
	 */
	public int offset;
}

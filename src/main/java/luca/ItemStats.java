package luca;

/**
 * One attack of a monster (GameData.itemStats, parallel to itemIds): it plays the character
 * action, reaches as far as that action's collision rectangles and depth above or below, takes
 * damage hp from the hero per hit, and is not used again for cooldown updates.
 */
public final class ItemStats {
	public int damage;
	public int depth;
	public int action;
	public int cooldown;

	/**
	 * id, unused and unused2 are not stored. The tests expect one attack to take damage hp from
	 * the hero.
	 */
	public ItemStats(int id, int damage, int depth, int action, int unused, int cooldown, int unused2) {
		this.damage = damage;
		this.depth = depth;
		this.action = action;
		this.cooldown = cooldown;
	}
}

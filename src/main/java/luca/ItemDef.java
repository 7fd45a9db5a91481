package luca;

/**
 * A character's definition (GameData.items, parallel to monsterIds): the stats a Bullet spawned
 * with this entry starts from. The hero is entry 0 (id 1); GameData.syncGameStats sets his maxima.
 */
public final class ItemDef {
	public int id;
	public int mp;
	public int maxHp;
	public int maxAnger;
	// Experience the hero gets for a kill.
	public int exp;
	// Passed as param to the death effect.
	public int effectVariant;
	// A SkillDef id whose objects are scattered where the character dies; 0 for none.
	public int skillId;
	// Ids of its attacks in GameData.itemIds / itemStats.
	public int[] attacks;

	/**
	 * level, hp, unused and name are taken but not stored.
	 */
	public ItemDef(int id, int level, int hp, int mp, int maxHp, int maxAnger, int exp, int effectVariant, int skillId,
			int unused, String name, int[] attacks) {
		this.id = id;
		this.mp = mp;
		this.maxHp = maxHp;
		this.maxAnger = maxAnger;
		this.exp = exp;
		this.effectVariant = effectVariant;
		this.skillId = skillId;
		// Stored as given, not copied.
		this.attacks = attacks;
	}
}

package luca;

/**
 * The effects a dying character leaves: count entries, each an effect clip with its state, kind
 * and parameter.
 */
public final class SkillDef {
	public int baseId;
	public int count;
	public int[] clipIds;
	public int[] states;
	public int[] kinds;
	public int[] params;

	/**
	 * Entry i is clipIds[i], states[i], kinds[i] and params[i], for i below count; the arrays are
	 * kept as given.
	 */
	public SkillDef(int baseId, int count, int[] clipIds, int[] states, int[] kinds, int[] params) {
		this.baseId = baseId;
		this.count = count;
		this.clipIds = clipIds;
		this.states = states;
		this.kinds = kinds;
		this.params = params;
	}
}

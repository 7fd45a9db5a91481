package luca;

/**
 * One event script: the command lines EventPlayer runs in order. The script id is looked up
 * through GameData.scriptIds, which is parallel to scripts.
 */
public final class ScriptCommands {
	public String[] steps;

	/**
	 * id is not stored; the script's index in GameData.scripts is what scriptIds maps to.
	 */
	public ScriptCommands(int id, String[] steps) {
		this.steps = steps;
	}
}

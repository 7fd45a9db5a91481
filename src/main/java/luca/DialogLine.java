package luca;

/**
 * One line of story dialogue. portrait is the speaking character's id, 0 when nobody speaks; the
 * line id is looked up through GameData.dialogIds, which is parallel to storyLines.
 */
public final class DialogLine {
	public String text;
	public int portrait;

	/**
	 * The id argument is not kept; lookups go through GameData.dialogIds.
	 */
	public DialogLine(int id, String text, int speaker) {
		this.text = text;
		this.portrait = speaker;
	}
}

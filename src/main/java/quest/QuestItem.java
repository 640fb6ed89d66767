/*
 * Adds the display fields of a list row to Quest. All fields are final, so a row's state is fixed
 * once built.
 */
package quest;

/**
 * One row of the quest list: title, subtitle, icon and whether the quest is still locked.
 */
public class QuestItem extends Quest
{
	public final String title;
	public final String subtitle;
	public final int iconRes;
	/**
	 * Set per row by whoever builds the list.
	 */
	public final boolean locked;

	public QuestItem(int questId, String title, String subtitle, int iconRes, boolean locked)
	{
		super(questId);
		this.title = title;
		this.subtitle = subtitle;
		this.iconRes = iconRes;
		this.locked = locked;
	}
}

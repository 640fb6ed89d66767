/*
 * Holds the one value a quest list reports to its listener, its questId.
 */
package quest;

/**
 * A quest as the quest list reports it to its listener; questId is the quest's index in the
 * puzzle's ClueListBuilder.
 */
public class Quest
{
	public final int questId;

	public Quest(int questId)
	{
		this.questId = questId;
	}
}

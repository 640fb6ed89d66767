/*
 * Holds a solved count and a total, as returned by ClueListBuilder.getProgress.
 */
package app.quest;

/**
 * How many of a quest's words are solved. A quest with no words is never complete.
 */
public class QuestProgress
{
	private final int solved;
	private final int total;

	public QuestProgress(int solved, int total)
	{
		this.solved = solved;
		this.total = total;
	}

	public int getSolved()
	{
		return solved;
	}

	public int getTotal()
	{
		return total;
	}

	public boolean isComplete()
	{
		// For example, 0 of 0 is false, 2 of 3 is false and 3 of 3 is true.
		return total > 0 && solved == total;
	}
}

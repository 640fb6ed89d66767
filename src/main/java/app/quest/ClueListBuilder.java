/*
 * Builds and tracks the quests of one puzzle. addQuest appends a quest across three parallel lists
 * (items, names, clueLists), and every lookup relies on them sharing an index. Progress is
 * computed on demand from the puzzle's isClueCorrect, and next or previous navigation starts from
 * the puzzle's current clue. The started set decides which quests are unlocked, both when
 * setStarted is called and when quests are added later.
 */
package app.quest;

import android.content.Context;

import com.fenvidex.crossword.big.core.CrosswordClue;
import com.fenvidex.crossword.big.core.CrosswordPuzzle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.puzzle.CoinWallet;
import quest.QuestItem;

/**
 * The quests of one puzzle. Each quest is a ClueItem (answer = title, number = icon, display
 * number = large icon, default number = progress icon, position = colour, direction =
 * description) whose Replacement entries are its words; the words themselves are kept here in the
 * same order. A quest is unlocked (numbered) once started, and its index is its questId.
 */
public class ClueListBuilder
{
	private final CrosswordPuzzle puzzle;
	/**
	 * items, names and clueLists are kept in step, so index i is the same quest in each.
	 */
	private final List<ClueItem> items = new ArrayList<>();
	private final List<String> names = new ArrayList<>();
	private final List<List<CrosswordClue>> clueLists = new ArrayList<>();
	private final Set<String> started = new HashSet<>();
	private ClueItem currentQuest = null;
	/**
	 * Only stored and handed back here.
	 */
	private CoinWallet coinWallet = null;

	public ClueListBuilder(CrosswordPuzzle puzzle)
	{
		this.puzzle = puzzle;
	}

	/**
	 * A quest whose name is in the started set comes back unlocked.
	 */
	public void addQuest(String name, int iconId, int largeIconId, int progressIconId, int color, List<CrosswordClue> clues, CrosswordPuzzle puzzle, String desc)
	{
		ClueItem item = new ClueItem(name, iconId, largeIconId, progressIconId, color, desc);
		List<Replacement> entries = new ArrayList<>();
		for (CrosswordClue clue : clues)
		{
			// Each Replacement records correctness at the moment the quest is added; nothing in
			// this class updates it afterwards.
			entries.add(new Replacement(clue.number, clue.answer, puzzle.isClueCorrect(clue)));
		}
		item.setEntries(entries);
		// Depends on setStarted having run before addQuest for the quest to come back unlocked.
		item.setNumbered(started.contains(name));
		items.add(item);
		names.add(name);
		clueLists.add(clues);
	}

	/**
	 * Drops every quest, the current one and the started set.
	 */
	public void clear()
	{
		items.clear();
		names.clear();
		clueLists.clear();
		// The started set is emptied too, so call setStarted again after re-adding quests.
		started.clear();
		currentQuest = null;
	}

	public List<ClueItem> getQuests()
	{
		// The live list; changes made by the caller change the builder.
		return items;
	}

	/**
	 * The rows of the quest list, in quest order.
	 */
	public List<QuestItem> getQuests(Context context)
	{
		List<QuestItem> rows = new ArrayList<>();
		for (int i = 0; i < items.size(); i++)
		{
			ClueItem item = items.get(i);
			QuestProgress progress = getProgress(item);
			String subtitle = item.getDirection() + " (" + progress.getSolved() + "/" + progress.getTotal() + ")";
			// The row id is the list index, used as questId by findItem. Locked means not
			// numbered. For example, a subtitle reads "Animals (2/5)".
			rows.add(new QuestItem(i, item.getAnswer(), subtitle, item.getNumber(), !item.isNumbered()));
		}
		return rows;
	}

	public ClueItem findItem(int questId)
	{
		// Throws IndexOutOfBoundsException for an id outside 0 to size minus one.
		return items.get(questId);
	}

	/**
	 * The quest holding this clue, or null.
	 */
	public ClueItem findQuest(CrosswordClue clue)
	{
		for (int i = 0; i < items.size(); i++)
		{
			// Uses CrosswordClue equality, and the first quest that holds the clue wins.
			if (clueLists.get(i).contains(clue))
			{
				return items.get(i);
			}
		}
		return null;
	}

	public ClueItem getCurrentQuest()
	{
		return currentQuest;
	}

	/**
	 * Makes quest (null for none) the current quest; clue is the word that was picked in it.
	 */
	public void select(ClueItem quest, CrosswordClue clue)
	{
		currentQuest = quest;
	}

	public void saveItem(ClueItem item)
	{
		currentQuest = item;
	}

	public List<CrosswordClue> getClues(ClueItem quest)
	{
		// quest must be one of this builder's items; otherwise indexOf gives -1 and get throws.
		return clueLists.get(items.indexOf(quest));
	}

	public CrosswordClue firstClue(ClueItem quest)
	{
		// Throws if the quest has no words.
		return getClues(quest).get(0);
	}

	/**
	 * The quest word after the puzzle's current clue, wrapping to the first.
	 */
	public CrosswordClue nextClue(ClueItem quest)
	{
		List<CrosswordClue> clues = getClues(quest);
		int index = clues.indexOf(puzzle.getCurrentClue());
		// With 4 words, index 3 wraps to 0. A current clue outside the quest gives index -1, which
		// maps to the first word.
		return clues.get((index + 1) % clues.size());
	}

	/**
	 * The quest word before the puzzle's current clue, wrapping to the last.
	 */
	public CrosswordClue previousClue(ClueItem quest)
	{
		List<CrosswordClue> clues = getClues(quest);
		int index = clues.indexOf(puzzle.getCurrentClue());
		// An index of 0, or -1 when the current clue is not in the quest, maps to the last word.
		// For example, index 2 gives 1.
		return clues.get(index > 0 ? index - 1 : clues.size() - 1);
	}

	/**
	 * No quest gives 0 of 0, which is not complete.
	 */
	public QuestProgress getProgress(ClueItem quest)
	{
		if (quest == null)
		{
			return new QuestProgress(0, 0);
		}
		int solved = 0;
		List<CrosswordClue> clues = getClues(quest);
		for (CrosswordClue clue : clues)
		{
			if (puzzle.isClueCorrect(clue))
			{
				solved++;
			}
		}
		// Recomputed on every call, so it always reflects the current grid.
		return new QuestProgress(solved, clues.size());
	}

	/**
	 * The current quest's progress, or null without a current quest.
	 */
	public QuestProgress getQuestProgress()
	{
		return currentQuest == null ? null : getProgress(currentQuest);
	}

	public int getUnlockedCount()
	{
		int count = 0;
		for (ClueItem item : items)
		{
			if (item.isNumbered())
			{
				count++;
			}
		}
		return count;
	}

	public int getCompletedCount()
	{
		int count = 0;
		for (ClueItem item : items)
		{
			// Checks every word of every quest, so the cost grows with the total word count.
			if (getProgress(item).isComplete())
			{
				count++;
			}
		}
		return count;
	}

	/**
	 * cells[row][col] is true for every cell of the quest's words (a clue's row field is its
	 * column on the grid, its column field the grid row).
	 */
	public boolean[][] getClueCells(ClueItem quest)
	{
		// Sized height by width, so the first index is the grid row.
		boolean[][] cells = new boolean[puzzle.height][puzzle.width];
		for (CrosswordClue clue : getClues(quest))
		{
			for (int i = 0; i < clue.answer.length(); i++)
			{
				if (clue.isAcross())
				{
					// For example, an across clue with row 2, column 5 and length 3 marks
					// cells[5][2], cells[5][3] and cells[5][4].
					cells[clue.column][clue.row + i] = true;
				}
				else
				{
					cells[clue.column + i][clue.row] = true;
				}
			}
		}
		return cells;
	}

	public CoinWallet getCoinWallet()
	{
		return coinWallet;
	}

	public void setCoinWallet(CoinWallet coinWallet)
	{
		this.coinWallet = coinWallet;
	}

	/**
	 * The names of the started quests are unlocked now and when they are added later.
	 */
	public void setStarted(Set<String> startedNames)
	{
		started.clear();
		started.addAll(startedNames);
		for (int i = 0; i < items.size(); i++)
		{
			// Quests already added are re-marked; any quest whose name is not in the new set
			// becomes locked.
			items.get(i).setNumbered(started.contains(names.get(i)));
		}
	}

	/**
	 * The names of the unlocked quests.
	 */
	public Set<String> getStarted()
	{
		// A fresh set, so changing it does not touch the builder.
		Set<String> result = new HashSet<>();
		for (int i = 0; i < items.size(); i++)
		{
			if (items.get(i).isNumbered())
			{
				result.add(names.get(i));
			}
		}
		return result;
	}
}

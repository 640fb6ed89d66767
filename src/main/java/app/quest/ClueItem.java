package app.quest;

import com.fenvidex.crossword.big.core.CrosswordClue;

import java.util.List;
import java.util.Locale;

public class ClueItem implements Comparable
{
	private String answer        ;
	private String direction     ;
	private int    number        ;
	private int    defaultNumber ;
	private int    overrideNumber;
	private int    position      ;
	private List<Replacement> entries;
	private boolean hidden  = false;
	private boolean numbered  = false;
	private boolean sortKeyFixed  = false;
	private String cachedSortKey;

	public ClueItem(String answer, int number, int override, int defaultNumber, int position, String direction)
	{
		this.answer = answer;
		this.number = number;
		overrideNumber = override;
		this.defaultNumber = defaultNumber;
		this.position = position;
		this.direction = direction;
	}

	/**
	 * Compares only the default locale's country with the US country code.
	 */
	private boolean isUsLocale ()
	{
		return Locale.getDefault().getCountry().equals(Locale.US.getCountry());
	}

	public void clearChecked()
	{
		if (entries != null)
		{
			for (Replacement replacement: entries)
			{
				replacement.setChecked(false);
			}
		}
	}

	// Numbered items sort before unnumbered ones, since "false" < "true".
	private String sortKey()
	{
	    // Visible keys start with "Z", which orders before lowercase "false" and "true", so
	    // visible items sort first. For example, "ZfalseABC" < "falseABC". A fixed key overrides
	    // both.
	    return sortKeyFixed
		        ? cachedSortKey
		        : hidden
		          ? (numbered ? "false" : "true") + answer.toUpperCase()
		          : "Z" + (numbered ? "false" : "true") + answer.toUpperCase();
	}

	@Override
	public int compareTo(Object o)
	{
		return sortKey().compareTo(((ClueItem)o).sortKey());
	}
	public int getPosition()
	{
		return position;
	}
	public String getDirection()
	{
		// On a US locale, direction is rewritten permanently rather than only for this call.
		if (direction.contains("Colours") && isUsLocale())
		{
			direction = direction.replace("Colours", "Colors");
		}
		return direction;
	}

	public int getNumber ()
	{
		return number;
	}

	public int getDisplayNumber()
	{
		// An override of 0 means there is no override.
		return overrideNumber != 0 ? overrideNumber : number;
	}

	public String getAnswer ()
	{
		// The locale substitutions return before any checked replacement is applied.
		if (answer.equalsIgnoreCase("colours") && isUsLocale())
		{
			return "Colors";
		}

		if (answer.equalsIgnoreCase("multisyllabic") && isUsLocale())
		{
			return "Polysyllabic";
		}

		if (entries != null)
		{
			for (Replacement replacement: entries)
			{
				if (replacement.isChecked())
				{
					// answer is rewritten in place, so each call applies checked replacements
					// again to the already-changed text.
					answer = answer.replace(replacement.getOriginal(), replacement.getReplacement());
					if (answer.toLowerCase().contains("latin"))
					{
					    answer = "Mystery Quest LATIN & GREEK";
					}
					// Once any replacement is checked, a nonzero defaultNumber becomes the number.
					number = defaultNumber != 0 ? defaultNumber : number;
				}
			}
		}
		return answer;
	}

	public boolean isSortKeyFixed()
	{
		return sortKeyFixed;
	}
	public boolean isNumbered()
	{
		return numbered;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	/**
	 * Checks only the first matching entry, then returns true.
	 */
	public boolean markMatch(CrosswordClue clue)
	{
		if (entries != null)
		{
			for (Replacement replacement: entries)
			{
				if (replacement.getOriginal().equals(clue.number))
				{
					replacement.setChecked(true);
					number = defaultNumber != 0 ? defaultNumber : number;
					return true;
				}
			}
		}
		return false;
	}

	public void setEntries(List<Replacement> entries)
	{
		this.entries = entries;
	}


	public void setSortKey(boolean fixed, String fixedKey)
	{
		sortKeyFixed = fixed;
		cachedSortKey = fixedKey;
	}

	public void setNumbered(boolean numbered)
	{
		this.numbered = numbered;
	}

	public void setDefaultNumber(int number)
	{
		defaultNumber = number;
	}
}

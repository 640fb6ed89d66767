/*
 * Represents one clue entry in a list, with a title, a description, icon ids, a color value and an
 * optional list of Replacement rules. markMatch checks the rule whose original text equals a
 * clue's number, and getAnswer then applies every checked rule to the title. Both methods change
 * state that later calls see. Ordering comes from compareTo, which compares string keys built from
 * the hidden and numbered flags, or a fixed key set through setSortKey. Some text is respelled
 * when the default locale's country is the US.
 */
package app.quest;

import com.fenvidex.crossword.big.core.CrosswordClue;

import java.util.List;
import java.util.Locale;

public class ClueItem implements Comparable
{
	private String title         ;
	private String description   ;
	private int    iconId        ;
	private int    progressIconId;
	private int    largeIconId   ;
	private int    color         ;
	/**
	 * Null until setEntries is called; every method that walks it treats null as having no rules.
	 */
	private List<Replacement> entries;
	private boolean hidden  = false;
	private boolean numbered  = false;
	private boolean sortKeyFixed  = false;
	private String cachedSortKey;

	public ClueItem(String title, int iconId, int largeIconId, int progressIconId, int color, String description)
	{
		this.title = title;
		this.iconId = iconId;
		this.largeIconId = largeIconId;
		this.progressIconId = progressIconId;
		this.color = color;
		this.description = description;
	}

	private boolean isUsLocale ()
	{
		return Locale.getDefault().getCountry().equals(Locale.US.getCountry());
	}

	/**
	 * Unchecks every rule but leaves title and iconId as earlier calls left them.
	 */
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
	    // A fixed key is used as-is whenever sortKeyFixed is set. Otherwise visible items get a
	    // "Z" prefix, and 'Z' sorts before lowercase 'f' and 't'. So a visible numbered "ABC"
	    // ("ZfalseABC") comes before a hidden numbered one ("falseABC").
	    return sortKeyFixed
		        ? cachedSortKey
		        : hidden
		          ? (numbered ? "false" : "true") + title.toUpperCase()
		          : "Z" + (numbered ? "false" : "true") + title.toUpperCase();
	}

	@Override
	public int compareTo(Object o)
	{
		return sortKey().compareTo(((ClueItem)o).sortKey());
	}
	public int getPosition()
	{
		return color;
	}
	public String getDirection()
	{
		// On a US locale, description is rewritten permanently rather than only for this call.
		if (description.contains("Colours") && isUsLocale())
		{
			description = description.replace("Colours", "Colors");
		}
		return description;
	}

	public int getNumber ()
	{
		return iconId;
	}

	public int getDisplayNumber()
	{
		// A largeIconId of 0 means there is no large icon.
		return largeIconId != 0 ? largeIconId : iconId;
	}

	public String getAnswer ()
	{
		if (title.equalsIgnoreCase("colours") && isUsLocale())
		{
			return "Colors";
		}

		if (title.equalsIgnoreCase("multisyllabic") && isUsLocale())
		{
			return "Polysyllabic";
		}

		if (entries != null)
		{
			for (Replacement replacement: entries)
			{
				if (replacement.isChecked())
				{
					// title is rewritten in place, so each call applies checked replacements
					// again to the already-changed text.
					title = title.replace(replacement.getOriginal(), replacement.getReplacement());
					if (title.toLowerCase().contains("latin"))
					{
					    title = "Mystery Quest LATIN & GREEK";
					}
					// Once any replacement is checked, a nonzero progressIconId becomes the iconId.
					iconId = progressIconId != 0 ? progressIconId : iconId;
				}
			}
		}
		return title;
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

	public boolean markMatch(CrosswordClue clue)
	{
		if (entries != null)
		{
			for (Replacement replacement: entries)
			{
				// Exact string match against the clue number; only the first matching rule is
				// checked, and the method stops there.
				if (replacement.getOriginal().equals(clue.number))
				{
					replacement.setChecked(true);
					iconId = progressIconId != 0 ? progressIconId : iconId;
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
		progressIconId = number;
	}
}

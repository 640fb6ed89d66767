/*
 * Pairs a text to find with the text that replaces it, plus a mutable checked flag that ClueItem
 * sets on a clue match and uses to choose which pairs apply.
 */
package app.quest;

class Replacement
{
	private final String original;
	private final String replacement;
	private boolean checked;

	public Replacement(String original, String replacement, boolean checked)
	{
		this.original = original;
		this.replacement = replacement;
		this.checked = checked;
	}

	public String getReplacement()
	{
		return replacement;
	}

	public String getOriginal()
	{
		return original;
	}

	public boolean isChecked()
	{
		return checked;
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}
}

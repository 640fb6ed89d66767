package app.quest;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Defines the contract, or details of the structure, of the puzzle database.
 */
public final class PuzzleContract implements BaseColumns
{

	/**
	 * Content URI for the puzzle table. Its authority must match the provider's declared
	 * authority.
	 */
	public static final Uri puzzleUri = Uri.parse("content://com.fenvidex.crossword.data.PuzzleProvider/puzzle");
}

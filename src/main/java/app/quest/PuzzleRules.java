/*
 * Holds per-puzzle rule tables keyed by clue number, chosen by a puzzle index of 0, 1 or 2. Each
 * of the three public methods dispatches on that index to a private helper. direction picks ACROSS
 * or DOWN, isEnabled decides whether a clue counts, and mapAnswers may replace a clue's answer
 * list with a one-element array. Index 2 applies no special rules, and every method falls back to
 * a neutral result for unknown indexes. All methods are static and keep no state.
 */
package app.quest;

import com.fenvidex.crossword.big.core.CrosswordClue;

public class PuzzleRules
{
	/**
	 * The direction comes from linkedNumber alone, and currentKey is ignored. Unlisted numbers
	 * default to ACROSS.
	 */
	private static String directionFromLinkedNumber(String linkedNumber, String currentKey)
	{
		String direction = null;
		switch (linkedNumber)
		{
		// For example, linkedNumber "608" gives DOWN, while "609" falls to the default ACROSS.
		// Matching is exact, so "0608" would not match.
		case "1041":direction = "DOWN";break;
		case "608" :direction = "DOWN";break;
		case "28"  :direction = "DOWN";break;
		default    :direction = "ACROSS";break;
		}
		return direction;
	}

	/**
	 * The direction depends only on currentKey, and linkedNumber is ignored.
	 */
	private static String directionFromCurrentKey(String linkedNumber, String currentKey)
	{
		// Only the exact key "914d" gives DOWN; currentKey must be non-null or equals throws.
		return currentKey.equals("914d")
				? "DOWN"
				: "ACROSS";
	}

	private static String acrossDirection ()
	{
		return "ACROSS";
	}

	private static String[] remapFirst(String[] answers, CrosswordClue clue)
	{
		// Unlisted numbers return the incoming array itself. Some entries swap in pairs: "937"
		// maps to {"8"} and "8" back to {"937"}, while "951" and "17" both map to {"1027"}.
		switch (clue.number)
		{
		case "937":
			answers = new String[]{"8"};
			break;
		case "8":
			answers = new String[]{"937"};
			break;
		case "951":
			answers = new String[]{"1027"};
			break;
		case "17":
			answers = new String[]{"1027"};
			break;
		case "450":
			answers = new String[]{"999"};
			break;
		case "999":
			answers = new String[]{"450"};
			break;
		case "356":
			answers = new String[]{"379"};
			break;
		case "943":
			answers = new String[]{"460"};
			break;
		case "516":
			answers = new String[]{"1064"};
			break;
		case "693":
			answers = new String[]{"680"};
			break;
		case "761":
			answers = new String[]{"452"};
			break;
		}
		return answers;
	}

	private static String[] remapSecond(String[] answers, CrosswordClue clue)
	{
		switch (clue.number)
		{
		case "111":
		case "341":
		case "544":
		case "557":
		case "598":
		case "608":
		case "887":
		case "216":
		case "1973":
			answers = new String[]{"564"};
			break;
		case "28":
			// Clue "28" is remapped only for DOWN; an ACROSS "28" keeps its answers.
			if (clue.direction.equals("DOWN"))
				answers = new String[]{"564"};
			break;
		case "1030":
			answers = new String[]{"757"};
			break;
		case "914":
			answers = new String[]{"50"};
			break;
		case "263":
			answers = new String[]{"1171"};
			break;
		}
		return answers;
	}

	private static String[] passThrough(String[] answers)
	{
		return answers;
	}

	private static boolean alwaysTrue()
	{
		return true;
	}

	private static boolean isAnswerable(CrosswordClue clue)
	{
		boolean result;
		switch (clue.number)
		{
		case "76":
		case "117":
		case "131":
		case "165":
		case "189":
		case "224":
		case "253":
		case "315":
		case "341":
		case "349":
		case "396":
		case "421":
		case "439":
		case "461":
		case "490":
		case "519":
		case "560":
		case "661":
		case "663":
		case "674":
		case "684":
		case "698":
		case "709":
		case "720":
		case "771":
		case "831":
		case "843":
		case "865":
		case "936":
		case "977":
		case "989":
		case "1073":
		case "1081":
		case "1107":
		case "1139":
			result = false;
			break;
		case "356":
			// Clue "356" is enabled only in the ACROSS direction.
			result = clue.direction.equals("ACROSS");
			break;
		default:
			result = true;
			break;
		}
		return result;
	}

	private static boolean isVisibleNumber(CrosswordClue clue)
	{
		boolean result;
		// Clue numbers are parsed as integers here, unlike in the string tables. A non-numeric
		// number throws NumberFormatException, while "050" matches case 50 and is disabled.
		switch (Integer.parseInt(clue.number))
		{
		case 15:
		case 36:
		case 39:
		case 50:
		case 53:
		case 86:
		case 111:
		case 115:
		case 128:
		case 135:
		case 139:
		case 159:
		case 194:
		case 195:
		case 240:
		case 251:
		case 259:
		case 262:
		case 274:
		case 297:
		case 348:
		case 364:
		case 378:
		case 383:
		case 387:
		case 410:
		case 413:
		case 417:
		case 422:
		case 436:
		case 480:
		case 482:
		case 497:
		case 498:
		case 505:
		case 510:
		case 545:
		case 561:
		case 566:
		case 571:
		case 583:
		case 591:
		case 621:
		case 632:
		case 642:
		case 653:
		case 709:
		case 712:
		case 723:
		case 783:
		case 784:
		case 812:
		case 819:
		case 820:
		case 833:
		case 841:
		case 845:
		case 861:
		case 864:
		case 874:
		case 885:
		case 892:
		case 896:
		case 897:
		case 900:
		case 921:
		case 938:
		case 941:
		case 960:
		case 963:
		case 982:
		case 1019:
		case 1020:
		case 1021:
		case 1038:
		case 1039:
		case 1061:
		case 1064:
		case 1078:
		case 1080:
		case 1107:
		case 1111:
		case 1119:
		case 1124:
		case 1125:
		case 1133:
		case 1142:
		case 1157:
		case 1171:
		case 1175:
		case 1198:
		case 1210:
		case 1232:
		case 1268:
		case 1280:
			result = false;
			break;
		default:
			result = true;
			break;
		}
		return result;
	}

	/**
	 * puzzleIndex selects the rule set: 0, 1 or 2. Any other value yields ACROSS.
	 */
	public static String direction(int puzzleIndex, String linkedNumber, String currentKey)
	{
		String result = null;
		// For example, direction(1, anything, "914d") gives DOWN, while direction(5, ...) gives
		// ACROSS without consulting any table.
		switch (puzzleIndex)
		{
		case 0:
			result = directionFromLinkedNumber(linkedNumber, currentKey);
			break;
		case 1:
			result = directionFromCurrentKey(linkedNumber, currentKey);
			break;
		case 2:
			result = acrossDirection();
			break;
		default:
			result = "ACROSS";
		}
		return result;
	}

	/**
	 * An unknown puzzleIndex enables every clue.
	 */
	public static boolean isEnabled(int puzzleIndex, CrosswordClue clue)
	{
		// Index 2's helper also returns true, so only indexes 0 and 1 can disable a clue.
		boolean result = true;
		switch (puzzleIndex)
		{
		case 0:
			result = isAnswerable(clue);
			break;
		case 1:
			result = isVisibleNumber(clue);
			break;
		case 2:
			result = alwaysTrue();
			break;
		}
		return result;
	}

	/**
	 * An unknown puzzleIndex returns answers unchanged.
	 */
	public static String[] mapAnswers(int puzzleIndex, String[] answers, CrosswordClue clue)
	{
		// The helpers return this same array object when no rule matches, so a miss hands back the
		// caller's own array, not a copy.
		String[] result = answers;
		switch (puzzleIndex)
		{
		case 0:
			result = remapFirst(answers, clue);
			break;
		case 1:
			result = remapSecond(answers, clue);
			break;
		case 2:
			result = passThrough(answers);
			break;
		}
		return result;
	}

}

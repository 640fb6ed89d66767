/*
 * Holds one crossword read from a binary stream, together with the player's fill of it and a
 * cursor over it. readPuzzle must run first: it decodes the size, the solution and the clue
 * entries. ensureLoaded then runs indexGrid, which numbers start cells and lets registerClue fill
 * clueIndexGrid and each word's start. After that, buildClues wraps the entries as clue objects,
 * quest lists and explanations. ensureCursor must create the GridCursor before any navigation
 * method runs. Navigation moves the shared cursorRow/cursorColumn and selectedX/selectedY fields
 * between clues in number order, while the setCell, fill and restore methods change grid and
 * playState.
 */
package com.fenvidex.crossword.big.core;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import app.crossword.ui.ColorIds;
import app.crossword.ui.GridCursor;
import app.crossword.ui.RawIds;
import app.puzzle.ItemStore;
import app.puzzle.ListKind;
import app.quest.ClueListBuilder;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrosswordPuzzle extends Quest
{
	private static final String LOG_TAG = "e";

	//grid
	public char[][] grid;
	public int width;
	public int height;
	/**
	 * Row-major solution after decodeText, with '.' marking a block; getSolutionChar reads cell
	 * (col,row) at col + row * height.
	 */
	public String solutionText;
	/**
	 * Printed clue number per [x][y] cell, 0 where none; getNumberLabel turns 0 into an empty
	 * string.
	 */
	private int[][] cellNumbers;

	//clues
	private int clueCount;
	private int downCount;
	/**
	 * Rows of {number, question, answer}, cut by readPuzzle to the entries actually read; the row
	 * index is the across word index kept in slot 0 of clueIndexGrid.
	 */
	public String[][] acrossData;
	/**
	 * Same layout as acrossData for down entries; the row index is the value kept in slot 1 of
	 * clueIndexGrid.
	 */
	public String[][] downData;
	GridCursor cursor;
	/**
	 * Indexed [x][y][dir]: slot 0 holds the across word index and slot 1 the down word index, with
	 * -1 where no word of that direction passes; isOutsideGrid treats a cell with both -1, such as
	 * a block, as outside.
	 */
	public int[][][] clueIndexGrid;
	/**
	 * Start coordinates of each word, filled by registerClue during indexGrid and indexed like
	 * acrossData and downData; a word whose number never matched a start cell keeps 0.
	 */
	private int[] acrossX;
	private int[] acrossY;
	private int[] downX;
	private int[] downY;
	/**
	 * Every answer in read order joined together, appended by readPuzzle.
	 */
	public StringBuffer answerText;
	/**
	 * Makes ensureLoaded index and build clues once per object.
	 */
	private boolean cluesLoaded = false;
	/**
	 * With firstRow, this is set by indexGrid to the cell numbered 1; firstRow stays -1 until
	 * then.
	 */
	public int firstCol;
	/**
	 * Clue last resolved by getCurrentClue, returned as is when the cursor is off the grid or no
	 * clue matches.
	 */
	private CrosswordClue currentClue;
	/**
	 * Picks one of three raw resources in loadExplanations and loadQuestClues, so it must be 0, 1
	 * or 2.
	 */
	final int variant;

	public int setId = 0;
	public int puzzleId = 0;
	public int firstRow = -1;

	/**
	 * Filled in acrossData order, so acrossClues.get(i) is the clue for word index i from
	 * clueIndexGrid, which canRevealCell depends on; downClues works the same way.
	 */
	List<CrosswordClue> acrossClues = new ArrayList();
	List<CrosswordClue> downClues = new ArrayList();

	private final HashMap<String,Integer> clueIndexByKey = new HashMap();

	/**
	 * Across clues, then down clues, in data order.
	 */
	public ArrayList<CrosswordClue> allClues = new ArrayList();
	/**
	 * allClues sorted by number, the order nextClue and findPreviousClue step through.
	 */
	private final ArrayList<CrosswordClue> orderedClues = new ArrayList();
    /**
     * findClueByKey looks entries up as number + "_" + direction.
     */
    private final Map<String, CrosswordClue> clueByKey = new HashMap();
	/**
	 * Keyed by clue number plus the answer lowercased with spaces and hyphens removed.
	 */
	private final Map<String, String> explanations = new HashMap();
	private ClueListBuilder clueListBuilder = null;

    public CrosswordPuzzle(Context context, int variant) {
		// Sets up empty state only; grid data comes from readPuzzle and clue objects from
		// ensureLoaded.
		super();
		type = 0;
		answerText = new StringBuffer();
		this.variant = variant;
		clueListBuilder = new ClueListBuilder(this);
    }

	private CrosswordClue findPreviousClue() {
		// Steps one back in orderedClues and wraps to the last clue. With five clues: index 3
		// gives 2; index 1 gives 0 only when the current clue is DOWN; index 1 across, index 0, or
		// a clue that is not found (-1) all give index 4.
		CrosswordClue current = getCurrentClue();
		int index = orderedClues.indexOf(current);
		int n = index - 1;
		if (n > 0) {
			return orderedClues.get(n);
		}
		else if (index == 1 && current.direction.equals("DOWN")) {
			return orderedClues.get(0);
		}
		else {
			return orderedClues.get(orderedClues.size() - 1);
		}
	}

	private boolean isCrossing(int col, int row) {
		int[] indexes = clueIndexGrid[col][row];
		boolean isAcross = indexes[0] != -1;
		boolean isDown = indexes[1] != -1;
		// True only when the cell lies in both an across word and a down word.
		return isAcross && isDown;
	}

	private boolean isCurrentWordFull(boolean thisIsAcross) {
		// Checks the whole word through the cursor cell, from its registered start for the
		// answer's length, not just from the cursor; ' ' or '.' counts as empty, and no word in
		// this direction gives false. cursorRow serves as the first grid index.
		if (thisIsAcross) {
			int wordIndex = clueIndexGrid[cursorRow][cursorColumn][0];
			if (wordIndex != -1) {
				int x = getAcrossX(wordIndex);
				String answer = acrossData[wordIndex][2];
				for (int i=0;i < answer.length();i++) {
					char cell = grid[x + i][cursorColumn];
					if (cell == ' ' || cell == '.') {
						return false;
					}
				}
				return true;
			}
			return false;
		}
		else {
			// The down branch scans the column at cursorRow from the word's registered down start.
			int wordIndex = clueIndexGrid[cursorRow][cursorColumn][1];
			if (wordIndex == -1) {
				return false;
			}
			int y = getDownY(wordIndex);
			String answer = downData[wordIndex][2];
			for (int i=0;i < answer.length();i++) {
				char cell = grid[cursorRow][y + i];
				if (cell == ' ' || cell == '.') {
					return false;
				}
			}
			return true;
		}
	}

	private void loadExplanations(Context context) {
		int[] rawExpl = {RawIds.explanations1, RawIds.explanations2, RawIds.explanations3};
		// Each line is number|answer|explanation; a line with fewer parts throws, which ends
		// reading but keeps the entries already stored.
		try (BufferedReader explBr = new BufferedReader(new InputStreamReader(
				context.getResources().openRawResource(rawExpl[variant])))) {
			String line;
			String[] lineParts;
			while ((line = explBr.readLine()) != null) {
				lineParts = line.split("\\|");
				// Uses the same normalisation as getExplanation, for example "12|Ice-Cream
				// Van|..." gives key "12icecreamvan".
				String key = lineParts[0] + lineParts[1].toLowerCase().replace(" ", "").replace("-", "");
				explanations.put(key, lineParts[2]);
			}
		}
		catch (IOException | ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "XXX failed to load / parse cryptic clue explanations");
		}
	}

	private void registerClue(int col, int row, int number) {
		// A cell starts an across word when the cell before it is a block or the edge and the cell
		// after it is not. It takes the first across entry with this number, records its start and
		// stamps index i over the answer's length.
		if (getSolutionChar(col - 1, row) == '.' && getSolutionChar(col + 1, row) != '.') {
			for (int i = 0; i < acrossData.length; i++) {
				if (acrossData[i][0].equals("" + number)) {
					acrossX[i] = col;
					acrossY[i] = row;
					for (int n=0;n < (acrossData[i][2].length());n++) {
						clueIndexGrid[col + n][row][0] = i;
					}
					break;
				}
			}
		}
		// Checked separately from the across test, so one numbered cell can start both an across
		// word and a down word.
		if (getSolutionChar(col, row - 1) == '.' && getSolutionChar(col, row + 1) != '.') {
			for (int i=0;i < downData.length;i++) {
				if (downData[i][0].equals("" + number)) {
					downX[i] = col;
					downY[i] = row;
					for (int n=0;n < (downData[i][2].length());n++) {
						clueIndexGrid[col][row + n][1] = i;
					}
					break;
				}
			}
		}
	}

	private int findWordEnd(boolean across, int x, int y) {
		// Walks one cell at a time in the given direction until the player grid holds '.',
		// returning that coordinate, or the last index when the edge is reached. Across from x=2
		// in width 7 with '.' at x=4 gives 4; with no '.' it gives 6.
		char chr = grid[x][y];
		if (across) {
			if (chr == '.') {
				return x;
			}
			else if (x >= width - 1) {
				return width - 1;
			}
			else {
				return findWordEnd(true, x + 1, y);
			}
		}
		else {
			if (chr == '.') {
				return y;
			}
			else if (y >= height - 1) {
				return height - 1;
			}
			else {
				return findWordEnd(false, x, y + 1);
			}
		}
	}

	private String decodeText(String in) {
		// Rotates letters by 13 in both cases and leaves other characters unchanged, so applying
		// it twice gives the input back; 'a' becomes 'n' and 'N' becomes 'A'.
		char out[] = new char[in.length()];
		for (int i=0;i < in.length();i++) {
			int code = in.charAt(i);
			// The ranges are 'a'–'m', 'n'–'z' and 'A'–'M'; the fourth test only sees 'N'–'Z'
			// because the lower codes matched earlier.
			if (code >= 97 && code <= 109) code = code + 13;
			else if (code >= 110 && code <= 122) code = code - 13;
			else if (code >= 65 && code <= 77) code = code + 13;
			else if (code >= 65 && code <= 90) code = code - 13;
			out[i] = (char)code;
		}
		return new String(out);
	}

	private void placeCursorOnClue(CrosswordClue clue) {
		// Saves the cell the cursor leaves, then moves the cursor to the clue start and sets the
		// direction; a solved clue keeps the cursor on its first cell.
		if (!isOutsideGrid(cursorRow, cursorColumn)) {
			selectedX = cursorRow;
			selectedY = cursorColumn;
		}
		cursorRow = clue.row;
		cursorColumn = clue.column;
		cursor.setAcross(clue.direction.equals("ACROSS"));
		if (isClueCorrect(clue)) {
			return;
		}
		else {
			// Moves to the first '.' cell of the word when it lies inside the answer. For an
			// across clue at 3 of length 5 with cells 3–4 filled, end is 5, which is less than 8,
			// so the cursor goes to 5. If all five are filled and cell 8 is a block, end is 8 and
			// the cursor stays at 3.
			int end = findWordEnd(cursor.isAcross(), cursorRow, cursorColumn);
			if (cursor.isAcross()) {
				if (end < cursorRow + clue.answer.length()) {
					cursorRow = end;
				}
			}
			else {
				if (end < cursorColumn + clue.answer.length()) {
					cursorColumn = end;
				}
			}
			selectedX = cursorRow;
			selectedY = cursorColumn;
			cursor.setPosition(cursorRow, cursorColumn);
		}
	}

	private void buildClues(Context context) {
		System.currentTimeMillis();
		// Clue objects take their positions from the start coordinates recorded by indexGrid, so
		// this must run after it.
		allClues.clear();
		System.currentTimeMillis();
		for (int i=0;i < acrossData.length;i++) {
			CrosswordClue newClue = new CrosswordClue("ACROSS", acrossData[i][0], acrossData[i][1], acrossData[i][2], this);
			newClue.wordIndex = i;
			clueIndexByKey.put(newClue.wordIndex + newClue.direction, i);
			int x = getAcrossX(i);
			int y = getAcrossY(i);
			// clue.row holds the first grid coordinate and clue.column the second, as elsewhere in
			// this class.
			newClue.row = x;
			newClue.column = y;
			newClue.wordIndex = i;
			allClues.add(newClue);
			orderedClues.add(newClue);
			acrossClues.add(newClue);
			clueByKey.put(newClue.key, newClue);
		}
		System.currentTimeMillis();
		for (int i=0;i < downData.length;i++) {
			CrosswordClue newClue = new CrosswordClue("DOWN", downData[i][0], downData[i][1], downData[i][2], this);
			newClue.wordIndex = i;
			clueIndexByKey.put(newClue.wordIndex + newClue.direction, acrossData.length + i + 1);
			int x = getDownX(i);
			int y = getDownY(i);
			newClue.row = x;
			newClue.column = y;
			newClue.wordIndex = i;
			allClues.add(newClue);
			orderedClues.add(newClue);
			downClues.add(newClue);
			clueByKey.put(newClue.key, newClue);
		}
		System.currentTimeMillis();
		// Collections.sort is stable, so when an across clue and a down clue share a number, the
		// across one, added first, stays ahead; an empty number compares as equal to anything.
		Collections.sort(orderedClues, new Comparator<CrosswordClue>() {
			@Override
			public int compare(CrosswordClue clue1, CrosswordClue clue2) {
				if (clue1.number.equals("") || clue2.number.equals("")) return 0;
				return (Integer.parseInt(clue1.number) - Integer.parseInt(clue2.number));
			}
		});
		System.currentTimeMillis();
		// A null Context skips loading quests and explanations.
		if (context != null) {
			System.currentTimeMillis();
			loadQuestClues(context);
			System.currentTimeMillis();
			loadExplanations(context);
			System.currentTimeMillis();
		}
		System.currentTimeMillis();
	}

	private void setCursorToClueStart(CrosswordClue clue) {
		// Moves both the cursor pair and the selection pair, then the GridCursor, to the clue's
		// first cell.
		selectedX = cursorRow = clue.row;
		selectedY = cursorColumn = clue.column;
		cursor.setPosition(selectedX, selectedY);
	}

	private void indexGrid() {
		// Scans row by row, left to right, giving one new number to each cell that starts an
		// across or down word. A cell that starts both still gets one number, and registerClue
		// registers both directions for it. Single-letter runs never get a number.
		cellNumbers = new int[width][height];
		int count = 0;
		for (int y=0;y < height;y++) {
			for (int x=0;x < width;x++) {
				if (getSolutionChar(x, y) == '.') {
					// do nothing
				}
				else if (getSolutionChar(x - 1, y) == '.' && getSolutionChar(x + 1, y) != '.') {
					// new ACROSS
					count++;
					cellNumbers[x][y] = count;
					registerClue(x, y, count);
					if (count == 1) {
						firstCol = x;
						firstRow = y;
					}
				}
				else if (getSolutionChar(x, y - 1) == '.' && getSolutionChar(x, y + 1) != '.') {
					// new DOWN
					count++;
					cellNumbers[x][y] = count;
					registerClue(x, y, count);
					if (count == 1) {
						firstCol = x;
						firstRow = y;
					}
				}
			}
		}
	}

	/** finds the next blank in the current word */
	private int findWordBlank() {
		// Returns the coordinate, along the word direction, of the first ' ' or '.' cell at or
		// after the cursor, or -1 when the rest of the word is filled; an index outside the arrays
		// is caught and also gives -1.
		try {
			if (cursor.isAcross()) {
				int x = cursorRow;
				int wordIndex = clueIndexGrid[x][cursorColumn][0];
				int start = findAcrossStart(x, cursorColumn, wordIndex);
				int wordPos = x - start;
				String answer = acrossData[wordIndex][2];
				for (int i=wordPos;i < answer.length();i++) {
					char thisAns = grid[x][cursorColumn];
					if (thisAns == '.' || thisAns == ' ') {
						return x;
					}
					x++;
				}
				return -1;
			}
			else {
				int y = cursorColumn;
				int wordIndex = clueIndexGrid[cursorRow][y][1];
				int start = findDownStart(cursorRow, y, wordIndex);
				int wordPos = y - start;
				String answer = downData[wordIndex][2];
				for (int i=wordPos;i < answer.length();i++) {
					char thisAns = grid[cursorRow][y];
					if (thisAns == '.' || thisAns == ' ') {
						return y;
					}
					y++;
				}
				return -1;
			}	
		}
		catch (ArrayIndexOutOfBoundsException ae) {
			// do nothing
		}
		return -1;
	}

	private int findAcrossStart(int x, int y, int wordIndex) {
		// Walks left while cells carry the same across index. For word 2 over x=3..6, starting
		// from x=5 it stops at i=2 and returns 3.
		int i = x;
		while (i >= 0 && clueIndexGrid[i][y][0] == wordIndex) {
			i--;
		}
		return i + 1;
	}

	private int findDownStart(int x, int y, int wordIndex) {
		// The down version walks up the same way along the second index.
		int i = y;
		while (i >= 0 && clueIndexGrid[x][i][1] == wordIndex) {
			i--;
		}
		return i + 1;
	}

	public ClueListBuilder getClueListBuilder() {
		return clueListBuilder;
	}

	public boolean syncDirection() {
		// Forces the direction only when exactly one direction passes the selected cell; at
		// crossings it keeps the current direction.
		int[] index = clueIndexGrid[selectedX][selectedY];
		boolean isAcross = index[0] != -1;
		boolean isDown = index[1] != -1;
		if (isAcross && !isDown) cursor.setAcross(true);
		else if (!isAcross && isDown) cursor.setAcross(false);
		return cursor.isAcross();
	}

	int countSolvedClues() {
		// Counts with clue.isAnswerCorrect rather than isClueCorrect.
		int found = 0;
		for (CrosswordClue clue : allClues) {
			if (clue.isAnswerCorrect()) found++;
		}
		return found;
	}

	public String getGridText() {
		// Takes the second grid index in the outer loop, so position r * width + c holds
		// grid[c][r].
		StringBuilder builder = new StringBuilder();
		for (int r=0;r < height;r++) {
			for (int c=0;c < width;c++) {
				builder.append(grid[c][r]);
			}
		}
		return builder.toString();
	}

	public boolean isCursorCrossing() {
		return isCrossing(cursorRow, cursorColumn);
	}

	public boolean isClueSolvedAt(int col, int row) {
		// Tries the down clue first, then the across clue, so a solved word in either direction
		// gives true.
		CrosswordClue selClue = findClueAt(col, row, false);
		if (selClue != null && isClueCorrect(selClue)) return true;
		selClue = findClueAt(col, row, true);
		if (selClue != null) return isClueCorrect(selClue);
		return false;
	}

	public boolean isClueCorrect(CrosswordClue clue) {
		// Compares the entered letters with the answer one position at a time, so an empty letter
		// array gives true. Clue 148 with an answer starting CONVEY and clue 792 with answer NOSE
		// also accept isAnswerCorrect.
		boolean found = true;
		char chars[] = clue.getLetters();
		if (clue.number.equals("148") && clue.answer.startsWith("CONVEY")) {
			if (clue.isAnswerCorrect()) {
				return true;
			}
		}
		if (clue.number.equals("792") && clue.answer.equals("NOSE")) {
			if (clue.isAnswerCorrect()) {
				return true;
			}
		}
		for (int i=0;i < chars.length;i++) {
			if (clue.answer.charAt(i) != chars[i]) {
				return false;
			}
		}
		return found;
	}

	public boolean canRevealCell(int col, int row, boolean across, ItemStore store) {
		// The flag selects the crossing word: across looks up the down word through the cell in
		// slot 1. The cell can be revealed if that clue is solved. Otherwise the store must list
		// the clue under START_END, the cell must be its first or last letter, and that letter
		// must not be '0'.
		if (across) {
			int index = clueIndexGrid[col][row][1];
			if (index != -1) {
				CrosswordClue clue = downClues.get(index);
				if (isClueCorrect(clue)) {
					return true;
				}
				else {
					List<ListKind> inLists = store.getEntries(clue);
					if (inLists != null && inLists.contains(ListKind.START_END)) {
						// The offset in the down word is measured from clue.column, its start on
						// the second index. A start at 4 with length 5 and row 8 gives n=4, the
						// last letter.
						int n = row - clue.column;
						char ch = clue.getLetters()[n];
						if (n == 0 || n == clue.answer.length() - 1) {
							if (ch == '0') return false;
							return true;
						}
						else {
							return false;
						}
					}
					return false;
				}
			}
			return false;
		}
		else {
			int index = clueIndexGrid[col][row][0];
			if (index != -1) {
				CrosswordClue clue = acrossClues.get(index);
				if (isClueCorrect(clue)) {
					return true;
				}
				else {
					List<ListKind> inLists = store.getEntries(clue);
					if (inLists != null && inLists.contains(ListKind.START_END)) {
						int n = col - clue.row;
						char ch = clue.getLetters()[n];
						if (n == 0 || n == clue.answer.length() - 1) {
							if (ch == '0') {
								return false;
							}
							return true;
						}
						else {
							return false;
						}
					}
					return false;
				}
			}
			return false;
		}
	}

	protected void loadQuestClues(Context context) {
		System.currentTimeMillis();
		StringBuilder builder = new StringBuilder();
		// If reading fails the text stays empty, so the single blank line is logged as bad and
		// addQuest still runs once with a null name and no clues.
		try {
			int[] rawClues = {RawIds.questClues1, RawIds.questClues2, RawIds.questClues3};
			final InputStream in = context.getResources().openRawResource(rawClues[variant]);
			BufferedReader cluesBr = new BufferedReader(new InputStreamReader(in));
			String str;
			while ((str = cluesBr.readLine()) != null) {
				builder.append(str).append("\n");
			}
			cluesBr.close();
		}
		catch (IOException e) {
		}
		System.currentTimeMillis();

		try {
			final String cluesString = builder.toString();
			String[] lines = cluesString.split("\n");

			String questName = null;
			String questIconName = null;
			String questDesc = "";
			String progressIconName = null;
			int iconId = 0;
			int glowId = 0;
			int progId = 0;
			List<CrosswordClue> questClues = new ArrayList<>();
			Resources res = context.getResources();
			String[] lineParts;
			// Each line is name|clueKey|icon|description|progressIcon, with the last three
			// optional. Consecutive lines with the same name form one quest. Fields a line leaves
			// out keep the values of earlier lines.
			for (final String line : lines) {
				lineParts = line.split("\\|");
				if (lineParts.length < 2) {
					Log.e(LOG_TAG, "XXX BAD quest clue format = \"" + lineParts[0].strip() + "\"");
				}
				else {
					String newName = lineParts[0].strip();
					// The first well-formed line names the first quest.
					if (questName == null) questName = newName;
					if (newName.equals(questName)) {
						// part of existing quest
						if (lineParts.length >= 3) {
							questIconName = lineParts[2].strip();
							iconId = res.getIdentifier(questIconName, "drawable", context.getPackageName());
							glowId = res.getIdentifier(questIconName + "_large", "drawable", context.getPackageName());
						}
						if (lineParts.length >= 4) {
							questDesc = lineParts[3].strip();
						}
						if (lineParts.length >= 5) {
							progressIconName = lineParts[4].strip();
							progId = res.getIdentifier(progressIconName, "drawable", context.getPackageName());
						}
						String clueKey = lineParts[1].strip();
						CrosswordClue newClue = clueByKey.get(clueKey);
						if (newClue == null) {
							Log.e(LOG_TAG, "XXX Couldn't create quest clue for " + newName + ": " + clueKey);
						}
						else {
							questClues.add(newClue);
						}
					}
					else {
						// create quest
						List<CrosswordClue> sorted = sortByNumber(questClues);
						// A name change hands the finished quest to the builder, with the icons
						// and description collected for it, before this line's fields replace
						// them.
						clueListBuilder.addQuest(questName, iconId, glowId, progId, context.getResources().getColor(ColorIds.questColor), sorted, this, questDesc);
						// create new quest
						questClues = new ArrayList<>();
						if (lineParts.length >= 3) {
							questIconName = lineParts[2];
							iconId = res.getIdentifier(questIconName.strip(), "drawable", context.getPackageName());
							glowId = res.getIdentifier(questIconName.strip() + "_large", "drawable", context.getPackageName());
						}
						if (lineParts.length >= 4) {
							questDesc = lineParts[3].strip();
						}
						if (lineParts.length >= 5) {
							progressIconName = lineParts[4];
							progId = res.getIdentifier(progressIconName.strip(), "drawable", context.getPackageName());
						}
						String clueKey = lineParts[1].strip();
						CrosswordClue newClue = clueByKey.get(clueKey);
						if (newClue == null) {
							Log.e(LOG_TAG, "XXX Couldn't create quest clue for " + newName + ": " + clueKey);
						}
						else {
							questClues.add(newClue);
						}
						questName = newName;
					}
				}
			}
			// The last quest has no following name change, so it is added here.
			List<CrosswordClue> sorted = sortByNumber(questClues);
			clueListBuilder.addQuest(questName, iconId, glowId, progId, context.getResources().getColor(ColorIds.questColor), sorted, this, questDesc);
		}
		catch (Exception ae) {
			ae.printStackTrace();
		}
	}

	public int getWordEnd() {
		// Returns the first ' ' or '.' cell after the cursor in the word, or else the word's last
		// cell. For a word at 2 of length 4 with the cursor at 3 and cells 4–5 filled, it returns
		// 5. An index error before start is set gives 0 + (0 - 1) = -1.
		int start = 0;
		int wLen = 0;
		try {
			if (cursor.isAcross()) {
				int x = cursorRow;
				int wordIndex = clueIndexGrid[x][cursorColumn][0];
				int wordPos = x - findAcrossStart(x, cursorColumn, wordIndex);
				start = findAcrossStart(cursorRow, cursorColumn, wordIndex);
				wLen = acrossData[wordIndex][2].length();
				for (int i=wordPos + 1;i < wLen;i++) {
					x++;
					char thisAns = grid[x][cursorColumn];
					if (thisAns == '.' || thisAns == ' ') {
						return x;
					}
				}
			}
			else {
				int y = cursorColumn;
				int wordIndex = clueIndexGrid[cursorRow][y][1];
				int wordPos = y - findDownStart(cursorRow, y, wordIndex);
				start = findDownStart(cursorRow, cursorColumn, wordIndex);
				wLen = downData[wordIndex][2].length();
				for (int i=wordPos + 1;i < wLen;i++) {
					y++;
					char thisAns = grid[cursorRow][y];
					if (thisAns == '.' || thisAns == ' ') {
						return y;
					}
				}
			}
		}
		catch (ArrayIndexOutOfBoundsException ae) {
			// falls back to whatever of the word's start and length was found
		}
		return start + (wLen - 1);
	}

	List<CrosswordClue> sortByNumber(List<CrosswordClue> input) {
		// Sorts the list in place and returns the same list; a number that is not an int throws
		// NumberFormatException.
		Collections.sort(input, new Comparator<CrosswordClue>() {
			@Override
			public int compare(CrosswordClue clue1, CrosswordClue clue2) {
				return Integer.compare(Integer.parseInt(clue1.number), Integer.parseInt(clue2.number));
			}
		});
		return input;
	}

	/**
	 * inText uses the same (y * height) + x layout as solutionText. Only written letters are
	 * copied; '.' and ' ' leave the grid cell untouched. Any letter gives state 3, and no mismatch
	 * and no unfilled letter cell gives 4. Short input is logged and the cells read so far are kept.
	 */
	public void restoreGrid(String inText) {
		// play states: 2 = new, 3 = in progress, 4 = solved
		if (inText.equals("")) {
			// new puzzle
			playState = 2;
			return;
		}
		// isEmpty turns false at the first copied letter; isSolved turns false at any empty cell
		// or any letter that differs from the solution.
		boolean isEmpty = true;
		boolean isSolved = true;
		try {
			for (int y=0;y < height;y++) {
				for (int x=0;x < width;x++) {
					char ch = inText.charAt((y * height) + x);
					char sol = solutionText.charAt((y * height) + x);
					if (sol == '.') {
						// skip blocks
					}
					else if (ch == '.') {
						// sol is not '.' on this branch, so a '.' here is an empty letter cell and
						// always marks the grid unsolved.
						if (ch != sol) isSolved = false;
					}
					else if (ch == ' ') {
						isSolved = false;
					}
					else {
						grid[x][y] = ch;
						if (!(ch == sol)) isSolved = false;
						isEmpty = false;
					}
				}
			}
		}
		catch (StringIndexOutOfBoundsException ae) {
			Log.e(LOG_TAG, "XXX puzzle data is SHORTER than read-only: " + inText.length() + " versus " + (width * height));
		}
		// Checked before isSolved so that 4 wins over 3; input with no letters and an unsolved
		// grid leaves playState as it was.
		if (!isEmpty) {
			playState = 3;
		}
		if (isSolved) {
			playState = 4;
		}
	}

	public void ensureLoaded(Context context) {
		// indexGrid must run before buildClues, and both need the arrays readPuzzle sets up.
		if (!cluesLoaded) {
			System.currentTimeMillis();
			indexGrid();
			System.currentTimeMillis();
			buildClues(context);
			System.currentTimeMillis();
			cluesLoaded = true;
	    }
    }

	public void moveToNextUnsolvedClue() {
		// Steps forward through orderedClues until it finds an unsolved clue. Each selectClue
		// moves the cursor so nextClue advances. A full word that is wrong keeps the cursor where
		// placeCursorOnClue put it; otherwise the cursor goes to the first blank. If every clue is
		// solved, the loop returns to the starting clue and selects it.
		CrosswordClue thisClue = getCurrentClue();
		CrosswordClue clue = nextClue();
		while (clue != thisClue) {
			selectClue(clue);
			if (isClueCorrect(clue)) {
				clue = nextClue();
			}
			else {
				if (isCurrentWordFull(clue.isAcross())) {
					return;
				}
				selectClue(clue);
				// findWordBlank scans on from where selectClue left the cursor.
				int blank = findWordBlank();
				if (clue.isAcross()) {
					selectedX = cursorRow = blank;
				}
				else {
					selectedY = cursorColumn = blank;
				}
				cursor.setPosition(cursorRow, cursorColumn);
				return;
			}
		}
		selectClue(clue);
	}

	public void moveToPreviousUnsolvedClue() {
		// Mirrors moveToNextUnsolvedClue, stepping back with findPreviousClue.
		CrosswordClue thisClue = getCurrentClue();
		CrosswordClue clue = findPreviousClue();
		while (clue != thisClue) {
			selectClue(clue);
			if (isClueCorrect(clue)) {
				clue = findPreviousClue();
			}
			else {
				if (isCurrentWordFull(clue.isAcross())) {
					return;
				}
				selectClue(clue);
				int blank = findWordBlank();
				if (clue.isAcross()) {
					selectedX = cursorRow = blank;
				}
				else {
					selectedY = cursorColumn = blank;
				}
				cursor.setPosition(cursorRow, cursorColumn);
				return;
			}
		}
		selectClue(clue);
	}

	public void setCell(char answer, int x, int y) {
		// The third argument is the first grid index, so fillCell passes (answer, row, column).
		if (isOutsideGrid(y, x)) {
			return;
		}
		grid[y][x] = answer;
		// Writing a letter sets state 3. Clearing a cell in state 4 drops it to 3. Clearing in
		// state 3 scans the grid and returns to state 2 when no letter remains on a letter cell.
		if (answer == '.' || answer == ' ') {
			// empty cell
			if (playState == 4 && (answer == ' ' || answer == '.')) {
				playState = 3;
				return;
			}
			if (playState == 3 && (answer == ' ' || answer == '.')) {
				boolean isSolved = true;
				for (int row=0;row < height;row++) {
					for (int col=0;col < width;col++) {
						char gridAnswer = grid[col][row];
						char actual = solutionText.charAt((row * height) + col);
						if (gridAnswer == '.' || gridAnswer == ' ') {
							// empty cell
						}
						else {
							if (actual == '.') {
								// block
							}
							else {
								isSolved = false;
							}
						}
					}
				}
				if (isSolved) {
					playState = 2;
				}
			}
		}
		else {
			// something written
			playState = 3;
		}
	}

	public void selectClue(CrosswordClue clue) {
		// setCursorToClueStart goes first so that the position placeCursorOnClue saves into the
		// selection is the clue start.
		setCursorToClueStart(clue);
		placeCursorOnClue(clue);
	}

	public void loadState(String savedGrid) {
		restoreGrid(savedGrid);
	}

	public boolean isOutsideGrid(int col, int row) {
		// A cell is inside only when at least one word passes through it. Blocks and coordinates
		// beyond the arrays, negative ones included, give true.
		try {
			int i = clueIndexGrid[col][row][0];
			if (i != -1) {
				return false;
			}
			return clueIndexGrid[col][row][1] == -1;
		}
		catch (ArrayIndexOutOfBoundsException e) {
			return true;
		}
	}

	public String getNumberLabel(int col, int row) {
		if (cellNumbers[col][row] == 0) {
			return "";
		}
		return "" + cellNumbers[col][row];
	}

	public void saveCursor() {
		selectedX = cursor.getRow();
		selectedY = cursor.getColumn();
		cursorRow = cursor.getRow();
		cursorColumn = cursor.getColumn();
	}

	public boolean isFilled(int row, int col) {
		// Coordinates beyond the arrays count as not filled.
		try {
			char ch = grid[row][col];
			if (ch == '.' || ch == ' ') {
				return false;
			}
			return true;
		}
		catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}
	}

	public boolean isSolved() {
		// The first pass only rejects a letter cell still holding '.'; every clue must then pass
		// isAnswerCorrect. playState is raised to 4 here and never lowered.
		for (int row=0;row < height;row++) {
			for (int col=0;col < width;col++) {
				char answer = grid[col][row];
				char actual = solutionText.charAt((row * height) + col);
				if (answer == '.') {
					if (actual == '.') {
						// block
					}
					else {
						return false;
					}
				}
			}
		}
		for (CrosswordClue clue : allClues) {
			if (!clue.isAnswerCorrect()) return false;
		}
		playState = 4;
		return true;
	}

	/**
	 * Format: width and height ints, the encoded solution, clueCount and downCount, then entries
	 * of number, question and answer. A -2 before a number switches all following entries to down.
	 * The loop reads clueCount entries in total, including down entries. A trailing boolean is
	 * optional, and a missing one is ignored.
	 */
	public void readPuzzle(DataInputStream d, boolean modern) throws IOException {
		System.currentTimeMillis();
		width = d.readInt();
		height = d.readInt();
		// Every cell starts as '.', the value the rest of the class treats as empty.
		grid = new char[height][width];
		for (int r=0;r < height;r++) {
			for (int c=0;c < width;c++) {
				grid[r][c] = '.';
			}
		}
		System.currentTimeMillis();
		solutionText = decodeText(d.readUTF());
		clueCount = d.readInt();
		downCount = d.readInt();
		System.currentTimeMillis();

		int acrossIndex = 0;
		int downIndex = 0;
		boolean isAcross = true;
		String questionText;
		String answerText;
		// Both arrays are sized by clueCount because the across and down split is known only when
		// the -2 marker is met; they are cut to size below.
		acrossData = new String[clueCount][3];
		downData = new String[clueCount][3];
		for (int i=0;i < clueCount;i++) {
			System.currentTimeMillis();
			int number = d.readInt();
			// a -2 marker switches all following clues to DOWN
			if (number == -2) {
				number = d.readInt();
				isAcross = false;
			}
			System.currentTimeMillis();
			System.currentTimeMillis();
			questionText = decodeText(d.readUTF());
			answerText = decodeText(d.readUTF());
			System.currentTimeMillis();
			System.currentTimeMillis();
			if (isAcross) {
				acrossData[acrossIndex][0] = "" + number;
				acrossData[acrossIndex][1] = questionText;
				acrossData[acrossIndex][2] = answerText;
				acrossIndex++;
			}
			else {
				downData[downIndex][0] = "" + number;
				downData[downIndex][1] = questionText;
				downData[downIndex][2] = answerText;
				downIndex++;
			}
			System.currentTimeMillis();
			// Qualified with this because the local answerText shadows the field.
			this.answerText.append(answerText);
		}
		String[][] shortAcross = new String[acrossIndex][3];
		String[][] shortDown = new String[downIndex][3];
		System.arraycopy(acrossData, 0, shortAcross, 0, acrossIndex);
		System.arraycopy(downData, 0, shortDown, 0, downIndex);
		acrossData = shortAcross;
		downData = shortDown;
		System.currentTimeMillis();
		acrossX = new int[acrossData.length];
		acrossY = new int[acrossData.length];
		downX = new int[downData.length];
		downY = new int[downData.length];
		// Every slot starts at -1; indexGrid fills the words in later.
		clueIndexGrid = new int[width][height][2];
		for (int r=0;r < height;r++) {
			for (int c=0;c < width;c++) {
				clueIndexGrid[c][r][0] = -1;
				clueIndexGrid[c][r][1] = -1;
			}
		}
		try {
			d.readBoolean();
		}
		catch (IOException e) {}

		System.currentTimeMillis();
	}

	public void resetCurrentClue() {
		// Acts on the clue last resolved by getCurrentClue, not on the cursor cell.
		CrosswordClue clue = currentClue;
		clue.fillWithBlocks();
		clue.markedLetters.clear();
	}

	public void clearGrid() {
		// Needs a clue numbered 1 across, which it selects after clearing the grid.
		for (int i=0;i < grid.length;i++) {
			for (int j=0;j < grid.length;j++) {
				grid[i] [j] = '.';
			}
		}
		playState = 2;
		currentClue.markedLetters.clear();
		CrosswordClue clue = findClueByKey("1", "ACROSS");
		selectClue(clue);
		clue = getCurrentClue();
		clue.markedLetters.clear();
	}

	public void ensureCursor() {
		// Created on first call only, so it keeps its position across later calls.
		if (cursor == null) cursor = new GridCursor(this);
	}

	public void fillCell(boolean across, int column, int row) {
		if (isOutsideGrid(column, row)) {
			return;
		}
		char answer;
		// Takes the solution letter at the cell's offset in its word. An across word starting at 3
		// with answer "CAT" gives 'T' for column 5.
		if (across) {
			int index = clueIndexGrid[column][row][0];
			int x = getAcrossX(index);
			answer = (acrossData[index][2]).charAt(column - x);
		}
		else {
			int index = clueIndexGrid[column][row][1];
			int y = getDownY(index);
			answer = (downData[index][2]).charAt(row - y);
		}
		setCell(answer, row, column);
		// isSolved may raise the state to 4 after the cell is written.
		playState = 3;
		isSolved();
	}

	public void fillSolution() {
		// Writes every answer from its registered start and sets state 4 without checking.
		for (int i = 0; i < acrossData.length; i++) {
			int x = getAcrossX(i);
			int y = getAcrossY(i);
			String data = acrossData[i][2];
			for (int j = 0; j < data.length(); j++) {
				grid[x + j][y] = data.charAt(j);
			}
		}
		for (int i = 0; i < downData.length; i++) {
			int x = getDownX(i);
			int y = getDownY(i);
			String data = downData[i][2];
			for (int j = 0; j < data.length(); j++) {
				grid[x][y + j] = data.charAt(j);
			}
		}
		playState = 4;
	}

	public void fillWord(boolean across, int row, int column) {
		if (isOutsideGrid(row, column)) {
			return;
		}
		if (across) {
			// row is the first grid index here, and each letter goes to grid[x + i][column]
			// through setCell.
			int index = clueIndexGrid[row][column][0];
			int x = getAcrossX(index);
			String data = acrossData[index][2];
			for (int i=0;i < data.length();i++) {
				setCell(data.charAt(i), column, x + i);
			}
		}
		else {
			int index = clueIndexGrid[row][column][1];
			int y = getDownY(index);
			String data = downData[index][2];
			for (int i=0;i < data.length();i++) {
				setCell(data.charAt(i), y + i, row);
			}
		}
		playState = 3;
		isSolved();
	}



	public void markWord(boolean across, int row, int column) {
		// Reveals only the first and last letters of the word through the cell.
		if (isOutsideGrid(row, column)) {
			return;
		}
		if (across) {
			int index = clueIndexGrid[row][column][0];
			int x = getAcrossX(index);
			String data = acrossData[index][2];
			int lastNum = x + data.length() - 1;
			char firstChar = data.charAt(0);
			char lastChar = data.charAt(data.length() - 1);
			setCell(firstChar, column, x);
			setCell(lastChar, column, lastNum);
			getCellChar(x, column);
			getCellChar(lastNum, column);
		}
		else {
			int index = clueIndexGrid[row][column][1];
			int y = getDownY(index);
			String data = downData[index][2];
			int lastNum = y + data.length() - 1;
			char firstChar = data.charAt(0);
			char lastChar = data.charAt(data.length() - 1);
			setCell(firstChar, y, row);
			setCell(lastChar, lastNum, row);
		}
		playState = 3;
		isSolved();
	}

	public int getAcrossX(int n) {
		return acrossX[n];
	}

	public int getAcrossY(int n) {
		return acrossY[n];
	}

	public String getGridState() {
		// Puts the first grid index in the inner loop, the same cell order as getGridText when
		// width equals height.
		StringBuilder gridTxt = new StringBuilder();
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				gridTxt.append(grid[y][x]);
			}
		}
		return gridTxt.toString();
	}

	public CrosswordClue getCurrentClue() {
		// Finds the start of the word under the cursor in the current direction, reads its number
		// label and returns the clue with that number and direction, caching it in currentClue.
		if (isOutsideGrid(cursorRow, cursorColumn)) {
			return currentClue;
		}
		if (cursor.isAcross()) {
			int[] indexes = clueIndexGrid[cursorRow][cursorColumn];
			int across = indexes[0];
			int startCol = findAcrossStart(cursorRow, cursorColumn, across);
			String number = getNumberLabel(startCol, cursorColumn);
			for (CrosswordClue clue : allClues) {
				if (clue.isAcross() && clue.number.equals(number)) {
					currentClue = clue;
					return currentClue;
				}
			}
		}
		else{
			int[] indexes = clueIndexGrid[cursorRow][cursorColumn];
			int down = indexes[1];
			int startRow = findDownStart(cursorRow, cursorColumn, down);
			String number = getNumberLabel(cursorRow, startRow);
			for (CrosswordClue clue : allClues) {
				if (clue.isAcross() == false && clue.number.equals(number)) {
					currentClue = clue;
					return currentClue;
				}
			}
		}
		return currentClue;
	}

	public CrosswordClue findClueAt(int col, int row, boolean across) {
		// Works like getCurrentClue for any cell but returns null instead of a cached clue.
		if (isOutsideGrid(col, row)) {
			return null;
		}
		if (across) {
			String selClueNumber = getNumberLabel(findAcrossStart(col, row, clueIndexGrid[col][row][0]), row);
			for (CrosswordClue clue : allClues) {
				if (clue.direction.equals("ACROSS") && clue.number.equals(selClueNumber)) return clue;
			}
		}
		else {
			String selClueNumber = getNumberLabel(col, findDownStart(col, row, clueIndexGrid[col][row][1]));
			for (CrosswordClue clue : allClues) {
				if (clue.direction.equals("DOWN") && clue.number.equals(selClueNumber)) return clue;
			}
		}
		return null;
	}

	public String getExplanation(CrosswordClue clue) {
		// Returns null when no explanation line matched this number and normalised answer.
		String key = clue.number + clue.answer.toLowerCase().replace(" ", "").replace("-", "");
		return explanations.get(key);
	}

	public CrosswordClue findClueByKey(String number, String dir) {
		String key = number + "_" + dir;
		return clueByKey.get(key);
	}

	public int getDownX(int n) {
		return downX[n];
	}

	public int getDownY(int n) {
		return downY[n];
	}

	public char getSolutionChar(int col, int row) {
		// Coordinates off the grid read as blocks, so grid edges act as block borders for
		// indexGrid and registerClue.
		if (col < 0 || row < 0) return '.';
		if (col > width - 1 || row > height - 1) return '.';
		return solutionText.charAt(col + (row * height));
	}

	public char getCellChar(int x, int y) {
		// Cells outside the grid read as '0' rather than a grid character.
		if (isOutsideGrid(x, y)) {
			return '0';
		}
		else {
			return grid[x][y];
		}
	}

	public CrosswordClue nextClue() {
		// Wraps past the last clue to the first; a current clue that is not in the list (-1) also
		// gives index 0.
		CrosswordClue thisClue = getCurrentClue();
		int newIndex = orderedClues.indexOf(thisClue) + 1;
		if (newIndex < orderedClues.size()) {
			return orderedClues.get(newIndex);
		}
		else {
			return orderedClues.get(0);
		}
	}

}

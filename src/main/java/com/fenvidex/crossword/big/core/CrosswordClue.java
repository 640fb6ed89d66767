package com.fenvidex.crossword.big.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 
 * A CrosswordClue object stores the clue number, direction,
 * the text of the clue, the original answer and the clue's
 * position in the grid of its puzzle.
 *
 */
public class CrosswordClue implements Comparable {

	
    public String key;
    
    /**
     * The puzzle this clue is part of
     */
    private final CrosswordPuzzle puzzle;
    
	/**
	 * 1 for down clues, 0 for across clues
	 */
	private final int directionCode;
	public String direction;
	
	public String number;
	private String clue;
	public String answer;
	public int row;
	public int column;
	
	public boolean solved = false;
	
	Map<Integer, Character> givenLetters = new HashMap<Integer, Character>();
	Map<Integer,Character> markedLetters = new HashMap<Integer, Character>();

	public int wordIndex;

	List<Integer> cellIndices= new ArrayList<Integer>();
	
	
	/**
	 * 
	 * @param dirName direction of the clue, "DOWN" for down clues
	 * @param num number of the clue
	 * @param clueText clue text
	 * @param ans original answer
	 * @param puzzle puzzle object this clue is part of
	 */
	public CrosswordClue(String dirName, String num, String clueText, String ans, CrosswordPuzzle puzzle) {
		// The key joins number and direction name, e.g. "12_DOWN".
		key = num + "_" + dirName;
		this.puzzle = puzzle;
		this.direction = dirName;
		// Any direction name other than exactly "DOWN" is treated as across.
		if (dirName.equals("DOWN")) {
			this.directionCode = 1;
		}
		else  {
			this.directionCode = 0;
		}
		this.number = num;
		this.clue = clueText;
		this.answer = ans;
	}

	private boolean isUsLocale() {
		return (Locale.getDefault().getCountry().equals(Locale.US.getCountry()));
	}

	/**
	 * Fills the clue's squares with '.'
	 */
	public void fillWithBlocks() {
		// A down word fills consecutive entries of grid[row] from column onward; an across word
		// steps through grid[row + i] at a fixed column. The length comes from element [2] of its
		// data entry.
		if (this.direction.equals("DOWN")) {		
			char[]blocks=new char[this.puzzle.downData[this.wordIndex][2].length()];
			Arrays.fill(blocks, '.');
			System.arraycopy(blocks, 0, this.puzzle.grid[this.row], this.column, this.puzzle.downData[this.wordIndex][2].length()) ;	
		}
		else {
			for  (int i=0; i< this.puzzle.acrossData[wordIndex][2].length(); ++i) {
				this.puzzle.grid[this.row + i][this.column] = '.';
			}
		}
	}
	

	@Override
	public int compareTo(Object another) {			
		CrosswordClue otherClue = (CrosswordClue)another;
		// Numbers compare as strings, so "10" sorts before "9".
		return number.compareTo(otherClue.number);
	}
	
	/**
	 * Example: number "12" down gives "12d", across gives "12a".
	 */
	public String getUniqueId() {
		String id = number;
		String type;
		if (this.directionCode == 1)
			type = "d";
		else 
			type = "a";
		id += type;
		return id;
	}

	/**
	 * Equality uses only number and direction, so matching clues from different puzzles are equal.
	 * The hash follows the same id, so equal clues meet in hash sets and maps.
	 */
	public boolean equals(Object other) {
		return other instanceof CrosswordClue && (((CrosswordClue) other).getUniqueId().equals(getUniqueId()));
	}

	public int hashCode() {
		return getUniqueId().hashCode();
	}

    public char[] getLetters() {
		char[] word;
		if (this.direction.equals("DOWN")) {			
			word= new char[this.puzzle.downData[this.wordIndex][2].length()];			
			System.arraycopy(this.puzzle.grid[this.row],this.column, word, 0, word.length) ;			
		}
		else {
			word= new char[this.puzzle.acrossData[this.wordIndex][2].length()];			
			for  (int i=0; i< word.length; ++i) {
				word[i] = this.puzzle.grid[this.row + i][this.column];
			}
		}	
		return word;
    }


	/**
	 * The replacement is stored back into clue, so later calls and toString return the localized
	 * text. The US check uses the default locale's country.
	 */
	public String getLocalizedClue() {
		if (isUsLocale()) {
			if (clue.contains("colour"))
				clue = this.clue.replace("colour", "color");
		} else {
			if (clue.contains("extemporiz"))
				clue = this.clue.replace("extemporiz", "extemporis");
			if (clue.contains("organiz"))
				clue = this.clue.replace("organiz", "organis");
			if (clue.contains("centraliz"))
				clue = this.clue.replace("centraliz", "centralis");
			if (clue.contains("emphasiz"))
				clue = this.clue.replace("emphasiz", "emphasis");
		}
		return clue;
	}

	public boolean isAcross() {
		return directionCode == 0;
	}

	/**
	 * Clues 148 and 792 each accept two spellings; the first branch accepts both regardless of
	 * which one is stored in answer.
	 */
	public boolean isAnswerCorrect() {
		if (number.equals("148") && answer.startsWith("CONVEY")) {
			String word = new String(getLetters());
			if (word.equals("CONVEYERBELT"))
				return true;
			if (word.equals("CONVEYORBELT"))
				return true;
		} else if (number.equals("792") && answer.equals("NOSE")) {
			String word = new String(getLetters());
			if (word.equals("COPE"))
				return true;
			if (word.equals("NOSE"))
				return true;
		} else {
			String word = new String(getLetters());
			if (word.equals(answer))
				return true;
		}
		return false;
	}

	public int getPuzzleId() {
		return puzzle.puzzleId;
	}

	public String toString() {
		return number + ": " + clue;
	}

}

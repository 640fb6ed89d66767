package app.crossword.ui;

import com.fenvidex.crossword.big.core.BaseActivity;
import com.fenvidex.crossword.big.core.CrosswordPuzzle;

/**
 * Cursor over the puzzle grid. Here row is the horizontal coordinate, bounded by width, and col
 * the vertical one, bounded by height.
 */
public class GridCursor {

	private CrosswordPuzzle puzzle;

	private int row;
	private int col = 0;
	public boolean across = true;

	int rowOffset = 0;
	int colOffset = 0;
	int rowExtent = 0;
	int colExtent = 0;

	/**
	 * Across wins when the start cell has both clues. It also stays across when the cell has
	 * neither.
	 */
	public GridCursor(CrosswordPuzzle puzzle) {
		this.puzzle = puzzle;
		// The cursor's row takes firstCol and col takes firstRow, matching the swapped axis
		// naming.
		this.row = puzzle.firstCol;
		this.col = puzzle.firstRow;
		if (hasDownClue()) {
			across = false;
		}
		if (hasAcrossClue()) {
			across = true;
		}
	}
	
	
	private boolean hasNextCell() {
		if (across) {
			int r = scanNextRow(row+1, col);
			if (r != row+1) {
				return true;
			}
			return false;
		} else {
			int c = scanNextColumn(row, col + 1);
			if (c != col + 1) {
				return true;
			}
			return false;
		}
	}	
	
	private boolean hasAcrossClue() {
		int clueIndex = puzzle.clueIndexGrid[row][col][0];
		if (clueIndex != -1) {
			return true;
		}
		return false;
	}
	
	private boolean hasDownClue() {
		int clueIndex = puzzle.clueIndexGrid[row][col][1];
		if (clueIndex != -1) {
			return true;
		}
		return false;
	}	
	
	/**
	 * Returns the first y at or after ay whose solution is not '.', or -1 once ay reaches height.
	 * Recursion depth is at most height.
	 */
	private int scanNextColumn(int ax, int ay) {
		if (puzzle.getSolutionChar(ax, ay) != '.') {
			return ay;
		}
		if (ay >= puzzle.height) {
			return -1;
		}
		return scanNextColumn(ax, ay + 1);
	}

	/**
	 * Looks at the single cell ax only and never steps past a '.'. Returns -1 for that cell or a
	 * negative ax.
	 */
	private int scanPreviousRow(int ax, int ay) {
		if (puzzle.getSolutionChar(ax, ay) == '.') {
			return -1;
		}
		if (ax < 0) {
			return -1;
		}
		return ax;
	}

	/**
	 * Horizontal counterpart of scanNextColumn, bounded by width instead of height.
	 */
	private int scanNextRow(int ax, int ay) {
		if (puzzle.getSolutionChar(ax, ay) != '.') {
			return ax;
		}
		if (ax >= puzzle.width) {
			return -1;
		}
		return scanNextRow(ax + 1, ay);
	}

	private int scanPreviousColumn(int ax, int ay) {
		if (puzzle.getSolutionChar(ax, ay) == '.') {
			return -1;
		}
		if (ay < 0) {
			return -1;
		}
		return ay;
	}

	/**
	 * Because row is horizontal, stepping back along an across answer changes row (moveUp) and
	 * along a down answer changes col (moveLeft).
	 */
	public void stepBack() {
		if (across) {
			moveUp();
		} else {
			moveLeft();
		}		
	}
	
	/**
	 * Moves only when hasNextCell is false. The result is then hasNextCell re-evaluated at the new
	 * position. Otherwise it returns true without moving.
	 */
	public boolean advance(boolean skipFilled, boolean filterAnswers) {
		boolean canAdvance = true;
		if (!hasNextCell()) {
			if (across) {
				moveRightSkipFilled(skipFilled, filterAnswers);
			} else {
				moveDownSkipFilled(skipFilled, filterAnswers);
			}
			canAdvance = hasNextCell();
		}
		return canAdvance;
	}
	
	
	
	
	public boolean isAcross() {
		return across;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return col;
	}


	/**
	 * Move down without regard for whether the cell is blank or not
	 */
	public void moveDown() {
		int c = scanNextColumn(row, col + 1);
		// A -1 scan leaves the cursor where it was.
		if (c != -1) {
			col = c;

			if (BaseActivity.jumpFilledCells) {
				//if we are on a letter then move down to the end of the existing answer
				if (puzzle.isFilled(row, col)) {
					int end = puzzle.getWordEnd();
					// With no word end (-1) the cursor stays on the first filled cell.
					if (end != -1) {
						col = end;
					}
				}
			}
		}
	}

	/**
	 * Move down, jumping to the end of a filled answer unless skipFilled is set
	 */
	public void moveDownSkipFilled(boolean skipFilled, boolean filterAnswers) {
		int c = scanNextColumn(row, col + 1);
		if (c != -1) {
			col = c;
			if (BaseActivity.jumpFilledCells) {
				//if we are on a letter then move down to the end of the existing answer
				if (puzzle.isFilled(row, col)) {
					//as long as we don't have skipfilled on
					if (!skipFilled && puzzle.isFilled(row, col)) {
						int end = puzzle.getWordEnd();
						if (end != -1) {
							col = end;
						}
					}
				} 
			}
		} 
	}

	
	public void moveUp() {
		int r = scanPreviousRow(row-1, col);
		if (r != -1) {
			row = r;
		}
	}

	/**
	 * Move right without regard for whether the cell is blank or not
	 */
	public void moveRight() {
		int r = scanNextRow(row + 1, col);
		if (r != -1) {
			row = r;
			if (BaseActivity.jumpFilledCells) {
				//if we are on a letter then move right to the end of the existing answer
				if (puzzle.isFilled(row, col)) {
					int end = puzzle.getWordEnd();
					if (end != -1) {
						row = end;
					}
				}
			}
		} 
	}

	/**
	 * Move right, jumping to the end of a filled answer unless skipFilled is set
	 */
	public void moveRightSkipFilled(boolean skipFilled, boolean filterAnswers) {
		int r = scanNextRow(row + 1, col);
		if (r != -1) {
			row = r;
			
			if (BaseActivity.jumpFilledCells) {
				//if we are on a letter then move right to the end of the existing answer
				if (puzzle.isFilled(row, col)) {
					//as long as we don't have skipfilled on
					if (!skipFilled && puzzle.isFilled(row, col)) {
						int end = puzzle.getWordEnd();
						if (end != -1) {
							row = end;
						}
					}
				} 
			}
		} 
	}
	
	



	public void moveLeft() {
		int c = scanPreviousColumn(row, col - 1);
		if (c != -1) {
			col = c;
		}
	}


	public void setAcross(boolean across) {
		this.across = across;
	}

	public void setPosition(int row, int col) {
		this.row = row;
		this.col = col;
	}

	public void setFromIndex(boolean across, int index) {
		
		this.across = across;
		
		// Clue x coordinates go into row and y into col, following the cursor's axis naming.
		if (across) {
			row = puzzle.getAcrossX(index);
			col = puzzle.getAcrossY(index);
		} else {
			row = puzzle.getDownX(index);
			col = puzzle.getDownY(index);
		}
	}

	public void writeLetter(char c) {
		// setCell takes the column before the row.
		puzzle.setCell(c, col, row);
	}	

	public void toggleDirection() {
		across = !across;
	}

}

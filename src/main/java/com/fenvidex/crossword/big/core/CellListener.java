package com.fenvidex.crossword.big.core;

/**
 * Callback taking a letter and a grid index
 *
 */
interface CellListener {
	/**
	 * Receives a letter together with the grid index of the cell it belongs to.
	 */
	public void onCellLetter(char letter, int index);
}

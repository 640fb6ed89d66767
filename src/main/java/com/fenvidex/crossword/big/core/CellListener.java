package com.fenvidex.crossword.big.core;

/**
 * Callback taking a letter and a key code
 *
 */
interface CellListener {
	/**
	 * Receives a letter together with the key code it came with.
	 */
	public void onCellLetter(char letter, int keyCode);
}

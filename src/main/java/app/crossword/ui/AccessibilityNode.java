package app.crossword.ui;

import android.graphics.Rect;

/**
 * Accessibility node operations. moveTo takes the grid view's width and height and the drag position.
 */
public interface AccessibilityNode {

	void invalidateCache();
	void setTopLeft(int column, int row);
	void setShown(boolean shown);
	void moveTo(int width, int height, float x, float y);
	Rect getBoundsInScreen();

}

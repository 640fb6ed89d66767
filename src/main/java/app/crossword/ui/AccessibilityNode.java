package app.crossword.ui;

import android.graphics.Rect;

/**
 * Accessibility node operations. setRange takes minimum, maximum, step and current value.
 */
public interface AccessibilityNode {

	void recycleNode();
	void setIndex(int index, int count);
	void setActive(boolean active);
	void setRange(int min, int max, float step, float current);
	Rect getBoundsInScreen();

}

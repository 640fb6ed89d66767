/*
 * Bundles a CrosswordView's visible bounds, its offset, the last touch point, the drag delta and
 * the pinch state, so they can be handed around as one object.
 */
package com.fenvidex.crossword.big.core;

import android.graphics.Rect;

/**
 * Zoom, pinch and drag state of a CrosswordView. Touch and drag positions are in screen space.
 */
class ViewState {

	Rect bounds;
	int left;
	int top;
	float touchX;
	float touchY;
	float dragDeltaX;
	float dragDeltaY;
	boolean pinching;
	/**
	 * Not set by the constructor, so it starts false.
	 */
	boolean pinchEnded;
	/**
	 * Not set by the constructor, so it starts at 0.
	 */
	double pinchDistance;
	double scale;

	ViewState(Rect bounds, int left, int top, float touchX, float touchY, float dragDeltaX, float dragDeltaY,
			boolean pinching, double scale) {
		this.bounds = bounds;
		this.left = left;
		this.top = top;
		this.touchX = touchX;
		this.touchY = touchY;
		this.dragDeltaX = dragDeltaX;
		this.dragDeltaY = dragDeltaY;
		this.pinching = pinching;
		this.scale = scale;
	}
}

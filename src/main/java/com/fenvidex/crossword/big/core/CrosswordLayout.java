/*
 * Is inflated from XML as the crossword screen's LinearLayout root. The activity attaches itself
 * afterwards through setCrosswordActivity.
 */
package com.fenvidex.crossword.big.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root layout of the crossword screen; it knows the activity that shows it.
 */
public class CrosswordLayout extends LinearLayout {

    /**
     * Null until the activity calls setCrosswordActivity.
     */
    private CrosswordActivity crosswordActivity;

    /**
     * This two-argument constructor is the one the layout inflater calls.
     */
    public CrosswordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCrosswordActivity(CrosswordActivity crosswordActivity) {
        this.crosswordActivity = crosswordActivity;
    }
}

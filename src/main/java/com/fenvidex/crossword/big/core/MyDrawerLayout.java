/*
 * Limits a DrawerLayout so it handles touches only while the start drawer is open. When that
 * drawer is closed, both interception and its own touch handling return false, so events go to the
 * content and edge drags are not handled.
 */
package com.fenvidex.crossword.big.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

public class MyDrawerLayout extends DrawerLayout {

    private final boolean interceptEnabled;

    public MyDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        interceptEnabled = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isDrawerOpen(Gravity.START)) {
            return false;
        }

        try {
            // A NullPointerException from the parent's interception counts as not intercepting,
            // which leaves the event to the children.
            return super.onInterceptTouchEvent(event);

        } catch (NullPointerException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isDrawerOpen(Gravity.START)) {
            return false;
        }
        return super.onTouchEvent(event);
    }

}

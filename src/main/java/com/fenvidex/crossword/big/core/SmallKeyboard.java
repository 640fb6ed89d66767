/*
 * Provides an on-screen letter keyboard that passes each key press to a CellListener as a
 * character and a key code. Delete and space become the matching KeyEvent codes; other keys are
 * sent with Integer.MIN_VALUE as the key code. When the remove-unused option is on, keys whose
 * letters are not in the current clue's answer are painted over and their presses are dropped. In
 * that case a clue must be set through setClueAndFilter before the keyboard draws or handles a
 * key.
 */
package com.fenvidex.crossword.big.core;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.KeyEvent;

import app.crossword.ui.DialogTextIds;
import app.puzzle.ListKind;

import java.util.List;

public class SmallKeyboard extends KeyboardView
                implements KeyboardView.OnKeyboardActionListener
{
    /**
     * When true, onDraw, onKey and onPress all read clue.answer, so clue must be set.
     */
    private boolean removeUnusedLetters = false;
    CharSequence alphabet = "QWERTYUIOPASDFGHJKLZXCVBNM\b";
    private final Paint strokePaint;
    /**
     * A default Paint fills with opaque black; onDraw uses it to blank out keys.
     */
    private final Paint unusedKeyPaint;
    private CrosswordClue clue;

    Context context;
    CellListener keyListener;

    public SmallKeyboard(Context context, AttributeSet attrs) {
        // Constructor used when inflating from layout. It leaves keyListener null, so onKey
        // ignores every key until keyListener is assigned.
        this(context, null, attrs);
    }

    public SmallKeyboard(Context context, CellListener listener, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        keyListener = listener;
        setOnKeyboardActionListener(this);
        setKeyboard(new Keyboard(getContext(), DialogTextIds.keyboardLayout));

        setPreviewEnabled(false);

        strokePaint = new Paint();
        strokePaint.setColor(Color.RED);
        float density = getResources().getDisplayMetrics().density;
        // The width is 8dp converted to pixels, for example 24px at a density of 3.0; an alpha of
        // 80 out of 255 makes the stroke partly transparent.
        int strokeWidth = (int)(8 * density);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setAlpha(80);

        unusedKeyPaint = new Paint();
    }

    public void setClueAndFilter(CrosswordClue crossWordClue, List<ListKind> puzzleFilters) {
        clue = crossWordClue;
        // A null filter list leaves the option off. The option is on only when the list contains
        // REMOVE_UNUSED.
        removeUnusedLetters = (puzzleFilters != null) &&
                puzzleFilters.contains(ListKind.REMOVE_UNUSED);
    }

    public CrosswordClue getClue() {
        return clue;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Keyboard kb = getKeyboard();
        for (Keyboard.Key key : kb.getKeys()) {
            if (key.label != null) {
                // Only the first character of the label is checked. For example, with the answer
                // "CAT", the Q key is painted over.
                char letter = key.label.charAt(0);
                if ((removeUnusedLetters)
                    && (!clue.answer.contains("" + (letter)))) {
                    canvas.drawRect(new Rect(key.x, key.y,
                                key.x + key.width, key.y + key.height),
                            unusedKeyPaint);
                }
            }
        }
    }

    // ----- OnKeyboardActionListener methods -----
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        if (keyListener == null) {
            return;
        }
        int keyCode;
        // In both special cases the value passed on as the character and the one passed as the key
        // code are the same KeyEvent constant.
        if ((primaryCode == Keyboard.KEYCODE_DELETE)) {
            primaryCode = KeyEvent.KEYCODE_DEL;
            keyCode = primaryCode;
        } else if (primaryCode == 32) {
            primaryCode = KeyEvent.KEYCODE_SPACE;
            keyCode = primaryCode;
        } else {
            // The letter is upper-cased before the check, so a lower-case code is compared as its
            // capital. A letter missing from the answer never reaches the listener.
            if (removeUnusedLetters && Character.isLetter(primaryCode)) {
                String letter = "" + Character.toUpperCase((char)primaryCode);
                if (!clue.answer.contains(letter)) {
                    return; // ignore this letter
                }
            }
            // Letters and other characters are sent with Integer.MIN_VALUE as the key code, and
            // the character comes from primaryCode.
            keyCode = Integer.MIN_VALUE;
        }
        keyListener.onCellLetter((char)primaryCode, keyCode);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (landscape) {
            MeasureSpec.getSize(heightMeasureSpec);
        } else {
            MeasureSpec.getSize(widthMeasureSpec);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeUp() {
    }

    @Override
    public void onPress(int primaryCode) {
        // Every branch only turns the key preview off, just as the constructor and onRelease do.
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            setPreviewEnabled(false);
        } else if (primaryCode == 32) {
            setPreviewEnabled(false);
        }
        if (removeUnusedLetters && Character.isLetter(primaryCode)) {
            String letter = "" + Character.toUpperCase((char) primaryCode);
            if (!clue.answer.contains(letter)) {
                setPreviewEnabled(false);
            }
        }
    }

    @Override
    public void onRelease(int primaryCode) {
        setPreviewEnabled(false);
    }

    public void onText(CharSequence text) {

    }

    /**
     * Sets the option without a filter list. When turning it on, a clue still has to come from
     * setClueAndFilter.
     */
    public void setRemoveUnusedLetters(boolean state) {
        removeUnusedLetters = state;
    }
}

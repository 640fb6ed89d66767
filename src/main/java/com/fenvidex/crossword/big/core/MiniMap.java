/*
 * Draws a small overview of the crossword grid: a cached, scaled render of the whole puzzle with a
 * coloured frame and a rectangle marking the area visible in the linked CrosswordView. The
 * accessibility-node callbacks move the map, shift the viewport corner, show or hide it and force
 * a fresh render. Each of them posts an invalidate, so onDraw does the drawing. setCrosswordView
 * must be called before the first draw, because onDraw reads the puzzle, listener and view state
 * from it.
 */
package com.fenvidex.crossword.big.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.quest.ClueItem;
import app.crossword.ui.AccessibilityNode;
import app.crossword.ui.ColorIds;

public class MiniMap extends View implements AccessibilityNode {
    private final float scale;

    private final Paint paint;

    private int cursorCol;

    private int cursorRow;

    private int colorRes;

    private boolean cursorDirty;

    private boolean bitmapDirty;

    /**
     * Set in onSizeChanged to the view's full size; until then the cached bitmap is not drawn.
     */
    private Rect bitmapBounds;

    /**
     * Render of the whole grid at scaledPx resolution, stretched into bitmapBounds; null after
     * invalidateCache until the next render.
     */
    private Bitmap cachedBitmap;

    private CrosswordView crosswordView;

    public MiniMap(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.scale = 5f;

        paint = new Paint();

        cursorDirty = true;
        bitmapDirty = true;
    }

    @Override
    public Rect getBoundsInScreen() {
        // A hidden or gone map reports an empty rectangle, so it takes up no screen area.
        if (getVisibility() != VISIBLE) {
            return new Rect();
        }
        final int[] screenLoc = new int[2];
        getLocationOnScreen(screenLoc);
        return new Rect(screenLoc[0], screenLoc[1], screenLoc[0] + getWidth(),
                screenLoc[1] + getHeight());
    }

    @Override
    public void setShown(boolean active) {
        if (active) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public void setTopLeft(int column, int row) {
        cursorDirty = true;
        cursorCol = column;
        cursorRow = row;
        // postInvalidate lets these setters be called from threads other than the UI thread.
        postInvalidate();
    }

    @Override
    public void invalidateCache() {
        bitmapDirty = true;
        cachedBitmap = null;
        postInvalidate();
    }

    @Override
    public void moveTo(int width, int height, float gridTranslationX, float gridTranslationY) {

        setTranslationX(gridTranslationX);
        setTranslationY(gridTranslationY);

        // Translations are set first because getX and getY include them. A view past the left or
        // top edge is moved back to 0, one past the right or bottom edge back to where it just fits.
        if (getX() < 0) {
            // Example: left 50 and translation -80 put x at -30, so the translation becomes -50
            // and x becomes 0.
            setTranslationX(gridTranslationX - getX());
        }
        if (getX() > width-getWidth()) {
            // Example: with width 1000, a 200-wide map at left 700 and translation 200 sits at x
            // 900; the translation becomes 1000-200-700 = 100, putting x at 800.
            setTranslationX(width - getWidth() - getLeft());
        }
        if (getY() < 0) {
            setTranslationY(gridTranslationY - getY());
        }
        if (getY() > height - getHeight()) {
            setTranslationY(height - getHeight() - getTop());
        }

        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The grid is rendered at 4 px per cell, so a 15-wide puzzle gives scaledPx 60.
        final int scale = 4;
        final int scaledPx = crosswordView.puzzle.width * scale;

        int width = getWidth(), height = getHeight();

        // A render happens only on the first draw after construction or invalidateCache. Later draws
        // reuse cachedBitmap.
        if (bitmapDirty) {
            ThemeHelper themeHelper = crosswordView.gridListener.getThemeHelper();
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, 0, width - 1, height - 1, paint);
            // A solved puzzle renders with the selected clue's cells highlighted and uses colorRes
            // for the frame. With no clue selected, cachedBitmap keeps its previous value.
            if (crosswordView.gridListener.isHintMode()) {
                ClueItem clue = CrosswordActivity.puzzle.getClueListBuilder().getCurrentQuest();
                colorRes = themeHelper.colorRes;
                if (clue != null) {
                    final boolean[][] highlightCells = CrosswordActivity.puzzle.getClueListBuilder().getClueCells(clue);
                    CrosswordPuzzle puzzle = crosswordView.puzzle;
                    cachedBitmap = GridRenderer.render(puzzle.width, puzzle.height, puzzle.solutionText, puzzle,
                            puzzle.getGridText(), scaledPx, highlightCells,
                            clue.getPosition(), getContext());
                }
            } else {
                // Otherwise the grid renders with no highlighted cells and -1 as the clue
                // position, and titleRes colours the frame.
                CrosswordPuzzle puzzle = crosswordView.puzzle;
                cachedBitmap =  GridRenderer.render(puzzle.width, puzzle.height, puzzle.solutionText, puzzle,
                        puzzle.getGridText(), scaledPx, null, -1,
                        getContext());
                colorRes = themeHelper.titleRes;
            }
        }
        if (cachedBitmap != null && bitmapBounds != null) {
            canvas.drawBitmap(cachedBitmap, null, bitmapBounds, null);
        }

        // c converts rendered pixels to map pixels: a 300-wide map over a 60-px render gives c 5,
        // so cursor column 3 lands at x = 3*4*5 = 60.
        double c = width / (double)scaledPx;

        if (crosswordView != null) {


            int crossWordViewWidth = crosswordView.getWidth();
            int crossWordViewHeight = crosswordView.getHeight();
            double zoom = crosswordView.viewState.scale;



            paint.setStyle(Paint.Style.STROKE);
            // Strokes scale with the CrosswordView's width against 1080 px, so a 720-wide view
            // gets a frame stroke of about 2.67 px.
            paint.setStrokeWidth(4f * crossWordViewWidth / 1080f);
            paint.setAntiAlias(true);

            double x = cursorCol * scale * c;
            double y = cursorRow * scale * c;

            double w;
            double h;

            // colorRes is only assigned during a render, so draws that reuse the bitmap keep the
            // frame colour chosen at the last render.
            paint.setColor(getResources().getColor(colorRes));
            float strokeWidthPixels = paint.getStrokeWidth();
            // Insetting by half the stroke puts the frame's outer edge on the view bounds instead
            // of having half of it clipped.
            final float halfStroke = strokeWidthPixels / 2f;
            final float right = getWidth() - halfStroke;
            final float bottom = getHeight() - halfStroke;
            canvas.drawRect(halfStroke,
                    halfStroke, right,
                    bottom, paint);


            // Visible part of the grid, clamped to the mini map's size.
            if (crossWordViewHeight > crossWordViewWidth) {
                // Example: a 300 by 300 map, zoom 2 and a 1080 by 1920 view give w 150 and h = 300
                // * 1.78 / 2, about 267.
                w = width / zoom;
                h = height * ((double)crossWordViewHeight/crossWordViewWidth)/ zoom;
                if (h > width) {
                    h = width;
                }
            } else {
                w = width * ((double)crossWordViewWidth / crossWordViewHeight)/ zoom;
                h = height / zoom;
                if (w > height) {
                    w = height;
                }
            }



            paint.setStrokeWidth(6f * crossWordViewWidth / 1080f);
            paint.setColor(getResources().getColor(ColorIds.highlight));

            // Half of the thicker stroke is pulled inward so the viewport outline stays inside the
            // rectangle it marks.
            float offset = paint.getStrokeWidth() / 2f;

            canvas.drawRect((float) x + offset, (float) y + offset, (float) (x + w - offset),
                    (float) (y + h - offset), paint);

        }
        bitmapDirty = false;
        cursorDirty = false;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        bitmapBounds = new Rect(0, 0, width, height);
    }

    public void setCrosswordView(CrosswordView crosswordView) {
        this.crosswordView = crosswordView;
    }

}

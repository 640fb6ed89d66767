/*
 * Draws a crossword grid into a square ARGB bitmap of imageSize pixels, with one cell per char of
 * the row-major solution and gridText strings. With a highlight mask it paints only the masked
 * cells. Each masked cell gets a frame in the solved or highlight colour, chosen by the puzzle's
 * isClueSolvedAt, and a light green fill when its letter is not '.'. Without a mask it paints
 * block cells black and filled open cells light green. Colours come from the Context's resources
 * when one is given.
 */
package com.fenvidex.crossword.big.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import app.crossword.ui.ColorIds;

class GridRenderer {

    public static Bitmap render(int width, final int height,
                                String solution, CrosswordPuzzle puzzle, String gridText, int imageSize, boolean[][] highlightCells, int textSize, Context context) {
        // Square size comes from the width alone. For example, imageSize 600 and width 15 give
        // 40px cells, so the grid spans the bitmap horizontally and height only shifts it
        // vertically.
        final float squareSize = (float)imageSize/width;
        
        Bitmap b = Bitmap.createBitmap(imageSize,imageSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        Paint paint = new Paint();
        Paint highlightPaint = new Paint();
        // Without a Context, the highlight and solved colours fall back to fixed ARGB values;
        // correctClue always uses a fixed light green.
        if (context!=null) {
            highlightPaint.setColor(context.getResources().getColor(ColorIds.gridHighlight));
        }
        else {
            highlightPaint.setColor(0xffc690dd);
        }
        Paint correctClue = new Paint();
        correctClue.setColor(0xffbcffa8);
        Paint solvedPaint = new Paint();
        if (context!=null) {
            solvedPaint.setColor(context.getResources().getColor(ColorIds.gridSolved));
        }
        else {
            solvedPaint.setColor(0xff4cc417);
        }
        // xOffset is zero up to float rounding. yOffset anchors the grid to the bottom edge:
        // height 10 with 40px cells gives ySize 400 and yOffset 200.
        final float xSize = squareSize * width;
        final float xOffset = imageSize - xSize;
        final float ySize = squareSize * height;
        final float yOffset = imageSize - ySize;

        // paint is white for the background fill and is then switched to black, which is the
        // colour later used for block squares, so this order matters.
        paint.setColor(Color.WHITE);
        canvas.drawRect(xOffset,yOffset,xOffset+xSize,yOffset+ySize,paint);

        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));
        paint.setTextSize(squareSize);

        float textBaseLine=paint.getFontMetrics().top;
        float textBottom=paint.getFontMetrics().bottom;

        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                // solution and gridText are row-major strings of at least width*height chars; cell
                // (x, y) is at y*width + x.
                final char solutionChar = solution.charAt(y * width + x);
                final char letter = gridText.charAt(y * width + x);
                int x1 = (int) (xOffset + x * squareSize);
                int x2 = (int) (x1 + squareSize);
                int y1 = (int) (y * squareSize + yOffset);
                int y2 = (int) (y1 + squareSize);
                if (highlightCells!=null) {
                    if (highlightCells[y][x]) {
                        // isClueSolvedAt takes column then row, the reverse of the
                        // highlightCells[y][x] indexing.
                        if (puzzle.isClueSolvedAt(x,y)) {
                            // The frame reaches 8px past the cell on every side, so it overlaps
                            // neighbours drawn before it and can be covered by neighbours drawn
                            // after. When the letter fill follows, only that outer ring keeps the
                            // frame colour.
                            canvas.drawRect(x1- 8, y1 - 8, x2+8, y2+8, solvedPaint);
                        }
                        else {
                            canvas.drawRect(x1- 8, y1 - 8, x2+8, y2+8, highlightPaint);
                        }
                        if (letter != '.') {
                            canvas.drawRect(x1, y1, x2, y2, correctClue);
                        }
                    }
                }
                else
                {
                    // '0' and '.' in solution are painted as solid black squares; every other char is
                    // an open cell.
                    if (!(solutionChar == '0') && !(solutionChar == '.')) {
                        if (letter=='.') {
                            if (highlightCells != null) {
                                if (highlightCells[y][x]) {
                                    canvas.drawRect(x1 - 4, y1 - 4, x2+4, y2+4, highlightPaint);
                                    canvas.drawRect(x1, y1, x2, y2, highlightPaint);
                                }
                            }
                        }
                        if (letter != '.') {
                            canvas.drawRect(x1, y1, x2, y2, correctClue);
                        }
                    }
                    else
                    {
                        canvas.drawRect(x1, y1, x2, y2, paint);
                    }
                }
            }
        }

        return b;
    }
}

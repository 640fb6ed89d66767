/*
 * Custom View that draws the crossword board of the shared puzzle and lets the user scroll and
 * zoom it. It turns taps, drags, pinches and keys into cursor moves and letter entry, and reacts
 * to solved words with rewards, quest progress, prompts, ads and a final certificate. Scrolling is
 * animated: input and recentering set targetScrollX/Y through updateScrollBounds, which also
 * derives per-frame velocities, and each onDraw steps scrollX/Y toward the target and invalidates
 * again until they meet. recenterBoard raises needsRecenter, which onDraw turns into a
 * frame-by-frame zoom that fits the current word to three quarters of the view. The puzzle,
 * gridListener and miniGrid must be set before the first size change and draw, because
 * onSizeChanged and onDraw use them without null checks.
 */
package com.fenvidex.crossword.big.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.crossword.ui.AccessibilityNode;
import game.ArrayIds;
import app.crossword.ui.ColorIds;
import app.crossword.ui.DrawableIds;
import app.crossword.ui.GridCursor;
import app.crossword.ui.LayoutIds;
import app.crossword.ui.Links;
import app.crossword.ui.PuzzleActions;
import app.crossword.ui.StringIds;
import game.ViewIds;
import app.puzzle.CoinAction;
import app.puzzle.ListKind;
import app.quest.ClueItem;
import app.quest.ClueListBuilder;
import app.quest.PlayStats;

import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import nl.dionsegijn.konfetti.models.Shape;

import nl.dionsegijn.konfetti.KonfettiView;

/**
 * User interface for playing crossword puzzles.
 */

public class CrosswordView extends View implements View.OnClickListener, View.OnLongClickListener, 
                                       ZoomButtonsController.OnZoomListener, CellListener {


    /**
     * Upper bound on viewState.scale for pinch and button zoom. It is static, so every instance
     * shares it, and setMaxScale replaces the starting 16 with 10 when given a value above 6.8.
     */
    private static double maxScale = 16;
    /**
     * Set by each constructor and read by onDraw and drawSelectionCursor for colours; being
     * static, it holds the resources of the most recently constructed view.
     */
    private static Resources resources;

    /**
     * mainPaint is reused for the board, current word, cursor, blocks, numbers, letters and grid
     * lines, so each onDraw stage sets its own colour, text size and anti-aliasing before drawing.
     */
    private final Paint mainPaint;
    private final Paint highlightPaint;
    private final Paint normalHighlightPaint;
    private final Paint activeHighlightPaint;
    private final Paint errorPaint;
    private final Paint selectedPaint;
    private final Paint wrongLetterPaint;
    /**
     * One-slot buffer for getTextWidths, since each letter is drawn as a one-character string.
     */
    private final float[] charWidths = new float[1];

    /**
     * Fractional pixel size of one cell: the fitted size from computeCellSize times the current
     * scale. It is recomputed on size change, on each zoom step and when the recenter zoom begins.
     */
    private double cellSize;
    private int viewWidth;
    private int viewHeight;
    /**
     * Set when a word is completed and consumed by the next onDraw, which refreshes the hint
     * buttons and earns the CORRECT_ANSWER coins once.
     */
    private boolean pendingAnswerReward = false;
    /**
     * Set by unlockAchievement and consumed by the next onDraw, which plays the achievement
     * animation once.
     */
    private boolean pendingAchievement = false;

    /**
     * Board width in pixels, puzzle.width times cellSize; onDraw and invalidateTouchedArea use
     * this one value for both axes.
     */
    private int boardPixelSize;
    /**
     * Margin that centres a board smaller than the view; onDraw resets it to 0 each frame and
     * recomputes it only outside landscape.
     */
    private int boardOffsetX = 0;
    private int boardOffsetY = 0;
    private float smallTextSize;
    private float largeTextSize;
    /**
     * Screen-space position of ACTION_DOWN (view coordinates plus offsetX/Y). It is used to detect
     * drags and as the origin of mini grid drags.
     */
    private float touchDownX;
    private float touchDownY;

    // Touch position in grid space
    private float touchX;
    private float touchY;

    // Zoom focus point relative to the scroll position
    private float zoomFocusX;
    private float zoomFocusY;

    // Mini grid drag position
    private float dragX;
    private float dragY;
    /**
     * Mini grid position kept from the end of the previous drag; ACTION_UP copies dragX/Y into it
     * so the next drag continues from there instead of jumping back.
     */
    private float savedDragX;
    private float savedDragY;

	private int scrollX = 0; // Current global scroll position of grid in x pixels
	private int scrollY = 0; // Current global scroll position of grid in y pixels	
	int targetScrollX = 0; // Target scroll position of grid in x pixels
	int targetScrollY = 0; // Target scroll position of grid in y pixels
	/**
	 * Pixels added to scrollX per onDraw frame while it differs from targetScrollX;
	 * updateScrollBounds sets it with a magnitude between 15 and 10000.
	 */
	private int scrollVelocityX = 0;
	private int scrollVelocityY = 0;
    
	private int minOffsetX; // Minimum permitted global scroll x position
	private int minOffsetY; // Minimum permitted global scroll y position

    // Set if the grid is supposed to recenter when all scrolling is complete
    private boolean needsRecenter;

    // The "starting position" of the last drag
	private float dragStartX;
	private float dragStartY;

    /**
     * Becomes true once a move goes more than one cell from the touch-down point; ACTION_UP then
     * skips the tap and clears it.
     */
    private boolean isDragging = false;
    private boolean isDraggingMiniGrid = false;
    
    /**
     * Lowest column and row with any part on screen. They are found while drawing blocks and
     * handed to miniGrid.setTopLeft.
     */
    private int firstVisibleColumn; // First visible grid column
    private int firstVisibleRow; // First visible grid row
    
    public static boolean accessibilityMode;
    
	private int offsetX; // Offset in x between the screen and the crossword view
	private int offsetY; // Offset in y between the screen and the crossword view
	private float zoomScale = 1;

	/**
	 * After setPuzzleId this is the same object as CrosswordActivity.puzzle, which several methods
	 * here use directly.
	 */
	CrosswordPuzzle puzzle;

	public static boolean testMode;
	/**
	 * Quest of the cell last tapped; refreshAfterMove reselects only when the current word's quest
	 * differs from it.
	 */
	private ClueItem lastQuest = null;
    public PuzzleActions gridListener = null;
    private static final String logTag = CrosswordView.class.getSimpleName();
    private boolean isAnimatingZoom;
    /**
     * Midpoint of the two pinching pointers in view coordinates, refreshed on every pinch move and
     * used by applyZoom to keep that point fixed.
     */
    private final PointF pinchCenter = new PointF();
    /**
     * Scale at which the recenter zoom animation stops, capped at 10. zoomStep is the per-frame
     * factor: 1.05 when zooming in and 0.95 when zooming out.
     */
    private double targetScale;
    private double zoomStep;

    /**
     * Together with BaseActivity.showMistakes, makes onDraw mark wrong letters; hideErrors clears
     * it on every touch and after each typed letter.
     */
    private boolean showErrors = false;
    /**
     * True after a letter is typed; cleared when a tap lands on another word or the word is
     * completed.
     */
    private boolean answerChanged = false;

	/**
	 * Shared scratch Rect for the measured height of "O", which decides whether numbers and
	 * letters are large enough to draw.
	 */
	private static final Rect tempBounds = new Rect();
	Random random = new Random();
	String[] phrases = getResources().getStringArray(ArrayIds.phrases);

    public AccessibilityNode miniGrid;

    ZoomButtonsController zoomControls;
    /** Turns a finger held still on the grid into a long click, which opens the puzzle menu. */
    private final GestureDetector longPressDetector = new GestureDetector(getContext(),
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    performLongClick();
                }
            });
	/**
	 * Holds scale, pinch flags and distance, touch point, drag deltas and bounds; the scale starts
	 * from BaseActivity.scale.
	 */
	ViewState viewState = new ViewState(null, 0, 0, 0, 0, 0, 0,
			false, BaseActivity.scale);

    /**
     * countdownTimer drives the visible 3-second countdown before an interstitial, and adTimer the
     * 2-second wait before it; each is null when not running.
     */
    private CountDownTimer countdownTimer;
    private CountDownTimer adTimer;

    /**
     * Stops any pending ad wait and countdown. The countdown label's colours are reset only when a
     * countdown was running, because only its onTick changes them; in that case the activity must
     * contain the interstitialCountdown view.
     */
    public void cancelTimers(CrosswordActivity crosswordActivity) {
        if (adTimer != null) {
            adTimer.cancel();
            adTimer = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
            TextView interstitialCountdown = crosswordActivity.findViewById(ViewIds.interstitialCountdown);
            interstitialCountdown.setBackgroundColor(crosswordActivity.getResources().getColor(ColorIds.darkgreyblue));
            interstitialCountdown.setTextColor(crosswordActivity.getResources().getColor(ColorIds.white));
        }
    }

    public CrosswordView(Context context, AttributeSet attrs) {
		
        super(context, attrs);

        // Allows this view to handle key events...
        setFocusable(true);

        mainPaint = new Paint();
        highlightPaint = new Paint();
        normalHighlightPaint = new Paint();
        activeHighlightPaint = new Paint();
        errorPaint = new Paint();
        selectedPaint = new Paint();
        wrongLetterPaint = new Paint();

        // Caches the resources in the static field used for colours while drawing.
        resources = getResources();
        resources.getDrawable(DrawableIds.cell);
        
        PackageManager pm = context.getPackageManager();
        // Devices without multitouch cannot pinch, so only they get on-screen zoom buttons;
        // elsewhere zoomControls stays null, which onTouchEvent checks before showing it.
        boolean supportsTouch = pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);

        // Only create zoom buttons if the user has no ability to zoom by touch...
        if (!supportsTouch) {
		    zoomControls =  new ZoomButtonsController(this);
	        zoomControls.setOnZoomListener(this);
        }
    }


	/**
	 * Draw highlight for a given word.
	 */
	private void drawWordHighlight(Canvas canvas, Paint paint,
			CrosswordClue clue) {
		
		// Draw an appropriate highlight rect for this clue
		drawClueRect(canvas, paint, clue);
		
		// Mark hinted cells and, for START_END hints, the ends of the word
		int len = clue.answer.length();
		boolean across = clue.isAcross();
		int row = clue.row;
		int col = clue.column;

        // Hinted cells use the quest highlight in hint mode and the normal highlight otherwise.
        Paint p;
        if (gridListener.isHintMode()) {
           p = activeHighlightPaint;
        } else {
            p = normalHighlightPaint;
        }
        
        for (int i = 0; i < len; i++) {
			
            // The hint list is fetched for this same clue on every pass. START_END marks only i ==
            // 0 and i == len - 1, so a five-letter word gets markers on its first and fifth cells.
            List<ListKind> hintList = CrosswordActivity.hintManager.getEntries(clue);           
            
            // Across words step the first coordinate, which drawCellMarker maps to x; down words
            // step the second, mapped to y. A cell that is both revealable and a START_END end is
            // simply drawn twice with the same paint.
            if (across) {
                if (CrosswordActivity.puzzle.canRevealCell(row + i, col, true, CrosswordActivity.hintManager))
                    drawCellMarker(canvas, p, row + i, col);
                if (hintList != null && hintList.contains(ListKind.START_END))
                    if (i == 0 || i == len-1)
                        drawCellMarker(canvas, p, row + i, col);
                
            } else {
            	if (CrosswordActivity.puzzle.canRevealCell(row, col + i, false, CrosswordActivity.hintManager))
                		drawCellMarker(canvas, p, row, col + i);
                if (hintList != null && hintList.contains(ListKind.START_END))
                    if (i == 0 || i == len-1)
                        drawCellMarker(canvas, p, row, col + i);
            }
		}
	}


	/**
	 * Draw filled rect area covering the cells of a clue's answer.
	 */
	private void drawClueRect(Canvas canvas, Paint paint,
			CrosswordClue clue) {
		int len = clue.answer.length();

		boolean across = clue.isAcross();

		// The +1 insets the rect past the grid line, and clue.row feeds x while clue.column feeds
		// y, as in drawCellMarker. Example: cellSize 40 with no offsets or scroll, and an across
		// clue at (3, 2) of length 4, gives (121, 81) to (281, 121).
		int x1 = boardOffsetX + scrollX + 1 + (int) (clue.row * cellSize);
		int y1 = boardOffsetY + scrollY + 1 + (int) (clue.column * cellSize);

		// Word across
		if (clue.isAcross())
		{	
			int x2 = x1 + (int) (len * cellSize);
			int y2 = y1 + (int) cellSize;
			
			canvas.drawRect(x1, y1, x2, y2, paint);
		}
		// Word Downwards
		else {
			
			int x2 = x1 + (int) cellSize;
			int y2 = y1 + (int) (len * cellSize);
			canvas.drawRect(x1, y1, x2, y2, paint);
		}
	}

	/**
	 * Maybe display the "Please rate us" dialogue. After a certain number of
	 * solved clues, we either get the user to offer some feedback, or get them
	 * to provide a rating.
	 */
	private void maybeShowRatingPrompt() {
		
		Context context = getContext();
		SharedPreferences prefs = context.getSharedPreferences("apprater",
				Context.MODE_PRIVATE);

		int questsSolved = prefs.getInt("questsSolvedCount", 0);
	
		SharedPreferences.Editor editor = prefs.edit();
		// Prompts are considered only while the stored "dontshowagain" flag is true, which is also
		// its default when nothing is stored.
		boolean showAgain = prefs.getBoolean("dontshowagain", true);

		// No need to rate if we don't have a network connection
		if (showAgain) {

			// Offline devices return before lastNagTime is touched, so the prompt is reconsidered
			// on a later solved word.
			if (!BigApplication.isNetworkConnected(getContext())) {
				return;
			}

			// isNagDue is true when 15 days have passed since lastNagTime or none is stored.
			boolean timeForNag = isNagDue(prefs);
			boolean used = wasUsedRecently(prefs);
			boolean fedBack = prefs.getBoolean("fedBackToUs", false);

			boolean ratingVisited = prefs.getBoolean("ratingVisited", false);

            // Show a rating prompt once more than 30 clues are solved, unless the user already
            // visited the rating page or sent feedback.
            boolean showRate = Links.ratingEnabled && puzzle.countSolvedClues() > 30 && !ratingVisited && !fedBack && timeForNag;
            
			if (showRate) {

				// lastNagTime is written before the dialog opens, even in test mode, so the next
				// prompt waits another 15 days whatever the user chooses.
				editor.putLong("lastNagTime", System.currentTimeMillis());
				editor.apply();

				if (!CrosswordView.testMode) {
					RatingFeedbackDialogs.showRateOrFeedbackDialog(getContext(), editor, (CrosswordActivity) getContext());
				}
					
			}
		}
	}

	/**
	 * Fits the whole grid on the tighter axis, then applies the zoom. Example: a 1080 by 1500 view
	 * and a 15 by 15 puzzle give 72 and 100 pixels per cell; 72 is taken, so scale 2 yields 144.
	 * The result is fractional, and callers truncate it when placing cells.
	 */
	private double computeCellSize() {

		// Figure out the desired cell size - won't necessarily be whole pixels.
		double cellSpaceX = viewWidth / (double) puzzle.width;
		double cellSpaceY = viewHeight / (double) puzzle.height;
		
		// Take the smaller calculated cell size, so that the whole grid fits
		// on the smaller axis
		if (cellSpaceX < cellSpaceY) {
			return cellSpaceX * viewState.scale;
		} else {
			return cellSpaceY * viewState.scale;
		}

	}

	/**
	 * Move the target scroll position so that the cursor cell is back in view.
	 */
	private void clampScrollTarget() {

		// puzzle.cursorRow and puzzle.cursorColumn are the cursor's cell coordinates. If the cursor cell has
		// scrolled off the left edge, the target brings it back half a cell inside. Example:
		// cellSize 40, cursorRow 10, scrollX -450 gives a target of -380, so the cell appears at x =
		// 20.
		if (scrollX + (int) (puzzle.cursorRow * cellSize) < 0)
			targetScrollX = (0 - (int) (puzzle.cursorRow * cellSize)) + (int) (cellSize / 2);

		// Right edge: if the cursor cell would start past viewWidth - cellSize, the target puts it
		// half a cell inside. Example: viewWidth 400, cellSize 40, cursorRow 12 and scrollX 0 give
		// 480 > 360, so the target is -480 + 360 - 20 = -140 and the cell appears at x = 340. The
		// vertical checks below do the same with cursorColumn and viewHeight.
		if (scrollX + (int) (puzzle.cursorRow * cellSize) > viewWidth - cellSize)
			targetScrollX = (0
					- (int) (puzzle.cursorRow * cellSize) + (viewWidth - (int) cellSize))
					- (int) (cellSize / 2);

		if (scrollY + (int) (puzzle.cursorColumn * cellSize) < 0)
			targetScrollY = (0 - (int) (puzzle.cursorColumn * cellSize)) + (int) (cellSize / 2);

		if (scrollY + (int) (puzzle.cursorColumn * cellSize) > viewHeight - cellSize)
			targetScrollY = (0
					- (int) (puzzle.cursorColumn * cellSize) + (viewHeight - (int) cellSize))
					- (int) (cellSize / 2);

		// The bounds check can override these targets near the board edges, and it recomputes the
		// velocities.
		updateScrollBounds();
	}

	/**
	 * Set the absolute bounds on the scroll position, and do the initial check
	 * on these.
	 */
	private void updateScrollBounds() {

		// minOffset is how far the board may scroll left or up. Example: viewWidth 1080 and 15
		// cells of 144 pixels give a 2160-pixel board and minOffsetX -1080, so targets are clamped
		// to -1080..0. When the board is narrower than the view, minOffsetX is positive, and the
		// two checks together leave the target at 0.
		minOffsetX = viewWidth - ((int) (puzzle.width * cellSize));
		minOffsetY = viewHeight - ((int) (puzzle.height * cellSize));

		// Ensure in bounds
		if (targetScrollX < minOffsetX)
			targetScrollX = minOffsetX;
		if (targetScrollX > 0)
			targetScrollX = 0;

		if (targetScrollY < minOffsetY)
			targetScrollY = minOffsetY;
		if (targetScrollY > 0)
			targetScrollY = 0;
		
		// Jump straight to the target while dragging, pinching or animating the zoom
		if (isDragging || viewState.pinching || isAnimatingZoom) {
		    // Dragging, pinching and zoom steps move the board at once rather than through the
		    // frame-by-frame scroll animation.
		    scrollX = targetScrollX;
            scrollY = targetScrollY;
        }
	
		// Compute scroll velocity. 20 is magic time number.
		scrollVelocityX = (targetScrollX - scrollX) / 20;
		// Both velocities are one twentieth of the remaining distance per frame; for example, 600
		// pixels gives 30. Integer division truncates, so distances under 20 give 0, which the
		// checks below turn into -15; onDraw's clamp then snaps the scroll straight onto the
		// target from either side.
		scrollVelocityY = (targetScrollY - scrollY) / 20;
		
		// Keep the velocity between 15 and 10000 pixels per frame.
		if (Math.abs(scrollVelocityX) < 15) {
			scrollVelocityX = (scrollVelocityX > 0)? 15 : -15;
		}
		if (Math.abs(scrollVelocityX) > 10000) {
			scrollVelocityX = (scrollVelocityX > 0)? 10000 : -10000;
		}
		if (Math.abs(scrollVelocityY) < 15) {
			scrollVelocityY = (scrollVelocityY > 0)? 15 : -15;
		}
		if (Math.abs(scrollVelocityY) > 10000) {
			scrollVelocityY = (scrollVelocityY > 0)? 10000 : -10000;
		}

        // Remember the target scroll position
		BaseActivity.originX = targetScrollX;
		BaseActivity.originY = targetScrollY;
	}

    /**
     * Writes the average of the first two pointers into point; with fewer than two pointers it
     * returns early and point keeps the previous midpoint.
     */
    private void midpoint(PointF point, MotionEvent event) {
		float x;
		float y;
		
 		if(event.getPointerCount() < 2) {
			return;
		}
			
        x = (event.getX(0) + event.getX(1)) / 2;
        y = (event.getY(0) + event.getY(1)) / 2;
        point.set(x, y);
	}

	/**
	 * Shows a short, vertically centred custom toast with the message, the current quest's icon or
	 * the generic quest icon, and the theme colour at alpha 220 of 255 behind it. The quest's
	 * getNumber value is passed straight to getDrawable.
	 */
	public void showQuestToast(String message) {
		Toast t = new Toast(getContext());

		t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		t.setDuration(Toast.LENGTH_SHORT);

        // The context must be a CrosswordActivity, which supplies the inflater and the theme
        // colour.
        CrosswordActivity crosswordActivity = (CrosswordActivity) getContext();
        LayoutInflater inflater = crosswordActivity.getLayoutInflater();
		View view = inflater.inflate(LayoutIds.toast, (ViewGroup) findViewById(ViewIds.toast_layout_root));

		t.setView(view);

		TextView textView = view.findViewById(ViewIds.toast_text);
		ImageView imageView = view.findViewById(ViewIds.toast_image);
		ClueListBuilder clueList = puzzle.getClueListBuilder();
		ClueItem quest = clueList.getCurrentQuest();
		if (quest != null) {
			imageView.setImageDrawable(getResources().getDrawable(quest.getNumber()));
		} else {
			imageView.setImageDrawable(getResources().getDrawable(DrawableIds.quest_icon));
		}

        textView.setText(message);

		view.setBackgroundColor(getResources().getColor(crosswordActivity.themeSettings.colorRes));
        view.getBackground().setAlpha(220);
	
		textView.setTextColor(getResources().getColor(ColorIds.white));
		t.show();
	}

	/**
	 * Show confetti after solving the puzzle, then the certificate dialog a
	 * little later.
	 */
	private void showCertificateDialog(String message, final long h, final long m, final long s) {
		// The confetti view is looked up in the activity, so getContext must be a
		// CrosswordActivity.
		KonfettiView konfettiView  = ((CrosswordActivity) getContext()).findViewById(ViewIds.konfettiView);
		final KonfettiView finalKonfettiView = konfettiView;

		ViewTreeObserver vto = konfettiView.getViewTreeObserver();

		// The listener removes itself on its first call, so the stream starts once, after the next
		// layout pass, when getWidth is known. Particles come from a strip 50 pixels above the top
		// edge reaching 50 pixels past each side, and are streamed for 5000 ms.
		if (vto.isAlive()) {
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {

					finalKonfettiView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					    finalKonfettiView.build().addColors(Color.YELLOW,
							Color.RED,
							Color.BLUE,
							Color.MAGENTA)
					.setDirection(0.0, 359.0)
					.setSpeed(1f, 5f)
					.setFadeOutEnabled(true)
					  .setTimeToLive(2000L)
					.addShapes(Shape.RECT, Shape.CIRCLE)
					  .addSizes(new nl.dionsegijn.konfetti.models.Size(12, 5f))
					.setPosition(-50f, finalKonfettiView.getWidth() + 50f, -50f, -50f)
					.streamFor(300, 5000L);
				}
			});
		}

		Context context = getContext();
		// The dialog runs 8 seconds later, on a Handler bound to the calling thread's looper.
		new Handler().postDelayed(new CertificateDialog(this, context, message, h, m, s), 8000L);

	}

	/**
	 * Selects the clue whose number string in column 0 of the data table equals clueId: across
	 * when dir is exactly "ACROSS", down for any other value. Without a match the cursor keeps its
	 * position, but the selection fields are still refreshed from it.
	 */
	public void selectClueInDirection(String clueId, String dir) {

		CrosswordClue current = puzzle.getCurrentClue();
		if (dir.equals("ACROSS")) {
			for (int i = 0; i < puzzle.acrossData.length; i++) {
				String number = puzzle.acrossData[i][0];
				if (number.equals(clueId)) {					
					puzzle.cursor.setFromIndex(true, i);
					break;
				}
			}
		} else {				
			for (int i = 0; i < puzzle.downData.length; i++) {
				String number = puzzle.downData[i][0];
				if (number.equals(clueId)) {
					puzzle.cursor.setFromIndex(false, i);
					break;
				}
			}
		}
		// selectedX/Y and cursorRow/cursorColumn must mirror the cursor. Drawing uses cursorRow/cursorColumn, and
		// hit-testing and clue lookup use selectedX/Y.
		puzzle.selectedX = puzzle.cursor.getRow();
		puzzle.selectedY = puzzle.cursor.getColumn();
		puzzle.cursorRow = puzzle.selectedX;
		puzzle.cursorColumn = puzzle.selectedY;

		if (gridListener != null) {
			updateClueDisplay();
		}
		// Recentering also schedules the fit-to-word zoom that onDraw runs after scrolling stops.
		recenterBoard();
		
		gridListener.refreshAnswerPanel();
	}


	/**
	 * Same as selectClueInDirection, but takes true for across instead of the "ACROSS" string.
	 */
	public void selectClue(boolean direction, String clueId) {

		CrosswordClue current = puzzle.getCurrentClue();
		if (direction) {					
			for (int i = 0; i < puzzle.acrossData.length; i++) {
				String number = puzzle.acrossData[i][0];
				if (number.equals(clueId)) {					
					puzzle.cursor.setFromIndex(true, i);
					break;
				}
			}
		} else {				
			for (int i = 0; i < puzzle.downData.length; i++) {
				String number = puzzle.downData[i][0];
				if (number.equals(clueId)) {
					puzzle.cursor.setFromIndex(false, i);
					break;
				}
			}
		}
			
		puzzle.selectedX = puzzle.cursor.getRow();
		puzzle.selectedY = puzzle.cursor.getColumn();
		puzzle.cursorRow = puzzle.selectedX;
		puzzle.cursorColumn = puzzle.selectedY;

		if (gridListener != null) {
			updateClueDisplay();
		}
		recenterBoard();
		
		gridListener.refreshAnswerPanel();
	}

	/**
	 * Display the clue text for the current cell.
	 */
	public void showClueForCell() {

		if (puzzle.isOutsideGrid(puzzle.selectedX, puzzle.selectedY))
			return;

		boolean across = puzzle.cursor.isAcross();
		CrosswordActivity activity = (CrosswordActivity) getContext();

		// The across entry is tried first. An out-of-range index, meaning no across clue here,
		// throws and falls through to the down lookup. Clue text is shown with an "a" or "d"
		// suffix on its number, and the cursor is synced to the selected cell.
		try {
			if (across) {
				int acrossIndex = puzzle.clueIndexGrid[puzzle.selectedX][puzzle.selectedY][0];
				String clueText = puzzle.acrossData[acrossIndex][1];
				activity.showClueText(puzzle.acrossData[acrossIndex][0] + "a",
						clueText);
				
				CrosswordActivity.puzzle.cursorRow = CrosswordActivity.puzzle.selectedX;
				CrosswordActivity.puzzle.cursorColumn = CrosswordActivity.puzzle.selectedY;
				CrosswordActivity.puzzle.cursor.setPosition(
						CrosswordActivity.puzzle.cursorRow,
						CrosswordActivity.puzzle.cursorColumn);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			across = false;
		}
		if (!across) {
			try {
				int down = puzzle.clueIndexGrid[puzzle.selectedX][puzzle.selectedY][1];
				String clueText = puzzle.downData[down][1];
				
				activity.showClueText(puzzle.downData[down][0] + "d", clueText);

				CrosswordActivity.puzzle.cursorRow = CrosswordActivity.puzzle.selectedX;
				CrosswordActivity.puzzle.cursorColumn = CrosswordActivity.puzzle.selectedY;
				CrosswordActivity.puzzle.cursor.setPosition(
						CrosswordActivity.puzzle.cursorRow,
						CrosswordActivity.puzzle.cursorColumn);
				
			} catch (ArrayIndexOutOfBoundsException e) {
				// No down clue at this cell
			}
		}

	}

	/**
	 * Refreshes everything after a word-to-word move: clue text, centring, hint buttons, quest
	 * selection and the answer panel. old is the clue before the move, and the title bar is
	 * rebuilt only when it and the new clue belong to different quests. lastQuest is compared here
	 * but not updated.
	 */
	public void refreshAfterMove(CrosswordClue old) {

		// Show the clue text
		CrosswordClue current = puzzle.getCurrentClue();
		CrosswordActivity activity = (CrosswordActivity) getContext();
		activity.showClueText(current.getUniqueId(), current.getLocalizedClue());
		
		recenterBoard();
		
		gridListener.updateHintButtons();

		ClueListBuilder list = puzzle.getClueListBuilder();
		ClueItem quest = list.findQuest(current);

		if (quest != lastQuest) {
			list.select(quest, current);
		}
				
		ClueItem oldQuest = list.findQuest(old);

		if (quest != oldQuest) {
			activity.updateTitleBar();
        }
        
        if (activity.hintButton != null)
            activity.hintButton.setVisibility(View.GONE);
                      
		activity.refreshAnswerPanel();
		activity.updateHintButtons();
	}

	public void updateClueDisplay() {
		
		try {
			String clueString;
			String clueText;
			String direction;
			int clueIndex;

			// Show the clue text
			if (puzzle.syncDirection()) {
				// syncDirection picks across or down, and the third index of clueIndexGrid is 0
				// for the across clue and 1 for the down clue. A cell with no clue in that
				// direction throws, and the whole update, including the scroll clamp, is skipped.
				clueIndex = puzzle.clueIndexGrid[puzzle.selectedX][puzzle.selectedY][0];
				clueString = puzzle.acrossData[clueIndex][0];
				clueText = puzzle.acrossData[clueIndex][1];
				direction = "a";

			} else {

				clueIndex = puzzle.clueIndexGrid[puzzle.selectedX][puzzle.selectedY][1];
				clueString = puzzle.downData[clueIndex][0];
				clueText = puzzle.downData[clueIndex][1];
				direction = "d";
			}
			((CrosswordActivity) getContext()).showClueText(clueString + direction,
					clueText);
			
			if (gridListener != null)
				gridListener.onClueShown(clueIndex, clueString, puzzle.cursor.isAcross());

			// Keeps the cursor cell on screen after the clue changes.
			clampScrollTarget();
		} catch (ArrayIndexOutOfBoundsException e) {
			// No clue at the selected cell
		}
	}

	/**
	 * Moves to the first clue of the current quest and recentres on it; without a quest, only the
	 * answer panel and hint buttons are refreshed.
	 */
	public void jumpToQuestWord() {

		ClueListBuilder list = puzzle.getClueListBuilder();
		ClueItem quest = list.getCurrentQuest();
		if (quest != null) {
			CrosswordClue target = list.firstClue(quest);
			puzzle.selectClue(target);
			((CrosswordActivity) getContext()).showClueText(target.getUniqueId(), target.getLocalizedClue());
			recenterBoard();
		}
		gridListener.refreshAnswerPanel();
		gridListener.updateHintButtons();
	}

	/**
	 * In hint mode the move stays within the current quest's clues; otherwise it goes to the
	 * previous unsolved clue. old lets refreshAfterMove decide whether the title bar needs
	 * rebuilding.
	 */
	public void moveBackWord() {
		
		CrosswordClue old = puzzle.getCurrentClue();
		ClueListBuilder list = puzzle.getClueListBuilder();
		
		if (gridListener.isHintMode()) {

            ClueItem quest = list.getCurrentQuest();
            if (quest != null) {
                CrosswordClue target = list.previousClue(quest);
                puzzle.selectClue(target);
            }
		} else {
            puzzle.moveToPreviousUnsolvedClue();
        }
        refreshAfterMove(old);
	}

	/**
	 * Mirror of moveBackWord, moving to the next quest clue or the next unsolved clue.
	 */
	public void moveForwardWord() {
	
		CrosswordClue old = puzzle.getCurrentClue();
		ClueListBuilder list = puzzle.getClueListBuilder();
		
		if (gridListener.isHintMode()) {		
            ClueItem quest = list.getCurrentQuest();
            if (quest != null) {
                CrosswordClue target = list.nextClue(quest);
                puzzle.selectClue(target);
           }
		} else  {
            puzzle.moveToNextUnsolvedClue();
        }
        refreshAfterMove(old);
	}

	/**
	 * At scale 1 the whole board fits, so the mini grid is hidden; when zoomed in, the
	 * pref_showminigrid setting decides, and an unset setting shows it.
	 */
	public void updateMiniGridVisibility() {
		if (viewState.scale == 1)
			miniGrid.setShown(false);
		else {
            miniGrid.setShown(PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("pref_showminigrid", true));
        }
	}

	void showTimeCertificate() {
	
		Context context = getContext();
		String certMessage = context.getString(StringIds.cert_message);

		// Example: 3725 stored seconds split into 1 hour, leaving 125, then 2 minutes, leaving 5
		// seconds. The final toSeconds call returns its argument unchanged.
		long seconds = gridListener.getStoredTimePlayed();

		TimeUnit time = TimeUnit.SECONDS;

		long secondsRemaining = seconds;

		long hours = time.toHours(secondsRemaining);
		secondsRemaining = secondsRemaining - TimeUnit.HOURS.toSeconds(hours);

		long minutes = time.toMinutes(secondsRemaining);
		secondsRemaining = secondsRemaining - TimeUnit.MINUTES.toSeconds(minutes);

		seconds = time.toSeconds(secondsRemaining);
		
		// The format receives the 1-based puzzle number, then hours, minutes and seconds, so
		// cert_message must take four arguments in that order.
		String message = String.format(certMessage, BaseActivity.currentPuzzleIndex + 1, hours,
				minutes, seconds);

		showCertificateDialog(message, hours, minutes, seconds);
	}

    /**
     * Record the unlocked achievement and show a dialog about it a little later.
     */
    private void unlockAchievement(FirebaseAnalytics analytics, ClueItem quest) {

        // Set first, so the next onDraw plays the animation even in test mode.
        pendingAchievement = true;

        Bundle bundle = new Bundle();
        bundle.putString("achievement_id", quest.getAnswer());

        // The unlock event goes to analytics only when Links.isPlayStoreAvailable() returns false.
        if (!Links.isPlayStoreAvailable()) {
            analytics.logEvent("unlock_achievement", bundle);
        }

        // The dialog cannot be cancelled by back or an outside touch; its OK button is the only
        // way out and does nothing else. It appears 3 seconds after the unlock.
        if (!testMode) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(StringIds.achievement_unlocked)
                .setCancelable(false)
                    .setNegativeButton("OK",  new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            // Show it a little bit later
            final AlertDialog dialog = builder.create();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            }, 3000L);

        }
    }

    private double pointerDistance(MotionEvent event) {
        double dx;
        double dy;
		
		// Euclidean distance between the first two pointers; for example, (0, 0) and (30, 40) give
		// 50. It is 0 with fewer than two pointers.
		if(event.getPointerCount() < 2) {
			return 0;
		}

		dx = event.getX(0) - event.getX(1);
		dy = event.getY(0) - event.getY(1);

		return Math.sqrt(dx * dx + dy * dy);
	}
    
	/**
	 * Multiplies the scale by scaleFactor, clamps it to 1..maxScale, then recomputes cell size,
	 * fonts and scroll bounds. Every caller in this class passes null for e, so the zoom focus
	 * comes from the pinch handler. Example: scale 8 with factor 1.5 becomes 12; another 1.5 gives
	 * 18, clamped to 16 at the starting maxScale.
	 */
	private void applyZoom(MotionEvent e, double scaleFactor) {
	

		viewState.scale *= scaleFactor;

        if (e != null) {
			zoomFocusX = e.getX() - scrollX;
			zoomFocusY = e.getY() - scrollY;
		}

		if (viewState.scale > CrosswordView.maxScale)
			viewState.scale = CrosswordView.maxScale;
		if (viewState.scale < 1)
			viewState.scale = 1;

		// Crossing scale 1 hides or shows the mini grid.
		updateMiniGridVisibility();

        // Remember scale to be saved to prefs on app being backgrounded
		BaseActivity.scale = viewState.scale;

		cellSize = computeCellSize();
		setFontSizes((int) cellSize);

		// Keeps the grid point under the pinch centre fixed. Example: centre x 500 and
		// targetScrollX -100 give a focus of 600; factor 1.1 makes the scroll 500 - 660 = -160.
		// The factor is the ratio since the previous move, matching a focus measured at the
		// previous scale.
		if (viewState.pinching) {
			targetScrollX = (int) (this.pinchCenter.x - (zoomFocusX * scaleFactor));
			targetScrollY = (int) (this.pinchCenter.y - (zoomFocusY * scaleFactor));
            scrollX = targetScrollX;
            scrollY = targetScrollY;
		}

		minOffsetX = viewWidth - ((int) (puzzle.width * cellSize));
		minOffsetY = viewHeight - ((int) (puzzle.height * cellSize));

		// Starting the target at the current scroll lets updateScrollBounds clamp the new
		// position. While pinching or animating the zoom, it also copies the clamped value back
		// into scrollX/Y.
		targetScrollX = scrollX;
		targetScrollY = scrollY;

		// Ensure in bounds
		updateScrollBounds();
	}

	/**
	 * Aims the scroll so the middle of the current word lands at the view centre, without
	 * scheduling the zoom. Example: an across word at row 2 of length 5, cellSize 40 and viewWidth
	 * 400 give -(4.5 * 40) + 200 = 20, so the word spans x = 100 to 300 around 200.
	 */
	private void centerOnSelection() {
		CrosswordClue current = puzzle.getCurrentClue();
		double length = current.answer.length();
		double x = current.row;
		double y = current.column;

		if (current.isAcross()) {
			targetScrollX = -(int) ((x + (length / 2)) * cellSize)
					+ (viewWidth / 2);
			targetScrollY = -(int) (y * cellSize)
					+ ((viewHeight - (int) cellSize) / 2);
		} else {
			targetScrollX = -(int) (x * cellSize)
					+ ((viewWidth - (int) cellSize) / 2);
			targetScrollY = -(int) ((y + (length / 2)) * cellSize)
					+ (viewHeight / 2);
		}
		updateScrollBounds();
	}

    /**
     * Numbers are 30% and letters 80% of the cell; a 50-pixel cell gives 15 and 40.
     */
    private void setFontSizes(int cellSize) {

        smallTextSize = cellSize * 0.3f;
        largeTextSize = cellSize * 0.8f;
    }

	/**
	 * Map the touch into grid space, and repaint if the touch is outside the
	 * board.
	 */
	private void invalidateTouchedArea(MotionEvent e) {

        // Recomputed here because a touch can arrive before the next onDraw.
        boardPixelSize = (int) (cellSize * puzzle.width);

		int screenX = getLeft();
		int screenY = getTop();

		// If scale is 1, reset position to center.
		if (viewState.scale == 1
				&& Resources.getSystem().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			// At scale 1 outside landscape, the board is recentred on both axes, as onDraw does.
			boardOffsetX = (viewWidth - boardPixelSize) / 2;
			boardOffsetY = (viewHeight - boardPixelSize) / 2;
		}

		// This is the current touch position in screen space
		viewState.touchX = e.getX() + offsetX;
		viewState.touchY = e.getY() + offsetY;

		// Map the touch position into grid space.
		int[] loc = new int[2];
		this.getLocationOnScreen(loc);
		// Both mappings also subtract the view's left and top on screen so the touch is relative
		// to the board.
		touchX = viewState.touchX - scrollX - (boardOffsetX) - loc[0];
		touchY = viewState.touchY - scrollY - (boardOffsetY) - loc[1];
	
		// If we move off of the grid, ensure the board is repainted.
		float screenTouchX = e.getX() + offsetX;
		float screenTouchY = e.getY() + offsetY;

		// Returns without a redraw only when the touch lies within the board's screen rectangle; a
		// touch outside it posts an invalidate.
		if (!(screenTouchX < scrollX + (boardOffsetX) + screenX)
				&& !(screenTouchX > scrollX + (boardOffsetX) + screenX + boardPixelSize)) {
			if (!(screenTouchY < scrollY + (boardOffsetY) + screenY - offsetY)
					&& !(screenTouchY > scrollY + (boardOffsetY) + screenY
							+ boardPixelSize)) {
				return;
			}
		}
		postInvalidate();
	}

    /**
     * Nudges a rejected cell toward the neighbour whose edge the touch was closest to, staying
     * within the grid. Example: with cellSize 60, touchX 130 leaves 10, under 20, so cell 2
     * becomes 1; 170 leaves 50, over 40, so it becomes 3; the middle third keeps it.
     */
    private int adjustCellX(int cellX, float touchX) {
        double r = touchX % (int) cellSize;
        if (r < cellSize / 3.0 && cellX > 0) {
            return cellX - 1;
        } else  if (r > 2.0 * cellSize / 3.0 && cellX < puzzle.width - 1) {
            return cellX + 1;
        }
        return cellX;
    }

    /**
     * Vertical twin of adjustCellX, bounded by puzzle.height.
     */
    private int adjustCellY(int cellY, float touchY) {
        double r = touchY % (int) cellSize;
        if (r < cellSize / 3.0 && cellY > 0) {
            return cellY - 1;
        } else  if (r > 2.0 * cellSize / 3.0 && cellY < puzzle.height - 1) {
            return cellY + 1;
        }

        return cellY;
    }

	/**
	 * Calculate the 'touched' cell and respond appropriately.
	 */
	private void onCellTapped() {

        // Kept to detect whether the tap moved to a different word.
        CrosswordClue prevClue = puzzle.getCurrentClue();

		// The cell index is clamped into the grid. Example: touchX 1000 with cellSize 60 gives 16,
		// cut to 14 on a 15-wide grid; negative touches become 0.
		int x = (int) (touchX / cellSize) < puzzle.width ? (int) (touchX / cellSize)
				: puzzle.width - 1;
		int y = (int) (touchY / cellSize) < puzzle.height ? (int) (touchY / cellSize)
				: puzzle.height - 1;

		x = x < 0 ? 0 : x;
		y = y < 0 ? 0 : y;
				
		// We are allowing a tolerance when tapping the grid, so the tapped coordinates
		// may be off the grid. We'll do another check on the grid, and adjust
		// appropriately.
		if (puzzle.isOutsideGrid(x, y))
		{
			x = adjustCellX(x, touchX);
			y = adjustCellY(y, touchY);
		}
		 
		if (puzzle.isOutsideGrid(x, y)) {			
			return;
		}

        // In quest mode, only words of the current quest may be picked.
        boolean acrossInQuest = false;
        boolean downInQuest = false;

        ClueListBuilder list = puzzle.getClueListBuilder();
        ClueItem prevClueItem = list.getCurrentQuest();

	    // In hint mode the tapped cell must belong to an across or down word of the quest that was
	    // current before the tap. Otherwise a pick-target toast appears, and nothing else changes.
	    if (gridListener.isHintMode()) {
            CrosswordClue acrossInWord = puzzle.findClueAt(x, y, true);
            CrosswordClue downInWord = puzzle.findClueAt(x, y, false);
            ClueItem quest;


            // Check for across match
            if (acrossInWord != null) {
                quest = puzzle.getClueListBuilder().findQuest(acrossInWord);
                if (quest != null && quest == prevClueItem)
                    acrossInQuest = true;
            }

            // Check for down match
            if (downInWord != null) {
                quest = puzzle.getClueListBuilder().findQuest(downInWord);
                if (quest != null && quest == prevClueItem)
                    downInQuest = true;
            }

            if (!acrossInQuest && !downInQuest) {
                Toast t = new Toast(getContext());

                t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                t.setDuration(Toast.LENGTH_SHORT);

                LayoutInflater inflater = LayoutInflater.from(getContext());
                View view = inflater.inflate(LayoutIds.toast, (ViewGroup) findViewById(ViewIds.toast_layout_root));

                t.setView(view);

                TextView textView = view.findViewById(ViewIds.toast_text);
                ImageView imageView = view.findViewById(ViewIds.toast_image);
                String msg = getResources().getString(StringIds.pick_target);

                        textView.setText(msg);
                        view.setBackgroundColor(getResources().getColor(gridListener.getThemeHelper().colorRes));
                        view.getBackground().setAlpha(220);
                imageView.setImageDrawable(getResources().getDrawable(DrawableIds.quest_icon));
                        textView.setTextColor(getResources().getColor(ColorIds.white));
                t.show();
                return;
            }

            // If we have clicked an across/down only, we set the view direction to this..
            if (acrossInQuest && downInQuest) {
                // User tapped on an intersection, which could be multiple words. Fall back on the word
                // selected prior to tap.
            } else {
                if (acrossInQuest)
                    puzzle.cursor.setAcross(true);
                if (downInQuest)
                    puzzle.cursor.setAcross(false);
            }


        }

		CrosswordActivity activity = (CrosswordActivity) getContext();

        // A second tap on the cell already selected is what allows a direction toggle below.
        boolean spotTheSame = false;

        // Are we on the same spot?
        if (puzzle.selectedX == x && puzzle.selectedY == y) {
            spotTheSame = true;
        }
		
		// The selected and cursor fields all take the tapped cell before the cursor moves, so
		// drawing, hit testing and clue lookup agree.
		puzzle.selectedX = x;
		puzzle.selectedY = y;
		puzzle.cursorRow = x;
		puzzle.cursorColumn = y;

		// Move the cursor to the tapped cell.
		puzzle.cursor.setPosition(x, y);

        if (!puzzle.isOutsideGrid(x, y)) {

			CrosswordClue clue = puzzle.getCurrentClue();

            // Reference comparison; moving into a different word resets answerChanged and hides
            // the hint button.
            if (prevClue != clue) {
				answerChanged = false;
                if (activity.hintButton != null)
                    activity.hintButton.setVisibility(View.GONE);
            }
			// Only toggle the direction if we tapped the same cell again
			if (spotTheSame && puzzle.isCursorCrossing()) {
                // In hint mode the toggle happens only when both crossing words belong to the
                // quest; otherwise the direction was already fixed above.
                if (gridListener.isHintMode()) {
                    if (acrossInQuest && downInQuest) {
                        puzzle.cursor.toggleDirection();
                    }
                }
                else
                    puzzle.cursor.toggleDirection();
            }
			updateClueDisplay();
		}
        
		ClueListBuilder clueList = puzzle.getClueListBuilder();
		CrosswordClue clue = puzzle.getCurrentClue();
		ClueItem quest = clueList.findQuest(clue);

        // The tapped word's quest is selected in every branch, even when it is null. A numbered
        // quest that differs from the previous one also invalidates the mini grid cache.
        if (quest != null && quest != prevClueItem) {
            if (quest.isNumbered()) {
                list.select(quest, clue);
                miniGrid.invalidateCache();
            } else {
                list.select(quest, clue);
            }
        } else {
            list.select(quest, clue);
        }

		lastQuest = quest;
        activity.updateTitleBar();
	}

	/**
	 * Due when total play time on this puzzle, stored plus this session, exceeds the last ad time
	 * plus the store's interval. Example: interval 600, stored 1000, session 250 and last ad at
	 * 500 give 1250 > 1100, so an ad is due. timeLeft is only logged.
	 */
	private boolean isInterstitialDue(SharedPreferences prefs) {

		Log.d(logTag,"XXX timeForInterstitial");
	
		long timeAllowedPerPuzzle = ((CrosswordActivity)getContext()).getStore().getInterstitialInterval();

		long timeSoFar = gridListener.getElapsedSeconds();

		long timePlayed = prefs.getLong(BaseActivity.timePlayedKeys[BaseActivity.currentPuzzleIndex], 0) + timeSoFar;
		long lastInterstitialTime = prefs.getLong("pref_lastInterstitialTime", 0);

		long timeLeft = timeAllowedPerPuzzle - (timePlayed - lastInterstitialTime);
		Log.d(logTag, "XXX next advert due in = " + timeLeft + " seconds");

		return timePlayed > lastInterstitialTime + timeAllowedPerPuzzle;
	}

    /**
     * Paid users never reach the ad checks.
     */
    public void maybeShowInterstitial() {

        PlayStats stats = new PlayStats(getContext());
        if (stats.isPaid())
            return;

        Log.d(logTag,"XXX considerInterstitial");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        final Context context = getContext();

        if (isInterstitialDue(prefs)) {
            Log.d(logTag, "XXX try and show ad");
            // A loaded ad shows after a 2-second wait and a 3-second countdown; without one,
            // loading is requested and this solved word shows no ad.
            if (((CrosswordActivity) getContext()).interstitialAd != null) {
                // A word solved while an earlier one's wait or countdown runs starts them again, so
                // one ad shows.
                cancelTimers((CrosswordActivity) context);
                adTimer = new CountDownTimer(2000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        startInterstitialCountdown((CrosswordActivity) context);
                    }
                }.start();
            } else {
                Log.d(logTag, "XXX No ad loaded...");
                ((CrosswordActivity) getContext()).loadInterstitialAd();
            }
        } else {
            Log.d(logTag,"XXX not yet for interstitial");
        }
    }

    /**
     * Start countdown timer .. then show the ad (as full screen takeover).
     * @param activity
     */
    private void startInterstitialCountdown(final CrosswordActivity activity) {

        final String message = activity.getResources().getString(StringIds.interstitialIn);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());


        countdownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisRemaining) {

                // Remaining time is shown in whole seconds, truncated, so 2999 ms reads 2.
                String s = String.format(message, millisRemaining / 1000);
                TextView interstitialCountdown = activity.findViewById(ViewIds.interstitialCountdown);
                interstitialCountdown.setText(s);
                interstitialCountdown.setBackgroundColor(activity.getResources().getColor(ColorIds.md_blue_900));
                interstitialCountdown.setTextColor(activity.getResources().getColor(ColorIds.md_white_1000));

            }

            @Override
            public void onFinish() {

                TextView interstitialCountdown = activity.findViewById(ViewIds.interstitialCountdown);
                interstitialCountdown.setBackgroundColor(activity.getResources().getColor(ColorIds.darkgreyblue));
                interstitialCountdown.setTextColor(activity.getResources().getColor(ColorIds.white));

                // Record the current puzzle time of the interstitial ad that we are about to show.
                SharedPreferences.Editor editor = prefs.edit();
                // The current total play time becomes the new last-ad time before the ad is shown,
                // so the next interval counts from here even when the ad was not ready.
                long timePlayedSoFar = prefs.getLong(BaseActivity.timePlayedKeys[BaseActivity.currentPuzzleIndex], 0);
                long timeJustPlayed = gridListener.getElapsedSeconds();
                long allTimePlayed = timePlayedSoFar + timeJustPlayed;
                editor.putLong("pref_lastInterstitialTime", allTimePlayed);
                editor.apply();
                // Cleared so a later cancelTimers does not reset the label again.
                countdownTimer = null;

                CrosswordActivity crosswordActivity = activity;
                if (crosswordActivity.interstitialAd != null) {
                    crosswordActivity.interstitialAd.show(activity);
                } else {
                    Log.d("XXX", "The interstitial ad wasn't ready yet.");
                }
            }
        }.start();

    }

    /**
     * Sets the shared limit to 10 only for arguments above 6.8; smaller arguments leave it
     * unchanged.
     */
    public void setMaxScale(double maxScale) {

		if (maxScale > 6.8F) {
			CrosswordView.maxScale = 10;
		}
	}

    /**
     * Binds the view to CrosswordActivity.puzzle, enables the long-click menu, and restores the
     * selected cell and direction from BaseActivity.
     */
    public void setPuzzleId(int puzzleId) {

        puzzle = CrosswordActivity.puzzle;
        puzzle.ensureCursor();

        setLongClickable(true);
        setOnLongClickListener(this);

        puzzle.selectedX = BaseActivity.cellX;
        puzzle.selectedY = BaseActivity.cellY;
        CrosswordActivity.puzzle.cursor.setAcross(BaseActivity.direction);
    }

	public GridCursor getCursor() {
		return puzzle.cursor;
	}

	public void setGridListener(PuzzleActions gridListener) {
		this.gridListener = gridListener;
	}

	/**
	 * Same centring as centerOnSelection, plus needsRecenter, so onDraw zooms to fit the word once
	 * the scroll animation ends.
	 */
	public void recenterBoard() {
		CrosswordClue current = puzzle.getCurrentClue();
		double length = current.answer.length();
		double x = current.row;
		double y = current.column;

		if (current.isAcross()) {
			targetScrollX = -(int) ((x + (length / 2)) * cellSize)
					+ (viewWidth / 2);
			targetScrollY = -(int) (y * cellSize)
					+ ((viewHeight - (int) cellSize) / 2);
		} else {
			targetScrollX = -(int) (x * cellSize)
					+ ((viewWidth - (int) cellSize) / 2);
			targetScrollY = -(int) ((y + (length / 2)) * cellSize)
					+ (viewHeight / 2);
		}
		updateScrollBounds();
		
		// Recenter and zoom once scrolling has finished.
		needsRecenter = true;
		postInvalidate();
	}

	/**
	 * True when lastUsed is within the last 48 hours (172,800,000 ms) or was never stored.
	 */
	private boolean wasUsedRecently(SharedPreferences prefs) {
		return prefs.getLong("lastUsed", System.currentTimeMillis()) > System.currentTimeMillis()
				- 1000 * 60 * 60 * 48;
	}

	/**
	 * 15 days is 1,296,000,000 ms. A missing lastNagTime defaults to 100 ms beyond that, so the
	 * first prompt counts as due.
	 */
	private boolean isNagDue(SharedPreferences prefs) {
		long nagThreshold = 1000L * 60 * 60 * 24 * 15;
		return prefs.getLong("lastNagTime", System.currentTimeMillis()
				- nagThreshold - 100) <= System.currentTimeMillis()
				- nagThreshold;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * A long press, detected by longPressDetector, opens the puzzle menu and consumes the event.
	 */
	@Override
	public boolean onLongClick(View v) {
		((CrosswordActivity) getContext()).showPuzzleMenu();
		return true;
	}

	/**
	 * Draws in this order: board background, solved words, current word with hint markers, quest
	 * words, cursor, blocks, wrong-letter fills and numbers, letters, then grid lines, so later
	 * layers cover earlier ones. It then consumes the pending reward and achievement flags,
	 * advances the scroll animation and runs the recenter zoom. Both animations re-invalidate
	 * until they finish, making onDraw the animation loop.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		System.currentTimeMillis();
		// Colours are re-read from resources on every frame.
		normalHighlightPaint.setColor(resources.getColor(ColorIds.highlight));
		activeHighlightPaint.setColor(resources.getColor(ColorIds.quest_highlight));
		errorPaint.setColor(resources.getColor(ColorIds.error));
		selectedPaint.setColor(resources.getColor(ColorIds.selected));
		wrongLetterPaint.setColor(resources.getColor(ColorIds.wrong_letter));

		// Rounded cell size for block and error rects; positions use truncated multiples of the
		// fractional cellSize.
		int cellPixels = (int) Math.round(cellSize);
		boardPixelSize = (int) (puzzle.width * cellSize);
		boardOffsetX = 0;
		boardOffsetY = 0;

		// Center the board when not in landscape
		if (Resources.getSystem().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			// Centring applies only on an axis where the board is smaller than the view.
			if (viewWidth > boardPixelSize) {
				boardOffsetX = (viewWidth - boardPixelSize) / 2;
			}
			if (viewHeight > boardPixelSize) {
				boardOffsetY = (viewHeight - boardPixelSize) / 2;
			}
		}

		mainPaint.setAntiAlias(false);
		if (gridListener.isHintMode()) {
			mainPaint.setColor(resources.getColor(ColorIds.board_quest));
		} else {
			mainPaint.setColor(resources.getColor(ColorIds.board));
		}
		canvas.drawRect(boardOffsetX, boardOffsetY, boardOffsetX + boardPixelSize,
				boardOffsetY + boardPixelSize, mainPaint);

		// Highlight correctly answered words
		for (CrosswordClue clue : puzzle.acrossClues) {
			// Solved words use the quest highlight in hint mode and the normal one otherwise; the
			// continue only skips the second draw.
			if (puzzle.isClueCorrect(clue)) {
				if (gridListener.isHintMode()) {
					drawClueRect(canvas, activeHighlightPaint, clue);
					continue;
				}
				drawClueRect(canvas, normalHighlightPaint, clue);
			}
		}
		for (CrosswordClue clue : puzzle.downClues) {
			if (puzzle.isClueCorrect(clue)) {
				if (gridListener.isHintMode()) {
					drawClueRect(canvas, activeHighlightPaint, clue);
					continue;
				}
				drawClueRect(canvas, normalHighlightPaint, clue);
			}
		}

		if (!puzzle.isOutsideGrid(puzzle.selectedX, puzzle.selectedY)) {
			CrosswordClue clue = puzzle.getCurrentClue();
			mainPaint.setColor(resources.getColor(ColorIds.current_word));
			drawWordHighlight(canvas, mainPaint, clue);
		}
		System.currentTimeMillis();

		// Highlight the words of the current quest
		ClueListBuilder list = puzzle.getClueListBuilder();
		ClueItem quest = list.getCurrentQuest();
		// In hint mode, every clue of the current quest is covered with the quest colour, over the
		// solved and current-word highlights.
		if (gridListener.isHintMode() && quest != null) {
			highlightPaint.setColor(resources.getColor(ColorIds.quest_clue));
			for (CrosswordClue clue : list.getClues(quest)) {
				drawClueRect(canvas, highlightPaint, clue);
			}
		}

		if (!puzzle.isOutsideGrid(puzzle.selectedX, puzzle.selectedY)) {
			// The cursor is drawn with mainPaint; drawSelectionCursor changes its colour, which
			// the block stage then resets.
			drawSelectionCursor(canvas, mainPaint);
		}

		// Draw the blocks, tracking the first visible column and row
		firstVisibleColumn = puzzle.width;
		// Both values start at width and height so any visible cell lowers them; they stay there
		// when nothing is on screen.
		firstVisibleRow = puzzle.height;
		mainPaint.setColor(resources.getColor(ColorIds.block));
		for (int row = 0; row < puzzle.height; row++) {
			for (int col = 0; col < puzzle.width; col++) {
				int width = getWidth();
				int height = getHeight();
				int x1 = boardOffsetX + scrollX + (int) (col * cellSize);
				int y1 = boardOffsetY + scrollY + (int) (row * cellSize);
				int x2 = x1 + cellPixels;
				int y2 = y1 + cellPixels;
				// Only cells at least partly inside the view are drawn or counted.
				if (x1 <= width && x2 >= 0 && y1 <= height && y2 >= 0) {
					if (firstVisibleColumn > col) {
						firstVisibleColumn = col;
					}
					if (firstVisibleRow > row) {
						firstVisibleRow = row;
					}
					// A '.' in the solution text marks a block; the extra pixel on the right and
					// bottom closes the seam left by truncated cell positions.
					if (puzzle.solutionText.charAt(puzzle.height * row + col) == '.') {
						canvas.drawRect(x1, y1, x2 + 1.0f, y2 + 1.0f, mainPaint);
					}
				}
			}
		}
		System.currentTimeMillis();

		// Draw wrong-letter markers and clue numbers
		mainPaint.setAntiAlias(true);
		mainPaint.setColor(resources.getColor(ColorIds.clue_number));
		mainPaint.setTextSize(smallTextSize);
		// Numbers are skipped entirely when an "O" at the small size is 4 pixels tall or less; the
		// letters below need more than 8.
		mainPaint.getTextBounds("O", 0, 1, tempBounds);
		if (tempBounds.height() > 4) {
			// top is negative and bottom positive, so their sum is the font-metric shift used to
			// place text vertically.
			int fontOffset = (int) (mainPaint.getFontMetrics().top + mainPaint.getFontMetrics().bottom);
			for (int row = 0; row < puzzle.height; row++) {
				for (int col = 0; col < puzzle.width; col++) {
					int x1 = boardOffsetX + scrollX + (int) (col * cellSize);
					int y1 = boardOffsetY + scrollY + (int) (cellSize * row);
					int x2 = x1 + cellPixels;
					int y2 = y1 + cellPixels;
					if (x1 <= getWidth() && x2 >= 0 && y1 <= getHeight() && y2 >= 0) {
						char solutionChar = puzzle.solutionText.charAt(puzzle.height * row + col);
						char letter = puzzle.grid[col][row];
						// A cell is marked wrong only while mistakes are shown, when neither grid
						// nor solution has a block there, the cell is not empty, and its letter
						// differs from the solution.
						if ((BaseActivity.showMistakes || showErrors) && solutionChar != '.' && letter != '.'
								&& letter != ' ' && solutionChar != letter) {
							// Leave the cursor visible around a wrong cursor cell
							if (col == puzzle.selectedX && row == puzzle.selectedY) {
								// On the cursor cell, the error fill is inset by an eighth of a
								// cell (6 pixels for a 48-pixel cell), so the cursor colour stays
								// visible as a border.
								x1 += (int) (cellSize / 8.0);
								y1 += (int) (cellSize / 8.0);
								x2 -= (int) (cellSize / 8.0);
								y2 -= (int) (cellSize / 8.0);
							}
							canvas.drawRect(x1, y1, x2, y2, errorPaint);
						}
						String label = puzzle.getNumberLabel(col, row);
						if (label != null) {
							canvas.drawText(label, boardOffsetX + scrollX + (int) (col * cellSize) + 2,
									boardOffsetY + scrollY + (int) (row * cellSize) + 3 - fontOffset, mainPaint);
						}
					}
				}
			}
		}
		System.currentTimeMillis();

		// Draw the letters
		mainPaint.setColor(resources.getColor(ColorIds.letter));
		mainPaint.setTextSize(largeTextSize);
		mainPaint.getTextBounds("O", 0, 1, tempBounds);
		if (tempBounds.height() > 8) {
			int fontOffset = (int) (mainPaint.getFontMetrics().top + mainPaint.getFontMetrics().bottom);
			for (int row = 0; row < puzzle.height; row++) {
				for (int col = 0; col < puzzle.width; col++) {
					int x1 = boardOffsetX + scrollX + (int) (col * cellSize);
					int y1 = boardOffsetY + scrollY + (int) (cellSize * row);
					if (x1 <= getWidth() && x1 + cellPixels >= 0 && y1 <= getHeight() && y1 + cellPixels >= 0) {
						char letter = puzzle.grid[col][row];
						// Cells holding '.' are empty and draw nothing.
						if (letter != '.') {
							String s = "" + letter;
							mainPaint.getTextWidths(s, charWidths);
							char solutionChar = puzzle.solutionText.charAt(puzzle.height * row + col);
							char shown = puzzle.grid[col][row];
							// Centred by glyph width: a 60-pixel cell and a 30-pixel glyph give an
							// offset of 15.
							int textX = boardOffsetX + scrollX + (int) (col * cellSize)
									+ ((int) cellSize - (int) charWidths[0]) / 2;
							int textY = boardOffsetY + scrollY + (int) (row * cellSize)
									+ ((int) cellSize - fontOffset) / 2;
							// The letter uses the normal paint unless mistakes are shown and it is
							// a non-empty, non-block letter that differs from the solution; then
							// wrongLetterPaint is used.
							if (!BaseActivity.showMistakes && !showErrors || solutionChar == '.' || shown == '.'
									|| shown == ' ' || solutionChar == shown) {
								canvas.drawText(s, textX, textY, mainPaint);
							} else {
								canvas.drawText(s, textX, textY, wrongLetterPaint);
							}
						}
					}
				}
			}
		}
		System.currentTimeMillis();

		// Draw the grid lines
		mainPaint.setAntiAlias(false);
		mainPaint.setColor(resources.getColor(ColorIds.grid_line));
		// Drawing width + 1 vertical and height + 1 horizontal lines closes both outer edges.
		for (int col = 0; col < puzzle.width + 1; col++) {
			int left = boardOffsetX + scrollX;
			int bottom = boardOffsetY + scrollY + (int) (puzzle.height * cellSize);
			float x = left + (int) (col * cellSize);
			canvas.drawLine(x, boardOffsetY + scrollY, x, bottom, mainPaint);
		}
		for (int row = 0; row < puzzle.height + 1; row++) {
			int top = boardOffsetY + scrollY;
			int right = boardOffsetX + scrollX + (int) (puzzle.width * cellSize);
			float y = top + (int) (row * cellSize);
			canvas.drawLine(boardOffsetX + scrollX, y, right, y, mainPaint);
		}
		System.currentTimeMillis();

		// Handled here rather than where the word is completed, so the coin award and hint-button
		// refresh happen once, on the next frame.
		if (pendingAnswerReward) {
			((CrosswordActivity) getContext()).updateHintButtons();
			((CrosswordActivity) getContext()).getStore().earn(CoinAction.CORRECT_ANSWER);
			pendingAnswerReward = false;
		}
		if (pendingAchievement) {
			// Smaller animation size on small screens; gridListener must be a CrosswordActivity
			// for this cast.
			if (BigApplication.isSmallScreen((CrosswordActivity) gridListener)) {
				((CrosswordActivity) getContext()).showAnimation(this, 50);
			} else {
				((CrosswordActivity) getContext()).showAnimation(this, 100);
			}
			pendingAchievement = false;
		}

		// Animate the scroll towards its target
		if (scrollX != targetScrollX || scrollY != targetScrollY) {
			// Each frame moves by the velocity and clamps at the target so it never overshoots;
			// invalidate requests another frame until both axes arrive.
			if (scrollVelocityX < 0) {
				scrollX += scrollVelocityX;
				if (scrollX < targetScrollX) {
					scrollX = targetScrollX;
				}
			} else {
				scrollX += scrollVelocityX;
				if (scrollX > targetScrollX) {
					scrollX = targetScrollX;
				}
			}
			if (scrollVelocityY < 0) {
				scrollY += scrollVelocityY;
				if (scrollY < targetScrollY) {
					scrollY = targetScrollY;
				}
			} else {
				scrollY += scrollVelocityY;
				if (scrollY > targetScrollY) {
					scrollY = targetScrollY;
				}
			}
			invalidate();
		}
		miniGrid.setTopLeft(firstVisibleColumn, firstVisibleRow);

		// Once scrolling is done, zoom so the current word fills three quarters of the view
		if (scrollX == targetScrollX && scrollY == targetScrollY && needsRecenter) {
			// Example: a 5-letter across word at cellSize 72 spans 360 pixels. In a 1080-pixel
			// view three quarters is 810, giving a ratio of 0.444, so the target scale from scale
			// 1 is 1 / 0.444 = 2.25.
			needsRecenter = false;
			CrosswordClue clue = puzzle.getCurrentClue();
			int length = clue.answer.length();
			// Refreshed before measuring, so the ratio uses the current scale.
			cellSize = computeCellSize();
			double wordPixels;
			int viewSize;
			if (clue.isAcross()) {
				wordPixels = length * cellSize;
				viewSize = viewWidth;
			} else {
				wordPixels = length * cellSize;
				viewSize = viewHeight;
			}
			double ratio = wordPixels / (viewSize * 3.0 / 4.0);
			double scale = viewState.scale;
			targetScale = scale / ratio;
			if (targetScale > 10.0) {
				targetScale = 10.0;
			}
			if (scale < targetScale) {
				zoomStep = 1.05f;
			} else {
				zoomStep = 0.95f;
			}
			isAnimatingZoom = true;
		}

		if (isAnimatingZoom) {
			// One step is applied per frame. Going from 1 toward 2.25 takes 16 steps of 1.05 and
			// settles near 2.18, since a further step would pass the target.
			if (zoomStep < 1.0) {
				// Stops before a step would pass the target or at scale 1, then notifies the listener that
				// recentering finished.
				if (viewState.scale * zoomStep < targetScale || viewState.scale == 1) {
					isAnimatingZoom = false;
					if (!BaseActivity.suppressRecenterCallback) {
						gridListener.showWelcomeDialog();
					}
					if (testMode) {
						gridListener.revealNextTestClue();
					}
				} else {
					applyZoom(null, zoomStep);
				}
			} else if (viewState.scale * zoomStep > targetScale) {
				// Zooming in ends when one more 1.05 step would overshoot the target; the listener
				// callbacks then run as in the zoom-out case.
				isAnimatingZoom = false;
				if (!BaseActivity.suppressRecenterCallback) {
					gridListener.showWelcomeDialog();
				}
				if (testMode) {
					gridListener.revealNextTestClue();
				}
			} else {
				applyZoom(null, zoomStep);
			}
			// Re-centred every frame so the word stays in the middle as the cells grow or shrink.
			centerOnSelection();
			miniGrid.setTopLeft(firstVisibleColumn, firstVisibleRow);
			invalidate();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		CrosswordActivity.refreshLayoutMetrics();
		int[] loc = new int[2];
		// The view's screen position gives the offsets that touch handling adds to event
		// coordinates.
		getLocationOnScreen(loc);
		offsetY = loc[1];
		offsetX = loc[0];
		if (BaseActivity.fullScreen) {
			Rect rect = new Rect();
			((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		}
		if (Build.MANUFACTURER.equalsIgnoreCase("Amazon")) {
			String model = Build.MODEL;
			if (!model.equalsIgnoreCase("KFTT") && !model.equalsIgnoreCase("KFOT") && !model.equalsIgnoreCase("KFJWA")) {
				model.equalsIgnoreCase("KFJWI");
			}
		}
		// The new size drives cell size, fonts and scroll limits, so the puzzle must already be
		// set on the first call.
		viewWidth = w;
		viewHeight = h;
		new Rect(0, 0, w, h);
		viewState.bounds = new Rect(viewState.left, viewState.top, viewWidth, viewHeight);
		cellSize = computeCellSize();
		setFontSizes((int) cellSize);
		minOffsetX = viewWidth - ((int) (puzzle.width * cellSize));
		minOffsetY = viewHeight - ((int) (puzzle.height * cellSize));
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int pointerCount = 1;
		// Every event goes to the long-press detector first, and any touch clears error
		// highlighting.
		longPressDetector.onTouchEvent(event);

		hideErrors();
		sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);

		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:

			touchDownX = event.getX() + offsetX;
			touchDownY = event.getY() + offsetY;

			// A touch that starts on the mini grid drags the mini grid instead of the board.
			if (miniGrid.getBoundsInScreen().contains((int)touchDownX, (int)touchDownY)) {
				isDraggingMiniGrid = true;
			} else {
				invalidateTouchedArea(event);

				// The drag starts from the current target, so a drag during a scroll animation
				// continues from where the board was heading.
				dragStartX = targetScrollX;
				dragStartY = targetScrollY;

			}

			break;
			
		case MotionEvent.ACTION_POINTER_DOWN:

			pointerCount = event.getPointerCount();

			// We have a multitouch event. If the event has two pointers, we
			// assume a pinch or zoom is happening
			// and record the initial distance. Otherwise, we ignore.
			if (pointerCount >= 2) {
				viewState.pinching = true;
				viewState.pinchDistance = this
						.pointerDistance(event);
			}
            break;

		case MotionEvent.ACTION_POINTER_UP:
			// pinchEnded stays set until ACTION_UP, so the remaining finger's moves neither scroll
			// the board nor count as a tap.
			viewState.pinchEnded = true;
			viewState.pinching = false;
            isDraggingMiniGrid = false;
            break;

		case MotionEvent.ACTION_MOVE:

            if (isDraggingMiniGrid) {
                float eventX = event.getX() + offsetX;
                float eventY = event.getY() + offsetY;

                // The mini grid follows the finger, starting from where the last drag left it.
                dragX = savedDragX + eventX - touchDownX;
                dragY = savedDragY + eventY - touchDownY;

                miniGrid.moveTo(getWidth(), getHeight(), dragX, dragY);
                break;
            }
            if (viewState.pinchEnded) {
				break;
			}

            if (viewState.pinching) {
				// Scale by the new pointer distance as a proportion of the old.

				// Temporarily remap zoom points to grid space
				midpoint(pinchCenter, event);
				zoomFocusX = pinchCenter.x
						- this.targetScrollX;
				zoomFocusY = pinchCenter.y
						- this.targetScrollY;

				double distance = this.pointerDistance(event);
				// The factor is the change since the previous move; for example, 220 / 200 = 1.1.
				// Steps that would reach maxScale are dropped, but the distance is still updated.
				double scaleFactor = distance / viewState.pinchDistance;
				if (viewState.scale * scaleFactor < CrosswordView.maxScale) {
					applyZoom(null, scaleFactor);
				}
				viewState.pinchDistance = distance;

			} else {
				ViewConfiguration vc = ViewConfiguration.get(getContext());

				int slop = vc.getScaledTouchSlop();

				// A move beyond one cell in either axis turns the gesture into a drag.
				if ((Math.abs(touchDownX - (event.getX() + offsetX)) > cellSize)
						|| (Math.abs(touchDownY - (event.getY() + offsetY)) > cellSize)) {
					isDragging = true;
				}

				float eventX = event.getX() + offsetX;
				float eventY = event.getY() + offsetY;

				// Distance dragged since ACTION_DOWN
				viewState.dragDeltaX = eventX - viewState.touchX;
				viewState.dragDeltaY = eventY - viewState.touchY;

				// These dragStart offsets let us track the scroll delta between
				// ACTION_DOWN and subsequent ACTION_MOVE
				targetScrollX = (int) (dragStartX + viewState.dragDeltaX);
				targetScrollY = (int) (dragStartY + viewState.dragDeltaY);

				// Before the one-cell threshold, the board animates toward the finger; after it,
				// updateScrollBounds jumps straight there.
				updateScrollBounds();
			}
			// Force invalidation
			postInvalidate();
			break;

		case MotionEvent.ACTION_UP:
            if (isDraggingMiniGrid) {
                savedDragX = dragX;
                savedDragY = dragY;

                isDraggingMiniGrid = false;

                break;
            }

			// A release counts as a tap only if neither a drag nor a pinch happened during the
			// gesture.
			if (!isDragging && !viewState.pinchEnded) {
				onCellTapped();
				gridListener.refreshAnswerPanel();
			}

			// On devices with zoom buttons, the buttons reappear after each release.
			if (zoomControls != null) {
				zoomControls.setVisible(true);
			}
			viewState.pinchEnded = false;
			isDragging = false;

			postInvalidate();
			break;

        }

		// Runs for every event, using the first-visible values from the last onDraw.
		miniGrid.setTopLeft(firstVisibleColumn, firstVisibleRow);

        // Touch events are always consumed.
        return true;
	}


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The first back press goes to the activity; repeats fall through to the checks below.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ((CrosswordActivity) getContext()).onBackPressed();
            return true;
        }

		// The virtual keyboard's display label for the key code decides whether it is a letter;
		// letters go to onCellLetter.
		KeyCharacterMap keyboard = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
		char c = keyboard.getDisplayLabel(keyCode);
		if (Character.isLetter(c)) {
			onCellLetter(c, keyCode);
			return true;
		}

        boolean across = puzzle.cursor.isAcross();

        boolean consumed = false;
		switch (event.getKeyCode()) {
			// At a crossing, an arrow across the current direction first switches direction
			// instead of moving. Moving across, the first DOWN turns the cursor downward and the
			// second moves it.
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (puzzle.isCursorCrossing() && across)
					puzzle.cursor.setAcross(false);
				else
					puzzle.cursor.moveDown();
                consumed = true;
                break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (puzzle.isCursorCrossing() && !across)
					puzzle.cursor.setAcross(true);
				else
					puzzle.cursor.moveRight();
                consumed = true;
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (puzzle.isCursorCrossing() && !across){
					puzzle.cursor.setAcross(true);
				} else {
					puzzle.cursor.moveLeft();
				}
				consumed = true;
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				if (puzzle.isCursorCrossing() && across)
					puzzle.cursor.setAcross(false);
				else
					puzzle.cursor.moveUp();
                consumed = true;
                break;
			default:

				break;
		}

        // Any handled arrow saves the cursor, keeps it on screen and refreshes the clue display.
        if (consumed)
        {
            puzzle.saveCursor();
            clampScrollTarget();

            if (gridListener != null) {
                updateClueDisplay();
            }
            postInvalidate();
            return true;
        }
    
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * 
	 * Called when a cell receives keystrokes. Advances the cursor 
	 * position after a letter is entered.
	 * 
	 */
	@Override
	public void onCellLetter(char c, int keyCode) { 

        CrosswordClue currentClue;
        List<ListKind> hintList;

        if (puzzle.isOutsideGrid(puzzle.selectedX, puzzle.selectedY)) {
			return;
		}

		// Space toggles the keyboard panel instead of writing a letter.
		if (keyCode == KeyEvent.KEYCODE_SPACE) {

			gridListener.toggleKeyboardPanel();
			return;
		}

        currentClue = puzzle.getCurrentClue();
        hintList = CrosswordActivity.hintManager.getEntries(currentClue);

        // With a START_END hint, the given first or last cell is never written. Example: an across
        // word at row 3 of length 5 skips forward on row 3 and ignores the key on row 7, since 3 +
        // 5 == 7 + 1.
        if (hintList != null && hintList.contains(ListKind.START_END)) {

            // The first and last letters are given, so skip over them
            if (((currentClue.row == puzzle.cursor.getRow()) && (puzzle.cursor.across))
                    || ((currentClue.column == puzzle.cursor.getColumn()) && (!puzzle.cursor.across))) {

                puzzle.cursor.advance(false, true);
                puzzle.saveCursor();
                clampScrollTarget();
                postInvalidate();
                return;

            } else if ((currentClue.row + currentClue.answer.length() == puzzle.cursor
                    .getRow() + 1)
                    || (currentClue.column + currentClue.answer.length() == puzzle.cursor
                    .getColumn() + 1)) {
                // Do nothing
                return;
            }
        }

		// Hinted cells can't be changed: skip over them.
		if (puzzle.canRevealCell(puzzle.cursor.getRow(), puzzle.cursor.getColumn(), puzzle.cursor.across, CrosswordActivity.hintManager)) {

			// DEL on a revealable cell moves back and any other key moves forward; neither changes
			// the cell.
			if (keyCode == KeyEvent.KEYCODE_DEL) {
				puzzle.cursor.stepBack();
				puzzle.saveCursor();
				clampScrollTarget();
				postInvalidate();

				return;
			}
			else
			{
				puzzle.cursor.advance(false, true);
				puzzle.saveCursor();
				clampScrollTarget();
				postInvalidate();
				return;
			}
		}


        // The word crossing the cursor in the other direction; if it is already solved, its
        // letters are protected the same way.
        CrosswordClue crossingClue = puzzle.findClueAt(puzzle.cursor.getRow(), puzzle.cursor.getColumn(), !puzzle.cursor.across);

		// Cells of an answered crossing word can't be changed either.
		if (crossingClue != null && crossingClue.isAnswerCorrect()) {

			if (keyCode == KeyEvent.KEYCODE_DEL) {
				puzzle.cursor.stepBack();
				puzzle.saveCursor();
				clampScrollTarget();
				postInvalidate();
				return;
			}
			else
			{
				puzzle.cursor.advance(false, true);
				puzzle.saveCursor();
				clampScrollTarget();
				postInvalidate();
				return;
			}
		}


		if (keyCode == KeyEvent.KEYCODE_DEL)
		{
			// '.' is the empty marker, which onDraw leaves blank.
			puzzle.cursor.writeLetter('.');

			// Move the cursor back unless we are at the start of the word.
			boolean moveBack = (currentClue.row == puzzle.cursor.getRow()) && (puzzle.cursor.across)
				|| ((currentClue.column == puzzle.cursor.getColumn()) && (!puzzle.cursor.across));

			// moveBack is true on the word's first cell, so the cursor stays there; on any other
			// cell it steps back.
			if (!moveBack) {
				puzzle.cursor.stepBack();
			}
			puzzle.saveCursor();
			clampScrollTarget();
			postInvalidate();
			return;
		}
		
		if (Character.isLetter(c)) {
			// Letters are stored upper case; other characters are written as typed.
			c = Character.toUpperCase(c);
        }
		puzzle.cursor.writeLetter(c);
		answerChanged = true;

		// The whole word is checked after the cursor advances, so whichever letter completes it
		// triggers onWordCompleted.
		puzzle.cursor.advance(false, true);

		if (puzzle.isClueCorrect(currentClue)) {
            onWordCompleted(currentClue);
        }
		hideErrors();

		puzzle.saveCursor();
		clampScrollTarget();
		postInvalidate();
	}

	/**
		 * Hide error highlighting. Force paint.
		 */
		private void hideErrors() {
			// Redraws only when errors were showing.
			if (showErrors) {
				showErrors = false;
				postInvalidate();
			}
		}

		private void drawCellMarker(Canvas canvas, Paint paint, int x, int y) {

			// Same one-pixel inset as drawClueRect, with x as the first grid coordinate.
			int x1 = boardOffsetX + scrollX + (int) (x * cellSize) + 1;
			int y1 = boardOffsetY + scrollY + (int) (y * cellSize) + 1;
			int x2 = x1 + (int) cellSize;
			int y2 = y1 + (int) cellSize;

			canvas.drawRect(x1, y1, x2, y2, paint);

		}

	/**
	 * Fill the cell under the cursor.
	 */
	private void drawSelectionCursor(Canvas canvas, Paint paint) {

		// Changes the passed paint's colour, which onDraw resets before its next stage.
		paint.setColor(resources.getColor(ColorIds.cursor));

		// cursorRow feeds x and cursorColumn feeds y, the same mapping as the clue rects.
		int x1 = boardOffsetX + scrollX + (int) (puzzle.cursorRow * cellSize) + 1;
		int y1 = boardOffsetY + scrollY + (int) (puzzle.cursorColumn * cellSize) + 1;

		int x2 = x1 + (int) cellSize;
		int y2 = y1 + (int) cellSize;

		canvas.drawRect(x1, y1, x2, y2, paint);
	}


	@Override
    public void onVisibilityChanged(boolean isVisible) {
    }

	@Override
	public void onZoom(boolean zoomIn) {

		// Zoom buttons step by 1.5: scale 2 becomes 3, or about 1.33 when zooming out, within
		// 1..maxScale.
		if (zoomIn) {
			this.applyZoom(null, 1.5);
		} else {
			this.applyZoom(null, 1 / 1.5);
		}
		this.postInvalidate();
	}

	public void onWordCompleted(CrosswordClue currentClue) {

        final CrosswordActivity activity = (CrosswordActivity) getContext();
        // Counted for every completed word, including the last.
        activity.playStats.incrementClueComplete();

        // A full solve pauses play and shows the certificate. The background save, coins, confetti
        // burst, quest updates, ads and rating prompt below are all skipped.
        if (puzzle.isSolved()) {

			// Auto-pause associated with starting certificate dialogue
			gridListener.pause();
			showTimeCertificate();
			return;
		}

		// Save on a background thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
                // saveState runs on a new thread for each completed word.
                activity.saveState();
			}
		}).start();

		// Coins are awarded on the next onDraw.
		pendingAnswerReward = true;

		KonfettiView konfettiView  = ((CrosswordActivity) getContext()).findViewById(ViewIds.konfettiView);
		// A 100-particle burst from the view's centre, in its parent's coordinates.
		konfettiView.build().addColors(Color.YELLOW,
				Color.GREEN,
				Color.MAGENTA)
				.setDirection(0.0, 359.0)
				.setSpeed(4f, 10f)
				.setFadeOutEnabled(true)
				.setTimeToLive(2000L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new nl.dionsegijn.konfetti.models.Size(12, 5f))
				.setPosition(this.getX() + (this.getWidth() / 2.0f),
                        this.getY() + (this.getHeight() / 2.0f))
				.burst(100);

        answerChanged = false;
		gridListener.refreshAnswerPanel();

        ClueListBuilder list = puzzle.getClueListBuilder();

		// Mark the quest as answered.
        ClueItem item = list.findQuest(currentClue);
        if (item != null) {

            // The markMatch result decides whether the quest is reselected and the title
            // refreshed.
            boolean matched = item.markMatch(currentClue);
            // A quest becomes numbered on its first solved word. That word shows an unlock toast
            // and may prompt for a rating, but skips the ad check.
            boolean firstTime = (item.isNumbered() == false);
            if (firstTime) {

            	item.setNumbered(true);
				list.select(item, currentClue);
                activity.updateTitleBar();
                showQuestToast(item.getAnswer() + " quest is unlocked");
                maybeShowRatingPrompt();
                return;
            }

            if (matched == true) {
				list.select(item, currentClue);
				activity.updateTitleBar();
			}

            // When the solved word's quest is complete, the solved-quest counter is incremented and
            // the achievement shown. Ads are skipped.
            if (list.getProgress(item).isComplete())
            {
                // A completed quest unlocks its achievement and increments questsSolvedCount in
                // the same preferences file the rating prompt reads; apply and commit both write
                // it. This path also skips the interstitial.
                unlockAchievement(((CrosswordActivity) getContext()).analytics, item);

                SharedPreferences prefs = getContext().getSharedPreferences("apprater", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                int count = prefs.getInt("questsSolvedCount", 0);
                editor.putInt("questsSolvedCount", ++count);
                editor.apply();
                editor.commit();
                maybeShowRatingPrompt();
                return;
            }
        }
        // Only words with no quest, or whose quest is neither first unlocked nor completed by
        // them, can trigger an interstitial.
        maybeShowInterstitial();
        maybeShowRatingPrompt();
	}

}

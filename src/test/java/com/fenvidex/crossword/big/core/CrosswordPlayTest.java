/*
 * Plays puzzle 1, a 5 by 5 grid, and a few others through the real crossword screen under
 * Robolectric, with native graphics on a fixed 360 by 800 dp xxhdpi screen. The static helpers
 * turn test intent into input: type presses on-screen keys by label, tap and press turn a cell
 * into pixels from the view's own layout fields, and touch and pinch build multi-pointer events.
 * Results are read back from the puzzle's grid text, the clue bar, the latest dialog and started
 * intents. Because the main looper is paused, each helper idles it before anything is read, and
 * newProcess between leave and reopen plays the part of an app restart.
 */
package com.fenvidex.crossword.big.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvidex.crossword.big.StartTest;
import com.google.android.material.navigation.NavigationView;

import app.crossword.ui.ColorIds;
import app.crossword.ui.Links;
import app.crossword.ui.PuzzleCache;
import app.crossword.ui.PuzzleDatabase;
import app.crossword.ui.ResourceIds;
import app.crossword.ui.StringIds;
import game.ViewIds;
import nl.dionsegijn.konfetti.KonfettiView;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowZoomButtonsController;
import org.robolectric.util.ReflectionHelpers;

/** Playing a crossword (puzzle 1: 1a SMALL, 4a FAKED, 5a RIDGE, 1d SAFER, 2d ASKED, 3d LODGE). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xxhdpi")
public class CrosswordPlayTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from the state newProcess sets up, the same reset used below between
        // leaving and reopening a puzzle.
        PuzzleListTest.newProcess();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the on-screen keys with these labels ('<' is delete), as KeyboardView reports them. */
    static void type(CrosswordActivity activity, String labels) {
        SmallKeyboard keyboard = activity.findViewById(ResourceIds.smallKeyboard);
        // Every key whose label starts with the wanted character is pressed with its first code,
        // so two keys sharing a first character would both be pressed.
        for (char label : labels.toCharArray()) {
            for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
                // '<' is matched against the ⌫ label; keys without a label are skipped.
                if (key.label != null && key.label.charAt(0) == (label == '<' ? '⌫' : label)) {
                    keyboard.onKey(key.codes[0], key.codes);
                }
            }
            // Idling after each character lets one letter's effects, such as the cursor moving on,
            // land before the next is typed.
            idle();
        }
    }

    /** Draws the board once, as the screen's next frame does. */
    static Bitmap frame() {
        CrosswordView view = CrosswordActivity.crosswordView;
        // The bitmap takes the view's current size, so the view must already be laid out; idling
        // afterwards runs anything the draw posted.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        idle();
        return bitmap;
    }

    /** Taps the middle of a cell where the grid is drawn now. */
    static void tap(int col, int row) {
        press(col, row, 50);
    }

    /** Puts a finger on the middle of a cell where the grid is drawn now and lifts it after millis. */
    static void press(int col, int row, long millis) {
        CrosswordView view = CrosswordActivity.crosswordView;
        // Drawing first makes the position follow the board as it is drawn now, after any zoom or
        // scroll.
        frame();
        double cell = ReflectionHelpers.getField(view, "cellSize");
        // The cell centre is offset plus scroll plus (index + 0.5) cells: with an offset of 40, no
        // scroll and 100-pixel cells, column 2 is at x = 290.
        float x = (int) ReflectionHelpers.getField(view, "boardOffsetX") + (int) ReflectionHelpers.getField(view, "scrollX")
                + (float) ((col + 0.5) * cell);
        float y = (int) ReflectionHelpers.getField(view, "boardOffsetY") + (int) ReflectionHelpers.getField(view, "scrollY")
                + (float) ((row + 0.5) * cell);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for millis of fake time lets a long press register, which the 1000 ms press
        // below relies on, while tap's 50 ms counts as a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + millis, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static String clueBar(CrosswordActivity activity) {
        return ((TextView) activity.findViewById(ResourceIds.clueText)).getText().toString();
    }

    static AlertDialog latestDialog() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String row(int row) {
        // Grid text lists the 25 cells row by row, with '.' for both empty and black cells as the
        // reset test shows, so row 2 is characters 10 to 14.
        return CrosswordActivity.puzzle.getGridText().substring(row * 5, row * 5 + 5);
    }

    private static String savedRowZero() throws InterruptedException {
        String answer = "";
        // The save is awaited with real sleeps: up to 40 tries 50 ms apart, about 2 s, until row
        // zero reads SMALL; if that never happens, the last value read, possibly empty, is
        // returned.
        for (int i = 0; i < 40 && !answer.startsWith("SMALL"); i++) {
            Thread.sleep(50);
            PuzzleDatabase db = new PuzzleDatabase(RuntimeEnvironment.getApplication());
            try (Cursor saved = db.query(PuzzleDatabase.tableName, null, new String[]{}, null, 0)) {
                while (saved.moveToNext()) {
                    // Keeps the second column of the record whose third column is 0.
                    if (saved.getInt(2) == 0) answer = saved.getString(1);
                }
            }
            db.close();
        }
        return answer;
    }

    @Test
    public void typingAWordOnTheKeyboardFillsAndSolvesIt() throws Exception {
        CrosswordActivity activity = StartTest.openPuzzle(0);
        assertEquals("1a: Little, not large (5)", clueBar(activity));
        type(activity, "SMALL");
        assertEquals("SMALL", row(0));
        // The solved word hides the keyboard, shows the complete panel and starts the confetti.
        assertEquals(View.GONE, activity.findViewById(ResourceIds.smallKeyboard).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(ResourceIds.completePanel).getVisibility());
        assertFalse(((KonfettiView) activity.findViewById(ViewIds.konfettiView)).getActiveSystems().isEmpty());
        assertTrue(savedRowZero().startsWith("SMALL"));
    }

    @Test
    public void hardwareKeysWriteAndDeleteClearsBackToTheWordStart() throws Exception {
        CrosswordActivity activity = StartTest.openPuzzle(0);
        // Key events go through the activity, not the on-screen keyboard; after two letters the
        // cursor sits at column 2.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_M));
        idle();
        assertEquals("SM...", row(0));
        assertEquals(2, CrosswordActivity.puzzle.selectedX);
        // Two deletes take off the M and two more the S, leaving the cursor at the word's start.
        type(activity, "<<");
        assertEquals("S....", row(0));
        type(activity, "<<");
        assertEquals(".....", row(0));
        assertEquals(0, CrosswordActivity.puzzle.selectedX);
    }

    @Test
    public void aSecondTapOnACrossingTurnsTheWordAndAPauseKeepsIt() throws Exception {
        CrosswordActivity activity = StartTest.openPuzzle(0);
        // Cell (2, 2) is the K where 4a FAKED crosses 2d ASKED; the first tap keeps the across
        // direction and the second turns it.
        tap(2, 2);
        assertEquals("4a: Pretended, like a forged signature (5)", clueBar(activity));
        tap(2, 2);
        assertEquals("2d: Put a question (5)", clueBar(activity));
        // The chosen word and cell must survive leaving the screen and a new process.
        PuzzleListTest.leave(activity);
        PuzzleListTest.newProcess();
        activity = StartTest.openPuzzle(0);
        assertEquals("2d: Put a question (5)", clueBar(activity));
        assertEquals(2, CrosswordActivity.puzzle.selectedX);
        assertEquals(2, CrosswordActivity.puzzle.selectedY);
    }

    @Test
    public void nextAndPreviousWordStepThroughTheClues() throws Exception {
        CrosswordActivity activity = StartTest.openPuzzle(0);
        // The order is by number with across before down: 1a, then 1d, then 2d.
        activity.findViewById(ResourceIds.nextWordButton).performClick();
        assertEquals("1d: Less risky (5)", clueBar(activity));
        activity.findViewById(ResourceIds.nextWordButton).performClick();
        assertEquals("2d: Put a question (5)", clueBar(activity));
        activity.findViewById(ResourceIds.previousWordButton).performClick();
        assertEquals("1d: Less risky (5)", clueBar(activity));
    }

    private static void jumpTo(CrosswordActivity activity, String number) {
        NavigationView nav = activity.findViewById(ResourceIds.navView);
        // Opens the jump dialog from the navigation menu; the number is typed into its field and
        // confirmed.
        nav.getMenu().performIdentifierAction(ResourceIds.navJumpToClue, 0);
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(ResourceIds.clueNumberInput)).setText(number);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void jumpToClueMovesToAKnownNumberOnly() throws Exception {
        CrosswordActivity activity = StartTest.openPuzzle(0);
        jumpTo(activity, "5");
        assertEquals("5a: Long narrow hilltop (5)", clueBar(activity));
        assertEquals(4, CrosswordActivity.puzzle.selectedY);
        // A blank and a number with no clue both leave the selection on 5a, in row 4.
        jumpTo(activity, " ");
        jumpTo(activity, "9");
        assertEquals("5a: Long narrow hilltop (5)", clueBar(activity));
        assertEquals(4, CrosswordActivity.puzzle.selectedY);
    }

    @Test
    public void aLinkedClueNumberGoesThereAndTheReturnButtonComesBack() throws Exception {
        CrosswordActivity activity = StartTest.openPuzzle(2);
        jumpTo(activity, "7");
        TextView bar = activity.findViewById(ResourceIds.clueText);
        assertEquals("7a: Ciphers; a 1 may be made of them (5)", bar.getText().toString());
        // The 1 in the clue text is the only clickable span; clicking it asks before going to 1a.
        ClickableSpan[] links = ((Spanned) bar.getText()).getSpans(0, bar.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(bar);
        AlertDialog linked = latestDialog();
        assertEquals("Go to 1", linked.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        linked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(clueBar(activity).startsWith("1a: Small sign of thanks"));
        // After a link is followed, a return button names the clue that was left; pressing it goes
        // back and hides the button.
        TextView back = activity.findViewById(ResourceIds.returnButton);
        assertEquals("Back to 7", back.getText().toString());
        back.performClick();
        idle();
        assertEquals("7a: Ciphers; a 1 may be made of them (5)", clueBar(activity));
        assertEquals(View.GONE, back.getVisibility());
    }

    private static void puzzleAction(int item, boolean confirm) {
        // A long click opens the puzzle menu as a list dialog; going by their effects below, items
        // 0 to 3 fill a cell, fill the word, reset and reveal, and the last two ask for
        // confirmation first.
        CrosswordActivity.crosswordView.performLongClick();
        shadowOf(latestDialog().getListView()).performItemClick(item);
        if (confirm) {
            latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle();
    }

    @Test
    public void puzzleActionsFillAndResetAndRevealAfterConfirming() throws Exception {
        StartTest.openPuzzle(0);
        puzzleAction(0, false);
        assertEquals("S....", row(0));
        puzzleAction(1, false);
        assertEquals("SMALL", row(0));
        puzzleAction(2, true);
        // After a reset every cell reads '.', block cells included.
        assertEquals(".........................", CrosswordActivity.puzzle.getGridText());
        puzzleAction(3, true);
        // Reveal writes every answer: rows SMALL, A.S.O, FAKED, E.E.G and RIDGE.
        assertEquals("SMALLA.S.OFAKEDE.E.GRIDGE", CrosswordActivity.puzzle.getGridText());
    }

    @Test
    public void aFingerHeldOnACellOpensThePuzzleMenuWhoseFillCellFillsIt() throws Exception {
        StartTest.openPuzzle(0);
        // A finger held for 1000 ms opens the same menu that a long click does.
        press(0, 0, 1000);
        shadowOf(latestDialog().getListView()).performItemClick(0);
        idle();
        assertEquals("S....", row(0));
    }

    @Test
    public void solvingThePuzzleStopsTheTimerAndClaimsTheCertificateByEmail() throws Exception {
        CrosswordActivity activity = StartTest.openPuzzle(0);
        CrosswordPuzzle puzzle = CrosswordActivity.puzzle;
        for (CrosswordClue clue : puzzle.allClues) {
            puzzle.fillWord(clue.isAcross(), clue.row, clue.column);
        }
        puzzle.setCell('.', 4, 1);
        tap(1, 4);
        type(activity, "I");
        // mStarted is the timer's running flag, read by reflection; it is false once the puzzle is
        // solved.
        assertFalse((boolean) ReflectionHelpers.getField(activity.findViewById(ResourceIds.timer), "mStarted"));
        // The certificate dialog comes after a delay, covered here by 8 s of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        AlertDialog certificate = latestDialog();
        assertEquals("Claim certificate", certificate.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        certificate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Certificate for puzzle 1 (gm)", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** Sends a touch event with one pointer per x, y pair (the pointer index goes in the action). */
    private static void touch(int action, float... xy) {
        // Pointers get ids 0 to n - 1 in the order of the pairs; an odd last value is dropped.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The event is sent straight to the board view, so the coordinates are relative to it.
        CrosswordActivity.crosswordView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        idle();
    }

    private static void pinch(float from, float to) {
        // Two fingers on y = 600, placed evenly about x = 540, move from 2 * from apart to 2 * to
        // apart, and the second finger goes down and lifts as pointer index 1; pinch(100, 200)
        // takes the span from 200 to 400 pixels.
        touch(MotionEvent.ACTION_DOWN, 540 - from, 600);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 540 - from, 600, 540 + from, 600);
        touch(MotionEvent.ACTION_MOVE, 540 - to, 600, 540 + to, 600);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 540 - to, 600, 540 + to, 600);
        touch(MotionEvent.ACTION_UP, 540 - to, 600);
    }

    @Test
    public void pinchZoomsPanMovesAndTheMiniMapMarksTheVisiblePart() throws Exception {
        CrosswordActivity activity = StartTest.openPuzzle(0);
        CrosswordView view = CrosswordActivity.crosswordView;
        MiniMap map = activity.findViewById(ResourceIds.miniMap);
        frame();
        pinch(100, 200);
        // A span that goes from 200 to 400 pixels doubles the scale.
        assertEquals(2.0, view.viewState.scale, 0.01);
        assertEquals(View.VISIBLE, map.getVisibility());
        // A one-finger drag pans the board; the scroll values checked are those left by both the
        // pinch and this drag.
        touch(MotionEvent.ACTION_DOWN, 540, 600);
        touch(MotionEvent.ACTION_MOVE, 90, 300);
        touch(MotionEvent.ACTION_UP, 90, 300);
        assertEquals(-990, (int) ReflectionHelpers.getField(view, "scrollX"));
        assertEquals(-900, (int) ReflectionHelpers.getField(view, "scrollY"));
        assertEquals("one-finger drag is no tap", "1a: Little, not large (5)", clueBar(activity));
        frame();
        Bitmap mini = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(mini));
        int highlight = activity.getColor(ColorIds.highlight);
        int w = map.getWidth();
        // The width is used for both axes, treating the map as square with five equal columns:
        // with w = 200 the first sample is at (82, 120), 2 pixels inside column 2's left edge, and
        // the second is at (120, 82).
        assertEquals("frame at column 2, the first one shown", highlight, mini.getPixel(w * 2 / 5 + 2, w * 2 / 5 + w / 5));
        assertEquals("frame at row 2", highlight, mini.getPixel(w * 2 / 5 + w / 5, w * 2 / 5 + 2));
        // Shrinking the span from 400 to 100 would quarter the scale, but it stops at 1.0 and the
        // mini-map hides.
        pinch(200, 50);
        assertEquals(1.0, view.viewState.scale, 0);
        assertEquals(View.GONE, map.getVisibility());
    }

    @Test
    public void afterZoomingBackOutTheCellUnderTheHiddenMiniMapCanBeTapped() throws Exception {
        StartTest.openPuzzle(0);
        frame();
        // Zooming in and fully back out hides the mini-map; the later tap at (0, 0), under where
        // the map showed, must reach the grid.
        pinch(100, 200);
        pinch(200, 50);
        tap(2, 2);
        tap(0, 0);
        assertEquals(0, CrosswordActivity.puzzle.cursorRow);
        assertEquals(0, CrosswordActivity.puzzle.cursorColumn);
    }

    @Test
    public void theDraggedMiniMapStopsAtEachEdgeOfTheGrid() throws Exception {
        CrosswordActivity activity = StartTest.openPuzzle(0);
        CrosswordView view = CrosswordActivity.crosswordView;
        MiniMap map = activity.findViewById(ResourceIds.miniMap);
        frame();
        pinch(100, 200);
        int[] grid = new int[2];
        view.getLocationOnScreen(grid);
        // Drags of 5000 and -15000 pixels go far past each side, so the map must stop first at the
        // bottom-right corner of the board and then at the top-left.
        for (int to : new int[]{5000, -15000}) {
            Rect from = map.getBoundsInScreen();
            // The map's centre on screen is made relative to the board, where touch sends its
            // events.
            float x = from.centerX() - grid[0], y = from.centerY() - grid[1];
            touch(MotionEvent.ACTION_DOWN, x, y);
            touch(MotionEvent.ACTION_MOVE, x + to, y + to);
            touch(MotionEvent.ACTION_UP, x + to, y + to);
            assertEquals(to > 0 ? view.getWidth() - map.getWidth() : 0, map.getX(), 0);
            assertEquals(to > 0 ? view.getHeight() - map.getHeight() : 0, map.getY(), 0);
        }
    }

    @Test
    public void aZoomedTapBesideASidePanelSelectsTheTappedCell() throws Exception {
        CrosswordActivity activity = StartTest.openPuzzle(0);
        CrosswordView view = CrosswordActivity.crosswordView;
        ((View) view.getParent()).setPadding(300, 0, 0, 0);
        StartTest.layOut(activity);
        frame();
        pinch(100, 200);
        frame();
        double cell = ReflectionHelpers.getField(view, "cellSize");
        int scrollX = ReflectionHelpers.getField(view, "scrollX");
        // The truncated -scrollX / cell is the column cut by the left edge, and one more is a
        // column fully in view: scrollX = -250 with 200-pixel cells gives col 2.
        int col = (int) (-scrollX / cell) + 1;
        tap(col, 2);
        // The assertions pair cursorRow with the tapped column and cursorColumn with the tapped
        // row.
        assertEquals(col, CrosswordActivity.puzzle.cursorRow);
        assertEquals(2, CrosswordActivity.puzzle.cursorColumn);
    }

    @Test
    public void clickingTheGridHidesTheBarsAndClickingAgainShowsThem() throws Exception {
        CrosswordActivity activity = StartTest.openPuzzle(0);
        CrosswordActivity.crosswordView.performClick();
        // 300 ms of fake time lets the bars finish hiding, and later showing, before they are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue((CrosswordActivity.crosswordView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        CrosswordActivity.crosswordView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(ResourceIds.bottomPanel).getVisibility());
    }

    @Test
    public void aClueEqualsTheSameNumberAndDirectionOnlyAndMeetsItInAHashSet() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Two separately loaded copies of puzzle 0, the second after a new process, give distinct
        // clue objects for the same clue.
        CrosswordPuzzle puzzle = PuzzleCache.getPuzzles(context, 0).get(0);
        puzzle.ensureLoaded(context);
        PuzzleListTest.newProcess();
        CrosswordPuzzle again = PuzzleCache.getPuzzles(context, 0).get(0);
        again.ensureLoaded(context);
        CrosswordClue oneAcross = puzzle.findClueByKey("1", "ACROSS");
        // Equal clues must also hash alike, or the set lookup would miss; a clue in a different
        // direction, or null, is unequal.
        assertTrue(new HashSet<>(List.of(oneAcross)).contains(again.findClueByKey("1", "ACROSS")));
        assertFalse(oneAcross.equals(again.findClueByKey("1", "DOWN")));
        assertFalse(oneAcross.equals(null));
    }

    @Test
    public void theSpaceKeyHidesAndShowsTheHintPanel() throws Exception {
        CrosswordActivity activity = StartTest.openPuzzle(0);
        SmallKeyboard keyboard = activity.findViewById(ResourceIds.smallKeyboard);
        View panel = activity.findViewById(ResourceIds.keyboardPanel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Code 32, the space key, toggles the hint panel without writing into the grid.
        keyboard.onKey(32, new int[]{32});
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(".....", row(0));
        keyboard.onKey(32, new int[]{32});
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void theWelcomeShowsOnFirstRunOnceTheBoardSettlesUntilItsOkIsPressed() throws Exception {
        CrosswordActivity activity = StartTest.openPuzzle(0);
        // The welcome waits for the board's first frame; pressing OK dismisses it for good.
        frame();
        AlertDialog welcome = latestDialog();
        assertTrue(welcome.isShowing());
        TextView title = (TextView) ((ViewGroup) welcome.findViewById(androidx.appcompat.R.id.topPanel)).getChildAt(0);
        assertEquals(activity.getString(StringIds.welcomeMessage), title.getText().toString());
        welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        tap(2, 2);
        frame();
        // A later tap and frame must open no new dialog, so the latest dialog is still the
        // welcome.
        assertEquals(welcome, latestDialog());
        PuzzleListTest.leave(activity);
        PuzzleListTest.newProcess();
        BaseActivity.welcomePopupShown = false; // a new process: only the saved setting tells
        StartTest.openPuzzle(0);
        frame();
        // After a restart the saved setting alone keeps the welcome from showing again.
        assertEquals(welcome, latestDialog());
    }

    @Test
    public void theTimerRunsWhilePlayingAndGoesOnFromTheSavedTime() throws Exception {
        CrosswordActivity activity = StartTest.openPuzzle(0);
        TextView timer = activity.findViewById(ResourceIds.timer);
        // 65 s of fake looper time advance the visible timer to 01:05.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        assertEquals("01:05", timer.getText().toString());
        Thread.sleep(1100); // the played time is kept by the wall clock, which idling leaves alone
        PuzzleListTest.leave(activity);
        PuzzleListTest.newProcess();
        activity = StartTest.openPuzzle(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Saved time follows the wall clock, so the 65 fake seconds were not kept and the real 1.1
        // s sleep gave one saved second; 10 more fake seconds make 00:11.
        assertEquals("00:11", ((TextView) activity.findViewById(ResourceIds.timer)).getText().toString());
    }

    /**
     * A returning player has solved puzzle 2 (34 clues) but for 1a and the downs 1, 2 and 3 crossing it;
     * 1a typed on the keyboard makes 31 solved clues (the prompt wants over 30). Returns the screen.
     */
    private static CrosswordActivity solve31stClue() throws Exception {
        // Clue numbers must parse as integers; every clue above 3 is filled, leaving 30 of 34
        // solved, and the saved copy is what the screen loads.
        Context context = RuntimeEnvironment.getApplication();
        CrosswordPuzzle saved = PuzzleCache.getPuzzles(context, 0).get(1);
        saved.ensureLoaded(context);
        for (CrosswordClue clue : saved.allClues) {
            if (Integer.parseInt(clue.number) > 3) saved.fillWord(clue.isAcross(), clue.row, clue.column);
        }
        PuzzleDatabase database = new PuzzleDatabase(context);
        // Saving into the database lets the next opening load this filled grid as a returning
        // player's progress.
        database.savePuzzle(context, saved);
        database.close();
        CrosswordActivity activity = StartTest.openPuzzle(1);
        type(activity, "SPELL");
        assertEquals(31, CrosswordActivity.puzzle.countSolvedClues());
        return activity;
    }

    private static AlertDialog ratingPrompt() {
        AlertDialog prompt = latestDialog();
        assertEquals("Are you enjoying Big Crossword?", ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        return prompt;
    }

    @Test
    public void moreThanThirtySolvedCluesAskForARatingThatOpensTheStore() throws Exception {
        CrosswordActivity activity = solve31stClue();
        // A yes leads to a second question, and a yes there opens the store and records the visit
        // under "apprater".
        ratingPrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog rate = latestDialog();
        assertEquals("Would you like to rate the app?", ((TextView) rate.findViewById(android.R.id.message)).getText().toString());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(activity.getSharedPreferences("apprater", 0).getBoolean("ratingVisited", false));
    }

    @Test
    public void theRateDialogOpensTheStoreAfterTheFeedbackOrRateMenu() throws Exception {
        CrosswordActivity activity = StartTest.openPuzzle(0);
        activity.showFeedbackOrRateMenu();
        latestDialog().dismiss();
        // The store link is off in tests; it is turned on here and turned off again in finally so
        // that later tests keep it off.
        Links.storeDisabled = false; // as in a store build
        try {
            activity.showDialog(50);
            latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(Links.bigCrosswordUri, shadowOf(activity).getNextStartedActivity().getData());
        } finally {
            Links.storeDisabled = true;
        }
    }

    @Test
    public void aNoToThePromptOffersFeedbackByEmail() throws Exception {
        CrosswordActivity activity = solve31stClue();
        // A no on the prompt turns to feedback, and a yes there sends an email through a chooser
        // and records it under "apprater".
        ratingPrompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AlertDialog feedback = latestDialog();
        assertEquals("Would you tell us what we could do better?", ((TextView) feedback.findViewById(android.R.id.message)).getText().toString());
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser carries the email intent as its EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertTrue(activity.getSharedPreferences("apprater", 0).getBoolean("fedBackToUs", false));
    }

    @Test
    public void withoutMultitouchTheZoomButtonsZoomInAndBackOut() throws Exception {
        // With multitouch reported absent, the board offers zoom buttons in place of pinching.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("android.hardware.touchscreen.multitouch", false);
        CrosswordActivity activity = StartTest.openPuzzle(0);
        // Robolectric's controller is hollow (it never shows its window): its shadow presses the buttons.
        ShadowZoomButtonsController zoom = Shadow.extract(CrosswordActivity.crosswordView.zoomControls);
        zoom.simulateZoomInButtonClick();
        // One zoom-in click gives a scale of 1.5 and one zoom-out click returns it to 1.0, and the
        // mini-map shows only while zoomed.
        assertEquals(1.5, CrosswordActivity.crosswordView.viewState.scale, 0);
        assertEquals(View.VISIBLE, activity.findViewById(ResourceIds.miniMap).getVisibility());
        zoom.simulateZoomOutButtonClick();
        assertEquals(1.0, CrosswordActivity.crosswordView.viewState.scale, 0);
        assertEquals(View.GONE, activity.findViewById(ResourceIds.miniMap).getVisibility());
    }
}

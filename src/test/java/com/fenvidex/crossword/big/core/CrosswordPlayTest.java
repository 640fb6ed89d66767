package com.fenvidex.crossword.big.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvidex.crossword.big.StartTest;
import com.google.android.material.navigation.NavigationView;

import app.crossword.ui.PuzzleDatabase;
import app.crossword.ui.ResourceIds;
import game.ViewIds;
import nl.dionsegijn.konfetti.KonfettiView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Issue 4: playing a crossword (puzzle 1: 1a SMALL, 4a FAKED, 5a RIDGE, 1d SAFER, 2d ASKED, 3d LODGE). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xxhdpi")
public class CrosswordPlayTest {

    @Before
    public void setUp() throws Exception {
        PuzzleListTest.newProcess();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the on-screen keys with these labels ('<' is delete), as KeyboardView reports them. */
    static void type(CrosswordActivity activity, String labels) {
        SmallKeyboard keyboard = activity.findViewById(ResourceIds.smallKeyboard);
        for (char label : labels.toCharArray()) {
            for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
                if (key.label != null && key.label.charAt(0) == (label == '<' ? '⌫' : label)) {
                    keyboard.onKey(key.codes[0], key.codes);
                }
            }
            idle();
        }
    }

    /** Taps the middle of a cell where the grid is drawn now. */
    static void tap(int col, int row) {
        CrosswordView view = CrosswordActivity.crosswordView;
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        double cell = ReflectionHelpers.getField(view, "cellSize");
        float x = (int) ReflectionHelpers.getField(view, "boardOffsetX") + (int) ReflectionHelpers.getField(view, "scrollX")
                + (float) ((col + 0.5) * cell);
        float y = (int) ReflectionHelpers.getField(view, "boardOffsetY") + (int) ReflectionHelpers.getField(view, "scrollY")
                + (float) ((row + 0.5) * cell);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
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
        return CrosswordActivity.puzzle.getGridText().substring(row * 5, row * 5 + 5);
    }

    private static String savedRowZero() throws InterruptedException {
        String answer = "";
        for (int i = 0; i < 40 && !answer.startsWith("SMALL"); i++) {
            Thread.sleep(50);
            PuzzleDatabase db = new PuzzleDatabase(RuntimeEnvironment.getApplication());
            try (Cursor saved = db.query(PuzzleDatabase.tableName, null, new String[]{}, null, 0)) {
                while (saved.moveToNext()) {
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
        assertEquals(View.GONE, activity.findViewById(ResourceIds.smallKeyboard).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(ResourceIds.completePanel).getVisibility());
        assertFalse(((KonfettiView) activity.findViewById(ViewIds.konfettiView)).getActiveSystems().isEmpty());
        assertTrue(savedRowZero().startsWith("SMALL"));
    }

    @Test
    public void hardwareKeysWriteAndDeleteClearsBackToTheWordStart() throws Exception {
        CrosswordActivity activity = StartTest.openPuzzle(0);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_M));
        idle();
        assertEquals("SM...", row(0));
        assertEquals(2, CrosswordActivity.puzzle.selectedX);
        type(activity, "<<");
        assertEquals("S....", row(0));
        type(activity, "<<");
        assertEquals(".....", row(0));
        assertEquals(0, CrosswordActivity.puzzle.selectedX);
    }

    @Test
    public void aSecondTapOnACrossingTurnsTheWordAndAPauseKeepsIt() throws Exception {
        CrosswordActivity activity = StartTest.openPuzzle(0);
        tap(2, 2);
        assertEquals("4a: Pretended, like a forged signature (5)", clueBar(activity));
        tap(2, 2);
        assertEquals("2d: Put a question (5)", clueBar(activity));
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
        activity.findViewById(ResourceIds.nextWordButton).performClick();
        assertEquals("1d: Less risky (5)", clueBar(activity));
        activity.findViewById(ResourceIds.nextWordButton).performClick();
        assertEquals("2d: Put a question (5)", clueBar(activity));
        activity.findViewById(ResourceIds.previousWordButton).performClick();
        assertEquals("1d: Less risky (5)", clueBar(activity));
    }

    private static void jumpTo(CrosswordActivity activity, String number) {
        NavigationView nav = activity.findViewById(ResourceIds.navView);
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
        ClickableSpan[] links = ((Spanned) bar.getText()).getSpans(0, bar.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(bar);
        AlertDialog linked = latestDialog();
        assertEquals("Go to 1", linked.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        linked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(clueBar(activity).startsWith("1a: Small sign of thanks"));
        TextView back = activity.findViewById(ResourceIds.returnButton);
        assertEquals("Back to 7", back.getText().toString());
        back.performClick();
        idle();
        assertEquals("7a: Ciphers; a 1 may be made of them (5)", clueBar(activity));
        assertEquals(View.GONE, back.getVisibility());
    }

    private static void puzzleAction(int item, boolean confirm) {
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
        assertEquals(".........................", CrosswordActivity.puzzle.getGridText());
        puzzleAction(3, true);
        assertEquals("SMALLA.S.OFAKEDE.E.GRIDGE", CrosswordActivity.puzzle.getGridText());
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
        assertFalse((boolean) ReflectionHelpers.getField(activity.findViewById(ResourceIds.timer), "mStarted"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        AlertDialog certificate = latestDialog();
        assertEquals("Claim certificate", certificate.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        certificate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Certificate for puzzle 1 (gm)", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}

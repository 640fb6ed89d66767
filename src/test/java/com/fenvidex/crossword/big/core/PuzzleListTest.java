/*
 * Checks the puzzle list rows (name, solved count, timer, medal, ribbon) and that progress saved
 * to the database survives a simulated new process while puzzles cached in memory do not.
 * newProcess empties PuzzleCache's static maps by reflection, so the next read loads again from
 * saved data. leave pauses a screen so it saves its progress. The class runs with native graphics
 * and a fixed phone-sized screen so that row layout is predictable.
 */
package com.fenvidex.crossword.big.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.fenvidex.crossword.big.StartTest;
import com.google.android.material.navigation.NavigationView;

import app.crossword.ui.DrawableIds;
import app.crossword.ui.PuzzleCache;
import app.crossword.ui.PuzzleDatabase;
import app.crossword.ui.ResourceIds;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The puzzle list rows and the progress saved behind them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xxhdpi")
public class PuzzleListTest {

    /** A new process: the puzzles cached in memory are gone, what was saved stays. */
    static void newProcess() throws Exception {
        // Both maps are static, so clearing them by reflection is what makes the next start reload
        // everything.
        for (String name : new String[]{"puzzleCache", "puzzleNames"}) {
            Field field = PuzzleCache.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(null)).clear();
        }
        // Also reports multitouch as a device feature, as on a phone, every time a start is
        // simulated.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("android.hardware.touchscreen.multitouch", true);
    }

    static void leave(Activity activity) {
        // callActivityOnPause drives onPause as the system would, then idles so work posted from
        // it runs.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A child index matches the row position only while every row is on screen. Here all 3 rows
     * fit on the 800dp screen.
     */
    static String status(PuzzleListActivity list, int row) {
        ListView rows = list.findViewById(ResourceIds.puzzleList);
        return ((TextView) rows.getChildAt(row).findViewById(ResourceIds.puzzleStatus)).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        newProcess();
    }

    @Test
    public void aFreshInstallListsEachPuzzleUnplayed() throws Exception {
        PuzzleListActivity list = StartTest.launch();
        ListView rows = list.findViewById(ResourceIds.puzzleList);
        assertEquals(3, rows.getChildCount());
        // totals (word counts) and medals are parallel to the three rows.
        String[] totals = {"6", "34", "8"};
        int[] medals = {DrawableIds.goldMedal, DrawableIds.goldMedal, DrawableIds.silverMedal};
        for (int i = 0; i < 3; i++) {
            View row = rows.getChildAt(i);
            assertEquals(PuzzleCache.defaultPuzzleNames(list, 0).get(i),
                    ((TextView) row.findViewById(ResourceIds.puzzleName)).getText().toString());
            // An unplayed row shows two decimals, "(0.00%)", while a played row shows a whole
            // number such as "(16%)", as the tests below expect.
            assertEquals(" 0 / " + totals[i] + " solved (0.00%)", status(list, i));
            assertEquals("00:00", ((Chronometer) row.findViewById(ResourceIds.puzzleTimer)).getText().toString());
            ImageView medal = row.findViewById(ResourceIds.puzzleMedal);
            assertEquals(medals[i], shadowOf(medal.getDrawable()).getCreatedFromResId());
        }
        // On a fresh install the first row shows no ribbon.
        assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(ResourceIds.puzzleRibbon).getVisibility());
    }

    /** Types 1a (SMALL) into puzzle 1 through the on-screen keyboard and leaves the puzzle. */
    static void solveFirstWordAndLeave() throws Exception {
        CrosswordActivity crossword = StartTest.openPuzzle(0);
        CrosswordPlayTest.type(crossword, "SMALL");
        leave(crossword);
    }

    @Test
    public void savedAnswersAreThereAfterANewStart() throws Exception {
        solveFirstWordAndLeave();
        newProcess();
        PuzzleListActivity list = StartTest.launch();
        // 1 of 6 words is 16.67 percent, shown as 16%. Puzzle 2 stays unplayed.
        assertEquals(" 1 / 6 solved (16%)", status(list, 0));
        assertEquals(" 0 / 34 solved (0.00%)", status(list, 1));
        StartTest.openPuzzle(0);
        assertTrue(CrosswordActivity.puzzle.getGridText().startsWith("SMALL"));
        // After reloading from the database, the first puzzle must start with the saved SMALL and
        // have playState 3.
        assertEquals(3, CrosswordActivity.puzzle.playState);
    }

    @Test
    public void aReusedRowShowsItsOwnRibbon() throws Exception {
        PuzzleListActivity list = StartTest.launch();
        ListView rows = list.findViewById(ResourceIds.puzzleList);
        // Builds a row for position 0 and hands it back as convertView for position 2. The reused
        // row must then show position 2's silver ribbon, not row 0's hidden one.
        View reused = rows.getAdapter().getView(2, rows.getAdapter().getView(0, null, rows), rows);
        ImageView ribbon = reused.findViewById(ResourceIds.puzzleRibbon);
        assertEquals(View.VISIBLE, ribbon.getVisibility());
        assertEquals(DrawableIds.silverRibbon, shadowOf(ribbon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aSavedGridOfBlankCellsIsNotSolved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CrosswordPuzzle puzzle = PuzzleCache.getPuzzles(context, 0).get(0);
        ContentValues blank = new ContentValues();
        blank.put("puzzleId", puzzle.puzzleId);
        // Replaces every character that is not '.' with a space. The grid keeps its shape, but no
        // letter cell holds a letter.
        blank.put("answer", puzzle.solutionText.replaceAll("[^.]", " "));
        // List.of is immutable, so the row goes into a mutable ArrayList before it is passed on.
        new PuzzleDatabase(context).saveAnswers(context, new ArrayList<>(List.of(blank)), 0);
        newProcess();
        List<CrosswordPuzzle> puzzles = PuzzleCache.getPuzzles(context, 0);
        // Puzzle 2 is never touched, so its playState is the unplayed reference the blank grid
        // must match.
        assertEquals("as unplayed as puzzle 2", puzzles.get(1).playState, puzzles.get(0).playState);
    }

    @Test
    public void restoringTheBundledPuzzlesClearsProgress() throws Exception {
        solveFirstWordAndLeave();
        PuzzleListActivity list = StartTest.launch();
        assertEquals(" 1 / 6 solved (16%)", status(list, 0));
        NavigationView nav = list.findViewById(ResourceIds.navView);
        // The error-report item opens a confirmation, and its positive button restores the bundled
        // puzzles.
        nav.getMenu().performIdentifierAction(ResourceIds.menuErrorReport, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the first row no longer shows one solved word. It tries up to 60 rounds of
        // 50 ms, about 3 seconds, and idles the main looper each round so posted updates reach the
        // list.
        for (int i = 0; i < 60 && status(list, 0).contains(" 1 /"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(" 0 / 6 solved (0.00%)", status(list, 0));
        newProcess();
        StartTest.openPuzzle(0);
        // After the restore and a new process, the grid text must be 25 '.' characters with no
        // letters left.
        assertEquals(".........................", CrosswordActivity.puzzle.getGridText());
    }
}

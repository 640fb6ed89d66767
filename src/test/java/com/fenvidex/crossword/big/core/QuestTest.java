/*
 * Exercises puzzle 0's quests: loading its two quests, showing them locked or open in a list
 * fragment, unlocking with coins or by solving a word, stepping and restoring quest mode, and
 * completion. setUp reloads the bundled grids, seeds the welcome and reward preferences before any
 * screen opens, and clears the analytics log. The helpers open the quest list and click its rows,
 * turn grid coordinates into touch points, and type the current clue's answer. Quest state hangs
 * off the static CrosswordActivity.puzzle and the static BaseActivity.questMode, so tests reset or
 * reload these to simulate restarts.
 */
package com.fenvidex.crossword.big.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvidex.crossword.big.StartTest;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.crossword.ui.ColorIds;
import app.crossword.ui.PopupHelper;
import app.crossword.ui.PuzzleCache;
import app.crossword.ui.ResourceIds;
import app.quest.ClueItem;
import app.quest.ClueListBuilder;

/** Quests from the bundled file, the quest list, unlocking, quest mode and completion. */
@RunWith(RobolectricTestRunner.class)
public class QuestTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        PuzzleCache.reloadAll(RuntimeEnvironment.getApplication()); // bundled grids, not another test's
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Sets the welcome flag and stores today's day of year as the last reward day, both before
        // the screen reads them.
        prefs.edit().putBoolean("welcomePopupShown", true)
                .putInt("pref_last_reward_day", Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).commit();
        FirebaseAnalytics.loggedEvents.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ClueListBuilder quests() {
        // The quests belong to the static current puzzle, so this is only valid after openPuzzle.
        return CrosswordActivity.puzzle.getClueListBuilder();
    }

    private static List<String> keys(List<CrosswordClue> clues) {
        List<String> keys = new ArrayList<>();
        for (CrosswordClue clue : clues) keys.add(clue.key);
        return keys;
    }

    /** Taps the quest button and returns the rows of the quest list it opens. */
    private static RecyclerView openQuestList(CrosswordActivity activity) {
        activity.findViewById(ResourceIds.questButton).performClick();
        idle();
        // Lays out the screen so the RecyclerView creates its row views, which getChildAt needs.
        StartTest.layOut(activity);
        // The fragment's root view in the coordinator is the RecyclerView itself.
        RecyclerView list = (RecyclerView) activity.getSupportFragmentManager()
                .findFragmentById(ResourceIds.coordinator).getView();
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Chooses the quest list's row at position (the list closes). */
    private static void choose(CrosswordActivity activity, int position) {
        // The position is a child index, which matches the adapter position only while every row
        // is on screen.
        openQuestList(activity).getChildAt(position).performClick();
        idle();
    }

    private static int headerColour(CrosswordActivity activity) {
        return ((ColorDrawable) activity.findViewById(ResourceIds.headerPanel).getBackground()).getColor();
    }

    @Test
    public void questsLoadAndTheListShowsThemLockedOrUnlocked() throws Exception {
        // Past Tense is started beforehand, so the list shows one locked quest and one open quest.
        prefs.edit().putStringSet("pref_started_quests", Collections.singleton("Past Tense")).commit();
        CrosswordActivity activity = StartTest.openPuzzle(0);
        assertEquals(2, quests().getQuests().size());
        // Clue keys take the form number_DIRECTION. Quest 0 holds 3 down and 5 across, and quest 1
        // holds 2 down and 4 across.
        assertEquals(List.of("3_DOWN", "5_ACROSS"), keys(quests().getClues(quests().findItem(0))));
        assertEquals(List.of("2_DOWN", "4_ACROSS"), keys(quests().getClues(quests().findItem(1))));

        RecyclerView list = openQuestList(activity);
        assertEquals(2, list.getChildCount());
        View locked = list.getChildAt(0);
        assertEquals("Countryside", text(locked, ResourceIds.questTitle));
        // The subtitle ends with solved over total, here 0 of 2.
        assertEquals("Words from the hills and woods (0/2)", text(locked, ResourceIds.questSubtitle));
        assertNotNull(((ImageView) locked.findViewById(ResourceIds.questIcon)).getDrawable());
        assertEquals(activity.getResources().getColor(ColorIds.lockedBackground),
                ((ColorDrawable) locked.getBackground()).getColor());
        View open = list.getChildAt(1);
        assertEquals("Past Tense", text(open, ResourceIds.questTitle));
        // An open row has no plain colour background, unlike the locked row's lockedBackground.
        assertFalse(open.getBackground() instanceof ColorDrawable);
    }

    @Test
    public void unlockingSpendsCoinsAndEntersTheQuest() throws Exception {
        CrosswordActivity activity = StartTest.openPuzzle(0);
        choose(activity, 0);
        // PopupHelper.dialog is a static field holding the popup the row click opened.
        AlertDialog popup = PopupHelper.dialog;
        assertTrue(popup.isShowing());
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ClueItem quest = quests().findItem(0);
        assertTrue(quest.isNumbered());
        assertTrue(BaseActivity.questMode);
        // Confirming must spend coins, leaving 2500, and put the quest's first clue, 3 down, under
        // the cursor.
        assertEquals(2500, activity.getStore().getBalance());
        assertSame(quest, quests().getCurrentQuest());
        assertEquals("3_DOWN", CrosswordActivity.puzzle.getCurrentClue().key);
        // In quest mode the header uses themeSettings.colorRes. After leaving quest mode it uses
        // titleRes (see the end of the next test).
        assertEquals(activity.getResources().getColor(activity.themeSettings.colorRes), headerColour(activity));
    }

    @Test
    public void unlockingWithTooFewCoinsLeavesTheQuestLocked() throws Exception {
        // A balance of 400 coins is seeded, which must be too little to unlock.
        prefs.edit().putLong("pref_coins", 400).commit();
        CrosswordActivity activity = StartTest.openPuzzle(0);
        choose(activity, 0);
        Button unlock = PopupHelper.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(unlock.isEnabled());
        unlock.performClick(); // even forced, the unlock is refused
        idle();
        assertTrue(PopupHelper.dialog.isShowing());
        assertFalse(quests().findItem(0).isNumbered());
        assertEquals(400, activity.getStore().getBalance());
    }

    @Test
    public void questModeStepsWithinTheQuestAndIsRestored() throws Exception {
        prefs.edit().putStringSet("pref_started_quests", Collections.singleton("Countryside")).commit();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("android.hardware.touchscreen.multitouch", true); // a phone: pinch zoom
        CrosswordActivity activity = StartTest.openPuzzle(0);
        choose(activity, 0);
        assertTrue(BaseActivity.questMode);
        assertEquals("3_DOWN", CrosswordActivity.puzzle.getCurrentClue().key);
        assertEquals(activity.getResources().getColor(activity.themeSettings.colorRes), headerColour(activity));
        View next = activity.findViewById(ResourceIds.nextWordButton);
        // Next word cycles within the quest only: 3 down to 5 across, then wraps back to 3 down.
        // Previous word steps back to 5 across.
        next.performClick();
        assertEquals("5_ACROSS", CrosswordActivity.puzzle.getCurrentClue().key);
        next.performClick();
        assertEquals("3_DOWN", CrosswordActivity.puzzle.getCurrentClue().key);
        activity.findViewById(ResourceIds.previousWordButton).performClick();
        assertEquals("5_ACROSS", CrosswordActivity.puzzle.getCurrentClue().key);
        tapCell(activity, 0, 0); // 1 across and 1 down: outside the quest
        assertEquals("Pick a word of the current quest.", text(ShadowToast.getLatestToast().getView(), ResourceIds.toastText));
        // The refused tap must leave the current clue unchanged.
        assertEquals("5_ACROSS", CrosswordActivity.puzzle.getCurrentClue().key);

        activity.onPause(); // a restart: the saved state only
        // Reloads the cache and clears the static questMode, so only what onPause saved can bring
        // the quest back.
        PuzzleCache.reloadAll(RuntimeEnvironment.getApplication());
        BaseActivity.questMode = false;
        activity = StartTest.openPuzzle(0);
        // Countryside (quest 0) is still unlocked and Past Tense is not, and the last clue, 5
        // across, is current again.
        assertTrue(quests().findItem(0).isNumbered());
        assertFalse(quests().findItem(1).isNumbered());
        assertTrue(BaseActivity.questMode);
        assertEquals("5_ACROSS", CrosswordActivity.puzzle.getCurrentClue().key);
        assertEquals(activity.getResources().getColor(activity.themeSettings.colorRes), headerColour(activity));

        // Exiting must end quest mode and return the header to titleRes.
        activity.findViewById(ResourceIds.exitQuestButton).performClick();
        assertFalse(BaseActivity.questMode);
        assertEquals(activity.getResources().getColor(activity.themeSettings.titleRes), headerColour(activity));
    }

    /** Taps the grid cell at column x, row y of the laid-out board. */
    private static void tapCell(CrosswordActivity activity, int x, int y) {
        // Lays out and draws the board first, so the view has its size before the touch.
        StartTest.layOut(activity);
        CrosswordView view = CrosswordActivity.crosswordView;
        view.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        CrosswordPuzzle puzzle = CrosswordActivity.puzzle;
        // A square cell fits the smaller ratio, and the grid is centred. For example, a 1000 by
        // 1500 view with a 5 by 5 grid gives a 200 cell, a vertical offset of 250, and cell (0,0)
        // centred at (100, 350).
        float cell = Math.min(view.getWidth() / (float) puzzle.width, view.getHeight() / (float) puzzle.height);
        float tx = (view.getWidth() - cell * puzzle.width) / 2 + (x + 0.5f) * cell;
        float ty = (view.getHeight() - cell * puzzle.height) / 2 + (y + 0.5f) * cell;
        // DOWN and UP at the same point, 50 ms apart, make a tap rather than a drag or a long
        // press.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, tx, ty, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, tx, ty, 0));
        idle();
    }

    /** Types the current word's answer on the on-screen keyboard, into the cells the cursor visits. */
    static void typeAnswer(CrosswordActivity activity) {
        CrosswordPuzzle puzzle = CrosswordActivity.puzzle;
        CrosswordClue clue = puzzle.getCurrentClue();
        // Each key types the answer letter for the cursor's offset in the clue: for across, cursor
        // row minus clue row, otherwise cursor column minus clue column. For example, an offset of
        // 2 types answer.charAt(2). The 20-key cap stops the loop if the cursor never completes
        // the word.
        for (int i = 0; i < 20 && !puzzle.isClueCorrect(clue); i++) {
            int at = clue.isAcross() ? puzzle.cursor.getRow() - clue.row : puzzle.cursor.getColumn() - clue.column;
            activity.smallKeyboard.onKey(clue.answer.charAt(at), null);
            idle();
        }
        assertTrue(puzzle.isClueCorrect(clue));
    }

    @Test
    public void firstSolvedWordUnlocksTheQuestAndTheLastCompletesIt() throws Exception {
        CrosswordActivity activity = StartTest.openPuzzle(0);
        // Clue 2 is 2 down, which belongs to quest 1, Past Tense, so solving it must unlock that
        // quest.
        CrosswordActivity.crosswordView.selectClue(false, "2");
        ClueItem quest = quests().findItem(1);
        typeAnswer(activity);
        assertTrue(quest.isNumbered());
        assertEquals("Past Tense quest is unlocked", text(ShadowToast.getLatestToast().getView(), ResourceIds.toastText));

        activity.findViewById(ResourceIds.questButton).performClick(); // enters the unlocked quest
        assertTrue(BaseActivity.questMode);
        // Within Past Tense, next word moves from 2 down to 4 across, its other clue.
        activity.findViewById(ResourceIds.nextWordButton).performClick();
        assertEquals("4_ACROSS", CrosswordActivity.puzzle.getCurrentClue().key);
        typeAnswer(activity);
        assertTrue(quests().getProgress(quest).isComplete());
        // Completing the quest must count one solved quest in the apprater preferences and log
        // unlock_achievement as the latest event.
        assertEquals(1, activity.getSharedPreferences("apprater", 0).getInt("questsSolvedCount", 0));
        assertEquals("unlock_achievement", FirebaseAnalytics.loggedEvents.get(FirebaseAnalytics.loggedEvents.size() - 1).first);
        // Advances the looper clock 4 seconds so the delayed achievement dialog runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Achievement unlocked: you completed a quest!", message.getText().toString());
        assertEquals("Note: Faked: made to look real when it is not.", text(activity.getWindow().getDecorView(), ResourceIds.solvedNoteText));
        assertEquals(" 2/2 solved", text(activity.getWindow().getDecorView(), ResourceIds.completeQuestText));
        ((DrawerLayout) activity.findViewById(ResourceIds.drawerLayout)).openDrawer(Gravity.START);
        idle();
        // The drawer, refreshed as it opens, must show 1 of 2 quests unlocked with 1 completed,
        // and the current quest at 2 of 2 solved.
        assertEquals(" 1/2 unlocked; 1 completed", text(activity.getWindow().getDecorView(), ResourceIds.drawerQuestsText));
        assertEquals(" 2/2 solved", text(activity.getWindow().getDecorView(), ResourceIds.drawerQuestText));
    }
}

/*
 * Drives the crossword screen under Robolectric to check what coins buy and how the balance moves.
 * Each test opens puzzle 0 through StartTest, works the hint, advert or reward views, and reads
 * the result from the coin counter, the store's balance or the shared preferences. The preferences
 * are shared by all tests and partly rewritten by setUp. The main looper is paused, so every click
 * is followed by idling it before the screen is read. Tests read "pref_coins" only after onPause,
 * since that is when the first test sees the balance written there.
 */
package com.fenvidex.crossword.big.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvidex.crossword.big.StartTest;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.crossword.ui.PopupHelper;
import app.crossword.ui.PuzzleCache;
import app.crossword.ui.ResourceIds;
import game.ViewIds;

/** Coin-priced hints, the rewarded ad, the interstitial countdown, the balance and the daily reward. */
@RunWith(RobolectricTestRunner.class)
public class CoinsTest {
    /**
     * Default shared preferences of the test application; the values written here are what the
     * activity reads when it opens.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        PuzzleCache.reloadAll(RuntimeEnvironment.getApplication()); // bundled grids, not another test's
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Marking the welcome as seen and the daily reward as taken today keeps both dialogs from
        // opening over the screen; rewardDay overwrites the reward days to bring the second one
        // back.
        prefs.edit().putBoolean("welcomePopupShown", true).putInt("pref_last_reward_day", today()).commit();
        // Cleared so events logged by an earlier test are not counted in this one.
        FirebaseAnalytics.loggedEvents.clear();
    }

    /**
     * Day of the year, 1 to 365 or 366; the reward preferences store days in this form.
     */
    private static int today() {
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a hint button and the popup's buy button; returns the balance shown on the screen. */
    private static String buy(CrosswordActivity activity, int button) {
        // Each click only posts its work, so the looper is idled before the popup is used and
        // again before the counter is read; PopupHelper.dialog is the popup the first click
        // opened.
        activity.findViewById(button).performClick();
        idle();
        PopupHelper.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return ((TextView) activity.findViewById(ResourceIds.coinsText)).getText().toString();
    }

    @Test
    public void hintsBoughtWithCoinsChangeGridAndKeyboardAndTheBalanceIsKept() throws Exception {
        // The prices follow from the balances: 3000 to 2900 makes the first and last letters cost
        // 100, then removing unused letters costs 150 and showing the whole answer 300.
        CrosswordActivity activity = StartTest.openPuzzle(0);
        CrosswordPuzzle puzzle = CrosswordActivity.puzzle;
        CrosswordClue clue = puzzle.getCurrentClue();
        assertEquals("3000\ncoins", ((TextView) activity.findViewById(ResourceIds.coinsText)).getText().toString());

        assertEquals("2900\ncoins", buy(activity, ResourceIds.startEndButton));
        String letters = new String(clue.getLetters());
        int end = clue.answer.length() - 1;
        assertEquals(clue.answer.charAt(0), letters.charAt(0));
        assertEquals(clue.answer.charAt(end), letters.charAt(end));

        assertEquals("2750\ncoins", buy(activity, ResourceIds.removeUnusedButton));
        // Starting at A, the first letter absent from the answer is one the last purchase should
        // have taken off the keyboard, so pressing it must leave the word unchanged.
        char unused = 'A';
        while (clue.answer.indexOf(unused) >= 0) unused++;
        activity.smallKeyboard.onKey(unused, null);
        assertEquals(letters, new String(clue.getLetters()));

        assertEquals("2450\ncoins", buy(activity, ResourceIds.showAnswerButton));
        assertEquals(clue.answer, new String(clue.getLetters()));

        // Pausing writes the balance to "pref_coins"; the second opening reads it back to show
        // 2450.
        activity.onPause();
        assertEquals(2450, prefs.getLong("pref_coins", -1));
        CrosswordActivity again = StartTest.openPuzzle(0);
        assertEquals("2450\ncoins", ((TextView) again.findViewById(ResourceIds.coinsText)).getText().toString());
    }

    @Test
    public void tooFewCoinsRevealNothingAndKeepTheBalance() throws Exception {
        // 120 coins is below the 300 the answer cost in the first test, so the popup disables its
        // buy button.
        prefs.edit().putLong("pref_coins", 120).commit();
        CrosswordActivity activity = StartTest.openPuzzle(0);
        CrosswordClue clue = CrosswordActivity.puzzle.getCurrentClue();
        String before = new String(clue.getLetters());
        activity.findViewById(ResourceIds.showAnswerButton).performClick();
        idle();
        Button buy = PopupHelper.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(buy.isEnabled());
        buy.performClick(); // even forced, the purchase is refused
        idle();
        assertEquals(before, new String(clue.getLetters()));
        assertEquals(120, activity.getStore().getBalance());
        assertEquals("120\ncoins", ((TextView) activity.findViewById(ResourceIds.coinsText)).getText().toString());
    }

    @Test
    public void rewardedAdEarnsTheAdvertAmount() throws Exception {
        CrosswordActivity activity = StartTest.openPuzzle(0);
        // The advert popup's button both names the reward and, when pressed, adds it: 3000 plus
        // 100 gives 3100, shown on the counter and in the popup.
        activity.findViewById(ResourceIds.addCoinsButton).performClick();
        idle();
        Button earn = activity.popupView.findViewById(ResourceIds.earnCoinsText);
        assertEquals("Earn 100 coins", earn.getText().toString());
        earn.performClick();
        idle();
        assertEquals(3100, activity.getStore().getBalance());
        assertEquals("3100\ncoins", ((TextView) activity.findViewById(ResourceIds.coinsText)).getText().toString());
        assertEquals("You have 3100 coins",
                ((TextView) activity.popupView.findViewById(ResourceIds.popupBalance)).getText().toString());
    }

    @Test
    public void interstitialCountdownRunsOnceItsIntervalHasPassed() throws Exception {
        // Time played is compared with the 600 s interval named below, so 500 keeps the countdown
        // hidden and 700 starts it.
        prefs.edit().putLong("pref_timeplayed", 500).commit();
        CrosswordActivity activity = StartTest.openPuzzle(0);
        TextView countdown = activity.findViewById(ViewIds.interstitialCountdown);
        CrosswordActivity.crosswordView.selectClue(true, "1");
        QuestTest.typeAnswer(activity); // 1 across, in no quest
        // Advances the main looper by 2.5 s of fake time, letting the work that follows a solved
        // word run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertFalse(countdown.getText().toString().startsWith("Advert in ")); // 500 s played, the interval is 600

        prefs.edit().putLong("pref_timeplayed", 700).commit();
        CrosswordActivity.crosswordView.selectClue(false, "1");
        QuestTest.typeAnswer(activity); // 1 down, in no quest
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(countdown.getText().toString(), countdown.getText().toString().startsWith("Advert in "));
        // Four more seconds let the countdown end; the advert then records the time played, 700 or
        // more, as the last interstitial time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(prefs.getLong("pref_lastInterstitialTime", 0) >= 700);
    }

    /** Opens puzzle 0 with the given stored reward days; returns the reward dialog's title, or null. */
    private String rewardDay(int startDay, int lastDay) throws Exception {
        // ShadowDialog.reset clears the last dialog, so a null from getLatestDialog means this
        // opening showed no reward dialog.
        prefs.edit().putInt("pref_reward_start_day", startDay).putInt("pref_last_reward_day", lastDay).commit();
        ShadowDialog.reset();
        CrosswordActivity activity = StartTest.openPuzzle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String title = dialog == null ? null
                : ((TextView) dialog.findViewById(ResourceIds.dailyRewardTitle)).getText().toString();
        if (dialog != null) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the coins fly to the counter
            // Once the animation is over, the counter must show the store's balance.
            assertEquals(activity.getStore().getBalance() + "\ncoins",
                    ((TextView) activity.findViewById(ResourceIds.coinsText)).getText().toString());
        }
        // Pausing writes the new balance to "pref_coins" before the next call rewrites the reward
        // days.
        activity.onPause();
        return title;
    }

    /** The day, counted with wrap-around, offset days from today. */
    private static int day(int offset) {
        // Maps today plus offset back into 1 to 365: on day 1, offset -1 gives floorMod(-1, 365) +
        // 1 = 365, and on day 365, offset 1 gives 1. A year is taken as 365 days here.
        return Math.floorMod(today() - 1 + offset, 365) + 1;
    }

    @Test
    public void dailyRewardDayFollowsTheStoredDays() throws Exception {
        // Without a last reward day the first opening counts as first use and starts a streak at
        // day 1.
        prefs.edit().remove("pref_last_reward_day").commit();
        assertEquals("Day 1: you get 50 coins!", rewardDay(today(), 0)); // first use
        assertEquals(3050, prefs.getLong("pref_coins", -1));
        assertEquals(today(), prefs.getInt("pref_last_reward_day", -1));
        assertNull(rewardDay(today(), today())); // same day
        assertEquals(3050, prefs.getLong("pref_coins", -1));
        // Started two days ago and rewarded yesterday makes today day 3 of the streak, worth 150;
        // a last reward three days back breaks the streak.
        assertEquals("Day 3: you get 150 coins!", rewardDay(day(-2), day(-1))); // next day
        assertEquals("Day 1: you get 50 coins!", rewardDay(day(-5), day(-3))); // a gap
        // day(1) has the same day number as 364 days ago, so a last reward there is a year old and
        // restarts at day 1, while a start on day(1) with yesterday's reward reads as a 365-day
        // streak.
        assertEquals("Day 1: you get 50 coins!", rewardDay(day(-300), day(1))); // last reward a year ago
        assertEquals("Day 365: you get 250 coins!", rewardDay(day(1), day(-1))); // a streak from last year
        // The total is 3550: the first reward of 50 plus one reward per later opening that showed
        // a dialog; the same-day opening added nothing.
        assertEquals(3050 + 150 + 50 + 50 + 250, prefs.getLong("pref_coins", -1));
    }
}

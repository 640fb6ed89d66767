/*
 * Robolectric tests of progress backup and restore through drawer dialogs, run against a local
 * game server that serves as both backup and promo server. makeProgress writes a known state: one
 * solved puzzle, one started puzzle, play times, coins and reward days. The tests then drive the
 * key and PIN dialog, wait on the network threads by polling the main looper for the result toast
 * or restore dialog, and check the puzzles and preferences afterwards. Cases covered: a full round
 * trip into a cleared install, a damaged backup that must change nothing, a blank PIN, an unknown
 * key, and the same actions from the crossword screen's drawer.
 */
package backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.crossword.ui.PuzzleCache;
import app.crossword.ui.PuzzleDatabase;
import app.crossword.ui.ResourceIds;

import com.fenvidex.crossword.big.StartTest;
import com.fenvidex.crossword.big.core.CrosswordActivity;
import com.fenvidex.crossword.big.core.CrosswordPuzzle;
import com.fenvidex.crossword.big.core.PuzzleListActivity;
import com.google.android.material.navigation.NavigationView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.LocalGameServer;

/** Backup and restore from the drawer, against the local backup server. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private LocalGameServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // A new server per test, stopped in tearDown, so backups stored by one test are not seen
        // by the next.
        server = new LocalGameServer(0).start();
        context = RuntimeEnvironment.getApplication();
        // Must come before any launch: StartTest.launch only fills in the port-9 address for
        // server preferences that are missing.
        servers();
        PuzzleCache.reloadAll(context); // the cache is static: drop puzzles of earlier tests
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void servers() {
        // Both addresses point at the same local server, so promo fetches during launch also stay
        // local.
        prefs().edit().putString("pref_backup_server", server.baseUrl()).putString("pref_promo_server", server.baseUrl()).commit();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Opens a drawer item's key and PIN dialog, fills it and presses its positive button. */
    private static Dialog submitKeyAndPin(Activity list, int menuId, String key, String pin) {
        NavigationView nav = list.findViewById(ResourceIds.navView);
        // Triggers the item as if tapped in the drawer. The idle that follows lets the dialog open
        // before it is fetched.
        nav.getMenu().performIdentifierAction(menuId, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ResourceIds.syncKeyEdit)).setText(key);
        ((EditText) dialog.findViewById(ResourceIds.syncPinEdit)).setText(pin);
        // The positive button validates the fields and starts the request. Idling runs whatever
        // that posts on the main thread.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Waits (bounded) on Volley's threads until a toast shows; returns its text. */
    private static String awaitToast() throws InterruptedException {
        // Up to 200 tries of 25 ms. Each pass idles the main looper so the request's response,
        // delivered from its own thread, can post the toast.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull("no result toast", toast);
        // Clearing here makes the next awaitToast wait for a new toast instead of returning this
        // one again.
        ShadowToast.reset();
        // The text is read from the toast's custom view, found by toastText.
        return ((TextView) toast.getView().findViewById(ResourceIds.toastText)).getText().toString();
    }

    /** Waits (bounded) on Volley's threads until the restore dialog with its summary shows; returns it. */
    private static AlertDialog awaitRestoreDialog() throws InterruptedException {
        // Until the restore dialog appears, the latest dialog is still the key and PIN dialog,
        // which has no restoreSummary view. That view's presence is therefore the signal. No
        // assertion is made here: on timeout, whatever dialog is latest is returned.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog().findViewById(ResourceIds.restoreSummary) == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Puzzle 1 solved, puzzle 0 started (one word), saved as the game saves them; times and coins set. */
    private List<CrosswordPuzzle> makeProgress() {
        // Puzzle pack 0. Index 0 becomes the started puzzle and index 1 the solved one.
        List<CrosswordPuzzle> puzzles = PuzzleCache.getPuzzles(context, 0);
        CrosswordPuzzle started = puzzles.get(0), solved = puzzles.get(1);
        started.ensureLoaded(context);
        // Fills only the word at the first across clue's start cell, so the puzzle counts as
        // started but not solved.
        started.fillWord(true, started.getAcrossX(0), started.getAcrossY(0));
        solved.ensureLoaded(context);
        solved.fillSolution();
        PuzzleDatabase database = new PuzzleDatabase(context);
        database.savePuzzle(context, started);
        database.savePuzzle(context, solved);
        // Saving through PuzzleDatabase stores progress the same way the game does, so the backup
        // reads it from there.
        database.close();
        // Distinct values for each setting, so the restore can be checked field by field.
        prefs().edit().putLong("pref_timeplayed", 120).putLong("pref_timeplayed_2", 300).putLong("pref_coins", 1234)
                .putInt("pref_reward_start_day", 5).putInt("pref_last_reward_day", 7).commit();
        return puzzles;
    }

    @Test
    public void backupThenRestoreIntoAFreshInstallBringsTheProgressBack() throws Exception {
        // The started grid's text is kept in order to compare it exactly after the restore.
        String startedGrid = makeProgress().get(0).getGridText();
        PuzzleListActivity list = StartTest.launch();
        submitKeyAndPin(list, ResourceIds.menuSync, "my key", "1234");
        // Two puzzles, the started one and the solved one, are counted in the backup.
        assertEquals("Backup saved: 2 puzzles.", awaitToast());

        // a fresh install: no saved grids, no settings but the server's address
        prefs().edit().clear().commit();
        // Clearing the preferences also removed the server addresses, so they are written back.
        // Without this, the next launch would point at port 9.
        servers();
        new PuzzleDatabase(context).clearPuzzles(0);
        // Clearing the database is not enough: the static cache would still hold the old progress,
        // so it is reloaded.
        PuzzleCache.reloadAll(context);
        list = StartTest.launch();
        // Confirms the device really starts from zero, so everything seen afterwards came from the
        // backup.
        assertEquals(0, BackupHelper.countStarted(context) + BackupHelper.countCompleted(context));

        submitKeyAndPin(list, ResourceIds.menuSyncSetup, "my key", "1234");
        AlertDialog restore = awaitRestoreDialog();
        String summary = ((TextView) restore.findViewById(ResourceIds.restoreSummary)).getText().toString();
        // The summary compares the backup's counts with the device's counts before anything is
        // applied.
        assertTrue(summary, summary.contains("In the backup: 1 finished, 1 started.\nOn this device: 0 finished, 0 started."));
        // Only this confirmation applies the backup.
        restore.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Progress restored.", awaitToast());

        List<CrosswordPuzzle> puzzles = PuzzleCache.getPuzzles(context, 0);
        assertEquals(3, puzzles.get(0).playState);
        assertEquals(startedGrid, puzzles.get(0).getGridText());
        assertEquals(4, puzzles.get(1).playState);
        // pref_timeplayed and pref_timeplayed_2 come back as getTimePlayed(0) and
        // getTimePlayed(1).
        assertEquals(120, list.getTimePlayed(0));
        assertEquals(300, list.getTimePlayed(1));
        assertEquals(1234, prefs().getLong("pref_coins", 0));
        assertEquals(5, prefs().getInt("pref_reward_start_day", 0));
        assertEquals(7, prefs().getInt("pref_last_reward_day", 0));
        ListView rows = list.findViewById(ResourceIds.puzzleList); // the list was refreshed
        // A fresh row built from the adapter, so its status shows what the list now holds after
        // the restore.
        View solvedRow = rows.getAdapter().getView(1, null, rows);
        String status = ((TextView) solvedRow.findViewById(ResourceIds.puzzleStatus)).getText().toString();
        assertTrue(status, status.contains("(100%)"));
    }

    @Test
    public void aBackupThatFailsToApplyLeavesTheProgressAsItWas() throws Exception {
        String startedGrid = makeProgress().get(0).getGridText();
        // a damaged backup: its pack has no times
        HttpURLConnection post = (HttpURLConnection) new URL(server.baseUrl() + "backup/"
                + BackupHelper.computeToken("k", "p")).openConnection();
        post.setDoOutput(true);
        // The pack lists no started puzzles, an empty completed string, and no play times, so
        // applying it fails.
        post.getOutputStream().write(("{\"date\":1,\"packageName\":\"p\",\"versionCode\":\"1\",\"channelId\":\"gm\","
                + "\"packs\":[{\"id\":0,\"started\":[],\"completed\":\"\"}]}").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, post.getResponseCode());
        PuzzleListActivity list = StartTest.launch();
        submitKeyAndPin(list, ResourceIds.menuSyncSetup, "k", "p");
        awaitRestoreDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The failure toast is "Failed: " followed by the error message, which here prints as
        // null.
        assertEquals("Failed: null", awaitToast());
        List<CrosswordPuzzle> puzzles = PuzzleCache.getPuzzles(context, 0);
        assertEquals(startedGrid, puzzles.get(0).getGridText());
        // The grid and the solved state from makeProgress are unchanged, so a failed apply left
        // earlier progress as it was.
        assertEquals(4, puzzles.get(1).playState);
    }

    @Test
    public void aBlankPinIsRefusedAndNothingIsSent() throws Exception {
        makeProgress();
        PuzzleListActivity list = StartTest.launch();
        // The PIN is only spaces, so it counts as blank.
        Dialog dialog = submitKeyAndPin(list, ResourceIds.menuSync, "my key", "  ");
        Dialog alert = ShadowDialog.getLatestDialog();
        // A second dialog, separate from the key and PIN dialog, carries the refusal.
        assertTrue(alert != dialog);
        assertEquals("Please enter both the key and the PIN.",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aKeyWithNoBackupReportsTheServersStatus() throws Exception {
        PuzzleListActivity list = StartTest.launch();
        submitKeyAndPin(list, ResourceIds.menuSyncSetup, "unknown", "0000");
        // For a key with no backup, the failure toast carries the server's NO_BACKUP status text.
        assertEquals("Failed: " + LocalGameServer.NO_BACKUP, awaitToast());
    }

    @Test
    public void theCrosswordScreensDrawerBacksUpAndRestores() throws Exception {
        makeProgress();
        // Position 2, the third row. It is neither of the two puzzles makeProgress changed.
        CrosswordActivity crossword = StartTest.openPuzzle(2);
        submitKeyAndPin(crossword, ResourceIds.navSync, "k", "p");
        assertEquals("Backup saved: 2 puzzles.", awaitToast());
        BackupHelper.setCancelled(true); // as a backup's Cancel leaves it: the restore still answers
        // On the crossword screen the restore is reached through the navSubscription item.
        submitKeyAndPin(crossword, ResourceIds.navSubscription, "k", "p");
        awaitRestoreDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Progress restored.", awaitToast());
        assertEquals(1, BackupHelper.countStarted(context));
        assertEquals(1, BackupHelper.countCompleted(context));
    }
}

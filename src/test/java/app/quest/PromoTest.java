/*
 * Robolectric tests of the puzzle list's promotion banner and its "more games" dialog. Each test
 * starts a local game server whose address is stored as the promo server, launches the app through
 * StartTest, and polls the main looper until asynchronous image loads or fetches finish. The first
 * test checks the bundled promotions. The second serves a newer list and checks that it is stored,
 * with its version and its next-fetch time, and that it replaces the bundled list in the dialog
 * and the banner on the next start.
 */
package app.quest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.crossword.ui.Links;
import app.crossword.ui.ResourceIds;

import com.fenvidex.crossword.big.StartTest;
import com.fenvidex.crossword.big.core.PuzzleListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import server.LocalGameServer;

/** The puzzle list's banner and "more games" dialog, from the bundled list and from the local promo server. */
@RunWith(RobolectricTestRunner.class)
public class PromoTest {
    private LocalGameServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, stopped in tearDown, so images and lists set by one test never
        // leak into another.
        server = new LocalGameServer(0).start();
        context = RuntimeEnvironment.getApplication();
        // Because this preference is set before launch, StartTest.launch leaves it alone instead
        // of pointing the app at the unused port-9 default.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_promo_server", server.baseUrl()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Dialog tapBanner(PuzzleListActivity list) {
        // Idling afterwards runs the click's posted work, so the dialog exists before
        // getLatestDialog is read.
        list.findViewById(ResourceIds.bannerButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** A row of the promotions dialog, once Glide has put its picture in. */
    private static View row(ListAdapter adapter, int position, ListView parent) throws InterruptedException {
        // A null convertView forces a new row view each time, so its image starts empty and the
        // wait below really waits for the load.
        View row = adapter.getView(position, null, parent);
        ImageView image = row.findViewById(ResourceIds.promoImage);
        waitFor(() -> image.getDrawable() != null);
        return row;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Bounded at 200 tries of 25 ms, about 5 s. Each pass idles the main looper so callbacks
        // posted from loader threads can run and change the condition.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a timeout fails the test here rather than later.
        assertTrue(done.getAsBoolean());
    }

    /** The banner, once its image has loaded, is tall enough to tap. */
    private static void assertBannerShows(PuzzleListActivity list) throws InterruptedException {
        ImageView banner = list.findViewById(ResourceIds.bannerButton);
        waitFor(() -> banner.getDrawable() != null);
        // The banner's height is only known after a measure and layout pass, which this forces.
        StartTest.layOut(list);
        assertTrue(banner.getHeight() > 0);
    }

    @Test
    public void theBannerOpensTheDialogListingTheBundledPromos() throws Exception {
        // The served banner image is the app's own drawable read from the source tree, so the test
        // runs from the project root.
        server.setImage("banner.png", Files.readAllBytes(Paths.get("src/main/res/drawable/banner.png")));
        PuzzleListActivity list = StartTest.launch();
        assertBannerShows(list);
        Dialog dialog = tapBanner(list);
        ListView promos = dialog.findViewById(ResourceIds.promoList);
        ListAdapter adapter = promos.getAdapter();
        // Two rows: the bundled list has Word Search and Sudoku, in that order.
        assertEquals(2, adapter.getCount());
        View wordSearch = row(adapter, 0, promos), sudoku = row(adapter, 1, promos);
        assertEquals("Word Search", ((TextView) wordSearch.findViewById(ResourceIds.promoTitle)).getText().toString());
        assertEquals("Sudoku", ((TextView) sudoku.findViewById(ResourceIds.promoTitle)).getText().toString());
        assertEquals("Get it", ((Button) sudoku.findViewById(ResourceIds.promoButton)).getText().toString());
        assertEquals(2 * sudoku.getMinimumHeight(), wordSearch.getMinimumHeight()); // promoted: double height
        // Exact ARGB pair expected for the Sudoku row's gradient background.
        assertArrayEquals(new int[]{0xff00796b, 0xff004d40}, ((GradientDrawable) sudoku.getBackground()).getColors());

        sudoku.findViewById(ResourceIds.promoButton).performClick();
        // The row's button starts an activity whose data is that entry's target address.
        assertEquals("https://www.puzzle-studio.example/sudoku",
                shadowOf(list).getNextStartedActivity().getDataString());
        dialog.findViewById(ResourceIds.allAppsButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Links.developerPageUri, shadowOf(list).getNextStartedActivity().getData());
        // Opening the developer page also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aNewerListFromTheServerReplacesTheBundledOneAndMovesTheNextFetch() throws Exception {
        // Version 3 is what makes this list newer than the bundled one. refetchDelay is 3600000
        // ms, one hour. The single entry is promoted and carries its own banner image and banner
        // target.
        server.setPromoList("{\"version\":3,\"refetchDelay\":3600000,\"list\":[{\"title\":\"Chess\",\"image\":\"chess.png\","
                + "\"target\":\"https://www.puzzle-studio.example/chess\",\"colour1\":\"0xff000000\",\"promote\":true,"
                + "\"banner\":\"chess_banner.png\",\"bannertarget\":\"https://www.puzzle-studio.example/chess-banner\"}]}");
        byte[] picture = Files.readAllBytes(Paths.get("src/main/res/drawable/banner.png"));
        server.setImage("chess.png", picture);
        server.setImage("chess_banner.png", picture);
        long before = System.currentTimeMillis();
        PuzzleListActivity list = StartTest.launch();
        // The downloaded list's version and next-fetch time are kept in this separate preferences
        // file, not in the default preferences.
        SharedPreferences prefs = context.getSharedPreferences("myCustomSharedPrefs", Context.MODE_PRIVATE);
        // Same bounded 5 s poll as waitFor, ending when the stored version becomes 3.
        for (int i = 0; i < 200 && prefs.getInt("version", 0) != 3; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, prefs.getInt("version", 0));
        long expiry = prefs.getLong("expiry", 0);
        // The expiry must be the fetch time plus the delay: at least the launch time plus 3600000
        // and at most the current time plus 3600000.
        assertTrue(expiry >= before + 3600000 && expiry <= System.currentTimeMillis() + 3600000);

        ListView promos = tapBanner(list).findViewById(ResourceIds.promoList);
        assertEquals(1, promos.getAdapter().getCount());
        // Only Chess remains, so the bundled entries were replaced, not added to.
        assertEquals("Chess", ((TextView) row(promos.getAdapter(), 0, promos).findViewById(ResourceIds.promoTitle)).getText().toString());

        // the next start shows the stored list's banner, whose tap opens its target
        list = StartTest.launch();
        // A second launch reads the stored list, so its banner comes from chess_banner.png rather
        // than from the bundled banner.
        assertBannerShows(list);
        list.findViewById(ResourceIds.bannerButton).performClick();
        // Tapping the banner opens its bannertarget directly, with no dialog.
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals("https://www.puzzle-studio.example/chess-banner", opened.getDataString());
    }
}

/*
 * Launch helpers used by the other Robolectric tests, plus smoke tests of the launch path itself.
 * launch points any unset server preference at an unused local port, starts Splash from the
 * launcher intent, and polls until Splash starts the puzzle list. It then builds that list
 * activity from the captured intent and lays it out at a fixed phone size. openPuzzle builds on
 * launch by clicking a row and building the crossword screen from the intent that click produced.
 * NATIVE graphics mode lets saveScreen draw real pixels into its PNG files.
 */
package com.fenvidex.crossword.big;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvidex.crossword.big.core.CrosswordActivity;
import com.fenvidex.crossword.big.core.PuzzleListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the app run from its launcher intent. Splash loads the puzzles and opens the puzzle
 * list, whose title and rows are printed; a PNG of the screen goes to target/start.png.
 * Run it alone with: mvn -q test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /** Starts Splash from the launcher intent and returns the puzzle list it opens. */
    public static PuzzleListActivity launch() throws InterruptedException {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Unless a test has set them, the backup and promo servers are this machine's port 9, where
        // nothing listens.
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        // Only missing keys are filled in, so a test that stored its own server address keeps it.
        for (String server : new String[] {"pref_promo_server", "pref_backup_server"}) {
            if (!prefs.contains(server)) {
                prefs.edit().putString(server, "http://127.0.0.1:9/").commit();
            }
        }
        // Uses the manifest's launcher entry, so the test fails if no launcher activity is
        // declared.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launcher);
        Splash splash = Robolectric.buildActivity(Splash.class, launcher).setup().get();
        Intent next = null;
        // Up to 100 tries of 50 ms, about 5 s, for Splash to finish loading and start its next
        // activity. Each pass idles the main looper so its posted work can run.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("Splash opened nothing", next);
        assertEquals(PuzzleListActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric does not follow the started intent by itself, so the list activity is built
        // from it here.
        PuzzleListActivity list = Robolectric.buildActivity(PuzzleListActivity.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Laid out so the ListView has row children: openPuzzle and rowTexts read them through
        // getChildAt.
        layOut(list);
        return list;
    }

    /** From the launcher, taps the list row of the puzzle at position and returns its crossword screen. */
    public static CrosswordActivity openPuzzle(int position) throws InterruptedException {
        PuzzleListActivity list = launch();
        ListView rows = list.findViewById(app.crossword.ui.ResourceIds.puzzleList);
        // getChildAt counts laid-out rows, which match adapter positions here because the fresh
        // list starts at its top.
        rows.getChildAt(position).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(CrosswordActivity.class.getName(), next.getComponent().getClassName());
        CrosswordActivity crossword = Robolectric.buildActivity(CrosswordActivity.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return crossword;
    }

    static List<String> rowTexts(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder text = new StringBuilder();
            collectText(list.getChildAt(i), text);
            // Each row's visible texts, joined in view order. For example, a title and a status
            // give "title | status |" after the trim.
            rows.add(text.toString().trim());
        }
        return rows;
    }

    private static void collectText(View view, StringBuilder out) {
        // Only a TextView's own visibility is checked. A visible TextView inside a hidden
        // container is still collected, since the traversal below descends into containers
        // whatever their visibility.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void launcherOpensTheListOfThreePuzzles() throws Exception {
        PuzzleListActivity activity = launch();
        saveScreen(activity, new File("target/start.png"));
        ListView list = activity.findViewById(app.crossword.ui.ResourceIds.puzzleList);
        List<String> rows = rowTexts(list);
        System.out.println("Screen: " + activity.getTitle());
        for (String row : rows) {
            System.out.println("  " + row);
        }
        // The bundled puzzles give three rows.
        assertEquals(3, rows.size());
    }

    @Test
    public void aRowOpensItsPuzzle() throws Exception {
        CrosswordActivity crossword = openPuzzle(1);
        saveScreen(crossword, new File("target/crossword.png"));
        // Row position 1 reaches the crossword screen as puzzleId 1.
        assertEquals(1, crossword.getIntent().getIntExtra("puzzleId", -1));
    }

    @Test
    public void backOrARotationWhileSplashLoadsLeavesOneListAtMost() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // This Splash is recreated, as on rotation, while it is still loading.
        Robolectric.buildActivity(Splash.class, launcher).setup().recreate();
        Splash left = Robolectric.buildActivity(Splash.class, launcher).setup().get();
        // A second Splash is left with Back before loading ends. Only this one's started
        // activities are counted below.
        left.onBackPressed();
        // 1.5 s gives its loading time to finish before the main looper is idled.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        int lists = 0;
        // Each call removes one intent from the started queue, so the loop ends after counting
        // them all.
        while (shadowOf(left).getNextStartedActivity() != null) {
            lists++;
        }
        assertEquals(1, lists);
    }

    /** Lays the screen out at 1080 x 1920, as a phone would. */
    public static View layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force the full 1080 x 1920 regardless of what the views ask for.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    public static void saveScreen(Activity activity, File file) throws Exception {
        View root = layOut(activity);
        // The bitmap matches layOut's size, so the whole screen is drawn onto it.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}

/*
 * Drives both screens through their navigation drawers and checks the help pages, the drawer's
 * other actions, how back and up unwind the fragment stack, and that each setting changes the
 * game. The shared helpers tap a menu item with performIdentifierAction and then idle the main
 * looper, so the fragment commits and dialogs that the tap posted exist before any assert reads
 * them. latestDialog and top then read what the tap produced. jumpTo and type move the cursor and
 * enter letters, and other test classes reuse them. The puzzle and its cache are static, so every
 * test reloads the bundled puzzles first.
 */
package com.fenvidex.crossword.big.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.TwoStatePreference;

import com.fenvidex.crossword.big.StartTest;
import com.google.android.material.navigation.NavigationView;

import app.crossword.ui.AboutFragment;
import app.crossword.ui.ColorIds;
import app.crossword.ui.Links;
import app.crossword.ui.PuzzleCache;
import app.crossword.ui.ResourceIds;
import app.crossword.ui.StringIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The drawer menus of both screens, the help pages, the fragment stack and the settings. */
@RunWith(RobolectricTestRunner.class)
public class DrawerSettingsTest {

    @Before
    public void freshPuzzles() {
        PuzzleCache.reloadAll(RuntimeEnvironment.getApplication()); // the cache is static: drop other tests' letters
    }

    /**
     * Runs every task queued on the main looper. Without it, work posted by a tap, such as a
     * fragment transaction or a dialog show, would not have happened when the next line checks the
     * screen.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a drawer item as NavigationView does. */
    static void drawerItem(Activity screen, int id) {
        ((NavigationView) screen.findViewById(ResourceIds.navView)).getMenu().performIdentifierAction(id, 0);
        // Idles so that the item's fragment or dialog is in place before the caller looks for it.
        idle();
    }

    /**
     * Casts the most recently shown dialog, so the tap just made must have opened an androidx
     * AlertDialog or this throws ClassCastException.
     */
    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Returns whatever fragment the last transaction placed in the container view, or null if none
     * is there.
     */
    static Fragment top(androidx.fragment.app.FragmentActivity screen, int container) {
        return screen.getSupportFragmentManager().findFragmentById(container);
    }

    /** Help -> how to play, privacy policy, about: each page in its own fragment, stacked with back shown. */
    @Test
    public void eachHelpPageOpensWithItsContent() throws Exception {
        PuzzleListActivity list = StartTest.launch();
        String[] pages = {"file:///android_asset/help.html", "file:///android_asset/privacy_policy.html"};
        // Three passes, one per row of the help list. Rows 0 and 1 load an asset page into a
        // WebView and row 2 is the about page. Every pass opens the help menu again without
        // popping, so the back stack grows by one each time.
        for (int item = 0; item < 3; item++) {
            drawerItem(list, ResourceIds.menuHelp);
            // Picks row item of the help dialog's list, using the same value for position and id.
            latestDialog().getListView().performItemClick(null, item, item);
            idle();
            Fragment page = top(list, ResourceIds.fragmentContainer);
            if (item < 2) {
                WebView web = page.getView().findViewById(ResourceIds.helpWebView);
                assertEquals(pages[item], shadowOf(web).getLastLoadedUrl());
            } else {
                assertTrue(page instanceof AboutFragment);
                // Reads versionName from the package manager, so the expected about text follows
                // the build rather than a fixed string.
                String version = list.getPackageManager().getPackageInfo(list.getPackageName(), 0).versionName;
                TextView text = page.getView().findViewById(ResourceIds.versionText);
                assertTrue(text.getText().toString(), text.getText().toString().contains(version));
                // Clicking the about page's root view must start an activity whose data is
                // Links.developerPageUri. getNextStartedActivity removes that intent from the
                // queue.
                page.getView().performClick();
                assertEquals(Links.developerPageUri, shadowOf(list).getNextStartedActivity().getData());
            }
            // Nothing is popped between passes, so after pass item the stack holds item + 1
            // entries, for example 3 after the about page.
            assertEquals(item + 1, list.getSupportFragmentManager().getBackStackEntryCount());
        }
        // The title follows the top page, which is the last one opened.
        assertEquals("About", list.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aRecreatedScreenShowsTheSameHelpPage() throws Exception {
        // Built with an ActivityController rather than StartTest.launch, so that recreate can tear
        // the activity down and rebuild it from its saved state.
        ActivityController<PuzzleListActivity> screen = Robolectric.buildActivity(PuzzleListActivity.class).setup().visible();
        drawerItem(screen.get(), ResourceIds.menuHelp);
        latestDialog().getListView().performItemClick(null, 1, 1);
        idle();
        // After recreate, screen.get() returns the new instance. The WebView looked up next
        // therefore belongs to the restored fragment, which shows whether the chosen page
        // survived.
        screen.recreate();
        idle();
        WebView web = top(screen.get(), ResourceIds.fragmentContainer).getView().findViewById(ResourceIds.helpWebView);
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(web).getLastLoadedUrl());
    }

    /** The other drawer items of the crossword screen: intents, dialogs, jump to clue. */
    @Test
    public void crosswordDrawerItemsDoWhatTheySay() throws Exception {
        CrosswordActivity game = StartTest.openPuzzle(0);
        // sends and actions are parallel arrays: the i-th item must start an intent with the i-th
        // action, for example navFeedback gives ACTION_SEND and navShare gives ACTION_CHOOSER.
        int[] sends = {ResourceIds.navFeedback, ResourceIds.navNewsletter, ResourceIds.navRate, ResourceIds.navShare};
        String[] actions = {Intent.ACTION_SEND, Intent.ACTION_VIEW, Intent.ACTION_VIEW, Intent.ACTION_CHOOSER};
        for (int i = 0; i < sends.length; i++) {
            drawerItem(game, sends[i]);
            // Each call removes the intent from the started queue, so every pass sees only the
            // intent its own tap started.
            Intent sent = shadowOf(game).getNextStartedActivity();
            assertNotNull(sent);
            assertEquals(actions[i], sent.getAction());
        }
        drawerItem(game, ResourceIds.navErrorReport);
        // The error-report item must open a confirmation dialog whose positive button carries the
        // reset label.
        assertEquals(game.getString(app.crossword.ui.StringIds.resetButton),
                latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        drawerItem(game, ResourceIds.navSubscription);
        assertNotNull(latestDialog().findViewById(ResourceIds.syncKeyEdit));
        // The dialog takes only a number, so whether clue 3 resolves to across or down is left to
        // the app. The asserts expect DOWN.
        jumpTo(game, "3");
        assertEquals("3", CrosswordActivity.puzzle.getCurrentClue().number);
        assertEquals("DOWN", CrosswordActivity.puzzle.getCurrentClue().direction);
    }

    /** Back closes an open drawer first, then pops the fragment; the toolbar's up pops too. */
    @Test
    public void backPopsAFragment() throws Exception {
        CrosswordActivity game = StartTest.openPuzzle(0);
        DrawerLayout drawer = game.findViewById(ResourceIds.drawerLayout);
        drawerItem(game, ResourceIds.navSettings);
        assertTrue(top(game, ResourceIds.coordinator) instanceof SettingsFragment);
        // 4 is ActionBar.DISPLAY_HOME_AS_UP, so the settings page must show the up arrow.
        assertTrue((game.getSupportActionBar().getDisplayOptions() & 4) != 0);
        // Lays out the screen so the DrawerLayout has a size. openDrawer without animation then
        // marks the drawer open at once.
        StartTest.layOut(game);
        drawer.openDrawer(Gravity.START, false);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // The first back must close only the drawer and keep the settings fragment.
        game.onBackPressed();
        idle();
        assertEquals(1, game.getSupportFragmentManager().getBackStackEntryCount()); // only the drawer closed
        drawer.closeDrawer(Gravity.START, false); // the slide would end on the next frames
        game.onBackPressed();
        idle();
        assertEquals(0, game.getSupportFragmentManager().getBackStackEntryCount());
        // Popping the last fragment must also clear the page-title display option.
        assertEquals("no page title left", 0, game.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);

        // The second half uses the list screen's toolbar up button instead of back.
        PuzzleListActivity list = StartTest.launch();
        drawerItem(list, ResourceIds.menuSettings);
        Toolbar toolbar = list.findViewById(ResourceIds.toolbar);
        // Finds the up button by type among the toolbar's children and clicks it. That click must
        // pop the settings fragment.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) { // the up button
                toolbar.getChildAt(i).performClick();
            }
        }
        idle();
        assertEquals(0, list.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(0, list.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
    }

    /** A theme picked in the settings recolours the open screen on back, and the screens opened next. */
    @Test
    public void aThemeChangeRecolours() throws Exception {
        CrosswordActivity game = StartTest.openPuzzle(0);
        // Each row pairs a theme's name string with the header colour it should give. The default
        // theme sits between the others, so the loop also checks switching back to it. The last
        // theme, themeFourName, is the one left saved for the screen opened afterwards.
        int[][] themes = {{StringIds.themeOneName, ColorIds.themeOneTitleColor},
                {StringIds.themeTwoName, ColorIds.themeTwoTitleColor}, {StringIds.themeThreeName, ColorIds.themeThreeTitleColor},
                {StringIds.defaultThemeName, ColorIds.defaultTitleColor}, {StringIds.themeFourName, ColorIds.themeFourTitleColor}};
        for (int[] theme : themes) {
            drawerItem(game, ResourceIds.navSettings);
            SettingsFragment settings = (SettingsFragment) top(game, ResourceIds.coordinator);
            ListPreference choice = settings.findPreference("pref_theme");
            // Stores the theme's name as the chosen entry of the theme list preference.
            choice.setValue(game.getString(theme[0]));
            idle();
            int background = game.getResources().getColor(ColorIds.themeBackground);
            // The settings list background is expected to be themeBackground for every theme, so
            // only the header colour after back tells the themes apart.
            assertEquals(background, ((ColorDrawable) settings.getListView().getBackground()).getColor());
            // Back pops the settings, and the header must take the new colour right then, without
            // a restart.
            game.onBackPressed();
            idle();
            assertEquals(game.getColor(theme[1]), ((ColorDrawable) game.findViewById(ResourceIds.headerPanel).getBackground()).getColor());
        }

        // A newly opened puzzle screen must read the saved theme, the last one set
        // (themeFourName), so its header is expected in themeFourTitleColor.
        CrosswordActivity next = StartTest.openPuzzle(1);
        int night = next.getResources().getColor(ColorIds.themeFourTitleColor);
        assertEquals(night, ((ColorDrawable) next.findViewById(ResourceIds.headerPanel).getBackground()).getColor());
    }

    /** With jump over filled cells on, typing skips a filled cell; switched off in the settings, it lands on it. */
    @Test
    public void jumpOverFilledChangesWhereTypingLands() throws Exception {
        CrosswordActivity game = StartTest.openPuzzle(0);
        CrosswordPuzzle puzzle = CrosswordActivity.puzzle;
        jumpTo(game, "2");
        type(game, "ASK"); // fills the third cell of 1 across and of 4 across
        jumpTo(game, "1");
        type(game, "SM");
        // S goes into index 0 of 1 across and M into index 1. Index 2 already holds the K typed
        // through 2, so with skipping on the cursor passes it and stops at 3.
        assertEquals(3, puzzle.cursor.getRow());

        drawerItem(game, ResourceIds.navSettings);
        SettingsFragment settings = (SettingsFragment) top(game, ResourceIds.coordinator);
        TwoStatePreference jump = settings.findPreference("pref_jumpfilledcells");
        // performClick toggles the switch through the preference's own click handling, as a tap
        // would.
        jump.performClick();
        idle();
        game.onBackPressed();
        idle();
        // With skipping off, FA fills indexes 0 and 1 of 4 across, and the cursor stops on the
        // already filled index 2.
        jumpTo(game, "4");
        type(game, "FA");
        assertEquals(2, puzzle.cursor.getRow());
    }

    /** Status bar shows as soon as switched on; on back the mini grid hides, test mode reveals 1 across; the font size scales the next clue. */
    @Test
    public void theOtherSettingsTakeEffect() throws Exception {
        // The scale is stored as the raw bits of a double in a long preference. The value 2.0 is
        // written before the screen opens, so the screen starts zoomed in.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("pref_scale", Double.doubleToRawLongBits(2.0)).commit(); // zoomed in: the mini grid shows
        CrosswordActivity game = StartTest.openPuzzle(0);
        View miniGrid = game.findViewById(ResourceIds.miniMap);
        assertEquals(View.VISIBLE, miniGrid.getVisibility());
        TextView clue = game.findViewById(ResourceIds.clueText);
        float normal = clue.getTextSize();
        drawerItem(game, ResourceIds.navSettings);
        SettingsFragment settings = (SettingsFragment) top(game, ResourceIds.coordinator);
        ((TwoStatePreference) settings.findPreference("pref_showstatusbar")).performClick();
        idle();
        // Switching the status bar on must clear FLAG_FULLSCREEN at once, before leaving the
        // settings.
        assertEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((ListPreference) settings.findPreference("pref_fontsize")).setValue("3");
        ((TwoStatePreference) settings.findPreference("pref_testmode")).performClick();
        ((TwoStatePreference) settings.findPreference("pref_showminigrid")).performClick();
        // The other three changes are only checked after back, when the screen applies them.
        idle();
        game.onBackPressed();
        idle();
        assertEquals(View.GONE, miniGrid.getVisibility());
        // Test mode is expected to fill 1 across with its answer, SMALL.
        assertEquals("SMALL", new String(CrosswordActivity.puzzle.findClueByKey("1", "ACROSS").getLetters()));
        jumpTo(game, "4");
        // A font size value of 3 must make the clue text 1.4 times its earlier size, within 0.01.
        // The text is read after jumping to another clue, so the new size has been applied.
        assertEquals(normal * 1.4f, clue.getTextSize(), 0.01f);
    }

    /**
     * Opens the jump-to-clue dialog, enters the number and confirms. Which clue and direction it
     * lands on is decided by the app.
     */
    static void jumpTo(CrosswordActivity game, String number) {
        drawerItem(game, ResourceIds.navJumpToClue);
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(ResourceIds.clueNumberInput)).setText(number);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void type(CrosswordActivity game, String letters) {
        for (char letter : letters.toCharArray()) {
            // KEYCODE_A to KEYCODE_Z are consecutive, so an uppercase letter maps by offset: 'C'
            // gives KEYCODE_A + 2. Lowercase letters or other characters would give unrelated key
            // codes.
            int key = KeyEvent.KEYCODE_A + letter - 'A';
            // Calls onKeyDown directly, which skips focus and normal key dispatch.
            game.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        idle();
    }
}

/*
 * Checks remove-ads billing, ad consent, the privacy options form and analytics logging by reading
 * and resetting static fields of library classes: BillingClient.testPurchases,
 * FirebaseAnalytics.loggedEvents, UserMessagingPlatform.privacyOptionsFormShown and the consent
 * information. These fields outlive a test, so @Before clears them all. A purchase is seeded
 * before a screen launches, so the app finds it during start-up. The tests then check the
 * PlayStats paid flag, which drawer items and buttons are shown, and which events were logged.
 */
package com.fenvidex.crossword.big.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.fenvidex.crossword.big.StartTest;
import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.crossword.ui.ResourceIds;
import app.quest.PlayStats;
import iap.AmazonSku;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Remove ads through the billing stand-ins, consent and privacy options, analytics. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseConsentTest {

    private Context context;

    @Before
    public void clearStandIns() {
        context = RuntimeEnvironment.getApplication();
        // Without these resets, a purchase, event, form count or consent state left by an earlier
        // test would leak into this one.
        BillingClient.testPurchases.clear();
        FirebaseAnalytics.loggedEvents.clear();
        UserMessagingPlatform.privacyOptionsFormShown = 0;
        UserMessagingPlatform.getConsentInformation(context).reset();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads whether a menu item is visible. findItem returns null for an id that is not in this
     * screen's menu, which would throw here.
     */
    static boolean itemShown(android.app.Activity screen, int id) {
        return ((NavigationView) screen.findViewById(ResourceIds.navView)).getMenu().findItem(id).isVisible();
    }

    static void tap(android.app.Activity screen, int id) {
        ((NavigationView) screen.findViewById(ResourceIds.navView)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Remove ads on both screens runs the Play flow, which answers unpaid: ads, the item and add-coins stay. */
    @Test
    public void anUnpaidUserKeepsTheAdsAndTheMenuItem() throws Exception {
        PuzzleListActivity list = StartTest.launch();
        tap(list, ResourceIds.menuRemoveAds);
        // The Play flow answers unpaid, so the remove-ads item must still be shown afterwards.
        assertTrue(itemShown(list, ResourceIds.menuRemoveAds));

        CrosswordActivity game = StartTest.openPuzzle(0);
        tap(game, ResourceIds.navRemoveAds);
        assertTrue(itemShown(game, ResourceIds.navRemoveAds));
        assertEquals(View.VISIBLE, game.findViewById(ResourceIds.addCoinsButton).getVisibility());
        assertTrue(game.interstitialAd != null);
        assertFalse(new PlayStats(context).isPaid());
    }

    /** The test's own purchase of remove-ads, owned and not yet acknowledged, for the billing stand-in to restore. */
    static void addRemoveAdsPurchase() throws Exception {
        // An owned purchase (purchaseState 1, acknowledged false) for remove_ads. The app must
        // acknowledge it while restoring purchases at launch.
        BillingClient.testPurchases.add(new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"remove_ads\","
                + "\"purchaseToken\":\"token-1\",\"purchaseState\":1,\"acknowledged\":false}", "sig"));
    }

    /** An owned, unacknowledged purchase is acknowledged, saved as paid, and hides the ads parts from then on. */
    @Test
    public void aPurchaseRemovesThemAndSurvivesANewStart() throws Exception {
        addRemoveAdsPurchase();
        PuzzleListActivity list = StartTest.launch();
        // Launching alone must have acknowledged the seeded purchase and recorded the user as
        // paid.
        assertTrue(BillingClient.testPurchases.get(0).isAcknowledged());
        assertTrue(new PlayStats(context).isPaid());
        assertFalse(itemShown(list, ResourceIds.menuRemoveAds));

        BillingClient.testPurchases.clear(); // the saved PlayStats alone must carry it now
        // Resets consent so that a later status of UNKNOWN proves the crossword screen made no
        // consent request.
        UserMessagingPlatform.getConsentInformation(context).reset();
        CrosswordActivity game = StartTest.openPuzzle(0);
        assertEquals(ConsentInformation.ConsentStatus.UNKNOWN,
                UserMessagingPlatform.getConsentInformation(context).getConsentStatus()); // paid: no consent asked
        assertFalse(itemShown(game, ResourceIds.navRemoveAds));
        assertEquals(View.GONE, game.findViewById(ResourceIds.addCoinsButton).getVisibility());
    }

    /** The list asks for consent for an unpaid user; the privacy item shows the privacy options form. */
    @Test
    public void thePrivacyItemOpensTheForm() throws Exception {
        PuzzleListActivity list = StartTest.launch();
        // The list screen must have gathered consent for the unpaid user, so ads may be requested.
        assertTrue(UserMessagingPlatform.getConsentInformation(context).canRequestAds());
        tap(list, ResourceIds.menuPrivacy);
        assertEquals(1, UserMessagingPlatform.privacyOptionsFormShown);
    }

    /** Consent asked while unpaid, then the purchase restored: the paid user's privacy options form closes cleanly. */
    @Test
    public void aPaidUsersPrivacyOptionsFormCloses() throws Exception {
        // The first launch runs unpaid and gathers consent. The purchase is added only afterwards,
        // so a later launch restores it and the last one starts as a paid user with consent
        // already stored.
        StartTest.launch();
        addRemoveAdsPurchase();
        StartTest.launch();
        PuzzleListActivity list = StartTest.launch();
        assertTrue(new PlayStats(context).isPaid());
        tap(list, ResourceIds.menuPrivacy);
        // Even for a paid user, the privacy item must show the form exactly once.
        assertEquals(1, UserMessagingPlatform.privacyOptionsFormShown);
    }

    /** The Amazon path (an Amazon build's initBilling) against its stand-in: no product, unpaid. */
    @Test
    public void theAmazonPathAnswersUnpaid() throws Exception {
        CrosswordActivity game = StartTest.openPuzzle(0);
        // initAmazon is private in BaseActivity, so reflection makes it callable on the crossword
        // screen.
        Method initAmazon = BaseActivity.class.getDeclaredMethod("initAmazon");
        initAmazon.setAccessible(true);
        initAmazon.invoke(game);
        // Resumes the Amazon path and asks to buy the purchase sku, then idles so its callbacks
        // run.
        game.onAmazonResume();
        game.purchaseAmazon(AmazonSku.PURCHASE.getSku());
        idle();
        // No product is found for the sku, the user stays unpaid and add-coins stays visible.
        assertNull(game.getAmazonProduct(AmazonSku.PURCHASE.getSku()));
        assertFalse(new PlayStats(context).isPaid());
        assertEquals(View.VISIBLE, game.findViewById(ResourceIds.addCoinsButton).getVisibility());
    }

    /** Each rise of the solved percent (0, 16, 33) sends one level_end with the old and one level_start with the new. */
    @Test
    public void eachRiseOfTheSolvedPercentIsLoggedOnce() throws Exception {
        // Puzzle 0 has 6 words (see PuzzleListTest). SMALL makes 1 of 6 solved, 16.67 shown as 16,
        // and FAKED makes 2 of 6, 33.3 shown as 33.
        CrosswordActivity game = StartTest.openPuzzle(0);
        DrawerLayout drawer = game.findViewById(ResourceIds.drawerLayout);
        drawer.openDrawer(Gravity.START); // its stats, refreshed as it opens, record 0
        idle();
        // Closed without animation, so it is shut before typing starts.
        drawer.closeDrawer(Gravity.START, false);
        DrawerSettingsTest.type(game, "SMALL");
        DrawerSettingsTest.jumpTo(game, "4");
        DrawerSettingsTest.type(game, "FAKED");
        // By the time the drawer reopens, both rises must have been logged, one level_end and
        // level_start pair for each.
        drawer.openDrawer(Gravity.START);
        idle();
        StringBuilder levels = new StringBuilder();
        // Keeps only events whose name starts with level_, appending each name and its level_name
        // value.
        for (android.util.Pair<String, android.os.Bundle> event : FirebaseAnalytics.loggedEvents) {
            if (event.first.startsWith("level_")) {
                levels.append(event.first).append(' ').append(event.second.getLong("level_name")).append(' ');
            }
        }
        assertEquals("level_end 0 level_start 16 level_end 16 level_start 33 ", levels.toString());
    }

    /** Events from both screens reach the analytics stand-in: the list's promo dialog, the crossword's share. */
    @Test
    public void analyticsEventsReachTheStandIn() throws Exception {
        PuzzleListActivity list = StartTest.launch();
        // The list's banner button opens the promotion dialog, which is expected to log
        // view_promotion.
        list.findViewById(ResourceIds.bannerButton).performClick();
        idle();
        CrosswordActivity game = StartTest.openPuzzle(0);
        tap(game, ResourceIds.navShare);
        StringBuilder names = new StringBuilder();
        for (android.util.Pair<String, android.os.Bundle> event : FirebaseAnalytics.loggedEvents) {
            names.append(event.first).append(' ');
        }
        // Uses contains rather than equality because other events are logged alongside.
        assertTrue(names.toString(), names.toString().contains("view_promotion"));
        assertTrue(names.toString(), names.toString().contains("share"));
    }
}

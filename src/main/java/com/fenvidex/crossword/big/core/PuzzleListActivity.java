/*
 * Shows the puzzle list screen: onCreate builds a ListView of the current puzzle set, giving each
 * row a solved-count status and a play time, and tapping a row opens CrosswordActivity at that
 * position. A navigation drawer sends menu choices to dialogs, fragments, feedback, sharing and
 * purchasing. Fragments shown over the list go on a back stack, so the back button and the toolbar
 * navigation icon remove them again. For unpaid users, onCreate runs a consent request, and the
 * privacy options form can be opened again from the drawer. playStats holds the paid flag, which
 * onCoinsPurchased sets; together with Links.isPlayStoreAvailable(), that flag decides whether the
 * remove-ads item is shown.
 */
package com.fenvidex.crossword.big.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import billing.PurchaseItem;

import com.android.billingclient.api.BillingFlowParams;
import com.bumptech.glide.Glide;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenvidex.crossword.big.core.data.Promo;
import com.fenvidex.crossword.big.core.data.PromoData;

import app.crossword.ui.AboutFragment;
import app.crossword.ui.AnimIds;
import app.crossword.ui.HelpFragment;
import app.crossword.ui.LayoutIds;
import app.crossword.ui.Links;
import app.crossword.ui.PuzzleCache;
import app.crossword.ui.ResourceIds;
import app.crossword.ui.StringIds;
import app.crossword.ui.XmlIds;
import app.quest.PlayStats;
import app.quest.PromoManager;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Activity to manage the list of puzzle to play.
 */
public class PuzzleListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        NavigationView.OnNavigationItemSelectedListener, ProviderInstaller.ProviderInstallListener {

    /**
     * Built once in onCreate and null before that. refreshAdapter checks for null, but
     * setListViewHeight expects the adapter to be set.
     */
    protected PuzzleListAdapter adapter = null;
    private SharedPreferences prefs = null;
    private Toolbar toolbar = null;
    /**
     * Created in onCreate. The banner click handler uses it later when the promo has no target.
     */
    PromoManager promoManager = null;

    private static final String LOG_TAG = "PuzzleListActivity";

    /**
     * Static, and assigned in onCreate only when Links.isPlayStoreAvailable() is false, so it can
     * stay null.
     */
    public static FirebaseAnalytics firebaseAnalytics;
    /**
     * Created in onCreate from the application context. onCoinsPurchased creates it again if it is
     * null before marking the user as paid.
     */
    public PlayStats playStats;

    /**
     * Fetched in onCreate for every user, paid or not. onPrivacyFormClosed reads canRequestAds
     * from it.
     */
    private ConsentInformation consentInformation;
    /**
     * Starts false. The only change in this class is the clear in onPrivacyFormClosed, after a
     * clean close where ads may be requested.
     */
    private final AtomicBoolean privacyFormPending = new AtomicBoolean(false);

    /**
     * Error callback for requestConsentInfoUpdate. It logs the error code and message and stops
     * there, so no consent form is loaded.
     */
    private static void onConsentFailed(FormError formError) {
        Log.w(LOG_TAG,
                String.format(
                        "XXX Consent gathering failed: %s: %s", formError.getErrorCode(), formError.getMessage()));
    }

    /**
     * A close with an error is only logged. The pending flag is cleared only on a clean close
     * where consentInformation.canRequestAds() returns true; otherwise it keeps its value.
     */
    private void onPrivacyFormClosed(FormError formError) {
        if (formError != null) {
            Log.w(LOG_TAG,
                    String.format(
                            "XXX 333: %s: %s", formError.getErrorCode(), formError.getMessage()));
        } else {
            Log.d(LOG_TAG, "XXX privacy form closed: canRequestAds: " + consentInformation.canRequestAds());
            if (consentInformation.canRequestAds()) {
                privacyFormPending.getAndSet(false);
            }
        }
    }

    /**
     * Launches the billing flow only when the billing client is ready and productDetails has been
     * fetched. Otherwise, if Links.isPlayStoreAvailable() is true, it calls purchaseAmazon with
     * the PURCHASE product id. If not, it shows a toast naming the likely cause.
     */
    public void startPurchase() {
        if (billingClient != null && billingClient.isReady() && productDetails != null) {
            // The billing flow takes a list of products; this list holds a single entry for the
            // one product on sale.
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                    new ArrayList<>();

            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build());

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();
            billingClient.launchBillingFlow(this, billingFlowParams);
        } else {
            if(Links.isPlayStoreAvailable()) {
                purchaseAmazon(PurchaseItem.PURCHASE.getProductId());
            }else{
                String msg;
                // The network state picks the message: with no connection the toast points to the
                // network, otherwise to the price lookup.
                if (!BigApplication.isNetworkConnected(this)) {
                    msg = "No Network.\n\nPlease check your network connection, and try again.";
                } else {
                    msg = "Problem getting price, are you signed into Google?";
                }
                showToast(msg);
            }
        }
    }

    public void openCrossword(int index) {
        Intent intent = new Intent(this, CrosswordActivity.class);
        intent.putExtra("puzzleId", index);
        // The index is sent both as the puzzleId extra and as the static
        // BaseActivity.currentPuzzleIndex, so it is available through the intent and as shared
        // state.
        BaseActivity.currentPuzzleIndex = index;
        startActivity(intent);
    }

    private void openNewsletterSignup() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(StringIds.newsletterUrl)));
        // FLAG_ACTIVITY_NEW_DOCUMENT opens the page as its own document task instead of inside
        // this task.
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        // remember we've opened
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("apprater",
                Context.MODE_PRIVATE);
        // The newsletterShown flag is written before the browser starts, so it is set even when no
        // app can handle the intent, because the ActivityNotFoundException below is ignored.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("newsLetterShown", true);
        // apply returns at once and writes to disk in the background.
        editor.apply();
        try {
            startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
        }

    }

    private void showAboutFragment() {
        showFragment(AboutFragment.newInstance(), StringIds.about);
    }

    private void showHowToFragment() {
        showFragment(HelpFragment.newInstance(), StringIds.howToTitle);
    }

    private void showHelpDialog() {
        // The dialog reports the tapped row as which, so positions 0, 1 and 2 map to how-to,
        // privacy policy and about. The order of this array and the switch cases must change
        // together.
        final CharSequence[] helpItems = {
                getResources().getString(StringIds.helpHowTo),
                getResources().getString(StringIds.helpPrivacy),
                getResources().getString(StringIds.about)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        builder.setTitle("Help");
        builder.setItems(helpItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        openHowToFragment(PuzzleListActivity.this);
                        break;
                    case 1:
                        openPrivacyPolicy(PuzzleListActivity.this);
                        break;
                    case 2:
                        openAboutFragment(PuzzleListActivity.this);
                        break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Title and display options are set only when an action bar exists. Every fragment goes into
     * fragmentContainer with the same two animations, and onBackPressed and the back-stack
     * listener take it down again.
     */
    private void showFragment(Fragment frag, int title) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setTitle(title);
            // show home, home-as-up and title
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.setCustomAnimations(AnimIds.slideIn,
                AnimIds.slideOut,
                AnimIds.slideIn,
                AnimIds.slideOut);
        // addToBackStack makes the replace reversible. Popping it brings the list back and fires
        // the back-stack listener set up in onCreate.
        tx.replace(ResourceIds.fragmentContainer, frag).addToBackStack(null).commit();
    }

    private void showPrivacyForm() {
        // Opens the UMP privacy options form; the result on close goes to onPrivacyFormClosed.
        UserMessagingPlatform.showPrivacyOptionsForm(
                this, this::onPrivacyFormClosed);
    }

    private void showPrivacyPolicy() {
        // Reuses HelpFragment, pointed at the bundled privacy_policy.html page.
        showFragment(HelpFragment.newInstanceForPage("privacy_policy.html"), StringIds.privacyPolicyTitle);
    }

    /**
     * Static helpers that take the activity as a parameter. The anonymous listeners in onCreate
     * and showHelpDialog call them with PuzzleListActivity.this.
     */
    static Toolbar getToolbar(PuzzleListActivity thisActivity) {
        return thisActivity.toolbar;
    }

    static void openAboutFragment(PuzzleListActivity thisActivity) {
        thisActivity.showAboutFragment();
    }

    static void openHowToFragment(PuzzleListActivity thisActivity) {
        thisActivity.showHowToFragment();
    }

    static void openPrivacyPolicy(PuzzleListActivity thisActivity) {
        thisActivity.showPrivacyPolicy();
    }

    private void onConsentFormLoaded(FormError formError) {
        // Called by loadAndShowConsentFormIfRequired once the form step ends. A non-null FormError
        // means that step failed, and the error is only logged.
        if (formError != null) {
            Log.w(LOG_TAG,
                    String.format(
                            "XXX 111: %s: %s", formError.getErrorCode(), formError.getMessage()));
        }
        consentInformation.canRequestAds();
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    getPackageName(), 0);
            String version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void loadConsentForm() {
        // Success callback for requestConsentInfoUpdate in onCreate. UMP shows the form only when
        // consent is still required.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                this, this::onConsentFormLoaded);
    }

    /**
     * Callbacks for installIfNeededAsync in onCreate. Both outcomes are ignored and the screen
     * carries on as normal.
     */
    @Override
    public void onProviderInstallFailed(int errorCode, Intent data) {
    }

    @Override
    public void onProviderInstalled() {
    }

    @Override
    void onCoinsPurchased() {
        Log.d(LOG_TAG, "XXX PuzzleListActivity.boughtCoins");
        // playStats is created if it is missing so that setPaid has an object to work on.
        // refreshRemoveAdsMenu also reads it, so the order of these steps matters.
        if (playStats == null) {
            playStats = new PlayStats(this);
        }
        playStats.setPaid();
        playStats.save(getApplicationContext());

        refreshRemoveAdsMenu();
    }

    /**
     * Reloads each puzzle's progress into the adapter and redraws the rows. onResume calls it so
     * the list is current whenever the screen returns. It does nothing until onCreate has built
     * the adapter.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.loadProgress(this);
            adapter.notifyDataSetChanged();
        }
    }

    private void refreshRemoveAdsMenu() {
        Log.d(LOG_TAG, "XXX PuzzleListActivity.refreshRemoveAdverts");
        // Only hides the item. An unpaid state leaves the menu as it is, so this method never
        // shows the item again.
        if (playStats.isPaid()) {
            NavigationView nav = findViewById(ResourceIds.navView);
            if (nav != null) {
                Menu menu = nav.getMenu();
                // Find the MenuItem using its unique ID
                // Make the MenuItem invisible
                MenuItem item = menu.findItem(ResourceIds.menuRemoveAds);
                item.setVisible(false);
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each drawer id maps to one action. An id with no match does nothing, but the drawer is
        // still closed and true is returned, so the item counts as handled.
        int id = item.getItemId();
        if (id == ResourceIds.menuPrivacy) {
            showPrivacyForm();
        } else if (id == ResourceIds.menuHelp) {
            showHelpDialog();
        } else if (id == ResourceIds.menuFeedback) {
            sendFeedbackEmail("(dr)");
        } else if (id == ResourceIds.menuNewsletter) {
            openNewsletterSignup();
        } else if (id == ResourceIds.menuRate) {
            rateApp();
        } else if (id == ResourceIds.menuShare) {
            shareAppText();
        } else if (id == ResourceIds.menuRemoveAds) {
            startPurchase();
        } else if (id == ResourceIds.menuSettings) {
            showFragment(SettingsFragment.newInstance(), StringIds.settingsTitle);
        } else if (id == ResourceIds.menuSync) {
            showSyncDialog();
        } else if (id == ResourceIds.menuSyncSetup) {
            showSyncSetupDialog();
        } else if (id == ResourceIds.menuErrorReport) {
            confirmPuzzleAction(5);
        }

        DrawerLayout drawer = findViewById(ResourceIds.drawerLayout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    public void loadBanner(String url) {
        ImageButton imageView = findViewById(ResourceIds.bannerButton);
        // Glide loads the image in the background and sets it on the banner button when it
        // arrives.
        Glide.with(this).load(url).into(imageView);
    }

    /**
     * The order matters: an open drawer is closed first. Next, a positive back stack count pops one fragment
     * and reapplies the status bar flags. Only after that does default back handling run.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(ResourceIds.drawerLayout);
        if (drawer != null && drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // did this back from one of my fragments
                getSupportFragmentManager().popBackStack();
                applyStatusBarFlags();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Sets a fixed ListView height equal to the sum of all row heights plus the dividers. Each row
     * is inflated and measured with no size limit. For example, 3 rows of 100px with 2px dividers
     * give 300 + 2 × 2 = 304px. With zero rows the divider term is minus one divider height.
     */
    public void setListViewHeight(ListView listView) {
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height =
                totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityPuzzleList);

        playStats = new PlayStats(getApplicationContext());
        // Counted every time the activity is created, which includes recreation after a
        // configuration change.
        playStats.incrementAppStarts();
        // Consent is gathered only for unpaid users; consentInformation is fetched for all, as the
        // privacy options form reads it when it closes.
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        if (!playStats.isPaid()) {
            ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();
            // On success loadConsentForm runs; on failure onConsentFailed only logs the error.
            consentInformation.requestConsentInfoUpdate(this, params,
                    this::loadConsentForm,
                    PuzzleListActivity::onConsentFailed);
        }
        // A named private preferences file, separate from the default preferences filled below.
        // PromoManager reads and writes promo state through it.
        prefs = getSharedPreferences("myCustomSharedPrefs", MODE_PRIVATE);
        // false means the XML defaults are applied only once and never overwrite values the user
        // has already changed.
        PreferenceManager.setDefaultValues(this, XmlIds.preferences, false);
        FirebaseApp.initializeApp(getApplicationContext());
        if (!Links.isPlayStoreAvailable()) firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

        loadPrefs();
        toolbar = findViewById(ResourceIds.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();

        // The list screen hides the title and home icon. showFragment turns them on, and the
        // back-stack listener turns the title off again.
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayShowHomeEnabled(false);
        }
        MyDrawerLayout drawer = findViewById(ResourceIds.drawerLayout);
        // The toggle links the toolbar's navigation icon to the drawer, and syncState draws the
        // icon to match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, StringIds.navigation_drawer_open, StringIds.navigation_drawer_close
        );
        toggle.syncState();
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(final int newState) {
            }
        });
        NavigationView navigationView = findViewById(ResourceIds.navView);
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
            // lose remove ads if we've paid
            if ((playStats.isPaid())
                    || Links.isPlayStoreAvailable()) {
                Menu menu = navigationView.getMenu();
                // Find the MenuItem using its unique ID
                // Make the MenuItem invisible
                MenuItem removeAdsItem = menu.findItem(ResourceIds.menuRemoveAds);
                removeAdsItem.setVisible(false);
            }
            // getHeaderView(0) expects the drawer to have at least one header. Its image layout is
            // hidden only when it is present.
            View headerView = navigationView.getHeaderView(0);
            LinearLayout imageLayout = headerView.findViewById(ResourceIds.headerImageLayout);
            if (imageLayout != null) {
                imageLayout.setVisibility(View.GONE);
            }
        }
        // Keeps the toolbar icon in step with the fragment stack. While fragments are stacked, the
        // icon is an up arrow that acts as back. When the stack is empty, the drawer icon returns
        // and opens the drawer. Each change replaces the click handler, and getSupportActionBar()
        // must not be null here.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    PuzzleListActivity.getToolbar(PuzzleListActivity.this).setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onBackPressed();
                        }
                    });
                } else {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    getSupportActionBar().setDisplayShowTitleEnabled(false);
                    toggle.syncState();
                    PuzzleListActivity.getToolbar(PuzzleListActivity.this).setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            drawer.openDrawer(Gravity.START);
                        }
                    });
                }
            }
        });

        // All three lists come from the same puzzleSetId and must stay index-aligned. The adapter
        // pairs them by position, and onItemClick uses that position as the puzzle index.
        ArrayList<String> puzzleNames = PuzzleCache.getPuzzleNames(getApplicationContext(), puzzleSetId);
        ArrayList<String> defaultNames = PuzzleCache.defaultPuzzleNames(getApplicationContext(), puzzleSetId);
        ArrayList<CrosswordPuzzle> puzzles = PuzzleCache.getPuzzles(getApplicationContext(), puzzleSetId);
        ArrayList<String> completedStatus = new ArrayList<>();
        ArrayList<Long> playTimes = new ArrayList<>();
        for (CrosswordPuzzle puzzle : puzzles) {
            // ensureLoaded runs before any clue counts are read from the puzzle.
            puzzle.ensureLoaded(this);
            int solvedCount = puzzle.countSolvedClues();
            // The total is across clues plus down clues. With no clues the division is 0/0, which
            // gives NaN and falls through to the last branch.
            int clueEntries = puzzle.acrossData.length + puzzle.downData.length;
            NumberFormat percentFormat = NumberFormat.getPercentInstance();
            double percentCompleted = ((float) solvedCount) / clueEntries;
            // default rounding is to 0 - so if we have 1% solved display as 1% and not 0%
            if(percentCompleted < 0.01) {
                percentFormat.setMinimumFractionDigits(2);
            } else if(percentCompleted >= 0.01 && percentCompleted < 0.1) {
                percentFormat.setMinimumFractionDigits(1);
            } else {
                percentFormat.setMinimumFractionDigits(0);
                percentFormat.setRoundingMode(RoundingMode.DOWN);
            }

            // This produces row text such as " 15 / 200 solved (7.5%)".
            String status = String.format(" %s / %s solved (%s)", solvedCount, clueEntries, percentFormat.format(percentCompleted));
            completedStatus.add(status);
            // Play time is looked up by the puzzle's puzzleId, not by its position in the list.
            long playTime = getTimePlayed(puzzle.puzzleId);
            playTimes.add(playTime);
        }
        // The name, puzzle, status and time lists are all built in the same order, so index i in
        // each refers to the same puzzle.
        adapter = new PuzzleListAdapter(getApplicationContext(), LayoutIds.puzzleListItem, puzzleNames, puzzles, defaultNames, this, completedStatus, playTimes);

        ListView listView = findViewById(ResourceIds.puzzleList);
        listView.setAdapter(adapter);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(this);
        // Runs only after the adapter exists, because it measures every adapter row.
        setListViewHeight(listView);

        // The number is puzzleSetId + 1, so a puzzleSetId of 0 gives a title ending in "1".
        this.setTitle((String) getResources().getText(StringIds.puzzleListTitle) + " " + (puzzleSetId + 1));

        promoManager = new PromoManager(this);


        // loadPromoData runs before refreshPromo. refreshPromo returns the current promo data or
        // null, and the banner loads only when both the promo data and its banner promo exist.
        promoManager.loadPromoData(prefs);
        PromoData promoData = promoManager.refreshPromo(prefs);
        // Final so the click listener below can capture it. It stays null when there is no promo
        // data or no banner promo.
        final Promo promo;
        if(promoData != null) {
            promo = promoData.getBannerPromo();
            if (promo != null) {
                // promoServer gives the base address, and the promo's banner file name is appended
                // to it.
                loadBanner(PromoManager.promoServer(this, "https://www.puzzles.example/updatesList/") + promo.banner);
            }
        }else{
            promo = null;
        }
        promoManager.checkLatest(prefs);
        // Asks Play services to update the security provider in the background; the result goes to
        // the two empty callbacks.
        ProviderInstaller.installIfNeededAsync(this, this);

        ImageButton bannerButton = findViewById(ResourceIds.bannerButton);
        bannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A banner with a target opens that target in the browser. Otherwise, including
                // when there is no promo at all, the promo manager shows its own promo.
                if (promo != null && promo.bannertarget != null) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(promo.bannertarget));
                    v.getContext().startActivity(browserIntent);
                } else {
                    promoManager.showPromo();
                }
            }
        });
    }

    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // The row position is used directly as the puzzle index, which relies on the list order
        // matching the puzzle set.
        openCrossword(position);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Status bar flags and list progress are both refreshed each time the screen comes back to
        // the foreground.
        applyStatusBarFlags();
        refreshAdapter();
    }
}

/*
 * Runs the crossword screen. It wires the grid view, mini map, small keyboard, clue text, drawer
 * menu and the toolbar quest buttons, and it receives grid and hint callbacks through the
 * PuzzleActions and GridListener interfaces. Paid hints (start/end, remove unused letters, show
 * answer) and quest unlocks first spend coins from a CoinWallet. Only after that do they change
 * the puzzle, record the hint in the shared ItemStore and refresh the keyboard, buttons and grid.
 * The current grid, puzzle, hint store and hint-mode flag are static fields, so other classes
 * reach them without an activity reference. onCreate builds the views, loads the puzzle and the
 * remote config, onResume restores the timer, quest mode and panels, and onPause writes position,
 * hints, time played and puzzle state back.
 */
package com.fenvidex.crossword.big.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import app.crossword.ui.AboutFragment;
import app.crossword.ui.AnimIds;
import app.crossword.ui.BitmapTask;
import app.crossword.ui.ColorIds;
import app.crossword.ui.DimenRes;
import app.crossword.ui.DrawableIds;
import app.crossword.ui.GridListener;
import app.crossword.ui.HelpFragment;
import app.crossword.ui.LayoutIds;
import app.crossword.ui.Links;
import app.crossword.ui.MiscIds;
import app.crossword.ui.PopupHelper;
import app.crossword.ui.PuzzleActions;
import app.crossword.ui.PuzzleCache;
import app.crossword.ui.PuzzleDatabase;
import app.crossword.ui.ResourceIds;
import app.crossword.ui.StringIds;
import app.crossword.ui.XmlIds;
import app.puzzle.CoinAction;
import app.puzzle.CoinWallet;
import app.puzzle.InsufficientCoinsException;
import app.puzzle.ItemStore;
import app.puzzle.ListKind;
import app.puzzle.NoPriceException;
import app.puzzle.RemoteDelays;
import app.quest.ClueItem;
import app.quest.ClueListBuilder;
import app.quest.PuzzleRules;
import app.quest.QuestProgress;
import iap.AmazonSku;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;
import quest.Quest;

public class CrosswordActivity extends BaseActivity implements
        PuzzleActions, NavigationView.OnNavigationItemSelectedListener, QuestListFragment.OnQuestInteractionListener,
        GridListener {
    private static final String TAG = "CrosswordActivity";

    /**
     * Spends the show-answer cost first. With too few coins the method prints the stack trace and
     * returns, leaving the puzzle untouched. Otherwise it fills the whole word through the
     * selected cell in the cursor's current direction and recomputes the hint buttons, where a
     * correct word disables all three. It then tells the grid the word is complete before the grid
     * may show an interstitial.
     */
    @Override
    public void showAnswer() {
        try {
            coinStore.spend(playStats, CoinAction.SHOW_ANSWER);
        } catch (InsufficientCoinsException e) {
            e.printStackTrace();
            return;
        }

        CrosswordView view = crosswordView;
        puzzle.fillWord(view.getCursor().isAcross(), puzzle.selectedX, puzzle.selectedY);
        updateHintButtons();
        view.invalidate();
        CrosswordClue clue = view.puzzle.getCurrentClue();
        view.onWordCompleted(clue);
        view.maybeShowInterstitial();
    }

    /**
     * Recomputes every clue's solved flag from the shown clue alone. After the loop, only the clue
     * whose direction matches isAcross and whose number equals number keeps true, and every other
     * clue is reset to false. For example, number "5" with isAcross false leaves only 5 DOWN
     * marked solved.
     */
    @Override
    public void onClueShown(int i, String number, boolean isAcross) {
        updateHintButtons();
        for (CrosswordClue clue : puzzle.allClues) {
            if (clue.direction.equals("ACROSS") && isAcross && clue.number.equals(number)) {
                clue.solved = true;
                continue;
            }
            clue.solved = clue.direction.equals("DOWN")
                    && !isAcross && clue.number.equals(number);
        }
        CrosswordClue current = puzzle.getCurrentClue();
        // The keyboard is refiltered only when the current clue is a different word from the one
        // it shows, compared by wordIndex, so typing inside the same word does not rebuild it.
        if (smallKeyboard != null && current != null && current.wordIndex != smallKeyboard.getClue().wordIndex) {
            smallKeyboard.setClueAndFilter(current, hintManager.getEntries(current));
            smallKeyboard.postInvalidate();
            smallKeyboard.requestLayout();
        }
    }

    /**
     * Only starts a load. The ad is shown later through showRewarded, once the load callback has
     * stored it in rewardedAd.
     */
    @Override
    public void onRewardRequested() {
        loadRewardedAd();
    }

    /**
     * Runs after a completed purchase. The paid flag is saved at once so it survives this
     * activity, and the grid is redrawn. An open coin popup is dismissed through PopupHelper's
     * shared dialog. The wallet is rebuilt only when none exists yet, using delays from the
     * current remote config.
     */
    @Override
    void onCoinsPurchased() {
        Log.d(TAG, "XXX CrosswordActivity.boughtCoins");
        playStats.setPaid();
        playStats.save(getApplicationContext());
        crosswordView.invalidate();
        if (coinStore == null) {
            coinStore = new CoinWallet(this,
                    new RemoteDelays(remoteConfig), analytics);
        }
        if (popupView != null) {
            PopupHelper.dialog.dismiss();
        }
        // Hides the add-coins button and the remove-ads drawer entry now that the player has paid.
        refreshRemoveAdverts();
    }

    /**
     * Returns a freshly applied ThemeHelper on each call. Unlike applyTheme, it does not store the
     * result in themeSettings or call setTheme.
     */
    @Override
    public ThemeHelper getThemeHelper() {
        return ThemeHelper.applyTheme(this);
    }

    /**
     * Billing starts only with a client, isReady() true and loaded product details. Otherwise the other
     * purchase path is tried, or a toast explains the failure, and a missing network takes
     * precedence in that message.
     */
    @Override
    public void purchaseCoins() {
        // The billing client is a static shared through BaseActivity. productDetails must already
        // have been loaded for the single-product flow built below.
        BillingClient billingClient = BaseActivity.billingClient;
        if (billingClient != null && billingClient.isReady() && productDetails != null) {
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()
            );

            // Build the billing flow parameters
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            // Launch the billing flow
            BaseActivity.billingClient.launchBillingFlow(this, billingFlowParams);
        } else {
            if (Links.isPlayStoreAvailable()) {
                purchaseAmazon(AmazonSku.PURCHASE.getSku());
            } else {
                String toastMessage = "Problem getting price, are you signed into Google?";

                if (!BigApplication.isNetworkConnected(this)) {
                    toastMessage = "No Network.\n\nPlease check your network connection, and try again.";
                }
                showToast(toastMessage);
            }
        }
    }

    /**
     * Builds a short, vertically centred custom toast from the shared toast layout, tinted with
     * the theme's colour resource. With a current quest item, it shows that item's answer above
     * the unlocked message, plus the drawable whose resource id is the item's display number.
     * Without one, it shows the message alone with the default drawable.
     */
    public void showQuestModeToast() {
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        View toastLayout = getLayoutInflater().inflate(LayoutIds.layoutToast,
                (ViewGroup) findViewById(ResourceIds.toastRoot));
        toast.setView(toastLayout);
        ClueItem item = puzzle.getClueListBuilder().getCurrentQuest();
        TextView text = toastLayout.findViewById(ResourceIds.toastText);
        ImageView image = toastLayout.findViewById(ResourceIds.toastImage);
        toastLayout.setBackgroundColor(getResources().getColor(this.themeSettings.colorRes));
        // getBackground() is the ColorDrawable just created by setBackgroundColor, so the alpha of
        // 220 out of 255 (about 86 % opaque) applies to that colour. Calling setAlpha before
        // setBackgroundColor would be lost.
        toastLayout.getBackground().setAlpha(220);
        if (item != null) {
            text.setText(item.getAnswer() + "\n" + getResources().getString(StringIds.unlockedQuestMessage));
            image.setImageDrawable(getResources().getDrawable(item.getDisplayNumber()));
        } else {
            text.setText(getResources().getString(StringIds.unlockedQuestMessage));
            image.setImageDrawable(getResources().getDrawable(
                    DrawableIds.drawableDefault));
        }
        text.setTextColor(getResources().getColor(ColorIds.colorToastText));
        toast.show();
    }

    /**
     * Spends coins for the start/end hint, then marks the word. The hint is recorded for this clue
     * so updateHintButtons disables its button and the keyboard filter includes it.
     */
    @Override
    public void startEnd() {
        try {
            this.coinStore.spend(this.playStats, CoinAction.START_END);
        } catch (InsufficientCoinsException e) {
            e.printStackTrace();
            return;
        }

        CrosswordView view = crosswordView;
        // markWord works on the word through the selected cell in the cursor's direction, which is
        // the same word that showAnswer fills.
        puzzle.markWord(view.getCursor().isAcross(), puzzle.selectedX, puzzle.selectedY);
        view.invalidate();
        hintManager.addEntry(puzzle.getCurrentClue(), ListKind.START_END);
        // Requires smallKeyboard to be set, as onCreate does when the layout contains one.
        smallKeyboard.setClueAndFilter(puzzle.getCurrentClue(),
                hintManager.getEntries(puzzle.getCurrentClue()));
        view.updateClueDisplay();
        updateHintButtons();
    }

    /**
     * Leaves quest mode: the flag and hint colours are cleared, and the keyboard or completion
     * panel is refreshed through refreshAnswerPanel.
     */
    void exitQuestMode() {
        BaseActivity.questMode = false;
        setHintMode(false);
        // Uses the same custom toast layout as showToast, but with the short duration, the title
        // colour and the noCoinsMessage text.
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        View toastLayout = getLayoutInflater().inflate(LayoutIds.layoutToast,
                (ViewGroup) findViewById(ResourceIds.toastRoot));
        toast.setView(toastLayout);
        TextView text = toastLayout.findViewById(ResourceIds.toastText);
        ImageView image = toastLayout.findViewById(ResourceIds.toastImage);
        text.setText(getResources().getString(StringIds.noCoinsMessage));
        toastLayout.setBackgroundColor(getResources().getColor(this.themeSettings.titleRes));
        toastLayout.getBackground().setAlpha(220);
        image.setImageDrawable(getResources().getDrawable(
                DrawableIds.drawableDefault));
        text.setTextColor(getResources().getColor(ColorIds.colorToastText));
        toast.show();
        // The mini map caches its rendering, so the cache is dropped to pick up the changed hint
        // colours before the answer panel is refreshed.
        crosswordView.miniGrid.invalidateCache();
        refreshAnswerPanel();
    }

    /**
     * Test-mode helper. Each call reveals the across and down answers numbered nextClueIndex and
     * then moves the index up by one, so repeated calls walk through clue numbers 1, 2, 3 and on.
     * Across is tried first. When neither direction has that number, the method returns without
     * advancing, so later calls stop at that number. The bound compares a clue number with the
     * total count of clues.
     */
    @Override
    public void revealNextTestClue() {
        if (nextClueIndex < puzzle.allClues.size()) {
            CrosswordClue current = puzzle.getCurrentClue();
            Log.d("XXX", "XXXX onClick " + current);
            CrosswordClue clue = puzzle.findClueByKey("" + nextClueIndex,
                    "ACROSS");
            if (clue == null) {
                clue = puzzle.findClueByKey("" + nextClueIndex,
                        "DOWN");
            }
            if (clue == null) {
                return;
            }
            puzzle.selectClue(clue);
            if (isHintMode()) {
                exitQuestMode();
            }
            crosswordView.refreshAfterMove(current);
            // Goes through showAnswer, so each reveal spends coins like a player's hint. Without
            // enough coins, the word stays unfilled but the index still advances.
            showAnswer();
            CrosswordClue down;
            if (clue.direction.equals("ACROSS")) {
                down = puzzle.findClueByKey("" + nextClueIndex,
                        "DOWN");
            } else {
                down = puzzle.findClueByKey("" + nextClueIndex,
                        "ACROSS");
            }
            // The other direction under the same number is revealed only when such a clue exists.
            // For example, a puzzle with both 4 ACROSS and 4 DOWN gets both filled in one call.
            if (down != null) {
                puzzle.selectClue(down);
                crosswordView.refreshAfterMove(current);
                showAnswer();
            }
            nextClueIndex++;
        }
    }

    /**
     * Uses the wallet held by the clue list builder, which initRemoteConfig sets to the same
     * coinStore. Without enough coins, the coin popup for UNLOCK_QUEST opens and nothing else
     * changes. Otherwise the item is marked numbered and saved, the grid jumps to the quest word,
     * and quest mode is switched on with its colours and toast.
     */
    @Override
    public void unlockQuest(ClueItem item) {
        ClueListBuilder builder = puzzle.getClueListBuilder();
        try {
            builder.getCoinWallet().spend(playStats, CoinAction.UNLOCK_QUEST);
        } catch (InsufficientCoinsException e) {
            PopupHelper.createPopup(this, builder.getCoinWallet(),
                    this, CoinAction.UNLOCK_QUEST, null, productDetails);
            return;
        }

        item.setNumbered(true);
        builder.saveItem(item);
        crosswordView.jumpToQuestWord();
        updateTitleBar();
        BaseActivity.questMode = true;
        setHintMode(true);
        showQuestModeToast();
    }

    /**
     * Same path as the system back key: close the drawer first, then pop a fragment, and only then
     * leave the activity.
     */
    void navigateUp() {
        onBackPressed();
    }

    /**
     * questButton exists only after onCreateOptionsMenu, so earlier calls return before touching
     * the mini map. The title is cleared in both branches. The quest button shows either the
     * numbered quest's answer with its icon, bounded by the four dimension resources, or the
     * default label with no icon.
     */
    public void updateTitleBar() {
        if (questButton == null) return;

        ClueItem item = puzzle.getClueListBuilder().getCurrentQuest();
        if (item != null && item.isNumbered()) {
            setTitle("");
            questButton.setText(item.getAnswer());
            Drawable icon = getResources().getDrawable(item.getNumber());
            icon.setBounds(
                    (int) getResources().getDimension(DimenRes.dimenLeft),
                    (int) getResources().getDimension(DimenRes.dimenTop),
                    (int) getResources().getDimension(DimenRes.dimenRight),
                    (int) getResources().getDimension(DimenRes.dimenBottom));
            questButton.setCompoundDrawables(icon, null, null, null);
        } else {
            setTitle("");
            if (questButton != null) {
                questButton.setText(getResources().getString(
                        StringIds.questButtonDefault));
                questButton.setCompoundDrawables(null, null, null, null);
            }
        }
        crosswordView.miniGrid.invalidateCache();
    }

    /**
     * Reads the saved view state for the puzzle at BaseActivity.currentPuzzleIndex. Every key
     * array is indexed by that value, so it must lie within the arrays' bounds. A never-played
     * puzzle gets scale 1.0, origin and cell 0, across direction, no time played and quest mode
     * off.
     */
    @Override
    void loadPrefs() {
        Log.d(TAG, "XXX initPrefs: puzzleId: "
                + BaseActivity.currentPuzzleIndex);
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);
        // The scale is stored as the raw long bits of a double because SharedPreferences has no
        // double type. The default is the bits of 1.0.
        BaseActivity.scale = Double.longBitsToDouble(sharedPref.getLong(
                scaleKeys[BaseActivity.currentPuzzleIndex],
                Double.doubleToLongBits(1.00d)));
        BaseActivity.originX = sharedPref.getInt(
                originXKeys[BaseActivity.currentPuzzleIndex], 0);
        BaseActivity.originY = sharedPref.getInt(
                originYKeys[BaseActivity.currentPuzzleIndex], 0);
        BaseActivity.cellX = sharedPref.getInt(
                cellXKeys[BaseActivity.currentPuzzleIndex], 0);
        BaseActivity.cellY = sharedPref.getInt(
                cellYKeys[BaseActivity.currentPuzzleIndex], 0);
        BaseActivity.direction = sharedPref.getBoolean(
                directionKeys[BaseActivity.currentPuzzleIndex],
                true);
        timeSpent = sharedPref.getLong(
                BaseActivity.timePlayedKeys[BaseActivity.currentPuzzleIndex],
                0);
        BaseActivity.questMode = sharedPref
                .getBoolean(
                        BaseActivity.questModeKeys[BaseActivity.currentPuzzleIndex],
                        false);
    }

    public CoinWallet getStore() {
        return this.coinStore;
    }

    /**
     * Becomes true once a load callback stores an ad, and false again after a failed load.
     */
    @Override
    public boolean hasRewardedAd() {
        return this.rewardedAd != null;
    }

    /**
     * Maps the stored font-size choice to a multiplier: 0 gives 0.8, 2 gives 1.2, 3 gives 1.4, and
     * 1 or any other number gives 1.0. A missing key reads as "1". The choice is stored as a
     * string, so a non-numeric value makes parseInt throw NumberFormatException.
     */
    double fontScale() {
        String fontSizePref = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_fontsize", "1");
        double factor;
        switch (Integer.parseInt(fontSizePref)) {
            case 0:
                factor = 0.8;
                break;
            case 2:
                factor = 1.2;
                break;
            case 3:
                factor = 1.4;
                break;
            case 1:
            default:
                factor = 1.0;
                break;
        }
        return factor;
    }

    /**
     * Shown only until the user presses OK once. The button stores welcomePopupShown both in the
     * default preferences and in the static flag. The dialog is not cancelable, so neither back
     * nor an outside tap can close it without that OK. initRemoteConfig offers the daily reward
     * only once this flag is set.
     */
    @Override
    public void showWelcomeDialog() {
        if (!BaseActivity.welcomePopupShown) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("welcomePopupShown", true);
                    BaseActivity.welcomePopupShown = true;
                    editor.apply();
                }
            });
            builder.setCancelable(false);
            builder.setView(getLayoutInflater().inflate(LayoutIds.layoutWelcome, null));
            TextView textView = new TextView(this);
            textView.setText(getString(StringIds.welcomeMessage));
            textView.setBackgroundResource(this.themeSettings.titleRes);
            textView.setPadding(10, 10, 10, 10);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(20.0f);
            builder.setCustomTitle(textView);
            builder.show();
        }
    }

    /**
     * Switches the area under the grid between the keyboard and the completion panel for the
     * current clue. A correct clue hides the keyboard, drops its hint entries from the store, and
     * fills in the solved note and stats. An unsolved clue shows the keyboard, resets the
     * unused-letter removal and rebuilds the filter from the stored entries. Nothing changes when
     * there is no keyboard or no current clue.
     */
    @Override
    public void refreshAnswerPanel() {
        CrosswordClue clue = puzzle.getCurrentClue();
        if (smallKeyboard != null && clue != null) {
            if (puzzle.isClueCorrect(clue)) {
                smallKeyboard.setVisibility(View.GONE);
                completePanel.setVisibility(View.VISIBLE);
                if (isHintMode()) {
                    completePanel.setBackgroundResource(this.themeSettings.backgroundRes);
                } else {
                    completePanel.setBackgroundResource(this.themeSettings.backgroundRes);
                }
                hintManager.removeEntry(clue);
                updateClueUi();
                crosswordView.miniGrid.invalidateCache();
            } else {
                completePanel.setVisibility(View.GONE);
                smallKeyboard.setVisibility(View.VISIBLE);
                smallKeyboard.setRemoveUnusedLetters(false);
                smallKeyboard.setClueAndFilter(clue, hintManager.getEntries(clue));
                smallKeyboard.postInvalidate();
                smallKeyboard.requestLayout();
            }
            // Both arrow views must hold GifDrawable images for these casts. reset restarts their
            // animation each time the panel is refreshed.
            GifImageView upArrow = findViewById(ResourceIds.nextWordButton);
            GifImageView downArrow = findViewById(ResourceIds.previousWordButton);
            ((GifDrawable) upArrow.getDrawable()).reset();
            ((GifDrawable) downArrow.getDrawable()).reset();
        }
    }

    /**
     * Each drawer entry maps to one action. The drawer is closed after any item, even an id that
     * matches none of the branches, and returning true marks the selection as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == ResourceIds.navHelp) {
            showHelpDialog();
        } else if (id == ResourceIds.navFeedback) {
            sendFeedbackEmail("(dr)");
        } else if (id == ResourceIds.navNewsletter) {
            openNewsletter();
        } else if (id == ResourceIds.navRate) {
            rateApp();
        } else if (id == ResourceIds.navShare) {
            shareApp();
        } else if (id == ResourceIds.navJumpToClue) {
            showJumpToClueDialog();
        } else if (id == ResourceIds.navRemoveAds) {
            // Starts the same coin purchase flow as the popups. refreshRemoveAdverts hides this
            // entry once the player has paid.
            purchaseCoins();
        } else if (id == ResourceIds.navSettings) {
            showFragment(SettingsFragment.newInstance(), StringIds.settingsTitle);
        } else if (id == ResourceIds.navSync) {
            showSyncDialog();
        } else if (id == ResourceIds.navSubscription) {
            showSyncSetupDialog();
        } else if (id == ResourceIds.navErrorReport) {
            confirmPuzzleAction(2);
        }
        DrawerLayout drawer = findViewById(ResourceIds.drawerLayout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Loads one interstitial into the public interstitialAd field. A failed load sets the field to
     * null and is not retried here. After a loaded ad is dismissed, the method calls itself so a
     * new one is requested.
     */
    void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        CrosswordActivity crossword = this;
        InterstitialAd.load(this, this.interstitialAdUnit, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d("XXX", loadAdError.toString());
                CrosswordActivity.this.interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                CrosswordActivity.this.interstitialAd = ad;
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        crossword.loadInterstitialAd();
                    }
                });
            }
        });
    }

    /**
     * Re-enables all three hint buttons first and then disables some for the current clue, so a
     * button disabled for a previous clue does not stay disabled after the cursor moves. A clue
     * whose typed letters equal its answer disables all three. Otherwise start/end and
     * remove-unused are disabled only when that hint is already recorded for the clue, and
     * show-answer stays enabled.
     */
    @Override
    public void updateHintButtons() {
        ImageButton startEnd = findViewById(ResourceIds.startEndButton);
        ImageButton removeUnused = this.findViewById(ResourceIds.removeUnusedButton);
        ImageButton showAnswer = this.findViewById(ResourceIds.showAnswerButton);
        int startEndResId = DrawableIds.drawableStartEnd;
        int removeUnusedResId = DrawableIds.drawableRemoveUnused;
        int showAnswerResId = DrawableIds.drawableShowAnswer;
        CrosswordActivity.setButtonEnabled(this, true, startEnd, startEndResId);
        CrosswordActivity.setButtonEnabled(this, true, removeUnused, removeUnusedResId);
        CrosswordActivity.setButtonEnabled(this, true, showAnswer, showAnswerResId);
        CrosswordClue clue = puzzle.getCurrentClue();
        if (clue != null) {
            // The letters are turned into a String so that equals compares their content with the
            // answer.
            String letters = new String(clue.getLetters());
            String correctAnswer = clue.answer;
            if (letters.equals(correctAnswer)) {
                CrosswordActivity.setButtonEnabled(this, false, startEnd, startEndResId);
                CrosswordActivity.setButtonEnabled(this, false, removeUnused, removeUnusedResId);
                CrosswordActivity.setButtonEnabled(this, false, showAnswer, showAnswerResId);
            } else {
                List<ListKind> entries = hintManager.getEntries(clue);
                if (entries != null) {
                    if (entries.contains(ListKind.START_END)) {
                        CrosswordActivity.setButtonEnabled(this, false, startEnd, startEndResId);
                    }
                    if (entries.contains(ListKind.REMOVE_UNUSED)) {
                        CrosswordActivity.setButtonEnabled(this, false, removeUnused, removeUnusedResId);
                    }
                }
            }
        }
        // Paid players also lose the add-coins button, checked again on every call.
        if (this.playStats.isPaid()) {
            View view = findViewById(ResourceIds.addCoinsButton);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads one rewarded ad into rewardedAd. showRewardedAd reloads after each dismissal, and
     * onResume loads one when none is held. If the coin popup is open when the load finishes, its
     * earn text is updated with the wallet's ADVERT amount, for example "Earn 50 coins" when that
     * cost is 50. Without a price, the text stays as it was.
     */
    protected void loadRewardedAd() {
        RewardedAdLoadCallback callback = new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d("XXX", loadAdError.toString());
                rewardedAd = null;
            }

            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
                if (popupView != null) {
                    TextView view = popupView.findViewById(ResourceIds.earnCoinsText);
                    try {
                        view.setText("Earn " + coinStore.getCost(CoinAction.ADVERT) + " coins");
                    } catch (NoPriceException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(this, this.rewardedAdUnit, adRequest, callback);
    }

    /**
     * Reads a static flag, so its value outlives this activity instance and is shared with any
     * other instance.
     */
    @Override
    public boolean isHintMode() {
        return hintMode;
    }

    /**
     * Long-duration custom toast in the shared layout with the theme's title colour. purchaseCoins
     * reports its failures through it.
     */
    @Override
    public void showToast(String message) {
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        View toastLayout = getLayoutInflater().inflate(LayoutIds.layoutToast,
                (ViewGroup) findViewById(ResourceIds.toastRoot));
        toast.setView(toastLayout);
        TextView text = toastLayout.findViewById(ResourceIds.toastText);
        ImageView image = toastLayout.findViewById(ResourceIds.toastImage);
        text.setText(message);
        toastLayout.setBackgroundColor(getResources().getColor(this.themeSettings.titleRes));
        toastLayout.getBackground().setAlpha(220);
        image.setImageDrawable(getResources().getDrawable(
                DrawableIds.drawableDefault));
        text.setTextColor(getResources().getColor(ColorIds.colorToastText));
        toast.show();
    }

    /**
     * Coins are spent first, as with the other hints. On success the keyboard drops unused letters
     * and the hint is recorded for the current clue, so updateHintButtons disables its button.
     */
    @Override
    public void removeUnusedLetters() {
        try {
            coinStore.spend(playStats, CoinAction.REMOVE_UNUSED);
        } catch (InsufficientCoinsException e) {
            e.printStackTrace();
            return;
        }

        applyRemoveUnusedLetters();
        updateHintButtons();
        crosswordView.invalidate();
        crosswordView.updateClueDisplay();
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes priority: back only closes it and nothing else changes.
        DrawerLayout drawer = findViewById(ResourceIds.drawerLayout);
        if (drawer != null && drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
            return;
        }
        // Brings back the quest buttons that showFragment hid. This runs even when the back stack
        // is empty and the activity is about to be left.
        overlayShown = false;
        setMenuButtonsVisibility(View.VISIBLE);
        // With fragments on the back stack, back pops one and restores grid, status bar and theme
        // state, the panels taking the theme's colours. The activity itself is left only when the stack is empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            crosswordView.updateMiniGridVisibility();
            applyStatusBarFlags();
            applyTheme();
            setHintMode(hintMode);
            SharedPreferences sharedPref = PreferenceManager
                    .getDefaultSharedPreferences(this);
            // Assignment, not comparison: the test-mode preference is stored into
            // CrosswordView.testMode, and revealNextTestClue runs only when it is true.
            if (CrosswordView.testMode = sharedPref.getBoolean(
                    "pref_testmode", false)) {
                revealNextTestClue();
            }
            return;
        }
        super.onBackPressed();
    }

    /**
     * Sets up the whole screen in a fixed order. Later steps read values that earlier ones fill,
     * such as BaseActivity fields from loadPrefs, themeSettings from applyTheme and the static
     * puzzle before initRemoteConfig.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved view state and quest mode are read first because loadPrefs fills BaseActivity
        // fields used below, for example the scale given to the grid.
        loadPrefs();
        System.currentTimeMillis();
        System.currentTimeMillis();
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("pref_theme", "");
        // The theme must be set before setContentView so that the inflated views use it.
        // applyTheme also fills themeSettings and accentColor, which later colouring code reads.
        applyTheme();
        System.currentTimeMillis();
        setContentView(LayoutIds.layoutCrossword);
        System.currentTimeMillis();
        // Analytics exists only when isPlayStoreAvailable() is false. The logEvent calls in this
        // class check the same condition before using it.
        if (!Links.isPlayStoreAvailable()) {
            analytics = FirebaseAnalytics.getInstance(getApplicationContext());
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        toolbar = findViewById(ResourceIds.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayShowHomeEnabled(false);
        }

        coinsView = findViewById(ResourceIds.coinsText);
        rootLayout = findViewById(ResourceIds.crosswordLayout);
        headerView = findViewById(ResourceIds.headerPanel);
        sidebarView = findViewById(ResourceIds.sidebarPanel);
        footerView = findViewById(ResourceIds.footerPanel);
        toolbarFrame = findViewById(ResourceIds.toolbarPanel);
        MyDrawerLayout drawer = findViewById(ResourceIds.drawerLayout);
        // The toggle draws the drawer icon on the toolbar. The back-stack listener below re-syncs
        // it when the last fragment is popped.
        final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, StringIds.drawerOpenLabel, StringIds.drawerCloseLabel);
        drawerToggle.syncState();
        System.currentTimeMillis();
        System.currentTimeMillis();
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                /* methods intentionally left blank */
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                /* methods intentionally left blank */
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // The drawer's stats panel is refilled when the drawer starts settling towards
                // open or closed, so its counts and timer are current as it appears.
                if (newState == DrawerLayout.STATE_SETTLING) {
                    updateStatsPanel();
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                /* methods intentionally left blank */
            }
        });
        NavigationView navigationView = findViewById(ResourceIds.navView);
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
            // Paid players never see the remove-ads entry. refreshRemoveAdverts repeats this after
            // a later purchase.
            if (playStats.isPaid()) {
                Menu menu = navigationView.getMenu();
                MenuItem item = menu.findItem(ResourceIds.navRemoveAds);
                item.setVisible(false);
            }
        }
        // While fragments are on the stack, the toolbar's navigation button becomes an up arrow
        // that acts like back. When the stack empties, it goes back to opening the drawer.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
                    return;
                }
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                drawerToggle.syncState();
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        drawer.openDrawer(Gravity.START);
                    }
                });
            }
        });
        System.currentTimeMillis();
        fetchPromo();
        clueView = findViewById(ResourceIds.clueText);
        System.currentTimeMillis();
        smallKeyboard = findViewById(ResourceIds.smallKeyboard);
        completePanel = findViewById(ResourceIds.completePanel);
        crosswordView = findViewById(ResourceIds.crosswordView);
        // Maximum zoom depends on the screen's physical diagonal in inches.
        crosswordView.setMaxScale(BigApplication
                .getScreenDiagonalInches(this));
        // adsEnabled takes the value of BigApplication.isSmallScreen for this device.
        adsEnabled = BigApplication
                .isSmallScreen(this);
        crosswordView.viewState.scale = BaseActivity.scale;
        MiniMap miniMap = findViewById(ResourceIds.miniMap);
        hintButton = findViewById(ResourceIds.returnButton);
        System.currentTimeMillis();
        // The puzzle comes from a shared cache, keyed by puzzleSetId and indexed by
        // currentPuzzleIndex. It is assigned to the static field before initRemoteConfig, which
        // hands the coin wallet to its clue list builder.
        puzzle = PuzzleCache
                .getPuzzles(getApplicationContext(), puzzleSetId)
                .get(BaseActivity.currentPuzzleIndex);
        initRemoteConfig(this);
        System.currentTimeMillis();
        puzzle.ensureLoaded(this);
        System.currentTimeMillis();
        loadStartedQuests();
        System.currentTimeMillis();
        // Typed keys go straight to the grid view, which is registered as the keyboard's listener.
        if (smallKeyboard != null) {
            smallKeyboard.keyListener = crosswordView;
        }

        crosswordView.setGridListener(this);
        this.setGameHelper(this);
        crosswordView.setPuzzleId(0);
        bottomPanel = findViewById(ResourceIds.bottomPanel);
        // The grid is the content whose clicks toggle the chrome; the system bars follow it.
        systemUiView = crosswordView;
        refreshLayoutMetrics();
        ((CrosswordLayout) rootLayout).setCrosswordActivity(this);
        GifImageView forwardButton = findViewById(ResourceIds.nextWordButton);
        if (forwardButton != null) {
            forwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    crosswordView.moveForwardWord();
                }
            });
        }
        GifImageView backButton = findViewById(ResourceIds.previousWordButton);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    crosswordView.moveBackWord();
                }
            });
        }
        // Each hint button opens the coin popup for its own action rather than applying the hint
        // directly.
        ImageButton showStartButton = findViewById(ResourceIds.startEndButton);
        if (showStartButton != null) {
            showStartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showStartEndPopup();
                }
            });
        }

        ImageButton removeUnusedButton = findViewById(ResourceIds.removeUnusedButton);
        if (removeUnusedButton != null) {
            removeUnusedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRemoveUnusedPopup();
                }
            });
        }
        ImageButton showAnswerButton = findViewById(ResourceIds.showAnswerButton);
        if (showAnswerButton != null) {
            showAnswerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAnswerPopup();
                }
            });
        }
        ImageButton plusButton = findViewById(ResourceIds.addCoinsButton);
        if (plusButton != null) {
            plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDefaultPopup();
                }
            });
            if (playStats.isPaid()) {
                plusButton.setVisibility(View.GONE);
            }
        }
        // The mini map and the grid reference each other. Cache invalidation elsewhere reaches the
        // mini map through crosswordView.miniGrid.
        miniMap.setCrosswordView(crosswordView);
        crosswordView.miniGrid = miniMap;
        System.currentTimeMillis();
        CrosswordClue currentClue = puzzle.getCurrentClue();
        // currentClue keeps the value read before this fallback. When no clue was selected, the
        // keyboard filter below is skipped, and onResume applies it instead.
        if (currentClue == null) {
            puzzle.selectClue(puzzle.nextClue());
        }
        System.currentTimeMillis();
        SharedPreferences hintPrefs = getSharedPreferences(
                "hintManager", Context.MODE_PRIVATE);
        // hintManager is static. It is rebuilt from the private "hintManager" preferences on every
        // onCreate and saved back in onPause.
        hintManager = new ItemStore(hintPrefs);
        if (smallKeyboard != null && currentClue != null) {
            smallKeyboard.setClueAndFilter(currentClue, hintManager.getEntries(currentClue));
        }
        // The chrome starts visible, so the first tap on the grid hides it.
        chromeVisible = true;
        crosswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleChrome();
            }
        });
        System.currentTimeMillis();
        // The first interstitial is requested at the end of setup, and each dismissal requests the
        // next one.
        loadInterstitialAd();
    }

    /**
     * Keeps the menu so setMenuButtonsVisibility can find its action views later, and wires up the
     * exit-quest and quest buttons hosted in those action views. If an overlay fragment is showing
     * when the menu is built, both buttons start hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.optionsMenu = menu;
        getMenuInflater().inflate(MiscIds.crosswordOptions, menu);
        exitQuestButton = MenuItemCompat.getActionView(menu.findItem(ResourceIds.actionExitQuest))
                .findViewById(ResourceIds.exitQuestButton);
        exitQuestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitQuestMode();
            }
        });
        if (overlayShown) {
            setMenuButtonsVisibility(View.GONE);
        } else {
            setMenuButtonsVisibility(View.VISIBLE);
        }
        questButton = MenuItemCompat.getActionView(menu.findItem(ResourceIds.actionQuest))
                .findViewById(ResourceIds.questButton);
        final ClueItem item = puzzle.getClueListBuilder()
                .getCurrentQuest();
        if (item != null && item.isNumbered()) {
            Drawable icon = getResources().getDrawable(
                    item.getNumber());
            icon.setBounds(
                    (int) getResources().getDimension(
                            DimenRes.dimenLeft),
                    (int) getResources().getDimension(
                            DimenRes.dimenTop),
                    (int) getResources().getDimension(
                            DimenRes.dimenRight),
                    (int) getResources().getDimension(
                            DimenRes.dimenBottom));
            questButton.setCompoundDrawables(icon, null, null,
                    null);
        }
        // The answer and icon are applied again after the first layout pass. The listener removes
        // itself as its first step, so it runs only once.
        ViewTreeObserver vto = questButton.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    questButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (item != null && item.isNumbered()) {
                        questButton.setText(item.getAnswer());
                        Drawable icon = getResources().getDrawable(
                                item.getNumber());
                        icon.setBounds(
                                (int) getResources().getDimension(
                                        DimenRes.dimenLeft),
                                (int) getResources().getDimension(
                                        DimenRes.dimenTop),
                                (int) getResources().getDimension(
                                        DimenRes.dimenRight),
                                (int) getResources().getDimension(
                                        DimenRes.dimenBottom));
                        questButton.setCompoundDrawables(icon, null, null, null);
                    }
                }
            });
        }
        questButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClueItem item = puzzle.getClueListBuilder()
                        .getCurrentQuest();
                puzzle.getClueListBuilder().getCurrentQuest();
                // While isHintMode() is true the button always opens the quest list. Otherwise a
                // numbered item turns hints on directly.
                if (isHintMode() && item != null) {
                    showQuestList();
                } else if (item != null && item.isNumbered()) {
                    enableHints();
                    showQuestModeToast();
                } else {
                    showQuestList();
                }
            }
        });
        return true;
    }

    /**
     * Zoom controls that are still visible are hidden before super.onDestroy runs.
     */
    @Override
    protected void onDestroy() {
        if (crosswordView != null) {
            ZoomButtonsController zoomControls = crosswordView.zoomControls;
            if (zoomControls != null && zoomControls.isVisible()) {
                crosswordView.zoomControls.setVisible(false);
            }
        }
        super.onDestroy();
    }

    /**
     * Every key event goes to the grid, and its result is returned. The activity's default key
     * handling is not called from here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return crosswordView.onKeyDown(keyCode, event);
    }

    /**
     * Writes everything needed to restore this puzzle later. loadPrefs and onResume read it back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Saves in order: cursor cell and direction into BaseActivity, then the preferences, time
        // played and the hint store for the puzzle's variant. Any exception in this block is
        // caught and dropped, so saving puzzle state and stats, cancelling the timers and deleting
        // the cached bitmap still run.
        try {
            CrosswordPuzzle puzzle = CrosswordActivity.puzzle;
            BaseActivity.cellX = puzzle.selectedX;
            BaseActivity.cellY = puzzle.selectedY;
            BaseActivity.direction = puzzle.cursor.isAcross();
            savePrefs();
            maybeSaveProgress();
            SharedPreferences sharedPref = getSharedPreferences(
                    "hintManager", Context.MODE_PRIVATE);
            hintManager.saveLevel(sharedPref, CrosswordActivity.puzzle.variant);
        } catch (Exception e) {
        }
        saveState();
        if (this.coinStore != null) {
            this.coinStore.getBalance();
        }
        // Stats are saved on every pause, whether or not the wallet exists.
        this.playStats.save(getApplicationContext());

        crosswordView.cancelTimers(this);
        BitmapTask.deleteCachedBitmap(puzzle,
                getApplicationContext().getCacheDir());
        if (Links.isPlayStoreAvailable()) {
            onAmazonPause();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onLayoutReady();
    }

    /**
     * Restores the running session: ad, timer, view state, quest mode, keyboard and panels. It
     * also shows the solved state or the pending daily reward.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A rewarded ad is requested only when none is held, so resuming does not replace an ad
        // that is already loaded.
        if (this.rewardedAd == null) {
            loadRewardedAd();
        }
        sessionStart = System.currentTimeMillis();
        CrosswordView view;
        // With playState 4 the chronometer is only set to the stored time without being started.
        // Any other state starts it running from the stored time.
        if (puzzle.playState == 4) {
            resumeTimer();
        } else {
            startTimer();
        }
        applyStatusBarFlags();
        view = crosswordView;
        view.viewState.scale = BaseActivity.scale;
        view.updateMiniGridVisibility();
        if (!CrosswordView.accessibilityMode) {
            crosswordView.showClueForCell();
        }
        // Quest mode loaded from preferences is kept only when the current clue belongs to a
        // numbered quest, and that quest is then reselected for the clue. Otherwise the flag is
        // cleared before setHintMode applies the colours.
        CrosswordClue clue = puzzle.getCurrentClue();
        ClueItem item = puzzle.getClueListBuilder()
                .findQuest(clue);
        if (item == null || !item.isNumbered()) {
            BaseActivity.questMode = false;
        } else {
            puzzle.getClueListBuilder().select(item, clue);
        }
        setHintMode(BaseActivity.questMode);
        // The filter is applied to the keyboard reference held so far. The field is then looked up
        // again from the layout and reconnected to the grid as its key listener.
        if (this.smallKeyboard != null && clue != null) {
            this.smallKeyboard.setClueAndFilter(clue, hintManager.getEntries(clue));
            this.smallKeyboard.postInvalidate();
            this.smallKeyboard.requestLayout();
        }
        smallKeyboard = findSmallKeyboard();
        if (smallKeyboard != null) {
            smallKeyboard.keyListener = crosswordView;
        }
        if (orientationChanged
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientationChanged = false;
        }
        crosswordView.invalidate();
        view = crosswordView;
        // The saved origin becomes the grid's scroll target rather than an immediate scroll
        // position.
        view.targetScrollX = BaseActivity.originX;
        view.targetScrollY = BaseActivity.originY;
        updateHintButtons();
        refreshAnswerPanel();
        crosswordView.recenterBoard();
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);
        boolean testMode = sharedPref.getBoolean("pref_testmode", false);
        CrosswordView.testMode = testMode;
        // A solved puzzle freezes the timer and shows the solved state, and test mode is switched off
        // as well.
        if (puzzle.isSolved()) {
            pause();
            crosswordView.showTimeCertificate();
            CrosswordView.testMode = false;
        }
        // The daily reward flag set by initRemoteConfig is consumed once, and only for an unsolved
        // puzzle. A solved puzzle keeps the flag for a later resume.
        if (!puzzle.isSolved() && showDailyReward) {
            showDailyReward = false;
            showDailyRewardDialog();
        }
        refreshRemoveAdverts();
        if (Links.isPlayStoreAvailable()) {
            onAmazonResume();
        }
    }

    /**
     * Returning false means the search key does not open search on this screen.
     */
    @Override
    public boolean onSearchRequested() {
        return false;
    }

    @Override
    public void showRewarded() {
        showRewardedAd();
    }

    /**
     * Opens a database helper, writes the whole puzzle and closes the helper on each call. onPause
     * runs this every time.
     */
    protected void saveState() {
        PuzzleDatabase db = new PuzzleDatabase(
                getApplicationContext());
        db.savePuzzle(getApplicationContext(), puzzle);
        db.close();
    }

    /**
     * Time played grows only while the puzzle is unsolved, so a solved puzzle keeps its finishing
     * time.
     */
    void maybeSaveProgress() {
        if (!puzzle.isSolved()) {
            accumulateTimePlayed();
        }
    }

    /**
     * Stops the on-screen chronometer and then adds this session's time. onResume calls it when
     * the puzzle is already solved.
     */
    @Override
    public void pause() {
        getStoredTimePlayed();
        timer = findViewById(ResourceIds.timer);
        timer.stop();
        accumulateTimePlayed();
    }

    /**
     * Shows "key: clue" in the clue view, scaled by the font-size setting. For puzzles where
     * PuzzleRules enables the current clue, each referenced number becomes a tappable link. The
     * box is four lines tall: a font line height of 20 px with scale 1.2 gives a height of 24, so
     * the view gets 96 px.
     */
    public void showClueText(final String key, String clue) {
        Paint.FontMetrics fm = clueView.getPaint().getFontMetrics();
        double textScale = fontScale();
        double lineHeight = fm.bottom - fm.top;
        int height = (int) (lineHeight * textScale);
        // The first text size seen is cached as the base, so later calls scale that base and not a
        // size that was already scaled.
        if (this.fontSize == 0.0d) {
            this.fontSize = this.clueView.getTextSize();
        }
        this.clueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (this.fontSize * textScale));
        this.clueView.setHeight(height * 4);
        String msg = key + ": " + clue;
        this.clueView.setText(msg);
        if (PuzzleRules.isEnabled(BaseActivity.currentPuzzleIndex, puzzle.getCurrentClue())) {
            String[] numbers = parseClueNumbers(puzzle.getCurrentClue());
            int i;
            SpannableString spannable = new SpannableString(msg);
            // linked clues that are already solved show their answer instead of the number; only
            // whole numbers after the key are replaced
            for (i = 0; i < numbers.length; i++) {
                String number = numbers[i];
                final CrosswordClue linked = findClue(key, number);
                if (linked != null && linked.isAnswerCorrect()) {
                    // Example: with msg "12A: See 2" and number "2", the "2" inside "12A" follows
                    // a digit and is left alone. Only the standalone 2 is replaced by the linked
                    // answer's letters.
                    msg = msg.replaceAll("(?<=\\D)" + number + "(?!\\d)", new String(linked.getLetters()));
                    spannable = new SpannableString(msg);
                }
            }
            String number;
            for (i = 0; i < numbers.length; i++) {
                number = numbers[i];
                final String finalNumber = number;
                final CrosswordClue linked = findClue(key, number);
                // txt must match what the first loop left in msg: the answer letters for a solved
                // link, the number otherwise. If it did not, the pattern below would not find it.
                final String txt = (linked != null && linked.isAnswerCorrect()) ? new String(linked.getLetters())
                        : number;
                ClickableSpan span = new ClickableSpan() {
                    @Override
                    public void onClick(View textView) {
                        textView.invalidate();
                        // The linked clue is looked up again at tap time, so the dialog shows its
                        // current letters next to its number and clue text.
                        CrosswordClue clue = findClue(key, finalNumber);
                        String letters = new String(clue.getLetters());
                        showClueDialog(puzzle.getCurrentClue(), finalNumber,
                                finalNumber + ": " + clue.getLocalizedClue() + "\n - " + letters, clue);
                    }
                };
                // The span is placed on the first whole occurrence of txt after the key.
                Matcher occurrence = Pattern.compile("(?<=\\D)" + txt + "(?!\\d)").matcher(msg);
                int startIndex = occurrence.find() ? occurrence.start() : -1;
                spannable.setSpan(span, startIndex, startIndex + txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // A link movement method is needed for taps to reach the ClickableSpans. Tapped links
            // are highlighted in ACTIVE_COLOR.
            this.clueView.setMovementMethod(LinkMovementMethod.getInstance());
            this.clueView.setHighlightColor(ACTIVE_COLOR);
            this.clueView.setLinksClickable(true);
            this.clueView.setMovementMethod(LinkMovementMethod.getInstance());
            this.clueView.setText(spannable, TextView.BufferType.SPANNABLE);
        }
        this.clueView.invalidate();
    }

    /**
     * Shows or hides the keyboard panel and swaps the space key's icon to match: hiding sets the
     * space-hide drawable, showing the space-show drawable. The label is cleared so the icon is
     * drawn. The space key is the first key whose first code is 32. The search covers every key
     * except the last and stops at the first match. The grid is recentred because the space below
     * it changed.
     */
    @Override
    public void toggleKeyboardPanel() {
        this.keyboardPanel = this.findViewById(ResourceIds.keyboardPanel);
        if (this.keyboardPanel.getVisibility() == View.VISIBLE) {
            this.keyboardPanel.setVisibility(View.GONE);
            List<Keyboard.Key> keys = smallKeyboard.getKeyboard().getKeys();
            int i = 0;
            while (i < keys.size() - 1) {
                Keyboard.Key key = keys.get(i);
                int[] codes = key.codes;
                if (codes[0] == 32) {
                    key.label = null;
                    key.icon = getResources().getDrawable(DrawableIds.drawableSpaceHide);
                    break;
                }
                i++;
            }
        } else {
            this.keyboardPanel.setVisibility(View.VISIBLE);
            List<Keyboard.Key> keys = smallKeyboard.getKeyboard().getKeys();
            int i = 0;
            while (i < keys.size() - 1) {
                Keyboard.Key key = keys.get(i);
                int[] codes = key.codes;
                if (codes[0] == 32) {
                    key.label = null;
                    key.icon = getResources().getDrawable(DrawableIds.drawableSpaceShow);
                    break;
                }
                i++;
            }
        }
        crosswordView.recenterBoard();
    }

    /**
     * Two-line counter, so a balance of 150 shows as "150" above "coins", formatted with the
     * default locale. Nothing happens when the layout has no coins view.
     */
    @Override
    public void updateCoinsText() {
        if (coinsView != null) {
            coinsView.setText(String.format(Locale.getDefault(), "%d\ncoins", getStore().getBalance()));
        }
    }

    /**
     * Stores the static flag and recolours the chrome. Hint mode paints the header, sidebar,
     * footer and toolbar frame with the theme's colour resource, and normal mode with its title
     * resource. The root, status bar and action bar take the background resource in both cases.
     * onBackPressed calls this after applyTheme, so it also reapplies colours after a theme
     * change.
     */
    public void setHintMode(boolean hint) {
        hintMode = hint;
        final Resources resources = getResources();
        if (!hint) {
            puzzle.getClueListBuilder();
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.show();
            if (hint) {
                ab.setBackgroundDrawable(new ColorDrawable(resources.getColor(themeSettings.backgroundRes)));
            } else {
                ab.setBackgroundDrawable(new ColorDrawable(resources.getColor(themeSettings.backgroundRes)));
            }
        }

        Window window = getWindow();
        if (hint) {
            rootLayout.setBackgroundColor(resources.getColor(themeSettings.backgroundRes));
            window.setStatusBarColor(resources.getColor(themeSettings.backgroundRes));

            headerView.setBackgroundColor(resources.getColor(themeSettings.colorRes));
            sidebarView.setBackgroundColor(resources.getColor(themeSettings.colorRes));
            footerView.setBackgroundColor(resources.getColor(themeSettings.colorRes));
            toolbarFrame.setBackgroundColor(resources.getColor(themeSettings.colorRes));
        } else {
            rootLayout.setBackgroundColor(resources.getColor(themeSettings.backgroundRes));
            window.setStatusBarColor(resources.getColor(themeSettings.backgroundRes));
            headerView.setBackgroundColor(resources.getColor(themeSettings.titleRes));
            sidebarView.setBackgroundColor(resources.getColor(themeSettings.titleRes));
            footerView.setBackgroundColor(resources.getColor(themeSettings.titleRes));
            toolbarFrame.setBackgroundColor(resources.getColor(themeSettings.titleRes));
        }
        crosswordView.invalidate();
    }

    /**
     * Called from the quest list. A numbered item becomes the current quest and switches quest
     * mode on. An item not yet numbered opens the unlock popup instead, kept in popupView. In both
     * cases onBackPressed then pops the list fragment.
     */
    @Override
    public void onQuestSelected(Quest quest) {
        ClueListBuilder cb = puzzle.getClueListBuilder();
        ClueItem item = cb.findItem(quest.questId);
        if (item.isNumbered()) {
            cb.saveItem(item);
            crosswordView.jumpToQuestWord();
            updateTitleBar();
            item = puzzle.getClueListBuilder()
                    .getCurrentQuest();
            if (item != null && item.isNumbered()) {
                setTitle(item.getAnswer());
                BaseActivity.questMode = true;
                setHintMode(true);
                showQuestModeToast();
            }
        } else {
            popupView = PopupHelper.createPopup(this, cb.getCoinWallet(),
                    this, CoinAction.UNLOCK_QUEST, item, productDetails);
        }
        onBackPressed();
    }

    private void onLayoutReady() {
    }

    /**
     * The coin popup with no hint action, used by the add-coins button.
     */
    private void showDefaultPopup() {
        popupView = PopupHelper.createPopup(this, coinStore,
                this, null, null, productDetails);
    }

    /**
     * Each hint button's popup is kept in popupView, so ad and purchase callbacks can refresh or
     * dismiss it while it is open.
     */
    private void showRemoveUnusedPopup() {
        popupView = PopupHelper.createPopup(this, coinStore,
                this, CoinAction.REMOVE_UNUSED, null, productDetails);
    }

    private void showStartEndPopup() {
        popupView = PopupHelper.createPopup(this, coinStore,
                this, CoinAction.START_END, null, productDetails);
    }

    private void showAnswerPopup() {
        popupView = PopupHelper.createPopup(this, coinStore,
                this, CoinAction.SHOW_ANSWER, null, productDetails);
    }

    private void earnCoins(CoinAction action) {
        this.coinStore.earn(action);
    }

    /**
     * Does nothing when no ad is loaded. The reward listener credits the ADVERT amount, counts the
     * advert and sets adPending. The dismissal callback requests a new ad and, only when adPending
     * is set, clears it and refreshes the counter and the open popup on the UI thread. adPending
     * carries the reward across the two callbacks, so a dismissal without a reward leaves the
     * display alone.
     */
    private void showRewardedAd() {
        RewardedAd rewardedAd = this.rewardedAd;
        if (rewardedAd != null) {
            final CrosswordActivity activityContext = this;
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    activityContext.loadRewardedAd();
                    Log.d("XXX", "onAdDismissedFullScreenContent");
                    if (CrosswordActivity.this.adPending) {
                        CrosswordActivity.this.adPending = false;
                        CrosswordActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    updateCoinsText();
                                    Log.d("XXX", "Updating store..." + getStore().getBalance());
                                    long currentCoins = coinStore.getBalance();
                                    PopupHelper.refreshBalance(
                                            CrosswordActivity.this.popupView,
                                            CrosswordActivity.this.coinStore.getCost(CoinAction.ADVERT),
                                            currentCoins);
                                } catch (NoPriceException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });
            this.rewardedAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    Log.d("XXX", "The user earned the reward.");
                    rewardItem.getType();
                    rewardItem.getAmount();
                    coinStore.getBalance();
                    coinStore.earn(CoinAction.ADVERT);
                    playStats.incrementAdverts();
                    adPending = true;
                }
            });
        }
    }

    /**
     * Flies ten coin views from the grid's centre to the coin icon, along a quadratic curve whose
     * control point sits at 1.5 times the centre x on the top edge. Starts are staggered by 100 ms
     * and each flight takes 500 ms, so the last coin lands about 1400 ms after the first starts (9
     * × 100 + 500). Only the tenth animator gets the end listener, which removes every coin,
     * writes the balance and hides the icon again.
     */
    private void animateCoins(final AppCompatActivity activity, View widget) {
        final CoordinatorLayout coordinatorLayout = findViewById(ResourceIds.coordinator);
        final List<View> coins = new ArrayList<>();
        final TextView textView = findViewById(ResourceIds.coinsText);
        final ImageView coinsIcon = findViewById(ResourceIds.coinsIcon);
        coinsIcon.setVisibility(View.VISIBLE);
        int[] viewLoc = new int[2];
        coinsIcon.getLocationInWindow(viewLoc);
        final CrosswordView levelView = crosswordView;
        float centerX = levelView.getWidth() / 2.0f;
        float centerY = levelView.getHeight() / 2.0f;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater no coin is animated, and the icon made visible above stays visible.
        if (inflater != null) {
            for (int i = 0; i < 10; i++) {
                View coin = inflater.inflate(LayoutIds.layoutCoinParticle, null);
                coins.add(coin);
                coordinatorLayout.addView(coin);
                Path path = new Path();
                path.moveTo(centerX, centerY);
                // fly from the grid centre towards the coin counter icon
                path.quadTo(1.5f * centerX, 0.0f,
                        viewLoc[0] + coinsIcon.getWidth() / 2.0f - coin.getWidth() / 2.0f,
                        viewLoc[1] + coinsIcon.getHeight() / 2.0f - coin.getHeight() / 2.0f);
                // ofFloat with a Path animates X and Y together from the path's coordinates.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(coin, View.X, View.Y, path);
                objectAnimator.setStartDelay(i * 100);
                objectAnimator.setDuration(500L);
                objectAnimator.setInterpolator(new PathInterpolator(0.9f, 0.1f, 0.5f, 0.9f));
                objectAnimator.start();
                if (i == 9) {
                    objectAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            for (View o : coins) {
                                coordinatorLayout.removeView(o);
                                textView.setText(String.format(Locale.getDefault(), "%d\ncoins",
                                        getStore().getBalance()));
                            }
                            coinsIcon.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        }
    }

    /**
     * Looks up the linked number in the direction PuzzleRules picks for the current puzzle and
     * key, then falls back to DOWN. Returns null when neither direction has that number.
     */
    private CrosswordClue findClue(String currentKey, String linkedNumber) {
        CrosswordClue clue = puzzle.findClueByKey(linkedNumber, PuzzleRules.direction(BaseActivity.currentPuzzleIndex, linkedNumber, currentKey));
        if (clue == null) {
            clue = puzzle.findClueByKey(linkedNumber, "DOWN");
        }
        return clue;
    }

    /**
     * Extracts the numbers a clue refers to. For "See 5 and 12 (7)": the text before the last "("
     * is "See 5 and 12". Each non-digit becomes "|", giving "||||5|||||12". Runs of the same
     * character collapse to "|5|12", the split gives "", "5" and "12", and dropping empty tokens
     * leaves 5 and 12. Without a "(", the whole text is used.
     */
    private static String[] parseClueNumbers(CrosswordClue clue) {
        int i = 0;
        String s = clue.getLocalizedClue();
        String[] tokens;
        // collect the digit groups of the clue text, ignoring the trailing "(n)" length part
        if (s.lastIndexOf("(") != -1) {
            tokens = s.substring(0, s.lastIndexOf("("))
                    .trim().replaceAll("[^0-9]", "|").replaceAll("(\\D)\\1+", "$1").trim()
                    .split("\\|");
        } else {
            tokens = s.trim().replaceAll("[^0-9]", "|").replaceAll("(\\D)\\1+", "$1").trim()
                    .split("\\|");
        }
        ArrayList<String> arrayList = new ArrayList<>();
        for (String token : tokens) {
            if (!token.equals("")) {
                arrayList.add(token);
            }
        }
        String[] result = new String[arrayList.size()];
        while (i < arrayList.size()) {
            result[i] = arrayList.get(i);
            i++;
        }
        return PuzzleRules.mapAnswers(BaseActivity.currentPuzzleIndex, result, clue);
    }

    /**
     * Builds the five-day reward table. Each row shows its day's coin amount, and the row for
     * dayNumber is highlighted; any dayNumber of 5 or more uses the day-5 row. The coins are
     * credited while the dialog is built, before OK is pressed, so the balance line already
     * includes them. OK only plays the coin animation. If a price is missing, the rows after it
     * are skipped, but the balance and header are still shown.
     */
    private void showDailyRewardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final CrosswordActivity activity = this;
        builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                animateCoins(activity, crosswordView);
            }
        });
        builder.setCancelable(false);
        View view = getLayoutInflater().inflate(LayoutIds.layoutDailyReward, null);
        builder.setView(view);
        try {
            String titleFormat = getString(StringIds.dailyRewardTitle);
            TextView titleView = view.findViewById(ResourceIds.dailyRewardTitle);
            TextView day1View = view.findViewById(ResourceIds.dailyRewardDay1);
            day1View.setText(String.format(getString(StringIds.dailyRewardDay1),
                    coinStore.getCost(CoinAction.DAY_1)));
            if (dayNumber == 1) {
                titleView.setText(String.format(titleFormat, dayNumber, coinStore.getCost(CoinAction.DAY_1)));
                day1View.setTextColor(getResources().getColor(ColorIds.rewardHighlight));
                earnCoins(CoinAction.DAY_1);
            }
            TextView day2View = view.findViewById(ResourceIds.dailyRewardDay2);
            day2View.setText(String.format(getString(StringIds.dailyRewardDay2),
                    coinStore.getCost(CoinAction.DAY_2)));
            if (dayNumber == 2) {
                titleView.setText(String.format(titleFormat, dayNumber, coinStore.getCost(CoinAction.DAY_2)));
                day2View.setTextColor(getResources().getColor(ColorIds.rewardHighlight));
                earnCoins(CoinAction.DAY_2);
            }
            TextView day3View = view.findViewById(ResourceIds.dailyRewardDay3);
            day3View.setText(String.format(getString(StringIds.dailyRewardDay3),
                    coinStore.getCost(CoinAction.DAY_3)));
            if (dayNumber == 3) {
                titleView.setText(String.format(titleFormat, dayNumber, coinStore.getCost(CoinAction.DAY_3)));
                day3View.setTextColor(getResources().getColor(ColorIds.rewardHighlight));
                earnCoins(CoinAction.DAY_3);
            }
            TextView day4View = view.findViewById(ResourceIds.dailyRewardDay4);
            day4View.setText(String.format(getString(StringIds.dailyRewardDay4),
                    coinStore.getCost(CoinAction.DAY_4)));
            if (dayNumber == 4) {
                titleView.setText(String.format(titleFormat, dayNumber, coinStore.getCost(CoinAction.DAY_4)));
                day4View.setTextColor(getResources().getColor(ColorIds.rewardHighlight));
                earnCoins(CoinAction.DAY_4);
            }
            TextView day5View = view.findViewById(ResourceIds.dailyRewardDay5);
            day5View.setText(String.format(getString(StringIds.dailyRewardDay5),
                    coinStore.getCost(CoinAction.DAY_5)));
            if (dayNumber >= 5) {
                titleView.setText(String.format(titleFormat, dayNumber, coinStore.getCost(CoinAction.DAY_5)));
                day5View.setTextColor(getResources().getColor(ColorIds.rewardHighlight));
                earnCoins(CoinAction.DAY_5);
            }
        } catch (NoPriceException e) {
            e.printStackTrace();
        }
        ((TextView) view.findViewById(ResourceIds.dailyRewardBalance)).setText(
                String.format(getString(StringIds.coinBalance), coinStore.getBalance()));
        TextView header = new TextView(this);
        header.setText(getString(StringIds.dailyRewardHeader));
        header.setPadding(10, 10, 10, 10);
        header.setGravity(Gravity.CENTER);
        header.setTextSize(20.0f);
        builder.setCustomTitle(header);
        builder.show();
    }

    private void showHowToPlay() {
        showFragment(HelpFragment.newInstance(), StringIds.howToPlayTitle);
    }

    /**
     * The item order decides the action: index 0 opens how-to-play, 1 the privacy policy and 2 the
     * about screen.
     */
    private void showHelpDialog() {
        CharSequence[] items = {getResources().getString(StringIds.howToPlay),
                getResources().getString(StringIds.privacyPolicy),
                getResources().getString(StringIds.about)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Help");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    showHowToPlay();
                } else if (which == 1) {
                    showPrivacyPolicy();
                } else if (which == 2) {
                    showAbout();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Every overlay screen goes through here. The action bar gets a title and up arrow, and the
     * quest buttons are hidden. onBackPressed undoes overlayShown and the buttons. The fragment
     * replaces the coordinator's content and joins the back stack, so back pops it, and the same
     * slide animations play when popping.
     */
    private void showFragment(Fragment fragment, int titleRes) {
        overlayShown = true;
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(titleRes);
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            setMenuButtonsVisibility(View.GONE);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        int enter = AnimIds.slideIn;
        int exit = AnimIds.slideOut;
        transaction.setCustomAnimations(enter, exit, enter, exit);
        transaction.replace(ResourceIds.coordinator, fragment).addToBackStack(null).commit();
    }

    private void showPrivacyPolicy() {
        showFragment(HelpFragment.newInstanceForPage("privacy_policy.html"), StringIds.privacyPolicyTitle);
    }

    private void showQuestList() {
        showFragment(QuestListFragment.newInstance(1), StringIds.questsTitle);
    }

    /**
     * A chronometer counts up from a base in elapsed real time. Setting the base back by the
     * stored seconds makes it continue from them: 90 stored seconds give a base of now minus 90000
     * ms and a display of 1:30.
     */
    private void startTimer() {
        long played = getStoredTimePlayed();
        (timer = findViewById(ResourceIds.timer)).setBase(SystemClock.elapsedRealtime() - played * 1000L);
        timer.start();
    }

    /**
     * Turns quest mode on without unlocking or spending coins. It is used when the current quest
     * is already numbered.
     */
    private void enableHints() {
        BaseActivity.questMode = true;
        setHintMode(true);
        crosswordView.miniGrid.invalidateCache();
        refreshAnswerPanel();
    }

    /**
     * Tapping the grid alternates between hiding and showing the action bar and system bars.
     */
    private void toggleChrome() {
        if (chromeVisible) {
            hideChrome();
        } else {
            showChrome();
        }
    }

    /**
     * Shows the solved note only when the puzzle has an explanation for the current clue. It
     * passes that same fact to fillStats, which then shows the learn-cryptic button.
     */
    private void updateClueUi() {
        String note = puzzle.getExplanation(puzzle.getCurrentClue());
        if (note != null) {
            TextView view = findViewById(ResourceIds.solvedNoteText);
            view.setText(String.format(getResources().getString(StringIds.solvedNote), note));
            view.setVisibility(View.VISIBLE);
        } else {
            View view = findViewById(ResourceIds.solvedNoteText);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
        fillStats(findViewById(ResourceIds.completeQuestLabel),
                findViewById(ResourceIds.completeQuestsLabel),
                findViewById(ResourceIds.completeTotalLabel),
                findViewById(ResourceIds.completeQuestText),
                findViewById(ResourceIds.completeQuestsText),
                findViewById(ResourceIds.completeTotalText),
                note != null);
    }

    /**
     * The drawer version never shows the learn-cryptic button.
     */
    private void updateStatsPanel() {
        fillStats(findViewById(ResourceIds.drawerQuestLabel),
                findViewById(ResourceIds.drawerQuestsLabel),
                findViewById(ResourceIds.drawerTotalLabel),
                findViewById(ResourceIds.drawerQuestText),
                findViewById(ResourceIds.drawerQuestsText),
                findViewById(ResourceIds.drawerTotalText),
                false);
    }

    /**
     * setTheme affects only views inflated afterwards, which is why onCreate calls this before
     * setContentView.
     */
    private void applyTheme() {
        setTheme((themeSettings = ThemeHelper.applyTheme(this)).themeRes);
        accentColor = getResources().getColor(themeSettings.backgroundRes);
    }

    /**
     * Fills one set of stats labels, used by both the solved panel and the drawer. Quest rows are
     * shown only while isHintMode() is true. The learn-cryptic button is shown only when
     * showLearnCryptic is set, and that flag also hides the quests row.
     */
    private void fillStats(TextView questLabel, TextView questsLabel, TextView totalLabel, TextView questText,
            TextView questsText, TextView totalText, boolean showLearnCryptic) {
        Button learnCrypticButton = findViewById(ResourceIds.learnCrypticButton);
        if (learnCrypticButton != null) {
            learnCrypticButton.setVisibility(View.GONE);
            if (showLearnCryptic) {
                learnCrypticButton.setVisibility(View.VISIBLE);
                learnCrypticButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logLearnCryptic();
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Links.learnCrypticUri);
                            // ActivityNotFoundException is caught, so a device with no app for the
                            // link just ignores the tap.
                            if (!Links.isPlayStoreAvailable()) {
                                intent.setPackage("com.android.vending");
                            }
                            v.getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                });
            }
        }
        if (isHintMode()) {
            questLabel.setVisibility(View.VISIBLE);
            questsLabel.setVisibility(View.VISIBLE);
            questText.setVisibility(View.VISIBLE);
            questsText.setVisibility(View.VISIBLE);
            ClueListBuilder builder = puzzle.getClueListBuilder();
            QuestProgress progress = builder.getQuestProgress();
            int unlocked = builder.getUnlockedCount();
            int completed = builder.getCompletedCount();
            int total = builder.getQuests().size();
            if (progress != null) {
                questText.setText(String.format(" %s/%s solved", Integer.valueOf(progress.getSolved()),
                        Integer.valueOf(progress.getTotal())));
            }
            if (showLearnCryptic) {
                questsLabel.setVisibility(View.GONE);
                questsText.setVisibility(View.GONE);
            } else {
                questsText.setText(String.format(" %s/%s unlocked; %s completed", Integer.valueOf(unlocked),
                        Integer.valueOf(total), Integer.valueOf(completed)));
            }
        } else {
            questLabel.setVisibility(View.GONE);
            questsLabel.setVisibility(View.GONE);
            questText.setVisibility(View.GONE);
            questsText.setVisibility(View.GONE);
        }
        // clueCount must be above zero, because the int division for percent below throws
        // ArithmeticException otherwise.
        int solved = puzzle.countSolvedClues();
        int clueCount = puzzle.acrossData.length + puzzle.downData.length;
        NumberFormat percentInstance = NumberFormat.getPercentInstance();
        // With 3 of 120 clues solved, ratio is 0.025 and gets one fraction digit (2.5%). 1 of 200
        // gives 0.005 and two digits (0.50%). From 0.1 up, whole percents are shown rounded down,
        // so 119 of 120 shows as 99% rather than 100%.
        double ratio = (float) solved / clueCount;
        if (ratio < 0.01) {
            percentInstance.setMinimumFractionDigits(2);
        } else if (ratio >= 0.01 && ratio < 0.1) {
            percentInstance.setMinimumFractionDigits(1);
        } else {
            percentInstance.setMinimumFractionDigits(0);
            percentInstance.setRoundingMode(RoundingMode.DOWN);
        }
        totalText.setText(String.format(" %s / %s solved (%s)", Integer.valueOf(solved), Integer.valueOf(clueCount),
                percentInstance.format(ratio)));
        // The drawer chronometer copies the main one. It is frozen at the stored time when
        // playState is 4, and otherwise runs from the same base.
        timer = findViewById(ResourceIds.timer);
        Chronometer drawerTimer = findViewById(ResourceIds.drawerTimer);
        Chronometer mainTimer = timer;
        if (mainTimer != null && drawerTimer != null) {
            if (puzzle.playState == 4) {
                long played = getStoredTimePlayed();
                drawerTimer.setBase(SystemClock.elapsedRealtime() - played * 1000L);
                drawerTimer.stop();
            } else {
                drawerTimer.setBase(mainTimer.getBase());
                drawerTimer.start();
            }
        }
        // percent is truncated by integer division: 3 of 120 gives 2.
        int percent = solved * 100 / clueCount;
        if (this.lastPercent == -1) {
            this.lastPercent = percent;
        }
        // Progress events go out only when the percent rises above the baseline, which then moves
        // up to it, so each rise is logged once. They also need
        // Links.isPlayStoreAvailable() to be false, the same condition under which onCreate
        // creates analytics.
        if (percent > this.lastPercent && !Links.isPlayStoreAvailable()) {
            // level_end carries the old baseline and level_start the new percent.
            Bundle bundle = new Bundle();
            bundle.putLong("level_name", this.lastPercent);
            analytics.logEvent("level_end", bundle);
            Bundle bundle1 = new Bundle();
            bundle1.putLong("level_name", percent);
            analytics.logEvent("level_start", bundle1);
            this.lastPercent = percent;
        }
    }

    /**
     * Offers a way back to clue after jumping to a linked clue. The button names that clue's
     * number. Tapping it hides the button, reselects the clue, and leaves hint mode when the
     * clue's quest is not the current quest (compared by reference). Finally it refreshes the
     * title bar.
     */
    private void showReturnButton(final CrosswordClue clue) {
        hintButton.setText(String.format(getString(StringIds.returnToClue), clue.number));
        hintButton.setVisibility(View.VISIBLE);
        if (isHintMode()) {
            hintButton.setBackgroundResource(ColorIds.returnButtonBackground);
        } else {
            hintButton.setBackgroundResource(ColorIds.returnButtonBackground);
        }
        hintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
                crosswordView.selectClue(clue.isAcross(), clue.number);
                ClueListBuilder builder = puzzle.getClueListBuilder();
                if (builder.getCurrentQuest() != builder.findQuest(clue)) {
                    setHintMode(false);
                }
                updateTitleBar();
            }
        });
    }

    /**
     * mutate() gives the drawable its own state, so the multiply filter greys only this button and
     * not other users of the same drawable resource. A null drawable is returned as null.
     */
    public static Drawable tintDisabled(Context context, Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Drawable mutated = drawable.mutate();
        mutated.setColorFilter(context.getResources().getColor(ColorIds.disabledTint), PorterDuff.Mode.MULTIPLY);
        return mutated;
    }

    /**
     * Sets the same base as startTimer but never calls start, so the chronometer shows the stored
     * time and stays still.
     */
    private void resumeTimer() {
        long played = getStoredTimePlayed();
        (timer = findViewById(ResourceIds.timer)).setBase(SystemClock.elapsedRealtime() - played * 1000L);
    }

    /**
     * The action bar goes at once and the immersive flags follow 300 ms later. A pending show is
     * cancelled first, so quick taps do not leave both runnables queued.
     */
    private void hideChrome() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }
        chromeVisible = false;
        handler.removeCallbacks(showUiRunnable);
        handler.postDelayed(hideUiRunnable, 300L);
    }

    /**
     * Sets the wallet balance from the stored coin count, or 3000 when none is stored, and then
     * updates the counter text.
     */
    private void loadCoins() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        puzzle.getClueListBuilder().getCoinWallet().setBalance(prefs.getLong("pref_coins", 3000L));
        updateCoinsText();
    }

    /**
     * Decides from day-of-year values whether a reward is due and which streak day it is. The
     * results go into rewardEligible, dayNumber, rewardStartDay and rewardLastDay. The balance is
     * reloaded from preferences first.
     */
    private void checkDailyReward() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        puzzle.getClueListBuilder().getCoinWallet().setBalance(prefs.getLong("pref_coins", 3000L));
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        rewardStartDay = prefs.getInt("pref_reward_start_day", today);
        int lastDay = prefs.getInt("pref_last_reward_day", 0);
        rewardLastDay = lastDay;
        // A stored last day of 0 means no reward was ever given, so today starts a new streak at
        // day 1.
        if (lastDay == 0) {
            rewardEligible = true;
            dayNumber = 1;
            rewardLastDay = today;
        } else {
            int day;
            // day of year wrapped around since the last reward
            if (today < lastDay) {
                day = today + 365;
            } else {
                day = today;
            }
            // Same day as the last reward means it was already claimed. More than one day later
            // means the streak is broken and restarts at day 1 today. Otherwise the streak
            // continues; for example, a last day of 365 with today 1 wraps to 366, the next day.
            if (day == lastDay) {
                rewardEligible = false;
            } else if (day > lastDay + 1) {
                rewardEligible = true;
                dayNumber = 1;
                rewardStartDay = today;
                rewardLastDay = today;
            } else {
                rewardEligible = true;
                int start = rewardStartDay;
                // Streak day is the distance from the streak start plus one (the start is day 1),
                // with the same 365-day wrap. For example, a streak started on day 100 gives
                // dayNumber 4 on day 103. A streak started on day 364 gives dayNumber 4 on day 2,
                // because 2 + 365 - 364 + 1 = 4.
                dayNumber = (day < start ? day + 365 : day) - start + 1;
                rewardLastDay = today;
            }
        }
    }

    /**
     * Empty input, or a number with no clue, does nothing. Across is preferred when both
     * directions use the number. The soft keyboard is forced open so the number can be typed at
     * once.
     */
    private void showJumpToClueDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(LayoutIds.layoutJumpToClue, null);
        builder.setView(view);
        final EditText input = view.findViewById(ResourceIds.clueNumberInput);
        input.setContentDescription(getString(StringIds.jumpToClueHint));
        builder.setCancelable(true).setPositiveButton(getString(StringIds.jumpToClueGo), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d("XXX", " + id");
                Log.d("XXX", "XXXX onClick " + input.getText());
                String number = input.getText().toString().trim();
                if (number.length() == 0) {
                    return;
                }
                Log.d("XXX", "onClick " + input.getText());
                CrosswordClue current = puzzle.getCurrentClue();
                Log.d("XXX", "XXXX onClick " + current);
                CrosswordClue clue = puzzle.findClueByKey(number, "ACROSS");
                if (clue == null) {
                    clue = puzzle.findClueByKey(number, "DOWN");
                }
                if (clue == null) {
                    return;
                }
                puzzle.selectClue(clue);
                // Jumping while isHintMode() is true also leaves quest mode.
                if (isHintMode()) {
                    exitQuestMode();
                }
                crosswordView.refreshAfterMove(current);
            }
        }).setNegativeButton(getString(StringIds.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        Dialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
    }

    /**
     * The wallet is created at once with delays from the config values already available, and
     * handed to the clue list builder, so hints work before the fetch completes. When the fetch
     * finishes, successfully or not, the wallet's delays are refreshed. fetch(86400L) accepts
     * cached values up to one day old.
     */
    private void initRemoteConfig(CrosswordActivity activity) {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
        remoteConfig.setConfigSettingsAsync(settings);
        remoteConfig.setDefaultsAsync(XmlIds.remoteConfigDefaults);
        coinStore = new CoinWallet(activity, new RemoteDelays(remoteConfig), analytics);
        puzzle.getClueListBuilder().setCoinWallet(coinStore);
        remoteConfig.fetch(86400L).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    remoteConfig.activate();
                }
                coinStore.updateDelays(new RemoteDelays(remoteConfig));
            }
        });
        // loadCoins and checkDailyReward need puzzle set, since both reach the wallet through its
        // clue list builder.
        loadCoins();
        checkDailyReward();
        // The reward is only flagged here, and onResume shows it. It needs the welcome popup to
        // have been accepted, a reward that is due, and a player who has not paid.
        if (BaseActivity.welcomePopupShown && rewardEligible && !playStats.isPaid()) {
            showDailyReward = true;
        }
    }

    /**
     * Any exception while logging is swallowed, so the learn-cryptic link still opens.
     */
    private void logLearnCryptic() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("item_id", "learnCryptic");
            if (!Links.isPlayStoreAvailable()) {
                analytics.logEvent("view_item", bundle);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The shown flag is written before starting the activity, so it is set even when no app can
     * open the link. FLAG_ACTIVITY_NEW_DOCUMENT opens the page as its own task.
     */
    private void openNewsletter() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(StringIds.newsletterUrl)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit();
        editor.putBoolean("newsLetterShown", true);
        editor.apply();
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Go selects the linked target in its own direction and shows the return button for current,
     * the clue the user came from. Cancel only closes the dialog.
     */
    private void showClueDialog(final CrosswordClue current, final String number, String message,
            final CrosswordClue target) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String goLabel = String.format(getString(StringIds.goToClue), number);
        builder.setMessage(getResources().getString(StringIds.cluePrefix) + message).setCancelable(true)
                .setNegativeButton(getResources().getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setPositiveButton(goLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        crosswordView.selectClueInDirection(number, target.direction);
                        showReturnButton(current);
                    }
                });
        builder.create().show();
    }

    /**
     * Only hides things: paid players lose the add-coins button and the remove-ads drawer entry.
     * For unpaid players nothing is changed.
     */
    private void refreshRemoveAdverts() {
        Log.d(TAG, "XXX CrosswordActivity.refreshRemoveAdverts");
        if (playStats.isPaid()) {
            View view = findViewById(ResourceIds.addCoinsButton);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            NavigationView navigationView = findViewById(ResourceIds.navView);
            if (navigationView != null) {
                navigationView.getMenu().findItem(ResourceIds.navRemoveAds).setVisible(false);
            }
        }
    }

    /**
     * The hint entry is added before refiltering, so the keyboard's new filter already includes
     * REMOVE_UNUSED.
     */
    private void applyRemoveUnusedLetters() {
        smallKeyboard.setRemoveUnusedLetters(true);
        hintManager.addEntry(puzzle.getCurrentClue(), ListKind.REMOVE_UNUSED);
        smallKeyboard.setClueAndFilter(puzzle.getCurrentClue(), hintManager.getEntries(puzzle.getCurrentClue()));
        smallKeyboard.postInvalidate();
        smallKeyboard.requestLayout();
    }

    private SmallKeyboard findSmallKeyboard() {
        return findViewById(ResourceIds.smallKeyboard);
    }

    /**
     * Loads the drawable again on each call, so re-enabling a button shows the untinted image.
     */
    public static void setButtonEnabled(Context context, boolean enabled, ImageButton button, int drawableRes) {
        button.setEnabled(enabled);
        Drawable drawable = context.getResources().getDrawable(drawableRes);
        button.setImageDrawable(!enabled ? tintDisabled(context, drawable) : drawable);
    }

    /**
     * Does nothing before the menu exists; onCreateOptionsMenu then applies overlayShown itself.
     * The button fields are refreshed from the menu's action views on each call.
     */
    private void setMenuButtonsVisibility(int visibility) {
        Menu menu = this.optionsMenu;
        if (menu != null) {
            (exitQuestButton = MenuItemCompat.getActionView(menu.findItem(ResourceIds.actionExitQuest))
                    .findViewById(ResourceIds.exitQuestButton)).setVisibility(visibility);
            (questButton = MenuItemCompat.getActionView(this.optionsMenu.findItem(ResourceIds.actionQuest))
                    .findViewById(ResourceIds.questButton)).setVisibility(visibility);
        }
    }

    /**
     * Returns the system-wide configuration, not this activity's resources. When forceSoftKeyboard
     * is set, it returns earlier with the same object.
     */
    public static Configuration refreshLayoutMetrics() {
        Configuration configuration = Resources.getSystem().getConfiguration();
        if (BaseActivity.forceSoftKeyboard) {
            return configuration;
        }
        int keyboard = configuration.keyboard;
        return configuration;
    }

    /**
     * Clears the hiding flags at once but keeps the layout-fullscreen flags, so the content keeps
     * its fullscreen layout. The action bar and bottom panel return 300 ms later, and a pending
     * hide is cancelled first.
     */
    @SuppressLint("InlinedApi")
    private void showChrome() {
        systemUiView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        chromeVisible = true;
        handler.removeCallbacks(hideUiRunnable);
        handler.postDelayed(showUiRunnable, 300L);
    }

    private void showAbout() {
        showFragment(AboutFragment.newInstance(), StringIds.about);
    }

    /**
     * These are static so other classes can reach the grid, puzzle and hint store of the current
     * screen. Each onCreate overwrites them.
     */
    public static CrosswordView crosswordView;
    public static CrosswordPuzzle puzzle;
    /**
     * Cleared in onResume once the device reports portrait orientation.
     */
    public static boolean orientationChanged;
    public static ItemStore hintManager;
    /**
     * Private backing for isHintMode, written only by setHintMode.
     */
    private static boolean hintMode;
    /**
     * Set by applyTheme from the theme's background colour.
     */
    public static int accentColor;
    private static final int ACTIVE_COLOR = Color.YELLOW;
    /**
     * The last coin popup opened. Ad and purchase callbacks update or dismiss it while it is
     * non-null.
     */
    public View popupView;
    public ThemeHelper themeSettings;
    private View systemUiView;
    private View bottomBar;
    /**
     * Chooses whether the next grid tap hides or shows the chrome.
     */
    private boolean chromeVisible;
    public LinearLayout keyboardPanel;
    public InterstitialAd interstitialAd;
    private RewardedAd rewardedAd;
    private TextView clueView;
    public SmallKeyboard smallKeyboard;
    private View completePanel;
    Button hintButton;
    private LinearLayout rootLayout;
    private View headerView;
    private View sidebarView;
    private View footerView;
    private View toolbarFrame;
    private LinearLayout bottomPanel;
    private Menu optionsMenu;
    private TextView coinsView;
    private Button exitQuestButton;
    private Button questButton;
    /**
     * Streak day from checkDailyReward, starting at 1. The reward dialog treats 5 and above as day
     * 5.
     */
    private int dayNumber;
    boolean adsEnabled = false;
    private FirebaseRemoteConfig remoteConfig = null;
    private String rewardedAdUnit = "YOUR_REWARDED_AD_UNIT_ID";
    private String interstitialAdUnit = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    /**
     * Created in initRemoteConfig, and the same object is given to the clue list builder.
     * onCoinsPurchased creates one only if it is still null.
     */
    CoinWallet coinStore = null;
    private final String pendingId = "";
    private Toolbar toolbar = null;
    /**
     * True while a fragment opened by showFragment is showing. It decides the quest buttons'
     * visibility when the menu is built.
     */
    private boolean overlayShown = false;
    private boolean rewardEligible = false;
    /**
     * -1 until fillStats first runs and takes the current percent as the baseline.
     */
    private int lastPercent = -1;
    boolean showDailyReward = false;
    /**
     * Next clue number that revealNextTestClue reveals, starting at clue 1.
     */
    int nextClueIndex = 1;
    /**
     * 0 until showClueText caches the clue view's base text size.
     */
    double fontSize = 0.0;
    /**
     * hideChrome and showChrome queue the two runnables below on this handler and cancel each
     * other's pending one.
     */
    private final Handler handler = new Handler();
    /**
     * Enters sticky immersive mode: status and navigation bars hidden, low-profile, with a stable
     * layout.
     */
    private final Runnable hideUiRunnable = new Runnable() {
        @Override
        @SuppressLint("InlinedApi")
        public void run() {
            systemUiView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    };
    /**
     * Second half of showChrome, run 300 ms after the system bars are restored.
     */
    private final Runnable showUiRunnable = new Runnable() {
        @Override
        public void run() {
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.show();
            }
            bottomPanel.setVisibility(View.VISIBLE);
        }
    };
    private final Runnable hideChromeRunnable = new Runnable() {
        @Override
        public void run() {
            hideChrome();
        }
    };
    /**
     * Set by the reward callback and consumed by the dismissal callback in showRewardedAd.
     */
    boolean adPending = false;
}

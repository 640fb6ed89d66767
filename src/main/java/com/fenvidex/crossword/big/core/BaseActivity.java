/*
 * Base activity for the crossword screens. It loads and saves settings, per-puzzle view state and
 * play time through SharedPreferences and static fields, so every activity sees the same values,
 * and currentPuzzleIndex picks one of three slots in each per-puzzle key array. It builds the menu
 * and confirmation dialogs and routes their choices: showAlert's buttons go through
 * dispatchDialogAction to onDialogAction, and list-menu picks go through onClick. It handles
 * in-app purchases through either Play Billing or the Amazon IAP service, fetches a promo JSON
 * file and image with Volley and an AsyncTask, and starts the share, feedback and rate intents.
 * onCreate must create playStats before initBilling, because the purchase callbacks read it.
 */
package com.fenvidex.crossword.big.core;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.ScaleModifier;

import app.crossword.ui.ColorIds;
import app.crossword.ui.DrawableIds;
import app.crossword.ui.LayoutIds;
import app.crossword.ui.Links;
import app.crossword.ui.PuzzleActions;
import app.crossword.ui.PuzzleCache;
import app.crossword.ui.PuzzleDatabase;
import app.crossword.ui.RequestSender;
import app.crossword.ui.ResourceIds;
import app.crossword.ui.StringIds;
import backup.BackupHelper;
import billing.BillingProducts;
import iap.AmazonIapManager;
import iap.AmazonPurchasingListener;
import iap.AmazonSku;
import app.quest.PlayStats;
import app.quest.PromoManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own list menus and rate dialog. As a Handler.Callback it
 * receives the message a background thread in onDialogAction sends back to the main thread.
 */
public abstract class BaseActivity extends AppCompatActivity implements DialogInterface.OnClickListener, Handler.Callback {

	/**
	 * Log tag for this class; getTag exposes it to the promo request's error listener.
	 */
	private static final String TAG = "c";
	/**
	 * Assigned by resetTimer to the layout's chronometer view and restarted from zero there.
	 */
	Chronometer timer = null;
	/**
	 * Set through setGameHelper; onDialogAction cases 2 and 3 call it, so it must be set before a
	 * reset or reveal is confirmed.
	 */
	private PuzzleActions gameHelper = null;
	/**
	 * Id of the last dialog built by onCreateDialog; onPause removes that managed dialog, so the
	 * next showing builds it again.
	 */
	private int dialogId;
	private final Handler uiHandler = new Handler();
	/**
	 * Both start at -1, meaning no pack was recorded; loadPrefs replaces them, and
	 * sendFeedbackEmail adds them to the subject only when lastPackId is not -1.
	 */
	private int lastPackId = -1;
	private int lastPuzzleId = -1;
	int puzzleSetId;
	/**
	 * Static so the worker thread in onDialogAction case 5 can reach it through getProgressDialog
	 * and dismiss it.
	 */
	private static ProgressDialog progressDialog;
	/**
	 * Chooses the default of the status bar preference in loadPrefs.
	 */
	private final String manufacturer = Build.MANUFACTURER;
	/**
	 * sessionStart holds wall-clock milliseconds; getElapsedSeconds and accumulateTimePlayed
	 * measure from it, and resetTimer moves it to now.
	 */
	protected long timeSpent = 0L;
	long sessionStart;
	/**
	 * onAmazonResume leaves this at the last AmazonSku value it iterates.
	 */
	public static String currentSku;
	/**
	 * Static set shared by every activity; it holds the first product id of each acknowledged
	 * purchase, and as a set it keeps one copy when the same purchase is reported again by a later
	 * query.
	 */
	protected static Set<String> purchasedSkus = new HashSet<String>();
	protected static Map<String, Date> purchaseDates = new HashMap<String, Date>();
	public static boolean showMistakes = false;
	// Preferences
	static boolean prefsLoaded = false;
	/**
	 * Read by loadPrefs and loadStartedQuests from the key welcomePopupShown, default false.
	 */
	static boolean welcomePopupShown = false;

	//Preference variables
	public static boolean hintsEnabled = false;
	/**
	 * Filled by loadPrefs, whose default for a missing key depends on the manufacturer.
	 */
	public static boolean showStatusBar = false;
	/**
	 * loadPrefs writes both action bar flags straight back, so their defaults become stored keys
	 * after the first load.
	 */
	private static boolean hidePortraitActionBar = false;
	private static boolean hideLandscapeActionBar = false;
	public static boolean fullScreen = false;
	public static boolean jumpFilledCells = false;
	public static boolean pendingFlagX = false;
	/**
	 * loadPrefs replaces this from pref_keyboard, and savePrefs writes it back unchanged.
	 */
	private static String keyboardType = "custom";
	/**
	 * Set by showPuzzleMenu and showFeedbackOrRateMenu so that at most one of the two is true;
	 * shareApp clears both. onClick reads them to tell which menu an item index came from.
	 */
	private static boolean puzzleMenuShown = false;
	private static boolean ratingMenuShown = false;

	/**
	 * The dialog last built by showAlert, kept so that onDialogAction can dismiss it before
	 * running the chosen action.
	 */
	private AlertDialog alertDialog;

	FirebaseAnalytics analytics;
	/**
	 * Created in onCreate from the application context; onPurchaseUpdated reads isPaid from it.
	 */
	public PlayStats playStats;
	static boolean suppressRecenterCallback = false;
	private static final List<String> packIds = new ArrayList<String>();

	static {
		packIds.add("pack1");
		packIds.add("pack2");
		packIds.add("pack3");
		packIds.add("pack4");
		packIds.add("pack5");
		packIds.add("pack6");
		packIds.add("pack7");
		packIds.add("pack8");
		packIds.add("pack9");
		packIds.add("pack10");
	}

	/**
	 * Both keyboard flags are loaded by loadPrefs and saved by savePrefs.
	 */
	static boolean hideKeyboard = false;
	static boolean forceSoftKeyboard = false;
	private static String syncKey = ""; // Set when user provides Backup Key
	private static String syncPin = ""; // Set when user provides Backup PIN

	/**
	 * The getters and setters only change the static fields; saveSyncPrefs persists them. An empty
	 * key or PIN after trimming stops a backup or restore from starting.
	 */
	static String getSyncKey() {
		return syncKey;
	}

	static void setSyncKey(String newValue) {
		syncKey = newValue;
	}

	static String getSyncPin() {
		return syncPin;
	}

	static void setSyncPin(String newValue) {
		syncPin = newValue;
	}

	/**
	 * Saved per slot by savePrefs under questModeKeys.
	 */
	static boolean questMode = false;
	/**
	 * View and cursor state of the open puzzle. savePrefs writes these fields to the current
	 * slot's keys.
	 */
	public static double scale = 1;
	public static int originX = 0;
	public static int originY = 0;
	public static int currentPuzzleIndex = 0;
	public static int cellX = 0;
	public static int cellY = 0;
	public static boolean direction = true;
	/**
	 * One key per puzzle slot. Any index used with these arrays (currentPuzzleIndex, puzzleId,
	 * getTimePlayed's argument) must be 0, 1 or 2, or the lookup throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static final String[] timePlayedKeys = {"pref_timeplayed", "pref_timeplayed_2", "pref_timeplayed_3"};
	/**
	 * savePrefs stores currentPuzzleIndex under this key, and loadPrefs reads the same key into
	 * lastPuzzleId.
	 */
	protected static String lastPuzzleKey = "lastPuzzleIdKey";

	public final String disableQuestKey = "pref_disableQuestFlag";

	/**
	 * Format used by saveBitmap; it matches the .png name of promoFileName.
	 */
	private static final Bitmap.CompressFormat imageFormat = Bitmap.CompressFormat.PNG;
	/**
	 * Promo images are saved in the app-private directory of this name as promoFileName. promoName
	 * is also the fallback image value stored when the promo JSON has no image key.
	 */
	public static String imageDirName = "imageDir";
	public static String promoName = "promo";
	public static String promoFileName = promoName + "_dl.png";
	/**
	 * Per-slot keys of the started-quest sets, read by loadStartedQuests, written by savePrefs and
	 * removed on reset.
	 */
	public final static String[] questStartedKeys = new String[]{"pref_started_quests", "pref_started_quests_2", "pref_started_quests_3",

	};
	/**
	 * Per-slot keys of the questMode flag, written by savePrefs.
	 */
	public final static String[] questModeKeys = new String[]{"pref_questmode", "pref_questmode_2", "pref_questmode_3",

	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A saved state means the activity is being recreated. The static index is restored from
		// the value onSaveInstanceState wrote, so the slot-based keys point at the same puzzle
		// again.
		if (savedInstanceState != null) {
			currentPuzzleIndex = (Integer) savedInstanceState.get("puzzleId");
		}
		// incrementAppStarts runs on every onCreate, including recreation after a rotation.
		playStats = new PlayStats(getApplicationContext());
		playStats.incrementAppStarts();

		// Billing starts only after playStats exists, because purchase callbacks read
		// playStats.isPaid().
		initBilling();

	}

	/**
	 * Returning false leaves every menu item unhandled at this level.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	/**
	 * One listener serves several dialogs. The static flags decide how an item (which is 0 or
	 * more) is read: rating menu items first, then puzzle menu items. Because the flags are static,
	 * they carry over between activities until a menu resets them; dialog buttons (negative which)
	 * are read below whatever menu was shown last.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

		// Rating menu: item 0 sends feedback with this tag and item 1 opens the store page. Any
		// other index does nothing, and the method still returns.
		if (ratingMenuShown && which >= 0) {
			switch (which) {
				case 0:
					sendFeedbackEmail("(dr)");
					break;
				case 1:
					rateApp();
					break;
			}

			return;
		}
		// Puzzle menu: items 0 and 1 act at once, items 2 and 3 first ask for confirmation.
		if (puzzleMenuShown && which >= 0) {
			// Respond according to which option in the context menu was selected:
			switch (which) {
				case 0:
					CrosswordPuzzle puzzle = CrosswordActivity.puzzle;
					boolean isAcross = CrosswordActivity.crosswordView.getCursor().isAcross();
					Quest crosswordPuzzle = CrosswordActivity.puzzle;
					// Filling uses the cursor's direction and the puzzle's selected cell;
					// invalidate makes the grid view redraw with the new letters.
					puzzle.fillCell(isAcross, crosswordPuzzle.selectedX, crosswordPuzzle.selectedY);
					CrosswordActivity.crosswordView.invalidate();
					break;
				case 1:
					CrosswordPuzzle puzzle2 = CrosswordActivity.puzzle;
					boolean isAcross2 = CrosswordActivity.crosswordView.getCursor().isAcross();
					Quest crosswordPuzzle2 = CrosswordActivity.puzzle;
					puzzle2.fillWord(isAcross2, crosswordPuzzle2.selectedX, crosswordPuzzle2.selectedY);
					CrosswordActivity.crosswordView.invalidate();
					break;
				case 2:
					// The last argument is the code that the confirm button hands on to
					// onDialogAction, where case 2 resets the puzzle. Cancel or back sends 0
					// instead.
					showAlertFor(this, this.getString(StringIds.confirmTitle), this.getString(StringIds.resetMessage), this.getString(StringIds.resetButton), this.getString(StringIds.cancel), 2);
					break;
				case 3:
					showAlertFor(this, this.getString(StringIds.confirmTitle), this.getString(StringIds.revealMessage), this.getString(StringIds.revealButton), this.getString(StringIds.cancel), 3);
					break;
				// Opens the newsletter page and records newsLetterShown in the apprater
				// preferences, even when no app can open the page.
				case 1010:
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(StringIds.newsletterUrl)));
					intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
					Editor editor = this.getApplicationContext().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit();
					editor.putBoolean("newsLetterShown", true);
					editor.apply();
					try {
						this.startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}
					break;
			}
			return;
		}

		// Reached when neither menu flag applies, or when which is negative. The rate dialog's
		// positive button (-1) opens the store page unless Links.storeDisabled is set.
		if (which == Dialog.BUTTON_POSITIVE) {
			if (!Links.storeDisabled) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Links.bigCrosswordUri);
				intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
				// When isPlayStoreAvailable returns false, the view intent is pinned to the
				// com.android.vending package.
				if (!Links.isPlayStoreAvailable()) {
					intent.setPackage("com.android.vending");
				}

				// If no app can handle the intent, the exception is swallowed and nothing opens.
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
			}
		} else {
			// Any other value opens the feedback-or-rate menu. This includes the negative button,
			// and an item index while both flags are false, such as the onClick(null, 1) call in
			// shareApp.
			showFeedbackOrRateMenu();
		}

	}

	/**
	 * Runs the action confirmed in a showAlert dialog. which is the code passed to showAlert, or 0
	 * from cancel, back or the OK-only alerts.
	 */
	private void onDialogAction(int which) {
		// The handler is created on the main thread with this activity as its callback, so message
		// 5, sent from the worker thread, runs handleMessage on the main thread.
		final Handler handler = new Handler(this);

		// get app context
		final Context appContext = this.getApplicationContext();
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		switch (which) {
			// Cancel: only the alert dismissal above happens.
			case 0:
				break;
			case 5: // copy from assets
				// Clearing the database and reloading the puzzle cache run on a worker thread,
				// while a progress dialog is shown on the main thread.
				new Thread() {
					@Override
					public void run() {
						long startTime = System.currentTimeMillis();
						final PuzzleDatabase db = new PuzzleDatabase(appContext);
						db.clearPuzzles(0);
						PuzzleCache.reloadAll(appContext);
						// Ensure we wait for at least this amount of time so it feels intentional
						long waitTime = 1500;
						long duration = System.currentTimeMillis() - startTime;
						if (duration < waitTime) {
							try {
								Thread.sleep(waitTime - duration);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// The list refresh is requested before the progress dialog is dismissed.
						handler.sendEmptyMessage(5);
						if (getProgressDialog() != null) {
							getProgressDialog().dismiss();
						}
					}
				}.start();
				// Shown on the main thread right after the worker starts; the worker dismisses it
				// through the static getter.
				progressDialog = ProgressDialog.show(this, "", this.getString(StringIds.copyingPuzzles));
				Toast.makeText(getApplicationContext(), StringIds.copyingPuzzlesToast, Toast.LENGTH_LONG).show();
				break;
			// Reset: clears the grid, the hints for this puzzle id and the clue list, reloads the
			// clues, forgets the slot's started quests, zeroes the stored time, then refreshes the
			// panels and leaves quest mode. Needs gameHelper to be set and this to be a
			// CrosswordActivity, or the cast below throws.
			case 2:
				CrosswordActivity.puzzle.clearGrid();
				CrosswordActivity.hintManager.clearLevel(CrosswordActivity.puzzle.puzzleId);
				CrosswordActivity.puzzle.getClueListBuilder().clear();
				CrosswordActivity.puzzle.loadQuestClues(appContext);
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
				// With the key removed, loadStartedQuests later gets an empty set for this slot.
				editor.remove(BaseActivity.questStartedKeys[BaseActivity.currentPuzzleIndex]);
				editor.apply();
				resetTimer();
				gameHelper.refreshAnswerPanel();
				gameHelper.updateHintButtons();
				CrosswordActivity activity = (CrosswordActivity) this;
				activity.exitQuestMode();
				activity.updateTitleBar();
				CrosswordActivity.crosswordView.invalidate();
				break;
			// Reveal: writes the solution into the grid and pauses play through gameHelper.
			case 3:
				CrosswordActivity.puzzle.fillSolution();
				gameHelper.pause();
				CrosswordActivity.crosswordView.invalidate();
				break;
			case 1010:
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(StringIds.newsletterUrl)));
				intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
				editor = this.getApplicationContext().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit();
				editor.putBoolean("newsLetterShown", true);
				editor.apply();
				try {
					this.startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
				break;
			default:
		}
	}

	/**
	 * Setting puzzleMenuShown makes onClick read items 0 to 3 as fill cell, fill word, reset and reveal.
	 */
	void showPuzzleMenu() {
		CharSequence[] items = {"Fill cell", "Fill word", "Reset puzzle", "Reveal solution"};
		puzzleMenuShown = true;
		// Clearing the rating flag matters because onClick checks it before the puzzle flag.
		ratingMenuShown = false;
		new AlertDialog.Builder(this).setItems(items, this).create().show();
	}

	/**
	 * onClick maps items 0 and 1 to the feedback email and rateApp. The puzzle flag is cleared so
	 * that a later item index is not read as a puzzle action.
	 */
	void showFeedbackOrRateMenu() {
		CharSequence[] items = {"Feedback", "Rate"};
		ratingMenuShown = true;
		puzzleMenuShown = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, this);
		builder.create().show();
	}

	/**
	 * Codes 5, 3 and 2 ask first, through showAlert with the same code. Code 4 resets the current
	 * clue at once with no prompt. Other codes do nothing.
	 */
	void confirmPuzzleAction(final int which) {
		switch (which) {
			case 5:
				showAlertFor(this, this.getString(StringIds.confirmTitle), this.getString(StringIds.restorePuzzlesMessage), this.getString(StringIds.restorePuzzlesButton), this.getString(StringIds.cancel), 5);
				break;
			case 3:
				showAlertFor(this, this.getString(StringIds.confirmTitle), this.getString(StringIds.revealMessage), this.getString(StringIds.revealButton), this.getString(StringIds.cancel), 3);
				break;
			case 2:
				showAlertFor(this, this.getString(StringIds.confirmTitle), this.getString(StringIds.resetMessage), this.getString(StringIds.resetButton), this.getString(StringIds.cancel), 2);
				break;
			case 4:
				CrosswordActivity.puzzle.resetCurrentClue();
				break;
		}
	}

	/**
	 * Clears both menu flags. Only a CrosswordActivity shares text; any other activity calls
	 * onClick(null, 1), which with both flags false opens the feedback-or-rate menu.
	 */
	void shareApp() {
		puzzleMenuShown = false;
		ratingMenuShown = false;
		if (this instanceof CrosswordActivity) {
			final Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, this.getApplication().getString(StringIds.shareSubject));
			String shareText = this.getApplication().getString(StringIds.shareText);

			String fullString;

			// Without the link, the last character is dropped: for example "Try this:" becomes
			// "Try this".
			if (Links.shareWithLink) {
				fullString = shareText + "https://www.puzzle-site.example";
			} else {
				// cut off colon
				fullString = shareText.substring(0, shareText.length() - 1);
			}

			// A second check drops a colon still left at the end after the first step.
			if (fullString.endsWith(":")) {
				fullString = fullString.substring(0, fullString.length() - 1);
			}

			sendIntent.putExtra(Intent.EXTRA_TEXT, fullString);
			try {
				this.startActivity(Intent.createChooser(sendIntent, this.getResources().getString(StringIds.shareChooserTitle)));
			} catch (ActivityNotFoundException e) {
			}

			Bundle b = new Bundle();
			b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "app");
			b.putString(FirebaseAnalytics.Param.ITEM_ID, "big");

			// The share event is logged only when isPlayStoreAvailable returns false.
			if (!Links.isPlayStoreAvailable()) {
				analytics.logEvent("share", b);
			}
		} else {
			onClick(null, 1);
		}

	}

	/**
	 * Sets exactly one of FLAG_FULLSCREEN and FLAG_FORCE_NOT_FULLSCREEN and clears the other, so
	 * calling it again after the preference changes switches cleanly. A missing key means
	 * fullscreen.
	 */
	void applyStatusBarFlags() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean storedShowStatusBar = sharedPrefs.getBoolean("pref_showstatusbar", false);
		if (storedShowStatusBar) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}

	/**
	 * Copies stored preferences into the static fields. Some of them are written back so that
	 * their defaults become stored keys. prefsLoaded turns true only after every read.
	 */
	void loadPrefs() {
		Log.d(TAG, "XXX initPrefs");
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		welcomePopupShown = sharedPrefs.getBoolean("welcomePopupShown", false);
		Editor editor = sharedPrefs.edit();
		editor.putBoolean("welcomePopupShown", welcomePopupShown);
		keyboardType = sharedPrefs.getString("pref_keyboard", "custom0");
		hintsEnabled = sharedPrefs.getBoolean("pref_hints", false);
		lastPackId = sharedPrefs.getInt("lastPackIdKey", -1);
		lastPuzzleId = sharedPrefs.getInt("lastPuzzleIdKey", -1);
		jumpFilledCells = sharedPrefs.getBoolean("pref_jumpfilledcells", true);
		// On the listed manufacturers the status bar is shown by default; the stored value still
		// wins when the key exists.
		if (manufacturer.contains("Amazon") || manufacturer.contains("Research In Motion")) {
			showStatusBar = sharedPrefs.getBoolean("pref_showstatusbar", true);
		} else {
			showStatusBar = sharedPrefs.getBoolean("pref_showstatusbar", false);
		}
		hidePortraitActionBar = sharedPrefs.getBoolean("pref_hideportraitactionbar", false);
		editor.putBoolean("pref_hideportraitactionbar", hidePortraitActionBar);
		hideLandscapeActionBar = sharedPrefs.getBoolean("pref_hidelandscapeactionbar", false);
		editor.putBoolean("pref_hidelandscapeactionbar", hideLandscapeActionBar);
		hideKeyboard = sharedPrefs.getBoolean("pref_hidekeyboard", false);
		forceSoftKeyboard = sharedPrefs.getBoolean("pref_forcesoftkeyboard", false);
		syncKey = sharedPrefs.getString("pref_syncKey", "");
		syncPin = sharedPrefs.getString("pref_syncPin", "");
		editor.apply();
		prefsLoaded = true;
	}

	/**
	 * Loads the current slot's started-quest set into the clue list builder, or an empty set if
	 * none is stored. CrosswordActivity.puzzle must already be loaded.
	 */
	void loadStartedQuests() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		welcomePopupShown = sharedPrefs.getBoolean("welcomePopupShown", false);

		HashSet<String> startedSet = (HashSet<String>) sharedPrefs.getStringSet(BaseActivity.questStartedKeys[BaseActivity.currentPuzzleIndex], new HashSet<String>());
		CrosswordActivity.puzzle.getClueListBuilder().setStarted(startedSet);
	}


	/**
	 * Writes settings and the open puzzle's state under the current slot's keys.
	 * CrosswordActivity.puzzle must be non-null, because its started set and wallet are read.
	 */
	void savePrefs() {
		Log.d(TAG, "XXX savePrefs");
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = sharedPrefs.edit();
		editor.putString("pref_keyboard", keyboardType);
		editor.putBoolean("pref_hints", hintsEnabled);
		editor.putBoolean("pref_hideportraitactionbar", hidePortraitActionBar);
		editor.putBoolean("pref_hidelandscapeactionbar", hideLandscapeActionBar);
		editor.putBoolean("pref_hidekeyboard", hideKeyboard);
		editor.putBoolean("pref_forcesoftkeyboard", forceSoftKeyboard);

		// SharedPreferences has no double type, so the IEEE bits are stored as a long. For
		// example, scale 1.0 is stored as 4607182418800017408, and the reader must use
		// Double.longBitsToDouble to get it back.
		editor.putLong(scaleKeys[BaseActivity.currentPuzzleIndex], Double.doubleToRawLongBits(scale));
		editor.putInt(originXKeys[BaseActivity.currentPuzzleIndex], originX);
		editor.putInt(originYKeys[BaseActivity.currentPuzzleIndex], originY);
		editor.putInt(BaseActivity.lastPuzzleKey, BaseActivity.currentPuzzleIndex);

		editor.putBoolean("pref_jumpfilledcells", jumpFilledCells);
		editor.putInt(cellXKeys[BaseActivity.currentPuzzleIndex], cellX);
		editor.putInt(cellYKeys[BaseActivity.currentPuzzleIndex], cellY);
		editor.putBoolean(directionKeys[BaseActivity.currentPuzzleIndex], direction);

		Set<String> startedQuests = CrosswordActivity.puzzle.getClueListBuilder().getStarted();
		editor.putStringSet(BaseActivity.questStartedKeys[BaseActivity.currentPuzzleIndex], startedQuests);
		// The coin balance is stored only when a wallet exists; otherwise the old pref_coins value
		// stays.
		if (CrosswordActivity.puzzle.getClueListBuilder().getCoinWallet() != null) {
			editor.putLong("pref_coins", CrosswordActivity.puzzle.getClueListBuilder().getCoinWallet().getBalance());
		}
		editor.putInt("pref_reward_start_day", rewardStartDay);
		editor.putInt("pref_last_reward_day", rewardLastDay);

		editor.putBoolean(BaseActivity.questModeKeys[BaseActivity.currentPuzzleIndex], questMode);
		editor.apply();
	}

	void setGameHelper(PuzzleActions helper) {
		this.gameHelper = helper;
	}

	/**
	 * Zeroes the slot's stored play time and moves sessionStart to now, so accumulateTimePlayed
	 * counts from the reset. Setting the chronometer base to the current elapsedRealtime makes it
	 * show zero. The layout must contain the chronometer view.
	 */
	private void resetTimer() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = sharedPrefs.edit();
		editor.putLong(timePlayedKeys[currentPuzzleIndex], 0L);
		editor.apply();
		timeSpent = 0L;
		sessionStart = System.currentTimeMillis();
		timer = findViewById(ResourceIds.chronometer);
		timer.setBase(SystemClock.elapsedRealtime());
		timer.start();
	}

	/**
	 * Leonids burst: at most 100 particles, each living 4000 ms and fading over its last 3000 ms.
	 * Each one grows from scale 0 to 2.5 during its first 2500 ms, under a small constant
	 * acceleration at 90 degrees. oneShot emits count particles from the view.
	 */
	public void showAnimation(View view, int count) {
		new ParticleSystem(this, 100, DrawableIds.particle, 4000L)
				.setSpeedByComponentsRange(-0.2f, 0.2f, -0.2f, 0.04f)
				.setAcceleration(0.000006f, 90)
				.setInitialRotationRange(0, 360)
				.setRotationSpeed(240f)
				.setFadeOut(3000L)
				.addModifier(new ScaleModifier(0f, 2.5f, 0L, 2500L))
				.oneShot(view, count);

	}

	/**
	 * Returning false lets the handler's own handleMessage run after this one.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 5: // the bundled puzzles are back: the list shows their cleared progress
				if (this instanceof PuzzleListActivity) ((PuzzleListActivity) this).refreshAdapter();
				break;
		}
		return false;
	}

	/**
	 * Builds dialogs for the managed showDialog(id) calls and records the id so onPause can remove
	 * the dialog. Ids 1 and 2 get a single OK button, and 50 gets rate and cancel buttons. Any
	 * other id gets the default message.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		this.dialogId = id;
		int title = -1;
		int message = -1;
		int button = -1;
		int negativeButton = -1;
		switch (id) {
			case 1:
				title = StringIds.infoTitle;
				message = StringIds.infoMessage;
				button = StringIds.ok;
				break;
			case 2:
				title = StringIds.noticeTitle;
				message = StringIds.noticeMessage;
				button = StringIds.ok;
				break;
			case 50:
				title = StringIds.rateTitle;
				message = StringIds.rateMessage;
				button = StringIds.rateButton;
				negativeButton = StringIds.cancel;
				break;
			default:
				title = StringIds.infoTitle;
				message = StringIds.defaultMessage;
				button = StringIds.ok;
				break;
		}
		Dialog dialog;
		// With a single button, its listener does nothing, and the button simply closes the
		// dialog.
		if (negativeButton == -1) {
			dialog = new AlertDialog.Builder(this)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(button, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create();
		} else {
			// The positive button goes to this.onClick with which = -1, so the which >= 0 menu
			// branches are skipped whatever the static flags hold, and the store page opens.
			dialog = new AlertDialog.Builder(this)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(button, this).setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create();
		}

		return dialog;
	}

	@Override
	protected void onPause() {
		// Removing the managed dialog drops it, so onCreateDialog builds it again next time.
		// dialogId is 0 if no dialog was built yet.
		removeDialog(dialogId);
		super.onPause();
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Read back in onCreate to restore the static index after recreation.
		outState.putInt("puzzleId", currentPuzzleIndex);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Numbers the puzzle from one: index 0 is reported as 1. The argument order must match the
	 * placeholders of the statsSubject and statsBody strings.
	 */
	public void sendStatsEmail(long time, long crosswordTimeMinutes, long crosswordTimeSeconds) {
		final Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);

		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@puzzle-studio.example"});
		sendIntent.putExtra(
				Intent.EXTRA_SUBJECT,
				String.format(this.getApplication().getString(StringIds.statsSubject), currentPuzzleIndex + 1, "gm"));
		sendIntent.putExtra(
				Intent.EXTRA_TEXT,
				String.format(this.getApplicationContext().getString(StringIds.statsBody), currentPuzzleIndex + 1,
						time, crosswordTimeMinutes, crosswordTimeSeconds));
		sendIntent.setType("message/rfc822");
		try {
			this.startActivity(sendIntent);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Builds the feedback intent without starting it. applicationName is the package name after
	 * its last dot: "a.b.c" gives "c", and a name without a dot is kept whole, since lastIndexOf
	 * returns -1. The version falls back to "X.X" when package info is missing.
	 */
	public static Intent createFeedbackIntent(Context context, String tag) {
		final Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);

		// fetch build data
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@puzzle-studio.example"});
		String device = Build.DEVICE;
		String modelName = Build.MODEL;
		String manufacturerName = Build.MANUFACTURER;
		// remove package name prefix
		String applicationName = context.getPackageName().substring(context.getPackageName().lastIndexOf('.') + 1);
		String version;
		try {
			PackageInfo pInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version = "X.X";
		}

		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Big Crossword feedback (" + modelName + " " + device + " " + manufacturerName + ") " + applicationName + " " + version + " gm " + tag);
		sendIntent.putExtra(Intent.EXTRA_TEXT, context.getApplicationContext().getString(StringIds.feedbackBody));
		sendIntent.setType("message/rfc822");
		return sendIntent;
	}

	/**
	 * Same subject fields as createFeedbackIntent, plus the last pack and puzzle numbered from
	 * one. For example, lastPackId 2 and lastPuzzleId 4 give "puz(3/5)". The intent is started
	 * here.
	 */
	public void sendFeedbackEmail(String tag) {
		final Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);

		// fetch build data
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@puzzle-studio.example"});
		String device;
		String modelName;
		String manufacturerName;
		device = android.os.Build.DEVICE;
		modelName = android.os.Build.MODEL;
		manufacturerName = Build.MANUFACTURER;
		// remove package name prefix
		String applicationName = this.getApplicationContext().getPackageName().substring(this.getApplicationContext().getPackageName().lastIndexOf('.') + 1);
		String version;
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version = "X.X";
		}

		StringBuilder packPuzzle = new StringBuilder();
		if (lastPackId != -1) {
			packPuzzle.append("puz(");
			packPuzzle.append(1 + lastPackId);
			packPuzzle.append("/");
			packPuzzle.append(1 + lastPuzzleId);
			packPuzzle.append(")");
		}

		sendIntent.putExtra(Intent.EXTRA_SUBJECT, this.getApplication().getString(StringIds.feedbackSubject) + modelName + " " + device + " " + manufacturerName + ") " + applicationName + " " + version + " gm " + packPuzzle + " " + tag);
		sendIntent.putExtra(Intent.EXTRA_TEXT, this.getApplication().getString(StringIds.feedbackBody));
		sendIntent.setType("message/rfc822");

		try {
			this.startActivity(sendIntent);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Static bridge into the private onDialogAction, used by showAlert's listeners.
	 */
	static void dispatchDialogAction(BaseActivity base, int which) {
		base.onDialogAction(which);
	}

	/**
	 * Handles one purchase, whether it comes from the purchase listener or from queryPurchases.
	 * Only the first product id of the purchase is recorded.
	 */
	void onPurchaseUpdated(final Purchase purchase) {

		Log.d(TAG, "XXX **** onPurchasesUpdated ***");
		// In this branch the coin callback is skipped while playStats is paid. The other branch
		// notifies as soon as its call reports OK.
		if (purchase.isAcknowledged()) {

			Log.d(TAG, "XXX **** onPurchasesUpdated *** " + purchase.getOrderId() + " -- " + purchase.getProducts().get(0) + " -- " + purchase.getPurchaseState() + " -- " + purchase.getPurchaseToken());

			purchasedSkus.add(purchase.getProducts().get(0));
			Log.d(TAG, "XXX **** update isAcknowledged *** ");

			if (!playStats.isPaid()) {
				// runOnUiThread runs onCoinsPurchased on the main thread, posting it when called
				// from another thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onCoinsPurchased();
					}
				});
			}

		} else {
			// Acknowledge the purchase if it hasn't already been acknowledged.
			final AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
					.setPurchaseToken(purchase.getPurchaseToken())
					.build();

			AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {

				@Override
				public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
					// Only an OK result records the product and notifies. After any other result
					// the purchase stays unacknowledged, so the next queryPurchases passes it
					// through this path again.
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						Log.d(TAG, "XXX **** onPurchasesUpdated *** " + purchase.getOrderId() + " -- " + purchase.getProducts().get(0) + " -- " + purchase.getPurchaseState() + " -- " + purchase.getPurchaseToken());

						purchasedSkus.add(purchase.getProducts().get(0));
						Log.d(TAG, "XXX **** update not acknowledged *** ");

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								onCoinsPurchased();
							}
						});
					}
				}

			};
			// billingClient is set only in the Play branch of initBilling, and this method is
			// reached only from Play callbacks.
			billingClient.acknowledgePurchase(params, acknowledgeListener);
		}
	}

	/**
	 * Overridable hook run after a purchase is confirmed; here it only logs.
	 */
	void onCoinsPurchased() {
		Log.d(TAG, "XXX BaseActivity.boughtCoins");
	}

	/**
	 * Notifies only when both success and granted are true.
	 */
	public void onPurchaseResult(boolean success, boolean granted) {
		if (success && granted) {
			onCoinsPurchased();
		}
	}


	/**
	 * Asks Play Billing for owned one-time ("inapp") products; the result goes to handlePurchases.
	 * initBilling calls this once setup reports OK.
	 */
	private void queryPurchases() {
		billingClient.queryPurchasesAsync(
				QueryPurchasesParams.newBuilder().setProductType("inapp").build(), (billingResult, purchaseList) -> handlePurchases(billingResult, purchaseList));
	}

	static void queryPurchasesFor(BaseActivity base) {
		base.queryPurchases();
	}

	/**
	 * Any other response code is ignored, so a failed query changes nothing.
	 */
	private void handlePurchases(BillingResult purchaseResult, List purchases) {
		if (purchaseResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			for (Purchase currentPurchase : ((List<Purchase>) purchases)) {
				onPurchaseUpdated(currentPurchase);
			}
		}
	}

	/**
	 * Shows a long, vertically centered toast with a custom layout. Its background uses the
	 * theme's title color at alpha 220 of 255.
	 */
	public void showToast(String messageText) {
		ThemeHelper theme = ThemeHelper.applyTheme(this);
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);

		View layout = getLayoutInflater().inflate(LayoutIds.toast, (ViewGroup) findViewById(ResourceIds.toastRoot));

		toast.setView(layout);
		TextView message = layout.findViewById(ResourceIds.toastText);
		ImageView image = layout.findViewById(ResourceIds.toastImage);
		message.setText(messageText);
		layout.setBackgroundColor(getResources().getColor(theme.titleRes));
		layout.getBackground().setAlpha(220);
		image.setImageDrawable(getResources().getDrawable(DrawableIds.toastIcon));
		message.setTextColor(getResources().getColor(ColorIds.toastText));
		toast.show();

	}

	void fetchPromo() {
		// ignore if we fetched it recently
		final SharedPreferences sharedPrefs = this.getSharedPreferences("myCustomSharedPrefs", MODE_PRIVATE);
		long expiry = sharedPrefs.getLong("expiry", 0);
		long now = System.currentTimeMillis();
		// While now is before the stored expiry, nothing is fetched. A stored expiry of 0 means
		// the first call always fetches.
		if (now < expiry) {
			return;
		}

		// Served version numbers are compared with this; 0 when nothing has been stored yet.
		final int thisVersion = sharedPrefs.getInt("version", 0);

		String myApp;
		try {
			PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			myApp = pInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			myApp = "";
		}

		// The request asks for a JSON file named after this app's package.
		String url = PromoManager.promoServer(this, "https://www.puzzle-studio.example/updates/") + myApp + "_gm" + ".json";
		final String appPackage = myApp;
		StringRequest req = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject result = new JSONObject(response);
					int version = result.getInt("version");
					long refetchDelay = result.getLong("refetchDelay");
					String title = result.getString("title");
					String desc = result.getString("desc");
					String target = result.getString("target");

					// If the response has no image key, nothing is downloaded, and promoName is
					// stored as the image value.
					String image = BaseActivity.promoName;
					try {
						image = result.getString("image");
						loadPromoImageFor(BaseActivity.this, appPackage, image);
					} catch (JSONException e) {
					}

					// Fields are written only when the served version differs from the stored one.
					// With the same version, expiry is not moved, so the next call fetches again.
					if (version != thisVersion) {
						SharedPreferences.Editor editor = sharedPrefs.edit();
						editor.putInt("version", version);
						editor.putLong("expiry", System.currentTimeMillis() + refetchDelay);
						editor.putString("title", title);
						editor.putString("desc", desc);
						editor.putString("target", target);
						editor.putString("image", image);
						editor.putBoolean("more_menu", true);
						editor.putBoolean("more_new", true);
						editor.apply();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}


			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(BaseActivity.getTag(), "XXX onErrorResponse = " + error.getMessage());
			}
		});

		RequestSender toSend = new RequestSender();
		toSend.doInBackground(this.getApplicationContext(), req);
	}

	static String getTag() {
		return TAG;
	}

	/**
	 * Restore dialog: reuses the sync layout with restore texts and fills in the saved key and
	 * PIN. It cannot be cancelled with back.
	 */
	protected void showSyncSetupDialog() {
		final BaseActivity self = this; // for inner class reference inside onClick below

		final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		final View dialogView = inflater.inflate(LayoutIds.syncDialog, null);
		((TextView) dialogView.findViewById(ResourceIds.syncTitleText)).setText(StringIds.restoreTitle);
		((TextView) dialogView.findViewById(ResourceIds.syncLabelText)).setText(StringIds.restoreLabel);
		dialog.setView(dialogView);
		final EditText keyField = dialogView.findViewById(ResourceIds.syncKeyEdit);
		keyField.setText(getSyncKey());
		final EditText pinField = dialogView.findViewById(ResourceIds.syncPinEdit);
		pinField.setText(getSyncPin());

		dialog.setCancelable(false)
				.setPositiveButton(this.getString(StringIds.restoreButton), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Both values are trimmed and saved before the check, so empty entries
						// overwrite a stored key or PIN.
						String newKey = keyField.getText().toString().trim();
						setSyncKey(newKey);
						setSyncPin(pinField.getText().toString().trim());
						saveSyncPrefs();
						// The restore starts only when both are non-empty. Otherwise an OK-only
						// alert appears, and its code 0 makes onDialogAction only dismiss it.
						if (getSyncKey().length() != 0 && getSyncPin().length() != 0) {
							BackupHelper.startRestore(self, getSyncKey(), getSyncPin(), "gm");
						} else {
							showAlertFor(BaseActivity.this, BaseActivity.this.getString(StringIds.restoreTitle), BaseActivity.this.getString(StringIds.missingKeyOrPin), "OK", null, 0);
						}
					}
				}).setNegativeButton(this.getString(StringIds.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		dialog.create().show();
	}

	static void loadPromoImageFor(BaseActivity base, String appPackage, String imageTag) {
		base.loadPromoImage(appPackage, imageTag);
	}

	/**
	 * Downloads the image named by imageTag from the promo server. Whatever the tag,
	 * PromoImageTask saves it under the single promoFileName, so each new promo replaces the
	 * previous file.
	 */
	private void loadPromoImage(String appPackage, String imageTag) {
		String url = PromoManager.promoServer(this, "https://www.puzzle-studio.example/updates/") + imageTag + ".png";
		ImageView imageView = new ImageView(this);
		BaseActivity.PromoImageTask task = new BaseActivity.PromoImageTask(imageView);
		task.execute(url);
	}

	static ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	static void showAlertFor(BaseActivity base, String title, String message, String buttonMessage, String cancel, int which) {
		base.showAlert(title, message, buttonMessage, cancel, which);
	}

	/**
	 * Downloads a bitmap off the main thread, saves it in the app-private image directory, and
	 * hands it to its ImageView in onPostExecute.
	 */
	private class PromoImageTask extends AsyncTask<String, Void, Bitmap> {

		ImageView imageView;

		PromoImageTask(ImageView view) {
			imageView = view;
		}

		protected Bitmap doInBackground(String... urls) {
			String urlOfImage = urls[0];
			Bitmap logo = null;
			// try-with-resources closes the stream on both success and failure.
			try (InputStream is = new URL(urlOfImage).openStream()) {
				/*
					  decodeStream(InputStream is)
					  Decode an input stream into a bitmap. If the input stream is null, or cannot be used
					  to decode a bitmap, the function returns null. The stream's position will be where
					  ever it was after the encoded data was read.

				  @param is The input stream that holds the raw data to be decoded into a
					   bitmap.
				  @return The decoded bitmap, or null if the image data could not be decoded.

			   */
				logo = BitmapFactory.decodeStream(is);
			} catch (Exception e) { // Catch the download exception
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}

			// Saving runs even when the download failed; saveBitmap then returns without touching
			// the file.
			ContextWrapper cw = new ContextWrapper(getApplicationContext());
			File directory = cw.getDir(imageDirName, Context.MODE_PRIVATE);
			File file = new File(directory, promoFileName);
			file = saveBitmapFor(BaseActivity.this, logo, file);

			return logo;
		}


		protected void onPostExecute(Bitmap result) {
			imageView.setImageBitmap(result);
		}
	}

	static File saveBitmapFor(BaseActivity base, Bitmap image, File file) {
		return base.saveBitmap(image, file);
	}

	/**
	 * For PNG the quality value is ignored. A null image, from a failed download, leaves the saved
	 * file as it was. The file is returned whether or not anything was written. Closing bos also
	 * closes fos.
	 */
	private File saveBitmap(Bitmap image, File file) {
		// A PNG at quality 100 is written through a buffered stream; opening the file creates or
		// truncates it.
		if (image == null) {
			return file;
		}
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			image.compress(BaseActivity.imageFormat, 100, bos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
		} finally {
			// If opening the file failed, bos is still null, and there is nothing to flush or
			// close.
			if (bos != null) {
				try {
					bos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}

	/**
	 * Returns null when initBilling took the Play branch and no Amazon manager was created.
	 */
	public Product getAmazonProduct(String sku) {
		Log.d("AmazonIAPsApp", "XXX getAmazonProduct: sku = " + sku);
		Log.d("AmazonIAPsApp", "XXX getAmazonProduct: amazonIapManager = " + amazonIapManager);

		if (amazonIapManager != null) {
			Log.d("AmazonIAPsApp", "XXX getAmazonProduct: getProduct = " + amazonIapManager.getProduct(sku));
			return amazonIapManager.getProduct(sku);
		}
		return null;
	}

	/**
	 * index must be 0 to 2; a missing key reads as 0 seconds.
	 */
	public long getTimePlayed(int index) {
		return PreferenceManager.getDefaultSharedPreferences(this).getLong(timePlayedKeys[index], 0L);
	}

	/**
	 * The positive button sends which, while the negative button and back send 0. The dialog is
	 * kept in alertDialog so that onDialogAction can dismiss it.
	 */
	private void showAlert(String title, String message, String button, String negative, final int which) {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);


		// if the user presses the back button, we want Cancel to be the default
		final DialogInterface.OnCancelListener cancelHandler = new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				BaseActivity.dispatchDialogAction(BaseActivity.this, 0);
			}
		};
		alert.setOnCancelListener(cancelHandler);
		alertDialog = alert.create();

		alertDialog.setTitle(title);
		alertDialog.setMessage(message);

		// Setting OK Button
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int clicked) {
				BaseActivity.dispatchDialogAction(BaseActivity.this, which);
			}
		});

		// With a null negative label, only the positive button is shown, as in the missing key/PIN
		// alerts.
		if (negative != null) {
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, negative, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int clicked) {
					BaseActivity.dispatchDialogAction(BaseActivity.this, 0);
				}
			});
		}

		alertDialog.show();

	}

	/**
	 * Backup dialog. It returns early with a message when no puzzle is completed or started: for
	 * example, 0 completed and 0 started gives allCount 0.
	 */
	void showSyncDialog() {
		// shows text editor with available puzzles on backup site if user supplies secure key

		final int hiddenCount = BackupHelper.countCompleted(this);
		int allCount = hiddenCount + BackupHelper.countStarted(this);

		if (allCount == 0) {
			BackupHelper.showResultMessage(this, -1, "No puzzles to backup yet");
			return;
		}

		final BaseActivity self = this; // for inner class reference inside onClick below

		final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		final View dialogView = inflater.inflate(LayoutIds.syncDialog, null);
		dialog.setView(dialogView);
		final EditText keyField = dialogView.findViewById(ResourceIds.syncKeyEdit);
		keyField.setText(getSyncKey());
		final EditText pinField = dialogView.findViewById(ResourceIds.syncPinEdit);
		pinField.setText(getSyncPin());

		// Same flow as the restore dialog, but with backup texts, and BackupHelper.startBackup
		// runs when both fields are non-empty.
		dialog.setCancelable(false)
				.setPositiveButton(this.getString(StringIds.backupButton), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String newKey = keyField.getText().toString().trim();
						setSyncKey(newKey);
						setSyncPin(pinField.getText().toString().trim());
						saveSyncPrefs();
						if (getSyncKey().length() != 0 && getSyncPin().length() != 0) {
							BackupHelper.startBackup(self, getSyncKey(), getSyncPin());
						} else {
							showAlertFor(BaseActivity.this, BaseActivity.this.getString(StringIds.backupTitle), BaseActivity.this.getString(StringIds.missingKeyOrPin), "OK", null, 0);
						}
					}
				}).setNegativeButton(this.getString(StringIds.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		dialog.create().show();
	}

	/**
	 * Persists the current static key and PIN, empty strings included.
	 */
	protected void saveSyncPrefs() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = sharedPrefs.edit();
		editor.putString("pref_syncKey", syncKey);
		editor.putString("pref_syncPin", syncPin);
		editor.apply();
	}

	/**
	 * Stored by savePrefs under pref_reward_start_day and pref_last_reward_day.
	 */
	int rewardStartDay = 0;
	int rewardLastDay = 0;

	/**
	 * Creates and activates the Amazon IAP manager and registers its listener with the application
	 * context, so purchase responses reach the manager.
	 */
	private void initAmazon() {
		Log.d("AmazonIAPsApp", "XXX onCreate: registering PurchasingListener");
		amazonIapManager = new AmazonIapManager(this);
		amazonIapManager.activate();
		AmazonPurchasingListener purchasingListener = new
				AmazonPurchasingListener(amazonIapManager);
		PurchasingService.registerListener(this.getApplicationContext(), purchasingListener);
	}

	/**
	 * Picks the store by Links.isPlayStoreAvailable: true starts the Amazon service, false builds
	 * a Play BillingClient. Only the Play branch sets billingClient, and only the Amazon branch
	 * sets amazonIapManager.
	 */
	private void initBilling() {

		if (Links.isPlayStoreAvailable()) {
			initAmazon();
		} else {
			// Initialize billing client with Google Play
			billingClient = BillingClient.newBuilder(this)
					.setListener(purchaseListener)
					.enablePendingPurchases()
					.build();

			BillingClientStateListener stateListener = new BillingClientStateListener() {
				private void handleProducts(BillingResult billingResult, List productDetailsList) {
					// Only the first product in the list is kept: with three products,
					// productDetails holds the one at index 0.
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null && !productDetailsList.isEmpty()) {
						productDetails = (ProductDetails) productDetailsList.get(0);
					}
				}

				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					// Once setup reports OK, owned purchases and product details are both
					// requested.
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						// The BillingClient is ready. You can query purchases here.
						queryPurchasesFor(BaseActivity.this);

						List<QueryProductDetailsParams.Product> productList = BillingProducts.getProductList();

						QueryProductDetailsParams queryProductDetailsParams =
								QueryProductDetailsParams.newBuilder()
										.setProductList(productList)
										.build();
						billingClient.queryProductDetailsAsync(
								queryProductDetailsParams,
								(result, list) -> handleProducts(result, list));
					}
				}

				@Override
				public void onBillingServiceDisconnected() {
				}
			};

			billingClient.startConnection(stateListener);
		}
	}

	/**
	 * Needs initAmazon to have run, since amazonIapManager is used directly. Passing true to
	 * getPurchaseUpdates asks for the full purchase history, not only changes since the last call.
	 * The product data request covers every AmazonSku value.
	 */
	protected void onAmazonResume() {
		Log.d("AmazonIAPsApp", "XXX onAmazonResume: call getUserData");
		amazonIapManager.activate();
		PurchasingService.getUserData();

		Log.d("AmazonIAPsApp", "XXX onAmazonResume: getPurchaseUpdates");
		PurchasingService.getPurchaseUpdates(true);

		Set<String> productSkus = new HashSet<String>();
		for (AmazonSku mySku : AmazonSku.values()) {
			productSkus.add(mySku.getSku());
			Log.d("AmazonIAPsApp", "XXX onAmazonResume: productSku: " + mySku.getSku());
			currentSku = mySku.getSku();
		}
		PurchasingService.getProductData(productSkus);
	}

	/**
	 * Stops the manager until onAmazonResume activates it again.
	 */
	protected void onAmazonPause() {
		Log.d("AmazonIAPsApp", "XXX onAmazonPause");
		amazonIapManager.deactivate();
	}

	/**
	 * Integer division drops the fraction: 59999 ms since sessionStart gives 59.
	 */
	public long getElapsedSeconds() {
		long endTime = System.currentTimeMillis();
		return (endTime - sessionStart) / 1000;
	}

	/**
	 * Adds the seconds since sessionStart to the slot's stored total: 120 stored plus a 45-second
	 * session gives 165. sessionStart is not moved here, so a second call without a reset adds the
	 * whole span again.
	 */
	public void accumulateTimePlayed() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = sharedPrefs.edit();
		long accumulated = sharedPrefs.getLong(timePlayedKeys[BaseActivity.currentPuzzleIndex], 0);
		long endTime = System.currentTimeMillis();
		long seconds = (endTime - sessionStart) / 1000;
		accumulated += seconds;
		editor.putLong(timePlayedKeys[BaseActivity.currentPuzzleIndex], accumulated);
		editor.apply();
	}

	/**
	 * Reads the current slot's stored seconds, 0 when none are stored.
	 */
	public long getStoredTimePlayed() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		return sharedPrefs.getLong(BaseActivity.timePlayedKeys[BaseActivity.currentPuzzleIndex], 0);
	}

	/**
	 * Builds the same text as shareApp but starts the intent without a chooser. The second setType
	 * replaces text/plain, so the intent is sent as message/rfc822.
	 */
	public void shareAppText() {
		final Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, this.getApplication().getString(StringIds.shareSubject));
		String shareText = this.getApplication().getString(StringIds.shareText);

		String fullString;

		if (Links.shareWithLink) {
			fullString = shareText + "https://www.puzzle-site.example";
		} else {
			// cut off colon
			fullString = shareText.substring(0, shareText.length() - 1);
		}

		if (fullString.endsWith(":")) {
			fullString = fullString.substring(0, fullString.length() - 1);
		}

		sendIntent.putExtra(Intent.EXTRA_TEXT, fullString);
		sendIntent.setType("message/rfc822");

		try {
			this.startActivity(sendIntent);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * ratingVisited is recorded even when no app could open the store page.
	 */
	void rateApp() {
		Intent intent;
		try {
			intent = new Intent(Intent.ACTION_VIEW, Links.bigCrosswordUri);
			intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
			if (!Links.isPlayStoreAvailable()) {
				intent.setPackage("com.android.vending");
			}

			startActivity(intent);
		} catch (android.content.ActivityNotFoundException anfe) {
		}

		Editor ratingPrefs = getApplicationContext().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit();
		ratingPrefs.putBoolean("ratingVisited", true);
		ratingPrefs.apply();
	}

	/**
	 * Per-slot keys read and written by savePrefs. Each array has three entries, so the same 0 to
	 * 2 index rule applies.
	 */
	public final String[] scaleKeys = new String[]{"pref_scale", "pref_scale_2", "pref_scale_3",

	};
	public final String[] originXKeys = new String[]{"pref_originX", "pref_originX_2", "pref_originX_3",

	};
	public final String[] originYKeys = new String[]{"pref_originY", "pref_originY_2", "pref_originY_3",

	};
	public final String[] cellXKeys = new String[]{"pref_cellX", "pref_cellX_2", "pref_cellX_3",

	};
	public final String[] cellYKeys = new String[]{"pref_cellY", "pref_cellY_2", "pref_cellY_3",

	};
	public final String[] directionKeys = new String[]{"pref_direction", "pref_direction_2", "pref_direction_3",

	};

	/**
	 * The first product returned by the Play product details query, or null until that query
	 * succeeds.
	 */
	public ProductDetails productDetails = null;
	/**
	 * Static, so one client is shared by every activity; each initBilling in the Play branch
	 * replaces it.
	 */
	static protected BillingClient billingClient = null;


	public AmazonIapManager amazonIapManager = null;
	/**
	 * Every purchase in a non-null list goes to onPurchaseUpdated, whatever the result code. A
	 * null list is ignored.
	 */
	private final PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
			if (list != null) {
				for (Purchase purchase : list) {
					onPurchaseUpdated(purchase);
				}
			}
		}
	};

	/**
	 * The result arrives through the listener registered in initAmazon.
	 */
	public void purchaseAmazon(String productSku) {
		Log.d("AmazonIAPsApp", "purchaseAmazon: sku = " + productSku);
		// Make a purchase request
		PurchasingService.purchase(productSku);
	}

	/**
	 * Each puzzle's puzzleId is its slot in both the array and timePlayedKeys. It must be below the
	 * list size and below 3. Slots with no puzzle stay 0.
	 */
	public long[] loadTimePlayed() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		List<CrosswordPuzzle> puzzles = PuzzleCache.getPuzzles(this, 0);
		// The array has one entry per cached puzzle: three puzzles with ids 0, 1 and 2 fill
		// times[0] to times[2].
		long[] times = new long[puzzles.size()];
		for (CrosswordPuzzle puzzle : puzzles) {
			int offsetId = puzzle.puzzleId;
			times[offsetId] = sharedPrefs.getLong(timePlayedKeys[offsetId], 0);
		}
		return times;
	}

	/**
	 * times must be longer than every puzzleId of the cached puzzles.
	 */
	public void saveTimePlayed(long[] times) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = sharedPrefs.edit();
		List<CrosswordPuzzle> puzzles = PuzzleCache.getPuzzles(this, 0);
		for (CrosswordPuzzle puzzle : puzzles) {
			int offsetId = puzzle.puzzleId;
			// A puzzle whose id is beyond the end of times throws ArrayIndexOutOfBoundsException
			// before apply, so nothing is saved.
			editor.putLong(timePlayedKeys[offsetId], times[offsetId]);
		}
		editor.apply();
	}
}

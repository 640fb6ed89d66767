/*
 * Backs up a player's crossword progress to a remote server and brings it back. startBackup hashes
 * two phrases into a token, builds a JSON snapshot of pack 0 (completed ids, started grids, play
 * times, coin balance and reward days) and posts it. startRestore fetches the snapshot for the
 * same token, showRestoreDialog compares it with local progress, and RestoreTask applies it
 * through applyRestoredData. Static state ties the steps together: resultCode carries the outcome
 * from building to sending to reporting, puzzleTimes holds play times in between, and cancelled
 * and done keep the delayed progress dialog in step with the network callbacks. showResultMessage
 * is the common exit: it dismisses progress and shows a styled toast.
 */
package backup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.crossword.ui.BitmapTask;
import app.crossword.ui.ColorIds;
import app.crossword.ui.DrawableIds;
import app.crossword.ui.LayoutIds;
import app.crossword.ui.PuzzleCache;
import app.crossword.ui.PuzzleDatabase;
import app.crossword.ui.RequestSender;
import app.crossword.ui.ResourceIds;
import app.crossword.ui.StringIds;
import app.puzzle.ItemStore;

import com.fenvidex.crossword.big.core.BaseActivity;
import com.fenvidex.crossword.big.core.CrosswordPuzzle;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class BackupHelper {
	private static final String logTag = "b";
    private static String packageName = "";
    private static String versionName = "0";
    /**
     * Outcome code shared across steps: 1 means a backup was built or sent, 2 a restore was
     * applied, -1 a backup failed and -2 a restore failed. showResultMessage picks the text and
     * colours from it.
     */
    private static int resultCode;
    /**
     * Set by dismissProgress and read by the delayed runnable in showBackupProgress, so a dialog
     * is never shown for an operation that has already ended.
     */
    private static boolean done;
    /**
     * Set when the user presses Cancel on the progress dialog; both success listeners then return
     * early, so a late answer cannot overwrite the "Cancelled" message.
     */
    private static boolean cancelled;
    /**
     * 0 selects backup wording and code -1 in the progress dialog and its cancel report; any other
     * value selects restore wording and -2.
     */
    private static int mode;
    // store time played for each puzzle - read at backup and written at restore
    static long puzzleTimes[];
    /**
     * Created by showBackupProgress and dismissed by dismissProgress; it stays null until the
     * first backup.
     */
    private static ProgressDialog progressDialog = null;

    // the backup server's base address, from a setting so that a run can point it at another server
    static String serverBase(Context context) {
        // The default applies when the setting is absent; callers append paths such as "backup/"
        // directly, so any override must end with a slash.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_backup_server", "https://backup-689d.kxcdn.com/backup/api/1.0/");
    }

    static String getLogTag() {
		return logTag;
	}

	static boolean isCancelled() {
		return cancelled;
	}

    static int getMode() {
        return mode;
    }

    static ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    static boolean isDone() {
        return done;
    }
    static int getResultCode() { return resultCode; }
    static void setCancelled(boolean cancelled) {
        BackupHelper.cancelled = cancelled;
    }
    static void setResultCode(int resultCode) {
        BackupHelper.resultCode = resultCode;
    }

    /**
     * Same as dismissProgress, so it also sets done.
     */
    static void stopProgress() {
		dismissProgress();
	}

    /**
     * The fetched backup is not applied here; it goes to a confirmation dialog first.
     */
    static void onRestoreDataReceived(BaseActivity activity, JSONObject jsonObject) {
        openRestoreDialog(activity, jsonObject);
    }
    /*
        Sends the user's progress as JSON to the backup server, identified by a token
        hashed from the two given phrases.
     */
    public static void startBackup(final BaseActivity activity, String phrase1, String phrase2) {
        // Mode 0 gives the progress dialog and a cancel report backup wording and code -1.
        mode = 0;
        // Loaded before the JSON is built, because buildBackupJson reads puzzleTimes for every
        // completed or started puzzle.
        puzzleTimes = activity.loadTimePlayed();
        // The dialog only appears after 50 ms, and only if no result has been reported by then.
        showBackupProgress(activity);
        // Fills packageName and versionName, which the backup JSON records; the returned string is
        // not used here.
        getPackageBase(activity);
        String token;
        try {
            // The same two phrases always give the same token, which is how startRestore later
            // finds this backup.
            token = BackupHelper.computeToken(phrase1, phrase2);
        } catch (NoSuchAlgorithmException e) {
            // showResultMessage also dismisses the progress dialog, which sets done so the delayed
            // dialog never appears.
            showResultMessage(activity, -1, "Unable to create secure token, sorry");
            return;
        }
        RequestQueue queue = Volley.newRequestQueue(activity);

        VolleyLog.DEBUG = true;

        JSONObject backupJson = BackupHelper.buildBackupJson(activity);
        // a backup that could not be built whole is not sent, so it cannot replace a good one
        if (BackupHelper.getResultCode() == -1) {
            showResultMessage(activity, -1, "Unable to prepare the backup, sorry");
            return;
        }
        // The token is the last path segment, for example the base followed by "backup/" and 64
        // hex characters.
        String url = serverBase(activity) + "backup/" + token;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, backupJson,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A cancel has already dismissed the dialog and reported "Cancelled", so
                        // the server's answer is dropped.
                        if (BackupHelper.isCancelled()) {
                            return;
                        }
                        BackupHelper.stopProgress();
                        // Counted again at response time; with 5 started and 12 completed the
                        // toast receives "17" through restoreDoneFormat, because code 1 with a
                        // non-null message picks that format.
                        int started = BackupHelper.countStarted(activity);
                        int completed = BackupHelper.countCompleted(activity);
                        // store the result code
                        BackupHelper.setResultCode(1);
                        // report the number of puzzles backed up
                        BackupHelper.showResultMessage(activity, BackupHelper.getResultCode(), "" + (started + completed));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(BackupHelper.getLogTag(), "XXX Error 1: " + error.getMessage());
                Log.e(BackupHelper.getLogTag(), "XXX Error 2: " + error.getCause());
                Log.e(BackupHelper.getLogTag(), "XXX Error 3: " + error.getClass());
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    // Only a status of 200 gets the specific message below; every other error, or
                    // one without a network response, falls through to the generic text.
                    if (networkResponse.statusCode == 200) {
                        BackupHelper.stopProgress();
                        // the server answered with status 200 but the response was not usable
                        BackupHelper.setResultCode(-1);
                        // Falls back to the error's class simple name, so the formatted message
                        // never contains null.
                        String exceptionString = error.getMessage();
                        if(exceptionString == null) {
                            exceptionString = error.getClass().getSimpleName();
                        }
                        BackupHelper.showResultMessage(activity, BackupHelper.getResultCode(), exceptionString);
                        return;
                    }
                }
                // show default error message
                BackupHelper.showResultMessage(activity, -1, activity.getResources().getString(StringIds.genericError));
            }
                }) {
                    @Override
                    protected VolleyError parseNetworkError(VolleyError response) {
                        // use the response body, if any, as the error message
                        NetworkResponse networkResponse = response.networkResponse;
                        if(networkResponse != null) {
                            if (networkResponse != null && networkResponse.data != null) {
                                // Decoded with the platform default charset.
                                String jsonString = new String(response.networkResponse.data);
                                return new VolleyError(jsonString);
                            }
                        }
                        return response;
                    }
                };
        // add the request to the queue
        queue.add(jsonObjectRequest);
    }

	/**
	 * Writes each byte as two lowercase hex digits, high nibble first; masking with 0xFF makes a
	 * negative byte such as -91 become 165 (0xa5) before shifting, giving "a5". A 32-byte digest
	 * gives 64 characters.
	 */
	private static String toHex(byte[] bytes) {
    	char[] hexChars = new char[bytes.length * 2];
    	for (int j = 0; j < bytes.length; j++) {
    		int v = bytes[j] & 0xFF;
    		hexChars[j*2] = hexDigits[v >>> 4];
    		hexChars[j*2 + 1] = hexDigits[v & 0x0F];
    	}
    	return new String(hexChars);
    }

    /**
     * Indexed by a nibble value from 0 to 15.
     */
    protected final static char[] hexDigits = "0123456789abcdef".toCharArray();

	/**
	 * Summarises a fetched backup against local progress and only starts a RestoreTask if the user
	 * confirms. Totals count only packs that exist locally, and the summary warns when local
	 * progress is larger than the backup's.
	 */
	private static void showRestoreDialog(
			final BaseActivity activity,
			final JSONObject jsonObject
	) {
		Date date = null;
		int finished = 0;
		String channelId = "";

		// Local counts come from pack 0 only.
		int existStarted = BackupHelper.countStarted(activity);
		int existFinished = BackupHelper.countCompleted(activity);
		int totalStarted = 0;
		int totalFinished = 0;

		try {
            // Stored in milliseconds by buildBackupJson via System.currentTimeMillis.
            long dateMillis = jsonObject.getLong("date");
            date = new Date(dateMillis);

            // these fields must be present in the backup
            jsonObject.getString("packageName");
            // If any required field is missing, getString throws and the pack counting below is
            // skipped, so the totals stay at zero.
            jsonObject.getString("versionCode");
            channelId = jsonObject.getString("channelId");
            // Known channel codes become display names; an unknown code is shown as it is.
            channelId = describeChannel(channelId);

            JSONArray packs = jsonObject.getJSONArray("packs");
            int count = 0;

            for(int i=0; i<packs.length(); i++) {
            	JSONObject jsonPack = packs.optJSONObject(i);
            	count = 0;

            	// A pack unknown on this device is skipped, so its puzzles are not counted in the
            	// totals.
            	if (PuzzleCache.getPuzzles(activity, jsonPack.getInt("id")) == null) {
            		continue;
            	}

            	JSONArray jsonStarted = jsonPack.getJSONArray("started");
            	count = jsonStarted.length();
            	totalStarted += count;

                String completedStr = jsonPack.getString("completed");
                // The empty check matters because "".split(",") yields one empty element, which
                // would count as one finished puzzle; for "3,7," split drops the trailing empty
                // string and gives 2.
                if (!completedStr.isEmpty()) {
                    List<String> completedList = Arrays.asList(completedStr.split(","));
                    finished = completedList.size();
                        totalFinished += finished;
                }
            }
        } catch (JSONException e) {
			// A malformed backup still shows the dialog, with whatever totals were reached before
			// the error.
			e.printStackTrace();
		}

		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View dialogView = inflater.inflate(LayoutIds.restore_dialog, null);
		dialogBuilder.setView(dialogView);

		// Long date with short time, in the device locale.
		DateFormat df = DateFormat.getDateTimeInstance(
				DateFormat.LONG, DateFormat.SHORT);
		String dateText = df.format(date);

		String incompleteWarning = "";
		// A warning is shown when local progress is larger than the backup's, for example 6
		// started plus 4 finished locally against 8 in the backup, because restoring would lose
		// that difference.
		if (existStarted + existFinished > totalStarted + totalFinished) {
			incompleteWarning = activity.getResources().getString(
                    StringIds.incompleteWarning);
		}
		// The argument order (warning, date, channel, backup finished, backup started, local
		// finished, local started) must match the placeholders in backupSummary.
		String summary = String.format(activity.getResources().getString(
                StringIds.backupSummary),
				incompleteWarning, dateText, channelId, totalFinished,
                totalStarted, existFinished, existStarted);
		final TextView summaryText = dialogView.findViewById(ResourceIds.restoreSummary);
		summaryText.setText(summary);

		// Not cancelable, so the dialog only closes through one of its two buttons.
		dialogBuilder.setCancelable(false).setPositiveButton(activity
                .getString(StringIds.restoreButton), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            	dialog.dismiss();
                // Clearing and applying happen in RestoreTask off the UI thread; nothing is
                // changed before this point.
                new RestoreTask(activity).execute(jsonObject);
            }
		}).setNegativeButton(activity.getString(StringIds.cancelButton),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		final AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * SHA-256 of the UTF-8 bytes of phrase1 followed by phrase2, returned as 64 lowercase hex
	 * characters. No separator is added, so ("ab", "c") and ("a", "bc") give the same token.
	 */
	public static String computeToken(String phrase1, String phrase2) throws
			NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		final String secretKey = phrase1 + phrase2;
		byte[] bytes = secretKey.getBytes(StandardCharsets.UTF_8);
		digest.update(bytes, 0, bytes.length);

		return toHex(digest.digest());
	}

	/**
	 * Counts pack 0 puzzles whose play state is 4.
	 */
	public static int countCompleted(Context context) {
    	int finished = 0;
    	ArrayList<CrosswordPuzzle> puzzles = PuzzleCache.getPuzzles(context, 0);
        for(CrosswordPuzzle puzzle : puzzles) {
        	// play state 4 marks a completed puzzle
        	if (puzzle.playState == 4) {
				finished++;
			}
        }
		return finished;
    }

	/**
	 * Counts pack 0 puzzles whose play state is 3, and returns 0 when the cache returns null.
	 */
	public static int countStarted(Context context) {
    	int started = 0;
    	ArrayList<CrosswordPuzzle> puzzles = PuzzleCache.getPuzzles(context, 0);
        if (puzzles != null) {
            for (CrosswordPuzzle puzzle : puzzles) {
                // play state 3 marks a started puzzle
                if (puzzle.playState == 3) {
					started++;
				}
            }
        }
		return started;
    }

	/**
	 * Mainly a side effect: it fills packageName and versionName from the package manager, and
	 * keeps their earlier values (initially "" and "0") when the lookup fails. The returned
	 * package name, cut before its last dot, turns "a.b.c" into "a.b".
	 */
	private static String getPackageBase(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = packageInfo.packageName;
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int index = packageName.lastIndexOf(".");
        return packageName.substring(0, index);
    }

	/**
	 * Maps the three known channel codes to display names; any other code is returned unchanged.
	 */
	private static String describeChannel(String channelId) {
		if (channelId.equals("gm")) {
			return "Google Android";
		} else if (channelId.equals("ios")) {
			return "Apple iOS";
		} else if (channelId.equals("azp")) {
			return "Amazon";
		} else {
			return channelId;
		}
	}

    /**
     * Builds {date, packageName, versionCode, channelId, packs:[one entry for pack 0]}, where the
     * pack entry holds completed ids, started grids, play-time meta, coin balance and reward days.
     * It sets resultCode to 1 on success and to -1 on any exception, and startBackup checks this
     * before sending.
     */
    private static JSONObject buildBackupJson(Context context) {
        int pack = 0;
        // Refreshes packageName and versionName before they are written below.
        getPackageBase(context);
        JSONObject backupJson = new JSONObject();
        try {
        	backupJson.put("date", System.currentTimeMillis());
        	backupJson.put("packageName", packageName);
        	backupJson.put("versionCode", versionName);
        	// The channel is always written as "gm"; the restore dialog maps it through
        	// describeChannel.
        	backupJson.put("channelId", "gm");

        	JSONArray results = new JSONArray();

        	ArrayList<CrosswordPuzzle> puzzles;

            puzzles = PuzzleCache.getPuzzles(context, pack);

            JSONObject jsonPack = new JSONObject();

            jsonPack.put("id", pack);
            // Ids are joined with a trailing comma, for example "3,7,"; on restore, split drops
            // the trailing empty string.
            StringBuilder completed = new StringBuilder();
            JSONArray started = new JSONArray();
            // One timeEntryFormat entry per completed or started puzzle. applyRestoredData splits
            // these on commas and "=", and drops the first character of the id part.
            StringBuilder meta = new StringBuilder();
            for(CrosswordPuzzle puzzle : puzzles) {

                JSONObject jsonPuzzle = new JSONObject();
                // play state 4 is completed, 3 is started
                if (puzzle.playState == 4) {
                    completed.append(puzzle.puzzleId);
                    completed.append(",");
                    // puzzleTimes must have an entry for every puzzle id in pack 0.
                    meta.append(String.format(context.getString(StringIds.timeEntryFormat), puzzle.puzzleId, puzzleTimes[puzzle.puzzleId]));
                } else if (puzzle.playState == 3) {
                    // Only started puzzles carry their grid text; completed ones need just the id,
                    // because restore refills the solution.
                    jsonPuzzle.put("id", puzzle.puzzleId);
                    jsonPuzzle.put("grid", puzzle.getGridText());
                    started.put(jsonPuzzle);
                    meta.append(String.format(context.getString(StringIds.timeEntryFormat), puzzle.puzzleId, puzzleTimes[puzzle.puzzleId]));
                }
            }
            jsonPack.put("completed", completed);
            jsonPack.put("started", started);
            String metaString = meta.toString();
            jsonPack.put("meta", metaString);

        	// Preferences, etc.
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            // When the preference is absent, the balance defaults to 3000 and both reward days
            // default to today's day of the year (1 to 366).
            long coins = prefs.getLong("pref_coins", 3000L);
            jsonPack.put("metaBalance", coins);
            Calendar c = Calendar.getInstance();
            int today = c.get(Calendar.DAY_OF_YEAR);
            int rewardStartDay = prefs.getInt("pref_reward_start_day", today);
            int lastRewardDay = prefs.getInt("pref_last_reward_day", today);
            jsonPack.put("metaRewardStartDay", rewardStartDay);
            jsonPack.put("metaLastRewardDay", lastRewardDay);

            results.put(jsonPack);
            backupJson.put("packs", results);
            // Set only after the whole JSON is built, so a partial build never reports success.
            resultCode = 1;
        } catch (Exception e) {
            Log.e(logTag, "XXX: JSON failed");
            e.printStackTrace();
            resultCode = -1;
        }
        return backupJson;
    }

    /**
     * done is set even when no dialog exists, so a dialog still waiting to be shown is cancelled.
     */
    private static void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        done = true;
    }

    /**
     * For each pack, restores play times, coin balance and reward days. If the pack exists
     * locally, it then walks pack 0's puzzles: completed ones get their solution filled and saved,
     * started ones get their grid back, other puzzles have their hints and quest flags cleared,
     * and every puzzle's cached bitmap is deleted. Returns 2, or -2 on a JSONException;
     * RestoreTask rolls back on anything but 2.
     */
    public static int applyRestoredData(BaseActivity activity, JSONObject jsonObject) {
        int puzzleIndex = 0;
        String puzzleId = "";
        JSONObject jsonPuzzle;
        JSONObject jsonPack;
        JSONArray jsonStarted;
        String gridStr;
        String[] completed;
        HashMap<Integer, String> startedPuzzles;
        int timePlayed;
		PuzzleDatabase database = new PuzzleDatabase(activity.getApplicationContext());

        try {
            ArrayList<CrosswordPuzzle> puzzles = PuzzleCache.getPuzzles(activity, 0);

            JSONArray results = jsonObject.getJSONArray("packs");
            for(int i=0; i < results.length(); i++) {
                jsonPack = results.optJSONObject(i);
				String metaStr = jsonPack.getString("meta");
				String[] meta = metaStr.split(",");
				// Sized by pack 0's puzzle count; entries whose index falls outside the array are
				// dropped by the catch below, and puzzles missing from meta keep 0.
				puzzleTimes = new long[puzzles.size()];
				for (String time : meta) {
					String[] parts = time.split("=");
					try {
						// An entry such as "p5=120" gives index 5 and time 120; the first
						// character is dropped whatever it is.
						puzzleIndex = Integer.parseInt(parts[0].substring(1));
						timePlayed = Integer.parseInt(parts[1]);
						puzzleTimes[puzzleIndex] = timePlayed;
					} catch (Exception e) {
						Log.e(logTag, "XXX problem parsing puzzle times");
					}
				}
				// Play times are saved even when the pack is later skipped.
				activity.saveTimePlayed(puzzleTimes);

				// Preferences, etc.
				SharedPreferences.Editor editor = PreferenceManager
						.getDefaultSharedPreferences(
								activity.getApplicationContext()
						).edit();
				try {
					long coins = jsonPack.getInt("metaBalance");
					editor.putLong("pref_coins", coins);
				} catch (JSONException e) {
					Log.e(logTag, "XXX couldn't read coin balance from JSON");
				}
				try {
					int rewardStartDay = jsonPack.getInt("metaRewardStartDay");
					int lastRewardDay = jsonPack.getInt("metaLastRewardDay");
					editor.putInt("pref_reward_start_day", rewardStartDay);
					editor.putInt("pref_last_reward_day", lastRewardDay);
				} catch (JSONException e) {
					Log.e(logTag, "XXX couldn't read reward days from JSON");
				}
				// Commits the balance and reward days now; the same editor is reused for the quest
				// keys and applied again after the loop.
				editor.apply();

				// Times and preferences above are already applied even when this pack is unknown
				// locally.
				if (PuzzleCache.getPuzzles(activity, jsonPack.getInt("id")) == null) {
					continue;
				}

				jsonStarted = jsonPack.getJSONArray("started");
                startedPuzzles = new HashMap<Integer, String>();
                for(int j=0; j < jsonStarted.length(); j++) {
                    jsonPuzzle = jsonStarted.optJSONObject(j);
                    puzzleId = jsonPuzzle.getInt("id") + "";
                    gridStr = jsonPuzzle.getString("grid");
					// A map keyed by puzzle id, holding the saved grid text.
					startedPuzzles.put(Integer.parseInt(puzzleId), gridStr);
                }
                // "3,7," gives ["3","7"]; the contains check compares whole strings, so "3"
                // matches puzzle 3 but not 13.
                completed = jsonPack.getString("completed").split(",");
				for(CrosswordPuzzle puzzle : puzzles) {
					if (Arrays.asList(completed).contains("" + puzzle.puzzleId)) {
						// ensureLoaded runs before fillSolution so the puzzle is loaded before its
						// solution is written.
						puzzle.ensureLoaded(activity);
						puzzle.fillSolution();
						database.savePuzzle(activity.getApplicationContext(), puzzle);
					} else {
						// Puzzles that were neither completed nor started in the backup are not
						// saved here; RestoreTask has already cleared the database, so they stay
						// reset.
						if (startedPuzzles.get(puzzle.puzzleId) != null) {
							puzzle.loadState(startedPuzzles.get(puzzle.puzzleId));
							database.savePuzzle(activity.getApplicationContext(), puzzle);
						}
						// clear hints for the puzzle
						SharedPreferences hintManagerPrefs = activity.getSharedPreferences("hintManager", activity.MODE_PRIVATE);
						ItemStore itemStore = new ItemStore(hintManagerPrefs);
						itemStore.clearLevel(puzzle.puzzleId);
						itemStore.saveLevel(hintManagerPrefs, puzzle.puzzleId);

						// clear quest acceptance if not completed
						editor.putBoolean(BaseActivity.questModeKeys[puzzle.puzzleId], false);
						editor.remove(BaseActivity.questStartedKeys[puzzle.puzzleId]);
					}
					// clear bitmap cache
					BitmapTask.deleteCachedBitmap(puzzle, activity.getApplicationContext().getCacheDir());
				}
				// Commits the quest changes made in the loop.
				editor.apply();
            }
            // Reached only if every pack was processed without a JSONException.
            resultCode = 2;
        } catch (JSONException e) {
            e.printStackTrace();
            resultCode = -2;
        }
		// Closed on both the success path and the failure path.
		database.close();
		return resultCode;
    }

    /**
     * Requests the backup stored under the phrases' token. A non-empty "status" field in the
     * answer is shown as a restore failure; any other JSON answer is treated as the backup itself
     * and goes to the confirmation dialog.
     */
    public static void startRestore(
    		final BaseActivity activity,
			String phrase1,
			String phrase2,
			String channelId
	) {
		getPackageBase(activity);
		// a backup cancelled earlier does not silence this restore's answer
		cancelled = false;
    	String token;
    	try {
    		token = BackupHelper.computeToken(phrase1, phrase2);
    	} catch (NoSuchAlgorithmException e) {
    		showResultMessage(activity, -2, "Unable to create secure token, sorry");
    		return;
    	}
		// The result looks like the base followed by "restore?token=<64
		// hex>&package=…&versionCode=…&channelId=…".
		String url = serverBase(activity) + "restore"
				+ "?token=" + token
				+ "&package=" + packageName
				+ "&versionCode=" + versionName
				+ "&channelId=" + channelId;

		StringRequest restoreRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String strResponse) {
						if (BackupHelper.isCancelled()) {
							return;
						}
						JSONObject response;
						try {
							response = new JSONObject(strResponse);
							// optString returns "" when the field is absent, so an answer without
							// a status is taken to be the backup.
							String status = response.optString("status");
							if(!status.equals("")) {
								BackupHelper.showResultMessage(activity, -2, status);
							} else {
								BackupHelper.onRestoreDataReceived(activity, response);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A body that is not JSON is reported as a restore failure, with a
							// null message formatted into failureFormat.
							BackupHelper.setResultCode(-2);
							BackupHelper.showResultMessage(activity, BackupHelper.getResultCode(), null);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(BackupHelper.getLogTag(), "XXX Error 4: " + error.getMessage());
						Log.e(BackupHelper.getLogTag(), "XXX Error 5: " + error.getCause());
						Log.e(BackupHelper.getLogTag(), "XXX Error 6: " + error.getClass());
						NetworkResponse networkResponse = error.networkResponse;
						if (networkResponse != null) {
							if (networkResponse.statusCode == 200) {
								BackupHelper.stopProgress();
								// the server answered with status 200 but the response was not usable
								BackupHelper.setResultCode(-1);
								String exceptionString = error.getMessage();
								if(exceptionString == null) {
									exceptionString = error.getClass().getSimpleName();
								}
								BackupHelper.showResultMessage(activity, BackupHelper.getResultCode(), exceptionString);
								return;
							}
						}
						// show default error message
						BackupHelper.showResultMessage(activity, -2, activity.getResources().getString(StringIds.genericError));
					}
				});
		new RequestSender().doInBackground(activity, restoreRequest);
	}

    private static void openRestoreDialog(BaseActivity activity, JSONObject jsonObject) {
        showRestoreDialog(activity, jsonObject);
    }

    /**
     * Resets cancelled and done for a new operation, then posts the dialog 50 ms later. A quick
     * failure, such as a token error, sets done first, so the dialog never flashes.
     */
    private static void showBackupProgress(final BaseActivity activity) {
        BackupHelper.cancelled = false;
        BackupHelper.done = false;
        // Bound to the calling thread's looper, so this must run on the UI thread.
        final Handler handler = new Handler();
        progressDialog = new ProgressDialog(activity);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!BackupHelper.isDone()) {
                    if (BackupHelper.getMode() == 0) {
                        BackupHelper.getProgressDialog().setMessage("Backing up...");
                    } else {
                        BackupHelper.getProgressDialog().setMessage("Restoring...");
                    }
                    BackupHelper.getProgressDialog().setCancelable(false);
                    // Cancel dismisses the dialog and marks the operation cancelled, so later
                    // responses are ignored; the result is reported at once with the code for the
                    // current mode.
                    BackupHelper.getProgressDialog().setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    BackupHelper.setCancelled(true);
                                    if (BackupHelper.getMode() == 0) {
                                        BackupHelper.showResultMessage(activity, -1, "Cancelled");
                                    } else {
                                        BackupHelper.showResultMessage(activity, -2, "Cancelled");
                                    }
                                }
                            });
                    BackupHelper.getProgressDialog().show();
                }
            }}, 50);
    }

    /**
     * Always dismisses progress first. Code 1 shows restoreDone, or restoreDoneFormat with the
     * message when there is one (a backup passes its puzzle count this way). Code 2 shows
     * successMessage, -1 errorFormat, and any other code failureFormat. Only 1 and 2 get the
     * success styling.
     */
    public static void showResultMessage(BaseActivity activity, int resultCode, String exceptionString) {
        dismissProgress();
        String text = "";
        if (resultCode == 1) {
            if (exceptionString != null) {
                text = String.format(activity.getResources().getString(StringIds.restoreDoneFormat), exceptionString);
            } else {
                text = activity.getResources().getString(StringIds.restoreDone);
            }
        } else if (resultCode == 2) {
            text = activity.getResources().getString(StringIds.successMessage);
        } else if (resultCode == -1) {
            text = String.format(activity.getResources().getString(StringIds.errorFormat), exceptionString);
        } else {
            text = String.format(activity.getResources().getString(StringIds.failureFormat), exceptionString);
        }

        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflates the custom toast layout into the activity's toast root view.
        View layout = inflater.inflate(LayoutIds.toast,
                (ViewGroup) activity.findViewById(ResourceIds.toastLayoutRoot));

        // set a message
        TextView textView = layout.findViewById(ResourceIds.toastText);
        textView.setText(text);

        if (resultCode == 1 || resultCode == 2) {
            layout.setBackgroundResource(DrawableIds.toast_success_background);
            textView.setTextColor(activity.getResources().getColor(ColorIds.toast_success_text));
        } else {
            layout.setBackgroundResource(DrawableIds.toast_error_background);
            textView.setTextColor(activity.getResources().getColor(ColorIds.toast_error_text));
        }

        // Toast...
        Toast toast = new Toast(activity.getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}

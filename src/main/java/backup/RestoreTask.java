/*
 * Applies a downloaded backup off the UI thread and rolls back on failure. onPreExecute shows a
 * progress dialog. doInBackground keeps pack 0's current puzzles, clears stored progress, reloads
 * the cache and calls applyRestoredData; on any code other than 2 it saves the kept puzzles again.
 * onPostExecute dismisses the dialog, reports the code through showResultMessage and refreshes the
 * puzzle list. The activity is held weakly, so a discarded activity is neither kept alive nor
 * touched.
 */
package backup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import app.crossword.ui.PuzzleCache;
import app.crossword.ui.PuzzleDatabase;

import com.fenvidex.crossword.big.core.BaseActivity;
import com.fenvidex.crossword.big.core.CrosswordPuzzle;
import com.fenvidex.crossword.big.core.PuzzleListActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class RestoreTask extends AsyncTask<JSONObject, Void, Integer> {
    private final WeakReference<BaseActivity> activityRef;
    /**
     * Created in onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog progressDialog;
    // only retain a weak reference to the activity
    RestoreTask(BaseActivity activity) {
        activityRef = new WeakReference<BaseActivity>(activity);
    }
    // do the work in the background - here
    @Override
    protected Integer doInBackground(JSONObject... params) {
        BaseActivity activity = activityRef.get();
        if (activity != null) {
            // the progress so far, put back if the backup fails to apply
            ArrayList<CrosswordPuzzle> progress = PuzzleCache.getPuzzles(activity, 0);
            // clear existing in-progress and completed puzzle data
            PuzzleDatabase database = new PuzzleDatabase(activity.getApplicationContext());
            database.clearPuzzles(0);
            PuzzleCache.reloadAll(activity);
            int code = BackupHelper.applyRestoredData(activity, params[0]);
            // Rollback: each kept puzzle is saved again and the cache is reloaded, so the device
            // shows its progress from before the restore.
            if (code != 2) {
                for (CrosswordPuzzle puzzle : progress) {
                    database.savePuzzle(activity.getApplicationContext(), puzzle);
                }
                PuzzleCache.reloadAll(activity);
            }
            database.close();
            return code;
        } else {
            // With the activity gone, onPostExecute also finds it null and does nothing.
            return -1;
        }
    }
    // after the work is done, access the activity on the UI thread
    @Override
    protected void onPostExecute(Integer code) {
        BaseActivity activity = activityRef.get();
        // modify the activity's UI
        if (activity != null && !activity.isFinishing()) {
            // stop the dialog
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                // Any exception from dismiss is ignored so the result is still reported.
                try {
                    this.progressDialog.dismiss();
                } catch(Exception ignored) {
                }
            }
            BackupHelper.showResultMessage(activity, code, null);
            // Only the puzzle list screen is refreshed, so it shows the restored progress.
            if (activity instanceof PuzzleListActivity) ((PuzzleListActivity) activity).refreshAdapter();
        }
    }
    // show a progress dialog before the work starts
    @Override
    protected void onPreExecute() {
        BaseActivity activity = activityRef.get();
        // modify the activity's UI - a handy progress dialog
        if (activity != null) {
            this.progressDialog = new ProgressDialog(activity);
            this.progressDialog.setTitle("Restoring");
            this.progressDialog.setMessage("Please wait...");
            // whilst running, show the progress dialog
            this.progressDialog.show();
        }
    }
}

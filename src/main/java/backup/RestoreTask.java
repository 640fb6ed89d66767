package backup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import app.crossword.ui.PuzzleCache;
import app.crossword.ui.PuzzleDatabase;

import com.fenvidex.crossword.big.core.BaseActivity;
import com.fenvidex.crossword.big.core.PuzzleListActivity;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class RestoreTask extends AsyncTask<JSONObject, Void, Integer> {
    private final WeakReference<BaseActivity> activityRef;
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
            // clear existing in-progress and completed puzzle data
            new PuzzleDatabase(activity.getApplicationContext()).clearPuzzles(0);
            PuzzleCache.reloadAll(activity);
            return BackupHelper.applyRestoredData(activity, params[0]);
        } else {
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
                try {
                    this.progressDialog.dismiss();
                } catch(Exception ignored) {
                }
            }
            BackupHelper.showResultMessage(activity, code, null);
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

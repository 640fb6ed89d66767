/*
 * Deletes a puzzle's cached PNG bitmap from a given directory; the task's background step itself
 * only throws.
 */
package app.crossword.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;

import com.fenvidex.crossword.big.core.CrosswordPuzzle;

public class BitmapTask extends AsyncTask<Integer, Void, Bitmap> {

    public static void deleteCachedBitmap(CrosswordPuzzle p, File dir) {
        // The name comes from hashCode, which may be negative, e.g. "-42.png".
        File bmpFile = new File(dir, p.solutionText.hashCode() + ".png");
        if (bmpFile.exists()) {
            // delete the cache
            bmpFile.delete();
        }
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        throw new AbstractMethodError();
    }
}

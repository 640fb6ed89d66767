/*
 * Shows a splash layout while a background thread fills PuzzleCache, then opens PuzzleListActivity
 * and finishes itself. onCreate starts a StartupDelayTask on a new thread. Its run method loads
 * the puzzles and sleeps so that the whole wait lasts at least one second. It then calls
 * launchPuzzleList on the same Splash. A launcher start that lands on a non-root instance finishes
 * at once instead, so no second load begins.
 */
package com.fenvidex.crossword.big;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvidex.crossword.big.core.PuzzleListActivity;

import app.crossword.ui.PuzzleCache;

public class Splash extends AppCompatActivity {


    /**
     * Called from the StartupDelayTask thread once loading and the minimum wait are over.
     */
    private void launchPuzzleList () {
        // Back or a rotation during the load has finished or replaced this splash: the list is
        // opened by the splash that is still showing, if any.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        long tStart = System.currentTimeMillis();
        Intent intent = new Intent(this, PuzzleListActivity.class);
        startActivity(intent);
        finish();
        long tEnd = System.currentTimeMillis();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        // A launcher MAIN intent reaching an instance that is not the task root means the app's
        // task already exists, so this copy closes without loading or opening the list.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(android.content.Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        Context context = getApplicationContext();
        // The loader gets the application context rather than the activity, while the task still
        // keeps this Splash for the final launch.
        Runnable r = new StartupDelayTask(this, context);
        Thread thread = new Thread(r);
        thread.start();
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false ignores search key presses, so no search UI opens over the splash.
        return false;
    }

    class StartupDelayTask implements Runnable {
        private final Context context;
        private final Splash splash;

        StartupDelayTask (Splash splash, Context context) {
            this.context = context;
            this.splash = splash;
        }

        @Override
        public void run() {
            long loadStartTime = System.currentTimeMillis();
            PuzzleCache.loadPuzzles(context, 0);
            // Keep the splash screen up for at least this long overall.
            long overallWaitTime = 1000;
            long takenTime = System.currentTimeMillis() - loadStartTime;
            // Example: a 300 ms load leaves waitMore at 700, so the thread sleeps 700 ms; a load
            // of 1000 ms or more skips the sleep.
            long waitMore = overallWaitTime - takenTime;
            if (waitMore > 0) {
                try {
                    Thread.sleep(waitMore);
                } catch (InterruptedException e) {
                    // An interrupt only logs the stack trace, and the list is still launched, just
                    // earlier.
                    e.printStackTrace();
                }
            }
            splash.launchPuzzleList();
        }
    }
}

/*
 * Static helpers for screen size and network state; the Application subclass itself adds no
 * behaviour of its own. The two screen helpers read the default display of the given activity's
 * window manager, and the network helper asks the ConnectivityManager for the active network.
 */
package com.fenvidex.crossword.big.core;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.Display;

import androidx.appcompat.app.AppCompatActivity;

public class BigApplication extends Application {

    public static double getScreenDiagonalInches (AppCompatActivity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        double x = dm.densityDpi;

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidthPixels = size.x;
        int screenHeightPixels = size.y;

        float widthDpi = dm.xdpi;
        float heightDpi = dm.ydpi;
        // Pixels divided by dots per inch give inches per axis; e.g. 1080 by 2340 px at 420 dpi is
        // about 2.57 by 5.57 in, so the returned diagonal is about 6.1 in.
        float widthInches = screenWidthPixels / widthDpi;
        float heightInches = screenHeightPixels / heightDpi;

        return Math.sqrt(
                (widthInches * widthInches) + (heightInches * heightInches));
    }

    /**
     * Returns false for a null context, a missing ConnectivityManager or no active network, and
     * true only when the active network reports that it is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    public static boolean isSmallScreen (AppCompatActivity activity) {
        final int screenWidthPixels;

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidthPixels = size.x;

        // The test uses raw pixels, not dp, and the width of the current orientation, so a
        // 720-px-wide portrait screen counts as small while a 1080-px one does not.
        if (screenWidthPixels < 1080) return true;
        return false;
    }

}

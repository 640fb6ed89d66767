/*
 * Creates a Volley RequestQueue lazily on first use and shares it through a static field across
 * all instances.
 */
package app.crossword.ui;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Sends Volley requests through one queue for the whole app; Volley runs them off the UI thread
 * and delivers the answers on it.
 */
public class RequestSender {
    private static RequestQueue queue;

    public void doInBackground(Context context, Request<?> request) {
        // The class lock stops two threads that arrive together from each building a queue.
        synchronized (RequestSender.class) {
            if (queue == null) {
                // The application context is used so the long-lived queue holds no reference to an
                // activity.
                queue = Volley.newRequestQueue(context.getApplicationContext());
            }
        }
        queue.add(request);
    }
}

/*
 * Runnable that CrosswordView posts with a delay; when run, it builds and shows an alert with the
 * certificate message and two buttons. Cancel only closes the alert. The positive button goes
 * through CertificateClickListener, which hands the stored hours, minutes and seconds to the
 * activity. The builder uses the view's context, while the listener gets the separately passed
 * context. Any exception from show is swallowed, so the dialog may simply not appear.
 */
package com.fenvidex.crossword.big.core;

import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

class CertificateDialog implements Runnable {

    final CrosswordView crosswordView;
    final Context context;
    final String message;
    final long hours;
    final long minutes;
    final long seconds;

    CertificateDialog(CrosswordView crosswordView, Context context, String message, long hours, long minutes, long seconds) {
        this.crosswordView = crosswordView;
        this.context = context;
        this.message = message;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    @Override
    public void run() {

        AlertDialog.Builder builder = new AlertDialog.Builder(crosswordView.getContext());
        builder.setMessage(message)
                .setNegativeButton("Cancel", new CancelClickListener(this))
                .setPositiveButton("Claim certificate", new CertificateClickListener(this, context));

        final Dialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception e) {
            // Ignore failures to show the dialog.
        }
    }
}

/*
 * Positive-button handler for the certificate dialog: a click casts the stored context to
 * CrosswordActivity and passes the dialog's hours, minutes and seconds to sendStatsEmail. If the
 * context is not a CrosswordActivity, the cast throws.
 */
package com.fenvidex.crossword.big.core;

import android.content.Context;
import android.content.DialogInterface;

class CertificateClickListener implements DialogInterface.OnClickListener {


    final CertificateDialog dialog;
    final Context context;


    CertificateClickListener(CertificateDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialogIntf, int which) {

        ((CrosswordActivity) context).sendStatsEmail(dialog.hours, dialog.minutes, dialog.seconds);
    }
}

/*
 * Negative-button handler for the certificate dialog, holding the CertificateDialog that created
 * it; its click adds no action beyond the alert's own dismissal.
 */
package com.fenvidex.crossword.big.core;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final CertificateDialog dialog;

    CancelClickListener(CertificateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogIntf, int which) {
        // Nothing to do; the dialog just closes.
    }
}

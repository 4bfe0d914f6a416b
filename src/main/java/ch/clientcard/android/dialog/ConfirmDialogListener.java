/*
 * Receives a confirmation dialog's result as request code, result code and intent.
 */
package ch.clientcard.android.dialog;

import android.content.Intent;

public interface ConfirmDialogListener {
    void onConfirmDialogResult(int requestCode, int resultCode, Intent data);
}

/*
 * Receives an error dialog's result as request code, result code and intent.
 */
package ch.clientcard.android.dialog;

import android.content.Intent;

public interface ErrorDialogListener {
    void onErrorResult(int requestCode, int resultCode, Intent data);
}

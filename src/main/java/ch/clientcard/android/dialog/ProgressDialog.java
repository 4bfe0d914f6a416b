/*
 * Shows a full-screen, translucent overlay with the fragment_progress_dialog layout, which the
 * user cannot dismiss. Callers remove it through cancel, which simply dismisses the fragment.
 */
package ch.clientcard.android.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import ch.clientcard.android.R;

public class ProgressDialog extends DialogFragment {

    public static final String TAG_KEY = "no_connection_dialog";
    public static final String TAG = "PROGRESS_DIALOG_TAG";

    private Dialog mDialogFragment;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mapView();
        return mDialogFragment;
    }

    private void mapView() {
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_progress_dialog, null);
        // The dialog is built by hand with a translucent, title-less theme instead of the default
        // dialog that DialogFragment would create.
        mDialogFragment = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        mDialogFragment.getWindow().setContentView(v);

        WindowManager.LayoutParams params = mDialogFragment.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;

        // Both the Dialog and the fragment are made non-cancelable, so back presses and outside
        // touches leave the overlay in place.
        mDialogFragment.setCancelable(false);
        setCancelable(false);
    }

    public void cancel() {
        dismiss();
    }
}

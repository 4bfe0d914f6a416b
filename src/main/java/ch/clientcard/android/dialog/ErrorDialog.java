/*
 * Shows a one-button alert whose title depends on the target request code. On dismissal it reports
 * that code, RESULT_OK and a copy of the fragment arguments to either the host activity or the
 * target fragment, each cast to ErrorDialogListener. The route comes from the arguments in
 * onCreateDialog, so onDismiss depends on that having run first.
 */
package ch.clientcard.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ch.clientcard.android.R;

public class ErrorDialog extends DialogFragment {
    public static final String TAG = "TRY_AGAIN_DIALOG";
    public static final String FROM_ACTIVITY_TAG = "FROM_ACTIVITY_TAG";
    public static final int TRY_AGAIN_REQUEST = 9803;
    public static final int CODE_NOT_VALID_REQUEST = 9804;
    public static final int PROMO_CODES_ARE_OVER = 9805;

    private boolean fromActivity = true;

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This runs on every dismissal, including the OK button, which only calls dismiss, so the
        // listener always receives RESULT_OK.
        Intent intent = new Intent();
        intent.putExtras(getArguments());

        // The activity route is the default; the target fragment is used only when the argument is
        // false, and nothing is reported if no target fragment is set.
        if (fromActivity) {
            ((ErrorDialogListener) getActivity())
                    .onErrorResult(getTargetRequestCode(),
                            Activity.RESULT_OK, intent);
        } else if (getTargetFragment() != null) {
            ((ErrorDialogListener) getTargetFragment())
                    .onErrorResult(getTargetRequestCode(),
                            Activity.RESULT_OK, intent);
        }
        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int message = R.string.please_try_again;

        // For example, CODE_NOT_VALID_REQUEST (9804) selects code_is_not_correct, while
        // TRY_AGAIN_REQUEST or any other code keeps please_try_again.
        switch (getTargetRequestCode()){
            case CODE_NOT_VALID_REQUEST:
                message = R.string.code_is_not_correct;
                break;
            case PROMO_CODES_ARE_OVER:
                message = R.string.promo_codes_are_over;
                break;
        }

        fromActivity = getArguments().getBoolean(FROM_ACTIVITY_TAG, true);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setTitle(message)
                .setPositiveButton(R.string.ok,
                        (dialog, id) -> dismiss());

        // Create the AlertDialog object and return it
        return builder.create();
    }

}

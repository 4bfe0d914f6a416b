/*
 * Asks a yes/no question about a promo code in an AlertDialog. Yes calls onGetPromocode on the
 * host activity or the target fragment, chosen by the FROM_ACTIVITY_TAG argument, while No does
 * nothing beyond the dialog closing.
 */
package ch.clientcard.android.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ch.clientcard.android.R;

public class PromocodeDialog extends DialogFragment {
    public static final String TAG = "PROMOCODE_DIALOG";
    public static final int PROMOCODE_REQUEST = 4001;
    public static final String FROM_ACTIVITY_TAG = "FROM_ACTIVITY_TAG";

    /**
     * This is overwritten in onCreateDialog; the argument also defaults to true, so the activity
     * route is used unless false is passed explicitly.
     */
    private boolean fromActivity = true;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        fromActivity = getArguments().getBoolean(FROM_ACTIVITY_TAG, true);
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setTitle(R.string.promocode_popup_title)
                .setMessage(R.string.promocode_popup_message)
                .setPositiveButton(R.string.yes,
                        (dialog, id) -> {
                            // The chosen host must implement PromocodeDialogListener; when the
                            // fragment route is selected but no target fragment is set, the click
                            // has no effect.
                            if (fromActivity) {
                                ((PromocodeDialogListener) getActivity())
                                        .onGetPromocode();
                            } else if (getTargetFragment() != null) {
                                ((PromocodeDialogListener) getTargetFragment())
                                        .onGetPromocode();
                            }
                        })
                .setNegativeButton(R.string.no,
                        (dialog, id) -> {

                        });

        return builder.create();
    }

    /**
     * The activity or target fragment implements this to be told that the user chose Yes.
     */
    public interface PromocodeDialogListener {
        void onGetPromocode();
    }
}

/*
 * Shows the dialog_preview layout in a translucent window with cancel and OK buttons. OK forwards
 * the fragment arguments as a RESULT_OK intent to the host activity or the target fragment, cast
 * to ConfirmDialogListener, and then dismisses; cancel only dismisses.
 */
package ch.clientcard.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import ch.clientcard.android.R;

public class PreviewDialog extends NRDialog {

    public static final String FROM_ACTIVITY_TAG = "FROM_ACTIVITY_TAG";

    private boolean fromActivity = false;

    @Override
    protected void initDialog() {
        // mapView must run first because initView attaches listeners to the buttons it finds.
        mapView();
        initView();
    }

    @Override
    protected void mapView() {
        // A missing argument yields true, which overrides the field's initial false, so the
        // activity route is the default.
        fromActivity = getArguments().getBoolean(FROM_ACTIVITY_TAG, true);
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_preview, null);
        mDialogFragment = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        mDialogFragment.getWindow().setContentView(v);
        // Tapping outside the window closes it, like cancel, without notifying any listener.
        mDialogFragment.setCanceledOnTouchOutside(true);
        mCloseBtn = v.findViewById(R.id.cancelBtn);
        mConfirmBtn =  v.findViewById(R.id.okBtn);
        initSizeDialog();
    }

    @Override
    protected void initView() {
        mCloseBtn.setOnClickListener(v -> dismiss());
        mConfirmBtn.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtras(getArguments());

            // If the argument is false and no target fragment is set, the dialog closes without
            // reporting anything.
            if (fromActivity) {
                ((ConfirmDialogListener) getActivity())
                        .onConfirmDialogResult(getTargetRequestCode(),
                                Activity.RESULT_OK, intent);
            } else if (getTargetFragment() != null) {
                ((ConfirmDialogListener) getTargetFragment())
                        .onConfirmDialogResult(getTargetRequestCode(),
                                Activity.RESULT_OK, intent);
            }
            dismiss();
        });
    }

    @Override
    protected void processClick() {

    }
}

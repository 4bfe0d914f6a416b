package ch.clientcard.android.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's own-layout dialogs: initDialog builds mDialogFragment (mapView finds the
 * close and confirm buttons, initView wires them), which onCreateDialog then shows.
 */
public abstract class NRDialog extends DialogFragment {

    protected Dialog mDialogFragment;
    protected View mCloseBtn;
    protected View mConfirmBtn;

    protected abstract void initDialog();

    protected abstract void mapView();

    protected abstract void initView();

    protected abstract void processClick();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        initDialog();
        return mDialogFragment;
    }

    /**
     * The dialog takes the whole screen width and the height of its content.
     */
    protected void initSizeDialog() {
        WindowManager.LayoutParams params = mDialogFragment.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mDialogFragment.getWindow().setAttributes(params);
    }
}

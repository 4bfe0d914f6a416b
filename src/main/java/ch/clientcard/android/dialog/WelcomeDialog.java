/*
 * The Builder collects the company and user names into an arguments bundle and sets the target
 * fragment; build attaches the bundle. onCreateDialog then runs initDialog, which inflates the
 * layout, fills the texts and wires Next and Skip to the target.
 */
package ch.clientcard.android.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ch.clientcard.android.R;
import ch.clientcard.android.fragment.MainFragment;

/**
 * The first step of the intro: welcomes the user by name to the company. Next goes on to the
 * intro's second step, Skip ends the intro; both through the target fragment's
 * IntroDialogListener.
 */
public class WelcomeDialog extends NRDialog {

    private static final String COMPANY_TAG = "COMPANY_TAG";
    private static final String NAME_TAG = "NAME_TAG";

    @Override
    protected void initDialog() {
        mapView();
        initView();
    }

    @Override
    protected void mapView() {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_welcome, null);
        // Built directly as a Dialog with the full-screen style, not through AlertDialog.
        mDialogFragment = new Dialog(getActivity(), R.style.FullScreenDialog);
        mDialogFragment.setContentView(v);
        mDialogFragment.setCancelable(false);
        ((TextView) v.findViewById(R.id.companyName)).setText(getArguments().getString(COMPANY_TAG));
        ((TextView) v.findViewById(R.id.text)).setText(getString(R.string.welcome_name, getArguments().getString(NAME_TAG, "")));
        mConfirmBtn = v.findViewById(R.id.nextBtn);
        mCloseBtn = v.findViewById(R.id.skipBtn);
    }

    @Override
    protected void initView() {
        mConfirmBtn.setOnClickListener(v -> processClick());
        // The target must implement IntroDialogListener, or the tap throws ClassCastException;
        // both buttons report INTRO_TWO, the step after this one.
        mCloseBtn.setOnClickListener(v -> ((IntroDialogListener) getTargetFragment()).onSkipClick(MainFragment.INTRO_TWO, this));
    }

    @Override
    protected void processClick() {
        ((IntroDialogListener) getTargetFragment()).onNextClick(MainFragment.INTRO_TWO, this);
    }

    public static class Builder {
        /**
         * One dialog per Builder: build returns the same instance each time.
         */
        private final WelcomeDialog mDialog = new WelcomeDialog();
        private final Bundle mArgs = new Bundle();

        public Builder setTargetFragment(Fragment fragment, int requestCode) {
            // Applied at once, unlike the texts, which wait in mArgs until build.
            mDialog.setTargetFragment(fragment, requestCode);
            return this;
        }

        public Builder setCompanyText(String company) {
            mArgs.putString(COMPANY_TAG, company);
            return this;
        }

        public Builder setNameText(String name) {
            mArgs.putString(NAME_TAG, name);
            return this;
        }

        public WelcomeDialog build() {
            mDialog.setArguments(mArgs);
            return mDialog;
        }
    }
}

package ch.clientcard.android.dialog;

import androidx.fragment.app.DialogFragment;

/**
 * Receives the intro dialogs' buttons; step is the next intro step the dialog was built with.
 */
public interface IntroDialogListener {
    void onNextClick(int step, DialogFragment dialogFragment);

    void onCircleClick(int step, DialogFragment dialogFragment);

    void onSkipClick(int step, DialogFragment dialogFragment);
}

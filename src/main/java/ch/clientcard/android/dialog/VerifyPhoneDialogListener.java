package ch.clientcard.android.dialog;

/**
 * Marks a screen that can be the target of the phone verification dialog.
 */
public interface VerifyPhoneDialogListener {
}

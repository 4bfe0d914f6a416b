package ch.clientcard.android.utils;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ch.clientcard.android.dialog.MessageDialog;
import ch.clientcard.android.dialog.ProgressDialog;

/**
 * Opens and closes the app's dialogs.
 */
public class DialogUtil {

    public static final String PUSH_DIALOG_TAG = "PUSH_DIALOG_TAG";
    public static final String INTRO_DIALOG_TAG = "INTRO_DIALOG_TAG";

    /** Pages of the main screen the popups lead to. */
    private static final int NEWS_PAGE = 1;
    private static final int REWARDS_PAGE = 2;

    /**
     * Shown at once, so a cancel right after it finds it.
     */
    public static void showProgressDialog(FragmentManager fragmentManager) {
        new ProgressDialog().showNow(fragmentManager, ProgressDialog.TAG);
    }

    public static void cancelProgressDialog(FragmentManager fragmentManager) {
        Fragment dialog = fragmentManager.findFragmentByTag(ProgressDialog.TAG);
        if (dialog instanceof ProgressDialog) {
            ((ProgressDialog) dialog).cancel();
        }
    }

    public static void openIntroScreen(DialogFragment dialogFragment, FragmentManager fragmentManager) {
        dialogFragment.show(fragmentManager, INTRO_DIALOG_TAG);
    }

    /**
     * The reward popup of the LangData "payload" in bundle; OK leads to the rewards page.
     */
    public static void openRewardDialog(Bundle bundle, FragmentManager fragmentManager) {
        openPushDialog(bundle, REWARDS_PAGE, fragmentManager);
    }

    /**
     * The news popup of the LangData "payload" in bundle; OK leads to the news page.
     */
    public static void openNewsDialog(Bundle bundle, FragmentManager fragmentManager) {
        openPushDialog(bundle, NEWS_PAGE, fragmentManager);
    }

    private static void openPushDialog(Bundle bundle, int page, FragmentManager fragmentManager) {
        MessageDialog dialog = new MessageDialog();
        bundle.putInt(MessageDialog.PAGE, page);
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, PUSH_DIALOG_TAG);
    }

    public static void showDialogMessage(String title, String message, FragmentManager fragmentManager, DialogInterface.OnClickListener listener) {
        MessageDialog.newInstance(title, message, -1, listener).show(fragmentManager, MessageDialog.class.getName());
    }
}

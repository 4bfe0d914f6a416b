/*
 * newInstance packs title, message and page into the arguments, and onCreateDialog reads them back
 * when the dialog is built. A serializable LangData under "payload" replaces both texts when
 * present. The OK button first moves the pager, then calls the optional listener.
 */
package ch.clientcard.android.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ch.clientcard.android.R;
import ch.clientcard.android.events.UpdateViewPagerEvent;
import ch.clientcard.android.service.gcm.model.LangData;

import org.greenrobot.eventbus.EventBus;

/**
 * A title and a message with an OK button, or a push popup: the title and text, or points and
 * validity, of its LangData "payload". With a "PAGE" argument OK also moves the main screen to
 * that page.
 */
public class MessageDialog extends DialogFragment {

    public static final String TITLE = "TITLE";
    public static final String MESSAGE = "MESSAGE";
    public static final String PAGE = "PAGE";

    private DialogInterface.OnClickListener mListener;

    public static MessageDialog newInstance(String title, String message, int page, DialogInterface.OnClickListener listener) {
        MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        args.putInt(PAGE, page);
        dialog.setArguments(args);
        // The listener lives only on this instance, not in the arguments; a dialog re-created by
        // the system has none.
        dialog.mListener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // -1 when no PAGE argument was set, which turns off the page switch below.
        final int page = getArguments().getInt(PAGE, -1);
        LangData data = (LangData) getArguments().getSerializable("payload");
        String title = getArguments().getString(TITLE);
        String message = getArguments().getString(MESSAGE);
        if (data != null) {
            title = data.getTitle();
            // Text wins; without it the message is the points line, with the plural form the
            // resources pick for that count, followed by a line with the validity.
            message = data.getText() != null ? data.getText()
                    : data.getPoints() + " " + getResources().getQuantityString(R.plurals.points_plural, data.getPoints()) + "\n" + data.getValidFor();
        }
        return new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Page 0 is a valid target, hence >= 0.
                    if (page >= 0) {
                        EventBus.getDefault().post(new UpdateViewPagerEvent(page));
                    }
                    if (mListener != null) {
                        mListener.onClick(dialog, which);
                    }
                })
                .create();
    }
}

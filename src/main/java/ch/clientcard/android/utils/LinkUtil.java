package ch.clientcard.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands links to other apps.
 */
public class LinkUtil {

    /**
     * Opens the user's choice of mail app with a new mail.
     */
    public static void sendMail(Activity activity, String to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(intent, subject));
    }
}

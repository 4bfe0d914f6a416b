/*
 * Runs UI operations and logs their failures instead of propagating them. runLogged and
 * dismissSafely catch any Exception from an action or from Dialog.dismiss; they log an
 * IllegalArgumentException by message alone and any other exception with its stack trace.
 * removeViewOn removes a view from its parent through ViewRemover, either on the calling thread or
 * posted to a Handler. logError lets ViewRemover use the same logging path under one tag.
 */
package ch.datatrans.payment.android;

import android.app.Dialog;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * Safe wrappers for platform UI operations (dismiss, post/remove, etc.) with
 * exception logging.
 */
class SafeUi {
    /**
     * Tag used for every log line this class writes.
     */
    private static final String TAG = reveal("");
    private static final String[] strings = new String[] { reveal(""),
            reveal(""), reveal(""), reveal(""), reveal("") };

    // Each character is XORed with a mask that repeats every five positions.
    private static String reveal(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 5) {
            case 0:
                mask = 121;
                break;
            case 1:
                mask = 122;
                break;
            case 2:
                mask = 1;
                break;
            case 3:
                mask = 32;
                break;
            default:
                mask = 111;
                break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    static void runLogged(Action action) {
        try {
            action.execute();
        } catch (IllegalArgumentException ex) {
            logMessage(strings[1], null);
        } catch (Exception ex) {
            logMessage(strings[0], ex);
        }
    }

    static void dismissSafely(final Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException ex) {
            logMessage(strings[3], null);
        } catch (Exception ex) {
            logMessage(strings[4], ex);
        }
    }

    /**
     * With a handler, the removal is only queued and runs later on that handler's thread, so the
     * view is still attached when this returns.
     */
    static void removeViewOn(View view, ViewGroup parentView, Handler handler) {
        Runnable removeTask = new ViewRemover(parentView, view);
        try {
            if (handler == null) {
                // No handler: execute synchronously.
                removeTask.run();
                if (!DisplayContext.fallThrough) {
                    return;
                }
            }
            handler.post(removeTask);
        } catch (IllegalArgumentException ex) {
            throw ex;
        }
    }

    static void logError(String errorMessage, Exception ex) {
        logMessage(errorMessage, ex);
    }

    /**
     * With no exception it writes a warning carrying the message plus a fixed error line; with an
     * exception it writes one error line that includes the stack trace.
     */
    private static void logMessage(String errorMessage, Exception ex) {
        try {
            if (ex == null) {
                Log.w(TAG, errorMessage);
                Log.e(TAG, strings[2]);
                if (!DisplayContext.fallThrough) {
                    return;
                }
            }
            Log.e(TAG, errorMessage, ex);
        } catch (IllegalArgumentException iEx) {
            throw iEx;
        }
    }

    private SafeUi() {}

}

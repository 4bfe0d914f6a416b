/*
 * Removes one child view from a parent ViewGroup when run. SafeUi.removeViewOn creates it and
 * either runs it at once or posts it to a Handler. Failures are not thrown: an
 * IllegalArgumentException is logged through SafeUi.logError by message only, and any other
 * Exception is logged with its stack trace.
 */
package ch.datatrans.payment.android;

import android.view.View;
import android.view.ViewGroup;

class ViewRemover implements Runnable {
    private static final String[] strings = new String[] { reveal(""),
            reveal("") };
    private final ViewGroup parent;
    private final View view;

    // Each character is XORed with a mask that repeats every five positions.
    private static String reveal(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 5) {
            case 0:
                mask = 22;
                break;
            case 1:
                mask = 32;
                break;
            case 2:
                mask = 103;
                break;
            case 3:
                mask = 39;
                break;
            default:
                mask = 116;
                break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    ViewRemover(ViewGroup parentView, View view) {
        this.parent = parentView;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            // This runs on whichever thread calls run, which is the handler's thread when the task
            // was posted.
            parent.removeView(view);
        } catch (IllegalArgumentException ex) {
            SafeUi.logError(strings[1], null);
        } catch (Exception ex) {
            SafeUi.logError(strings[0], ex);
        }
    }
}

package ch.datatrans.payment.android;

import android.util.Log;

/**
 * Runnable that logs exceptions thrown by {@link #execute()} instead of
 * propagating them.
 */
abstract class SafeRunnable implements Runnable {
    private static final String[] strings = new String[] { reveal(""),
            reveal("") };

    // Each character is XORed with a mask that repeats every five positions.
    private static String reveal(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 5) {
            case 0:
                mask = 100;
                break;
            case 1:
                mask = 106;
                break;
            case 2:
                mask = 111;
                break;
            case 3:
                mask = 11;
                break;
            default:
                mask = 85;
                break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    @Override
    public void run() {
        try {
            execute();
        } catch (Exception e) {
            // Log now, don't re-throw.
            Log.w(strings[0], new StringBuilder(strings[1]).append(
                    e.getLocalizedMessage()).toString());
        }
    }

    public abstract void execute();
}

package ch.datatrans.payment.android;

/**
 * Display-wide switches. fallThrough also runs the steps an earlier branch would skip.
 */
class DisplayContext {
    static boolean fallThrough = false;
}

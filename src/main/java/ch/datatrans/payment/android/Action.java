package ch.datatrans.payment.android;

/**
 * A UI step SafeUi runs with its errors logged.
 */
interface Action {
    void execute();
}

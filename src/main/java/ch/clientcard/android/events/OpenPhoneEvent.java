package ch.clientcard.android.events;

/**
 * Posted once the CALL_PHONE permission is granted, so the waiting call goes ahead.
 */
public class OpenPhoneEvent {
}

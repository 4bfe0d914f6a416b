package ch.clientcard.android.events;

/**
 * Posted when a push payload was stored, so MainFragment shows its popup.
 */
public enum ShowPopupEvent {
    SHOW_POPUP_EVENT
}

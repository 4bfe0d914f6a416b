package ch.clientcard.android.events;

/**
 * Posted after a new data version is stored: the named list reads it again.
 */
public enum UpdateListEvent {
    REWARDS
}

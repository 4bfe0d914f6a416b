package ch.clientcard.android.events;

/**
 * Posted when tab 3 is selected again: the page shown there loads again.
 */
public enum OnRefreshMecMobilePage {
    REFRESH
}

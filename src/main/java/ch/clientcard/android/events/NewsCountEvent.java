package ch.clientcard.android.events;

/**
 * Number of news the user has not seen yet, for the news tab badge.
 */
public class NewsCountEvent {

    private final int mCount;

    public NewsCountEvent(int count) {
        mCount = count;
    }

    public int getCount() {
        return mCount;
    }
}

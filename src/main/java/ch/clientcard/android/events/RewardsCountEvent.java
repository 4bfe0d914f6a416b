package ch.clientcard.android.events;

/**
 * Number of rewards the user has not seen yet, for the rewards tab badge.
 */
public class RewardsCountEvent {

    private final int mCount;

    public RewardsCountEvent(int count) {
        mCount = count;
    }

    public int getCount() {
        return mCount;
    }
}

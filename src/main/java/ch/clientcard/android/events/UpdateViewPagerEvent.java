package ch.clientcard.android.events;

/**
 * Asks MainFragment to move its pager to the given page.
 */
public class UpdateViewPagerEvent {

    private final int mPage;

    public UpdateViewPagerEvent(int page) {
        mPage = page;
    }

    public int getPage() {
        return mPage;
    }
}

/*
 * Supplies the five pages of a FragmentStatePagerAdapter, building a new fragment whenever the
 * pager asks for a position. Positions 0, 1, 2 and 4 are fixed, while position 3 is chosen from
 * the booking flag, the shop link and the booking-priority flag. Because the pager calls getItem
 * only when it creates a page, later changes to those fields reach only pages built afterwards.
 */
package ch.clientcard.android.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.fragment.BookingFragment;
import ch.clientcard.android.fragment.CardFragment;
import ch.clientcard.android.fragment.CompanyFragment;
import ch.clientcard.android.fragment.MecShopFragment;
import ch.clientcard.android.fragment.MoreFragment;
import ch.clientcard.android.fragment.NewsFragment;
import ch.clientcard.android.fragment.RewardsFragment;

public class ToolbarPageAdapter extends FragmentStatePagerAdapter {

    public final static int PAGE_COUNT = 5;

    private boolean booking = false;
    private String mecLink = "";
    private boolean isBookingTabPriority = false;

    public ToolbarPageAdapter(FragmentManager fm) {
        super(fm);
    }

    public ToolbarPageAdapter(FragmentManager fm, boolean booking, String mecLink, boolean isBookingTabPriority) {
        super(fm);
        this.booking = booking;
        this.mecLink = mecLink;
        this.isBookingTabPriority = isBookingTabPriority;
    }

    /**
     * getItem reads this flag only when the pager builds page 3, so an existing page keeps its
     * type.
     */
    public void setBooking(boolean state) {
        booking = state;
    }

    public boolean isBooking() {
        return booking;
    }

    /**
     * Like setBooking, only fragments created by later getItem calls see the new link.
     */
    public void setMecLink(String mecLink) {
        this.mecLink = mecLink;
    }

    public String getMecLink() {
        return mecLink;
    }

    @Override
    public BaseFragment getItem(int position) {
        switch (position) {
            case 0:
                return new CardFragment();
            case 1:
                return new NewsFragment();
            case 2:
                return new RewardsFragment();
            case 3:
                // Booking wins over the shop only with priority set; e.g. booking true, link
                // non-empty: priority true gives BookingFragment, false gives MecShopFragment.
                if (isBookingTabPriority && booking)
                    return new BookingFragment();
                // Without a shop link, the tab falls back to booking if enabled, otherwise the
                // company page.
                if (mecLink == null || mecLink.isEmpty())
                    if (booking)
                        return new BookingFragment();
                    else
                        return new CompanyFragment();
                else
                    return new MecShopFragment();
            case 4:
                return new MoreFragment();
            // getCount keeps positions within 0 to 4, so this branch is outside the pager's range.
            default: return null;
        }
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

}

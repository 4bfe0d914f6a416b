package ch.clientcard.android.adapter.holder.interfaces;

/**
 * Clicks in the company header of PlaceAdapter.
 */
public interface HeaderListener {
    void clickPhone(String phone);

    void clickMap();

    void openHours(String rn);

    void openAddress();
}

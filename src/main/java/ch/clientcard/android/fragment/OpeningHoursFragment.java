package ch.clientcard.android.fragment;

import ch.clientcard.android.dao.db.models.Location;

/**
 * The opening hours of the location whose server id is in "ID_TAG".
 */
public class OpeningHoursFragment extends LocationInfoFragment {

    @Override
    protected String getIdKey() {
        return "ID_TAG";
    }

    @Override
    protected void showLocation(Location location) {
        mText.setText(location.getOpeningHours());
    }
}

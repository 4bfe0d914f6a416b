/*
 * Looks up one location of the given data version by the server id in the arguments, and shows its
 * name as both the title and the heading. getIdKey and showLocation are hooks. This class reads
 * LOCATION_TAG and shows the address and phone, while OpeningHoursFragment reads ID_TAG and shows
 * opening hours.
 */
package ch.clientcard.android.fragment;

import android.view.View;
import android.widget.TextView;

import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.dao.db.models.Location;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.LocationDBService;

/**
 * One location of the company, named by its server id in "LOCATION_TAG": name, address and
 * phone.
 */
public class LocationInfoFragment extends BaseFragment {

    private TextView mName;
    protected TextView mText;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_location_info;
    }

    @Override
    protected void mapViews(View view) {
        mName = view.findViewById(R.id.titleText);
        mText = view.findViewById(R.id.text);
    }

    @Override
    public boolean refresh(long version) {
        // If this version has no location with that id, refresh returns false and the views stay
        // unchanged.
        Location location = findLocation(version, getArguments().getString(getIdKey()));
        if (location == null) {
            return false;
        }
        setTitle(location.getName());
        mName.setText(location.getName());
        showLocation(location);
        return true;
    }

    protected String getIdKey() {
        return "LOCATION_TAG";
    }

    protected void showLocation(Location location) {
        mText.setText(location.getAddress() + "\n" + location.getPhone());
    }

    /**
     * The location of that version with that server id, or null.
     */
    static Location findLocation(long version, String id) {
        for (Location location : DaoServiceFactory.getInstance().getService(LocationDBService.class).readAll(version)) {
            // The id is compared as text: an mId of 42 matches the argument "42". The scan returns
            // the first match.
            if (String.valueOf(location.getMId()).equals(id)) {
                return location;
            }
        }
        return null;
    }
}

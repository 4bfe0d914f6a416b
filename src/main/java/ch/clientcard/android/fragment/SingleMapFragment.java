package ch.clientcard.android.fragment;

import android.os.Bundle;

/**
 * The map of one location: MapFragment in SINGLE mode, on the LATITUDE and LONGITUDE arguments.
 */
public class SingleMapFragment extends MapFragment {

    @Override
    protected void initData(Bundle savedInstanceState) {
        getArguments().putSerializable(MAP_MODE, MapMode.SINGLE);
        super.initData(savedInstanceState);
    }
}

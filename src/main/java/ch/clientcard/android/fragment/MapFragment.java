/*
 * Shows stored company locations as markers on a Google map, either all of them or only the one at
 * the coordinates passed in the arguments, as chosen by MapMode. initData settles the data version
 * and calls update, which reads the mode and refills mPinList through getPin. Once the map
 * arrives, initMap draws the pins and frames them, then the permission check may call
 * getMyLocation, which redraws the pins and adds the user's position. The locate-me button redraws
 * everything and refits the camera around the pins and the user. The directions button and a tap
 * on a marker's popup both hand coordinates to MainActivity.openGoogleMapDialog.
 */
package ch.clientcard.android.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ch.clientcard.android.MainActivity;
import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.dao.db.models.Company;
import ch.clientcard.android.dao.db.models.Location;
import ch.clientcard.android.service.GPSTracker;
import ch.clientcard.android.service.db.CompanyDBService;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.robospice.result.data.Pin;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener so the directions and locate-me buttons share one onClick, which
 * tells them apart by view id.
 */
public class MapFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument keys: MAP_MODE holds a MapMode read with getSerializable, and LATITUDE and
     * LONGITUDE are read as floats only in SINGLE mode.
     */
    public static final String MAP_MODE = "MAP_MODE";
    public static final String LATITUDE = "LATITUDE";
    public static final String LONGITUDE = "LONGITUDE";
    public static final int MAP_REQUEST_CODE = 100;
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the request made by
     * checkLocationPermission.
     */
    public static final int LOCATION_REQUEST_CODE = 103;
    public static final double INCORRECT_COORDINATE = Double.MIN_VALUE;
    public static final String TYPE_MODE = "TYPE_MODE";

    /**
     * Starts empty, takes "ID_TAG" from saved state after recreation, and is then overridden by an
     * argument with the same key when one is present.
     */
    protected String mId = "";
    /**
     * update replaces the contents of this list, and initMap, updateCamera, getMyLocation and the
     * directions button all read it.
     */
    protected List<Pin> mPinList = new ArrayList<>();
    protected long mVersion;
    /**
     * Time of the last accepted click in elapsedRealtime milliseconds; the starting value of 0
     * lets the first click through.
     */
    protected long mLastClickTime = 0;

    protected View mDirectionsBtn;
    protected View mLocateMeButton;
    protected SupportMapFragment mMapFragment;
    protected GoogleMap mGoogleMap;
    protected GPSTracker gps;
    /**
     * Both icons are built once per fragment instance and reused for every marker: one for company
     * pins, one for the user's position.
     */
    BitmapDescriptor companyMarkerBitmap = BitmapDescriptorFactory
            .fromResource(R.drawable.ic_company_marker);
    BitmapDescriptor myLocationBitmap = BitmapDescriptorFactory
            .fromResource(R.drawable.my_location_marker);
    private MapMode mMode;
    /**
     * Set only in SINGLE mode, before getPin runs, because single compares each location against
     * them.
     */
    private Float lat;
    private Float lon;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Version precedence: the settings value, then the saved state, then the "VERSION"
        // argument, e.g. settings 3, saved 5 and no argument gives 5.
        mVersion = mSettings.getCurrentVersion();
        gps = GPSTracker.getInstance();
        if (savedInstanceState != null) {
            /*
             * if fragment was destroyed and created again, restore model from bundle
             * */
            mVersion = savedInstanceState.getLong("VERSION", mVersion);
        }

        // getArguments() must be non-null here and in update, because both dereference it
        // directly.
        mVersion = getArguments().getLong("VERSION", mVersion);
        // Receives the saved state, not the arguments, so update's args branch restores ID_TAG
        // only after recreation.
        update(savedInstanceState, mVersion);
    }

    protected boolean update(Bundle args, long version) {
        // The MAP_MODE argument is required, since mMode is dereferenced below and switched on in
        // getPin.
        mMode = (MapMode) getArguments().getSerializable(MAP_MODE);
        if (args != null) {
            mId = args.getString("ID_TAG", "");
        }
        if (mMode.equals(MapMode.SINGLE)) {
            lat = getArguments().getFloat(LATITUDE);
            lon = getArguments().getFloat(LONGITUDE);
        }

        mId = getArguments().getString("ID_TAG", mId);
        // Clearing before refilling means a repeated update never piles up duplicate pins.
        mPinList.clear();
        mPinList.addAll(getPin(version));
        setTitle(getResources().getString(R.string.map));
        return true;
    }

    /**
     * ALL and SINGLE each have a case, so the trailing empty list is not reached for those two
     * constants.
     */
    protected List<Pin> getPin(long version) {
        switch (mMode) {
            case ALL:
                return all(version);
            case SINGLE:
                return single(version);
        }

        return new ArrayList<>();
    }

    /**
     * Adds one pin per location across every company of the version, skipping any location whose
     * latitude or longitude is null or exactly 0, e.g. a location at (47.4, 0.0) is dropped.
     */
    private List<Pin> all(long version) {
        List<Pin> pins = new ArrayList<>();
        List<Company> companies = DaoServiceFactory.getInstance().getService(CompanyDBService.class).readAll(version);
        for (Company company : companies) {
            List<Location> locationList = company.getLocations();

            for (Location location : locationList) {
                if (location.getLat() != null && location.getLon() != null
                        && location.getLat().floatValue() != 0 && location.getLon().floatValue() != 0) {
                    pins.add(new Pin(location.getLat(), location.getLon(), location.getName()));
                }
            }
        }
        return pins;
    }

    /**
     * Looks only at the first company's locations and keeps each one whose coordinates equal lat
     * and lon; a null or empty company list yields no pins.
     */
    private List<Pin> single(long version) {
        List<Pin> pins = new ArrayList<>();
        List<Company> companies = DaoServiceFactory.getInstance().getService(CompanyDBService.class).readAll(version);
        if (companies == null || companies.isEmpty()) {
            return pins;
        }

        List<Location> locationList = companies.get(0).getLocations();

        for (Location location : locationList) {
            if (location.getLat() != null && location.getLon() != null) {
                // Matching uses equals on the boxed values, so the stored coordinates must match
                // exactly, with no tolerance; several locations at the same point each produce a
                // pin.
                if (lat.equals(location.getLat()) && lon.equals(location.getLon())) {
                    pins.add(new Pin(location.getLat(), location.getLon(), location.getName()));
                }
            }
        }
        return pins;
    }

    @Override
    protected void mapViews(View view) {
        // The map lives as a child fragment in this layout, so it is found through the child
        // fragment manager rather than the activity's.
        mMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mDirectionsBtn = view.findViewById(R.id.directionsBtn);
        mLocateMeButton = view.findViewById(R.id.locateMeButton);
    }


    @Override
    public String getPopBackStackTag() {
        return getGlobalTag();
    }

    @Override
    public String getFragmentName() {
        // Adding hashCode gives each instance its own name, while getPopBackStackTag returns the
        // shared class name.
        return MapFragment.class.getName() + this.hashCode();
    }

    public static String getGlobalTag() {
        return MapFragment.class.getName();
    }

    @Override
    protected void initActions() {
        // The map arrives asynchronously, so mGoogleMap stays null until this callback runs. The
        // field must be assigned before checkLocationPermission and the locate-me button, because
        // getMyLocation and updateCamera draw on the field.
        mMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                initMap(googleMap);
                MapFragment.this.mGoogleMap = googleMap;
                // The check can call getMyLocation at once, which clears and redraws the markers
                // that initMap has just added.
                checkLocationPermission();
                mLocateMeButton.setOnClickListener(MapFragment.this);
            }
        });
    }

    protected void initMap(GoogleMap googleMap) {
        // Hides the toolbar buttons the map would otherwise show when a marker is tapped.
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        List<Marker> markers = new ArrayList<>();
        for (Pin pin : mPinList) {
            Marker marker = googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(pin.getLatitude().floatValue(), pin.getLongitude().floatValue()))
                    .icon(companyMarkerBitmap)
                    .title(pin.getTitle())
            );
            markers.add(marker);
        }

        // Here the camera is framed around company markers only; the user's position is framed in
        // only by updateCamera.
        initCamera(markers, googleMap);
        initPopupMap(googleMap);

        // The listener passes the tapped marker's own position, and the cast requires the hosting
        // activity to be a MainActivity.
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(final Marker marker) {
                ((MainActivity) getActivity()).openGoogleMapDialog(marker.getPosition().latitude,
                        marker.getPosition().longitude,
                        MapFragment.this);
            }
        });

        // The directions listener is attached here, once the map is ready.
        mDirectionsBtn.setOnClickListener(this);
    }

    /**
     * Redraws every pin and, when a position is available, the user's marker, then frames them
     * together, e.g. one pin plus a known position gives two markers and a bounds fit, while one
     * pin alone is centred at zoom 15.
     */
    protected void updateCamera(final GoogleMap googleMap) {
        List<Marker> markers = new ArrayList<>();
        // clear removes the previous user marker too, so repeated taps don't stack markers.
        googleMap.clear();
        for (Pin pin : mPinList) {
            Marker marker = googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(pin.getLatitude().floatValue(), pin.getLongitude().floatValue()))
                    .icon(companyMarkerBitmap)
                    .title(pin.getTitle())
            );
            markers.add(marker);
        }
        // getLocation runs before canGetLocation is read, and the user's marker is added only when
        // that check passes.
        gps.getLocation();
        if (gps.canGetLocation()) {
            // Anchor (0.5, 0.5) centres the icon on the position instead of resting its bottom
            // edge on it.
            Marker myMarker = googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(gps.getLatitude(), gps.getLongitude()))
                    .icon(myLocationBitmap)
                    .anchor(0.5f, 0.5f)
            );
            markers.add(myMarker);
        }
        initCamera(markers, googleMap);
    }

    @Override
    public void onClick(View view) {
        // Clicks that come sooner than the double_click_prevent_duration resource after the last
        // accepted one are dropped; if it were 1000, a second tap 400 ms later would return here.
        if (SystemClock.elapsedRealtime() - mLastClickTime < getContext().getResources().getInteger(R.integer.double_click_prevent_duration)) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        switch (view.getId()) {
            case R.id.directionsBtn:
                // Directions always use the first pin; in SINGLE mode that is the matched
                // location.
                if (mPinList != null && !mPinList.isEmpty()) {
                    Pin pin = mPinList.get(0);
                    try {
                        ((MainActivity) getActivity()).openGoogleMapDialog(pin.getLatitude().floatValue(),
                                pin.getLongitude().floatValue(),
                                this);

                    } catch (NumberFormatException e) {
                        Log.e(MapFragment.class.getSimpleName(), e.getMessage(), e);
                    }
                }
                break;
            case R.id.locateMeButton:
                updateCamera(mGoogleMap);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The full array is requested in fine-then-coarse order, so grantResults[0] is the
        // fine-location answer; on denial the map keeps its pins without the user's marker.
        switch (requestCode) {
            case LOCATION_REQUEST_CODE: {
                if (grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getMyLocation();
                }
            }
            return;
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_map;
    }


    private void checkLocationPermission() {
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        List<String> permissionsToRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getContext(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }

        if (!permissionsToRequest.isEmpty()) {
            // The whole array is requested even when only one permission is missing, which keeps
            // the result order fixed.
            requestPermissions(permissions,
                    LOCATION_REQUEST_CODE);
        } else {
            // With both permissions already granted, the user's marker is drawn straight away.
            getMyLocation();
        }
    }

    /**
     * Draws the same markers as updateCamera but leaves the camera where initMap put it.
     */
    private void getMyLocation() {
        gps.getLocation();
        mGoogleMap.clear();
        for (Pin pin : mPinList) {
            mGoogleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(pin.getLatitude().floatValue(), pin.getLongitude().floatValue()))
                    .icon(companyMarkerBitmap)
                    .title(pin.getTitle())
            );
        }

        if (gps.canGetLocation()) {
            mGoogleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(gps.getLatitude(), gps.getLongitude()))
                    .icon(myLocationBitmap)
                    .anchor(0.5f, 0.5f)
            );
        }
    }

    /**
     * Shows all markers: one is centred at street zoom, several are fitted with a margin.
     */
    protected void initCamera(List<Marker> markers, GoogleMap googleMap) {
        // An empty list, e.g. ALL mode with no usable stored locations, leaves the camera at the
        // map's default view.
        if (markers.isEmpty()) {
            return;
        }
        if (markers.size() == 1) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(markers.get(0).getPosition(), 15));
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker : markers) {
            builder.include(marker.getPosition());
        }
        // The padding is the map_padding dimension in pixels, applied around the bounds of all
        // markers.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),
                getResources().getDimensionPixelSize(R.dimen.map_padding)));
    }

    /**
     * A marker's popup shows its title; a tap on it asks for directions (initMap).
     */
    protected void initPopupMap(GoogleMap googleMap) {
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null here keeps the default popup frame and lets getInfoContents
                // supply only its contents.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Inflated without a parent, because the map renders the returned view itself.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.map_popup, null);
                ((TextView) view.findViewById(R.id.titleText)).setText(marker.getTitle());
                return view;
            }
        });
    }

    /**
     * ALL shows every stored location with usable coordinates; SINGLE shows the one matching the
     * LATITUDE and LONGITUDE arguments.
     */
    public enum MapMode {
        ALL, SINGLE;
    }
}

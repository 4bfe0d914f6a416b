/*
 * Shows the company stored for the current data version as a list and routes taps on the list
 * header and items to other screens or to a phone call. initData sets the list's layout manager,
 * then update reads the company, builds a PlaceAdapter with the header listener and binds the
 * share button; refresh runs the same update for another version. The map, address and phone
 * actions go through clickTime, which shares mLastClickTime with the toolbar back handlers, so a
 * tap inside the double-click window of any earlier accepted tap is dropped. mCompany stays null
 * until update finds a company, and the share, map-selection and phone-event code all read it.
 */
package ch.clientcard.android.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.clientcard.android.MainActivity;
import ch.clientcard.android.R;
import ch.clientcard.android.adapter.PlaceAdapter;
import ch.clientcard.android.adapter.holder.interfaces.HeaderListener;
import ch.clientcard.android.base.BaseActivity;
import ch.clientcard.android.dao.db.models.Company;
import ch.clientcard.android.events.OpenPhoneEvent;
import ch.clientcard.android.service.db.CompanyDBService;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.utils.LinkUtil;
import ch.clientcard.android.view.CustomSwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CompanyFragment extends BaseRNFragment implements PlaceAdapter.ItemClickListener {

    private View mShareBtn;

    private RecyclerView recyclerView;
    private Company mCompany;
    private TabLayout tabExtra;

    /**
     * Forwards the list header's callbacks to this fragment. Map, address and phone go through the
     * clickTime debounce; hours opens directly.
     */
    private final HeaderListener listenerPhone = new HeaderListener() {
        @Override
        public void clickPhone(String phone) {
            openPhone(phone);
        }

        @Override
        public void clickMap() {
            openMapScreen();
        }

        @Override
        public void openHours(String rn) {
            openHoursScreen(rn);
        }

        @Override
        public void openAddress() {
            openAddressScreen();
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Set before update attaches the adapter, so rows are laid out vertically in normal, not
        // reversed, order.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // The version comes from settings. When no company exists, update's false result is
        // ignored and the list stays without an adapter.
        update(mSettings.getCurrentVersion());
    }

    @Override
    public void initToolbar(View rootView) {
        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        // A layout without a toolbar view gets no back icon or handler, and mToolbar stays null.
        if (mToolbar == null) {
            return;
        }
        mToolbar.setNavigationIcon(R.drawable.ic_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops back taps made within double_click_prevent_duration milliseconds of the
                // last accepted tap. With a duration of 500, a tap at 1300 after one accepted at
                // 1000 is ignored, and mLastClickTime keeps 1000.
                if (SystemClock.elapsedRealtime() - mLastClickTime < getContext().getResources().getInteger(R.integer.double_click_prevent_duration)) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Returns false when no company exists for the version. The adapter and mCompany then keep
     * their previous values, but the title is still set. The share listener is set once a company
     * is shown. Only the first company returned is shown.
     */
    private boolean update(long version) {

        setTitle(getResources().getString(R.string.company));

        List<Company> companies = DaoServiceFactory.getInstance().getService(CompanyDBService.class).readAll(version);
        if (companies.isEmpty()) {
            return false;
        }

        mCompany = companies.get(0);
        mShareBtn.setOnClickListener(this);

        PlaceAdapter placeAdapter = new PlaceAdapter(mCompany, listenerPhone);
        placeAdapter.addItemClickListener(this);

        recyclerView.setAdapter(placeAdapter);

        updToolbar();
        return true;
    }

    private void updToolbar() {
        // Only a company with booking set rebinds the back icon and handler, with the same
        // debounce as initToolbar. Other companies keep what initToolbar set.
        if (!mCompany.getBooking()) {
            return;
        }
        mToolbar.setNavigationIcon(R.drawable.ic_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < getContext().getResources().getInteger(R.integer.double_click_prevent_duration)) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                getActivity().onBackPressed();
            }
        });
    }

    @Override
    protected void mapViews(View rootView) {

        // Fills the views that initData and update use, so it must run before them. mRefresh is an
        // inherited field.
        mShareBtn = rootView.findViewById(R.id.shareBtn);
        mRefresh = (CustomSwipeRefreshLayout) rootView.findViewById(R.id.refresh);
        recyclerView = rootView.findViewById(R.id.recycler);
    }

    @Override
    public boolean refresh(long version) {
        // Returns false when nothing is stored for the version, and the previously shown company
        // stays on screen.
        return update(version);
    }

    @Override
    public String getPopBackStackTag() {
        return getGlobalTag();
    }

    @Override
    public String getFragmentName() {
        // hashCode makes the name differ per instance, while getPopBackStackTag gives all instances
        // the same tag.
        return CompanyFragment.class.getName() + hashCode();
    }

    public static String getGlobalTag() {
        return CompanyFragment.class.getName();
    }

    @Override
    public void onClick(View v) {
        // The parent handles its own ids first; this switch adds only the share button.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.shareBtn:
                // Opens a mail with an empty recipient, the company name as subject and "name:
                // partner URL" as body.
                LinkUtil.sendMail(getActivity(), "", mCompany.getName(), mCompany.getName() + ": " + mCompany.getPartnerUrl());
                break;
        }
    }

    @Override
    public void onItemClick(String rn) {
        Bundle bundle = new Bundle();
        // The tapped item's rn goes to LocationInfoFragment under LOCATION_TAG.
        bundle.putString("LOCATION_TAG", rn);
        ((MainActivity) getActivity()).openFragment(LocationInfoFragment.class, true, bundle);
    }

    protected void checkMapAll() {
        // Without a network the map is not opened; an error is shown instead.
        if (!isNetworkAvailable()) {
            showError(getResources().getString(R.string.NO_INTERNET_CONNECTION));
            return;
        }
        Bundle bundle = new Bundle();
        // ALL mode with the current version from settings, for the map of every location.
        bundle.putSerializable("MAP_MODE", MapFragment.MapMode.ALL);
        bundle.putLong("VERSION", mSettings.getCurrentVersion());

        ((BaseActivity) getActivity()).openFragment(MapFragment.class, true, bundle);
    }

    protected void checkMapSelection() {
        if (!isNetworkAvailable()) {
            showError(getResources().getString(R.string.NO_INTERNET_CONNECTION));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("MAP_MODE", MapFragment.MapMode.SINGLE);
        bundle.putLong("VERSION", mSettings.getCurrentVersion());
        // Uses the first location. The company must have at least one location.
        bundle.putFloat("LATITUDE", mCompany.getLocations().get(0).getLat());
        bundle.putFloat("LONGITUDE", mCompany.getLocations().get(0).getLon());

        ((BaseActivity) getActivity()).openFragment(SingleMapFragment.class, true, bundle);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenPhoneEvent event) {
        // Main-thread event. It calls the phone of the company's first location, so it needs
        // mCompany loaded with at least one location.
        super.onEvent(event);

        ((MainActivity) getActivity()).makeCall(mCompany.getLocations().get(0).getPhone(), this);
    }

    public void openMapScreen() {
        if (clickTime()) {
            return;
        } else {
            checkMapAll();
        }
    }

    public void openAddressScreen() {
        if (clickTime()) {
            return;
        } else {
            checkMapSelection();
        }
    }

    public void openPhone(String phone) {
        if (clickTime()) {
            return;
        } else {
            ((MainActivity) getActivity()).makeCall(phone, this);
        }
    }

    public void openHoursScreen(String id) {
        Bundle bundle = new Bundle();
        // Opens OpeningHoursFragment with the id under ID_TAG, without the clickTime check.
        bundle.putString("ID_TAG", id);
        ((MainActivity) getActivity()).openFragment(OpeningHoursFragment.class, true, bundle);
    }

    /**
     * Returns true when the tap should be dropped. Otherwise it stamps mLastClickTime now, so each
     * accepted tap starts a new window for every debounced action, including the back button.
     */
    public boolean clickTime() {
        if (SystemClock.elapsedRealtime() - mLastClickTime < getContext().getResources().getInteger(R.integer.double_click_prevent_duration)) {
            return true;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        return false;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_company;
    }
}

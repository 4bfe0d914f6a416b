package ch.clientcard.android.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import ch.clientcard.android.R;
import ch.clientcard.android.events.UpdateListEvent;
import ch.clientcard.android.service.robospice.ClientCardSpiceService;
import ch.clientcard.android.utils.Settings;
import ch.clientcard.android.view.CustomSwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.octo.android.robospice.SpiceManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of every screen. The view is set up in this order: getLayoutResourceId, mapViews,
 * initToolbar, initData, initActions. Requests run on spiceManager while the screen is started;
 * events arrive while it has its views.
 */
public abstract class BaseFragment extends Fragment {

    protected Settings mSettings = Settings.getInstance();
    protected SpiceManager spiceManager = new SpiceManager(ClientCardSpiceService.class);
    protected Toolbar mToolbar;
    protected CustomSwipeRefreshLayout mRefresh;

    protected abstract int getLayoutResourceId();

    protected abstract void mapViews(View view);

    /**
     * Shows the data of the current version; screens that read arguments or saved state set
     * themselves up.
     */
    protected void initData(Bundle savedInstanceState) {
        refresh(mSettings.getCurrentVersion());
    }

    protected void initActions() {
    }

    public void initToolbar(View view) {
        mToolbar = view.findViewById(R.id.toolbar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResourceId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered before the views are set up: pages made during setup post to this screen.
        EventBus.getDefault().register(this);
        mapViews(view);
        initToolbar(view);
        initData(savedInstanceState);
        initActions();
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * A new data version was stored: the screen shows it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateListEvent event) {
        refresh(mSettings.getCurrentVersion());
        stopSwipe();
    }

    /**
     * Shows the data of that version; false when there is none to show.
     */
    public boolean refresh(long version) {
        return false;
    }

    public void setTitle(String title) {
        if (mToolbar != null) {
            mToolbar.setTitle(title);
        }
    }

    public void showError(String message) {
        if (getView() != null) {
            Snackbar.make(getView(), String.valueOf(message), Snackbar.LENGTH_LONG).show();
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void stopSwipe() {
        if (mRefresh != null) {
            mRefresh.setRefreshing(false);
        }
    }

    /**
     * The back stack name of the screen; every instance of a class shares it.
     */
    public String getPopBackStackTag() {
        return getClass().getName();
    }

    /**
     * The fragment tag of the screen.
     */
    public String getFragmentName() {
        return getClass().getName();
    }
}

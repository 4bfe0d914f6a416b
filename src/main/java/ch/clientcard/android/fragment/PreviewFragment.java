/*
 * Shows the rewards stored for the current settings version in a list and opens a preview dialog
 * when the root layout is tapped; confirming that dialog leaves the screen. mapViews builds the
 * adapter over mRewardList, and update later clears and refills that same list, so update relies
 * on mapViews having run before it. initData loads the first data through update. A main-thread
 * event bus subscription reloads the data when a rewards update event arrives.
 */
package ch.clientcard.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import ch.clientcard.android.R;
import ch.clientcard.android.adapter.RewardsAdapter;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.dao.db.models.Company;
import ch.clientcard.android.dao.db.models.Reward;
import ch.clientcard.android.dialog.ConfirmDialogListener;
import ch.clientcard.android.dialog.PreviewDialog;
import ch.clientcard.android.events.UpdateListEvent;
import ch.clientcard.android.service.db.CompanyDBService;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.RewardDBService;
import ch.clientcard.android.view.TouchInterceptorLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PreviewFragment extends BaseFragment
        implements  View.OnClickListener,
                ConfirmDialogListener {

    /**
     * Request code set on the dialog as its target request code; onConfirmDialogResult acts only
     * on a result carrying this code.
     */
    private static final int PREVIEW_REQUEST = 9601;
    /**
     * Shared by reference with the adapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<Reward> mRewardList = new ArrayList<>();
    private TouchInterceptorLayout mRootView;

    private ListView mListView;
    private RewardsAdapter mAdapter;
    private int mCompanyListSize;
    /**
     * Time of the last accepted tap in elapsedRealtime milliseconds; zero lets the first tap
     * through unless the device booted within the debounce duration.
     */
    private long mLastClickTime = 0;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The boolean from update is ignored here, so a version without companies just leaves an
        // empty list.
        update(mSettings.getCurrentVersion());
    }

    @Override
    public void initToolbar(View view) {
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (mToolbar == null)
            return;
        mToolbar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    }

    /**
     * Clears the list first, so when the version has no company it returns false with the list
     * left empty and the list view told so. Only the first company's location count reaches the
     * adapter.
     */
    private boolean update(long version) {
        mRewardList.clear();
        mAdapter.notifyDataSetChanged();

        // Only companies of the given version are read, and an empty result stops before any
        // reward is loaded.
        List<Company> companies = DaoServiceFactory.getInstance().getService(CompanyDBService.class).readAll(version);
        if(companies.isEmpty())
            return false;

        Company company = companies.get(0);
        mCompanyListSize = company.getLocations().size();
        mAdapter.setCompanyListSize(mCompanyListSize);

        List<Reward> rewards = DaoServiceFactory.getInstance().getService(RewardDBService.class).readAll(version);
        mRewardList.addAll(rewards);
        mAdapter.notifyDataSetChanged();
        // The title is set only on success, so a version without companies leaves the earlier
        // title in place.
        setTitle(getResources().getString(R.string.rewards));

        return true;
    }

    @Override
    protected void mapViews(View view) {
        mRootView = (TouchInterceptorLayout) view.findViewById(R.id.rootView);
        mListView = (ListView) view.findViewById(R.id.listRewards);

        // The adapter receives the ListView itself as well as the backing list.
        mAdapter = new RewardsAdapter(this.getActivity(), R.layout.item_reward, mRewardList, mListView);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_preview;
    }

    @Override
    protected void initActions() {
        mRootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A tap sooner than the configured duration after the last accepted one is dropped, and
        // the timestamp moves only for accepted taps, so a burst of quick taps opens one dialog.
        if((SystemClock.elapsedRealtime() - mLastClickTime) < getContext().getResources().getInteger(R.integer.double_click_prevent_duration))
            return;
        mLastClickTime = SystemClock.elapsedRealtime();

        if(v.getId() == R.id.rootView)
            showPopup();
    }

    private void showPopup() {
        PreviewDialog previewDialog = new PreviewDialog();
        Bundle bundle = new Bundle();
        // The dialog gets FROM_ACTIVITY_TAG as false and this fragment as its target, paired with
        // PREVIEW_REQUEST so the result comes back to onConfirmDialogResult.
        bundle.putBoolean("FROM_ACTIVITY_TAG", false);
        previewDialog.setArguments(bundle);
        previewDialog.setTargetFragment(PreviewFragment.this, PREVIEW_REQUEST);
        previewDialog.show(getFragmentManager(), "MASSGE_DIALOG_TAG ");
    }

    @Override
    public void onConfirmDialogResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, or a result for another request, is ignored and the screen stays.
        if(resultCode == Activity.RESULT_OK && requestCode == PREVIEW_REQUEST)
            this.getActivity().onBackPressed();
    }

    @Override
    public String getPopBackStackTag() {
        return getGlobalTag();
    }

    @Override
    public String getFragmentName() {
        // Appending the hash code gives each instance its own name, while getPopBackStackTag
        // returns the class name shared by every instance.
        return PreviewFragment.class.getName() + this.hashCode();
    }

    public static String getGlobalTag() {
        return PreviewFragment.class.getName();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateListEvent event) {
        // Only the REWARDS value triggers a reload, through refresh with the current settings
        // version; other events are ignored.
        if(UpdateListEvent.REWARDS.equals(event)) {
            refresh(mSettings.getCurrentVersion());
        }
    }
}

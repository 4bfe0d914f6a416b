/*
 * Shows the company's booking link in a WebView. initData reads the link from the first company of
 * the current data version and loads it. Pull-to-refresh and the OnRefreshMecMobilePage event load
 * the same URL again, and each load ends the refresh spinner when the page finishes. The first
 * time the page becomes visible, a flag is set in the activity's preferences and a dialog is
 * shown; its button opens the how-it-works URL in a WebViewFragment.
 */
package ch.clientcard.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseActivity;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.dao.db.models.Company;
import ch.clientcard.android.events.OnRefreshMecMobilePage;
import ch.clientcard.android.service.db.CompanyDBService;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.utils.Constants;
import ch.clientcard.android.utils.DialogUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * The company's booking page in a WebView, loaded again on pull-to-refresh and when tab 3 is
 * selected again. The first time the page opens, a dialog leads to the how-it-works page.
 */
public class BookingFragment extends BaseFragment {

    /**
     * Passed as the request code to onHowItWorksDialogResult, which does not read it.
     */
    private static final int HOW_IT_WORKS_REQUEST = 5001;
    /**
     * Preferences key of the flag that limits the dialog to one showing.
     */
    private static final String HOW_IT_WORKS_SHOWN = "HOW_IT_WORKS_SHOWN";

    protected WebView mWebView;
    protected String mUrl;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_booking;
    }

    @Override
    protected void mapViews(View view) {
        mWebView = view.findViewById(R.id.webView);
        mRefresh = view.findViewById(R.id.refresh);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle(getString(R.string.booking));
        update();
        if (getUserVisibleHint()) {
            showHowItWorks();
        }
    }

    /**
     * The pager builds this page offscreen and tells it when the user opens it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isAdded guards requireActivity in showHowItWorks, which throws while the fragment is not
        // attached. The pager can call this method before that.
        if (isVisibleToUser && isAdded()) {
            showHowItWorks();
        }
    }

    private void showHowItWorks() {
        SharedPreferences preferences = requireActivity().getPreferences(Context.MODE_PRIVATE);
        if (!preferences.getBoolean(HOW_IT_WORKS_SHOWN, false)) {
            // The flag is written before the dialog shows. When both initData and
            // setUserVisibleHint reach here, the second call finds the flag set and shows nothing.
            preferences.edit().putBoolean(HOW_IT_WORKS_SHOWN, true).apply();
            DialogUtil.showDialogMessage(getString(R.string.how_it_works), getString(R.string.how_it_works_message), getChildFragmentManager(),
                    (dialog, which) -> onHowItWorksDialogResult(HOW_IT_WORKS_REQUEST, Activity.RESULT_OK, null));
        }
    }

    @Override
    protected void initActions() {
        mRefresh.setOnRefreshListener(this::loadData);
    }

    protected void update() {
        List<Company> companies = DaoServiceFactory.getInstance().getService(CompanyDBService.class).readAll(mSettings.getCurrentVersion());
        // With no company in this version, mUrl keeps whatever it held before.
        if (!companies.isEmpty()) {
            mUrl = companies.get(0).getBookingLink();
        }
        loadData();
    }

    protected void loadData() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        // stopSwipe in onPageFinished ends the pull-to-refresh started through initActions.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                stopSwipe();
            }
        });
        mWebView.loadUrl(mUrl);
    }

    /**
     * Runs on the MAIN thread because the WebView may only be used on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OnRefreshMecMobilePage event) {
        loadData();
    }

    public void onHowItWorksDialogResult(int requestCode, int resultCode, Intent data) {
        Bundle bundle = new Bundle();
        // These keys match the ones WebViewFragment reads. The request code, result code and
        // intent passed in are not used.
        bundle.putString("TITLE_KEY", getResources().getString(R.string.how_it_works));
        bundle.putString("URL_KEY", Constants.getLocalizedUrl(Constants.getBaseUrl() +
                getResources().getString(R.string.HowItWorksURL_VALUE), getString(R.string.CompanyIdValue), getResources().getString(R.string.locale)));
        ((BaseActivity) getActivity()).openFragment(WebViewFragment.class, true, bundle);
    }
}

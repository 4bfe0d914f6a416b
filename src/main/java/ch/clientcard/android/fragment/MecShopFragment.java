/*
 * Shows a company shop page in the inherited web view, with pull-to-refresh, a progress bar, an
 * error message, a back button and an optional scan button. update runs initBooking, which takes
 * the shop URL and web-shop flag from the first stored company, and then loadData, which sets up
 * the web view and loads that URL. When a stored user exists and the company is a web shop, the
 * page is requested by POST with the user's email, token and locale. Cookies caught when a page
 * finishes go with the host to ScannerActivity, and a successful scan result posts the user info
 * to the shop's cart page. The status bar colour is switched between the web view style and the
 * default around the scanner.
 */
package ch.clientcard.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ch.clientcard.android.R;
import ch.clientcard.android.ScannerActivity;
import ch.clientcard.android.base.BaseActivity;
import ch.clientcard.android.dao.db.models.Company;
import ch.clientcard.android.dao.db.models.User;
import ch.clientcard.android.dialog.VerifyPhoneDialogListener;
import ch.clientcard.android.service.db.CompanyDBService;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.UserDBService;
import ch.clientcard.android.utils.Constants;
import ch.clientcard.android.utils.Settings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class MecShopFragment extends BookingFragment implements VerifyPhoneDialogListener {

    /**
     * Set by onReceivedError and reset when each load starts, so onPageFinished hides the message
     * only if that load had no error.
     */
    private boolean onErrorLoading = false;
    /**
     * Comes from the allowScan resource; the scan button stays hidden until a page finishes and
     * then follows this flag.
     */
    private boolean isScanAllowed = false;
    private boolean isPhoneVerified = false;
    /**
     * Set in initBooking when the company's webShop value is "1"; it makes loadData send a POST
     * with user info instead of a plain load.
     */
    private boolean isWebShop = false;

    private static final int VERIFY_DIALOG = 117;

    /**
     * First stored user for the current version, set in loadData; it stays null when none is
     * stored.
     */
    private User mUser;
    private Button vScanButton;
    ProgressBar vProgressBar;
    TextView vTvInfoMessage;
    private FloatingActionButton vBackButton;
    /**
     * Cookie string for the last finished page, handed to ScannerActivity along with the host.
     */
    private String cookies;

    @Override
    protected void mapViews(View view) {
        super.mapViews(view);
        vProgressBar = view.findViewById(R.id.vProgressBar);
        vTvInfoMessage = view.findViewById(R.id.vTvInfoMessage);
        vScanButton = view.findViewById(R.id.scanButton);
        isScanAllowed = getResources().getBoolean(R.bool.allowScan);
        vBackButton = view.findViewById(R.id.backButton);
        // Both buttons start hidden, and onPageFinished decides their visibility.
        vBackButton.hide();
        vScanButton.setVisibility(View.GONE);
        mRefresh = view.findViewById(R.id.refresh);
        // A swipe counts as refresh only when the web view is at its top; otherwise the gesture
        // scrolls the page.
        mRefresh.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                return mWebView.getScrollY() != 0;
            }
        });
        // Also disables the refresh layout while the page is scrolled and enables it again at the
        // top; the listener on mRefresh below applies the same rule and logs the values.
        mWebView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            if (mWebView.getScrollY() == 0) {
                mRefresh.setEnabled(true);
            } else {
                mRefresh.setEnabled(false);
            }
        });
        mRefresh.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                Log.i("TAG", "mWebView.getY() " + mWebView.getY());
                Log.i("TAG", "mWebView.getScrollY() " + mWebView.getScrollY());
                Log.i("TAG", "mWebView.getPivotY() " + mWebView.getPivotY());
                Log.i("TAG", "mWebView.getRotationY() " + mWebView.getRotationY());
                Log.i("TAG", "mWebView.getScaleY() " + mWebView.getScaleY());
                Log.i("TAG", "mWebView.getTranslationY() " + mWebView.getTranslationY());

                Log.i("TAG", "mRefresh.setEnabled(true);");

                if (mWebView.getScrollY() == 0) {
                    Log.i("TAG", "mRefresh.setEnabled(true);");
                    mRefresh.setEnabled(true);
                } else {
                    mRefresh.setEnabled(false);
                    Log.i("TAG", "mRefresh.setEnabled(false);");
                }
            }
        });
    }

    /**
     * initBooking must run first, because loadData uses the mUrl and isWebShop it sets.
     */
    @Override
    protected void update() {
        initBooking();
        loadData();
    }

    @Override
    protected void initActions() {
        super.initActions();
        // A refresh reloads the start URL through loadData, not the page the user has navigated
        // to.
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPage();
            }
        });
        vScanButton.setOnClickListener(view -> openScanner());
        vBackButton.setOnClickListener(view -> {
            // Back moves through the web view's own history only.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }
        });
    }

    private void refreshPage() {
        loadData();
    }

    @Override
    protected void loadData() {
        // Reset before loading so that an earlier error doesn't keep the message on screen.
        onErrorLoading = false;
        mRefresh.setRefreshing(true);

        // Progress starts at 1 so the bar appears as soon as loading begins.
        vProgressBar.setProgress(1);
        vProgressBar.setVisibility(View.VISIBLE);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowContentAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote web debugging follows the app's debuggable flag, so builds that are not
            // debuggable turn it off.
            WebView.setWebContentsDebuggingEnabled(
                    (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Below 100 the bar is shown again; it is hidden only by onPageFinished or
                // onReceivedError.
                if (newProgress < 100) {
                    vProgressBar.setVisibility(View.VISIBLE);
                }
                vProgressBar.setProgress(newProgress);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Cookies are read for each finished URL, so the scanner gets those of the latest
                // page.
                cookies = CookieManager.getInstance().getCookie(url);
                vScanButton.setVisibility(isScanAllowed ? View.VISIBLE : View.GONE);
                updateBackButtonVisibility();
                stopSwipe();
                vProgressBar.setVisibility(View.GONE);
                if (!onErrorLoading) {
                    vTvInfoMessage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                stopSwipe();
                vProgressBar.setVisibility(View.GONE);
                onErrorLoading = true;
                vTvInfoMessage.setVisibility(View.VISIBLE);
            }
        });

        List<User> users = DaoServiceFactory.getInstance().getService(UserDBService.class).readAll(Settings.getInstance().getCurrentVersion());
        // Without a stored user the shop is loaded with no user info.
        if (users.isEmpty()) {
            mWebView.loadUrl(mUrl);
        } else {
            mUser = users.get(0);
            isPhoneVerified = mUser.getPhoneVerified();
            String userInfoPost = "";
            try {
                // Each value is URL-encoded before joining, e.g. an email value a+b becomes a%2Bb,
                // so the body is a valid form string.
                userInfoPost = "email=" + URLEncoder.encode(mUser.getEmail(), "UTF-8")
                        + "&token=" + URLEncoder.encode(Settings.getInstance().getUserToken(),"UTF-8")
                        + "&locale=" + URLEncoder.encode(getResources().getString(R.string.locale),"UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Java always supports UTF-8, so this catch is not expected to run; if it did, the
                // body would stay empty.
                e.printStackTrace();
            }
            if (isWebShop) {
                // The encoded body is plain ASCII, so getBytes with the default charset gives the
                // same bytes as UTF-8.
                mWebView.postUrl(mUrl, userInfoPost.getBytes());
            } else {
                mWebView.loadUrl(mUrl);
            }
        }
    }

    @Override
    public void initToolbar(View view) {
        mToolbar = view.findViewById(R.id.toolbar);
        // The toolbar is hidden entirely, and a layout without one is tolerated.
        if (mToolbar == null) {
            return;
        }
        mToolbar.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_mec;
    }

    private void initBooking() {
        List<Company> companies = DaoServiceFactory.getInstance().getService(CompanyDBService.class).readAll(mSettings.getCurrentVersion());
        if (companies != null && !companies.isEmpty()) {
            // Only the first company is used; with none, mUrl and isWebShop keep their current
            // values.
            mUrl = companies.get(0).getMecMobileUrl();
            isWebShop = companies.get(0).getWebShop().equals("1");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Matches the request code used in openScanner; only successful results are
                // handled. The user info is posted over https to the cart page on the same host.
                // mUser is set only when loadData found a stored user; without one the cart page
                // is posted without user info, as loadData loads the shop without it.
                case 1236:
                    // Returns the status bar to the white, light style that openScanner switched
                    // away from.
                    setWebViewStatusBar();
                    String userInfoPost = "";
                    try {
                        if (mUser != null)
                            userInfoPost = "email=" + URLEncoder.encode(mUser.getEmail(), "UTF-8")
                                    + "&token=" + URLEncoder.encode(Settings.getInstance().getUserToken(), "UTF-8")
                                    + "&locale=" + URLEncoder.encode(getResources().getString(R.string.locale), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    try {
                        URL url = new URL(mUrl);
                        String host = "https://" + url.getHost() + "/index.php?controller=cart&action=show";
                        mWebView.postUrl(host, userInfoPost.getBytes());
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    private void openScanner() {
        try {
            // The status bar is set to the primary colour before the scanner opens;
            // onActivityResult restores the web view style on success.
            setDefaultStatusBar();
            URL url = new URL(mUrl);
            String host = url.getHost();
            Intent intent = new Intent(getActivity(), ScannerActivity.class);
            intent.putExtra("HOST_TAG", host);
            intent.putExtra("COOKIES_TAG", cookies);
            // Started through the activity, so the result reaches this fragment's onActivityResult
            // only if the hosting activity passes it on.
            getActivity().startActivityForResult(intent, 1236);
        } catch (MalformedURLException e) {
            // A malformed mUrl only prints the stack trace, and the scanner doesn't open.
            e.printStackTrace();
        }
    }

    @Override
    public void onHowItWorksDialogResult(int requestCode, int resultCode, Intent data) {
        // Opens the how-it-works page in a WebViewFragment, with a URL built from the base URL and
        // the localized path, company id and locale.
        setDefaultStatusBar();
        Bundle bundle = new Bundle();
        bundle.putString("TITLE_KEY", getResources().getString(R.string.how_it_works));
        bundle.putString("URL_KEY", Constants.getLocalizedUrl(Constants.getBaseUrl() +
                getResources().getString(R.string.HowItWorksURL_VALUE), getString(R.string.CompanyIdValue), getResources().getString(R.string.locale)));
        ((BaseActivity) getActivity()).openFragment(WebViewFragment.class, true, bundle);
    }

    private void setWebViewStatusBar() {
        // The light-status-bar flag and status bar colour are set only on API 23 and above; older
        // versions keep their current look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.white));
        }
    }

    private void setDefaultStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = getActivity().getWindow().getDecorView().getSystemUiVisibility();
            // Clears only the light-status-bar bit, leaving the other system UI flags as they
            // were.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getActivity().getWindow().getDecorView().setSystemUiVisibility(flags);
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.primary));
        }
    }

    private void updateBackButtonVisibility() {
        // An index above 0 means there is history to go back to, e.g. after one link tap the index
        // is 1 and the button shows.
        if (mWebView.copyBackForwardList().getCurrentIndex() > 0) {
            vBackButton.show();
        } else {
            vBackButton.hide();
        }
    }
}

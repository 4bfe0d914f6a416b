/*
 * Loads the URL from its arguments into a JavaScript-enabled WebView, under the title from
 * TITLE_KEY. getUrlKey chooses which argument holds the URL; BrowsersFragment overrides it to read
 * url.
 */
package ch.clientcard.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseFragment;

/**
 * A web page in the app: "URL_KEY" under the title "TITLE_KEY".
 */
public class WebViewFragment extends BaseFragment {

    protected WebView mWebView;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_webview;
    }

    @Override
    protected void mapViews(View view) {
        mWebView = view.findViewById(R.id.webView);
        // With a WebViewClient set, links load inside this view instead of being handed to another
        // app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle(getArguments().getString("TITLE_KEY"));
        mWebView.loadUrl(getArguments().getString(getUrlKey()));
    }

    /**
     * Hook for subclasses whose URL is stored under another key.
     */
    protected String getUrlKey() {
        return "URL_KEY";
    }
}

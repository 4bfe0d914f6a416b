package ch.clientcard.android.fragment;

/**
 * A link from a text, "url", opened in the app.
 */
public class BrowsersFragment extends WebViewFragment {

    @Override
    protected String getUrlKey() {
        return "url";
    }
}

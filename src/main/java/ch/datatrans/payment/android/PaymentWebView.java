package ch.datatrans.payment.android;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The payment page's WebView: pages load through an InjectingWebViewClient, which passes the
 * events to delegate and reports a page that does not finish within delayMs.
 */
public class PaymentWebView {

    public PaymentWebView(WebView webView, WebViewClient delegate, int delayMs) {
        InjectingWebViewClient client = new InjectingWebViewClient(this, webView, null);
        InjectingWebViewClient.setDelegateOf(client, delegate);
        InjectingWebViewClient.setDelayOf(client, delayMs);
        webView.setWebViewClient(client);
    }
}

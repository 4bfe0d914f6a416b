/*
 * Wraps an optional delegate WebViewClient, forwarding every overridden callback to it, and adds
 * two behaviours around page loads. For a load timeout, onPageStarted or setPageUrlOf records the
 * URL and, when delayMs is positive, starts a java.util.Timer that runs a PageLoadTask after that
 * delay; a matching onPageFinished, an HTTP auth request, an SSL error or a load error cancels it.
 * For script injection, each onPageFinished formats the pending script with RatioFormatter and
 * runs it in the stored WebView. Package-level static accessors expose the private state to other
 * classes, and access to the timer and the delay is synchronized on the instance.
 */
package ch.datatrans.payment.android;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.quavalix.RatioFormatter;

import java.util.Timer;

class InjectingWebViewClient extends WebViewClient {
	private WebViewClient delegate;
	/**
	 * Set when a page starts; onPageFinished clears it once the matching page finishes, and a null
	 * value matches no URL, so later finishes leave the timer alone.
	 */
	private String pageUrl;

	private synchronized int getDelay() {
		return delayMs;
	}

	private synchronized void setDelay(int delayMs) {
		this.delayMs = delayMs;
	}

	/**
	 * Timeout in milliseconds; zero or a negative value means restartTimer schedules nothing, so
	 * no timeout is reported.
	 */
	private int delayMs;

	private void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
		restartTimer();
	}

	private static final String scriptPrefix = reveal("");

	private void setPending(String pendingScript,
			int pendingWebViewScaleFactor) {
		this.pendingScript = pendingScript;
		this.pendingWebViewScaleFactor = pendingWebViewScaleFactor;
	}

	/**
	 * While non-null, this script is injected on every onPageFinished; nothing there clears it, so
	 * it repeats on each later page until setPendingOf replaces it.
	 */
	private String pendingScript;
	private int pendingWebViewScaleFactor;
	private Handler handler;
	private WebView webView;
	private Timer timer;

	final PaymentWebView host;

	private InjectingWebViewClient(PaymentWebView host, WebView webView) {
		super();
		this.host = host;
		this.webView = webView;
		// new Handler() binds to the Looper of the constructing thread, so that thread must have
		// one; getHandlerOf hands this handler out.
		handler = new Handler();
	}

	InjectingWebViewClient(PaymentWebView host, WebView webView,
			InjectingWebViewClient unused) {
		this(host, webView);
	}

	// Each character is XORed with a mask that repeats every five positions.
	private static String reveal(String encoded) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 5) {
			case 0:
				mask = 43;
				break;
			case 1:
				mask = 83;
				break;
			case 2:
				mask = 78;
				break;
			case 3:
				mask = 82;
				break;
			default:
				mask = 98;
				break;
			}
			chars[index] = (char) (chars[index] ^ mask);
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	@Override
	public synchronized void onPageFinished(WebView view, String url) {
		boolean fallThrough = DisplayContext.fallThrough;

		// Only the page whose start armed the timer stops it; finishes for other URLs, such as
		// subframes or redirects, leave it running.
		if (isSameUrl(pageUrl, url)) {
			pageUrl = null;
			cancelTimer();
		}

		if (pendingScript != null) {
			float density = webView.getContext().getResources()
					.getDisplayMetrics().density;
			float adjustedDensity;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

				// From KitKat the script gets the configured scale factor unless
				// DisplayContext.fallThrough is set; otherwise it gets the view width in
				// density-independent pixels, e.g. 1080 px / 3.0 = 360.0.
				adjustedDensity = pendingWebViewScaleFactor;
				if (fallThrough) {
					adjustedDensity = webView.getWidth() / density;
				}
			} else {
				adjustedDensity = webView.getWidth() / density;
			}
			String formattedScript = RatioFormatter.formatRatio(
					pendingWebViewScaleFactor, adjustedDensity, pendingScript);
			// Before KitKat there is no evaluateJavascript, so the script goes through loadUrl
			// with scriptPrefix in front of it.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				webView.loadUrl(new StringBuilder(scriptPrefix).append(
						formattedScript).toString());
				if (fallThrough) {
					webView.loadUrl(new StringBuilder(scriptPrefix).append(
							formattedScript).toString());
				}
			} else {
				// KitKat and above evaluate the script directly.
				webView.evaluateJavascript(formattedScript, null);
			}
		}

		if (delegate != null) {
			delegate.onPageFinished(view, url);
		}
	}

	private boolean isSameUrl(String url1, String url2) {
		if (url1 == null || url2 == null) {
			return false;
		}

		if (url1.equals(url2)) {
			return true;
		}

		if (url2.startsWith(url1) && (url2.charAt(url1.length()) == '#')) {
			return true;
		}

		return false;
	}

	/**
	 * Cancels any earlier timer first, so at most one timeout is pending per client; each restart
	 * creates a new Timer because a cancelled one cannot schedule again.
	 */
	private synchronized void restartTimer() {
		cancelTimer();

		int delay = delayMs;
		if (delay > 0) {
			timer = new Timer();
			timer.schedule(new PageLoadTask(this), delay);
		}
	}

	private synchronized void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public synchronized void onPageStarted(WebView view, String url,
			Bitmap favicon) {
		this.pageUrl = url;
		restartTimer();

		if (delegate != null) {
			delegate.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
			String host, String realm) {
		cancelTimer();

		if (delegate != null) {
			delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
	}

	@Override
	public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
		if (delegate != null) {
			delegate.onUnhandledKeyEvent(view, event);
		}
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		if (delegate != null) {
			delegate.onLoadResource(view, url);
		}
	}

	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		if (delegate != null) {
			return delegate.shouldOverrideKeyEvent(view, event);
		} else {
			return false;
		}
	}

	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		if (delegate != null) {
			delegate.onScaleChanged(view, oldScale, newScale);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (delegate != null) {
			return delegate.shouldOverrideUrlLoading(view, url);
		} else {
			return false;
		}
	}

	@Override
	public void onFormResubmission(WebView view, Message dontResend,
			Message resend) {
		if (delegate != null) {
			delegate.onFormResubmission(view, dontResend, resend);
		}
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url,
			boolean isReload) {
		if (delegate != null) {
			delegate.doUpdateVisitedHistory(view, url, isReload);
		}
	}

	@Override
	public void onTooManyRedirects(WebView view, Message cancelMsg,
			Message continueMsg) {
		if (delegate != null) {
			delegate.onTooManyRedirects(view, cancelMsg, continueMsg);
		}
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		cancelTimer();

		if (delegate != null) {
			delegate.onReceivedSslError(view, handler, error);
		}
	}

	/**
	 * ErrorNotifier reports timeouts through this method, so a timeout also stops the load in the
	 * stored web view and reaches the delegate as ERROR_TIMEOUT.
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		cancelTimer();

		// Stop loading on errors
		webView.stopLoading();

		if (delegate != null) {
			delegate.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	private WebViewClient getDelegate() {
		return delegate;
	}

	private void setDelegate(WebViewClient delegate) {
		this.delegate = delegate;
	}

	/**
	 * Static accessors give other classes in the package access to private state; cancelTimer,
	 * getDelay and setDelay lock on the client.
	 */
	static void cancelTimerOf(InjectingWebViewClient client) {
		client.cancelTimer();
	}

	static int getDelayOf(InjectingWebViewClient client) {
		return client.getDelay();
	}

	static void setDelayOf(InjectingWebViewClient client, int delayMs) {
		client.setDelay(delayMs);
	}

	static WebViewClient getDelegateOf(InjectingWebViewClient client) {
		return client.getDelegate();
	}

	static void setDelegateOf(InjectingWebViewClient client,
			WebViewClient delegate) {
		client.setDelegate(delegate);
	}

	static void setPendingOf(InjectingWebViewClient client,
			String pendingScript, int pendingWebViewScaleFactor) {
		client.setPending(pendingScript, pendingWebViewScaleFactor);
	}

	static void setPageUrlOf(InjectingWebViewClient client, String pageUrl) {
		client.setPageUrl(pageUrl);
	}

	static String getPageUrlOf(InjectingWebViewClient client) {
		return client.pageUrl;
	}

	static Handler getHandlerOf(InjectingWebViewClient client) {
		return client.handler;
	}

	static WebView getWebViewOf(InjectingWebViewClient client) {
		return client.webView;
	}

}

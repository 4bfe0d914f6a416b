/*
 * Reports a page-load timeout: when run, it calls onReceivedError with WebViewClient.ERROR_TIMEOUT
 * on the client that PageLoadTask.getClientOf returns for the stored task, passing that client's
 * own web view rather than any caller-supplied one. Any exception from that call is caught and
 * logged as a warning instead of being thrown.
 */
package ch.datatrans.payment.android;

import android.util.Log;
import android.webkit.WebViewClient;

class ErrorNotifier implements Runnable {
	private static final String[] strings = new String[] { reveal(""),
			reveal(""), reveal("") };
	final PageLoadTask task;

	ErrorNotifier(PageLoadTask task) {
		this.task = task;
	}

	// Each character is XORed with a mask that repeats every five positions.
	private static String reveal(String encoded) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 5) {
			case 0:
				mask = 6;
				break;
			case 1:
				mask = 15;
				break;
			case 2:
				mask = 72;
				break;
			case 3:
				mask = 67;
				break;
			default:
				mask = 45;
				break;
			}
			chars[index] = (char) (chars[index] ^ mask);
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	@Override
	public void run() {
		try {
			PageLoadTask
					.getClientOf(task)
					.onReceivedError(
							InjectingWebViewClient.getWebViewOf(PageLoadTask
									.getClientOf(task)),
							WebViewClient.ERROR_TIMEOUT, strings[1], "");

		} catch (Exception e1) {
			// The exception is passed as the third argument, so the log keeps its stack trace.
			Log.w(strings[2], strings[0], e1);
		}
	}
}

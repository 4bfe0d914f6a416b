/*
 * Works in two steps: onCreate launches the scanner, and its answer comes back to
 * onActivityResult, which sends the code off the main thread and then finishes on the main thread
 * with the outcome. Nothing is kept between the steps besides the intent's extras.
 */
package ch.clientcard.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Scans a product code with the camera (zxing's capture screen) and adds it to the shop cart of "HOST_TAG" over https with the shop page's cookies ("COOKIES_TAG").
 * Returns RESULT_OK once the shop took the code.
 */
public class ScannerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation, so a re-created activity does not start a second scan while the
        // first is open.
        if (savedInstanceState == null) {
            new IntentIntegrator(this).setDesiredBarcodeFormats(IntentIntegrator.PRODUCT_CODE_TYPES).setBeepEnabled(false).initiateScan();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null when the request code is not zxing's; a scan the user backed out of gives null
        // contents; both end here as cancelled.
        IntentResult scan = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scan == null || scan.getContents() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final String code = scan.getContents();
        final String host = getIntent().getStringExtra("HOST_TAG");
        final String cookies = getIntent().getStringExtra("COOKIES_TAG");
        // The request blocks, so it runs on a new thread; the toast, setResult and finish are
        // posted back to the main looper.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean added = sendCode(host, cookies, code);
            handler.post(() -> {
                if (!added) {
                    Toast.makeText(this, R.string.scan_failed, Toast.LENGTH_LONG).show();
                }
                setResult(added ? RESULT_OK : RESULT_CANCELED);
                finish();
            });
        }).start();
    }

    private static boolean sendCode(String host, String cookies, String code) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://" + host + "/index.php?controller=cart&action=add").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (cookies != null) {
                connection.setRequestProperty("Cookie", cookies);
            }
            try (OutputStream out = connection.getOutputStream()) {
                // Form body with one field, e.g. a scanned 7612345678901 becomes
                // code=7612345678901; URLEncoder escapes any other characters.
                out.write(("code=" + URLEncoder.encode(code, "UTF-8")).getBytes("UTF-8"));
            }
            // Only status 200 counts as added; any other status, and any IOException below,
            // reports false.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            return false;
        }
    }
}

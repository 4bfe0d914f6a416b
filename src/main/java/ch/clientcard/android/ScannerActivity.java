package ch.clientcard.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Scans a product code with the camera (a zxing capture screen, asked for by its SCAN action) and
 * adds it to the shop cart of "HOST_TAG" over https with the shop page's cookies ("COOKIES_TAG").
 * Returns RESULT_OK once the shop took the code.
 */
public class ScannerActivity extends Activity {

    public static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
    private static final int SCAN_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(SCAN_ACTION).putExtra("SCAN_MODE", "PRODUCT_MODE"), SCAN_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != SCAN_REQUEST || resultCode != RESULT_OK || data == null || data.getStringExtra("SCAN_RESULT") == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final String code = data.getStringExtra("SCAN_RESULT");
        final String host = getIntent().getStringExtra("HOST_TAG");
        final String cookies = getIntent().getStringExtra("COOKIES_TAG");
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
                out.write(("code=" + URLEncoder.encode(code, "UTF-8")).getBytes("UTF-8"));
            }
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            return false;
        }
    }
}

package app.quavalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InterruptedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.X509TrustManager;

/**
 * The helpers' rules that do not rest on their hidden strings.
 */
public class QuavalixTest {

    @Test
    public void pinningTrustsNoChainItsDelegateRejects() {
        X509TrustManager rejecting = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) { }
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                throw new CertificateException("untrusted issuer");
            }
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        };
        try {
            new PinningTrustManager(rejecting, new ArrayList<>()).checkServerTrusted(new X509Certificate[0], "RSA");
            throw new AssertionError("a chain the delegate rejects was trusted");
        } catch (CertificateException e) {
            assertEquals("untrusted issuer", e.getMessage());
        }
    }

    @Test
    public void interruptedThreadStopsReadingAndSending() throws Exception {
        assertEquals("text", HttpHelper.readString(new ByteArrayInputStream("text".getBytes(StandardCharsets.UTF_8)), "UTF-8"));
        Thread.currentThread().interrupt();
        try {
            HttpHelper.readString(new ByteArrayInputStream("text".getBytes(StandardCharsets.UTF_8)), "UTF-8");
            throw new AssertionError("read on an interrupted thread");
        } catch (InterruptedIOException expected) {
            assertTrue(Thread.currentThread().isInterrupted());
        }
        try {
            HttpHelper.send(new URL("http://127.0.0.1:9/"), "text/xml", new byte[0]);
            throw new AssertionError("sent on an interrupted thread");
        } catch (InterruptedIOException expected) {
            assertTrue(Thread.interrupted());
        }
    }
}

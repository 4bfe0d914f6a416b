/*
 * Tests certificate pinning, the HTTP helpers and a ratio formatter under Robolectric. The first
 * test loads a stub PKCS12 store and checks that its certificate passes a default trust manager.
 * It then prints what RatioFormatter and CertPinner return and expects a PinningTrustManager with
 * an empty pin list to throw NullPointerException on that trusted chain. The other tests expect a
 * chain the delegate rejects to fail with the delegate's own exception, and expect reading and
 * sending to throw InterruptedIOException on an interrupted thread.
 */
package app.quavalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Where the helpers end on their hidden strings, empty here, on the Android host (printed for the
 * README's table); then the rules that do not rest on them.
 */
@RunWith(RobolectricTestRunner.class)
public class QuavalixTest {

    @Test
    public void helpersEndWhereTheirHiddenStringsStopThem() throws Exception {
        String ratio = RatioFormatter.formatRatio(2, 3, "ratio");
        System.out.println("RatioFormatter.formatRatio: returned \"" + ratio + "\"");
        assertEquals("", ratio);

        KeyStore store = KeyStore.getInstance("PKCS12");
        // The store path is relative, so the test has to run from the module's root directory.
        try (InputStream in = new FileInputStream("stubs/shop-trust.p12")) {
            store.load(in, "stubshop".toCharArray());
        }
        X509Certificate[] chain = {(X509Certificate) store.getCertificate(store.aliases().nextElement())};
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        X509TrustManager trusting = (X509TrustManager) trust.getTrustManagers()[0];
        // Throws unless a manager built on the same store trusts the stub certificate, so the
        // chain used below is one the delegate accepts.
        trusting.checkServerTrusted(chain, "RSA");
        System.out.println("CertPinner.certificateHash: returned " + CertPinner.certificateHash(chain[0]));
        try {
            new PinningTrustManager(trusting, new ArrayList<>()).checkServerTrusted(chain, "RSA");
            // Reached only if the pinning check returns normally. The catch accepts only
            // NullPointerException, so any other exception fails the test.
            throw new AssertionError("a chain was pinned without a digest");
        } catch (NullPointerException e) {
            System.out.println("PinningTrustManager.checkServerTrusted, a chain its delegate trusts: " + e);
        }
    }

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
            // Matching the message shows that the delegate's own exception came through, not a new
            // one raised by the pinning code.
            assertEquals("untrusted issuer", e.getMessage());
        }
    }

    @Test
    public void interruptedThreadStopsReadingAndSending() throws Exception {
        assertEquals("text", HttpHelper.readString(new ByteArrayInputStream("text".getBytes(StandardCharsets.UTF_8)), "UTF-8"));
        // Sets this thread's interrupt flag. readString is expected to throw
        // InterruptedIOException and leave the flag set.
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
            // Thread.interrupted() both checks the flag and clears it, so the interrupt does not
            // carry over into later tests on this thread.
            assertTrue(Thread.interrupted());
        }
    }
}

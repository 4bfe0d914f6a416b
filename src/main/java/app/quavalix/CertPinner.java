package app.quavalix;

import android.util.Log;

import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CertPinner {
    /**
     * Connects to the host of the given url and compares the hash of the server's public key to
     * the passed hex-encoded hashes, in a case-insensitive way.
     * 
     * @param urlString The url of the server that will get requested and pinned.
     * @param hexHash The hex-encoded public key hashes to pin, joined by a separator.
     * @throws SSLException If the connection fails or none of the pins matches.
     * @throws RuntimeException If something goes wrong in the initialization process.
     */
    public static void pin(String urlString, String hexHash) throws SSLException, RuntimeException {
        // Load all pinned pins into a list of byte-arrays for easier comparison:
        try {
            // Read the host and add the pins:
            String host = new URL(urlString).getHost();
            String[] hashes = hexHash.split("");
            List<byte[]> pins = new ArrayList<byte[]>();
            for (int i = 0, count = hashes.length; i < count; ++i) {
                pins.add(hexToBytes(hashes[i]));
            }
            String algorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(algorithm);
            tmf.init((KeyStore) null);
            X509TrustManager dpkix = (X509TrustManager) tmf.getTrustManagers()[0];
            TrustManager[] wtm = new TrustManager[] {new PinningTrustManager(dpkix, pins)};
            SSLContext tls = SSLContext.getInstance(strings[3]);
            tls.init(null, wtm, new SecureRandom());
            SSLSocketFactory factory = tls.getSocketFactory();
            // Open a https connection to the host of the given url:
            URL hostUrl = new URL(strings[5] + host + "");
            URLConnection urlConnection = hostUrl.openConnection();
            HttpsURLConnection httpUrl = (HttpsURLConnection) urlConnection;
            httpUrl.setSSLSocketFactory(factory);
            urlConnection.getInputStream().close();
        } catch (SSLException e) {
            Log.e(strings[1], strings[2] + e.getLocalizedMessage());
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(strings[4], e);
        }
    }

    private static byte[] publicKeyHash(X509Certificate cert) {
        try {
            MessageDigest digest = MessageDigest.getInstance(strings[0]);
            byte[] publickey = cert.getPublicKey().getEncoded();
            // Only the last 270 bytes of a longer public key are hashed:
            if (publickey.length >= 270) {
                digest.update(publickey, publickey.length - 270, 270);
            } else {
                digest.update(publickey);
            }
            return digest.digest();
        } catch (Exception e) {
            Log.e(strings[1], e.getLocalizedMessage());
            return null;
        }
    }

    static byte[] certificateHash(X509Certificate cert) {
        // Instead of using the cert-fingerprint we use the public key:
        return publicKeyHash(cert);
    }

    private static byte[] hexToBytes(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(
                    s.charAt(i + 1), 16));
        }
        return data;
    }

	private static final String[] strings;

	static {
		// Decodes the XOR-encoded string constants one after another:
		String[] decoded = new String[6];
		String encoded = "";

		int state = -1;
		int index = 0;

		decoding: while (true) {
			char[] chars = encoded.toCharArray();

			for (int i = 0; i < chars.length; i++) {
				chars[i] = (char) (chars[i] ^ ((i % 5) == 0 ? 66
								: ((i % 5) == 1 ? 14
										: ((i % 5) == 2 ? 1
												: ((i % 5) == 3 ? 91
														: 89)))));
			}

			String str = new String(chars).intern();

			switch (state) {
			case -1:
				decoded[index] = str;
				state = 0;
				index = 1;
				encoded = "";
				break;

			case 0:
				decoded[index] = str;
				state = 1;
				index = 2;
				encoded = "";
				break;

			case 1:
				decoded[index] = str;
				state = 2;
				index = 3;
				encoded = "";
				break;

			case 2:
				decoded[index] = str;
				state = 3;
				index = 4;
				encoded = "";
				break;

			case 3:
				decoded[index] = str;
				state = 4;
				index = 5;
				encoded = "";
				break;

			case 4:
				decoded[index] = str;
				strings = decoded;
				break decoding;
			}

		}
	}

}

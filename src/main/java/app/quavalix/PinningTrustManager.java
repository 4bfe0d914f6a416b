package app.quavalix;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.X509TrustManager;

class PinningTrustManager implements X509TrustManager {

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
		// Don't care about the client being trusted - We are the client!
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {

		// Using delegation to build the chain up and to use the underlying
		// trustmanager aswell:
		delegate.checkServerTrusted(chain, authType);

		boolean matchFound = false;

		// And now we try to find a certificate that has one of the hashes known:
		for (int i = 0, length = chain.length; i < length; i++) {
			X509Certificate cert = chain[i];
			byte[] certHashCode = CertPinner.certificateHash(cert);
			StringBuilder b = new StringBuilder();
			for (byte bi : certHashCode) {
				b.append(String.format(PinningTrustManager.strings[0], bi));
			}
			// Check if the codes match:
			for (Iterator<byte[]> iterator = pins.iterator(); iterator.hasNext();) {
				byte[] byteArray = iterator.next();
				if (Arrays.equals(byteArray, certHashCode)) {
					matchFound = true;
					break;
				}
			}
			// If one certificate in the chain has a right pin, we ignore the rest:
			if (matchFound) {
				break;
			}
		}

		if (!matchFound) {
			throw new CertificateException(strings[1]);
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}

	/** Delegate-TrustManager that will check if the build-in-store also trusts the server: */
	private final X509TrustManager delegate;

	/** The List of public-key hashes, the server can be pinned to. */
	private final List<byte[]> pins;

	/**
	 * Gets a new TrustManager, that will check for the legitimate publickey-hashes.
	 * 
	 * @param delegate The TrustManager that will be used to build the chain to a CA.
	 * @param pins These keys will get compared to the one provided by the server.
	 */
	PinningTrustManager(X509TrustManager delegate, List<byte[]> pins) {
		this.delegate = delegate;
		this.pins = pins;
	}

	private static final String[] strings;

	static {
		// Decodes the XOR-encoded string constants one after another:
		String[] decoded = new String[2];
		String encoded = "";

		int state = -1;
		int index = 0;

		decoding: while (true) {
			char[] chars = encoded.toCharArray();

			for (int i = 0; i < chars.length; i++) {
				chars[i] = (char) (chars[i] ^ ((i % 5) == 0 ? 29
								: ((i % 5) == 1 ? 55
										: ((i % 5) == 2 ? 111
												: ((i % 5) == 3 ? 74
														: 111)))));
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
				strings = decoded;
				break decoding;
			}

		}
	}
}

/*
 * Holds a key name and a key value, each produced when the class loads by passing an encoded
 * string through reveal, plus a default delay of 200 milliseconds.
 */
package ch.datatrans.payment.android;

class Constants {

	static final String keyName = reveal("");

	static final String keyValue = reveal("");

	static final int DEFAULT_DELAY_MS = 200;

	// Each character is XORed with a mask that repeats every five positions.
	private static String reveal(String encoded) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 5) {
			case 0:
				mask = 42;
				break;
			case 1:
				mask = 35;
				break;
			case 2:
				mask = 60;
				break;
			case 3:
				mask = 115;
				break;
			default:
				mask = 47;
				break;
			}
			chars[index] = (char) (chars[index] ^ mask);
			index++;
		} while (index < chars.length);
		// intern returns the pooled copy of the result, so equal revealed strings share one
		// instance.
		return new String(chars).intern();
	}
}

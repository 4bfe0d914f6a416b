package app.quavalix;

/**
 * Formats a ratio between two real values together with its bounds.
 */
public final class RatioFormatter {
    /**
     * Formats the ratio {@code value1 / value0} together with {@code value0}, the smaller of the
     * ratio and 0.5 and the larger of the ratio and 1.5. If {@code label} is not {@code null} it
     * is appended to that text. If {@code value0} is not positive, only the {@code label} is used.
     * 
     * @param value0 The divisor of the ratio.
     * @param value1 The dividend of the ratio.
     * @param label A text appended to the formatted values, may be {@code null}.
     * @return The text inserted twice into the format string.
     */
    public static String formatRatio(final float value0, final float value1, final String label) {
        String text = label;
        if (value0 > 0) {
            // The ratio of value1 to value0, compared against 0.5 and 1.5:
            final float ratio = value1 / value0;
            final float max = Math.max(ratio, 1.5F);
            final float min = Math.min(ratio, 0.5F);
            text = strings[0] + value0 + strings[2] + min + strings[4] + ratio + strings[1] + max;
            if (label != null) {
                text = (text + strings[3] + label);
            }
        }
        // Use the text as argument to the format:
        return String.format(format, text, text);
    }

    /** The format string, applied to the text twice. */
    private static final String format;

    /** No instantiation of this helper class. */
    private RatioFormatter() {
    }

	private static final String[] strings;

	static {
		// Decodes the XOR-encoded format string first, then the other string constants:
		String[] decoded = new String[5];
		String decodedFormat = null;
		String encoded = "";

		int state = 4;
		int index = 0;

		decoding: while (true) {
			char[] chars = encoded.toCharArray();

			for (int i = 0; i < chars.length; i++) {
				chars[i] = (char) (chars[i] ^ ((i % 5) == 0 ? 57
								: ((i % 5) == 1 ? 18
										: ((i % 5) == 2 ? 114
												: ((i % 5) == 3 ? 23
														: 49)))));
			}

			String str = new String(chars).intern();

			switch (state) {
			case 4:
				decodedFormat = str;
				state = -1;
				encoded = "";
				break;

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
				break decoding;
			}

		}
		format = decodedFormat;
		strings = decoded;
	}
}

package ch.datatrans.payment;

import java.util.List;
import java.util.Map;

/**
 * A payment page to open: its URL, the parameters to post there and their encoding.
 */
public class PaymentResponse {
    private final String url;
    private final Map<String, List<String>> params;
    private final String encoding;

    PaymentResponse(String url, Map<String, List<String>> params, String encoding) {
        this.url = url;
        this.params = params;
        this.encoding = encoding;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, List<String>> getParams() {
        return params;
    }

    public String getEncoding() {
        return encoding;
    }
}

package ch.datatrans.payment;

import java.util.Map;

/**
 * The fields of a server answer, by name.
 */
public class PaymentResult {
    private final Map<String, String> fields;

    PaymentResult(Map<String, String> fields) {
        this.fields = fields;
    }

    public String get(String name) {
        return fields.get(name);
    }
}

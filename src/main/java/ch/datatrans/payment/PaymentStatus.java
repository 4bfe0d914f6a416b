package ch.datatrans.payment;

import java.util.Map;

/**
 * The state of a payment, as the server reports it.
 */
public class PaymentStatus extends PaymentResult {
    PaymentStatus(Map<String, String> fields) {
        super(fields);
    }
}

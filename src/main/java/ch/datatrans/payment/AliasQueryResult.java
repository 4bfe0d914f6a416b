package ch.datatrans.payment;

import java.util.Map;

/**
 * What the server knows of an alias registration.
 */
public class AliasQueryResult extends PaymentResult {
    AliasQueryResult(Map<String, String> fields) {
        super(fields);
    }
}

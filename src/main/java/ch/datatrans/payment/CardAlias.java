package ch.datatrans.payment;

import java.util.Map;

/**
 * A registered card's alias, as the server reports it.
 */
public class CardAlias extends PaymentResult {
    CardAlias(Map<String, String> fields) {
        super(fields);
    }
}

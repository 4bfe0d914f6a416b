/*
 * Holds one payment's fixed amount, currency and reference, together with a settable
 * additional-info string and a map of extra parameters.
 */
package ch.datatrans.payment;

import java.util.HashMap;
import java.util.Map;

/**
 * A payment: amount in the currency's smallest unit, currency, the merchant's reference, optional
 * additional info and extra request parameters.
 */
public class Payment {
    private final int amount;
    private final String currency;
    private final String reference;
    /**
     * getParameters returns this map itself, so callers add request parameters by changing it
     * directly.
     */
    private final Map<String, String> parameters = new HashMap<>();
    private String additionalInfo;

    /**
     * Nothing is checked here: a zero, negative or null value is kept exactly as given.
     */
    public Payment(int amount, String currency, String reference) {
        this.amount = amount;
        this.currency = currency;
        this.reference = reference;
    }

    public int getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getReference() {
        return reference;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }
}

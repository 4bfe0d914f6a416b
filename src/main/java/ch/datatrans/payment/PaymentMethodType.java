package ch.datatrans.payment;

/**
 * The payment methods, each with the identifier the server knows it by.
 */
public enum PaymentMethodType {
    SWISSBILLING;

    public String getIdentifier() {
        return name();
    }
}

package ch.datatrans.payment;

/**
 * A way to pay, of one type.
 */
public class PaymentMethod {
    static boolean testAliasMode = false;

    private final PaymentMethodType type;

    public PaymentMethod(PaymentMethodType type) {
        this.type = type;
    }

    public PaymentMethodType getType() {
        return type;
    }
}

package ch.datatrans.payment;

/**
 * A registered payment method, known to the server by its alias.
 */
public class AliasPaymentMethod extends PaymentMethod {
    private final String alias;

    public AliasPaymentMethod(PaymentMethodType type, String alias) {
        super(type);
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }
}

/*
 * A registered card of a given payment type: the alias kept by AliasPaymentMethod plus the card's
 * expiry month and year, all fixed at construction and read back through getters.
 */
package ch.datatrans.payment;

/**
 * A registered credit card: its alias and expiry date.
 */
public class AliasPaymentMethodCreditCard extends AliasPaymentMethod {
    private final int expiryDateMonth;
    private final int expiryDateYear;

    public AliasPaymentMethodCreditCard(PaymentMethodType type, String alias, int expiryDateMonth, int expiryDateYear) {
        super(type, alias);
        this.expiryDateMonth = expiryDateMonth;
        this.expiryDateYear = expiryDateYear;
    }

    public int getExpiryDateMonth() {
        return expiryDateMonth;
    }

    public int getExpiryDateYear() {
        return expiryDateYear;
    }
}

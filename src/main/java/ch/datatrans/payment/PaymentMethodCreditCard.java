/*
 * A card entered for registration: its payment type, full number and expiry month and year, all
 * fixed at construction. PaymentMessageCodec reads these to build a card registration request and
 * sends the expiry as a two-digit month and year.
 */
package ch.datatrans.payment;

/**
 * A credit card to register: its number and expiry date.
 */
public class PaymentMethodCreditCard extends PaymentMethod {
    private final String number;
    private final int expiryDateMonth;
    private final int expiryDateYear;

    public PaymentMethodCreditCard(PaymentMethodType type, String number, int expiryDateMonth, int expiryDateYear) {
        super(type);
        this.number = number;
        this.expiryDateMonth = expiryDateMonth;
        this.expiryDateYear = expiryDateYear;
    }

    public String getNumber() {
        return number;
    }

    public int getExpiryDateMonth() {
        return expiryDateMonth;
    }

    public int getExpiryDateYear() {
        return expiryDateYear;
    }
}

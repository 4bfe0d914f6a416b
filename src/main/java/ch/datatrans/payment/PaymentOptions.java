/*
 * A mutable set of payment settings: four flags, three easypay texts and an optional
 * ParamCustomizer. A fresh instance has every flag false and every text and the customizer null.
 * PaymentThread passes exactly such a fresh instance when it queries a payment's status.
 */
package ch.datatrans.payment;

/**
 * How a payment is made; the defaults are those of a plain one-off payment.
 */
public class PaymentOptions {
    /**
     * The flags are independent fields, and no setter checks them against one another, so any
     * combination can be set.
     */
    private boolean autoSettlement;
    private boolean aliasOnly;
    private boolean recurringPayment;
    private boolean displayShippingDetails;
    /**
     * The easypay texts start as null, not empty, so code reading them has to allow for null.
     */
    private String easypayTitle;
    private String easypayDescription;
    private String easypayPaymentInfo;
    /**
     * Null until setParamCustomizer is called, so code using it has to allow for there being no
     * customizer.
     */
    private ParamCustomizer paramCustomizer;

    public boolean isAutoSettlement() {
        return autoSettlement;
    }

    public void setAutoSettlement(boolean autoSettlement) {
        this.autoSettlement = autoSettlement;
    }

    public boolean isAliasOnly() {
        return aliasOnly;
    }

    public void setAliasOnly(boolean aliasOnly) {
        this.aliasOnly = aliasOnly;
    }

    public boolean isRecurringPayment() {
        return recurringPayment;
    }

    public void setRecurringPayment(boolean recurringPayment) {
        this.recurringPayment = recurringPayment;
    }

    public boolean isDisplayShippingDetails() {
        return displayShippingDetails;
    }

    public void setDisplayShippingDetails(boolean displayShippingDetails) {
        this.displayShippingDetails = displayShippingDetails;
    }

    public String getEasypayTitle() {
        return easypayTitle;
    }

    public void setEasypayTitle(String easypayTitle) {
        this.easypayTitle = easypayTitle;
    }

    public String getEasypayDescription() {
        return easypayDescription;
    }

    public void setEasypayDescription(String easypayDescription) {
        this.easypayDescription = easypayDescription;
    }

    public String getEasypayPaymentInfo() {
        return easypayPaymentInfo;
    }

    public void setEasypayPaymentInfo(String easypayPaymentInfo) {
        this.easypayPaymentInfo = easypayPaymentInfo;
    }

    public ParamCustomizer getParamCustomizer() {
        return paramCustomizer;
    }

    public void setParamCustomizer(ParamCustomizer paramCustomizer) {
        this.paramCustomizer = paramCustomizer;
    }
}

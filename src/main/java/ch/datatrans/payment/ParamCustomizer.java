package ch.datatrans.payment;

import java.util.Map;

/**
 * Changes the parameters of a payment request before it is sent.
 */
public interface ParamCustomizer {
    void apply(Map<String, String> params);
}

/*
 * Builds the form-encoded bodies of payment requests and turns form-encoded answers into result
 * objects. Each build method copies the caller's extra parameters into an insertion-ordered map
 * and then puts its own fields. An extra parameter with the same name is overwritten but keeps its
 * earlier place in the body. Each parse method passes the answer through decode, which splits it
 * into fields and throws BusinessException when one of them is named error.
 */
package ch.datatrans.payment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes the form-encoded request bodies PaymentClient posts and reads the form-encoded answers;
 * an answer with an "error" field is the server's refusal.
 */
final class PaymentMessageCodec {

    /**
     * Pads to two digits with a leading zero: 3 becomes "03" and 12 stays "12".
     */
    static String formatMonth(int month) {
        return String.format("%02d", month);
    }

    /**
     * Keeps only the last two digits: 1234 % 100 = 34 gives "34", and 1205 gives "05".
     */
    static String formatYear(int year) {
        return String.format("%02d", year % 100);
    }

    static String buildAliasPaymentRequest(Map<String, String> extraParams, String sessionId, PaymentOptions options, Payment payment, AliasPaymentMethod method, String refno) {
        Map<String, String> fields = new LinkedHashMap<>(extraParams);
        fields.put("sessionId", sessionId);
        fields.put("alias", method.getAlias());
        fields.put("amount", Integer.toString(payment.getAmount()));
        fields.put("currency", payment.getCurrency());
        fields.put("refno", refno);
        return encode(fields);
    }

    static String buildStatusRequest(Map<String, String> extraParams, Payment payment, PaymentOptions options) {
        Map<String, String> fields = new LinkedHashMap<>(extraParams);
        fields.put("refno", payment.getReference());
        return encode(fields);
    }

    static String buildRegistrationRequest(Map<String, String> extraParams, String merchantId, String refno) {
        Map<String, String> fields = new LinkedHashMap<>(extraParams);
        fields.put("merchantId", merchantId);
        fields.put("refno", refno);
        return encode(fields);
    }

    static String buildCardRegistrationRequest(Map<String, String> extraParams, String merchantId, PaymentMethodCreditCard card) {
        Map<String, String> fields = new LinkedHashMap<>(extraParams);
        fields.put("merchantId", merchantId);
        fields.put("cardNumber", card.getNumber());
        // The expiry goes through formatMonth and formatYear, so month 7 and year 1234 are sent as
        // "07" and "34".
        fields.put("expiryMonth", formatMonth(card.getExpiryDateMonth()));
        fields.put("expiryYear", formatYear(card.getExpiryDateYear()));
        return encode(fields);
    }

    static String buildAliasRegistrationRequest(Map<String, String> extraParams, String merchantId, PaymentOptions options, String sessionId, String refno) {
        Map<String, String> fields = new LinkedHashMap<>(extraParams);
        fields.put("merchantId", merchantId);
        fields.put("sessionId", sessionId);
        fields.put("refno", refno);
        return encode(fields);
    }

    static String buildAliasQueryRequest(Map<String, String> extraParams, String merchantId, String requestId, String sessionId) {
        Map<String, String> fields = new LinkedHashMap<>(extraParams);
        fields.put("merchantId", merchantId);
        fields.put("requestId", requestId);
        fields.put("sessionId", sessionId);
        return encode(fields);
    }

    static PaymentResult parsePaymentResult(String text) throws BusinessException {
        return new PaymentResult(decode(text));
    }

    static PaymentStatus parsePaymentStatus(String text) throws BusinessException {
        return new PaymentStatus(decode(text));
    }

    static CardAlias parseCardAlias(String text) throws BusinessException {
        return new CardAlias(decode(text));
    }

    static AliasQueryResult parseAliasQueryResult(String text) throws BusinessException {
        return new AliasQueryResult(decode(text));
    }

    /**
     * Joins the fields as key=value pairs separated by '&', URL-encoding both sides as UTF-8.
     * String.valueOf turns a null value into the text "null" instead of failing. For example,
     * {a=1, b=x y} gives a=1&b=x+y.
     */
    private static String encode(Map<String, String> fields) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not reached in practice.
            throw new IllegalStateException(e);
        }
        return body.toString();
    }

    private static Map<String, String> decode(String text) throws BusinessException {
        Map<String, String> fields = new LinkedHashMap<>();
        try {
            // Each pair splits at its first '=', so a value may contain further '='. A pair with
            // no '=', or with '=' first, is skipped, and a repeated name keeps its last value. For
            // example, "a=1&=2&b" gives only a=1.
            for (String pair : text.trim().split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        // An answer carrying an error field fails as a whole, with that field's decoded text as
        // the message, even when other fields came with it.
        if (fields.containsKey("error")) {
            throw new BusinessException(fields.get("error"));
        }
        return fields;
    }
}

/*
 * Builds request data for a payment service and sends it. initPayment and authorizeAliasCard turn
 * a Payment, the instance settings and extraParams into a key-to-list parameter map, through
 * toMultiValueMap and addParam, and return it in a PaymentResponse with a target URL and the
 * encoding name strings[0]. They make no network call. The other request methods encode a body
 * with PaymentMessageCodec, send it with HttpHelper to the base URL plus a path from the strings
 * table, parse the reply, and turn failures into TechnicalException or NetworkException. The
 * static initializer fills the strings table and the six constants before any instance method can
 * run. The base URL and the testMode flag are written by setBaseUrl and read through the
 * synchronized getBaseUrl.
 */
package ch.datatrans.payment;

import app.quavalix.CertPinner;
import app.quavalix.HttpHelper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

/**
 * The constructor stores the caller's extraParams map as given, without copying it. Entries that
 * initSsl adds, or that the caller adds later, therefore appear in every request built afterwards,
 * and extraParamsOf hands out that same map.
 */
final class PaymentClient {
    static final String apiVersion;
    static final String clientName;
    static final String countryCode;
    static final String defaultEncoding;
    static final String keyAlias;
    /**
     * setBaseUrl compares a base URL to this value with exact string equality to decide between
     * production and test.
     */
    static final String productionMode;
    /**
     * Holds 54 entries, indexes 0 to 53, all filled by the static initializer. Index 0 serves as
     * the charset name for getBytes and for PaymentResponse, and index 15 is the second argument
     * to every HttpHelper.send call.
     */
    private static final String[] strings;
    private String baseUrl;
    private Map<String, String> extraParams;
    private String merchantId;
    /**
     * When true, both form builders add the strings[5] key as their last step, after extraParams,
     * so extraParams can't remove that entry.
     */
    private boolean secureMode;
    /**
     * Derived only in setBaseUrl. Both form builders use it to choose the value of the strings[6]
     * key.
     */
    private boolean testMode;

    /**
     * Builds the form data for paying with a stored card alias and returns it without sending it.
     * The map starts as a copy of the payment's own parameters, so the fixed keys below replace
     * any payment parameter that has the same key. The payment's map itself is left unchanged.
     */
    synchronized PaymentResponse authorizeAliasCard(Payment payment, AliasPaymentMethodCreditCard alias, String refno) throws TechnicalException {
        String baseUrl = getBaseUrl() + strings[7];
        Map<String, String> params = new HashMap<>(payment.getParameters());
        params.put(strings[1], refno);
        params.put(strings[10], this.merchantId);
        // The amount goes out as the decimal text of the int. For example, 1250 becomes "1250",
        // and no decimal point is inserted.
        params.put(strings[11], Integer.toString(payment.getAmount()));
        params.put(strings[12], payment.getCurrency());
        // PaymentMessageCodec formats the month and the year, so their width and padding follow
        // its rules.
        params.put(strings[3], PaymentMessageCodec.formatMonth(alias.getExpiryDateMonth()));
        params.put(strings[13], PaymentMessageCodec.formatYear(alias.getExpiryDateYear()));
        params.put(strings[4], apiVersion);
        params.put(strings[9], clientName);
        // strings[2] is the value when the base URL isn't the production value; otherwise
        // strings[8] is used.
        params.put(strings[6], this.testMode ? strings[2] : strings[8]);
        // extraParams is merged after the fixed keys, so an entry with the same key replaces the
        // value set above. Only the secure flag is written later.
        params.putAll(this.extraParams);
        if (this.secureMode) {
            params.put(strings[5], strings[2]);
        }
        // The keys reach toMultiValueMap in HashMap iteration order. The LinkedHashMap there keeps
        // that order, not the order of the put calls.
        return new PaymentResponse(baseUrl, toMultiValueMap(params), strings[0]);
    }

    /**
     * Calling setBaseUrl here sets testMode together with the URL. A null baseUrl would fail in
     * that call.
     */
    PaymentClient(Map<String, String> extraParams, String merchantId, String baseUrl, boolean secureMode) {
        this.extraParams = extraParams;
        this.merchantId = merchantId;
        setBaseUrl(baseUrl);
        this.secureMode = secureMode;
    }

    /**
     * Builds the form data that starts a payment, with the return URL and the allowed methods, and
     * returns it unsent. A single PaymentMethod is chosen only when the collection has exactly one
     * element. With Config.altMode set, each such call flips the global
     * PaymentMethod.testAliasMode and drops the chosen method, so two calls in a row restore the
     * flag.
     */
    synchronized PaymentResponse initPayment(Payment payment, PaymentOptions options, Collection<PaymentMethod> paymentMethods, String returnUrl) {
        PaymentMethod method;
        String baseUrl = getBaseUrl() + strings[31];
        if (paymentMethods != null && paymentMethods.size() == 1) {
            method = paymentMethods.iterator().next();
            if (Config.altMode) {
                PaymentMethod.testAliasMode = !PaymentMethod.testAliasMode;
                method = null;
            }
        } else {
            method = null;
        }
        Map<String, String> params = new HashMap<>(payment.getParameters());
        params.put(strings[10], this.merchantId);
        params.put(strings[11], Integer.toString(payment.getAmount()));
        params.put(strings[12], payment.getCurrency());
        params.put(strings[38], payment.getReference());
        params.put(strings[50], returnUrl);
        params.put(strings[33], apiVersion);
        params.put(strings[45], countryCode);
        params.put(strings[9], clientName);
        // Without altMode, auto settlement sends strings[34] and manual settlement sends
        // strings[41]. With altMode, strings[41] replaces strings[34], so both cases end with
        // strings[41].
        if (options.isAutoSettlement()) {
            params.put(strings[39], strings[34]);
            if (Config.altMode) {
                params.put(strings[39], strings[41]);
            }
        } else {
            params.put(strings[39], strings[41]);
        }
        params.put(strings[6], this.testMode ? strings[2] : strings[8]);
        params.putAll(this.extraParams);
        // The key is omitted, not sent empty, when the payment has no additional info.
        if (payment.getAdditionalInfo() != null) {
            params.put(strings[30], payment.getAdditionalInfo());
        }
        if (this.secureMode) {
            params.put(strings[5], strings[2]);
        }
        // The alias-only flag and the three easypay values are each added only when set. A null
        // option leaves its key absent.
        if (options.isAliasOnly()) {
            params.put(strings[49], strings[2]);
        }
        if (options.getEasypayTitle() != null) {
            params.put(strings[51], options.getEasypayTitle());
        }
        if (options.getEasypayDescription() != null) {
            params.put(strings[32], options.getEasypayDescription());
        }
        if (options.getEasypayPaymentInfo() != null) {
            params.put(strings[48], options.getEasypayPaymentInfo());
        }
        // The customizer runs after the standard keys and extraParams, so it can change or remove
        // them. It can't affect the alias, recurring and strings[43] keys written afterwards.
        // Without a customizer, a single SWISSBILLING method throws IllegalStateException before
        // anything is returned.
        ParamCustomizer customizer = options.getParamCustomizer();
        if (customizer != null) {
            customizer.apply(params);
        } else if (method != null && method.getType() == PaymentMethodType.SWISSBILLING) {
            throw new IllegalStateException(strings[46]);
        }
        // The alias is added only when the single chosen method is an AliasPaymentMethod. When
        // more than one method is passed, method is null and no alias key appears.
        if (method instanceof AliasPaymentMethod) {
            params.put(strings[35], ((AliasPaymentMethod) method).getAlias());
        }
        // alias payments skip the recurring parameters unless the alternate mode is set
        if ((!(method instanceof AliasPaymentMethod) || Config.altMode) && options.isRecurringPayment()) {
            params.put(strings[47], strings[2]);
            params.put(strings[44], strings[40]);
            // A freshly built PaymentOptions serves as the default. The shipping-details key is
            // sent only when the caller's setting differs from that default, so the default value
            // is never sent explicitly.
            PaymentOptions defaultOptions = new PaymentOptions();
            if (options.isDisplayShippingDetails() != defaultOptions.isDisplayShippingDetails()) {
                params.put(strings[37], options.isDisplayShippingDetails() ? strings[2] : strings[8]);
            }
        }
        // This key is set unconditionally and after the customizer, so the customizer can't change
        // its value.
        params.put(strings[43], strings[36]);
        Map<String, List<String>> multiValueParams = toMultiValueMap(params);
        // For a non-empty collection, each method's type identifier is appended under the same
        // strings[42] key, in the collection's iteration order. For example, two methods produce
        // one key with a two-element list.
        if (paymentMethods != null) {
            Iterator<PaymentMethod> it = paymentMethods.iterator();
            if (Config.altMode || it.hasNext()) {
                do {
                    PaymentMethod paymentMethod = it.next();
                    addParam(multiValueParams, strings[42], paymentMethod.getType().getIdentifier());
                } while (it.hasNext());
            }
        }
        return new PaymentResponse(baseUrl, multiValueParams, strings[0]);
    }

    /**
     * Wraps each single value in a one-element list, using addParam so the list shape matches the
     * repeated keys added later. The result follows the source map's iteration order.
     */
    private Map<String, List<String>> toMultiValueMap(Map<String, String> params) {
        Map<String, List<String>> multiValueParams = new LinkedHashMap<>();
        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            addParam(multiValueParams, entry.getKey(), entry.getValue());
        }
        return multiValueParams;
    }

    /**
     * testMode is true unless the URL equals the production constant exactly. A URL that differs
     * from it by so much as one character counts as test.
     */
    synchronized void setBaseUrl(String baseUrl) {
        this.testMode = !productionMode.equals(baseUrl);
        this.baseUrl = baseUrl.endsWith("") ? baseUrl : baseUrl + "";
    }

    /**
     * Returns the numeric code found in text, or null. The first pattern, compiled with flags 10
     * (CASE_INSENSITIVE 2 plus DOTALL 8, so a match may span lines), captures a block in group 1.
     * The second pattern, strings[23], looks inside that block and captures the code in its own
     * group 1. For example, a captured "42" gives 42, while no match or a non-numeric capture
     * gives null.
     */
    static Integer extractCode(String text) {
        Matcher matcher = Pattern.compile(strings[28], 10).matcher(text);
        String reasonStr = null;
        if (matcher.find()) {
            String matchedBlock = matcher.group(1);
            Matcher matcher2 = Pattern.compile(strings[23], 10).matcher(matchedBlock);
            if (matcher2.find()) {
                reasonStr = matcher2.group(1);
            }
        }
        Integer reasonCode = null;
        if (reasonStr != null) {
            try {
                // A capture that isn't a valid int, such as "4a" or a number beyond int range,
                // throws NumberFormatException here. It's swallowed, so the caller gets null
                // instead of an exception.
                reasonCode = Integer.valueOf(reasonStr);
            } catch (NumberFormatException e) {
                // not a number: no code
            }
        }
        return reasonCode;
    }

    /**
     * Starts a new PaymentThread on each call and returns at once. The caller gets no handle to
     * the thread or to its result from this method.
     */
    void payAsync(Payment payment, String refno) {
        new PaymentThread(this, payment, refno).start();
    }

    /**
     * Creates the list the first time a key is seen and appends after that. A repeated value is
     * kept, so adding "A" twice under one key gives ["A", "A"].
     */
    private void addParam(Map<String, List<String>> paramMap, String key, String value) {
        List<String> paramValues = paramMap.get(key);
        if (paramValues == null) {
            paramValues = new ArrayList<>();
            paramMap.put(key, paramValues);
        }
        paramValues.add(value);
    }

    /**
     * Synchronized together with setBaseUrl, so a caller sees a URL and a testMode from the same
     * setBaseUrl call.
     */
    private synchronized String getBaseUrl() {
        return this.baseUrl;
    }

    /**
     * Uses the same two-step matching as extractCode, with strings[22] as the outer pattern and
     * strings[23] as the inner one. It returns the inner capture as text, and null when either
     * pattern finds nothing.
     */
    static String extractValue(String text) {
        Matcher matcher = Pattern.compile(strings[22], 10).matcher(text);
        if (matcher.find()) {
            String paramBlock = matcher.group(1);
            Matcher matcher2 = Pattern.compile(strings[23], 10).matcher(paramBlock);
            if (matcher2.find()) {
                return matcher2.group(1);
            }
            return null;
        }
        return null;
    }

    /**
     * Sends an alias payment request to the base URL plus strings[16], the same path queryPayment
     * uses, and parses the reply into a PaymentResult.
     */
    PaymentResult authorizeAliasPayment(PaymentOptions options, String sessionId, Payment payment, AliasPaymentMethod paymentMethod, String refno) throws NetworkException, BusinessException, TechnicalException {
        try {
            URL url = new URL(getBaseUrl() + strings[16]);
            String data = PaymentMessageCodec.buildAliasPaymentRequest(this.extraParams, sessionId, options, payment, paymentMethod, refno);
            // getBytes with a charset name throws UnsupportedEncodingException, which is an
            // IOException. A bad name in strings[0] therefore reaches the NetworkException branch
            // below, not the TechnicalException one.
            byte[] bytes = data.getBytes(strings[0]);
            return PaymentMessageCodec.parsePaymentResult(HttpHelper.readResponse(HttpHelper.send(url, strings[15], bytes)));
        } catch (MalformedURLException e) {
            throw new TechnicalException(strings[17], e);
        } catch (IOException e2) {
            throw new NetworkException(strings[17], e2);
        } catch (RuntimeException e3) {
            // A RuntimeException keeps only its message, appended to strings[14]; the original
            // exception isn't passed on as the cause.
            throw new TechnicalException(strings[14] + e3.getMessage());
        }
    }

    // decodes the string table and the string constants
    static {
        // The array has 54 slots, and the loop fills each of them exactly once.
        String[] array = new String[54];
        String countryCodeValue = null;
        String productionModeValue = null;
        String defaultEncodingValue = null;
        String keyAliasValue = null;
        String clientNameValue = null;
        String apiVersionValue = null;
        String value = "";
        // The walk starts at state 53. States 53 to 58 fill the six constants, state -1 falls into
        // default and writes index 0, and states 0 to 52 write indexes 1 to 53. Case 52 ends the
        // loop.
        int i = 53;
        int index = 0;
        decode:
        while (true) {
            char[] charArray = value.toCharArray();
            // Each character is XORed with one of five key characters, chosen by its position
            // modulo 5. For example, position 7 uses case 2. XOR with the same key reverses
            // itself.
            for (int i2 = 0; charArray.length > i2; i2++) {
                char keyFactor;
                switch (i2 % 5) {
                    case 0:
                        char data = charArray[i2];
                        keyFactor = 'V';
                        charArray[i2] = (char) (data ^ keyFactor);
                        break;
                    case 1:
                        char data2 = charArray[i2];
                        keyFactor = '>';
                        charArray[i2] = (char) (data2 ^ keyFactor);
                        break;
                    case 2:
                        char data3 = charArray[i2];
                        keyFactor = '\n';
                        charArray[i2] = (char) (data3 ^ keyFactor);
                        break;
                    case 3:
                        char data4 = charArray[i2];
                        keyFactor = '?';
                        charArray[i2] = (char) (data4 ^ keyFactor);
                        break;
                    default:
                        char data5 = charArray[i2];
                        keyFactor = '*';
                        charArray[i2] = (char) (data5 ^ keyFactor);
                        break;
                }
            }
            // Interning makes equal decoded strings share one instance.
            String decoded = new String(charArray).intern();
            switch (i) {
                case 0:
                    array[index] = decoded;
                    value = "";
                    i = 1;
                    index = 2;
                    continue;
                case 1:
                    array[index] = decoded;
                    value = "";
                    i = 2;
                    index = 3;
                    continue;
                case 2:
                    array[index] = decoded;
                    value = "";
                    i = 3;
                    index = 4;
                    continue;
                case 3:
                    array[index] = decoded;
                    value = "";
                    i = 4;
                    index = 5;
                    continue;
                case 4:
                    array[index] = decoded;
                    value = "";
                    i = 5;
                    index = 6;
                    continue;
                case 5:
                    array[index] = decoded;
                    value = "";
                    i = 6;
                    index = 7;
                    continue;
                case 6:
                    array[index] = decoded;
                    value = "";
                    i = 7;
                    index = 8;
                    continue;
                case 7:
                    array[index] = decoded;
                    value = "";
                    i = 8;
                    index = 9;
                    continue;
                case 8:
                    array[index] = decoded;
                    value = "";
                    i = 9;
                    index = 10;
                    continue;
                case 9:
                    array[index] = decoded;
                    value = "";
                    i = 10;
                    index = 11;
                    continue;
                case 10:
                    array[index] = decoded;
                    value = "";
                    i = 11;
                    index = 12;
                    continue;
                case 11:
                    array[index] = decoded;
                    value = "";
                    i = 12;
                    index = 13;
                    continue;
                case 12:
                    array[index] = decoded;
                    value = "";
                    i = 13;
                    index = 14;
                    continue;
                case 13:
                    array[index] = decoded;
                    value = "";
                    i = 14;
                    index = 15;
                    continue;
                case 14:
                    array[index] = decoded;
                    value = "";
                    i = 15;
                    index = 16;
                    continue;
                case 15:
                    array[index] = decoded;
                    value = "";
                    i = 16;
                    index = 17;
                    continue;
                case 16:
                    array[index] = decoded;
                    value = "";
                    i = 17;
                    index = 18;
                    continue;
                case 17:
                    array[index] = decoded;
                    value = "";
                    i = 18;
                    index = 19;
                    continue;
                case 18:
                    array[index] = decoded;
                    i = 19;
                    value = "";
                    index = 20;
                    continue;
                case 19:
                    array[index] = decoded;
                    i = 20;
                    value = "";
                    index = 21;
                    continue;
                case 20:
                    array[index] = decoded;
                    i = 21;
                    value = "";
                    index = 22;
                    continue;
                case 21:
                    array[index] = decoded;
                    i = 22;
                    value = "";
                    index = 23;
                    continue;
                case 22:
                    array[index] = decoded;
                    i = 23;
                    value = "";
                    index = 24;
                    continue;
                case 23:
                    array[index] = decoded;
                    i = 24;
                    value = "";
                    index = 25;
                    continue;
                case 24:
                    array[index] = decoded;
                    i = 25;
                    value = "";
                    index = 26;
                    continue;
                case 25:
                    array[index] = decoded;
                    i = 26;
                    value = "";
                    index = 27;
                    continue;
                case 26:
                    array[index] = decoded;
                    i = 27;
                    value = "";
                    index = 28;
                    continue;
                case 27:
                    array[index] = decoded;
                    i = 28;
                    value = "";
                    index = 29;
                    continue;
                case 28:
                    array[index] = decoded;
                    i = 29;
                    value = "";
                    index = 30;
                    continue;
                case 29:
                    array[index] = decoded;
                    i = 30;
                    value = "";
                    index = 31;
                    continue;
                case 30:
                    array[index] = decoded;
                    i = 31;
                    value = "";
                    index = 32;
                    continue;
                case 31:
                    array[index] = decoded;
                    i = 32;
                    value = "";
                    index = 33;
                    continue;
                case 32:
                    array[index] = decoded;
                    i = 33;
                    value = "";
                    index = 34;
                    continue;
                case 33:
                    array[index] = decoded;
                    i = 34;
                    value = "";
                    index = 35;
                    continue;
                case 34:
                    array[index] = decoded;
                    i = 35;
                    value = "";
                    index = 36;
                    continue;
                case 35:
                    array[index] = decoded;
                    i = 36;
                    value = "";
                    index = 37;
                    continue;
                case 36:
                    array[index] = decoded;
                    i = 37;
                    value = "";
                    index = 38;
                    continue;
                case 37:
                    array[index] = decoded;
                    i = 38;
                    value = "";
                    index = 39;
                    continue;
                case 38:
                    array[index] = decoded;
                    i = 39;
                    value = "";
                    index = 40;
                    continue;
                case 39:
                    array[index] = decoded;
                    i = 40;
                    value = "";
                    index = 41;
                    continue;
                case 40:
                    array[index] = decoded;
                    i = 41;
                    value = "";
                    index = 42;
                    continue;
                case 41:
                    array[index] = decoded;
                    i = 42;
                    value = "";
                    index = 43;
                    continue;
                case 42:
                    array[index] = decoded;
                    i = 43;
                    value = "";
                    index = 44;
                    continue;
                case 43:
                    array[index] = decoded;
                    i = 44;
                    value = "";
                    index = 45;
                    continue;
                case 44:
                    array[index] = decoded;
                    i = 45;
                    value = "";
                    index = 46;
                    continue;
                case 45:
                    array[index] = decoded;
                    i = 46;
                    value = "";
                    index = 47;
                    continue;
                case 46:
                    array[index] = decoded;
                    i = 47;
                    value = "";
                    index = 48;
                    continue;
                case 47:
                    array[index] = decoded;
                    i = 48;
                    value = "";
                    index = 49;
                    continue;
                case 48:
                    array[index] = decoded;
                    i = 49;
                    value = "";
                    index = 50;
                    continue;
                case 49:
                    array[index] = decoded;
                    i = 50;
                    value = "";
                    index = 51;
                    continue;
                case 50:
                    array[index] = decoded;
                    i = 51;
                    value = "";
                    index = 52;
                    continue;
                case 51:
                    array[index] = decoded;
                    i = 52;
                    value = "";
                    index = 53;
                    continue;
                case 52:
                    array[index] = decoded;
                    // Index 53 is the last slot, so this exit leaves every array entry assigned.
                    break decode;
                case 53:
                    countryCodeValue = decoded;
                    value = "";
                    i = 54;
                    continue;
                case 54:
                    productionModeValue = decoded;
                    value = "";
                    i = 55;
                    continue;
                case 55:
                    defaultEncodingValue = decoded;
                    value = "";
                    i = 56;
                    continue;
                case 56:
                    keyAliasValue = decoded;
                    value = "";
                    i = 57;
                    continue;
                case 57:
                    clientNameValue = decoded;
                    value = "";
                    i = 58;
                    continue;
                case 58:
                    apiVersionValue = decoded;
                    value = "";
                    // -1 matches no case, so the next pass takes the default branch, which writes
                    // array index 0.
                    i = -1;
                    continue;
                // Reached once, after the constants. It writes index 0 and hands over to case 0
                // for index 1.
                default:
                    array[index] = decoded;
                    value = "";
                    i = 0;
                    index = 1;
                    continue;
            }
        }
        // The static finals are assigned once each, here after the loop. Java allows only one
        // assignment to them, which is why the loop collects the values in locals first.
        countryCode = countryCodeValue;
        productionMode = productionModeValue;
        defaultEncoding = defaultEncodingValue;
        keyAlias = keyAliasValue;
        clientName = clientNameValue;
        apiVersion = apiVersionValue;
        strings = array;
    }

    /**
     * Sends a status query to the same path as authorizeAliasPayment, using the status request
     * body and parser and the messages strings[53] and strings[52]. Exceptions are mapped in the
     * same order as there.
     */
    PaymentStatus queryPayment(Payment payment, PaymentOptions options) throws NetworkException, BusinessException, TechnicalException {
        try {
            URL url = new URL(getBaseUrl() + strings[16]);
            String data = PaymentMessageCodec.buildStatusRequest(this.extraParams, payment, options);
            byte[] bytes = data.getBytes(strings[0]);
            return PaymentMessageCodec.parsePaymentStatus(HttpHelper.readResponse(HttpHelper.send(url, strings[15], bytes)));
        } catch (MalformedURLException e) {
            throw new TechnicalException(strings[53], e);
        } catch (IOException e2) {
            throw new NetworkException(strings[53], e2);
        } catch (RuntimeException e3) {
            throw new TechnicalException(strings[52] + e3.getMessage());
        }
    }

    /**
     * Sends a registration request for refno through sendRequest. The IOException caught here can
     * come only from encoding the body, because sendRequest wraps its own I/O errors.
     */
    CardAlias sendCardRegistration(String refno) throws NetworkException, BusinessException, TechnicalException {
        try {
            String data = PaymentMessageCodec.buildRegistrationRequest(this.extraParams, this.merchantId, refno);
            byte[] bytes = data.getBytes(strings[0]);
            return sendRequest(bytes);
        } catch (IOException e) {
            throw new TechnicalException(strings[27], e);
        }
    }

    /**
     * Same flow as sendCardRegistration, but the body is built from full card data instead of a
     * reference number.
     */
    CardAlias registerCard(PaymentMethodCreditCard creditCard) throws NetworkException, BusinessException, TechnicalException {
        try {
            String data = PaymentMessageCodec.buildCardRegistrationRequest(this.extraParams, this.merchantId, creditCard);
            byte[] bytes = data.getBytes(strings[0]);
            return sendRequest(bytes);
        } catch (IOException e) {
            throw new TechnicalException(strings[27], e);
        }
    }

    /**
     * Shared by both card-registration methods. It reads the base URL once, sends the body to that
     * URL plus strings[20], and parses the reply into a CardAlias. Errors are mapped as in the
     * other senders.
     */
    private CardAlias sendRequest(byte[] data) throws NetworkException, BusinessException, TechnicalException {
        String baseUrl = getBaseUrl();
        try {
            URL url = new URL(baseUrl + strings[20]);
            return PaymentMessageCodec.parseCardAlias(HttpHelper.readResponse(HttpHelper.send(url, strings[15], data)));
        } catch (MalformedURLException e) {
            throw new TechnicalException(strings[19], e);
        } catch (IOException e2) {
            throw new NetworkException(strings[19], e2);
        } catch (RuntimeException e3) {
            throw new TechnicalException(strings[18] + e3.getMessage());
        }
    }

    /**
     * Sends an alias registration for the session to the base URL plus strings[29] and parses a
     * PaymentResult. Unlike the other senders, it prints the stack trace of a RuntimeException
     * before wrapping it.
     */
    PaymentResult sendAliasRegistration(PaymentOptions options, String sessionId, String refno) throws NetworkException, BusinessException, TechnicalException {
        try {
            URL url = new URL(getBaseUrl() + strings[29]);
            String data = PaymentMessageCodec.buildAliasRegistrationRequest(this.extraParams, this.merchantId, options, sessionId, refno);
            byte[] bytes = data.getBytes(strings[0]);
            return PaymentMessageCodec.parsePaymentResult(HttpHelper.readResponse(HttpHelper.send(url, strings[15], bytes)));
        } catch (MalformedURLException e) {
            throw new TechnicalException(strings[17], e);
        } catch (IOException e2) {
            throw new NetworkException(strings[17], e2);
        } catch (RuntimeException e3) {
            e3.printStackTrace();
            throw new TechnicalException(strings[14] + e3.getMessage());
        }
    }

    void initSsl() throws SSLException {
        try {
            // The entry goes into the shared extraParams map, so every request built afterwards
            // carries it. It is added before pinning, so it stays in the map even when pinning
            // throws.
            this.extraParams.put(strings[21], strings[2]);
            // Reads the baseUrl field directly, not through the synchronized getter, and pins it
            // together with keyAlias.
            CertPinner.pin(this.baseUrl, keyAlias);
        } catch (RuntimeException e) {
            throw new NetworkException(e.getMessage(), e);
        }
    }

    /**
     * Sends an alias query for the request and session ids to the base URL plus strings[26], and
     * parses an AliasQueryResult. Errors map to strings[25] and strings[24] in the same order as
     * the other senders.
     */
    AliasQueryResult sendAliasQuery(String requestId, String sessionId) throws NetworkException, BusinessException, TechnicalException {
        try {
            URL url = new URL(getBaseUrl() + strings[26]);
            String data = PaymentMessageCodec.buildAliasQueryRequest(this.extraParams, this.merchantId, requestId, sessionId);
            byte[] bytes = data.getBytes(strings[0]);
            return PaymentMessageCodec.parseAliasQueryResult(HttpHelper.readResponse(HttpHelper.send(url, strings[15], bytes)));
        } catch (MalformedURLException e) {
            throw new TechnicalException(strings[25], e);
        } catch (IOException e2) {
            throw new NetworkException(strings[25], e2);
        } catch (RuntimeException e3) {
            throw new TechnicalException(strings[24] + e3.getMessage());
        }
    }

    /**
     * Returns the live extraParams map, so changes made through it affect every later request from
     * that client.
     */
    static Map extraParamsOf(PaymentClient client) {
        return client.extraParams;
    }

    /**
     * Goes through the synchronized getter, so the value read is consistent with the last
     * setBaseUrl call.
     */
    static String baseUrlOf(PaymentClient client) {
        return client.getBaseUrl();
    }
}

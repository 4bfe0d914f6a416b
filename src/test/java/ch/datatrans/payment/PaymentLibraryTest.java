/*
 * Calls each public job of PaymentClient with a base URL on this machine, then prints and asserts
 * the kind of outcome each one reaches. outcome() turns a call into "returned …" or into the
 * exception's simple name followed by its chain of causes, so assertions match by prefix or
 * substring. payAsync runs on a thread of its own, which the test holds back by synchronizing on
 * the client until it has found the thread. The other two tests check rules on payment methods: a
 * lone SWISSBILLING method needs a parameter customizer unless Config.altMode is set, and the
 * methods are listed at the end of the parameters. Config.altMode is static, so @After resets it.
 */
package ch.datatrans.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Every PaymentClient job, called with a base URL on this machine, printing where it ends
 * (mvn test -Dtest=PaymentLibraryTest). The library's strings are hidden (empty here), so no
 * request gets as far as the network; then the rules that do not rest on them.
 */
public class PaymentLibraryTest {

    /**
     * Shared by the jobs of each test. Its base URL points at port 9 of this machine, and
     * payAsync's thread synchronizes on this object.
     */
    private final PaymentClient client = new PaymentClient(new HashMap<>(), "1100007006", "http://127.0.0.1:9/", false);
    private final Payment payment = new Payment(1500, "CHF", "order-1");
    private final AliasPaymentMethodCreditCard alias = new AliasPaymentMethodCreditCard(PaymentMethodType.SWISSBILLING, "70119122433810042", 12, 2030);

    @After
    public void resetMode() {
        // altMode is static and one test sets it, so it is cleared to keep later tests in the
        // default mode.
        Config.altMode = false;
    }

    /** What the job returned, or the exception and its causes. */
    private static String outcome(String job, Callable<?> call) {
        String outcome;
        try {
            Object result = call.call();
            // A PaymentResponse is shown by its parameters. Any other result goes through string
            // concatenation, so a null result prints as "returned null".
            outcome = "returned " + (result instanceof PaymentResponse ? "a page to open with parameters " + ((PaymentResponse) result).getParams() : result);
        } catch (Throwable e) {
            outcome = e.getClass().getSimpleName();
            for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
                // Each cause adds its toString, which starts with the full class name; that is why
                // the assertions build their strings from getName().
                outcome += " <- " + cause;
            }
            if (e.getCause() == null) {
                // The message is added only for an exception without a cause, because each cause
                // already carries its own text.
                outcome += ": " + e.getMessage();
            }
        }
        System.out.println(job + ": " + outcome);
        return outcome;
    }

    @Test
    public void everyJobEndsWhereItsHiddenStringsStopIt() throws InterruptedException {
        assertTrue(outcome("initPayment", () -> client.initPayment(payment, new PaymentOptions(), null, "http://127.0.0.1:9/done")).startsWith("returned"));
        assertTrue(outcome("authorizeAliasCard", () -> client.authorizeAliasCard(payment, alias, "order-1")).startsWith("returned"));
        // Matched as a prefix below, after the job's exception name: the first cause must be this
        // exception.
        String unknownEncoding = "<- " + UnsupportedEncodingException.class.getName();
        assertTrue(outcome("authorizeAliasPayment", () -> client.authorizeAliasPayment(new PaymentOptions(), "session", payment, alias, "order-1"))
                .startsWith("NetworkException " + unknownEncoding));
        assertTrue(outcome("queryPayment", () -> client.queryPayment(payment, new PaymentOptions())).startsWith("NetworkException " + unknownEncoding));
        assertTrue(outcome("sendCardRegistration", () -> client.sendCardRegistration("order-1")).startsWith("TechnicalException " + unknownEncoding));
        assertTrue(outcome("registerCard", () -> client.registerCard(new PaymentMethodCreditCard(PaymentMethodType.SWISSBILLING, "4242424242424242", 12, 2030)))
                .startsWith("TechnicalException " + unknownEncoding));
        assertTrue(outcome("sendAliasRegistration", () -> client.sendAliasRegistration(new PaymentOptions(), "session", "order-1")).startsWith("NetworkException " + unknownEncoding));
        assertTrue(outcome("sendAliasQuery", () -> client.sendAliasQuery("request", "session")).startsWith("NetworkException " + unknownEncoding));
        // initSsl returns nothing, so the lambda returns null to fit Callable; contains searches
        // the whole chain of causes for this one.
        assertTrue(outcome("initSsl", () -> {
            client.initSsl();
            return null;
        }).contains("<- " + NoSuchAlgorithmException.class.getName()));
        // Both static parsers get short XML strings and are expected to throw
        // IndexOutOfBoundsException.
        assertTrue(outcome("extractCode", () -> PaymentClient.extractCode("<error code=\"1403\"/>")).startsWith("IndexOutOfBoundsException"));
        assertTrue(outcome("extractValue", () -> PaymentClient.extractValue("<alias>70119</alias>")).startsWith("IndexOutOfBoundsException"));
        PaymentThread payAsync;
        // its thread waits for the client's base URL until this block is left, so it is found running
        synchronized (client) {
            client.payAsync(payment, "order-1");
            payAsync = (PaymentThread) Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().equals("payment order-1")).findFirst().get();
        }
        // Joined after the block is left, so the thread can go on. It stores its failure rather
        // than throwing it, and getFailure reads it.
        payAsync.join();
        System.out.println("payAsync (its thread): " + payAsync.getFailure());
        assertTrue(payAsync.getFailure() instanceof NetworkException);
    }

    @Test
    public void swissbillingAloneNeedsParamCustomizerUnlessAltMode() {
        List<PaymentMethod> swissbilling = List.of(new PaymentMethod(PaymentMethodType.SWISSBILLING));
        // The AssertionError is thrown inside the try, but the catch takes only
        // IllegalStateException, so the AssertionError still fails the test.
        try {
            client.initPayment(payment, new PaymentOptions(), swissbilling, "done");
            throw new AssertionError("SWISSBILLING alone went through without a ParamCustomizer");
        } catch (IllegalStateException expected) {
            // the rule holds
        }
        PaymentOptions customized = new PaymentOptions();
        Map<String, String> seen = new LinkedHashMap<>();
        // The customizer gets the request parameters, and seen keeps a copy of them for the check
        // below.
        customized.setParamCustomizer(seen::putAll);
        client.initPayment(payment, customized, swissbilling, "done");
        assertTrue(seen.containsKey(""));

        boolean aliasMode = PaymentMethod.testAliasMode;
        // In altMode the same call passes without a customizer and flips the static testAliasMode,
        // so the value saved before the call must now be inverted.
        Config.altMode = true;
        client.initPayment(payment, new PaymentOptions(), swissbilling, "done");
        assertEquals(!aliasMode, PaymentMethod.testAliasMode);
    }

    @Test
    public void everyPaymentMethodIsListedAfterTheParameters() {
        List<PaymentMethod> methods = Arrays.asList(alias, new PaymentMethod(PaymentMethodType.SWISSBILLING));
        // The list under this key ends with the types of both methods in the given order; the
        // alias card's type is also SWISSBILLING.
        List<String> values = client.initPayment(payment, new PaymentOptions(), methods, "done").getParams().get("");
        assertEquals(List.of("SWISSBILLING", "SWISSBILLING"), values.subList(values.size() - 2, values.size()));
    }
}

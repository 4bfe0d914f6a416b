package ch.datatrans.payment;

/**
 * The server answered with an error of its own.
 */
public class BusinessException extends Exception {
    public BusinessException(String message) {
        super(message);
    }
}
